/*
 * Minimal base for mall sections that keeps a root view and runs initView then initData from init;
 * both do nothing by default. The handler, command manager, device id, channel and device info are
 * never set in this class.
 */
package com.velleno.p6slite.mall.controller;

import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;

public class BaseMallController {
    public Handler mCmdHandler;
    public CmdManager mCmdManager;
    protected String mDid;
    protected int mChannel;
    protected View mRootView;
    protected DeviceInfo mDeviceInfo;

    public BaseMallController(View rootView) {
        mRootView = rootView;
    }

    public void init() {
        initView();
        initData();
    }

    protected void initView() {

    }

    protected void initData() {

    }

    protected <T extends View> T findViewById(int resId) {
        return mRootView.findViewById(resId);
    }

}
