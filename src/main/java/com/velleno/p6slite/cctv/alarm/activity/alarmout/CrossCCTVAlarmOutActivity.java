/*
 * Toggles alarm output for a cross-border detection config and saves it, using one of two models
 * chosen by the capability in mAiCap. When the electronic fence reports version 2, each alarm
 * output is one character of AlarmOutMask at alarmOutIndex. Otherwise the single Enable flag is
 * used. Because the model depends on capabilities that may arrive later, onCapGet redraws the
 * switch when they do. updateData picks the request path from mMethodType, then sends the request
 * either through NVRTransfer or as a direct CmdCrossBorderDetect call.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.jimmy.common.util.StringUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class CrossCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity{
    protected CrossBounderInfo mCrossBounderInfo;
    @Override
    protected void clickSwitch() {
        // Version-2 branch: only the character at alarmOutIndex flips between "1" and "0", and any
        // other character is written back unchanged. For example, mask "10" at index 1 becomes
        // "11", and at index 0 becomes "00".
        if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version== 2) {
            String strMask = mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask;
            // substring throws StringIndexOutOfBoundsException if the mask is shorter than
            // alarmOutIndex + 1.
            String sub = strMask.substring(alarmOutIndex, alarmOutIndex+1);
            if ("1".equals(sub)) {
                sub = "0";
            } else if ("0".equals(sub)) {
                sub = "1";
            }

            strMask = StringUtils.replaceChar(strMask, alarmOutIndex, sub);
            mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask = strMask;
            // Enable is derived from the whole mask and is false only when the mask is exactly
            // "00". So "01" gives true and "00" gives false.
            mCrossBounderInfo.getTrigger().AlarmOut.Enable = !"00".equals(mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask);
        } else {
            // Without version 2 only the flag toggles, and the mask is left as it was.
            mCrossBounderInfo.getTrigger().AlarmOut.Enable=!mCrossBounderInfo.getTrigger().AlarmOut.Enable;
        }
        updateData();
    }

    @Override
    protected void initData() {
        mCrossBounderInfo = (CrossBounderInfo) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void onCapGet(AiCap aiCap) {
        super.onCapGet(aiCap);
        // Redraws once capabilities arrive, since the checked state may need to switch from the
        // Enable flag to the mask character.
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mCrossBounderInfo != null) {
            if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                // If the mask is too short for alarmOutIndex, the switch keeps its current state
                // instead of throwing.
                if (mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask.length() > alarmOutIndex) {
                    String sub = mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask;
                    String subIndex = sub.substring(alarmOutIndex, alarmOutIndex + 1);
                    collapsibleSwitchLayout.setChecked("1".equals(subIndex));
                    collapsibleSwitchLayout.collapse("1".equals(subIndex));
                }
            } else {
                collapsibleSwitchLayout.setChecked(mCrossBounderInfo.getTrigger().AlarmOut.Enable);
                collapsibleSwitchLayout.collapse(mCrossBounderInfo.getTrigger().AlarmOut.Enable);
            }
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (mCrossBounderInfo != null) {
            if(mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2){
                String sub = mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask;
                // There is no length check here, so a mask shorter than alarmOutIndex + 1 throws
                // StringIndexOutOfBoundsException.
                String subIndex = sub.substring(alarmOutIndex, alarmOutIndex+1);
                return "1".equals(subIndex);
            } else {
                return mCrossBounderInfo.getTrigger().AlarmOut.Enable;
            }
        }
        return false;
    }

    private void updateData() {
        showCommonDialog();
        String xml = PutXMLString.putCrossBorderNvrXML(mCrossBounderInfo);

        // Any nonzero mMethodType gives "/System/1/CrossBorderDetectUIDesignInfo", with the index
        // fixed at 1. The outer String.format receives a string with no format specifiers, so it
        // returns it unchanged.
        String methodStr = mMethodType == 0 ? "/System/CrossBorderDetectUIDesignInfo" : String.format(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", 1));
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, methodStr, xml,new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int requestCode) {
                    dismissCommonDialog();
                    // A -1001 code shows a timeout toast and returns early, so saveFailed is not
                    // also reported.
                    if (requestCode == -1001) {
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            } );
        } else {
            if (mMethodType == 0) {
                // This callback is built without mCmdHandler, unlike the forwarded one. It also
                // reports success before redrawing the switch.
                new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS ResponseStatus, Intent intent) {
                        dismissCommonDialog();
                        saveSuccess();
                        updateUi();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS ResponseStatus, Intent intent) {
                        super.onSaveFailure(ResponseStatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            } else {
                // A nonzero mMethodType sends the same XML through the V1 command with the
                // channel.
                new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel,xml, new CmdSaveCallback(){
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS ResponseStatus, Intent intent) {
                        dismissCommonDialog();
                        saveSuccess();
                        updateUi();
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
