package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.DriverEntity;

/**
 * 司机详情列表:显示给它的列表,没有给就是空的
 */
public class DriverDetailAdapter extends BasicAdapter<DriverEntity> {

	private Context context;

	public DriverDetailAdapter(Context context) {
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
