/*
 * Adapts the inherited custom-time screen to PTZ tracking schedules. The PTZTrackTimeSlot passed
 * as the "info" extra goes into the view model, and its schedTimeSlotList is served as the
 * schedule. Edits and deletions are sent through putPTZTrackTimeSlot. saveFinish returns the view
 * model's current value as "info" with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class TrackTimeSetActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        setCommonTitle(R.string.dev_people_track_time_set);
        tvTip.setText(R.string.allow_track_time);
        Intent intent = getIntent();
        PTZTrackTimeSlot ptzTrackTimeSlot = (PTZTrackTimeSlot) intent.getSerializableExtra("info");
        viewModel.ptzTrackTimeSlotMutableLiveData.setValue(ptzTrackTimeSlot);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // The view model value comes first. The intent extra is read again only when that value is
        // null, and the method returns null if the extra is also absent.
        if (viewModel.ptzTrackTimeSlotMutableLiveData.getValue() != null) {
            return viewModel.ptzTrackTimeSlotMutableLiveData.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        Intent intent = getIntent();
        PTZTrackTimeSlot ptzTrackTimeSlot = (PTZTrackTimeSlot) intent.getSerializableExtra("info");
        if (ptzTrackTimeSlot == null) {
            return null;
        }
        return ptzTrackTimeSlot.schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list,SchedTimeSlotList.SchedTimeSlot slot) {
        // The progress dialog is shown before the request, and the request is given mCmdHandler.
        // Deletion passes the removed slot as well; the update below does not.
        showCommonDialog();
        viewModel.putPTZTrackTimeSlot(mCmdManager, mDid, mCmdHandler, list,slot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        viewModel.putPTZTrackTimeSlot(mCmdManager, mDid, mCmdHandler, list);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.ptzTrackTimeSlotMutableLiveData.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
