/*
 * Decides how a device's playback screen should open: recordings from the device's sd card, cloud
 * recordings, or a cloud-related status code. showPlayback stores the callback and jump time, then
 * runs a chain of asynchronous steps: resolve the cloud device id if none was given, check the
 * purchase state, check the due-date state, then query the cloud record list for one day. Each
 * failure branch falls back to sd card checks, which read the cached mSdcardStatus or query the
 * device's disk list. The outcome always arrives through one method of the ObsInitCallback passed
 * to showPlayback.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.interfaces.SdcardCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

public class ObsManager {
    /**
     * mSdcardStatus holds one of these three values; SDCARD_NOT_INIT is 0, the int default, so the
     * field reads as not initialised until a disk query answers.
     */
    public static final int SDCARD_NOT_INIT = 0;//sd卡未初始化
    public static final int HAS_SDCARD = 1;//有sd卡
    public static final int NO_SDCARD = -1;//没有sd卡
    private String mMac;
    public DeviceInfo mDeviceInfo;
    private long mUserId;//用户ID
    protected String mDid;//设备ID
    protected ObsInitCallback mCallback;//回调
    /**
     * Cloud and sd record results are posted to this handler, so those ObsInitCallback methods run
     * on its thread.
     */
    protected Handler mCmdHandler;
    private CmdManager mCmdManager;
    /**
     * Expected to start with a date part of the form year-month-day, followed by a space; the code
     * splits on the space and then on hyphens.
     */
    protected String mJumpTime = "";//跳转时间
    protected boolean obsNotBuy = false;
    protected int mChannel;//设备通道
    public int mSdcardStatus;//sdcard状态

    public ObsManager(long uid, String did, String deviceMac, int channel, CmdManager cmdManager, Handler cmdHandler) {
        mUserId = uid;
        mDid = did;
        mMac = deviceMac;
        mChannel = channel;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
        // The device may not be found in FList; showPlayback then returns without calling
        // anything.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Cloud devices skip the disk query, so their status stays SDCARD_NOT_INIT; the code reads
        // it only on non-cloud branches.
        if (!isCloudDevice()) {
            //初始化存储卡信息
            initSdcardInfo(did);
        }
    }

    /**
     * 进入设备回放界面 先获取设备id
     *
     * @param deviceId 设备id
     * @param jumpTime 跳转时间
     * @param callback 回调
     */
    public void showPlayback(String deviceId, String jumpTime, ObsInitCallback callback) {
        if (callback == null || mDeviceInfo == null) {
            return;
        }
        // Every later asynchronous branch reports through mCallback, so showPlayback must run
        // before any of the protected steps.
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
     * 查询设备sd卡信息
     *
     * @param did 设备id
     */
    private void initSdcardInfo(String did) {
        // Runs asynchronously and only caches the answer; a playback decision made before it
        // answers finds SDCARD_NOT_INIT and queries again.
        getSdcardInfo(did, new SdcardCallback() {
            @Override
            public void onResult(boolean hasSdcard) {
                if (hasSdcard) {
                    mSdcardStatus = HAS_SDCARD;
                } else {
                    mSdcardStatus = NO_SDCARD;
                }
            }
        });
    }

    /**
     * 获取sdcard信息
     *
     * @param did      设备id
     * @param callback 回调
     */
    protected void getSdcardInfo(String did, SdcardCallback callback) {
        new CmdDisk(mCmdManager).getDisk(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                // An error status from the device counts as no card, as do an empty or unparsable
                // disk list and a timeout.
                if (callback != null) {
                    callback.onResult(false);
                }
                return true;
            }

            @Override
            protected boolean onResult(String xml, Intent intent) {
                List<DISK> disks = XmlUtils.parseDiskList(xml);
                if (disks != null && disks.size() > 0) {
                    // Only the first disk is checked; any storage attribute other than "nodisk"
                    // counts as a card.
                    boolean hasSdcard = !TextUtils.equals(disks.get(0).DiskStorageAttribute, "nodisk");
                    if (callback != null) {
                        callback.onResult(hasSdcard);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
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
                // For cloud devices any lookup failure reports 605, whatever the code.
                if (isCloudDevice()) {
                    mCallback.cloudPlayback(605);
                    return;
                }
                if (code != -1) {//-1表示获取obs设备id失败错误码，这里是后台接口返回
                    if (!TextUtils.isEmpty(mJumpTime)) {//不等于空查询sd卡录像
                        //查询sd卡录像，需要传递查询日期
                        String year = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[0]) + "";
                        String month = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[1]) + "";
                        String day = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[2]) + "";
                        hasSdCardDate(did, year, month, day);
                    } else {
                        notBuyObs();
                    }
                } else {//obs服务连接失败,扩散到异常时  走sd卡
                    // A code of -1 skips the record lookup and goes straight to sd playback.
                    mCallback.sdcardPlayback();//走sd卡播放
                }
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
                // Only the value 1008 moves on to the due-date check; every other value takes the
                // not-bought branch.
                if (isbuy == 1008) {
                    obsNotBuy = true;
                    getDueInfo(userId, deviceId, channel);//查询到期时间
                } else {//设备未购买obs服务
                    notBuyObs();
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
                // With a due date, the cloud record query decides the result; without one, the sd
                // card state decides it.
                if (hasDue) {//有到期时间
                    hasRecodeDataToday(isDue, userId, deviceId, channel);
                } else {//没有到期时间
                    // Cloud devices and offline devices report 606 without consulting the sd card.
                    if (!isCloudDevice() && isOnline()) {//不是云存设备&是否在线
                        // If the constructor's query has not answered yet, the status is
                        // SDCARD_NOT_INIT, so the disk is queried again and the answer cached
                        // before choosing.
                        if (mSdcardStatus == HAS_SDCARD) {
                            mCallback.sdcardPlayback();
                        } else if (mSdcardStatus == NO_SDCARD) {
                            mCallback.cloudPlayback(606);
                        } else if (mSdcardStatus == SDCARD_NOT_INIT) {
                            //未初始化，需要重新查询一次在判断走到sd还是云存
                            getSdcardInfo(mDid, new SdcardCallback() {
                                @Override
                                public void onResult(boolean hasSdcard) {
                                    if (hasSdcard) {
                                        mSdcardStatus = HAS_SDCARD;
                                        mCallback.sdcardPlayback();
                                    } else {
                                        mSdcardStatus = NO_SDCARD;
                                        mCallback.cloudPlayback(606);
                                    }
                                }
                            });
                        }
                    } else {
                        mCallback.cloudPlayback(606);
                    }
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
                // The parts are joined unchanged, so a date part in year-month-day form becomes
                // one string with the hyphens removed. Fewer than three hyphen pieces throw inside
                // the try before any assignment, so today's range stays.
                beginmonth = year + month + day;
                startTime = beginmonth + " " + "000000";
                endTime = beginmonth + " " + "235959";
            } catch (Exception e) {
            }
        }
        // Final copies are needed for the anonymous listener, which also passes them to
        // playCloudPlayback.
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
                mCmdHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-null list, even an empty one, opens cloud playback; only null
                        // falls through to the due-state check.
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
     * 查询是否有sd回放信息，回放界面特殊处理
     */
    protected void hasSdCardDate(String did, final String year, final String month, final String day) {
        // The record query starts 2000 ms after the call, and both of its results are posted back
        // to mCmdHandler.
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DevicesManage.getInstance().getRecordInfoByDay(did, 0, 1, "all", year, month, day, new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(List<RecordListVO> list) {
                        mCmdHandler.post(() -> {
                            if (list != null && !list.isEmpty()) {
                                //走sd卡播放
                                mCallback.sdcardPlayback();
                            } else {
                                // With no sd records, cloud-capable devices report 605 and others
                                // still open sd playback.
                                if (DeviceUtils.getSupportCloud(mDeviceInfo)) {
                                    mCallback.cloudPlayback(605);
                                } else {
                                    //走sd卡播放
                                    mCallback.sdcardPlayback();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String status) {
                        mCmdHandler.post(() -> {
                            // One specific failure status always leads to sd playback; any other
                            // failure on a cloud-capable device reports 605.
                            if (DeviceUtils.getSupportCloud(mDeviceInfo) && !"-1859583996".equals(status)) {
                                mCallback.cloudPlayback(605);
                            } else {//走sd卡播放
                                mCallback.sdcardPlayback();
                            }
                        });
                    }
                });
            }
        }, 2000);
    }


    /**
     * obs 未购买
     */
    protected void notBuyObs() {
        // Cloud devices and offline devices decide from the device's tf card flag, not from
        // mSdcardStatus.
        if (isCloudDevice() || !isOnline()) {//云存设备不支持sd卡||设备不在线
            if (isCloudDeviceTFStatus()) {//云存tf卡
                mCallback.sdcardPlayback();
            } else {//云存未购买
                mCallback.cloudPlayback(605);//obs未购买
            }
        } else {//sd设备
            // Same three-way choice as in getDueInfo, but the no-card outcome is 605 rather than
            // 606.
            int status = mSdcardStatus;
            if (status == HAS_SDCARD) {//有sd卡
                mCallback.sdcardPlayback();
            } else if (status == NO_SDCARD) {//无卡
                mCallback.cloudPlayback(605);
            } else if (mSdcardStatus == SDCARD_NOT_INIT) {
                getSdcardInfo(mDid, new SdcardCallback() {
                    @Override
                    public void onResult(boolean hasSdcard) {
                        if (hasSdcard) {
                            mSdcardStatus = HAS_SDCARD;
                            mCallback.sdcardPlayback();
                        } else {
                            mSdcardStatus = NO_SDCARD;
                            mCallback.cloudPlayback(605);
                        }
                    }
                });
            }
        }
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
