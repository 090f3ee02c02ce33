/*
 * Shows and toggles the light-alarm trigger of a people-statistics configuration passed as the
 * "obj" Intent extra. A switch click flips Trigger.LightAlarm.Enable. updateData then serializes
 * the whole model with PutXMLString.putPersonStatisticsCfg and sends it through NVRTransfer to
 * "/System/PeopleStatisticsUIDesignCfg" or with CmdPersonStatistic, as isTransfer decides. Both
 * success paths dismiss the dialog, redraw the switch from the model and report success. Both
 * failure paths dismiss it and report failure.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PersonStatisticsCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class PersonStatisticsLightActivity extends BaseCCTVLightActivity{

    private PersonStatisticsCfg personStatisticsCfg;
    @Override
    protected void initData() {
        // Only the model comes from the extras; mChannel and isTransfer keep their inherited
        // values.
        personStatisticsCfg = (PersonStatisticsCfg) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (personStatisticsCfg != null) {
            // The checked state and the collapse call share one flag, so the switch and its
            // section stay in step.
            collapsibleSwitchLayout.setChecked(personStatisticsCfg.Trigger.LightAlarm.Enable);
            collapsibleSwitchLayout.collapse(personStatisticsCfg.Trigger.LightAlarm.Enable);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The flag is flipped before updateData serializes the model, so the request carries
            // the new state.
            personStatisticsCfg.Trigger.LightAlarm.Enable = !personStatisticsCfg.Trigger.LightAlarm.Enable;
            updateData();
        });
    }

    private void updateData(){
        // A null model skips the request entirely, so no dialog is shown and nothing is reported.
        if(personStatisticsCfg != null) {
            showCommonDialog();
            String xml = PutXMLString.putPersonStatisticsCfg(personStatisticsCfg);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PeopleStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        // The dialog is dismissed before redrawing, so the switch is repainted
                        // from the saved model with no overlay left up.
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int error) {
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            } else {
                new CmdPersonStatistic(mCmdManager).setPersonStatistic(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                        // The inherited failure handling runs first, then the dialog is closed and
                        // the failure reported.
                        super.onSaveFailure(responseStatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        }
    }

    @Override
    protected boolean isLightAlarm() {
        // Reports the alarm as off when no model was passed.
        if (personStatisticsCfg != null) {
            return personStatisticsCfg.Trigger.LightAlarm.Enable;
        }
        return false;
    }
}
