/*
 * Indeterminate progress dialog with a custom layout that shows one message, placed near the top
 * of the screen with its own window animation. The message is fixed at construction, either a
 * default loading text or the caller's. onCreate then puts it into the layout's TextView and
 * applies the window settings.
 */
package com.draroren.cxb.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.view.BaseActivity;

public class ProgressDialogWidget extends ProgressDialog {
	private TextView define_progress_msg;
	private String message;
	private Context context;
	private Window window = null;

	public ProgressDialogWidget(Context context) {
		super(context);
		this.context = context;
		message = "正在载入...";
	}

	public ProgressDialogWidget(Context context, String msg) {
		super(context);
		this.context = context;
		message = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_layout);
		define_progress_msg = (TextView) findViewById(R.id.define_progress_msg);
		// The view only exists after setContentView, so the stored message can be applied here and
		// not in the constructor.
		define_progress_msg.setText(message);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
		windowDeploy();
	}

	/**
	 * 设置窗口属性
	 */
	private void windowDeploy() {
		// The context must be a BaseActivity, or this cast throws ClassCastException when the
		// dialog is first created.
		WindowManager wm = ((BaseActivity) context).getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		window = getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		// 根据x，y坐标设置窗口需要显示的位置
		wl.y = d.getHeight() / 8; // 距顶部屏幕高度的1/8
		wl.gravity = Gravity.TOP; // 设置重力
		window.setAttributes(wl);
	}
}
