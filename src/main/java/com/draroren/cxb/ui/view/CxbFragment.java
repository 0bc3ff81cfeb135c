/*
 * Drives the home screen: a grid of service tiles, the signed-in user's default car, the chosen
 * city and a carousel of ads. onCreateView inflates the layout only once, then finds and wires the
 * tiles, shows the city and starts a background ad load; later calls reuse the cached rootView.
 * onResume refreshes the car and city labels each time the screen comes back. onClick maps each
 * tile id to the activity or web page it opens. Choosing a city goes through CityListActivity with
 * request code 2015, which stores the city, updates GlobalConstants.CITY_ID and reloads the area
 * list into the local database.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.GlobalConstants;
import com.draroren.cxb.R;
import com.draroren.cxb.core.db.AreaDbHelper;
import com.draroren.cxb.core.entity.AreaEntity;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.core.entity.ViewFlowEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class CxbFragment extends BaseFragment {

    /**
     * All tiles are found in initView and get this fragment as click listener in setListener;
     * onClick tells them apart by view id.
     */
    private LinearLayout oneYuanLayout, fixCarLayout, userAuthenticationLayout, maintenanceLayout, driverLayout,
            washCarLayout, checkCarLayout, illegalQueryLayout, realtimetrafficLayout, onekeyRescueLayout,
            onekeyCompensationLayout, moveCarLayout, onekeyEmergencyLayout, faultLampQueryLayout, jiancheLayout;
    private TextView carUserStatus;
    private ImageView carUserCarlogo;
    /**
     * Used only for the repair tile; the other tiles build a local intent.
     */
    private Intent intentToCarRepairing;
    /**
     * Context for every intent and task here; set only by the one-argument constructor, while the
     * no-argument one leaves it null.
     */
    private Activity activity;

    /**
     * Kept across view recreations, so the layout is inflated and wired once per fragment
     * instance.
     */
    View rootView;

    public CxbFragment() {
    }

    public CxbFragment(Activity activity) {
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation, view lookup, listener setup and the ad request happen only on the first call;
        // later calls return the cached view as it was.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cxb_layout, null);
            initView();
            setListener();
            showCity();
            getHomeListAd();
            Log.i(android.os.Build.VERSION.RELEASE + "-----");
            Log.i(android.os.Build.MODEL + "-----");
        }

        // The cached view may still be attached to the container it was given last time, and a
        // view that has a parent cannot be added to another, so it is detached before being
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
        setTitle(R.string.cxb);
        // Reloads the area list each time the activity is created, not only after a city change.
        getAreaInfo();

        // Static one-shot flag: the first onActivityCreated that finds it true clears it and runs
        // the version check, so later calls skip the check while it stays false.
        if (GlobalConstants.unchecked) {
            GlobalConstants.unchecked = false;

            checkVersion("main", activity);
        }
    }

    /**
     * Looks everything up in rootView, so it has to run after the inflate in onCreateView.
     */
    private void initView() {
        oneYuanLayout = (LinearLayout) rootView.findViewById(R.id.one_yuan_layout);

        userAuthenticationLayout = (LinearLayout) rootView.findViewById(R.id.user_authentication_layout); //我的车库
        maintenanceLayout = (LinearLayout) rootView.findViewById(R.id.maintenance_layout);
        fixCarLayout = (LinearLayout) rootView.findViewById(R.id.fix_layout); // 维修
        faultLampQueryLayout = (LinearLayout) rootView.findViewById(R.id.fault_lamp_query_layout); //故障灯查询

        driverLayout = (LinearLayout) rootView.findViewById(R.id.driver_layout); //司机找人
        washCarLayout = (LinearLayout) rootView.findViewById(R.id.wash_car_layout); //洗车
        checkCarLayout = (LinearLayout) rootView.findViewById(R.id.check_car_layout); //汽车保养
        illegalQueryLayout = (LinearLayout) rootView.findViewById(R.id.illegal_query_layout); //违章查询
        realtimetrafficLayout = (LinearLayout) rootView.findViewById(R.id.realtimetraffic_layout); //实时路况

        onekeyRescueLayout = (LinearLayout) rootView.findViewById(R.id.onekey_rescue_layout); //一键救援
        onekeyCompensationLayout = (LinearLayout) rootView.findViewById(R.id.onekey_compensation_layout); //先行赔付
        moveCarLayout = (LinearLayout) rootView.findViewById(R.id.move_car_layout);//挪车
        onekeyEmergencyLayout = (LinearLayout) rootView.findViewById(R.id.onekey_emergency_layout); // 紧急救援
        jiancheLayout = (LinearLayout) rootView.findViewById(R.id.jianche_layout); //检测

        carUserStatus = (TextView) rootView.findViewById(R.id.car_user_status);  //车主名称
        carUserCarlogo = (ImageView) rootView.findViewById(R.id.car_user_carlogo); // 车主logo
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(android.os.Build.VERSION.RELEASE + "-----");
        // onClick disables this tile when it opens the emergency screen, so a second tap cannot
        // start that screen again; coming back here turns the tile back on.
        onekeyEmergencyLayout.setClickable(true);

        // No user id means signed out. Otherwise the label falls through plate, series name and
        // brand name, then "暂无车辆". For example, an empty plate with a series name present shows
        // the series name with the brand logo.
        if (StringUtils.isEmpty(userId)) {
            carUserStatus.setText("车主未登录");
            carUserCarlogo.setImageResource(R.drawable.no_login_ico);
        } else {
            //(1) 设置 默认车牌号
            if (!StringUtils.isEmpty(getDefaultCarInfo().getPlate())) {
                carUserStatus.setText(getUser().getDefault_car_plate());
                displayCarLogoImageView(getDefaultCarInfo().getCarBrandImage(), carUserCarlogo);
                Log.i("getCarBrandImage----" + getDefaultCarInfo().getCarBrandImage());

            } else if (!StringUtils.isEmpty(getDefaultCarInfo().getCarSeriesName())) {
                //(2)设置 默认车系名
                carUserStatus.setText(getDefaultCarInfo().getCarSeriesName());
                displayCarLogoImageView(getDefaultCarInfo().getCarBrandImage(), carUserCarlogo);
                Log.i("getCarBrandImage----" + getDefaultCarInfo().getCarBrandImage());
            } else if (!StringUtils.isEmpty(getDefaultCarInfo().getCarBrandName())) {
                //(3)设置 默认品牌名
                carUserStatus.setText(getDefaultCarInfo().getCarBrandName());
                displayCarLogoImageView(getDefaultCarInfo().getCarBrandImage(), carUserCarlogo);
                Log.i("getCarBrandImage----" + getDefaultCarInfo().getCarBrandImage());

            } else {
                //(4)设置 暂无车辆
                carUserCarlogo.setImageResource(R.drawable.no_login_ico);
                carUserStatus.setText("暂无车辆");
            }
        }
        // 如果选中城市不存在, 则显示"城市"
        if (StringUtils.isEmpty(getCityInfo().getCityName())) {
            setCityName("城市");
            showCity();
        } else {
            // 如果用户已经选中地址, 则设置用户选中的城市为默认城市
            setCityName(getCityInfo().getCityName());
            showCity();
        }
        // Copied on every resume, so code that reads the global id sees the stored city.
        GlobalConstants.CITY_ID = getCityInfo().getCityId();
    }

    /**
     * Three tiles wired here, check car, rescue and compensation, have no case in onClick and get
     * only what super.onClick does.
     */
    private void setListener() {

        oneYuanLayout.setOnClickListener(this);
        fixCarLayout.setOnClickListener(this);
        userAuthenticationLayout.setOnClickListener(this);
        maintenanceLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        washCarLayout.setOnClickListener(this);
        checkCarLayout.setOnClickListener(this);
        illegalQueryLayout.setOnClickListener(this);
        realtimetrafficLayout.setOnClickListener(this);
        onekeyRescueLayout.setOnClickListener(this);
        onekeyCompensationLayout.setOnClickListener(this);
        moveCarLayout.setOnClickListener(this);
        onekeyEmergencyLayout.setOnClickListener(this);
        faultLampQueryLayout.setOnClickListener(this);
        jiancheLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {

            case R.id.one_yuan_layout:
                intent = new Intent(activity, OneCouponsListActvity.class);
                startActivity(intent);
                break;
            case R.id.user_authentication_layout:
                // The garage opens only for a signed-in user; otherwise the login screen opens
                // instead.
                if (StringUtils.isEmpty(userId)) {
                    intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(activity, MyGarageListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fix_layout: //维修列表

                CityEntity entity1 = new CityEntity();
                entity1 = getCityInfo();
                //地址
                intentToCarRepairing = new Intent(activity, WebActivity.class);
                // The city id is appended to the store-list address; a null id becomes the text
                // "null" through string concatenation.
                String cityId = entity1.getCityId();
                String url = "http://carservice.example/portal/index.php?s=/Jmobile/Store/lists/city_id/" + cityId;
                Log.e("---AAA---", url);

                intentToCarRepairing.putExtra("url", url);
                intentToCarRepairing.putExtra("isFromCarRepairing", true);
                intentToCarRepairing.putExtra("title", "维修列表");
                startActivity(intentToCarRepairing);
                break;

            case R.id.maintenance_layout:
                intent = new Intent(activity, AutoActivity.class);
                startActivity(intent);
                break;
            case R.id.wash_car_layout:
                intent = new Intent(activity, WashCouponsListActvity.class);
                startActivity(intent);
                break;
            case R.id.jianche_layout:
                intent = new Intent();
                intent.setClass(activity, WebActivity.class);
                // Passes the same extras as a news ad in imageOnclick, with flag "information",
                // but uses its own id key, "jiancheId".
                intent.putExtra("title", "检车");
                intent.putExtra("shareTitl", "检车");
                intent.putExtra("shareTitlText", "免检车辆和非免检车辆的介绍");
                intent.putExtra("jiancheId", "jianche");
                intent.putExtra("flag", "information");
                intent.putExtra("url", "http://carservice.example/portal/jianche/jianche.html");
                startActivity(intent);
                break;

            case R.id.driver_layout:
                intent = new Intent(activity, DriverListActivity.class);
                startActivity(intent);
                break;
            case R.id.illegal_query_layout:  //违章查询
                intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", getResources().getString(R.string.weizhangchaxun));
                intent.putExtra("url", "http://trafficservice.example/4sappv3/index.php?s=/Jmobile/TrafficInvest/index");
                startActivity(intent);
                break;
            case R.id.realtimetraffic_layout: //实时路况
                intent = new Intent(activity, TrafficActivity.class);
                startActivity(intent);
                break;
            case R.id.onekey_emergency_layout: //紧急救援
                onekeyEmergencyLayout.setClickable(false);
                intent = new Intent(activity, OneKeyEmergencyActivity.class);
                startActivity(intent);
                break;
            case R.id.fault_lamp_query_layout:
                intent = new Intent(activity, FaultLightActivity.class);
                startActivity(intent);
                break;
            case R.id.move_car_layout: //挪车
                call("114");
                break;


            default:
                break;
        }
    }

    @Override
    public void cityNameOnclick() {
        // Tapping the city name in the title opens the city chooser.
        toCityList();
    }

    // 跳转到城市选择页面
    protected void toCityList() {
        Intent intent = new Intent(activity, CityListActivity.class);
        // 2015 is matched in onActivityResult, which also expects the chooser to answer with
        // result code 2015.
        startActivityForResult(intent, 2015);
    }

    //车小白首页广告
    private void getHomeListAd() {
        // Passes the wait-message text, with cancelable and show both true.
        GetHeadAdListTask task = new GetHeadAdListTask(
                activity,
                getResources().getString(
                        R.string.please_wait_a_latter), true, true);
        // The empty argument is not read by doInBackground.
        task.execute("");
    }

    //加载车小白首页广告
    private class GetHeadAdListTask extends BaseTask<List<ViewFlowEntity>> {

        public GetHeadAdListTask(Activity activity, String message,
                                 boolean cancelable, boolean show) {
            super(activity, message, cancelable, show);
        }

        @Override
        protected List<ViewFlowEntity> doInBackground(String... params) {
            // Stays null when the manager call throws; the exception is kept in responseException
            // for onPostExecute to check.
            List<ViewFlowEntity> result = null;

            try {
                result = manager.getHomeAdList();
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<ViewFlowEntity> result) {
            super.onPostExecute(result);
            // 判断异常消息
            if (responseException == null) {

                if (result != null) {
                    showHeadImage(result, activity);

                    thisListEntity = result;

                }
            }
        }

    }

    /**
     * Last loaded ad list, in the order given to showHeadImage, so a carousel position indexes the
     * same entry in imageOnclick.
     */
    private List<ViewFlowEntity> thisListEntity;

    //首页顶部轮播广告
    @Override
    public void imageOnclick(int position) {
        super.imageOnclick(position);
        Intent intent = new Intent(activity, WebActivity.class);

        // Assumes the ad list has loaded and that position is a valid index into it.
        intent.putExtra("url", thisListEntity.get(position).getUrl());
        // Type 1 opens as a news detail with flag "information"; every other type, for example 2,
        // opens as an activity detail with flag "active".
        if (1 == thisListEntity.get(position).getType()) {
            intent.putExtra("title", "资讯详情");
            intent.putExtra("shareTitl", thisListEntity.get(position).getTitle());
            intent.putExtra("shareTitlText", thisListEntity.get(position).getTitle());
            intent.putExtra("id", thisListEntity.get(position).getId());
            intent.putExtra("flag", "information");
        } else {
            intent.putExtra("title", "活动详情");
            intent.putExtra("shareTitl", thisListEntity.get(position).getTitle());
            intent.putExtra("shareTitlText", thisListEntity.get(position).getTitle());
            intent.putExtra("id", thisListEntity.get(position).getId());
            intent.putExtra("flag", "active");
        }
        activity.startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a city chosen in CityListActivity is handled here, and data is read without a null
        // check once both codes are 2015.
        if (requestCode == 2015
                && resultCode == 2015) {
            String cityId = data.getStringExtra("city_id");
            String cityName = data.getStringExtra("city_name");

            // 设置城市信息到配置文件
            setCityInfo(cityId, cityName);

            // Updates the title right away rather than waiting for onResume to redraw it.
            setCityName(cityName);
            showCity();


            // Set here as well, so readers of the global id see the new city before the next
            // onResume.
            GlobalConstants.CITY_ID = cityId;
            // Fetches the area list again into the local database after the city changes.
            getAreaInfo();
        }
    }

    //从服务器获取所有地区的信息
    protected void getAreaInfo() {
        // Passes an empty message with cancelable and show both false, unlike the ad task.
        AreaTask task = new AreaTask(activity, "", false, false);
        task.execute();
    }

    private class AreaTask extends BaseTask<List<AreaEntity>> {
        public AreaTask(Activity activity, String message, boolean cancelable, boolean show) {
            super(activity, message, cancelable, show);
        }

        @Override
        protected List<AreaEntity> doInBackground(String... params) {

            List<AreaEntity> result = null;

            try {
                result = manager.areaList();

            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<AreaEntity> result) {
            super.onPostExecute(result);
            // Stored area and district rows are replaced only by a result; a failed or null
            // response keeps them.
            AreaDbHelper areaDbHelper = new AreaDbHelper(activity);
            if (responseException != null) {

                areaDbHelper.close();
            } else {
                if (result != null) {
                    // insertValues replaces the stored areas and districts itself.
                    areaDbHelper.insertValues(result);

                    areaDbHelper.close();
                }
            }
        }
    }

}
