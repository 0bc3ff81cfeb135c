/*
 * Shows a web page in a WebView and lets the page open native screens through a JavaScript bridge
 * named jstojava. onActivityCreated first reads the launch intent extras into fields. It then
 * either builds the WebView at once or, in the car-repair case, waits for a location and appends
 * the coordinates to the url. Bridge methods open login, payment, map, comment, image and share
 * screens. Every one that needs a user except fetchcoupon sends a guest to login with request code
 * 2014. onActivityResult then reloads the page with the new client id, or finishes the host with a
 * result.
 */
package com.draroren.cxb.ui.view.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.draroren.cxb.R;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.BaseActivity;
import com.draroren.cxb.ui.view.BaseFragment;
import com.draroren.cxb.ui.view.BaseTask;
import com.draroren.cxb.ui.view.LoginActivity;
import com.draroren.cxb.ui.view.MyInfoActivity;
import com.draroren.cxb.ui.view.PayActivity;
import com.draroren.cxb.ui.view.PingjiaListActivity;
import com.draroren.cxb.ui.view.PositionMapviewActivity;
import com.draroren.cxb.ui.view.ShowImageActivity;
import com.draroren.cxb.ui.view.WashCouponsListActvity;
import com.draroren.cxb.ui.view.WriteCommentActivity;
import com.draroren.cxb.ui.widget.ProgressDialogWidget;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.ShareSdkTools;
import com.draroren.cxb.utils.StringUtils;

/**
 * WebView
 */
