/*
 * Binds each path in the list to a grid cell. getView loads its thumbnail through ImageManager2
 * and sets the cell's toggle from selectedDataList, and the adapter itself is every toggle's click
 * listener. The adapter never changes selectedDataList; the listener gets the new checked state
 * and must update the selection itself.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.draroren.cxb.R;
import com.draroren.cxb.utils.ImageManager2;
import com.draroren.cxb.utils.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 相册网格:每格一张本地图片的缩略图,上面盖一个选中开关;已选的路径(selectedDataList)显示为选中。
 * 点击开关时把开关、位置、路径和新的选中状态交给OnItemClickListener
 */
public class AlbumGridViewAdapter extends BasicAdapter<String> implements View.OnClickListener {

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, String path,
				boolean isChecked);
	}

	private Context context;
	private ArrayList<String> selectedDataList;
	private OnItemClickListener onItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<String> dataList,
			ArrayList<String> selectedDataList) {
		super(context);
		this.context = context;
		// Both lists are stored by reference, so the caller's later changes show on the next bind.
		this.list = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_imageview, parent, false);
		}
		ImageView image = ViewHolder.get(convertView, R.id.image_view);
		ToggleButton toggle = ViewHolder.get(convertView, R.id.toggle_button);
		String path = list.get(position);
		// The position stored here tells onClick which cell was hit; rebinding a recycled cell
		// overwrites it.
		toggle.setTag(position);
		// Set on every bind so a recycled toggle does not keep another cell's state.
		toggle.setChecked(selectedDataList.contains(path));
		toggle.setOnClickListener(this);
		try {
			ImageManager2.from(context).displayImage(image, path,
					R.drawable.camera_default, 100, 100);
		} catch (IOException e) {
			// 文件已不在:保留默认图
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ToggleButton toggle = (ToggleButton) v;
		int position = (Integer) toggle.getTag();
		if (onItemClickListener != null) {
			// When the click listener runs, isChecked already holds the toggled value.
			onItemClickListener.onItemClick(toggle, position,
					list.get(position), toggle.isChecked());
		}
	}
}
