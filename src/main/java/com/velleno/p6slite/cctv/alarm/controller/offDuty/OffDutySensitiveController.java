/*
 * Shows and edits the off-duty detection sensitivity in one arrow row, backed by the sensitivity
 * string of the shared off-duty config. The base class reads the value through getSensitive and
 * writes it through setSensitive. A new value is stored in the config, and the whole config is
 * serialized and sent by NVR transfer or by direct command, as isTransfer selects. The row text
 * refreshes only on a confirmed save, and a transfer timeout shows a toast instead of the failure
 * path.
 */
package com.velleno.p6slite.cctv.alarm.controller.offDuty;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

public class OffDutySensitiveController extends BaseSensitiveController {

    public OffDutySensitiveController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initData() {
        // The base setup runs before the label is filled, matching the motion sensitivity
        // controller.
        super.initData();
        updateUI();
    }

    private void updateUI() {
        if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
            // A root view that is not an ArrowView gets no label, but reads and saves still work.
            if (mRootView instanceof ArrowView) {
                ((ArrowView) mRootView).setValue(getSensitiveString(dataController.mOffDutyDetectUIDesignCfg.sensitivity));
            }
        }
    }

    @Override
    protected String getSensitive() {
        if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
            return dataController.mOffDutyDetectUIDesignCfg.sensitivity;
        }
        // Returns null when no off-duty config is loaded.
        return null;
    }

    @Override
    protected void setSensitive(String value) {
        if (dataController != null && dataController.mOffDutyDetectUIDesignCfg != null) {
            // The value is stored before serializing so the XML carries it, and it stays in the
            // config even if the save fails.
            dataController.mOffDutyDetectUIDesignCfg.sensitivity = value;
            // The dialog opens before either send path; the timeout branch below dismisses it
            // explicitly.
            showCommonDialog();
            String xml = PutXMLString.putOffDutyDetectUIDesignCfg(dataController.mOffDutyDetectUIDesignCfg);
            if (isTransfer) {
                // The transfer path uses the same resource path as the alarm controller's saves,
                // so both send the full config.
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        updateUI();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errCode) {
                        // -1001: transfer timed out
                        if (errCode == -1001) {
                            // On timeout (-1001) the dialog is closed and a toast shown;
                            // saveFailed() is not called for this code.
                            dismissCommonDialog();
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                // Without transfer, the same XML goes out through the direct off-duty config
                // command.
                new CmdOffDutyDetectUIDesignCfg(mCmdManager)
                        .putOffDutyDetectUIDesignCfg(mDid, mChannel, xml, new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                                // The label is redrawn from the stored sensitivity only after the
                                // device confirms.
                                updateUI();
                                saveSuccess();
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                                saveFailed();
                            }
                        });
            }

        }
    }
}
