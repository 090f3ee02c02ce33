/*
 * Shows the off-duty detection schedule and keeps its config in
 * viewModel.offDutyDetectUIDesignCfgInfo. The config comes from the "info" launch extra or, when
 * that is absent, from a device request via getOffDutyTime. While the config is missing,
 * getSchedTimeList reissues that request and returns null. Custom editing is handed to
 * OffDutyCustomTimeActivity under request code 305, and the "info" it returns replaces the cached
 * config. Saved schedules go to the device through putOffDutyTime.
 */
package com.velleno.p6slite.activity.detect_time.off_duty;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class OffDutyTimeActivity extends AlarmTimeSettingActivity {
    @Override
    protected void loadData() {
        OffDutyDetectUIDesignCfg cfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("info");
        // A config passed in by the caller skips the device round trip and builds the UI at once;
        // only a null extra triggers a fetch.
        if (cfg == null) {
            showCommonDialog();
            viewModel.getOffDutyTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.offDutyDetectUIDesignCfgInfo.setValue(cfg);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Every call made while the cache is empty shows the dialog and sends another fetch, so
        // callers get null until the config arrives.
        if (viewModel.offDutyDetectUIDesignCfgInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getOffDutyTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null; //数据未获取到
        }
        return viewModel.offDutyDetectUIDesignCfgInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(OffDutyTimeActivity.this, OffDutyCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.offDutyDetectUIDesignCfgInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("isTransfer", isTransfer);
        // 305 must match the request code checked in onActivityResult; the custom screen is given
        // the current config so it edits the same slots.
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            // A result without data clears the cache, so the next getSchedTimeList call fetches
            // the config from the device again.
            if (data == null) {
                viewModel.offDutyDetectUIDesignCfgInfo.setValue(null);
                setupUI();
                return;
            }
            OffDutyDetectUIDesignCfg cfg = (OffDutyDetectUIDesignCfg) data.getSerializableExtra("info");
            viewModel.offDutyDetectUIDesignCfgInfo.setValue(cfg);
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        viewModel.putOffDutyTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null);
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.offDutyDetectUIDesignCfgInfo.getValue());
        return intent;
    }
}
