package com.velleno.p6slite.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.velleno.p6slite.R;

/**
 * Start of adding a 4G device: scan the QR code on the device, or find it on the local network.
 * The DID found either way is returned under "DID" with RESULT_OK.
 */
public class Add4GDeviceActivity extends BaseActivity {
    private static final int REQUEST_QR = 1;
    private static final int REQUEST_LAN = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_4g_device;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.add_cellular_network_device);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.btn_add_4g_scan).setOnClickListener(v ->
                startActivityForResult(new Intent(mContext, Add4GDeviceQrCodeActivity.class), REQUEST_QR));
        findViewById(R.id.btn_add_4g_lan).setOnClickListener(v ->
                startActivityForResult(new Intent(mContext, DeviceLanSearchActivity.class), REQUEST_LAN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && (requestCode == REQUEST_QR || requestCode == REQUEST_LAN)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
