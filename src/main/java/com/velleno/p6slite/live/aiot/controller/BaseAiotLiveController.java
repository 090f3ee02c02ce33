/*
 * Base for the live-view controllers. Each one is built on a root view and copies the command
 * manager, handler, device id and monitor view from the hosting BaseAiotLiveActivity. It forwards
 * state queries and UI actions to that activity, including dialogs, toasts, preferences, audio,
 * recording, quality and auto-hide. When the root view's context is not a BaseAiotLiveActivity,
 * these fields stay null and each method guarded on mLiveActivity does nothing or returns a fixed
 * default. Subclasses override initView and initData and are started through init.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.DeviceInfo;

public class BaseAiotLiveController {
    protected View mRootView;
    protected Context mContext;
    protected BaseAiotLiveActivity mLiveActivity;
    public CmdManager mCmdManager;
    public Handler mCmdHandler;
    protected EasyAiotMonitorView mMonitorView;
    protected String mDid;
    protected DeviceInfo mDeviceInfo;

    /**
     * The activity's objects are copied once here as references, so a later reassignment of those
     * activity fields is not seen. Values read through mLiveActivity in the methods below are read
     * at call time.
     */
    public BaseAiotLiveController(View rootView) {
        mRootView = rootView;
        mContext = rootView.getContext();
        if (mContext instanceof BaseAiotLiveActivity) {
            mLiveActivity = (BaseAiotLiveActivity) mContext;
            mCmdManager = mLiveActivity.mCmdManager;
            mCmdHandler = mLiveActivity.mCmdHandler;
            mDid = mLiveActivity.mDid;
            mMonitorView = mLiveActivity.mMonitorView;
            // Device info is looked up by device id in the global FList.
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }

    /**
     * Views are bound before data is loaded, so initData and its callbacks can rely on them.
     */
    public void init() {
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    public boolean isAudioOpen() {
        if (null != mLiveActivity) {
            return mLiveActivity.isAudioOpen();
        }

        return false;
    }

    public void setAudioStateOpen(boolean open) {
        if (null != mLiveActivity) {
            mLiveActivity.setAudioStateOpen(open);
        }
    }


    /**
     * Searches only inside the controller's root view.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void showCommonDialog() {
        if (null != mLiveActivity) {
            mLiveActivity.showCommonDialog();
        }
    }

    public void showCommonDialog(boolean cancelable) {
        if (null != mLiveActivity) {
            mLiveActivity.showCommonDialog(cancelable);
        }
    }

    public void dismissCommonDialog() {
        if (null != mLiveActivity) {
            mLiveActivity.dismissCommonDialog();
        }
    }

    public void showToast(int toast) {
        if (null != mLiveActivity) {
            mLiveActivity.showToast(toast);
        }
    }

    public void showToast(String toast) {
        if (null != mLiveActivity) {
            mLiveActivity.showToast(toast);
        }
    }

    public String getSpString(String key) {
        if (null != mLiveActivity) {
            return mLiveActivity.getSpString(key);
        }

        return null;
    }

    public String getSpString(String key, String defValue) {
        if (null != mLiveActivity) {
            return mLiveActivity.getSpString(key, defValue);
        }

        return null;
    }

    public int getSpInt(String key) {
        if (null != mLiveActivity) {
            return mLiveActivity.getSpInt(key);
        }

        return 0;
    }

    public boolean getSpBoolean(String key) {
        if (null != mLiveActivity) {
            return mLiveActivity.getSpBoolean(key);
        }

        return false;
    }

    public void setCanJumpMain(boolean canJumpMain) {
        if (null != mLiveActivity) {
            mLiveActivity.setCanJumpMain(canJumpMain);
        }
    }

    public void setCanJumpMainByPause(boolean canJump) {
        if (null != mLiveActivity) {
            mLiveActivity.setCanJumpMainByPause(canJump);
        }
    }

    public boolean isPlay() {
        if (null != mLiveActivity) {
            return mLiveActivity.isPlay();
        }

        return false;
    }

    public boolean isSpeak() {
        if (null != mLiveActivity) {
            return mLiveActivity.isSpeak();
        }

        return false;
    }


    public void setSpeak(boolean speak) {
        if (null != mLiveActivity) {
            mLiveActivity.setSpeak(speak);
        }
    }

    public boolean isFullDuplex() {
        if (null != mLiveActivity) {
            return mLiveActivity.isFullDuplex();
        }

        return false;
    }

    /**
     * Returns 0 when there is no hosting activity.
     */
    public int getQuality() {
        if (null != mLiveActivity) {
            return mLiveActivity.getQuality();
        }

        return 0;
    }

    public void setQuality(int quality) {
        if (null != mLiveActivity) {
           mLiveActivity.setQuality(quality);
        }
    }


    public boolean isRecord() {
        if (null != mLiveActivity) {
            return mLiveActivity.isRecord();
        }
        return false;
    }

    public void startAutoHide() {
        if (null != mLiveActivity) {
            mLiveActivity.startAutoHide();
        }
    }

    public void stopAutoHide() {
        if (null != mLiveActivity) {
            mLiveActivity.stopAutoHide();
        }
    }

    public void onRelease() {

    }

    /**
     * A stored speed of 0 counts as unset and yields the default 9. For example, mPtzSpeed 0 gives
     * 9 and 5 gives 5.
     */
    public int getPtzSpeed() {
        if(null != mLiveActivity){
            return mLiveActivity.mPtzSpeed == 0 ? 9 : mLiveActivity.mPtzSpeed;
        }

        return 9;
    }

    /**
     * Writes straight into the activity's field, so every controller on the same activity sees the
     * new speed through getPtzSpeed.
     */
    public void setPtzSpeed(int speed) {
        if (null != mLiveActivity) {
            mLiveActivity.mPtzSpeed = speed;
        }
    }

    /**
     * Asks the activity when the context is one; otherwise it uses the monitor view's current
     * monitor.
     */
    protected Monitor getMonitor() {
        if (mContext instanceof BaseAiotLiveActivity) {
            return ((BaseAiotLiveActivity) mContext).getMonitor();
        }

        return mMonitorView.getCurMonitor();
    }

    public boolean checkPtzSupportOtherChannel(){
        if(null != mLiveActivity){
            return mLiveActivity.checkPtzSupportOtherChannel();
        }
        return false;
    }

}
