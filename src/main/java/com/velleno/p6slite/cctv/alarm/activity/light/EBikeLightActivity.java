/*
 * Shows and saves the light-alarm switch of an e-bike detection config passed in through the
 * launching intent. A switch tap flips the config's trigger light-alarm flag, and updateData
 * writes the whole config in a single step. That write goes through NVRTransfer to
 * "/System/EBikeDetectCfg" when isTransfer is set and through a direct command otherwise. Unlike
 * the cross-border and fence screens, there is no follow-up light-warning write.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class EBikeLightActivity extends BaseCCTVLightActivity {

    private EBikeDetectCfg mEBikeDetectCfg;

    @Override
    protected void initData() {
        mEBikeDetectCfg = (EBikeDetectCfg) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (checkData()) {
            collapsibleSwitchLayout.setChecked(mEBikeDetectCfg.trigger.lightAlarm.enable);
            collapsibleSwitchLayout.collapse(mEBikeDetectCfg.trigger.lightAlarm.enable);
        }
    }

    /**
     * True only when the config, its trigger and the trigger's lightAlarm are all non-null. The
     * switch display, tap handling and isLightAlarm all depend on this check, so a partial config
     * leaves the switch inert.
     */
    private boolean checkData() {
        return mEBikeDetectCfg != null && mEBikeDetectCfg.trigger != null && mEBikeDetectCfg.trigger.lightAlarm != null;
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (checkData()) {
                // The flag is flipped in the model before updateData, so the XML built there
                // carries the new value.
                mEBikeDetectCfg.trigger.lightAlarm.enable = !mEBikeDetectCfg.trigger.lightAlarm.enable;
                updateData();
            }
        });
    }

    private void updateData() {
        // A second null check, so a call with no config does nothing and opens no dialog.
        if (mEBikeDetectCfg != null) {
            showCommonDialog();
            String xmlString = PutXMLString.getEBikeDetectCfgXmlString(mEBikeDetectCfg);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/EBikeDetectCfg", xmlString, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent data) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        dismissCommonDialog();
                        // -1001: request timed out
                        if (errorCode == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            // Any code other than -1001 shows the generic save-failed message.
                            saveFailed();
                        }
                    }
                });
            } else {
                // The direct command takes only the device id, not the channel, while the transfer
                // path above passes mChannel.
                new CmdEBikeDetectCfg(mCmdManager).setEBikeDetectCfg(mDid, xmlString, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        super.onSaveFailure(status, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        }
    }

    /**
     * Reports the lightAlarm enable flag, or false when any link of the config chain is missing.
     */
    @Override
    protected boolean isLightAlarm() {
        if (checkData()) {
            return mEBikeDetectCfg.trigger.lightAlarm.enable;
        }
        return false;
    }
}
