/*
 * Waiting prompt in the Wi-Fi device add flow. When the "qrCode" extra decodes through the onV3
 * callback, the button and tip texts change, and the page notes whether the model is "A4". Next
 * opens the type chooser for a result when "add_type" is missing, and otherwise opens the QR or AP
 * Wi-Fi input page directly.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.popupwindow.WiFiDeviceNotTipsPopupWindow;

public class WifiAddVoicePromptActivity extends BaseActivity {

    private TextView btnChoose;
    private LinearLayout btnNotTips;
    private String qrCode;
    private TextView tv_tips;
    private String addType;
    /**
     * Set only from the onV3 decode callback, and passed to the type chooser as "isA4".
     */
    private boolean isA4 = false;

    private static final int REQUEST_CODE_AP_CONN = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_wait_connect;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.add_wifi_device);
        btnChoose = findViewById(R.id.dev_charge_btn);
        btnNotTips = findViewById(R.id.linear_not_tips);
        tv_tips = findViewById(R.id.tv_tips);

        qrCode = getIntent().getStringExtra("qrCode");
        addType = getIntent().getStringExtra("add_type");
        // An empty qrCode leaves the layout's default texts in place and isA4 false.
        if (!TextUtils.isEmpty(qrCode)) {
            showUi(qrCode);
        }

    }

    private void showUi(String qrCode) {
        QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
            @Override
            public void onV3(String code, String did, String model, int type, String iccid) {
                btnChoose.setText(getString(R.string.btn_wait_name));
                tv_tips.setText(getString(R.string.wait_tips));
                // The match ignores case, so "a4" counts too.
                if ("A4".equalsIgnoreCase(model)) {
                    isA4 = true;
                }
            }
        });
    }

    @Override
    public void setUpListeners() {

        btnChoose.setOnClickListener(v -> clickNext());
        btnNotTips.setOnClickListener(v -> showNotTipsPopupWindow());
    }

    /**
     * 下一步
     */
    protected void clickNext() {
        // 添加方式，未选择
        if (TextUtils.isEmpty(addType)) {
            Intent intent = new Intent(mContext, WifiAddChooseTypeActivity.class);
            intent.putExtra("qrCode", qrCode);
            intent.putExtra("isA4", isA4);
            // Only this branch waits for a result. The two direct launches below use
            // startActivity, so their outcome never reaches onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_AP_CONN);
            return;
        }

        Intent intent;
        // 选择二维码配网
        if ("ADD_QR".equals(addType)) {
            intent = new Intent(mContext, WifiAddQRInputWifiActivity.class);
        } else {
            // 选择AP配网
            intent = new Intent(mContext, WifiAddAPInputWifiActivity.class);
        }
        intent.putExtra("qrCode", qrCode);
        startActivity(intent);
    }

    protected void showNotTipsPopupWindow() {
        WiFiDeviceNotTipsPopupWindow notTipsPopupWindow =
                new WiFiDeviceNotTipsPopupWindow(this, btnNotTips);
        notTipsPopupWindow.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser's result is forwarded as RESULT_OK to this activity's caller. This page
        // closes only when the chooser's data has "canBack" set to true.
        if (requestCode == REQUEST_CODE_AP_CONN) {
            setResult(Activity.RESULT_OK, data);
            if (data != null && data.getBooleanExtra("canBack", false)) {
                finish();
            }
        }

    }
}
