/*
 * Runs the recording-mode step of the setup guide, reusing the inherited image, tip and button
 * layout with an animated GIF. initView checks the device's capabilities and skips to the cloud
 * guide when RecordPlanV2 is unsupported. Otherwise it fetches the device's record schedule.
 * Confirm saves the schedule as continuous ("SequenceRecord") and cancel saves it as event-based
 * ("EventRecord"). A successful save moves on to GuideCloudActivity.
 */
package com.velleno.p6slite.activity.guide;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

public class GuideRecordActivity extends GuideAlarmActivity {

    private RecordScheduleV2 recordScheduleV2;
    private DEV_CAP mCap;

    @Override
    protected void initView() {
        setCommonTitle(getString(R.string.lianxu_record), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        Glide.with(this).asGif().load(R.mipmap.guide_all_record).into(img);

        tvTips.setText(getString(R.string.guide_record_tips));
        tvConfirm.setText(getString(R.string.guide_record_btn_confirm));
        tvCancel.setText(getString(R.string.guide_record_btn_cancel));

        // A null capability result, or one without RecordPlanV2, skips straight to the cloud guide
        // and finishes this screen.
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP mcap) {
                mCap = mcap;
                if (mCap == null || !mCap.RecordPlanV2) {
                    startNextActivity(GuideCloudActivity.class);
                    finish();
                    return;
                }
                getRecord();
            }
        });
    }

    @Override
    protected void onClickConfirm() {
        // While the schedule is null (the fetch is pending, timed out or was never made), the
        // button advances without saving anything.
        if(recordScheduleV2 != null) {
            showCommonDialog();
            // Only the record type of the fetched schedule changes. Every other field is sent back
            // as it was read.
            recordScheduleV2.setRecordType("SequenceRecord");
            updateRecord(recordScheduleV2);
        } else {
            startNextActivity(GuideCloudActivity.class);
            finish();
        }
    }

    private void getRecord() {
        CmdSdcardRecord cmdSdcardRecord = new CmdSdcardRecord(mCmdManager);
        cmdSdcardRecord.getRecordScheduleV2(did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent reIntent) {
                // Dismisses any loading dialog still showing once the schedule arrives.
                dismissCommonDialog();
                recordScheduleV2 = XmlUtils.parseRecordScheduleV2(xml);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    private void updateRecord(RecordScheduleV2 recordScheduleV2) {
        if (recordScheduleV2 != null) {
            String recordStr = XmlUtils.putRecordScheduleV2(recordScheduleV2);
            CmdSdcardRecord cmdSdcardRecord = new CmdSdcardRecord(mCmdManager);
            cmdSdcardRecord.setRecordScheduleV2(did, 1, recordStr, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS status, Intent reIntent) {
                    dismissCommonDialog();
                    // Only status code 0 moves on to the cloud guide, and unlike the null-schedule
                    // path this screen is not finished. Any other result shows a network error.
                    if (status == null || status.getStatusCode() != 0) {
                        showToast(R.string.dev_cloud_net_error);
                    } else {
                        startNextActivity(GuideCloudActivity.class);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    // On timeout the dialog is closed and the user stays here, so they can tap
                    // again.
                    super.onTimeOut();
                    dismissCommonDialog();
                    showToast(R.string.request_timeout);
                }
            });
        }
    }

    @Override
    protected void onClickCancel() {
        if(recordScheduleV2 != null) {
            showCommonDialog();
            recordScheduleV2.setRecordType("EventRecord");
            updateRecord(recordScheduleV2);
        } else {
            startNextActivity(GuideCloudActivity.class);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_record;
    }
}
