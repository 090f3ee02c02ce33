/*
 * Edits the custom time slots of a FACE configuration, building on AlarmCustomTimeActivity.
 * setUpView copies the "info" extra into viewModel.faceInfo, and getSchedTimeList reads
 * schedTimeSlotBean from it. Deletions and updates go to the device through putFaceTime, and
 * saveFinish returns the current FACE to the caller with RESULT_OK under "info".
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.FACE;

import java.util.ArrayList;

public class FaceCustomTimeActivity extends AlarmCustomTimeActivity {
    @Override
    public void setUpView() {
        // The base setup runs first, and then faceInfo is filled; a missing extra stores null.
        super.setUpView();

        FACE faceInfo = (FACE) getIntent().getSerializableExtra("info");
        viewModel.faceInfo.setValue(faceInfo);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Falls back to the extra when faceInfo holds null, and returns null if the extra is
        // missing too.
        if (viewModel.faceInfo.getValue() != null) {
            return viewModel.faceInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        } else {
            FACE faceInfo = (FACE) getIntent().getSerializableExtra("info");
            if (faceInfo == null) return null;
            return faceInfo.schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> sendList, SchedTimeSlotList.SchedTimeSlot deleteInfo) {
        showCommonDialog();
        viewModel.putFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler,
                sendList, deleteInfo);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> sendList) {
        showCommonDialog();
        viewModel.putFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler,
                sendList, null);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.faceInfo.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
