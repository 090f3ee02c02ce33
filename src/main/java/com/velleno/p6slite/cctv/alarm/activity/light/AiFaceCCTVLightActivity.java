/*
 * Same light alarm screen as the other AI subclasses, here bound to an AiFace read from the "obj"
 * extra. The base class owns the light mode and duration, while this class owns
 * Trigger.LightAlarm.Enable. A switch tap toggles that flag and posts the full object as XML. The
 * target is "/AI/FaceSnapshotCfg" over NVR transfer, or CmdAi.putAiFaceDetectCfg on a direct
 * connection, depending on isTransfer. Saved or not, the in-memory flag is what isLightAlarm
 * reports when the screen is left.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiFaceCCTVLightActivity extends BaseCCTVLightActivity {
    private AiFace mAiFace;

    @Override
    protected void initData() {
        // This runs inside setUpView ahead of the light warning fetch. A missing extra leaves
        // mAiFace null, and updateUi then leaves the switch untouched.
        mAiFace = (AiFace) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mAiFace != null) {
            // Both calls read the same flag, so the switch and its collapsible section always
            // agree.
            collapsibleSwitchLayout.setChecked(mAiFace.Trigger.LightAlarm.Enable);
            collapsibleSwitchLayout.collapse(mAiFace.Trigger.LightAlarm.Enable);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The model is toggled first, because updateData serializes mAiFace as it stands.
            mAiFace.Trigger.LightAlarm.Enable = !mAiFace.Trigger.LightAlarm.Enable;
            updateData();
        });
    }

    private void updateData() {
        showCommonDialog();
        String putXml = PutXMLString.getAiFaceDetectXml(mAiFace);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/FaceSnapshotCfg", putXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // Only -1001 leads to the request_timeout toast after the dialog is dismissed.
                    // Any other code is passed to saveFailed.
                    if (errorCode == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdAi(mCmdManager).putAiFaceDetectCfg(mDid, putXml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS retStatus, Intent intent) {
                    // Refreshes the arrows from mLightWarning and the switch from the updated
                    // mAiFace.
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
        // Reports false when no AiFace was passed, so the back result is still well formed.
        return mAiFace != null ? mAiFace.Trigger.LightAlarm.Enable : false;
    }
}
