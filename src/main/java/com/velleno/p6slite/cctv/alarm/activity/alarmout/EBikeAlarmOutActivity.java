/*
 * Toggles the alarm-output enable flag of an e-bike detection config that arrives in the launching
 * Intent, and saves it to the device. checkData guards every read and write of the trigger chain,
 * so a config without a trigger or alarmOut leaves the switch untouched and reports no alarm out.
 * updateData serializes the config and either forwards it through NVRTransfer to a fixed path or
 * sends it directly with CmdEBikeDetectCfg. A forwarded request that fails with code -1001 shows a
 * timeout toast instead of the generic failure.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class EBikeAlarmOutActivity extends BaseCCTVAlarmOutActivity{
    protected EBikeDetectCfg mEBikeDetectCfg;

    @Override
    protected void clickSwitch() {
        // Ignores the click unless the whole trigger chain exists, so the line below cannot
        // dereference null.
        if (!checkData()) return;
        mEBikeDetectCfg.trigger.alarmOut.enable = !mEBikeDetectCfg.trigger.alarmOut.enable;
        updateData();
    }

    @Override
    protected void initData() {
        mEBikeDetectCfg = (EBikeDetectCfg) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (checkData()) {
            collapsibleSwitchLayout.setChecked(mEBikeDetectCfg.trigger.alarmOut.enable);
            collapsibleSwitchLayout.collapse(mEBikeDetectCfg.trigger.alarmOut.enable);
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (checkData()) {
            return mEBikeDetectCfg.trigger.alarmOut.enable;
        }
        return false;
    }

    /**
     * Returns true only when the config, its trigger and its alarmOut are all non-null.
     */
    private boolean checkData() {
        if (mEBikeDetectCfg == null || mEBikeDetectCfg.trigger == null || mEBikeDetectCfg.trigger.alarmOut == null) return false;
        else return true;
    }

    private void updateData() {
        // Only the top-level object is checked here; clickSwitch calls this only after checkData
        // has passed.
        if (mEBikeDetectCfg != null) {
            showCommonDialog();
            String xml = PutXMLString.getEBikeDetectCfgXmlString(mEBikeDetectCfg);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/EBikeDetectCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        dismissCommonDialog();
                        // Redraws the switch from the saved flag before reporting success.
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int requestCode) {
                        dismissCommonDialog();
                        // A -1001 code shows the timeout toast and returns early without also
                        // reporting saveFailed.
                        if (requestCode == -1001) {
                            showToast(R.string.request_timeout);
                            return;
                        }
                        saveFailed();
                    }
                });
            } else {
                // The direct command carries only mDid and the XML, with no channel.
                new CmdEBikeDetectCfg(mCmdManager).setEBikeDetectCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS ResponseStatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS ResponseStatus, Intent intent) {
                        super.onSaveFailure(ResponseStatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        }
    }
}
