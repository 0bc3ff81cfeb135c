/*
 * Pull distance lives in layout parameters: the header's stretch is mHeaderBox's height, and the
 * footer's is the bottom margin of its content, so changing them resizes those rows. onTouchEvent
 * grows or shrinks these on each move, shows the ready or normal hint, and on release either
 * starts a refresh or load or springs them back. mPullRefreshing and mPullLoading block a second
 * refresh or load until stopRefresh or stopLoadMore clears them.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.cxb.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表
 * <p>
 * Pulling the first row down past the header's height and letting go starts a refresh; pulling
 * the last row up (or tapping the footer) loads the next page. The owner is told through
 * IXListViewListener and ends each with stopRefresh()/stopLoadMore(). The header is row 0, so
 * list positions are one ahead of the adapter's.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** 手指移动与头部伸出的比例 */
	private static final float PULL_RATIO = 1.8f;
	/** 上拉超过此高度(dp)松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no baseline; the next move uses its own y as the start.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	/** 头部里随手指伸缩的部分(ListView不按0高度测量其行，故不用头部本身) */
	private View mHeaderBox;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Pixel height the layout gives the header content; the header must be pulled past it to
	 * refresh and is held at it while refreshing.
	 */
	private int mHeaderHeight;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderBox = (View) mHeaderContent.getParent();
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在数据之后
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling clears the loading flag and shows the footer in its normal state; disabling
		// removes any pull stretch and hides it.
		if (enable) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			setFooterPull(0);
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** 刷新结束：收起头部，记下刷新时间 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Finger movement is damped by PULL_RATIO, so 90 px of movement changes the header by
			// 50 px.
			float deltaY = (ev.getRawY() - mLastY) / PULL_RATIO;
			mLastY = ev.getRawY();
			int visible = mHeaderBox.getLayoutParams().height;
			// The header responds only when refresh is enabled and idle and the first row is
			// showing; once the header is open, upward moves shrink it too.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				setHeaderHeight((int) (visible + deltaY));
				setHeaderState(mHeaderBox.getLayoutParams().height > mHeaderHeight ? STATE_READY
						: STATE_NORMAL);
				setSelection(0);
				// The move is consumed here, so the list itself does not scroll during the pull.
				return true;
			}
			int pulled = footerPull();
			// deltaY is negative when pulling up, so subtracting it grows the footer margin;
			// unlike the header, this move still reaches ListView.
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (pulled > 0 || deltaY < 0)) {
				setFooterPull((int) (pulled - deltaY));
				// At density 2 the threshold dp(50) is 100 px.
				setFooterState(footerPull() > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// 松手：够高则刷新/加载，然后收回
			mLastY = -1;
			// While a refresh runs, the header stays open at full height.
			if (!mPullRefreshing && mHeaderBox.getLayoutParams().height > 0) {
				if (mEnablePullRefresh && mHeaderBox.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (footerPull() > 0) {
				if (mEnablePullLoad && footerPull() > dp(PULL_LOAD_MORE_DELTA)) {
					startLoadMore();
				}
				// The footer margin springs back whether or not loading started.
				setFooterPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Also screens footer taps, which bypass the touch checks.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
		// Clamps so pushing up past closed leaves height 0.
		lp.height = Math.max(0, height);
		mHeaderBox.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Loading hides the arrow and shows the spinner; ready turns the arrow 180 degrees.
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	private int footerPull() {
		// The cast requires the footer content's layout params to be LinearLayout.LayoutParams.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, height);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		// The hint is hidden while loading, so only the ready and normal texts are ever shown.
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 50 dp at density 1.5 gives (int)(75 + 0.5) = 75.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
