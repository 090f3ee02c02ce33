/*
 * Plays back recordings stored on the device's memory card, using device commands. initData
 * creates the error controller, starts an asynchronous capability fetch and builds the CmdPlayback
 * that all later commands use. getRecordInfoByDay turns one day's records into RemoteFile segments
 * for the shared callback; if there are none, it falls back to getDisk to show why. startPlayback
 * registers the monitor, opens the stream and, after a response with data, checks the network card
 * once. seek, release and releaseWithoutUnReg act on the stream opened by startPlayback or
 * reOpenPlayback, and results reach the base class callback.
 */
package com.velleno.p6slite.playback.controller.sdcard;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.cmd.record.PlaybackQueryDayCallback;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.playback.callback.OnDiskCallback;
import com.velleno.p6slite.playback.controller.BasePlaybackPlayer;
import com.velleno.p6slite.playback.utils.DiskHelper;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sdcard回放Owner
 */

public class SDCardPlayer extends BasePlaybackPlayer {

    /**
     * Created in initData, so every query, start and seek needs initData to have run first.
     */
    protected CmdPlayback mCmdPlayback;


    private EasyMonitorView monitorView;


    /**
     * Set before the network-card query is sent, so each instance sends that query at most once,
     * even if it fails.
     */
    private boolean isNetCardGet = false;

    /**
     * Receives every card-related message shown by this player. It shares the root view, so it
     * works on the same layout.
     */
    protected SDCardErrorController mErrorController;

    /**
     * Filled by the capability fetch in initData; it stays null until that fetch succeeds.
     */
    protected DEV_CAP mDevCap;

    public SDCardPlayer(View rootView, CmdManager mCmdManager, Handler mCmdHandler, String did) {
        super(rootView, mCmdManager, mCmdHandler, did);
    }

    @Override
    protected void initView() {
        super.initView();
        monitorView = (EasyMonitorView) findViewById(R.id.playback_monitor);
    }

