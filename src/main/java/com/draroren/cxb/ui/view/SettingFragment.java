/*
 * Shows the settings screen: a header with the user's default car, plus rows for notices,
 * feedback, about, password change, sharing and update checks. initView decides what is visible
 * from whether the inherited userId is set. setListener sends every row to onClick, which
 * dispatches by view id. Logout asks for confirmation, then clears stored user data, returns
 * RESULT_OK to the caller and closes the hosting activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.view.web.WebInfoActivity;
import com.draroren.cxb.utils.ShareSdkTools;
import com.draroren.cxb.utils.StringUtils;

@SuppressLint("ValidFragment")
public class SettingFragment extends  BaseFragment{
	/**
	 * Set only by the one-argument constructor; it is used by the update check and the about-page
	 * address, while the other paths use getActivity().
	 */
	private Activity activity;
	Button logout_btn;
	/**
	 * 公告
	 */
	private RelativeLayout  notice;
	/**
	 * 关于我们
	 */
	private RelativeLayout  about_us;
	/**
	 * 意见反馈
	 */
	private RelativeLayout feedback;
	
	/**
	 * 分享
	 */
	private RelativeLayout share;
	/**
	 * 更新
	 */
	private RelativeLayout updata;
	/**
	 * 修改密码
	 */
	private RelativeLayout change_pwd;
	ImageView car_logo;
	TextView car_plate;
	
	public SettingFragment(){
		super();
	}

	public SettingFragment(Activity activity){
		super();
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.install_layout, null);
		return view;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("设置");
		setLeftBtnVisible();
		initView();
		setListener();
	}

	public void initView() {
		View view = getView();
		logout_btn = (Button)view.findViewById(R.id.logout_btn);
		notice = (RelativeLayout)view.findViewById(R.id.notice_layout);
		about_us = (RelativeLayout)view.findViewById(R.id.about_us_layout);
		feedback = (RelativeLayout)view.findViewById(R.id.feedback_layout);
		share = (RelativeLayout)view.findViewById(R.id.share_layout);
		updata = (RelativeLayout)view.findViewById(R.id.update_layout);
		change_pwd = (RelativeLayout)view.findViewById(R.id.change_pwd_layout);
		car_logo = (ImageView)view.findViewById(R.id.car_logo);
		car_plate = (TextView)view.findViewById(R.id.car_plate);
		// When logged in, the default plate and logo are shown if a plate exists, along with the
		// logout button; with a user but no plate, the logo view is left as laid out. When not
		// logged in, placeholder text and a fixed drawable are shown, and the logout and password
		// rows are hidden.
		if (!StringUtils.isEmpty(userId)) {
			if (getUser().getDefault_car_plate() != null && !"".equals(getUser().getDefault_car_plate())) {
				car_plate.setText(getUser().getDefault_car_plate());
				displayUserImageView(getUser().getDefault_car_logo(), car_logo);
			}else{
				car_plate.setText("暂无车辆");
			}
			logout_btn.setVisibility(View.VISIBLE);
		}else{
			car_plate.setText("暂无车辆");
			logout_btn.setVisibility(View.GONE);
			change_pwd.setVisibility(View.GONE);
			car_logo.setImageDrawable(getResources().getDrawable(R.drawable.test));
		}
	}

	public void setListener() {
		notice.setOnClickListener(this);
		about_us.setOnClickListener(this);
		feedback.setOnClickListener(this);
		share.setOnClickListener(this);
		logout_btn.setOnClickListener(this);
		updata.setOnClickListener(this);
		change_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.notice_layout:
			Intent i = new Intent(getActivity() , PublicNoticeActivity.class);
			startActivity(i);
			break; 
		case R.id.feedback_layout:
			Intent feedBack = new Intent(getActivity() , FeedBackActivity.class);
			startActivity(feedBack);
			break;
		case R.id.share_layout:
			// Passes a fixed title, a description, a logo image link, a download page link and a
			// site name to ShareSdkTools.
			ShareSdkTools.shareInfo(getActivity(), "车小白",
					"车小白综合小白开车工具、5分钟资讯、车友社交，帮助车主在用车、养车、修车过程中更加便捷、省心、放心。",
					"http://app.example/Public/Jmobile/images/logo_80.png",
					"http://app.example/index.php?s=/Jmobile/DownloadPage/index.html",
					"车小白",
					"http://app.example/index.php?s=/Jmobile/DownloadPage/index.html");
			break;
		case R.id.update_layout:
			checkVersion("setting", activity);
			break;
		case R.id.about_us_layout:
			Intent about_us = new Intent(getActivity() , WebInfoActivity.class);
			about_us.putExtra("title", "关于");
			// The about-page address ends with the local version returned by getLocalVersion.
			about_us.putExtra("url", "http://app.example/index.php?s=/Jmobile/AboutUs/index/version/"+getLocalVersion(activity));
			startActivity(about_us);
			break;
		case R.id.change_pwd_layout:
			Intent intent = new Intent(getActivity(),ChangePassWordActivity.class);
			startActivity(intent);
			break;
		case R.id.logout_btn:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
		// Logout takes two steps; cancelling only dismisses the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("注销登录");
		dialog.setMessage("您确定要注销登录吗？");
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calls jpSetAlias with an empty string, then clears user info through the hosting
				// activity, which must be a BaseActivity or the cast throws.
				jpSetAlias("");
				((BaseActivity)getActivity()).clearUserInfo();
				Intent intent = new Intent();
				intent.putExtra("portrait", "");
				getActivity().setResult(Activity.RESULT_OK,intent);
				getActivity().finish();
			}

		});
		dialog.create().show();
	}
	
}
