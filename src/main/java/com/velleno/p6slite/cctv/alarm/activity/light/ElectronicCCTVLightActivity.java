/*
 * Shows and saves the light-alarm switch of an electronic-fence config passed in through the
 * launching intent. A tap flips the trigger's light-alarm flag. updateData then picks the endpoint
 * and XML form from mMethodType and the fence version in mAiCap, and writes the config. Only on
 * success does updateLightWarningData copy the flag into the light-warning config and write that
 * too. Each write goes through NVRTransfer when isTransfer is set and through direct commands
 * otherwise, and the dialog opened at the start closes on each success or failure branch.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class ElectronicCCTVLightActivity extends BaseCCTVLightActivity {
    /**
     * Fence config from the "obj" extra. It is null when absent, and in that case updateUi and
     * isLightAlarm skip it.
     */
    private ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo;

    @Override
    protected void initData() {
        mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mElectronicDenceUIDesignCfgInfo != null) {
            // The checked state and collapse both follow the same trigger flag.
            collapsibleSwitchLayout.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable);
            collapsibleSwitchLayout.collapse(mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The model flag is flipped first, and the XML in updateData is built from it.
            mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable = !mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable;
            updateData();
        });
    }

    private void updateData() {
        showCommonDialog();
        // These defaults are the base path and XML. They stay in use for method type 0 when the
        // fence version is not 2 or the capability data is missing.
        String url = "/System/ElectronicDenceUIDesignCfg";
        String xXmlString = PutXMLString.putElectronicInfoXML(mElectronicDenceUIDesignCfgInfo);
        if (mMethodType == 0) {
            // Version 2 needs every link of mAiCap.smartDetect.electronicFence to be present. Any
            // null link falls back to the base form.
            if (mAiCap != null && mAiCap.smartDetect != null
                    && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                url = "/System/ElectronicDenceUIDesignCfgV2";
                xXmlString = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
            }
        } else {
            // Any non-zero method type uses the numbered path
            // "/System/1/ElectronicDenceUIDesignCfg" with the base XML.
            url = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", 1));
        }
        // Transfer mode sends the URL and XML chosen above and returns, so the direct commands
        // below never run in that mode.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, xXmlString, new TransferPutCallback(mCmdHandler) {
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
                        saveFailed();
                    }
                }
            });
            return;
        }
        if (mMethodType == 0) {
            CmdSaveCallback callback = new CmdSaveCallback() {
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
            };
            // The direct path repeats the version check. For version 2 it builds the V2 XML again
            // and picks the channel-aware V2 command when mDevCap reports MultiChannelCap, or the
            // V2 command without a channel otherwise. Without version 2 it sends the base XML.
            if (mAiCap != null && mAiCap.smartDetect != null
                    && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                String xmlV2 = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
                if (mDevCap != null && mDevCap.MultiChannelCap) {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xmlV2, callback);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xmlV2, callback);
                }
            } else {
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xXmlString, callback);
            }
        } else {
            // A non-zero method type sends the base XML with the channel through the V1 command.
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, xXmlString, new CmdSaveCallback() {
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
     * Runs only after the fence config write succeeded. With no light-warning config, it reports
     * success at once.
     */
    private void updateLightWarningData() {
        if (mLightWarning != null) {
            // Enable mirrors the trigger flag. For example, a tap that turned the flag off sends a
            // light-warning XML with Enable false.
            if (mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable) {
                mLightWarning.Enable = true;
            } else {
                mLightWarning.Enable = false;
            }
            String lightWarningXmlString = PutXMLString.getLightWarning(mLightWarning);
            if (isTransfer) {
                // Formats to "/Alarm/1/LightWarning".
                String format = String.format(Locale.ENGLISH, "/Alarm/%s/LightWarning", 1);
                NVRTransfer.put(mCmdManager, mDid, mChannel, format, lightWarningXmlString, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent data) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        dismissCommonDialog();
                        // -1001 is the same timeout code handled in updateData; other codes give
                        // the generic failure message.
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
            dismissCommonDialog();
            updateUi();
            saveSuccess();
        }
    }

    /**
     * Reports the fence trigger's light-alarm flag, or false when no config was passed in.
     */
    @Override
    protected boolean isLightAlarm() {
        if (mElectronicDenceUIDesignCfgInfo != null) {
            return mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable;
        }
        return false;
    }
}
