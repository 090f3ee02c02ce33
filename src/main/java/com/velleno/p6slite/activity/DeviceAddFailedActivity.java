/*
 * Lets the user retry adding a device after a failed attempt. The retry button decodes the QR text
 * passed in as the "qrCode" extra and hands V1 and V3 codes to their connect controllers. Those
 * controllers share this activity's command manager, progress dialog and handler; V2 codes start
 * nothing. The result of a screen launched from here decides whether this screen closes and passes
 * that result on.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV1Controller;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV3Controller;
import com.velleno.p6slite.helper.DeviceConnectManager;
import com.velleno.p6slite.helper.QrCodeHandler;

public class DeviceAddFailedActivity extends BaseActivity {

    private String qrCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add_failed;
    }

    @Override
    protected String[] getActions() {
        return DeviceConnectManager.ACTIONS;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.add_device_failed_title));
        // Read once here. A missing extra leaves qrCode null, and it is passed to
        // QrCodeHandler.decode as it is.
        qrCode = getIntent().getStringExtra("qrCode");
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
                    @Override
                    public void onV2(String qrCode, String did, String iccid) {

                    }

                    @Override
                    public void onV1(String qrCode) {
                        // The progress dialog is shown before the controller is built, and the
                        // controller is given that same dialog instance.
                        showCommonDialog();
                        ConnectDeviceV1Controller controller = new ConnectDeviceV1Controller(DeviceAddFailedActivity.this, mCmdManager, mCommonDialog, mCmdHandler);
                        controller.connectV1(qrCode);
                    }

                    @Override
                    public void onV3(String qrCode, String did, String deviceType, int networkType, String iccid) {
                        showCommonDialog();
                        ConnectDeviceV3Controller controller = new ConnectDeviceV3Controller(DeviceAddFailedActivity.this, mCmdManager, mCommonDialog, mCmdHandler, true);
                        controller.connectV3(qrCode, did, deviceType, networkType, iccid);
                    }
                });

            }
        });
    }

    @Override
    public void setUpListeners() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result closes this screen outright. A result carrying canBack=true is forwarded
        // with RESULT_OK before closing. Any other result leaves the screen open for another
        // retry.
        if(data != null){
            boolean finish = data.getBooleanExtra("canBack", false);
            if(finish){
                setResult(RESULT_OK, data);
                finish();
            }
        }else{
            finish();
        }
    }
}
