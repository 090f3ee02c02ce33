/*
 * Same flow as the car-snap variant, but for the AI face snapshot rule. An AiFace model from the
 * "obj" extra holds the AlarmOut flag, and the switch flips it. The whole model is then saved as
 * XML, via NVRTransfer at "/AI/FaceSnapshotCfg" when isTransfer is set, otherwise via
 * CmdAi.putAiFaceDetectCfg. Only a successful save redraws the switch and the delay row.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiFaceCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {
    /**
     * Stays null if the extra is absent, in which case the switch isn't set from it and isAlarmOut
     * yields false.
     */
    protected AiFace mAiFace;

    @Override
    protected void clickSwitch (){
        // Flipping before building the XML means PutXMLString serializes the toggled state; for
        // example, Enable true becomes false and false is what is sent.
        mAiFace.Trigger.AlarmOut.Enable = !mAiFace.Trigger.AlarmOut.Enable;
        updateData();
    }

    @Override
    protected void initData(){
        mAiFace = (AiFace) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi(){
        super.updateUi();
        if (mAiFace != null){
            // The switch and its collapsed state both follow the same flag, so they change
            // together.
            collapsibleSwitchLayout.setChecked(mAiFace.Trigger.AlarmOut.Enable);
            //收起和展开
            collapsibleSwitchLayout.collapse(mAiFace.Trigger.AlarmOut.Enable);
        }
    }

    @Override
    protected boolean isAlarmOut (){
        if (mAiFace != null){
            return mAiFace.Trigger.AlarmOut.Enable;
        }
        return false;
    }

    private void updateData(){
        showCommonDialog();
        String xml = PutXMLString.getAiFaceDetectXml(mAiFace);
        if (isTransfer){
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/FaceSnapshotCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent){
                    saveSuccess();
                    updateUi();
                }

                @Override
                public void onTransferFailed(int callbackId){
                    // A -1001 result counts as a timeout and gets its own toast; any other id is a
                    // save failure.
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
        new CmdAi(mCmdManager).putAiFaceDetectCfg(mDid,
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
