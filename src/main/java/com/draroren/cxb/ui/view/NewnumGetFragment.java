/*
 * Lets the user enter a new phone number, request an SMS verification code for it through SMSSDK,
 * and submit that code, returning the number to the caller when the code is accepted.
 * onActivityCreated builds the countdown timer, binds the views and click listeners, and then
 * registers an SMSSDK event handler and an SMS broadcast receiver that fills in the code field.
 * onDestroy unregisters both, so it relies on initSDK having run. A get-code click validates the
 * number and starts a 60-second countdown that locks the button. A next click validates both
 * fields, shows a progress dialog and submits the code, and the SDK's answer reaches afterSubmit,
 * which finishes the activity with result code 13 on success.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.draroren.cxb.ui.widget.ProgressDialogWidget;
import com.draroren.cxb.utils.StringUtils;

/**
 * 获取新手机号
 * 
 */
@SuppressLint("ValidFragment")
public class NewnumGetFragment extends BaseFragment implements Handler.Callback{
	private EditText newnum;
	private EditText newnum_verificatcode;
	private TextView newnumGetVerifyCode;
	private Button newnum_next_btn;
	/**
	 * Countdown that locks the get-code button; built once in onActivityCreated and restarted on
	 * each valid get-code click.
	 */
	private TimeCount time;
	/**
	 * Host activity, set only by the one-argument constructor; receiver registration, UI-thread
	 * hops and the result all go through it.
	 */
	private Activity activity;
	/**
	 * A new dialog is built on each valid next click; afterSubmit dismisses it.
	 */
	ProgressDialogWidget progress;
	private EventHandler handler;
	private BroadcastReceiver smsReceiver;
	UserEntity user;

	public NewnumGetFragment() {

	}
	
	public NewnumGetFragment(Activity activity) {
		this.activity=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.newnum_get_layout, null);
		// sms_type is inherited; afterSubmit accepts a successful submit only while it is 2.
		sms_type = 2;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 60000 ms total with 1000 ms ticks gives roughly sixty onTick updates before onFinish.
		time = new TimeCount(60000, 1000);
		setTitle("修改手机号");
		setLeftBtnVisible();
		initView();
		setListener();
		// Runs after initView because the receiver callback writes into newnum_verificatcode.
		initSDK();
	}

	private void initView() {
		View view = getView();
		newnum = (EditText) view.findViewById(R.id.newnum);
		newnum_verificatcode = (EditText) view
				.findViewById(R.id.newnum_verificatcode);
		newnumGetVerifyCode = (TextView) view
				.findViewById(R.id.newnumGetVerifyCode);
		newnum_next_btn = (Button) view.findViewById(R.id.newnum_next_btn);
	}
	
	private void initSDK() {

		// Only submit and get events are forwarded; every other event SMSSDK reports is ignored.
		handler = new EventHandler() {
			public void afterEvent(int event, final int result, Object data) {
				// 3: 提交验证码, 2: 获取验证码
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					afterGet(result, data);
				}
			}
		};
		SMSSDK.registerEventHandler(handler);
		// The listener receives the code read from an incoming SMS and fills the code field, so
		// the user need not type it.
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			@Override
			public void onReadVerifyCode(String verifyCode) {
				newnum_verificatcode.setText(verifyCode);
			}
		});
		// Registered on the activity, so onDestroy must unregister it from that same activity.
		activity.registerReceiver(smsReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
	}

	private void afterSubmit(final int result, Object data) {
		// Views and the activity are touched only inside runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Success needs both RESULT_COMPLETE and sms_type 2; any other combination shows
				// the wrong-code toast.
				if (result == SMSSDK.RESULT_COMPLETE && sms_type==2) {
					Intent intent=new Intent(activity,MyInfoActivity.class);
					progress.dismiss();
					intent.putExtra("result",newnum.getText().toString());
					// The caller receives result code 13 with the "result" extra holding the
					// number as typed, untrimmed, while the submit used the trimmed value.
					activity.setResult(13, intent );
					activity.finish();
				} else {
					Log.i(TAG, "~~~~~~~~~~~~~~~~~~");
					// The null check covers a failed event arriving before any dialog exists.
					if (progress != null) {
						progress.dismiss();
					}
					showToast(activity,"验证码错误");
				}
			}
		});
	}

	private void afterGet(final int result, Object data) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the handler and receiver registered in initSDK.
		SMSSDK.unregisterEventHandler(handler);
		activity.unregisterReceiver(smsReceiver);
	}

	private void setListener() {
		newnumGetVerifyCode.setOnClickListener(this);
		newnum_next_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 获取验证码
		case R.id.newnumGetVerifyCode:
			String phone = newnum.getText().toString();
			// checkPhone only enforces non-empty and at least 11 characters, so a 12-character
			// entry passes; the trimmed number is sent with country code 86.
			if (checkPhone(phone)) {
				//注册短信获取的函数 参数分别为区号，号码
				SMSSDK.getVerificationCode("86", phone.trim());
				// The countdown starts as soon as the request is sent, not when the SDK replies.
				time.start();
			}
			break;
		//下一步
		case R.id.newnum_next_btn:
			if (verifyData()) {
				progress = new ProgressDialogWidget(activity, "请稍后");
				synchronized (progress) {
					progress.show();
				}
				// Sends the trimmed phone and code; the outcome comes back through afterSubmit.
				SMSSDK.submitVerificationCode("86", newnum.getText().toString().trim(),
						newnum_verificatcode.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends the button becomes clickable again with a retry label.
			newnumGetVerifyCode.setClickable(true);
			newnumGetVerifyCode.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			newnumGetVerifyCode.setClickable(false);
			// Integer division truncates, e.g. 42300 ms left shows "42秒".
			newnumGetVerifyCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Reads the event from arg1, the result from arg2 and the data from obj; for events 5 and 7 a
	 * non-complete result casts obj to Throwable and prints it, and false is returned so the
	 * message is not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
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

	// 检查号码是否有效
	private boolean checkPhone(String phone) {
		if(StringUtils.isEmpty(phone)){
			showToast(activity,"请输入手机号码");
			return false;
		}else if (phone.length() < 11) {
			showToast(activity,"请输入11位手机号码");
			return false;
		}else
			return true;
	}
	
	/**
	 * Checks the code first, then the phone, and toasts the first empty field; no length check is
	 * done here.
	 */
	private boolean verifyData(){
		if(StringUtils.isEmpty(newnum_verificatcode.getText().toString())){
			showToast(activity,"请输入验证码");
			return false;
		}else if (StringUtils.isEmpty(newnum.getText().toString())){
			showToast(activity,"请输入手机号");
			return false;
		}else 
			return true;
	}

}
