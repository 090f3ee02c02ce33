package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class FireCCTVAlarmOutActivity extends BaseCCTVAlarmOutActivity {

    /**
     * Config read from the "obj" extra; its trigger.alarmOut.enable is the one flag this screen
     * edits.
     */
    protected FireDetectInfo mElectronicDenceUIDesignCfgInfo;

    @Override
    protected void clickSwitch() {
        // Assumes initData found a config. The flag is flipped before saving so the XML built in
        // updateData carries the new value.
        mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable = !mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable;
        updateData();
    }

    @Override
    protected void initData() {
        mElectronicDenceUIDesignCfgInfo = (FireDetectInfo) getIntent().getSerializableExtra("obj");
        // The channel defaults to 1 when the extra is missing. In this class it is used only by
        // the transfer path.
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        // When true, saves go through the transfer relay instead of the direct command.
        isTransfer = getIntent().getBooleanExtra("isTransfer",false);
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mElectronicDenceUIDesignCfgInfo != null){
            collapsibleSwitchLayout.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable);
            collapsibleSwitchLayout.collapse(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable);
        }

    }
    @Override
    protected boolean isAlarmOut() {
        if (mElectronicDenceUIDesignCfgInfo != null){
            return mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable;
        }
        return false;
    }

    private void updateData() {
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(mElectronicDenceUIDesignCfgInfo);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                    updateUi();
                }
                @Override
                public void onTransferFailed(int code) {
                    // Code -1001 is treated as a timeout and gets its own message; every other
                    // code gives the generic failure.
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
            // Returning here keeps the direct command from also being sent after the relayed put.
            return;
        }
        new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS object, Intent intent) {
                saveSuccess();
                updateUi();
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS object, Intent intent) {
                saveFailed();
            }
        });
    }
}
