package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.DriverEntity;

/**
 * 代驾司机列表:每个司机一行(DriverEntity还没有字段,行里只有默认的头像和文字)
 */
public class DriverListAdapter extends BasicAdapter<DriverEntity> {

	private Context context;

	public DriverListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.driver_list_item, null);
		}
		return convertView;
	}
}
