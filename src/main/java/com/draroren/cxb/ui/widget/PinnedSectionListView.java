package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List view whose section header rows stay pinned at the top while their section scrolls: the
 * pinned-section-listview library's view under the name the app uses. The adapter tells which
 * view types are headers.
 */
public class PinnedSectionListView extends
		de.halfbit.pinnedsection.PinnedSectionListView {

	/**
	 * Only the XML constructor is declared, so this view cannot be built in code from a Context
	 * alone.
	 */
	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** An adapter for this list: isItemViewTypePinned(viewType) is true for header rows. */
	public interface PinnedSectionListAdapter extends
			de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter {
	}
}
