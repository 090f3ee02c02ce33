package com.velleno.p6slite.activity.h82;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.callback.DualRecordCallback;
import com.velleno.p6slite.activity.controller.playback.record.H82DualRecordController;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.dual.DualPlaybackActivity;
import com.velleno.p6slite.activity.h82.view.H82DualPlaybackLandView;
import com.velleno.p6slite.activity.h82.view.H82DualPlaybackPortraitView;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.List;

/**
 * Dual-channel playback for H82 devices. It releases the record controller when the app goes to
 * the background and restores time, speed, sound and pause state when it comes back.
 */
public class H82DualPlaybackActivity extends DualPlaybackActivity {

    /**
     * Last record list received for channel 0 and channel 1. Both feed the shared timeline.
     */
    private List<RemoteFile> list1, list2;
    private boolean isBackToFrontReconn = false;  // 从后台回到前台、尚未恢复播放
    private boolean isPauseBeforeBg = false;
    private int speedBeforeBg = 1;      // 前台->后台时的播放倍率
    private boolean soundOpenBeforeBg = false;
    private long recordTimeBeforeBg = 0;
    /**
     * Set just before the restore start(), so that only that start reapplies the saved state in
     * playbackStartCallback.
     */
    private boolean isRestoringFromBg = false;  // 播放是否内部自动发起的
    /**
     * Updated only in setPlaybackSpeedSuccess. Saved as speedBeforeBg when going to the
     * background.
     */
    private int lastUserSpeed = 1;  // 用户主动设置的倍率

    /**
     * Compared with recordController.mediaCurState.
     */
    private static final int MEDIA_STATE_PLAYING = 1; // 播放中
    private static final int MEDIA_STATE_PAUSED = 2;  // 暂停

