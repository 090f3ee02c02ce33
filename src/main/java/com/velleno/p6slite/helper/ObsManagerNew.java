/*
 * Chooses what a device's playback screen opens, using only the cloud service and no sd card
 * checks. showPlayback stores the callback and jump time, resolves the cloud device id when none
 * is given, then checks the purchase state, then the due-date state, and finally queries the cloud
 * record list for one day. Any failure or negative answer along this chain reports status code 605
 * or 606 through the stored ObsInitCallback. A record list, or no data, is reported only after the
 * final query, on mCmdHandler's thread.
 */
package com.velleno.p6slite.helper;

import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.List;

public class ObsManagerNew {
    public static final int SDCARD_NOT_INIT = 0;//sd卡未初始化
    public static final int HAS_SDCARD = 1;//有sd卡
    public static final int NO_SDCARD = -1;//没有sd卡
    private String mMac;
    public DeviceInfo mDeviceInfo;
    private long mUserId;//用户ID
    protected String mDid;//设备ID
    protected ObsInitCallback mCallback;//回调
    protected Handler mCmdHandler;
    private CmdManager mCmdManager;
    protected String mJumpTime = "";//跳转时间
    protected boolean obsNotBuy = false;
    protected int mChannel;//设备通道
    public int mSdcardStatus;//sdcard状态

    public ObsManagerNew(long uid, String did, String deviceMac, int channel, CmdManager cmdManager, Handler cmdHandler) {
        mUserId = uid;
        mDid = did;
        mMac = deviceMac;
        mChannel = channel;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
        // A null result here makes showPlayback return without calling anything.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
    }

    /**
     * 进入设备回放界面 先获取设备id
     *
     * @param deviceId 设备id
     * @param jumpTime 跳转时间
     * @param callback 回调
     */
    public void showPlayback(String deviceId, String jumpTime, ObsInitCallback callback) {
        // mCallback must be set here before any request, since every asynchronous branch reports
        // through it.
        if (callback == null || mDeviceInfo == null) {
            return;
        }
        mCallback = callback;
        mJumpTime = jumpTime;
        // An empty deviceId adds a lookup step; a given id goes straight to the purchase check.
        if (TextUtils.isEmpty(deviceId)) {
            getDeviceId(mUserId, mDid, mMac);
        } else {
            getBuyInfo(mUserId, deviceId, mChannel);
        }
    }

    /**
     * 获取设备id
     *
     * @param userId    用户id
     * @param did       设备id
     * @param deviceMac 设备MAC
     */
    protected void getDeviceId(long userId, String did, String deviceMac) {
        ObsApi.getDeviceId(userId, did, deviceMac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                getBuyInfo(userId, deviceId, mChannel);
            }

            @Override
            public void onFail(int code, String msg) {
                // Any lookup failure reports 605, whatever the code or message.
                mCallback.cloudPlayback(605);
            }
        });
    }

    /**
     * 获取购买信息
     *
     * @param userId   用户id
     * @param deviceId 设备id
     * @param channel  设备通道
     */
    protected void getBuyInfo(long userId, String deviceId, int channel) {
        ObsApi.getBuyInfo(userId, deviceId, channel, new ObsBuyCallback() {
            @Override
            public void onResult(int isbuy) {
                // Only the value 1008 continues to the due-date check; every other value reports
                // 605.
                if (isbuy == 1008) {
                    obsNotBuy = true;
                    getDueInfo(userId, deviceId, channel);//查询到期时间
                } else {//设备未购买obs服务
                    mCallback.cloudPlayback(605);
                }
            }
        });
    }

    /**
     * 获取到期时间
     *
     * @param userId   用户id
     * @param deviceId 设备id
     * @param channel  设备通道
     */
    protected void getDueInfo(long userId, String deviceId, int channel) {
        ObsApi.getDueInfo(deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean hasDue, boolean isDue) {
                if (hasDue) {//有到期时间
                    hasRecodeDataToday(isDue, userId, deviceId, channel);
                } else {
                    // Without a due date the result is always 606, with no sd card fallback.
                    mCallback.cloudPlayback(606);
                }
            }
        });
    }


    /**
     * 查询今日是否有录像
     *
     * @param isDue    到期状态
     * @param userId   用户ID
     * @param deviceId 设备ID
     * @param channel  设备通道
     */
    protected void hasRecodeDataToday(boolean isDue, long userId, String deviceId, int channel) {
        String startTime;
        String endTime;
        // The default range is the current day from 000000 to 235959; a jump time replaces the
        // date.
        String beginmonth = TimeUtils.formatObs(System.currentTimeMillis());
        startTime = beginmonth + " " + "000000";
        endTime = beginmonth + " " + "235959";
        if (!TextUtils.isEmpty(mJumpTime)) {//跳转时间不为空，按照跳转时间做查询条件
            try {
                String year = mJumpTime.split(" ")[0].split("-")[0];
                String month = mJumpTime.split(" ")[0].split("-")[1];
                String day = mJumpTime.split(" ")[0].split("-")[2];
                // The parts are joined unchanged, so a year-month-day date part becomes one string
                // with the hyphens removed; a malformed date throws before assignment and today's
                // range stays.
                beginmonth = year + month + day;
                startTime = beginmonth + " " + "000000";
                endTime = beginmonth + " " + "235959";
            } catch (Exception e) {
            }
        }
        final String finalStartTime = startTime;
        final String finalEndTime = endTime;
        ObsApi.obsGetRecordInfoByDay(finalStartTime, finalEndTime, deviceId, channel + "", "0", userId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }

            @Override
            public void getInfoByMonth(String s) {

            }

            @Override
            public void retObsRecordList(List<RecordListVO> list) {
                // The listener's thread is left by posting the result to mCmdHandler before
                // touching mCallback.
                mCmdHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-null list, even an empty one, opens cloud playback; a null list
                        // reports noData when isDue is set, otherwise 606.
                        if (list != null) {//有录像回调显示录像
                            mCallback.playCloudPlayback(list, deviceId, finalStartTime, finalEndTime);
                        } else {//无录像
                            if (isDue) {
                                mCallback.noData();//无数据
                            } else {
                                mCallback.cloudPlayback(606);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * 判断是否在线
     */
    protected boolean isOnline() {
        // A status of 1 counts as online; every other value counts as offline.
        return mDeviceInfo.getStatus() == 1;
    }

    /**
     * 是否支持云存
     */
    public boolean isCloudDevice() {
        return mDeviceInfo.isCloudDevice();
    }

    /**
     * sd不支持sd的云存，返回是否有tf卡标志
     */
    public boolean isCloudDeviceTFStatus() {
        return mDeviceInfo.isCloudDeviceTFStatus();
    }
}
