/*
 * Turns a list of CityEntity rows into a pinned-section list with two row kinds. Entities whose
 * type is 0 render as a first-letter header, which the PinnedSectionListView keeps pinned; all
 * others render as a city row. setList stores the data through BasicAdapter, then rebuilds
 * alphaIndexer and sections by scanning for each position where the leading character differs from
 * the previous row's. That index is only meaningful if the list arrives already grouped by that
 * character.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.ui.widget.PinnedSectionListView;
import com.draroren.cxb.utils.StringUtils;
import com.draroren.cxb.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BasicAdapter<CityEntity> implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;

	/**
	 * Keys are the single leading character and values the first position of its run, e.g. rows
	 * starting A, A, B give {A=0, B=2}; setList builds a new map on each call.
	 */
	public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	/**
	 * Has the same length as the list, but only positions where a new letter begins are filled and
	 * the rest stay null, e.g. A, A, B gives [A, null, B].
	 */
	public String[] sections;// 存放存在的汉语拼音首字母

	public CityListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows, whose entity type is 0, stay pinned while scrolling.
		return viewType == 0;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType passes the entity's type through unchanged, so entity types have to stay
		// within 0 and 1 to fit this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);
		return list != null ? list.get(position).getType() : 0;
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
		View view = null;
		// The branch follows the entity's own type rather than its position, so headers can sit
		// anywhere in the list.
		if (list.get(position).getType() == 0) {
			view = LayoutInflater.from(context).inflate(
					R.layout.first_letter_item_layout, null);
			TextView brand = ViewHolder.get(view, R.id.first_letter);
			brand.setText(list.get(position).getCityFirstLetter());
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.city_item_layout, null);
			RelativeLayout locationLayout = ViewHolder.get(view,
					R.id.location_layout);
			TextView cityName = ViewHolder.get(view, R.id.city_name);
			// A city row with an empty name becomes the location entry: location_layout is made
			// visible and the name text is hidden.
			if (StringUtils.isEmpty(list.get(position).getCityName())) {
				locationLayout.setVisibility(RelativeLayout.VISIBLE);
				cityName.setVisibility(TextView.GONE);
			} else {
				cityName.setText(list.get(position).getCityName());
			}
		}
		return view;
	}

	@Override
	public void setList(List<CityEntity> cityList) {
		super.setList(cityList);
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[cityList.size()];

		// Only the first character of each first-letter string is compared. Row 0 is compared with
		// " ", so it opens a section unless its own first character is a space.
		for (int i = 0; i < cityList.size(); i++) {
			Log.i("CityListAdapter", "rentList.get(i).getFristLetter():"
					+ cityList.get(i).getCityFirstLetter());
			// 当前汉语拼音首字母
			String currentStr = cityList.get(i).getCityFirstLetter()
					.substring(0, 1);
			// 上一个汉语拼音首字母，如果不存在为“ ”
			String previewStr = (i - 1) >= 0 ? cityList.get(i - 1)
					.getCityFirstLetter().substring(0, 1) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = cityList.get(i).getCityFirstLetter()
						.substring(0, 1);
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
		notifyDataSetChanged();
	}
}
