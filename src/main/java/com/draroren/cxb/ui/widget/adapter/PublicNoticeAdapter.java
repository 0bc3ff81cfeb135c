package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.PublicNoticeEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 公告列表:标题和发布时间
 */
public class PublicNoticeAdapter extends BasicAdapter<PublicNoticeEntity> {

	private Context context;

	public PublicNoticeAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.public_notice_list_item, null);
		}
		PublicNoticeEntity entity = list.get(position);
		TextView title = ViewHolder.get(convertView, R.id.p_n_title);
		TextView date = ViewHolder.get(convertView, R.id.p_n_date);
		title.setText(entity.getTitle());
		date.setText(entity.getDate());
		return convertView;
	}
}
