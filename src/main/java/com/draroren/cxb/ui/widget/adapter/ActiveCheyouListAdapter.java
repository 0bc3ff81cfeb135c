/*
 * List adapter that renders each activity entity as a card with a picture, title, organizer,
 * address, start time and sign-up count. Each getView call inflates a fresh row and sizes the
 * picture to half the screen width in height. It then fills the labelled text fields from the
 * entity at that position.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.utils.ViewHolder;

public class ActiveCheyouListAdapter extends BasicAdapter<ActiveTepyEntity> {

	private Context context;

	public ActiveCheyouListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// An unset list gives an empty list view rather than a crash.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActiveTepyEntity entity = list.get(position);
		// A new row is inflated on every call and convertView is not reused, so the ViewHolder
		// lookups always run against a fresh view.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_carfriendactive_list, null);

		ImageView img = ViewHolder.get(convertView, R.id.img);
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView fqr = ViewHolder.get(convertView, R.id.fqr);
		TextView add = ViewHolder.get(convertView, R.id.add);
		TextView r_start_date = ViewHolder.get(convertView, R.id.r_start_date);
		TextView r = ViewHolder.get(convertView, R.id.r);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The picture is half as tall as the screen is wide: a 1080-pixel-wide screen gives a
		// 540-pixel-tall image. The context must be an Activity for the cast above.
		int height = dm.widthPixels / 2;
		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
		showImageView(entity.getImg(), img);
		title.setText(entity.getTitle());
		fqr.setText("发起人：" + entity.getFqr());
		add.setText("地址：" + entity.getAdd());
		r_start_date.setText("活动时间：" + entity.getTime_start());
		r.setText("已报人数：" + entity.getR());
		return convertView;
	}
}
