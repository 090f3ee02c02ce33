/*
 * Drives one settings row that picks which targets the electronic fence detects, and saves the
 * choice to the device. updateUi reads the AI capability tree in dataController. Version 2 fences
 * open AlertingTargetActivity and show a summary of the enabled alarm targets. Older fences open a
 * selection dialog when both car and human are supported, show a fixed value when only one is, and
 * otherwise hide the row. setDetectionByPop writes a new detection string into the shared
 * mElectronicDenceUIDesignCfgInfo, turns it into XML and sends it. It sends through NVRTransfer or
 * a direct CmdElectronicDenceUIDesignCfg call, and refreshes the row on success.
 */
package com.velleno.p6slite.cctv.alarm.controller.electronic;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.alarm.AlertingTargetActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseDetectionController;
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

public class ElectronicDetectionController extends BaseDetectionController {
    public ElectronicDetectionController(BaseControllerModel baseControllerModel, View rootView, DataController dataController) {
        super(baseControllerModel, rootView, dataController);
    }

    @Override
    protected void updateUi() {
        // Nothing is wired up until the whole capability chain down to electronicFence exists, so
        // the row is left untouched while that data is absent.
        if(dataController == null || dataController.mAiCap == null || dataController.mAiCap.smartDetect == null || dataController.mAiCap.smartDetect.electronicFence == null){
            return;
        }
        // Version 2 fences set their targets on a separate screen. The config object goes along as
        // the "obj" extra, and 5000 is the request code the result comes back under.
        if(dataController.mAiCap.smartDetect.electronicFence.version == 2){
            mRootView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, AlertingTargetActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("channel",mChannel);
                intent.putExtra("methodType", methodType);
                intent.putExtra("isTransfer", isTransfer);
                intent.putExtra("obj",dataController.mElectronicDenceUIDesignCfgInfo);
                mContext.startActivityForResult(intent,5000);
            });
            // setValue casts mRootView to ArrowView without checking, so this guard keeps a plain
            // View from throwing ClassCastException.
            if(mRootView instanceof ArrowView){
                setValue();
            }
            return;
        }
        // Only when both car and human are supported is there a choice to make, so only then does
        // a click open the dialog, seeded with the current detectTarget string.
        if(dataController.mAiCap.smartDetect.electronicFence.detectTarget != null && dataController.mAiCap.smartDetect.electronicFence.detectTarget.car && dataController.mAiCap.smartDetect.electronicFence.detectTarget.human){
            mRootView.setOnClickListener(v -> showDetectionDialog(getDetection()));
            if(mRootView instanceof ArrowView){
                ((ArrowView) mRootView).setValue(parseDetection(getDetection()));
            }
        }else if(dataController.mAiCap.smartDetect.electronicFence.detectTarget != null && (dataController.mAiCap.smartDetect.electronicFence.detectTarget.car || dataController.mAiCap.smartDetect.electronicFence.detectTarget.human)){
            // Only one target type is supported, so the value is shown without a selection arrow
            if(mRootView instanceof ArrowView){
                ((ArrowView) mRootView).showRightArrowIcon(false);
                ((ArrowView) mRootView).setValue(parseDetection(getDetection()));
            }
        }else {
            // No target flagged, or detectTarget is missing: there is nothing to show or choose,
            // so the row is hidden.
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * For version 2 the labels of the nonzero alarmTarget flags are joined with "&" in the fixed
     * order Person, MotorVehicle, NonMotorVehicle. For example, person=1, motorVehicle=0,
     * nonMotorVehicle=2 gives "Person&NonMotorVehicle" in localized text, and all zeros give "".
     * The capability chain and the ArrowView cast are not checked here, so callers must make sure
     * both hold.
     */
    public void setValue(){
        if(dataController.mAiCap.smartDetect.electronicFence.version == 2){
            if(dataController.mElectronicDenceUIDesignCfgInfo != null && dataController.mElectronicDenceUIDesignCfgInfo.alarmTarget != null){
                StringBuilder value = new StringBuilder();
                if (dataController.mElectronicDenceUIDesignCfgInfo.alarmTarget.person != 0) {
                    value.append(mContext.getString(R.string.Person));
                }
                if (dataController.mElectronicDenceUIDesignCfgInfo.alarmTarget.motorVehicle != 0) {
                    // The separator is added only when text already exists, so the result never
                    // starts with "&".
                    if(value.toString().length() > 0){
                        value.append("&");
                    }
                    value.append(mContext.getString(R.string.MotorVehicle));
                }
                if (dataController.mElectronicDenceUIDesignCfgInfo.alarmTarget.nonMotorVehicle != 0) {
                    if(value.toString().length() > 0){
                        value.append("&");
                    }
                    value.append(mContext.getString(R.string.NonMotorVehicle));
                }

                ((ArrowView) mRootView).setValue(value.toString());
            }else {
                ((ArrowView) mRootView).setValue("");
            }
        }else {
            ((ArrowView) mRootView).setValue(parseDetection(getDetection()));
        }
    }

    @Override
    protected boolean isShowHumanAndCar() {
        // True only when the capability reports the combined human-and-car option.
        return dataController != null && dataController.mAiCap != null && dataController.mAiCap.smartDetect.electronicFence.detectTarget.humanAndcar;
    }

    @Override
    protected String getDetection() {
        // Returns null while the config object has not been loaded, and the row label is built
        // from this value.
        return (dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null) ? dataController.mElectronicDenceUIDesignCfgInfo.detectTarget : null;
    }

    @Override
    protected void setDetectionByPop(String detectionByPop) {
        if(dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null){
            // The value is stored in the shared config before the request goes out, so the XML
            // carries it and updateUi re-reads it on success. If the save fails, the object still
            // holds the new value.
            dataController.mElectronicDenceUIDesignCfgInfo.detectTarget = detectionByPop;
            // V1 XML is the default. Only the branches that check for version 2 replace it with
            // the V2 serialization.
            String sendXML = PutXMLString.putElectronicInfoXML(dataController.mElectronicDenceUIDesignCfgInfo);
            String url;
            // url is read only by the transfer branch. The direct-command branches let
            // CmdElectronicDenceUIDesignCfg pick the request.
            if (methodType == 0){
                if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2){
                    sendXML = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                    url = "/System/ElectronicDenceUIDesignCfgV2";
                }else {
                    url = "/System/ElectronicDenceUIDesignCfg";
                }
            } else {
                // This gives "/System/1/ElectronicDenceUIDesignCfg". The outer format has no
                // arguments and no '%' left to fill, so it returns its input unchanged.
                url = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", Integer.valueOf(1)));
            }

            if(isTransfer){
                NVRTransfer.put(mCmdManager, mDid, mChannel, url, sendXML, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        ElectronicDetectionController.this.saveSuccess();
                        // saveSuccess runs first here, then the row label is rebuilt from the
                        // updated config.
                        ElectronicDetectionController.this.updateUi();
                    }

                    @Override
                    public void onTransferFailed(int errorCode) {
                        // -1001: request timed out
                        if (errorCode == -1001) {
                            ElectronicDetectionController.this.dismissCommonDialog();
                            ElectronicDetectionController.this.showToast(R.string.request_timeout);
                        } else {
                            ElectronicDetectionController.this.saveFailed();
                        }
                    }
                });
            }else {
                if(methodType  == 0){
                    CmdSaveCallback cmdSaveCallback = new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicDetectionController.this.saveSuccess();
                            ElectronicDetectionController.this.updateUi();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicDetectionController.this.saveFailed();
                        }
                    };
                    // This uses sendXML as chosen above, which is already the V2 XML when the
                    // fence is version 2.
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, sendXML, cmdSaveCallback);
                }else {
                    CmdSaveCallback cmdSaveCallback = new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicDetectionController.this.saveSuccess();
                            ElectronicDetectionController.this.updateUi();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent cmdIntent) {
                            ElectronicDetectionController.this.saveFailed();
                        }
                    };
                    // The V2 XML is rebuilt here because sendXML still holds the V1 form on this
                    // path. MultiChannelCap decides whether the channel is sent with the request.
                    if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null && dataController.mAiCap.smartDetect.electronicFence.version == 2){
                        sendXML = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                        if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap){
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, sendXML, cmdSaveCallback);
                        }else {
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, sendXML, cmdSaveCallback);
                        }
                    }else {
                        // Older fences on this path always send the channel together with the V1
                        // XML.
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, sendXML, cmdSaveCallback);
                    }
                }
            }
        }
    }
}
