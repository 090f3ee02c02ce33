/*
 * Controls the sensitivity row of the cross-border settings. It shows the stored sensitivity as a
 * label and, when setSensitive is called with a new value, stores it in
 * dataController.mCrossBounderInfo and sends the whole config to the device. The transport is
 * chosen as in the other cross-border controllers: NVRTransfer when isTransfer is set, otherwise
 * CmdCrossBorderDetect with setCrossBorder for methodType 0 and setCrossBorderV1 for any other
 * value. Each successful save refreshes the label before saveSuccess runs.
 */
package com.velleno.p6slite.cctv.alarm.controller.cross;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.Locale;

public class CrossSensitiveController extends BaseSensitiveController {


    public CrossSensitiveController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initData() {
        // The base setup runs first, then the label is filled from the current config.
        super.initData();
        updateUI();
    }

    private void updateUI() {
        // The label is set only when the config exists and the root view is an ArrowView;
        // otherwise nothing changes.
        if (dataController != null && dataController.mCrossBounderInfo != null) {
            if (mRootView instanceof ArrowView) {
                ((ArrowView) mRootView).setValue(getSensitiveString(dataController.mCrossBounderInfo.getSensitivity()));
            }
        }
    }

    @Override
    protected String getSensitive() {
        // Returns null when the controller or its config is missing.
        if (dataController != null && dataController.mCrossBounderInfo != null) {
            return dataController.mCrossBounderInfo.getSensitivity();
        }
        return null;
    }

    @Override
    protected void setSensitive(String sensitive) {
        // Without a config there is nothing to change, and no dialog is shown.
        if (dataController == null || dataController.mCrossBounderInfo == null) {
            return;
        }
        // The new value goes into the shared config before the dialog and the request, so it stays
        // there even if the save fails.
        dataController.mCrossBounderInfo.setSensitivity(sensitive);
        showCommonDialog();
        String xmlInfo = PutXMLString.putCrossBorderNvrXML(dataController.mCrossBounderInfo);
        // The path is used only by NVRTransfer; methodType 0 gives the plain path, and any other
        // value gives the one with "1" inserted.
        String methodStr = methodType == 0 ? "/System/CrossBorderDetectUIDesignInfo" :
                String.format(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", 1));
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, methodStr, xmlInfo,
                    new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            updateUI();
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errCode) {
                            // Error -1001 closes the dialog and shows the timeout toast instead of
                            // going through saveFailed.
                            if (errCode == -1001) {
                                dismissCommonDialog();
                                showToast(R.string.request_timeout);
                            } else {
                                saveFailed();
                            }
                        }
                    });
            return;
        }
        // Direct command: methodType 0 uses setCrossBorder and any other value uses
        // setCrossBorderV1.
        if (methodType == 0) {
            new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, xmlInfo,
                    new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                            // The label is redrawn from the config before saveSuccess, so the row
                            // already shows the stored value once success is reported.
                            updateUI();
                            saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                            saveFailed();
                        }
                    });
        } else {
            new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel, xmlInfo,
                    new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                            updateUI();
                            saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                            saveFailed();
                        }
                    });
        }

    }
}
