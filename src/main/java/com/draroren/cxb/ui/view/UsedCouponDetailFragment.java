/*
 * Displays the details of one used coupon, fetched through manager for the current user.
 * onActivityCreated sets the title and left button, reads the intent extras and binds the views.
 * Each onResume then starts GetMineCouponDetailTask, whose background call fetches the coupon by
 * id and whose onPostExecute either toasts the error or stores the entity in detail and calls
 * show(). show() fills the text views and, depending on status, reveals the comment block or a
 * right button that opens PingjiaActivity for the same coupon.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

/**
 * 历史优惠卷详情
 */
@SuppressLint("ValidFragment")
public class UsedCouponDetailFragment extends BaseFragment {
	/**
	 * Set only by the detail task when a result arrives, then read by show().
	 */
	public CouponEntity detail;
	
	private String orderId;
	/**
	 * Read from the intent extra "id"; used for the fetch and passed on to PingjiaActivity.
	 */
	private String coupon_id;
	
	private TextView  
		merchantName, 
		price,
		originalPrice,
		merchantAddres,
		buyTime,
		consumeTime,
		payWay,
		couponContent,
		userNickName,
		commentContent,
		commentTime,
	    orderStatus;
	 private ImageView userPhoto;
	 private LinearLayout commentLayout;//评价layout
	
	
	private Activity activity;

	public UsedCouponDetailFragment() {
	}

	/**
	 * Keeps the host activity used for intent extras, toasts and the detail task.
	 */
	public UsedCouponDetailFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.used_coupon_detail_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("优惠券详情");
		setLeftBtnVisible();
		// These calls run in onActivityCreated, which precedes onResume, so coupon_id is set
		// before the task started there reads it.
		getIntentData();
		initView();
		initValues();
		setListener();
	}
	
	private void getIntentData() {
		orderId = activity.getIntent().getStringExtra("orderId");
	}
	
	private void initView() {
		merchantName = (TextView) getView()
				.findViewById(R.id.merchant_name);
		price = (TextView) getView()
				.findViewById(R.id.price);
		originalPrice = (TextView) getView()
				.findViewById(R.id.original_price);
		merchantAddres = (TextView) getView()
				.findViewById(R.id.merchant_addres);
		buyTime = (TextView) getView()
				.findViewById(R.id.buy_time);
		consumeTime = (TextView) getView()
				.findViewById(R.id.consume_time);
		payWay = (TextView) getView()
				.findViewById(R.id.pay_way);
		couponContent = (TextView) getView()
				.findViewById(R.id.coupon_content);
		
		userPhoto = (ImageView) getView()
				.findViewById(R.id.user_photo);
		userNickName = (TextView) getView()
				.findViewById(R.id.user_nick_name);
		commentContent = (TextView) getView()
				.findViewById(R.id.comment_content);
		commentTime = (TextView) getView()
				.findViewById(R.id.comment_time);
		orderStatus = (TextView) getView()
				.findViewById(R.id.order_status);
		commentLayout = (LinearLayout) getView().findViewById(
				R.id.comment_layout);
	}
	
	private void initValues() {
		coupon_id = activity.getIntent().getStringExtra("id");
	}
	
	private void setListener() {}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private void setCommentVISIBLE() {
		commentLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the detail is fetched again, for example when returning from
		// PingjiaActivity.
		new GetMineCouponDetailTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
	}
	
	public void show() {
		merchantName.setText(detail.getStore_name());
		price.setText(detail.getTotal_price());
		merchantAddres.setText(detail.getStore_address());
		buyTime.setText(detail.getBuy_time());
		consumeTime.setText(detail.getUse_time());
		payWay.setText(detail.getPayway_type());
		orderStatus.setText(detail.getOrderStatusText());
		// The coupon content is rendered as HTML rather than as plain text.
		couponContent.setText(Html.fromHtml(detail.getCoupon_content()));
		// Status 3 adds the comment block and status 2 offers the right button; any other status
		// shows only the base fields.
		if(detail.getStatus() == 3){//表示已评价
			setCommentVISIBLE();
			commentTime.setText(detail.getComment_create_time());
			userNickName.setText(detail.getComment_username());
			commentContent.setText(detail.getComment_content());
			displayUserImageView(detail.getComment_user_image(), userPhoto);
		}else if(detail.getStatus() == 2){
			setRightBtnText("评价");
			setRightBtnVisible();
		}
		
	}
	
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		Intent i = new Intent(activity,
				PingjiaActivity.class);
		// Passes the coupon id, not orderId, to PingjiaActivity.
		i.putExtra("id", coupon_id);
		startActivity(i);
	}
	
	/**
	 * 加载此用户卷详情
	 */
	private class GetMineCouponDetailTask extends BaseTask<CouponEntity> {

		private GetMineCouponDetailTask(Activity activity,
				String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected CouponEntity doInBackground(String... params) {
			CouponEntity entity = null;
			try {
				// Uses the coupon id and the current user's id; a ResponseException is kept for
				// onPostExecute rather than thrown, which leaves the result null.
				entity = manager.getMineCouponDetail(coupon_id, getUser().getId());
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return entity;
		}

		@Override
		protected void onPostExecute(CouponEntity result) {
			super.onPostExecute(result);
			// An error takes precedence over the result; with no error and a null result, nothing
			// changes on screen.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				detail = result;
				show();
			}
		}
	}
}
