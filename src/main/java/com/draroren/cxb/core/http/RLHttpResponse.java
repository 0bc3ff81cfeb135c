/*
 * Wraps one HttpURLConnection after its request has been sent. The status code is read once in the
 * constructor, getBody reads the stream to its end, and release disconnects.
 */
package com.draroren.cxb.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 一次http请求的应答,持有连接直到release
 */
public class RLHttpResponse {

	private final HttpURLConnection connection;
	private final int statusCode;

	RLHttpResponse(HttpURLConnection connection) throws IOException {
		this.connection = connection;
		this.statusCode = connection.getResponseCode();
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 状态码为2xx时成功
	 */
	public boolean isSuccess() {
		// Covers 200 to 299, so 204 counts as success and 304 does not.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * 读出全部应答内容
	 */
	byte[] getBody() throws IOException {
		// HttpURLConnection throws IOException here for a status of 400 or above, so a body is
		// only readable after a non-error answer.
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public void release() {
		connection.disconnect();
	}
}
