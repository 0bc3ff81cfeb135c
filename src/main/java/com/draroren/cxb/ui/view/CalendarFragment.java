/*
 * Lets the user pick an appointment day on a month grid and passes it on. month holds the first
 * day of the shown month at midnight and today holds midnight of the current day. DayAdapter
 * derives every cell from month, so LastMonth, NextMonth and the swipe path only move month and
 * call showMonth to refresh the title and the grid. A tap stores a day in chosen unless it is
 * before today, and the confirm button writes that day into auto before opening
 * BookServerOrderActivity, so setAuto has to be called before the user confirms.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AutoEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约日期:一个月一页的日历(周日在前),上月/下月按钮或左右滑动翻月;今天以前的日子不可选。
 * 选中的日子写入预约(auto.setDate),确定后进入填写联系人
 */
@SuppressLint("ValidFragment")
public class CalendarFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnTouchListener {

	/** 横向速度超过这个值(像素/秒)才算翻月 */
	private static final int FLING_VELOCITY = 600;

	private Activity activity;
	private AutoEntity auto;
	private TextView orderTitle;
	private TextView chosenDate;
	private GridView gridView;
	private DayAdapter adapter = new DayAdapter();
	/**
	 * Created on the first touch event and recycled at each up or cancel, so every gesture starts
	 * with fresh movement samples.
	 */
	private VelocityTracker velocityTracker;

	/** 显示的月份的1日 */
	private Calendar month = Calendar.getInstance();
	/**
	 * Both calendars are reset to midnight in onActivityCreated; the before() checks rely on that,
	 * because cells cloned from month also carry midnight.
	 */
	private Calendar today = Calendar.getInstance();
	/**
	 * Null until a valid day is tapped; the confirm button refuses to go on while it is null.
	 */
	private Calendar chosen;

	public CalendarFragment() {
	}

	public CalendarFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.order_detail, null);
		orderTitle = (TextView) view.findViewById(R.id.order_title);
		chosenDate = (TextView) view.findViewById(R.id.g_order_date);
		gridView = (GridView) view.findViewById(R.id.order_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnTouchListener(this);
		view.findViewById(R.id.order_last).setOnClickListener(this);
		view.findViewById(R.id.order_next).setOnClickListener(this);
		view.findViewById(R.id.order_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("预约时间");
		setLeftBtnVisible();
		// Truncating to midnight makes today's own cell, also at 00:00, count as not before today;
		// with the clock time kept, that cell would fall before today and be greyed out and
		// ignored.
		today = startOfDay(Calendar.getInstance());
		month = startOfDay(Calendar.getInstance());
		// For example, on the 17th this moves month to the 1st of the same month at 00:00.
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	public void setAuto(AutoEntity auto) {
		this.auto = auto;
	}

	private static Calendar startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private void showMonth() {
		// Calendar.MONTH is zero-based, hence the +1.
		orderTitle.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		adapter.notifyDataSetChanged();
	}

	public void LastMonth() {
		// month stays on day 1; going back from 1 January gives 1 December, and Calendar rolls the
		// year back.
		month.add(Calendar.MONTH, -1);
		showMonth();
	}

	public void NextMonth() {
		month.add(Calendar.MONTH, 1);
		showMonth();
	}

	public void createVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * 按记录的横向速度翻月:向左滑下月,向右滑上月
	 * 
	 * @return 是否翻了月
	 */
	public boolean DoIt() {
		if (velocityTracker == null) {
			return false;
		}
		// 1000 makes the units pixels per second, the unit of FLING_VELOCITY.
		velocityTracker.computeCurrentVelocity(1000);
		float velocity = velocityTracker.getXVelocity();
		if (Math.abs(velocity) < FLING_VELOCITY) {
			return false;
		}
		// A negative x velocity is a leftward swipe. For example, -900 passes the 600 threshold
		// and shows the next month, while 400 in either direction changes nothing.
		if (velocity < 0) {
			NextMonth();
		} else {
			LastMonth();
		}
		return true;
	}

	public void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);
		// Only the end of a gesture decides. Returning true there consumes the up event, so a
		// swipe that turned the month is not also taken as a tap on a cell.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			boolean flipped = DoIt();
			recycleVelocityTracker();
			return flipped;
		}
		// Returning false for the other events leaves the GridView's own press and click handling
		// in place.
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_last:
			LastMonth();
			break;
		case R.id.order_next:
			NextMonth();
			break;
		case R.id.order_btn:
			// Without a chosen day, auto is left untouched and the next screen is not opened.
			if (chosen == null) {
				showToast(activity, "请选择预约日期");
				return;
			}
			// format gives a zero-padded year-month-day string, for example 2 March becomes
			// "...-03-02".
			auto.setDate(format(chosen));
			BookServerOrderActivity.invoke(activity, auto);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Calendar day = adapter.getItem(position);
		// Blank leading cells return null, and past days are ignored, so chosen never holds a day
		// before today.
		if (day == null || day.before(today)) {
			return;
		}
		chosen = day;
		chosenDate.setText("预约日期：" + format(day));
		// Redraws the grid so the newly chosen cell is highlighted and the previous one goes back
		// to normal.
		adapter.notifyDataSetChanged();
	}

	private static String format(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
	}

	/**
	 * 月历格子:先空出1日之前的星期几,再排1日到月末
	 */
	private class DayAdapter extends BaseAdapter {

		/**
		 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6 empty cells
		 * before day 1 in a Sunday-first week; a month starting on Wednesday (4) gets 3 blanks.
		 */
		private int blanks() {
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			// For example, 3 blanks plus a 30-day month gives 33 cells.
			return blanks() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Calendar getItem(int position) {
			if (position < blanks()) {
				return null;
			}
			// The clone keeps month's year, month and midnight time, so only the day changes.
			Calendar day = (Calendar) month.clone();
			// With 3 blanks, position 3 becomes day 1 and position 32 becomes day 30.
			day.set(Calendar.DAY_OF_MONTH, position - blanks() + 1);
			return day;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.date_item, parent, false);
			}
			TextView date = (TextView) convertView.findViewById(R.id.tv_date);
			Calendar day = getItem(position);
			date.setText(day == null ? "" : String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// chosen is itself a clone of month, so the cell for the same date matches it again
			// after paging away and back.
			boolean selected = day != null && day.equals(chosen);
			// White marks the chosen day, light grey marks blanks and past days, dark grey marks
			// days that can be picked.
			date.setTextColor(selected ? Color.WHITE : day == null || day.before(today) ? Color.LTGRAY : Color.DKGRAY);
			date.setActivated(selected);
			return convertView;
		}
	}
}