    @Override
    protected void initData() {
        super.initData();
        mErrorController = new SDCardErrorController(mRootView, mCmdManager, mCmdHandler, mDid);
        mErrorController.init();
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mDevCap = cap;
            }
        });
        mCmdPlayback = new CmdPlayback(mCmdManager);

    }

    @Override
    public void getRecordInfoByDay(int channel, long curLongTime, long captureStartTime, int recordType) {
        String startYear = "" + TimeUtils.getCurSdcardRecordYear(curLongTime);
        String startMonth = "" + TimeUtils.getCurSdcardRecordMonth(curLongTime);
        String startDay = "" + TimeUtils.getCurSdcardRecordDay(curLongTime);
        mCmdPlayback.getRecordInfoByDay(mDid, channel, mDeviceInfo.getChannelSize(), getStreamRecordType(recordType), startYear, startMonth, startDay, new PlaybackQueryDayCallback(mCmdHandler) {
            @Override
            public void onSuccess(List<RecordListVO> result) {
                super.onSuccess(result);
                // A null or empty result first tells the callback the card query is over. The else
                // branch below then asks getDisk for the reason.
                if (callback != null && (result == null || result.isEmpty())) {
                    callback.onQuerySDListOver();
                }
                if (result != null && !result.isEmpty()) {
                    // Adjacent records are merged using a span of 10 for AOV devices and 3
                    // otherwise. Each merged record becomes a RemoteFile with millisecond start
                    // and end times and its record type.
                    int recordTimespan = DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3;
                    List<RecordListVO> listRecord = PlaybackTimeUtils.remove4SecondsIntervalSdCard(result, recordTimespan);
                    List<RemoteFile> list = new ArrayList<>();
                    for (RecordListVO recordVo : listRecord) {
                        list.add(new RemoteFile(TimeUtils.formatP6SToMills(recordVo.getStart_time()), TimeUtils.formatP6SToMills(recordVo.getEnd_time()), recordVo.getType()));
                    }
                    if (mErrorController != null) {
                        // Records exist, so any card message left from an earlier query is hidden
                        // before the list is delivered.
                        mErrorController.hideSdcardTips();
                    }
                    if (callback != null) {
                        callback.onRecordList(list);
                    }
                } else {
                    getDisk();
                }
            }

            @Override
            public void onFail(String result) {
                // In every failure, query-over is reported first. The first listed code shows the
                // other-record-failed tip, and the second opens the update dialog. Any other code
                // falls back to getDisk.
                super.onFail(result);
                if (callback != null) {
                    callback.onQuerySDListOver();
                }
                if ("-1859583996".equals(result)) {
                    if (mErrorController != null) {
                        mErrorController.showSdcardTips(R.string.error_other_record_failed);
                    }
                } else if ("-1859583995".equals(result)) {
                    showUpdateTipsDialog();
                } else {
                    getDisk();
                }
            }

            @Override
            protected void onTimeOut() {
                // Reports 2722, the same code getDisk reports on its own timeout.
                super.onTimeOut();
                if (callback != null) {
                    callback.onFailed(2722);
                }
            }
        });
    }

    /**
     * DiskHelper returns a string resource id describing the card state, and only that id is
     * passed on to showSdcardTips. If the id is the insert-card text, the error controller may
     * show the cloud panel instead.
     */
    public void getDisk() {
        DiskHelper.getInstance().getDiskList(mCmdManager, mDid, mCmdHandler, new OnDiskCallback() {
            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onFailed(2722);
                }
            }

            @Override
            public void onSuccess(List<DISK> mList, int mErrorStringResId) {

                // The common dialog is dismissed before the card message appears.
                dismissCommonDialog();
                if (mErrorController != null) {
                    mErrorController.showSdcardTips(mErrorStringResId);
                }
            }
        });
    }

    public void showUpdateTipsDialog() {
        // The dialog has a title only and cannot be cancelled. Both listener methods just dismiss
        // it, and hideCancel after show leaves confirm as the one button.
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setShowContent(false);
        dialog.setTitle(mContext.getString(R.string.low_power_dev_update_tips));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
        dialog.hideCancel();
    }

    @Override
    public void startPlayback(int currentChannel, long startTime, long endTime, int recordType, String mCurPlaybackStreamType, boolean isDefaultBackVoice) {

        // Points the monitor at this device and channel, shows it and registers it for that
        // channel's frames. release removes this registration.
        monitorView.getMonitor().setDID(mDid);
        monitorView.getMonitor().setMchannel(currentChannel);
        UIUtils.setVisibility(monitorView, true);
        DevicesManage.getInstance().regAVListener(monitorView.getMonitor().getDID(), monitorView.getMonitor().getMchannel(), monitorView.getMonitor());
        //注册10000通道 ， 主要用于获取码率，帧率，丢包率，以及分辨率
        DevicesManage.getInstance().regAVListener(mDid, 10000, iAVListener);


        // Start and end times are converted to the device's time text before sending.
        String strStartTime = TimeUtils.formatP6SToString(startTime);
        String strEndTime = TimeUtils.formatP6SToString(endTime);

        String channelNo = getStreamRecordType(recordType);
        mCmdPlayback.playbackStart(mDid, currentChannel, mDeviceInfo.getChannelSize(), channelNo, strStartTime, strEndTime, mCurPlaybackStreamType, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent data) {
                // The callback gets 3265 with true only when the result extra is exactly "ok". For
                // example, a too-many-streams result shows the lack-of-resources tip and then
                // reports false. A response without data also reports false.
                if (callback != null) {
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                            //资源不足
                            mErrorController.showSdcardTips(R.string.lack_of_resources);
                        }
                        callback.onPlaybackStart(3265, "ok".equals(result));
                        // Runs on every start response that has data. getNetCardInfo guards
                        // itself, so the query still goes out only once.
                        getNetCardInfo();
                    } else {
                        callback.onPlaybackStart(3265, false);
                    }
                }
                return false;
            }
        });
        // Audio for this channel is closed right after the start command is sent, without waiting
        // for its response.
        if (isDefaultBackVoice) {
            DevicesManage.getInstance().playAudioClose(mDid, currentChannel + "", false);
        }
    }

    /**
     * 4G网卡时初始化预览时长限制，只查询一次
     */

    public void getNetCardInfo() {
        // Low-power devices skip the query, and the flag stays false for them.
        if (!isNetCardGet && !mDeviceInfo.isLowPower) {
            isNetCardGet = true;
            CmdNet mCmdNet = new CmdNet(mCmdManager);
            mCmdNet.getNetCardInfo(mDid, new CmdCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(String xml, Intent data) {
                    String netcardType = data.getStringExtra("netcardType");
                    if (DeviceUtils.is4gNetCard(netcardType)) {
                        // A 4G card sets a preview limit only when the best preview time for this
                        // device is above zero, for example 5 minutes gives init4gLimit(5).
                        final int minute = OBS_PREFIX.checkBestPreviewTime(mDeviceInfo);
                        if (minute > 0 && callback != null) {
                            callback.init4gLimit(minute);
                        }
                    }
                    return true;
                }
            });
        }
    }


    @Override
    public void seek(long curTime) {
        // Single-channel devices are sent a pause request before the seek command.
        if(mDeviceInfo.getChannelSize()==1){
            DevicesManage.getInstance().playbackPause(mDid, "false");
        }
        String strCurTime = TimeUtils.formatP6SToString(curTime);
        mCmdPlayback.playbackSeek(mDid, strCurTime, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXml, Intent data) {
                // Seek succeeds only on a result of "ok"; any other result reports false.
                String playResult = data.getStringExtra("result");
                if ("ok".equals(playResult)) {
                    if (callback != null) {
                        callback.onPlaybackSeek(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onPlaybackSeek(false);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout shows a toast and also reports a failed seek, so the caller always
                // gets a result.
                super.onTimeOut();
                showToast(R.string.request_timeout);
                if (callback != null) {
                    callback.onPlaybackSeek(false);
                }
            }
        });
    }


    /**
     * 关闭播放
     */

    @Override
    public void release(int currentChannel) {
        // Does nothing when monitorView is null. Otherwise it closes the stream and removes both
        // listeners registered by startPlayback. It clears the last frame only while the app is in
        // the foreground, then resets zoom.
        if (monitorView != null) {
            DevicesManage.getInstance().playbackClose(mDid, currentChannel);
            DevicesManage.getInstance().unregAVListener(mDid, currentChannel, monitorView.getMonitor());
            DevicesManage.getInstance().unregAVListener(mDid, 10000, iAVListener);
            if (!MyApplication.isAppOnBackground) {
                monitorView.getMonitor().clearDrawByBitmap();
            }
            monitorView.getMonitor().setZoomOut();
        }
    }

    /**
     * Closes the stream but leaves both AV listeners registered. reOpenPlayback registers none, so
     * it relies on them staying in place. The frame is cleared only when isStopPlayback is true.
     */
    public void releaseWithoutUnReg(int currentChannel, boolean isStopPlayback) {
        if (monitorView != null) {
            DevicesManage.getInstance().playbackClose(mDid, currentChannel);
            if (isStopPlayback) {
                monitorView.getMonitor().clearDrawByBitmap();
            }
        }
    }


    /**
     * Sends the same start command as startPlayback and handles the reply the same way. It skips
     * monitor setup, listener registration, the network-card check and the audio close.
     */
    public void reOpenPlayback(int currentChannel, long startTime, long endTime, int recordType, String mCurPlaybackStreamType, boolean isDefaultBackVoice) {

        String strStartTime = TimeUtils.formatP6SToString(startTime);
        String strEndTime = TimeUtils.formatP6SToString(endTime);

        String channelNo = getStreamRecordType(recordType);
        mCmdPlayback.playbackStart(mDid, currentChannel, mDeviceInfo.getChannelSize(), channelNo, strStartTime, strEndTime, mCurPlaybackStreamType, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent data) {
                if (callback != null) {
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                            //资源不足
                            mErrorController.showSdcardTips(R.string.lack_of_resources);
                        }
                        callback.onPlaybackStart(3265, "ok".equals(result));
                    } else {
                        callback.onPlaybackStart(3265, false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Empty here, so calling it has no effect for card playback.
     */
    @Override
    public void playbackRemove() {
    }


    /**
     * Empty as well, so insertion requests are ignored for card playback.
     */
    @Override
    public void insertPlayback() {
    }

}
