/*
 * Shows a store's maintenance packages for the token taken from the host activity's intent. The
 * user picks one part option per service group, and an estimated total is recomputed after each
 * pick. The confirm button then goes to login, to default-car selection or to the calendar screen.
 * onActivityCreated reads the token and starts GetAutoDetail. Its onPostExecute stores the result
 * in auto and fills the header, the package grid and the first package's service list. Grid clicks
 * swap in another package's services, while child clicks and change() rerun jisuan.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.ServerEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.adapter.AutoGridAdapter;
import com.draroren.cxb.ui.widget.adapter.BookServerListAdapter;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 预约保养
 */
@SuppressLint("ValidFragment")
public class BookServerFragment extends BaseFragment {
    private TextView bt_detail;
    private TextView bt_ok;
    public AutoEntity auto;
    private ImageView img;
    private TextView store_name;
    private TextView store_ps;
    private TextView store_add;
    private TextView tv_total_price;
    private TextView bt_daohang;

    private TextView tv_chexi, tv_chepai, tv_chexing;
    private ExpandableListView server_list_view;
    private BookServerListAdapter adapter;
    /**
     * Rebuilt from zero on every jisuan call, so it always reflects the current checked state of
     * temp_list.
     */
    private double total_price;
    private String token;
    /**
     * Service groups of the package currently shown; shared by the child-click listener, the
     * detail button and jisuan, and null until the first load finishes.
     */
    private List<ServerEntity> temp_list;
    /**
     * Set when the user is sent to pick a default car; while true, every onResume fetches the
     * store detail again.
     */
    private boolean is_re = false;
    private GridView grid;
    private AutoGridAdapter grid_adapter;
    /**
     * Host activity passed to the constructor; toasts, adapters, intents and tasks all use it, and
     * the no-argument constructor leaves it unset.
     */
    private Activity activity;

    public BookServerFragment() {
    }

