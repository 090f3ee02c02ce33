/*
 * Base for playback-screen UI helpers bound to one device id and one root view. The constructor
 * looks up the device info in the global list. When the view's context is a BasePlaybackActivity,
 * it keeps that activity as the shared owner of playback state. The getters and setters for the
 * obs, recording, playing, paused, back-voice and jump flags forward to that activity, so all
 * controllers on one screen see the same state. Without that activity the getters return false and
 * the setters do nothing. Callers run init(), which binds views before loading data.
 */
package com.velleno.p6slite.playback.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.annotation.IdRes;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.playback.BasePlaybackActivity;
import com.velleno.p6slite.utils.ToastUtil;

public class BasePlaybackController {
    protected View mRootView;
    protected Context mContext;
    public CmdManager mCmdManager;
    public Handler mCmdHandler;
    protected String mDid;
    protected DeviceInfo mDeviceInfo;
    protected BasePlaybackActivity mPlaybackActivity;

    /**
     * rootView must be non-null, because its context is read immediately.
     */
    public BasePlaybackController(View rootView, CmdManager cmdManager, Handler cmdHandler, String did) {
        this.mRootView = rootView;
        this.mContext = rootView.getContext();
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.mDid = did;
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (mContext instanceof BasePlaybackActivity) {
            mPlaybackActivity = (BasePlaybackActivity) mContext;
        }
    }

    /**
     * The order matters: views are bound first, so initData() overrides can already use them.
     */
    public void init() {
        initView();
        initData();
    }

    protected void initData() {

    }

    protected void initView() {

    }

    /**
     * Does nothing when the context is not the playback activity, so controllers hosted elsewhere
     * skip the dialog.
     */
    protected void showCommonDialog() {
        if (mContext != null && mContext instanceof BasePlaybackActivity) {
            ((BasePlaybackActivity) mContext).showCommonDialog();
        }
    }

    protected void dismissCommonDialog() {
        if (mContext != null && mContext instanceof BasePlaybackActivity) {
            ((BasePlaybackActivity) mContext).dismissCommonDialog();
        }
    }

    protected <T extends View> T findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    public boolean isObs() {
        return mPlaybackActivity != null && mPlaybackActivity.isObs();
    }

    public void setObs(boolean obs) {
        if (mPlaybackActivity != null)
            mPlaybackActivity.setObs(obs);
    }

    public boolean isRecording() {
        return mPlaybackActivity != null && mPlaybackActivity.isRecording();
    }

    public void setRecording(boolean recording) {
        if (mPlaybackActivity != null)
            mPlaybackActivity.setRecording(recording);
    }

    /**
     * Despite the parameter name, this string is shown as literal text, unlike the int overload,
     * which resolves a resource.
     */
    public void showToast(String resId) {
        ToastUtil.showToast(resId);
    }

    public void showToast(int resId) {
        ToastUtil.showToast(mContext.getString(resId));
    }

    public boolean isDefaultBackVoice() {
        return mPlaybackActivity != null && mPlaybackActivity.isDefaultBackVoice();
    }

    public void setDefaultBackVoice(boolean defaultBackVoice) {
        if (mPlaybackActivity != null)
            mPlaybackActivity.setDefaultBackVoice(defaultBackVoice);
    }

    public boolean isPlaying() {
        return mPlaybackActivity != null && mPlaybackActivity.isPlaying();
    }

    public void setIsPlaying(boolean isPlaying) {
        if (mPlaybackActivity != null) {
            mPlaybackActivity.setPlaying(isPlaying);
        }
    }

    public void setPlaybackPaused(boolean isPause) {
        if (mPlaybackActivity != null) {
            mPlaybackActivity.setPlaybackPaused(isPause);
        }
    }

    public boolean isPlaybackPaused() {
        return mPlaybackActivity != null && mPlaybackActivity.isPlaybackPaused();
    }

    public void setCanJumpMain(boolean canJump) {
        if (mPlaybackActivity != null)
            mPlaybackActivity.setCanJumpMain(canJump);
    }

    public void updateUi() {

    }

    /**
     * Falls back to portrait (false) when no playback activity is attached.
     */
    public boolean isLand() {
        if (mPlaybackActivity != null) {
            return mPlaybackActivity.isLandscape();
        }
        return false;
    }
}
