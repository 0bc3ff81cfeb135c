package com.draroren.cxb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝订单:拼接订单信息、生成商户订单号、签名
 */
public class PayUtils {

	/**
	 * 拼接订单信息
	 * 
	 * @param notifyUrl          服务器异步通知地址
	 * @param subject            商品名称
	 * @param body               商品详情
	 * @param price              金额(元)
	 * @param relationWashUserId 用户在洗车系统中的id
	 * @param pid                服务器生成的订单号
	 * @param number             使用的红包个数
	 * @param tradeNo            商户订单号
	 * @param key                商户(合作者身份)
	 */
	public static String getOrderInfo(String notifyUrl, String subject,
			String body, double price, String relationWashUserId, String pid,
			int number, String tradeNo, String key) {
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("partner=\"").append(key).append("\"");
		orderInfo.append("&out_trade_no=\"").append(tradeNo).append("\"");
		orderInfo.append("&subject=\"").append(subject).append("\"");
		orderInfo.append("&body=\"").append(body).append("\"");
		orderInfo.append("&total_fee=\"")
				.append(String.format(Locale.US, "%.2f", price)).append("\"");
		orderInfo.append("&notify_url=\"").append(notifyUrl).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		orderInfo.append("&it_b_pay=\"30m\"");
		// 原样回传给通知地址:用户、订单号、红包个数
		orderInfo.append("&extra_common_param=\"").append(relationWashUserId)
				.append(",").append(pid).append(",").append(number).append("\"");
		return orderInfo.toString();
	}

	/**
	 * 商户订单号:月日时分秒 + 随机数,15位
	 */
	public static String getOutTradeNo() {
		String key = new SimpleDateFormat("MMddHHmmss", Locale.getDefault())
				.format(new Date());
		return key + String.format(Locale.US, "%05d", new Random().nextInt(100000));
	}

	/**
	 * RSA签名要用商户私钥,本应用没有私钥,所以不做签名,返回空串
	 */
	public static String sign(String content) {
		return "";
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
