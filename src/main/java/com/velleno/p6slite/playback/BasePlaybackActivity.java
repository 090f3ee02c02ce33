/*
 * Abstract base for playback screens. It holds shared playback flags that subclasses update and
 * other components read or set through the accessors. It also supplies RecordController's action
 * list.
 */
package com.velleno.p6slite.playback;

import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;

public abstract class BasePlaybackActivity extends CanBackByBaseActivity {
    protected boolean isObs = false;
    /**
     * 是否正在录制
     */
    protected boolean isRecording = false;
    /**
     * 是否默认回放声音
     */
    protected boolean isDefaultBackVoice = false;
    /**
     * 是否处于回放中
     */
    protected boolean isPlaying = false;
    /**
     * 回放播放暂停
     */
    protected boolean isPlaybackPaused = false;
    /**
     * 是否是横屏
     */
    protected boolean isLandscape = false;
    /**
     * Has only a getter, so subclasses assign it directly; it starts at 0.
     */
    protected long middleTimeLong = 0L;

    /**
     * Has no accessor. A subclass sets it to true before releasing the timeline and player when it
     * leaves the screen.
     */
    protected boolean isRelease = false;

    @Override
    protected String[] getActions() {
        // Returns the shared RecordController.ACTIONS array object, not a copy.
        return RecordController.ACTIONS;
    }

    public long getMiddleTimeLong() {
        return middleTimeLong;
    }

    public boolean isObs() {
        return isObs;
    }

    public void setObs(boolean obs) {
        isObs = obs;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public boolean isDefaultBackVoice() {
        return isDefaultBackVoice;
    }

    public void setDefaultBackVoice(boolean defaultBackVoice) {
        isDefaultBackVoice = defaultBackVoice;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isPlaybackPaused() {
        return isPlaybackPaused;
    }

    public void setPlaybackPaused(boolean playbackPaused) {
        isPlaybackPaused = playbackPaused;
    }

    /**
     * Has no setter; subclasses change the field directly when the orientation changes.
     */
    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Does nothing in this class; subclasses that own resources override it.
     */
    public void release() {
    }
}
