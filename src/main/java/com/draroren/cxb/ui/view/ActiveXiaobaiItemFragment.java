/*
 * Shows ActiveTepyEntity rows in a pull-to-refresh XListView, fetched page by page through
 * manager.getactivexiaobai. Page 1 is loaded when the view is made; pull-down reloads page 1 and
 * replaces the rows, and pull-up increments page and appends. GetActiveCheyouTask reads the shared
 * page field in the background. On the UI thread it stops both spinners, merges the result into
 * activityList and gives it to the adapter. Tapping a row opens WebActivity on an ownDetail URL
 * built from the row id and the user id.
 */
package com.draroren.cxb.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.ActiveXiaobaiListAdapter;
import com.draroren.cxb.utils.StringUtils;

import java.util.List;

public class ActiveXiaobaiItemFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private XListView lv_active;
	private ActiveXiaobaiListAdapter adapter;
	private List<ActiveTepyEntity> activityList;
	public List<ActiveTepyEntity> list_activetype;
	private int page=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.active_item_fragment, null);
		lv_active=(XListView) view.findViewById(R.id.list_active);
		adapter = new ActiveXiaobaiListAdapter(getActivity());
		lv_active.setAdapter(adapter);
		lv_active.setPullLoadEnable(false);
		lv_active.setPullRefreshEnable(true);
		lv_active.setXListViewListener(this);
		lv_active.setOnItemClickListener(this);
		// The load when the view is made shows no dialog; it starts at page 1 and replaces the rows.
		page=1;
		loadValue(false, true);
		return view;
	}
	/**
	 * clear decides replace or append for the reply; show and the wait message are handed to
	 * BaseTask with cancelable set to true.
	 */
	private void loadValue(boolean show,boolean clear) {
		GetActiveCheyouTask task = new GetActiveCheyouTask(
				getActivity(),
				getString(R.string.please_wait_a_latter),true,show);
		task.isClear=clear;
		task.execute();
	}

	@Override
	public void onRefresh() {
		page=1;
		loadValue(false, true);
	}

	@Override
	public void onLoadMore() {
		// Raised before the task starts because doInBackground reads page when it runs;
		// onPostExecute lowers it again after a failed load.
		page++;
		loadValue(false, false);
	}

	private void completLoad() {
		lv_active.stopLoadMore();
		lv_active.stopRefresh();
	}
	private void displayValues(){
		adapter.setList(activityList);
	}
	private class GetActiveCheyouTask extends BaseTask<List<ActiveTepyEntity>> {
		boolean isClear;
		public GetActiveCheyouTask(Activity activity, String message,boolean cancelable,boolean show) {
			super(activity, message,cancelable,show);
		}

		@Override
		protected List<ActiveTepyEntity> doInBackground(String... params) {
			List<ActiveTepyEntity> list=null;
			try {
				// On ResponseException the error goes to responseException and null is returned
				// for onPostExecute to check.
				list = manager.getactivexiaobai(getUser().getId(),page);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException=e;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ActiveTepyEntity> result) {
			super.onPostExecute(result);
			completLoad();
			if (isClear) {
				// Clearing happens before the error check, so a refresh that fails empties the
				// list.
				adapter.clear();
				activityList = null;
			}
			if (responseException == null) {
				if (result != null) {
					// Fewer than 10 rows turns pull-up off and 10 or more turns it on: 8 rows
					// disable it.
					if(result.size()<10){
						lv_active.setPullLoadEnable(false);
					}else{
						lv_active.setPullLoadEnable(true);
					}
					if (activityList == null) {
						// The first returned list becomes activityList itself, and later pages are
						// appended into it.
						activityList = result;
					} else {
						activityList.addAll(result);
					}
					displayValues();
				}
			} else if (page > 1) {
				// 加载更多失败:页码退回,下次仍取这一页
				page--;
			}
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i=new Intent(getActivity(), WebActivity.class);
		i.putExtra("title", "活动详情");
		// The row index is position-1. The URL ends in /client_id/, and the user id follows only
		// when it is not empty: id 3 with a user id of 8 gives .../id/3/client_id/8.
		String url="http://carservice.example/app/index.php?s=/Jmobile/ActivityDetail/ownDetail/id/"+activityList.get(position-1).getId()+"/client_id/";
		if(!StringUtils.isEmpty(getUser().getId())){
			url=url+getUser().getId();
		}
		i.putExtra("url", url);
		i.putExtra("type", "active");
		i.putExtra("id", activityList.get(position-1).getId()+"");
		getActivity().startActivity(i);
	}
}
