/*
 * Serializable holder for one TS segment entry: type, time text, URL, start and end times, photo
 * URL, file name and a show-photo flag. It also keeps string values named after request headers
 * (Authorization, x-amz fields, Host) alongside the URL. Every field is read and written only
 * through a plain getter and setter, with no checks or derived values.
 */
package com.velleno.p6slite.linkwill.model;

import java.io.Serializable;

public class LinkTsBean implements Serializable {
    private String mTsType;
    private String mTsTime;
    private String mTsUrl;
    public String getAuthorization() {
        return Authorization;
    }

    public void setAuthorization(String authorization) {
        Authorization = authorization;
    }

    /**
     * Defaults to an empty string, as do the x-amz and Host fields, so reading them before a set
     * gives "" rather than null; the URL, type, time, photo URL and file name start as null.
     */
    private String Authorization = "";
    /**
     * No unit is fixed here; it pairs with mTsStartTime, and both read 0 until set.
     */
    private long mTsEndTime;

    public long getmTsEndTime() {
        return mTsEndTime;
    }

    public void setmTsEndTime(long mTsEndTime) {
        this.mTsEndTime = mTsEndTime;
    }
    public long getmTsStartTime() {
        return mTsStartTime;
    }

    public void setmTsStartTime(long mTsStartTime) {
        this.mTsStartTime = mTsStartTime;
    }

    private long mTsStartTime;

    /**
     * Starts false, so a new bean reports no photo to show until setShowPhoto(true) is called.
     */
    private boolean isShowPhoto = false;
    private String xAmzContentSha256 = "";
    private String xAmzDate = "";
    private String xAmzExpires = "";
    private String Host = "";
    private String mTsPhotoUrl;
    private String mTsFileName;

    public String getxAmzContentSha256() {
        return xAmzContentSha256;
    }

    public void setxAmzContentSha256(String xAmzContentSha256) {
        this.xAmzContentSha256 = xAmzContentSha256;
    }

    public String getxAmzDate() {
        return xAmzDate;
    }

    public void setxAmzDate(String xAmzDate) {
        this.xAmzDate = xAmzDate;
    }

    public String getxAmzExpires() {
        return xAmzExpires;
    }

    public void setxAmzExpires(String xAmzExpires) {
        this.xAmzExpires = xAmzExpires;
    }

    public String getHost() {
        return Host;
    }

    public void setHost(String host) {
        Host = host;
    }

    public boolean isShowPhoto() {
        return isShowPhoto;
    }

    public void setShowPhoto(boolean showPhoto) {
        isShowPhoto = showPhoto;
    }

    public String getmTsUrl() {
        return mTsUrl;
    }

    public void setmTsUrl(String mTsUrl) {
        this.mTsUrl = mTsUrl;
    }
    public String getmTsType() {
        return mTsType;
    }

    public void setmTsType(String mTsType) {
        this.mTsType = mTsType;
    }
    public String getmTsTime() {
        return mTsTime;
    }

    public void setmTsTime(String mTsTime) {
        this.mTsTime = mTsTime;
    }

    public String getmTsPhotoUrl() {
        return mTsPhotoUrl;
    }

    public void setmTsPhotoUrl(String mTsPhotoUrl) {
        this.mTsPhotoUrl = mTsPhotoUrl;
    }

    public String getmTsFileName() {
        return mTsFileName;
    }

    public void setmTsFileName(String mTsFileName) {
        this.mTsFileName = mTsFileName;
    }
}
