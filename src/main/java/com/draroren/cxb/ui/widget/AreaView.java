/*
 * Two lists from the view_double layout. The left list is filled once in the constructor from
 * AreaDbHelper, with 全城 in front. The right list is rebuilt each time a left entry is tapped.
 * Tapping position 0 on the left reports at once and empties the right list. Any other position p
 * fills the right list with area p-1's own name followed by its districts, and waits for a tap
 * there. districtNames is the adapter's backing list, so it is changed in place and then followed
 * by notifyDataSetChanged.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.db.AreaDbHelper;
import com.draroren.cxb.core.entity.AreaEntity;
import com.draroren.cxb.core.entity.DistrictEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域筛选
 * <p>
 * Left: 全城 and the city's areas as AreaDbHelper stored them; right: the chosen area, then its
 * districts. Choosing 全城 or a right-hand entry reports that name to the listener.
 */
public class AreaView extends LinearLayout {

	public interface OnAreaSelectListener {
		void getValue(View view, String areaName);
	}

	private OnAreaSelectListener mOnSelectListener;
	private final List<AreaEntity> areaList;
	private final List<String> districtNames = new ArrayList<String>();
	private final ArrayAdapter<String> districtAdapter;

	public AreaView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_double, this, true);
		AreaDbHelper areaDbHelper = new AreaDbHelper(context);
		areaList = areaDbHelper.getAreaList();
		// The helper is closed right after reading, and areaList keeps the list it returned.
		areaDbHelper.close();

		List<String> areaNames = new ArrayList<String>();
		// 全城 takes index 0 and pushes every area down by one, which is why the click handler
		// subtracts 1 to index areaList.
		areaNames.add(context.getString(R.string.all_city));
		for (AreaEntity area : areaList) {
			areaNames.add(area.getName());
		}
		final ListView areaListView = (ListView) findViewById(R.id.listView);
		areaListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, areaNames));
		final ListView districtListView = (ListView) findViewById(R.id.listView2);
		districtAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, districtNames);
		districtListView.setAdapter(districtAdapter);

		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				districtNames.clear();
				if (position == 0) {
					districtAdapter.notifyDataSetChanged();
					select((String) parent.getItemAtPosition(0));
					return;
				}
				// Example: tapping position 3 reads areaList.get(2). Its name is listed first on
				// the right, so the whole area can be chosen as well as a single district.
				AreaEntity area = areaList.get(position - 1);
				districtNames.add(area.getName());
				for (DistrictEntity district : area.getDistrictList()) {
					districtNames.add(district.getName());
				}
				districtAdapter.notifyDataSetChanged();
				// Clears any row highlighted for the previous area, because positions now refer to
				// new names.
				districtListView.clearChoices();
			}
		});
		districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(districtNames.get(position));
			}
		});
	}

	public void setOnSelectListener(OnAreaSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	private void select(String name) {
		if (mOnSelectListener != null) {
			mOnSelectListener.getValue(this, name);
		}
	}
}
