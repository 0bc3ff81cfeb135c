/*
 * Collects the contact name and phone, prefilled from the logged-in user, and writes them and the
 * user id into the AutoEntity given through setAuto. It then submits the entity with
 * createneworder. On success it shows the returned text, calls exitApp on the host and starts
 * MainActivity. setAuto must run before the confirm button is pressed.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.StringUtils;

@SuppressLint("ValidFragment")
public class BookServerOrderFragment extends BaseFragment {

    private AutoEntity auto;
    private EditText name;
    private EditText tel;
    private TextView bt_ok;
    private Activity activity;

    public BookServerOrderFragment() {
    }

    public BookServerOrderFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.bs_order_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("预约联系人");
        setLeftBtnVisible();
        initListener();
    }

    private void initView(View view) {
        name = (EditText) view.findViewById(R.id.ed_name);
        // Fields start with the stored real name and phone, and the user may edit both.
        name.setText(getUser().getRealname());
        tel = (EditText) view.findViewById(R.id.ed_tel);
        tel.setText(getUser().getTel());
        bt_ok = (TextView) view.findViewById(R.id.ok);

    }

    private void initListener() {
        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok:
                // Name is checked before phone, and only the first empty field is reported.
                if (StringUtils.isEmpty(name.getText().toString())) {
                    showToast(activity, "姓名不能为空");
                    return;
                }

                if (StringUtils.isEmpty(tel.getText().toString())) {
                    showToast(activity, "电话不能为空");
                    return;
                }

                // Mutates the entity shared with BookServerOrderActivity, so the edited contact
                // stays on that object.
                auto.setUsername(name.getText().toString());
                auto.setUsertel(tel.getText().toString());
                auto.setUserid(getUser().getId());

                getAutoDetail();
                break;
        }

    }

    private void getAutoDetail() {
        GetAutoDetail task = new GetAutoDetail(activity, "加载中...", true, true);
        task.execute();
    }

    /**
     * Despite its name, this task creates the order; the returned string is the message shown to
     * the user.
     */
    private class GetAutoDetail extends BaseTask<String> {
        public GetAutoDetail(Activity activity, String message, boolean cancelable, boolean show) {
            super(activity, message, cancelable, show);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (manager != null) {
                    return manager.createneworder(auto);
                }
            } catch (ResponseException e) {
                e.printStackTrace();
                responseException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (responseException != null) {
                showToast(activity, responseException.getMessage());
            } else if (result != null) {
                showToast(activity, result);
                Intent i = new Intent(activity, MainActivity.class);
                ((BaseActivity) activity).exitApp();
                startActivity(i);
            }
        }
    }

    public void setAuto(AutoEntity auto) {
        this.auto = auto;
    }
}
