/*
 * Lets the user view and change the car-plate snapshot alarm rule for one channel, and opens the
 * linkage settings screen. An AiCarSnap object and its routing values come from the launching
 * intent. The current rule is shown on an ArrowView, and a popup offers three rules. Each pick
 * writes the rule string into the object and saves it to the device straight away. The save goes
 * through NVRTransfer or CmdAi, depending on the "isTransfer" extra. The linkage screen returns an
 * updated object under request 1001, and pressing back hands the current object to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.activity.linkage.AiCarSnapCCTVLinkageActivity;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;

public class CarSnapCCTVAlarmActivity extends BaseCCTVAlarmActivity {
    private ArrowView arrow_alarm_mode;
    /**
     * The object being edited. It is sent whole on every save, passed to the linkage screen, and
     * returned to the caller from clickLeft.
     */
    private AiCarSnap aiCarSnap;
    /**
     * Not used here beyond being forwarded unchanged to the linkage screen.
     */
    private boolean TimeMode;

    @Override
    public void setUpListeners() {
        arrow_alarm_mode = findViewById(R.id.arrow_alarm_mode);
        aiCarSnap = (AiCarSnap) getIntent().getSerializableExtra("obj");
        TimeMode = getIntent().getBooleanExtra("TimeMode", false);
        // These are read as locals, defaulting to channel 1, method type 0 and no transfer. The
        // linkage click lambda captures them.
        int mChannel = getIntent().getIntExtra("channel", 1);
        int mMethodType = getIntent().getIntExtra("methodType", 0);
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);


        // The linkage screen gets the object plus all routing values. Request code 1001 is the one
        // onActivityResult matches to take back its edited copy.
        findViewById(R.id.arrow_alarm_linkage).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, AiCarSnapCCTVLinkageActivity.class);
            intent.putExtra("obj", aiCarSnap);
            intent.putExtra("did", mDid);
            intent.putExtra("TimeMode", TimeMode);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 1001);
        });

        arrow_alarm_mode.setName(mContext.getString(R.string.cctv_alarm_rule));
        arrow_alarm_mode.setValue(getAlarmRule());
        arrow_alarm_mode.setOnClickListener(v -> {
            setSelectAlarmRulesDialog();
        });
    }

    /**
     * Compares AlarmRules to three names, ignoring case. For example, "driveout" still shows the
     * drive-out label. A null object, or any other value, shows the unknown string.
     */
    private String getAlarmRule() {
        if (aiCarSnap != null) {
            if ("DriveIn".equalsIgnoreCase(aiCarSnap.AlarmRules)) {
                return mContext.getString(R.string.cctv_drive_in);
            } else if ("DriveOut".equalsIgnoreCase(aiCarSnap.AlarmRules)) {
                return mContext.getString(R.string.cctv_drive_out);
            } else if ("DriveInAndOut".equalsIgnoreCase(aiCarSnap.AlarmRules)) {
                return mContext.getString(R.string.cctv_drive_inout_android);
            }
        }
        return mContext.getString(R.string.unknown);
    }

    /**
     * The options are added in a fixed order: DriveIn, DriveOut, DriveInAndOut. The callback's
     * position is an index into that order, so the list and the switch must change together. Each
     * option is pre-selected when it matches the current rule.
     */
    protected void setSelectAlarmRulesDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(mContext.getString(R.string.cctv_drive_in), "DriveIn".equalsIgnoreCase(aiCarSnap.AlarmRules)));
        list.add(new SelectBean(mContext.getString(R.string.cctv_drive_out), "DriveOut".equalsIgnoreCase(aiCarSnap.AlarmRules)));
        list.add(new SelectBean(mContext.getString(R.string.cctv_drive_inout_android), "DriveInAndOut".equalsIgnoreCase(aiCarSnap.AlarmRules)));
        SelectNewPopupWindow window = new SelectNewPopupWindow(mContext, mRootView);
        window.setList(true, list);
        window.setCallback(position -> {
            window.dismissPopupWindow();
            switch (position) {
                case 0:
                    arrow_alarm_mode.setValue(mContext.getString(R.string.cctv_drive_in));
                    // The rule is stored in its canonical spelling, whatever casing it was read in
                    // with.
                    aiCarSnap.AlarmRules = "DriveIn";
                    break;
                case 1:
                    arrow_alarm_mode.setValue(mContext.getString(R.string.cctv_drive_out));
                    aiCarSnap.AlarmRules = "DriveOut";
                    break;
                case 2:
                    arrow_alarm_mode.setValue(mContext.getString(R.string.cctv_drive_inout_android));
                    aiCarSnap.AlarmRules = "DriveInAndOut";
                    break;
            }

            // Every pick is saved at once, even re-picking the current rule or a position outside
            // 0 to 2 that changes nothing.
            updateData();
        });
        window.show();
        window.setTextSelMode(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // The linkage screen's copy replaces the held one, so later saves and the back
                    // result include the linkage edits.
                    aiCarSnap = (AiCarSnap) data.getSerializableExtra("obj");
                    break;
                }
            }
        }
    }

    /**
     * Serializes the whole object to XML and sends it to the device. The progress dialog opens
     * before the request, and each callback dismisses it.
     */
    protected void updateData() {
        showCommonDialog();
        String xmlStr = PutXMLString.getAiCarDetectXml(aiCarSnap);
        // These values are read from the intent again because setUpListeners kept them only as
        // locals.
        int mChannel = getIntent().getIntExtra("channel", 1);
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/CarPlateSnap", xmlStr, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int result) {
                    dismissCommonDialog();
                    // Result -1001 gets a timeout toast instead of the generic save failure.
                    if (result == -1001)
                        showToast(R.string.request_timeout);
                    else
                        saveFailed();
                }
            });
            return;
        }

        // This is the direct path, without transfer. A timeout and a rejected save both end in
        // saveFailed.
        new CmdAi(mCmdManager).putAiCarSnapDetectCfg(mDid, xmlStr, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                saveSuccess();
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                saveFailed();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                saveFailed();
            }
        });
    }

    @Override
    protected void clickLeft() {
        // The caller gets back the possibly edited object and the device id.
        Intent intent = new Intent();
        intent.putExtra("obj", aiCarSnap);
        intent.putExtra("did", mDid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_face_alarm;
    }
}
