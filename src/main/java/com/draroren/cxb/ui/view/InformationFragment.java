/*
 * Shows news columns as pages, each holding up to six items: one large image item and five text
 * rows. The root view is inflated once and kept, and a non-null columns field stops the column
 * request from running again when the view is shown again. GetInfoTypeTask loads the column list;
 * displayColumns then inflates one page per column into pages, starts one GetInfoByTypeTask per
 * column that later fills its page through displayNews, and binds the tabs to a PagerAdapter over
 * those prebuilt pages. Tapping a filled item opens its detail in WebActivity through openNews.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.entity.AdvertisingEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.widget.ColumnTabs;
import com.draroren.cxb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯:栏目来自getinfotype,每个栏目一页,页内是该栏目的最新资讯(getinfobytype):
 * 第一条为大图加标题,其余每条一行标题和简介;点开在WebActivity中阅读和分享
 */
@SuppressLint("ValidFragment")
public class InformationFragment extends BaseFragment {

	/**
	 * Rows for items 2 to 6. ROWS, TITLES and CONTENTS are indexed together, so row i shows news
	 * item i+1, and the three arrays must keep the same length and order.
	 */
	private static final int[] ROWS = { R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6 };
	private static final int[] TITLES = { R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5, R.id.title_6 };
	private static final int[] CONTENTS = { R.id.content_2, R.id.content_3, R.id.content_4, R.id.content_5,
			R.id.content_6 };

	private Activity activity;
	private View rootView;
	private RadioGroup columnGroup;
	private ViewPager viewPager;
	private List<ActiveTepyEntity> columns;
	/**
	 * The views are created up front and kept for the fragment's life, so a page's content
	 * survives being removed from and added back to the pager.
	 */
	private List<View> pages = new ArrayList<View>();

	public InformationFragment() {
	}

	public InformationFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 与首页一样只建一次,切回本栏目时沿用已加载的栏目和资讯
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.information_layout, null);
			columnGroup = (RadioGroup) rootView.findViewById(R.id.mRadioGroup_content);
			viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager_info);
		}
		// The kept rootView may still hang on its previous container; it is detached before being
		// returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.information);
		// columns is set only after a successful load, so a failed load is tried again the next
		// time the activity is created, while a loaded set is reused as it is.
		if (columns == null) {
			new GetInfoTypeTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
		}
	}

	private void displayColumns() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			names.add(columns.get(i).getTitle());
			// Each column adds its page in the same loop, so pages.get(i) belongs to
			// columns.get(i), the index that each GetInfoByTypeTask carries.
			pages.add(inflater.inflate(R.layout.information_item_layout, null));
			// The + "" turns the id into the String parameter the task expects; one request per
			// column is started here, all at once.
			new GetInfoByTypeTask(activity, i).execute(columns.get(i).getId() + "");
		}
		ColumnTabs.bind(activity, columnGroup, viewPager, names, new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The pages are their own keys: instantiateItem returns the view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * 在栏目页上显示资讯,没有的位置隐藏
	 */
	private void displayNews(View page, List<AdvertisingEntity> news) {
		View first = page.findViewById(R.id.img_1);
		// Visibility is set on every call, so a page filled with fewer items hides the slots left
		// over.
		first.setVisibility(news.size() > 0 ? View.VISIBLE : View.GONE);
		if (news.size() > 0) {
			displayImageView(news.get(0).getImage(), (ImageView) page.findViewById(R.id.imgggg));
			((TextView) page.findViewById(R.id.img_title)).setText(news.get(0).getTitle());
			setOpen(first, news.get(0));
		}
		for (int i = 0; i < ROWS.length; i++) {
			View row = page.findViewById(ROWS[i]);
			// With 3 items, rows 0 and 1 show items 2 and 3 and rows 2 to 4 are hidden; items
			// after the sixth are not shown.
			row.setVisibility(i + 1 < news.size() ? View.VISIBLE : View.GONE);
			if (i + 1 < news.size()) {
				((TextView) page.findViewById(TITLES[i])).setText(news.get(i + 1).getTitle());
				((TextView) page.findViewById(CONTENTS[i])).setText(news.get(i + 1).getDetail());
				setOpen(row, news.get(i + 1));
			}
		}
	}

	/**
	 * news is captured as final, so each listener opens the entity it was built with.
	 */
	private void setOpen(View view, final AdvertisingEntity news) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNews(news);
			}
		});
	}

	/**
	 * 资讯详情:与首页资讯广告相同的参数,可分享
	 */
	private void openNews(AdvertisingEntity news) {
		Intent intent = new Intent(activity, WebActivity.class);
		String url = "http://carservice.example/app/index.php?s=/Jmobile/InformationNews/detail/id/" + news.getId()
				+ "/client_id/";
		// Without a logged-in user the URL ends with client_id/ and nothing after it.
		if (!StringUtils.isEmpty(userId)) {
			url = url + userId;
		}
		intent.putExtra("url", url);
		intent.putExtra("title", "资讯详情");
		intent.putExtra("shareTitl", news.getTitle());
		intent.putExtra("shareTitlText", news.getDetail());
		intent.putExtra("id", news.getId());
		intent.putExtra("flag", "information");
		intent.putExtra("type", "infomation");
		startActivity(intent);
	}

	/**
	 * 获取资讯栏目
	 */
	private class GetInfoTypeTask extends BaseTask<List<ActiveTepyEntity>> {

		public GetInfoTypeTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<ActiveTepyEntity> doInBackground(String... params) {
			try {
				return manager.getinfotype();
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ActiveTepyEntity> result) {
			super.onPostExecute(result);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				columns = result;
				displayColumns();
			}
		}
	}

	/**
	 * 获取一个栏目的资讯
	 */
	private class GetInfoByTypeTask extends BaseTask<List<AdvertisingEntity>> {
		private int position;

		public GetInfoByTypeTask(Activity activity, int position) {
			// Unlike the column request, these page loads pass show as false with an empty
			// message.
			super(activity, "", true, false);
			this.position = position;
		}

		@Override
		protected List<AdvertisingEntity> doInBackground(String... params) {
			try {
				return manager.getinfobytype(userId, params[0]);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<AdvertisingEntity> result) {
			super.onPostExecute(result);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				// position is fixed when the task is built, so the result lands on its own
				// column's page whatever order the requests finish in.
				displayNews(pages.get(position), result);
			}
		}
	}
}
