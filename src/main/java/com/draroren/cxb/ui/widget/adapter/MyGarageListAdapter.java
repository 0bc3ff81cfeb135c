/*
 * Renders CarEntity rows for a garage list and forwards taps to one onCarItemClickListener as
 * (index, action) pairs. getView recycles rows and writes the current position into the tag of
 * each clickable view. The shared clickListener and itemClick read that tag back to report which
 * car was hit. The editable flag, changed by setEditable and cancalEditable, controls whether each
 * row's edit button shows, and both calls refresh the list. A listener must be registered before
 * any tap is handled.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.utils.ViewHolder;

public class MyGarageListAdapter extends BasicAdapter<CarEntity> {

	private Context context;
	// 是否可以编辑，是否显示编辑按钮
	private boolean editable;

	/**
	 * The single receiver for all three click kinds; the listeners below call it without a null
	 * check.
	 */
	private onCarItemClickListener onCarClick;

	public MyGarageListAdapter(Context context) {
		super(context);
		this.context = context;
		editable = false;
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
					R.layout.my_garage_item_layout, null);
		}

		RelativeLayout clickArea = ViewHolder.get(convertView,
				R.id.carinfo_clickarea);
		// The tag is rewritten on every bind, so a recycled view reports the position it shows
		// now, not the one it was first inflated for.
		clickArea.setTag(position);
		clickArea.setClickable(true);
		clickArea.setOnClickListener(itemClick);

		ImageButton defaultBtn = ViewHolder.get(convertView,
				R.id.default_checked);
		defaultBtn.setTag(position);
		defaultBtn.setOnClickListener(clickListener);

		// Both branches set a drawable because a recycled view may still carry the other state
		// from an earlier row.
		if (list.get(position).isDefault()) {
			defaultBtn.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pay_checked));
		} else {
			defaultBtn.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pay_normal));
		}

		ImageButton editBtn = ViewHolder.get(convertView, R.id.edit_btn);
		editBtn.setOnClickListener(clickListener);
		editBtn.setTag(position);

		// INVISIBLE, unlike GONE, keeps the button's space, so toggling edit mode does not move
		// the rest of the row.
		if (!editable)
			editBtn.setVisibility(View.INVISIBLE);
		else
			editBtn.setVisibility(View.VISIBLE);

		ImageView imageView = ViewHolder.get(convertView, R.id.car_logo);
		showImageView(list.get(position).getCarBrandImage(), imageView);

		TextView carPlate = ViewHolder.get(convertView, R.id.car_plate);
		// A null or empty plate is shown as 暂无.
		if (list.get(position).getPlate() != null
				&& !list.get(position).getPlate().toString().equals("")) {
			carPlate.setText(list.get(position).getPlate().toString());
		} else {
			carPlate.setText("暂无");
		}

		TextView model = ViewHolder.get(convertView, R.id.car_model);

		// 提示重名
		String Series = list.get(position).getCarSeriesName();
		String Brand = list.get(position).getCarBrandName();
		// If the series name already contains the brand, that brand text is replaced by a tab, so
		// it is printed only once. For example, brand "Audi" with series "Audi A4" gives "Audi\t
		// A4". Otherwise brand and series are joined by a tab.
		if (Series.contains(Brand)) {
			String Model = Brand + Series.replace(Brand, "\t");
			model.setText(Model);
		} else {
			String Model = Brand + "\t" + Series;
			model.setText(Model);
		}

		return convertView;
	}

	/**
	 * Shared by the default and edit buttons. The view id picks the action code: -1 to set as
	 * default, 1 to edit.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.default_checked) {
				int index = (Integer) v.getTag();
				onCarClick.onCarItemClick(index, -1);
			} else if (v.getId() == R.id.edit_btn) {
				int index = (Integer) v.getTag();
				onCarClick.onCarItemClick(index, 1);
			}
		}
	};

	/**
	 * A click on the whole info area reports action 0 with the tagged position.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.carinfo_clickarea) {
				int index = (Integer) v.getTag();
				onCarClick.onCarItemClick(index, 0);
			}
		}
	};

	/**
	 * Both toggles only flip the flag and call notifyDataSetChanged; the visible rows then rebind
	 * and pick up the new button visibility.
	 */
	public void setEditable() {
		editable = true;
		notifyDataSetChanged();
	}

	public void cancalEditable() {
		editable = false;
		notifyDataSetChanged();
	}

	public void setOnCarItemClickListener(onCarItemClickListener listener) {
		onCarClick = listener;
	}

	public interface onCarItemClickListener {
		/**
		 * 
		 * @param index
		 *            :点击的车辆在列表里的index
		 * @param action
		 *            :-1：设为默认；0：整体区域被点击；1：点击编辑按钮
		 */
		public void onCarItemClick(int index, int action);
	}

}
