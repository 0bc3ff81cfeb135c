/*
 * Second step of password recovery: the user enters a login name and a new password twice, and if
 * the check passes, ForgetPassTask submits them with the phone number taken from the activity's
 * intent. checkInput stops at the first rule that fails and toasts it, so each tap shows at most
 * one message. On a non-empty server reply the reply is toasted, LoginActivity is started with
 * FLAG_ACTIVITY_CLEAR_TOP and the hosting activity finishes; an error only shows its message.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.draroren.cxb.R;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码第二步:设置新密码
 */
@SuppressLint("ValidFragment")
public class ForgetPassNextFragment extends BaseFragment {
	EditText login_name;
	EditText pwd;
	EditText again_pwd;
	Button complete;
	private Activity activity;

	public ForgetPassNextFragment() {
		super();
	}

	public ForgetPassNextFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.forget_pass_next_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("忘记密码");
		setLeftBtnVisible();
		initView();
		setListener();
	}

	public void initView() {
		View view = getView();
		login_name = (EditText) view.findViewById(R.id.forget_next_login_name);
		pwd = (EditText) view.findViewById(R.id.forget_next_password);
		again_pwd = (EditText) view.findViewById(R.id.again_password);
		complete = (Button) view.findViewById(R.id.complete_get_password);
	}

	public void setListener() {
		complete.setOnClickListener(this);
	}

	/**
	 * Order matters: emptiness is checked before length, so an empty password gets "请输入密码" rather
	 * than the length message. Length counts characters, so 5 fails and 6 passes, and the
	 * confirmation is compared only once it is known to be non-empty.
	 */
	private boolean checkInput() {
		if (StringUtils.isEmpty(login_name.getText().toString())) {
			showToast(activity, "请输入登录名");
		} else if (StringUtils.isEmpty(pwd.getText().toString())) {
			showToast(activity, "请输入密码");
		} else if (pwd.getText().length() < 6) {
			showToast(activity, "请输入6位以上的密码");
		} else if (StringUtils.isEmpty(again_pwd.getText().toString())) {
			showToast(activity, "请确认密码");
		} else if (!StringUtils.isEquals(again_pwd.getText().toString(), pwd.getText().toString())) {
			showToast(activity, "两次输入的密码不一致");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.complete_get_password:
			if (checkInput()) {
				new ForgetPassTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
			}
			break;

		default:
			break;
		}
	}

	/** 提交新密码,成功后回到登录页面 */
	private class ForgetPassTask extends BaseTask<String> {
		/**
		 * Filled in the constructor on the UI thread, so doInBackground reads only this map and
		 * never touches the EditTexts from the worker thread.
		 */
		private Map<String, Object> map = new HashMap<String, Object>();

		public ForgetPassTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
			// The field values are captured here, when the task is built; edits made while the
			// request runs are not sent.
			map.put("username", login_name.getText().toString());
			// 手机号来自上一步验证过的 "phoneNum"
			map.put("tel", activity.getIntent().getStringExtra("phoneNum"));
			map.put("new_password", pwd.getText().toString());
			map.put("new_confirm_password", again_pwd.getText().toString());
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = manager.forgetPass(map);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (!StringUtils.isEmpty(result)) {
				showToast(activity, result);
				Intent login_intent = new Intent(activity, LoginActivity.class);
				// With CLEAR_TOP, a LoginActivity already in the task is brought to the top and
				// the activities above it are finished.
				login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login_intent);
				activity.finish();
			}
		}
	}
}
