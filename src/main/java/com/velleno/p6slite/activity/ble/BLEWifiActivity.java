/*
 * Collects the router SSID and password for Bluetooth provisioning on top of the shared Wi-Fi
 * input page, switching to 5 GHz when the search page passed is5GWifi. On submit it logs the
 * attempt with the password masked, Base64-encodes both credentials, adds the time-zone offset in
 * minutes and the device's DID and MAC, and opens BLEDeviceAddConnActivity.
 */
package com.velleno.p6slite.activity.ble;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.activity.WifiAddBaseInputWifiActivity;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.PhoneInfoUtil;

import java.util.Calendar;

public class BLEWifiActivity extends WifiAddBaseInputWifiActivity {

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // Defaults to false, so the page keeps its normal Wi-Fi list when the extra is missing.
        if (getIntent().getBooleanExtra("is5GWifi", false)) {
            show5GWifi();
        }
    }

    @Override
    protected void jumpToNext(String ssid, String pwdStr) {
        super.jumpToNext(ssid, pwdStr);
        LogAdd.write("蓝牙配网");
        LogAdd.write("配网路由器WiFi名称", ssid);
        LogAdd.write("配网路由器WiFi密码", TextUtils.isEmpty(pwdStr) ? "" : "******");

        if (TextUtils.isEmpty(pwdStr)) {
            pwdStr = "";
        }
        // The raw offset is in milliseconds and leaves out daylight saving; for example, UTC+8
        // gives 28800000 / 60 / 1000 = 480 minutes.
        int row = Calendar.getInstance().getTimeZone().getRawOffset() / 60 / 1000;
        String b64Ssid = Base64Util.encode(ssid.getBytes());
        String b64Pwd = Base64Util.encode(pwdStr.getBytes());
        String did = getIntent().getStringExtra("did");
        String mac = getIntent().getStringExtra("mac");

        Intent intent = new Intent(mContext, BLEDeviceAddConnActivity.class);
        // The key is "DID" in upper case here, while this page reads "did" from its own intent.
        intent.putExtra("DID", did);
        intent.putExtra("mac", mac);
        intent.putExtra("ssid", b64Ssid);
        intent.putExtra("pwd", b64Pwd);
        intent.putExtra("row", row);
        intent.putExtra("refer_button", referButton);
        intent.putExtra("start_time", startTime);
        intent.putExtra("add_type",addType);

        saveWifiPassword();
        LocalLogUtil.writeLog(this, PhoneInfoUtil.getAllPhoneInfo() + "\n" + "sel:" + etWifi.getText().toString()
                + "\n" + "phone:" + phoneWifiName);
        startActivity(intent);
    }

}
