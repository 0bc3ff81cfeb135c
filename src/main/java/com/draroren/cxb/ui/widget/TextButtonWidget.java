/*
 * Compound view that pairs a text line with a navigation button, inflated from a layout into this
 * LinearLayout. Callers set the text with setContent and supply a NavigationOnClickListener, which
 * receives the button's clicks.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;

/**
 * 
 * 文本按钮组合控件
 * 
 * 
 */
public class TextButtonWidget extends LinearLayout implements
		View.OnClickListener {

	private TextView content;
	private Button navigation;

	private NavigationOnClickListener navigationOnClickListener;

	public TextButtonWidget(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls that follow can find them.
		inflater.inflate(R.layout.text_button_layout, this);

		// Views must be looked up before setListener runs, because setListener attaches to the
		// navigation button.
		intiView();
		setListener();

	}

	private void intiView() {
		content = (TextView) findViewById(R.id.content);
		navigation = (Button) findViewById(R.id.navigation);
	}

	public void setContent(String message) {
		content.setText(message);
	}

	private void setListener() {
		Log.e("-----TextButtonWidget---", "---setListener----");
		// Each click goes to the listener held at that moment, so setNavigationOnclick must be
		// called before the first click; the listener can be replaced later.
		navigation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("-----TextButtonWidget---", "---onclick----");
				navigationOnClickListener.onNavigationClick();
			}
		});
	}

	public void setNavigationOnclick(
			NavigationOnClickListener navigationOnClickListener) {
		this.navigationOnClickListener = navigationOnClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation:
			Log.e("-----TextButtonWidget---", "---onclick----");
			navigationOnClickListener.onNavigationClick();
			break;
		}

	}

	public interface NavigationOnClickListener {
		public void onNavigationClick();
	}

}
