/*
 * Handles the vehicle statistics sensitivity row by giving the base sensitivity controller read
 * and write access to the CarFlowInfo sensitivity. A new choice is stored in the shared
 * CarFlowInfo, and the whole object is serialized to XML. It is saved through NVRTransfer or
 * CmdCarFlow depending on transfer mode, and the arrow label is refreshed after a successful save.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

public class CarFlowSensitiveController extends BaseSensitiveController {
    public CarFlowSensitiveController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initData() {
        super.initData();
        updateUI();
    }

    /**
     * The label is set only when data is loaded and the root view is an ArrowView;
     * getSensitiveString turns the stored sensitivity string into display text.
     */
    private void updateUI() {
        if (dataController != null && dataController.mCarFlowInfo != null && mRootView instanceof ArrowView) {
            ((ArrowView) mRootView).setValue(getSensitiveString(dataController.mCarFlowInfo.sensitivity));
        }
    }

    @Override
    protected String getSensitive() {
        // Returns null when no CarFlowInfo is loaded.
        if (dataController != null && dataController.mCarFlowInfo != null) {
            return dataController.mCarFlowInfo.sensitivity;
        }
        return null;
    }

    @Override
    protected void setSensitive(String sensitivity) {
        if (dataController != null && dataController.mCarFlowInfo != null) {
            dataController.mCarFlowInfo.sensitivity = sensitivity;
            showCommonDialog();

            // The full CarFlowInfo is sent with the same XML builder and transfer path as
            // CarFlowController, so any other changed fields go out too.
            String xml = PutXMLString.getCarFlowXml(dataController.mCarFlowInfo);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        updateUI();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int i) {
                        saveFailed();
                    }
                });
            } else {
                CmdCarFlow cmdGetCarFlowInfo = new CmdCarFlow(mCmdManager);
                cmdGetCarFlowInfo.setCarFLowInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        updateUI();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                        saveFailed();
                    }
                });
            }
        }
    }
}
