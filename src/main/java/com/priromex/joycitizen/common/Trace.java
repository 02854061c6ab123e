/*
 * Routes text messages, object dumps and exception stack traces to an appended UTF-8 file and to
 * Android logcat, all through static state shared by every caller. The public debug, verbose,
 * info, warning and error overloads compare their own threshold against traceLevel, replace null
 * arguments with placeholder text and pass the result to one of four private trace overloads.
 * Those overloads format the entry and write it to each enabled sink. File output needs both a
 * stream opened by setTraceFile and setFileOutputEnabled(true), in either order; logcat output
 * needs only setLogCatOutputEnabled(true).
 */
package com.priromex.joycitizen.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 调试跟踪信息输出控制器
 */
public class Trace {
	/**
	 * A higher traceLevel lets more of the public methods through, because each method passes only
	 * when traceLevel is at least its own constant.
	 */
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int VERBOSE = 4;
	public static final int DEBUG = 5;
	
	/**
	 * Both sinks start disabled, so nothing is written anywhere until a caller turns one on.
	 */
	private static boolean fileOutputEnabled;
	private static boolean logcatOutputEnabled;
	/**
	 * Tag used for every Log call; setLogCatTag ignores null, so it never becomes null.
	 */
	private static String logcatTag = "trace";
	
	/**
	 * printos wraps fos. setTraceFile sets the two together and close clears them together; the
	 * trace methods treat a non-null printos as the sign that a file is open.
	 */
	private static PrintStream printos = null;
	private static FileOutputStream fos = null;
	/**
	 * Created only in setTraceFile, before printos can become non-null, so the trace methods read
	 * it only under the printos check and never see it null.
	 */
	private static SimpleDateFormat sdf = null;
	/**
	 * traceLevel and traceLevelStr change only together in setTraceLevel; the string becomes the
	 * bracketed prefix of every file entry.
	 */
	private static int traceLevel = ERROR;
	private static String traceLevelStr = "Error";
	public static void setFileOutputEnabled(boolean b) {
		fileOutputEnabled = b;
	}
	
	public static boolean isFileOutputEnabled() {
		return fileOutputEnabled;
	}
	
	public static void setLogCatOutputEnabled(boolean b) {
		logcatOutputEnabled = b;
	}
	
	public static boolean isLogCatOutputEnabled() {
		return logcatOutputEnabled;
	}
	
	public static void setLogCatTag(String tag) {
		if (tag != null) {
			logcatTag = tag;
		}
	}
	
