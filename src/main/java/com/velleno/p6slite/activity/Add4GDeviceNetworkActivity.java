/*
 * Chooser for adding a cellular device. The tips link returns to an existing MainActivity and
 * clears the screens above it. The button opens the LAN add flow in Add4GDeviceLanActivity.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;

public class Add4GDeviceNetworkActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_4g_network;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.add_cellular_network_device);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.tv_tips).setOnClickListener(v -> {
            Intent intent = new Intent(Add4GDeviceNetworkActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        findViewById(R.id.dev_charge_btn).setOnClickListener(v ->
                startActivity(new Intent(Add4GDeviceNetworkActivity.this, Add4GDeviceLanActivity.class))
        );
    }
}
