/*
 * Shows a list of insurance-company phone entries that can be filtered by name. onCreateView finds
 * the views, starts GetTelTask, then creates the adapter and the empty tempList, and installs the
 * search listeners. The task's onPostExecute uses that adapter, even though the task is started
 * before the adapter is created. mainList holds the full loaded list and tempList holds the
 * current search hits. Pressing the editor action fills tempList, and emptying the field shows
 * mainList again. The search icon is hidden on every text change and shown again when the trimmed
 * text is blank.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.TelEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.adapter.IndemnityListAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OneKeyIndemnityFragment extends BaseFragment  {

	private IndemnityListAdapter adapter;
	private ListView telListView;
	private EditText search_edit;
	private LinearLayout seach_ico_layout;
	/**
	 * Null until a load succeeds; while it is null, searches do nothing and clearing the field
	 * hands null to the adapter.
	 */
	private List<TelEntity> mainList = null;
	/**
	 * A single instance reused for every search: it is emptied and refilled, then passed to the
	 * adapter.
	 */
	private List<TelEntity> tempList=null;
	private Activity activity;
	private AlertDialog alert;
	public OneKeyIndemnityFragment(){
		
	}
	public OneKeyIndemnityFragment(Activity activity){
		this.activity=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.one_key_indemnity_layout, null);
		initView(view);
		getListTelEntity();
		initParameters();
		initControl();
		initListener();
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("保险公司");
        setLeftBtnVisible();
    }
	
	private void initView(View view) {
		telListView = (ListView)view.findViewById(R.id.tel_list_view);
		search_edit = (EditText)view.findViewById(R.id.search_edit);
		seach_ico_layout = (LinearLayout)view.findViewById(R.id.seach_ico_layout);

	}

	private void initParameters() {
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the search
		// field stays visible.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		adapter = new IndemnityListAdapter(activity);
		telListView.setAdapter(adapter);
		tempList = new ArrayList<TelEntity>();

		}

	private void initControl() {


	}
														
	private void initListener() {
		
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				seach_ico_layout.setVisibility(View.INVISIBLE);
				// This compares the untrimmed text, so a field holding only spaces shows the icon
				// in afterTextChanged but does not restore the full list here.
				if (search_edit.getText().toString().equals("")){
					adapter.setData(mainList);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(search_edit.getText().toString().trim().equals("")){
					seach_ico_layout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action runs the search, and true is returned even when mainList is
				// null, so the action is always consumed.
				if (mainList != null){
					tempList.removeAll(tempList);
					String searchContent = search_edit.getText().toString().trim();
					TelEntity telEntity;
					for (int i = 0; i < mainList.size(); i++){
						telEntity = mainList.get(i);
						// The match is a case-sensitive substring test, and an empty search text
						// matches every entry; with names "AB" and "BC", "B" keeps both and "A"
						// keeps only "AB".
						if (telEntity.getName().contains(searchContent)){
							tempList.add(telEntity);
						}
					}
					adapter.notifyDataSetChanged();
					adapter.setData(tempList);
					return true;
				}
				return true;
			}
		});


	}
	
	private class GetTelTask extends BaseTask<List<TelEntity>>{

		public GetTelTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<TelEntity> doInBackground(String... params) {
			try {
				// With no manager the task returns null, and onPostExecute then leaves the list
				// unchanged.
				if(manager!=null){
					return manager.getTel();
				}
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException=e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<TelEntity> result) {
			super.onPostExecute(result);
			// Failures are silent here: no toast is shown, and the previous list stays.
			if(responseException==null&&result!=null){
				mainList=result;
				adapter.setData(mainList);
			}
		}
		
	}
	private void getListTelEntity(){
		GetTelTask getTelTask=new GetTelTask(activity, "加载中...", true, true);
		getTelTask.execute();
		
	}

}
