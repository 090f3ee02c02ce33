/*
 * Decides whether a pushed event opens SD-card playback or cloud playback, by overriding the
 * cloud-storage steps of ObsManager. Purchase, due and record queries go to ObsApi. When the cloud
 * path yields no usable data, the code falls back to checking the device's TF card, either its
 * presence or its recordings for a target day. The cached mSdcardStatus tri-state and the expiry
 * flag mDueStatus are shared across these asynchronous callbacks. Every path ends in one of the
 * mCallback outcomes: sdcardPlayback, cloudPlayback with a code, playCloudPlayback or noData.
 */
package com.velleno.p6slite.helper;

import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.interfaces.SdcardCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.List;

public class PushObsManager extends ObsManager {

    /**
     * Holds the expiry flag from the most recent getDueInfo reply, which hasSdCardDate later reads
     * together with obsNotBuy.
     */
    private boolean mDueStatus = false;

    public PushObsManager(long userId, String did, String mac, int channel, CmdManager cmdManager, Handler cmdHandler) {
        super(userId, did, mac, channel, cmdManager, cmdHandler);
    }

    /**
     * SD-card playback is considered only for an online device that is either not a cloud device
     * or reports a TF status; otherwise the code goes straight to cloudPlayback with code 605.
     */
    @Override
    protected void notBuyObs() {
        if ((!isCloudDevice() || mDeviceInfo.cloudDeviceTFStatus) && isOnline()) {
            // mSdcardStatus is 1 for card present, -1 for no card, and 0 until it is queried; the
            // 0 case queries once and stores the result so later calls skip the disk command.
            if (mSdcardStatus == 1) {
                mCallback.sdcardPlayback();
            } else if (mSdcardStatus == -1) {
                mCallback.cloudPlayback(605);
            } else if (mSdcardStatus == 0) {
                getSdcardInfo(mDid, new SdcardCallback() {
                    @Override
                    public void onResult(boolean hasSdcard) {
                        if (hasSdcard) {
                            mSdcardStatus = 1;
                            mCallback.sdcardPlayback();
                        } else {
                            mSdcardStatus = -1;
                            mCallback.cloudPlayback(605);
                        }
                    }
                });
            }
        } else {
            mCallback.cloudPlayback(605);
        }
    }

    /**
     * Records the expiry flag, then either looks for cloud recordings or falls back to the same
     * SD-card decision as notBuyObs, using code 606 instead of 605.
     */
    @Override
    protected void getDueInfo(long userId, String deviceId, int channel) {
        ObsApi.getDueInfo(deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean recordStatus, boolean dueStatus) {
                mDueStatus = dueStatus;
                if (recordStatus) {
                    // The current day, or the jump-time day, is searched for cloud recordings.
                    hasRecodeDataToday(dueStatus, userId, deviceId, channel);
                } else {
                    if ((!isCloudDevice() || mDeviceInfo.cloudDeviceTFStatus) && isOnline()) {
                        if (mSdcardStatus == 1) {
                            mCallback.sdcardPlayback();
                        } else if (mSdcardStatus == -1) {
                            mCallback.cloudPlayback(606);
                        } else if (mSdcardStatus == 0) {
                            getSdcardInfo(mDid, new SdcardCallback() {
                                @Override
                                public void onResult(boolean hasSdcard) {
                                    if (hasSdcard) {
                                        mSdcardStatus = 1;
                                        mCallback.sdcardPlayback();
                                    } else {
                                        mSdcardStatus = -1;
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
     * Despite the name, the searched day is mJumpTime's day when that field is set and parses;
     * otherwise it is today.
     */
    @Override
    protected void hasRecodeDataToday(boolean dueStatus, long userId, String deviceId, int channel) {
        String startTime;
        String endTime;
        // The day string from TimeUtils.formatObs is suffixed with 000000 and 235959, so the range
        // covers the whole day.
        String today = TimeUtils.formatObs(System.currentTimeMillis());
        startTime = today + " 000000";
        endTime = today + " 235959";
        // Expects mJumpTime as a date, a space, then a time, with the date in yyyy-MM-dd form; the
        // three parts are joined without separators, for example yyyy-MM-dd hh:mm:ss becomes
        // yyyyMMdd 000000.
        if (!TextUtils.isEmpty(mJumpTime)) {
            try {
                String yearStr = mJumpTime.split(" ")[0].split("-")[0];
                String monthStr = mJumpTime.split(" ")[0].split("-")[1];
                String dayStr = mJumpTime.split(" ")[0].split("-")[2];
                startTime = yearStr + monthStr + dayStr + " 000000";
                endTime = yearStr + monthStr + dayStr + " 235959";
            } catch (Exception ignored) {
            }
        }
        String finalEndTime = endTime;
        String finalStartTime = startTime;
        // The final copies exist so the anonymous listener can capture the range and pass the same
        // strings on to playCloudPlayback.
        ObsApi.obsGetRecordInfoByDay(finalStartTime, finalEndTime, deviceId, channel + "", "0", userId, new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> list) {
                // The listener result is moved onto mCmdHandler so that the mCallback calls run on
                // the handler's thread.
                mCmdHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            mCallback.playCloudPlayback(list, deviceId, finalStartTime, finalEndTime);
                        } else {
                            // A null list with a jump time on a device whose status is 1 falls
                            // back to checking the SD card for that day; a parse error or any
                            // other case reports noData.
                            if (!TextUtils.isEmpty(mJumpTime) && mDeviceInfo.getStatus() == 1) {
                                try {
                                    // Integer parsing drops leading zeros, so hasSdCardDate
                                    // receives values like 7 rather than 07.
                                    int year = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[0]);
                                    int month = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[1]);
                                    int date = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[2]);
                                    hasSdCardDate(mDid, year + "", month + "", date + "");
                                } catch (Exception e) {
                                    mCallback.noData();
                                }
                            } else {
                                mCallback.noData();
                            }
                        }
                    }
                });
            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }

            @Override
            public void getInfoByMonth(String monthStr) {

            }
        });
    }

