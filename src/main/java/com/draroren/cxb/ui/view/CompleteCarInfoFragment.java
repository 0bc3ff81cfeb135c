/*
 * Lets the user review and edit a car's frame number, engine number, owner, plate, purchase date
 * and mileage, and pick its series again. The car comes in as the "car" extra. GetCarInfoDetail
 * then fetches its stored details into myCar and displayValues fills the form. The purchase date
 * is picked in a dialog and kept in time as milliseconds. Picking a series again goes through
 * AddCarActivity and merges its brand, series and model into myCar. 完成 runs UpdateCarInfo, which
 * copies the form into myCar, sends it, and closes the screen with result 334.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.DateFormatUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 补全车辆信息
 * 
 */
@SuppressLint("ValidFragment")
public class CompleteCarInfoFragment extends BaseFragment {

	private Activity activity;
	private ImageView carLogoImage;// 车辆品牌图
	private TextView seriesTxt;
	private EditText carFrameTxt;// 车架号
	private EditText motorCodeTxt;// 发动机编号
	private EditText ownerNameTxt;// 机动车车主姓名
	private EditText carNumTxt;// 车牌号

	private Button reChoseSeriseBtn;
	
	private TextView buyTimeTxt;// 购车时间
	private EditText workMilesTxt;// 行驶里程
	
	/**
	 * The purchase date in milliseconds; 0 means no date, and UpdateCarInfo then sends a null buy
	 * date.
	 */
	private long time = 0L;
	private String carId = "";
	private String carLogoUrl = "";

	/**
	 * The car being edited: it comes from the intent, is replaced by the fetched details, and is
	 * written back from the form on save.
	 */
	private CarEntity myCar;
	private LinearLayout buyTimeLayout;

	public CompleteCarInfoFragment() {
	}

