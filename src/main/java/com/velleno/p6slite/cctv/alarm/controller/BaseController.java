/*
 * Base for alarm-settings controllers, each driving one view subtree. The constructor copies the
 * command handler, command manager, activity and device id out of the model, then looks up that
 * device's DeviceInfo from FList. init runs initView before initData. Subclasses find widgets
 * under the root view and use the dialog and toast helpers, which act only when the context is a
 * BaseActivity.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;

public abstract class BaseController {

    protected View mRootView;
    protected Handler mCmdHandler;
    protected CmdManager mCmdManager;
    protected Activity mContext;
    protected String mDid;
    protected BaseControllerModel model;
    protected DeviceInfo mDeviceInfo;

    /**
     * Channel defaults to 1 and method type to METHOD_TYPE_NORMAL until the setters below change
     * them.
     */
    protected int mChannel = 1;
    protected int methodType = METHOD_TYPE_NORMAL;

    public static final int METHOD_TYPE_NORMAL = 0;//常规
    public static final int METHOD_TYPE_V1 = 1;

    /**
     * 是否透传设置
     */
    protected boolean isTransfer = false;

    public BaseController(BaseControllerModel model, View rootView) {
        this.model = model;
        mRootView = rootView;
        mCmdHandler = model.mCmdHandler;
        mCmdManager = model.mCmdManager;
        mContext = model.mContext;
        mDid = model.mDid;
        // Runs after mDid is set, because the lookup uses it.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
    }

    /**
     * Call after construction; initView runs first so views exist when initData fills them.
     */
    public void init() {
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected <T extends View> T findViewById(int id) {
        // Searches only inside mRootView, not the whole activity.
        return mRootView.findViewById(id);
    }

    public void showCommonDialog() {
        // Does nothing if the context is not a BaseActivity; the toast helpers below follow the
        // same rule.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showCommonDialog();
        }
    }

    public void dismissCommonDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissCommonDialog();
        }
    }

    public void showToast(String msg) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showToast(msg);
        }
    }

    public void showToast(int resId) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showToast(resId);
        }
    }

    /**
     * Ends a save by closing the common dialog and then showing the shared success string;
     * saveFailed does the same with the failure string.
     */
    protected void saveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void saveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    public void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public void setIsTransfer(boolean isTransfer) {
        this.isTransfer = isTransfer;
    }
}
