/*
 * Lets a logged-in user change their password. The view is inflated in onCreateView and looked up
 * in onActivityCreated. The confirm button runs verifyData and then starts ChangePWDTask with MD5
 * hashes of the trimmed old and new passwords. A successful response closes the host activity.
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
public class ChangePassWordFragment extends BaseFragment{
	
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText new_pwd2;
	private Button ok_btn;
	private Activity activity;

	public ChangePassWordFragment(){}
	
	public ChangePassWordFragment(Activity activity){
		this.activity = activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.changepwd_layout, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("修改密码");
		setLeftBtnVisible();
		initView();
		setListener();
	}

	public void initView(){
		// Uses getView, so it only works after onCreateView has returned, which is why it is
		// called from onActivityCreated.
		View view = getView();
		ok_btn = (Button) view.findViewById(R.id.ok_btn);
		old_pwd = (EditText) view.findViewById(R.id.old_pwd);
		new_pwd = (EditText) view.findViewById(R.id.password);
		new_pwd2 = (EditText) view.findViewById(R.id.password2);
	}
	
	public void setListener(){
		ok_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.ok_btn:
				change();
				break;
		
		}
	}

	private void change() {
		if(verifyData()){
			// Both values are trimmed and hashed with StringUtils.md5 before sending, and are
			// passed to the task as old then new.
			String oldPwd = StringUtils.md5(old_pwd.getText().toString().trim());
			String newPwd = StringUtils.md5(new_pwd.getText().toString().trim());
			ChangePWDTask cptask=new ChangePWDTask(activity,"请稍后",true,true);
			cptask.execute(oldPwd,newPwd);
		}
	}
	

	private boolean verifyData() {
		boolean result=false;
		String oldPwd=old_pwd.getText().toString().trim();
		String newPwd=new_pwd.getText().toString().trim();
		String againNewPwd=new_pwd2.getText().toString().trim();

		// Checks run in order, and only the first failing check shows a toast. For example, an
		// empty confirmation field is reported before any mismatch.
		if (StringUtils.isEmpty(oldPwd)) {
			showToast(activity, "请输入原密码");
		}else if (StringUtils.isEmpty(newPwd)) {
			showToast(activity, "请输入新密码");
		}else if (StringUtils.isEmpty(againNewPwd)) {
			showToast(activity, "请确认新密码");
		}else if(!newPwd.equals(againNewPwd)){
			showToast(activity, "两次输入新密码不一致");
		}else {
			result=true;
		}
		
		return result;
	}

	/**
	 * 更改密码
	 */
	private class ChangePWDTask extends BaseTask<UserEntity> {
		public ChangePWDTask(Activity activity, String message, boolean cancelable,
				boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected UserEntity doInBackground(String... params) {
			UserEntity entity = null;
			try {
				// params[0] is the old hash and params[1] the new one, matching the order used in
				// change().
				entity=manager.change_pwd(params[0], params[1],getUser().getId());
			} catch (ResponseException e) {
				e.printStackTrace();
				this.responseException = e;
			}
			return entity;
		}

		@Override
		protected void onPostExecute(UserEntity result) {
			super.onPostExecute(result);
			if (this.responseException != null) {
				showToast(activity, this.responseException.getMessage());
			} else if (result != null) {
				// Any non-null result counts as success and closes the host activity.
				showToast(activity, "修改密码成功");
				activity.finish();
				
			}
		}
	}


}
