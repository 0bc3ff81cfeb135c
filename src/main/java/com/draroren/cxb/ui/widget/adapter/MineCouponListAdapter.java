/*
 * Shows CouponEntity items, one item_minecoupon_list row each, with an image, title, optional
 * final price and summary. getView inflates a new row on every call instead of reusing
 * convertView, so one row's visibility changes never carry over to another. Image loading is
 * handled by BasicAdapter.showImageView.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.utils.StringUtils;
import com.draroren.cxb.utils.ViewHolder;

public class MineCouponListAdapter extends BasicAdapter<CouponEntity> {

	private Context context;

	public MineCouponListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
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
		CouponEntity entity = list.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_minecoupon_list, null);
		ImageView img = ViewHolder.get(view, R.id.img);
		TextView title = ViewHolder.get(view, R.id.title);
		TextView final_price = ViewHolder.get(view, R.id.final_price);
		TextView summary = ViewHolder.get(view, R.id.summary);

		showImageView(entity.getImg(), img);
		title.setText(entity.getTitle());
		// An empty final price hides its field. Because each row is newly inflated, the else
		// branch does not need to restore visibility.
		if (StringUtils.isEmpty(entity.getFinal_price())) {
			final_price.setVisibility(View.GONE);
		} else {
			final_price.setText(entity.getFinal_price());
		}
		summary.setText(entity.getSummary());
		return view;
	}

}