    /**
     * Success continues with the purchase lookup for the resolved deviceId. Failure with errorId
     * -1 goes straight to SD-card playback, and any other failure reuses the jump-time day check
     * or notBuyObs.
     */
    @Override
    protected void getDeviceId(long userId, String did, String mac) {
        // Captures the did parameter for the listener, which may differ from mDid.
        String finalDid = did;
        ObsApi.getDeviceId(userId, did, mac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                getBuyInfo(userId, deviceId, mChannel);
            }

            @Override
            public void onFail(int errorId, String error) {
                if (errorId != -1) {

                    if (!TextUtils.isEmpty(mJumpTime) && mDeviceInfo.getStatus() == 1) {
                        try {
                            int year = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[0]);
                            int month = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[1]);
                            int date = Integer.parseInt(mJumpTime.split(" ")[0].split("-")[2]);
                            hasSdCardDate(finalDid, year + "", month + "", date + "");
                        } catch (Exception e) {
                            // A jump time that fails to parse reports cloudPlayback with code 605
                            // instead of trying notBuyObs.
                            mCallback.cloudPlayback(605);
                        }
                    } else {
                        notBuyObs();
                    }

                } else {
                    mCallback.sdcardPlayback();
                }
            }
        });
    }

    /**
     * The day query starts after a 2000 ms delay on mCmdHandler, and both outcomes are posted back
     * to that handler before mCallback is called.
     */
    @Override
    protected void hasSdCardDate(String did, String year, String month, String day) {
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DevicesManage.getInstance().getRecordInfoByDay(did, 0, 1, "all", year, month, day, new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(final List<RecordListVO> list) {
                        mCmdHandler.post(() -> {
                            // Any recording on that day selects SD-card playback.
                            if (list != null && !list.isEmpty()) {
                                mCallback.sdcardPlayback();
                            } else {
                                // With no SD-card recordings, cloud playback with code 605 is
                                // chosen only if the device supports cloud and the due flag and
                                // obsNotBuy are not both true; otherwise SD-card playback is still
                                // chosen.
                                if (DeviceUtils.getSupportCloud(mDeviceInfo) && !(mDueStatus && obsNotBuy)) {
                                    mCallback.cloudPlayback(605);
                                } else {
                                    mCallback.sdcardPlayback();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String strErrorCode) {
                        mCmdHandler.post(() -> {
                            // Devices without cloud support, and this specific error code string,
                            // fall back to SD-card playback, while other failures choose cloud
                            // playback.
                            if (!DeviceUtils.getSupportCloud(mDeviceInfo) || "-1859583996".equals(strErrorCode)) {
                                mCallback.sdcardPlayback();
                            } else {
                                mCallback.cloudPlayback(605);
                            }
                        });
                    }
                });
            }
        },2000);
    }
}
