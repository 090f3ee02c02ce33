/*
 * Coordinates playback of recorded video for one device, choosing between a cloud (obs) record
 * source and an SD card record source and sending each user action to the matching sub-controller.
 * start either runs a reconnect check first or goes straight to initController. After a reconnect,
 * the power config is read for low-power devices, then the device capability, and then
 * initController builds both sub-controllers and asks the obs helpers which source to show. The
 * shared PlaybackParam carries state between these steps, above all isObsPlayback, which decides
 * which sub-controller later calls reach. Until initController has run, isInit is false and most
 * public methods return without doing anything.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.CloudRecordActivity;
import com.velleno.p6slite.activity.RemoteRecordActivity;
import com.velleno.p6slite.activity.controller.playback.BasePlayback;
import com.velleno.p6slite.activity.controller.playback.PlaybackParam;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.helper.ObsManagerNew;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

/**
 * Holds the two sub-controllers, a small play/pause/stop state for the UI and the reconnect
 * callback. It reports results to the UI through recordCallback.
 */
public class RecordController extends BasePlayback {
    /**
     * Stays null until initController runs; each initController call replaces it with a new
     * instance.
     */
    protected ObsRecordController obsRecordController;
    protected SdCardRecordController sdCardRecordController;
    /**
     * Values for mediaCurState; only startPlayback, controlPlay and onStop change the state.
     */
    protected final int MEDIA_STATE_STOPPED = 0;
    protected final int MEDIA_STATE_PLAYING = 1;
    protected final int MEDIA_STATE_PAUSED = 2;
    public int mediaCurState = MEDIA_STATE_STOPPED;
    /**
     * Becomes true in initController and is never set back to false, so every guarded method keeps
     * working after the first init.
     */
    protected boolean isInit = false;
    /**
     * Set by onStop and cleared by onRestart, so a restart resumes playback only after a stop.
     */
    protected boolean isPause = false;
    protected RecordCallback recordCallback;
    /**
     * Drives the start sequence once ReConnectManager reports its outcome. A success moves on to
     * the capability fetch, and each failure kind is passed to the UI as its own error code.
     */
    protected ReConnCallback reConnCallback = new ReConnCallback() {
        @Override
        public void onReConnectSuccess() {
            super.onReConnectSuccess();
            // Low-power devices get their power config read before the capability fetch, and the
            // UI is told about it through onPowerCfg.
            if (DeviceUtils.isLowPower(playbackParam.deviceInfo)) {
                CmdPowerConfig cmdPowerConfig = new CmdPowerConfig(playbackParam.cmdManager);
                cmdPowerConfig.getPowerConfig(playbackParam.did, new CmdSerialCallback(playbackParam.cmdHandler) {
                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        // A timeout still goes on to the capability fetch, so a device that does
                        // not answer the power query can still reach initController.
                        initCapAfterPWConfig();
                    }

                    @Override
                    protected boolean onResult(String msgResponse, Intent intent) {
                        POWER_MANAGEMENT powerConfig = XmlUtils.parsePowerManagement(msgResponse);
                        if (powerConfig != null) {
                            // The UI hears about the power config only when the XML parsed; the
                            // capability fetch runs either way.
                            recordCallback.onPowerCfg(powerConfig);
                        }
                        initCapAfterPWConfig();
                        return true;
                    }
                });
            } else {
                initCapAfterPWConfig();
            }
        }

        @Override
        public void onReConnectFailed() {
            super.onReConnectFailed();
            // Each reconnect outcome maps to its own code: 2725 on failure, 2726 when a rebind is
            // needed, 2722 on timeout.
            onFailedCallback(2725);
        }

        @Override
        public void onReBindTip() {
            super.onReBindTip();
            onFailedCallback(2726);
        }

