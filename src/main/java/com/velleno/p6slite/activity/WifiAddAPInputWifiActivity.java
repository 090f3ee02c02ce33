/*
 * Handles the AP branch of Wi-Fi input: after the base class runs, it opens the hotspot screen
 * with the typed Wi-Fi name, the password and the QR code under request code 2.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;

import com.velleno.p6slite.helper.connect.LogAdd;

/**
 * Ap配网 输入WiFi名称、密码界面
 */
public class WifiAddAPInputWifiActivity extends WifiAddBaseInputWifiActivity {

    /**
     * ap配网往下一页跳转
     */
    @Override
    protected void jumpToNext(String wifiName, String password) {
        super.jumpToNext(wifiName, password);
        LogAdd.write("AP配网");
        Intent intent = new Intent(mContext, WifiAddAPGetHotspotActivity.class);
        intent.putExtra("wifi_name", etWifi.getText().toString());
        intent.putExtra("wifi_password", password);
        intent.putExtra("qrCode", qrCode);
        startActivityForResult(intent, 2);
    }
}
