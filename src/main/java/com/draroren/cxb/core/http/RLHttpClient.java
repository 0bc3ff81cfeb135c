/*
 * Sends POST requests over HttpURLConnection, either as a JSON body or as a multipart form. Both
 * public methods encode the whole payload to bytes in memory and hand it to one private post
 * routine, which sets timeouts, content type and extra headers, writes the bytes and returns a
 * response that wraps the still-open connection. The caller then reads the body and releases the
 * response.
 */
package com.draroren.cxb.core.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 以POST方式发送请求的http客户端(走系统的代理设置)
 */
public class RLHttpClient {

	/**
	 * Thirty seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 以json形式提交body
	 */
	public RLHttpResponse executePostJSON(String url, JSONObject body,
			Map<String, String> headers) throws IOException {
		byte[] content = body.toString().getBytes(UTF_8);
		return post(url, "application/json; charset=UTF-8", content, headers);
	}

	/**
	 * 以multipart形式提交文件,body中的字段作为文本部分一并提交
	 */
	public RLHttpResponse executePostMIME(String url, MultipartEntity entity,
			JSONObject body, Map<String, String> headers) throws IOException {
		Iterator<String> keys = body.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Each JSON value becomes a text part via String.valueOf, so a nested object or array
			// is sent as its JSON text and a JSON null as "null".
			entity.addPart(key, new StringBody(String.valueOf(body.opt(key)), UTF_8));
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The whole entity, files included, is buffered in memory before sending, so an upload
		// costs its full size in heap.
		entity.writeTo(out);
		// The content type comes from the entity, so it carries the same multipart boundary the
		// body was written with.
		return post(url, entity.getContentType().getValue(), out.toByteArray(), headers);
	}

	private RLHttpResponse post(String url, String contentType, byte[] content,
			Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Set before the custom headers, so a Content-Type entry in headers replaces it.
		connection.setRequestProperty("Content-Type", contentType);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		OutputStream out = connection.getOutputStream();
		try {
			out.write(content);
		} finally {
			out.close();
		}
		// The response constructor calls getResponseCode, so this returns only after the server
		// answers or the read timeout fires.
		return new RLHttpResponse(connection);
	}
}