        @Override
        public void onTimeOut() {
            super.onTimeOut();
            onFailedCallback(2722);
        }
    };

    @Override
    public void build() {
        // In dual-obs mode no reconnect manager is set up, which matches start skipping the
        // reconnect step in that mode.
        if (playbackParam != null && !playbackParam.isDualObs) {
            ReConnectManager.getInstance().init(playbackParam.mContext, playbackParam.cmdManager, playbackParam.cmdHandler, reConnCallback);
        }
    }

    @Override
    public void setPlaybackParam(PlaybackParam playbackParam) {
        this.playbackParam = playbackParam;
    }

    /**
     * 切换回放记录类型
     *
     * @param type 回放记录类型
     */
    public void selectRecordType(int type) {
        // Stores the new type and stops the current playback, then asks the obs controller for
        // that day's records. obsRecordController must already exist, so initController has to
        // have run first.
        playbackParam.type = type;
        onDestroy();
        obsRecordController.getRecordInfoByDay(recordCallback);
    }

    /**
     * Fetches the device capability into playbackParam.devCap, which screenShots later reads for
     * its resolution table. Only after that does it build the sub-controllers. If the fetch fails,
     * error 2723 is reported and initController is never reached on this path.
     */
    private void initCapAfterPWConfig() {
        DeviceCapManager.INSTANCE.getDeviceCap(playbackParam.did, playbackParam.cmdManager, playbackParam.cmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP capData) {
                playbackParam.devCap = capData;
                initController();
                // The playback-mode choices are shown only for AOV devices whose capability sets
                // PlayBackMode; the three mode flags are passed on as given.
                if (DeviceUtils.isAOV(playbackParam.deviceInfo) && capData.PlayBackMode) {
                    recordCallback.showPlaybackMode(capData.PlayBackModeSmart, capData.PlayBackModeCommon, capData.PlayBackModeEvent);
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                onFailedCallback(2723);
            }
        });
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void start() {
        // Reconnect is skipped in dual-obs mode and when the server status is -6; in those cases
        // the sub-controllers are built at once.
        if (!playbackParam.isDualObs && playbackParam.deviceInfo.getServerStatus() != -6) {
            ReConnectManager.getInstance().init(playbackParam.mContext, playbackParam.cmdManager, playbackParam.cmdHandler, reConnCallback);
            // checkFirst does not build anything itself; the work continues in reConnCallback when
            // it reports back.
            ReConnectManager.getInstance().checkFirst(playbackParam.did);
        } else {
            initController();
        }
    }

    /**
     * 退出低功耗设备连接。
     */
    public void destroyLowPowerConn() {
        ReConnectManager.getInstance().logout();
    }

    /**
     * Builds fresh SD card and obs sub-controllers on the shared playbackParam. It then picks one
     * of three paths: the new obs helper for algorithm devices with cloud playback enabled, a
     * direct SD card start, or the older obs helper, which decides between cloud and SD card.
     */
    public void initController() {
        isInit = true;
        sdCardRecordController = new SdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();
        // The first path needs all three: an algorithm device, cloud playback enabled for it, and
        // the SD card not chosen by the user.
        if (DeviceUtils.isAlgorithmDevice2(playbackParam.deviceInfo) && FList.getInstance().enableShowCloudPlayback(playbackParam.deviceInfo) && !CommonUtils.getInstance().isSdcardSelected) {
            new ObsManagerNew(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1,
                    playbackParam.cmdManager, playbackParam.cmdHandler)
                    .showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
                        @Override
                        public void cloudPlayback(int recordType) {
                            // Each obs outcome sets isObsPlayback first, so later seek, pause and
                            // stop calls go to the obs controller even when only the open-obs
                            // prompt is shown.
                            playbackParam.isObsPlayback = true;
                            if (recordCallback != null) {
                                recordCallback.showOpenOBS(recordType);
                            }
                        }

                        @Override
                        public void playCloudPlayback(List<RecordListVO> recordList, String id, String startTime, String endTime) {
                            playbackParam.isObsPlayback = true;
                            // The device id from the cloud response replaces the stored one, and
                            // later obs requests use it.
                            playbackParam.deviceInfo.deviceId = id;
                            if (recordCallback != null) {
                                // The second startRecord argument is false in dual-obs mode or for
                                // a cloud device without TF status, and true otherwise.
                                if (playbackParam.isDualObs || (playbackParam.deviceInfo.isCloudDevice() && !playbackParam.deviceInfo.isCloudDeviceTFStatus())) {
                                    recordCallback.startRecord(3266, false);
                                } else {
                                    recordCallback.startRecord(3266, true);
                                }
                            }
                        }

                        @Override
                        public void noData() {
                            playbackParam.isObsPlayback = true;
                            if (recordCallback != null) {
                                recordCallback.showOpenOBS(2993);
                            }
                        }

                        // This path does nothing for an SD card result; the UI gets no callback
                        // from it.
                        @Override
                        public void sdcardPlayback() {
                        }
                    });
        } else if ((playbackParam.isDualPlayback || !DeviceUtils.getSupportCloud(playbackParam.deviceInfo) || ObsHttp.isObsRootEmpty()) && !playbackParam.isDualObs || CommonUtils.getInstance().isSdcardSelected) {
            if (recordCallback != null) {
                recordCallback.startRecord(3265, false);
            }
        } else {
            // The older obs helper is used when cloud is possible and the first path did not
            // apply; its result decides the source.
            new ObsManager(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1,
                    playbackParam.cmdManager, playbackParam.cmdHandler)
                    .showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
                        @Override
                        public void cloudPlayback(int recordType) {
                            playbackParam.isObsPlayback = true;
                            if (recordCallback != null) {
                                recordCallback.showOpenOBS(recordType);
                            }
                        }

                        @Override
                        public void sdcardPlayback() {
                            // In dual-obs mode an SD card result is still shown as the obs prompt
                            // with code 605, and isObsPlayback stays true.
                            if (playbackParam.isDualObs) {
                                playbackParam.isObsPlayback = true;
                                if (recordCallback != null) {
                                    recordCallback.showOpenOBS(605);
                                }
                            } else {
                                //非双存储开启SD卡回放
                                playbackParam.isObsPlayback = false;
                                if (recordCallback != null) {
                                    recordCallback.startRecord(3265, true);
                                }
                            }

                        }

                        @Override
                        public void playCloudPlayback(List<RecordListVO> recordList, String id, String startTime, String endTime) {
                            playbackParam.isObsPlayback = true;
                            playbackParam.deviceInfo.deviceId = id;
                            if (recordCallback != null) {
                                if (playbackParam.isDualObs || (playbackParam.deviceInfo.isCloudDevice() && !playbackParam.deviceInfo.isCloudDeviceTFStatus())) {
                                    recordCallback.startRecord(3266, false);
                                } else {
                                    recordCallback.startRecord(3266, true);
                                }
                            }
                        }

                        @Override
                        public void noData() {
                            playbackParam.isObsPlayback = true;
                            if (recordCallback != null) {
                                recordCallback.showOpenOBS(2993);
                            }
                        }
                    });
        }
    }

    /**
     * 获取当天回放记录
     *
     * @param recordType 3266: 云存储, 其他: SD卡
     */
    public void getRecordInfoByDay(int recordType) {
        // Switches the source for the day's record list. The controller that was active is stopped
        // before isObsPlayback flips, which leaves one source playing at a time. 3266 selects obs;
        // any other value selects the SD card. A missing controller reports 2721.
        if (!isInit) {
            return;
        }
        if (recordType == 3266) {
            //obs
            if (obsRecordController == null) {
                onFailedCallback(2721);
                return;
            }
            if (!playbackParam.isObsPlayback) {
                sdCardRecordController.playbackStop();
            }
            // The flag is set after the stop call because the stop has to go to the old
            // controller, which isObsPlayback still points to.
            playbackParam.isObsPlayback = true;
            obsRecordController.getRecordInfoByDay(recordCallback);
        } else {
            //sdcard
            if (sdCardRecordController == null) {
                onFailedCallback(2721);
                return;
            }
            if (playbackParam.isObsPlayback) {
                obsRecordController.playbackStop();
            }
            playbackParam.isObsPlayback = false;
            sdCardRecordController.getRecordInfoByDay(recordCallback);
        }
    }

    /**
     * Unlike getRecordInfoByDay, the test here is on 3265: that value goes to the SD card
     * controller and any other value, 3266 included, goes to obs. The state becomes playing only
     * when the sub-controller's playbackStart returns true.
     */
    public void startPlayback(int recordType) {
        if (!isInit) {
            return;
        }
        if (recordType == 3265) {
            if (sdCardRecordController == null) {
                onFailedCallback(2721);
                return;
            }
            if (sdCardRecordController.playbackStart(recordCallback)) {
                mediaCurState = MEDIA_STATE_PLAYING;
            }
        } else {
            if (obsRecordController == null) {
                onFailedCallback(2721);
                return;
            }
            if (obsRecordController.playbackStart(recordCallback)) {
                mediaCurState = MEDIA_STATE_PLAYING;
            }
        }

    }

    /**
     * Asks the SD card controller for disk info, whichever source is active.
     */
    public void getDisk() {
        if (!isInit) {
            return;
        }
        if (sdCardRecordController == null) {
            onFailedCallback(2721);
            return;
        }
        sdCardRecordController.getDisk(recordCallback);
    }

    /**
     * Codes are dropped when no callback is set, so a callback registered late misses earlier
     * failures.
     */
    protected void onFailedCallback(int errorCode) {
        if (recordCallback != null) {
            recordCallback.onFailed(errorCode);
        }
    }

    /**
     * 停止回放
     */
    public void onDestroy() {
        // Stops only the active source, as chosen by isObsPlayback. mediaCurState is left as it
        // was.
        if (!isInit) {
            return;
        }
        if (playbackParam.isObsPlayback) {
            if (obsRecordController != null) {
                obsRecordController.playbackStop();
            }
        } else {
            if (sdCardRecordController != null) {
                sdCardRecordController.playbackStop();
            }
        }
    }

    /**
     * 回放seek
     */
    public void playbackSeek(long seekingTime) {
        // seekingTime goes unchanged to the active source, and that sub-controller reports through
        // recordCallback.
        if (!isInit) {
            return;
        }
        if (playbackParam.isObsPlayback) {
            if (obsRecordController != null) {
                obsRecordController.playbackSeek(seekingTime, recordCallback);
            }
        } else {
            if (sdCardRecordController != null) {
                sdCardRecordController.playbackSeek(seekingTime, recordCallback);
            }
        }
    }

    /**
     * 开关声音
     */
    public boolean changeSound(boolean isOpen) {
        // Returns the sound state after the call. Without audio access, or for the SD card while
        // not playing, it returns !isOpen. For example, changeSound(true) on a paused SD card
        // stream returns false. On the obs path, isOpen comes back whatever the playback state.
        if (!isInit) {
            return false;
        }
        if (playbackParam.hasAudioAccess()) {
            if (playbackParam.isObsPlayback) {
                obsRecordController.openSound(isOpen);
                return isOpen;
            } else {
                if (mediaCurState == MEDIA_STATE_PLAYING) {
                    sdCardRecordController.openSound(isOpen);
                    return isOpen;
                } else {
                    return !isOpen;
                }
            }
        } else {
            showToast(R.string.permission_no_access);
            return !isOpen;
        }
    }

    public void openRecord() {
        if (!isInit) {
            return;
        }
        // Recording toggles only after storage permission is granted; a denial does nothing.
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    handlePlaybackRecordByPermission();
                }
            }
        });
    }

    /**
     * Play/pause toggle. It returns true only when it moves from paused to playing. Playing
     * becomes paused and returns false. When stopped, it starts playback and returns false without
     * changing mediaCurState, so a later successful startPlayback is what sets it to playing.
     */
    public boolean controlPlay() {
        if (!isInit) {
            return false;
        }
        if (playbackParam.isObsPlayback) {
            if (mediaCurState == MEDIA_STATE_PLAYING) {
                //设置obs的pause
                obsRecordController.controlPlayPause(true);
                mediaCurState = MEDIA_STATE_PAUSED;
                return false;
            } else if (mediaCurState == MEDIA_STATE_PAUSED) {
                obsRecordController.controlPlayPause(false);
                mediaCurState = MEDIA_STATE_PLAYING;
                return true;
            } else {
                //回放并未开始
                obsRecordController.playbackStart(recordCallback);
                return false;
            }
        } else {
            if (mediaCurState == MEDIA_STATE_PLAYING) {
                //设置sdcard的pause
                sdCardRecordController.controlPlayPause();
                mediaCurState = MEDIA_STATE_PAUSED;
                return false;
            } else if (mediaCurState == MEDIA_STATE_PAUSED) {
                sdCardRecordController.controlPlayReplay();
                mediaCurState = MEDIA_STATE_PLAYING;
                return true;
            } else {
                //回放并未开始
                sdCardRecordController.playbackStart(recordCallback);
                return false;
            }
        }
    }

    /**
     * A snapshot needs a decoded YUV frame on the monitor. The frame is converted to a Bitmap with
     * the monitor's width and height only after storage permission is granted.
     */
    public void takePicture() {
        if (!isInit) {
            return;
        }
        if (playbackParam.monitor != null) {
            if (playbackParam.monitor.m_yuvDatas != null) {
                PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            screenShots(playbackParam.mContext, playbackParam.did, playbackParam.monitor.getMchannel(), Monitor.convertBitmap(playbackParam.monitor.m_yuvDatas, playbackParam.monitor.m_width, playbackParam.monitor.m_height), playbackParam.deviceInfo.getNickName());
                        }
                    }
                });
            }
        }
    }

    /**
     * 截屏，保存到本地，并且通知UI截屏成功
     *
     * @param context    上下文
     * @param did        设备编号
     * @param channel    通道号
     * @param bitmap     要保存的图片
     * @param deviceName 设备名称
     */
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String deviceName) {
        // Saving is abandoned with a toast when external storage is not mounted. A null bitmap
        // returns without any message.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }
        if (null == bitmap) {
            return;
        }
        //按设备能力中的分辨率表缩放截图
        if (playbackParam != null && playbackParam.devCap != null && playbackParam.devCap.AppUISnapshotSupport && playbackParam.devCap.ResList != null) {
            for (Resolution resolution : playbackParam.devCap.ResList) {
                if (resolution.getSrcWidth() == bitmap.getWidth() && resolution.getSrcHeight() == bitmap.getHeight()) {
                    bitmap = MediaManager.scaleImage(bitmap, resolution.getDstWidth(), resolution.getDstHeight());
                    break;
                }
            }
        }
        // The UI gets the bitmap that was saved, scaled if a match was found, and only when the
        // save succeeded.
        boolean bRet = MediaManager.saveScreenShot(context, did, channel, bitmap, deviceName);
        if (bRet) {
            if (recordCallback != null) {
                recordCallback.takePictureSuccess(bitmap);
            }
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    /**
     * Opens the download screen for the active source, but not while a recording is running. The
     * obs path sends year, month and day taken from startTime with request code 1004. The SD card
     * path sends only the day, with request code 1002.
     */
    public void downloadRecord() {
        if (!isInit) {
            return;
        }
        if (playbackParam.isRecording) {
            showToast(R.string.record_ing);
            return;
        }
        if (playbackParam.isObsPlayback) {
            //obs回放记录进入云视频片段下载界面
            playbackPause(true);
            Intent intent = new Intent();
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("curYear", TimeUtils.getCurSdcardRecordYear(playbackParam.startTime));
            intent.putExtra("curMonth", TimeUtils.getCurSdcardRecordMonth(playbackParam.startTime));
            intent.putExtra("curDay", TimeUtils.getCurSdcardRecordDay(playbackParam.startTime));
            intent.setClass(playbackParam.mContext, CloudRecordActivity.class);
            playbackParam.mContext.startActivityForResult(intent, 1004);
        } else {
            if (mediaCurState != MEDIA_STATE_STOPPED) {
                onDestroy();
            }
            Intent intent = new Intent(playbackParam.mContext, RemoteRecordActivity.class);
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("curDay", TimeUtils.getCurSdcardRecordDay(playbackParam.startTime));
            playbackParam.mContext.startActivityForResult(intent, 1002);
        }
    }

    /**
     * 选择回放时间
     *
     * @param seekTime       回放开始时间
     * @param selectTime     回放结束时间
     * @param startRecordDay 录像开始时间
     * @param endRecordDay   录像结束时间
     */
    public void selectTime(long seekTime, long selectTime, long startRecordDay, long endRecordDay) {
        // Stores the chosen range, stops the active source and reloads the day's records for it.
        // The obs reload starts at once; the SD card reload waits 2000 ms on cmdHandler.
        if (!isInit) {
            return;
        }
        playbackParam.startTime = seekTime;
        playbackParam.endTime = selectTime;
        playbackParam.startRecordTime = startRecordDay;
        playbackParam.endRecordTime = endRecordDay;
        onDestroy();
        if (playbackParam.isObsPlayback) {
            obsRecordController.setPlaybackParam(playbackParam);
            getRecordInfoByDay(3266);
        } else {
            sdCardRecordController.setPlaybackParam(playbackParam);
            // The delay gives the SD card stop time before the new record query is sent; the same
            // wait appears in changeMode.
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRecordInfoByDay(3265);
                }
            }, 2000);
        }
    }

    /**
     * sd卡录制方式切换
     */
    public void changeMode() {
        // Reloads the SD card records after a recording-mode change, whatever isObsPlayback says,
        // using the same stop-then-wait pattern as selectTime.
        if (!isInit) {
            return;
        }
        onDestroy();
        sdCardRecordController.setPlaybackParam(playbackParam);
        playbackParam.cmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecordInfoByDay(3265);
            }
        }, 2000);
    }

    /**
     * Flips isRecording and passes the new value to the active source. It does nothing unless a
     * YUV frame exists and the speed is at most 1. For example, at speed 2 a record request is
     * ignored and isRecording stays as it was.
     */
    protected void handlePlaybackRecordByPermission() {
        if (playbackParam != null && playbackParam.monitor != null && playbackParam.monitor.m_yuvDatas != null && playbackParam.playbackSpeed <= 1) {
            playbackParam.isRecording = !playbackParam.isRecording;
            if (playbackParam.isObsPlayback) {
                obsRecordController.openRecord(playbackParam.isRecording);
            } else {
                sdCardRecordController.openRecord(playbackParam.isRecording);
            }
        }
    }

    /**
     * The month search goes to the active source, which reports through recordCallback.
     */
    public void searchRecordMonth(int year, int month) {
        if (!isInit) {
            return;
        }
        if (playbackParam.isObsPlayback) {
            obsRecordController.searchRecordMonth(year, month, recordCallback);
        } else {
            sdCardRecordController.searchRecordMonth(year, month, recordCallback);
        }
    }

    /**
     * 设置倍速
     */
    public void setPlaybackSpeed(int speed, long curTimeStamp) {
        // The speed is stored in playbackParam before the device answers, so the callback always
        // reports the requested speed, on success and on failure. Only a "ok" result also updates
        // DevicesManage for this device and channel.
        if (!isInit) {
            return;
        }
        playbackParam.playbackSpeed = speed;
        CmdPlayback cmdPlayback = new CmdPlayback(playbackParam.cmdManager);
        cmdPlayback.setplaybackSpeed(playbackParam.did, playbackParam.playbackSpeed, TimeUtils.formatP6SToString(curTimeStamp), new CmdCallback() {
            @Override
            public boolean onSuccess(String msgId, Intent intent) {
                if ("ok".equals(intent.getStringExtra("result"))) {
                    DevicesManage.getInstance().changePlaybackSpeedSuccess(playbackParam.did, playbackParam.channel, playbackParam.playbackSpeed);
                    if (recordCallback != null) {
                        recordCallback.setPlaybackSpeedSuccess(true, playbackParam.playbackSpeed);
                    }
                } else {
                    if (recordCallback != null) {
                        recordCallback.setPlaybackSpeedSuccess(false, playbackParam.playbackSpeed);
                    }
                }
                return true;
            }
        });
    }

    /**
     * For obs this queries the purchase info; for the SD card it queries the disk, as getDisk
     * does.
     */
    public void checkStatus() {
        if (!isInit) {
            return;
        }
        if (playbackParam.isObsPlayback) {
            obsRecordController.getBuyInfo(recordCallback);
        } else {
            sdCardRecordController.getDisk(recordCallback);
        }
    }

    /**
     * 回放切换
     *
     * @param recordType 3266: 云存储, 其他: SD卡
     */
    public void onRecordChange(int recordType) {
        // Follows getRecordInfoByDay: the old source is stopped before isObsPlayback flips. The
        // chosen sub-controller then handles the change instead of loading a day list.
        if (!isInit) {
            return;
        }
        if (recordType == 3266) {
            if (obsRecordController == null) {
                onFailedCallback(2721);
                return;
            }
            if (!playbackParam.isObsPlayback) {
                sdCardRecordController.playbackStop();
            }
            playbackParam.isObsPlayback = true;
            obsRecordController.onRecordChange(recordCallback);
        } else {
            if (sdCardRecordController == null) {
                onFailedCallback(2721);
                return;
            }
            if (playbackParam.isObsPlayback) {
                obsRecordController.playbackStop();
            }
            playbackParam.isObsPlayback = false;
            sdCardRecordController.onRecordChange(recordCallback);
        }

    }

    /**
     * Only obs playback is paused here; on the SD card source this call does nothing.
     */
    public void playbackPause(boolean isPause) {
        if (playbackParam.isObsPlayback) {
            if (obsRecordController != null) {
                obsRecordController.playbackPause(isPause);
            }
        }
    }

    /**
     * Marks the screen as stopped and pauses the active source, setting mediaCurState to paused.
     * That lets onRestart's controlPlay call resume it, not start it again.
     */
    public void onStop() {
        isPause = true;
        if (playbackParam.isObsPlayback) {
            if (obsRecordController != null) {
                mediaCurState = MEDIA_STATE_PAUSED;
                obsRecordController.controlPlayPause(true);
                obsRecordController.playbackPause(true);
            }
        } else {
            if (sdCardRecordController != null) {
                mediaCurState = MEDIA_STATE_PAUSED;
                sdCardRecordController.controlPlayPause();
            }
        }
    }

    /**
     * Resumes through controlPlay only if onStop ran first; because onStop set the state to
     * paused, controlPlay takes its resume branch.
     */
    public void onRestart() {
        if (isPause) {
            isPause = false;
            controlPlay();
        }
    }

    /**
     * Needs sdCardRecordController to exist, so initController must have run before this or
     * reOpenPlayback is called.
     */
    public void releaseWithoutUnReg() {
        sdCardRecordController.releaseSDWhenLimit();
    }

    public void reOpenPlayback(RecordCallback recordCallback) {
        sdCardRecordController.reopenSDWhenLimit(recordCallback);
    }

    public void startObsRecord() {
    }

    //回放指令注册
    public static final String[] ACTIONS = new String[]{
            "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH",
            "com.welteren.gcd10000.RET_PLAYBACK_START",
            "com.welteren.gcd10000.RET_PLAYBACK_CLOSE",
            "com.welteren.gcd10000.RET_PLAYBACK_SEEK",
            "com.welteren.gcd10000.RET_PLAYBACK_SPEED",
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
            "com.welteren.gcd10000.START_DOWNLOAD",
            "com.welteren.gcd10000.DOWNLOAD",
            "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE",
            //镜像
            "com.welteren.gcd10000.RET_GET_MIRROR_MODE",
            "com.welteren.gcd10000.RET_SET_MIRROR_MODE",
            "com.welteren.gcd10000.CLIENT_STREAM_LIST",
            "com.welteren.gcd10000.RET_EVENT_SUB",
            "com.welteren.gcd10000.RET_EVENT_UNSUB",
            "com.welteren.gcd10000.RET_OPENSTREAM",
            //设备相关
            "com.welteren.gcd10000.RET_DEVICEINFO",
            "com.welteren.gcd10000.GET_DEVICES_STATE",
            "com.welteren.gcd10000.RET_AUTH",
            "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.RET_PLAYBACK_INSERT",
            "com.welteren.gcd10000.RET_PLAYBACK_REMOVE",
            "com.welteren.gcd10000.RET_GET_NETWORK_INFO"
    };
}
