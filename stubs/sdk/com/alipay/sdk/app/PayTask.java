// Stand-in for the Alipay payment SDK: no payment is made. pay() answers "unpaid" (resultStatus 6001,
// cancelled by the user) in the "resultStatus={..};memo={..};result={..}" form, unless a test has set
// the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "resultStatus={6001};memo={操作已经取消。};result={}";
	private static String nextResult;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * No payment page is shown; answers at once.
	 */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}

	/** Stand-in's own: the answer the next pay() gives (once). */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	/** Stand-in's own: the order string last passed to pay(). */
	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
