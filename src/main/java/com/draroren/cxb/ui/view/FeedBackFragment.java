/*
 * A feedback form with content and contact fields and a submit button. onActivityCreated finds the
 * views and registers this fragment as the button's click handler. The handler sends a press to
 * submitFeedback when the content is not blank. submitFeedback copies both fields into instance
 * fields, checks each trimmed value and starts doSubmitFeedback. That task sends the values with
 * userId through manager.submitFeedback. When it finishes it shows either the error message or the
 * server's reply, and a non-empty reply closes the activity.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.draroren.cxb.R;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
@SuppressLint("ValidFragment")
public class FeedBackFragment extends BaseFragment {

	Button btn_submit;
	
	EditText ed_content;
	EditText ed_contact;
	
	String content;
	String contact;
	
	private Activity activity;
	
	public FeedBackFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public FeedBackFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.feedback_layout, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("意见反馈");
		setLeftBtnVisible();
		
		initView();
		setListener();
	}
	

	/** 初始化控件 */
	public void initView() {
		View view = getView();
		
		btn_submit = (Button) view.findViewById(R.id.btn_feedback_submit);
		ed_content = (EditText) view.findViewById(R.id.ed_content);
		ed_contact = (EditText) view.findViewById(R.id.ed_contact);
	}
	
	/** 设置布局监听 */
	public void setListener() {
		btn_submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v.getId() == btn_submit.getId()) {
			// This check uses untrimmed text, so whitespace-only content passes here and is caught
			// by the trimmed check in submitFeedback instead.
			if(ed_content.getText().toString().equals("")) {
				showToast(activity, "反馈内容不可为空");
			} else {
				submitFeedback();
			}
		}
	}
	
	/** 提交反馈内容 */
	public void submitFeedback() {
		// The values are stored in fields because doSubmitFeedback reads content and contact later
		// from its background method. They are assigned before the task starts.
		content = ed_content.getText().toString();
		contact = ed_contact.getText().toString();
		
		// Content of three spaces trims to an empty string, so the toast shows and nothing is
		// sent. The contact is checked only after the content passes.
		if (StringUtils.isEmpty(content.trim())) {
			showToast(activity, "请输入反馈内容");
		} else if(StringUtils.isEmpty(contact.trim())) {
			showToast(activity, "请输入联系方式");
		} else {
			doSubmitFeedback task = new doSubmitFeedback(activity);
			task.execute();
		}
	}
	
	/** 
	 * 提交反馈请求
	 */
	public class doSubmitFeedback extends BaseTask<String> {

		public doSubmitFeedback(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			Map<String, String> map = new HashMap<String, String>();
			map.put("content", content);
			map.put("contact", contact);
			map.put("user_id", userId);
			
			try {
				result = manager.submitFeedback(map);
			} catch (ResponseException e) {
				e.printStackTrace();
				// The exception is kept instead of rethrown so that onPostExecute can report it on
				// the UI thread. result stays null in that case.
				responseException = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An error takes priority over the result. A null or empty result with no exception
			// shows nothing and leaves the screen open.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (!StringUtils.isEmpty(result)) {
				showToast(activity, result);
				
				activity.finish();
			}
		}
	}
}
