/*
 * Shows and saves the cross-border detection schedule, with the base settings screen calling
 * loadData, getSchedTimeList, putAlarmTimeScheduleList and getResultData. The info lives in the
 * view model's crossBounderInfo live data: it comes from the intent or a device fetch, is handed
 * to CrossCustomTimeActivity for custom editing, and is replaced by whatever that screen returns
 * under request code 305. Each device call shows a progress dialog first.
 */
package com.velleno.p6slite.activity.detect_time.cross;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CrossTimeActivity extends AlarmTimeSettingActivity {


    @Override
    protected void loadData() {
        // With an info extra the UI is built at once; without one a fetch is started and setupUI
        // is not called here.
        CrossBounderInfo info = (CrossBounderInfo) getIntent().getSerializableExtra("info");
        if (info == null) {
            showCommonDialog();
            if(mMethodType == 0){
                viewModel.getCrossTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);
            } else {
                viewModel.getCrossTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);
            }
        } else {
            viewModel.crossBounderInfo.setValue(info);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Null means nothing is loaded yet: another fetch starts and null is returned to signal
        // that there is no list.
        if (viewModel.crossBounderInfo.getValue() == null) {
            showCommonDialog();
            if(mMethodType == 0){
                viewModel.getCrossTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);
            }else {
                viewModel.getCrossTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);
            }
            return  null;
        }
        return viewModel.crossBounderInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, CrossCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        // The current info is forwarded so the custom screen edits the same schedule.
        intent.putExtra("info", viewModel.crossBounderInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 305 marks the settings as saved before the stored info is
        // replaced and the UI rebuilt.
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            // A result with no data clears the stored info; otherwise the returned info takes its
            // place.
            if (data == null) {
                viewModel.crossBounderInfo.setValue(null);
                setupUI();
            } else {
                CrossBounderInfo info = (CrossBounderInfo) data.getSerializableExtra("info");
                viewModel.crossBounderInfo.setValue(info);
                setupUI();
            }
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList) {

        showCommonDialog();
        if(mMethodType == 0){
            viewModel.putCrossTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, null);
        }else {
            viewModel.putCrossTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, null);
        }
    }

    @Override
    protected Intent getResultData() {
        // Hands the view model's current info, including changes made in the custom screen, back
        // to the launching screen.
        Intent data = new Intent();
        data.putExtra("info", viewModel.crossBounderInfo.getValue());
        return data;
    }
}
