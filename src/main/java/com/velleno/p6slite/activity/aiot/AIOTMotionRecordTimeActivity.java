/*
 * Saves the motion-alarm recording schedule chosen on the inherited time screen. The schedule goes
 * into the MOVE model passed as the "move" extra, which is sent to the device, and the outcome is
 * reported through the inherited success and failure handlers.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class AIOTMotionRecordTimeActivity extends AIOTRecordTimeActivity {
    protected MOVE mMove;

    @Override
    protected void initData() {
        super.initData();
        mMove = (MOVE) getIntent().getSerializableExtra("move");
    }

    @Override
    protected void save() {
        showCommonDialog();
        // Type 0 means all day; record holds the time-block strings.
        setMoveSchedule(type == 0, record);
        String xml = PutXMLString.getAlarmMoveXml(mMove);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent cmdIntent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent cmdIntent) {
                super.onSaveFailure(status, cmdIntent);
                saveAIOTFailed();
            }
        });
    }

    /**
     * Copies record entries 0 to 6 into timeBlock_0 to timeBlock_6, so record needs at least seven
     * entries, and mMove must already be set by initData.
     */
    protected void setMoveSchedule(boolean allDay, ArrayList<String> record) {
        mMove.allday = allDay;
        mMove.timeBlock_0 = record.get(0);
        mMove.timeBlock_1 = record.get(1);
        mMove.timeBlock_2 = record.get(2);
        mMove.timeBlock_3 = record.get(3);
        mMove.timeBlock_4 = record.get(4);
        mMove.timeBlock_5 = record.get(5);
        mMove.timeBlock_6 = record.get(6);
    }
}
