/*
 * Lets the user write a comment for an item identified by the intent extra activity_id.
 * onActivityCreated binds the text box and submit button, then reads the extras from the hosting
 * activity. A tap on submit rejects blank text, and otherwise WriteCommentTask sends content,
 * client_id, pid and activity_id through manager.writeComment. On success the returned message is
 * shown and the host activity finishes. On a ResponseException its message is shown and the screen
 * stays open.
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
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class WriteCommentFragment extends BaseFragment {

	Button btn_comment_submit;
	EditText writeComment_content;
	private Activity activity;
	String activity_id;
	String pid;
	public WriteCommentFragment() {
	}

	public  WriteCommentFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.write_comment_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("评论");
		setLeftBtnVisible();
		initView();
		setListener();
		getIntentValues();
	}

	public void initView() {
		View view = this.getView();
		btn_comment_submit = (Button) view.findViewById(R.id.btn_comment_submit);
		writeComment_content = (EditText) view.findViewById(R.id.writeComment_content);
	}

	public void setListener() {
		btn_comment_submit.setOnClickListener(this);
	}

	/**
	 * Reads from the activity passed to the constructor, so it runs after that field is set and
	 * after the fragment is attached.
	 */
	private void getIntentValues() {
		activity_id = activity.getIntent().getStringExtra("activity_id");
		pid = activity.getIntent().getStringExtra("pid");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == btn_comment_submit.getId()) {
			String content = writeComment_content.getText().toString();
			// Text made only of whitespace, such as "   ", also counts as empty and is not sent.
			if (content.trim().equals("")) {
				showToast(activity, "评论内容不可为空");
			} else {
				//调用接口提交评论
				submitWriteComment();
			}

		}
	}

	private void submitWriteComment() {
		WriteCommentTask submit = new WriteCommentTask(activity);
		submit.execute();
		
		
	}
	public class WriteCommentTask extends BaseTask<String>{

		public WriteCommentTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// The text is read again here rather than passed in, so the request carries whatever
			// the box holds when the task runs.
			String content = writeComment_content.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", content);
			map.put("client_id", userId);
			Log.d("-----userId----"+userId);
			map.put("pid", "0");
			map.put("activity_id", activity_id);
			try {
				result = manager.writeComment(map);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// When there is no exception but the result is empty or null, nothing is shown and the
			// screen stays open.
			if(responseException != null){
				showToast(activity, responseException.getMessage());
			}else if(!StringUtils.isEmpty(result)){
				showToast(activity, result);
				activity.finish();
			}
		}
	}
	

}
