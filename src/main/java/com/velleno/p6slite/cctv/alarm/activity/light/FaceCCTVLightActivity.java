/*
 * Shows and saves the light trigger of a face-recognition rule passed in through the launching
 * intent. The rule stores the trigger as a string, which counts as on only when it equals "true"
 * ignoring case. A tap writes the opposite string, and updateData sends the whole rule-list XML in
 * one step, through NVRTransfer when isTransfer is set or through CmdFaceReco otherwise. There is
 * no separate light-warning write.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class FaceCCTVLightActivity extends BaseCCTVLightActivity {
    private FACE face;

    @Override
    protected void initData() {
        face = (FACE) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (face != null) {
            // Any value other than "true" in any letter case, including null, shows the switch as
            // off.
            collapsibleSwitchLayout.setChecked("true".equalsIgnoreCase(face.Trigger_Light));
            collapsibleSwitchLayout.collapse("true".equalsIgnoreCase(face.Trigger_Light));
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // Example: "TRUE" becomes "false", while null or "no" becomes "true".
            face.Trigger_Light = "true".equalsIgnoreCase(face.Trigger_Light) ? "false" : "true";
            updateData();
        });
    }

    private void updateData() {
        showCommonDialog();
        String faceRecoListXmlNew = PutXMLString.getFaceRecoListXmlNew(face);
        // Formats to "/FaceReco/1/RecoRuleList". The direct command below passes the same 1 as a
        // number.
        String format = String.format(Locale.ENGLISH, "/FaceReco/%s/RecoRuleList", 1);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, format, faceRecoListXmlNew, new TransferPutCallback(mCmdHandler) {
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
                        // Error codes other than the -1001 timeout show the generic failure
                        // message.
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdFaceReco(mCmdManager).putRecoRuleList(mDid, 1, faceRecoListXmlNew, new CmdSaveCallback() {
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

    /**
     * Reads the same case-insensitive "true" test as updateUi, or returns false when no rule was
     * passed in.
     */
    @Override
    protected boolean isLightAlarm() {
        if (face != null) {
            return "true".equalsIgnoreCase(face.Trigger_Light);
        }
        return false;
    }
}
