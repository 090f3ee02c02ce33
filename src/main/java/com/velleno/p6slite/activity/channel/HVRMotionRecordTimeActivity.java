/*
 * Saves the motion recording schedule for one HVR channel by reusing the AIOT schedule screen. It
 * takes the channel number from the intent, builds motion alarm XML from the chosen schedule and
 * sends it with CmdMotion, then reports the outcome through the inherited success or failure
 * steps.
 */
package com.velleno.p6slite.activity.channel;

import android.content.Intent;

import com.velleno.p6slite.activity.aiot.AIOTMotionRecordTimeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class HVRMotionRecordTimeActivity extends AIOTMotionRecordTimeActivity {
    private int mChannel;

    @Override
    protected void initData() {
        super.initData();
        // When the launching intent has no "channel" extra, the channel falls back to 1.
        mChannel = getIntent().getIntExtra("channel", 1);
    }

    @Override
    protected void save() {
        showCommonDialog();
        // A type of 0 marks the everyday schedule, and any other value is passed on as not
        // everyday.
        boolean everyday = type == 0;
        setMoveSchedule(everyday, record);
        String alarmMoveXml = PutXMLString.getAlarmMoveXml(mMove);
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        cmdMotion.putMotionByCmdId(mDid, mChannel, alarmMoveXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // The base failure handling runs before the screen's own failure step.
                super.onSaveFailure(responsestatus, intent);
                saveAIOTFailed();
            }
        });
    }
}
