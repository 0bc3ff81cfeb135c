package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.EmergencyEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 一键应急的救援类型网格:图标和名称
 */
public class OneKeyEmergencyAdapter extends BasicAdapter<EmergencyEntity> {

	private Context context;

	public OneKeyEmergencyAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_item, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.ItemImage);
		TextView text = ViewHolder.get(convertView, R.id.ItemText);
		EmergencyEntity entity = list.get(position);
		showImageView(entity.getImgUrl(), image);
		text.setText(entity.getTitle());
		return convertView;
	}
}
