package com.draroren.cxb.utils;

/**
 * 支付宝支付结果,原文形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	// 9000 支付成功, 8000 等待确认, 其他为失败
	public String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String prefix = "resultStatus={";
		// Only a part with the exact prefix and closing brace counts, and a later match wins.
		// "resultStatus={9000}" gives "9000".
		for (String part : rawResult.split(";")) {
			if (part.startsWith(prefix) && part.endsWith("}")) {
				resultStatus = part.substring(prefix.length(), part.length() - 1);
			}
		}
	}
}
