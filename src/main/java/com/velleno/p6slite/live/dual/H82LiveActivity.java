/*
 * Dual-lens live screen that adds a PTZ relocation entry and an AI return path on top of
 * DualLiveNewActivity. Once capabilities have loaded, initControllerAfterCap shows a relocation
 * link whose confirm dialog sends a calibration command and reports the outcome in a toast. When
 * launched with the isDeviceAIActivity extra, the screen opens the PTZ panel and then the memory
 * popup. In that mode it finishes with result -1 (Activity.RESULT_OK) either on back or when a
 * PEOPLE_TRACK broadcast arrives. The receiver is registered in setUpListeners and unregistered in
 * onDestroy.
 */
package com.velleno.p6slite.live.dual;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;

public class H82LiveActivity extends DualLiveNewActivity {

    /**
     * Read from the launching intent in initControllerAfterCap and false until then, so a
     * PEOPLE_TRACK broadcast that arrives earlier does nothing.
     */
    private boolean isDeviceAIActivity;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = intent.getStringExtra("result");
            String DID = intent.getStringExtra("DID");
            // PEOPLE_TRACK is the only action the filter registers and the only case handled.
            switch (action) {
                case "PEOPLE_TRACK":
                    if (isDeviceAIActivity) {
                        Intent data = new Intent();
                        // Returns result -1 (RESULT_OK) to the caller before closing, the same
                        // result the back-press path gives.
                        H82LiveActivity.this.setResult(-1, data);
                        finish();
                    }
                    break;

            }
        }
    };

    @Override
    protected void initControllerAfterCap(View root) {
        super.initControllerAfterCap(root);
        afLivePtz.tvRelocation.setVisibility(View.VISIBLE);
        afLivePtz.tvRelocation.setText(getString(R.string.ptz_relocation) + " >");
        afLivePtz.tvRelocation.setOnClickListener(v -> showRelocationDialog());

        isDeviceAIActivity = getIntent().getBooleanExtra("isDeviceAIActivity", false);
        if (isDeviceAIActivity) {
            if (afLivePtz != null) {
                afLivePtz.showPtz();
            }

            // The memory popup opens on the main thread 500 ms after the PTZ panel has been asked
            // to show.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLivePtz.showMemoryPop();
                }
            }, 500);

        }
    }

    private void showRelocationDialog() {
        final CustomDialog dialog = new CustomDialog(mContext);
        dialog.setShowContent(false);
        dialog.setTitle(mContext.getString(R.string.ptz_relocation_dialog_title));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                ptzRelocation();
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends a calibration request for the current device with argument 1 and turns the reply into
     * one of three toasts.
     */
    protected void ptzRelocation() {
        CmdPeopleDetect mCmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        // 重新校准
        mCmdPeopleDetect.putCalibration(mDid, 1, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                // Status "0" means success, the two listed codes give the low-battery message, and
                // any other code counts as failure.
                if ("0".equals(responseStatus.statusCode)) {
                    showToast(R.string.position_correction_success);  // 校准成功
                } else if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz); // 设备电量过低（PTZ）
                } else {
                    showToast(R.string.position_correction_lose); // 校准失败
                }
                // Returns true for every status code, failures included.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.position_correction_lose); // 校准失败
            }
        });
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // The receiver is registered after the parent's listener setup, and onDestroy undoes the
        // registration.
        regFilter();
    }

    @Override
    protected void showRightImage() {

    }

    @Override
    public void onBackPressed() {
        if (isDeviceAIActivity) {
            Intent data = new Intent();
            setResult(-1, data);
        }
        finish();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PEOPLE_TRACK");
        BroadcastUtils.regBroadcastReceiver(
                mContext, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }


}
