/*
 * First step of password recovery. The user enters a phone number, CheckIsRegistered asks the
 * server whether it is registered, and only then is SMSSDK asked to send a code and the countdown
 * started. The next button submits the entered code to SMSSDK. A successful afterSubmit opens
 * ForgetPassNextActivity with the number and closes this screen. onActivityCreated registers an
 * SmsContent observer, an SMSSDK event handler and an SMSReceiver, which fill the code field;
 * onDestroy removes all three.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.SMSReceiver;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.ProgressDialogWidget;
import com.draroren.cxb.utils.SmsContent;
import com.draroren.cxb.utils.StringUtils;

/**
 * 找回密码第一步
 */

@SuppressLint("ValidFragment")
public class ForgetPassFragment extends BaseFragment implements Handler.Callback {
	//界面控件
	private EditText forget_pass_name;
	private EditText forget_pass_verificatcode;
	private TextView forget_pass_getVerifyCode;
	/**
	 * Observer on the SMS provider that is given the code field; it is kept so onDestroy can
	 * unregister it.
	 */
	SmsContent content;
	private Button forget_pass_next_btn;
	private TimeCount time;
	//SMSSDK
	private BroadcastReceiver smsReceiver;
	/**
	 * Kept in a field so onDestroy can pass the same instance to unregisterEventHandler.
	 */
	private EventHandler handler;
	//请求
	UserEntity user;
	/**
	 * Set only in the next-button branch of onClick. afterSubmit dismisses it, so a submit result
	 * expects that branch to have run first.
	 */
	ProgressDialogWidget progress;
	
	private Activity activity;
	
