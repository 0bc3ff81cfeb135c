/*
 * Shows the details of one coupon. The coupon id comes from the host activity's intent extra "id".
 * Once the views are found, GetMineCouponDetailTask fetches the coupon for that id and the current
 * user in the background. On success the result is kept in detail and written to the views by
 * show(). The daohang and bt_shanghu clicks read store data from detail, while bt_kefu calls a
 * fixed number.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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

@SuppressLint("ValidFragment")
public class MineCouponDetailFragment extends BaseFragment {
	private String coupon_id;
	/**
	 * Null until the load task succeeds; it is public, so other code can read it.
	 */
	public CouponEntity detail;

	private Activity activity;

	public MineCouponDetailFragment() {
		super();
	}

	public MineCouponDetailFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.xichejuan_detail, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("我的洗车卷");
		setLeftBtnVisible();
		initView();
		setListener();
		// Started after initView, which sets coupon_id. The background request reads that field,
		// so reversing the order would send a null id.
		new GetMineCouponDetailTask(getActivity(),
				getString(R.string.please_wait_a_latter), true, true).execute();
	}

	private void initView() {
		// Read from getActivity()'s intent, while toasts use the activity passed to the
		// constructor.
		coupon_id = getActivity().getIntent().getStringExtra("id");
		View view = getView();
		iv_ewm = (ImageView) view.findViewById(R.id.img_ewm);
		tv_add = (TextView) view.findViewById(R.id.tv_add);
		daohang = (TextView) view.findViewById(R.id.daohang);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_paytime = (TextView) view.findViewById(R.id.tv_paytime);
		tv_usetime = (TextView) view.findViewById(R.id.tv_usetime);
		tv_pay_type = (TextView) view.findViewById(R.id.tv_pay_type);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_fwmd = (TextView) view.findViewById(R.id.tv_fwmd);
		tv_lxdh = (TextView) view.findViewById(R.id.tv_lxdh);
		tv_ewm = (TextView) view.findViewById(R.id.tv_ewm);
		bt_kefu = (LinearLayout) view.findViewById(R.id.bt_kefu);
		bt_shanghu = (LinearLayout) view.findViewById(R.id.bt_shanghu);
	}

	private void setListener() {
		daohang.setOnClickListener(this);
		bt_kefu.setOnClickListener(this);
		bt_shanghu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// detail is null until the load task finishes, so these clicks do nothing before then.
		case R.id.daohang:
			if (detail != null)
				toPosition(detail.getStore_address(),
						Double.parseDouble(detail.getStore_latitude()),
						Double.parseDouble(detail.getStore_longitude()));
			break;
		case R.id.bt_kefu:
			call("400");
			break;
		case R.id.bt_shanghu:
			if (detail != null)
				call(detail.getStore_tel());
			break;
		default:
			break;
		}
	}

	private LinearLayout bt_kefu;
	private LinearLayout bt_shanghu;
	private ImageView iv_ewm;
	private TextView tv_add;
	private TextView daohang;
	private TextView tv_content;
	private TextView tv_paytime;
	private TextView tv_usetime;
	private TextView tv_pay_type;
	private TextView tv_price;
	private TextView tv_fwmd;
	private TextView tv_lxdh;
	private TextView tv_ewm;

	public void show(CouponEntity result) {
		// Loads the coupon code image from its URL into iv_ewm.
		displayUserImageView(result.getCoupon_code_url(), iv_ewm);
		tv_add.setText(result.getStore_address());
		// The coupon content is markup, so Html.fromHtml renders it as styled text.
		tv_content.setText(Html.fromHtml(result.getCoupon_content()));
		tv_paytime.setText(result.getBuy_time());
		tv_usetime.setText(result.getUse_time());
		tv_pay_type.setText(result.getPayway_type());
		tv_price.setText(result.getTotal_price());
		// The store name and phone get a fixed label prefix; the other fields are shown as
		// returned.
		tv_fwmd.setText("商户门店:" + result.getStore_name());
		tv_lxdh.setText("联系电话:" + result.getStore_tel());
		tv_ewm.setText(result.getCoupon_code());
	}

	public class GetMineCouponDetailTask extends BaseTask<CouponEntity> {
		public GetMineCouponDetailTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected CouponEntity doInBackground(String... params) {
			CouponEntity entity = null;
			try {
				// Runs off the main thread; coupon_id and getUser() are read at that point.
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
			// A failed request only shows the error message, and the views keep their layout
			// defaults.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else {
				// detail is set only on success; until then the clicks that need it do nothing.
				if (result != null) {
					detail = result;
					show(result);
				}
			}
		}
	}
}
