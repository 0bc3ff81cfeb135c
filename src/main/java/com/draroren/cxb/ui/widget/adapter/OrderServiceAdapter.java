/*
 * Shows OrderServiceEntity rows in item_order_service_list: an image, the appointment time, total
 * price, title, maintenance brand, car type and maintenance type. Each text line carries a fixed
 * Chinese label in front of the entity value. Rows are recycled through convertView, subviews are
 * looked up with ViewHolder.get, and the image is loaded through BasicAdapter.showImageView.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.utils.ViewHolder;

public class OrderServiceAdapter extends BasicAdapter<OrderServiceEntity> {
	
	private Context context;

	public OrderServiceAdapter(Context context) {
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
		// getCount reports 0 for a null or empty list. In normal list-view use, getView therefore
		// only runs when the guard below assigns the entity.
		OrderServiceEntity entity = null;

		if (list != null && list.size() > 0)
			entity = list.get(position);

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_service_list, null);

		ImageView img = ViewHolder.get(convertView, R.id.img_order_service);
		TextView time_order_service = ViewHolder.get(convertView,R.id.time_order_service);
		TextView price_order_service = ViewHolder.get(convertView,R.id.price_order_service);
		TextView title_order_service = ViewHolder.get(convertView,R.id.title_order_service);
		TextView carname_order_service = ViewHolder.get(convertView,R.id.carname_order_service);
		TextView cartype_order_service = ViewHolder.get(convertView,R.id.cartype_order_service);
		TextView baoyang_type_order_service = ViewHolder.get(convertView,R.id.baoyang_type_order_service);
		
		showImageView(entity.getImg(), img);
		// Labels are joined directly to the raw values, e.g. a total of 300 shows "总价：300元".
		time_order_service.setText("预约时间："+entity.getContract_date());
		price_order_service.setText("总价："+entity.getTotal()+"元");
		title_order_service.setText(entity.getTitle());
		carname_order_service.setText("保养品牌："+entity.getCar_brand_name());
		cartype_order_service.setText("保养车型："+entity.getCar_type());
		baoyang_type_order_service.setText("保养类型："+entity.getBy_type());

		return convertView;
	}

}