    // APPLICATION_FRONT 回调和 onResume 都到了，autoPlay 才能触发
    private boolean isFrontConfirmed = false;
    private boolean isResumedNow = false;
    private boolean isRestoreTriggered = false;

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        regBackgroundFilter();
    }

    private void regBackgroundFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("APPLICATION_BG");
        BroadcastUtils.regBroadcastReceiver(mContext, mBackgroundReceiver, filter);
    }

    /**
     * All state is captured before releaseForBackground(), because resetStatus() runs inside it.
     */
    private final BroadcastReceiver mBackgroundReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("APPLICATION_BG".equals(action)){
                isBackToFrontReconn = true;
                // Both flags are cleared so that the next foreground return can trigger exactly
                // one restore.
                isFrontConfirmed = false;
                isRestoreTriggered = false;
                if (recordController != null) {
                    isPauseBeforeBg = recordController.mediaCurState == MEDIA_STATE_PAUSED;
                }
                if (portraitView != null) {
                    soundOpenBeforeBg = portraitView.isSoundOpen();
                }
                if (playbackParam != null) {
                    speedBeforeBg = lastUserSpeed;
                    // 0 means "not captured". The restore then keeps the time from initParam().
                    recordTimeBeforeBg = playbackParam.startRecordTime;
                }
                // 后台时释放控制器，但保留播放参数（恢复时复用）
                releaseForBackground();
                // 切换为竖屏
                if (getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };

    /**
     * Only onDestroy() is called. The controller object stays non-null, and
     * doRestoreFromBackground relies on that to reuse it with start().
     */
    private void releaseForBackground() {
        if (recordController == null) return;
        recordController.onDestroy();
        recordController.unRegisterMonitor();
        resetStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumedNow = false;
        setCanJumpMainByPause(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumedNow = true;
        // onResume and onApplicationFront both call this. isRestoreTriggered keeps the restore to
        // one run.
        tryRestoreFromBackground();
    }

    @Override
    protected void onApplicationFront() {
        super.onApplicationFront();
        isFrontConfirmed = true;
        // APPLICATION_FRONT 和 onResume 都到位 → 恢复播放
        tryRestoreFromBackground();
    }

    // APPLICATION_FRONT 和 onResume 都就绪 → 恢复播放
    private void tryRestoreFromBackground() {
        // Needs a pending background return, no restore yet, and the activity resumed. It also
        // needs the front broadcast, unless no ad is showing, in which case onResume alone is
        // enough.
        if (isBackToFrontReconn && !isRestoreTriggered && isResumedNow
                && (isFrontConfirmed || !MyApplication.isAdShowing)) {
            isRestoreTriggered = true;
            doRestoreFromBackground();
        }
    }

    @Override
    protected void reStartPlayback() {
        // 从后台回来时由 doRestoreFromBackground 恢复播放
        if (isBackToFrontReconn) return;
        super.reStartPlayback();
    }

    private void doRestoreFromBackground() {
        if (recordController != null) {
            showCommonDialog();
            // initParam() rebuilds playbackParam. The saved time is laid over it afterwards, so
            // the order matters.
            initParam();
            if (recordTimeBeforeBg != 0) {
                playbackParam.startRecordTime = recordTimeBeforeBg;
            }
            isRestoringFromBg = true;
            portraitView.setPlaybackParam(playbackParam);
            portraitView.updateView();
            landView.setPlaybackParam(playbackParam);
            landView.updateView();
            recordController.setPlaybackParam(playbackParam);
            recordController.start();
            ReConnectManager.CONN_MAX = 30;
        }
    }

    @Override
    protected void playbackStartCallback() {
        super.playbackStartCallback();
        // Runs only for the first start after a background restore. Clearing the flags here stops
        // later starts from reapplying the old state.
        if (isRestoringFromBg) {
            isRestoringFromBg = false;
            isBackToFrontReconn = false;  // 恢复完成
            isRestoreTriggered = false;
            // 恢复速度
            if (speedBeforeBg != 1 && recordController != null) {
                // Seeks to the saved time if one was captured, otherwise to the current start
                // time.
                long seekTime = recordTimeBeforeBg != 0 ? recordTimeBeforeBg : playbackParam.startRecordTime;
                recordController.setPlaybackSpeed(speedBeforeBg, seekTime);
                if (portraitView != null) portraitView.updatePlaybackSpeed(speedBeforeBg);
                if (landView != null) landView.updatePlaybackSpeed(speedBeforeBg);
            }
            // 恢复声音
            if (soundOpenBeforeBg && recordController != null) {
                recordController.changeSound(true);
                if (portraitView != null) portraitView.openSound(true);
                if (landView != null) landView.openSound(true);
            }
            // 恢复暂停
            if (isPauseBeforeBg && onViewCallback != null && recordController != null && recordController.mediaCurState == MEDIA_STATE_PLAYING) {
                onViewCallback.controlPlay();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The exception is ignored so
        // onDestroy finishes.
        try {
            mContext.unregisterReceiver(mBackgroundReceiver);
        }catch (Exception ignored){
        }
    }

    @Override
    protected void initRecordController() {
        recordController = new H82DualRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
    }

    @Override
    protected void initPortraitView() {
        portraitView = new H82DualPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    @Override
    protected void initLandView() {
        landView = new H82DualPlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
        landView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    protected DualRecordCallback recordCallback = new DualRecordCallback() {
        @Override
        public void onQuerySDListOver() {
            handleCloudPop();
        }

        @Override
        public void startRecord(int  type, boolean isBoth) {
            curType = type;
            LogUtils.e("TAG", "startRecord : type:" + type + "  isBoth:" +isBoth);
            portraitView.showObsOrSdcardRecord(type, isBoth);
            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(int  type, List<RemoteFile> list, int channel) {
            curType = type;
            // The list can arrive after the controller was released by onFailed or by going to the
            // background, so it is checked again on the UI thread.
            runOnUiThread(() -> {
                if (recordController == null)
                    return;
                updateTimeLineView(list, channel);
                // Any type other than 3265 (the type showSdCardTips uses): an empty list shows the
                // no-record tip (2993) instead of playing.
                if (type != 3265) {
                    if (list == null || list.isEmpty()) {
                        recordCallback.showOpenOBS(2993);
                        return;
                    }
                    recordController.startPlayback(type);
                } else {
                    if (list == null || list.isEmpty()) {
                        recordController.getDisk();
                        return;
                    }
                    // For type 3265, only the channel 0 list starts playback, so the two channel
                    // lists don't start it twice. An empty list goes to getDisk() instead.
                    if (channel == 0)
                        recordController.startPlayback(type);
                }
            });
        }

        @Override
        public void onPlaybackSeek(boolean isSuccess) {
            dismissCommonDialog();
            if (portraitView instanceof H82DualPlaybackPortraitView) {
                ((H82DualPlaybackPortraitView) portraitView).onPlaybackSeekSuccess(isSuccess);
            }
            // isPlaybackSeek stays set when the seek fails.
            if (isSuccess) {
                isPlaybackSeek = false;
                landView.onPlaybackSeekSuccess();
            }
        }

        @Override
        public void onPlaybackStart(int  type, boolean isSuccess) {
            curType = type;
            dismissCommonDialog();
            portraitView.playbackStart(type, isSuccess);
            landView.playbackStart(type, isSuccess);
            playbackStartCallback();
            if (type == 3265) {
                handleCloudPop();
            }
        }

        @Override
        public void takePictureSuccess(Bitmap bitmap) {
            portraitView.takePictureSuccess(bitmap);
        }

        @Override
        public void updateCalendar(int year, int month, List<Integer> list) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, list);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean isSuccess,int playbackSpeed) {
            dismissCommonDialog();
            int actualSpeed = playbackSpeed;
            // On failure the shown speed falls back one step: 1→8, 4→1, anything else→4. For
            // example, a failed 8 shows 4. The fallback also becomes lastUserSpeed.
            if (!isSuccess) {
                if (actualSpeed == 1) actualSpeed = 8;
                else if (actualSpeed == 4) actualSpeed = 1;
                else actualSpeed = 4;
            }
            lastUserSpeed = actualSpeed;
            portraitView.updatePlaybackSpeed(actualSpeed);
            if (landView != null){
                landView.updatePlaybackSpeed(actualSpeed);
            }
        }

        @Override
        public void showOpenOBS(int code) {
            // Switches the current type to 3266 whatever the code. Codes outside 605/606/2993 show
            // no tip.
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(3266, true);
            switch (code){
                case 605:
                    portraitView.showObsTips(1);
                    break;
                case 606:
                    portraitView.showObsTips(3);
                    break;
                case 2993:
                    portraitView.showObsTips(0);
                    break;
            }
            LogUtils.e("TAG", "showOpenOBS  " + code);
        }

        @Override
        public void showSdCardTips(int code) {
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();
            // Stays empty for unknown codes, so the views get an empty tip.
            String text = "";
            switch (code) {
                case 2994://未插入
                    text = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2995://异常损坏
                    text = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2993://无录像
                    text = getResources().getString(R.string.playback_sd_no_video);
                    // With no recordings, the frames left on every monitor are cleared.
                    for (int i = 0; i < playbackParam.monitorList.size(); i++) {
                        playbackParam.monitorList.get(i).clearDrawByBitmap();
                    }
                    break;
                case 2997:
                    text = mContext.getString(R.string.error_other_record_failed);
                    break;
            }
            portraitView.showSdcardTips(text);
            landView.showSdcardTips(text);
            LogUtils.e("TAG", "showSdCardTips  " + code);
        }
        
        @Override
        public void onFailed(int error) {
            // Same release as going to the background. Only 2722/2725/2726 also close the page;
            // other errors just leave it released.
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
                resetStatus();
            }
            dismissCommonDialog();
            LogUtils.e("TAG", "onFailed  " + error);
            switch (error) {
                case 2722:
                case 2725:
                case 2726:
                    ToastUtil.showToast(getString(R.string.device_connect_failed));
                    finish();
                    break;
            }
        }

        @Override
        public void showUpdateTipsDialog() {
            H82DualPlaybackActivity.this.showUpdateTipsDialog();
        }
    };

    @Override
    protected void setClouldView() {
        //双向版本去除云存储入口
    }

    /**
     * Lists for channels other than 0 or 1 are ignored.
     */
    private void updateTimeLineView(List<RemoteFile> list, int channel) {
        if(channel == 0){
            list1 = list;
        }
        if(channel == 1){
            list2 = list;
        }

        // When both channels are empty, the timeline keeps its previous content.
        if((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())){
            return;
        }
        ((H82DualPlaybackPortraitView)portraitView).setTimeLineView(list1, list2);
        ((H82DualPlaybackLandView)landView).setTimeLineView(list1, list2);
    }
}
