/*
 * Edits PTZ cruise time slots on the custom-time screen. The PTZCruiseTimeSlot from the "info"
 * extra is stored in viewModel.ptzCruiseTimeSlotMutableLiveData, the title and tip are set to
 * cruise strings, and changes are sent with putPTZCruiseTimeSlot. Deletion passes the removed slot
 * as an extra argument. saveFinish returns the held object under "info" with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CruiseTimeSetActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        // These are set after super.setUpView, so they are applied after the base screen's own
        // setup.
        setCommonTitle(R.string.cruise_time_set_title);
        tvTip.setText(R.string.cruise_time_set_tips);
        PTZCruiseTimeSlot ptzCruiseTimeSlot = (PTZCruiseTimeSlot) getIntent().getSerializableExtra("info");
        viewModel.ptzCruiseTimeSlotMutableLiveData.setValue(ptzCruiseTimeSlot);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.ptzCruiseTimeSlotMutableLiveData.getValue() != null) {
            return viewModel.ptzCruiseTimeSlotMutableLiveData.getValue().schedTimeSlotBean.schedTimeSlotList;
        } else {
            PTZCruiseTimeSlot ptzCruiseTimeSlot = (PTZCruiseTimeSlot) getIntent().getSerializableExtra("info");
            // With neither a model value nor an extra there is no slot list, so null is returned
            // instead of reading a missing object.
            if (ptzCruiseTimeSlot == null) {
                return null;
            }
            return ptzCruiseTimeSlot.schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots, SchedTimeSlotList.SchedTimeSlot deleteBean) {
        showCommonDialog();
        viewModel.putPTZCruiseTimeSlot(mCmdManager, mDid, mCmdHandler, schedTimeSlots, deleteBean);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots) {
        showCommonDialog();
        // Unlike deleteInfo, the update call carries only the slot list.
        viewModel.putPTZCruiseTimeSlot(mCmdManager, mDid, mCmdHandler, schedTimeSlots);

    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.ptzCruiseTimeSlotMutableLiveData.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }

}
