/*
 * Abstract base for the playback engines of one device. Subclasses query records by day and start,
 * seek, insert, remove and release playback. This class holds the root view, command manager,
 * handler and device info. Results go out through an optional OnRecordCallback set with
 * setCallback. getStreamRecordType turns a bit mask of record formats into a comma-separated code
 * list. The shared iAVListener ignores frame and audio data and forwards only date/position
 * updates to the callback. init() binds views before data.
 */
package com.velleno.p6slite.playback.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import androidx.annotation.IdRes;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.playback.BasePlaybackActivity;
import com.velleno.p6slite.playback.callback.OnRecordCallback;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

public abstract class BasePlaybackPlayer {
    protected View mRootView;
    protected Context mContext;
    protected DeviceInfo mDeviceInfo;
    protected String mDid;
    /**
     * Raw type. It stays null until setCallback is called, so the listener below checks it before
     * forwarding.
     */
    protected OnRecordCallback callback;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;

    public void setCallback(OnRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * rootView must be non-null, because its context is read here.
     */
    public BasePlaybackPlayer(View rootView, CmdManager cmdManager, Handler cmdHandler, String did) {
        this.mRootView = rootView;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.mDid = did;
        this.mContext = rootView.getContext();
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
    }


    public abstract void getRecordInfoByDay(int mYear, long start, long end, int type);


    protected void showCommonDialog() {
        if (mContext != null && mContext instanceof BasePlaybackActivity) {
            ((BasePlaybackActivity) mContext).showCommonDialog();
        }
    }

    protected void dismissCommonDialog() {
        if (mContext != null && mContext instanceof BasePlaybackActivity) {
            ((BasePlaybackActivity) mContext).dismissCommonDialog();
        }
    }

    public void init() {
        initView();
        initData();
    }

    protected void initData() {

    }

    protected void initView() {

    }

    protected <T extends View> T findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    public abstract void insertPlayback();

    public abstract void seek(long timeStamp);

    public abstract void startPlayback(int channel, long start, long end, int recordType, String recordFile, boolean isSeek);

    public abstract void release(int type);

    public abstract void playbackRemove();

    /**
     * 录像类型
     * // iRecordType 录像类型（0:全部，按位或运算，
     * 0x01：FTP
     * 0x02：SD卡）
     * <p>
     * // iRecordFormat 录像格式（0x0F:全部，按位或运算，
     * 0x01：手动录像
     * 0x02：定时录像
     * 0x04：报警录像
     * 0x08: 门铃录像
     * 0x10: LowPower录像
     * 0x20: Manual record 门铃录像
     * 0x40: Loop hit record 循环录像
     * 0x80: Transfer record 转存录像
     * 0x100:人形侦测
     * 0x200:宠物检测
     * 0x400:声音检测
     * 0x800：其它移动）
     * //iRecordOption 录像选项， 按位或运算，
     * 0入点录像
     */
    public boolean isSelectType(int type, int selectType) {
        // True only when every bit of type is also set in selectType. For example, type 0x04 with
        // selectType 0x06 gives 0x06 & 0x04 = 0x04, so the result is true.
        return (selectType & type) == type;
    }

    public String getStreamRecordType(int type) {
        // The full mask 0x0fff returns null instead of a code list, so callers must handle null.
        if (type == 0x0fff) {
            return null;
        }
        // Each set bit appends its code plus a comma, in this fixed order rather than bit order.
        // For example, 0x05 sets bits 0x01 and 0x04 and yields "2,3,", while 0 yields an empty
        // string. The trailing comma is kept in the result.
        StringBuffer result = new StringBuffer();
        if (isSelectType(0x01, type))
            result.append("2,");
        if (isSelectType(0x04, type))
            result.append("3,");
        if (isSelectType(0x02, type))
            result.append("4,");
        if (isSelectType(0x08, type))
            result.append("5,");
        if (isSelectType(0x10, type))
            result.append("6,");
        if (isSelectType(0x20, type))
            result.append("7,");
        if (isSelectType(0x40, type))
            result.append("8,");
        if (isSelectType(0x100, type))
            result.append("10101,");
        if (isSelectType(0x80, type))
            result.append("10102,");
        if (isSelectType(0x400, type))
            result.append("10110,");//声音异常
        if (isSelectType(0x800, type))
            result.append("10117,");//烟雾事件报警
        LogUtils.e("TAG", result.toString() + "");
        return result.toString();
        //10101：人形侦测
        //10102：越线侦测
        //10110：声音异常
        //10117：烟雾事件
    }

    /**
     * Shared listener: frame, bitmap, YUV and audio updates are ignored here, and only the
     * date/position update is passed on.
     */
    protected IAVListener iAVListener = new IAVListener() {
        @Override
        public void updateAVInfo(String did, int channel, int width, int height, String frameRate) {

        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {

        }

        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int width, int height, int channels, String nodeId) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int AVType, byte[] daAudioDataD, int timestamp, int channels, int bits, int AudioSample, int iAudioSize, int length) {

        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
            // Reads the outer field at call time, so a callback set after construction still gets
            // updates. While it is null, updates are dropped.
            if (BasePlaybackPlayer.this.callback != null)
                BasePlaybackPlayer.this.callback.updateMoreDataAVInfoDate(did, channel, in_iMsec, cPositionId);
        }
    };

    /**
     * Resolves the string resource through the root view's context before showing it.
     */
    protected void showToast(int stringId) {
        ToastUtil.showToast(mContext.getString(stringId));
    }
}
