/*
 * Light alarm screen for the AI config object passed in the "obj" intent extra. The base class
 * loads and saves the shared light mode and duration, and this subclass owns only the object's
 * Trigger.LightAlarm.Enable flag. Tapping the switch flips that flag in memory, serializes the
 * object to XML and sends it. It goes through the NVR transfer path to "/AI/CarPlateSnap" when
 * isTransfer is set, or through CmdAi directly otherwise. The flag is handed back to the caller
 * through isLightAlarm when the screen closes.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiCarSnapCCTVLightActivity extends BaseCCTVLightActivity {
    private AiCarSnap mAiCarSnap;

    @Override
    protected void initData() {
        // setUpView calls this before the light warning request, so this updateUi call sets only
        // the switch. The object may be null if the extra is absent, and updateUi skips the switch
        // in that case.
        mAiCarSnap = (AiCarSnap) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mAiCarSnap != null) {
            collapsibleSwitchLayout.setChecked(mAiCarSnap.Trigger.LightAlarm.Enable);
            // The checked state and the collapse state are both driven by the same flag, so they
            // stay in step.
            collapsibleSwitchLayout.collapse(mAiCarSnap.Trigger.LightAlarm.Enable);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The flag is flipped before updateData so the XML built there carries the new value.
            mAiCarSnap.Trigger.LightAlarm.Enable = !mAiCarSnap.Trigger.LightAlarm.Enable;
            updateData();
        });
    }

    private void updateData() {
        showCommonDialog();
        // The XML is built from the whole mAiCarSnap object, not from the flag alone.
        String putXml = PutXMLString.getAiCarDetectXml(mAiCarSnap);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/CarPlateSnap", putXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // -1001 is the one code that gets the timeout toast, and this branch closes
                    // the progress dialog itself. Every other code goes through saveFailed.
                    if (errorCode == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdAi(mCmdManager).putAiCarSnapDetectCfg(mDid, putXml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS retStatus, Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS retStatus, Intent intent) {
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected boolean isLightAlarm() {
        // Gives false while the object is missing, so clickLeft can still build its result.
        return mAiCarSnap != null ? mAiCarSnap.Trigger.LightAlarm.Enable : false;
    }
}
