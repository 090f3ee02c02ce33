/*
 * Guides the user to join the device's own hotspot, which is recognised by an SSID that starts
 * with "ZWAP_". A Timer polls the current SSID off the main thread, first after 0.5 s and then
 * every 2 s. When the SSID matches, it records it, redraws the screen as connected and, if the
 * screen is resumed and has not jumped yet, opens WifiAddAPSendWifiActivity with the router name,
 * password, hotspot SSID and QR code. Losing the hotspot puts the screen back into the
 * not-connected state. The Next button either makes the same jump or offers the Wi-Fi settings.
 * Results from the send screen are passed back to the caller.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取设备Ap热点界面
 *
 * 打开手机Wifi搜索设备热点连接：ZWAP_DID
 */
public class WifiAddAPGetHotspotActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle1;
    private TextView tvNotice1;
    private TextView tvNotice2;
    private TextView tvStatus;
    private TextView tvNext;
    private ImageView ivStatus1;
    private ImageView ivStatus2;
    private String qrCode;
    /**
     * Set by the timer thread when a ZWAP_ SSID is seen, cleared on the UI thread when it
     * disappears, and read by the Next button to choose between jumping and prompting.
     */
    private boolean apIsConn = false;
    private String curApWifi = "";
    private String setWifiName = "";
    private String setWifiPassword = "";
    /**
     * isResume is true only between onResume and onPause, so an automatic jump never starts while
     * another screen, such as Wi-Fi settings, is in front. isJump blocks a second launch until
     * onResume clears it.
     */
    private boolean isResume = false;
    private boolean isJump = false;
    /**
     * Created once in setUpListeners, and cancelled after a jump and in onDestroy.
     */
    private Timer checkTimer;

    private static final int REQUEST_CODE_AP_SET = 2;
    private static final int REQUEST_CODE_AP_WIFI = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_wifi_setting;
    }

    /**
     * 初始化页面视图
     */
    @Override
    public void setUpView() {
        tvTitle1 = findViewById(R.id.ap_wifi_title_2);
        tvNotice1 = findViewById(R.id.ap_wifi_notice_1);
        tvNotice2 = findViewById(R.id.ap_wifi_notice_2);
        tvStatus = findViewById(R.id.ap_wifi_conn_status_tv);
        tvNext = findViewById(R.id.ap_wifi_set);
        ivStatus1 = findViewById(R.id.ap_wifi_conn_status_iv_1);
        ivStatus2 =  findViewById(R.id.ap_wifi_conn_status_iv_2);

        tvNext.setOnClickListener(this);
    }

    /**
     * 初始化页面参数
     */
    @Override
    public void setUpListeners() {
        // The screen starts in the not-connected layout until the first poll finds the hotspot.
        viewsWhenNotConn();

        qrCode = getIntent().getStringExtra("qrCode");
        setWifiName = getIntent().getStringExtra("wifi_name");
        setWifiPassword = getIntent().getStringExtra("wifi_password");
        LogAdd.write("配网路由器WiFi名称", setWifiName);
        // 密码不写入日志，只记录是否已填写
        LogAdd.write("配网路由器WiFi密码", TextUtils.isEmpty(setWifiPassword) ? "" : "******");

        if (checkTimer == null) {
            checkTimer = new Timer();
            // The task runs on the Timer's own thread, so every view change inside it goes through
            // runOnUiThread.
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                    // Example: "ZWAP_ABC123" counts as connected. A null SSID or one without the
                    // prefix goes to the else branch.
                    if (curWifi != null && curWifi.startsWith("ZWAP_")) {
                        LocalLogUtil.writeLog(mContext, "thread curWifi:" + curWifi);
                        curApWifi = curWifi;
                        apIsConn = true;
                        runOnUiThread(() -> {
                            // 连接上ap热点显示后停止计时器
                            viewsWhenConn(curWifi);
                            // Jumps only while the screen is in front and no jump has happened
                            // since the last onResume.
                            if (isResume && !isJump) {
                                isJump = true;
                                Intent intent = new Intent(mContext, WifiAddAPSendWifiActivity.class);
                                intent.putExtra("wifi_name", setWifiName);
                                intent.putExtra("wifi_password", setWifiPassword);
                                intent.putExtra("cur_wifi", curApWifi); // 连接上的WiFi
                                intent.putExtra("qrCode", qrCode);
                                startActivityForResult(intent, REQUEST_CODE_AP_SET);
                                // Stops further polling, so the send screen is not launched again
                                // by later ticks.
                                checkTimer.cancel();
                            }
                        });
                    } else {
                        // The layout is reset only on the change from connected to lost, not on
                        // every tick without a hotspot.
                        if (apIsConn) {
                            runOnUiThread(() -> {
                                curApWifi = "";
                                apIsConn = false;
                                viewsWhenNotConn();
                            });
                        }
                    }
                }
            }, 500, 2000);
        }
    }

    /**
     * Button path for the same jump as the timer. It adds no cur_wifi extra and also cancels
     * polling.
     */
    private void startActi() {
        if (!isJump) {
            isJump = true;
            Intent intent = new Intent(mContext, WifiAddAPSendWifiActivity.class);
            intent.putExtra("wifi_name", setWifiName);
            intent.putExtra("wifi_password", setWifiPassword);
            intent.putExtra("qrCode", qrCode);
            startActivityForResult(intent, REQUEST_CODE_AP_SET);
            checkTimer.cancel();
        }
    }

    /**
     * 未连接上AP热点的界面
     */
    private void viewsWhenNotConn() {
        setCommonTitle(R.string.ap_type_title2);
        tvTitle1.setText(getString(R.string.ap_type_title2));
        tvNotice1.setText(getString(R.string.system_permission_restrictions1));
        String tips = getResources().getString(R.string.add_type_ap_wifi_tip3)
                + "\n" + getResources().getString(R.string.add_type_ap_wifi_tip4);
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.ap_wifi_not_conn));
        // Colours the last 8 characters of the combined tip red. For example, a 60-character tip
        // gets red on positions 52 to 60. This relies on the tip having at least 8 characters,
        // otherwise the start index is negative.
        builder.setSpan(redSpan, tips.length() - 8, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNotice2.setText(builder);

        tvStatus.setText(getString(R.string.ap_wifi));
        tvStatus.setTextColor(getResources().getColor(R.color.ap_wifi_not_conn));
        tvNext.setText(getString(R.string.phone_setting_interface));
        ivStatus1.setBackgroundResource(R.drawable.ap_wifi_status_no);
        ivStatus2.setBackgroundResource(R.drawable.binding_exist);
    }

    /**
     * 连接上AP热点的界面
     */
    private void viewsWhenConn(String curWifi) {
        setCommonTitle(R.string.ap_type_title2);
        tvTitle1.setText(getString(R.string.ap_type_title2));
        tvNotice1.setText(getString(R.string.get_select_hotspot_connect));
        tvNotice2.setText(getString(R.string.get_device_hotspot_success));

        // Shows the connected label followed by the SSID, for example "label:ZWAP_ABC123".
        tvStatus.setText(getString(R.string.tips_wifi_connected) + ":" + curWifi);
        tvStatus.setTextColor(getResources().getColor(R.color.time_title_color));
        tvNext.setText(getString(R.string.next));
        ivStatus1.setBackgroundResource(R.drawable.ap_wifi_status_yes);
        ivStatus2.setBackgroundResource(R.drawable.ic_connected);
    }

    @Override
    protected void clickLeft() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any navigation happens.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ap_wifi_set:
                if (apIsConn) {
                    startActi();
                } else {
                    // Not connected: a dialog offers the Wi-Fi settings.
                    new AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.ap_wifi_conn_tip))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                                    startActivityForResult(wifiSettingsIntent, REQUEST_CODE_AP_WIFI);
                                    // Clearing isResume right away stops a poll that lands before
                                    // onPause from launching the send screen on top of the
                                    // settings.
                                    isResume = false;
                                }
                            })
                            .create().show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_AP_SET:
                // Passes the send screen's result up unchanged, and closes this screen only when
                // the returned data sets canBack.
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


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("noti_", "onResume");
        isResume = true;
        // Clearing isJump here lets the Next button launch the send screen again after the user
        // returns to this screen.
        isJump = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("noti_", "onPause");
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer keeps polls from touching views after the activity is destroyed.
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }


}
