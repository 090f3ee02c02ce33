/*
 * Edits the voice-alarm time slots of one surveillance rule in a license-plate surveillance config
 * passed in through the intent. setUpView takes the "info" config and the "suveillanceType" key
 * and stores the config in the view model's licensePlateCfg. getSchedTimeList serves the matching
 * rule's voiceAlarm slots to the base class, and deleteInfo and updateInfo replace them and send
 * the whole config with putLicensePlateCfg. saveFinish returns the view model's config to the
 * caller as "info".
 */
package com.velleno.p6slite.activity.detect_time.car;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig.RuleCfg;
import com.velleno.p6slite.model.SchedTimeSlotList.SchedTimeSlot;

import java.util.ArrayList;

public class CarAlarmVoiceCustomTimeActivity extends AlarmCustomTimeActivity {


    /**
     * Rule key read from the intent; when it is null no rule matches, so reads give an empty list
     * and edits are ignored.
     */
    private String suveillanceType;
    @Override
    public void setUpView() {
        super.setUpView();
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("info");
        suveillanceType = getIntent().getStringExtra("suveillanceType");
        if (licensePlateSurveillanceConfig != null) {
            viewModel.licensePlateCfg.setValue(licensePlateSurveillanceConfig);
        }
    }
    @Override
    protected ArrayList<SchedTimeSlot> getSchedTimeList() {
        if (viewModel.licensePlateCfg.getValue() != null) {
            return getSchedTimeSlotList(viewModel.licensePlateCfg.getValue());
        } else {
            // Used when the view model holds no config yet; both extras are read again because the
            // lookup needs the key as well.
            LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("info");
            suveillanceType = getIntent().getStringExtra("suveillanceType");
            return getSchedTimeSlotList(licensePlateSurveillanceConfig);
        }
    }

    /**
     * Only the rule, voiceAlarm and schedTimeSlotBean are null-checked, so the bean's list is
     * returned as is and can itself be null; a missing level gives a new empty list that is not
     * linked to the config.
     */
    private ArrayList<SchedTimeSlot> getSchedTimeSlotList(LicensePlateSurveillanceConfig licensePlateSurveillanceConfig) {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType, licensePlateSurveillanceConfig);
        if (ruleCfg != null &&
                ruleCfg.voiceAlarm != null &&
                ruleCfg.voiceAlarm.schedTimeSlotBean != null) {
            return ruleCfg.voiceAlarm.schedTimeSlotBean.schedTimeSlotList;
        } else {
            return new ArrayList<SchedTimeSlot>();
        }
    }

    /**
     * Returns the first non-null rule whose suveillanceType equals the key, or null when the
     * config, its rule list or the key is null. Example: key "A" over [B, A, A] returns the second
     * entry.
     */
    private RuleCfg getRuleCfgFromConfig(String suveillanceType, LicensePlateSurveillanceConfig licensePlateSurveillanceConfig) {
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
    protected void deleteInfo(ArrayList<SchedTimeSlot> beanList, SchedTimeSlot bean) {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType, viewModel.licensePlateCfg.getValue());
        // This check passes even when the bean's list is null, so the new list is still assigned
        // and sent.
        if (ruleCfg != null && ruleCfg.voiceAlarm != null && ruleCfg.voiceAlarm.schedTimeSlotBean != null) {
            showCommonDialog();
            ruleCfg.voiceAlarm.schedTimeSlotBean.schedTimeSlotList = beanList;
            // The removed slot goes to the view model too; updateInfo passes null in that
            // position.
            viewModel.putLicensePlateCfg(mCmdManager, mDid, mChannel, isTransfer, mCmdHandler, bean);
        }
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlot> beanList) {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType, viewModel.licensePlateCfg.getValue());
        if (ruleCfg != null && ruleCfg.voiceAlarm != null && ruleCfg.voiceAlarm.schedTimeSlotBean != null) {
            showCommonDialog();
            ruleCfg.voiceAlarm.schedTimeSlotBean.schedTimeSlotList = beanList;
            viewModel.putLicensePlateCfg(mCmdManager, mDid, mChannel, isTransfer, mCmdHandler, null);
        }
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = viewModel.licensePlateCfg.getValue();
        if (licensePlateSurveillanceConfig != null) {
            intent.putExtra("info", licensePlateSurveillanceConfig);
        }
        // The result is always RESULT_OK, with "info" attached only when the view model holds a
        // config.
        setResult(RESULT_OK, intent);
        finish();
    }
}
