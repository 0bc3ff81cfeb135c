package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 报名某活动的人:姓名和电话
 */
public class ShowPartakeAdapter extends BasicAdapter<UserEntity> {

	private Context context;

	public ShowPartakeAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserEntity user = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_check_partake, parent, false);
		}
		TextView name = ViewHolder.get(convertView, R.id.partake_name);
		TextView tel = ViewHolder.get(convertView, R.id.partake_tel);
		name.setText(user.getRealname());
		tel.setText(user.getTel());
		return convertView;
	}
}
