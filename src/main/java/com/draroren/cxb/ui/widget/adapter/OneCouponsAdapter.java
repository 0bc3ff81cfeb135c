/*
 * Binds CarWashCouponsEntity items into recycled one_couponse_item_layout rows. Each row shows an
 * image, title, summary, discounted and original price, score, comment count and distance. The
 * original price is drawn struck through, and the hengxian image is visible on the first row only.
 * The unit suffixes 分, 人 and km are appended to the raw entity values.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CarWashCouponsEntity;
import com.draroren.cxb.utils.ViewHolder;

public class OneCouponsAdapter extends BasicAdapter<CarWashCouponsEntity> {

	private Context context;

	public OneCouponsAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.one_couponse_item_layout, null);
		}
		// The entity is read after the view is ready; getCount returns 0 for a null list, so a
		// list view does not reach this call without data.
		CarWashCouponsEntity entity = list.get(position);

		ImageView hengxian = ViewHolder.get(convertView, R.id.hengxian);
		ImageView image = ViewHolder.get(convertView, R.id.wash_car_image);
		TextView washCarName = ViewHolder
				.get(convertView, R.id.wash_car_name);
		TextView distance = ViewHolder.get(convertView, R.id.distance);
		TextView content = ViewHolder.get(convertView, R.id.content);
		TextView presentPrice = ViewHolder
				.get(convertView, R.id.present_price);
		TextView originalPrice = ViewHolder.get(convertView,
				R.id.original_price);
		// setFlags replaces every paint flag with STRIKE_THRU_TEXT_FLAG alone. Repeating it on a
		// recycled view changes nothing further.
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		TextView score = ViewHolder.get(convertView, R.id.score);
		TextView customerNum = ViewHolder.get(convertView, R.id.customer_num);

		showImageView(entity.getImage(), image);
		washCarName.setText(entity.getTitle());
		content.setText(entity.getSummary());
		presentPrice.setText(entity.getDicountPrice());
		originalPrice.setText(entity.getNormalPrice());
		// Values are concatenated as they are. An average of 4.5 shows "4.5分", 12 comments show
		// "12人", and a distance of 3.2 shows "3.2km".
		score.setText(entity.getAverageNum() + "分");
		customerNum.setText(entity.getCommentTotal() + "人");
		distance.setText(entity.getDistance() + "km");

		// Both branches set visibility, because a view recycled from row 0 would otherwise keep
		// the divider visible on a later row.
		if (position != 0) {
			hengxian.setVisibility(View.GONE);
		} else {
			hengxian.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
