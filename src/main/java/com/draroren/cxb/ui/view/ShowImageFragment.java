/*
 * Shows the image at the intent's "url" in a zoomable PhotoView, finishes the activity when back
 * is tapped, and on the download button runs DownTask. DownTask saves the file through
 * HttpDownloader under "cxb/" with the intent's "name", then picks a toast from the returned code.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.widget.photoview.PhotoView;
import com.draroren.cxb.utils.HttpDownloader;

@SuppressLint("ValidFragment")
public class ShowImageFragment extends BaseFragment {
	private PhotoView photoView;
	private String url; // 图片的url
	private ImageView back;// 返回按钮
	private ImageView down;// 下载按钮
	private String name; // 下载到本地图片的名称
	private Activity activity;
	public ShowImageFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public ShowImageFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		View view = pInflater.inflate(R.layout.showimage, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		photoView = (PhotoView) view.findViewById(R.id.iv_photo);
		// Both the url and the file name come from the hosting activity's intent.
		url = activity.getIntent().getStringExtra("url");
		name = activity.getIntent().getStringExtra("name");
		displayImageView(url, photoView);
		
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		down = (ImageView) view.findViewById(R.id.down);
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is started on every tap, with a wait message shown while it runs.
				new DownTask(activity, "正在下载图片，请稍候。。。", false, true).execute();
			}
		});
	}

	public class DownTask extends BaseTask<Integer> {
		public DownTask(Activity activity, String content, boolean isXuanYunBar,
				boolean disImageView) {
			super(activity, content, isXuanYunBar, disImageView);
		}

		// 下载操作
		@Override
		protected Integer doInBackground(String... params) {
			HttpDownloader httpDownLoader = new HttpDownloader();
			// The returned code picks the toast: 0 saved, 1 already there, -1 failed.
			return httpDownLoader.downfile(url, "cxb/", name);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (responseException != null ) {
				showToast(activity, responseException.getMessage());
			} else if (result == 0) {
				showToast(activity, "下载成功！保存路径为:" + "cxb/" + name);
			} else if (result == 1) {
				showToast(activity, "已有文件！保存路径为:" + "cxb/" + name);
			} else if (result == -1) {
				showToast(activity, "下载失败！");
			}
		}
	}
}
