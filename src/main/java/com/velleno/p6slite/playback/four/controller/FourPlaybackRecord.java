/*
 * Records the current playback channel to an MP4 file through DevicesManage. The record button
 * first checks storage permission, then clickRecord toggles between startRecord and stopRecord.
 * While recording, isRecord and the base class's recording flag stay in step, so other controllers
 * refuse their actions. A blinking dot and a chronometer overlay show the elapsed time. When
 * conversion succeeds, the file is handed to MediaManager on a background thread and then deleted.
 */
package com.velleno.p6slite.playback.four.controller;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;

import java.io.File;

public class FourPlaybackRecord extends BaseFourPlaybackController {

    protected View ivRecord;
    protected EasyNvrMonitorView easyNvrMonitorView;
    protected ViewGroup vgMonitor;
    /**
     * Local recording flag; it is flipped only by changeRecordStatus and mirrored into the base
     * class by setRecording.
     */
    protected boolean isRecord;
    /**
     * Time of the last accepted record click, used to block a stop within 5 s of a start.
     */
    protected long lastClickTime;

    //录像相关
    private View llRecordTime;
    private ImageView ivRecordTime;
    private Chronometer tvRecordTime;
    private AnimationDrawable animation;

    public FourPlaybackRecord(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
    }

    @Override
    protected void initView() {
        super.initView();
        vgMonitor = findViewById(R.id.rl_monitor_content);
        easyNvrMonitorView = findViewById(R.id.playback_monitor);
        ivRecord = findViewById(R.id.img_record);
        ivRecord.setOnClickListener(view -> checkPermissions());
    }

    private void checkPermissions() {
        // mContext must be a FragmentActivity here; otherwise the cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) mContext;
        if (!PermissionUtils.hasStoragePermission(activity)) {
            // Main-screen navigation is disabled while the permission request is outstanding and
            // re-enabled in the result, whether or not permission was granted.
            setCanJumpMain(false);
        }
        PermissionUtils.checkStoragePermission(activity, isGranted -> {
            setCanJumpMain(true);
            if (isGranted) {
                clickRecord();
            }
        });
    }

    protected void clickRecord() {
        if (!isPlaying()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Only stopping is throttled. For example, a start at t=10000 and a stop click at t=13000
        // give 3000 < 5000 while recording, so a toast is shown and lastClickTime is left
        // unchanged.
        if (currentTimeMillis - lastClickTime < 5 * 1000 && isRecord) {
            showToast(mContext.getString(R.string.recording_time_short));
            return;
        }
        lastClickTime = currentTimeMillis;
        if (!isRecord) {
            startRecord();
            showToast(mContext.getString(R.string.record_ing));
        } else {
            stopRecord();
        }
    }

    protected void changeRecordStatus() {
        // Flips both the flag and the button's selected state, so startRecord and stopRecord must
        // each call it exactly once.
        isRecord = !isRecord;
        ivRecord.setSelected(isRecord);
    }

    protected void startRecord() {
        changeRecordStatus();
        setRecording(true);
        // Audio is included in the file only when AccessUtils allows it for this device.
        boolean audioAccess = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        String filePath = MediaManager.recordPrepareProtocol(mContext, mDid,
                easyNvrMonitorView.getCurChannel(), mDeviceInfo.nickName);
        // Records the channel that easyNvrMonitorView currently shows, not mChannel.
        DevicesManage.getInstance().startRecord(mDid, easyNvrMonitorView.getCurChannel(), filePath, audioAccess, new OnMp4ConvertOver() {
            @Override
            public void onFail() {
                showToast(mContext.getString(R.string.record_fail));
            }
            @Override
            public void onSuccess(String path) {
                // The share and the delete of the converted file run on a new thread rather than
                // inside the callback.
                new Thread(() -> shareMp4ToSystem(path)).start();
            }
            @Override
            public void onProgress(int i) {
            }
        });
        showRecordTime(true);
    }

    public void stopRecord() {
        // A guard so that calls made while not recording, such as from release, do nothing. The
        // stop toast depends on DevicesManage's result, but the UI is reset either way.
        if (isRecord) {
            setRecording(false);
            changeRecordStatus();
            boolean result = DevicesManage.getInstance().stopRecord(mDid);
            if (result) {
                showToast(mContext.getString(R.string.stoprecord));
            }
            showRecordTime(false);
        }

    }

    protected void showRecordTime(boolean show) {
        if (show) {
            // Inflated once with attachToRoot true, so inflate returns vgMonitor and findViewById
            // locates the overlay inside it; later shows reuse the same view.
            if (llRecordTime == null) {
                llRecordTime = LayoutInflater.from(mContext).inflate(R.layout.layout_record_time, vgMonitor, true).findViewById(R.id.layout_live_recording_anim);
            }
            llRecordTime.setVisibility(View.VISIBLE);
            ivRecordTime = llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = llRecordTime.findViewById(R.id.tv_recording);
            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();
            // The base is reset to now, so each recording counts from zero.
            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            // Computed right after setBase, so the difference is 0 and the format becomes "00:"
            // followed by the chronometer's own elapsed text.
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60);
            tvRecordTime.setFormat("0" + String.valueOf(hour) + ":%s");
            tvRecordTime.start();
        } else {
            if (animation != null && animation.isRunning()) {
                animation.stop();
                // Returns the animation to its first frame so the dot does not stay frozen
                // mid-blink.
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

    protected void shareMp4ToSystem(String filePath) {
        // Hands the file to MediaManager under the Movies/P6SLite/videos relative directory, then
        // deletes the file at filePath.
        MediaManager.shareMp4ToSystem(mContext, filePath, "Movies/P6SLite/videos");
        File originalFile = new File(filePath);
        originalFile.delete();
    }

    public boolean isRecord() {
        return isRecord;
    }

    /**
     * Stops an active recording so the file is finalised and the overlay is hidden before
     * teardown.
     */
    public void release() {
        if (isRecord) stopRecord();
    }

}
