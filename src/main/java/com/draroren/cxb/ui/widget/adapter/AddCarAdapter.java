/*
 * Adapter for a pinned-section car model list. Single capital letters act as section headers and
 * every other string is an entry. Headers report view type 1, which the pinned list pins, and use
 * an index layout; entries use type 0 and an item layout. setList also rebuilds alphaIndexer and
 * sections so a letter can be mapped to its header row.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.widget.PinnedSectionListView;
import com.draroren.cxb.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询车型适配器
 * 
 * 
 */
public class AddCarAdapter extends BasicAdapter<String> implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;
	/**
	 * Holds the capital letters; a list item equal to one of them is treated as a header, not a
	 * car.
	 */
	private List<String> abcd = new ArrayList<String>();

	public AddCarAdapter(Context context) {
		super(context);
		this.context = context;
		char[] abcList = "ABCDEFGHIJKLMNOPQRESTUVWXYZ".toCharArray();
		for (char abc : abcList) {
			abcd.add(String.valueOf(abc));
		}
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
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows, type 1, stay pinned at the top while scrolling.
		return viewType == 1;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		super.getItemViewType(position);
		// A string found in the letter list, such as "B", is a header (type 1); "Benz" is an entry
		// (type 0).
		return abcd.contains(list.get(position)) ? 1 : 0; // 字母项为Header
	}

	@Override
	public void setList(List<String> list) {
		super.setList(list);

		// For ["A","Audi","B","Benz"], alphaIndexer becomes {A=0, B=2} and sections becomes ["A",
		// null, "B", null]. If a letter repeats, the later position replaces the earlier one in
		// alphaIndexer.
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {

			if (abcd.contains(list.get(i))) {
				alphaIndexer.put(list.get(i), i);
				sections[i] = list.get(i);
			}

		}

		notifyDataSetChanged();
	}

	public void setCommonList(List<String> comList) {
		// Replaces the list without rebuilding alphaIndexer or sections and without notifying, so
		// the index still reflects the last setList and the caller must refresh the view.
		list = comList;
	}

	public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	public String[] sections;// 存放存在的汉语拼音首字母

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("getView", position + "");

		if (list != null) {
			// The check must match getItemViewType, so a header row always gets the index layout.
			if (!abcd.contains(list.get(position))) { // 判断是否为字母
				convertView = LayoutInflater.from(context).inflate(
						R.layout.addcar_item_layout, null);
				TextView addcarTV = ViewHolder.get(convertView,
						R.id.addcar_tv);
				addcarTV.setText(list.get(position).toString());
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.addcar_index_layout, null);
				TextView addcarIndexTV = ViewHolder.get(convertView,
						R.id.addcar_index_tv);
				addcarIndexTV.setText(list.get(position).toString());
			}
		}

		return convertView;
	}
}
