/*
 * Lists the user's cars and lets them add, delete, edit and choose a default, keeping the
 * on-screen list, the server and the stored default car in step. GetCarListTask loads carList,
 * makes sure one car is the default (marking the first one and telling the server when none is),
 * and hands the list to the adapter. Row taps come back through onCarInfoClick with a row index
 * and a tap zone. Adding and choosing a default change carList at once before the request is sent,
 * and a failure rolls that change back. Add and delete reload the whole list on success, and the
 * right title button switches the adapter in and out of edit mode.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.MyScrollView;
import com.draroren.cxb.ui.widget.UnscrollableListView;
import com.draroren.cxb.ui.widget.adapter.MyGarageListAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyGarageListFragment extends BaseFragment {
    private Activity activity;
    private MyScrollView scrollView;
    private UnscrollableListView garageListView;
    private Button addcarBtn;
    private MyGarageListAdapter adapter;
    /**
     * Built from the add screen's result. AddCarTask sends it and removes it from carList again if
     * the add fails.
     */
    private CarEntity currentAddCar;
    /**
     * Null until the first load or add. After a load it is the same list object the adapter was
     * given.
     */
    private List<CarEntity> carList;
    private CarEntity updatedCar;
    private boolean onEditing = false;
    /**
     * Blocks a second tap on a row from opening the edit screen twice. onResume sets it back to
     * true.
     */
    private boolean itemClickable = true;
    /**
     * Written by SetMyDefaultCar in the background so its onPostExecute knows which car to save.
     */
    private String defaultCarId;

    MyGarageListAdapter.onCarItemClickListener onCarInfoClick = new MyGarageListAdapter.onCarItemClickListener() {
        @Override
        public void onCarItemClick(int index, int position) {

            // position tells where the row was tapped: 0 opens the edit screen, 1 deletes the car
            // and -1 makes it the default.
            if (position == 0) {
                if (itemClickable) {
                    // Cleared before launching the edit screen, so further taps are ignored until
                    // the fragment resumes.
                    itemClickable = false;
                    garageListView.setEnabled(false);
                    Log.d("carItemClick", "pos: middle" + "   index: " + index);
                    CarEntity car = carList.get(index);
                    Intent i = new Intent(activity, CompleteCarInfoActivity.class);
                    i.putExtra("car", car);
                    startActivityForResult(i, 7);
                }

            } else if (position == 1) {
                Log.d("carItemClick", "pos: right" + "   index: " + index);
                // The list is not changed here; DeleteCar reloads it from the server on success.
                deleteCarTask(String.valueOf(carList.get(index).getId()));
            } else if (position == -1) {
                Log.d("carItemClick", "pos: left" + "   index: " + index);
                // Tapping a car that is already the default sends nothing and only redraws. For
                // example, with three cars and index 0 as default, a left tap on index 2 flags
                // index 2, sends its id, and then clears indexes 0 and 1.
                if (!carList.get(index).isDefault()) {
                    carList.get(index).setDefault(true);
                    setDefaultCarTask(String.valueOf(carList.get(index).getId()));
                    if (carList.size() != 1) {
                        for (int i = 0; i < carList.size(); i++) {
                            if (i != index)
                                carList.get(i).setDefault(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    public MyGarageListFragment() {
    }

    public MyGarageListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.my_garage_layout, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the edit screen lets a middle tap open it again.
        itemClickable = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBtnVisible();
        setRightBtnVisible();
        setRightBtnText("编辑");
        setTitle("我的车库");

        initView();
        // The adapter has to exist before getCarList, because the loaded list is handed to it.
        initParameter();
        getCarList();
        initListener();
    }

    private void initView() {
        View view = getView();
        scrollView = (MyScrollView) view.findViewById(R.id.scrollview);
        garageListView = (UnscrollableListView) view.findViewById(R.id.my_garage_listview);
        garageListView.setClickable(true);
        addcarBtn = (Button) view.findViewById(R.id.addcar_btn);
    }

    private void initListener() {
        addcarBtn.setOnClickListener(this);
    }

    private void initParameter() {
        adapter = new MyGarageListAdapter(activity);
        adapter.setOnCarItemClickListener(onCarInfoClick);
        garageListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.addcar_btn:
                Intent i = new Intent(activity, AddCarActivity.class);
                i.putExtra("from", "MyGarageListFragment");
                // Request code 255 pairs with result code 1 and a "car" extra in onActivityResult.
                startActivityForResult(i, 255);
                break;
            default:
        }
    }

    private void getCarList() {
        GetCarListTask task = new GetCarListTask(
                activity,
                getResources().getString(R.string.please_wait_a_latter), true,
                true);
        task.execute();
    }

    private void addCarTask() {
        AddCarTask task = new AddCarTask(activity);
        task.execute();
    }

    private void deleteCarTask(String index) {
        DeleteCar task = new DeleteCar(activity);
        task.execute(index);
    }

    private void setDefaultCarTask(String carId) {
        SetMyDefaultCar task = new SetMyDefaultCar(activity);
        Log.e("setE", carId + "");
        task.execute(carId);
    }

    /**
     * Blanks the six default-car keys in the "user_info" preferences, committing each one
     * separately.
     */
    private void clearCarInfo() {
        SharedPreferences spf = activity.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        spf.edit().putString("default_car_id", "").commit();
        spf.edit().putString("default_car_logo", "").commit();
        spf.edit().putString("default_car_plate", "").commit();
        spf.edit().putString("default_car_series", "").commit();
        spf.edit().putString("default_car_model", "").commit();
        spf.edit().putString("default_car_brand", "").commit();
    }

    private class GetCarListTask extends BaseTask<List<CarEntity>> {


        public GetCarListTask(Activity activity, String loadingMessage,
                              boolean cancelable, boolean benablePregress) {
            super(activity, loadingMessage, cancelable, benablePregress);

        }

        @Override
        protected List<CarEntity> doInBackground(String... params) {
            List<CarEntity> carList = null;
            try {
                carList = manager.getCarList(userId);
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return carList;
        }

        @Override
        protected void onPostExecute(List<CarEntity> result) {
            super.onPostExecute(result);
            // On success, carList is replaced by the server's list. Every car flagged as default
            // is saved, so if several are flagged, the last one saved wins.
            if (responseException == null) {
                carList = result;
                int defaultCount = 0;
                for (CarEntity car : carList) {
                    if (car.isDefault()) {
                        saveDefaultCarInfo(car);
                        defaultCount++;
                    }
                }
                // If no car is the default, the first one becomes the default both locally and on
                // the server. An empty list instead clears the saved default.
                if (defaultCount == 0 && carList.size() > 0) {
                    carList.get(0).setDefault(true);
                    setDefaultCarTask(carList.get(0).getId());
                } else if (carList.isEmpty()) {
                    // 最后一辆车删掉后,存着的默认车也要清掉
                    clearCarInfo();
                }
                disPlayValues(result);
                com.draroren.cxb.utils.Log.i(result.size() + "");
            } else {
                // A failed load also clears the saved default car.
                clearCarInfo();
            }
        }
    }

    private void disPlayValues(List<CarEntity> result) {
        adapter.setList(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 255) {
            CarEntity car = data.getParcelableExtra("car");
            // Only the brand, series and model names and ids are copied. The new entry has no
            // server id until the list is reloaded.
            currentAddCar = new CarEntity();
            currentAddCar.setCarBrandName(car.getCarBrandName());
            currentAddCar.setCarBrandId(car.getCarBrandId());
            currentAddCar.setCarSeriesName(car.getCarSeriesName());
            currentAddCar.setCarSeriesId(car.getCarSeriesId());
            currentAddCar.setCarModelName(car.getCarModelName());
            currentAddCar.setCarModelId(car.getCarModelId());
            Log.d("brandId", currentAddCar.getCarBrandId());
            Log.d("seriesId", currentAddCar.getCarSeriesId());
            Log.d("modelId", currentAddCar.getCarModelId());

            if (carList == null)
                carList = new ArrayList<CarEntity>();

            int defaultCount = 0;
            for (CarEntity mCar : carList) {
                if (mCar.isDefault()) {
                    defaultCount++;
                }
            }
            // The new car becomes the default only if no listed car is one. For example, the first
            // car added to an empty garage becomes the default.
            if (defaultCount == 0) {
                currentAddCar.setDefault(true);
            }
            // The car appears in the list before the server answers. AddCarTask either reloads the
            // list or takes this entry out again.
            carList.add(currentAddCar);
            addCarTask();
            adapter.setList(carList);
            adapter.notifyDataSetChanged();
        } else if (resultCode == 334) {
            getCarList();
        }
    }

    @Override
    public void rightBtnOnclick() {
        super.rightBtnOnclick();
        // Each press switches between edit and normal mode, updating the button text to match.
        if (!onEditing) {
            onEditing = true;
            setRightBtnText("完成");
            adapter.setEditable();
        } else {
            onEditing = false;
            setRightBtnText("编辑");
            adapter.cancalEditable();
        }
    }

    /**
     * This class update car info task
     */
    public class UpdateCarInfo extends BaseTask<String> {

        public UpdateCarInfo(Activity activity) {
            super(activity);

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = manager.updateMyCarInfo(userId, updatedCar);
            } catch (ResponseException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * This class add my car task
     */
    public class AddCarTask extends BaseTask<String> {

        public AddCarTask(Activity activity) {
            super(activity);

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = manager.addMyCar(userId,currentAddCar);
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any non-null answer clears the list and reloads it so server ids replace the local
            // entry; a failure takes the local entry out again and says why.
            if (result != null) {
                if (result.toString().equals("添加成功")) {
                }
                // The adapter is emptied first so the reloaded list replaces the rows rather than
                // being added to them.
                adapter.clear();
                getCarList();
            } else if (responseException != null) {
                carList.remove(currentAddCar);
                adapter.notifyDataSetChanged();
                showToast(activity, responseException.getMessage());
            }
        }
    }

    /**
     * This class delete car task
     */
    public class DeleteCar extends BaseTask<String> {

        public DeleteCar(Activity activity) {
            super(activity);

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // params[0] is the car id from deleteCarTask. Exceptions are not recorded here, so
                // a failed delete returns null and the list is not reloaded.
                result = manager.deleteMyCar(userId, params[0]);
            } catch (ResponseException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                adapter.clear();
                getCarList();
            }
        }
    }

    /**
     * This class set my default car task
     */
    public class SetMyDefaultCar extends BaseTask<String> {

        public SetMyDefaultCar(Activity activity) {
            super(activity);

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Kept in a field because onPostExecute only receives the server's answer string.
                defaultCarId = params[0];
                result = manager.setMyDefaultCar(userId, params[0]);
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Refused or failed: the rows go back to the default car kept in the prefs.
            if (responseException != null) {
                showToast(activity, responseException.getMessage());
                String savedId = getDefaultCarInfo().getId();
                for (CarEntity car : carList) {
                    // Each row is flagged only when its id matches the saved id. For example, with
                    // a saved id of "12", row "12" becomes the default and every other row is
                    // cleared.
                    car.setDefault(savedId.equals(car.getId()));
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // Any other non-null or null answer is shown as its text.
            if ("设置成功".equals(result)) {
                showToast(activity, "设置默认车辆成功");
            } else {
                showToast(activity, result + "");
            }
            // Starts as an empty entity. If no listed car matches defaultCarId, that empty entity
            // is what gets saved.
            CarEntity c = new CarEntity();
            for (CarEntity car:carList) {
                if (defaultCarId.equals(car.getId())){
                    c = car;
                }
            }
            // Saving the chosen car means a later failed change rolls back to this car.
            saveDefaultCarInfo(c);
            CarEntity cc = getDefaultCarInfo();
            Log.d("getCarinfoFromspf", cc.getCarBrandName() + " : " + cc.getCarSeriesName() + " : "+ cc.getCarModelName());

        }
    }
}
