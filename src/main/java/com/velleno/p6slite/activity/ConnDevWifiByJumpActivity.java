/*
 * Guides the user to join a device hotspot, an SSID starting with "ZWAP_", through the system
 * Wi-Fi settings. It then opens ConnDevWifiProgressActivity with the Wi-Fi name, password and
 * qrCode from its launching intent. A Timer polls the current SSID on a background thread,
 * starting after 500 ms and then every 2 seconds, and posts view changes through runOnUiThread.
 * isResume and isJump allow the jump only while this screen is in the foreground, and at most once
 * per resume. The progress screen's result is returned as RESULT_OK, and this screen closes when
 * that result sets canBack.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ConnDevWifiByJumpActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_AP_WIFI = 3;
    private static final int REQUEST_CODE_AP_SET = 2;
    private TextView tvTitle1,tvNotice1, tvNotice2, tvStatus, tvNext;
    private ImageView ivStatus1, ivStatus2;
    /**
     * Both the timer thread and the UI thread write apIsConn and curApWifi, and onClick reads
     * apIsConn to choose between jumping and prompting.
     */
    private boolean apIsConn = false;
    private String qrCode;
    private Timer checkTimer;
    private String curApWifi = "";
    private String setWifiName = "", setWifiPassword = "";
    /**
     * True from onResume until onPause. It is also cleared as soon as the settings screen is
     * launched, so a poll in between cannot jump.
     */
    private boolean isResume = false;
    /**
     * Set when the progress screen is opened and reset on every resume, so each foreground period
     * allows a single jump.
     */
    private boolean isJump = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_wifi_setting;
    }

    @Override
    public void setUpView() {
        tvTitle1 = (TextView)findViewById(R.id.ap_wifi_title_2);
        tvNotice1 = (TextView)findViewById(R.id.ap_wifi_notice_1);
        tvNotice2 = (TextView)findViewById(R.id.ap_wifi_notice_2);
        tvStatus = (TextView)findViewById(R.id.ap_wifi_conn_status_tv);
        tvNext = (TextView)findViewById(R.id.ap_wifi_set);
        ivStatus1 = (ImageView)findViewById(R.id.ap_wifi_conn_status_iv_1);
        ivStatus2 = (ImageView)findViewById(R.id.ap_wifi_conn_status_iv_2);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void setUpListeners() {
        viewsWhenNotConn();
        // Each extra is null if the launching intent lacks it, and it is passed on unchanged.
        qrCode = getIntent().getStringExtra("qrCode");
        setWifiName = getIntent().getStringExtra("wifi_name");
        setWifiPassword = getIntent().getStringExtra("wifi_password");
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                    // A null SSID, or any other network, counts as not connected to the device
                    // hotspot.
                    if (curWifi != null && curWifi.startsWith("ZWAP_")) {
                        LocalLogUtil.writeLog(ConnDevWifiByJumpActivity.this, "thread curWifi:" + curWifi);
                        curApWifi = curWifi;
                        apIsConn = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewsWhenConn(curWifi);
                                // While another screen such as Wi-Fi settings is on top, isResume
                                // is false, so the views update but the jump waits for a poll
                                // after the user returns.
                                if (isResume && !isJump) {
                                    isJump = true;
                                    Intent intent = new Intent(mContext, ConnDevWifiProgressActivity.class);
                                    intent.putExtra("wifi_name", setWifiName);
                                    intent.putExtra("wifi_password", setWifiPassword);
                                    intent.putExtra("cur_wifi", curApWifi);
                                    intent.putExtra("qrCode", qrCode);
                                    startActivityForResult(intent, REQUEST_CODE_AP_SET);
                                    // Cancelling stops polling once the progress screen opens; a
                                    // cancelled Timer cannot take new tasks.
                                    checkTimer.cancel();
                                }
                            }
                        });
                    } else {
                        // Only the change from connected to not connected redraws, so repeated
                        // polls with no hotspot leave the views alone.
                        if (apIsConn) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    curApWifi = "";
                                    apIsConn = false;
                                    viewsWhenNotConn();
                                }
                            });
                        }
                    }
                }
            }, 500, 2000);
        }
    }

    /**
     * Jump started by the button; unlike the polling path, it sends no cur_wifi extra.
     */
    private void startActi(){
        if (!isJump) {
            isJump = true;
            Intent intent = new Intent(mContext, ConnDevWifiProgressActivity.class);
            intent.putExtra("wifi_name", setWifiName);
            intent.putExtra("wifi_password", setWifiPassword);
            intent.putExtra("qrCode", qrCode);
            startActivityForResult(intent, REQUEST_CODE_AP_SET);
            checkTimer.cancel();
        }
    }

    private void viewsWhenNotConn() {
        setCommonTitle(R.string.ap_type_title2);
        tvTitle1.setText(getString(R.string.ap_type_title2));
        tvNotice1.setText(getString(R.string.system_permission_restrictions1));
        String tip = getResources().getString(R.string.add_type_ap_wifi_tip3) + "\n" + getResources().getString(R.string.add_type_ap_wifi_tip4);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
        // The span colours the last 8 characters of the joined tip text, which needs at least 8
        // characters for a valid start index.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ap_wifi_not_conn)), tip.length() - 8, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNotice2.setText(ssb);
        tvStatus.setText(getString(R.string.ap_wifi));
        tvStatus.setTextColor(getResources().getColor(R.color.ap_wifi_not_conn));
        tvNext.setText(getString(R.string.phone_setting_interface));
        ivStatus1.setBackgroundResource(R.drawable.ap_wifi_status_no);
        ivStatus2.setBackgroundResource(R.drawable.binding_exist);
    }

    private void viewsWhenConn(String apWifiName) {
        setCommonTitle(R.string.ap_type_title2);
        tvTitle1.setText(getString(R.string.ap_type_title2));
        tvNotice1.setText(getString(R.string.get_select_hotspot_connect));
        tvNotice2.setText(getString(R.string.get_device_hotspot_success));
        tvStatus.setText(getString(R.string.tips_wifi_connected) + ":" + apWifiName);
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
    public void onClick(View view) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ap_wifi_set) {
            // When a hotspot is already detected the button jumps straight to the progress screen;
            // otherwise a dialog offers the system Wi-Fi settings.
            if (apIsConn) {
                startActi();
            } else {
                new AlertDialog.Builder(this).setMessage(getString(R.string.ap_wifi_conn_tip))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_AP_WIFI);
                                // Keeps polling from jumping until onResume runs again after
                                // settings.
                                isResume = false;
                            }
                        }).create().show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AP_SET) {
            // Whatever the progress screen returned, including null data, is passed back with
            // RESULT_OK before the canBack check decides whether to finish.
            setResult(-1, data);
            if (data != null) {
                boolean canBack = data.getBooleanExtra("canBack", false);
                if (canBack) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("noti_", "onResume");
        isResume = true;
        // Clearing isJump here lets the next resume jump again after the progress screen returns.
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
        // Stops the polling thread so it no longer posts view updates to a destroyed activity.
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }
}
