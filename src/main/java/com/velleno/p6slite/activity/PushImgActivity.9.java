package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.model.ECStartPlayEventRecordParam;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.linkwill.utils.LinkDeviceStateUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.view.widget.XListView;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONObject;

public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {
    private CmdManager cmdManagerForRecoo;
    private DeviceInfo curDeviceInfo;
    private List<PushBean> showList = new ArrayList<>();
    private Dialog exitDialog;
    private BaseAdapter adapter;
    private ArrayList<String> typeList;
    private String curDid = "";
    private boolean isLoadMore;
    private int typeClick = 0;
    private long userId = -1;
    private String playingVideoName;
    private String obsDevChannel = "1";
    private boolean isOpenSound;
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private List<RecordListVO> obsList;
    private int iPlayBackChannel = 0;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private ProgressBar mProgress;
    // 全屏时 播放部分容器
    private RelativeLayout rlMonitorContent;
    private LinearLayout mBottomControlayout;
    private ImageView iv_play_back;
    private Monitor mSingleMonitor;
    private boolean fullScreen = false;
    //  playback
    private int mhandle = -1;
    private String mRecordID = "";
    private int mPlaybackSessionNo = -1;
    private long mMessagePlayBackTime = -1;
    private int curChanel = 0;
    private ImageView iv_background;
    private ArrayList<String> permissionList = new ArrayList<>();
    private ArrayList<String> userList = new ArrayList<>();
    private int userClick = -1;
    private ArrayList<String> list = new ArrayList<String>();
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String obsDevID = "";
    public boolean isObsPlayback = false;
    private Timer progressTimer;

    /**
     * Requests one page of event messages. The date is sent zero-padded as yyyy-MM-dd, so month 3
     * becomes "03".
     */
    private void getEventPull(String buoyId) {
        String date = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        String ObsType = NotifyBean.getEvent(PushImgActivity.this, typeList.get(typeClick), curDid);
        Map<String, Object> map = new HashMap<>();
        map.put("did", curDid);
        map.put("action", "pull");
        map.put("buoyId", buoyId);
        map.put("channel", "all");
        map.put("userId", userId);
        // A type of "-1" or an empty type is sent as "all".
        map.put("type", !"-1".equals(ObsType) && !TextUtils.isEmpty(ObsType) ? ObsType : "all");
        map.put("dateTime", date);
        map.put("timeZone", TimeZone.getDefault().getID());
        // An empty userName means no user filter. It is sent when no user is picked or when the
        // "all" entry is picked.
        map.put("userName", userClick == -1 || getResources().getString(R.string.record_all).equals(userList.get(userClick)) ? "" : userList.get(userClick));
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-event", map, new EasyLoadingCallback(exitDialog) {
            @Override
            public void onSuccess(String data) {
                isLoadMore = false;
                String result = LoginDataUtils.getData(data);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String entries = jsonObject.getString("entries");
                    // Entries are appended, not replaced, so each call with a later buoyId adds a
                    // page to the list.
                    showList.addAll(LoginDataUtils.getEvent(entries));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both success and failure clear isLoadMore and post 1001 after 1.2 s, so the
                // loading state always ends.
                mHandler.sendEmptyMessageDelayed(1001, 1200);
            }

            @Override
            public boolean onFail(int code, String msg) {
                isLoadMore = false;
                mHandler.sendEmptyMessageDelayed(1001, 1200);
                return super.onFail(code, msg);
            }
        });
    }


    /**
     * Stops cloud playback. Audio and pause flags are reset and pushed to the manager before the
     * stop, so the next session starts unpaused and muted. When b is true, the last frame and
     * progress are also cleared and the no-data view is shown.
     */
    private void obsStopPlayback(boolean b) {
        obsAudioPlayEnable = false;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        obsPlaybackIsPause = false;
        DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
        if (isObsPlayback) {
            isObsPlayback = false;
        }
        DevicesManage.getInstance().obsUnregAVListener();

        DevicesManage.getInstance().obsPlaybackStop(obsDevID, obsDevChannel);
        remoteFileList.clear();
        if (b) {
            mSingleMonitor.clearDraw();
            mProgress.setProgress(0);
            showNoDataView(1);
        }
    }

    private boolean isPauseSeekBar;
    private boolean isNotPlayBack = true;

    /**
     * Leaves sound off for shared devices with no attr3 value or a negative one, and for positive
     * attr3 values without permission "5". Both checks are skipped on a "ZWAP" Wi-Fi network.
     */
    private void controlBackSoundByDefault() {
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            if ((TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !permissionList.contains("5")) {
            return;
        }
        String did = curDeviceInfo.getDid();
        // Audio is only switched on while playback is running (state 1). isOpenSound records this
        // so pause and resume can toggle it.
        if (mediaCurState == 1) {
            DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
            isOpenSound = true;
        }
    }

    /**
     * Uses the same permission rules as controlBackSoundByDefault, but enables cloud audio
     * instead.
     */
    private void controlCloudSoundByDefault() {
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            if ((TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !permissionList.contains("5")) {
            return;
        }
        obsAudioPlayEnable = true;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
    }

    /**
     * Fetches the day's cloud record list and starts playback. The window is clamped to the
     * overlap of the requested range and the recorded range: a requested 00:00–23:59 with records
     * from 08:10 to 18:30 plays 08:10–18:30.
     */
    private void obsGetRecordInfoByDay(final String startTime, final String endTime, final String did, final String chanel, String type, final long logId, String seekTime) {
        ObsApi.obsGetRecordInfoByDay(startTime, endTime, did, chanel, type, logId, new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> _list) {
                // Message 230 is cancelled before the early return, so a reply that arrives after
                // playback was stopped still cancels it.
                handler.removeMessages(230);
                // Results that arrive after cloud playback has ended are dropped, so a late reply
                // cannot restart the stream.
                if (!isObsPlayback) {
                    return;
                }
                Message m = Message.obtain();
                if (_list == null) {
                    m.arg1 = 0;
                    handler.sendMessage(m);
                    handler.sendEmptyMessage(401);
                    return;
                }
                controlCloudSoundByDefault();
                m.arg1 = 1;
                handler.sendMessage(m);
                handler.sendEmptyMessage(220);
                obsList = _list;
                long startDate = ObsJsonParser.time2Mills(startTime);
                long endDate = ObsJsonParser.time2Mills(endTime);
                long recordStartTime = Long.parseLong(_list.get(0).getStart_time());
                long recordEndTime = Long.parseLong(_list.get(_list.size() - 1).getEnd_time());
                LogUtils.e("liev_", "startTime:" + recordStartTime + " getEnd_time:" + Long.parseLong(_list.get(0).getEnd_time()));
                if (recordStartTime > startDate) {
                    startTimeByMills = recordStartTime;
                } else {
                    startTimeByMills = startDate;
                }
                if (recordEndTime < endDate) {
                    endTimeByMills = recordEndTime;
                } else endTimeByMills = endDate;
                long time = 0;
                if (!TextUtils.isEmpty(seekTime)) {
                    try {
                        time = DateUtils.dateToStamps(seekTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                String startTimme = "";
                // time stays 0 when seekTime is empty or does not parse. In that case no start
                // offset is passed and playback starts from the beginning of the window.
                if (time != 0) {
                    // 从跳转时间前5秒开始播放
                    startTimme = ObsTimeParser.timeMill2Date(time - 5000);
                }
                remoteFileList = ObsJsonParser.obsFile2RemoteFile(_list, startTime);
                mSingleMonitor.setDID(did);
                mSingleMonitor.setMchannel(Integer.parseInt(chanel));
                // The monitor receives frames on the real channel. Channel 10000 registers this
                // activity alongside it, so both listeners are set before the I-frame request
                // below starts the stream.
                DevicesManage.getInstance().obsRegAVListener(did, Integer.parseInt(chanel), mSingleMonitor);
                DevicesManage.getInstance().obsRegAVListener(did, 10000, PushImgActivity.this);
                obsGetIFrameByTime(did, chanel, "0", startTimme, startTime, endTime, logId);
            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {
            }

            @Override
            public void getInfoByMonth(String s) {
            }
        });
    }

    private boolean timeTag;
    private boolean obsAudioPlayEnable;
    private boolean obsPlaybackIsPause;
    private int mediaCurState;

    private final Handler handler;

    /**
     * Cloud playback only toggles pause. Local playback states are 0 stopped, 1 playing and 2
     * paused.
     */
    private void controlPlay() {
        String did = curDeviceInfo.getDid();
        if (isObsPlayback) {
            // The new pause state goes to the device manager before the UI changes. Pausing
            // cancels the progress timer, and resuming sets timeTag so progress tracking restarts.
            obsPlaybackIsPause = !obsPlaybackIsPause;
            DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
            if (obsPlaybackIsPause) {
                iv_play_back.setVisibility(View.VISIBLE);
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
            } else {
                iv_play_back.setVisibility(View.GONE);
                timeTag = true;
            }
            return;
        }
        // While isNotPlayBack is true, neither pausing nor restarting has any effect.
        if (mediaCurState == 1) {
            // 播放中 -> 暂停
            if (isNotPlayBack) {
                return;
            }
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
            }
            mediaCurState = 2;
            iv_play_back.setVisibility(View.VISIBLE);
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        } else if (mediaCurState == 0) {
            // 已停止 -> 重新开始回放
            if (startTimeByMills == 0 || endTimeByMills == 0 || isNotPlayBack) {
                return;
            }
            handler.removeMessages(230);
            handler.sendEmptyMessage(220);
            startPlayBack();
            timeTag = true;
        } else if (mediaCurState == 2) {
            // 已暂停 -> 继续播放
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
            mediaCurState = 1;
            iv_play_back.setVisibility(View.GONE);
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
            }
            timeTag = true;
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        // Link devices use their own landscape and portrait layouts. Other devices post 14000 on
        // every orientation change and toggle the title and system bars.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.fullScreen = true;
            setRootBackground(R.color.live_title_color);
            if (LinkDeviceType.isLinkUid(curDid)) {
                showLandUi();
            } else {
                handler.sendEmptyMessage(14000);
                MyApplication.showOrHideFullScreen(this, true);
                hideCommonTitle();
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
        } else {
            this.fullScreen = false;
            setRootBackground(R.color.white);
            if (LinkDeviceType.isLinkUid(curDid)) {
                showPortraitUi();
                MyApplication.showOrHideFullScreen(this, false);
            } else {
                MyApplication.showOrHideFullScreen(this, false);
                handler.sendEmptyMessage(14000);
                commonTitle.setVisibility(View.VISIBLE);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
                ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both handler queues are emptied first, so no queued message runs against views or
        // streams being torn down below.
        mHandler.removeCallbacksAndMessages(null);
        LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(null);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Local playback is stopped only when it is not already in state 0.
        if (mediaCurState != 0) {
            stopPlayBack(false);
        }
        if (isObsPlayback) {
            obsStopPlayback(false);
        }
        if (cmdManagerForRecoo != null) {
            cmdManagerForRecoo.unRegReceiver();
        }
        if (curDeviceInfo != null && curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }
        if (ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) {
            StopPlayerTs(curDid, "" + curChanel);
            unRegCloudMonitor(curDid, curChanel, mSingleMonitor);
            closeStream(curDid, "" + curChanel);
            clearMonitor(mSingleMonitor);
            if (mhandle >= 0) {
                terminateConnection(true, -1);
            }
            stopAndReleaseVideo();
            DevicesManage.getInstance().tsPlaybackRelease();
        }
        if (LinkDeviceType.isLinkUid(curDid)) {
            if (ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) {
                StopPlayerTs(curDid, "" + curChanel);
                unRegCloudMonitor(curDid, curChanel, mSingleMonitor);
                closeStream(curDid, "" + curChanel);
                clearMonitor(mSingleMonitor);
                if (mhandle >= 0) {
                    terminateConnection(true, -1);
                }
                stopAndReleaseVideo();
            } else {
                stopAndReleaseVideo();
                LogUtils.d("tanyi", "LinkPlayBackSdCard onDestroy");

                EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
            }
        }
        super.onDestroy();
    }

    private MyIEasyCamStreamListener myIEasyCamStreamListener;

    /**
     * The monitor is unregistered before the connection and stream close, so no frame is drawn
     * into a monitor being cleared.
     */
    private void stopAndReleaseVideo() {
        unRegMonitor(curDid, curChanel, mSingleMonitor);
        terminateConnection(true, -1);
        DevicesManage.getInstance().easyCamCloseStream(curDid);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        myIEasyCamStreamListener = null;
        clearMonitor(mSingleMonitor);
    }

    /**
     * myIEasyCamStreamListener must be non-null here. stopAndReleaseVideo clears it, so this must
     * not run after a release. The frame time and progress are reset before the stream opens, so
     * the new video starts counting from zero.
     */
    private void toPlayBack(String VideoName) {
        Log.e("link", "VideoName :" + VideoName);
        isPauseSeekBar = true;
        mProgress.setProgress(0);
        myIEasyCamStreamListener.initFrameTime();
        playingVideoName = VideoName;
        DevicesManage.getInstance().easyCamOpenStream(mhandle, curDid, 1, 1);
        toConnectDevicePlay();
    }

    private void toConnectDevicePlay() {
        ECStartPlayEventRecordParam ecStartPlayEventRecordParam = new ECStartPlayEventRecordParam();
        // The event time is held in milliseconds but sent in whole seconds: 1,700,000,123 ms
        // becomes 1,700,000.
        ecStartPlayEventRecordParam.setEventTime((int) (mMessagePlayBackTime / 1000));
        // mRecordID must hold a decimal number by now, or parsing throws before the command is
        // sent.
        ecStartPlayEventRecordParam.setEventId(Long.parseLong(mRecordID));
        EasyCamStartPlayEventRecordCommand cmd = new EasyCamStartPlayEventRecordCommand(mhandle, ecStartPlayEventRecordParam);
        // The returned session number is kept to identify this playback session.
        mPlaybackSessionNo = ECCommander.getInstance().send(cmd);
    }

    /**
     * The SDK takes a pause flag, so the play request is inverted. Showing video also hides the
     * background image.
     */
    private void toPlayPauseVideo(boolean isPlay) {
        if (isPlay) {
            iv_play_back.setVisibility(View.GONE);
            if (iv_background.getVisibility() == View.VISIBLE) {
                iv_background.setVisibility(View.GONE);
            }
        } else {
            iv_play_back.setVisibility(View.VISIBLE);
        }
        DevicesManage.getInstance().easyCamPlaybackSetPause(mhandle, !isPlay);
    }

    private int mLayoutVideoWidth;
    private int mLayoutVideoHight;

    /**
     * Relayout is skipped when the video size is unchanged. The stored size is also what
     * showLandUi later scales by.
     */
    private void modifyScreenSize(int width, int height) {
        if (width == mLayoutVideoWidth && height == mLayoutVideoHight) {
            return;
        }
        mLayoutVideoWidth = width;
        mLayoutVideoHight = height;
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        int mScreenHeight = outMetrics.heightPixels;
        int mScreenWidth = outMetrics.widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        // Mode 0 fits the video to the screen height, for example 1080 * 1920 / 1080 = 1920 wide.
        // Other modes fit it to the screen width, for example 1080 * 1080 / 1920 = 607 tall,
        // because integer division drops the .5.
        if (dispMode == 0) {
            params.width = mScreenHeight * width / height;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.width = mScreenWidth;
            params.height = mScreenWidth * height / width;
        }

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(params);
    }

    private int dispMode;

    private void setMonitor(String did, int channel, Monitor monitor) {
        monitor.setDID(did);
        monitor.setMchannel(channel);
    }

    private void regMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().regAVListener(did, channel, monitor);
    }

    private void regLinkMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().tsRegAVListener(did, channel, monitor);
        // Channel 10000 registers this activity to receive events alongside the monitor on the
        // real channel.
        DevicesManage.getInstance().tsRegAVListener(did, 10000, this);
    }


    private void showLandUi() {
        dispMode = 0;
        mBottomControlayout.setVisibility(View.GONE);
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int mScreenHeight = outMetrics.heightPixels;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        // This uses the last size stored by modifyScreenSize, so that method must have run with a
        // nonzero height first.
        p.width = mScreenHeight * mLayoutVideoWidth / mLayoutVideoHight;
        p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(p);
        hideCommonTitle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }
    }

}
