/*
 * Shows a paged list of AutoEntity items for the id in the fragment arguments, and opens
 * BookServerActivity with an item's store token when it is tapped. Each load runs a
 * GetListDataTask, which reads the outer page field in the background; back on the UI thread it
 * either replaces or extends listEntity and then hands it to the adapter. Pull-to-refresh goes
 * back to page 1 and replaces the rows, while load-more moves to the next page and appends.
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
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.AutoListAdapter;

import java.util.List;

/**
 * @description 根据汽车品牌获取4S详情列表
 */
@SuppressLint("ValidFragment")
public class Auto4SListFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView autoListview;
	private AutoListAdapter adapter;
	private String type_id;
	private List<AutoEntity> listEntity;
	/**
	 * The 1-based page number that the next request sends. onRefresh resets it to 1 and onLoadMore
	 * advances it before the request runs; a failed request moves it back.
	 */
	private int page = 1;
	private Activity activity;
	private boolean show;

	public Auto4SListFragment() {
	}

	/**
	 * The Activity is used for every task, the adapter and the item intent; the no-argument
	 * constructor leaves it null.
	 */
	public Auto4SListFragment(Activity activity) {
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle temp = getArguments();
		type_id = temp != null ? temp.getString("id") : "";
		show = temp != null && temp.getBoolean("show");
		// The first load starts here, before the view exists, and shows the wait dialog only when
		// the "show" argument is true.
		new GetListDataTask(activity, getString(R.string.please_wait_a_latter),true,show).execute(new String[]{"" + userId, type_id});
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.auto_list_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		
		initparameters();
		getIntentValue();
		setListener();
	}

	private void initView() {
		autoListview = (XListView) getView().findViewById(R.id.auto_list_view);
	}

	private void setListener() {
		autoListview.setXListViewListener(this);
		autoListview.setOnItemClickListener(this);
	}

	/**
	 * 初始化相关参数
	 */
	private void initparameters() {
		adapter = new AutoListAdapter(activity);
		autoListview.setAdapter(adapter);
		autoListview.setPullLoadEnable(false);
		autoListview.setPullRefreshEnable(true);
	}

	private void getIntentValue() {
		Bundle temp = getArguments();
		type_id = temp != null ? temp.getString("id") : "";
		show = temp != null && temp.getBoolean("show");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(activity, BookServerActivity.class);
		// Subtracts one from the list position, so position 1 maps to listEntity index 0.
		i.putExtra("token", listEntity.get(position - 1).getStore_token());
		startActivity(i);
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData(false, true);

	}

	@Override
	public void onLoadMore() {
		page++;
		getData(false, false);
	}

	/**
	 * Later loads never show the wait dialog; clear decides whether onPostExecute drops the
	 * existing rows first.
	 */
	private void getData(boolean show, boolean clear) {
		GetListDataTask task = new GetListDataTask(activity, getResources().getString(R.string.please_wait_a_latter), true, show);
		task.isClear = clear;
		task.execute(new String[] { "" + userId, type_id });
	}

	/**
	 * 显示数据
	 * 
	 */
	private void displayValues() {
		adapter.setList(listEntity);
	}

	/**
	 * 停止动画
	 * 
	 */
	private void completeLoad() {
		autoListview.stopLoadMore();
		autoListview.stopRefresh();
	}

	/**
	 * 获取4S详情列表
	 * 
	 * 
	 */
	private class GetListDataTask extends BaseTask<List<AutoEntity>> {
		boolean isClear;
		public GetListDataTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<AutoEntity> doInBackground(String... params) {
			List<AutoEntity> entity = null;
			try {
				// Reads the outer page field when the task runs, so the value set by onRefresh or
				// onLoadMore before execute is the one sent; on ResponseException entity stays
				// null.
				entity = manager.getAutoListByType(params[0], params[1], page + "");
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return entity;
		}

		@Override
		protected void onPostExecute(List<AutoEntity> result) {
			super.onPostExecute(result);
			completeLoad();
			// Clearing happens only once the response is back, so old rows stay visible during a
			// refresh; listEntity is set to null so the merge below takes the new list as is.
			if(isClear){
				adapter.clear();
				listEntity=null;
			}
			// The page > 1 guard keeps a failed refresh at page 1, while a failed third page goes
			// back to 2.
			if (responseException != null && page > 1) {
				page--;
			}
			// show here is the fragment's flag from the arguments, not getData's parameter; when
			// it is false, an error shows nothing, because result is null then.
			if (responseException != null&&show) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				// A short page marks the end: 7 items turn load-more off, while exactly 10 keep it
				// on.
				if(result.size()<10){
					autoListview.setPullLoadEnable(false);
				}else{
					autoListview.setPullLoadEnable(true);
				}
				if (listEntity == null) {
					listEntity = result;
				} else {
					listEntity.addAll(result);
				}
				displayValues();
			}
		}
	}
}
