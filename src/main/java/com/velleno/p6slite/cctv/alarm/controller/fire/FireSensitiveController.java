/*
 * Runs the sensitivity row of the fire panel, showing a label for mFire.sensitivity from the
 * shared DataController on an ArrowView root. getSensitive and setSensitive are the overrides
 * through which BaseSensitiveController reads and changes the level. setSensitive writes the new
 * value into the model and then saves the whole fire config, using the same transfer-or-command
 * choice as the panel. The label is refreshed from the model when a save succeeds.
 */
package com.velleno.p6slite.cctv.alarm.controller.fire;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

public class FireSensitiveController extends BaseSensitiveController {

    public FireSensitiveController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);

    }

    @Override
    protected void initData() {
        super.initData();
        updateUI();
    }

    /**
     * Does nothing unless the model is loaded and the root view is an ArrowView, since setValue
     * exists only on ArrowView.
     */
    private void updateUI() {
        if (dataController != null && dataController.mFire != null && mRootView instanceof ArrowView) {
            ((ArrowView) mRootView).setValue(getSensitiveString(dataController.mFire.sensitivity));
        }
    }

    @Override
    protected String getSensitive() {
        // Returns null when the model is not loaded, so the base class sees no current level.
        if (dataController != null && dataController.mFire != null){
            return dataController.mFire.sensitivity;
        }
        return null;
    }

    /**
     * The model is changed before the save is attempted. The label is only redrawn on success, so
     * after a failure the row still shows the previous text while mFire holds the new value.
     */
    @Override
    protected void setSensitive(String sensitive) {
        if (dataController != null && dataController.mFire != null){
            dataController.mFire.sensitivity = sensitive;
            showCommonDialog();
            String xml = PutXMLString.getFireDetectXml(dataController.mFire);
            if (isTransfer){
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo",
                        xml, new TransferPutCallback(mCmdHandler) {
                            @Override
                            public void onTransferSuccess(Intent data) {
                                updateUI();
                                saveSuccess();
                            }

                            @Override
                            public void onTransferFailed(int errorCode) {
                                // -1001 is handled as a timeout and closes the dialog with a
                                // toast; any other code goes to saveFailed.
                                if (errorCode == -1001){
                                    dismissCommonDialog();
                                    showToast(R.string.request_timeout);
                                }else {
                                    saveFailed();
                                }
                            }
                        });
            }else {
                new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent data) {
                        // This path calls saveSuccess before updateUI, while the transfer path
                        // above does the reverse.
                        saveSuccess();
                        updateUI();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent data) {
                        saveFailed();
                    }
                });
            }
        }
    }
}
