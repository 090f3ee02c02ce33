/*
 * Light alarm screen for the CarFlowInfo received in the "obj" extra. The base class handles the
 * shared light mode and duration, and this class toggles the object's Trigger.LightAlarm.Enable. A
 * switch tap flips the flag and sends the whole object as XML. With isTransfer set it goes over
 * NVR transfer to "/System/TrafficStatisticsUIDesignCfg", and otherwise through CmdCarFlow. All
 * four result callbacks close the progress dialog before reporting the outcome. isLightAlarm
 * returns the flag to the caller when the screen closes.
 */
package com.velleno.p6slite.cctv.alarm.activity.light;

import android.content.Intent;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

/**
 * 车流量统计的灯光报警设置页面
 */
public class CarFlowLightActivity extends BaseCCTVLightActivity {
    private CarFlowInfo mCarFlowInfo;

    @Override
    protected void initData() {
        // Called by setUpView before the light warning request. A missing extra leaves
        // mCarFlowInfo null, and updateUi then skips the switch.
        mCarFlowInfo = (CarFlowInfo) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if (mCarFlowInfo != null) {
            collapsibleSwitchLayout.setChecked(mCarFlowInfo.Trigger.LightAlarm.Enable);
            // setChecked and collapse take the same flag, so the switch and the section it
            // controls match.
            collapsibleSwitchLayout.collapse(mCarFlowInfo.Trigger.LightAlarm.Enable);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            // The flag changes before updateData so the XML it builds includes the new value.
            mCarFlowInfo.Trigger.LightAlarm.Enable = !mCarFlowInfo.Trigger.LightAlarm.Enable;
            updateData();
        });
    }

    private void updateData() {
        // Returns before showing the progress dialog when there is no object to serialize.
        if (mCarFlowInfo == null) return;
        showCommonDialog();
        String xml = PutXMLString.getCarFlowXml(mCarFlowInfo);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    // The dialog is closed first, then the rows and switch are redrawn from the
                    // saved state.
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // Every transfer error code is handled the same way here, with no separate
                    // timeout toast.
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        } else {
            new CmdCarFlow(mCmdManager).setCarFLowInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS retStatus, Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS retStatus, Intent intent) {
                    // The base callback's failure handling runs before the dialog is closed and
                    // saveFailed is shown.
                    super.onSaveFailure(retStatus, intent);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected boolean isLightAlarm() {
        // False when no CarFlowInfo was passed, so clickLeft always has a value for "isLight".
        return mCarFlowInfo != null ? mCarFlowInfo.Trigger.LightAlarm.Enable : false;
    }
}
