/*
 * Drives recording of the playback stream from the record button. A tap first passes a
 * storage-permission check, then clickRecord applies the playback-state and 5-second guards and
 * toggles between startRecord and stopRecord. The recording flag lives in the base controller:
 * changeRecordStatus flips it and the button's selected state, and showRecordTime mirrors it onto
 * both timelines and onto an overlay with a blinking dot and a chronometer. isObs() picks the OBS
 * path or the device-channel path. On a successful conversion the MP4 is handed to MediaManager on
 * a background thread and the source file is then deleted.
 */
package com.velleno.p6slite.playback.controller;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.ZFTimeLineView;

import java.io.File;

public class PlaybackRecord extends BasePlaybackController {
    protected View ivRecord;
    protected ZFTimeLineView mTimeLineView;
    protected ZFTimeLineView mTimeLineLandView;
    protected ViewGroup vgMonitor;
    private EasyMonitorView monitorView;
    private View llRecordTime;
    private Chronometer tvRecordTime;
    private AnimationDrawable animation;
    private ImageView ivRecordTime;
    //点击或调用录像==最小间隔
    protected long lastClickTime;


    public PlaybackRecord(View rootView, CmdManager cmdManager, Handler cmdHandler, String did) {
        super(rootView, cmdManager, cmdHandler, did);
    }


    @Override
    protected void initView() {
        mTimeLineView = (ZFTimeLineView) findViewById(R.id.timeLineView);
        mTimeLineLandView = (ZFTimeLineView) findViewById(R.id.time_line_land_view);
        vgMonitor = (ViewGroup) findViewById(R.id.rl_monitor_content);
        monitorView = (EasyMonitorView) findViewById(R.id.playback_monitor);
        ivRecord = findViewById(R.id.img_record);
    }

    @Override
    public void initData() {
        // The tap goes through checkPermissions, so clickRecord is reached only once storage
        // permission is held or has just been granted.
        ivRecord.setOnClickListener(v -> checkPermissions());
    }

    /**
     * 申请相应权限
     */
    public void checkPermissions() {
        FragmentActivity activity = (FragmentActivity) mContext;
        if (!PermissionUtils.hasStoragePermission(activity)) {
            // The jump-main flag is held false while the permission dialog is open. It is set back
            // to true when the result arrives, whether or not permission was granted.
            setCanJumpMain(false);
            PermissionUtils.checkStoragePermission(activity, isGranted -> {
                setCanJumpMain(true);
                if (isGranted) {
                    clickRecord();
                }
            });
        } else {
            setCanJumpMain(true);
            clickRecord();
        }
    }

    /**
     * 录像
     */
    protected void clickRecord() {
        // Taps are ignored silently unless the stream is playing and not paused, so a recording is
        // never started or stopped on a stalled stream.
        if (!isPlaying()) return;
        if (isPlaybackPaused()) return;
        long currentTime = System.currentTimeMillis();
        // The 5-second minimum only blocks stopping. Example: start at t=0, then a tap at t=3000
        // ms while recording shows the toast and keeps recording, while a tap at t=6000 ms stops.
        // When not recording, the timestamp is refreshed and the start goes ahead at once.
        if ((currentTime - lastClickTime) < 5000 && isRecording()) {
            showToast(R.string.recording_time_short);
            return;
        } else {
            lastClickTime = currentTime;
        }

        if (!isRecording()) {
            startRecord();
            showToast(R.string.record_ing);
        } else {
            stopRecord();
        }
    }

    /**
     * 改变录像状态
     */
    protected void changeRecordStatus() {
        // startRecord and stopRecord each call this exactly once, and stopRecord checks
        // isRecording first, so the flag and the button stay in step.
        setRecording(!isRecording());
        if (ivRecord != null) {
            ivRecord.setSelected(isRecording());
        }
    }

    /**
     * 开始录像
     */
    protected void startRecord() {
        // The flag is flipped before the backend call. If the backend later reports onFail, only a
        // toast appears and the flag stays true until the user stops.
        changeRecordStatus();

        if (isObs()) {
            startObsRecord();
        } else {
            startSDCardRecord();
        }
        showRecordTime(true);
    }

    /**
     * 设置是否正在录像
     */
    protected void setTimeLineView(boolean isRecord) {
        if (mTimeLineView != null) {
            mTimeLineView.isRecording = isRecord;
        }
        if (mTimeLineLandView != null) {
            mTimeLineLandView.isRecording = isRecord;
        }
    }

