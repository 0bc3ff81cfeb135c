/*
 * Feeds a looping banner. getCount reports Integer.MAX_VALUE so the host can keep scrolling, and
 * getView and the click handler map any position back into the data with position % list.size().
 * Each item binds one ViewFlowEntity's image and title, and a tap passes the wrapped index to the
 * registered ImageOnclickListener. setList stores data only when a context exists; otherwise it
 * sets num to 0, which makes the next getCount report an empty list once.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ViewFlowEntity;
import com.draroren.cxb.utils.ViewHolder;

import java.util.List;

public class ViewFlowAdapter extends BasicAdapter<ViewFlowEntity> {

	private Context mContext;
	private ImageOnclickListener imageOnclickListener;
	/**
	 * Any nonzero value means an endless count. 0 marks that setList ran without a context, and
	 * getCount resets it.
	 */
	private int num = 1;

	public ViewFlowAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// When num is 0, the assignment sets it back to 1 and the expression yields 0. That single
		// call reports no items, and every later call reports Integer.MAX_VALUE again.
		return num == 0 ? (num = 1) - 1 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw, unwrapped position rather than an entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewFlowEntity entity = null;

		if (list != null && list.size() > 0)
			entity = list.get(position % list.size());

		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_flow_item, null);

		ImageView image = ViewHolder.get(convertView, R.id.view_flow_img);
		TextView title = ViewHolder.get(convertView, R.id.view_flow_txt);

		// Binding is skipped when no banners are loaded, since entity is still null then.
		if (list != null && list.size() > 0) {
			showImageView(entity.getImgUrl(), image);
			title.setText(entity.getTitle());
			
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also wraps by list size; with no banners there is nothing to open.
				if (list == null || list.size() == 0)
					return;
				int i = position % list.size();
				imageOnclickListener.imageOnclick(i);
			}
		});

		return convertView;
	}

	public void setImageOnclickListener(
			ImageOnclickListener imageOnclickListener) {
		this.imageOnclickListener = imageOnclickListener;
	}

	public interface ImageOnclickListener {
		public void imageOnclick(int i);
	}

	@Override
	public void setList(List<ViewFlowEntity> list) {
		// Without a context the list is not stored at all; only the empty-count marker is set.
		if(mContext != null)
			super.setList(list);
		else 
			num = 0;
	}

}
