package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class MoveCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {

    /**
     * Config read from the "obj" extra; it stays null when the extra is absent, and only updateUi
     * and isAlarmOut check for that.
     */
    protected MOVE move;

    @Override
    protected void clickSwitch() {
        // AlarmMotion is a boolean, so the toggle is a plain negation. The config must already
        // have been loaded by initData.
        move.AlarmMotion = !move.AlarmMotion;
        updateData();
    }
    @Override
    protected void initData() {
        move = (MOVE) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (move != null){
            collapsibleSwitchLayout.setChecked(move.AlarmMotion);
            collapsibleSwitchLayout.collapse(move.AlarmMotion);
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (move != null){
            return move.AlarmMotion;
        }
        return false;
    }

    private void updateData() {
        showCommonDialog();
        // The XML is built after the flip, so the device receives the new AlarmMotion value.
        String xml = PutXMLString.getAlarmMoveXml(move);
        new CmdPictureByCallback(mCmdManager).putMotion(mDid, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS object, Intent intent) {
                saveSuccess();
                updateUi();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS object, Intent intent) {
                saveFailed();
            }
        });
    }
}
