/*
 * Entry point for adding a cellular device on the local network. The button opens
 * DeviceLanSearchActivity for a result. The DID it returns is passed on to
 * DeviceAddNormalActivity.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.velleno.p6slite.R;

public class Add4GDeviceLanActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_4g_network_lan;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.add_cellular_network_device);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.dev_charge_btn).setOnClickListener(v ->
                startActivityForResult(new Intent(mContext, DeviceLanSearchActivity.class),1000)
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present. A missing "DID" extra is still
        // forwarded, as null.
        if (requestCode == 1000 && data != null) {
            String did = data.getStringExtra("DID");
            Intent intent = new Intent(mContext, DeviceAddNormalActivity.class);
            intent.putExtra("DID",did);
            startActivityForResult(intent, 101);
        }
    }
}
