/*
 * Wi-Fi input step for QR-code setup. It first checks that the phone is on the Wi-Fi network the
 * user entered. It then builds the text for a QR code from the Base64 SSID and password, the time
 * zone offset, a random 5-character key and the device address in hex. The text, the key, the port
 * and qrCode, plus the DID when one is known, go to WifiAddQRScanActivity.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.DataTypeExchange;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.PhoneInfoUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class WifiAddQRInputWifiActivity extends WifiAddBaseInputWifiActivity {
    @Override
    protected void toNext(String ssid, String pwd) {
        String connWifiName = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
        LogAdd.write("当前WiFi名称", connWifiName);

        //mDid为空，并且和当前wifi不一致，才提示切换wifi操作
        if (TextUtils.isEmpty(mDid) && (TextUtils.isEmpty(connWifiName) || !connWifiName.equals(ssid))) {
            showWifiSelectDialog(ssid, pwd);
        } else {
            toNextPage(ssid, pwd);
        }
    }

    /**
     * Wi-Fi选择Dialog
     */
    private void showWifiSelectDialog(String ssid, String pwd) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(String.format(getString(R.string.wifi_name_tips1), ssid));
        dialog.setConfirm(getString(R.string.change_network));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onCancel(CustomDialog dialog) {
            }
        });
        dialog.show();
        // The cancel button is hidden after showing, so the only action is to open the Wi-Fi
        // settings and tap next again.
        dialog.hideCancel();
    }

    @Override
    protected void jumpToNext(String ssid, String pwd) {
        super.jumpToNext(ssid, pwd);
        LogAdd.write("扫码配网");
        LogAdd.write("配网路由器WiFi名称", ssid);

        String timezone = getTimeZone();
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        String base64SSID = Base64Util.encode(ssid.getBytes());
        String base64PWD = Base64Util.encode(pwd.getBytes());
        // The same key goes into the payload as K and to the scan page as the qrKey extra.
        String qrKey = getRandomString(5);
        LogAdd.e("配网key: " + qrKey);
        String hexDeviceIp = "";
        String hexDevicePort = "";
        try {
            hexDeviceIp = DataTypeExchange.ipToHex(ipAddress);
            hexDevicePort = DataTypeExchange.intToHex(ipPort);
        } catch (Exception e) {
            LogUtils.e("dev_", "QR ipToHex e:" + e.toString());
        }

        // If the device address could not be converted, a fixed fallback address and port are
        // encoded instead.
        if (TextUtils.isEmpty(hexDeviceIp)) {
            try {
                hexDeviceIp = DataTypeExchange.ipToHex("192.168.1.135");
                hexDevicePort = DataTypeExchange.intToHex(41616);
            } catch (Exception e) {
                LogUtils.e("dev_", "QR ipToHex e2:" + e.toString());
            }
        }

        // The result looks like S=<b64 ssid>&P=<b64 pwd>&T=+480&K=<key>&A=<hex ip>+<hex port>.
        String qrStr = "S=" + base64SSID + "&P=" + base64PWD + "&T=" + timezone + "&K=" + qrKey + "&A=" + hexDeviceIp + "+" + hexDevicePort;

        // Removes any line breaks, such as those a line-wrapping Base64 encoder inserts, so the
        // payload stays on one line.
        if (qrStr.contains("\n")) {
            qrStr = qrStr.replace("\n", "");
        }

        Intent intent = new Intent(mContext, WifiAddQRScanActivity.class);
        intent.putExtra("qrStr", qrStr);
        intent.putExtra("qrKey", qrKey);
        intent.putExtra("ipPort", ipPort);
        intent.putExtra("qrCode", qrCode);
        // The DID is only sent when known, so the scan page can tell whether it still has to be
        // found.
        if (!TextUtils.isEmpty(mDid)) {
            intent.putExtra("did", mDid);
        }
        LocalLogUtil.writeLog(mContext, PhoneInfoUtil.getAllPhoneInfo()
                + "\nsel:" + etWifi.getText().toString() + "\nphone:" + phoneWifiName);
        startActivityForResult(intent, 2);
    }

    private String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        //获取时区偏移量的毫秒数
        //对时区偏移量转换 获得分钟数
        int offset = timeZone.getRawOffset() / 60 / 1000;
        if (offset > 0) {
            return "+" + offset;
        } else {
            return offset + "";
        }
    }

}
