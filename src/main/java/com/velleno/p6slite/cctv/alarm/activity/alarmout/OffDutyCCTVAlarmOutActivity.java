package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class OffDutyCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {

    /**
     * Config read from the "obj" extra; its trigger.alarmOut.enable drives both the switch state
     * and isAlarmOut.
     */
    protected OffDutyDetectUIDesignCfg mOffDutyDetectUIDesignCfg;

    @Override
    protected void clickSwitch() {
        // The flag is flipped before saving so the XML built in updateData carries the new value.
        // This line assumes a config was loaded.
        mOffDutyDetectUIDesignCfg.trigger.alarmOut.enable = !mOffDutyDetectUIDesignCfg.trigger.alarmOut.enable;
        updateData();
    }

    @Override
    protected void initData() {
        mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mOffDutyDetectUIDesignCfg != null){
            collapsibleSwitchLayout.setChecked(mOffDutyDetectUIDesignCfg.trigger.alarmOut.enable);
            collapsibleSwitchLayout.collapse(mOffDutyDetectUIDesignCfg.trigger.alarmOut.enable);
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (mOffDutyDetectUIDesignCfg != null){
            return mOffDutyDetectUIDesignCfg.trigger.alarmOut.enable;
        }
        return false;
    }
    private void updateData() {
        // The dialog opened here is closed in every callback branch below, whether the save
        // succeeds or fails.
        showCommonDialog();
        String xml = PutXMLString.putOffDutyDetectUIDesignCfg(mOffDutyDetectUIDesignCfg);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                    updateUi();
                }

                @Override
                public void onTransferFailed(int code) {
                    dismissCommonDialog();
                    // Code -1001 is handled as a timeout with its own message; every other code
                    // gives the generic failure.
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
            // Returning here keeps the direct command from also being sent after the relayed put.
            return;
        }
        new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, mChannel, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS object, Intent intent) {
                dismissCommonDialog();
                saveSuccess();
                updateUi();
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS object, Intent intent) {
                dismissCommonDialog();
                saveFailed();
            }
        });
    }
}
