/*
 * Gives API classes one shared HTTP client, a UTF-8 decoder for response bodies and a status check
 * on the parsed JSON reply.
 */
package com.draroren.cxb.core.http;

import com.draroren.cxb.core.service.exception.ResponseException;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 服务接口实现的基类:发送请求,读取并校验应答
 */
public abstract class AbstractBaseAPI {

	/**
	 * Static, so every subclass instance sends through the same client object.
	 */
	private static final RLHttpClient HTTP_CLIENT = new RLHttpClient();

	protected RLHttpClient getHttpClient() {
		return HTTP_CLIENT;
	}

	protected String getSimpleString(RLHttpResponse response) throws IOException {
		return new String(response.getBody(), "UTF-8");
	}

	/**
	 * 应答的status为1时成功,否则带着服务端的info抛出
	 */
	protected boolean parsingJson(JSONObject json) throws ResponseException {
		// A missing or non-numeric status reads as 0, which fails the check.
		int status = json.optInt("status", 0);
		if (status != 1) {
			// optString gives "" when info is absent, and getMessage treats empty text as missing,
			// falling back to the status table.
			throw new ResponseException(status, json.optString("info"));
		}
		return true;
	}
}
