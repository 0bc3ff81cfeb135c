package com.draroren.cxb.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信数据库观察者:收件箱来了新的未读短信时,取出其中的验证码填入输入框
 */
public class SmsContent extends ContentObserver {

	/**
	 * Matches 4 to 6 digits that are not part of a longer number, so an 11-digit phone number in
	 * the text never matches.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity activity;
	private EditText verifyText;

	public SmsContent(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// Only unread inbox messages, newest first, so the first row is the latest one.
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "body", "read" }, "read=?",
					new String[] { "0" }, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				// A null body is matched as empty, so the field is left as it was.
				Matcher m = CODE.matcher(body == null ? "" : body);
				if (m.find()) {
					verifyText.setText(m.group());
				}
			}
		} catch (SecurityException e) {
			// 没有读短信的权限时不自动填写
			Log.e("SmsContent", e.toString());
		} finally {
			// The cursor is closed on every path, including the permission failure.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
