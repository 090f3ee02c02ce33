/*
 * Describes a request to stop playback: the device MAC, the video name, whether it is playing, and
 * whether it is a shared video. The constructor starts both flags as false. The two strings stay
 * null until set.
 */
package com.velleno.p6slite.linkwill.model;

public class ECStopPlayRecordParam {
    private String macDev;
    private String videoName;
    private boolean isPlaying;
    private boolean isShareVideo;

    public boolean isShareVideo() {
        return isShareVideo;
    }

    public void setShareVideo(boolean shareVideo) {
        isShareVideo = shareVideo;
    }

    /**
     * Both assignments repeat the boolean defaults, so a new instance is not playing and not
     * shared.
     */
    public ECStopPlayRecordParam() {
        isPlaying = false;
        isShareVideo = false;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getMacDev() {
        return macDev;
    }

    public void setMacDev(String macDev) {
        this.macDev = macDev;
    }
}
