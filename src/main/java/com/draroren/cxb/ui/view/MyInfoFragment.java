/*
 * Lets the signed-in user edit their login name, real name, phone, gender, age and portrait, then
 * submit the changes. initView fills the widgets from getUser(), and the field user keeps the
 * entity being edited. Taps open choice dialogs, a phone-check activity or the photo picker;
 * onActivityResult routes the results back into the widgets. A picked image goes through a square
 * crop, and its file path is stored on user. The save button validates the fields, copies them
 * into user and runs saveUserInfoTask, which calls manager.updateUserInfo and on success passes
 * the user to saveUser and finishes the host activity with a result.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.BitMapUtil;
import com.draroren.cxb.utils.BitmapCropper;
import com.draroren.cxb.utils.FileProvider;
import com.draroren.cxb.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 我的信息修改
 */
@SuppressLint("ValidFragment")
public class MyInfoFragment extends BaseFragment {
	/**
	 * Set only by the one-argument constructor; verifyData uses it as the context for its toasts.
	 */
	private Activity activity;
	TextView update_login_name, update_gender, update_age, update_phone;
	EditText update_real_name;
	RelativeLayout update_age_layout, update_gender_layout,
			update_phone_layout;
	ImageView my_portrai; // 用户头像
	/**
	 * Loaded in initView, filled from the widgets in rightBtnOnclick, given a new image path after
	 * a crop, and sent by saveUserInfoTask.
	 */
	UserEntity user;
	/**
	 * temp receives the label last chosen in showDialog; temp_portrait receives the portrait path
	 * loaded in initView.
	 */
	String temp, temp_portrait;
	/**
	 * The chosen label is written as-is into update_age, and that text is later saved as the age.
	 */
	final CharSequence[] ageItems = { "60后", "70后", "80后", "90后" };
	/**
	 * rightBtnOnclick maps these labels back to the sex codes "1" and "2".
	 */
	final CharSequence[] genderItems = { "男", "女" };

	public MyInfoFragment() {
		super();
	}

