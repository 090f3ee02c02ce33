/*
 * Controls the pet detection algorithm screen on top of BaseMallController2, where the switch,
 * enable config and status fields live. On start it loads the polygon configuration and shows a
 * progress dialog. It then confirms the device state before fetching the configuration: the V1
 * interface also reads the enable configuration, and every path reads the pet identification
 * record. Tapping the main switch saves the opposite of its current state. With people detection
 * available, turning the feature on sends the polygon configuration instead. Otherwise V1 devices
 * send the enable configuration and other devices send the pet identification record.
 */
package com.velleno.p6slite.mall.controller;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.pet.PetConfigActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class PetController extends BaseMallController2 {
    /**
     * A plain dialog used only when turning the feature on; it is created lazily in
     * setPetIdentification and reused afterwards.
     */
    private Dialog mCommonDialog;

    public PetController(BaseControllerModel model, View parent) {
        super(model, parent);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        getPolygonConfig();
        // The dialog is shown before getConfig, so its callbacks can dismiss it.
        showCommonDialog();
        getConfig();
    }

    @Override
    public void getConfig() {
        getDeviceState(() -> {
            if (interfaceV1) {
                getAlgoMallEnableConfig();
            }
            getAlgoMallPetIdentify();
        });
    }

    @Override
    protected boolean getEnable() {
        // This controller's enabled state is read from the ANIMAL flag of the enable
        // configuration.
        return algoMallEnableConfigInfo.ANIMAL;
    }

    @Override
    protected void setData(AlgoConfigInfo.DataBean data) {
        ((PetConfigActivity) mContext).data = data;
    }

    private void getAlgoMallPetIdentify() {
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.getAlgoMallPetIdentify(mDid, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String result, Intent context) {
                // The dialog is closed before parsing, so it also closes when the reply cannot be
                // converted.
                dismissCommonDialog();
                algoMallPetIdentifyInfo = ModelConverter.convertXml(result, AlgoMallPetIdentifyInfo.class);
                // setEnable is called only when the device's enable flag differs from the switch;
                // a null result leaves the switch alone.
                if (algoMallPetIdentifyInfo != null && algoMallPetIdentifyInfo.enable != switchEnable.isChecked()) {
                    setEnable(algoMallPetIdentifyInfo.enable);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent it) {
                if (responseStatus != null) {
                    // The raw status code goes to the status listener before the base class
                    // handles the response.
                    onSetStatusClickListener.onSetStatus(responseStatus.statusCode);
                }
                dismissCommonDialog();
                return super.onResponseStatus(responseStatus, it);
            }

        });
    }

    @Override
    protected void dismissDialog() {
        // While the switch is off, an enable request is in progress and its dialog is
        // mCommonDialog, so that is the one closed.
        if (!switchEnable.isChecked() && mCommonDialog != null) {
            mCommonDialog.dismiss();
        } else {
            dismissCommonDialog();
        }
    }

    public void setPetIdentification() {
        // The V1 interface needs the enable configuration; other interfaces need the pet record
        // with its functionCfg. Without these nothing happens.
        if ((!interfaceV1 && (algoMallPetIdentifyInfo == null || algoMallPetIdentifyInfo.functionCfg == null))
                || (interfaceV1 && algoMallEnableConfigInfo == null)) {
            return;
        }
        if (!switchEnable.isChecked()) {
            // The dialog is built once, with the dialog_layout2 content and the activity as owner,
            // and only shown again on later calls.
            if (mCommonDialog == null) {
                mCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                mCommonDialog.setContentView(R.layout.dialog_layout2);
                Window window = mCommonDialog.getWindow();
                window.setBackgroundDrawableResource(R.color.cache);
                mCommonDialog.setCancelable(true);
                mCommonDialog.setOwnerActivity(((PetConfigActivity) mContext));
            } else {
                mCommonDialog.setCancelable(true);
            }
            mCommonDialog.show();
        } else {
            showCommonDialog();
        }
        getDeviceState(() -> {
            // Turning the feature on while people detection is available sends the polygon
            // configuration and skips the other two saves.
            if (peopleDetect && !switchEnable.isChecked()) {
                putPolygonConfig();
                return;
            }
            if (interfaceV1) {
                putAlgoMallEnableConfig();
            } else {
                putAlgoMallPetIdentify();
            }
        });
    }


    @Override
    protected void putConfig() {
        putAlgoMallPetIdentify();
    }

    private void putAlgoMallPetIdentify() {
        // The device gets the opposite of the switch. The switch is updated through setEnable only
        // after the save succeeds.
        algoMallPetIdentifyInfo.enable = !switchEnable.isChecked();
        String cfg = PutXMLString.putAlgoMallPetIdentifyInfo(algoMallPetIdentifyInfo);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.putAlgoMallPetIdentify(mDid, cfg, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent it) {
                dismissDialog();
                showToast(R.string.ptz_set_success);
                // The cached sub-process status is cleared before the state queries below refresh
                // it.
                algoMallAISubProcessStatusInfo = null;
                setEnable(algoMallPetIdentifyInfo.enable);
                updateOpen(algoMallPetIdentifyInfo.enable, algoType, orderAggreId);
                getAllAlgoState();
                getAlgoMallAISubProcessStatus();
                startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent it) {
                // The switch was never changed, so copying its state restores the value from
                // before the attempt.
                algoMallPetIdentifyInfo.enable = switchEnable.isChecked();
                dismissDialog();
                // Only status code "1001" gets the enable error dialog; a null status or any other
                // code goes to the generic failure handling.
                if (responseStatus == null || !"1001".equals(responseStatus.statusCode)) {
                    saveFailure(responseStatus);
                } else {
                    showEnableErrorDialog();
                }
            }
        });
    }
}
