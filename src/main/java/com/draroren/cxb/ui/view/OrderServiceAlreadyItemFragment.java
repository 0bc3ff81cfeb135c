/*
 * Shows a paged list of service orders from manager.getNotServiceList, keyed by userId and a
 * 1-based page number, in an XListView with pull to refresh and load more. onResume and onRefresh
 * reset page to 1 and run a load with isClear set, which empties the adapter and serviceList
 * first. onLoadMore advances page, and its result is appended. Load more is switched on only after
 * a page returns 10 or more entries. serviceList is the combined list that is shown and that item
 * clicks index into.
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
import com.draroren.cxb.utils.Log;

import java.util.List;

/**
 * 预约服务列表-未完成
 *
 */
@SuppressLint("ValidFragment")
public class OrderServiceAlreadyItemFragment extends BaseFragment implements
       XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView lv_active;
	private OrderServiceAdapter adapter;
	/**
	 * The page number sent to the server as a string; load more raises it and refresh resets it to
	 * 1.
	 */
	private int page = 1;
	public List<OrderServiceEntity> list_activetype;
	/**
	 * Null after a clear; the first result is stored as-is, and later pages are appended to that
	 * same list.
	 */
	private List<OrderServiceEntity> serviceList;
	
	private Activity activity;

	public OrderServiceAlreadyItemFragment() {
		super();
	}

	public OrderServiceAlreadyItemFragment(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.order_service_list, null);

		lv_active = (XListView)view. findViewById(R.id.service_list);
		adapter = new OrderServiceAdapter(activity);
		lv_active.setAdapter(adapter);
		// Load more starts disabled and is switched on only by a full page in onPostExecute.
		lv_active.setPullLoadEnable(false);
		lv_active.setPullRefreshEnable(true);
		lv_active.setXListViewListener(this);
		lv_active.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadValue(false, true);
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request starts; onPostExecute steps it back if the load fails.
		page++;
		loadValue(false, false);
	}

	private void completLoad() {
		lv_active.stopLoadMore();
		lv_active.stopRefresh();
	}

	/**
	 * show controls the progress dialog, and clear decides whether the result replaces the list or
	 * is appended to it.
	 */
	private void loadValue(boolean show, boolean clear) {
		GetServiceListTask task = new GetServiceListTask(activity,
				getString(R.string.please_wait_a_latter), true, show);
		task.isClear = clear;
		task.execute();
	}

	private void displayValues() {
		adapter.setList(serviceList);
	}


	private class GetServiceListTask extends
			BaseTask<List<OrderServiceEntity>> {
		boolean isClear;

		public GetServiceListTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<OrderServiceEntity> doInBackground(String... params) {
			List<OrderServiceEntity> notServiceList = null;
			try {
				// page is read on the background thread, so page 2 is sent as "2".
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
			// Both pull indicators stop first, whatever the outcome.
			completLoad();
			// The clear runs before the error check, so a refresh that fails leaves the list
			// empty.
			if (isClear) {
				adapter.clear();
				serviceList = null;
			}
			if (responseException != null) {
				// Only a failed load more moves page back, for example from 3 to 2, so the next
				// pull asks for 3 again; a refresh is already at page 1.
				if (!isClear) {
					page--;
				}
				 showToast(activity,responseException.getMessage() );
			} else{
					if (result != null){
						// Fewer than 10 entries is taken as the last page: a page of 7 disables
						// load more, and a page of 10 enables it.
						if (result.size() < 10) {
						 lv_active.setPullLoadEnable(false);
						} else {
							lv_active.setPullLoadEnable(true);
						}
					if (serviceList == null) {
						serviceList = result;
					} else {
						serviceList.addAll(result);
					}
						displayValues();
				}
			}

		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(
				activity,
				MyPublishActivityDetailActivity.class);
		// The list position is reduced by one before indexing serviceList, so row 1 maps to
		// element 0, while the unadjusted position is sent as its own extra.
		i.putExtra("id", serviceList.get(position-1).getId()+"");
		i.putExtra("position", position+"");
		Log.i("-------前面活动id--------",
				"-------"+serviceList.get(position-1).getId()+"--------");
		activity.startActivity(i);
	}
	
	@Override
	public void onResume() {
		// Because the load happens on resume, coming back from the detail screen also reloads the
		// list.
		super.onResume();
			// Every resume reloads from page 1 with the progress dialog.
			page = 1;
			loadValue(true, true);
	}
}
