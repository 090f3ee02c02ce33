/*
 * Holds the request and reply of starting playback for one event recording: the device MAC, event
 * time and id, and the result code, frame size, frame count and duration. A share-device flag and
 * session-number support flag also travel with it. The START_PLAY_RECORD_* constants name the
 * result codes, 0 for success and -1 down to -8 for failures. Every field is set and read
 * directly, with no validation or derived values.
 */
package com.velleno.p6slite.linkwill.model;

public class ECStartPlayEventRecordParam {
    /**
     * Result codes for mResult. Since mResult is an int whose default is 0, an instance whose
     * result was never set reads as START_PLAY_RECORD_RESULT_SUCCESS.
     */
    public static final int START_PLAY_RECORD_RESULT_SUCCESS = 0;
    public static final int START_PLAY_RECORD_SD_NOT_EXIST = -1;
    public static final int START_PLAY_RECORD_RESULT_FAIL_ALREADY_STARTED = -2;
    public static final int START_PLAY_RECORD_RESULT_OPEN_FILE_FAIL = -3;
    public static final int START_PLAY_RECORD_RESULT_EXCEED_MAX_CONNECTION = -4;
    public static final int START_PLAY_RECORD_RESULT_FAIL_UNKOWN = -5;
    public static final int START_PLAY_RECORD_RESULT_FILE_UNEXIST = -6;
    public static final int START_PLAY_RECORD_RESULT_CONNECT_FAIL = -7;
    public static final int START_PLAY_RECORD_RESULT_DEV_DELETED = -8;

    private String mMac;
    /**
     * The event time is an int, while mEventId below is a long, so ids wider than 32 bits fit but
     * a time value must fit in an int.
     */
    private int mEventTime;
    private long mEventId;
    /**
     * Width, height, total frame count and total time all start at 0 until the reply fills them
     * in.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mTotalFrame;
    private int mTotalTime;
    private int mResult;

    private boolean mSupportSessionNo;

    /**
     * Defaults to false, which is also the default for an unset boolean field.
     */
    private boolean isShareDevice = false;

    public boolean isShareDevice() {
        return isShareDevice;
    }

    public void setShareDevice(boolean shareDevice) {
        isShareDevice = shareDevice;
    }

    /**
     * 构造方法
     */
    public ECStartPlayEventRecordParam() {
        // Sets the same value the field would have had by default; it is written out so that
        // session-number support always starts as off.
        mSupportSessionNo = false;
    }

    /**
     * @return MAC
     */
    public String getmMac() {
        return mMac;
    }

    /**
     * 设置MAC
     *
     * @param mMac MAC
     */
    public void setmMac(String mMac) {
        this.mMac = mMac;
    }

    /**
     * 获取时间
     *
     * @return
     */
    public int getEventTime() {
        return mEventTime;
    }

    /**
     * 设置时间
     *
     * @param eventTime
     */
    public void setEventTime(int eventTime) {
        this.mEventTime = eventTime;
    }

    /**
     * 获取EventId
     *
     * @return
     */
    public long getEventId() {
        return mEventId;
    }

    /**
     * 设置EventId
     *
     * @param eventId
     */
    public void setEventId(long eventId) {
        this.mEventId = eventId;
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
     * @param VideoWidth
     */
    public void setVideoWidth(int VideoWidth) {
        this.mVideoWidth = VideoWidth;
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
     * @param VideoHeight
     */
    public void setVideoHeight(int VideoHeight) {
        this.mVideoHeight = VideoHeight;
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
