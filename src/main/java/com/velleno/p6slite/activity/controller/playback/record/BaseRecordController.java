/*
 * Common base for record controllers. It declares the query, seek, month search and sound
 * operations that subclasses implement, and gives them helpers that forward codes to a
 * RecordCallback. Subclasses guard their operations with isNotInit, which checks the shared
 * playbackParam before any command is sent.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.BasePlayback;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.utils.MediaManager;

import java.io.File;

public abstract class BaseRecordController  extends BasePlayback {

    public abstract void getRecordInfoByDay(RecordCallback callback);

    public abstract void onRecordChange(RecordCallback callback);

    public abstract void playbackSeek(long seekTime, RecordCallback callback);

    public abstract void searchRecordMonth(int year, int month, RecordCallback callback);

    public abstract void openSound(boolean isOpenSound);

    /**
     * Each of these helpers accepts a null callback and then does nothing.
     */
    protected void callbackTimeout(RecordCallback callback){
        if(callback != null) callback.onFailed(RecordCallback.ERROR_TIMEOUT);
    }

    protected void callbackShowSdCardTips(RecordCallback callback, int type){
        if(callback != null) callback.showSdCardTips(type);
    }

    protected void onFailedCallback(RecordCallback callback, int type){
        if(callback != null) callback.onFailed(type);
    }
    /**
     * Returns true and reports ERROR_IS_NULL when playbackParam, its deviceInfo or its cmdManager
     * is null. For example, a null cmdManager gives onFailed(ERROR_IS_NULL) and a return of true.
     */
    protected boolean isNotInit(RecordCallback callback){
        if(playbackParam == null || playbackParam.deviceInfo == null || playbackParam.cmdManager == null) {
            onFailedCallback(callback, RecordCallback.ERROR_IS_NULL);
            return true;
        }
        return false;
    }

    @Override
    public void build() {
    }

    /**
     * The source file is deleted right after the share call returns, so the caller must not use
     * the path afterwards.
     */
    protected void shareMp4ToSystem(String file) {
        MediaManager.shareMp4ToSystem(playbackParam.mContext, file, "Movies/P6SLite/videos");
        new File(file).delete();
    }

    protected void showRecordingToast(boolean isRecording){
        if (isRecording) showToast(R.string.record_ing);
        else  showToast(R.string.stoprecord);
    }
}
