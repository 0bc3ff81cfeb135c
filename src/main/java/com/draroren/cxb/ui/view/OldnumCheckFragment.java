/*
 * Confirms the user's current phone number by SMS code before the number-change flow moves on to a
 * new number. Tapping the get-code view asks SMSSDK to send a code to the stored number with
 * country code 86. It also starts a 60-second countdown that blocks repeat requests. An
 * SMSReceiver fills the code field from an incoming SMS. Tapping next shows a progress dialog and
 * submits the code, and the SDK event handler passes the result to the UI thread: success opens
 * NewnumGetActivity, and its result decides what the host activity returns before it finishes. The
 * handler and receiver are registered in onActivityCreated and released in onDestroy.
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
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.ProgressDialogWidget;
import com.draroren.cxb.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class OldnumCheckFragment extends BaseFragment implements Handler.Callback {
	
	/**
	 * Set only by the Activity constructor; the no-arg constructor leaves it null, yet initSDK,
	 * afterSubmit, onClick and onDestroy all use it, so the fragment must be built with its host.
	 */
	private Activity activity;
	
	public OldnumCheckFragment() {
	}
	
	public OldnumCheckFragment(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Created in initSDK and shared by registration, the unregister after a successful submit, and
	 * onDestroy.
	 */
	private EventHandler handler;// 短信事件接收
    private BroadcastReceiver smsReceiver;// 广播接收器
    private TimeCount time;

	/**
	 * A new dialog is built on each next tap that passes verifyData; afterSubmit dismisses it, so
	 * it must exist before the submit result arrives.
	 */
	ProgressDialogWidget progress;
	
	private TextView oldnum;
	private EditText oldnum_verificatcode;
    private TextView getOldnumVerifyCode;
	private Button oldnum_next_btn;
	
	UserEntity user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.oldnum_check_layout, null);

        // Marks this page as the old-number step; afterSubmit counts a completed submit as success
        // only while this is 1.
        sms_type = 1;
        
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 60000 ms total with 1000 ms ticks; with 42000 ms left, onTick shows 42000 / 1000 = 42
		// seconds.
		time = new TimeCount(60000, 1000);
		
		setTitle("修改手机号");// 设置标题
		setLeftBtnVisible();
		
		// initView must run first, because setListener and the SMS listener both use the views it
		// looks up.
		initView();
		setListener();
		initSDK();
	}


	private void initView() {
		View view = getView();
		oldnum = (TextView) view.findViewById(R.id.oldnum);
		// The displayed number is the same one that codes are requested for and submitted against
		// in onClick.
		oldnum.setText(getUser().getTel());
		oldnum_verificatcode = (EditText) view.findViewById(R.id.oldnum_verificatcode);
		getOldnumVerifyCode = (TextView) view.findViewById(R.id.getOldnumVerifyCode);
		oldnum_next_btn = (Button) view.findViewById(R.id.oldnum_next_btn);
	}
	
	private void initSDK() {
        // 启动短信验证sdk
        handler = new EventHandler() {
            // Each event type is handed to a method that posts its work to the UI thread before it
            // touches views or the dialog.
            public void afterEvent(final int event, final int result,
                    final Object data) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                	afterSubmit(result,data);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                	afterGet(result,data);
                }
            };
        };
        SMSSDK.registerEventHandler(handler);
        // When an incoming SMS yields a code, the listener puts it in the input field so the user
        // need not type it.
        smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {

            @Override
            public void onReadVerifyCode(String verifyCode) {
            	oldnum_verificatcode.setText(verifyCode);
            }
        });
        // Registered on the host activity, so onDestroy must unregister it on that same activity.
        activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	private void afterSubmit(final int result, final Object data) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Any other result code, or a different sms_type, falls to the error toast and
                // only closes the dialog.
                if (result == SMSSDK.RESULT_COMPLETE
                        && sms_type == 1) {
                    // 验证成功
                    // 新号码的验证事件不再由本页处理
                    SMSSDK.unregisterEventHandler(handler);
                	Intent intent = new Intent(activity, NewnumGetActivity.class);
                	progress.dismiss();
                	// Request code 10, but onActivityResult reacts to every returned result
                	// regardless of the code.
                	startActivityForResult(intent,10);
                } else {
                    Log.i(TAG, "~~~~~~~~~~~~~~~~~~");
                    showToast(activity, "验证码错误");
                    progress.dismiss();
                }
            }
        });
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		com.draroren.cxb.utils.Log.i("------requestCode---------"+requestCode);
    	super.onActivityResult(requestCode, resultCode, data);
		// Result code 13 carries a "result" string extra, which is forwarded to the caller under
		// the same code; in this case data and its extras must be non-null.
		if(resultCode == 13){
			Intent intent = new Intent(activity,MyInfoActivity.class);
			intent.putExtra("result", data.getExtras().getString("result"));
			activity.setResult(13,intent);
		}
		// The host finishes on every result, including a cancelled one.
		activity.finish();
	}

	private void afterGet(final int result, final Object data) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
		
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
        // Stops SDK callbacks and SMS reads once the fragment is destroyed.
        SMSSDK.unregisterEventHandler(handler);
        activity.unregisterReceiver(smsReceiver);
	}

    private void setListener() {
    	getOldnumVerifyCode.setOnClickListener(this);
    	oldnum_next_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	// Both views registered in setListener share this handler and are told apart by id.
    	switch (v.getId()) {
		case R.id.getOldnumVerifyCode:
			String phone = getUser().getTel();
			// checkPhone only checks that the number is present and at least 11 characters long.
			if (checkPhone(phone)) {
				SMSSDK.getVerificationCode("86", phone.trim());
				// The countdown starts as soon as the request is sent, without waiting for the SDK
				// result.
				time.start();
			}
			break;
			
		case R.id.oldnum_next_btn:
			if(verifyData()) {
				progress = new ProgressDialogWidget(activity,"请稍后");
				synchronized (progress) {
					progress.show();
				}				
                // The country code and trimmed number match the ones used in the request, so the
                // SDK can check the code against that request.
                SMSSDK.submitVerificationCode("86", getUser().getTel()
                        .trim(), oldnum_verificatcode.getText().toString().trim());
			}
			break;
		default:
			break;
		}
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Event comes from arg1 and result from arg2; for events 5 or 7 with an incomplete result,
        // obj is cast to Throwable and its stack is printed. Returning false leaves the message
        // unhandled.
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        if (event == 5) {
            if (result != SMSSDK.RESULT_COMPLETE) {
                ((Throwable)data).printStackTrace();
            }
        } else if (event == 7 && result != SMSSDK.RESULT_COMPLETE) {
        	((Throwable)data).printStackTrace();
        } 
         return false;
    }
	
    //检验手机号码格式是否正确。
    private boolean checkPhone(String phone) {
    	// For example, "1381234" (7 characters) gets the 11-digit toast and returns false; any 11
    	// or more characters pass.
    	boolean tag=false;
		if (StringUtils.isEmpty(phone)) {
			showToast(activity, "请输入手机号码");
		} else if(phone.length()<11) {
			showToast(activity, "请输入11位手机号码");
		}else {
			tag = true;
		}
		return tag;
	}
    
    public static boolean isMobileNum(String num) {
        // Accepts exactly 11 digits: "13812345678" matches as 1, 3, 8 and then 8 more digits.
        String regex = "^(1[3,4,5,7,8][0-9])\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(num);
        return m.matches();
    }
    
    /**
     * 校验全部输入的数据
     */
    private boolean verifyData() {
    	// Only emptiness is checked here; whether the code is correct is decided by the SDK
    	// submit.
    	boolean tag = true;
    	if(StringUtils.isEmpty(oldnum_verificatcode.getText().toString())) {
			showToast(activity, "请输入验证码");
			tag = false;
		}
		return tag;
	}

    // 上传到服务器
	public class RegisterTask extends BaseTask<String> {

		public RegisterTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null on failure; onPostExecute checks responseException first to tell failure
			// from an empty reply.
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
			} else {
				// A non-empty reply counts as success: it shows a toast and opens LoginActivity
				// with CLEAR_TOP, which drops any activities above an existing LoginActivity in
				// the task.
				if(!StringUtils.isEmpty(result)) {
					showToast(activity, getString(R.string.smssdk_user_info_submited));
					Intent login_intent = new Intent();
                	login_intent.setClass(activity, LoginActivity.class);
                	login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	startActivity(login_intent);
				}
			}
		}
	}
	
    /**
     * <b>功能描述：</b>定义(倒计时类，获得验证码调用)
     * <p>
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕
        	// The view becomes clickable again with a re-request label once the countdown ends.
        	getOldnumVerifyCode.setClickable(true);
        	getOldnumVerifyCode.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
        	// Set on every tick so the view stays disabled for the whole countdown.
        	getOldnumVerifyCode.setClickable(false);
        	getOldnumVerifyCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
