/*
 * Lets the user pick up to four images from the device's external image store and sends their
 * paths back to the caller. A background task fills dataList with every image path for the grid.
 * Chosen paths live both in selectedDataList and in hashMap, which ties each path to its thumbnail
 * in the horizontal strip. Every removal goes through removePath, which also updates the count
 * label. The send button returns the list under "dataList" with result code 2 and finishes.
 */
package com.draroren.cxb.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draroren.cxb.R;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.adapter.AlbumGridViewAdapter;
import com.draroren.cxb.utils.ImageManager2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumFragment extends BaseFragment {

	private GridView gridView;
	private ProgressBar progressBar;
	private AlbumGridViewAdapter gridImageAdapter;

	private LinearLayout selectedImageLayout;
	private HorizontalScrollView scrollview;
	private TextView txtPhotoNum;
	private TextView sendButton;
	private Cursor cursor;
	private int columnIndex;
	private ArrayList<String> selectedDataList;
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Maps a path to its strip thumbnail; removePath tests membership here, not in
	 * selectedDataList.
	 */
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
	private ResponseException responseException;
	private Activity activity;

	// 缩略图列表
	String[] projection = { MediaStore.Images.Thumbnails._ID };

	public AlbumFragment() {
		
	}

	public AlbumFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.album_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getValue();
		init();
		setTitle("选择照片");
		setLeftBtnVisible();
		initListener();
	}

	private void getValue() {
		// Paths the caller already chose come in under "dataList"; a missing extra starts an empty
		// selection.
		selectedDataList = activity.getIntent().getStringArrayListExtra(
				"dataList");
		if (selectedDataList == null) {
			selectedDataList = new ArrayList<String>();
		}
	}

	private void init() {
		View view = getView();

		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		gridView = (GridView) view.findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(activity, dataList,
				selectedDataList);
		gridView.setAdapter(gridImageAdapter);
		// txtPhotoNum must be found before initSelectImage, which writes the count. refreshData
		// only starts the async load, so the grid fills later.
		txtPhotoNum = (TextView) view.findViewById(R.id.picture_num);
		refreshData();

		selectedImageLayout = (LinearLayout) view
				.findViewById(R.id.selected_image_layout);
		sendButton = (TextView) view.findViewById(R.id.send);
		scrollview = (HorizontalScrollView) view.findViewById(R.id.scrollview);
		initSelectImage();

	}

	private void initSelectImage() {
		// Builds a strip thumbnail for each preselected path and registers it in hashMap, so later
		// toggles treat the path as chosen. A failed image load only shows a toast, and the
		// thumbnail stays. Tapping a thumbnail removes the path and redraws the grid.
		if (selectedDataList != null) {
			for (final String path : selectedDataList) {
				ImageView imageView = (ImageView) LayoutInflater.from(activity)
						.inflate(R.layout.choose_imageview,
								selectedImageLayout, false);
				selectedImageLayout.addView(imageView);
				hashMap.put(path, imageView);

				try {
					ImageManager2.from(activity).displayImage(imageView, path,
							R.drawable.camera_default,
							100,
							100);
				} catch (IOException e) {
					responseException = new ResponseException(e);
					showToast(activity,responseException.getMessage());
				}

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removePath(path);
						gridImageAdapter.notifyDataSetChanged();
					}
				});
			}
			txtPhotoNum.setText("已经添加了" + selectedDataList.size() + "张照片");
		}

	}

	private void initListener() {
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, final String path, boolean isChecked) {
						// The limit is checked before isChecked. With four paths chosen, every
						// toggle is forced off: a path that is one of the four gets removed, so
						// deselection still works, and any other path shows the four-image toast.
						// Example: four chosen, a fifth ticked, and it is unticked with the toast.
						if (selectedDataList.size() >= 4) {
							toggleButton.setChecked(false);
							if (!removePath(path)) {
								Toast.makeText(
										activity,
										"只能选择4张图片",
										Toast.LENGTH_SHORT).show();
							}
							return;
						}

						if (isChecked) {
							// A path already in hashMap is skipped, so a repeated check adds no
							// second thumbnail.
							if (!hashMap.containsKey(path)) {
								ImageView imageView = (ImageView) LayoutInflater
										.from(activity).inflate(
												R.layout.choose_imageview,
												selectedImageLayout, false);
								selectedImageLayout.addView(imageView);
								// The scroll waits 100 ms so the new thumbnail is laid out and the
								// measured width includes it. off is how far the strip's content
								// exceeds the visible width: 500 px of content in a 320 px view
								// scrolls to 180.
								imageView.postDelayed(new Runnable() {

									@Override
									public void run() {
										int off = selectedImageLayout
												.getMeasuredWidth()
												- scrollview.getWidth();
										if (off > 0) {
											scrollview.smoothScrollTo(off, 0);
										}
									}
								}, 100L);
								hashMap.put(path, imageView);
								selectedDataList.add(path);

								try {
									ImageManager2.from(activity).displayImage(
											imageView, path,
											R.drawable.camera_default,
											100,
											100);
								} catch (IOException e) {
									responseException = new ResponseException(
											e);
									showToast(activity,
											responseException.getMessage());
								}
								imageView.setOnClickListener(
				                		new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// Unticks the grid toggle that added this thumbnail
												// before removing its path.
												toggleButton.setChecked(false);
												removePath(path);
											}
										});
								
								txtPhotoNum.setText("已经添加了"
										+ selectedDataList.size() + "张照片");
							}
						} else {
							removePath(path);
						}
					}
				});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ActiveFabuActivity.class);
				Bundle b = new Bundle();
				b.putStringArrayList("dataList", selectedDataList);
				intent.putExtras(b);
				activity.setResult(2, intent);
				activity.finish();
			}
		});
	}

	/**
	 * Returns true only when the path had a thumbnail. It removes the view, the map entry and one
	 * list entry, then refreshes the count, so both stores stay in step.
	 */
	private boolean removePath(String path) {
		// If the path being clicked exists in hashMap, remove the path from
		// hashMap and its imageView
		if (hashMap.containsKey(path)) {
			selectedImageLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(selectedDataList, path);
			// refresh label
			txtPhotoNum.setText("已经添加了" + selectedDataList.size() + "张照片");
			return true;
		}
		return false;
	}

	/**
	 * Removes only the first matching entry; a path listed twice keeps its other copy.
	 */
	private void removeOneData(ArrayList<String> list, String path) {
		int i;
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	private void refreshData() {
		// onPreExecute and onPostExecute run on the main thread and touch views; doInBackground
		// only collects paths.
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {

				ArrayList<String> tmpList = new ArrayList<String>();
				String[] projections = { MediaStore.Images.Media.DATA };
				// Queries the DATA column of all external images with no filter and the default
				// order; a null cursor yields an empty list.
				cursor = activity.managedQuery(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projections, null, null, null);

				if (cursor != null) {
					columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					while (cursor.moveToNext()) {
						// Get image path
						String imagePath = cursor.getString(columnIndex);
						tmpList.add(imagePath);
					}
				}

				return tmpList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> tmpList) {

				// A thumbnail that failed to load was already shown as a toast; it is cleared here,
				// and the gallery list is still shown.
				if (responseException != null) {
					responseException = null;
				}
				// Results are dropped once the activity is finishing. dataList is refilled in
				// place, keeping the same object passed to the adapter's constructor. An empty
				// result shows a toast and still clears the grid.
				if (activity != null && !activity.isFinishing()) {
					if (tmpList.size() == 0) {
						Toast.makeText(activity, "相册中没有照片",
								Toast.LENGTH_LONG).show();
					}
					progressBar.setVisibility(View.GONE);
					dataList.clear();
					dataList.addAll(tmpList);
					gridImageAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

}