	public ForgetPassFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public ForgetPassFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.forget_pass_layout, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A 60000 ms countdown with 1000 ms ticks that locks the get-code control for about a
		// minute after each code request.
		time = new TimeCount(60000, 1000);
		setTitle("忘记密码");
		setLeftBtnVisible();
		initView();
		setListener();
		// initView must run before registerSmsContent and initSDK, since both hand the code
		// EditText to their listeners.
		registerSmsContent();
		initSDK();
	}
	
	/** 初始化控件 */
	private void initView() {
		View view = getView();
		forget_pass_name = (EditText) view.findViewById(R.id.forget_pass_name);
		forget_pass_verificatcode = (EditText) view.findViewById(R.id.forget_pass_verificatcode);
		forget_pass_getVerifyCode = (TextView) view.findViewById(R.id.forget_pass_getVerifyCode);
		forget_pass_next_btn = (Button) view.findViewById(R.id.forget_pass_next_btn);
	}
	
	//在观察者模式监听验证码
	private void registerSmsContent(){
		content = new SmsContent(activity, new Handler(), forget_pass_verificatcode);
		activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}
	
	//注册sms
	private void initSDK(){
		handler = new EventHandler(){
			@Override
			public void afterEvent(int event, int result, Object data) {
				// 3：提交验证码，2：获取验证码
				if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
					afterSubmit(result, data);
				}else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
					afterGet(result, data);	
				}				
			}			
		};
		// The handler is registered with SMSSDK, not with this fragment, so it stays active until
		// onDestroy unregisters it.
		SMSSDK.registerEventHandler(handler);
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener(){
			@Override
			public void onReadVerifyCode(String verifyCode) {
				forget_pass_verificatcode.setText(verifyCode);
			}
		});
		// The receiver gets SMS_RECEIVED broadcasts; SMSReceiver passes any code it reads to the
		// listener, which writes it into the code field.
		activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	//提交验证码的结果，result 为 -1 表示验证成功
	private void afterSubmit(final int result, final Object data){
		// The SMSSDK callback may run off the main thread, so view access and activity navigation
		// are posted with runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(result == SMSSDK.RESULT_COMPLETE){				
						// The number is read from the field when the callback runs, so an edit
						// made after pressing next is what gets forwarded.
						String strUserPhoneNumber = forget_pass_name.getText().toString();
						Intent intent = new Intent(activity,ForgetPassNextActivity.class);
						intent.putExtra("phoneNum", strUserPhoneNumber);
						progress.dismiss();
						startActivity(intent);
						// Finishing here removes this step from the back stack once the code is
						// accepted.
						activity.finish();			
					
				}else{
					Log.i(TAG, "~~~~~~~~~~~~~~~~~~");
					showToast(activity, "验证码错误");
					progress.dismiss();
				}						
				
			}
		});		
	}
	private void afterGet(final int result, final Object data) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(handler);
		activity.unregisterReceiver(smsReceiver);
		activity.getContentResolver().unregisterContentObserver(content);	
	}
	
	/** 设置布局监听 */
	private void setListener() {
		forget_pass_getVerifyCode.setOnClickListener(this);
		forget_pass_next_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.forget_pass_getVerifyCode:	
			//获取验证码
			String phone=forget_pass_name.getText().toString();
			// checkPhone only tests emptiness and length, so the string is trimmed after
			// validation and before the server check.
			if(checkPhone(phone)) {
				checkIsRegistered(phone.trim());
			}
			
			break;
		case R.id.forget_pass_next_btn:
			
			//验证信息
			if (verifyData()) {
				
				// A new dialog is created on each press before submission; afterSubmit later
				// dismisses this instance on either outcome.
				progress = new ProgressDialogWidget(activity,"请稍后");
				synchronized (progress) {
					progress.show();
				}
				// 86 is the country calling code sent with the trimmed number and code.
				SMSSDK.submitVerificationCode("86", forget_pass_name.getText().toString().trim(), forget_pass_verificatcode.getText().toString().trim());
			}			
			break;

		default:
			
			break;
		}

	}

	/** 检测手机号码是否已经注册 */
	private void checkIsRegistered(String phone) {
		CheckIsRegistered task = new CheckIsRegistered(activity);
		task.execute();
	}
	
	/** SMSSDK 消息回调，失败时打印异常 */
	@Override
	public boolean handleMessage(Message msg) {
		// The SMSSDK message packs the event in arg1, the result in arg2 and a payload in obj. For
		// the two events checked, a failing result carries a Throwable that is printed. Returning
		// false leaves the message unconsumed.
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (event == 5) {
			if (result != SMSSDK.RESULT_COMPLETE) {
				((Throwable) data).printStackTrace();
			}
		} else if (event == 7) {
			if (result != SMSSDK.RESULT_COMPLETE) {
				((Throwable) data).printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 检测手机号是否已注册，已注册则获取验证码
	 */
	private class CheckIsRegistered extends BaseTask<String> {
		public CheckIsRegistered(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			
			try {
				result = manager.checkIsPhoneNumRegistered(forget_pass_name.getText().toString().trim());
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result counts as registered and triggers the SMS request and the
			// countdown. The result is checked before the exception, and if both are null nothing
			// happens.
			if (result != null) {
				// 已经注册
				SMSSDK.getVerificationCode("86", forget_pass_name.getText().toString().trim());
				// Starting the timer immediately makes onTick disable the get-code control, which
				// blocks repeat requests until onFinish.
				time.start();
			}
			else if (responseException != null) {
				showToast(activity, responseException.getMessage());
			}
		}
	}
	
	/** 注册请求异步类 */
	public class RegisterTask extends BaseTask<String> {

		/**
		 * Sends the user field through manager.register. On a non-empty reply it shows the
		 * submitted string and opens LoginActivity.
		 */
		public RegisterTask(Activity activity, String message,
				boolean cancelable, boolean show_dialog) {
			super(activity, message, cancelable, show_dialog);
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
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (!StringUtils.isEmpty(result)) {
				showToast(activity, getString(R.string.smssdk_user_info_submited));
				Intent login_intent = new Intent();
				login_intent.setClass(activity, LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity
				// in the task instead of stacking a new one on top.
				login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login_intent);
			}
		}
	}
	
	private boolean checkPhone(String phone) {
		boolean flag = false;

		if (StringUtils.isEmpty(phone)) {
			showToast(activity, "请输入手机号码");
		} else if (phone.length() < 11) {
			showToast(activity, "请输入11位手机号码");
		} else {
			flag = true;
		}

		return flag;
	}
	
	
	/** 验证输入内容 */
	private boolean verifyData() {
		boolean flag = false;

		String verificatcode = forget_pass_verificatcode.getText().toString();
		String phone = forget_pass_name.getText().toString();
		

		// Only emptiness is checked, and the code is checked first, so with both fields empty only
		// the code prompt appears.
		if (StringUtils.isEmpty(verificatcode)) {
			showToast(activity, "请输入验证码");
		} else if (StringUtils.isEmpty(phone)) {
			showToast(activity, "请输入手机号");
		} else {
			flag = true;
		}

		return flag;
	}
	
	
	/**
	 * Drives the get-code label. Each tick disables the control and shows the whole seconds left
	 * by integer division, so 45600 ms shows "45秒". onFinish re-enables the control with a retry
	 * label.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			forget_pass_getVerifyCode.setClickable(true);
			forget_pass_getVerifyCode.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			forget_pass_getVerifyCode.setClickable(false);
			forget_pass_getVerifyCode.setText(millisUntilFinished / 1000 + "秒");
		}		
	}
}
