/*
 * Shows the chosen services in a list and, above it, their total cost, computed from the list
 * given through setList before the view is set up.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ServerEntity;
import com.draroren.cxb.ui.widget.adapter.BookDetailListAdapter;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ValidFragment")
public class BookServerDetailFragment extends BaseFragment {
	/**
	 * Must be set by setList before onActivityCreated, since jisuan iterates it.
	 */
	private List<ServerEntity> list;
	private ListView lv_book;
	private TextView tv_price;
	private BookDetailListAdapter adapter;
	private Activity activity;
	/**
	 * Keeps the cents: 0 + 12.5 is 12.5, shown as "12.5"; a whole sum shows without decimals.
	 */
	private double total_price;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.book_detail_layout, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("维修保养");
		this.setLeftBtnVisible();
		initParameters();
		initValues();
	}

	private void initView(View view) {
		tv_price = (TextView) view.findViewById(R.id.book_detail_price);
		lv_book = (ListView) view.findViewById(R.id.book_detail_list);
	}

	/**
	 * 初始化参数
	 */
	private void initParameters() {
		// Uses the Activity from the constructor; the no-argument constructor leaves it null.
		adapter = new BookDetailListAdapter(activity);
		lv_book.setAdapter(adapter);

	}

	private void initValues() {
		jisuan();
		display();
	}

	/**
	 * 显示数据
	 */
	private void display() {
		adapter.setList(list);
	}

	/**
	 * 计算总金额
	 */
	private void jisuan() {
		// Adds each item's work price, plus, for items whose isHavepj is false, price times num of
		// every checked child. A work price of 50 and one checked child at 12.5 times 2 give 50 +
		// 25 = 75, shown as "75".
		total_price = 0;
		for (int i = 0; i < list.size(); i++) {
			// Prices go through Float.valueOf and num through Integer.valueOf, so a non-numeric
			// string throws NumberFormatException.
			total_price += Float.valueOf(list.get(i).getWork_price());
			if (!list.get(i).isHavepj()) {
				for (int j = 0; j < list.get(i).getChildList().size(); j++) {
					if (list.get(i).getChildList().get(j).isChecked()) {
						total_price += Float.valueOf(list.get(i).getChildList().get(j).getPrice())
								* Integer.valueOf(list.get(i).getChildList().get(j).getNum());
					}
				}
			}
		}
		// "0.##" keeps at most two decimals and drops trailing zeros; the amount is wrapped in a
		// red font tag that Html.fromHtml renders.
		tv_price.setText(Html.fromHtml("总计费用 " + "<font color=\"#ff0000\">" + new DecimalFormat("0.##").format(total_price) + "</font>" + " 元"));
	}

	public void setList(List<ServerEntity> list) {
		this.list = list;
	}

	public BookServerDetailFragment() {

	}

	public BookServerDetailFragment(Activity activity) {
		this.activity = activity;
	}
}
