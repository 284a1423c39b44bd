/*
 * Wraps android.util.Log at several levels and joins each call's variable arguments into one
 * string. Any message over 4000 characters is split across successive log calls so none is
 * truncated. logThrowable uses isLoggable to choose between a short summary sent through warn and
 * output that includes the stack trace. Every level method shares the private join helper and logs
 * nothing when it gets no arguments.
 */
package com.ju.lib.cache.util;

import android.util.Log;

public final class StackLogger {	
	/**
	 * Only isLoggable reads this tag; the tags callers pass to the level methods play no part in
	 * that check.
	 */
	private static String TAG = "HTTP2Stack";

	public static boolean isLoggable() {
		return (Log.isLoggable(TAG, Log.DEBUG));
	}

	/**
	 * 记录DEBUG日志
	 * @param tag 日志tag值
	 * @param args 变长日志信息，会被连接成一个字符串后输出
	 */
    public static void debug(String tag, Object... args) {
        // join returns null for null or empty args, so a call with no arguments writes nothing.
        final String message = join(args, "|");
        if(message == null) {// ignore
        } else if(message.length() <= 4000) {// 避免日志超长被截断
            Log.d(tag, message);
        } else {
            // For a 9000-character message: the first pass logs 0-4000 and leaves srcLen at 5000,
            // so it loops. The second logs 4000-8000 and leaves 1000, which ends the loop, and the
            // tail from 8000 is logged below. At 8000 characters the loop runs once and the tail
            // is the second 4000.
            int srcLen = message.length();
            int dstLen = 4000;
            int index = 0;
            do{
                Log.d(tag, message.substring(index, dstLen));
                index = dstLen;
                dstLen = index + 4000;
                srcLen = srcLen - 4000;
            }while(srcLen > 4000);

            // srcLen counts the characters not yet logged past index, and the do-while always
            // stops with at most 4000 of them left.
            if(srcLen > 0) {
                Log.d(tag, message.substring(index));
            }
        }
    }
    
    /**
	 * 记录INFO日志
	 * @param tag 日志tag值
	 * @param args 变长日志值信息，会被连接成一个字符串后输出
	 */
	public static void info(String tag, Object... args) {
		String message = join(args, "|");
        if(message == null) {// ignore
        } else if(message.length() <= 4000) {// 避免日志超长被截断
            Log.i(tag, message);
        } else {
        	int srcLen = message.length();
        	int dstLen = 4000;
        	int index = 0;
            do{
                Log.i(tag, message.substring(index, dstLen));
                index = dstLen;
                dstLen = index + 4000;
                srcLen = srcLen - 4000;
            }while(srcLen > 4000);
            
            if(srcLen > 0)
            	Log.i(tag, message.substring(index));
        }
	}

	/**
	 * 记录WARNING日志
	 * @param tag 日志tag值
	 * @param args 变长日志值信息，会被连接成一个字符串后输出
	 */
	public static void warn(String tag, Object... args) {
    	String message = join(args, "|");
        if(message == null) {// ignore
        }else if(message.length() <= 4000) {// 避免日志超长被截断
            Log.w(tag, message);
        }else {
        	int srcLen = message.length();
        	int dstLen = 4000;
        	int index = 0;
            do{
                Log.w(tag, message.substring(index, dstLen));
                index = dstLen;
                dstLen = index + 4000;
                srcLen = srcLen - 4000;
            } while(srcLen > 4000);
            
            if(srcLen > 0) {
            	Log.w(tag, message.substring(index));
            }
        }
	}
	
	/**
	 * 记录异常日志
	 * @param tag 日志tag值
	 * @param throwable 异常对象，
	 * @param args 变长日志值信息，会被连接成一个字符串后输出
	 */
	public static void logThrowable(String tag, Throwable throwable, Object... args) {
		// Unless DEBUG is loggable for HTTP2Stack, only the throwable's message and its cause's
		// message are written, with no stack trace.
		if(!isLoggable()) {
			// 未开启DEBUG时只输出异常的摘要信息
			StringBuffer buffer = new StringBuffer();
	    	if(throwable != null) {
		    	buffer.append("message:");
		    	buffer.append(throwable.getMessage());
		    	if(throwable.getCause() != null) {
		    		buffer.append(",cause by:");
			    	buffer.append(throwable.getCause().getMessage());
		    	}
	    	}
	    	// The summary goes first, followed by the caller's args, so items is never empty and
	    	// warn always writes a line even when args is null.
	    	Object[] items = new Object[(args == null ? 0 : args.length) + 1];
	    	items[0] = buffer.toString();
	    	if(args != null) {
	    		System.arraycopy(args, 0, items, 1, args.length);
	    	}
	    	StackLogger.warn(tag, items);
		} else {
	    	String message = join(args, "|");
	        // In this branch an empty args array writes nothing, not even the throwable.
	        if(message == null) {// ignore
	        } else if(message.length() <= 4000) {// 避免日志超长被截断
	            Log.w(tag, message, throwable);
	        } else {
	        	int srcLen = message.length();
	        	int dstLen = 4000;
	        	int index = 0;
	            do{
	                Log.w(tag, message.substring(index, dstLen));
	                index = dstLen;
	                dstLen = index + 4000;
	                srcLen = srcLen - 4000;
	            } while(srcLen > 4000);
	            
	            if(srcLen > 0) {
	            	Log.w(tag, message.substring(index));
	            }
	            // Long messages are chunked without the throwable, so its stack trace comes in one
	            // final separate call.
	            Log.w(tag, "", throwable);
	        }
		}
    }
	
	/**
	 * 记录错误日志
	 * @param tag 日志tag值
	 * @param args 变长日志值信息，会被连接成一个字符串后输出
	 */
	public static void error(String tag, Object... args) {
        String message = join(args, "|");
        if(message == null) {// ignore
        } else if(message.length() <= 4000) {// 避免日志超长被截断
            Log.e(tag, message);
        } else {
        	int srcLen = message.length();
        	int dstLen = 4000;
        	int index = 0;
            do{
                Log.e(tag, message.substring(index, dstLen));
                index = dstLen;
                dstLen = index + 4000;
                srcLen = srcLen - 4000;
            } while(srcLen > 4000);
            
            if(srcLen > 0) {
            	Log.e(tag, message.substring(index));
            }
        }
	}
	
	private static String pendingTag;
    
    /**
     * Prepends every split string, then appends each arg with no separator, so args (a, b) with
     * split "|" give "|ab"; null items print as "null".
     */
    private static String join(Object[] args, String... split) {
    	if(args == null || args.length == 0)
    		return null;
    	
    	StringBuilder builder = new StringBuilder();
    	if(split != null) {
	    	for(String item : split) {
	    		builder.append(item);
	    	}
    	}
    	for(Object item : args) {
    		builder.append(item);
    	}
    	
    	return builder.toString();
    }

}