	public CompleteCarInfoFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.complete_car_info_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("车辆信息");
		setLeftBtnVisible();
		setRightBtnText("完成");
		setRightBtnVisible();
		initView();
		initValues();
		setListener();
		getCarInfoDetail();
	}

	public void initView() {
		View view = getView();
		reChoseSeriseBtn = (Button) view.findViewById(R.id.car_rechose_series);
		carLogoImage = (ImageView) view.findViewById(R.id.car_logo);
		seriesTxt = (TextView) view.findViewById(R.id.carSeriesTxt);
		carFrameTxt = (EditText) view.findViewById(R.id.frameTxt);
		motorCodeTxt = (EditText) view.findViewById(R.id.motorCodeTxt);
		ownerNameTxt = (EditText) view.findViewById(R.id.ownerNameTxt);
		carNumTxt = (EditText) view.findViewById(R.id.carNumTxt);
		buyTimeTxt = (TextView) view.findViewById(R.id.buyTimeTxt);
		workMilesTxt = (EditText) view.findViewById(R.id.workMilesTxt);
		buyTimeLayout = (LinearLayout) view.findViewById(R.id.car_buyTime_layout);
	}

	public void setListener() {
		// The date row goes to this fragment's onClick, while the series button has its own
		// listener.
		buyTimeLayout.setOnClickListener(this);
        reChoseSeriseBtn.setOnClickListener(reChoseSeriesListener);
	}

    
    public void getCarInfoDetail(){
		GetCarInfoDetail task = new GetCarInfoDetail(activity);
		// The task is only run when a car was passed in; 完成 waits for its details.
		rightBtn.setEnabled(false);
		if (myCar != null) {
			// The user id and car id become params[0] and params[1] in
			// GetCarInfoDetail.doInBackground.
			task.execute(userId,myCar.getId());
		}
    }

	// 加载
	public void initValues() {
		// initValues runs before getCarInfoDetail, which relies on myCar having been set here.
		myCar = activity.getIntent().getParcelableExtra("car");
		carId = myCar.getId();
		carLogoUrl = myCar.getCarBrandImage();
		displayCarLogoImageView(carLogoUrl, carLogoImage);
	}
	
	public void displayValues() {
		seriesTxt.setText(myCar.getCarSeriesName());
		carFrameTxt.setText(myCar.getFarmeNumber());
		motorCodeTxt.setText(myCar.getEngineNumber());
		ownerNameTxt.setText(myCar.getUserName());
		carNumTxt.setText(myCar.getPlate());
		// Both null and empty buy dates leave the field blank.
		if (myCar.getBuyDate() != null && !myCar.getBuyDate().isEmpty()) {
			buyTimeTxt.setText(DateFormatUtils.parseToStringDate(myCar.getBuyDate()));
		}else {
			buyTimeTxt.setText(null);
		}
		
		//去除后面的.00
		String mile = myCar.getMileage();
		if (mile == null || mile.equals("0.00")) {
			workMilesTxt.setText(null);
		}else {
			// Strips the last three characters, so "1500.00" shows as "1500", while "0.00" or null
			// leave the field blank.
			if (mile.contains(".00")) {
				mile = mile.subSequence(0, mile.length() - 3).toString();
			}
			workMilesTxt.setText(mile);
		}
	}

	// 完成，保存车辆信息
	@Override
	public void rightBtnOnclick() {
		UpdateCarInfo updateTask =new UpdateCarInfo(activity);
		updateTask.execute();
		// Disabled until UpdateCarInfo finishes, so another tap cannot start a second update.
		rightBtn.setEnabled(false);
	}


    
	// 点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.car_buyTime_layout:// 购车时间
			setDate();
			break;
		}
	}

	// 设置车辆购买时间
	private String setDate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		View datePickerView = LayoutInflater.from(activity).inflate(
				R.layout.datepicker_layout, null);
		final DatePicker picker = (DatePicker) datePickerView
				.findViewById(R.id.datePicker);
		// The picker opens on today's date.
		picker.init(cal.get(Calendar.YEAR), // 年
				cal.get(Calendar.MONTH), // 月
				cal.get(Calendar.DAY_OF_MONTH), // 日
				null);
		builder.setView(datePickerView);
		builder.setTitle("选择购车日期");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar c = Calendar.getInstance();
				// c keeps the current time of day, so picking today gives a moment no later than
				// the new Date it is compared with, and it is accepted.
				c.set(picker.getYear(), picker.getMonth(),
						picker.getDayOfMonth());// 得到设置时间
				Date d = c.getTime();
				// A future date only shows a toast, leaving buyTimeTxt and time unchanged.
				if (d.compareTo(new Date(System.currentTimeMillis())) > 0) {
					showToast(activity, "你确定是在未来买的车？");
				} else {
					// DatePicker months are 0-based, hence the +1; the text has no zero padding,
					// so month index 2 and day 5 give "-3-5".
					String date = picker.getYear() + "-"
							+ (picker.getMonth() + 1) + "-"
							+ picker.getDayOfMonth();
					buyTimeTxt.setText(date);
					time = DateFormatUtils.parseDateToLong(date);
					dialog.dismiss();
				}

			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The return value is always empty, and onClick ignores it.
		return "";
	}

    View.OnClickListener reChoseSeriesListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.car_rechose_series) {
				Intent i = new Intent(activity, AddCarActivity.class);
				i.putExtra("from", "CompleteCarInfoActivity");
				// The result comes back to onActivityResult, which checks the result code, not
				// this request code.
				startActivityForResult(i, 519);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 519) {
			CarEntity c = data.getParcelableExtra("car");
			if (myCar == null) {
				myCar = new CarEntity();
			}
			// Only brand, series and model names and ids are taken, so the plate, mileage and
			// other fields of myCar are kept.
			myCar.setCarBrandName(c.getCarBrandName());
			myCar.setCarBrandId(c.getCarBrandId());
			myCar.setCarSeriesName(c.getCarSeriesName());
			myCar.setCarSeriesId(c.getCarSeriesId());
			myCar.setCarModelName(c.getCarModelName());
			myCar.setCarModelId(c.getCarModelId());
			seriesTxt.setText(myCar.getCarSeriesName());
			// displayValues refills every field from myCar, replacing text typed since the last
			// load with the stored values.
			displayValues();
		}
	}
	
	/**
	 * 
	 * 获取车辆信息详情
	 * 
	 */
	public class GetCarInfoDetail extends BaseTask<CarEntity> {

		public GetCarInfoDetail(Activity activity) {
			super(activity);
		}

		@Override
		protected CarEntity doInBackground(String... params) {
			CarEntity myCarInfo = null;
			try {
				myCarInfo = manager.getMyCarInfo(params[0],params[1]);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return myCarInfo;
		}

		@Override
		protected void onPostExecute(CarEntity result) {
			super.onPostExecute(result);
			// Without the stored details, saving would blank them, so 完成 stays off.
			rightBtn.setEnabled(result != null);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			}
			if (result != null) {
               myCar = result;
               try {
				// The stored buy date is a millisecond string, as UpdateCarInfo writes it; if it
				// does not parse, time keeps its earlier value.
				time = Long.valueOf(myCar.getBuyDate());
			} catch (Exception e) {
				e.printStackTrace();
			}
               displayValues();
			}
		}
	}

	
	/**
	 * 
	 * 更新车辆信息
	 * 
	 */
	public class UpdateCarInfo extends BaseTask<String> {

		public UpdateCarInfo(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The form is read into myCar just before sending, so the update carries whatever
				// the fields hold at that moment.
				myCar.setFarmeNumber(carFrameTxt.getText().toString());
				myCar.setEngineNumber(motorCodeTxt.getText().toString());
				myCar.setUserName(ownerNameTxt.getText().toString());
				myCar.setPlate(carNumTxt.getText().toString());
				myCar.setBuyDate(time==0?null:String.valueOf(time));
				myCar.setMileage(workMilesTxt.getText().toString());
				result = manager.updateMyCarInfo(userId, myCar);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen closes with result 334 once the update went through; a failure is shown and
			// the screen stays.
			rightBtn.setEnabled(true);
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
				return;
			}
			// The intent carries no extras: result code 334 alone tells the caller the update
			// succeeded, and the returned string is not used.
			Intent i = new Intent(activity,MyGarageListActivity.class);
			activity.setResult(334, i);
			activity.finish();
		}
	}
}
