/*
 * Screen for publishing an event: it fetches event types on start, lets the user fill each field
 * through wheel dialogs, a map screen and a photo chooser, checks the form and submits it in a
 * background task. Picker results are written as text into TextViews and readForm reads that text
 * back, so the shown strings, together with lat, lng and dataList, are the form's state. Type
 * names, dates and counts all go through one TextWheelAdapter. readForm, submit and onSubmitted
 * are protected, so a subclass can change the checks, the call made or what follows success.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.OnWheelChangedListener;
import com.draroren.cxb.ui.widget.WheelAdapter;
import com.draroren.cxb.ui.widget.WheelView;
import com.draroren.cxb.utils.ImageManager2;
import com.draroren.cxb.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 发布活动:标题、类型(getactivetype)、报名截止/开始/结束时间、人数上下限、地点(MapGetAddActivity,
 * 结果1带lat/lng/add)、描述和至多4张照片(AlbumActivity或TakePhotoActivity,结果2带dataList),
 * 经releaseactive以multipart表单提交,成功后提示并关闭
 */
@SuppressLint("ValidFragment")
public class ActiveFabuFragment extends BaseFragment {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells results apart mainly by
	 * resultCode and uses REQUEST_MAP only to confirm the map result.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_PHOTO = 2;
	private static final int REQUEST_MAP = 3;

	/**
	 * Context for dialogs, tasks and intents; only the one-argument constructor sets it, so the
	 * no-argument one leaves it null.
	 */
	protected Activity activity;
	protected EditText ed_title, ed_content;
	protected TextView tv_hdlx, tv_bmjzsj, tv_hdkssj, tv_hdjssj, tv_rssx,
			tv_rsxs, tv_bjdd;
	private LinearLayout imagesLayout;
	private List<ActiveTepyEntity> typeList;
	/**
	 * Set as strings from the map result; readForm requires lat before anything is sent.
	 */
	protected String lat, lng;
	/** 已选照片的本地路径 */
	protected ArrayList<String> dataList = new ArrayList<String>();

	public ActiveFabuFragment() {
	}

