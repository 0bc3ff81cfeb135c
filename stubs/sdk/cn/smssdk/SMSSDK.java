// Stand-in for the SMSSDK verification service (no SMS is sent): asking for a code makes and keeps a
// random 4-digit code for that number and reports it sent; submitting reports RESULT_COMPLETE only for
// the kept code (which is then used up), otherwise RESULT_ERROR with a Throwable. Events reach the
// registered EventHandlers on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String verifyCode);
	}

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static void registerEventHandler(EventHandler handler) {
		if (handler != null && !handlers.contains(handler))
			handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * No SMS is sent and the country is ignored; the real SDK asks its server to send the code.
	 */
	public static void getVerificationCode(String country, String phone) {
		synchronized (codes) {
			codes.put(phone, String.format("%04d", random.nextInt(10000)));
		}
		post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (codes) {
			String kept = codes.get(phone);
			ok = kept != null && kept.equals(code);
			if (ok)
				codes.remove(phone);
		}
		if (ok) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("verification code is wrong or was not requested for " + phone));
		}
	}

	/** Stand-in's own: the code kept for the number (null if none asked or already used). */
	public static String getLastCode(String phone) {
		synchronized (codes) {
			return codes.get(phone);
		}
	}

	private static void post(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : handlers)
					h.afterEvent(event, result, data);
			}
		});
	}
}
