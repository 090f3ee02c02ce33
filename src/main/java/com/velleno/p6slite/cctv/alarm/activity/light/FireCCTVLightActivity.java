/*
 * Shows and toggles the light-alarm trigger of a fire-detection configuration passed in through
 * the launching Intent. initData reads the model, channel, method type and transfer flag from the
 * extras, then draws the switch. A switch click flips the enable flag. updateData then serializes
 * the whole model to XML and sends it either through NVRTransfer to "/System/FireDetectCfgInfo" or
 * directly with CmdFireDetectCfgInfo, as isTransfer decides. On success the switch is redrawn from
 * the model.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class FireCCTVLightActivity extends BaseCCTVLightActivity {

    private FireDetectInfo mFireDetectInfo;

    @Override
    protected void initData() {
        // The model arrives as a Serializable extra under "obj". If it is absent the field stays
        // null, which updateUi and isLightAlarm check for.
        mFireDetectInfo = (FireDetectInfo) getIntent().getSerializableExtra("obj");
        // Channel defaults to 1, method type to 0 and transfer mode to false when the matching
        // extras are missing.
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        // The switch prompt is set to an empty string before the first draw.
        collapsibleSwitchLayout.switchView.setPrompt("");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mFireDetectInfo != null) {
            // The checked state and the collapse call are both driven by the same enable flag, so
            // the switch and the section it controls always agree.
            collapsibleSwitchLayout.setChecked(mFireDetectInfo.trigger.lightAlarm.enable);
            collapsibleSwitchLayout.collapse(mFireDetectInfo.trigger.lightAlarm.enable);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();

        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The flag is flipped on the model before serializing, so the XML built in updateData
            // already carries the new value.
            mFireDetectInfo.trigger.lightAlarm.enable = !mFireDetectInfo.trigger.lightAlarm.enable;
            updateData();
        });
    }

    private void updateData() {
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(mFireDetectInfo);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                    updateUi();
                }

                @Override
                public void onTransferFailed(int error) {
                    // An error of -1001 shows the request_timeout toast and returns early, so
                    // saveFailed is not called for it.
                    if (error == -1001) {
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        } else {
            new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveSuccess();
                    updateUi();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected boolean isLightAlarm() {
        if (mFireDetectInfo != null) {
            return mFireDetectInfo.trigger.lightAlarm.enable;
        }
        return false;
    }
}
