/*
 * Base screen for activities that put one fragment into R.id.content above a bottom radio bar,
 * with shared helpers for SMS, phone calls, user and version preferences, screen brightness and
 * the update check. The version check runs checkVersion, then CheckVersionTask, then
 * compareVersion, which uses compare and may show an update dialog. The from field set by
 * checkVersion decides whether a "main" caller gets toasts. Each instance registers itself with
 * CXBApplication and forwards pause and resume to JPush and Umeng analytics.
 */
package com.draroren.cxb.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draroren.cxb.CXBApplication;
import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.entity.VersionEntity;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {

	private String from;
	public SharedPreferences share;

	protected RadioButton cxb;
	protected RadioButton information;
	protected RadioButton active;
	protected RadioButton user;
	protected RelativeLayout bottomLayout;

	public Fragment cxbFragment;
	public Fragment informationFragment;
	public Fragment userFragment;
	public Fragment activeFragment;

	public BaseFragment baseFragment;
	public RadioGroup rbGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dropping the support library's saved fragment state before super.onCreate stops old
		// fragments from being restored, so subclasses start fresh and add their own fragment with
		// switchContent.
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);
		((CXBApplication) getApplication()).addActivity(this);
		baseFragment = new BaseFragment();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void initView() {
		rbGroup = (RadioGroup) findViewById(R.id.bottom);
		cxb = (RadioButton) findViewById(R.id.cxb);
		information = (RadioButton) findViewById(R.id.information);
		active = (RadioButton) findViewById(R.id.active);
		user = (RadioButton) findViewById(R.id.user);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
	}

	/**
	 * 设置底部背景
	 * 
	 * @param resid
	 */
	protected void setBottomBackground(int resid) {
		bottomLayout.setBackgroundResource(resid);
	}

	/**
	 * 设置底部背景颜色
	 * 
	 * @param color
	 */
	protected void setBottomBackgroundColor(int color) {
		bottomLayout.setBackgroundColor(color);
	}

	/**
	 * Replaces whatever fragment is in R.id.content and commits; it needs the content view that
	 * onCreate sets, so call it after super.onCreate.
	 */
	public void switchContent(Fragment f) {
		getSupportFragmentManager().beginTransaction().addToBackStack(null);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
	}

	public void showBottom() {
		rbGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Prefills an editable text and sends whatever it holds to mobile through postSMSInfo, but
	 * only when the confirm button is pressed.
	 */
	public void smsDialog(String mobile) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请输入短信内容");
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		final EditText msmInfo = new EditText(this);
		msmInfo.setText("此处是默认输入内容");
		dialog.setView(msmInfo);
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strTemp = msmInfo.getText().toString();
				postSMSInfo(mobile, strTemp);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	public void postSMSInfo(String mobile, String info) {
		Log.i("BaseActivity", "mobile------------>" + mobile);
		Log.i("BaseActivity", "info------------>" + info);
		SmsManager manager = SmsManager.getDefault();
		// divideMessage splits long text into SMS-sized parts, and each part is sent as its own
		// message; the success toast follows the hand-off, with no sent or delivery intents passed
		// to report the outcome.
		ArrayList<String> texts = manager.divideMessage(info);
		for (String text : texts) {
			manager.sendTextMessage(mobile, null, text, null, null);
		}
		Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
	}

	public void call(String tel) {
		if (!StringUtils.isEmpty(tel)) {
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission; when StringUtils.isEmpty reports the number empty, only a
			// toast is shown.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(intent);
		} else {
			Toast.makeText(this, "亲！没有电话号哦！", Toast.LENGTH_SHORT).show();
		}
	}

	public void clearUserInfo() {
		SharedPreferences spf = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		spf.edit().clear().commit();
	}

	/**
	 * Same as call(tel), with message naming the missing number in the toast.
	 */
	public void call(String tel, String message) {
		if (StringUtils.isEmpty(tel)) {
			Toast.makeText(this, "亲！没有" + message + "电话号哦！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 检查版本
	 * 
	 * @param from
	 *            为 main 时不显示已是最新版本及出错提示
	 */
	public void checkVersion(String from) {
		// Saves from for the task's callback; passing "main" suppresses the up-to-date and error
		// toasts.
		this.from = from;
		String localVersion = getLocalVersion();
		// Records the local version at once with "0.0" as the server version; compareVersion
		// overwrites both when a server result arrives.
		saveVersion(localVersion, "0.0");
		getServerVersion();
	}

	/**
	 * 获取本地版本
	 * 
	 * @return
	 */
	public String getLocalVersion() {
		String versionName;
		try {
			PackageInfo info = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = null;
		}
		return versionName;
	}

	/**
	 * 获取服务器版本
	 */
	private void getServerVersion() {
		CheckVersionTask task = new CheckVersionTask(this);
		task.execute();
	}

	/**
	 * 版本比较
	 * 
	 * @param version
	 */
	private void compareVersion(final VersionEntity version) {
		try {
			String localVersion = getLocalVersion();
			String serverVersion = version.getVersionCode();

			// Saved before comparing, so the stored pair reflects the latest server answer
			// whatever the user chooses.
			saveVersion(localVersion, serverVersion);
			// compare returns true only when the server version is newer.
			if (compare(localVersion, serverVersion)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.update_hint));
				dialog.setMessage(version.getContent());
				dialog.setPositiveButton(getString(R.string.right_update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(BaseActivity.this, UpdateService.class);
						updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
						updateIntent.putExtra("url", version.getPath());
						startService(updateIntent);
						dialog.dismiss();
						// For a mandatory update ("1"), DownLoadActivity is opened once
						// UpdateService has been started with the app name and download url.
						if ("1".equals(version.getMustUpdate())) {
							Intent intent2 = new Intent(BaseActivity.this, DownLoadActivity.class);
							startActivity(intent2);
						}
					}
				});
				// A mandatory update makes the dialog non-cancelable, and its only way out besides
				// updating is exiting the app; otherwise it can be dismissed or postponed.
				if ("1".equals(version.getMustUpdate())) {
					dialog.setCancelable(false);
					dialog.setNegativeButton(getString(R.string.exit_app), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitApp();
						}
					});

				} else {
					dialog.setCancelable(true);
					dialog.setNegativeButton(getString(R.string.remind_me_latter), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				dialog.create();
				dialog.show();
			} else {
				if (!"main".equals(from))
					Toast.makeText(getApplicationContext(), getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.check_version_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		((CXBApplication) getApplication()).clearActivity();
	}

	private void saveVersion(String localVersion, String serverVersion) {
		SharedPreferences spf = getSharedPreferences("version_info", Context.MODE_PRIVATE);
		// Two separate edits, each committed synchronously to "version_info".
		spf.edit().putString("localVersion", localVersion).commit();
		spf.edit().putString("serverVersion", serverVersion).commit();
	}

	/**
	 * 获取服务器版本
	 * 
	 * 
	 */
	private class CheckVersionTask extends BaseTask<VersionEntity> {

		public CheckVersionTask(Activity activity) {
			super(activity);
		}

		@Override
		protected VersionEntity doInBackground(String... params) {
			VersionEntity version = null;
			return version;
		}

		@Override
		protected void onPostExecute(VersionEntity result) {
			super.onPostExecute(result);
			// Errors are shown only when the check wasn't started with "main"; a null result with
			// no error does nothing.
			if (responseException != null) {
				if (!"main".equals(from))
					Toast.makeText(BaseActivity.this, responseException.getMessage(), Toast.LENGTH_SHORT).show();
			} else if (result != null) {
				compareVersion(result);
			}
		}
	}

	public static void setNightMode(Activity ac) {
		WindowManager.LayoutParams layoutParams = ac.getWindow().getAttributes();
		// screenBrightness ranges from 0 to 1 and affects only this window; 0.1 dims it, and 0.7
		// in setSunMode brightens it.
		layoutParams.screenBrightness = 0.1f;
		ac.getWindow().setAttributes(layoutParams);
	}

	public static void setSunMode(Activity ac) {
		WindowManager.LayoutParams layoutParams = ac.getWindow().getAttributes();
		layoutParams.screenBrightness = 0.7f;
		ac.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Compares dot-separated parts left to right over the shorter length and returns true when the
	 * server is newer. "1.2.3" vs "1.3": part one ties, part two is 3 > 2, so true. "1.2.0" vs
	 * "1.2": both parts tie, so ret ends false. "1.2" vs "1.2.1": the local side is shorter, ties
	 * never change ret, so it stays true. "2.0" vs "1.9.9": 1 < 2, so false.
	 */
	private boolean compare(String localVersion, String serverVersion) {
		String local[] = localVersion.split("\\.");
		String server[] = serverVersion.split("\\.");
		boolean ret = true;
		int localLength = local.length;
		int serverLength = server.length;
		// When local has at least as many parts, a tie sets ret to false, so an equal prefix means
		// no update.
		if (localLength >= serverLength) {
			for (int i = 0; i < serverLength; i++) {
				int localCon = Integer.parseInt(local[i]);
				int serverCon = Integer.parseInt(server[i]);
				if (serverCon > localCon) {
					ret = true;
					break;
				} else if (serverCon == localCon)
					ret = false;
				else {
					ret = false;
					break;
				}
			}
		} else {
			// With fewer local parts, ties leave ret at its initial true, so a longer server
			// version with the same prefix counts as newer.
			for (int i = 0; i < localLength; i++) {
				int localCon = Integer.parseInt(local[i]);
				int serverCon = Integer.parseInt(server[i]);
				if (serverCon > localCon) {
					ret = true;
					break;
				} else if (serverCon != localCon) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 得到用户信息
	 * 
	 * @return
	 */
	public UserEntity getUserInfo() {
		// Reads the same "user_info" file that clearUserInfo empties; missing keys give a null id
		// and name.
		SharedPreferences spf = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		UserEntity user = new UserEntity();
		user.setId(spf.getString("user_id", null));
		user.setUserName(spf.getString("user_name", null));
		return user;
	}

}
