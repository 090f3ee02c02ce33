/*
 * Records the stream that is playing on the playback screen. A tap on the record button first
 * passes a storage-permission check, then a toggle starts or stops recording. Starting flips the
 * shared recording flag and then calls either the OBS or the SD-card recording API on
 * DevicesManage. It also shows an animated chronometer over the monitor area, which stopping
 * hides. When the library reports a finished MP4, a popup that links to the album is posted to the
 * UI thread. A background thread then copies the file into shared media storage and deletes the
 * source. release() stops any active recording.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.velleno.p6slite.live.aiot.view.AiotLiveCapturePopupWindow;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.ZFTimeLineView;

import java.io.File;

public class AiotPlaybackRecord extends BaseAiotPlaybackController {
    protected View llRecordTime;
    protected Chronometer tvRecordTime;
    protected ImageView ivRecordTime;
    protected AnimationDrawable animation;
    protected View ivRecord;
    protected long lastClickTime;
    protected ZFTimeLineView mTimeLineView;
    protected ZFTimeLineView mTimeLineLandView;
    protected ViewGroup vgMonitor;
    protected long startTime;
    public AiotPlaybackRecord(View mRootView) {
        super(mRootView);

    }

    @Override
    protected void initView() {
        mTimeLineView = findViewById(R.id.timeLineView);
        mTimeLineLandView = findViewById(R.id.time_line_land_view);
        vgMonitor = findViewById(R.id.rl_monitor_content);
        ivRecord = findViewById(R.id.img_record);

    }

    @Override
    public void initData() {

        // Relies on ivRecord having been found by initView; the tap goes through the permission
        // check before any recording starts.
        ivRecord.setOnClickListener(v -> checkPermissions());
    }

    //检查权限
    public void checkPermissions() {
        // Taps are ignored unless playback is active, so no permission prompt appears for a
        // stopped stream.
        if (!isPlaying()){
            return;
        }
        FragmentActivity activity = (FragmentActivity) this.mContext;
        if (!PermissionUtils.hasStoragePermission(activity)) {
            // The flag is cleared while the system permission prompt is open and set back to true
            // whatever the answer. Recording continues only when access is granted.
            setCanJumpMain(false);
            PermissionUtils.checkStoragePermission(activity, isSuccess -> {
                setCanJumpMain(true);
                if (isSuccess) {
                    clickRecord();
                }
            });
            return;
        }
        setCanJumpMain(true);
        clickRecord();
    }

    //点击录像
    protected void clickRecord() {
        if (!isPlaying() || isPlaybackPaused()){
            return;
        }
        long nowTime = System.currentTimeMillis();
        // The guard applies only while recording, so starting is never throttled but stopping
        // within 5 s of the last accepted tap is refused. For example, a start at t=0 and a tap at
        // t=3000 gives 3000 < 5000 and a toast, while a tap at t=6000 stops.
        if (nowTime - lastClickTime < 5000 && isRecording()) {
            showToast(R.string.recording_time_short);
            return;
        }
        // Only accepted taps move lastClickTime, so refused taps do not extend the 5 s window.
        lastClickTime = nowTime;
        if (!isRecording()) {
            startRecord();
            showToast(R.string.record_ing);
        } else {
            stopRecord();
        }
    }

    //修改录像状态
    protected void changeRecordStatus() {
        // This toggles rather than sets, so it must run exactly once per transition. startRecord
        // calls it directly, and stopRecord calls it only after checking isRecording, which keeps
        // the flag and the button's selected state in step.
        setRecording(!isRecording());
        if (ivRecord != null) {
            ivRecord.setSelected(isRecording());
        }
    }

    //启动录像
    protected void startRecord() {
        // The flag is flipped before the native call, so isRecording already reads true while
        // recording begins.
        changeRecordStatus();
        if (isObs()){
            startObsRecord();
        }else {
            startSDCardRecord();
        }

        showRecordTime(true);
    }

    protected void setTimeLineView(boolean isRecording){
        if (mTimeLineView != null) {
            mTimeLineView.isRecording = isRecording;
        }
        if (mTimeLineLandView != null) {
            mTimeLineLandView.isRecording = isRecording;
        }
    }
    //启动SDCard录像
    protected void startSDCardRecord() {
        StringBuilder stringBuilder = new StringBuilder();
        // One output path is prepared for each entry in the monitor map, indexed from 0, and the
        // mask gets one '1' per channel. For example, two monitors give the mask "11" and two
        // paths.
        String[] strPathArray = new String[monitorView.getRealMonitorMap().size()];
        for (int i = 0; i < strPathArray.length; i++) {
            String path = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            stringBuilder.append("1");
            strPathArray[i] = path;
        }
        DevicesManage.getInstance().startMultiRecord(mDid, stringBuilder.toString(), strPathArray, new OnMp4ConvertOver() {
            @Override
            public void onFail() {
                showToast(R.string.recording_time_short);
            }

            @Override
            public void onSuccess(String s) {
                // Each finished file triggers the popup and a background copy. File I/O stays off
                // the thread that delivers the callback.
                showCapturePopupWindow(s);
                new Thread(()->{shareMp4ToSystem(s);}).start();
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }
    protected void showCapturePopupWindow(String strPath) {
        vgMonitor.post(() -> {
            // Popups are limited to one per 10 s, and startTime is set only when a popup is
            // actually shown. If two channel files finish 3 s apart, only the first shows a popup.
            if (System.currentTimeMillis() - startTime < 10000) {
                return;
            }
            startTime = System.currentTimeMillis();
            AiotLiveCapturePopupWindow captureWindow = new AiotLiveCapturePopupWindow(mContext, strPath);
            captureWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
            captureWindow.setOnViewClickListener(() -> {
                captureWindow.dismiss();
                clickImage();
            });

        });
    }
    protected void clickImage() {
        // Playback is released before the album screen is opened.
        mPlaybackActivity.release();
        mPlaybackActivity.startActivity(new Intent(mPlaybackActivity, AlbumActivity.class));
    }
    //启动Obs录像
    protected void startObsRecord(){
        // The OBS path always uses channel index 1, unlike the SD-card loop, which starts at 0.
        String strPath = MediaManager.recordPrepareProtocol(mContext, mDid, 1, mDeviceInfo.nickName);
        DevicesManage.getInstance().obsStartRecord(strPath, new OnMp4ConvertOver() {
            @Override
            public void onFail() {
                showToast(R.string.recording_time_short);
            }

            @Override
            public void onSuccess(String s) {
                showCapturePopupWindow(s);
                new Thread(()->{shareMp4ToSystem(s);}).start();

            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    //停止录像
    public void stopRecord() {
        // Because of this check, a repeated stop, for example from release(), does nothing and
        // shows no second toast.
        if (isRecording()) {
            changeRecordStatus();
            showRecordTime(false);
            if (isObs()){
                stopObsRecord();
            }else {
                stopSdCardRecord();
            }
        }
    }
    //停止SDCard录像
    protected void stopSdCardRecord(){
        showToast(R.string.stoprecord);
        DevicesManage.getInstance().stopMultiRecord();
    }
    //停止OBS录像
    protected void stopObsRecord(){
        showToast(R.string.stoprecord);
        DevicesManage.getInstance().obsStopRecord();
    }
    //显示录像时间
    protected void showRecordTime(boolean isRecord) {
        setTimeLineView(isRecord);
        if (isRecord) {
            if (llRecordTime == null) {
                // The record-time layout is inflated into vgMonitor on the first start and reused
                // on later starts, so it is never added twice.
                llRecordTime = LayoutInflater.from(mContext).inflate(R.layout.layout_record_time, vgMonitor, true).findViewById(R.id.layout_live_recording_anim);
            }
            llRecordTime.setVisibility(View.VISIBLE);
            ivRecordTime = llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = llRecordTime.findViewById(R.id.tv_recording);
            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();
            // The base is set to the current time, so the computed minutes are always 0 and the
            // format becomes "00:%s". Chronometer fills %s with its MM:SS text, so 65 s shows
            // "00:01:05".
            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            long timeInterval = (SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60;
            String strFormat = "0" + String.valueOf(timeInterval) + ":%s";
            tvRecordTime.setFormat(strFormat);
            tvRecordTime.start();
        } else {
            // The animation is reset to its first frame so the red dot is in its initial state at
            // the next start.
            if (animation != null && animation.isRunning()) {
                animation.stop();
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

    protected void shareMp4ToSystem(String strPath){
        // The file is copied into Movies/P6SLite/videos and then deleted from its recorded path.
        // This runs on the background thread started by the callbacks.
        MediaManager.shareMp4ToSystem(mContext, strPath,"Movies/P6SLite/videos");
        File file = new File(strPath);
        file.delete();
    }
    public void release(){
        // Leaving the screen ends an active recording through the normal stop path, which hides
        // the timer and calls the matching native stop.
        if (isRecording()){
            stopRecord();
        }
    }
}
