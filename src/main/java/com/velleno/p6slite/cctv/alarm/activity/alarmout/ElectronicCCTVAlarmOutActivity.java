/*
 * Toggles alarm output for an electronic fence config and saves it. Like the cross-border screen,
 * it uses the AlarmOutMask character at alarmOutIndex when mAiCap reports fence version 2, and the
 * enable flag otherwise. onCapGet redraws the switch once capabilities are known, since the model
 * depends on them. updateData uses the fence version and mMethodType to choose the XML form and
 * the forwarding path, and isTransfer to choose between NVRTransfer and a direct
 * CmdElectronicDenceUIDesignCfg call. For version 2, direct calls also split on
 * mDevCap.MultiChannelCap.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.jimmy.common.util.StringUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class ElectronicCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity{
    protected ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo;
    @Override
    protected void clickSwitch() {
        // Version-2 branch: the character at alarmOutIndex flips between "1" and "0", and any
        // other character is left unchanged. For example, mask "01" at index 0 becomes "11".
        if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version== 2) {
            String strMask = mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask;
            // substring throws if the mask is shorter than alarmOutIndex + 1, and a null trigger
            // or alarmOut throws NullPointerException.
            String sub = strMask.substring(alarmOutIndex, alarmOutIndex+1);
            if ("1".equals(sub)) {
                sub = "0";
            } else if ("0".equals(sub)) {
                sub = "1";
            }

            strMask = StringUtils.replaceChar(strMask, alarmOutIndex, sub);
            mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask = strMask;
            // Enable is false only when the whole mask is exactly "00". For example, "10" or "01"
            // sets it true.
            mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable = !"00".equals(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask);
        } else {
            // Without version 2 only the flag toggles, and the mask is not touched.
            mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable=!mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable;
        }
        updateData();
    }

    @Override
    protected void initData() {
        mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void onCapGet(AiCap aiCap) {
        super.onCapGet(aiCap);
        // Redraws once capabilities arrive, because they decide whether the mask or the flag
        // drives the switch.
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mElectronicDenceUIDesignCfgInfo != null) {
            if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2){
                // A mask too short for alarmOutIndex leaves the switch as it was instead of
                // throwing.
                if (mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask.length() > alarmOutIndex) {
                    String sub = mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask;
                    String subIndex = sub.substring(alarmOutIndex, alarmOutIndex + 1);
                    collapsibleSwitchLayout.setChecked("1".equals(subIndex));
                    collapsibleSwitchLayout.collapse("1".equals(subIndex));
                }
            } else {
                collapsibleSwitchLayout.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable);
                collapsibleSwitchLayout.collapse(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable);
            }
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (mElectronicDenceUIDesignCfgInfo != null) {
            if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2){
                String sub = mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask;
                // There is no length check here, so a short mask throws
                // StringIndexOutOfBoundsException.
                String subIndex = sub.substring(alarmOutIndex, alarmOutIndex+1);
                return "1".equals(subIndex);
            } else {
                return mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable;
            }
        }
        return false;
    }

    private void updateData() {
        showCommonDialog();
        // This is the starting XML form, used as is only when the fence is not version 2.
        String xml = PutXMLString.putElectronicInfoXML(mElectronicDenceUIDesignCfgInfo);
        // Starts from the V2 path, which version 2 keeps for both method types. Only the forwarded
        // request uses methodStr.
        String methodStr = "/System/ElectronicDenceUIDesignCfgV2";
        if (mMethodType == 0) {
            if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2){
                xml = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
            } else {
                // mMethodType 0 without version 2 uses the unversioned path with the first XML
                // form.
                methodStr = "/System/ElectronicDenceUIDesignCfg";
            }
        } else {
            if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2){
                xml = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
            } else {
                // A nonzero mMethodType without version 2 gives
                // "/System/1/ElectronicDenceUIDesignCfg", with the index fixed at 1. The outer
                // String.format has no specifiers left and returns the string unchanged.
                methodStr = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", 1));
            }
        }

        if (isTransfer) {
            NVRTransfer.put(this.mCmdManager, this.mDid, this.mChannel, methodStr, xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int requestCode) {
                    dismissCommonDialog();
                    // A -1001 code shows the timeout toast and returns early, skipping the generic
                    // failure report.
                    if (requestCode == -1001) {
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        } else {
            if (mMethodType == 0) {
                // This callback has no mCmdHandler, unlike the forwarded one. It redraws the
                // switch before reporting success.
                CmdSaveCallback callback = new CmdSaveCallback(){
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
                };
                if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2){
                    xml = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
                    // A multi-channel device gets the V2 call that includes mChannel. If mDevCap
                    // is absent or single-channel, the call sends only mDid.
                    if (mDevCap != null && mDevCap.MultiChannelCap) {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xml, callback);
                    } else {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
                    }
                } else {
                    // Without version 2, method type 0 sends the first XML form by device id only.
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xml, callback);
                }

            } else {
                CmdSaveCallback callback = new CmdSaveCallback() {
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
                };
                // For version 2, xml already holds the V2 form, set while the path was chosen
                // above.
                if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2){
                    if (mDevCap != null && mDevCap.MultiChannelCap) {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xml, callback);
                    } else {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
                    }
                } else {
                    // A nonzero method type without version 2 uses the V1 command, which adds the
                    // channel.
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, xml, callback);
                }
            }
        }
    }
}
