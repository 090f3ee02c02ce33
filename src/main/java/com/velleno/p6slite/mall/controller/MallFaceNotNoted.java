/*
 * Adds one face to the device white list from the not-noted screen. The image is Base64-encoded
 * into the request XML. On success it shows a toast, sets the activity's isEdit flag and leaves
 * through onBackPressed; on failure or timeout it closes the dialog and shows a toast.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.mall.activity.face.FaceNotNotedActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.FaceWhiteInfo;
import com.velleno.p6slite.mall.model.RecentFaceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class MallFaceNotNoted extends BaseMallController {

    /**
     * Assigned only when the root view's context is a FaceNotNotedActivity; the add callbacks call
     * through it.
     */
    private FaceNotNotedActivity mActivity;
    protected Context mContext;

    public AlgoConfigInfo info;
    public AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;
    private String algoType;
    private int pageNum = 0;
    public final  String MALL_STATUS_INSTALLING_OTHER = "1003";
    public ArrayList<RecentFaceInfo.FaceInfo> notNotedList = new ArrayList<>();
    public ArrayList<RecentFaceInfo.FaceInfo> notNotedListCache = new ArrayList<>();
    public ArrayList<FaceWhiteInfo.FaceInfo> notedList = new ArrayList<>();
    public ArrayList<FaceWhiteInfo.FaceInfo> notedListCache = new ArrayList<>();
    private int whitePageNum = 0;
    public MallFaceNotNoted(View mRootView) {
        super(mRootView);

        mContext = mRootView.getContext();
        if (mContext instanceof FaceNotNotedActivity) {
            mActivity = (FaceNotNotedActivity) mContext;
            algoType = "ANIMAL";
            mCmdManager = mActivity.mCmdManager;
            mCmdHandler = mActivity.mCmdHandler;
            mDid = mActivity.mDid;
            mChannel = mActivity.mChannel;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView() {

    }


    public void putAlgoMallAddFaceToWhiteList(byte[] imageData,String feature,String featureName){
        // NO_WRAP leaves out line terminators, so the image stays on one line inside the XML.
        byte[] bytes = Base64.encode(imageData, Base64.NO_WRAP);
        String xml = PutXMLString.putAlgoMallAddFaceToWhiteList(new String(bytes),feature ,featureName);
        new CmdAlgoCustom(mCmdManager).putAlgoMallAddFaceToWhiteList(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                mActivity.showToast(R.string.save_ok);
                // Set before onBackPressed so that it is already true when the back handling runs.
                mActivity.isEdit = true;
                mActivity.onBackPressed();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                // The dialog is closed only on failure and timeout; on success the screen is left
                // instead.
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.operation_failed_try_again);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.operation_failed);
            }
        });
    }

}
