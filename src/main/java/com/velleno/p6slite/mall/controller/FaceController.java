/*
 * Drives the face-recognition settings screen of a device. It reads the algorithm config through
 * command callbacks, keeps the enable switch in step with it and writes a toggled value back.
 * initData may request the polygon config, then shows the shared progress dialog and calls
 * getConfig, whose reads run inside the getDeviceState callback. setPetIdentification is the write
 * entry: it picks a progress dialog by switch state, then sends the polygon config, the V1 enable
 * config or the full face-recognition XML, and dismissDialog later closes the matching dialog.
 */
package com.velleno.p6slite.mall.controller;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.face.FaceConfigActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class FaceController extends BaseMallController2 {
    /**
     * Cancelable dialog created lazily by setPetIdentification when the switch is off;
     * dismissDialog closes it instead of the shared dialog in that same case.
     */
    private Dialog mCommonDialog;

    public FaceController(BaseControllerModel baseControllerModel, View rootView) {
        super(baseControllerModel, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        if (interfaceV1) {
            // The polygon config is requested only on V1 interfaces whose device face list names
            // PeopleDetect; a null or empty list skips it.
            if (!TextUtils.isEmpty(mDeviceInfo.faceList) && mDeviceInfo.faceList.contains("PeopleDetect"))
                getPolygonConfig();
        }
        showCommonDialog();
        getConfig();
    }

    @Override
    public void getConfig() {
        getDeviceState(() -> {
            // V1 interfaces also need the enable config, because getEnable reads its FACE flag.
            if (interfaceV1) getAlgoMallEnableConfig();
            getAlgoMallFaceConfig();
        });
    }

    @Override
    protected boolean getEnable() {
        return algoMallEnableConfigInfo.FACE;
    }

    @Override
    protected void setData(AlgoConfigInfo.DataBean data) {
        ((FaceConfigActivity) mContext).data = data;
    }

    private void getAlgoMallFaceConfig() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallFaceRecognition(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String sCmdResultXml, Intent pipeData) {
                dismissCommonDialog();
                algoMallFaceRecognitionInfo = ModelConverter.convertXml(sCmdResultXml, AlgoMallFaceRecognitionInfo.class);
                // A null parse leaves the switch alone, and setEnable runs only when the parsed
                // flag differs from the switch.
                if (algoMallFaceRecognitionInfo != null) {
                    if (algoMallFaceRecognitionInfo.enable != switchEnable.isChecked()) {
                        setEnable(algoMallFaceRecognitionInfo.enable);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent pipeData) {
                // A non-null status code is forwarded to the listener before the dialog is closed
                // and the default handling runs.
                if (status != null) {
                    onSetStatusClickListener.onSetStatus(status.statusCode);
                }
                dismissCommonDialog();
                return super.onResponseStatus(status, pipeData);
            }
        });
    }

    @Override
    protected void dismissDialog() {
        // This matches the choice in setPetIdentification: with the switch off the lazily made
        // dialog was shown, otherwise the shared one; if mCommonDialog was never made, the shared
        // one is closed.
        if (!switchEnable.isChecked() && mCommonDialog != null) {
            mCommonDialog.dismiss();
        } else dismissCommonDialog();
    }

    public void setPetIdentification() {
        // Nothing is sent until the needed config has loaded: non-V1 needs the face info with both
        // track configs, and V1 needs the enable config.
        if ((!interfaceV1 && (algoMallFaceRecognitionInfo == null || algoMallFaceRecognitionInfo.fellowTrackCfg == null || algoMallFaceRecognitionInfo.strangerTrackCfg == null))
                || (interfaceV1 && algoMallEnableConfigInfo == null))
            return;
        if (!switchEnable.isChecked()) {
            if (mCommonDialog == null) {
                mCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                mCommonDialog.setContentView(R.layout.dialog_layout2);
                mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                mCommonDialog.setCancelable(true);
                mCommonDialog.setOwnerActivity(((FaceConfigActivity) mContext));
            } else {
                mCommonDialog.setCancelable(true);
            }
            mCommonDialog.show();
        } else showCommonDialog();
        getDeviceState(() -> {
            // On V1 with people detection active, turning the switch on sends only the polygon
            // config; every other V1 case sends the enable config, and non-V1 always sends the
            // face XML.
            if (interfaceV1) {
                if (peopleDetect && !switchEnable.isChecked()) {
                    putPolygonConfig();
                    return;
                }
                putAlgoMallEnableConfig();
            } else {
                putAlgoMallPetIdentify();
            }
        });
    }

    private void putAlgoMallPetIdentify() {
        // The switch is read as the old value, so the request asks for the opposite; for example,
        // an unchecked switch sends enable=true.
        algoMallFaceRecognitionInfo.enable = !switchEnable.isChecked();
        String xml = PutXMLString.putAlgoMallFaceRecognitionInfo(algoMallFaceRecognitionInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFaceRecognitionInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent pipeData) {
                // dismissDialog runs before setEnable, so it still sees the switch state that
                // chose the dialog.
                dismissDialog();
                showToast(R.string.ptz_set_success);
                algoMallAISubProcessStatusInfo = null;
                setEnable(algoMallFaceRecognitionInfo.enable);
                getAllAlgoState();
                getAlgoMallAISubProcessStatus();
                startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent pipeData) {
                // This restores the flag to the unchanged switch state. Status code 1001 gets the
                // enable-error dialog, and any other code or a null status goes to saveFailure.
                algoMallFaceRecognitionInfo.enable = switchEnable.isChecked();
                dismissDialog();
                if (responseStatus != null && "1001".equals(responseStatus.statusCode)) {
                    showEnableErrorDialog();
                } else {
                    saveFailure(responseStatus);
                }
            }
        });
    }
}
