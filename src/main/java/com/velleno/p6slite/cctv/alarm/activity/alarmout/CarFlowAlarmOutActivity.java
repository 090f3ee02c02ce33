/*
 * Lets the user turn the alarm-output trigger of a car-flow config on or off and saves the change
 * to the device. initData takes the config from the launching Intent. clickSwitch flips the enable
 * flag, then updateData turns the config into XML and sends it. The request goes through
 * NVRTransfer to a fixed path when isTransfer is set, or as a direct CmdCarFlow command otherwise.
 * Both callbacks close the progress dialog, and only a successful save redraws the switch before
 * reporting.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarmout;

import android.content.Intent;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class CarFlowAlarmOutActivity extends BaseCCTVAlarmOutActivity{
    protected CarFlowInfo mCarFlowInfo;
    @Override
    protected void clickSwitch() {
        // With no config there is nothing to toggle or save, so the click does nothing.
        if (mCarFlowInfo == null) return;
        // The flag changes in place before the request is built, because updateData serializes
        // this same object.
        mCarFlowInfo.Trigger.AlarmOut.Enable=!mCarFlowInfo.Trigger.AlarmOut.Enable;
        updateData();
    }

    @Override
    protected void initData() {
        // Stays null if the Intent has no "obj" extra, so every method here checks for null before
        // using it.
        mCarFlowInfo = (CarFlowInfo) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        super.updateUi();
        if(mCarFlowInfo != null) {
            collapsibleSwitchLayout.setChecked(mCarFlowInfo.Trigger.AlarmOut.Enable);
            // collapse gets the same flag as setChecked, so the switch's expanded state always
            // matches whether alarm output is enabled.
            collapsibleSwitchLayout.collapse(mCarFlowInfo.Trigger.AlarmOut.Enable);
        }
    }

    @Override
    protected boolean isAlarmOut() {
        if (mCarFlowInfo != null) {
            return mCarFlowInfo.Trigger.AlarmOut.Enable;
        }
        return false;
    }

    private void updateData() {
        if (mCarFlowInfo != null) {
            showCommonDialog();
            String xml = PutXMLString.getCarFlowXml(mCarFlowInfo);
            // isTransfer picks the route: forwarding addresses mDid and mChannel under the path,
            // while the direct command sends only mDid and the XML.
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        dismissCommonDialog();
                        // The switch is redrawn from the saved flag before success is reported.
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int requestCode) {
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            } else {
                new CmdCarFlow(mCmdManager).setCarFLowInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS ResponseStatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS ResponseStatus, Intent intent) {
                        // The base failure handling runs first, then the dialog closes and the
                        // failure is reported; the switch is not redrawn here.
                        super.onSaveFailure(ResponseStatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        }
    }
}
