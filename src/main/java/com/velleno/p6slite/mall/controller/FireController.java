/*
 * Drives the fire-detection settings screen. It reads the enable config and the fire-detect config
 * inside the getDeviceState callback, and toggles detection only through the enable config.
 * initData may request the polygon config, then requests the package info, shows the shared dialog
 * and calls getConfig. setAlgoEnable picks a progress dialog by switch state, then sends either
 * the polygon config or the enable config, and dismissDialog closes the matching dialog.
 */
package com.velleno.p6slite.mall.controller;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.fire.FireConfigActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFireDetectInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class FireController extends BaseMallController2 {
    private Dialog mCommonDialog;

    public FireController(BaseControllerModel baseControllerModel, View rootView) {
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
            if (!TextUtils.isEmpty(mDeviceInfo.fireList) && mDeviceInfo.fireList.contains("PeopleDetect"))
                getPolygonConfig();
        }
        getAlgoMallPkgInfo();
        showCommonDialog();
        getConfig();
    }

    @Override
    public void getConfig() {
        getDeviceState(() -> {
            // The enable config is read whatever the interface version, since setAlgoEnable and
            // the FLAME flag in getEnable both depend on it.
            getAlgoMallEnableConfig();
            getAlgoMallFireConfig();
        });
    }

    @Override
    protected boolean getEnable() {
        return algoMallEnableConfigInfo.FLAME;
    }

    @Override
    protected void setData(AlgoConfigInfo.DataBean data) {
        ((FireConfigActivity) mContext).data = data;
    }

    private void getAlgoMallFireConfig() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallFireDetect(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String sCmdResultXml, Intent pipeData) {
                dismissCommonDialog();
                // The parsed fire config is only stored; the switch is not synced from it here.
                algoMallFireDetectInfo = ModelConverter.convertXml(sCmdResultXml, AlgoMallFireDetectInfo.class);
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent pipeData) {
                // Status codes reach the listener only on non-V1 interfaces, and the dialog is
                // closed in either case.
                if (status != null && !interfaceV1) {
                    onSetStatusClickListener.onSetStatus(status.statusCode);
                }
                dismissCommonDialog();
                return super.onResponseStatus(status, pipeData);
            }
        });
    }

    @Override
    protected void dismissDialog() {
        // Closes the local dialog when setAlgoEnable showed it for a switched-off state; otherwise
        // it closes the shared one.
        if (!switchEnable.isChecked() && mCommonDialog != null) {
            mCommonDialog.dismiss();
        } else dismissCommonDialog();
    }

    public void setAlgoEnable() {
        // Only the enable config is required, so nothing is sent until it has loaded.
        if (algoMallEnableConfigInfo == null)
            return;
        if (!switchEnable.isChecked()) {
            if (mCommonDialog == null) {
                mCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                mCommonDialog.setContentView(R.layout.dialog_layout2);
                mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                mCommonDialog.setCancelable(true);
                mCommonDialog.setOwnerActivity(((FireConfigActivity) mContext));
            } else {
                mCommonDialog.setCancelable(true);
            }
            mCommonDialog.show();
        } else showCommonDialog();
        getDeviceState(() -> {
            // Enabling with people detection active sends only the polygon config; every other
            // case sends the enable config.
            if (peopleDetect && !switchEnable.isChecked()) {
                putPolygonConfig();
                return;
            }
            putAlgoMallEnableConfig();
        });
    }
}
