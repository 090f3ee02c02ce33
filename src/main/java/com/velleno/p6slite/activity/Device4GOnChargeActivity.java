/*
 * Shows an add-cellular-network-device screen whose only action is its charge button, which opens
 * ScanActivity; this screen does not finish itself, so it stays on the back stack.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;

public class Device4GOnChargeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_4g_reset;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.add_cellular_network_device);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.dev_charge_btn).setOnClickListener(view -> {
            startActivity(new Intent(mContext, ScanActivity.class));
        });
    }
}
