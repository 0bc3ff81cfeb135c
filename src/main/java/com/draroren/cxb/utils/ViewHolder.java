package com.draroren.cxb.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存:把找到的子控件记在行视图的tag里,下次直接取
 */
public class ViewHolder {

	private SparseArray<View> views = new SparseArray<View>();

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		ViewHolder holder;
		// Any other tag already on the row is replaced by the holder.
		if (convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView.setTag(holder);
		}
		View child = holder.views.get(id);
		// A null lookup is stored but tested again, so a missing id is searched on every call.
		if (child == null) {
			child = convertView.findViewById(id);
			holder.views.put(id, child);
		}
		// The cast is unchecked; a wrong T fails only where the caller uses the result.
		return (T) child;
	}
}