	public MyInfoFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			ViewGroup container, android.os.Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated without a parent; widgets are looked up later through getView() in
		// initView.
		View view = inflater.inflate(R.layout.my_info_layout, null);
		return view;
	};

	/**
	 * initView must run before setListener, because setListener attaches listeners to layouts that
	 * initView finds.
	 */
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("我的资料");
		setLeftBtnVisible();
		setRightBtnText("保存");
		setRightBtnVisible();
		initView();
		setListener();
	};

	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("-----requestCode-------", "===" + requestCode);
		Log.i("-----resultCode-------", "===" + resultCode);
		// 选取图片用的
		if (requestCode == PICK && resultCode == Activity.RESULT_OK) {
			// An rFilePicture that is already set is kept; otherwise the file is resolved from the
			// picked image's URI.
			if (rFilePicture == null) {
				rFilePicture = FileProvider.getFileByUri(getActivity(), data.getData());
			}
			try {

				// The crop writes into a new temporary file, and the cropped result comes back
				// under CROP.
				rFileTemporary = FileProvider.getNewTemporaryFile(getActivity());
				// 裁剪成边长 1280 的正方形，结果以请求码 18 返回
				BitmapCropper.cropSquarePicture(getActivity(), rFilePicture, rFileTemporary, 1280,
						CROP);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "无法完成拍照操作，请检查存储卡是否安装或空间已满。", Toast.LENGTH_SHORT).show();
				// After a failure the reference is cleared, so a later CROP result cannot point to
				// a file that was never written.
				rFileTemporary = null;
			}
			// Cleared so the next pick resolves its file from the returned URI again.
			rFilePicture = null;
		} else if (requestCode == CROP && resultCode == Activity.RESULT_OK) {
			// 得到图片
			rFileTemporary = FileProvider.getFileByUri(getActivity(), Uri.parse(data.getAction()));
			ByteArrayOutputStream myStream = new ByteArrayOutputStream();
			// The cropped file's URI arrives in the intent's action string rather than in getData.
			// Decoding is bounded to 1280 by 1280, and the bitmap is JPEG-compressed at quality 60
			// into an in-memory stream.
			Bitmap bt = BitMapUtil.getBitmapFromFile(rFileTemporary, 1280, 1280);
			bt.compress(Bitmap.CompressFormat.JPEG, 60, myStream);
			// The local path is stored for now; a successful save replaces it with the server's
			// image_url.
			user.setImage(rFileTemporary.getPath());
			my_portrai.setImageBitmap(bt);
		}
		Log.i("----CROP----", "-----CROP------");
		// Runs after every result, whichever branch ran.
		rFileTemporary = null;
		// A result code of 13 for request 10 comes back from OldnumCheckActivity; its "result"
		// extra holds the new phone number.
		if (resultCode == 13) {
			if (requestCode == 10) {
				update_phone.setText(data.getExtras().getString("result"));
			}
		}

	};

	/**
	 * Handles the save button. Nothing changes on user unless every field passes verifyData.
	 */
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		if (verifyData()) {
			user.setUserName(update_login_name.getText().toString());
			user.setRealname(update_real_name.getText().toString());
			user.setTel(update_phone.getText().toString());
			// Gender text other than the two labels leaves the sex on user unchanged. For example,
			// a raw code shown by initView is never written back.
			if ("男".equals(update_gender.getText().toString())) {
				user.setSex("1");
			}
			if ("女".equals(update_gender.getText().toString())) {
				user.setSex("2");
			}

			user.setAge(update_age.getText().toString());
			user.setId(getUser().getId());

			// saveUserInfo checks verifyData again before it starts the task.
			saveUserInfo();
		}
	}

	public void initView() {
		user = getUser();
		View view = getView();
		update_login_name = (TextView) view.findViewById(R.id.update_login_name);
		update_real_name = (EditText) view.findViewById(R.id.update_real_name);
		update_phone = (TextView) view.findViewById(R.id.update_phone);
		update_gender = (TextView) view.findViewById(R.id.update_gender);
		update_age = (TextView) view.findViewById(R.id.update_age);
		my_portrai = (ImageView) view.findViewById(R.id.my_portrai);

		update_gender_layout = (RelativeLayout) view.findViewById(R.id.update_gender_layout);
		update_age_layout = (RelativeLayout) view.findViewById(R.id.update_age_layout);
		update_phone_layout = (RelativeLayout) view.findViewById(R.id.update_phone_layout);

		update_login_name.setText(getUser().getUserName());
		update_real_name.setText(getUser().getRealname());
		update_phone.setText(getUser().getTel());
		// The raw sex code is shown first and is replaced only for the codes "1" and "2".
		update_gender.setText(getUser().getSex());
		if ("1".equals(getUser().getSex()))
			update_gender.setText("男");
		if ("2".equals(getUser().getSex()))
			update_gender.setText("女");
		// The literal string "null" counts as no age. The field is then left empty, so verifyData
		// blocks saving until an age is chosen.
		if (!"null".equals(getUser().getAge()) && getUser().getAge() != null) {
			update_age.setText(getUser().getAge());
		} else {
			update_age.setText("");
		}
		// The portrait is loaded only when userId is non-empty; temp_portrait records the starting
		// image path.
		if (!StringUtils.isEmpty(userId)) {
			displayUserImageView(getUser().getImage(), my_portrai);
			temp_portrait = getUser().getImage();
		}
	}

	/**
	 * The fragment itself is the click listener, and onClick routes each tap by view id.
	 */
	public void setListener() {
		update_age_layout.setOnClickListener(this);
		update_gender_layout.setOnClickListener(this);
		my_portrai.setOnClickListener(this);
		update_phone_layout.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_portrai:
			showSelectPhotoType();
			break;
		case R.id.update_phone_layout:
			// The current phone number goes out under "phoneNum". Request code 10 is matched in
			// onActivityResult.
			Intent intentx = new Intent(getActivity(), OldnumCheckActivity.class);
			intentx.putExtra("phoneNum", update_phone.getText().toString());
			startActivityForResult(intentx, 10);
			break;
		case R.id.update_gender_layout:
			showDialog(genderItems, update_gender, "请选择性别");
			break;
		case R.id.update_age_layout:
			showDialog(ageItems, update_age, "请选择年龄");
			break;
		default:
			break;
		}
	}

	private void saveUserInfo() {
		if (verifyData()) {
			saveUserInfoTask task = new saveUserInfoTask(getActivity(), "请稍后", true, true);
			task.execute();
		}
	}

	/**
	 * Fields are checked in order, and only the first empty one gets a toast. For example, a
	 * filled login name with an empty real name shows "真实姓名不能为空" and returns false.
	 */
	private boolean verifyData() {
		boolean flag = false;
		if (StringUtils.isEmpty(update_login_name.getText().toString())) {
			showToast(activity, "登录名不能为空");
		} else if (StringUtils.isEmpty(update_real_name.getText().toString())) {
			showToast(activity, "真实姓名不能为空");
		} else if (StringUtils.isEmpty(update_phone.getText().toString())) {
			showToast(activity, "联系电话不能为空");
		} else if (StringUtils.isEmpty(update_gender.getText().toString())) {
			showToast(activity, "性别不能为空");
		} else if (StringUtils.isEmpty(update_age.getText().toString())) {
			showToast(activity, "年龄不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Tapping an item writes its label into the target TextView; the cancel button only closes the
	 * dialog.
	 */
	private void showDialog(final CharSequence[] items, final TextView title, String dialogTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(dialogTitle);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				temp = (String) items[item];
				title.setText(temp);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * doInBackground keeps any ResponseException in responseException. onPostExecute then shows
	 * its message, or reads "info" and "image_url" from the returned map on success.
	 */
	private class saveUserInfoTask extends BaseTask<Map<String, String>> {

		public saveUserInfoTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			Map<String, String> map = null;
			try {
				map = manager.updateUserInfo(user);
			} catch (ResponseException e) {
				e.printStackTrace();
				this.responseException = e;
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			if (this.responseException != null) {
				showToast(this.activity, this.responseException.getMessage());
			} else if (result != null) {
				showToast(activity, result.get("info"));
				// The server's image URL replaces the local crop path before the user is saved.
				user.setImage(result.get("image_url"));
				saveUser(user);
				Intent intent = new Intent();
				// The caller receives the new portrait URL under "portrait" ("0" without one, as
				// LoginFragment sends it) before this screen closes.
				intent.putExtra("portrait", StringUtils.isEmpty(user.getImage()) ? "0" : user.getImage());
				// Returns RESULT_OK to whoever started the host activity, then closes it.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}

		}
	}

}
