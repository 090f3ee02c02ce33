/*
 * Screen for the event time schedule of one license-plate surveillance rule, titled from a string
 * resource. loadData takes the "info" config from the intent or, when there is none, shows the
 * dialog and fetches it through the view model's getLicensePlateCfg. The rule is found by matching
 * the "suveillanceType" key, and putAlarmTimeScheduleList replaces its eventTimeSlotList list and
 * sends the config with putLicensePlateCfg. startCustomActivity opens CarAlarmCustomTimeActivity
 * with code 305, and onActivityResult adopts the config it returns. getResultData returns the
 * current config as "info".
 */
package com.velleno.p6slite.activity.detect_time.car;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig.RuleCfg;
import com.velleno.p6slite.model.SchedTimeSlotList.SchedTimeSlot;

import java.util.ArrayList;

public class CarDetectionTimeActivity extends AlarmTimeSettingActivity {
    /**
     * Rule key read in loadData; when it is null every lookup fails, so the screen shows an empty
     * schedule and saves nothing.
     */
    private String suveillanceType;

    @Override
    public void setUpView() {
        super.setUpView();
        // The title is set after the base view setup, with a text size of 18.
        setCommonTitle(getResources().getString(R.string.dev_alarm_move_time), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }
    @Override
    protected void loadData() {
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("info");
        suveillanceType = getIntent().getStringExtra("suveillanceType");
        // A missing extra means the config must come from the device, so the view is not set up
        // until that fetch is done.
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
        // While no config is cached, null is returned and a new fetch starts instead of showing an
        // empty list.
        if (viewModel.licensePlateCfg.getValue() == null) {
            showCommonDialog();
            viewModel.getLicensePlateCfg(mCmdManager, mDid, mChannel, isTransfer, mCmdHandler);
            return null;
        } else {
            return getSchedTimeSlotList();
        }
    }

    /**
     * All three levels are null-checked, so a non-null result is the rule's own list; in the
     * fallback case the new empty list is not attached to the config.
     */
    private ArrayList<SchedTimeSlot> getSchedTimeSlotList() {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType);
        if (ruleCfg != null &&
        ruleCfg.eventTimeSlotList != null &&
        ruleCfg.eventTimeSlotList.schedTimeSlotList != null) {
            return ruleCfg.eventTimeSlotList.schedTimeSlotList;
        } else {
            return new ArrayList<SchedTimeSlot>();
        }
    }

    /**
     * Scans the view model's rules and returns the first one whose suveillanceType equals the key.
     * Example: key "A" over [null, B, A] returns the third entry; a null config, rule list or key
     * gives null.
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
    protected void startCustomActivity() {
        // Passes the config, rule key and screen settings so the editor works on the same rule;
        // 305 must match the check in onActivityResult.
        Intent intent = new Intent(this, CarAlarmCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = viewModel.licensePlateCfg.getValue();
        if (licensePlateSurveillanceConfig != null) {
            intent.putExtra("info", licensePlateSurveillanceConfig);
        }
        if (suveillanceType != null) {
            intent.putExtra("suveillanceType", suveillanceType);
        }
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the custom editor is handled; a cancelled editor leaves the
        // config unchanged.
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            if (data == null) {
                // No result data: drop the cached config so it is fetched again
                viewModel.licensePlateCfg.setValue(null);
                setupUI();
                return;
            }
            LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) data.getSerializableExtra("info");
            // If the editor sends no "info" extra, the current config is kept and only the UI is
            // refreshed.
            if (licensePlateSurveillanceConfig != null) {
                viewModel.licensePlateCfg.setValue(licensePlateSurveillanceConfig);
            }
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlot> schedTimeSlotArrayList) {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType);
        // Changes are dropped without a dialog when the rule or its slot list is missing, so a
        // rule with a null list cannot be given one here.
        if (ruleCfg != null && ruleCfg.eventTimeSlotList != null && ruleCfg.eventTimeSlotList.schedTimeSlotList != null) {
            showCommonDialog();
            ruleCfg.eventTimeSlotList.schedTimeSlotList = schedTimeSlotArrayList;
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
}
