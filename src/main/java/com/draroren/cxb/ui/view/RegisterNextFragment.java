/*
 * Handles the second registration step. It collects a login name, a real name and a password, adds
 * the phone number carried in the activity's phoneNum extra, and submits a UserEntity through a
 * background task. onClick checks the input with checkInput before filling the entity and starting
 * RegisterTask. The task closes the activity once the server returns a non-empty result.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.StringUtils;

@SuppressLint("ValidFragment")
public class RegisterNextFragment extends BaseFragment {
	Button register;
	EditText login_name;
	EditText real_name;
	EditText pwd;
	EditText again_pwd;
	/**
	 * Set only by the one-argument constructor; used for toasts, for reading the intent extra and
	 * for finishing.
	 */
	private Activity activity;

	UserEntity user;
	public RegisterNextFragment() {
		super();
	}

	public RegisterNextFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.register_next_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("注册");
		setLeftBtnVisible();
		initView();
		setListener();
	}

	public void initView() {
		// A fresh entity is made each time the view is set up; onClick overwrites its fields
		// before every submit.
		user = new UserEntity();
		View view = getView();
		login_name = (EditText) view.findViewById(R.id.register_login_name);
		real_name = (EditText) view.findViewById(R.id.register_real_name);
		pwd = (EditText) view.findViewById(R.id.register_password);
		again_pwd = (EditText) view
				.findViewById(R.id.register_again_password);
		register = (Button) view.findViewById(R.id.register);
	}

	public void setListener() {
		register.setOnClickListener(this);
	}
	
	/**
	 * The first failing rule is toasted: empty login name, empty real name, empty password,
	 * password under 6 characters, empty confirmation, or a mismatch. For example, abc12 fails on
	 * length, and abc123 confirmed as abc124 fails on the mismatch.
	 */
	private boolean checkInput(){
		if (StringUtils.isEmpty(login_name.getText().toString())) {
			showToast(activity, "请输入登录名");
		}else if (StringUtils.isEmpty(real_name.getText().toString())){
			showToast(activity, "请输入真实姓名");
		}else if (StringUtils.isEmpty(pwd.getText().toString())){
			showToast(activity, "请输入密码");
		}else if (pwd.getText().length() < 6){
			showToast(activity, "请输入6位以上的密码");
		}else if (StringUtils.isEmpty(again_pwd.getText().toString())){
			showToast(activity, "请确认密码");
		}else if (!StringUtils.isEquals(again_pwd.getText().toString(), pwd.getText().toString())) {
			showToast(activity, "两次输入的密码不一致");
		}else{
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register:
			if (checkInput()) {
				user.setUserName(login_name.getText().toString());
				user.setRealname(real_name.getText().toString());
				// The phone comes from the previous step's intent extra and is null if the
				// activity was started without it.
				user.setTel(getIntentValues());
				user.setPassword(pwd.getText().toString());
				new RegisterTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
			}
			break;

		default:
			break;
		}
	}
	private String getIntentValues(){
		String phoneNum = activity.getIntent().getStringExtra("phoneNum");
		return phoneNum;
	}
	public class RegisterTask extends BaseTask<String>{

		public RegisterTask(Activity activity, String message, boolean cancelable,
				boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = manager.register(user);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An exception wins over any result. A null or empty result without an exception does
			// nothing and leaves the screen open. On success the server's text is toasted as it
			// is.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (!StringUtils.isEmpty(result)) {
				showToast(activity, result);
				activity.finish();
			}
		}
	}
}
