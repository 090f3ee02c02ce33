/*
 * Saves the recording schedule for people detection, reusing the inherited schedule editing and
 * adding the PEOPLE object passed in the "people" extra. save copies the inherited all-day flag
 * and seven time blocks into mPeople. It then sends mPeople through CmdPeopleDetect in either the
 * V1 or the plain XML form, chosen by the "support_human_sensitivity" extra. Both paths share one
 * callback that reports through saveAIOTSuccess or saveAIOTFailed.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class AIOTPeopleRecordTimeActivity extends AIOTRecordTimeActivity {

    private PEOPLE mPeople;
    /**
     * Defaults to false when the extra is absent, which selects the plain XML request.
     */
    private boolean isSupportHumanSensitivity;

    @Override
    protected void initData() {
        super.initData();
        mPeople = (PEOPLE) getIntent().getSerializableExtra("people");
        isSupportHumanSensitivity = getIntent().getBooleanExtra("support_human_sensitivity", false);
    }

    @Override
    protected void save() {
        showCommonDialog();
        // The schedule must be copied into mPeople before the XML is built below, or the request
        // would carry the old schedule. type 0 is taken as all day.
        setPeopleSchedule(type == 0, record);
        CmdSaveCallback saveCallback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                // The base failure handling still runs before the screen-level failure hook.
                super.onSaveFailure(response, intent);
                saveAIOTFailed();
            }
        };
        if (isSupportHumanSensitivity){
            CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
            peopleDetect.putPeopleDetectV1ByCmdId(mDid, 1, PutXMLString.getPeopleXmlV1(mPeople), saveCallback);
        } else {
            CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
            peopleDetect.putPeopleDetectByCmdId(mDid, 1, PutXMLString.getPeopleXml(mPeople), saveCallback);
        }
    }

    /**
     * record must hold at least seven entries, since indexes 0 to 6 map to TimeBlock_0 to
     * TimeBlock_6; a shorter list throws IndexOutOfBoundsException. The flag is stored as the text
     * "true" or "false".
     */
    private void setPeopleSchedule(boolean allDay, ArrayList<String> record) {
        mPeople.Schedule_AllDay = "" + allDay;
        mPeople.Schedule_TimeBlock_0 = record.get(0);
        mPeople.Schedule_TimeBlock_1 = record.get(1);
        mPeople.Schedule_TimeBlock_2 = record.get(2);
        mPeople.Schedule_TimeBlock_3 = record.get(3);
        mPeople.Schedule_TimeBlock_4 = record.get(4);
        mPeople.Schedule_TimeBlock_5 = record.get(5);
        mPeople.Schedule_TimeBlock_6 = record.get(6);
    }
}
