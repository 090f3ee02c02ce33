/*
 * Waits for the phone to have a usable network after the device has been given Wi-Fi details, then
 * starts the base class's connection to the device with the DID read from the intent. The
 * NetValidChecker listener is the branch point. On success it first tries to find the device's IP
 * with ApShake and then always calls startConnect. On failure it shows a dialog that opens the
 * system Wi-Fi settings. Coming back from those settings restarts the checker with 10 tries.
 * stopConnect shuts down ApShake together with the base connection.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.NetValidChecker;
import com.velleno.p6slite.helper.connect.ApShake;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.helper.connect.WifiAddHttpConnect;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;

/**
 * Ap配网获取设备IP界面
 */
public class WifiAddAPConnActivity extends WifiAddBaseConnActivity {

    /**
     * Stays null unless the phone's SSID matched the Wi-Fi sent to the device, which is why
     * stopConnect checks for null.
     */
    private ApShake mApShake;
    private static final int WIFI_SET_CODE = 120;
    private NetValidChecker mNetValidChecker;

    /**
     * 获取页面相关参数
     */
    @Override
    public void setUpListeners() {
        super.setUpListeners();
        mDid = getIntent().getStringExtra("DID");
        checkNetwork();
    }

    /**
     * 检测是否连接上网络：手机连接网络
     */
    private void checkNetwork() {
        mNetValidChecker = new NetValidChecker(mContext);
        // On success, IP discovery is attempted first, and startConnect runs whether or not
        // discovery was started.
        mNetValidChecker.setOnValidListener(isSuccess -> {
            LogUtils.e("QRConnect", "NetValid isSuccess: " + isSuccess);
            if (isSuccess) {
                getDeviceIp();
                startConnect(mDid);
            } else {
                LogAdd.write("AP配网_手机没有网络", mDid);
                // The dialog is posted to the UI thread and skipped for a finishing or destroyed
                // activity, because a dialog shown on a dead window throws.
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        showConnectWifiDialog();
                    }
                });
            }
        });
    }

    /**
     *  设备和手机连接上同一个热点
     */
    private void getDeviceIp() {
        String currentConnectWifi = NetworkUtils.getSSIDByNetWorkId(mContext);
        String setWifi = getIntent().getStringExtra("setWifi");
        LogAdd.write("AP配网获取设备IP", "手机WiFi = " + currentConnectWifi,"设备WiFi = " + setWifi);
        // Example: the phone is on "HomeNet" and setWifi is "HomeNet", so ApShake starts. If the
        // phone SSID is empty or names another network, no discovery runs.
        if (!TextUtils.isEmpty(currentConnectWifi)
                && currentConnectWifi.equals(setWifi)) {
            mApShake = new ApShake(mDid, (did, ip) -> {
                LogAdd.e("ApUdp 设备IP: " + ip);
                // The IP found for this DID is handed to WifiAddHttpConnect through its static
                // setter.
                WifiAddHttpConnect.setDeviceIp(ip);
            });
            mApShake.start(mContext);
        }
    }

    @Override
    protected void stopConnect() {
        super.stopConnect();
        if(mApShake != null) {
            mApShake.stop();
        }
    }

    /**
     * 提示没有网络，并提供连接网络的按钮
     */
    private void showConnectWifiDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(getString(R.string.tips));
        customDialog.setContent(getString(R.string.no_internet_tips));
        customDialog.setConfirm(getString(R.string.change_network));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                // WIFI_SET_CODE lets onActivityResult tell a return from Wi-Fi settings apart from
                // other results.
                startActivityForResult(wifiSettingsIntent, WIFI_SET_CODE);
                dialog.dismiss();
            }

            @Override
            public void onCancel(CustomDialog dialog) {

            }
        });
        customDialog.show();
        // Only the confirm button is left, so the dialog's single action is opening Wi-Fi
        // settings.
        customDialog.hideCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 119 is not started in this class. Its result is passed up, and the
            // screen closes only when the returned data sets canBack to true.
            case 119:
                setResult(RESULT_OK, data);
                if (data != null) {
                    boolean canBack = data.getBooleanExtra("canBack", false);
                    if (canBack) {
                        finish();
                    }
                }
                break;
            case WIFI_SET_CODE:
                LogUtils.e("ap_", "ap wifi return");
                if (mNetValidChecker != null) {
                    // Re-arms the checker with up to 10 tries once the user returns from the Wi-Fi
                    // settings.
                    mNetValidChecker.initTimer();
                    mNetValidChecker.setMAX_TRY_TIMES(10);
                }
                break;
        }
    }
}
