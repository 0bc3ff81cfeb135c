/*
 * Lists the user's not-yet-serviced orders in a paged, pull-to-refresh list. loadValue starts
 * GetServiceListTask for the current page. A refresh resets page to 1 and clears the old rows,
 * while load-more moves to the next page and appends. onPostExecute stops both indicators, undoes
 * the page step if a load-more failed, enables load-more only after a full page of 10, merges the
 * rows into serviceList, and hands them to the adapter. Tapping a row opens the detail screen with
 * the order number as the "id" extra.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.OrderServiceAdapter;

import java.util.List;

@SuppressLint("ValidFragment")
public class OrderServiceNotItemFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private XListView lv_active;
	private OrderServiceAdapter adapter;
	private List<OrderServiceEntity> serviceList;
	public OrderServiceNotItemFragment(){};
	public List<OrderServiceEntity> list_activetype;
	/**
	 * One-based page number, sent to the server as a string.
	 */
	private int page = 1;
	private Activity activity;
	public OrderServiceNotItemFragment(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(R.layout.order_service_list, null);
		lv_active = (XListView)view.findViewById(R.id.service_list);
		adapter = new OrderServiceAdapter(activity);
		lv_active.setAdapter(adapter);
		// Load-more stays off until a page of at least 10 rows arrives.
		lv_active.setPullLoadEnable(false);
		lv_active.setPullRefreshEnable(true);
		lv_active.setXListViewListener(this);
		lv_active.setOnItemClickListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("维修保养");
		setLeftBtnVisible();
		// The first load shows the wait dialog and clears any existing rows.
		loadValue(true,true);
	}
	@Override
	public void onRefresh() {
		page = 1;
		loadValue(false,true);
	}
	@Override
	public void onLoadMore() {
		// The page number is raised before the request; a failed load lowers it again.
		page++;
		loadValue(false,false);
	}
	
	private void completLoad(){
		lv_active.stopLoadMore();
		lv_active.stopRefresh();
	}
	
	private void loadValue(boolean show,boolean clear){
		GetServiceListTask task = new GetServiceListTask(activity, getString(R.string.please_wait_a_latter), true, show);
		// The task reads isClear in onPostExecute to choose between replacing and appending.
		task.isClear = clear;
		task.execute();
	}
	
	private void displayValues(){
		// The adapter gets serviceList itself, so later addAll calls change the same list.
		adapter.setList(serviceList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(activity,OrderServiceDetailActivity.class);
		// list positions are shifted by one for the list header
		i.putExtra("id", serviceList.get(position-1).getOrder_number()+"");
		// Unlike the id, this position keeps the header offset.
		i.putExtra("position", position+"");
		activity.startActivity(i);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	private class GetServiceListTask extends BaseTask<List<OrderServiceEntity>>{
		boolean isClear;
		public GetServiceListTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}
		@Override
		protected List<OrderServiceEntity> doInBackground(String... params) {
			List<OrderServiceEntity> notServiceList = null;
			try {
				notServiceList = manager.getNotServiceList(userId, page+"");
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return notServiceList;
		}

		@Override
		protected void onPostExecute(List<OrderServiceEntity> result) {
			super.onPostExecute(result);
			// Both indicators are stopped whatever the outcome, so neither spinner is left
			// running.
			completLoad();
			if(isClear){
				adapter.clear();
				// Clearing happens before the result is checked, so a failed refresh leaves the
				// list empty.
				serviceList = null;
			}
			if (responseException != null) {
				if(!isClear){
					// A refresh needs no rollback because page was reset to 1; a failed load-more
					// undoes the increment in onLoadMore, e.g. page goes 3 to 2.
					page--;
				}
				showToast(activity, responseException.getMessage());
			}else if(result != null){
				// Fewer than 10 rows is treated as the last page: 7 rows turn load-more off, while
				// 10 rows keep it on.
				if(result.size()<10){
					lv_active.setPullLoadEnable(false);
				}else{
					lv_active.setPullLoadEnable(true);
				}
				if(serviceList == null){
					serviceList = result;
				}else{
					serviceList.addAll(result);
				}
				displayValues();
			}
		}
	}

}
