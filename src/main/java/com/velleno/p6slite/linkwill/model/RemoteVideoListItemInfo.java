/*
 * Mutable row model holding a public name fixed by the constructor, plus a record id, playback
 * type, playing flag, file id and bitmap URL that are set through accessors with no checks.
 */
package com.velleno.p6slite.linkwill.model;

/**
 * <    Remote video list item info  >
 */

public class RemoteVideoListItemInfo {
    public String mVideoName;
    /**
     * Starts at 0, so an item never given an id reads as record 0.
     */
    private long mRecordID = 0;
    private String mPlayBackType ;
    private boolean isPlaying ;
    private String fileId;

    public String getmBitMapUrl() {
        return mBitMapUrl;
    }

    public void setmBitMapUrl(String mBitMapUrl) {
        this.mBitMapUrl = mBitMapUrl;
    }

    private String mBitMapUrl ;

    /**
     * Sets only the name; the other strings stay null and isPlaying stays false.
     */
    public RemoteVideoListItemInfo(String name) {
        mVideoName = name;
    }

    public long getmRecordID() {
        return mRecordID;
    }

    public void setmRecordID(long mRecordID) {
        this.mRecordID = mRecordID;
    }

    public String getmPlayBackType() {
        return mPlayBackType;
    }

    public void setmPlayBackType(String mPlayBackType) {
        this.mPlayBackType = mPlayBackType;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
