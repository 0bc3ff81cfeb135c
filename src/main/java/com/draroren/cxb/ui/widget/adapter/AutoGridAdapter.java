package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AutoChildEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 保养套餐格子:每格一个套餐名称,选中的一格高亮
 */
public class AutoGridAdapter extends BasicAdapter<AutoChildEntity> {

	private Context context;

	public AutoGridAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_grid_item, parent, false);
		}
		TextView tv = ViewHolder.get(convertView, R.id.tv);
		tv.setText(list.get(position).getName());
		tv.setActivated(list.get(position).isChecked());
		return convertView;
	}
}
