/*
 * Carries a failure status with an optional server message. Wrapping a Java exception picks the
 * network or data code by its type, while the other constructor takes the server's code.
 * getMessage prefers the server text, otherwise it looks up a shared status table that starts with
 * three built-in entries and can be extended from a string-array resource.
 */
package com.draroren.cxb.core.service.exception;

import android.content.Context;

import com.draroren.cxb.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求失败:服务端返回的失败状态,网络异常或数据异常
 */
public class ResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 网络异常 */
	public static final int NETWORK_ERROR = -1;
	/** 数据异常 */
	public static final int DATA_ERROR = -2;

	/** 状态码 -> 提示信息,由R.array.status_codes载入,格式为"状态码|提示信息" */
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	static {
		MESSAGES.put(0, "操作失败");
		MESSAGES.put(NETWORK_ERROR, "网络异常，请检查网络连接！");
		MESSAGES.put(DATA_ERROR, "数据异常，请稍后再试");
	}

	private final int status;
	private final String serverInfo;

	public ResponseException(Exception cause) {
		super(cause);
		// An IOException maps to -1; any other cause, such as a JSON error, maps to -2.
		this.status = cause instanceof IOException ? NETWORK_ERROR : DATA_ERROR;
		this.serverInfo = null;
	}

	public ResponseException(int status, String serverInfo) {
		this.status = status;
		this.serverInfo = serverInfo;
	}

	public static void loadMessageData(Context context) {
		if (context == null) {
			return;
		}
		for (String item : context.getResources().getStringArray(R.array.status_codes)) {
			// Each item is split at its first '|', so "404|text" gives key 404 and message "text";
			// an item without '|' makes substring throw, and a non-numeric code makes
			// Integer.valueOf throw.
			int split = item.indexOf('|');
			synchronized (MESSAGES) {
				// A later entry with the same code replaces the earlier one, the three built-ins
				// included.
				MESSAGES.put(Integer.valueOf(item.substring(0, split)), item.substring(split + 1));
			}
		}
	}

	/**
	 * 服务端的info优先,否则为状态码对应的提示
	 */
	@Override
	public String getMessage() {
		if (serverInfo != null && serverInfo.length() > 0) {
			return serverInfo;
		}
		synchronized (MESSAGES) {
			String message = MESSAGES.get(status);
			// An unknown code falls back to the message for 0.
			return message != null ? message : MESSAGES.get(0);
		}
	}
}
