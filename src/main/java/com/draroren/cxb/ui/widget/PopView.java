package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 单列筛选
 * <p>
 * One column of choices; type 1 holds the wash coupon lists' orders, whose positions the lists
 * send as the sort type (0 = the default order). A choice reports its position and text.
 */
public class PopView extends LinearLayout {

	public interface OnSelectListener {
		void getValue(View view, int position, String showText);
	}

	/** 洗车券排序，下标即sort_type */
	private static final String[] SORT_TYPES = { "默认筛选", "离我最近", "价格最低", "评分最高", "评价最多" };

	private OnSelectListener mOnSelectListener;

	public PopView(Context context, int type) {
		super(context);
		// Any type other than 1 gets an empty list, so nothing can be chosen.
		final String[] items = type == 1 ? SORT_TYPES : new String[0];
		ListView listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// position is the index into SORT_TYPES, and that index is the sort_type.
					mOnSelectListener.getValue(PopView.this, position, items[position]);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
