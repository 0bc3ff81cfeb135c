package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AppInfoEntity;
import com.draroren.cxb.utils.ViewHolder;

import java.util.List;

/**
 * 导航用的地图应用列表:图标和名称
 */
public class AppListAdapter extends BaseAdapter {

	private Context context;
	private List<AppInfoEntity> appList;

	public AppListAdapter(Context context) {
		this.context = context;
	}

	public void setAppList(List<AppInfoEntity> appList) {
		this.appList = appList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList == null ? null : appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item_layout, null);
		}
		AppInfoEntity entity = appList.get(position);
		ImageView icon = ViewHolder.get(convertView, R.id.app_ico);
		TextView name = ViewHolder.get(convertView, R.id.app_name);
		icon.setImageDrawable(entity.getAppIcon());
		name.setText(entity.getAppName());
		return convertView;
	}
}
