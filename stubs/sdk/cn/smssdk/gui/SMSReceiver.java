// Stand-in for the SMSSDK verification service: a receiver for incoming SMS broadcasts that passes the
// first 4-6 digit number found in the message text to the app's listener.
package cn.smssdk.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

public class SMSReceiver extends BroadcastReceiver {
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
	private final SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder text = new StringBuilder();
		try {
			for (SmsMessage m : Telephony.Sms.Intents.getMessagesFromIntent(intent))
				if (m != null && m.getMessageBody() != null)
					text.append(m.getMessageBody());
		} catch (RuntimeException e) {
			return;
		}
		Matcher m = CODE.matcher(text);
		if (listener != null && m.find())
			listener.onReadVerifyCode(m.group());
	}
}
