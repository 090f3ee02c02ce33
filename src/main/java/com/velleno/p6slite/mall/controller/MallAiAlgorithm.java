/*
 * Loads a device's AI algorithm data for the AI algorithm screen and passes the results to that
 * activity. On init it sends two requests in parallel: a pre-sale status query and an algorithm
 * info query. The pre-sale reply decides whether a promotional activity page is also fetched. The
 * algorithm info reply fills the screen. A separate device command reads the installed algorithm
 * package and feeds its type and version into the activity's upgrade check. All state lives in the
 * hosting activity; this controller only copies its command manager, handler and device id.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.interfaces.AlgoPayCallback;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallPkgInfo;
import com.velleno.p6slite.mall.model.DeviceActivityPage;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PreSaleStatusInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class MallAiAlgorithm extends  BaseMallController{

    private AiAlgorithmActivity mActivity;
    private Context mContext;
    /**
     * The command manager, handler, device id, channel and device info are filled only when the
     * view's context is an AiAlgorithmActivity; any other context leaves them unset.
     */
    public MallAiAlgorithm(View view) {
        super(view);
        mContext = mRootView.getContext();
        if(mContext instanceof AiAlgorithmActivity) {
            mActivity = (AiAlgorithmActivity) mContext;
            mCmdManager = mActivity.mCmdManager;
            mCmdHandler = mActivity.mCmdHandler;
            mDid = mActivity.mDid;
            mChannel = mActivity.mChannel;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }

    @Override
    protected void initView() {
        
    }

    @Override
    public void initData() {
        // The two requests run at the same time, and nothing orders their replies.
        getPreSaleStatus();
        getAiAlgo();
    }

    private void getPreSaleStatus() {
        AlgoApi.getPreSaleStatus(mActivity, mDid, new AlgoPayCallback() {

            @Override
            public void onSuccess(String msg) {
                if(!TextUtils.isEmpty(msg)){
                    PreSaleStatusInfo preSaleStatusInfo = EasyGson.fromJson(msg, PreSaleStatusInfo.class);
                    if(preSaleStatusInfo != null && preSaleStatusInfo.data != null
                            && preSaleStatusInfo.data.entries != null && preSaleStatusInfo.data.entries.size() > 0) {
                        // Each entry overwrites the stored status, so the last entry wins: with
                        // statuses 0 then 1, the device ends up with 1.
                        for(PreSaleStatusInfo.EntriesBean data: preSaleStatusInfo.data.entries) {
                            mDeviceInfo.setPreSaleStatus(data.status);
                        }
                    }
                }
                // This check runs even when the body is empty or unparsable, so it then uses
                // whatever status the device info already held.
                if(mDeviceInfo.preSaleStatus != 1) {
                    getDeviceActivityPage();
                }
            }

            // On failure the activity page is not requested at all.
            @Override
            public void onFailed(String msg) {
            }
        });
    }

    private void getDeviceActivityPage() {
        // Repeats the pre-sale check so that any caller skips the page when the status is 1, not
        // just the pre-sale callback.
        if(ObsHttp.isMallRootEmpty() || mDeviceInfo == null || mDeviceInfo.preSaleStatus == 1) return;
        AlgoApi.getDeviceActivityPage(mContext,mDid,mDeviceInfo.deviceType,mDeviceInfo.deviceSn,mDeviceInfo.chipID,
                1,new AlgoCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        if(!TextUtils.isEmpty(msg)){
                            DeviceActivityPage deviceActivityPage = EasyGson.fromJson(msg, DeviceActivityPage.class);
                            if(deviceActivityPage != null && deviceActivityPage.data != null
                                    && deviceActivityPage.data.autoAlgo != null) {
                                DeviceActivityPage.AutoAlgo autoAlgo = deviceActivityPage.data.autoAlgo;
                                // A dialog is shown only when the auto-algorithm block has at
                                // least one picture.
                                if(autoAlgo != null && autoAlgo.pictureDataList != null
                                        && autoAlgo.pictureDataList.size() >= 1) {
                                    mActivity.showActivityDialog(autoAlgo.pictureDataList, autoAlgo);
                                }
                            }
                        }
                    }

                });
    }

    public void getAiAlgo() {
        if(ObsHttp.isMallRootEmpty() || mDeviceInfo == null) return;
        // Removing the pending runnable before re-posting it leaves at most one delayed run queued
        // across repeated calls. Both reply callbacks cancel it again before closing the loading
        // dialog.
        mActivity.mHandler.removeCallbacks(mActivity.runnable);
        mActivity.showCommonDialog();
        mActivity.mHandler.postDelayed(mActivity.runnable, 15 * 1000);
        AlgoApi.getAiAlgo(mContext, mDid, mDeviceInfo.deviceType ,mDeviceInfo.chipID, new AlgoAddDeviceCallback() {
            @Override
            public boolean onFail(int errType, String msg) {
                mActivity.mHandler.removeCallbacks(mActivity.runnable);
                mActivity.dismissCommonDialog();
                // Error type 3155 closes the screen. The superclass result is returned in every
                // case.
                if(3155 == errType) {
                    mActivity.finish();
                }
                return super.onFail(errType, msg);
            }

            @Override
            public void onSuccess(String msg) {
                // The timer and dialog are cleared before parsing, so an empty or unparsable body
                // still dismisses the dialog. It simply leaves the view unchanged.
                mActivity.mHandler.removeCallbacks(mActivity.runnable);
                mActivity.dismissCommonDialog();
                if(!TextUtils.isEmpty(msg)){
                    AiAlgoInfo info = EasyGson.fromJson(msg, AiAlgoInfo.class);
                    if(info != null && info.data != null){
                        mActivity.setView(info);
                    }
                }
            }
        });
    }

    /**
     * Asks the device for its installed algorithm package, then drives the activity's upgrade-info
     * setup from the package type and version.
     */
    public void getAlgoMallPkgInfo() {
        CmdAlgoCustom cmdAlgo = new CmdAlgoCustom(mCmdManager);
        cmdAlgo.getAlgoMallPkgInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                AlgoMallPkgInfo algoMallPkgInfo = ModelConverter.convertXml(xml, AlgoMallPkgInfo.class);
                // Both type and version must be non-empty; otherwise the activity is left
                // untouched.
                if(algoMallPkgInfo != null && !TextUtils.isEmpty(algoMallPkgInfo.pkgType) && !TextUtils.isEmpty(algoMallPkgInfo.pkgVersion)){
                    mActivity.mAlgoType = algoMallPkgInfo.pkgType;
                    mActivity.currentVersion = algoMallPkgInfo.pkgVersion;
                    mActivity.initUpgradeInfo();
                }
                // Returns true even when parsing fails.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A status code of "3" does not abort. It falls back to the type "TUMBLE" and, if
                // present, to the version the activity already has from the device, then still
                // runs the upgrade setup.
                if(responsestatus != null && "3".equals(responsestatus.statusCode))
                {
                    if(!TextUtils.isEmpty(mActivity.deviceAlgoVersion)){
                        mActivity.currentVersion = mActivity.deviceAlgoVersion;
                    }
                    mActivity.mAlgoType = "TUMBLE";
                    mActivity.initUpgradeInfo();
                }
                return super.onResponseStatus(responsestatus, intent);
            }
        });

    }
}
