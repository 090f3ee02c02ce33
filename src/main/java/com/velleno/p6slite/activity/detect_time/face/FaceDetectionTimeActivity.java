/*
 * Shows and edits the time schedule of a FACE recognition rule, which is held in
 * viewModel.faceInfo. The rule arrives in the "info" extra or is fetched with getRecoRuleList,
 * whose reply goes to mCmdHandler, and getSchedTimeList then reads schedTimeSlotBean from it.
 * Custom editing opens FaceCustomTimeActivity under request code 0x131, and the FACE it returns
 * replaces faceInfo before setupUI redraws. Changes made here are sent with putFaceTime, and
 * getResultData hands faceInfo back to the caller under "info".
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.FACE;

import java.util.ArrayList;

public class FaceDetectionTimeActivity extends AlarmTimeSettingActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        // Unlike the AiFace screens, the title is set here after the base view setup, with its own
        // color and size.
        setCommonTitle(getResources().getString(R.string.dev_alarm_move_time),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected void loadData() {
        FACE faceInfo = (FACE) getIntent().getSerializableExtra("info");
        // Without a passed rule the dialog is shown and getRecoRuleList fetches the rule; with
        // one, setupUI draws at once.
        if (faceInfo == null) {
            showCommonDialog();
            viewModel.getRecoRuleList(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.faceInfo.setValue(faceInfo);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Returns null while the fetch is pending, so callers get no list until the reply fills
        // faceInfo.
        if (viewModel.faceInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getRecoRuleList(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null;
        }
        return viewModel.faceInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent customIntent = new Intent(this, FaceCustomTimeActivity.class);
        customIntent.putExtra("did", mDid);
        customIntent.putExtra("info", viewModel.faceInfo.getValue());
        customIntent.putExtra("WhiteToolbar", isWhiteToolbar);
        customIntent.putExtra("channel", mChannel);
        // methodType is also forwarded here, which the AiFace screens do not pass.
        customIntent.putExtra("methodType", mMethodType);
        customIntent.putExtra("isTransfer", isTransfer);

        startActivityForResult(customIntent, 0x131);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x131 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            // A successful result with no data clears faceInfo, so getSchedTimeList fetches the
            // rule again.
            if (null == data) {
                viewModel.faceInfo.setValue(null);
                setupUI();
                return;
            }
            FACE faceInfo = (FACE) data.getSerializableExtra("info");
            viewModel.faceInfo.setValue(faceInfo);
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> sendList) {
        showCommonDialog();
        // A null last argument sends the list without naming a deleted slot.
        viewModel.putFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler,
                sendList, null);
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.faceInfo.getValue());
        return intent;
    }
}
