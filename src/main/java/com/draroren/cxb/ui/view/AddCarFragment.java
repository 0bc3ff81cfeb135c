/*
 * Lets the user pick a car in three steps (brand, then series, then model) in one list that
 * loadView refills according to addCarCurrent (0, 1 or 2). Brands come from AddCarDBHelper, and
 * convertList inserts one-letter section headers among them. A side letter bar jumps to a header
 * while a floating overlay shows the letter for 1.5 seconds. Item taps go one level down, and the
 * left button or back() goes one level up. At the model level the names and their database ids are
 * packed into a CarEntity and returned, with the result code picked by the "from" extra.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.db.AddCarDBHelper;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.ui.widget.AddCarLetterListView;
import com.draroren.cxb.ui.widget.PinnedSectionListView;
import com.draroren.cxb.ui.widget.adapter.AddCarAdapter;
import com.draroren.cxb.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lint suppression allows the constructor that takes the Activity, which is the only place
 * activity is set.
 */
@SuppressLint("ValidFragment")
public class AddCarFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AddCarLetterListView.OnTouchingLetterChangedListener {

	private PinnedSectionListView addcarListView;
	private AddCarLetterListView letterListView;
	private TextView addcarHintTV;
	private AddCarAdapter acAdapter;
	private List<String> brandList;
	private List<String> seriesList;
	private List<String> modelList;
	private List<String> brandletterList;
	private AddCarDBHelper acDBHelper;
	private CarEntity addCarEntity = new CarEntity();
	/**
	 * Maps a header letter to its list position; it is copied from the adapter after the brand
	 * list loads.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;
	private WindowManager windowManager;
	/**
	 * The brand list as shown, with header letters mixed in; level-0 clicks index into it.
	 */
	private List<String> currentList;
	private String brand = "";
	private String series = "";
	private String model = "";
	private String from;
	private int addCarCurrent = 0;// 当前列表层级：0品牌 1车系 2车型
	private Activity activity;

	public AddCarFragment() {

	}

	public AddCarFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.addcar_brand_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("添加车辆");// 设置中间Title
		setLeftBtnVisible();// 设置左边按钮可见
		// initView comes first because setListener and loadView use the views it finds. initValues
		// must run before any letter touch, because it creates the handler and the hide runnable.
		initView();// 初始化View
		initValues();// 初始化及获取bundle值
		initOverlay();// 初始化悬浮窗口
		setListener();// 注册事件监听器
		loadView();// 加载页面元素
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		View view = getView();
		addcarListView = (PinnedSectionListView) view
				.findViewById(R.id.addcar_listview);
		addcarHintTV = (TextView) view.findViewById(R.id.addcar_hint);
		acAdapter = new AddCarAdapter(activity);

