/*
 * Shows an off-duty detection config and lets the user edit its off-duty time in seconds and open
 * a linkage sub-screen. setUpListeners takes the config from the launching intent, fills the time
 * label and wires the time and linkage rows, while the mode row has its arrow hidden and gets no
 * click handler. A valid time from the edit dialog is written into the config and sent by
 * updateData, either through NVRTransfer or a direct command, and the label refreshes on success.
 * The linkage result replaces the config, and clickLeft returns the current config to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.linkage.OffDutyCCTVLinkageActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

/**
 * 离岗检测
 */
public class OffDutyCCTVAlarmActivity extends BaseCCTVAlarmActivity {

    private ArrowView arrowTime;
    private ArrowView arrowLinkage;
    /**
     * The config every method reads; it must arrive non-null in the intent, since updateUi
     * dereferences it right away.
     */
    private OffDutyDetectUIDesignCfg mOffDutyDetectUIDesignCfg;

    @Override
    public void setUpListeners() {
        mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("obj");
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);

        arrowTime = findViewById(R.id.arrow_alarm_time);
        arrowLinkage = findViewById(R.id.arrow_alarm_linkage);
        //alarm mode
        ArrowView arrowMode = findViewById(R.id.arrow_alarm_mode);
        //隐藏掉设置时间段
        arrowMode.showRightArrowIcon(false);
        // Must follow the findViewById calls because updateUi writes into arrowTime.
        updateUi();

        arrowTime.setOnClickListener(v -> {
            showEditTimeDialog();
        });
        arrowLinkage.setOnClickListener(v -> {
            Intent intent1 = new Intent(mContext, OffDutyCCTVLinkageActivity.class);
            intent1.putExtra("obj", mOffDutyDetectUIDesignCfg);
            intent1.putExtra("did", mDid);
            intent1.putExtra("channel", mChannel);
            intent1.putExtra("methodType", mMethodType);
            intent1.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent1, 1001);
        });

    }

    private void updateUi(){
        int time = mOffDutyDetectUIDesignCfg.offDutyTime;
        // The stored value gets an "s" suffix, e.g. offDutyTime 30 shows "30s".
        arrowTime.setValue(time + "s");
    }

    private void showEditTimeDialog(){
        int time = mOffDutyDetectUIDesignCfg.offDutyTime;

        BottomEditDialog dialog = new BottomEditDialog(mContext);
        dialog.setTitle(getString(R.string.cctv_off_duty_time_setting));
        dialog.setTips(getString(R.string.cctv_off_duty_time_range) + "0~600s");
        dialog.setTvString("s");
        // The edit box starts with the current stored time.
        dialog.setEditText(time+"");
        dialog.setEditHint("");
        dialog.setConfirm(getString(R.string.save));
        dialog.setCallback((d, timeStr) -> {
            // Empty input and out-of-range values show the range tip and return without
            // dismissing, so the dialog stays open for correction. Bounds are inclusive: 600 is
            // accepted, 601 rejected.
            if(TextUtils.isEmpty(timeStr)){
                showToast(getString(R.string.cctv_off_duty_time_range) + "0~600s");
                return;
            }
            int editTime = Integer.parseInt(timeStr);
            if(editTime < 0 || editTime > 600){
                showToast(getString(R.string.cctv_off_duty_time_range) + "0~600s");
                return;
            }
            d.dismiss();
            // The config changes before the request, so the new value stays in memory and is
            // returned by clickLeft whether or not the save succeeds.
            mOffDutyDetectUIDesignCfg.offDutyTime = editTime;
            updateData();
        });
        dialog.show();
    }


    private void updateData() {
        showCommonDialog();
        // Read again from the launching intent because setUpListeners keeps isTransfer only as a
        // local.
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        String xml = PutXMLString.putOffDutyDetectUIDesignCfg(mOffDutyDetectUIDesignCfg);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel,
                    "/System/OffDutyDetectUIDesignCfg",xml, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            dismissCommonDialog();
                            updateUi();
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int error) {
                            dismissCommonDialog();
                            // -1001: request timed out
                            if (error == -1001) {
                                showToast(R.string.request_timeout);
                            } else {
                                saveFailed();
                            }
                        }
                    });
            // Returning here keeps the direct command below from also being sent.
            return;
        }
        CmdOffDutyDetectUIDesignCfg cmdOffDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        cmdOffDutyDetectUIDesignCfg.putOffDutyDetectUIDesignCfg(mDid, mChannel, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent resultIntent) {
                dismissCommonDialog();
                // The label is refreshed only after the device accepts the save.
                updateUi();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent resultIntent) {
                dismissCommonDialog();
                saveFailed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {//linkage
                if (data != null) {
                    // The whole config is replaced by the linkage screen's copy; the time label is
                    // not refreshed here.
                    mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) data.getSerializableExtra("obj");
                }
            }
        }
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        // Unlike the face screen, only the config is returned, without the device id.
        intent.putExtra("obj", mOffDutyDetectUIDesignCfg);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_off_duty_alarm;
    }
}
