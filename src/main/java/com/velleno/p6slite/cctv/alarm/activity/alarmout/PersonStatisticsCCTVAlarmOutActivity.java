package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PersonStatisticsCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class PersonStatisticsCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {

    /**
     * Config read from the "obj" extra; it is null when the extra is missing, and updateUi,
     * isAlarmOut and updateData check for that.
     */
    protected PersonStatisticsCfg personStatisticsCfg;

    @Override
    protected void clickSwitch() {
        // The flag is negated before saving so the XML built in updateData carries the new value.
        personStatisticsCfg.Trigger.AlarmOut.Enable = !personStatisticsCfg.Trigger.AlarmOut.Enable;
        updateData();
    }

    @Override
    protected void initData() {
        personStatisticsCfg = (PersonStatisticsCfg) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (personStatisticsCfg != null){
            collapsibleSwitchLayout.setChecked(personStatisticsCfg.Trigger.AlarmOut.Enable);
            collapsibleSwitchLayout.collapse(personStatisticsCfg.Trigger.AlarmOut.Enable);
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (personStatisticsCfg != null){
            return personStatisticsCfg.Trigger.AlarmOut.Enable;
        }
        return false;
    }
    private void updateData() {
        // With no config loaded, this guard means no dialog is shown and nothing is sent.
        if (personStatisticsCfg != null) {
            showCommonDialog();
            String xml = PutXMLString.putPersonStatisticsCfg(personStatisticsCfg);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PeopleStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }
                    @Override
                    public void onTransferFailed(int code) {
                        dismissCommonDialog();
                        // Code -1001 is handled as a timeout with its own message; every other
                        // code gives the generic failure.
                        if (code == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
                // Returning here keeps the direct command from also being sent after the relayed
                // put.
                return;
            }
            new CmdPersonStatistic(mCmdManager).setPersonStatistic(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS object, Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }
                @Override
                protected void onSaveFailure(RESPONSESTATUS object, Intent intent) {
                    // The base failure handling runs first, then the dialog closes and the failure
                    // is reported.
                    super.onSaveFailure(object, intent);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }
}
