/*
 * Abstract screen for the voice-alarm schedule of one license-plate surveillance rule. loadData
 * uses the "info" config from the intent when one is given; otherwise it shows the dialog and asks
 * the view model to fetch the config with getLicensePlateCfg. putAlarmTimeScheduleList writes the
 * chosen slots into the rule's voiceAlarm and sends the config. startCustomActivity opens the
 * editor class that the subclass supplies, with request code 305, and onActivityResult adopts the
 * config that the editor returns. getResultData hands the current config back to this screen's own
 * caller.
 */
package com.velleno.p6slite.activity.detect_time.car;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig.RuleCfg;
import com.velleno.p6slite.model.SchedTimeSlotList.SchedTimeSlot;

import java.util.ArrayList;

public abstract class CarAlarmVoiceTimeActivity extends AlarmTimeSettingActivity {

    /**
     * Rule key from the intent, forwarded to the editor and used by every lookup; when it is null
     * no rule is found.
     */
    private String suveillanceType;

    @Override
    protected void loadData() {
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("info");
        suveillanceType = getIntent().getStringExtra("suveillanceType");
        // Without a config there is nothing to show yet, so setupUI is called only on the branch
        // that already has data.
        if (licensePlateSurveillanceConfig == null) {
            showCommonDialog();
            viewModel.getLicensePlateCfg(mCmdManager, mDid, mChannel, isTransfer, mCmdHandler);
        } else {
            viewModel.licensePlateCfg.setValue(licensePlateSurveillanceConfig);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlot> getSchedTimeList() {
        // Null means no data yet: a fetch is started and the dialog is shown instead of returning
        // slots.
        if (viewModel.licensePlateCfg.getValue() == null) {
            showCommonDialog();
            viewModel.getLicensePlateCfg(mCmdManager, mDid, mChannel, isTransfer, mCmdHandler);
            return null;
        } else {
            return getSchedTimeSlotList();
        }
    }

    private ArrayList<SchedTimeSlot> getSchedTimeSlotList() {
        // A missing rule, voiceAlarm or bean gives a new empty list that is detached from the
        // config; otherwise the bean's own list is returned and may be null.
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType);
        if (ruleCfg != null &&
                ruleCfg.voiceAlarm != null &&
                ruleCfg.voiceAlarm.schedTimeSlotBean != null) {
            return ruleCfg.voiceAlarm.schedTimeSlotBean.schedTimeSlotList;
        } else {
            return new ArrayList<SchedTimeSlot>();
        }
    }

    /**
     * Reads the config from the view model, so its result follows the latest fetched or returned
     * config.
     */
    private RuleCfg getRuleCfgFromConfig(String suveillanceType) {
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = viewModel.licensePlateCfg.getValue();
        if (licensePlateSurveillanceConfig != null && licensePlateSurveillanceConfig.ruleCfgList != null && licensePlateSurveillanceConfig.ruleCfgList.ruleCfgList != null) {
            if (suveillanceType == null) return null;
            for (RuleCfg entry : licensePlateSurveillanceConfig.ruleCfgList.ruleCfgList) {
                if (entry != null && suveillanceType.equals(entry.suveillanceType)) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result from the editor opened by startCustomActivity with code 305 is handled
        // here; other results go only to super.
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            if (data == null) {
                // No result data: drop the cached config so it is fetched again
                viewModel.licensePlateCfg.setValue(null);
                setupUI();
                return;
            }
            LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) data.getSerializableExtra("info");
            // A result without "info" keeps the current config, but the UI is still refreshed.
            if (licensePlateSurveillanceConfig != null) {
                viewModel.licensePlateCfg.setValue(licensePlateSurveillanceConfig);
            }
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlot> schedTimeSlotArrayList) {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType);
        // When there is no matching rule or voiceAlarm bean, the schedule is neither stored nor
        // sent and no dialog is shown.
        if (ruleCfg != null && ruleCfg.voiceAlarm != null && ruleCfg.voiceAlarm.schedTimeSlotBean != null) {
            showCommonDialog();
            // Assigning into the rule held by the view model is what makes the config sent next
            // contain the new slots.
            ruleCfg.voiceAlarm.schedTimeSlotBean.schedTimeSlotList = schedTimeSlotArrayList;
            viewModel.putLicensePlateCfg(mCmdManager, mDid, mChannel, isTransfer, mCmdHandler, null);
        }
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = viewModel.licensePlateCfg.getValue();
        if (licensePlateSurveillanceConfig != null) {
            intent.putExtra("info", licensePlateSurveillanceConfig);
        }
        return intent;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, getCustomActivity());
        intent.putExtra("did", mDid);
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = viewModel.licensePlateCfg.getValue();
        if (licensePlateSurveillanceConfig != null) {
            intent.putExtra("info", licensePlateSurveillanceConfig);
        }
        // Without the key the editor cannot find the rule, so its reads come back empty and its
        // edits are skipped.
        if (suveillanceType != null) {
            intent.putExtra("suveillanceType", suveillanceType);
        }
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }

    /**
     * Editor screen that startCustomActivity launches for code 305.
     */
    protected abstract Class<?> getCustomActivity();
    
}
