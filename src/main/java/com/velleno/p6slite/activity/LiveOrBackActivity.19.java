package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.interfaces.ObsStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.popupwindow.TipPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.ReminderManager;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {
    private long userId;
    private Context mContext;
    private String myDay;
    private String myYear;
    private String myMonth;
    public DeviceInfo curDeviceInfo;
    private String ppcsStartTime;
    private String ppcsEndTime;
    private String obsDevID;
    private String obsDevChannel;
    private ArrayList<String> list = new ArrayList<>();
    private boolean isRemainAudio = false;
    private boolean obsAudioPlayEnable;
    private boolean obsPlaybackIsPause;
    private int mObsState = -1;
    private LinearLayout layoutObsBuyLayout;
    private Button btnSdPlayback;
    private boolean isRecording = false;
    private Dialog exitDialog;
    private int iPlayBackChannel;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private ImageView mImgPlay;
    private ZFTimeLine mRuleView;
    private Monitor mSingleMonitor;
    private long middleTimeLong;
    private ZFTimeLine mlandRuleview;
    private TextView noDataHelp;
    private LinearLayout noPlaybackControl;
    @Deprecated
    private String playBackChannel;
    private PlayBackChooseFragment playBackChooseFragment;
    private long startTimeByMills = 0L;
    private long endTimeByMills = 0L;
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";
    private int mediaCurState;
    private int in_iMsec;
    private boolean isOpenSound;
    private int seekTimeCount;
    private boolean isPause;
    private boolean isDefaultBackVoice;
    public boolean isObsPlayback;
    public int selectPlayback;
    private String curPlaybackStream;
    private boolean isNotPlayBack;
    private String errorOtherUser;
    private String curSDStatus;
    private Handler handler;
    Runnable run;

    private void getRecordData(String year, String month, String day) {
        handler.removeMessages(230);
        handler.sendEmptyMessage(220);
        // With fast playback, the stream starts before the record list arrives. Otherwise it
        // starts only after a non-empty list has been parsed (see the success branch). Keep the
        // two paths exclusive, or playbackStart runs twice.
        if (curDeviceInfo.isFastPlayback) {
            startPlayBack();
        }

        errorOtherUser = "";
        DevicesManage.getInstance().getRecordInfoByDay(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(),
                "all", year, month, day, new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(final List<RecordListVO> list) {
                        // A result that arrives after the page paused, or after a switch to cloud
                        // playback, is dropped. This keeps a late SD answer from overwriting the
                        // timeline or restarting SD playback.
                        if (isPause) {
                            return;
                        }

                        if (isObsPlayback) {
                            return;
                        }

                        remoteFileList.clear();
                        if (list != null && !list.isEmpty()) {
                            isNotPlayBack = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cleaned-up list feeds only remoteFileList and the
                                    // timeline. The playback end time is still taken from the raw
                                    // list, which is assumed to be ordered by time, first start to
                                    // last end.
                                    List<RecordListVO> formatList = PlaybackTimeUtils.remove4SecondsIntervalSdCard(list, 3);
                                    for (RecordListVO remoteFileInfomation : formatList) {
                                        RemoteFile remoteFile = new RemoteFile(TimeUtils.formatP6SToMills(remoteFileInfomation.getStart_time()),
                                                TimeUtils.formatP6SToMills(remoteFileInfomation.getEnd_time()), remoteFileInfomation.getType());

                                        remoteFileList.add(remoteFile);
                                    }

                                    // This value is only kept briefly: startPlayBack rebuilds
                                    // ppcsStartTime from the requested date and myHour, myMinute
                                    // and mySecond. Only ppcsEndTime, the end of the last raw
                                    // record, reaches playbackStart, because startPlayBack fills
                                    // the end only when it is empty.
                                    ppcsStartTime = list.get(0).getStart_time();
                                    ppcsEndTime = list.get(list.size() - 1).getEnd_time();

                                    long startTimeLong = remoteFileList.get(0).getStartT();
                                    long endTimeLong = remoteFileList.get(remoteFileList.size() - 1).getEndT();
                                    // The first and last record times are bounded using the
                                    // requested year, month and day. The results become the start
                                    // and end of the timeline, and the non-zero pair later lets
                                    // controlPlay restart from the stopped state.
                                    startTimeLong = TimeUtils.getPlaybackValidStartTime(startTimeLong, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                                    endTimeLong = TimeUtils.getPlaybackValidEndTime(endTimeLong, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));

                                    startTimeByMills = startTimeLong;
                                    endTimeByMills = endTimeLong;
                                    // The middle of the timeline is the requested date at
                                    // myHour:myMinute:mySecond, zero-padded, for example hour "5"
                                    // becomes "05". Each field must parse as an integer, or
                                    // parseInt throws.
                                    String midTimeString = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
                                            Integer.parseInt(year), Integer.parseInt(month),
                                            Integer.parseInt(day), Integer.parseInt(myHour),
                                            Integer.parseInt(myMinute), Integer.parseInt(mySecond));
                                    middleTimeLong = TimeUtils.formatP6SToMills(midTimeString);

                                    handler.sendEmptyMessage(250);
                                    if (!curDeviceInfo.isFastPlayback) {
                                        startPlayBack();
                                    }
                                }
                            });
                        } else {
                            handleCloudPop();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isNotPlayBack = true;
                                    showCloudWhenNoSD(getResources().getString(R.string.playback_sd_no_video));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String reason) {
                        if (isPause) {
                            return;
                        }

                        handleCloudPop();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only this exact reason string selects the record-failed message.
                                // Every other failure shows the same no-video message as an empty
                                // list.
                                if ("-1859583996".equals(reason)) {
                                    showCloudWhenNoSD(getResources().getString(R.string.error_other_record_failed));
                                } else {
                                    showCloudWhenNoSD(getResources().getString(R.string.playback_sd_no_video));
                                }
                            }
                        });
                    }
                });


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playBackChooseFragment.showOrHideDownload(curDeviceInfo.isSDCardDownload || curDeviceInfo.isSDCard);
            }
        });
    }

    private void showCloudWhenNoSD(String tips) {
        boolean isSdCloudSupport = DeviceUtils.getSupportCloud(curDeviceInfo);
        boolean enableBuyCloudInPlayback = DeviceUtils.enableBuyCloudInPlayback(curDeviceInfo);

        if (isSdCloudSupport && enableBuyCloudInPlayback) {

            // obsDevChannel must hold an integer string, or parseInt throws before any query is
            // made.
            ObsStatusManager obsStatusManager = new ObsStatusManager(userId, curDeviceInfo.getDid(), "",
                    Integer.parseInt(obsDevChannel));
            obsStatusManager.getObsStatus(curDeviceInfo.deviceId, new ObsStatusCallback() {
                @Override
                public void onResult(int state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The buy-cloud layout replaces the no-data view only for state 1 or 3
                            // when the SD status is "nodisk". curSDStatus must be non-null here.
                            // Both branches dismiss exitDialog and drop message 230, as the
                            // no-cloud path does.
                            if ((1 == state || 3 == state) && curSDStatus.equals("nodisk")) {
                                CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 4);
                                exitDialog.dismiss();
                                handler.removeMessages(230);
                            } else {
                                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 3);
                                showNoVideoDataTips(tips, true);
                                exitDialog.dismiss();
                                handler.removeMessages(230);
                            }
                        }
                    });
                }
            });
        } else {
            ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 3);
            showNoVideoDataTips(tips, true);
            exitDialog.dismiss();
            handler.removeMessages(230);
        }
    }

    private void getObsState() {
        ObsStatusManager obsStatusManager = new ObsStatusManager(userId, curDeviceInfo.getDid(), "",
                Integer.parseInt(obsDevChannel));
        obsStatusManager.getObsStatus(curDeviceInfo.deviceId, new ObsStatusCallback() {
            @Override
            public void onResult(int state) {
                // The state is stored before the reminder check, so isOsbNotAvailable also sees it
                // later. The popup only appears for a host device whose reminder rule allows it,
                // when not on cloud playback (selectPlayback 1).
                mObsState = state;
                // 满足是主设备且满足提醒规则
                if (DeviceUtils.isHost(curDeviceInfo.attr3) && ReminderManager.shouldShowReminder(mContext, curDeviceInfo.did)) {
                    // 满足当前不在云录播放
                    if (selectPlayback != 1 && isOsbNotAvailable()) {
                        // 展示提醒
                        new TipPopupWindow(mContext, btnSdPlayback).show();
                        // 更新提醒记录
                        ReminderManager.updateReminderRecord(mContext, curDeviceInfo.did);
                    }
                }
            }
        });
    }

    private boolean isOsbNotAvailable() {
        // -1 is the value before any status has been fetched. Both -1 and 0 count as available, so
        // no reminder appears until a real non-zero state arrives.
        return mObsState != -1 && mObsState != 0;
    }

    private void startPlayBack() {
        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
                Integer.parseInt(myYear), Integer.parseInt(myMonth),
                Integer.parseInt(myDay), Integer.parseInt(myHour),
                Integer.parseInt(myMinute), Integer.parseInt(mySecond));
        // The end defaults to 23:59:59 of the same day only when no record list has supplied one.
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59",
                    Integer.parseInt(myYear), Integer.parseInt(myMonth),
                    Integer.parseInt(myDay));
        }

        String did = curDeviceInfo.getDid();
        mSingleMonitor.setDID(did);

        mImgPlay.setImageResource(R.drawable.ty_playback_pause);
        landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
        mSingleMonitor.setMchannel(iPlayBackChannel);
        // The monitor is registered on the playback channel and this activity on 10000.
        // stopPlayBack unregisters exactly these two pairs, so change both places together.
        DevicesManage.getInstance().regAVListener(did, iPlayBackChannel, mSingleMonitor);
        DevicesManage.getInstance().regAVListener(did, 10000, this);
        // The stream name curPlaybackStream is only passed when the device supports history
        // streams. Every other device always gets "main".
        if (curDeviceInfo.isHistoryStreamSupport) {
            DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,
                    curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, curPlaybackStream);
        } else {
            DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,
                    curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, "main");
        }
        //开始播放
        mediaCurState = 1;


        // isRemainAudio is consumed once here. It carries an open sound state across a
        // stopPlayBack and startPlayBack reset.
        if (isDefaultBackVoice || isRemainAudio) {
            isRemainAudio = false;
            controlBackSoundByDefault();
        }
    }

    /**
     * This method only stops recording and closes the session. Listeners, mediaCurState, audio and
     * the UI are left as they are, unlike stopPlayBack.
     */
    private void releaseBackWhenLimit() {
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curDeviceInfo.getDid());
            showToast(R.string.stoprecord);
            isRecording = false;
            showOrHideRecording(isRecording);
            playBackChooseFragment.recordImgChange(isRecording);
            showRecordingToast(isRecording);
            mRuleView.isRecording = isRecording;
            mlandRuleview.isRecording = isRecording;
        }
        String did = curDeviceInfo.getDid();
        DevicesManage.getInstance().playbackClose(did, iPlayBackChannel);
    }

    private void stopPlayBack(boolean isAudioEnable) {
        // Nothing happens if playback never started, meaning the monitor has no DID, or if it is
        // already stopped. This makes repeated calls harmless.
        if (!TextUtils.isEmpty(mSingleMonitor.getDID())) {
            if (mediaCurState != 0) {
                String did = curDeviceInfo.getDid();
                // Recording is stopped before the session is closed, and both timelines are told
                // so they stop drawing the recording mark.
                if (isRecording) {
                    DevicesManage.getInstance().stopRecord(curDeviceInfo.getDid());
                    showToast(R.string.stoprecord);
                    isRecording = false;
                    showOrHideRecording(isRecording);
                    playBackChooseFragment.recordImgChange(isRecording);
                    showRecordingToast(isRecording);
                    mRuleView.isRecording = isRecording;
                    mlandRuleview.isRecording = isRecording;
                }
                DevicesManage.getInstance().playbackClose(did, iPlayBackChannel);
                DevicesManage.getInstance().unregAVListener(did, iPlayBackChannel, mSingleMonitor);
                DevicesManage.getInstance().unregAVListener(did, 10000, this);
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                    isOpenSound = false;
                    // 重置播放页面时, 记录当前音频播放状态
                    if (isAudioEnable) isRemainAudio = isAudioEnable;
                }

                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }

                in_iMsec = 0;
                mediaCurState = 0;
                remoteFileList.clear();
                mSingleMonitor.clearDrawByBitmap();
                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 1);
                layoutObsBuyLayout.setVisibility(View.GONE);

                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_bofang);
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                changePlaybackAudioStatus(false);

                TimeUtils.long2String(System.currentTimeMillis());
                // The timelines are reset to the current time with no files. Together with the
                // zeroed start and end times, this blocks a restart from controlPlay until a new
                // record list arrives.
                mRuleView.setCalstuff(System.currentTimeMillis(), null, 0, 0);
                mlandRuleview.setCalstuff(System.currentTimeMillis(), null, 0, 0);
                middleTimeLong = 0;
                startTimeByMills = 0;
                endTimeByMills = 0;
                playBackChannel = null;
                mSingleMonitor.setZoomOut();
                seekTimeCount = 0;
            }
        }
    }

    /**
     * This returns one character per channel, with "1" only at position. For example, position 2
     * and size 4 give "0010". A position outside 0 to channelSize-1 gives all zeros, and size 0
     * gives "".
     */
    private static final String makeNeedQueryChannel(int position, int channelSize) {
        StringBuilder sb = new StringBuilder(channelSize);
        for (int i = 0; i < channelSize; i++) {
            if (i == position) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }


    private void controlPlay() {
        String did = curDeviceInfo.getDid();

        if (isObsPlayback) {
            // 既是云录放,修改云录放暂停状态
            obsPlaybackIsPause = !obsPlaybackIsPause;
            // 回调接口修改云录放暂停
            DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
            // ui修改云录放暂停
            if (obsPlaybackIsPause) {
                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_bofang);
            } else {
                mImgPlay.setImageResource(R.drawable.ty_playback_pause);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
            }
        } else {
            if (mediaCurState == 1) { //播放状态--》暂停
                // Pause is ignored when the day has no SD records. isOpenSound stays true while
                // paused, so resume can reopen the audio.
                if (!isNotPlayBack) {
                    P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
                    if (isOpenSound) {
                        DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                    }
                    mediaCurState = 2;
                    mImgPlay.setImageResource(R.drawable.ty_playback_play);
                    landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_bofang);
                }
            } else if (mediaCurState == 0) {      //停止状态-》循环播放
                // Restart from stopped needs the start and end times from a successful record
                // list, and a day that has records.
                if (startTimeByMills != 0 && endTimeByMills != 0) {
                    if (!isNotPlayBack) {
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);
                        startPlayBack();
                    }
                }
            } else if (mediaCurState == 2) {   //暂停状态-〉播放
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                mediaCurState = 1;
                mImgPlay.setImageResource(R.drawable.ty_playback_pause);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
                }
            }
        }
    }

    private void controlCloudSoundByDefault() {
        // Shared devices off the ZWAP network get no sound when attr3 is empty, "null" or
        // negative. attr3 must otherwise be numeric, or parseInt throws.
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            //非AP模式且被分享设备特权时不打开声音，非被分享的设备正常打开声音
            if (TextUtils.isEmpty(curDeviceInfo.getAttr3())
                    || "null".equals(curDeviceInfo.getAttr3())
                    || Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                return;
            }
        }

        //非AP模式时非管理员特权时不能打开声音,list里如果有发声权限的时，才执行发声
        if ((!TextUtils.isEmpty(curDeviceInfo.getAttr3())
                && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                && !"null".equals(curDeviceInfo.getAttr3())
                && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                && !list.contains("5")) {
            return;
        }

        //AP模式时有管理员特权 或者特权没有获取到时可以打开声音
        obsAudioPlayEnable = true;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        changePlaybackAudioStatus(obsAudioPlayEnable);
    }

    private void controlCloudSoundByClick() {
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            //非AP模式且被分享设备特权时不打开声音，非被分享的设备正常打开声音
            if (TextUtils.isEmpty(curDeviceInfo.getAttr3())
                    || "null".equals(curDeviceInfo.getAttr3())
                    || Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                showToast(R.string.permission_no_access);
                return;
            }
        }

        //非AP模式时非管理员特权时不能打开声音,list里如果有发声权限的时，才执行发声
        if ((!TextUtils.isEmpty(curDeviceInfo.getAttr3())
                && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                && !"null".equals(curDeviceInfo.getAttr3())
                && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                && !list.contains("5")) {
            showToast(R.string.permission_no_access);
            return;
        }

        //AP模式时有管理员特权 或者特权没有获取到时可以打开声音
        obsAudioPlayEnable = !obsAudioPlayEnable;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        if (obsAudioPlayEnable) {
            showToast(R.string.opensound);
        } else {
            showToast(R.string.closesound);
        }
        changePlaybackAudioStatus(obsAudioPlayEnable);
    }

    private void controlBackSoundByDefault() {
        //权限判断同 controlCloudSoundByDefault
        if ((!curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(mContext).contains("ZWAP")
                || !TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3())
                && Integer.parseInt(curDeviceInfo.getAttr3()) >= 0)
                && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || NetworkUtils.getWifiName(mContext).contains("ZWAP")
                || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) <= 0
                || list.contains("5"))) {
            String did = curDeviceInfo.getDid();
            if (mediaCurState == 1) {
                // The last argument false opens playback audio and true closes it, as in
                // controlPlay. Sound is only opened while mediaCurState is 1, which means playing.
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
                isOpenSound = true;
                changePlaybackAudioStatus(true);
            }
        }
    }

}
