/*
 * Edits the custom periods of the warning light schedule on the shared alarm custom-time screen.
 * The light configuration arrives in the "info" extra and is kept in the view model; deletions and
 * updates are sent with putRedBlueLightTime. saveFinish returns the view model's configuration
 * under "info".
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 警示灯周期设置
 */
public class RedBlueLightCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        // Seeds the view model so getSchedTimeList and saveFinish work on the same configuration.
        LightWarning info = (LightWarning) getIntent().getSerializableExtra("info");
        viewModel.redBlueLightInfo.setValue(info);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.redBlueLightInfo.getValue() != null) {
            return viewModel.redBlueLightInfo.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
        }
        // Reads the extra directly when the view model holds no configuration.
        LightWarning info = (LightWarning) getIntent().getSerializableExtra("info");
        return info.voiceAlarmScheduleBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList, SchedTimeSlotList.SchedTimeSlot defualtTimeSlot) {
        showCommonDialog();
        // For a delete, the default slot is sent together with the remaining list.
        viewModel.putRedBlueLightTime(mCmdManager, mDid, mCmdHandler, schedTimeList, defualtTimeSlot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots) {
        showCommonDialog();
        viewModel.putRedBlueLightTime(mCmdManager, mDid, mCmdHandler, schedTimeSlots);
    }

    @Override
    protected void saveFinish() {
        Intent result = new Intent();
        result.putExtra("info", viewModel.redBlueLightInfo.getValue());
        this.setResult(RESULT_OK, result);
        this.finish();
    }

}
