/*
 * Base for controllers of a CCTV settings screen, each bound to a root view. The constructor
 * copies the device id, command manager and handler from the hosting CCTVSettingActivity and looks
 * up the device info. Subclasses override the two init hooks, look up views only inside the root
 * view, and can start a device deletion with the shared fields.
 */
package com.velleno.p6slite.cctv.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cctv.activity.CCTVSettingActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;

public class BaseCCTVSettingController {
    protected Context mContext;
    protected View mRootView;
    protected DeviceInfo mDeviceInfo;
    protected String mDid;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;

    public BaseCCTVSettingController(View rootView) {
        this.mRootView = rootView;
        mContext = rootView.getContext();
        // If the view's context is not a CCTVSettingActivity, the device id, device info, manager
        // and handler all stay null.
        if(mContext instanceof CCTVSettingActivity){
            CCTVSettingActivity activity = (CCTVSettingActivity) mContext;
            this.mDid = activity.mDid;
            this.mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            mCmdManager = activity.mCmdManager;
            mCmdHandler = activity.mCmdHandler;
        }
    }

    /**
     * Views are looked up first so that initData in subclasses can fill in fields that initView
     * assigned.
     */
    public void init(){
        initView();
        initData();
    }

    protected void initView() {

    }

    protected void initData() {

    }

    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void deleteDevice() {
        DeviceDelete deleteObj = new DeviceDelete(mContext, mDid, mCmdManager, mCmdHandler);
        deleteObj.startDelete();
    }
}