		letterListView = (AddCarLetterListView) view
				.findViewById(R.id.addcar_letterlist);
		addcarListView.setAdapter(acAdapter);
	}

	/**
	 * 初始化及获取bundle值
	 */
	public void initValues() {
		// getStringExtra gives null when "from" is missing, and toString then throws, so the
		// launching intent must carry this extra.
		from = activity.getIntent().getStringExtra("from").toString();
		handler = new Handler();
		overlayThread = new OverlayThread();
	}

	/**
	 * 注册事件监听器
	 */
	public void setListener() {
		addcarListView.setOnItemClickListener(this);
		letterListView.setOnTouchingLetterChangedListener(this);
	}

	/**
	 * 增加分界行
	 */
	private void convertList(List<String> addcarList, List<String> brandletterList) {
		// The names are copied so headers can be inserted without touching the database list.
		// brandletterList is changed in place and gets the same headers, so both lists stay
		// aligned index for index. Example: names [Audi, BMW, Benz] with letters [A, B, B] become
		// [A, Audi, B, BMW, Benz].
		if (addcarList != null) {
			currentList = new ArrayList<String>();
			for (int i = 0; i < addcarList.size(); i++) {
				currentList.add(addcarList.get(i));
			}

			String lastIndex = new String("");
			String currentIndex = new String("");
			for (int i = 0; i < currentList.size(); i++) {
				System.out.println("in for : " + i);
				currentIndex = brandletterList.get(i).substring(0, 1)
						.toUpperCase();
				// A header is always inserted at i == 0, and after that only where the first
				// letter changes. Bumping i here, plus the loop's own step, skips both the header
				// and the name it pushed right, since that name shares the header's letter.
				if (i == 0) {
					brandletterList.add(0, currentIndex);
					currentList.add(0, currentIndex);
					i = i + 1;
				} else if (!currentIndex.equals(lastIndex)) {
					brandletterList.add(i, currentIndex);// (跳开一个位置)第二个参数应该与i同步
					currentList.add(i, currentIndex);
					i = i + 1;
				}
				lastIndex = currentIndex;
			}
		}

		for (int i = 0; i < currentList.size(); i++) {
			Log.i(currentList.get(i) + "--------");
		}
	}

	/**
	 * 加载列表
	 */
	public void loadView() {
		if (acDBHelper == null)
			acDBHelper = new AddCarDBHelper(activity);
		if (acAdapter == null)
			acAdapter = new AddCarAdapter(activity);
		switch (addCarCurrent) {
		case 0:// 品牌列表
			// Brands are reloaded from the database on every visit to level 0. alphaIndexer and
			// sections are read only after setList, so they match the list just set.
			acAdapter.clear();
			letterListView.setVisibility(View.VISIBLE);
			addcarListView.removeAllViewsInLayout();
			addcarHintTV.setText("请选择车辆品牌");
			brandList = acDBHelper.getCarBrandList();
			brandletterList = acDBHelper.getCarBrandletterList();
			convertList(brandList, brandletterList);
			acAdapter.setList(currentList);
			alphaIndexer = acAdapter.alphaIndexer;
			sections = acAdapter.sections;
			addcarListView.setAdapter(acAdapter);
			break;
		case 1:// 车系列表
			// Levels 1 and 2 hide the letter bar and show plain lists without headers, filtered by
			// the brand and, for models, also by the series.
			letterListView.setVisibility(View.GONE);
			acAdapter.clear();
			addcarListView.removeAllViewsInLayout();
			addcarHintTV.setText("请选择车辆系列");
			seriesList = acDBHelper.getCarSeriesList(brand);
			Log.d("listSize", seriesList.size()+"");
			Log.d("loadView","1");
			acAdapter.setCommonList(seriesList);
			Log.d("loadView","2");
			addcarListView.setAdapter(acAdapter);
			Log.d("loadView","3");
			break;
		case 2:// 车型列表
			letterListView.setVisibility(View.GONE);
			acAdapter.clear();
			addcarListView.removeAllViewsInLayout();
			addcarHintTV.setText("请选择车辆型号");
			modelList = acDBHelper.getCarModelList(brand, series);
			acAdapter.setCommonList(modelList);
			addcarListView.setAdapter(acAdapter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position+"/"+currentList.size());
		switch (addCarCurrent) {
		case 0:// 品牌列表
			brand = currentList.get(position);
			// Any one-character entry counts as a header: tapping it stores it in brand but keeps
			// level 0, so the brand list just reloads.
			if (currentList.get(position).length() != 1)// 含有非索引项，点击可进入下一级菜单
				addCarCurrent = 1;
			loadView();
			break;
		case 1:// 车系列表
			// Series and models are indexed directly because their lists have no header rows.
			series = seriesList.get(position);
			addCarCurrent = 2;
			loadView();
			Log.d("loadView","complete");
			break;
		case 2:// 车型列表
			model = modelList.get(position);
			// Only these two callers get a result; for any other "from" value the pick is stored
			// and nothing else happens. Ids are looked up by the chosen names, and the result code
			// is 519 here and 1 in the other branch.
			if (from.equals("CompleteCarInfoActivity")) {
				Log.d("AddCarFragment","from AddCarFragment to CompleteCarInfoActivity");
				Intent i = new Intent(activity, CompleteCarInfoActivity.class);
				addCarEntity.setCarBrandName(brand);
				addCarEntity.setCarBrandId(acDBHelper.getBrandId(brand));
				addCarEntity.setCarSeriesName(series);
				addCarEntity.setCarSeriesId(acDBHelper.getSeriesId(brand,
						series));
				addCarEntity.setCarModelName(model);
				addCarEntity.setCarModelId(acDBHelper.getModelId(brand, series,
						model));
				i.putExtra("car", addCarEntity);
				activity.setResult(519, i);
				activity.finish();
			} else if (from.equals("MyGarageListFragment")) {
				Intent i = new Intent(activity, MyGarageListActivity.class);
				addCarEntity.setCarBrandName(brand);
				addCarEntity.setCarBrandId(acDBHelper.getBrandId(brand));
				addCarEntity.setCarSeriesName(series);
				addCarEntity.setCarSeriesId(acDBHelper.getSeriesId(brand,
						series));
				addCarEntity.setCarModelName(model);
				addCarEntity.setCarModelId(acDBHelper.getModelId(brand, series,
						model));
				i.putExtra("car", addCarEntity);
				activity.setResult(1, i);
				activity.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void leftBtnOnclick() {
		// Goes up one level and reloads it; at the brand level it closes the activity.
		if (addCarCurrent > 0) {
			addCarCurrent--;
			loadView();
		} else if (addCarCurrent == 0) {
			activity.finish();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		System.out.println(s);
		// Letters that have no header in the list are ignored. Removing the pending hide before
		// posting a new one keeps the overlay up until 1.5 seconds after the last letter change.
		if (alphaIndexer.get(s) != null) {
			System.out.println(alphaIndexer.get(s));
			int position = alphaIndexer.get(s);
			addcarListView.setSelection(position);
			overlay.setText(sections[position]);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			// 延迟1.5秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 1500);
		}
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		// The overlay is its own window above the activity. Because it is neither focusable nor
		// touchable, touches pass through to the list and the letter bar, and onDestroy must
		// remove it through removeView.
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

	void back() {
		if (addCarCurrent > 0) {
			addCarCurrent--;
			loadView();
		} else if (addCarCurrent == 0) {
			activity.finish();
		}
	}
	
	/**
	 * 删除用来显示提示框的Overlay
	 */
	private void removeView() {
		// Nulling overlay makes a second call do nothing, and it makes a hide that is still queued
		// skip its work.
		if (overlay != null) {
			windowManager.removeView(overlay);
			overlay = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeView();

	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// The hide runs on the handler's thread; the null check covers a hide that fires after
			// removeView.
			if (overlay != null)
				overlay.setVisibility(View.GONE);
		}
	}
}
