/*
 * Keeps one process-wide map of string settings that is loaded from config.info on first use and
 * rewritten in full on every change. getInstance builds the single instance lazily and its
 * constructor fills the map through loadConfig. getConfig reads the map, and setConfig updates it
 * and then calls writeConfig, so the file mirrors the whole map after each successful write.
 */
package com.priromex.joycitizen.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings kept across restarts in config.info in the app store directory. Every setConfig
 * writes the file at once, since the app leaves through System.exit.
 */
public class ConfigData {

	private static ConfigData mInstance = null;

	private HashMap<String, String> configs = new HashMap<String, String>();

	private ConfigData() {
		// The file is read only here, so changes made to config.info by anything else are not seen
		// until the instance is built again in a new process.
		loadConfig();
	}

	public static ConfigData getInstance() {
		if (mInstance == null)
			mInstance = new ConfigData();

		return mInstance;
	}

	/**
	 * Null when the key was never set.
	 */
	public String getConfig(String key) {
		return configs.get(key);
	}

	public void setConfig(String key, String value) {
		configs.put(key, value);
		writeConfig();
	}

	private void loadConfig() {
		BufferedReader reader = null;
		try {
			File fconfig = new File(Util.getAppStoreDir() + "config.info");
			if (!fconfig.exists())
				return;
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fconfig), "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				// Each line splits at its first "=", so a value may contain "=" but a key may not.
				// For "a=b=c" the key is "a" and the value is "b=c". Lines starting with "=" or
				// without one are skipped, and a later duplicate key overwrites an earlier one.
				int pos = line.indexOf("=");
				if (pos > 0)
					configs.put(line.substring(0, pos), line.substring(pos + 1));
				line = reader.readLine();
			}
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
	}

	// 先写临时文件再改名，同 GlobalData.writeLoginInfo
	private void writeConfig() {
		PrintWriter pw = null;
		try {
			String dir = Util.getAppStoreDir();
			File fdir = new File(dir);
			if (!fdir.exists()) {
				fdir.mkdirs();
			}
			File tempFile = new File(dir + "tmpconfig.info");
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
					tempFile), "UTF-8"));
			// Entries are written one per line in HashMap order with no escaping, so a line break
			// inside a key or value would read back as separate lines.
			for (Map.Entry<String, String> entry : configs.entrySet()) {
				pw.println(entry.getKey() + "=" + entry.getValue());
			}
			pw.close();
			File cfgFile = new File(dir + "config.info");
			if (cfgFile.exists()) {
				cfgFile.delete();
			}
			if (!tempFile.renameTo(cfgFile)) {
				Trace.error("Failed to save config");
			}
		} catch (Exception err) {
			Trace.error(GlobalData.TraceLogcatTag, "Failed to save config", err);
		} finally {
			if (pw != null)
				pw.close();
		}
	}
}
