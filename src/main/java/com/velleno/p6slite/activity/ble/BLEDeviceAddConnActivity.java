/*
 * Provisions a device over Bluetooth LE with a Wi-Fi SSID, password and time zone, then hands off
 * to the base class's connection flow. After connecting to the given MAC, it sends each step only
 * when the previous one is acknowledged with code 0 and the type field shows that step was
 * outstanding. Once the time zone is accepted, it waits 15 seconds on a background thread and
 * calls startConnect. If the phone is already on the target Wi-Fi, ApShake looks up the device's
 * IP in parallel and stores it through WifiAddHttpConnect.
 */
package com.velleno.p6slite.activity.ble;

import android.content.Intent;
import android.text.TextUtils;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.velleno.blelibrary.BLEManager;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.WifiAddBaseConnActivity;
import com.velleno.p6slite.helper.connect.ApShake;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.helper.connect.WifiAddHttpConnect;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;

public class BLEDeviceAddConnActivity extends WifiAddBaseConnActivity {
    private BLEManager bleManager;
    private String mac;
    private String ssidStr;
    private String pStr;
    private int timeZone;
    /**
     * This tracks which setup command is outstanding, and DEFAULT means idle. A repeated or late
     * acknowledgement for a step that is no longer current is ignored instead of re-sending the
     * next command.
     */
    private TYPE type = TYPE.DEFAULT;
    private ApShake mApShake;
    private BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // This listener only logs: 16 is logged as connected and 32 as disconnected, and other
            // codes are ignored. Progress is driven by OnBLEConnectListener instead.
            if (status == 16) {
                LogUtils.e("TAG", "连接成功");
            } else if (status == 32) {
                LogUtils.e("TAG", "断开连接");
            }
        }

    };

    @Override
    public void setUpListeners() {
        super.setUpListeners();

        mDid = getIntent().getStringExtra("DID");
        mac = getIntent().getStringExtra("mac");
        ssidStr = getIntent().getStringExtra("ssid");
        pStr = getIntent().getStringExtra("pwd");
        // 480 is the time zone value sent when the intent has no "row" extra.
        timeZone = getIntent().getIntExtra("row", 480);

        // getDeviceIp relies on ssidStr and mDid, so it must run after the extras above are read.
        getDeviceIp();

        connectBle();

        UIUtils.setVisibility(linearTips, true);
    }

    private void connectBle() {
        bleManager = BLEManager.getInstance(mContext);
        bleManager.init();
        bleManager.initCallback();
        bleManager.registerConnectStatusListener(mac, bleConnectStatusListener);
        // The listener is set before connectBle is called, so the connect callbacks have a
        // receiver from the start.
        bleManager.setListener(new BLEManager.OnBLEConnectListener() {
            @Override
            public void onConnectSuccess(String s) {
                // type is set before sending, so the SSID acknowledgement handled in
                // setBleInfoRecvResult matches this step.
                type = TYPE.SET_SSID;
                bleManager.setWifiSsid(ssidStr);
            }

            @Override
            public void onConnectFailed(String s) {
                showToast(R.string.ble_connect_failed);
            }

            @Override
            public void onRecvData(int cmd, int key, HashMap<String, Object> hashMap) {

                // cmd 1 carries step results keyed 1 to 3. cmd 2 is answered by sending the map's
                // "password" value back through setWifiPassword, and it leaves type unchanged.
                switch (cmd) {
                    case 1:
                        setBleInfoRecvResult(key, hashMap);
                        break;
                    case 2:
                        bleManager.setWifiPassword((String) hashMap.get("password"));
                        break;
                }
            }

            @Override
            public void onLog(String log) {
                LogAdd.write(log);
            }
        });

        bleManager.connectBle(mac);
    }

    /**
     * Each key acknowledges one step, and the map's "code" must be an Integer or the cast throws.
     * For example, {code=0} for key 1 while type is SET_SSID moves type to SET_PWD and sends the
     * password. A non-zero code leaves type unchanged, so the chain stops here with no retry.
     */
    public void setBleInfoRecvResult(int key, HashMap<String, Object> hashMap) {
        int code;
        switch (key) {
            case 1:    //设置wifi ssid


                if (hashMap != null && hashMap.get("code") != null) {

                    code = (int) hashMap.get("code");
                    LogAdd.write("设置wifi SSID :" + code);
                    if (code == 0) {
                        if (type == TYPE.SET_SSID) {
                            type = TYPE.SET_PWD;
                            bleManager.setWifiPassword(pStr);
                        }
                    }
                }

                break;
            case 2:    //设置wifi 密码
                if (hashMap != null && hashMap.get("code") != null) {
                    code = (int) hashMap.get("code");
                    LogAdd.write("设置wifi 密码 :" + code);
                    if (code == 0) {
                        if (type == TYPE.SET_PWD) {
                            type = TYPE.SET_TIMEZONE;
                            bleManager.setTimeZone(timeZone);
                        }
                    }
                }

                break;
            case 3:    //设置时区
                if (hashMap != null && hashMap.get("code") != null) {
                    code = (int) hashMap.get("code");
                    LogAdd.write("设置时区:" + code);
                    if (code == 0) {
                        if (type == TYPE.SET_TIMEZONE) {
                            type = TYPE.DEFAULT;

                            // startConnect runs on this plain thread after 15000 ms, not on the UI
                            // thread. An interrupt during the wait becomes a RuntimeException on
                            // that thread, and startConnect is then skipped.
                            new Thread(() -> {
                                try {
                                    Thread.sleep(15000);
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                                //开始连接设备
                                startConnect(mDid);
                            }).start();
                        }
                    }
                }

                break;
            default:
                break;
        }


    }


    private void getDeviceIp() {
        String phoneWifi = NetworkUtils.getSSIDByNetWorkId(mContext);
        // ssidStr arrives Base64-encoded and is decoded only to compare it with the phone's
        // current network.
        String devWifi = Base64Util.decode(ssidStr);
        LogAdd.write("蓝牙配网获取设备IP", "手机WiFi = " + phoneWifi, "设备WiFi = " + devWifi);

        // If the phone has no SSID or is on another network, no IP lookup starts and mApShake
        // stays null, which stopConnect checks for.
        if (TextUtils.isEmpty(phoneWifi) || !phoneWifi.equals(devWifi)) {
            return;
        }

        mApShake = new ApShake(mDid, (did, ip) -> {
            LogUtils.e("ApShake", "设备IP: " + ip);
            // The found IP is stored through the static WifiAddHttpConnect.setDeviceIp for use by
            // the HTTP connection path.
            WifiAddHttpConnect.setDeviceIp(ip);
        });
        mApShake.start(mContext);
    }

    @Override
    protected void stopConnect() {
        super.stopConnect();
        if (mApShake != null) {
            mApShake.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleManager != null) {
            // Passes the same MAC and listener that connectBle registered, so the status listener
            // can be removed.
            bleManager.onDestroy(mac, null, bleConnectStatusListener);
        }
    }

    @Override
    protected void startNextActivity() {
        // On success, this only stops the connection work and closes the screen, returning to
        // whatever lies beneath.
        stopConnect();
        finish();
    }

    @Override
    protected void startNextRestActivity() {
        stopConnect();
        Intent intent = new Intent(mContext, MainActivity.class);
        // On the reset path, CLEAR_TOP returns to an existing MainActivity and drops the screens
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private enum TYPE {
        SET_SSID,
        SET_PWD,
        SET_TIMEZONE,
        DEFAULT
    }
}
