/*
 * Sends the router Wi-Fi name and password to the device whose hotspot the phone has joined, while
 * a 120-second countdown runs. The device id is the part of the current SSID after "ZWAP_".
 * ApAddSetWifi does the sending through the base class's command manager and handler. Both its
 * success and its failure callback stop the countdown and open WifiAddAPConnActivity with the
 * outcome. If the countdown runs out first, the sender is stopped and the result page opens
 * instead. Results from either screen are passed back to the caller.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.AddDeviceResultDialog;
import com.velleno.p6slite.helper.connect.ApAddSetWifi;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.view.CircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送Wifi信息到设备界面
 *
 * 倒计时（进度条）+发送WiFi账号和密码Cmd到设备
 */
public class WifiAddAPSendWifiActivity extends BaseActivity {

    TextView progressText;
    CircleProgressView progressView;
    /**
     * Counts seconds elapsed. It grows by one per timer tick, and the run ends once it passes
     * mMaxProgress.
     */
    private int mProgress;
    private int mMaxProgress = 120;
    private Timer mTimer;
    private TextView tv_ap;
    private WifiManager wifiManager;
    private String qrCode;
    private String curDid;
    private String setWifiName = "";
    private String setWifiPassword = "";
    private boolean isDeviceExist;
    /**
     * Remains null when the phone was not on a ZWAP_ hotspot, so every stop call checks for null.
     */
    private ApAddSetWifi mApAddSetWifi;

    private static final int REQUEST_CODE_AP_SET = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conn_dev_wifi_progress;
    }

    @Override
    protected String[] getActions() {
        // The command actions handled by this screen are the ones ApAddSetWifi declares.
        return ApAddSetWifi.ACTIONS;
    }

    /**
     * 初始化页面视图
     */
    @Override
    public void setUpView() {
        progressView = findViewById(R.id.ap_scan_progress_view);
        progressText = findViewById(R.id.ap_scan_progress_text);
        tv_ap = findViewById(R.id.tv_ap);
    }

    /**
     * 初始化页面参数
     */
    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.add_type_ap);
        initData();
    }

    private void initData() {
        qrCode = getIntent().getStringExtra("qrCode");
        setWifiName = getIntent().getStringExtra("wifi_name");
        setWifiPassword = getIntent().getStringExtra("wifi_password");
        wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String ap_name = NetworkUtils.getSSIDByNetWorkId(this.getApplicationContext());
        if (ap_name != null && ap_name.startsWith("ZWAP_")) {
            tv_ap.setText(ap_name);
            // Because startsWith already matched, indexOf returns 0. For example, "ZWAP_ABC123"
            // gives 0 + 5 and the id "ABC123".
            String deviceUid = ap_name.substring(ap_name.indexOf("ZWAP_") + 5);
            getAPDevice(deviceUid);
        } else {
            // Without a device SSID nothing is sent and curDid stays null, so only the countdown
            // runs and leads to the failure page.
            LocalLogUtil.writeLog(mContext, "curWifi:" + null);
        }

        // 倒计时结束仍未配网成功则跳转到失败页面
        startCountDown();
    }

    /**
     * 初始化倒计时进度条
     */
    private void startCountDown() {
        // The first tick fires at once and later ticks every second. Tick 121 is the first where
        // mProgress exceeds 120, which gives about 120 s before failure.
        mProgress = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mProgress++;
                if (mProgress > mMaxProgress) {
                    if (mApAddSetWifi != null) {
                        mApAddSetWifi.stop();
                    }
                    cancelTimer();
                    toFailedPage();
                } else {
                    setTimeProgress(mProgress);
                }
            }
        }, 0, 1000);
        setTimeProgress(mProgress);
    }

    private void setTimeProgress(final int progress) {
        runOnUiThread(() -> {
            progressView.setProgress(mProgress);
            // Shows the remaining seconds. For example, progress 30 displays "90".
            progressText.setText(mMaxProgress - progress + "");
        });
    }

    /**
     * 关闭计时器
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 倒计时等待结束，没有配网成功，跳转到失败页面
     */
    private void toFailedPage() {
        cancelTimer();
        // The collected log is sent for this DID before the result page opens.
        LogAdd.getInstance().sendToServer(curDid);
        Intent intent = new Intent(mContext, AddDeviceResultActivity.class);
        intent.putExtra("type", 162);
        intent.putExtra("isLogin", true);
        intent.putExtra("did", curDid);
        startActivityForResult(intent, REQUEST_CODE_AP_SET);
    }

    private void showTimeoutDialog() {
        runOnUiThread(() -> {
            int type = 164;
            if (NetworkUtils.checkMobileConn(mContext)) {
                type = 165;
            }
            AddDeviceResultDialog dialog = new AddDeviceResultDialog(mContext, type);
            dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
                @Override
                public void onCancel(AddDeviceResultDialog dialog, int type) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onConfirm(AddDeviceResultDialog dialog, int type) {
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    startActivityForResult(intent, REQUEST_CODE_AP_SET);
                }
            });
            dialog.show();
        });
    }

    @Override
    protected void unRegCmdReceiver() {
        // Unregisters only when a command manager exists.
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        if (mApAddSetWifi != null) {
            mApAddSetWifi.stop();
        }
        if(mCmdHandler != null) {
            // 释放内存
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取连接上的设备Uid，发送Wifi信息到设备
     */
    private void getAPDevice(String deviceUid) {
        curDid = deviceUid;
        // isDeviceExist turns true only when FList reports this id as a local device. It is
        // forwarded later as an extra.
        if (FList.getInstance().isLocalDevice(curDid)) {
            isDeviceExist = true;
        }
        mApAddSetWifi = new ApAddSetWifi(mContext, setWifiName, setWifiPassword, mCmdManager, mCmdHandler);
        mApAddSetWifi.start(curDid, new ApAddSetWifi.AppSetWifiCallback() {
            @Override
            public void onSuccess() {
                // 发送Wifi信息成功，跳转下一页
                startActivity2class(true, false);
            }

            @Override
            public void onFailed() {
                // Failure also continues to the connect screen, with setWifiInfo set to false.
                startActivity2class(false, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_AP_SET:
                // The result from the connect or failure screen is passed up unchanged, and this
                // screen closes only when canBack is set.
                setResult(RESULT_OK, data);
                if (data != null) {
                    boolean canBack = data.getBooleanExtra("canBack", false);
                    if (canBack) {
                        finish();
                    }
                }
                break;
        }
    }

    private void startActivity2class(Boolean isSuccess, boolean isSetAP) {
        // Cancelling first keeps a later tick from also opening the failure page.
        cancelTimer();
        Intent intent = new Intent(this, WifiAddAPConnActivity.class);
        intent.putExtra("setWifiInfo", isSuccess);
        intent.putExtra("isSetAP", isSetAP);
        intent.putExtra("setWifi", setWifiName);
        intent.putExtra("isAP", "true");
        intent.putExtra("wifiPassword", setWifiPassword);
        intent.putExtra("DID", curDid);
        intent.putExtra("qrCode", qrCode);
        // The extra is added only when the device is already known.
        if (isDeviceExist) {
            intent.putExtra("isDeviceExist", isDeviceExist);
        }
        LocalLogUtil.writeLog(mContext, "配网结束 startActivity2class setWifiInfo:"
                + isSuccess + " isSetAP:" + isSetAP);
        startActivityForResult(intent, REQUEST_CODE_AP_SET);
    }
}
