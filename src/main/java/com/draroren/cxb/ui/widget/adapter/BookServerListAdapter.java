/*
 * Expandable list adapter for choosing booking services. Each group is a service with a checkbox
 * meaning the customer already has parts. Each child is a part shown with a checked or unchecked
 * icon, its name and price times count. Toggling a group checkbox writes isHavepj on the entity
 * and calls change() on the owning BookServerFragment. The adapter works directly on the list
 * given to setData, which getData returns and clearData empties.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ServerChildEntity;
import com.draroren.cxb.core.entity.ServerEntity;
import com.draroren.cxb.ui.view.BookServerFragment;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.ViewHolder;

import java.util.List;

public class BookServerListAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "MainTenanceListAdapter";
	private LayoutInflater inflater = null;
	/**
	 * Stored by reference from setData, not copied; clearData empties this same list, so the
	 * caller's list is emptied too.
	 */
	private List<ServerEntity> parentListEntity;
	private Context context;
	private BookServerFragment fragment;

	public BookServerListAdapter(Context context, BookServerFragment fragment) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.fragment = fragment;

	}

	@Override
	public int getGroupCount() {
		return parentListEntity != null ? parentListEntity.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// A service with no child list reports zero children rather than throwing.
		if (parentListEntity.get(groupPosition).getChildList() == null) {
			Log.i(parentListEntity.size() + "");
			count = 0;
		} else {
			count = parentListEntity.get(groupPosition).getChildList().size();
		}
		return count;
	}

	@Override
	public ServerEntity getGroup(int groupPosition) {
		return parentListEntity != null ? parentListEntity.get(groupPosition)
				: null;
	}

	@Override
	public ServerChildEntity getChild(int groupPosition, int childPosition) {
		return parentListEntity.get(groupPosition).getChildList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which shift when the data changes, so hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ServerEntity entity = parentListEntity.get(groupPosition);
		ViewHolder holder = new ViewHolder();
		// A recycled group row is reused when one is given; only a missing row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bookl_server_parent,
					null);
		}
		TextView parent_title = (TextView) convertView
				.findViewById(R.id.bs_p_title);
		CheckBox parent_cb = (CheckBox) convertView.findViewById(R.id.bs_p_cb);
		// A recycled row's listener belongs to its old entity, so it is dropped before the checkbox
		// is set from this entity; the new listener is attached after.
		parent_cb.setOnCheckedChangeListener(null);
		parent_cb.setChecked(entity.isHavepj());
		parent_title.setText(entity.getName());
		parent_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.i("-------change");
						// Writes the new state into the entity the list holds, then calls change()
						// on the owning fragment.
						entity.setHavepj(isChecked);
						fragment.change();
					}
				});
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ServerChildEntity entity = getChild(groupPosition, childPosition);
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_bookl_server_child,
					null);
		}
		RelativeLayout layout = ViewHolder.get(convertView,
				R.id.bt_bs_child);
		TextView c_title = ViewHolder.get(convertView, R.id.bs_c_title);
		TextView c_price = ViewHolder.get(convertView,
				R.id.bs_c_price);
		ImageView c_check = ViewHolder.get(convertView,
				R.id.img_check);
		// The icon is set from the entity on every bind, so a recycled row never keeps the
		// previous child's icon.
		if (entity.isChecked()) {
			c_check.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ico_checked));
		} else {
			c_check.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ico_unchecked));
		}
		c_title.setText(entity.getName());

		// Shows the unit price and then the count: price 30 with num 2 reads 30元*2.
		c_price.setText(entity.getPrice() + "元" + "*" + entity.getNum());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so the list delivers child clicks to its click listener.
		return true;
	}

	public void setData(List<ServerEntity> data) {
		this.parentListEntity = data;
		// Redraws groups and children from the new list.
		notifyDataSetChanged();
	}

	public void clearData() {
		if (parentListEntity != null && parentListEntity.size() > 0) {
			// removeAll with the list itself as the argument empties it in place; an empty or
			// unset list is skipped.
			parentListEntity.removeAll(parentListEntity);
		}
		notifyDataSetChanged();
	}

	public List<ServerEntity> getData() {
		return parentListEntity;
	}
}
