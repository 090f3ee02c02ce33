/*
 * Waiting step of Wi-Fi device setup. When the qrCode extra is non-empty, it is decoded through
 * QrCodeHandler. A v3 code switches the button and tip texts and flags device type "A4", compared
 * case-insensitively. Next passes qrCode and that flag to DeviceWifiTypeChooseActivity. Results
 * coming back are relayed upward the same way as on the earlier screens.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.popupwindow.WiFiDeviceNotTipsPopupWindow;

public class DeviceWaitConnectActivity extends BaseActivity {

    public static final int REQUEST_CODE_AP_CONN = 2;
    private TextView btnChoose;
    private LinearLayout btnNotTips;
    private TextView tv_tips;
    private String qrCode;
    /**
     * Stays false unless the decode callback reports device type A4; the flag is sent on to the
     * type-choice screen.
     */
    private boolean isA4 = false;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.add_wifi_device);
        btnChoose = findViewById(R.id.dev_charge_btn);
        btnNotTips = findViewById(R.id.linear_not_tips);
        tv_tips =findViewById(R.id.tv_tips);

        qrCode = getIntent().getStringExtra("qrCode");

        // With an empty or missing qrCode the layout's default texts stay and isA4 remains false.
        if (!TextUtils.isEmpty(qrCode)){
            showUi(qrCode);
        }
    }

    @Override
    public void setUpListeners() {

        btnChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickNext();
            }
        });


        btnNotTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNotTipsPopupWindow();
            }
        });
    }

    private void showUi(String qrCode) {
        QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
            @Override
            public void onV3(String qrCode, String did, String deviceType, int networkType, String iccid) {
                btnChoose.setText(getString(R.string.btn_wait_name));
                tv_tips.setText(getString(R.string.wait_tips));
                if ("A4".equalsIgnoreCase(deviceType)){
                    isA4 = true;
                }
            }
        });
    }


    protected void clickNext() {
        Intent intent =new Intent(mContext, DeviceWifiTypeChooseActivity.class);
        intent.putExtra("qrCode",qrCode);

        //直接过滤 qrCode是否为A4
        intent.putExtra("isA4",isA4);
        startActivityForResult(intent, REQUEST_CODE_AP_CONN);

    }
    

    protected void showNotTipsPopupWindow() {

        // The popup is anchored to the not-tips row that was tapped.
        WiFiDeviceNotTipsPopupWindow popupWindow = new WiFiDeviceNotTipsPopupWindow(this, btnNotTips);
        popupWindow.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AP_CONN == requestCode) {
            // The data is relayed as RESULT_OK; the screen closes only when it carries
            // canBack=true.
            setResult(RESULT_OK, data);
            if (null != data) {
                boolean canBack = data.getBooleanExtra("canBack", false);
                if (canBack) {
                    finish();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_wait_connect;
    }

    private void showGpsSetDislog() {
        // A new dialog is built on each call; its positive button opens the system location
        // settings.
        AlertDialog gpsSetDialog = new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.ap_gps_msg))
                .setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create();
        gpsSetDialog.show();
    }
}
