/*
 * Describes a thumbnail request and reply: the device MAC, a list of time strings, a command
 * result, and a thumbnail type that is MESSAGETHUMBNAIL (0) or PLAYBACKTHUMBNAIL (1).
 */
package com.velleno.p6slite.linkwill.model;

import java.util.List;

public class EsMessageGetThumbnailsParam {
    public static final int MESSAGETHUMBNAIL = 0;
    public static final int PLAYBACKTHUMBNAIL = 1;

    private String mMac;
    /**
     * Stored and returned as the same list reference, and null until set.
     */
    private List<String> mTimeList;
    private int cmdRet;
    /**
     * Defaults to 0, which is MESSAGETHUMBNAIL.
     */
    private int thumbnailType;

    public int getThumbnailType() {
        return thumbnailType;
    }

    public void setThumbnailType(int thumbnailType) {
        this.thumbnailType = thumbnailType;
    }

    public int getCmdRet() {
        return cmdRet;
    }

    public void setCmdRet(int cmdRet) {
        this.cmdRet = cmdRet;
    }

    public List<String> getmTimeList() {
        return mTimeList;
    }

    public void setmTimeList(List<String> mTimeList) {
        this.mTimeList = mTimeList;
    }

    public String getmMac() {
        return mMac;
    }

    public void setmMac(String mMac) {
        this.mMac = mMac;
    }
}
