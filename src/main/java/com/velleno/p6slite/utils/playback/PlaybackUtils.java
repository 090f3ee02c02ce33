/*
 * Decides whether the SD card playback entry should be shown for a device and reports the answer
 * through OnPlaybackResult. Outside the China server the answer is always true. On that server,
 * deviceInfo.isShowSdcardPlayback steers the flow: -1 first asks the OBS dealer setting, which
 * then sets the flag to 0 or 1; 1 asks the device for its disk list through CmdDisk; any other
 * value is answered at once. Replies arrive asynchronously, and the callback may be called more
 * than once for one request.
 */
package com.velleno.p6slite.utils.playback;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.ObsDealerShowPlaybackBean;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

/**
 * 回放工具类
 **/
public class PlaybackUtils {

    private static PlaybackUtils instance;
    /**
     * Holds the disk list from the most recent getDisk reply, which startPlayback reuses to answer
     * at once before asking again.
     */
    private List<DISK> mList;

    public static PlaybackUtils getInstance() {
        if (instance == null) {
            synchronized (PlaybackUtils.class) {
                if (instance == null) {
                    instance = new PlaybackUtils();
                }
            }
        }
        return instance;
    }

    public void startPlayback(CmdManager cmdManager, Handler handler, DeviceInfo deviceInfo, OnPlaybackResult callback) {
        if (ErpCustom.isServerChina()) {
            if (deviceInfo.isShowSdcardPlayback == -1) {
                getDealerShowPlayback(cmdManager, handler, deviceInfo, callback);
            } else if (deviceInfo.isShowSdcardPlayback == 1) {
                // A cached list gives an immediate answer while the fresh query below still runs,
                // so the callback can fire twice.
                if (mList != null && !mList.isEmpty()) {
                    diskCallback(mList, callback);
                }
                getDisk(cmdManager, handler, deviceInfo, callback);
            } else if (callback != null) {
                // Only a flag of 0 means show; any value other than -1, 0 or 1 gives false.
                callback.onResult(deviceInfo.isShowSdcardPlayback == 0);
            }
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    private void getDealerShowPlayback(CmdManager mCmdManager, Handler handler, DeviceInfo deviceInfo,
                                       OnPlaybackResult callback) {
        ObsServerApi.getObsDealerShowPlayback(deviceInfo.dealerId,
                new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        //空就直接播放
                        if (TextUtils.isEmpty(ObsServerApi.obsPlayBackPrefix)) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            // A true hideCardPlaybackFlag records 1 on deviceInfo and moves on to
                            // the disk check, so later startPlayback calls skip the dealer query.
                            // Otherwise 0 is stored and playback is shown.
                            ObsDealerShowPlaybackBean bean =
                                    GsonUtils.fromJson(result, ObsDealerShowPlaybackBean.class);
                            if (bean != null && bean.hideCardPlaybackFlag) {
                                deviceInfo.isShowSdcardPlayback = 1;
                                getDisk(mCmdManager, handler, deviceInfo, callback);
                            } else {
                                deviceInfo.isShowSdcardPlayback = 0;
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String message) {
                        // A failed dealer query falls back to showing playback and leaves the flag
                        // at -1, so the next call asks again.
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        return false;
                    }
                });
    }

    private void getDisk(CmdManager manager, Handler handler, DeviceInfo deviceInfo, OnPlaybackResult callback) {
        // A device whose status is not 1 gets true right away, and the disk query below is still
        // sent.
        if (deviceInfo.getStatus() != 1) {
            if (callback != null) {
                callback.onResult(true);
            }
        }
        CmdDisk mCmdDisk = new CmdDisk(manager);
        mCmdDisk.getDisk(deviceInfo.did, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The parsed list is cached before it is judged, so startPlayback can reuse it.
                List<DISK> diskList = XmlUtils.parseDiskList(xml);
                PlaybackUtils.this.mList = diskList;
                diskCallback(diskList, callback);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // A timeout falls back to showing playback.
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    private void diskCallback(List<DISK> diskList, OnPlaybackResult callback) {
        // Only a first disk whose DiskStorageAttribute is exactly nodisk hides playback. A null or
        // empty list counts as show, and later entries are not checked.
        if (diskList != null && !diskList.isEmpty() && "nodisk".equals(diskList.get(0).DiskStorageAttribute)) {
            if (callback != null) {
                callback.onResult(false);
            }
        } else if (callback != null) {
            callback.onResult(true);
        }
    }


    public interface OnPlaybackResult {
        void onResult(boolean isShow);
    }
}
