/*
 * Shows and saves the car-snap schedule under the snap-time title, using the hooks of the base
 * alarm time screen. The info is kept in the view model's aiCarSnapInfo: loaded from the intent or
 * fetched from the device, sent to AiCarSnapCustomTimeActivity for custom edits, and replaced by
 * what that screen returns. AiCarSnapVoiceTimeActivity extends this class and inherits its
 * onActivityResult and getResultData.
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiCarSnap;

import java.util.ArrayList;

public class AiCarSnapTimeActivity extends AlarmTimeSettingActivity {

    @Override
    protected void loadData() {
        // The title is set before either branch, so it shows while a fetch is in progress.
        setCommonTitle(R.string.snap_time);
        AiCarSnap info = (AiCarSnap) getIntent().getSerializableExtra("info");
        if (info == null) {
            showCommonDialog();
            viewModel.getAiCarSnapTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);
        } else {
            viewModel.aiCarSnapInfo.setValue(info);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // With no info yet a fetch is restarted and null is returned, so the caller gets no list
        // this time.
        if (viewModel.aiCarSnapInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getAiCarSnapTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);

            return null;
        }
        return viewModel.aiCarSnapInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, AiCarSnapCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.aiCarSnapInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 305 sets isSaveFinish; then the returned info, or null when no
        // data came back, replaces the stored one before the UI is rebuilt.
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            if (data == null) {
                viewModel.aiCarSnapInfo.setValue(null);
                setupUI();
            } else {
                AiCarSnap info = (AiCarSnap) data.getSerializableExtra("info");
                viewModel.aiCarSnapInfo.setValue(info);
                setupUI();
            }
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList) {

        showCommonDialog();
        // Sends the full list with no slot marked for deletion.
        viewModel.putAiCarSnapTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler, timeSlotList, null);
    }

    @Override
    protected Intent getResultData() {
        // Returned to the launching screen with the latest info, including changes from the custom
        // screen.
        Intent data = new Intent();
        data.putExtra("info", viewModel.aiCarSnapInfo.getValue());
        return data;
    }
}
