/*
 * Edits the event time slots of one surveillance rule inside a license-plate surveillance config
 * handed over by the calling screen. setUpView reads the "info" config and the "suveillanceType"
 * key from the intent and seeds the view model's licensePlateCfg. The base class reads slots
 * through getSchedTimeList, and deleteInfo or updateInfo write the edited list into the matching
 * rule and send the whole config with putLicensePlateCfg. saveFinish returns the view model's
 * config to the caller as "info".
 */
package com.velleno.p6slite.activity.detect_time.car;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig.RuleCfg;
import com.velleno.p6slite.model.SchedTimeSlotList.SchedTimeSlot;

import java.util.ArrayList;

public class CarAlarmCustomTimeActivity  extends AlarmCustomTimeActivity {


    /**
     * Key that selects the rule to edit, matched against each rule's suveillanceType; when it is
     * null every lookup returns null, so reads give an empty list and edits are skipped.
     */
    private String suveillanceType;
    @Override
    public void setUpView() {
        super.setUpView();
        LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("info");
        suveillanceType = getIntent().getStringExtra("suveillanceType");
        // A missing extra leaves whatever the view model already held.
        if (licensePlateSurveillanceConfig != null) {
            viewModel.licensePlateCfg.setValue(licensePlateSurveillanceConfig);
        }
    }
    @Override
    protected ArrayList<SchedTimeSlot> getSchedTimeList() {
        if (viewModel.licensePlateCfg.getValue() != null) {
            return getSchedTimeSlotList(viewModel.licensePlateCfg.getValue());
        } else {
            // Fallback when the view model is still empty; it rereads the extras and also resets
            // the key, because the lookup needs both.
            LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("info");
            suveillanceType = getIntent().getStringExtra("suveillanceType");
            return getSchedTimeSlotList(licensePlateSurveillanceConfig);
        }
    }

    /**
     * Returns the rule's own list object, so the base class works on the config itself; if the
     * rule, its eventTimeSlotList or the list is missing, a fresh empty list is returned that is
     * not attached to the config.
     */
    private ArrayList<SchedTimeSlot> getSchedTimeSlotList(LicensePlateSurveillanceConfig licensePlateSurveillanceConfig) {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType, licensePlateSurveillanceConfig);
        if (ruleCfg != null &&
                ruleCfg.eventTimeSlotList != null &&
                ruleCfg.eventTimeSlotList.schedTimeSlotList != null) {
            return ruleCfg.eventTimeSlotList.schedTimeSlotList;
        } else {
            return new ArrayList<SchedTimeSlot>();
        }
    }

    /**
     * Linear scan that returns the first rule whose suveillanceType equals the key. Example: key
     * "A" with rules [B, null, A] skips B, skips the null entry and returns the third rule.
     */
    private LicensePlateSurveillanceConfig.RuleCfg getRuleCfgFromConfig(String suveillanceType, LicensePlateSurveillanceConfig licensePlateSurveillanceConfig) {
        if (licensePlateSurveillanceConfig != null && licensePlateSurveillanceConfig.ruleCfgList != null && licensePlateSurveillanceConfig.ruleCfgList.ruleCfgList != null) {
            if (suveillanceType == null) return null;
            for (LicensePlateSurveillanceConfig.RuleCfg entry : licensePlateSurveillanceConfig.ruleCfgList.ruleCfgList) {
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
        // A rule whose slot list is null never gets a list here, so the delete is dropped without
        // showing the dialog or sending anything.
        if (ruleCfg != null && ruleCfg.eventTimeSlotList != null && ruleCfg.eventTimeSlotList.schedTimeSlotList != null) {
            showCommonDialog();
            ruleCfg.eventTimeSlotList.schedTimeSlotList = beanList;
            // Unlike updateInfo, the removed slot is passed along with the config.
            viewModel.putLicensePlateCfg(mCmdManager, mDid, mChannel, isTransfer, mCmdHandler, bean);
        }
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlot> beanList) {
        RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType, viewModel.licensePlateCfg.getValue());
        if (ruleCfg != null && ruleCfg.eventTimeSlotList != null && ruleCfg.eventTimeSlotList.schedTimeSlotList != null) {
            showCommonDialog();
            ruleCfg.eventTimeSlotList.schedTimeSlotList = beanList;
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
        // RESULT_OK is sent even when no config is attached; the caller then keeps its current
        // config.
        setResult(RESULT_OK, intent);
        finish();
    }
}
