/*
 * Lists the help entries of one rescue type and opens a tapped entry in WebActivity. The type id
 * and title come from the hosting activity's intent in onActivityCreated. initView installs an
 * empty ArrayAdapter of titles, then GetEmergencyTypeTask fetches the entries with typeId and
 * userId. On success itemList keeps the entities and the adapter gets their titles in the same
 * order, which lets onItemClick map a row position back to its entity.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.EmergencyEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 紧急救援:所选救援类型(extra id、title)下的帮助条目,点一条打开它的页面
 */
@SuppressLint("ValidFragment")
public class EmergencyAssistantFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private Activity activity;
	private ListView helperList;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to the adapter's rows: index i in both is the same entry. It stays null until a
	 * fetch succeeds, and the list has no rows until then, so no click can reach it earlier.
	 */
	private List<EmergencyEntity> itemList;
	private String typeId;
	private String typeTitle;

	public EmergencyAssistantFragment() {
	}

	public EmergencyAssistantFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.eaf_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the activity handed to the one-argument constructor, so this fragment has to be
		// created through that constructor.
		Intent intent = activity.getIntent();
		typeId = intent.getStringExtra("id");
		typeTitle = intent.getStringExtra("title");
		setTitle(typeTitle);
		setLeftBtnVisible();
		initView();
		getHelpList();
	}

	private void initView() {
		helperList = (ListView) getView().findViewById(R.id.helper);
		adapter = new ArrayAdapter<String>(activity, R.layout.emergency_helper_item_layout,
				R.id.tv_title, new ArrayList<String>());
		helperList.setAdapter(adapter);
		helperList.setOnItemClickListener(this);
	}

	private void getHelpList() {
		GetEmergencyTypeTask task = new GetEmergencyTypeTask(activity,
				getString(R.string.please_wait_a_latter), true, true);
		// They arrive as params[0] and params[1], the order in which getemergencytype takes them.
		task.execute(typeId, userId);
	}

	private void displayValues() {
		// Clearing first keeps a second load from appending its titles after the earlier ones.
		adapter.clear();
		for (EmergencyEntity entity : itemList) {
			adapter.add(entity.getTitle());
		}
		// An empty but successful result still clears the list and shows the no-data toast; a null
		// result never gets here.
		if (itemList.isEmpty()) {
			showToast(activity, getString(R.string.no_data));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmergencyEntity entity = itemList.get(position);
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("title", entity.getTitle());
		intent.putExtra("url", entity.getUrl());
		activity.startActivity(intent);
	}

	private class GetEmergencyTypeTask extends BaseTask<List<EmergencyEntity>> {

		public GetEmergencyTypeTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<EmergencyEntity> doInBackground(String... params) {
			try {
				return manager.getemergencytype(params[0], params[1]);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EmergencyEntity> result) {
			super.onPostExecute(result);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				itemList = result;
				displayValues();
			}
		}
	}
}
