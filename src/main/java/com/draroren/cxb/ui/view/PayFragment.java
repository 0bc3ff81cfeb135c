/*
 * Payment screen for a coupon: getValues reads the price, red bag price, red bags held, title and
 * a "discount" flag from the host activity's intent. The user then picks how many red bags to
 * spend, and each one lowers the total by the red bag price. Save branches three ways. For
 * discount orders paid by Alipay, CheckSubmit sends the count; for other Alipay orders,
 * CheckOneSubmit sends only the coupon id. Either check returns an id kept in pid, after which pay
 * signs an order and runs PayTask on a worker thread whose outcome returns through mHandler. For
 * store payment, StorePayTask runs and showTip closes the screen. The fields number and iTotal are
 * shared state that add, reduce, the text watcher and both pay-method rows all rewrite.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.draroren.cxb.R;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.utils.InputFilterUtil;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.PayUtils;
import com.draroren.cxb.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("ValidFragment")
public class PayFragment extends BaseFragment {

	private RelativeLayout useRedbagLayout;

	private TextView reduce;
	private TextView add;
	private TextView title;
	private TextView price;
	private TextView total;
	private TextView alipay;
	private TextView storepay;
	private TextView save;
	private TextView redbagNumber;
	private EditText numberValue;

	/**
	 * True while Alipay is the chosen method; tapping the store payment row sets it to false, and
	 * save then runs StorePayTask instead.
	 */
	private boolean alipayFlag = true;

	private String couponId;
	/**
	 * Set from a non-empty check task reply and placed into the order by pay.
	 */
	private String pid;
	private double couponPrice;
	private double redPrice;
	private String strTitle;
	/**
	 * Amount to charge, couponPrice minus number times redPrice; it starts at couponPrice and is
	 * the amount pay puts into the order.
	 */
	private double iTotal;
	/**
	 * Red bags the user holds, read from the intent; add never raises the count past it.
	 */
	private int redBagNumber;
	/**
	 * Red bags the user chooses to spend; CheckSubmit and pay send it to the server.
	 */
	private int number;
	/**
	 * Only "discount" keeps the red bag and store payment rows visible and routes Alipay through
	 * CheckSubmit.
	 */
	private String flag;

	private RelativeLayout aliPayLayout;
	private RelativeLayout storePayLayout;

	private Activity activity;

	public PayFragment() {
	};

	/**
	 * The activity given here supplies the intent getValues reads and is the one given a result
	 * and finished after payment.
	 */
	public PayFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.pay_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setTitle("支付");
		this.setLeftBtnVisible();
		// initView must run first because setListener and displayValue use the views it looks up.
		this.initView();
		this.setListener();
		this.getValues();
	}

	private void initView() {
		View view = this.getView();
		this.useRedbagLayout = (RelativeLayout) view.findViewById(R.id.use_redbag_layout);
		this.reduce = (TextView) view.findViewById(R.id.reduce);
		this.add = (TextView) view.findViewById(R.id.add);
		this.title = (TextView) view.findViewById(R.id.title);
		this.price = (TextView) view.findViewById(R.id.price);
		this.total = (TextView) view.findViewById(R.id.total);
		this.alipay = (TextView) view.findViewById(R.id.alipay);
		this.storepay = (TextView) view.findViewById(R.id.storepay);
		this.save = (TextView) view.findViewById(R.id.save);
		this.redbagNumber = (TextView) view.findViewById(R.id.redbag_number);
		this.numberValue = (EditText) view.findViewById(R.id.number_value);
		this.aliPayLayout = (RelativeLayout) view.findViewById(R.id.alipay_layout);
		this.storePayLayout = (RelativeLayout) view.findViewById(R.id.storepay_layout);

	}

	private void setListener() {
		this.reduce.setOnClickListener(this);
		this.add.setOnClickListener(this);
		this.aliPayLayout.setOnClickListener(this);
		this.storePayLayout.setOnClickListener(this);
		this.save.setOnClickListener(this);
		this.numberValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Kept so that a count pushing the total under 1 元 can be undone.
				int last = number;
				try {
					number = Integer.parseInt(s.toString());
					// With couponPrice 20 and redPrice 5, typing 3 gives 5.0, which is shown;
					// typing 4 gives 0.0, so the count goes back to 3.
					iTotal = couponPrice - number * redPrice;
					if (!(iTotal < 1.0))
						total.setText(iTotal + "元");
					else if (number != last) {
						// below 1 元: the count goes back to the last one, as add() does
						number = last;
						// setText fires this watcher again with the old count, which then shows
						// its own total; the number != last test stops that re-entry from looping
						// when even the old count is under 1 元.
						numberValue.setText(last + "");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					number = 0;
					iTotal = couponPrice - number * redPrice;
					if (!(iTotal < 1.0))
						total.setText(iTotal + "元");
				}

			}
		});

	}

	private void getValues() {
		Intent intent = activity.getIntent();
		this.couponId = intent.getStringExtra("coupon_id");
		this.couponPrice = intent.getDoubleExtra("coupon_price", 0);
		this.redPrice = intent.getDoubleExtra("red_price", 0);
		this.redBagNumber = intent.getIntExtra("red_bag_num", 0);
		this.strTitle = intent.getStringExtra("title");
		// No red bags are spent at first, so the total equals the coupon price; missing extras
		// read as 0, or null for strings.
		this.iTotal = couponPrice;
		this.flag = intent.getStringExtra("flag");
		this.displayValue();
	}

	private void displayValue() {
		// A null flag also hides these rows, which leaves Alipay as the only method.
		if (!"discount".equals(flag)) {
			this.useRedbagLayout.setVisibility(View.GONE);
			this.storePayLayout.setVisibility(View.GONE);
		}
		this.title.setText(strTitle);
		this.price.setText(couponPrice + "元");
		this.total.setText(couponPrice + "元");
		InputFilter[] filters = {
			new InputFilterUtil(activity, (int) (couponPrice / redPrice), redBagNumber) };
		this.numberValue.setFilters(filters);
		this.redbagNumber.setText("(" + redBagNumber + ")");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.save:
				if (alipayFlag) {
					if ("discount".equals(flag))
						new CheckSubmit(activity, "数据校验中...", true, true).execute();
					else
						new CheckOneSubmit(activity, "数据校验中...", true, true).execute();
				}
				else {
					new StorePayTask(activity, this.getString(R.string.please_wait_a_latter), true, true).execute();
				}
				break;
			case R.id.add:
				add();
				break;
			case R.id.reduce:
				reduce();
				break;
			case R.id.alipay_layout:
				alipayFlag = true;
				// Setting "0" fires the text watcher, which resets number to 0 and shows the full
				// price.
				numberValue.setText("0");
				alipay.setBackgroundResource(R.drawable.pay_checked);
				storepay.setBackgroundResource(R.drawable.pay_normal);
				break;
			case R.id.storepay_layout:
				alipayFlag = false;
				// Store payment shows the full coupon price, and StorePayTask sends no count; the
				// count field keeps its value.
				iTotal = couponPrice;
				total.setText(iTotal + "元");
				alipay.setBackgroundResource(R.drawable.pay_normal);
				storepay.setBackgroundResource(R.drawable.pay_checked);
				break;

		}
	}

	/**
	 * Shown only after StorePayTask succeeds; its button sets result code 2014 on the host
	 * activity and finishes it, the same exit as a successful Alipay payment.
	 */
	private void showTip() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("友情提示");
		dialog.setMessage("三日内未消费，订单将被自动取消。\n祝您生活愉快！");
		dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, WebActivity.class);
				activity.setResult(2014, intent);
				activity.finish();
			}
		});
		dialog.create().show();
	}

	private void reduce() {
		try {
			if (StringUtils.isEmpty(numberValue.getText().toString()))
				number = 0;
			else
				number = Integer.parseInt(numberValue.getText().toString());
			// Lowering the count only raises the total, so no 1 元 check is needed; the setText
			// also fires the text watcher, which computes the same total.
			if (number > 0) {
				number -= 1;
				numberValue.setText(number + "");
				iTotal = couponPrice - number * redPrice;
				total.setText(iTotal + "元");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			number = 0;
			numberValue.setText(number + "");
			iTotal = couponPrice - number * redPrice;
			total.setText(iTotal + "元");
		}
	}

	private void add() {
		if (StringUtils.isEmpty(numberValue.getText().toString()))
			number = 0;
		else
			number = Integer.parseInt(numberValue.getText().toString());
		// Stops at redBagNumber. With couponPrice 20, redPrice 5 and 10 bags held, going from 3 to
		// 4 gives 0.0, which is under 1, so the step is undone and the field stays at 3.
		if (number < redBagNumber) {
			number += 1;
			iTotal = couponPrice - number * redPrice;
			if (!(iTotal < 1.0)) {
				total.setText(iTotal + "元");
				numberValue.setText(number + "");
			} else {
				number -= 1;
				iTotal = couponPrice - number * redPrice;
			}

		}
	}

	/**
	 * Built with the no-argument constructor, it uses the looper of the thread that constructs the
	 * fragment, so handleMessage runs there and not on the pay thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// msg.obj is the raw string PayTask returned; Result pulls resultStatus out of
					// it.
					com.draroren.cxb.utils.Result resultObj = new com.draroren.cxb.utils.Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;

					// Only "9000" closes the screen, with result 2014 as in showTip; every other
					// status only shows a toast and leaves the user on this screen.
					if (TextUtils.equals(resultStatus, "9000")) {
						showToast(activity, "支付成功");
						Intent intent = new Intent(activity, WebActivity.class);
						activity.setResult(2014, intent);
						activity.finish();
					}
					else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							showToast(activity, "支付结果确认中");

						}
						else {
							// 其他值判断为支付失败
							showToast(activity, "支付失败");

						}
					}
					break;
				}
				default:
					break;
			}
		};
	};

	private void pay(String url) {
		String tradeNo = PayUtils.getOutTradeNo();
		// The order takes iTotal and number as they stand at this moment, along with pid from the
		// check task; the same trade number goes into both the subject and the order fields.
		String orderInfo = PayUtils.getOrderInfo(url, this.getString(R.string.app_name) + "-" + tradeNo, "车小白---洗车券", iTotal,
			this.getUser().getRelationWashUserId(), pid, number, tradeNo, "YOUR_ALIPAY_KEY");
		String sign = PayUtils.sign(orderInfo);
		try {
			// Java always supports UTF-8, so this catch is not reached in practice.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded signature is quoted and appended after the order fields, followed by the
		// sign type pair from PayUtils.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PayUtils.getSignType();
		// PayTask.pay returns only when the payment ends, so it runs on its own thread, and the
		// outcome reaches mHandler with what = 1.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Checks a discount order with the chosen count. A non-empty reply becomes pid and starts pay;
	 * an error is stored during the background step and shown as a toast afterwards. An empty
	 * reply does nothing.
	 */
	private class CheckSubmit extends BaseTask<String> {

		public CheckSubmit(Activity activity, String message, boolean cancelable, boolean isShow) {
			super(activity, message, cancelable, isShow);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = manager.checkSubmit(userId, couponId, number);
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
			}
			else {
				if (!StringUtils.isEmpty(result)) {
					pid = result;
					Log.i("----http://api.example/Carwash/Alipay/buy");
					pay("http://api.example/Carwash/Alipay/buy");
				}
			}
		}
	}
	
	/**
	 * Same flow as CheckSubmit for coupons without the discount flag, except that no count is sent
	 * and pay uses a different buy endpoint.
	 */
	private class CheckOneSubmit extends BaseTask<String> {

		public CheckOneSubmit(Activity activity, String message, boolean cancelable, boolean isShow) {
			super(activity, message, cancelable, isShow);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = manager.checkOneSubmit(userId, couponId);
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
			}
			else {
				if (!StringUtils.isEmpty(result)) {
					pid = result;
					pay("http://api.example/Carwash/AlipayOne/buy");
				}
			}
		}
	}
	/**
	 * Registers store payment for the coupon; a non-empty reply is shown as a toast, then showTip
	 * closes the screen. An empty reply leaves the screen as it is.
	 */
	private class StorePayTask extends BaseTask<String> {

		public StorePayTask(Activity activity, String message, boolean cancelable, boolean isShow) {
			super(activity, message, cancelable, isShow);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = manager.storePay(userId, couponId);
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
			}
			else {
				if (!StringUtils.isEmpty(result)) {
					showToast(activity, result);
					showTip();
				}
			}
		}
	}

}
