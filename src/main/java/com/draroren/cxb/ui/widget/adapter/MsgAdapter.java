package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.MsgEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 我的消息列表:内容和时间
 */
public class MsgAdapter extends BasicAdapter<MsgEntity> {

	private Context context;

	public MsgAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_item_layout, null);
		}
		TextView content = ViewHolder.get(convertView, R.id.msg_content);
		TextView date = ViewHolder.get(convertView, R.id.msg_date);
		MsgEntity entity = list.get(position);
		content.setText(entity.getContent());
		date.setText(entity.getDate());
		return convertView;
	}
}
