/*
 * Main screen: a bottom radio group switches the content area between four tab fragments, starting
 * on CxbFragment. Each tab fragment is created on its first selection and reused afterwards. Back
 * exits the app only when pressed twice within two seconds.
 */
package com.draroren.cxb.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.draroren.cxb.R;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	long touchTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkVersion("main");
		showBottom();
		// initView must run before setListener, which attaches the listener to the rbGroup that
		// initView finds.
		initView();
		setListener();
		initFragment();
	}

	private void initView() {
		rbGroup = (RadioGroup) findViewById(R.id.bottom);
	}

	private void initFragment() {
		cxbFragment = new CxbFragment(this);
		switchContent(cxbFragment);
	}

	private void setListener() {
		rbGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.cxb:
			if (cxbFragment == null) {
				cxbFragment = new CxbFragment(this);
			}
			switchContent(cxbFragment);
			break;
		case R.id.information:
			if (informationFragment == null) {
				informationFragment = new InformationFragment(this);
			}
			switchContent(informationFragment);
			break;
		case R.id.active:
			if (activeFragment == null) {
				activeFragment = new ActiveFragment(this);
			}
			switchContent(activeFragment);
			break;
		case R.id.user:
			if (userFragment == null) {
				userFragment = new UserFragment(this);
			}
			switchContent(userFragment);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded only to cxbFragment; the other tab fragments never
		// receive them here.
		if (cxbFragment != null) {
			cxbFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Example: a press at time T shows the toast and records T. A second press at T+1500
		// exits, while one at T+2500 shows the toast again and restarts the window. touchTime
		// starts at 0, so the first press always shows the toast.
		if ((currentTime - touchTime) >= 2000) {
			Toast.makeText(this, getString(R.string.double_click_to_exit), Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			exitApp();
		}
	}
}
