/*
 * Shows the details of an unpaid coupon order and lets the user pay for it through Alipay.
 * onActivityCreated binds the views, reads order_id from the launching intent and loads the detail
 * in a background getDetail task, whose result fills the text views and stores the price in
 * iTotal. Pressing pay runs CheckCouponTask, which fetches pid and the coupon type; type "1" or
 * "2" picks the buy URL handed to pay. pay builds and signs the order info, runs PayTask on a new
 * thread and posts the raw result to mHandler. mHandler finishes the activity with result 2014 on
 * status "9000" and otherwise only toasts.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.utils.PayUtils;
import com.draroren.cxb.utils.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 待付款优惠卷详情
 * 
 */
@SuppressLint("ValidFragment")
public class NotPayCouponDetailFragment extends BaseFragment {
	private TextView place_order_time;//下单时间
	private TextView nameOf4s;
	private TextView addressOf4s;
	private TextView priceOf4s;
	private TextView priceOfpay;
	private TextView contentOf; //优惠卷规则
	private TextView payBtn;
	
	/**
	 * Stays 0; passed unchanged to getOrderInfo.
	 */
	private int number=0;
	private String order_id;
	/**
	 * Set only by displayValues, so pay uses 0.0 if the detail load has not filled it.
	 */
	private double  iTotal;//价格
	private String pid;//商品ID
	private String couponType;
	
	private Activity activity;

	public NotPayCouponDetailFragment() {

	}

	public NotPayCouponDetailFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.notpay_coupon_detail, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("优惠券详情");
		setLeftBtnVisible();
		initView();
		setListener();
		// Must precede getActivityDetailData because the task reads order_id.
		getIntentValues();
		getActivityDetailData();
	}
	
	private void getIntentValues() {
		order_id = activity.getIntent().getStringExtra("order_id");
	}

	private void initView() {
		View view = getView();
		nameOf4s = (TextView) view.findViewById(R.id.nameOf4s);
		priceOf4s = (TextView) view.findViewById(R.id.priceOf4s);
		addressOf4s = (TextView) view.findViewById(R.id.addressOf4s);
		place_order_time = (TextView) view.findViewById(R.id.place_order_time);
		priceOfpay = (TextView) view.findViewById(R.id.priceOfpay);
		contentOf = (TextView) view.findViewById(R.id.contentOf);
		payBtn = (TextView) view.findViewById(R.id.pay_btn);
		
	}

	private void setListener() {
		payBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 支付
		case R.id.pay_btn:
			checkCoupon();
			break;
		}
	}

	
	private void getActivityDetailData() {
		// Shows a cancelable waiting dialog while the detail loads.
		getDetail mget = new getDetail(activity,
				getString(R.string.please_wait_a_latter), true, true);
		mget.execute();
	}
	private class getDetail extends BaseTask<CouponEntity> {

		public getDetail(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected CouponEntity doInBackground(String... arg0) {
			CouponEntity result = null;
				try {
					// A ResponseException is kept in the inherited responseException and reported
					// in onPostExecute rather than thrown.
					result = manager.getNotPayDetail(getUser().getId(),order_id);
				} catch (ResponseException e) {
					e.printStackTrace();
					responseException = e;
				}
		
			return result;
		}

		@Override
		protected void onPostExecute(CouponEntity result) {
			super.onPostExecute(result);
			// An error takes priority; a null result with no error leaves the views unchanged.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				displayValues(result);
			}
		}

	}
	private void displayValues(CouponEntity result) {
		nameOf4s.setText(result.getStore_name());
		// The same total price fills both the list price and the amount to pay.
		priceOf4s.setText(result.getTotal_price());
		addressOf4s.setText(result.getStore_address());
		place_order_time.setText(result.getCreate_time());
		priceOfpay.setText(result.getTotal_price());
		contentOf.setText(result.getCoupon_content());
		// Parses the price string, e.g. "25.00" gives 25.0; a non-numeric string throws
		// NumberFormatException.
		iTotal=Double.parseDouble(result.getTotal_price());
	}

	
	/**
	 * 支付宝相关
	 */


	private void checkCoupon() {
		CheckCouponTask getActivityData = new CheckCouponTask(activity,
				"数据效验中...", true, true);
		// The empty-string argument is not read by doInBackground.
		getActivityData.execute("");
	}
	private class CheckCouponTask extends BaseTask<CouponEntity> {

		public CheckCouponTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected CouponEntity doInBackground(String... arg0) {
			CouponEntity result = null;
				try {
					// Uses the inherited userId, unlike getDetail, which uses getUser().getId().
					result = manager.checkCoupon(userId, order_id);
				} catch (ResponseException e) {
					e.printStackTrace();
					responseException = e;
				}
		
			return result;
		}

		/**
		 * 优惠券	1优惠券 2洗车一条龙
		 */
		@Override
		protected void onPostExecute(CouponEntity result) {
			super.onPostExecute(result);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				pid=result.getPid();
				couponType=result.getCoupon_type();
				// Any type other than "1" or "2" starts no payment and shows nothing.
				if("1".equals(couponType)){
					pay("http://api.example/Carwash/Alipay/buy");
				}else if("2".equals(couponType)){
					pay("http://api.example/Carwash/AlipayOne/buy");
				}
			}
		}
	}	
	
	private void pay(String url) {
			// One trade number serves both in the order title and as an order field.
			String trad = PayUtils.getOutTradeNo();
			// 订单
			String orderInfo = PayUtils.getOrderInfo(url, getString(R.string.app_name)+"-"+trad, "车小白---洗车券", iTotal, getUser().getRelationWashUserId(), pid, number, trad, "YOUR_PAY_KEY");
			// 对订单做RSA 签名
			String sign = PayUtils.sign(orderInfo);
			try {
				// 仅需对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ PayUtils.getSignType();

			// This runnable runs on its own thread, so the result string goes back to the main
			// thread as a what=1 message.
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
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
	}
	
	/**
	 * Created while the fragment is constructed in the activity's onCreate, so its messages run on
	 * the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Result parses the raw pay string; only resultStatus is used.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast(activity,"支付成功");
					Intent intent=new Intent(activity,WebActivity.class);
					// On success the caller gets result code 2014 with an intent naming
					// WebActivity.
					activity.setResult(2014, intent);
					activity.finish();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast(activity,"支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，
						showToast(activity,"支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	
}
