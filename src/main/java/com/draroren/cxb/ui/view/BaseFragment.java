/*
 * Shared base fragment that binds a common title bar, a rotating header-image strip and a city
 * label from whatever layout a subclass inflates, and routes their clicks to overridable hooks. It
 * stores and reads the logged-in user, the default car, the selected city and version numbers in
 * private SharedPreferences files. It also runs a version check: a background task fetches the
 * server version, the dotted numbers are compared, and an update dialog may follow. Other helpers
 * start one-shot location and reverse-geocode requests, load images with three display presets,
 * and open links, the dialer and the photo picker or camera. Views are bound in onActivityCreated,
 * so subclasses must have their view in place by then.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.entity.VersionEntity;
import com.draroren.cxb.core.entity.ViewFlowEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.CircleFlowIndicator;
import com.draroren.cxb.ui.widget.ViewFlow;
import com.draroren.cxb.ui.widget.adapter.ViewFlowAdapter;
import com.draroren.cxb.ui.widget.adapter.ViewFlowAdapter.ImageOnclickListener;
import com.draroren.cxb.utils.FileProvider;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment implements OnClickListener,
		OnGetGeoCoderResultListener, ImageOnclickListener {

	/**
	 * Request code passed to startActivityForResult for both the gallery pick and the camera
	 * capture started in showSelectPhotoType.
	 */
	protected final static int PICK = 17;
	protected final static int CROP = 18;

	private TextView txtTitle;

	public LinearLayout leftBtn;

	private TextView leftBtnText;

	public TextView rightBtn;
	private ProgressBar progressBar;

	// 轮播头图
	private ViewFlowAdapter adapter;
	private ViewFlow viewFlow;
	private CircleFlowIndicator viewFlowIndic;

	protected DisplayImageOptions options, userOptions, calLogoOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built from getClass(), so each subclass gets a tag for its own runtime class.
	 */
	public final String TAG = Log.getTag(getClass());
	protected String userId = "";
	protected String providerId = "18";
	protected int sms_type;

	// 定位相关
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private boolean locateFlag;
	private TextView cityName;
	private GeoCoder mSearch = null; // 逆地理编码检索

	private String from; // 调用此方法的页面

	/**
	 * Target file the camera writes to; a subclass's onActivityResult reads the photo from here
	 * after a PICK result.
	 */
	protected File rFilePicture;

	protected File rFileTemporary = null;

	/**
	 * fragment所依附的activity
	 */
	Activity activity;


	
	private CarEntity defaultCar = new CarEntity();
	

	/**
	 * @param activity
	 */
	public BaseFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	public BaseFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 丢弃已保存的子Fragment状态
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The three presets are built here and nowhere else, so displayImageView,
		// displayUserImageView and displayCarLogoImageView need this method to have run; a
		// subclass overriding onCreateView must call super.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cxb_ico_xiao)
				.showImageForEmptyUri(R.drawable.cxb_ico_xiao)
				.showImageOnFail(R.drawable.cxb_ico_xiao).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig((Bitmap.Config.RGB_565)).build();
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.super_monkey)
				.showImageForEmptyUri(R.drawable.super_monkey)
				.showImageOnFail(R.drawable.super_monkey).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig((Bitmap.Config.RGB_565)).build();
		calLogoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cxb_ico_xiao)
				.showImageForEmptyUri(R.drawable.cxb_ico_xiao)
				.showImageOnFail(R.drawable.cxb_ico_xiao).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig((Bitmap.Config.RGB_565)).build();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before setListener, because setListener attaches listeners to the
		// views that initView looks up.
		initView();
		setListener();

		// getUser reads stored preferences, so userId is null when no user has been saved yet.
		userId = getUser().getId();
	}

	private void initView() {
		// Any of these ids that the subclass layout lacks leaves its field null; the progress bar,
		// city label and right text colour setters check for that, but setTitle and the other
		// button setters do not.
		View view = getView();
		txtTitle = (TextView) view.findViewById(R.id.title_txt);
		leftBtn = (LinearLayout) view.findViewById(R.id.left_btn);
		leftBtnText = (TextView) view.findViewById(R.id.left_btn_text);
		rightBtn = (TextView) view.findViewById(R.id.right_btn);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		viewFlowIndic = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);
		cityName = (TextView) view.findViewById(R.id.city_name);
	}

	// 显示头图
	protected void showHeadImage(List<ViewFlowEntity> viewFlowList,
			Activity activity) {
		adapter = new ViewFlowAdapter(activity);
		adapter.setImageOnclickListener(this);
		adapter.setList(viewFlowList);
		viewFlow.setAdapter(adapter);
		viewFlow.setFlowIndicator(viewFlowIndic);
		// Starts at position size*1000, which is a multiple of the list size; for 3 images that is
		// 3000.
		viewFlow.setmSideBuffer(viewFlowList.size());
		viewFlow.setSelection(viewFlowList.size() * 1000);

		// Only a single image stays still; every other size, including an empty list, starts the
		// 3000 ms auto-flow timer.
		if (viewFlowList.size() != 1) {
			viewFlow.setTimeSpan(3000);
			viewFlow.startAutoFlowTimer();
		}
	}

	public void setTitle(String str) {
		txtTitle.setText(str);
	}

	public void setTitle(int resid) {
		txtTitle.setText(resid);
	}

	public void setLeftBtnVisible() {
		leftBtn.setVisibility(View.VISIBLE);
	}

	public void setRightBtnVisible() {
		rightBtn.setVisibility(View.VISIBLE);
	}

	protected void setProgressBarVisible() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	protected void setProgressBarGone() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void setLeftBtnText(String str) {
		leftBtnText.setText(str);
		leftBtn.setVisibility(View.GONE);
	}

	public void setRightBtnText(String str) {
		rightBtn.setText(str);
	}

	public void setRightBtnText(int resid) {
		rightBtn.setText(resid);
	}

	private void setListener() {
		if (leftBtn != null) {
			leftBtn.setOnClickListener(this);
		}
		if (rightBtn != null) {
			rightBtn.setOnClickListener(this);
		}
		if (cityName != null) {
			cityName.setOnClickListener(this);
		}
	}

	public void cityNameOnclick() {
	};

	public void setRightBtnBg(int resId) {
		rightBtn.setBackgroundResource(resId);
	}

	protected void setRightTextColor(int color) {
		if (rightBtn != null) {
			rightBtn.setTextColor(color);
		}
	}

	public void onClick(View view) {
		// Each case calls an overridable hook; the default left action finishes the host activity,
		// and the right and city hooks do nothing.
		switch (view.getId()) {
		case R.id.left_btn:
			leftBtnOnclick();
			break;
		case R.id.city_name:
			cityNameOnclick();
			break;
		case R.id.right_btn:
			rightBtnOnclick();
			break;
		}
	}

	/**
	 * 去地图页面
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void toPosition(String address, double latitude, double longitude) {
		// The map screen reads the address and coordinates back under the keys position_name, lat
		// and lng.
		Intent intent = new Intent(getActivity(), PositionMapviewActivity.class);
		intent.putExtra("position_name", address);
		intent.putExtra("lat", latitude);
		intent.putExtra("lng", longitude);
		startActivity(intent);
	}

	protected void setCityName(String str) {
		if (cityName != null) {
			cityName.setText(str);
		}
	}

	protected void showCity() {
		if (cityName != null) {
			cityName.setVisibility(View.VISIBLE);
		}
	}

	public void rightBtnOnclick() {

	}

	public void leftBtnOnclick() {
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on each resume so a login or logout made on another screen is seen; the push
		// alias is re-registered only when an id is stored.
		userId = getUser().getId();
		if (!StringUtils.isEmpty(userId)) {
			jpSetAlias(userId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public void saveUser(UserEntity user) {
		// Each value is committed in its own edit, so a failure partway through can leave some
		// keys updated and others not. The default_car_* keys are shared with getDefaultCarInfo
		// and saveDefaultCarInfo.
		SharedPreferences spf = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		spf.edit().putString("user_id", user.getId()).commit();
		spf.edit().putString("user_name", user.getUserName()).commit();
		spf.edit().putString("real_name", user.getRealname()).commit();
		spf.edit().putString("tel", user.getTel()).commit();
		spf.edit().putString("image", user.getImage()).commit();
		spf.edit().putString("sex", user.getSex()).commit();
		spf.edit().putString("age", user.getAge()).commit();
		spf.edit().putString("default_car_id", user.getDefault_carid())
				.commit();
		spf.edit().putString("default_car_logo", user.getDefault_car_logo())
				.commit();

		spf.edit().putString("default_car_plate", user.getDefault_car_plate())
				.commit();
		spf.edit().putString("app_key", user.getAppKey()).commit();
		spf.edit().putString("relation_wash_user_id", user.getRelationWashUserId()).commit();
		spf.edit().putString("default_car_series", user.getCarSeriesName())
				.commit();
		spf.edit().putString("default_car_model", user.getCarModelName())
				.commit();
	}

	/**
	 * 保存头像
	 * 
	 * @param userPhoto
	 */
	protected void saveUserPhoto(String userPhoto) {
		SharedPreferences spf = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		spf.edit().putString("user_photo", userPhoto).commit();
	}

	/**
	 * 获得用户信息,在使用之前，先判断user的id是否为空
	 * 
	 * @return
	 */
	protected UserEntity getUser() {
		// The first ten fields default to null when absent and the rest to an empty string.
		// saveUser does not write the insurance_company_* keys, so those read empty unless other
		// code stores them.
		SharedPreferences spf = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		UserEntity user = new UserEntity();
		user.setId(spf.getString("user_id", null));
		user.setUserName(spf.getString("user_name", null));
		user.setTel(spf.getString("tel", null));
		user.setRealname(spf.getString("real_name", null));
		user.setImage(spf.getString("image", null));
		user.setSex(spf.getString("sex", null));
		user.setAge(spf.getString("age", null));
		user.setDefault_carid(spf.getString("default_car_id", null));
		user.setDefault_car_logo(spf.getString("default_car_logo", null));
		user.setDefault_car_plate(spf.getString("default_car_plate", null));
		user.setAppKey(spf.getString("app_key", ""));
		user.setRelationWashUserId(spf.getString("relation_wash_user_id", ""));
		user.setInsuranceCompanyName(spf.getString("insurance_company_name", ""));
		user.setInsuranceCompanyTel(spf.getString("insurance_company_tel", ""));
		user.setCarModelName(spf.getString("default_car_model", ""));
		user.setCarSeriesName(spf.getString("default_car_series", ""));
		return user;
	}

	/**
	 * 显示Toast
	 * 
	 * @param activity
	 * @param string
	 */
	public void showToast(Activity activity, String string) {
		// The guard checks that this fragment is still attached, but the toast itself is shown on
		// the activity passed in.
		if (getActivity() != null && !StringUtils.isEmpty(string)) {
			Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载用户图片
	 * 
	 * @param url
	 * @param imageView
	 */
	public void displayUserImageView(String url, final ImageView imageView) {

		// 加载用户图片
		imageLoader.displayImage(url, imageView, userOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}
	/**
	 * 加载汽车LOGO
	 * 
	 * @param url
	 * @param imageView
	 */
	public void displayCarLogoImageView(String url, final ImageView imageView) {

		// 加载汽车LOGO
		imageLoader.displayImage(url, imageView, calLogoOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            根据图片的Url加载图片
	 * @param imageView
	 */
	public void displayImageView(String url, final ImageView imageView) {

		// 加载图片
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}

	/**
	 * 获取已保存的本地和服务器版本
	 */
	public VersionEntity getVersion() {
		// Both values are concatenated onto an empty string, so absent keys come back as empty
		// strings rather than null.
		SharedPreferences spf = getActivity().getSharedPreferences(
				"version_info", Activity.MODE_PRIVATE);
		VersionEntity versionEntity = new VersionEntity();
		versionEntity.setLocalVersion("" + spf.getString("localVersion", ""));
		versionEntity.setVersionCode("" + spf.getString("serverVersion", ""));
		return versionEntity;

	}

	/**
	 * 获得图片的Intent
	 * 
	 * @return
	 */
	@SuppressLint("InlinedApi")
	public Intent getPhotoPickIntent() {
		// The aspect, output size and return-data extras ask the picker for a 1:1, 80x80 result
		// returned inside the Intent; whether they are honoured depends on the receiving app.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * 检查版本的方法
	 * 
	 * @param string
	 */
	public void checkVersion(String string, Activity activity) {
		// from decides later whether the "already latest" toast and error toasts appear; the value
		// "main" hides them.
		from = string;
		String localVersion = getLocalVersion(activity);
		// Stores the local version with a server version of "0.0" before the request, so if the
		// background check fails, getVersion reports "0.0" as the server version.
		saveVersion(localVersion, "0.0", activity);
		getServerVersion(activity);

	}

	/**
	 * 获取本地版本号
	 * 
	 * @param activity
	 * 
	 * @return
	 */
	public String getLocalVersion(Activity activity) {
		// Returns the manifest versionName, or null when the package lookup throws.
		String currentVersion = null;
		try {
			PackageInfo info = activity
					.getApplication()
					.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	/**
	 * 获取服务器版本号
	 * 
	 * @param activity
	 */
	private void getServerVersion(Activity activity) {
		CheckVersionTask checkVersionTask = new CheckVersionTask(activity);
		checkVersionTask.execute();
	}

	/**
	 * 比较版本
	 * 
	 * @param version
	 * @param activity
	 */
	private void compareVersion(final VersionEntity version,
			final Activity activity) {
		try {
			String localVersion = getLocalVersion(activity);

			Log.e("本地版本", localVersion);

			String serverVersion = version.getVersionCode();

			// Overwrites the placeholder "0.0" saved by checkVersion with the version the server
			// sent.
			saveVersion(localVersion, serverVersion, activity);

			if (compare(localVersion, serverVersion)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(getString(R.string.update_hint));
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setMessage(version.getContent());
				dialog.setPositiveButton(getString(R.string.right_update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent updateIntent = new Intent(activity,
										UpdateService.class);
								updateIntent.putExtra("app_name",
										getResources().getString(
												R.string.app_name));
								updateIntent.putExtra("url", version.getPath());
								activity.startService(updateIntent);

								dialog.dismiss();
								// For a forced update the download screen is also opened after the
								// update service starts.
								if ("1".equals(version.getMustUpdate())) {
									Intent intent = new Intent(activity,
											DownLoadActivity.class);
									startActivity(intent);
								}
							}
						});

				// A forced update ("1") offers only exit as the other choice; otherwise the user
				// may postpone. Both dialogs are non-cancelable, so one of the two buttons must be
				// pressed.
				if ("1".equals(version.getMustUpdate())) {
					dialog.setCancelable(false);
					dialog.setNegativeButton(
							getString(R.string.exit_updata),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((BaseActivity) activity).exitApp();
								}
							});
				} else {
					dialog.setCancelable(false);
					dialog.setNegativeButton(
							getString(R.string.remind_me_latter),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							});
				}

				dialog.create();
				dialog.show();
			} else {// 不需要升级
				if (!"main".equals(from)) {
					showToast(activity, "已是最新版");
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Reached when compare meets a version part that is not an integer, such as "1.2b".
			Toast.makeText(activity, getString(R.string.check_version_error),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 保存当前版本和服务器版本
	 * 
	 * @param localVersion
	 * @param serverVersion
	 * @param activity
	 */
	private void saveVersion(String localVersion, String serverVersion,
			Activity activity) {
		SharedPreferences spf = activity.getSharedPreferences("version_info",
				Activity.MODE_PRIVATE);
		spf.edit().putString("localVersion", localVersion).commit();
		spf.edit().putString("serverVersion", serverVersion).commit();
	}

	/**
	 * 比较字符串版本号大小
	 * 
	 * @param current
	 *            当前版本号
	 * @param server
	 *            服务器版本号
	 * @return 服务器版本较新时为true
	 * @throws NumberFormatException
	 */
	private boolean compare(String current, String server)
			throws NumberFormatException {

		// Splits on dots and compares part by part as integers. With the current version as long
		// as or longer than the server's, a fully equal prefix means no update: "1.2.0" vs "1.2"
		// gives false, "1.2.3" vs "1.3" gives true at 3 > 2. With a shorter current version, need
		// starts true, so "1.2" vs "1.2.1" gives true, while "1.3" vs "1.2.5" gives false at 2 <
		// 3.
		boolean need = true;

		String[] steps = current.split("\\.");

		String[] steps2 = server.split("\\.");

		int lengthCS = steps.length;

		int lengthSS = steps2.length;

		Log.i(current + "---------" + server);

		if (lengthCS >= lengthSS) {
			need = false;
			for (int i = 0; i < lengthSS; i++) {
				int con = Integer.parseInt(steps[i]);
				int con2 = Integer.parseInt(steps2[i]);

				if (con2 > con) {
					need = true;
					break;
				} else if (con2 == con) {
					need = false;
					// 接着比较
				} else {
					need = false;
					break;
				}
			}
		} else {

			for (int i = 0; i < lengthCS; i++) {
				int con = Integer.parseInt(steps[i]);
				int con2 = Integer.parseInt(steps2[i]);

				if (con2 > con) {
					need = true;
					break;
				} else if (con2 == con) {
					// 接着比较，前缀相同时服务器版本位数更多即为较新
				} else {
					need = false;
					break;
				}
			}
		}

		return need;
	}

	/**
	 * 检查版本任务
	 * 
	 */
	private class CheckVersionTask extends BaseTask<VersionEntity> {

		public CheckVersionTask(Activity activity) {
			super(activity);
		}

		@Override
		protected VersionEntity doInBackground(String... params) {
			try {
				// With no manager the task returns null, and onPostExecute then does nothing.
				if (manager != null) {
					return manager.checkAppVersion();
				}
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(VersionEntity result) {
			super.onPostExecute(result);
			// An error toast is shown only when the check was not started with from equal to
			// "main"; a null result without an exception is ignored.
			if (responseException != null) {
				if (!"main".equals(from)) {
					showToast(activity, responseException.getMessage());
				}
			} else if (result != null) {
				compareVersion(result, activity);
			}
		}

	}

	/**
	 * 定位侦听类
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// With a 1000 ms scan span the client reports repeatedly; the flag makes only the
			// first fix reach loadLoactionValue and stops the client at that point.
			if (!locateFlag) {
				// Receive Location
				mLocationClient.stop();
				loadLoactionValue(location);
				locateFlag = true;
			}
		}

	}

	/**
	 * 定位
	 */
	protected void loction() {
		// 定位初始化
		mLocationClient = new LocationClient(this.getActivity());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		locateFlag = false;
	}

	/**
	 * 加载定位的值(经纬度)
	 * 
	 * @param l
	 */
	protected void loadLoactionValue(BDLocation l) {
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// 释放地理编码检索实例
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 通过逆地理编码获得位置信息
	 * 
	 * @param latitude
	 * @param longitude
	 */
	protected void searchByGeoCode(double latitude, double longitude) {
		// The reply arrives asynchronously in onGetReverseGeoCodeResult, which forwards it to the
		// loadSearchResult hook for subclasses.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		LatLng ptCenter = new LatLng(latitude, longitude);
		mSearch.reverseGeoCode((new ReverseGeoCodeOption())
				.location(ptCenter));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		loadSearchResult(result);
	}

	/**
	 * 获取默认车辆信息
	 * 
	 * @return
	 * 
	 */
	public CarEntity getDefaultCarInfo() {
		// Reads the same default_car_* keys that saveUser writes, plus default_car_brand, which
		// only saveDefaultCarInfo writes; every absent key reads as an empty string.
		SharedPreferences spf = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		CarEntity car = new CarEntity();
		car.setId(spf.getString("default_car_id", ""));
		car.setCarBrandImage(spf.getString("default_car_logo", ""));
		car.setCarBrandName(spf.getString("default_car_brand", ""));
		car.setCarSeriesName(spf.getString("default_car_series", ""));
		car.setCarModelName(spf.getString("default_car_model", ""));
		car.setPlate(spf.getString("default_car_plate", ""));
		return car;
	}

	/**
	 * 保存默认车辆信息
	 * 
	 * @param car
	 */
	public void saveDefaultCarInfo(CarEntity car) {
		SharedPreferences spf = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		spf.edit().putString("default_car_id", car.getId()).commit();
		spf.edit().putString("default_car_logo", car.getCarBrandImage())
				.commit();
		spf.edit().putString("default_car_brand", car.getCarBrandName())
				.commit();
		spf.edit().putString("default_car_series", car.getCarSeriesName())
				.commit();
		spf.edit().putString("default_car_model", car.getCarModelName())
				.commit();
		spf.edit().putString("default_car_plate", car.getPlate()).commit();
	}

	/**
	 * 加载搜索的结果
	 * 
	 * @param result
	 */
	protected void loadSearchResult(ReverseGeoCodeResult result) {
	}

	/**
	 * 网页内的链接:本页站点的在此打开(可调用jstojava),其它站点交给浏览器
	 * 
	 * @param pageUrl 本页的地址
	 */
	protected void openLink(WebView view, String url, String pageUrl) {
		String host = Uri.parse(url).getHost();
		if (host != null && host.equals(Uri.parse(pageUrl).getHost())) {
			view.loadUrl(url);
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * 跳转到拨打电话页面
	 * 
	 * @param str
	 */
	protected void call(String str) {
		if (!StringUtils.isEmpty(str)) {
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ str));
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "亲！没有电话号哦！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 弹出选取头像的方式
	 */
	public void showSelectPhotoType() {
		// Index 0 picks from the gallery and index 1 takes a photo; both use request code PICK, so
		// the result handler gets the same code for either choice.
		String[] info = new String[] { "从相册中选", "拍照" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setItems(info, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = getPhotoPickIntent();
					startActivityForResult(intent, PICK); // 使用startActivityForResult方法
															// 返回数据时
															// 会来到onActivityResult 当中
					break;
				case 1:
					try {
						// Creates the file first so the camera app has a Uri to write into; if
						// creating it fails, the camera is not started and a toast explains.
						rFilePicture = FileProvider.getNewJpegFile();// 文件存取路径
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent2.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(rFilePicture));
						intent2.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 最高质量
						startActivityForResult(intent2, PICK);
					} catch (IOException e1) {
						e1.printStackTrace();
						showToast(activity,
								getString(R.string.can_not_start_camera));
					}
					break;
				}
			}
		});
		dialog.create().show();
	}

	@Override
	public void imageOnclick(int position) {

	}
	 /**
     * 设置推送别名
     * @param alias
     */
    public void jpSetAlias(String alias){

        // The result callback is empty, so a failed alias registration is not retried or reported.
        JPushInterface.setAlias(getActivity(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });
    }
    /**
     * 保存当前城市信息
     * @param id
     * @param name
     */
    protected void setCityInfo(String id, String name) {
		// Stored in a city_info preferences file apart from user_info; getCityInfo reads the same
		// two keys back, with empty strings when they are absent.
		SharedPreferences spf = getActivity().getSharedPreferences("city_info",
				Context.MODE_WORLD_READABLE);
		spf.edit().putString("city_id", id).commit();
		spf.edit().putString("city_name", name).commit();
	}
    /**
     * 获取当前城市信息
     */
    protected CityEntity getCityInfo() {
		CityEntity city = new CityEntity();
		SharedPreferences spf = getActivity().getSharedPreferences("city_info",
				Context.MODE_WORLD_READABLE);
		city.setCityId(spf.getString("city_id", ""));
		city.setCityName(spf.getString("city_name", ""));
		return city;
	}

}
