/*
 * Keeps a RadioGroup of tabs and a ViewPager in step, with ids[i] being the tab for page i. Each
 * ColumnTabs instance is both the group's checked-change listener and the pager's page listener.
 * Checking a tab moves the pager to the matching index, and selecting a page checks the matching
 * tab. The bind overload that takes names creates the tabs first and then calls the overload that
 * takes ids.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draroren.cxb.R;

import java.util.List;

/**
 * 一排RadioGroup标签与ViewPager的页一一对应:点标签翻到对应页,滑到某页选中对应标签
 */
public class ColumnTabs implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private final RadioGroup group;
	private final ViewPager pager;
	private final int[] ids;

	private ColumnTabs(RadioGroup group, ViewPager pager, int[] ids) {
		this.group = group;
		this.pager = pager;
		this.ids = ids;
	}

	/**
	 * 每个名字加一个标签(id为位置+1),再与pager绑定。
	 * 标签平分一行;放在HorizontalScrollView里时按字宽排开
	 */
	public static void bind(Context context, RadioGroup group, ViewPager pager, List<String> names,
			PagerAdapter adapter) {
		// Inside a HorizontalScrollView, tabs get wrap_content width and side padding. Otherwise
		// width 0 with weight 1 shares the row equally.
		boolean scroll = group.getParent() instanceof HorizontalScrollView;
		int[] ids = new int[names.size()];
		for (int i = 0; i < names.size(); i++) {
			RadioButton tab = new RadioButton(context);
			// Tab i gets id i+1, so a tab's id is always one more than its page index.
			ids[i] = i + 1;
			tab.setId(ids[i]);
			tab.setText(names.get(i));
			tab.setGravity(Gravity.CENTER);
			if (scroll) {
				tab.setPadding(24, 0, 24, 0);
			}
			tab.setButtonDrawable(android.R.color.transparent);
			tab.setTextColor(context.getResources().getColorStateList(R.color.tab_text_color));
			group.addView(tab, scroll ? new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT) : new RadioGroup.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		bind(group, pager, ids, adapter);
	}

	/**
	 * 布局里已有的标签(ids按页的顺序)与pager绑定,选中第一个
	 */
	public static void bind(RadioGroup group, ViewPager pager, int[] ids, PagerAdapter adapter) {
		ColumnTabs tabs = new ColumnTabs(group, pager, ids);
		// The listeners are attached before check(ids[0]), so that first check also moves the
		// pager to page 0.
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(tabs);
		group.setOnCheckedChangeListener(tabs);
		if (ids.length > 0) {
			group.check(ids[0]);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == checkedId) {
				// An id that is not in ids leaves the pager where it is.
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Requires the adapter to have no more pages than ids, because position indexes ids
		// directly.
		group.check(ids[position]);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
