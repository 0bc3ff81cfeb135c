package com.draroren.cxb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draroren.cxb.R;

/**
 * 分享:把标题、内容和链接交给系统的分享选择器(ACTION_SEND),由用户选择分享到哪个应用
 */
public class ShareSdkTools {

	/**
	 * @param title    分享标题
	 * @param text     分享内容
	 * @param imageUrl 分享图片的网址(纯文字分享时不带图片)
	 * @param url      分享的链接
	 * @param site     来源名称
	 * @param siteUrl  来源网址
	 */
	public static void shareInfo(Context context, String title, String text,
			String imageUrl, String url, String site, String siteUrl) {
		StringBuilder content = new StringBuilder();
		if (!StringUtils.isEmpty(text)) {
			content.append(text);
		}
		if (!StringUtils.isEmpty(url)) {
			// A newline goes only between non-empty parts, so a missing text or url leaves no
			// blank line.
			content.append(content.length() > 0 ? "\n" : "").append(url);
		}
		if (!StringUtils.isEmpty(site)) {
			content.append(content.length() > 0 ? "\n" : "").append("——").append(site);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());

		Intent chooser = Intent.createChooser(intent,
				context.getString(R.string.share_to));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
