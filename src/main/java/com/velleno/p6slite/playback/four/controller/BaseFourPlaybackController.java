/*
 * Holds the shared state for one device channel's playback controls: the root view, command
 * manager and handler, device id, channel, and the device record looked up by that id. It also
 * lets subclasses read and set playback flags that live on the hosting activity. Callers construct
 * it and then call init, which runs initView before initData. When the context is not a
 * BasePlaybackActivity, every flag getter returns false and every setter does nothing.
 */
package com.velleno.p6slite.playback.four.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.playback.BasePlaybackActivity;
import com.velleno.p6slite.utils.ToastUtil;

public class BaseFourPlaybackController {
    public CmdManager mCmdManager;
    public Handler mCmdHandler;
    protected Context mContext;
    protected String mDid;
    protected int mChannel;
    protected View mRootView;
    protected BasePlaybackActivity mPlaybackActivity;
    protected DeviceInfo mDeviceInfo;

    public BaseFourPlaybackController(View rootView, CmdManager cmdManager, Handler cmdHandler, String did, int channel) {
        this.mRootView = rootView;
        // The context comes from the root view, so the activity link below is set only when that
        // view was inflated with a BasePlaybackActivity as its context.
        this.mContext = mRootView.getContext();
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.mDid = did;
        this.mChannel = channel;
        // Looked up once, here; the Obs player checks it for null before reading deviceId from it.
        this.mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        if(mContext instanceof BasePlaybackActivity){
            mPlaybackActivity = (BasePlaybackActivity) mContext;
        }
    }

    /**
     * The order matters: subclasses attach listeners in initData to views that initView has just
     * looked up, so reversing these calls would leave those fields null.
     */
    public void init() {
        initView();
        initData();
    }

    protected void initView() {

    }

    protected void initData(){

    }

    /**
     * Searches only below the root view, so ids outside this controller's part of the layout
     * return null.
     */
    protected <T extends View> T findViewById(int resId) {
        return mRootView.findViewById(resId);
    }

    public boolean isObs(){
        return mPlaybackActivity != null && mPlaybackActivity.isObs();
    }

    public void setObs(boolean obs) {
        if(mPlaybackActivity != null){
            mPlaybackActivity.setObs(obs);
        }
    }

    public boolean isRecording() {
        return mPlaybackActivity != null && mPlaybackActivity.isRecording();
    }

    public void setRecording(boolean isRecording){
        if(mPlaybackActivity != null){
            mPlaybackActivity.setRecording(isRecording);
        }
    }

    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    public boolean isDefaultBackVoice() {
        return mPlaybackActivity != null && mPlaybackActivity.isDefaultBackVoice();
    }

    public void setDefaultBackVoice(boolean defaultBackVoice) {
        if(mPlaybackActivity != null){
            mPlaybackActivity.setDefaultBackVoice(defaultBackVoice);
        }
    }

    public boolean isPlaying(){
        return mPlaybackActivity != null && mPlaybackActivity.isPlaying();
    }

    public void setIsPlaying(boolean isPlaying){
        if(mPlaybackActivity != null){
            mPlaybackActivity.setPlaying(isPlaying);
        }
    }

    public void updateUi(){

    }

    public void setCanJumpMain(boolean canJumpMainByPause) {
        if(mPlaybackActivity != null){
            mPlaybackActivity.setCanJumpMain(canJumpMainByPause);
        }
    }

    public boolean isLand(){
        if(mPlaybackActivity != null){
            return mPlaybackActivity.isLandscape();
        }
        return false;
    }
}
