/*
 * Handles JPush broadcasts: the extras of every intent are logged first, then the intent's action
 * picks a branch. Registration, unregistration, received-notification and rich-push actions are
 * only logged. When a notification is opened, the JSON in EXTRA_EXTRA is parsed and its "type"
 * field picks a screen: types 1 and 2 open detail screens with an "id", and types 3 to 5 open
 * WebActivity with a "url" and a "title". printBundle builds the log text.
 */
package com.draroren.cxb.core.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.draroren.cxb.ui.view.MyPartakeActivityDetailActivity;
import com.draroren.cxb.ui.view.MyPublishActivityDetailActivity;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// A missing key makes getString throw JSONException, which the catch below absorbs, so
			// no activity starts; a type 1 payload with "type" but no "id" fails the same way
			// before startActivity is reached.
			try {
				JSONObject object = new JSONObject(bundle
						.getString(JPushInterface.EXTRA_EXTRA));
				String type = StringUtils.isEmpty(object.getString("type")) ? ""
						: object.getString("type");
				// The five checks are separate ifs, but a single type string matches at most one
				// of them; any other value, such as "6", opens nothing.
				if ("1".equals(type)) {
					Intent i = new Intent(context,
							MyPublishActivityDetailActivity.class);
					String id = StringUtils.isEmpty(object.getString("id")) ? ""
							: object.getString("id");
					i.putExtra("id", id);
					// The receiver's context is not an Activity, so Android requires
					// FLAG_ACTIVITY_NEW_TASK to start a screen from it.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if ("2".equals(type)) {
					Intent i = new Intent(context,
							MyPartakeActivityDetailActivity.class);
					String id = StringUtils.isEmpty(object.getString("id")) ? ""
							: object.getString("id");
					i.putExtra("id", id);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if ("3".equals(type)) {
					Intent i = new Intent(context, WebActivity.class);
					String url = StringUtils.isEmpty(object.getString("url")) ? ""
							: object.getString("url");
					String title = StringUtils
							.isEmpty(object.getString("title")) ? ""
							: object.getString("title");
					Log.i("----title---", "----title---" + title);
					Log.i("----url---", "----title---" + url);
					i.putExtra("url", url);
					i.putExtra("title", title);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				// Types 3, 4 and 5 build the same WebActivity intent; type 4 differs only by its
				// extra log line, and type 5 logs nothing.
				if ("4".equals(type)) {
					Log.i("----4---", "----4---");
					Intent i = new Intent(context, WebActivity.class);
					String url = StringUtils.isEmpty(object.getString("url")) ? ""
							: object.getString("url");
					String title = StringUtils
							.isEmpty(object.getString("title")) ? ""
							: object.getString("title");
					Log.i("----title---", "----title---" + title);
					Log.i("----url---", "----title---" + url);
					i.putExtra("url", url);
					i.putExtra("title", title);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if ("5".equals(type)) {
					Intent i = new Intent(context, WebActivity.class);
					String url = StringUtils.isEmpty(object.getString("url")) ? ""
							: object.getString("url");
					String title = StringUtils
							.isEmpty(object.getString("title")) ? ""
							: object.getString("title");
					i.putExtra("url", url);
					i.putExtra("title", title);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds one "key:..., value:..." line per extra, each preceded by a newline, for the log line
	 * in onReceive.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; every other key
			// is read as a String, which logs null for values of other types.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
