/*
 * Handles the sensitivity row of the passenger-flow panel by reading and writing sensitivity in
 * the shared dataController.mPassengerFlowInfo. getSensitive and setSensitive override the base
 * controller's hooks. setSensitive stores the value, saves the whole passenger-flow config to the
 * device, and refreshes the row's label on success.
 */
package com.velleno.p6slite.cctv.alarm.controller.passenger;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

public class PassengerSensitiveController extends BaseSensitiveController {

    public PassengerSensitiveController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initData() {
        super.initData();
        updateUI();
    }

    /**
     * The label is shown only when the root view is an ArrowView; any other root view gets no
     * update.
     */
    private void updateUI() {
        if (dataController == null || dataController.mPassengerFlowInfo == null) {
            return;
        }
        if (mRootView instanceof ArrowView) {
            ArrowView sensitiveView = (ArrowView) mRootView;
            sensitiveView.setValue(getSensitiveString(dataController.mPassengerFlowInfo.sensitivity));
        }
    }

    /**
     * Returns null when no passenger-flow data is loaded.
     */
    @Override
    protected String getSensitive() {
        if (dataController == null || dataController.mPassengerFlowInfo == null) {
            return null;
        }
        return dataController.mPassengerFlowInfo.sensitivity;
    }

    @Override
    protected void setSensitive(String val) {
        if (dataController == null || dataController.mPassengerFlowInfo == null) {
            return;
        }
        // The new value is written to the shared data before the request is sent, whatever the
        // outcome of the save.
        dataController.mPassengerFlowInfo.sensitivity = val;
        showCommonDialog();
        // The XML comes from the legacy builder getPassengerFlowXml, called with false.
        String putXML = PutXMLString.getPassengerFlowXml(dataController.mPassengerFlowInfo, false);
        // Transfer error -1001 dismisses the dialog and shows a timeout toast in place of
        // saveFailed. On both routes, the label is refreshed only after a successful save.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PassengerFlowStatisticsUIDesignCfg", putXML, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    updateUI();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    if (errorCode == -1001) {
                        dismissCommonDialog();//隐藏弹窗
                        showToast(R.string.request_timeout);//Token 已超时
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdPassengerFlowStatistics(mCmdManager).setPassengerFlowStatisticsUIDesignCfg(mDid, putXML, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    updateUI();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    saveFailed();
                }
            });
        }
    }
}
