/*
 * Shows the cities the user can pick, grouped under first-letter headers, with the user's located
 * city pinned at the top, and hands the picked city back. onActivityCreated starts a CityListTask
 * to fetch the list and then starts location through loction. The reverse-geocoded city arrives in
 * loadSearchResult, and the two results can come back in either order. Both paths merge into
 * cityList, which holds the flat city list, and pass it to displayCitys. That method builds cList
 * with header rows for the adapter, and it also fills alphaIndexer and sections, which the letter
 * bar uses to jump to a group and show a fading overlay letter.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.draroren.cxb.GlobalConstants;
import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.MyLetterListView;
import com.draroren.cxb.ui.widget.PinnedSectionListView;
import com.draroren.cxb.ui.widget.adapter.CityListAdapter;
import com.draroren.cxb.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市选择列表
 */

@SuppressLint("ValidFragment")
public class CityListFragment extends BaseFragment implements
		MyLetterListView.OnTouchingLetterChangedListener {

	private PinnedSectionListView listView;
	private CityListAdapter adapter;

	private MyLetterListView letterListView;
	/**
	 * Stays null until displayCitys first runs, so onTouchingLetterChanged ignores letters touched
	 * before the list is loaded.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread; // 隐藏首字母浮层
	private TextView overlay;
	/**
	 * The rows as the adapter shows them, header rows included, so click positions index straight
	 * into it.
	 */
	private List<CityEntity> cList;
	/**
	 * The flat list without headers, with the located city always at index 0; the list task and
	 * the location callback both read and replace it.
	 */
	private List<CityEntity> cityList;
	private Activity activity;
	/**
	 * True when the launching intent carried "fromsplash"; it decides whether a pick opens
	 * MainActivity or returns a result.
	 */
	private boolean fromsplash;


	/**
	 * 首字母浮动
	 * 
	 */
	private class OverlayThread implements Runnable {

		/**
		 * The null check matters because removeView sets overlay to null in onDestroy while a
		 * delayed hide may still be posted.
		 */
		@Override
		public void run() {
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	public CityListFragment() {

	}
	

	/**
	 * Only this constructor sets activity, and onActivityCreated and the tasks dereference it.
	 */
	public CityListFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.city_list_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fromsplash = activity.getIntent().getBooleanExtra("fromsplash", false);
		setLeftBtnVisible();
		setTitle("城市列表");
		initView();
		initOverlay();
		setListener();
		initValues();
		// Location starts after the list task; loadSearchResult and CityListTask.onPostExecute
		// each handle the other having already run.
		loction();
	}

	private void initView() {
		View view = getView();
		listView = (PinnedSectionListView) view.findViewById(R.id.city_list);
		adapter = new CityListAdapter(activity);
		listView.setAdapter(adapter);
		letterListView = (MyLetterListView) view.findViewById(R.id.letter_list);
	}

	private void setListener() {
		letterListView.setOnTouchingLetterChangedListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows and an unmatched located city have no id; only the located-city row
				// (position 1, after its header at 0) gets a toast, and headers are ignored.
				if (StringUtils.isEmpty(cList.get(position).getCityId())) {
					if (position == 1) {
						showToast(activity, "当前城市未开通，敬请期待");
					}
				} else {
					setCityInfo(
							cList.get(position).getCityId(),
							cList.get(position).getCityName());
					if (fromsplash) {
						GlobalConstants.CITY_ID = cList.get(position).getCityId();
						Intent i = new Intent(activity, MainActivity.class);
						startActivity(i);
						activity.finish();
					} else {
						Intent intent = new Intent(activity,
								MainActivity.class);
						intent.putExtra("city_id", cList.get(position).getCityId());
						intent.putExtra("city_name", cList.get(position).getCityName());
						// The caller gets result code 2015, with the id and name as extras,
						// instead of a new MainActivity.
						activity.setResult(2015, intent);
						activity.finish();
					}

				}
			}
		});
	}

	@Override
	protected void loadLoactionValue(BDLocation location) {
		super.loadLoactionValue(location);
		// The coordinates are reverse-geocoded, and the answer comes back in loadSearchResult.
		searchByGeoCode(location.getLatitude(), location.getLongitude());
	}

	@Override
	protected void loadSearchResult(ReverseGeoCodeResult result) {
		super.loadSearchResult(result);
		if (result != null && result.getAddressDetail() != null) {
			CityEntity cityEntity = new CityEntity();
			cityEntity.setCityName(result.getAddressDetail().city);
			// Using this label as the first letter gives the located city its own header group at
			// the top.
			cityEntity.setCityFirstLetter("当前定位城市");
			if (cityList != null) {
				for (int i = 0; i < cityList.size(); i++) {
					// The located city takes its id from a loaded city with the same name, so it
					// stays unclickable if no name matches.
					if (cityEntity.getCityName().equals(this.cityList.get(i).getCityName())){
						cityEntity.setCityId(this.cityList.get(i).getCityId());
						break;
					}
				}
				// Index 0 holds either the placeholder added by CityListTask or an earlier located
				// city, and it is replaced in place.
				cityList.remove(0);
				cityList.add(0, cityEntity);
			}else {
				cityList = new ArrayList<CityEntity>();
				cityList.add(cityEntity);
			}
			displayCitys(cityList);
		}
	}

	private void initValues() {
		handler = new Handler();
		overlayThread = new OverlayThread();
		CityListTask task = new CityListTask(activity,
				"正在获取城市信息...", true, true);
		task.execute();
	}

	private void displayCitys(List<CityEntity> cityList) {
		if (cityList != null) {
			// The copy keeps a headerless list for later merges, but the entity objects are shared
			// with the rows built below.
			this.cityList = new ArrayList<CityEntity>();
			for (int i = 0; i < cityList.size(); i++) {
				this.cityList.add(cityList.get(i));
			}
			List<CityEntity> citys = new ArrayList<CityEntity>();
			for (int i = 0; i < cityList.size(); i++) {
				// A header of type 0 goes before every city whose first letter differs from the
				// previous one; letters [located, A, A, B] give 7 rows: H, c, H, c, c, H, c.
				if (i == 0) {
					CityEntity city = new CityEntity();
					city.setType(0);
					city.setCityFirstLetter(cityList.get(i).getCityFirstLetter());
					citys.add(city);

					city = cityList.get(i);
					city.setType(1);
					citys.add(city);
				} else if (!cityList.get(i)
						.getCityFirstLetter()
						.equals(cityList.get(i - 1).getCityFirstLetter())) {
					CityEntity city = new CityEntity();
					city.setType(0);
					city.setCityFirstLetter(cityList.get(i).getCityFirstLetter());
					citys.add(city);

					city = cityList.get(i);
					city.setType(1);
					citys.add(city);
				} else {
					CityEntity city = cityList.get(i);
					city.setType(1);
					citys.add(city);
				}
			}
			cList = citys;
			adapter.setList(citys);
			// These are read back after setList so that they describe the rows just set.
			alphaIndexer = adapter.alphaIndexer;
			sections = adapter.sections;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		Log.i(TAG, "s-------------->" + s);
		Log.i(TAG, "alphaIndexer-------------->" + alphaIndexer);
		if (alphaIndexer != null && alphaIndexer.get(s) != null) {
			int position = alphaIndexer.get(s);

			// The position taken from alphaIndexer is also used as the index into sections for the
			// overlay text.
			listView.setSelection(position);
			overlay.setText(sections[position]);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide first makes every new letter restart the delay, so the
			// overlay stays up while the finger moves.
			handler.removeCallbacks(overlayThread);
			// 延迟1.5秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 1500);
		}
	}

	WindowManager windowManager;

	private void initOverlay() {
		// The overlay is added straight to the window, not to the fragment layout; the
		// not-focusable and not-touchable flags let touches pass through to the list.
		overlay = (TextView) LayoutInflater.from(activity).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void removeView() {
		if (overlay != null) {
			// Setting overlay to null afterwards keeps a second call from removing it twice and
			// makes a pending OverlayThread do nothing.
			windowManager.removeView(overlay);
			overlay = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeView();
	}

	// 从网络获取城市列表
	private class CityListTask extends BaseTask<List<CityEntity>> {

		public CityListTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<CityEntity> doInBackground(String... params) {
			List<CityEntity> list = null;
			try {
				list = manager.cityList();
			} catch (ResponseException e) {
				e.printStackTrace();
				// The error is kept for onPostExecute, which runs on the UI thread and shows its
				// message, while null is returned.
				responseException = e;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<CityEntity> result) {
			super.onPostExecute(result);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				if (cityList != null) {
					for (int i = 0; i < result.size(); i++) {
						// Location finished first, so the located city takes the id of the fetched
						// city with the same name and is put at the head of the list.
						if (cityList.get(0).getCityName().equals(result.get(i).getCityName())) {
							cityList.get(0).setCityId(result.get(i).getCityId());
							break;
						}
					}
					result.add(0, cityList.get(0));
				}else {
					// Location has not answered yet: a placeholder holds index 0 with the header
					// label, and loadSearchResult later replaces it.
					CityEntity city = new CityEntity();
					city.setCityFirstAllLetter("当前定位城市");
					city.setCityFirstLetter("当前定位城市");
					result.add(0, city);
				}
				displayCitys(result);
			}
		}

	}

}