    public BookServerFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.book_server_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: initParameters needs the grid found by initView, and initValues must
        // read the token before getAutoDetail sends it in the background.
        super.onActivityCreated(savedInstanceState);
        setTitle("维修保养");
        setLeftBtnVisible();
        initParameters();
        initValues();
        initListener();
        getAutoDetail();
    }

    private void initView(View view) {
        img = (ImageView) view.findViewById(R.id.book_server_logo);
        store_name = (TextView) view.findViewById(R.id.store_name);
        store_ps = (TextView) view.findViewById(R.id.store_ps);
        store_add = (TextView) view.findViewById(R.id.tv_add);
        tv_total_price = (TextView) view.findViewById(R.id.total_price);
        bt_detail = (TextView) view.findViewById(R.id.detail);
        bt_daohang = (TextView) view.findViewById(R.id.daohang);
        bt_ok = (TextView) view.findViewById(R.id.ok);

        tv_chexi = (TextView) view.findViewById(R.id.chexi);
        tv_chepai = (TextView) view.findViewById(R.id.pinpai);
        tv_chexing = (TextView) view.findViewById(R.id.chexing);
        bt_ok = (TextView) view.findViewById(R.id.ok);
        grid = (GridView) view.findViewById(R.id.grid);
        server_list_view = (ExpandableListView) view.findViewById(R.id.server_list_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume because onActivityCreated has already started a load and
        // is_re starts false.
        if (is_re) {
            getAutoDetail();
        }
    }

    private void initParameters() {
        grid_adapter = new AutoGridAdapter(activity);
        grid.setAdapter(grid_adapter);
    }

    private void initListener() {
        bt_daohang.setOnClickListener(this);
        bt_detail.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        server_list_view
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    // Keeps one checked child per group: tapping an unchecked child clears all its
                    // siblings and checks it, while tapping an already checked child leaves it
                    // checked. Returning true consumes the click.
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                                int childPosition,
                                                long id) {
                        if (!temp_list.get(groupPosition).getChildList().get(childPosition).isChecked()) {
                            for (int i = 0; i < temp_list.get(groupPosition).getChildList().size(); i++) {
                                temp_list.get(groupPosition).getChildList().get(i).setChecked(false);
                            }
                            temp_list.get(groupPosition).getChildList().get(childPosition).setChecked(true);
                        }
                        adapter.notifyDataSetChanged();
                        jisuan();
                        return true;
                    }
                });
    }

    private void initValues() {
        // The fragment gets its token only from the host activity's intent extra "token".
        token = activity.getIntent().getStringExtra("token");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.daohang:
                // Only lat is checked for emptiness; lng is parsed as given.
                if (auto == null || StringUtils.isEmpty(auto.getLat())) {
                    showToast(activity, "该4S店没有设置坐标");
                    return;
                }
                toPosition(auto.getAddress(), Double.valueOf(auto.getLat()),
                        Double.valueOf(auto.getLng()));
                break;

            case R.id.detail:
                // Nothing to show before the first load has set temp_list.
                if (temp_list == null) {
                    return;
                }
                BookServerDetailActivity.invoke(activity, temp_list);
                break;

            case R.id.ok:
                // Checks run in order: logged in (else login with request 1010), default car set
                // (else garage list with 1011), and detail loaded. Only then can an order go
                // ahead.
                if (StringUtils.isEmpty(userId)) {
                    Intent i = new Intent(activity, LoginActivity.class);
                    startActivityForResult(i, 1010);
                    return;
                }

                if (StringUtils.isEmpty(getUser().getDefault_carid())) {
                    showToast(activity, "请先设置默认车辆");
                    Intent i = new Intent(activity, MyGarageListActivity.class);
                    is_re = true;
                    startActivityForResult(i, 1011);
                    return;
                }

                if (auto == null) {
                    return;
                }
                // A value of 0 means the package does not match the user's car, per the dialog
                // text. Confirming still opens the calendar, and cancelling closes the whole host
                // activity. The dialog cannot be dismissed any other way.
                if (auto.getIs_support() == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("确认下单");
                    dialog.setMessage("所选套餐与您的车型不符，确认继续下单？");
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CalendarActivity.invoke(activity, auto);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
                    dialog.create().show();
                } else {
                    CalendarActivity.invoke(activity, auto);
                }
                break;
        }

    }

    private void getAutoDetail() {
        // Each call starts a new task with a cancelable progress message.
        GetAutoDetail task = new GetAutoDetail(activity, "加载中...", true, true);
        task.execute();
    }

    private void disPlayHeader() {
        store_name.setText(auto.getName());
        store_ps.setText(auto.getIntroduction());
        store_add.setText(auto.getAddress());

        tv_chepai.setText(auto.getCar_brand_name());
        tv_chexi.setText(auto.getCar_series_name());
        tv_chexing.setText(auto.getCar_model_name());

        displayCarLogoImageView(auto.getImg(), img);

    }

    /**
     * Builds a fresh adapter on every call and passes this fragment so the adapter can call
     * change() after it edits data.
     */
    private void disPlayListView(List<ServerEntity> result) {
        temp_list = result;
        adapter = new BookServerListAdapter(activity, this);
        server_list_view.setAdapter(adapter);

        adapter.setData(temp_list);
        Log.i("--------" + temp_list.size());
        server_list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups stay expanded.
                return true;
            }
        });
        server_list_view.setGroupIndicator(null);
        // Read right after setAdapter, while every group is still collapsed, so the count equals
        // the number of groups.
        int groupCount = server_list_view.getCount();
        for (int i = 0; i < groupCount; i++) {
            server_list_view.expandGroup(i);
        }
        jisuan();
    }

    /**
     * Called back by BookServerListAdapter after it changes items; copies the adapter's list back
     * into temp_list before recomputing.
     */
    public void change() {
        Log.i("-------change");
        temp_list = adapter.getData();
        jisuan();
    }

    /**
     * Adds every group's work_price. Groups whose isHavepj is false also add price times num for
     * each checked child. Example: work_price "50" plus a checked child priced "30.5" with num "2"
     * gives 50 + 61 = 111, shown as "111", and "0.##" would show 111.5 as "111.5". A non-numeric
     * string throws NumberFormatException.
     */
    private void jisuan() {
        total_price = 0;
        for (int i = 0; i < temp_list.size(); i++) {
            total_price += Float.valueOf(temp_list.get(i).getWork_price());
            if (!temp_list.get(i).isHavepj()) {
                for (int j = 0; j < temp_list.get(i).getChildList().size(); j++) {
                    if (temp_list.get(i).getChildList().get(j).isChecked()) {
                        total_price += Float.valueOf(temp_list.get(i).getChildList().get(j).getPrice()) * Integer.valueOf(temp_list.get(i).getChildList().get(j).getNum());
                    }
                }
            }
        }
        // Html.fromHtml lets the amount be drawn in red inside the sentence.
        tv_total_price.setText(Html.fromHtml("本次保养大概消费 <font color=\"#ff0000\">"
                + new DecimalFormat("0.##").format(total_price) + "</font> 元"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every returned request, whatever its code or result. A successful login
        // (1010) with no default car then sends the user on to the garage list.
        getAutoDetail();
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                if (StringUtils.isEmpty(getUser().getDefault_carid())) {
                    showToast(activity, "请先设置默认车辆");
                    Intent i = new Intent(activity, MyGarageListActivity.class);
                    is_re = true;
                    startActivityForResult(i, 1011);
                }
            }
        }
    }

    /**
     * Fetches the store detail for the token and current user id. A ResponseException is kept and
     * shown as a toast on the UI thread. A null manager yields null, and the screen is left
     * unchanged.
     */
    private class GetAutoDetail extends BaseTask<AutoEntity> {
        private List<ServerEntity> list_entity;

        public GetAutoDetail(Activity activity, String message, boolean cancelable, boolean show) {
            super(activity, message, cancelable, show);
        }

        @Override
        protected AutoEntity doInBackground(String... params) {
            try {
                if (manager != null) {

                    return manager.getautodetail(token, getUser().getId());
                }
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(AutoEntity result) {
            super.onPostExecute(result);
            if (responseException != null) {
                showToast(activity, responseException.getMessage());
            } else if (result != null) {
                auto = result;
                disPlayHeader();
                disPlayGrid();
                // The first package in the result is the one shown initially.
                list_entity = result.getList().get(0).getList();

                disPlayListView(list_entity);
            }
        }

        private void disPlayGrid() {
            // The grid lists the store's packages, and a click on one replaces the service list
            // below it.
            grid_adapter.setList(auto.getList());
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                private AutoEntity other_auto = new AutoEntity();

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Clicking the package already checked does nothing. Otherwise all packages
                    // are unchecked, the tapped one is checked and its services replace temp_list,
                    // which also resets the total.
                    if (!auto.getList().get(position).isChecked()) {
                        for (int i = 0; i < auto.getList().size(); i++) {
                            auto.getList().get(i).setChecked(false);
                        }
                        auto.getList().get(position).setChecked(true);
                        other_auto = auto;

                        grid_adapter.notifyDataSetChanged();

                        list_entity = auto.getList().get(position).getList();
                        disPlayListView(list_entity);

                        Log.i(position + "--------"
                                + auto.getList().get(0).getList().size());
                        auto = other_auto;
                    }
                }

            });
        }
    }

}
