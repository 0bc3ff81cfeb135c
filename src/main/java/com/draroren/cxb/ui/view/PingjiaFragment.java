/*
 * Review form for one order: the order id comes from the host intent's "id" extra, and the user
 * gives a star rating and text. The right button labelled "确定" submits both through PJTask, but
 * only when the text is not blank. On success the server's reply is shown as a toast and the host
 * activity finishes; on error only the message is shown.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.draroren.cxb.R;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.StringUtils;

@SuppressLint("ValidFragment")
public class PingjiaFragment extends BaseFragment {
	private RatingBar star;
	private EditText ed_content;
	private String order_id;

	private Activity activity;

	public PingjiaFragment() {
	};

	/**
	 * The host activity passed here supplies the "id" extra and is finished after a successful
	 * submit.
	 */
	public PingjiaFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.layout_pj, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setTitle("评价");
		this.setLeftBtnVisible();
		this.initView();
		this.setRightBtnText("确定");
		this.setRightBtnVisible();

	}

	private void initView() {
		// Null when the extra is absent; it is sent as is.
		this.order_id = activity.getIntent().getStringExtra("id");
		this.star = (RatingBar) this.getView().findViewById(R.id.pj_ratingBar);
		this.ed_content = (EditText) this.getView().findViewById(R.id.pj_content);
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// Trimming rejects whitespace-only text, though the untrimmed text is what gets sent.
		if (!StringUtils.isEmpty(ed_content.getText().toString().trim())) {
			PJTask pj = new PJTask(activity, this.getString(R.string.please_wait_a_latter), true, true);
			pj.execute();
		}
		else
			this.showToast(activity, "评价不能为空");

	}

	private class PJTask extends BaseTask<String> {

		public PJTask(Activity activity, String message, boolean cancelable, boolean isShow) {
			super(activity, message, cancelable, isShow);
		}

		@Override
		protected String doInBackground(String... param) {

			// With no manager, null is returned without an error, so onPostExecute takes the
			// success branch with a null result.
			if (manager != null) {
				try {
					return manager.pingjia(getUser().getId(), order_id, star.getRating(), ed_content.getText().toString());
				} catch (ResponseException e) {
					e.printStackTrace();
					responseException = e;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			}
			else {
				// Any reply without an error closes the screen, including an empty or null one.
				showToast(activity, result);
				activity.finish();
			}
		}
	}
}
