/*
 * Fills an item_mineactive_list row from one ActiveTepyEntity: a recycled row is reused, otherwise
 * one is inflated against the parent without attaching it. Image, title, address, time and count
 * come straight from the entity, and its status code string is mapped to a label.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 我发起/报名的活动:图片、标题、地址、时间、已报人数和审核状态
 */
public class ActiveMineListAdapter extends BasicAdapter<ActiveTepyEntity> {

	/** 状态码1-4:待审核、审核失败、审核通过、已取消 */
	private static final String[] STATUS = { "", "待审核", "审核失败", "审核通过", "已取消" };

	private Context context;

	public ActiveMineListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActiveTepyEntity entity = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mineactive_list, parent, false);
		}
		ImageView img = ViewHolder.get(convertView, R.id.img);
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView add = ViewHolder.get(convertView, R.id.add);
		TextView time = ViewHolder.get(convertView, R.id.time);
		TextView r = ViewHolder.get(convertView, R.id.r);
		TextView status = ViewHolder.get(convertView, R.id.activity_status);
		showImageView(entity.getImg(), img);
		title.setText(entity.getTitle());
		add.setText("地址：" + entity.getAdd());
		time.setText(entity.getTime());
		r.setText("已报人数：" + entity.getR());
		String code = entity.getStatus();
		// Only a single digit 1 to 4 passes the regex, so the index stays inside STATUS: "3" shows
		// STATUS[3], while null, "0", "5" or "12" show empty text.
		status.setText(code != null && code.matches("[1-4]") ? STATUS[Integer.parseInt(code)] : "");
		return convertView;
	}
}
