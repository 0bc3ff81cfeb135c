/*
 * Lists the users who signed up for the item whose id comes from the intent, loading them a page
 * at a time and calling a user's phone when their row is tapped. A pull to refresh resets the page
 * to 1 and clears the list before adding the new page; load more moves to the next page and
 * appends it. Load more is switched on only after a page of 10 or more rows arrives.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.ShowPartakeAdapter;

import java.util.List;

@SuppressLint("ValidFragment")
public class ShowPartakeInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private XListView spiListView;
	private ShowPartakeAdapter adapter;
	private Activity activity;
	private List<UserEntity> spiListEntity; // 报名用户信息集合
	/**
	 * 1-based page number sent with each request; onRefresh resets it, and onLoadMore moves it
	 * forward.
	 */
	private int page = 1;
	String id = "";
	
	public ShowPartakeInfoFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public ShowPartakeInfoFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		View view = pInflater.inflate(R.layout.check_partake_list, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("查看报名");
		setLeftBtnVisible();
		initView();
		setListener();
		initParameter();
		getIntentValues();
		// This flag reaches the task as its last constructor argument, so only this first load
		// passes true there, while refresh and load more pass false.
		getPartakeInfo(true, false);
	}

	private void initView() {
		id = activity.getIntent().getStringExtra("id");
		spiListView = (XListView) getView().findViewById(R.id.check_partake);
	}
	
	private void setListener() {
		// Load more stays off until a page with at least 10 rows has arrived.
		spiListView.setPullLoadEnable(false);
		spiListView.setPullRefreshEnable(true);
		spiListView.setXListViewListener(this);
		spiListView.setOnItemClickListener(this);
	}
	
	private void initParameter()
	{
		adapter = new ShowPartakeAdapter(activity);
		spiListView.setAdapter(adapter);
	}
	
	private void getIntentValues() {
		id = activity.getIntent().getStringExtra("id");
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Tap positions are offset by one, so position 1 maps to the first entry of spiListEntity.
		call(spiListEntity.get(position-1).getTel());
	}
	
	private void getPartakeInfo(boolean showNegativeButton,boolean isClear)
	{
		getPartakeInfoTask task = new getPartakeInfoTask(activity, getResources().getString(R.string.please_wait_a_latter), true, showNegativeButton);
		task.isClear = isClear;
		// The task reads the activity id as arg0[0] and userId as arg0[1].
		task.execute(id,userId);
	}
	
	private void displayValues()
	{
		Log.i("--displayValues->>", spiListEntity.size() + "");
		adapter.setList(spiListEntity);
	}
	
	private class getPartakeInfoTask extends BaseTask<List<UserEntity>>{
		boolean isClear;
		public getPartakeInfoTask(Activity activity, String content,
				boolean showNegativeButton, boolean isShowDialog) {
			super(activity, content, showNegativeButton, isShowDialog);
		}
		@Override
		protected List<UserEntity> doInBackground(String... arg0) {
			List<UserEntity> list = null;
			try {
				list = manager.showMyAcivitityPartakeInfo(arg0[0],arg0[1], page);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<UserEntity> result) {
			super.onPostExecute(result);
			completLoad();
			// Clearing happens before the error check, so a refresh that fails still leaves the
			// list empty.
			if (isClear)
			{
				adapter.clear();
				spiListEntity = null;
			}
			if (responseException != null )
			{
				showToast(activity, responseException.getMessage());
				// 加载更多失败:页码退回,下次仍取这一页
				if (page > 1)
				{
					page--;
				}
			}
			else
			{
				if(result != null)
				{
					// A short page is taken as the last one; for example, 7 rows turn load more
					// off, while 10 leave it on.
					if (result.size() < 10)
					{
						spiListView.setPullLoadEnable(false);
					}
					else
					{
						spiListView.setPullLoadEnable(true);
					}
					// After a clear, or on the first load, the page becomes the list itself;
					// otherwise it is added to the end.
					if (spiListEntity == null)
					{
						spiListEntity = result;
					}
					else
					{
						spiListEntity.addAll(result);
					}
					displayValues();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		getPartakeInfo(false,true);
	}

	@Override
	public void onLoadMore() {
		page++;
		getPartakeInfo(false,false);
	}
	
	private void completLoad() {
		spiListView.stopLoadMore();
		spiListView.stopRefresh();
	}
}
