/*
 * Runs the first registration step: the user types a phone number, the server is asked whether it
 * may be used, and then an SMS code is requested and submitted through SMSSDK. Clicks go through
 * onClick. A background task gates the code request. SMSSDK results arrive through an EventHandler
 * that may run off the UI thread, so afterSubmit moves its work onto the UI thread. The code field
 * can be filled automatically, either by a content observer on the SMS store or by an SMSReceiver.
 * When the code is accepted, the phone number is handed to RegisterNextActivity and this screen
 * closes.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述： 注册Fragment
 */
@SuppressLint("ValidFragment")
public class RegisterFragment extends BaseFragment implements Handler.Callback{
	/**
	 * Created on each valid next-button tap and dismissed in afterSubmit, which relies on it being
	 * set before the code was submitted.
	 */
	ProgressDialogWidget progress;
	private Button next_btn;
	/**
	 * Set only by the one-argument constructor and dereferenced by toasts, observers, receivers
	 * and navigation, so it must be non-null before onActivityCreated runs.
	 */
	private Activity activity;
	private TextView getVerifyCode;
	private EditText register_name,register_verificatcode;
	private BroadcastReceiver smsReceiver;
	/**
	 * 倒计时
	 */
	private TimeCount time;  
	private EventHandler handler;
	SmsContent content;
	UserEntity user;
	public RegisterFragment() {
		super();
	}

