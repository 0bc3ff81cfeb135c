/*
 * Lists AppInfoEntity rows: setAppList hands the list to the inherited setList, and getView reuses
 * or inflates app_list_item_layout, then fills in the icon drawable and the app name.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AppInfoEntity;
import com.draroren.cxb.utils.ViewHolder;

import java.util.List;

/**
 * 导航用的地图应用列表:图标和名称
 */
public class AppListAdapter extends BasicAdapter<AppInfoEntity> {

	private Context context;

	public AppListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public void setAppList(List<AppInfoEntity> appList) {
		setList(appList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent the layout root's own layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item_layout, null);
		}
		AppInfoEntity entity = list.get(position);
		ImageView icon = ViewHolder.get(convertView, R.id.app_ico);
		TextView name = ViewHolder.get(convertView, R.id.app_name);
		icon.setImageDrawable(entity.getAppIcon());
		name.setText(entity.getAppName());
		return convertView;
	}
}
