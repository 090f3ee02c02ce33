/*
 * Shows and toggles the light-alarm trigger of an off-duty detection configuration received in the
 * launching Intent, and keeps the light-warning settings in step with it. A switch click flips the
 * model's enable flag. updateData then sends the serialized configuration through NVRTransfer to
 * "/System/OffDutyDetectUIDesignCfg" or with CmdOffDutyDetectUIDesignCfg, as isTransfer decides.
 * Only after that succeeds does updateLightWarningData copy the flag into mLightWarning and send
 * it as a second request. The progress dialog opened at the start therefore stays up across both
 * calls, and any failure dismisses it and ends the chain.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class OffDutyCCTVLightActivity extends BaseCCTVLightActivity {

    private OffDutyDetectUIDesignCfg mOffDutyDetectUIDesignCfg;

    @Override
    protected void initData() {
        // Only the model is read from the extras here. mChannel and isTransfer keep the values
        // already held by the inherited fields.
        mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mOffDutyDetectUIDesignCfg != null) {
            collapsibleSwitchLayout.setChecked(mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable);
            collapsibleSwitchLayout.collapse(mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();

        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The flag is flipped on the model first, so the XML built in updateData carries the
            // new value.
            mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable = !mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable;
            updateData();
        });
    }

    private void updateData() {
        showCommonDialog();
        String xml = PutXMLString.putOffDutyDetectUIDesignCfg(mOffDutyDetectUIDesignCfg);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    // Success is not reported here. The light-warning update is chained instead,
                    // so the user sees success only once both settings are stored.
                    updateLightWarningData();
                }

                @Override
                public void onTransferFailed(int error) {
                    // The dialog is closed before either message so it never stays up after a
                    // failed first step.
                    dismissCommonDialog();
                    // -1001 gets the request_timeout toast instead of the generic failure message.
                    if (error == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, mChannel, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    // This is the same chaining as the transfer branch: the second request starts
                    // only after the first save succeeds.
                    updateLightWarningData();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    super.onSaveFailure(responseStatus, intent);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    /**
     * This is the second step of the save. It mirrors the detection trigger's enable flag into
     * mLightWarning and sends it by the same route as the first step, transfer or direct command.
     * When mLightWarning is null there is nothing to sync, so it closes the dialog, redraws and
     * reports success straight away.
     */
    private void updateLightWarningData() {
        if (mLightWarning != null) {
            // The branch copies the boolean exactly: an enabled trigger gives Enable true and a
            // disabled one gives false.
            if (mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable) {
                mLightWarning.Enable = true;
            } else {
                mLightWarning.Enable = false;
            }
            String xml = PutXMLString.getLightWarning(mLightWarning);
            if (isTransfer) {
                // With Locale.ENGLISH and the constant 1 this always yields
                // "/Alarm/1/LightWarning". mChannel is passed separately to NVRTransfer.put and
                // does not affect this path.
                String obj = String.format(Locale.ENGLISH, "/Alarm/%s/LightWarning", 1);
                NVRTransfer.put(mCmdManager, mDid, mChannel, obj, xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        // The dialog is dismissed before the redraw and the success report, which
                        // ends the chain started in updateData.
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int error) {
                        dismissCommonDialog();
                        // This is the same timeout handling as the first step: -1001 shows a
                        // toast, and any other code reports a failed save.
                        if (error == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                new CmdLightWarning(mCmdManager).putLightWarningByCmdId(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                        super.onSaveFailure(responseStatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        } else {
            // With no light-warning object the first save alone counts as complete.
            dismissCommonDialog();
            updateUi();
            saveSuccess();
        }
    }

    @Override
    protected boolean isLightAlarm() {
        if (mOffDutyDetectUIDesignCfg != null) {
            return mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable;
        }
        return false;
    }
}
