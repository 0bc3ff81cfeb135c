/*
 * Shows ActiveTepyEntity rows in a pull-to-refresh XListView, fetched page by page through
 * manager.getactivebaoming. Every resume and every pull-down reset page to 1 and replace the rows,
 * while pull-up increments page and appends. GetActiveCheyouTask reads the shared page field when
 * it runs in the background. Back on the UI thread it stops the list's spinners, merges the rows
 * into activityList and hands that list to the adapter. Tapping a row opens
 * MyPartakeActivityDetailActivity with the row's id.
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
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.ActiveMineListAdapter;
import com.draroren.cxb.utils.Log;

import java.util.List;

public class ActiveBamingItemFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private XListView lv_active;
	private ActiveMineListAdapter adapter;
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
		adapter = new ActiveMineListAdapter(getActivity());
		lv_active.setAdapter(adapter);
		lv_active.setPullLoadEnable(false);
		lv_active.setPullRefreshEnable(true);
		lv_active.setXListViewListener(this);
		lv_active.setOnItemClickListener(this);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each return to this fragment reloads page 1 without the dialog, so rows appended by
		// earlier pull-ups are dropped.
		page=1;
		loadValue(false, true);
	}
	@Override
	public void onRefresh() {
		page=1;
		loadValue(false, true);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the task starts because doInBackground reads page when it runs; a
		// failed load steps it back in onPostExecute.
		page++;
		loadValue(false, false);
	}

	private void completLoad() {
		lv_active.stopLoadMore();
		lv_active.stopRefresh();
	}
	private void loadValue(boolean show,boolean clear) {
		GetActiveCheyouTask task = new GetActiveCheyouTask(
				getActivity(),
				getString(R.string.please_wait_a_latter),true,show);
		task.isClear=clear;
		task.execute();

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
				// A ResponseException is stored in responseException and null is returned, so
				// onPostExecute can see the failure on the UI thread.
				list = manager.getactivebaoming(getUser().getId(),page);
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
				// Clearing comes before the error check, so a failed refresh also leaves the list
				// empty.
				adapter.clear();
				activityList = null;
			}
			if (responseException == null) {
				if (result != null) {
					// Fewer than 10 rows turns pull-up loading off, and 10 or more turns it on: 7
					// rows disable it, 10 enable it.
					if(result.size()<10){
						lv_active.setPullLoadEnable(false);
					}else{
						lv_active.setPullLoadEnable(true);
					}
					if (activityList == null) {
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
		Intent i=new Intent(getActivity(), MyPartakeActivityDetailActivity.class);
		// Tap positions sit one ahead of activityList indexes: position 1 reads index 0.
		i.putExtra("id", activityList.get(position-1).getId()+"");
		Log.i("-------前面活动id--------", "-------"+activityList.get(position-1).getId()+"--------");
		getActivity().startActivity(i);
	}
}
