/*
 * Paged list of reviews for the item whose id comes in the host intent's "id" extra. The first
 * load shows a progress dialog; pull-to-refresh resets to page 1 and clears the list; load-more
 * advances page. GetPjTask sends the user id, page number and item id, then appends each page to
 * pjListEntity and pushes the whole list to the adapter. Load-more is switched on only after a
 * page of 10 or more items arrives.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.PjEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.PjAdapter;
import com.draroren.cxb.utils.Log;

import java.util.List;

@SuppressLint("ValidFragment")
public class PingjiaListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private XListView pjListView;
	public String activity_id;

	private PjAdapter adapter;
	/**
	 * One-based page number, shared between the refresh and load-more handlers and read by
	 * GetPjTask when its background step runs.
	 */
	private int page = 1;

	private List<PjEntity> pjListEntity;

	private Activity activity;

	public PingjiaListFragment() {
	};

	public PingjiaListFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.pingjia, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setTitle("评价");
		this.setLeftBtnVisible();
		this.initView();
		this.setListener();
		this.initParameter();

		// The first load shows a progress dialog and keeps the empty list instead of clearing it.
		this.getPjDate(true, false);
	}

	private void initView() {
		this.activity_id = activity.getIntent().getStringExtra("id");
		Log.i("-------" + activity_id);
		this.pjListView = (XListView) this.getView().findViewById(R.id.pj_list);
	}

	private void setListener() {
		// Load-more stays off until a page of at least 10 items has arrived.
		this.pjListView.setPullLoadEnable(false);
		this.pjListView.setPullRefreshEnable(true);
		this.pjListView.setXListViewListener(this);
		this.pjListView.setOnItemClickListener(this);

	}

	private void initParameter() {
		this.adapter = new PjAdapter(activity);
		this.pjListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private void getPjDate(boolean isShow, boolean isClear) {
		GetPjTask task = new GetPjTask(activity, this.getResources().getString(R.string.please_wait_a_latter), true, isShow);
		task.isClear = isClear;
		// userId becomes param[0] in doInBackground.
		task.execute(userId);

	}

	private void displayValues() {
		adapter.setList(pjListEntity);
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		this.getPjDate(false, true);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; a failed request steps it back in
		// onPostExecute.
		page++;
		getPjDate(false, false);
	}

	private void completLoad() {
		this.pjListView.stopLoadMore();
		this.pjListView.stopRefresh();
	}

	private class GetPjTask extends BaseTask<List<PjEntity>> {
		boolean isClear;

		public GetPjTask(Activity activity, String message, boolean cancelable, boolean isShow) {
			super(activity, message, cancelable, isShow);
		}

		@Override
		protected List<PjEntity> doInBackground(String... param) {
			try {
				return manager.getPjList(param[0], page + "", activity_id);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<PjEntity> result) {
			super.onPostExecute(result);
			completLoad();
			// Clearing happens before the error check, so a failed refresh still empties the list.
			if (isClear) {
				adapter.clear();
				pjListEntity = null;
			}
			if (responseException != null) {
				// The page > 1 test keeps page from dropping below 1 when the first page fails.
				if (page > 1) {
					page--;
				}
				showToast(activity, responseException.getMessage());
			}
			else if (result != null) {
				// A short page is taken as the last one: 7 items turn load-more off, while 10 keep
				// it on.
				if (result.size() < 10) {
					pjListView.setPullLoadEnable(false);
				}
				else {
					pjListView.setPullLoadEnable(true);
				}
				// The first page's list becomes the store, and later pages are appended to it.
				if (pjListEntity == null) {
					pjListEntity = result;
				}
				else {
					pjListEntity.addAll(result);
				}
				displayValues();
			}
		}
	}
}
