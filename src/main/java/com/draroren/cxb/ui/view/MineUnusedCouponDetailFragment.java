/*
 * Shows one coupon's details and lets the user either cancel the order or ask for a refund.
 * initView reads the coupon id from the host activity's intent. onActivityCreated then starts
 * GetMineCouponDetailTask, whose result is stored in detail and drawn by show. show also labels
 * and wires the action button by pay way: "2" runs CancelOrderTask directly, and any other value
 * opens CouponDrawbackActivity, whose reason comes back through onActivityResult into
 * drawback_reason before TuikuanTask sends it. Both order tasks finish the host activity when the
 * server gives a non-null answer.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

@SuppressLint("ValidFragment")
public class MineUnusedCouponDetailFragment extends BaseFragment {
    private ImageView iv_ewm;
    private TextView tv_add;
    private TextView daohang;
    private TextView tv_content;
    private TextView tv_paytime;
    private TextView tv_usetime;
    private TextView tv_pay_type;
    private TextView tv_price;
    private TextView tv_fwmd;
    private TextView tv_lxdh;
    private TextView tv_ewm;
    private LinearLayout bt_kefu;
    private LinearLayout bt_shanghu;
    private TextView bt_nicai;

    private Activity activity;
    /**
     * Read once in initView and sent by all three tasks, so it must be set before any task starts.
     */
    private String coupon_id;
    /**
     * Assigned only in GetMineCouponDetailTask.onPostExecute, just before show runs.
     */
    public CouponEntity detail;
    /**
     * Filled from the refund screen's result and read later by TuikuanTask in the background.
     */
    private String drawback_reason;

    public MineUnusedCouponDetailFragment() {
    }

    /**
     * initView, onClick and every task use this activity, so the fragment needs to be built
     * through this constructor before onActivityCreated runs.
     */
    public MineUnusedCouponDetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.xichejuan_detail, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("优惠券");
        setLeftBtnVisible();
        // The views must be found before setListener attaches to them. initView also sets
        // coupon_id, which the detail task below needs.
        initView();
        setListener();
        new MineUnusedCouponDetailFragment.GetMineCouponDetailTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
    }


    private void initView() {
        // The id comes from the host activity's intent extra "id", not from fragment arguments.
        coupon_id = activity.getIntent().getStringExtra("id");
        View view = getView();
        iv_ewm = (ImageView) view.findViewById(R.id.img_ewm);
        tv_add = (TextView) view.findViewById(R.id.tv_add);
        daohang = (TextView) view.findViewById(R.id.daohang);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_paytime = (TextView) view.findViewById(R.id.tv_paytime);
        tv_usetime = (TextView) view.findViewById(R.id.tv_usetime);
        tv_pay_type = (TextView) view.findViewById(R.id.tv_pay_type);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_fwmd = (TextView) view.findViewById(R.id.tv_fwmd);
        tv_lxdh = (TextView) view.findViewById(R.id.tv_lxdh);
        tv_ewm = (TextView) view.findViewById(R.id.tv_ewm);
        bt_nicai = (TextView) view.findViewById(R.id.bt_nicai);
        bt_kefu = (LinearLayout) view.findViewById(R.id.bt_kefu);
        bt_shanghu = (LinearLayout) view.findViewById(R.id.bt_shanghu);
    }

    private void setListener() {
        daohang.setOnClickListener(this);
        bt_kefu.setOnClickListener(this);
        bt_shanghu.setOnClickListener(this);
    }

    /**
     * detail is null until the detail task has finished, so a tap on navigation or the store
     * button before then does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.daohang:
                if (detail != null)
                    toPosition(detail.getStore_address(), Double.parseDouble(detail.getStore_latitude()), Double.parseDouble(detail.getStore_longitude()));
                break;
            case R.id.bt_kefu:
                // A fixed number that does not depend on detail, so this button works before the
                // detail has loaded.
                call("4000000000");
                break;
            case R.id.bt_shanghu:
                if (detail != null)
                    call(detail.getStore_tel());
                break;
        }
    }

    /**
     * Called only after detail has been assigned, so the button listener set here can read detail
     * without checking for null.
     */
    public void show(CouponEntity result) {
        displayUserImageView(result.getCoupon_code_url(), iv_ewm);
        tv_add.setText(result.getStore_address());
        tv_content.setText(Html.fromHtml(result.getCoupon_content()));
        tv_paytime.setText(result.getBuy_time());
        tv_usetime.setText(result.getCoupon_end_time());
        tv_pay_type.setText(result.getPayway_type());
        tv_price.setText(result.getTotal_price());
        tv_fwmd.setText("商户门店:" + result.getStore_name());
        tv_lxdh.setText("联系电话:" + result.getStore_tel());
        tv_ewm.setText(result.getCoupon_code());
        // The same pay-way test decides both the label and the tap action. For example, "2" shows
        // 取消订单 and a tap cancels at once, while "1" shows 申请退款 and opens the refund screen.
        if(result.getPay_way().equals("2")){
            bt_nicai.setText("取消订单");
        }else {
            bt_nicai.setText("申请退款");
        }
        bt_nicai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail.getPay_way().equals("2")) {
                    cancelOrder();
                }else{
                    Intent i = new Intent(activity, CouponDrawbackActivity.class);
                    i.putExtra("order_id", coupon_id);
                    i.putExtra("content", detail.getCoupon_content());
                    // Request code 65 is the one onActivityResult matches to pick up the refund
                    // reason.
                    startActivityForResult(i, 65);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 13 for request 65 sends a refund. Any other outcome, such as leaving
        // the refund screen another way, sends nothing and leaves drawback_reason unchanged.
        if (resultCode == 13 && requestCode == 65) {
            // The reason has to be stored before sqTuikuan, because TuikuanTask reads the field
            // rather than taking a parameter.
            drawback_reason = data.getExtras().getString("reason");
            sqTuikuan();
        }
    }

    protected void sqTuikuan() {
        new TuikuanTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
    }
    protected void cancelOrder() {
        new CancelOrderTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
    }

    /**
     * This class loads the coupon detail task
     */
    private class GetMineCouponDetailTask extends BaseTask<CouponEntity> {

        private GetMineCouponDetailTask(Activity activity, String loadingMessage, boolean cancelable,
                                        boolean benablePregress) {
            super(activity, loadingMessage, cancelable, benablePregress);
        }

        @Override
        protected CouponEntity doInBackground(String... params) {
            // Stays null when the call throws; onPostExecute then checks responseException first.
            CouponEntity result = null;
            try {
                result = manager.getMineCouponDetail(coupon_id, getUser()
                        .getId());
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(CouponEntity result) {
            super.onPostExecute(result);
            // An error shows only its message. A null result without an exception changes nothing
            // on screen.
            if (responseException != null) {
                showToast(activity, responseException.getMessage());
            } else if (result != null) {
                detail = result;
                show(result);
            }
        }
    }

    /**
     * This class cancel order task
     */
    public class CancelOrderTask extends BaseTask<String> {


        public CancelOrderTask(Activity activity, String loadingMessage,
                               boolean cancelable, boolean benablePregress) {
            super(activity, loadingMessage, cancelable, benablePregress);

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = manager.cancleorder(coupon_id, getUser().getId());
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (responseException != null) {
                showToast(activity, responseException.getMessage());
            } else if (result != null) {
                // Closes the host activity, so the user leaves the detail screen once the order is
                // cancelled.
                activity.finish();
            }
        }
    }



    /**
     * This class submits a refund request task
     */
    public class TuikuanTask extends BaseTask<String> {


        public TuikuanTask(Activity activity, String loadingMessage,
                           boolean cancelable, boolean benablePregress) {
            super(activity, loadingMessage, cancelable, benablePregress);

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Sends the reason captured from the refund screen together with the coupon and
                // user ids.
                result = manager.tuikuan(coupon_id, getUser().getId(),drawback_reason);
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (responseException != null) {
                showToast(activity, responseException.getMessage());
            } else if (result != null) {
                activity.finish();
            }
        }
    }

}
