/*
 * Shows public notices page by page in an XListView and opens a tapped notice's url in
 * WebActivity. page holds the page to request: the first load and pull-to-refresh fetch page 1 and
 * replace the list, while load-more advances page and appends. Each request runs in a
 * GetListDataTask, whose onPostExecute stops the list's indicators and merges the reply into
 * listEntity. Load-more is enabled only after a reply of at least 10 items.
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
import com.draroren.cxb.core.entity.PublicNoticeEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.PublicNoticeAdapter;

import java.util.List;

/**
 * 公告列表界面
 */
@SuppressLint("ValidFragment")
public class PublicNoticeFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private Activity activity;
	/**定义XListView*/
	private XListView publicNoticeListview; 
	/**定义分页*/
	private int page = 1;
	/**定义Adapter*/
	private PublicNoticeAdapter adapter;
	/**
	 * Null until the first successful load; later pages are appended to this same list, and a
	 * refresh sets it back to null.
	 */
	private List<PublicNoticeEntity> listEntity;

	public PublicNoticeFragment() {
		super();
	}

	public PublicNoticeFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.public_notice_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("公告");
		setLeftBtnVisible();
		initView();
		initparameters();
		setListener();
		// show=true puts up the wait dialog only for this first load; clear is false because
		// nothing is listed yet.
		getData(true, false);
	}

	private void initView() {
		publicNoticeListview =  (XListView) getView().findViewById(R.id.public_notice_listview);
	}

	private void setListener() {
		publicNoticeListview.setXListViewListener(this);
		publicNoticeListview.setOnItemClickListener(this);
	}

	private void initparameters() {
		adapter = new PublicNoticeAdapter(activity);
		publicNoticeListview.setAdapter(adapter);
		// Load-more stays off until a loaded page suggests more may follow.
		publicNoticeListview.setPullLoadEnable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, WebActivity.class);
		// Indexes listEntity, the list displayValues hands to the adapter, by the row id reported
		// for the tapped row.
		intent.putExtra("title", listEntity.get((int)id).getTitle());
		intent.putExtra("url", listEntity.get((int)id).getUrl());
		startActivity(intent);
	}
	@Override
	public void onRefresh() {
		// Going back to page 1 with clear=true makes the reply replace the list rather than extend
		// it; no wait dialog is shown during a pull.
		page = 1;
		getData(false, true);
	}

	/**
	 * page advances before the request; GetListDataTask moves it back if the request fails.
	 */
	@Override
	public void onLoadMore() {
		page++;
		getData(false, false);
	}
	/**
	 * 运行GetListDataTask对象
	 */
	private void getData(boolean show,boolean clear) {
		// show decides whether BaseTask puts up the wait dialog; the request sends userId as its
		// only parameter, and page is read when the task runs.
		GetListDataTask task = new GetListDataTask(
				activity,
				getResources().getString(R.string.please_wait_a_latter), true,show);
		task.isClear = clear;
		task.execute(new String[] { userId + "" });
	}
	/** 显示值 */
	private void displayValues() {
		adapter.setList(listEntity);
	}
	/**
	 * 数据添加完成
	 */
	private void completeLoad() {
			publicNoticeListview.stopLoadMore();
			publicNoticeListview.stopRefresh();
	}
		
	private class GetListDataTask extends BaseTask<List<PublicNoticeEntity>> {
		boolean isClear;
		public GetListDataTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<PublicNoticeEntity> doInBackground(String... params) {
			// On ResponseException the error is kept in responseException and null is returned, so
			// onPostExecute checks the exception first.
			List<PublicNoticeEntity> listPublicNotice = null;
			try {
				listPublicNotice = manager.getListPublicNotice(params[0], "" + page);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return listPublicNotice;
		}

		@Override
		protected void onPostExecute(List<PublicNoticeEntity> result) {
			super.onPostExecute(result);
			// The refresh and load-more indicators stop on every outcome.
			completeLoad();
			// A refresh empties the adapter and drops listEntity, so the new page becomes the
			// whole list.
			if(isClear) {
				adapter.clear();
				listEntity = null;
			}
			if (responseException != null) {
				// Undoes the step from onLoadMore: a failed page 3 leaves page at 2, and page
				// never drops below 1.
				if (page > 1)
					page--;
				showToast(activity, responseException.getMessage());
			} else if(result != null) {
				// Fewer than 10 items counts as the last page: 7 items turn load-more off, 10 turn
				// it on.
				if(result.size() < 10)
					publicNoticeListview.setPullLoadEnable(false);
				else 
					publicNoticeListview.setPullLoadEnable(true);
				if(listEntity == null)
					listEntity = result;
				else
					listEntity.addAll(result);
				displayValues();
			}
		}

	}
}
