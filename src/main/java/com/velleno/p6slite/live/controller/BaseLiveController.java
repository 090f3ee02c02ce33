/*
 * Base class for the live-screen controllers, each bound to one part of the view tree. The
 * constructor copies the command manager, handler, device id, channel, monitor and AOV flag from
 * the hosting LiveActivity and looks up the DeviceInfo for that id; if the context is not a
 * LiveActivity these stay null or zero. Callers must call init() after construction, which runs
 * initView and then initData, the hooks subclasses override. Most other methods forward to the
 * activity and return a fixed default when there is none.
 */
package com.velleno.p6slite.live.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.model.DeviceInfo;

/**
 * 直播界面控制器基类
 */
public class BaseLiveController {
    protected Context mContext;
    protected LiveActivity mLiveActivity;
    protected View mRootView;

    public CmdManager mCmdManager;
    public Handler mCmdHandler;

    protected String mDid;
    protected int mChannel;
    protected Monitor mMonitor;

    protected DeviceInfo mDeviceInfo;
    // 默认为0，取自LiveActivity
    public int isSupportAOVPopWindow =0;

    public BaseLiveController(View rootView) {
        mRootView = rootView;
        mContext = rootView.getContext();
        // The check only passes when the root view's context is the activity itself; a wrapped
        // context fails it and leaves every forwarding method on its fallback path.
        if (mContext instanceof LiveActivity) {
            mLiveActivity = (LiveActivity) mContext;
            mCmdManager = mLiveActivity.mCmdManager;
            mCmdHandler = mLiveActivity.mCmdHandler;
            mDid = mLiveActivity.mDid;
            // Channel and monitor are copied once here; getChannel and getMonitor read them again
            // from the activity on each call.
            mChannel = mLiveActivity.getChannel();
            mMonitor = mLiveActivity.getMonitor();
            isSupportAOVPopWindow =mLiveActivity.isSupportAOVPopWindow;
            // Runs after mDid is assigned because the lookup is keyed by it.
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }

    public void init() {
        // Views are found before initData so the data step can attach listeners to them.
        initView();
        initData();
    }

    /**
     * Searches only the subtree under the root view given to the constructor; the generic return
     * saves casts at the call sites.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void initView() {

    }

    protected void initData() {

    }

    public void onRelease() {

    }

    public void showCommonDialog() {
        if (mLiveActivity != null) {
            mLiveActivity.showCommonDialog();
        }
    }

    public void showCommonDialog(boolean canCanceled) {
        if (mLiveActivity != null) {
            mLiveActivity.showCommonDialog(canCanceled);
        }
    }

    public void dismissCommonDialog() {
        if (mLiveActivity != null) {
            mLiveActivity.dismissCommonDialog();
        }
    }

    public void showToast(int msg) {
        if (mLiveActivity != null) {
            mLiveActivity.showToast(msg);
        }
    }

    public void showToast(String msg) {
        if (mLiveActivity != null) {
            mLiveActivity.showToast(msg);
        }
    }

    public String getSpString(String key) {
        if (mLiveActivity != null) {
            return mLiveActivity.getSpString(key);
        }
        return null;
    }

    public String getSpString(String key, String defVal) {
        if (mLiveActivity != null) {
            return mLiveActivity.getSpString(key, defVal);
        }
        return null;
    }

    public int getSpInt(String key) {
        if (mLiveActivity != null) {
            return mLiveActivity.getSpInt(key);
        }
        return 0;
    }

    public boolean getSpBoolean(String key) {
        if (mLiveActivity != null) {
            return mLiveActivity.getSpBoolean(key);
        }
        return false;
    }

    public boolean isPlay() {
        if (mLiveActivity != null) {
            return mLiveActivity.isPlay();
        }
        return false;
    }

    public boolean isSpeak() {
        if (mLiveActivity != null) {
            return mLiveActivity.isSpeak();
        }
        return false;
    }

    public void setSpeak(boolean toSpeak) {
        if (mLiveActivity != null) {
            mLiveActivity.setSpeak(toSpeak);
        }
    }

    public boolean isPtzSel() {
        if (mLiveActivity != null) {
            return mLiveActivity.getPtzSel();
        }
        return false;
    }

    public void setPtzSel(boolean sel) {
        if (mLiveActivity != null) {
            mLiveActivity.setPtzSel(sel);
        }
    }

    public boolean isAudioOpen() {
        if (mLiveActivity != null) {
            return mLiveActivity.isAudioOpen();
        }
        return false;
    }

    public boolean isRecord() {
        if (mLiveActivity != null) {
            return mLiveActivity.isRecord();
        }
        return false;
    }

    public boolean isFullDuplex() {
        if (mLiveActivity != null) {
            return mLiveActivity.mIsFullDuplex;
        }
        return false;
    }

    public int getPtzSpeed() {
        if (mLiveActivity != null) {
            // A stored speed of 0 counts as unset and is reported as 9, the same value returned
            // without an activity.
            if (mLiveActivity.mPtzSpeed == 0) {
                return 9;
            } else {
                return mLiveActivity.mPtzSpeed;
            }
        }
        return 9;
    }

    public void setPtzSpeed(int speed) {
        if (mLiveActivity != null) {
            mLiveActivity.mPtzSpeed = speed;
        }
    }

    public int getQuality() {
        if (mLiveActivity != null) {
            // Quality is read and written straight on the activity's field, with 1 returned when
            // there is no activity.
            return mLiveActivity.mQuality;
        }
        return 1;
    }

    public void setQuality(int quality) {
        if (mLiveActivity != null) {
            mLiveActivity.mQuality = quality;
        }
    }

    public void hideCover() {
        // Does nothing until the activity has assigned its LiveAutoHide; when it has, this flips
        // that controller's shown state and hides the zoom layout.
        if (mLiveActivity != null && mLiveActivity.mLiveAutoHide != null) {
            mLiveActivity.mLiveAutoHide.hide();
            mLiveActivity.mLiveAutoHide.hideLayoutZoom();
        }
    }

    public void startAutoHide() {
        if (mLiveActivity != null && mLiveActivity.mLiveAutoHide != null) {
            mLiveActivity.mLiveAutoHide.start();
        }
    }

    public void stopAutoHide() {
        if (mLiveActivity != null && mLiveActivity.mLiveAutoHide != null) {
            mLiveActivity.mLiveAutoHide.stop();
        }
    }

    public void setCanJumpMain(boolean jump) {
        if (mLiveActivity != null) {
            mLiveActivity.setCanJumpMain(jump);
        }
    }

    public void setCanJumpMainByPause(boolean jump) {
        if (mLiveActivity != null) {
            mLiveActivity.setCanJumpMainByPause(jump);
        }
    }

    public int getChannel() {
        // Reads the activity's current channel and refreshes the cached copy.
        mChannel = mLiveActivity.getChannel();
        return mChannel;
    }

    public Monitor getMonitor() {
        // Without a LiveActivity this falls back to the constructor's copy, which in that case was
        // never set and is null.
        if (mContext instanceof LiveActivity) {
            return ((LiveActivity) mContext).getMonitor();
        }
        return mMonitor;
    }

    public boolean isLandscape() {
        if (mContext instanceof LiveActivity) {
            return ((LiveActivity) mContext).isLandscape();
        }
        return false;
    }

    public boolean isReverse() {
        if (mContext instanceof LiveActivity) {
            return ((LiveActivity) mContext).isReverse();
        }
        return false;
    }
}
