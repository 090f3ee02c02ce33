/*
 * Collects a Wi-Fi SSID and password through the base input screen, saves any non-empty password
 * with PasswordManager, and forwards uid, SSID and password to the QR-code setup screen when type
 * is 2 or to the sound setup screen otherwise.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.activity.WifiAddBaseInputWifiActivity;
import com.velleno.p6slite.helper.PasswordManager;

/**
 * 填写wifi名称、密码页
 *
 */
public class LinkWifiSettingActivity extends WifiAddBaseInputWifiActivity {
    private String mUid;
    private int type = 2;

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        mUid = getIntent().getStringExtra("uid");
        // A missing "type" extra defaults to 2, which selects the QR-code screen.
        type = getIntent().getIntExtra("type", 2);
    }

    @Override
    protected void jumpToNext(String ssid, String password) {
        // An empty password is not saved but is still passed to the next screen.
        if (!TextUtils.isEmpty(password)){
            PasswordManager.savePassword(mContext,ssid,password);
        }
        Intent intent;
        if (type != 2) {
            intent = new Intent(mContext, LinkSoundNetWorkActivity.class);
        } else {
            intent = new Intent(mContext, LinkQRNetworkActivity.class);
        }
        intent.putExtra("uid", mUid);
        intent.putExtra("wifiSsid", ssid);
        intent.putExtra("wifiPassword", password);
        startActivity(intent);
    }
}
