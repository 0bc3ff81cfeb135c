/*
 * Builds the web page screen from the host activity's intent extras in onActivityCreated. It sets
 * up the title bar and, for the share flag, a share button, then a WebView with JavaScript enabled
 * and this fragment exposed to the page. A link tapped inside the page goes to openLink together
 * with the page's starting url instead of loading in place. The share button passes the title and
 * url to ShareSdkTools.
 */
package com.draroren.cxb.ui.view.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.view.BaseFragment;
import com.draroren.cxb.utils.ShareSdkTools;

/**
 * 网页子页面:显示extra "url"的网页,标题为extra "title";flag为"share"时可以分享。
 * 网页调用jstojava.finishActivity(text)时提示text,关闭并返回结果1,打开它的页面随之关闭
 */
@SuppressLint("ValidFragment")
public class WebInfoFragment extends BaseFragment {

	private String url;
	private String titleMsg;
	private String flag;

	private WebView webView;

	private Activity activity;

	public WebInfoFragment() {
	}

	public WebInfoFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.web_layout, null);
		return view;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the activity given to the one-argument constructor. Its intent supplies the three
		// extras, and any of them may be null.
		Intent intent = activity.getIntent();
		url = intent.getStringExtra("url");
		titleMsg = intent.getStringExtra("title");
		flag = intent.getStringExtra("flag");

		setLeftBtnVisible();
		setTitle(titleMsg);
		// The constant comes first, so a missing flag extra simply means no share button.
		if ("share".equals(flag)) {
			setRightBtnVisible();
			setRightBtnText("分享");
		}

		webView = (WebView) getView().findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Exposes this fragment's @JavascriptInterface methods, that is finishActivity, to page
		// scripts under the name jstojava.
		webView.addJavascriptInterface(this, "jstojava");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The url parameter shadows the field, so WebInfoFragment.this.url is the page
				// that was first loaded. Returning true stops the WebView from loading the link
				// itself.
				openLink(view, url, WebInfoFragment.this.url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		if ("share".equals(flag)) {
			ShareSdkTools.shareInfo(activity, titleMsg, titleMsg,
					"http://carapp.example/Public/mobile/images/logo_80.png",
					url, getResources().getString(R.string.app_name), url);
		}
	}

	/**
	 * 提示后关闭页面,返回结果1
	 */
	@JavascriptInterface
	public void finishActivity(String text) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(getString(R.string.hint));
		dialog.setMessage(text);
		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.setResult(1, new Intent());
						activity.finish();
					}
				});
		// With cancel turned off, OK is the only way to dismiss the dialog, so the result is set
		// before the page closes.
		dialog.setCancelable(false);
		dialog.create().show();
	}
}
