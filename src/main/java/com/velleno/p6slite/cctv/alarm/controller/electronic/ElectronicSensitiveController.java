/*
 * Drives the electronic fence sensitivity row and saves changes to the device. initData fills the
 * row from the sensitivity in the shared mElectronicDenceUIDesignCfgInfo. setSensitive stores a
 * new value, opens the progress dialog and serializes the config, using the V2 form when the fence
 * capability is version 2. It then sends through NVRTransfer or a CmdElectronicDenceUIDesignCfg
 * call, chosen by isTransfer, methodType, the fence version and MultiChannelCap. On success the
 * row is refreshed before saveSuccess runs. Failures call saveFailed, except a -1001 transfer
 * error, which closes the dialog and shows a timeout toast.
 */
package com.velleno.p6slite.cctv.alarm.controller.electronic;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.controller.BaseSensitiveController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.Locale;

public class ElectronicSensitiveController extends BaseSensitiveController {
    public ElectronicSensitiveController(BaseControllerModel baseControllerModel, View rootView, DataController dataController) {
        super(baseControllerModel, rootView, dataController);
    }

    @Override
    protected void initData() {
        super.initData();

        // The label is filled only after the base initialization has run.
        updateUI();
    }

    private void updateUI(){
        // Without a loaded config there is no sensitivity to show, so the label keeps its current
        // text.
        if(dataController == null || dataController.mElectronicDenceUIDesignCfgInfo == null){
            return;
        }
        // The raw sensitivity string is turned into display text by getSensitiveString before it
        // is shown.
        if(mRootView instanceof ArrowView){
            ((ArrowView) mRootView).setValue(getSensitiveString(dataController.mElectronicDenceUIDesignCfgInfo.sensitivity));
        }
    }

    @Override
    protected String getSensitive() {
        // Returns null while the config has not been loaded.
        return (dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null) ? dataController.mElectronicDenceUIDesignCfgInfo.sensitivity : null;
    }

    @Override
    protected void setSensitive(String sensitivity) {
        if(dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null){
            // The value is stored in the shared config before sending, so updateUI shows it after
            // a save. It stays there even if the save fails.
            dataController.mElectronicDenceUIDesignCfgInfo.sensitivity = sensitivity;
            // In this class the dialog is closed directly only in the timeout branch. Every other
            // outcome goes through saveSuccess or saveFailed.
            showCommonDialog();
            String sendXML = PutXMLString.putElectronicInfoXML(dataController.mElectronicDenceUIDesignCfgInfo);
            String url;
            // methodType 0 uses the plain system path and adds the V2 suffix for version 2 fences.
            // Any other methodType uses the path with the "1" segment. Only the transfer branch
            // uses url.
            if (methodType == 0){
                if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2){
                    sendXML = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                    url = "/System/ElectronicDenceUIDesignCfgV2";
                }else {
                    url = "/System/ElectronicDenceUIDesignCfg";
                }
            } else {
                // This gives "/System/1/ElectronicDenceUIDesignCfg". The outer format call gets no
                // arguments and returns the string as is.
                url = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", Integer.valueOf(1)));
            }

            if(isTransfer){
                NVRTransfer.put(mCmdManager, mDid, mChannel, url, sendXML, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent cmdIntent) {
                        // The label is refreshed before saveSuccess runs, on both the transfer and
                        // the direct success paths.
                        ElectronicSensitiveController.this.updateUI();
                        ElectronicSensitiveController.this.saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        // -1001: request timed out
                        if (errorCode == -1001) {
                            ElectronicSensitiveController.this.dismissCommonDialog();
                            ElectronicSensitiveController.this.showToast(R.string.request_timeout);
                        } else {
                            ElectronicSensitiveController.this.saveFailed();
                        }
                    }
                });
            }else {
                if (methodType == 0){
                    CmdSaveCallback saveCallback = new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicSensitiveController.this.updateUI();
                            ElectronicSensitiveController.this.saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicSensitiveController.this.saveFailed();
                        }
                    };

                    // sendXML already holds the V2 XML here, because the url selection above
                    // re-serialized it for version 2. MultiChannelCap picks the call that carries
                    // the channel.
                    if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2){
                        if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap){
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, sendXML, saveCallback);
                        }else {
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, sendXML, saveCallback);
                        }
                    }else {
                        // Pre-V2 fences with methodType 0 use the plain call, which takes no
                        // channel.
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, sendXML, saveCallback);
                    }
                }else {
                    CmdSaveCallback saveCallback = new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicSensitiveController.this.updateUI();
                            ElectronicSensitiveController.this.saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicSensitiveController.this.saveFailed();
                        }
                    };
                    // On this path sendXML is still the V1 form, so a version 2 fence gets the V2
                    // serialization here before sending.
                    if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2){
                        sendXML = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                        if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap){
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, sendXML, saveCallback);
                        }else {
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, sendXML, saveCallback);
                        }
                    }else {
                        // Older fences with a nonzero methodType send the channel together with
                        // the V1 XML.
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, sendXML, saveCallback);
                    }
                }
            }
        }
    }
}
