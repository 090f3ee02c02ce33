/*
 * Provides the abstract base for SD-card playback engines. It binds to the hosting playback
 * activity the same way the UI controllers do, copying the device id, user id, monitor view and
 * command channel. It declares the start, seek, remove, insert, release and day-record-query
 * operations that each engine implements. It also turns a record-type bitmask into the
 * comma-separated filter string engines use, and its shared AV listener forwards position updates
 * to the OnRecordCallback set by the activity. Recording and back-voice flags are read from the
 * activity, not stored here.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.playback.aiot.BaseAiotPlaybackActivity;
import com.velleno.p6slite.playback.callback.OnRecordCallback;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

public abstract class BaseAiotPlaybackPlayer {
    protected BaseAiotPlaybackActivity mPlaybackActivity;
    protected Context mContext;
    protected String mDid;
    /**
     * Copied from the activity at construction; it stays 0 when the context is not a playback
     * activity.
     */
    protected long userId;
    public CmdManager mCmdManager;
    public Handler mCmdHandler;
    protected EasyAiotMonitorView monitorView;
    protected View mRootView;
    protected DeviceInfo mDeviceInfo;

    public BaseAiotPlaybackPlayer(View rootView) {
        this.mRootView = rootView;
        this.mContext = rootView.getContext();
        if (this.mContext instanceof BaseAiotPlaybackActivity) {
            this.mPlaybackActivity = (BaseAiotPlaybackActivity) this.mContext;
            this.monitorView = mPlaybackActivity.mMonitorView;
            this.mDid = mPlaybackActivity.mDid;
            this.userId = mPlaybackActivity.userId;
            this.mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            this.mCmdManager = mPlaybackActivity.mCmdManager;
            this.mCmdHandler = mPlaybackActivity.mCmdHandler;
        }
    }

    /**
     * Checks the context type on each call, so without the activity no dialog is shown and nothing
     * throws.
     */
    protected void showCommonDialog() {
        if (this.mContext != null && (this.mContext instanceof BaseAiotPlaybackActivity)) {
            ((BaseAiotPlaybackActivity) this.mContext).showCommonDialog();
        }
    }

    protected void dismissCommonDialog() {
        if (this.mContext != null && (this.mContext instanceof BaseAiotPlaybackActivity)) {
            ((BaseAiotPlaybackActivity) this.mContext).dismissCommonDialog();
        }
    }

    /**
     * Runs subclass view setup, then data setup. The activities shown call setCallback before
     * init, so setup code can already report through the callback.
     */
    public void init() {
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Two fixed values return early: 4095 gives null and 8192 gives "ai". Any other value is read
     * bit by bit, each set bit appending its own code and a comma. For example, 5 (bits 1 and 4)
     * yields "2,3," with a trailing comma, and 0 yields an empty string. Bit 4 is tested before
     * bit 2 and bit 256 before 128, so appended codes stay ascending, and bit 512 has no entry and
     * adds nothing.
     */
    public String getStreamRecordType(int recordType) {
        if (recordType == 4095) {
            return null;
        } else if (recordType == 8192) {
            return "ai";
        } else {
            StringBuffer recordTypeStr = new StringBuffer();
            if (isSelectType(1, recordType)) {
                recordTypeStr.append("2,");
            }
            if (isSelectType(4, recordType)) {
                recordTypeStr.append("3,");
            }
            if (isSelectType(2, recordType)) {
                recordTypeStr.append("4,");
            }
            if (isSelectType(8, recordType)) {
                recordTypeStr.append("5,");
            }
            if (isSelectType(16, recordType)) {
                recordTypeStr.append("6,");
            }
            if (isSelectType(32, recordType)) {
                recordTypeStr.append("7,");
            }
            if (isSelectType(64, recordType)) {
                recordTypeStr.append("8,");
            }
            if (isSelectType(256, recordType)) {
                recordTypeStr.append("10101,");
            }
            if (isSelectType(128, recordType)) {
                recordTypeStr.append("10102,");
            }
            if (isSelectType(1024, recordType)) {
                recordTypeStr.append("10110,");
            }
            if (isSelectType(2048, recordType)) {
                recordTypeStr.append("10117,");
            }
            LogUtils.e("TAG", "" + recordTypeStr.toString());
            return recordTypeStr.toString();
        }
    }

    /**
     * True only when every bit of the first argument is also set in the second. For the single-bit
     * mask 4, (6 & 4) == 4 is true while (3 & 4) == 0 is false.
     */
    public boolean isSelectType(int lastRecordType, int nowRecordType) {
        return (nowRecordType & lastRecordType) == lastRecordType;
    }

    public abstract void startPlayback(long startTime, long endTime, int recordType, String recordPath, boolean fromSeek);

    public abstract void playbackRemove();

    public abstract void release();

    public abstract void getRecordInfoByDay(long dayTime, long currentDayStartTime, int channelMask);

    public abstract void insertPlayback();

    public abstract void seek(long seekTime);

    /**
     * Null until setCallback is called. The listener below checks it on every event, so events
     * arriving before registration are dropped.
     */
    protected OnRecordCallback callback;

    public void setCallback(OnRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Only position updates are passed on. The info, frame and YUV callbacks are empty here, so
     * those events go nowhere unless a subclass uses another listener.
     */
    protected IAVListener iAVListener = new IAVListener() {
        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
            if (callback != null) {
                callback.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId);
            }
        }

        @Override
        public void updateAVInfo(String did, int iVideoWidth, int iVideoHeight, int iTotalSec, String recordPath) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int nChannel, byte[] data, int iVideoWidth, int iVideoHeight, int iTotalSec, int frameRate, int timeStamp, int bIsIFrame) {

        }

        @Override
        public void updateMoreVFrame(String did, int nChannel, Bitmap icon) {

        }

        @Override
        public void updateMoreYUVFrame(String did, int nChannel, byte[] data, int width, int height, int need, String s) {

        }
    };

    /**
     * Reads the activity's recording flag; false when there is no activity.
     */
    public boolean isRecording() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isRecording();
        }
        return false;
    }

    public boolean isDefaultBackVoice() {
        if (this.mPlaybackActivity != null) {
            return mPlaybackActivity.isDefaultBackVoice();
        }
        return false;
    }

    /**
     * The int is a string resource id, resolved through the player's context.
     */
    protected void showToast(int msg) {
        ToastUtil.showToast(this.mContext.getString(msg));
    }
}
