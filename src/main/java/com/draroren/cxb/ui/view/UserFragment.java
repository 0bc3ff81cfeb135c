/*
 * Shows the user's profile screen: a header with name, phone and portrait, or a logged-out
 * placeholder, above rows that open other screens. onCreateView inflates the layout once and
 * reuses the same root view on later calls; initView and setListener then bind every row and the
 * portrait to this fragment's onClick. onActivityCreated fills the header according to whether
 * userId is empty. onClick sends users without a userId to LoginActivity for most rows. Results
 * that come back with RESULT_OK go to onActivityResult, which either redraws the logged-in header
 * or resets it to the logged-out state.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.utils.ShareSdkTools;
import com.draroren.cxb.utils.StringUtils;

@SuppressLint("ValidFragment")
public class UserFragment extends BaseFragment {
	String isChange;// 判断是否修改过头像
	public UserFragment() {
	}

	/**
	 * Set only by the one-argument constructor. It is used to build every Intent, as the share
	 * context, and for the default portrait drawable.
	 */
	private Activity activity;// context

	public UserFragment(Activity activity) {
		this.activity = activity;
	}

	private RelativeLayout garageLayout;
	private RelativeLayout myvaucher_layout;// 我的代金卷
	private RelativeLayout appiontmentservice_layout;// 预约服务
	private RelativeLayout replace_driver;// 代驾服务
	private RelativeLayout myactivity_layout;// 我的活动
	private RelativeLayout share_layout;// 分享
	private RelativeLayout message_layout;// 消息提醒
	private RelativeLayout install_layout;// 设置
	private ImageView portrait; // 用户头像显示
	TextView my_name;// 用户名字显示
	TextView my_phone;// 用户电话显示

	View rootView;
	String temp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		temp=getUser().getImage();
		// Inflating and binding happen only on the first call, so the view fields and click
		// listeners stay valid whenever the view is requested again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mymine_layout, null);
			initView(rootView);
			setListener();
		}
		// A view can have only one parent, and Android throws if a child that still has a parent
		// is added again, so the cached view is detached from its previous container before it is
		// returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("我");
		if(temp==null){
			temp="";
		}
		// The header is chosen only by whether userId is empty. When it is not, name, phone and
		// image all come from getUser().
		if (StringUtils.isEmpty(userId)) { // 没有登录
			my_name.setText("尚未登录");
			my_phone.setVisibility(View.GONE);
		} else { // 登录了
			my_name.setText(getUser().getRealname());
			my_phone.setVisibility(View.VISIBLE);
			my_phone.setText(getUser().getTel());
			displayUserImageView(getUser().getImage(), portrait);
		}
	}

	private void initView(View view) {
		garageLayout= (RelativeLayout) view.findViewById(R.id.my_garage);
		myvaucher_layout = (RelativeLayout) view
				.findViewById(R.id.myvaucher_layout);
		appiontmentservice_layout = (RelativeLayout) view
				.findViewById(R.id.appiontmentservice_layout);
		replace_driver = (RelativeLayout) view
				.findViewById(R.id.replace_driver);
		myactivity_layout = (RelativeLayout) view
				.findViewById(R.id.myactivity_layout);
		share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);
		message_layout = (RelativeLayout) view
				.findViewById(R.id.message_layout);
		install_layout = (RelativeLayout) view
				.findViewById(R.id.install_layout);
		portrait = (ImageView) view.findViewById(R.id.portrait);
		my_name = (TextView) view.findViewById(R.id.my_name);
		my_phone = (TextView) view.findViewById(R.id.my_phone);
	}

	/**
	 * Must run after initView, because before that every field here is still null.
	 */
	public void setListener() {
		garageLayout.setOnClickListener(this);
		myvaucher_layout.setOnClickListener(this);
		appiontmentservice_layout.setOnClickListener(this);
		replace_driver.setOnClickListener(this);
		myactivity_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
		message_layout.setOnClickListener(this);
		install_layout.setOnClickListener(this);
		portrait.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i = null;
		switch (v.getId()) {
		// Sharing needs no login: fixed title, description, image link and download link go
		// straight to ShareSdkTools.shareInfo.
		case R.id.share_layout:
			ShareSdkTools.shareInfo(activity, "车小白",
					"车小白综合小白开车工具、5分钟资讯、车友社交，帮助车主在用车、养车、修车过程中更加便捷、省心、放心。",
					"http://carapp.example/app/Public/Jmobile/images/logo_80.png",
					"http://carapp.example/app/index.php?s=/Jmobile/DownloadPage/index.html",
					"车小白",
					"http://carapp.example/app/index.php?s=/Jmobile/DownloadPage/index.html");
			break;
		case R.id.portrait:
			// 判断是否登录
			if (StringUtils.isEmpty(userId)) {
				i = new Intent(activity, LoginActivity.class);
				startActivityForResult(i, 1010);
			} else {
				// The portrait row, the settings row and every login redirect use
				// startActivityForResult. The other rows open their screens with plain
				// startActivity, so only these screens can change the header.
				i = new Intent(activity, MyInfoActivity.class);
				startActivityForResult(i, 1010);
			}
			break;
		// 代金券查询
		case R.id.myvaucher_layout:
			// 判断是否登录
			if (StringUtils.isEmpty(userId)) {
				i = new Intent(activity, LoginActivity.class);
				startActivityForResult(i, 1010);
			} else {
				i = new Intent(activity, MineCouponActivity.class);
				startActivity(i);
			}
			break;
		// 预约服务
		case R.id.appiontmentservice_layout:
			// 判断是否登录
			if (StringUtils.isEmpty(userId)) {
				i = new Intent(activity, LoginActivity.class);
				startActivityForResult(i, 1010);
			} else {
				i= new Intent(activity,OrderServiceActivity.class );
				startActivity(i);
			}
			break;
		// 代驾服务
		case R.id.replace_driver:
			// 判断是否登录
			if (StringUtils.isEmpty(userId)) {
				i = new Intent(activity, LoginActivity.class);
				startActivityForResult(i, 1010);
			}
			break;
		// 我的活动
		case R.id.myactivity_layout:
			// 判断是否登录
			if (StringUtils.isEmpty(userId)) {
				i = new Intent(activity, LoginActivity.class);
				startActivityForResult(i, 1010);
			} else {
				i = new Intent(activity, MineActiveActivity.class);
				startActivity(i);
			}
			break;
		// 我的爱车
		case R.id.my_garage:
			// 判断是否登录
			if (StringUtils.isEmpty(userId)) {
				i = new Intent(activity, LoginActivity.class);
				startActivityForResult(i, 1010);
			} else {
				i = new Intent(activity, MyGarageListActivity.class);
				startActivity(i);
			}
			break;
		// 消息
		case R.id.message_layout:
			// 判断是否登录
			if (StringUtils.isEmpty(userId)) {
				i = new Intent(activity, LoginActivity.class);
				startActivityForResult(i, 1010);
			} else {
				i = new Intent(activity, MyMsgActivity.class);
				startActivity(i);
			}
			break;
		// 设置
		case R.id.install_layout:
			i = new Intent(activity, SettingActivity.class);
			startActivityForResult(i, 1010);
			break;
		default:
			break;
		}

	}

	/**
	 * requestCode is ignored and only RESULT_OK is handled. The "portrait" extra chooses the case.
	 * A non-empty value means the user is logged in, and "0" among those means the current image
	 * is kept while name and phone are refreshed. An empty value means the user logged out and the
	 * header resets. Example: the extra "0" leaves the picture unchanged but sets the name and
	 * phone from getUser().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			if (!"".equals(data.getExtras().getString("portrait"))) {// 设置用户头像
				String result = data.getExtras().getString("portrait");
				if (!"0".equals(result)) {
					displayUserImageView(result, portrait);
				}
				my_name.setText(getUser().getRealname());
				my_phone.setVisibility(View.VISIBLE);
				my_phone.setText(getUser().getTel());
			} else {// 退出登录的情况
				my_name.setText("尚未登录");
				my_phone.setVisibility(View.GONE);
				portrait.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.super_monkey));
			}
		}
	}

}