	public ActiveFabuFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.active_fabu_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("发布活动");
		setLeftBtnVisible();
		initView();
		// Types load right away, so the type picker usually has data by the time it is opened.
		new GetTypeTask(activity).execute();
	}

	private void initView() {
		View view = getView();
		ed_title = (EditText) view.findViewById(R.id.ed_title);
		ed_content = (EditText) view.findViewById(R.id.ed_content);
		tv_hdlx = (TextView) view.findViewById(R.id.tv_hdlx);
		tv_bmjzsj = (TextView) view.findViewById(R.id.tv_bmjzsj);
		tv_hdkssj = (TextView) view.findViewById(R.id.tv_hdkssj);
		tv_hdjssj = (TextView) view.findViewById(R.id.tv_hdjssj);
		tv_rssx = (TextView) view.findViewById(R.id.tv_rssx);
		tv_rsxs = (TextView) view.findViewById(R.id.tv_rsxs);
		tv_bjdd = (TextView) view.findViewById(R.id.tv_bjdd);
		imagesLayout = (LinearLayout) view.findViewById(R.id.imagesLinearLayout);
		int[] buttons = { R.id.bt_hdlx, R.id.bt_bmjzsj, R.id.bt_hdkssj,
				R.id.bt_hdjssj, R.id.bt_rssx, R.id.bt_rsxs, R.id.bt_bjdd,
				R.id.add_picture, R.id.fabu_btn };
		for (int id : buttons) {
			// The fragment handles every click itself and dispatches by view id in onClick.
			view.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_hdlx:
			showTypePicker();
			break;
		case R.id.bt_bmjzsj:
			// The deadline is date only while start and end carry a time, which shapes the text
			// comparisons in readForm.
			showDatePicker("报名截止时间", tv_bmjzsj, false);
			break;
		case R.id.bt_hdkssj:
			showDatePicker("活动开始时间", tv_hdkssj, true);
			break;
		case R.id.bt_hdjssj:
			showDatePicker("活动结束时间", tv_hdjssj, true);
			break;
		case R.id.bt_rssx:
			showNumberPicker("人数上限", tv_rssx);
			break;
		case R.id.bt_rsxs:
			showNumberPicker("人数下限", tv_rsxs);
			break;
		case R.id.bt_bjdd:
			startActivityForResult(new Intent(activity, MapGetAddActivity.class),
					REQUEST_MAP);
			break;
		case R.id.add_picture:
			choosePhotos();
			break;
		case R.id.fabu_btn:
			// readForm returns null after showing a toast, so nothing is sent for an incomplete
			// form.
			ActiveTepyEntity ate = readForm();
			if (ate != null) {
				new ReleaseTask(activity, ate).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared dialog wrapper: onOk runs only on the confirm button, and cancel just closes.
	 */
	private void showPicker(String title, View view, final Runnable onOk) {
		new AlertDialog.Builder(activity).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOk.run();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void showTypePicker() {
		// Types may still be loading or may have failed; this starts another fetch, and the user
		// taps again once it arrives.
		if (typeList == null || typeList.isEmpty()) {
			showToast(activity, "正在获取活动类型，请稍后");
			new GetTypeTask(activity).execute();
			return;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.type_picker, null);
		final WheelView wheel = (WheelView) view.findViewById(R.id.type_list_active);
		String[] names = new String[typeList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = typeList.get(i).getType();
		}
		wheel.setAdapter(new TextWheelAdapter(names));
		showPicker("活动类型", view, new Runnable() {
			@Override
			public void run() {
				// The wheel position is read at confirm time; its index matches typeList because
				// names was built in the same order.
				tv_hdlx.setText(typeList.get(wheel.getCurrentItem()).getType());
			}
		});
	}

	/**
	 * 年月日滚轮(withTime时加时、分),日数随年月变化;确定后写入target,如"2015-06-20"或"2015-06-20 09:30"
	 */
	private void showDatePicker(String title, final TextView target,
			final boolean withTime) {
		View view = LayoutInflater.from(activity).inflate(
				withTime ? R.layout.time_picker : R.layout.date_picker, null);
		Calendar now = Calendar.getInstance();
		// The year wheel offers only this year and the next two, so the chosen year is firstYear
		// plus the index.
		final int firstYear = now.get(Calendar.YEAR);
		final WheelView year = (WheelView) view.findViewById(R.id.yearwheel);
		final WheelView month = (WheelView) view.findViewById(R.id.monthwheel);
		final WheelView day = (WheelView) view.findViewById(R.id.daywheel);
		year.setAdapter(TextWheelAdapter.numbers(firstYear, firstYear + 2, "%d"));
		month.setAdapter(TextWheelAdapter.numbers(1, 12, "%02d"));
		month.setCyclic(true);
		// Calendar.MONTH is zero-based, matching the wheel index where index 0 shows "01".
		month.setCurrentItem(now.get(Calendar.MONTH));
		day.setCyclic(true);
		// Built before the day is chosen, so the day wheel has the right length for the shown
		// month; the year index is still 0 here.
		setDays(firstYear + year.getCurrentItem(), month.getCurrentItem(), day);
		// DAY_OF_MONTH starts at 1, so the index is one less.
		day.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
		// Rebuilds the day wheel whenever year or month moves, e.g. February of a non-leap year
		// gives 28 items.
		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDays(firstYear + year.getCurrentItem(), month.getCurrentItem(), day);
			}
		};
		year.addChangingListener(daysListener);
		month.addChangingListener(daysListener);
		final WheelView hour = (WheelView) view.findViewById(R.id.hourwheel);
		final WheelView minute = (WheelView) view.findViewById(R.id.minutewheel);
		// Hour and minute wheels are looked up for both layouts but only set up and read when
		// withTime is true.
		if (withTime) {
			hour.setAdapter(TextWheelAdapter.numbers(0, 23, "%02d"));
			hour.setCyclic(true);
			// Hour starts at the current hour; minute stays at its first item, "00".
			hour.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
			minute.setAdapter(TextWheelAdapter.numbers(0, 59, "%02d"));
			minute.setCyclic(true);
		}
		showPicker(title, view, new Runnable() {
			@Override
			public void run() {
				// With year index 0 in 2015, month index 5 and day index 19 this gives
				// "2015-06-20"; the zero padding keeps these strings in time order when compared
				// as text.
				String date = String.format("%d-%02d-%02d", firstYear + year.getCurrentItem(),
						month.getCurrentItem() + 1, day.getCurrentItem() + 1);
				if (withTime) {
					date += String.format(" %02d:%02d", hour.getCurrentItem(),
							minute.getCurrentItem());
				}
				target.setText(date);
			}
		});
	}

	/** 日滚轮换成该月的天数;原来的日超出时停在月末 */
	private void setDays(int year, int month, WheelView day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only the given year, month and day count; month
		// is the zero-based wheel index.
		c.clear();
		c.set(year, month, 1);
		// getActualMaximum gives 28 to 31, e.g. 29 for month index 1 in 2016.
		day.setAdapter(TextWheelAdapter.numbers(1,
				c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
	}

	private void showNumberPicker(String title, final TextView target) {
		View view = LayoutInflater.from(activity).inflate(R.layout.number_picker, null);
		final WheelView wheel = (WheelView) view.findViewById(R.id.number_value);
		// Counts run from 1 to 500, so the value is the index plus one.
		wheel.setAdapter(TextWheelAdapter.numbers(1, 500, "%d"));
		String chosen = target.getText().toString();
		// A previous choice preselects its position, e.g. "12" selects index 11; empty text keeps
		// the first item.
		if (chosen.matches("\\d+")) {
			wheel.setCurrentItem(Integer.parseInt(chosen) - 1);
		}
		showPicker(title, view, new Runnable() {
			@Override
			public void run() {
				target.setText(String.valueOf(wheel.getCurrentItem() + 1));
			}
		});
	}

	private void choosePhotos() {
		new AlertDialog.Builder(activity).setItems(new String[] { "从相册中选", "拍照" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity,
								which == 0 ? AlbumActivity.class : TakePhotoActivity.class);
						// The current selection is passed in so the chooser can show and extend
						// it; its result replaces dataList as a whole.
						intent.putStringArrayListExtra("dataList", dataList);
						startActivityForResult(intent, which == 0 ? REQUEST_ALBUM : REQUEST_PHOTO);
					}
				}).create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a data intent there is nothing to read, and earlier choices stay as they were.
		if (data == null) {
			return;
		}
		// Photo results are recognised by resultCode 2 from either chooser, whatever the
		// requestCode.
		if (resultCode == 2) {
			// 相册和拍照都带回全部已选照片
			ArrayList<String> list = data.getStringArrayListExtra("dataList");
			// A result without a list clears the photos instead of keeping the old ones.
			dataList = list != null ? list : new ArrayList<String>();
			showImages();
		} else if (resultCode == 1 && requestCode == REQUEST_MAP) {
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			tv_bjdd.setText(data.getStringExtra("add"));
		}
	}

	private void showImages() {
		// Rebuilt from scratch each time, so the row always mirrors dataList.
		imagesLayout.removeAllViews();
		for (String path : dataList) {
			ImageView image = (ImageView) LayoutInflater.from(activity).inflate(
					R.layout.post_image_layout, imagesLayout, false);
			imagesLayout.addView(image);
			try {
				ImageManager2.from(activity).displayImage(image, path,
						R.drawable.camera_default, 100, 100);
			} catch (IOException e) {
				// The IOException is wrapped to reuse the network-error text for the toast.
				showToast(activity, new ResponseException(e).getMessage());
			}
		}
	}

	/**
	 * 读出表单;缺项或时间、人数不合理时提示并返回null
	 */
	protected ActiveTepyEntity readForm() {
		// Only title and content are trimmed; the picker texts are written by code.
		String title = ed_title.getText().toString().trim();
		String type = tv_hdlx.getText().toString();
		String timeBm = tv_bmjzsj.getText().toString();
		String timeStart = tv_hdkssj.getText().toString();
		String timeEnd = tv_hdjssj.getText().toString();
		String rs = tv_rssx.getText().toString();
		String rx = tv_rsxs.getText().toString();
		String add = tv_bjdd.getText().toString();
		String content = ed_content.getText().toString().trim();
		// Checks run in order and stop at the first failure, so one message is shown at a time.
		String message = null;
		if (StringUtils.isEmpty(title)) {
			message = "请输入活动标题";
		} else if (StringUtils.isEmpty(type)) {
			message = "请选择活动类型";
		} else if (StringUtils.isEmpty(timeBm)) {
			message = "请选择报名截止时间";
		} else if (StringUtils.isEmpty(timeStart)) {
			message = "请选择活动开始时间";
		} else if (StringUtils.isEmpty(timeEnd)) {
			message = "请选择活动结束时间";
		} else if (timeStart.compareTo(timeEnd) > 0) {
			message = "活动结束时间不能早于开始时间";
		} else if (timeBm.compareTo(timeStart) > 0) {
			message = "报名截止时间不能晚于活动开始时间";
		} else if (StringUtils.isEmpty(rs)) {
			message = "请选择人数上限";
		} else if (StringUtils.isEmpty(rx)) {
			message = "请选择人数下限";
		} else if (Integer.parseInt(rx) > Integer.parseInt(rs)) {
			message = "人数下限不能大于人数上限";
		} else if (StringUtils.isEmpty(add) || StringUtils.isEmpty(lat)) {
			message = "请标记活动地点";
		} else if (StringUtils.isEmpty(content)) {
			message = "请输入活动描述";
		}
		if (message != null) {
			showToast(activity, message);
			return null;
		}
		ActiveTepyEntity ate = new ActiveTepyEntity();
		ate.setUserid(userId);
		ate.setTitle(title);
		ate.setType(type);
		ate.setTime_bm(timeBm);
		ate.setTime_start(timeStart);
		ate.setTime_end(timeEnd);
		ate.setRs(rs);
		ate.setRx(rx);
		ate.setAdd(add);
		ate.setLat(lat);
		ate.setLng(lng);
		ate.setContent(content);
		// The image count goes as text alongside the list of local paths; zero photos is allowed.
		ate.setImage_number(dataList.size() + "");
		ate.setImg_url(dataList);
		return ate;
	}

	/** 提交表单,返回服务端的提示 */
	protected String submit(CXBManager manager, ActiveTepyEntity ate)
			throws ResponseException {
		// Runs on the background thread of ReleaseTask.
		return manager.releaseactive(ate);
	}

	/** 提交成功 */
	protected void onSubmitted(String info) {
		showToast(activity, info);
		// Closes the hosting activity, so the screen is gone while the toast shows.
		activity.finish();
	}

	private class ReleaseTask extends BaseTask<String> {
		private ActiveTepyEntity ate;

		public ReleaseTask(Activity activity, ActiveTepyEntity ate) {
			super(activity, "正在提交，请稍后", false, true);
			this.ate = ate;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return submit(manager, ate);
			} catch (ResponseException e) {
				e.printStackTrace();
				// Kept for onPostExecute, which runs on the UI thread and shows the message there.
				responseException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failure wins; a null result with no exception shows nothing.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				onSubmitted(result);
			}
		}
	}

	private class GetTypeTask extends BaseTask<List<ActiveTepyEntity>> {

		public GetTypeTask(Activity activity) {
			super(activity, getString(R.string.please_wait_a_latter), true, false);
		}

		@Override
		protected List<ActiveTepyEntity> doInBackground(String... params) {
			try {
				return manager.getactivetype(userId);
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
				// Only a successful fetch replaces typeList; a failure leaves any earlier list in
				// place.
				typeList = result;
			}
		}
	}

	/** 滚轮的文字项 */
	private static class TextWheelAdapter implements WheelAdapter {
		private final String[] items;

		TextWheelAdapter(String[] items) {
			this.items = items;
		}

		/** from到to的整数,按format显示 */
		static TextWheelAdapter numbers(int from, int to, String format) {
			// The range is inclusive: numbers(1, 12, ...) makes 12 items.
			String[] items = new String[to - from + 1];
			for (int i = 0; i < items.length; i++) {
				items[i] = String.format(format, from + i);
			}
			return new TextWheelAdapter(items);
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public String getItem(int index) {
			return items[index];
		}

		@Override
		public int getMaximumLength() {
			// Longest item text, e.g. 4 for years shown with "%d" such as "2015".
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
