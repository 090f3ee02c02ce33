/*
 * Guides adding a device through its access point: a Wi-Fi row opens the connection screen, and a
 * tip text opens a two-step preparation dialog. The device id (DID) that comes back is passed to
 * this activity's caller. Location must be on before the connection screen opens; otherwise a
 * dialog offers the system location settings. The DID is kept in curDid, which onActivityResult
 * writes and clickLeft reads, and both dialogs are built once and reused.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.GpsUtil;
import com.velleno.p6slite.utils.LogUtils;

public class DeviceAddTypeAPActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_AP_SET = 1;
    private static final int REQUEST_CODE_AP_CONN = 2;
    private static final int REQUEST_WIFI_SEARCH = 3;


    private TextView tvTip;
    private AlertDialog prepareDialog;
    private AlertDialog gpsSetDialog;
    private LinearLayout layoutWifi;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.ap_type_title1);
        tvTip = findViewById(R.id.acti_ap_tip_tv);
        layoutWifi = findViewById(R.id.acti_add_ap_lamb_wifi);
        layoutWifi.setOnClickListener(this);
    }

    @Override
    public void setUpListeners() {
        tvTip.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_ap_alarm;
    }

    /**
     * Back from the title bar returns curDid with RESULT_OK only when a DID was received;
     * otherwise the caller gets the default cancelled result with no data.
     */
    @Override
    protected void clickLeft() {
        if (curDid.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("DID", curDid);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Returns early when DoubleClickAble reports a fast repeat, so a double tap cannot launch
        // the connection screen or dialog twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.acti_add_ap_lamb_wifi:
                // The connection screen opens only when location is on. With it off, nothing is
                // launched and the settings dialog is shown instead, so the row has to be tapped
                // again afterwards.
                if (!GpsUtil.isOPen(this)) {
                    showGpsSetDislog();
                } else {
                    startActivityForResult(new Intent(DeviceAddTypeAPActivity.this,
                            ConnDevWifiByJumpActivity.class), REQUEST_CODE_AP_CONN);
                }

                break;
            case R.id.acti_ap_tip_tv:
                showPrepareDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ShakeManager is a shared singleton, so any shaking still running is stopped here. Any
        // showing dialog is then dismissed so its window does not outlive the activity.
        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
        if (prepareDialog != null && prepareDialog.isShowing()) {
            prepareDialog.dismiss();
        }
        if (gpsSetDialog != null && gpsSetDialog.isShowing()) {
            gpsSetDialog.dismiss();
        }
    }


    private String curDid = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("ap_", "requestCode" + requestCode + "resultCode:" + resultCode);
        // Only the connection screen's result is handled, and its resultCode is ignored. This
        // activity finishes whatever comes back. With a DID of "A1" the caller receives RESULT_OK
        // and DID "A1"; with null data or a missing or empty DID it gets the default cancelled
        // result.
        if (requestCode == REQUEST_CODE_AP_CONN) {
            if (data != null) {
                curDid = data.getStringExtra("DID");
                if (curDid != null && curDid.length() > 0) {
                    LogUtils.e("ap_", "curDid" + curDid);
                    Intent intent = new Intent();
                    intent.putExtra("DID", curDid);
                    setResult(RESULT_OK, intent);
                }
            }
            finish();
        }
    }


    private void showPrepareDialog() {
        // Built on the first call and kept in the field, so later taps show the same dialog. The
        // message joins the two tip strings as lines numbered 1. and 2.
        if (prepareDialog == null) {
            prepareDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.ap_ready_2))
                    .setMessage("1." + getString(R.string.ap_ready_tip_1) + "\n" +
                            "2." + getString(R.string.ap_ready_tip_2))
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        prepareDialog.show();
    }

    private void showGpsSetDislog() {
        if (gpsSetDialog == null) {
            gpsSetDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ap_gps_msg))
                    .setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location settings. Nothing here waits for the
                            // return, so GPS is checked again only on the next tap of the Wi-Fi
                            // row.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        gpsSetDialog.show();
    }
}
