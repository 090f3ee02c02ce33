/*
 * Shows and edits the snapshot time schedule of an AiFace configuration, which is held in
 * viewModel.aiFaceInfo. The configuration comes from the "info" extra or, when that extra is
 * absent, from a device fetch through getAiFaceTime, and getSchedTimeList then reads its
 * schedTimeSlotBean list. Custom editing is handed to AiFaceCustomTimeActivity under request code
 * 0x131, and the AiFace it returns replaces the stored one before setupUI redraws. Schedule
 * changes made here go back to the device through putAiFaceTime, and getResultData hands the
 * current configuration back to the caller under "info".
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiFace;

import java.util.ArrayList;

public class AiFaceTimeActivity extends AlarmTimeSettingActivity {

    @Override
    protected void loadData() {
        setCommonTitle(R.string.snap_time);

        AiFace dataBean = (AiFace) getIntent().getSerializableExtra("info");
        // A passed-in configuration skips the fetch; without one, the progress dialog is shown
        // before getAiFaceTime, whose reply goes to mCmdHandler.
        if (dataBean == null) {
            showCommonDialog();
            viewModel.getAiFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.aiFaceInfo.setValue(dataBean);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // With nothing loaded yet, this starts a fetch and returns null, so callers get no list
        // until the reply fills aiFaceInfo.
        if (viewModel.aiFaceInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getAiFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null;
        }
        return viewModel.aiFaceInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent customIntent = new Intent(this, AiFaceCustomTimeActivity.class);
        customIntent.putExtra("did", mDid);
        customIntent.putExtra("info", viewModel.aiFaceInfo.getValue());
        customIntent.putExtra("WhiteToolbar", isWhiteToolbar);
        customIntent.putExtra("channel", mChannel);
        customIntent.putExtra("isTransfer", isTransfer);

        // 0x131 must match the code tested in onActivityResult; AiFaceVoiceTimeActivity reuses
        // both this code and that handler.
        startActivityForResult(customIntent, 0x131);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x131 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            // A successful result without data clears the stored configuration, so the next
            // getSchedTimeList call fetches it again from the device.
            if (null == data) {
                viewModel.aiFaceInfo.setValue(null);
                setupUI();
                return;
            }
            AiFace faceInfo = (AiFace) data.getSerializableExtra("info");
            viewModel.aiFaceInfo.setValue(faceInfo);
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> sendList) {
        showCommonDialog();
        // The custom screens pass the slot being deleted as the last argument; null here sends the
        // list alone.
        viewModel.putAiFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler,
                sendList, null);
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.aiFaceInfo.getValue());
        return intent;
    }
}
