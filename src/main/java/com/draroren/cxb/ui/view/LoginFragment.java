/*
 * Shows the login form, checks that both fields are filled, then runs LoginTask in the background
 * with the name and password. On success, LoginTask saves the returned user, registers its id
 * through jpSetAlias, and finishes the host activity with RESULT_OK and a "portrait" extra. The
 * title bar's right button opens RegisterActivity, and the forgot-password text opens
 * ForgetPassActivity. Toasts, intents and the result all use the activity passed to the
 * constructor, so the no-argument constructor leaves that field null.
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
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.StringUtils;

@SuppressLint("ValidFragment")
public class LoginFragment extends BaseFragment {
	Button login_btn;
	EditText login_name;
	EditText login_pass;
	TextView forget_pass;
	private Activity activity;

	public LoginFragment() {
	}

	public LoginFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the framework attaches the returned view.
		View view = inflater.inflate(R.layout.login_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("登录");
		setLeftBtnVisible();
		setRightBtnText("注册");
		setRightBtnVisible();
		// initView must run before setListener, because setListener uses the views that initView
		// looks up. Both need getView(), which only returns the view after onCreateView has
		// returned.
		initView();
		setListener();
	}

	public void initView() {
		View view = getView();
		login_btn = (Button) view.findViewById(R.id.login_btn);
		login_name = (EditText) view.findViewById(R.id.login_name);
		login_pass = (EditText) view.findViewById(R.id.password);
		forget_pass = (TextView) view.findViewById(R.id.forget_pass);
	}

	public void setListener() {
		login_btn.setOnClickListener(this);
		forget_pass.setOnClickListener(this);
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		Intent login_intent = new Intent(activity, RegisterActivity.class);
		startActivity(login_intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.forget_pass:
			Intent intent = new Intent(activity, ForgetPassActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void login() {
		if (verifyData()) {
			// The first execute argument is the user name and the second is the password;
			// doInBackground reads them as params[0] and params[1].
			new LoginTask(activity, "请稍后", true, true).execute(
					login_name.getText().toString(), login_pass.getText()
							.toString());
		}
	}

	/**
	 * Returns true only when both fields are non-empty. The name is checked first, so with both
	 * fields empty only the name prompt is shown.
	 */
	private boolean verifyData() {
		boolean valid = false;
		if (StringUtils.isEmpty(login_name.getText().toString())) {
			showToast(activity, "请输入用户名");
		} else if (StringUtils.isEmpty(login_pass.getText().toString())) {
			showToast(activity, "请输入密码");
		} else {
			valid = true;
		}
		return valid;

	}

	private class LoginTask extends BaseTask<UserEntity> {

		public LoginTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected UserEntity doInBackground(String... params) {
			UserEntity existUser = null;
			try {
				existUser = manager.isExistUser(params[0], params[1]);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return existUser;
		}

		@Override
		protected void onPostExecute(UserEntity result) {
			super.onPostExecute(result);

			// doInBackground sets responseException when the request fails. A null result without
			// an exception does nothing and leaves the form open.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else {
				if (result != null) {
					saveUser(result);
					Intent intent = new Intent();
					String portrait = getUser().getImage();
					// A null or empty image is sent as "0", so the result intent always carries a
					// portrait value.
					if (portrait != null && !"".equals(portrait)) {
						intent.putExtra("portrait", getUser().getImage());
					} else {
						intent.putExtra("portrait", "0");
					}
					jpSetAlias(result.getId());
					activity.setResult(activity.RESULT_OK, intent);
					activity.finish();
				}
			}
		}
	}

}
