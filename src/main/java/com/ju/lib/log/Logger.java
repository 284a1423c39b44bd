/*
 * Static logging front end over android.util.Log. Each method joins its params into one line
 * prefixed by "|" through buildMessage and writes it at a fixed level. Lines longer than 3072
 * characters are written as successive 3072-character chunks. debug writes at info level, and only
 * when the JHK tag was loggable at DEBUG when the class loaded.
 */
package com.ju.lib.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Logger {

	private static String dateFormat;
	private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd-HH:mm:ss:SSS|", Locale.ENGLISH);

	private static final String processId = "" + android.os.Process.myPid();

	/**
	 * Read once at class load, so later changes to the log property take effect only in a new
	 * process.
	 */
	private static boolean debugEnabled = Log.isLoggable("JHK", Log.DEBUG);

	// Long messages are written in chunks of 3072 characters.
	public static void debug(String tag, Object... params) {
		if(debugEnabled) {
			String message = buildMessage(params, "|");
			if(message != null) if(message.length() <= 3072) Log.i(tag, message); else {
				int len;
				do {
					Log.i(tag, message.substring(0, 3072));
					message = message.substring(3072);
					len = message.length();
				} while(len > 3072);
				if(len > 0) Log.i(tag, message);
			}
		}
	}

	public static void info(String tag, Object... params) {
		String message = buildMessage(params, "|");
		// Chunk trace: 7000 characters log 3072, then 3072, leaving 856 for the final call;
		// exactly 6144 logs two chunks of 3072.
		if(message != null) if(message.length() <= 3072) Log.i(tag, message); else {
			int len;
			do {
				Log.i(tag, message.substring(0, 3072));
				message = message.substring(3072);
				len = message.length();
			} while(len > 3072);
			if(len > 0) Log.i(tag, message);
		}
	}

	public static void info(String tag, Throwable t, Object... params) {
		String message = buildMessage(params, "|");
		// With a throwable, a short message goes out with the stack trace attached; a long one is
		// chunked, and the trace follows as its own entry with an empty message.
		if(message != null) if(message.length() <= 3072) Log.i(tag, message, t); else {
			int l;
			do {
				Log.i(tag, message.substring(0, 3072));
				message = message.substring(3072);
				l = message.length();
			} while(l > 3072);
			if(l > 0) Log.i(tag, message);
			Log.i(tag, "", t);
		}
		// No params means no message text, so only the throwable is logged.
		if(message == null) Log.i(tag, "", t);
	}

	public static void warn(String tag, Object... params) {
		String message = buildMessage(params, "|");
		if(message != null) if(message.length() <= 3072) Log.w(tag, message); else {
			int len;
			do {
				Log.w(tag, message.substring(0, 3072));
				message = message.substring(3072);
				len = message.length();
			} while(len > 3072);
			if(len > 0) Log.w(tag, message);
		}
	}

	public static void error(String tag, Object... params) {
		String message = buildMessage(params, "|");
		if(message != null) if(message.length() <= 3072) Log.e(tag, message); else {
			int len;
			do {
				Log.e(tag, message.substring(0, 3072));
				message = message.substring(3072);
				len = message.length();
			} while(len > 3072);
			if(len > 0) Log.e(tag, message);
		}
	}

	
	public static void error(String tag, Throwable t, Object... params) {
		String message = buildMessage(params, "|");
		if(message != null) if(message.length() <= 3072) Log.e(tag, message, t); else {
			int len;
			do {
				Log.e(tag, message.substring(0, 3072));
				message = message.substring(3072);
				len = message.length(); 
			} while(len > 3072);
			if(len > 0) Log.e(tag, message);
			Log.e(tag, "", t);
		}
		if(message == null) Log.e(tag, "", t);
	}
	
	/**
	 * Returns null for null or empty params, and callers then log no message text. Otherwise the extras
	 * come first, then each param with a leading space: extras "|" and params ("a", 1) give "| a
	 * 1".
	 */
	private static String buildMessage(Object[] params, String... extras) {
		try {
			if(params == null || params.length == 0)
				return null;

			StringBuilder sb = new StringBuilder();

			if(extras != null) {
				for(String extra : extras) {
					sb.append(extra);
				}
			}

			for(Object param : params) {
				sb.append(' ');
				sb.append(param);
			}
			return sb.toString();
		} catch(Exception e) {
			// A param whose toString throws ends up here; the caller receives null and writes no
			// message text.
			Log.e("JHK", "buildMessage error --->> " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
