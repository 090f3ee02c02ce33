/*
 * Drives the mode tabs and toolbar of a device's playback screen: switching between cloud and SD
 * card playback, the back and orientation buttons, the download entry and the cloud-versus-card
 * reminder popup. initView binds the views and asks the device for its cloud storage status, which
 * the cloud button needs for its repeated-click handling. initData then attaches every click
 * listener and sets the download icon's visibility. The player switch itself is handed to the
 * OnOtherViewCallback, while showTitle and hideRecordType are called from outside to reflect the
 * current mode and to schedule analytics exposure events.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.CloudRecordActivity;
import com.velleno.p6slite.activity.RemoteRecordActivity;
import com.velleno.p6slite.cmd.network.CmdCloudStorage;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.ObsClickFive;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.callback.OnOtherViewCallback;
import com.velleno.p6slite.popupwindow.TipPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ReminderManager;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class AiotPlaybackOtherViewFuc extends BaseAiotPlaybackController {
    protected TextView btnSdcard;
    protected TextView btnObs;
    protected View lineRecordType;
    protected View ivFullScreen;
    protected View ivBack;
    protected View ivLandBack;
    protected View ivDownload;
    protected OnOtherViewCallback callback;
    /**
     * Parsed cloud storage status from initCloudStatus; it stays null until that asynchronous
     * reply arrives, and while it is null the cloud button ignores repeat clicks.
     */
    private OBS_STATUS mObsStatus;
    /**
     * Created lazily on the first repeat click in cloud mode from the status known at that moment,
     * then reused so its click counting carries across clicks.
     */
    private ObsClickFive mObsClickFive; // 连续点击5次
    /**
     * Main-looper handler used only to delay the analytics setup in initQtEvent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AiotPlaybackOtherViewFuc(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        btnSdcard = (TextView) findViewById(R.id.tv_sdcard);
        btnObs = (TextView) findViewById(R.id.tv_obs);
        lineRecordType = findViewById(R.id.linear_select_record);
        ivFullScreen = findViewById(R.id.img_full_screen);
        ivBack = findViewById(R.id.btn_back);
        ivLandBack = findViewById(R.id.btn_land_back);
        ivDownload = findViewById(R.id.img_download);

        // Started during view setup, before any listener exists, so the reply can be stored while
        // the screen is shown.
        initCloudStatus();
    }

    /**
     * Registers exposure analytics for the two mode buttons, and for the cloud storage icon when
     * the layout has one, 500 ms after the call on the main thread. The page property gets 2 when
     * both tabs are visible and 1 otherwise, and every event is tagged with the current mode:
     * cloud when isObs is true, card otherwise.
     */
    protected void initQtEvent(boolean isShowSdcard, boolean isShowObs, boolean isObs) {
        // 延迟设置埋点事件
        handler.postDelayed(() -> {
            if (isShowSdcard && isShowObs) {
                PlaybackEventUtil.setPlaybackPageProperty(2, isObs ? "云回放" : "卡回放", mDeviceInfo);
            } else {
                PlaybackEventUtil.setPlaybackPageProperty(1, isObs ? "云回放" : "卡回放", mDeviceInfo);
            }

            // 设置埋点
            PlaybackEventUtil.replayTopExpEvent("云回放",
                    isObs ? "云回放" : "卡回放", mDeviceInfo, btnObs,
                    new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View v) {
                            PlaybackEventUtil.customReplayTopExpEvent("云回放", isObs ? "云回放" : "卡回放", mDeviceInfo);
                        }
                    }).build());

            PlaybackEventUtil.replayTopExpEvent("卡回放",
                    isObs ? "云回放" : "卡回放", mDeviceInfo, btnSdcard,
                    new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View v) {
                            PlaybackEventUtil.customReplayTopExpEvent("卡回放", isObs ? "云回放" : "卡回放", mDeviceInfo);
                        }
                    }).build());
            
            // findViewById can return null here; in that case no exposure is registered for this
            // icon.
            View rl_cloud_store = findViewById(R.id.rl_cloud_store);
            if (rl_cloud_store != null) {
                PlaybackEventUtil.replayTopExpEvent("云存（未开通）云朵图标",
                        !isObs ? "卡回放" : "云回放", mDeviceInfo, rl_cloud_store,
                        new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                            @Override
                            public void onExposure(View v) {
                                PlaybackEventUtil.customReplayTopExpEvent("云存（未开通）云朵图标", isObs ? "云回放" : "卡回放", mDeviceInfo);
                            }
                        }).build());
            }
        }, 500);
    }


    /**
     * Requests the device's base cloud storage status and keeps the parsed result in mObsStatus.
     */
    private void initCloudStatus() {
        //初始化云存储状态
        new CmdCloudStorage(mCmdManager).getBaseStatus(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mObsStatus = XmlUtils.parseOBSSTATUS(xml);
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // Switching to card playback only happens from cloud mode, and only when no recording is
        // running, the server status is not -6 and the activity reports no remote shutdown; each
        // blocked case shows its own toast.
        btnSdcard.setOnClickListener(v -> {
            if (isObs()) {
                if (isRecording()) {//录像时候切换
                    showToast(R.string.record_ing);
                } else if (mDeviceInfo.getServerStatus() == -6){
                    showToast(R.string.device_offline);
                } else if (mPlaybackActivity != null && mPlaybackActivity.isRemoteShutdownForSdcardPlayback()) {
                    showToast(R.string.device_shutdown_current);
                } else {//切换到卡回放
                    CommonUtils.getInstance();
                    // Static flag recording that card playback was chosen; the player switch
                    // itself is delegated to callback.onChangePlayer(false).
                    CommonUtils.isSdcardSelected = true;
                    if (null != callback) {
                        callback.onChangePlayer(false);
                        PlaybackEventUtil.playbackTopClickEvent("卡回放", "卡回放");
                    }
                }
            }
        });
        // In card mode a click switches to cloud playback through the callback. In cloud mode the
        // click is counted by ObsClickFive instead, which needs the cloud status, so clicks made
        // before that status has loaded are dropped.
        btnObs.setOnClickListener(v -> {
            if (!isObs()) {
                CommonUtils.getInstance();
                CommonUtils.isSdcardSelected = false;
                if (null != callback) {
                    PlaybackEventUtil.playbackTopClickEvent("云回放", "云回放");
                    callback.onChangePlayer(true);
                }
            } else {
                //连续点击5次
                if (mObsStatus != null) {
                    if (mObsClickFive == null) {
                        mObsClickFive = new ObsClickFive(mContext, mObsStatus);
                    }
                    mObsClickFive.clickFive();
                }
            }
        });
        ivFullScreen.setOnClickListener(v -> {
            if (isPlaying() && mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        ivBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.finish();
            }
        });
        ivLandBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // With exactly one monitor view, the icon is shown when cloud mode is active or the device
        // has SD card download or an SD card. The device check passes unless the device is both
        // AOV and triocular, and this branch never hides the icon. With more monitors, the icon is
        // hidden unless the device uses the new AIOT playback UI.
        if (monitorView.getRealMonitorMap().size() == 1 && (!DeviceUtils.isAOV(mDeviceInfo) || !DeviceUtils.isTriocular(mDeviceInfo))) {
            if (isObs() || mDeviceInfo.isSDCardDownload || mDeviceInfo.isSDCard) {
                ivDownload.setVisibility(View.VISIBLE);
            }
        } else {
            if (!DeviceUtils.isAIOTDeviceNewUiPlayback(mDeviceInfo)) {
                ivDownload.setVisibility(View.GONE);
            }
        }
        ivDownload.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(R.string.record_ing);
                return;
            }
            // Playback is released before opening the recording list. The date passed on comes
            // from getMiddleTimeLong, with MONTH raised by one because Calendar months start at 0,
            // so a time in March gives curMonth 3.
            mPlaybackActivity.release();
            Calendar calendar = Calendar.getInstance();
            long timeMillis = mPlaybackActivity.getMiddleTimeLong();
            calendar.setTime(new Date(timeMillis));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (isObs()) {
                Intent intent = new Intent();
                intent.putExtra("did", mDeviceInfo.getDid());
                intent.putExtra("curYear", year);
                intent.putExtra("curMonth", month);
                intent.putExtra("curDay", day);
                // Null when any monitor has an empty name.
                ArrayList<String> names = getNameList();
                intent.putExtra("nameList", names);
                intent.setClass(mPlaybackActivity, CloudRecordActivity.class);
                // Request code 1004 for cloud and 1002 for card let the activity tell the two
                // results apart.
                mPlaybackActivity.startActivityForResult(intent, 1004);
            } else {
                Intent intent = new Intent(mContext, RemoteRecordActivity.class);
                intent.putExtra("did", mDeviceInfo.getDid());
                intent.putExtra("curYear", year);
                intent.putExtra("curMonth", month);
                intent.putExtra("curDay", day);
                mPlaybackActivity.startActivityForResult(intent, 1002);
            }
        });
    }

    /**
     * Collects the monitor names in map iteration order. If any name is empty it returns null
     * rather than a partial list, and with no monitors it returns an empty list.
     */
    public ArrayList<String> getNameList() {
        ArrayList<String> tempList = new ArrayList<>();
        Collection<EasyMonitorView> values = monitorView.getRealMonitorMap().values();
        for (EasyMonitorView view : values) {
            if (!TextUtils.isEmpty(view.getMonitorName())) {
                tempList.add(view.getMonitorName());
            } else {
                return null;
            }
        }
        return tempList;
    }

    /**
     * Entry point for the cloud-versus-card reminder; the popup appears asynchronously, if at all.
     */
    public void showTipPopupWindow() {
        getObsState();
    }

    /**
     * 查询云存储状态，满足条件时对管理员弹出云回放与卡回放之间的提示
     */
    private void getObsState() {
        if (mDeviceInfo != null) {
            ObsStatusManager obsStatusManager = new ObsStatusManager(mPlaybackActivity.userId, mDid, "", 1);
            obsStatusManager.getObsStatus(mDeviceInfo.deviceId, status -> {
                // Only the host account gets the reminder, and only when ReminderManager allows it
                // for this device and the returned status is neither -1 nor 0. The reminder is
                // recorded right after it is shown, so later checks take it into account.
                if (DeviceUtils.isHost(mDeviceInfo.attr3)) {
                    boolean showFlag = ReminderManager.shouldShowReminder(mContext, mDid);
                    if (showFlag && status != -1 && status != 0) {  //用户提示满足条件
                        TipPopupWindow popupWindow = new TipPopupWindow(mContext,btnSdcard);
                        popupWindow.show();
                        // 记录本次提醒
                        ReminderManager.updateReminderRecord(mContext, mDid);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides each mode button, recolors both for the current mode and schedules the
     * analytics events, so it must run after initView has bound the buttons.
     */
    public void showTitle(boolean isObs, boolean isShowSdcard, boolean isShowObs) {
        UIUtils.setVisibility(btnObs, isShowObs);
        UIUtils.setVisibility(btnSdcard, isShowSdcard);
        showTitle(isObs);

        // 初始化埋点
        initQtEvent(isShowSdcard, isShowObs, isObs);
    }

    /**
     * The record-type row is first shown only in cloud mode; the capability reply can then turn it
     * on in card mode when the device reports PlayBackMode. That reply never turns the row off,
     * and a null capability leaves the first setting.
     */
    public void hideRecordType(boolean isObs) {
        UIUtils.setVisibility(lineRecordType, isObs);
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP mDevCap) {
                if (mDevCap != null) {
                    if (mDevCap.PlayBackMode && !isObs) {
                        UIUtils.setVisibility(lineRecordType, true);
                    }
                }
            }
        });
    }

    /**
     * The two buttons always get opposite colors: in cloud mode the cloud button takes
     * toolbar_view_landscape_bg and the card button color_passenger_flow_tv, and the other way
     * round in card mode.
     */
    protected void showTitle(boolean isObs) {
        btnObs.setTextColor(isObs ? this.mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : this.mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        btnSdcard.setTextColor(isObs ? this.mContext.getResources().getColor(R.color.color_passenger_flow_tv) : this.mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
    }

    public void setCallback(OnOtherViewCallback callback) {
        this.callback = callback;
    }
}
