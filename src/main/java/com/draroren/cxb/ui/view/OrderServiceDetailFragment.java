/*
 * Shows the details of one service order. After the view is created, onActivityCreated looks up
 * the views, attaches the click handlers, reads the order id from the host activity's intent extra
 * "id", and starts GetServiceDetail. On success that task stores the entity in serviceDetail and
 * fills the text views. The steps must run in this order, because the task reads order_id. The
 * call and navigation buttons do nothing until serviceDetail has been loaded.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

@SuppressLint("ValidFragment")
public class OrderServiceDetailFragment extends BaseFragment{
	/**
	 * Only the one-argument constructor sets this; getIntentValues and the task both use it, so
	 * the no-argument constructor leaves them without an activity.
	 */
	private Activity activity;
	TextView auto_address;
	TextView service_item;
	TextView need_autopart;
	TextView time_cost;
	TextView autopart_cost;
	TextView total_cost;
	TextView makeorder_time;
	TextView order_service_time;
	LinearLayout call_store;
	LinearLayout daohang_order;
	TextView store_name;
	TextView store_tel;
	
	String order_id;
	/**
	 * Stays null until a fetch succeeds, which is why onClick checks it before using it.
	 */
	OrderServiceEntity serviceDetail;
	public OrderServiceDetailFragment(){}
	public OrderServiceDetailFragment(Activity activity){
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// Inflated with a null parent, so the inflater does not attach the view; the fragment
		// returns it for the system to add.
		View view = inflater.inflate(R.layout.order_service_detail, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("维修保养详情");
		setLeftBtnVisible();
		initView();
		setListener();
		// order_id must be set here before getServiceDetailData starts the request that sends it.
		getIntentValues();
		getServiceDetailData();
	}
	
	public void initView() {
		View view = getView();
		auto_address = (TextView)view.findViewById(R.id.auto_address);
		service_item = (TextView)view.findViewById(R.id.service_item);
		need_autopart = (TextView)view.findViewById(R.id.need_autopart);
		time_cost = (TextView)view.findViewById(R.id.time_cost);
		autopart_cost = (TextView)view.findViewById(R.id.autopart_cost);
		total_cost = (TextView)view.findViewById(R.id.total_cost);
		makeorder_time = (TextView)view.findViewById(R.id.makeorder_time);
		order_service_time = (TextView)view.findViewById(R.id.order_service_time);
		store_name = (TextView)view.findViewById(R.id.store_name);
		store_tel = (TextView)view.findViewById(R.id.store_tel);
		call_store = (LinearLayout)view.findViewById(R.id.call_store);
		daohang_order = (LinearLayout)view.findViewById(R.id.daohang_order);
		
	}
	
	public void setListener() {
		call_store.setOnClickListener(this);
		daohang_order.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.call_store:
			// Calls only when the loaded order has a non-null, non-empty phone number.
			if(serviceDetail!=null && serviceDetail.getStore_tel()!=null && !"".equals(serviceDetail.getStore_tel())){
				call(serviceDetail.getStore_tel());
			}
			break;
		case R.id.daohang_order:
			// Only the latitude is checked for presence; both coordinate strings are then parsed
			// as doubles and passed with the order address.
			if(serviceDetail!=null && serviceDetail.getStore_latitude()!=null && !"".equals(serviceDetail.getStore_latitude())){
				toPosition(serviceDetail.getAddress(), Double.valueOf(serviceDetail.getStore_latitude()), 
						Double.valueOf(serviceDetail.getStore_longitude()));
			}
			break;
		default:
			break;
		}
		
	}
	
	private void getIntentValues(){
		// Null if the launching intent carried no "id" extra.
		order_id = activity.getIntent().getStringExtra("id");
	}
	
	private void getServiceDetailData(){
		// The trailing arguments are cancelable=true and show=true, with the wait message passed
		// as the shown text.
		new GetServiceDetail (activity, getString(R.string.please_wait_a_latter), true, true).execute();
	}
	
	private void displayValues(){
		auto_address.setText(serviceDetail.getAddress());
		service_item.setText(serviceDetail.getService_item());
		need_autopart.setText(serviceDetail.getParts());
		time_cost.setText(serviceDetail.getTime_cost());
		autopart_cost.setText(serviceDetail.getParts_cost());
		total_cost.setText(serviceDetail.getTotal());
		makeorder_time.setText(serviceDetail.getCreate_time());
		order_service_time.setText(serviceDetail.getOrder_service_time());
		store_name.setText(serviceDetail.getTitle());
		// The phone number is shown after a fixed label prefix.
		store_tel.setText("电话："+serviceDetail.getStore_tel());
	}
	
	private class GetServiceDetail extends BaseTask<OrderServiceEntity>{

		public GetServiceDetail(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected OrderServiceEntity doInBackground(String... params) {
			// This local shadows the field; the field is only assigned in onPostExecute.
			OrderServiceEntity serviceDetail = null;
			try {
				serviceDetail = manager.getServiceDetail(userId, order_id);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return serviceDetail;
		}

		@Override
		protected void onPostExecute(OrderServiceEntity result) {
			super.onPostExecute(result);
			// A stored exception takes precedence over the result; a null result without an
			// exception leaves the screen unchanged.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			}else if(result != null){
				serviceDetail = result;
				displayValues();
			}
		}
		
	}
}
