/*
 * Shows the user's messages in a pull-to-refresh XListView that loads one page at a time.
 * onActivityCreated finds the list, attaches listeners and the adapter, then loads page 1.
 * Pull-to-refresh resets to page 1 and clears the list, and load-more moves to the next page and
 * appends. GetMsgTask fetches a page through manager.getMsgList(userId, page). It stops the list's
 * loading indicators, undoes the page step on error, and enables load-more only after a full page
 * of 10.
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
import com.draroren.cxb.core.entity.MsgEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.MsgAdapter;

import java.util.List;

@SuppressLint("ValidFragment")
public class MyMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private Activity activity;

	private XListView msgListView;
	/**
	 * The page number starts at 1 and is sent as a string.
	 */
	private int page = 1;
	/**
	 * Holds all pages loaded so far; it is null until the first success and again after a clear.
	 */
	private List<MsgEntity> msgListEntity;
	private MsgAdapter adapter;

	public MyMsgFragment() {
		super();
	}

	public MyMsgFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.my_msg_layout, null);
		return view;
	}

	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("消息");
		setLeftBtnVisible();
		initView();
		setListener();
		// Must follow initView, because the adapter is attached to msgListView.
		initParameter();
		getMsgDate(true, false);
	}

	private void initView() {
		msgListView = (XListView) getView().findViewById(R.id.msg_list);
	}

	private void setListener() {
		// Load-more starts off, and GetMsgTask turns it on after a full page.
		msgListView.setPullLoadEnable(false);
		msgListView.setPullRefreshEnable(true);
		msgListView.setXListViewListener(this);
		msgListView.setOnItemClickListener(this);
	}

	private void initParameter() {
		adapter = new MsgAdapter(activity);
		msgListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private void getMsgDate(boolean flag, boolean isClear) {
		// flag is passed as the task's show argument: true for the first load, false for pull
		// actions.
		GetMsgTask task = new GetMsgTask(activity, this.getResources().getString(R.string.please_wait_a_latter), true, flag);
		task.isClear = isClear;
		task.execute(userId);
	}

	private void displayValues() {
		Log.i("--displayValues->>", "" + msgListEntity.size());
		adapter.setList(msgListEntity);
	}

	@Override
	public void onRefresh() {
		// Refresh goes back to page 1 and asks the task to clear the old rows first.
		page = 1;
		getMsgDate(false, true);
	}

	@Override
	public void onLoadMore() {
		// Page moves ahead before the request; GetMsgTask moves it back if the request fails.
		page++;
		getMsgDate(false, false);
	}

	private void completLoad() {
		msgListView.stopLoadMore();
		msgListView.stopRefresh();
	}

	private class GetMsgTask extends BaseTask<List<MsgEntity>> {

		boolean isClear;

		public GetMsgTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<MsgEntity> doInBackground(String... params) {
			List<MsgEntity> msgList = null;
			try {
				msgList = manager.getMsgList(params[0], page + "");
			} catch (ResponseException e) {
				e.printStackTrace();
				this.responseException = e;
			}
			return msgList;
		}

		@Override
		protected void onPostExecute(List<MsgEntity> result) {
			super.onPostExecute(result);
			// Both indicators are stopped for every outcome, including errors.
			completLoad();
			if (isClear) {
				// The clear happens before the error check, so a failed refresh still empties the
				// list.
				adapter.clear();
				msgListEntity = null;
			}
			if (this.responseException != null) {
				// For example, a load-more from page 2 to page 3 that fails moves back to page 2,
				// so the next attempt asks for page 3 again.
				if (page > 1)
					page--;
				showToast(this.activity, this.responseException.getMessage());
			} else if (result != null) {
				// Fewer than 10 items is treated as the last page. For example, 7 results turn
				// load-more off.
				if (result.size() < 10) {
					msgListView.setPullLoadEnable(false);
				} else {
					msgListView.setPullLoadEnable(true);
				}
				if (msgListEntity == null) {
					msgListEntity = result;
				} else {
					// Later pages are appended to the list object returned by the first successful
					// fetch.
					msgListEntity.addAll(result);
				}
				displayValues();
			}
		}
	}

}
