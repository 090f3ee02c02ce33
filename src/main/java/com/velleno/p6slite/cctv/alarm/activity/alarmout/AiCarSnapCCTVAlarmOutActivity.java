/*
 * Edits whether the AI car-plate snapshot rule fires the alarm output, on top of the shared delay
 * screen in the base class. The AiCarSnap model arrives as the "obj" extra. A switch click flips
 * its AlarmOut flag and sends the whole model as XML, either through NVRTransfer to
 * "/AI/CarPlateSnap" on the given channel or directly with CmdAi. On success the switch and the
 * delay row are redrawn.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiCarSnapCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {
    /**
     * Null when the "obj" extra is missing; updateUi and isAlarmOut then leave the switch
     * untouched and report false.
     */
    protected AiCarSnap mAiCarSnap;

    @Override
    protected void clickSwitch (){
        // The model is changed in place before the request, so the serialized XML carries the new
        // value.
        mAiCarSnap.Trigger.AlarmOut.Enable = !mAiCarSnap.Trigger.AlarmOut.Enable;
        updateData();
    }

    @Override
    protected void initData(){
        mAiCarSnap = (AiCarSnap) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi(){
        super.updateUi();
        if (mAiCarSnap != null){
            collapsibleSwitchLayout.setChecked(mAiCarSnap.Trigger.AlarmOut.Enable);
            //收起
            collapsibleSwitchLayout.collapse(mAiCarSnap.Trigger.AlarmOut.Enable);
        }

    }

    @Override
    protected boolean isAlarmOut (){
        if (mAiCarSnap != null){
            // This value goes back to the caller as the "isAlarmOut" result when the screen
            // closes.
            return mAiCarSnap.Trigger.AlarmOut.Enable;
        }
        return false;
    }

    private void updateData(){
        showCommonDialog();
        String xml = PutXMLString.getAiCarDetectXml(mAiCarSnap);
        if (isTransfer){
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/CarPlateSnap", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent){
                    saveSuccess();
                    updateUi();
                }

                @Override
                public void onTransferFailed(int callbackId){
                    // A -1001 result is handled as a timeout: the dialog is closed and a timeout
                    // toast is shown instead of the generic save failure.
                    if (callbackId == -1001){
                        //超时
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
            return;
        }
        new CmdAi(mCmdManager).putAiCarSnapDetectCfg(mDid,
                xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS response, Intent intent){
                        saveSuccess();
                        updateUi();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS response, Intent intent){
                        saveFailed();
                    }
                });
    }
}
