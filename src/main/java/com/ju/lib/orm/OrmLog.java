package com.ju.lib.orm;

import android.util.Log;

/**
 * 简化状态输出
 * <p>
 * 一般通过定义static变量{@link #enabled}统一对日志开关进行控制
 * </p>
 * 
 */
public class OrmLog {
	
	/** 如果变量的值为true，则启用日志输出，否则关闭日志输出 */
	public static boolean enabled = false;
	private static String TAG = "JuOrmLog";

	/**
	 * 输出普通信息格式的状态
	 * 
	 * @param tag
	 *            日志类型
	 * @param msg
	 *            状态消息
	 * @return
	 * 			输出结果
	 */
	public static int info(String tag, String msg) {
		// Returns -1 without logging when disabled or msg is null, otherwise the result of Log.
		return enabled && (msg != null) ? Log.i(tag, msg) : -1;
	}

	/**
	 * 输出警告信息格式的状态
	 * 
	 * @param tag
	 *            日志类型
	 * @param msg
	 *            状态消息
	 * @return
	 * 			输出结果
	 */
	public static int warn(String tag, String msg) {
		return enabled && (msg != null) ? Log.w(tag, msg) : -1;
	}

	/**
	 * 输出错误信息格式的状态
	 * 
	 * @param tag
	 *            日志类型
	 * @param msg
	 *            状态消息
	 * @return
	 * 			输出结果
	 */
	public static int error(String tag, String msg) {
		return enabled && (msg != null) ? Log.e(tag, msg) : -1;
	}
	
	/**
	 * 输出详细信息格式的状态
	 * 
	 * @param tag
	 *            日志类型
	 * @param msg
	 *            状态消息
	 * @return
	 * 			输出结果
	 */
	public static int verbose(String tag, Object... msg) {
		// msg is not checked for null here, since buildMessage already returns "" for it.
		return enabled ? Log.v(tag, buildMessage(msg)) : -1;
	}
	
	/**
	 * 输出调试信息格式的状态
	 * 
	 * @param tag
	 *            日志类型
	 * @param msg
	 *            状态消息
	 * @return
	 * 			输出结果
	 */
	public static int debug(String tag, Object... msg) {
		return enabled ? Log.d(tag, buildMessage(msg)) : -1;
	}

	/**
	 * 输出普通信息格式的状态
	 * 
	 * @param tag
	 *            日志类型
	 * @param msg
	 *            状态消息
	 * @return
	 * 			输出结果
	 */
	public static int information(String tag, Object... msg) {
		return enabled ? Log.i(tag, buildMessage(msg)) : -1;
	}

	/**
	 * 输出错误信息格式的状态
	 * 
	 * @param tag
	 *            日志类型
	 * @param msg
	 *            状态消息
	 * @return
	 * 			输出结果
	 */
	public static int errorWithArgs(String tag, Object... msg) {
		return enabled ? Log.e(tag, buildMessage(msg)) : -1;
	}
	
	/**
	 * Items are joined with no separator and null items are skipped, so ("id=", null, 5) gives
	 * "id=5". Null or empty msg gives "".
	 */
	private static String buildMessage(Object... msg) {
		if(msg != null && msg.length > 0) {
			StringBuilder buffer = new StringBuilder();
			for(Object item : msg) {
				if(item != null)
					buffer.append(item.toString());
			}
			return buffer.toString();
		}
		return "";
	}
}
