/*
 * Holds the request and reply of starting playback for one recorded file: the device MAC, file
 * name, and the result code, frame size, frame count and duration. A share-video flag and
 * session-number support flag are also kept. The START_PLAY_RECORD_* result codes here differ from
 * the event variant after -5: -6 is file not existing, -7 recording and -8 a card format error.
 * Fields are set and read directly, with no checks.
 */
package com.velleno.p6slite.linkwill.model;

public class ECStartPlayRecordParam {
    /**
     * Codes for mResult. Its int default 0 equals START_PLAY_RECORD_RESULT_SUCCESS, so a result
     * that was never set reads as success.
     */
    public static final int START_PLAY_RECORD_RESULT_SUCCESS = 0;
    public static final int START_PLAY_RECORD_SD_NOT_EXIST = -1;
    public static final int START_PLAY_RECORD_RESULT_FAIL_ALREADY_STARTED = -2;
    public static final int START_PLAY_RECORD_RESULT_OPEN_FILE_FAIL = -3;
    public static final int START_PLAY_RECORD_RESULT_EXCEED_MAX_CONNECTION = -4;
    public static final int START_PLAY_RECORD_RESULT_FAIL_UNKOWN = -5;
    public static final int START_PLAY_RECORD_RESULT_FAIL_FILE_NOT_EXIST = -6;
    public static final int START_PLAY_RECORD_RESULT_RECORDING = -7;
    /**
     * Same value, -8, as ECRecordListParam.CMDRET_TF_FORMAT_ERROR, and -1 above matches its
     * CMDRET_TF_NON_EXISTENT.
     */
    public static final int START_PLAY_RECORD_TF_CARD_FORMAT_ERR = -8;

    private String mMacDev;
    private String mFileName;
    /**
     * Video size, frame count and total time stay 0 until setters store the device's reply.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mTotalFrame;
    private int mTotalTime;
    private int mResult;

    private boolean mSupportSessionNo;
    private boolean isShareVideo;

    public boolean isShareVideo() {
        return isShareVideo;
    }

    public void setShareVideo(boolean shareVideo) {
        isShareVideo = shareVideo;
    }

    /**
     * 构造方法
     */
    public ECStartPlayRecordParam() {
        // Explicitly starts session-number support as false; isShareVideo is left at its default,
        // also false.
        mSupportSessionNo = false;
    }

    public String getmMacDev() {
        return mMacDev;
    }

    public void setmMacDev(String mac) {
        this.mMacDev = mac;
    }

    /**
     * 获取文件名
     *
     * @return
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * 设置文件名
     *
     * @param fileName
     */

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    /**
     * 获取视频的宽
     *
     * @return
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * 设置视频的宽
     *
     * @param videoWidth
     */
    public void setVideoWidth(int videoWidth) {
        this.mVideoWidth = videoWidth;
    }

    /**
     * 获取视频的高
     *
     * @return
     */
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * 设置视频的高
     *
     * @param videoHeight
     */
    public void setVideoHeight(int videoHeight) {
        this.mVideoHeight = videoHeight;
    }

    /**
     * 获取视频的总帧数
     *
     * @return
     */
    public int getTotalFrame() {
        return mTotalFrame;
    }

    /**
     * 设置视频的总帧数
     *
     * @param totalFrame
     */
    public void setTotalFrame(int totalFrame) {
        this.mTotalFrame = totalFrame;
    }

    /**
     * 获取视频的总时间
     *
     * @return
     */
    public int getTotalTime() {
        return mTotalTime;
    }

    /**
     * 设置视频的总时间
     *
     * @param totalTime
     */
    public void setTotalTime(int totalTime) {
        this.mTotalTime = totalTime;
    }

    /**
     * 设置请求结果
     *
     * @param result
     */
    public void setResult(int result) {
        this.mResult = result;
    }

    /**
     * 获取设备返回的结果
     *
     * @return
     */
    public int getResult() {
        return mResult;
    }

    /**
     * 获取设备支持SessionNo
     *
     * @return
     */
    public boolean getSupportSessionNo() {
        return mSupportSessionNo;
    }

    /**
     * 设置设备支持SessionNo
     *
     * @param support
     */
    public void setSupportSessionNo(boolean support) {
        mSupportSessionNo = support;
    }
}