    /**
     * 开始sdcard录像
     */
    protected void startSDCardRecord() {
        boolean audioAccess = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        // The target path is built from the device id, the monitor channel and the nickname. The
        // same file comes back in onSuccess and is then shared and deleted.
        String filePath = MediaManager.recordPrepareProtocol(mContext,mDid, monitorView.getMonitor().getMchannel(), mDeviceInfo.nickName);
        DevicesManage.getInstance().startRecord(mDid, monitorView.getMonitor().getMchannel(), filePath, audioAccess, new OnMp4ConvertOver() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onFail() {
                showToast(R.string.record_fail);
            }

            @Override
            public void onSuccess(String fileName) {
                showCapturePopupWindow(fileName);
                // The copy and delete run on a new thread because shareMp4ToSystem does file I/O.
                new Thread(() -> shareMp4ToSystem(fileName)).start();
            }
        });
    }

    /**
     * 弹出抓拍view的弹窗
     */
    protected void showCapturePopupWindow(String fileName) {
        // Posting to vgMonitor runs the popup on the UI thread whatever thread the callback
        // arrives on. The fast-click check drops repeated successes.
        vgMonitor.post(() -> {
            if (DoubleClickAble.isPlayCaptureFastClick()) {
                return;//防止多次调用
            }
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, fileName);
            // Anchored to the bottom of the root view with a 50dp vertical offset.
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0,
                    ScreenUtils.dip2px(mContext, 50));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });
        });
    }

    /**
     * 点击相册，进去相册
     */
    protected void clickImage() {
        mPlaybackActivity.startActivity(new Intent(mPlaybackActivity, AlbumActivity.class));
        // The playback screen is released right after the album is launched.
        mPlaybackActivity.release();
    }

    /**
     * 开始obs的录像
     */
    protected void startObsRecord() {//obs穿透录像
        String recordPath = MediaManager.recordPrepareProtocol(mContext,mDid, monitorView.getMonitor().getMchannel(), mDeviceInfo.getNickName());
        // The OBS path passes neither the channel nor the audio flag, and on success it only
        // shares the file, with no popup.
        DevicesManage.getInstance().obsStartRecord(recordPath, new OnMp4ConvertOver() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFail() {
                showToast(R.string.record_fail);
            }

            @Override
            public void onSuccess(final String recordPath) {
                // 分享到系统
                new Thread(() -> shareMp4ToSystem(recordPath)).start();
            }
        });
    }

    /**
     * 停止录像
     */
    public void stopRecord() {
        // The guard keeps a repeated stop from flipping the flag back to true.
        if (isRecording()) {
            changeRecordStatus();
            showRecordTime(false);
            if (isObs()) {
                stopObsRecord();
            } else {
                stopSdCardRecord();
            }
        }
    }

    /**
     * 停止sdcard录像
     */
    protected void stopSdCardRecord() {
        // The stop toast appears only when the device-channel stop returns true, while the OBS
        // stop always shows it.
        if (DevicesManage.getInstance().stopRecord(mDid)) {
            showToast(R.string.stoprecord);
        }
    }

    /**
     * 停止obs录像
     */
    protected void stopObsRecord() {
        DevicesManage.getInstance().obsStopRecord();
        showToast(R.string.stoprecord);
    }

    /**
     * 展示开始停止录像状态
     *
     * @param isShow true:正在录像 ，false:停止录像
     */
    protected void showRecordTime(boolean isShow) {
        setTimeLineView(isShow);
        if (isShow) {
            if (llRecordTime == null) {
                // Inflated once and reused. With attachToRoot true, inflate returns vgMonitor, so
                // findViewById then locates the overlay inside it.
                llRecordTime = ((View) LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_record_time, vgMonitor, true))
                        .findViewById(R.id.layout_live_recording_anim);
            }
            llRecordTime.setVisibility(View.VISIBLE);
            ivRecordTime = llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = llRecordTime.findViewById(R.id.tv_recording);
            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();

            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            // The base was set on the previous line, so the difference is about 0 ms and hour is
            // 0. The format is therefore always the prefix "00:" in front of the chronometer's own
            // text.
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60);
            tvRecordTime.setFormat("0" + String.valueOf(hour) + ":%s");
            tvRecordTime.start();
        } else {
            if (animation != null && animation.isRunning()) {
                animation.stop();
                // Resets to the first frame so that the dot does not stay frozen mid-blink.
                animation.selectDrawable(0);
            }
            if (tvRecordTime != null) {
                tvRecordTime.stop();
            }
            if (llRecordTime != null) {
                llRecordTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分享Mp4文件到系统
     */
    protected void shareMp4ToSystem(String fileName) {
        // Copies the file into Movies/P6SLite/videos through MediaManager and then deletes the
        // source. It is called on a worker thread.
        MediaManager.shareMp4ToSystem(mContext, fileName, "Movies/P6SLite/videos");
        File file = new File(fileName);
        file.delete();
    }

    /**
     * 释放资源()
     */
    public void release() {
        // Ends any active recording so the backend recorder is stopped when the controller goes
        // away.
        if (isRecording()) {
            stopRecord();
        }
    }
}
