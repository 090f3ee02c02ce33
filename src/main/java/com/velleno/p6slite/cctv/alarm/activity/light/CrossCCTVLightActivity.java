/*
 * Shows and saves the light-alarm switch for a cross-border detection config passed in through the
 * launching intent. A switch tap flips the trigger's light-alarm flag in the model, and updateData
 * then writes the whole detection config to the device. Only after that write succeeds does
 * updateLightWarningData copy the flag into the light-warning config and write that as well. Both
 * writes go through NVRTransfer when isTransfer is set and through direct commands otherwise. The
 * progress dialog opened at the start is closed on each success or failure branch.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class CrossCCTVLightActivity extends BaseCCTVLightActivity {

    /**
     * Detection config taken from the "obj" extra. It is null when the intent carries none, and in
     * that case updateUi and isLightAlarm skip it.
     */
    private CrossBounderInfo mCrossBounderInfo;

    @Override
    protected void initData() {
        mCrossBounderInfo = (CrossBounderInfo) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mCrossBounderInfo != null) {
            // The same flag drives both the checked state and collapse, so the switch and the
            // layout's collapse state move together.
            collapsibleSwitchLayout.setChecked(mCrossBounderInfo.getTrigger().LightAlarm.Enable);
            collapsibleSwitchLayout.collapse(mCrossBounderInfo.getTrigger().LightAlarm.Enable);
        }
    }

    /**
     * Reports the trigger's light-alarm flag, or false when no config was passed in.
     */
    @Override
    protected boolean isLightAlarm() {
        if (mCrossBounderInfo != null) {
            return mCrossBounderInfo.getTrigger().LightAlarm.Enable;
        }
        return false;
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The model flag is flipped before any write, so the XML built in updateData already
            // carries the new value.
            mCrossBounderInfo.getTrigger().LightAlarm.Enable = !mCrossBounderInfo.getTrigger().LightAlarm.Enable;
            updateData();
        });
    }

    private void updateData() {
        showCommonDialog();
        String crossBorderNvrXML = PutXMLString.putCrossBorderNvrXML(mCrossBounderInfo);
        // Method type 0 uses the plain path. Any other value uses the numbered path, which formats
        // to "/System/1/CrossBorderDetectUIDesignInfo".
        String url = mMethodType == 0 ? "/System/CrossBorderDetectUIDesignInfo" :
                String.format(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", 1));

        // In transfer mode the XML goes through NVRTransfer with the channel and the chosen path,
        // and the return skips the direct-command branch below.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, crossBorderNvrXML, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    updateLightWarningData();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    // -1001: request timed out
                    if (errorCode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        // Any error code other than -1001 falls back to the generic save-failed
                        // message.
                        saveFailed();
                    }
                }
            });
            return;
        }
        // Direct commands follow the same choice as the path: type 0 calls setCrossBorder and any
        // other type calls setCrossBorderV1. Both continue to the light-warning write only on
        // success.
        if (mMethodType == 0) {
            new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, crossBorderNvrXML, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    updateLightWarningData();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    super.onSaveFailure(status, intent);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        } else {
            new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel, crossBorderNvrXML, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    updateLightWarningData();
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

    /**
     * Second step of a save, run only after the detection config was accepted. If a light-warning
     * config is present, its Enable is set to match the trigger flag and written; otherwise the
     * save is reported as successful at once.
     */
    private void updateLightWarningData() {
        if (mLightWarning != null) {
            // Example: after a tap turned the trigger flag from false to true, Enable becomes true
            // and the light-warning XML sent next carries true.
            if (mCrossBounderInfo.getTrigger().LightAlarm.Enable) {
                mLightWarning.Enable = true;
            } else {
                mLightWarning.Enable = false;
            }
            String lightWarningXmlString = PutXMLString.getLightWarning(mLightWarning);
            if (isTransfer) {
                // The transfer path formats to "/Alarm/1/LightWarning".
                String format = String.format(Locale.ENGLISH, "/Alarm/%s/LightWarning", 1);
                NVRTransfer.put(mCmdManager, mDid, mChannel, format, lightWarningXmlString, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent data) {
                        dismissCommonDialog();
                        // updateUi runs after the write, so the switch is redrawn from the model's
                        // current flag before success is shown.
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        dismissCommonDialog();
                        if (errorCode == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                new CmdLightWarning(mCmdManager).putLightWarningByCmdId(mDid, mChannel, lightWarningXmlString, new CmdSaveCallback(mCmdHandler) {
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
        } else {
            // With no light-warning config, only the detection write was needed, so the dialog
            // closes and success is reported.
            dismissCommonDialog();
            updateUi();
            saveSuccess();
        }
    }
}