	public RegisterFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.register_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A 60-second countdown that ticks every second; it is created before the listeners
		// because the code-request path starts it.
		time = new TimeCount(60000, 1000);
		setTitle("注册");
		setLeftBtnVisible();
		// Views must be found first, because setListener and registerSmsContent use the label, the
		// button and the code field.
		initView();
		setListener();
		registerSmsContent();
		initSDK();
	}

	private void initView() {
		View view = getView();
		register_name = (EditText) view.findViewById(R.id.register_name);
		register_verificatcode = (EditText) view.findViewById(R.id.register_verificatcode);
		getVerifyCode = (TextView) view.findViewById(R.id.getVerifyCode);
		next_btn = (Button) view.findViewById(R.id.next_btn);
	}

	/**
	 * 短信内容监听
	 */
	private void registerSmsContent() {
		// The observer is given the code field and watches the SMS content URI with descendants
		// included; onDestroy unregisters it.
		content = new SmsContent(activity,new Handler(),register_verificatcode );
		activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true, content);
	}
	private void initSDK(){
		// Only submit and get events are forwarded; each handler posts its work to the UI thread
		// before touching views.
		handler = new EventHandler(){

			@Override
			public void afterEvent(int event, int result, Object data) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result,data);
				}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					afterGet(result,data);
				}
			}


		};
		SMSSDK.registerEventHandler(handler);

		 // A second way to fill the code field: a receiver for incoming-SMS broadcasts passes any
		 // code it reads to this listener.
		 smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {

	            @Override
	            public void onReadVerifyCode(String verifyCode) {
	                register_verificatcode.setText(verifyCode);
	            }
	        });
		activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	private void afterSubmit(final int result,final Object data ){
		activity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				System.out.println("afterSubmit--> result: "+result+" sdk: "+SMSSDK.RESULT_COMPLETE);
				// On success the phone text is passed untrimmed as phoneNum, which
				// RegisterNextFragment stores as the user's phone.
				if (result == SMSSDK.RESULT_COMPLETE) {
					String strUserPhoneNumber = register_name.getText().toString();
					Intent intent = new Intent(activity, RegisterNextActivity.class);
					intent.putExtra("phoneNum", strUserPhoneNumber);
					progress.dismiss();
					startActivity(intent);
					// Finishing drops this step, so Back from the next step does not return here.
					activity.finish();
				} else {
					Log.i(TAG, "~~~~~~~~~~~~~~~~~~");
					showToast(activity, "验证码错误");
					progress.dismiss();
				}
			}
		});
	}
	private void afterGet(final int result,final Object data ){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});  
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Releases the event handler, receiver and observer registered in onActivityCreated.
	    SMSSDK.unregisterEventHandler(handler);
	    activity.unregisterReceiver(smsReceiver);
		activity.getContentResolver().unregisterContentObserver(content);
	}
	private void setListener() {
		getVerifyCode.setOnClickListener(this);
		next_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getVerifyCode:
			String phone = register_name.getText().toString();
			if (checkPhone(phone)) {
				// The trimmed number is passed, but CheckIsRegistered reads the field again on its
				// own.
				checkIsRegistered(phone.trim());
			}
			break;

		case R.id.next_btn:
			// Both fields must be non-empty; the check result comes back asynchronously through
			// afterEvent, not here.
			if (verifyData()) {
		        progress = new ProgressDialogWidget(activity, "请稍后");
		        synchronized (progress) {
		        	progress.show();
				}
				// Uses country code 86 with the trimmed phone and code, the same values as the
				// request in CheckIsRegistered.
				SMSSDK.submitVerificationCode("86", register_name.getText().toString().trim(), register_verificatcode.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 验证手机号是否已经存在
	 */
	private void checkIsRegistered(String phone) {
		CheckIsRegistered task = new CheckIsRegistered(activity);
		task.execute();
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Reads the event, the result and the payload from the message; on a non-complete result
		// the payload is cast to Throwable and printed; returning false leaves the message
		// unconsumed.
		int event = msg.arg1;
	    int result = msg.arg2;
	    Object data = msg.obj;
	    if (event == 5) {
			if (result == SMSSDK.RESULT_COMPLETE) {
			}else{
				((Throwable)data).printStackTrace();
			}
	    } else if (event == 7) {
	    	if (result == SMSSDK.RESULT_COMPLETE) {
			}else{
				((Throwable)data).printStackTrace();
			}
	    }
		return false;
	}
	/**
	 * Rules are checked in order and the first failure is toasted: empty, fewer than 11
	 * characters, then the pattern. For example, 1381234567 (10 digits) gets the 11-digit message,
	 * while 13812345678 passes all three.
	 */
	private boolean checkPhone(String phone) {
		if (StringUtils.isEmpty(phone)) {
			showToast(activity, "请输入手机号码");
		} else if (phone.length() < 11) {
			showToast(activity, "请输入11位手机号码");
		} else if (!isMobileNum(phone)) {
			showToast(activity, "请输入合法的手机号码");
		}else {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否是移动电话
	 */
	public static boolean isMobileNum(String num) {
        // The number is a 1, one character from the class, any digit, then eight more digits;
        // matches() needs the whole string to fit, so 12 digits fail.
        Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }
	
	/************内部类***********/
	private class CheckIsRegistered extends BaseTask<String>{

		public CheckIsRegistered(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The field is read on the worker thread; the returned string is only tested for
				// null and its content is never used.
				result = manager.checkIsPhoneNumOnly(register_name.getText().toString().trim());
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result sends the SMS and starts the countdown; otherwise the exception
			// message is shown, and nothing is shown if both are null.
			if (result != null) {
				SMSSDK.getVerificationCode("86", register_name.getText().toString().trim());
				time.start();
			}else if(responseException !=null){
				showToast(activity, responseException.getMessage()); 
			}
		}
	}
	/**
	 * Registers the fragment's user field through manager.register. An exception takes precedence
	 * over any result. On success it toasts a string resource and opens LoginActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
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
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (!StringUtils.isEmpty(result)) {
				// 注册成功跳到登录界面
				showToast(activity,
						getString(R.string.smssdk_user_info_submited));
				 Intent login_intent = new Intent();  
				 login_intent.setClass(activity,  LoginActivity.class);
				 login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				 startActivity(login_intent); 
			}
		}
	}
	
	/**
	 * 验证转码是否有效
	 */
	private boolean verifyData() {
		// The code is checked before the phone, so with both empty the code prompt appears; only
		// emptiness is tested here.
		if (StringUtils.isEmpty(register_verificatcode.getText().toString())) {
			showToast(activity, "请输入验证码");
		} else if (StringUtils.isEmpty(register_name.getText().toString())) {
			showToast(activity, "请输入手机号");
		} else {
			return true;
		}
		return false;
	}
	/**
	 * 类描述： 计时类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getVerifyCode.setClickable(true);
			getVerifyCode.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getVerifyCode.setClickable(false);
			// Integer division floors the value, so 45300 ms left shows 45 followed by the seconds
			// character.
			getVerifyCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
}
