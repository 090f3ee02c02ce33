/*
 * Gives playback UI controllers a shared base bound to a root view. The constructor pulls the
 * device id, monitor view, command manager and handler from the hosting playback activity. The
 * flag getters and setters forward playback, recording, pause and orientation state to that
 * activity, so every controller reads one shared copy. Subclasses fill initView and initData,
 * which init runs in that order. When the root view's context is not a BaseAiotPlaybackActivity,
 * those fields stay null and the forwarding methods do nothing or return false.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.playback.aiot.BaseAiotPlaybackActivity;
import com.velleno.p6slite.utils.ToastUtil;

public class BaseAiotPlaybackController {
    protected BaseAiotPlaybackActivity mPlaybackActivity;
    protected Context mContext;
    protected String mDid;
    /**
     * These are references to the activity's own command manager and handler, not new objects, so
     * every controller sends through the activity's command channel.
     */
    public CmdManager mCmdManager;
    public Handler mCmdHandler;
    protected EasyAiotMonitorView monitorView;
    protected View mRootView;
    protected DeviceInfo mDeviceInfo;

    public BaseAiotPlaybackController(View rootView) {
        this.mRootView = rootView;
        this.mContext = rootView.getContext();
        // The cast happens only when the view's context is the playback activity itself. A wrapped
        // context leaves the activity and every value taken from it null.
        if (this.mContext instanceof BaseAiotPlaybackActivity) {
            this.mPlaybackActivity = (BaseAiotPlaybackActivity) this.mContext;
            this.monitorView = mPlaybackActivity.mMonitorView;
            this.mDid = mPlaybackActivity.mDid;
            // Device details are looked up once, at construction, in the global device list by the
            // activity's device id.
            this.mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            this.mCmdManager = mPlaybackActivity.mCmdManager;
            this.mCmdHandler = mPlaybackActivity.mCmdHandler;
        }
    }

    /**
     * Runs initView strictly before initData, so data setup can rely on views that are already
     * bound.
     */
    public void init() {
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void showCommonDialog() {
        if (this.mPlaybackActivity != null) {
            this.mPlaybackActivity.showCommonDialog();
        }
    }

    protected void dismissCommonDialog() {
        if (this.mPlaybackActivity != null) {
            this.mPlaybackActivity.dismissCommonDialog();
        }
    }

    /**
     * Searches only inside this controller's root view, not the whole window. The generic return
     * type spares callers a cast.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Each flag getter below reads the activity's field, so all controllers see the same value.
     * Without an activity, a getter returns false and a setter is silently skipped.
     */
    public boolean isObs() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isObs();
        }
        return false;
    }

    public void setObs(boolean obs) {
        if (this.mPlaybackActivity != null) {
            mPlaybackActivity.setObs(obs);
        }
    }

    public boolean isRecording() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isRecording();
        }
        return false;
    }

    public void setRecording(boolean recording) {
        if (this.mPlaybackActivity != null) {
            mPlaybackActivity.setRecording(recording);
        }
    }

    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * The int is a string resource id, resolved through the controller's context before it is
     * shown.
     */
    public void showToast(int msg) {
        ToastUtil.showToast(this.mContext.getString(msg));
    }

    public boolean isDefaultBackVoice() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isDefaultBackVoice();
        }
        return false;
    }

    public void setDefaultBackVoice(boolean isDefaultBackVoice) {
        if (this.mPlaybackActivity != null) {
            mPlaybackActivity.setDefaultBackVoice(isDefaultBackVoice);
        }
    }

    public boolean isPlaying() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isPlaying();
        }
        return false;
    }

    public void setIsPlaying(boolean isPlaying) {
        if (this.mPlaybackActivity != null) {
            mPlaybackActivity.setPlaying(isPlaying);
        }
    }

    public void setPlaybackPaused(boolean playbackPaused) {
        if (this.mPlaybackActivity != null) {
            mPlaybackActivity.setPlaybackPaused(playbackPaused);
        }
    }

    public boolean isPlaybackPaused() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isPlaybackPaused();
        }
        return false;
    }

    public void setCanJumpMain(boolean canJumpMainByPause) {
        if (this.mPlaybackActivity != null) {
            mPlaybackActivity.setCanJumpMain(canJumpMainByPause);
        }
    }

    /**
     * Orientation is reported by the activity. With no activity, portrait (false) is assumed.
     */
    public boolean isLand() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isLandscape();
        }
        return false;
    }

    /**
     * Empty hook that subclasses may override to refresh their views; the base does nothing.
     */
    public void updateUi() {
    }
}
