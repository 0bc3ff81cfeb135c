/*
 * Reuses the publish form to edit an existing activity. After the parent has built the form,
 * onActivityCreated fills each field and the saved coordinates from the passed ActiveTepyEntity.
 * submit sends the form's entity under the edited activity's id through updataactive instead of
 * publishing a new one. onSubmitted shows the server's message and closes the page.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

/**
 * 编辑待审核的活动:发布表单填入extra "activedetail"的活动,经updataactive提交,成功后以结果1关闭。
 * 不另选照片时不上传,服务端保留原有照片
 */
@SuppressLint("ValidFragment")
public class UpdataMyPublishActivityDetailFragment extends ActiveFabuFragment {

	private ActiveTepyEntity activedetail;

	public UpdataMyPublishActivityDetailFragment() {
	}

	public UpdataMyPublishActivityDetailFragment(Activity activity) {
		super(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super runs first, so the form's views exist before they are filled in here.
		super.onActivityCreated(savedInstanceState);
		setTitle("编辑活动");
		activedetail = (ActiveTepyEntity) activity.getIntent()
				.getSerializableExtra("activedetail");
		ed_title.setText(activedetail.getTitle());
		tv_hdlx.setText(activedetail.getType_name());
		tv_bmjzsj.setText(activedetail.getTime_bm());
		tv_hdkssj.setText(activedetail.getTime_start());
		tv_hdjssj.setText(activedetail.getTime_end());
		tv_rssx.setText(activedetail.getRs());
		tv_rsxs.setText(activedetail.getRx());
		tv_bjdd.setText(activedetail.getAdd());
		// The coordinates go into the parent's lat and lng fields, so the place is kept even if no
		// new place is picked.
		lat = activedetail.getLat();
		lng = activedetail.getLng();
		ed_content.setText(activedetail.getContent());
	}

	@Override
	protected String submit(CXBManager manager, ActiveTepyEntity ate)
			throws ResponseException {
		// Copies the edited activity's id onto the entity built from the form, so updataactive is
		// aimed at that activity.
		ate.setId(activedetail.getId());
		return manager.updataactive(ate);
	}

	@Override
	protected void onSubmitted(String info) {
		showToast(activity, info);
		activity.setResult(1);
		activity.finish();
	}
}
