/*
 * Keeps one text record in memory, loaded once on first getInstance from findcar.txt and written
 * back on every setText. Passing null clears both the memory copy and the file.
 */
package com.priromex.joycitizen.view.findcar;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import com.priromex.joycitizen.common.Util;

/**
 * 文本存储的停车记录。保存在应用目录的findcar.txt里，退出程序后仍在；
 * null表示没有记录。
 */
public class TextData {

	private static TextData instance;
	private String text;

	private TextData() {
		File file = new File(Util.getAppStoreDir() + "findcar.txt");
		if (!file.exists())
			return;
		try {
			// Reads the whole file into one buffer sized from its length; any read or decoding
			// failure leaves the text null.
			byte[] data = new byte[(int) file.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			try {
				dis.readFully(data);
			} finally {
				dis.close();
			}
			text = new String(data, "UTF-8");
		} catch (Exception e) {
		}
	}

	public static TextData getInstance() {
		if (instance == null) {
			instance = new TextData();
		}
		return instance;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		File file = new File(Util.getAppStoreDir() + "findcar.txt");
		// null即删除记录
		if (text == null) {
			file.delete();
			return;
		}
		// Write failures are swallowed, so the in-memory text can then differ from the file.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(text.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
		}
	}
}