	/**
	 * True only for a level from ERROR to DEBUG that does not exceed traceLevel. With traceLevel
	 * INFO (3), WARNING (2) gives true and VERBOSE (4) gives false; 0 or 6 give false whatever the
	 * setting.
	 */
	public static boolean willOutputLevel(int level) {
		if (level <= DEBUG && level >= ERROR) {
			if (traceLevel >= level) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Clamps any int into the five levels. 5 or more becomes DEBUG, 2 to 4 map to themselves, and
	 * 1, 0 or a negative value become ERROR, so traceLevel always stays between ERROR and DEBUG.
	 */
	public static void setTraceLevel(int level) {
		if (level >= DEBUG) {
			traceLevel = DEBUG;
			traceLevelStr = "Debug";
		}
		else if (level == VERBOSE) {
			traceLevel = VERBOSE;
			traceLevelStr = "Verbose";
		}
		else if (level == INFO) {
			traceLevel = INFO;
			traceLevelStr = "Info";
		}
		else if (level == WARNING) {
			traceLevel = WARNING;
			traceLevelStr = "Warning";
		}
		else {
			traceLevel = ERROR;
			traceLevelStr = "Error";
		}
	}
	
	public static int getTraceLevel() {
		return traceLevel;
	}
	
	/**
	 * A null dir or filename returns at once and leaves any open file in use. Otherwise the
	 * current streams are closed first, so a second call switches files instead of holding two
	 * handles.
	 */
	public static void setTraceFile(String dir, String filename) {
		if (dir == null || filename == null) {
			return;
		}
		
		if (printos != null) {
			try {
				printos.close();
			}
			catch (Exception ex) {
				;
			}
			printos = null;
		}
		
		if (fos != null) {
			try {
				fos.close();
			}
			catch (Exception ex) {
				;
			}
			fos = null;
		}
		
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		String tracedir = dir.trim();
		String tracefilename = filename.trim();

		// Missing directories are created, but the result of mkdirs is not checked; a failure
		// shows up only later, as the file not existing.
		File fdir = new File(tracedir);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
		
		// Adds a slash only when needed: dir "logs/" or "logs" with filename "t.txt" both give
		// "logs/t.txt".
		String fullname = tracedir;
		if (tracedir.endsWith("/")) {
			fullname = fullname + tracefilename;
		}
		else {
			fullname = fullname + "/" + tracefilename;
		}

		File traceFile = new File(fullname);
		// A failed createNewFile is swallowed; the existence check below then decides whether a
		// stream is opened.
		if (!traceFile.exists()) {
			try {
				traceFile.createNewFile();
			}
			catch (Exception ex) {
				;
			}
		}
		
		if (traceFile.exists()) {
			try {
				// Append mode keeps earlier entries across runs and across repeated calls.
				fos = new FileOutputStream(traceFile, true);
			}
			catch (Exception ex) {
				fos = null;
			}
		}
		else {
			fos = null;
		}
		
		// The PrintStream autoflushes and encodes UTF-8. If it cannot be built, the raw stream is
		// closed and both fields end null, which turns file output off without any error.
		if (fos != null) {
			try {
				printos = new PrintStream(fos, true, "UTF-8");
			}
			catch(Exception ex) {
				try {
					fos.close();
				}
				catch (Exception ex1) {
					;
				}
				fos = null;
				printos = null;
			}
		}
		else {
			printos = null;
		}
	}
	
	/**
	 * Flushes, closes and clears both streams. File output then stays off until setTraceFile is
	 * called again; logcat output, the enable flags and sdf are left as they are.
	 */
	public static void close() {
		if (printos != null) {
			try {
				printos.flush();
			}
			catch(Exception ex){
				;
			}
			
			try {
				printos.close();
			}
			catch (Exception ex) {
				;
			}
		}
		
		if (fos != null) {
			try {
				fos.flush();
			}
			catch(Exception ex){
				;
			}
			
			try {
				fos.close();
			}
			catch (Exception ex) {
				;
			}
		}
		
		printos = null;
		fos = null;
	}

	/**
	 * Passes only when traceLevel is DEBUG, and turns a null message into the text "null" before
	 * tracing.
	 */
	public static void debug(String message) {
		if(traceLevel >= DEBUG) {
			if(message == null) {
				trace("null");
			}
			else {				
				trace(message);
			}
		}
	}
	
	public static void verbose(String message) {
		if(traceLevel >= VERBOSE) {
			if(message == null) {
				trace("null");
			}
			else {				
				trace(message);
			}
		}
	}
	
	public static void info(String message) {
		if(traceLevel >= INFO) {
			if(message == null) {
				trace("null");
			}
			else {				
				trace(message);
			}
		}
	}
	
	public static void warning(String message) {
		if(traceLevel >= WARNING) {
			if(message == null) {
				trace("null");
			}
			else {				
				trace(message);
			}
		}
	}
	
	/**
	 * traceLevel is never below ERROR, so this threshold always passes and error messages are
	 * dropped only when both sinks are off.
	 */
	public static void error(String message) {
		if(traceLevel >= ERROR) {
			if(message == null) {
				trace("null");
			}
			else {				
				trace(message);
			}
		}
	}
	
	/**
	 * Writes one file entry as "[Level]-[timestamp]: message" followed by a blank line, then the
	 * logcat record. The prefix and the Log priority both come from traceLevel, not from the
	 * calling method: with traceLevel DEBUG, an error() call is written as [Debug] and sent
	 * through Log.d.
	 */
	private static void trace(String message) {
		if (fileOutputEnabled && printos != null) {
			try {
				Calendar calendar = Calendar.getInstance();
				String timestamp = sdf.format(calendar.getTime());
				String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + message;
				printos.println(line);
				printos.println();
				printos.flush();
			}
			catch(Exception ex) {
				;
			}
		}

		// Has its own try, separate from the file write, so a failure writing the file does not
		// stop the logcat record.
		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, message);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, message);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, message);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, message);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, message);
				}
			}
			catch(Exception ex) {
				;
			}
		}
	}
	
	/**
	 * A null tag or obj becomes "null". A String argument still resolves to the (String, Object)
	 * trace overload, so the entry always gets an indented "[Object]:" line.
	 */
	public static void debug(String tag, Object obj) {
		if(traceLevel >= DEBUG) {
			if(obj == null) {
				if(tag == null) {
					trace("null", "null");
				}
				else {				
					trace(tag, "null");
				}
			}
			else {
				if(tag == null) {
					trace("null", obj);
				}
				else {				
					trace(tag, obj);
				}
			}
		}
	}
	
	public static void verbose(String tag, Object obj) {
		if(traceLevel >= VERBOSE) {
			if(obj == null) {
				if(tag == null) {
					trace("null", "null");
				}
				else {				
					trace(tag, "null");
				}
			}
			else {
				if(tag == null) {
					trace("null", obj);
				}
				else {				
					trace(tag, obj);
				}
			}
		}
	}
	
	public static void info(String tag, Object obj) {
		if(traceLevel >= INFO) {
			if(obj == null) {
				if(tag == null) {
					trace("null", "null");
				}
				else {				
					trace(tag, "null");
				}
			}
			else {
				if(tag == null) {
					trace("null", obj);
				}
				else {				
					trace(tag, obj);
				}
			}
		}
	}
	
	public static void warning(String tag, Object obj) {
		if(traceLevel >= WARNING) {
			if(obj == null) {
				if(tag == null) {
					trace("null", "null");
				}
				else {				
					trace(tag, "null");
				}
			}
			else {
				if(tag == null) {
					trace("null", obj);
				}
				else {				
					trace(tag, obj);
				}
			}
		}
	}
	
	public static void error(String tag, Object obj) {
		if(traceLevel >= ERROR) {
			if(obj == null) {
				if(tag == null) {
					trace("null", "null");
				}
				else {				
					trace(tag, "null");
				}
			}
			else {
				if(tag == null) {
					trace("null", obj);
				}
				else {				
					trace(tag, obj);
				}
			}
		}
	}
	
	/**
	 * The file entry puts the tag on the header line and the string form of obj on an eight-space
	 * indented second line; logcat gets a single "tag:obj" message.
	 */
	private static void trace(String tag, Object obj) {
		if (fileOutputEnabled && printos != null) {
			try {
				Calendar calendar = Calendar.getInstance();
				String timestamp = sdf.format(calendar.getTime());
				String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
				printos.println(line);
				line = "        [Object]:" + obj;
				printos.println(line);
				printos.println();
				printos.flush();
			}
			catch(Exception ex) {
				;
			}
		}

		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, tag + ":" + obj);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, tag + ":" + obj);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, tag + ":" + obj);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, tag + ":" + obj);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, tag + ":" + obj);
				}
			}
			catch(Exception ex) {
				;
			}
		}
	}
	
	/**
	 * A null exception falls back to the plain message overload, which logs the text
	 * "exception-null".
	 */
	public static void debug(Exception ex) {
		if(traceLevel >= DEBUG) {
			if(ex == null) {
				trace("exception-null");
			}
			else {				
				trace(ex);
			}
		}
	}
	
	public static void verbose(Exception ex) {
		if(traceLevel >= VERBOSE) {
			if(ex == null) {
				trace("exception-null");
			}
			else {				
				trace(ex);
			}
		}
	}
	
	public static void info(Exception ex) {
		if(traceLevel >= INFO) {
			if(ex == null) {
				trace("exception-null");
			}
			else {				
				trace(ex);
			}
		}
	}
	
	public static void warning(Exception ex) {
		if(traceLevel >= WARNING) {
			if(ex == null) {
				trace("exception-null");
			}
			else {				
				trace(ex);
			}
		}
	}
	
	public static void error(Exception ex) {
		if(traceLevel >= Trace.ERROR) {
			if(ex == null) {
				trace("exception-null");
			}
			else {			
				trace(ex);
			}
		}
	}
		
	/**
	 * The header carries the exception class name and message, followed by one indented line per
	 * stack frame. Logcat gets the message with the exception attached, so Log prints its stack as
	 * well.
	 */
	private static void trace(Exception ex){
		if (fileOutputEnabled && printos != null) {
			try{
				Calendar calendar = Calendar.getInstance();
				String timestamp = sdf.format(calendar.getTime());
				
				String line = "[" + traceLevelStr + "]-[" + timestamp + "]-[" + ex.getClass().getName() + "]: " + ex.getMessage();
				printos.println(line);
				
				StackTraceElement[] exStackTrace = ex.getStackTrace();
				for(int i = 0; i < exStackTrace.length; i++){
			    	line = "        " + exStackTrace[i].toString();
			    	printos.println(line);
			    }
				printos.println();
				printos.flush();
			}
			catch(Exception exSelf){
				;
			}
		}

		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, ex.getMessage(), ex);
				}
			}
			catch(Exception exSelf) {
				;
			}
		}
	}
	
	/**
	 * When ex is present, a null tag or obj becomes "null" and all three go to the three-argument
	 * trace. When ex is null and obj is set, tag and obj are merged into the header, and the
	 * two-argument trace writes "exception-null" as the object line. For example, tag "login", obj
	 * 42 and ex null give the header "[login]-[42]". When obj and ex are both null, only the tag,
	 * or "null", is kept.
	 */
	public static void debug(String tag, Object obj, Throwable ex) {
		if(traceLevel >= DEBUG) {
			if(tag == null) {
				if(obj == null) {
					if(ex == null) {
						trace("null", "exception-null");
					}
					else {				
						trace("null", "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[null]-[" + obj + "]", "exception-null");
					}
					else {				
						trace("null", obj, ex);
					}
				}
			}
			else {
				if(obj == null) {
					if(ex == null) {
						trace(tag, "exception-null");
					}
					else {				
						trace(tag, "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[" + tag + "]-[" + obj + "]", "exception-null");
					}
					else {				
						trace(tag, obj, ex);
					}
				}
			}
		}
	}
	
	public static void verbose(String tag, Object obj, Throwable ex) {
		if(traceLevel >= VERBOSE) {
			if(tag == null) {
				if(obj == null) {
					if(ex == null) {
						trace("null", "exception-null");
					}
					else {				
						trace("null", "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[null]-[" + obj + "]", "exception-null");
					}
					else {				
						trace("null", obj, ex);
					}
				}
			}
			else {
				if(obj == null) {
					if(ex == null) {
						trace(tag, "exception-null");
					}
					else {				
						trace(tag, "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[" + tag + "]-[" + obj + "]", "exception-null");
					}
					else {				
						trace(tag, obj, ex);
					}
				}
			}
		}
	}

	public static void info(String tag, Object obj, Throwable ex) {
		if(traceLevel >= INFO) {
			if(tag == null) {
				if(obj == null) {
					if(ex == null) {
						trace("null", "exception-null");
					}
					else {				
						trace("null", "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[null]-[" + obj + "]", "exception-null");
					}
					else {				
						trace("null", obj, ex);
					}
				}
			}
			else {
				if(obj == null) {
					if(ex == null) {
						trace(tag, "exception-null");
					}
					else {				
						trace(tag, "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[" + tag + "]-[" + obj + "]", "exception-null");
					}
					else {				
						trace(tag, obj, ex);
					}
				}
			}
		}
	}
	
	public static void warning(String tag, Object obj, Throwable ex) {
		if(traceLevel >= WARNING) {
			if(tag == null) {
				if(obj == null) {
					if(ex == null) {
						trace("null", "exception-null");
					}
					else {				
						trace("null", "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[null]-[" + obj + "]", "exception-null");
					}
					else {				
						trace("null", obj, ex);
					}
				}
			}
			else {
				if(obj == null) {
					if(ex == null) {
						trace(tag, "exception-null");
					}
					else {				
						trace(tag, "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[" + tag + "]-[" + obj + "]", "exception-null");
					}
					else {				
						trace(tag, obj, ex);
					}
				}
			}
		}
	}
	
	public static void error(String tag, Object obj, Throwable ex) {
		if(traceLevel >= ERROR) {
			if(tag == null) {
				if(obj == null) {
					if(ex == null) {
						trace("null", "exception-null");
					}
					else {
						trace("null", "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[null]-[" + obj + "]", "exception-null");
					}
					else {				
						trace("null", obj, ex);
					}
				}
			}
			else {
				if(obj == null) {
					if(ex == null) {
						trace(tag, "exception-null");
					}
					else {				
						trace(tag, "null", ex);
					}
				}
				else {
					if(ex == null) {
						trace("[" + tag + "]-[" + obj + "]", "exception-null");
					} else {				
						trace(tag, obj, ex);
					}
				}
			}
		}
	}
	
	/**
	 * Combines the object entry with the exception entry: the tag header, the indented object
	 * line, the indented class name and message, then one indented line per stack frame. Logcat
	 * gets "tag:obj" with ex attached.
	 */
	private static void trace(String tag, Object obj, Throwable ex) {
		if (fileOutputEnabled && printos != null) {
			try {
				Calendar calendar = Calendar.getInstance();
				String timestamp = sdf.format(calendar.getTime());
				String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
				printos.println(line);
				line = "        [Object]:" + obj;
				printos.println(line);
				line = "        [" + ex.getClass().getName() + "] "	+ ex.getMessage();
				printos.println(line);
				StackTraceElement[] exStackTrace = ex.getStackTrace();
				for (int i = 0; i < exStackTrace.length; i++) {
					line = "        " + exStackTrace[i].toString();
					printos.println(line);
				}
				printos.println();
				printos.flush();
			}
			catch (Exception ex1) {
				;
			}
		}
		
		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, tag + ":" + obj, ex);
				}
			}
			catch (Exception ex1) {
				;
			}
		}
	}
	
	/**
	 * When the second argument is an Exception, Java picks this overload over (String, Object) as
	 * the more specific one, so the stack trace gets logged. A null ex is routed to the object
	 * overload with the text "exception-null".
	 */
	public static void debug(String tag, Exception ex) {
		if(traceLevel >= DEBUG) {
			if(tag == null) {
				if(ex == null) {
					trace("null", "exception-null");
				}
				else {				
					trace("null", ex);
				}
			}
			else {
				if(ex == null) {
					trace(tag, "exception-null");
				}
				else {				
					trace(tag, ex);
				}
			}
		}
	}
	
	public static void verbose(String tag, Exception ex) {
		if(traceLevel >= VERBOSE) {
			if(tag == null) {
				if(ex == null) {
					trace("null", "exception-null");
				}
				else {				
					trace("null", ex);
				}
			}
			else {
				if(ex == null) {
					trace(tag, "exception-null");
				}
				else {				
					trace(tag, ex);
				}
			}
		}
	}

	public static void info(String tag, Exception ex) {
		if(traceLevel >= INFO) {
			if(tag == null) {
				if(ex == null) {
					trace("null", "exception-null");
				}
				else {				
					trace("null", ex);
				}
			}
			else {
				if(ex == null) {
					trace(tag, "exception-null");
				}
				else {				
					trace(tag, ex);
				}
			}
		}
	}
	
	public static void warning(String tag, Exception ex) {
		if(traceLevel >= WARNING) {
			if(tag == null) {
				if(ex == null) {
					trace("null", "exception-null");
				}
				else {				
					trace("null", ex);
				}
			}
			else {
				if(ex == null) {
					trace(tag, "exception-null");
				}
				else {				
					trace(tag, ex);
				}
			}
		}
	}
	
	public static void error(String tag, Exception ex) {
		if(traceLevel >= ERROR) {
			if(tag == null) {
				if(ex == null) {
					trace("null", "exception-null");
				}
				else {			
					trace("null", ex);
				}
			}
			else {
				if(ex == null) {
					trace(tag, "exception-null");
				}
				else {				
					trace(tag, ex);
				}
			}
		}
	}
	
	/**
	 * Only the tag goes on the header; the exception class and message follow on an indented line,
	 * then the stack frames. Logcat uses the tag as its message and attaches ex.
	 */
	private static void trace(String tag, Exception ex) {
		if (fileOutputEnabled && printos != null) {
			try {
				Calendar calendar = Calendar.getInstance();
				String timestamp = sdf.format(calendar.getTime());
				String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
				printos.println(line);
				line = "        [" + ex.getClass().getName() + "] "	+ ex.getMessage();
				printos.println(line);
				StackTraceElement[] exStackTrace = ex.getStackTrace();
				for (int i = 0; i < exStackTrace.length; i++) {
					line = "        " + exStackTrace[i].toString();
					printos.println(line);
				}
				printos.println();
				printos.flush();
			}
			catch(Exception exSelf){
				;
			}
		}

		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, tag, ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, tag, ex);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, tag, ex);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, tag, ex);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, tag, ex);
				}
			}
			catch(Exception exSelf) {
				;
			}
		}
	}
}
