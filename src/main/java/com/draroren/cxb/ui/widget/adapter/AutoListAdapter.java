package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 4S店列表:店铺图片、名称和简介
 */
public class AutoListAdapter extends BasicAdapter<AutoEntity> {

	private Context context;

	public AutoListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_list_item_layout, null);
		}
		AutoEntity entity = list.get(position);
		ImageView img = ViewHolder.get(convertView, R.id.auto_img);
		TextView name = ViewHolder.get(convertView, R.id.auto_name);
		TextView introduction = ViewHolder.get(convertView, R.id.auto_introduction);
		showImageView(entity.getImg(), img);
		name.setText(entity.getName());
		introduction.setText(entity.getIntroduction());
		return convertView;
	}
}
