package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.FaultLightEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 故障灯网格:每格一个灯的名称
 */
public class FaultLightGridAdapter extends BasicAdapter<FaultLightEntity> {

	private Context context;

	public FaultLightGridAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_faultlight_grid, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.ItemText);
		name.setText(list.get(position).getName());
		return convertView;
	}
}
