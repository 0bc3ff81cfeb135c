package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.PjEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 活动评论列表:评论人头像、名字、时间和内容
 */
public class PjAdapter extends BasicAdapter<PjEntity> {

	private Context context;

	public PjAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pj_item_layout, null);
		}
		PjEntity entity = list.get(position);
		ImageView userPhoto = ViewHolder.get(convertView, R.id.user_photo);
		TextView user = ViewHolder.get(convertView, R.id.pj_user);
		TextView date = ViewHolder.get(convertView, R.id.pj_date);
		TextView content = ViewHolder.get(convertView, R.id.pj_content);

		showImageView(entity.getClientImage(), userPhoto);
		user.setText(entity.getName());
		date.setText(entity.getTime());
		content.setText(entity.getContent());
		return convertView;
	}
}