@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment {

	// 资讯的url
	private String url;

	// 资讯标题
	private String titleMsg;
	// 分享标题和内容
	private String shareTitl;
	/**
	 * Share body passed with shareTitl to ShareSdkTools when the right button shares an
	 * information page.
	 */
	private String shareTitlText;

	/**
	 * Launch flag: "information" shows a share button in getValue and enables sharing in onClick,
	 * while "washcar" shows an add button in initView.
	 */
	private String flag;

	private String action;

	/**
	 * Sent together with userId by both share tasks.
	 */
	private String id;
	/**
	 * Chooses which share task shareContent runs, "active" or "infomation"; any other value runs
	 * none.
	 */
	private String type;

	/**
	 * The host activity's launch intent, read once in getValue.
	 */
	private Intent intent;
	private WebView webView;

	/**
	 * Only the value "jianche" stops "/is_share/1" from being appended to shared urls; getValue
	 * overwrites this empty start value with the extra, which may be null.
	 */
	private String jiancheId = "";

	// 判断是从车务维修进来，用于加载经纬度
	private boolean isFromCarRepairing = false;

	/**
	 * Filled by the location callback and appended to url only in the car-repair case.
	 */
	private double latitude;
	private double longitude;

	// 加载对话框是否已显示过
	private boolean show;

	/**
	 * Set only by the one-argument constructor, so the no-argument form leaves it null; most
	 * bridge methods and the result handling use it.
	 */
	private Activity activity;

	public WebFragment() {
	}

	public WebFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; initView later finds the WebView through getView(), so this
		// view must exist first.
		View view = inflater.inflate(R.layout.web_layout, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first, because initView and the location callback both read url and flag set
		// here.
		getValue();
		// In the car-repair case the page cannot load before coordinates arrive, so initView is
		// deferred to loadLoactionValue.
		if (!isFromCarRepairing) {
			initView();
		} else {
			Log.d("-----loadlocation-------", "started");
			loction();
		}
		setLeftBtnVisible();
		setTitle(titleMsg);
	}

	@Override
	protected void loadLoactionValue(BDLocation location) {
		super.loadLoactionValue(location);
		longitude = location.getLongitude();
		latitude = location.getLatitude();

		Log.d("-----loadlocation-------", "finished");

		// Only the car-repair path uses the fix: url "…/shop" becomes
		// "…/shop/longitude/116.4/latitude/39.9/type_id/2", and only then is the WebView built.
		if (isFromCarRepairing) {
			url += "/longitude/" + longitude + "/latitude/" + latitude
					+ "/type_id/" + 2;
			initView();
		}

	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(requestCode + "-------------------------" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(requestCode + "-------------------------" + resultCode);
		// Request 1 comes from toActivityForResult; a child returning 1 makes this host finish
		// with result 1 too, passing the signal up.
		if (requestCode == 1 && resultCode == 1) {
			Intent intent = new Intent(activity, WebInfoActivity.class);
			activity.setResult(1, intent);
			activity.finish();
		}
		// Request 2014 comes from the login and payment launches; the page reloads for any result
		// code once a user id is available.
		if (requestCode == 2014) {
			Log.i("-------------------------");
			userId = getUser().getId();

			if (!StringUtils.isEmpty(userId)) {
				// Replaces any existing client_id segment: "…/id/7/client_id/abc" with userId "42"
				// becomes "…/id/7/client_id/42"; a url without one just gets the segment appended.
				url = url.replaceAll("/client_id/[^/]*", "") + "/client_id/" + userId;
				webView.loadUrl(url);
			}
		}

		// A login or payment returning 2014 also closes this screen and hands result 2014 back to
		// the caller.
		if (requestCode == 2014 && resultCode == 2014) {
			Intent intent = new Intent(activity, WashCouponsListActvity.class);
			activity.setResult(2014, intent);
			activity.finish();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		RelativeLayout layout = (RelativeLayout) getView().findViewById(
				R.id.titlebar);

		webView = (WebView) getView().findViewById(R.id.web);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is needed because the page calls back into this fragment through the jstojava
		// bridge added below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		webView.loadUrl(url);
		Log.d("-----url-------", url);
		Log.e(TAG, "SDK:" + Build.VERSION.SDK_INT);
		// API 10 以上改用软件绘制，关闭硬件加速
		if (Build.VERSION.SDK_INT > 10) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		}

		// Exposes this fragment to page scripts as window.jstojava; on API 17 and later only
		// methods annotated @JavascriptInterface can be called.
		webView.addJavascriptInterface(this, "jstojava");

		// The add button appears only for washcar; onClick in this class acts only on the
		// information share button.
		if ("washcar".equals(flag)) {
			setRightBtnVisible();
			setRightBtnText("添加");
		}

		webView.setWebViewClient(new WebViewClient() {
			// One progress dialog per client instance, shown at most once because of the show
			// field.
			ProgressDialogWidget dialog = new ProgressDialogWidget(
					getActivity(), getString(R.string.please_wait_a_latter));

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(view, url, WebFragment.this.url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// show is never reset, so only the first page start of this fragment shows the
				// dialog and later navigations load without it.
				if (!show) {
					show = true;
					dialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (activity != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// Any certificate error cancels the load instead of proceeding, so that page stays
				// unloaded.
				handler.cancel();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.d(TAG, newProgress + "");
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the url is handed to whichever app
				// answers ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@JavascriptInterface
	public void toActivity(String url, String title, String flag) {
		// Opens the url in a new WebInfoActivity and passes the flag on to that screen; the
		// two-argument form below omits the flag.
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	@JavascriptInterface
	public void toActivity(String url, String title) {
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@JavascriptInterface
	public void showToastToWeb(String text) {
		showToast(activity, text);
	}

	@JavascriptInterface
	public void finishActivity(String text) {

		// The alert cannot be cancelled, so the user must press OK, which sets result 1 on the
		// host and finishes it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setTitle(getString(R.string.hint));
		dialog.setMessage(text);

		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, WebActivity.class);
						activity.setResult(1, intent);
						activity.finish();
					}
				});

		dialog.setCancelable(false);

		dialog.create().show();

	}

	@JavascriptInterface
	public void toActivityForResult(String url, String title, String flag) {
		// Request code 1 routes the child's result to the first branch of onActivityResult.
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("flag", flag);
		startActivityForResult(intent, 1);
	}

	public void toActivityForResult(String url, String title) {
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivityForResult(intent, 1);
	}

	/**
	 * 拨打电话
	 * 
	 * @param phoneNumber
	 */
	@JavascriptInterface
	public void toCall(String phoneNumber) {
		// An empty number only shows a toast; otherwise dialling goes to the host, which must be a
		// BaseActivity or the cast fails.
		if (!StringUtils.isEmpty(phoneNumber)) {
			((BaseActivity) activity).call(phoneNumber);
		} else {
			Toast.makeText(activity, "亲！没有号码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 用于点击活动进行的评价
	 * 
	 * @param active_id
	 */
	@JavascriptInterface
	public void showComment(String active_id) {
		Intent intent = new Intent(activity, PingjiaListActivity.class);
		intent.putExtra("id", active_id);
		startActivity(intent);
	}

	private void getValue() {
		// Needs getActivity(), so it can run only once the fragment is attached, as in
		// onActivityCreated.
		intent = getActivity().getIntent();
		titleMsg = intent.getStringExtra("title");
		shareTitl = intent.getStringExtra("shareTitl");
		shareTitlText = intent.getStringExtra("shareTitlText");
		url = intent.getStringExtra("url");
		url.replace("null", "");
		flag = intent.getStringExtra("flag");
		action = intent.getStringExtra("action");
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		jiancheId = intent.getStringExtra("jiancheId");
		isFromCarRepairing = intent.getBooleanExtra("isFromCarRepairing",
				false);
		// The share button is enabled here, before initView, so it shows even while the car-repair
		// path still waits for a location.
		if ("information".equals(flag)) {
			setRightBtnVisible();
			setRightBtnText("分享");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Shares the current url and adds "/is_share/1" to the url field itself unless jiancheId
		// is "jianche", then reports the share to the server through InfomationShareTask.
		case R.id.right_btn:
			if ("information".equals(flag)) {
				if (!"jianche".equals(jiancheId))
					url += "/is_share/" + 1;
				ShareSdkTools.shareInfo(activity, shareTitl, shareTitlText,
						"http://carapp.example/Public/mobile/images/logo_80.png",
						url, getResources().getString(R.string.app_name), url);

				new InfomationShareTask(activity).execute();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 去登录
	 */
	@JavascriptInterface
	public void toLogin() {
		// Request 2014 makes onActivityResult reload the page with the signed-in user's client_id.
		Intent intent = new Intent(activity, LoginActivity.class);
		startActivityForResult(intent, 2014);
	}

	/**
	 * 抢购洗车券
	 */
	@JavascriptInterface
	public void fetchcoupon(String couponId, String couponPrice,
			String redPrice, String redBagNumber, String title) {
		// A guest gets login without a result, so no reload follows. Otherwise the prices are
		// parsed, "9.9" becoming 9.9, and non-numeric or null text throws NumberFormatException.
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			Log.i("--洗车券---discount");

			Intent intent = new Intent(activity, PayActivity.class);
			intent.putExtra("coupon_id", couponId);
			intent.putExtra("coupon_price", Double.parseDouble(couponPrice));
			intent.putExtra("red_price", Double.parseDouble(redPrice));
			intent.putExtra("red_bag_num", Integer.parseInt(redBagNumber));
			intent.putExtra("title", title);
			intent.putExtra("flag", "discount");

			startActivityForResult(intent, 2014);
		}
	}

	@JavascriptInterface
	public void fetchonecoupon(String couponId, String couponPrice, String title) {
		// Unlike fetchcoupon, login here is started for result 2014, so the page reloads after
		// sign-in; the payment is flagged "free" and carries no red-bag values.
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivityForResult(intent, 2014);
		} else {
			Log.i("--洗车券---free");

			Intent intent = new Intent(activity, PayActivity.class);
			intent.putExtra("coupon_id", couponId);
			intent.putExtra("coupon_price", Double.parseDouble(couponPrice));
			intent.putExtra("title", title);
			intent.putExtra("flag", "free");

			startActivityForResult(intent, 2014);
		}
	}

	/**
	 * 展示位置
	 * 
	 * @param positionName
	 * @param lat
	 * @param lng
	 */
	@JavascriptInterface
	public void showPosition(String positionName, String lat, String lng) {

		Log.e("showPosition----------showPosition");

		// Coordinates arrive as text and must parse as doubles, or NumberFormatException is thrown
		// before the map opens.
		double dLat = Double.parseDouble(lat);
		double dLng = Double.parseDouble(lng);

		Intent intent = new Intent(activity, PositionMapviewActivity.class);
		intent.putExtra("position_name", positionName);
		intent.putExtra("lat", dLat);
		intent.putExtra("lng", dLng);

		startActivity(intent);
	}

	/**
	 * 完善资料
	 */
	@JavascriptInterface
	public void toCompleteInformation() {
		// Same login-first pattern with request 2014; the profile screen itself is started from
		// the host without a result.
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivityForResult(intent, 2014);
		} else {
			Intent intent = new Intent(activity, MyInfoActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 写评论
	 * 
	 * @param activity_id
	 */
	@JavascriptInterface
	public void writeComment(String activity_id) {
		// Same login-first check; the comment screen receives the page's activity id.
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivityForResult(intent, 2014);
		} else {
			Intent intent = new Intent(activity, WriteCommentActivity.class);
			intent.putExtra("activity_id", activity_id);

			activity.startActivity(intent);
		}
	}

	/**
	 * 分享活动或资讯
	 * 
	 * @param activity_title
	 * @param des
	 * @param img_url
	 * @param activity_url
	 */
	@JavascriptInterface
	public void shareContent(String activity_title, String des,
			String img_url, String activity_url) {
		// Unless jiancheId is "jianche", "…/act/3" becomes "…/act/3/is_share/1"; a null jiancheId
		// also gets the suffix.
		if (!"jianche".equals(jiancheId))
			activity_url += "/is_share/" + 1;
		ShareSdkTools.shareInfo(activity, activity_title, des, img_url,
				activity_url,
				getResources().getString(R.string.app_name), activity_url);

		// The server hears about the share only for type "active" or "infomation", each sending
		// userId and id.
		if ("active".equals(type)) {
			new ActiveShareTask(activity).execute();
		} else if ("infomation".equals(type)) {
			new InfomationShareTask(activity).execute();
		}
	}

	/**
	 * 展示图片
	 * 
	 * @param url
	 * @param name
	 */
	@JavascriptInterface
	public void show_image(String url, String name) {
		// Opens the image screen from the host with the image url and its name.
		Intent intent = new Intent(activity, ShowImageActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);

		activity.startActivity(intent);
	}

	/**
	 * Reports an information share for userId and id; on a ResponseException it stores the
	 * exception in responseException and returns null.
	 */
	private class InfomationShareTask extends BaseTask<String> {

		public InfomationShareTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				Log.i(userId + "------------" + id);

				result = manager.informationShare(userId, id);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}

	}

	/**
	 * Works like InfomationShareTask but calls activeShare for shared activities.
	 */
	private class ActiveShareTask extends BaseTask<String> {

		public ActiveShareTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				Log.i(userId + "------------" + id);

				result = manager.activeShare(userId, id);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}
	}

}
