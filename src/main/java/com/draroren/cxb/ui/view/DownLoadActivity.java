/*
 * Shows a fixed layout; pressing back first runs the default back handling, then calls exitApp.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

import com.draroren.cxb.R;

public class DownLoadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuck);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitApp();
    }
}
