/*
 * A variant of AIOTRecordTimeActivity whose save sends the edited schedule as a polygon-detection
 * plan. It builds the plan from the inherited type and record, converts it to XML and sends it
 * with the device id. The reply is routed to the parent's success or failure handling.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;

import com.velleno.p6slite.cmd.alarm.CmdPolygonSchedule;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.model.PolygonDetectPlan;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class AIOTPolygonRecordTimeActivity extends AIOTRecordTimeActivity {
    @Override
    protected void save() {
        showCommonDialog();
        // A type of 0 marks the plan as all day; the seven blocks are still sent with it.
        String param = PutXMLString.getProtectionTimePlanXml(getPolygonDetectPlan(type == 0, record));
        CmdPolygonSchedule cmd = new CmdPolygonSchedule(mCmdManager);
        cmd.putPolygonSchedule(mDid, 1, param, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                super.onSaveFailure(response, intent);
                saveAIOTFailed();
            }
        });
    }

    /**
     * Copies the seven list entries into blocks 0 to 6 in order; the list needs at least seven
     * entries.
     */
    private PolygonDetectPlan getPolygonDetectPlan(boolean forceRecord, ArrayList<String> list) {
        PolygonDetectPlan plan = new PolygonDetectPlan();
        plan.AllDay = forceRecord;
        plan.TimeBlockList = new PolygonDetectPlan.TimeBlockListBean();
        plan.TimeBlockList.TimeBlock0 = list.get(0);
        plan.TimeBlockList.TimeBlock1 = list.get(1);
        plan.TimeBlockList.TimeBlock2 = list.get(2);
        plan.TimeBlockList.TimeBlock3 = list.get(3);
        plan.TimeBlockList.TimeBlock4 = list.get(4);
        plan.TimeBlockList.TimeBlock5 = list.get(5);
        plan.TimeBlockList.TimeBlock6 = list.get(6);
        return plan;
    }
}
