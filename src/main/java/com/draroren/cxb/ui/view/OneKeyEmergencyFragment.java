/*
 * Builds an emergency screen: a grid of emergency entries loaded for the current user, plus tiles
 * that open a web page, switch the camera flash on and off as a torch, open the insurance-company
 * list, or dial a fixed number. onActivityCreated runs the setup in order: views and adapter
 * first, then click wiring, then the background load. OneKeyEmergencyTask stores its result in
 * imageEntityList and pushes it to the adapter, and onItemClick reads the same list by position.
 * mCamera, parameters and islight are shared by the torch tile, openLight, closeLight and
 * clearCamera, and the camera is released in onDestroy.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.EmergencyEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.widget.SlidingDrawerGridView;
import com.draroren.cxb.ui.widget.adapter.OneKeyEmergencyAdapter;
import com.draroren.cxb.utils.Log;

import java.util.List;

@SuppressLint("ValidFragment")
public class OneKeyEmergencyFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Stays null until the task returns a non-null list, so grid clicks index into whatever list
	 * was last loaded.
	 */
	private List<EmergencyEntity> imageEntityList;
	private SlidingDrawerGridView gridview;
	private OneKeyEmergencyAdapter adapter;
	private RelativeLayout bt_yjsd;
	private RelativeLayout baoXianLayout;
	private RelativeLayout accident;

	private RelativeLayout trafficPoliceLayout;
	/**
	 * Opened lazily on the first torch tap and kept open until clearCamera releases it.
	 */
	private Camera mCamera;
	private Camera.Parameters parameters;
	private boolean islight = false;
	private AlertDialog alert;
	/**
	 * Only the one-argument constructor sets this; intents, the adapter, the task and the toasts
	 * all use it.
	 */
	private Activity activity;

	public OneKeyEmergencyFragment() {

	}

	public OneKeyEmergencyFragment(Activity activity) {
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.meet_emergency_layout, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null only after onCreateView has returned, so initView has to run here,
		// and it must run before setListener, which uses the views it finds.
		setTitle("一键应急");
		setLeftBtnVisible();
		initView();
		setListener();
		loadValue();
	}

	private void loadValue() {
		initOneKeyEmergency();

	}

	private void initOneKeyEmergency() {
		OneKeyEmergencyTask task = new OneKeyEmergencyTask(activity,
				getString(R.string.please_wait_a_latter), true, true);
		// The user id is the only task parameter and arrives as params[0] in doInBackground.
		task.execute(getUser().getId());
	}

	public void initView() {
		View view=getView();
		gridview = (SlidingDrawerGridView)view
				.findViewById(R.id.gridview);
		adapter = new OneKeyEmergencyAdapter(activity);
		gridview.setAdapter(adapter);
		bt_yjsd = (RelativeLayout)view.findViewById(R.id.bt_yingjishoudian);
		accident=(RelativeLayout)view.findViewById(R.id.layout_accident);
		trafficPoliceLayout = (RelativeLayout)view.findViewById(R.id.traffic_police_layout);
		baoXianLayout = (RelativeLayout)view.findViewById(R.id.bao_xian_layout);

	}

	public void setListener() {
		gridview.setOnItemClickListener(this);
		bt_yjsd.setOnClickListener(this);
		trafficPoliceLayout.setOnClickListener(this);
		baoXianLayout.setOnClickListener(this);
		accident.setOnClickListener(this);
	}

	private void displayValues() {
		adapter.setList(imageEntityList);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_accident:
			Intent i = new Intent(activity,
					WebActivity.class);
			i.putExtra("title", "事故协议");
			String url="http://app.example/index.php?s=/Jmobile/TrafficInfo/index";
			i.putExtra("url",url);
			activity.startActivity(i);
			break;
		case R.id.bt_yingjishoudian://手电

			try {
				// The camera is opened and its parameters are read only on the first tap, and
				// later taps reuse them; if Camera.open throws, the toast is shown and islight
				// keeps its old value.
				if (parameters==null) {
					mCamera = Camera.open();
					parameters = mCamera.getParameters();
				}
				// islight flips only after the flash mode call and the background change both
				// succeed, so a failed tap does not leave the tile out of step.
				if (!islight) {
					openLight();
					bt_yjsd.setBackgroundColor(getResources().getColor(R.color.more_pressed));
					islight = true;
				} else {
					closeLight();
					bt_yjsd.setBackgroundColor(getResources().getColor(R.color.white));
					islight = false;
				}

			} catch (Exception e) {
				showToast(activity, "打开失败");
			}
			break;
		case R.id.bao_xian_layout:
			Intent intent = new Intent(activity, OneKeyIndemnityActivity.class);
			startActivity(intent);
			break;
		case R.id.traffic_police_layout:
			// Dials the number written here through the base class call helper.
			call("122");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent i = new Intent(
				activity,
				EmergencyAssistantActivity.class);
		// The grid position indexes imageEntityList directly, with no header offset.
		i.putExtra("id", imageEntityList.get(position).getId());
		i.putExtra("title", imageEntityList.get(position).getTitle());
		activity.startActivity(i);

	}

	/**
	 * Torch mode needs the parameters to be set on the camera and a started preview before the
	 * flash lights.
	 */
	private void openLight() {
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(parameters);
		mCamera.startPreview();
	}

	/**
	 * Turns the flash off but leaves the preview running; clearCamera stops it when the fragment
	 * is destroyed.
	 */
	private void closeLight() {
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(parameters);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("~~~~~~~~~~~~~~~~~~~~~~~~~~");
		// A screen ended without finish (a rotation, the system) lets the camera go here.
		clearCamera();
		
	}
	/**
	 * Does nothing if the torch was never used, and nulling mCamera makes a second call harmless.
	 */
	void clearCamera() {
		    if (mCamera != null) {
		      mCamera.stopPreview();
		      mCamera.release();
		      mCamera = null;
		    }
		  }
	private class OneKeyEmergencyTask extends BaseTask<List<EmergencyEntity>> {
		public OneKeyEmergencyTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<EmergencyEntity> doInBackground(String... params) {
			List<EmergencyEntity> list = null;
			try {
				// A ResponseException is kept in responseException rather than thrown, so
				// onPostExecute can pick the error path.
				list = manager.oneKeyEmergency(params[0]);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<EmergencyEntity> result) {
			super.onPostExecute(result);
			// On error the toast shows the exception message and the grid keeps its old list; on
			// success a null result also keeps the old list, but the adapter is still refreshed.
			if (responseException != null) {
				showToast(activity,responseException.getMessage());
			} else {
				if (result != null) {
					imageEntityList = result;
				}
				displayValues();
			}
		}
	}
	
	/**
	 * Builds a dialog that cannot be cancelled and lists the user's insurance company name and
	 * phone; the alert field is set before show so the button listeners can dismiss it.
	 */
	private void showTel(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String names[]= {"保险公司："+getUser().getInsuranceCompanyName(),
				"保险电话："+getUser().getInsuranceCompanyTel()};
		 builder.setTitle("温馨提示");
		 builder.setItems(names, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
			builder.setNegativeButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							alert.dismiss();
						}
					});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog,
                  int which) {
          	// Dials the insurance phone read from the user at the moment of the tap.
          	call(getUser().getInsuranceCompanyTel());
          	alert.dismiss();
          }
      });
		alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}
}
