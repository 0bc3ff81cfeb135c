package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.DrawbackReasonEntity;
import com.draroren.cxb.utils.ViewHolder;

/**
 * 退款原因列表:每行一个原因和勾选框,勾选直接记在该原因的实体上
 */
public class DrawbackReasonAdapter extends BasicAdapter<DrawbackReasonEntity> {

	private Context context;

	public DrawbackReasonAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.drawback_reason_item, null);
		}
		final DrawbackReasonEntity entity = list.get(position);
		TextView reason = ViewHolder.get(convertView, R.id.drawback_reason);
		CheckBox check = ViewHolder.get(convertView, R.id.drawback_check);

		reason.setText(entity.getName());
		// The listener is dropped first so a reused row does not write its old state into this entity.
		check.setOnCheckedChangeListener(null);
		check.setChecked(entity.getChecked());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				entity.setChecked(isChecked);
			}
		});
		return convertView;
	}
}
