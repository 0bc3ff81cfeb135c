/*
 * List adapter that renders each activity entity as a card with a picture, title, address, start
 * time and sign-up count. Each getView call inflates a fresh row, sizes the picture to half the
 * screen width in height, and fills the labelled fields from the entity at that position.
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

public class ActiveXiaobaiListAdapter extends BasicAdapter<ActiveTepyEntity> {

	private Context context;

	public ActiveXiaobaiListAdapter(Context context) {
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
		// convertView is replaced by a new inflation on every call, so rows are never recycled.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_xiaobaiactive_list, null);

		ImageView img = ViewHolder.get(convertView, R.id.img);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The height is half the screen width: 720 pixels wide gives a 360-pixel-tall picture. The
		// context must be an Activity for the cast above.
		int height = dm.widthPixels / 2;
		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView addres = ViewHolder.get(convertView, R.id.addres);
		TextView startDate = ViewHolder.get(convertView, R.id.start_date);
		TextView yibaoming = ViewHolder.get(convertView, R.id.yibaoming);
		showImageView(entity.getImg(), img);
		title.setText(entity.getTitle());
		addres.setText("地址：" + entity.getAdd());
		startDate.setText("活动时间：" + entity.getTime_start());
		yibaoming.setText("已报人数：" + entity.getR());
		return convertView;
	}
}
