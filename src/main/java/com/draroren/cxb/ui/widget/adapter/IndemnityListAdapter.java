/*
 * Lists TelEntity entries, each a name and a phone number, in recycled
 * one_key_indemnity_list_item_layout rows. Tapping a row's call_me area asks the hosting
 * BaseActivity to place the call. When the current user's uuid is non-empty, the tap also saves
 * that entry's name and phone in the "user_info" shared preferences. The constructor's Context is
 * therefore cast to BaseActivity on every tap. setData keeps the caller's list object without
 * copying it, and clear empties that same object.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.TelEntity;
import com.draroren.cxb.ui.view.BaseActivity;
import com.draroren.cxb.utils.StringUtils;
import com.draroren.cxb.utils.ViewHolder;

import java.util.List;

public class IndemnityListAdapter extends BaseAdapter {

	private Context thisContext;
	private LayoutInflater mInflater;
	private List<TelEntity> thisListEntity;

	public IndemnityListAdapter(Context context) {
		this.thisContext = context;
		// The inflater is fetched once here and reused for every row that needs inflating.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return thisListEntity != null ? thisListEntity.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return thisListEntity != null ? thisListEntity.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout) mInflater.inflate(
					R.layout.one_key_indemnity_list_item_layout, null);
		}
		TextView insurance_company_text = ViewHolder.get(convertView,
				R.id.insurance_company_text);
		TextView Telephone_text = ViewHolder.get(convertView,
				R.id.Telephone_text);
		LinearLayout call_me = ViewHolder.get(convertView, R.id.call_me);

		// Prefixing "" turns the value into a String, so a null name or tel is shown as the text
		// "null".
		insurance_company_text.setText("" + thisListEntity.get(position).getName());
		Telephone_text.setText("" + thisListEntity.get(position).getTel());
	
		
		// A fresh listener is set on every bind so the captured position always matches the row
		// this recycled view currently shows.
		call_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((BaseActivity) thisContext).call(""
						+ thisListEntity.get(position).getTel());
				// Preferences are written only when getUserInfo().getUuid() is non-empty; the call
				// itself is placed either way.
				if (!StringUtils.isEmpty(((BaseActivity) thisContext)
						.getUserInfo().getUuid())) {
					SharedPreferences spf = thisContext.getSharedPreferences(
							"user_info", Context.MODE_PRIVATE);
					// Name and phone are stored by two separate edit()/commit() pairs, each
					// written synchronously before the next begins.
					spf.edit()
							.putString("insurance_company_name",
									thisListEntity.get(position).getName())
							.commit();
					spf.edit()
							.putString("insurance_company_tel",
									thisListEntity.get(position).getTel())
							.commit();
				}
			}
		});

		return convertView;
	}

	public void setData(List<TelEntity> data) {
		this.thisListEntity = data;
		notifyDataSetChanged();
	}

	public void clear() {
		thisListEntity.clear();
		notifyDataSetChanged();
	}

}
