/*
 * Shows one ActiveTepyEntity per row from the inherited list: getView reuses a recycled row or
 * inflates item_activetype_list, then writes the item's type into its txt view.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 活动类型列表:每行一个类型名称
 */
public class ActiveListAdapter extends BasicAdapter<ActiveTepyEntity> {

	private Context context;

	public ActiveListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent the layout root's own layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activetype_list, null);
		}
		TextView txt = ViewHolder.get(convertView, R.id.txt);
		txt.setText(list.get(position).getType());
		return convertView;
	}
}
