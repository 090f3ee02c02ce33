/*
 * Records the live stream of every monitored channel to local files while the record button is
 * toggled. Either button first passes a storage-permission check, then clickRecord starts or stops
 * recording based on the shared isRecord flag, which also drives button selection and a blinking
 * chronometer overlay. Starting asks each channel for a forced key frame and hands per-channel
 * save paths to DevicesManage; when a converted MP4 is reported, a preview popup is shown and the
 * file is handed to MediaManager and then deleted.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdRemoteForceIFrame;
import com.velleno.p6slite.live.aiot.view.AiotLiveCapturePopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;

import java.io.File;

public class AiotLiveRecord extends BaseAiotLiveController {

    protected ViewGroup vgMonitor;
    protected boolean isRecord;
    /**
     * Portrait button; it may be absent, so every use is null-checked, unlike ivRecordLand.
     */
    protected View ivRecord;
    protected ImageView ivRecordLand;
    protected TextView tvRecord;
    /**
     * Time of the last accepted click, used to refuse an early stop.
     */
    protected long lastClickTime;

    protected View llRecordTime;
    protected Chronometer tvRecordTime;
    protected AnimationDrawable animation;
    protected ImageView ivRecordTime;
    /**
     * When the last preview popup was shown; it starts at 0, so the first popup is never skipped.
     */
    private long startTime;

    public AiotLiveRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        vgMonitor = findViewById(R.id.layout_live_monitor);
        ivRecord = findViewById(R.id.btn_live_record);
        ivRecordLand = findViewById(R.id.land_iv_record);
        tvRecord = findViewById(R.id.btn_live_record_text);
    }

    @Override
    public void initData() {
        if (ivRecord != null) {
            ivRecord.setOnClickListener(v -> checkPermissions());
        }
        ivRecordLand.setOnClickListener(v -> checkPermissions());
    }

    public void checkPermissions() {
        // mContext must be a FragmentActivity or this cast throws.
        FragmentActivity activity = (FragmentActivity) mContext;
        if (!PermissionUtils.hasStoragePermission(activity)) {
            // Cleared only when permission must be requested, and set back to true once the
            // permission callback reports, granted or not.
            setCanJumpMain(false);
        }
        PermissionUtils.checkStoragePermission(activity, hasPermissions -> {
            setCanJumpMain(true);
            if (hasPermissions) {
                clickRecord();
            }
        });
    }

    protected void clickRecord() {
        // Clicks are ignored unless the stream is playing.
        if (!isPlay()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Only stopping is throttled: after a start at 0 ms, a click at 3000 ms shows a toast and
        // one at 6000 ms stops; starting is never delayed.
        if (now - lastClickTime < 5000 && isRecord) {
            showToast(R.string.recording_time_short);
            return;
        }
        lastClickTime = now;
        if (!isRecord) {
            startRecord();
            showToast(R.string.record_ing);
        } else {
            stopRecord();
        }
    }

    protected void changeRecordStatus() {
        isRecord = !isRecord;
        if (ivRecord != null) {
            ivRecord.setSelected(isRecord);
            tvRecord.setTextColor(isRecord ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.text_color_ptz));
        }
        ivRecordLand.setSelected(isRecord);
    }

    protected void startRecord() {
        // Flips the flag and button state before the device call, so the UI shows recording at
        // once.
        changeRecordStatus();
        startRecordForDevice();
        showRecordTime(true);
    }

    protected void startRecordForDevice() {
        StringBuilder cfg = new StringBuilder();
        // One entry per monitor channel; with two channels cfg becomes "11" and savePath gets two
        // paths, indexed from 0.
        int count = mMonitorView.getRealMonitorMap().size();
        String[] savePath = new String[count];
        for (int i = 0; i < count; i++) {
            String path = MediaManager.recordPrepareProtocol(mContext, mDid, i, mDeviceInfo.nickName);
            cfg.append("1");
            savePath[i] = path;
            //请求强制关键帧
            if (mDid.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, i);
            } else {
                new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, (i + 1), null);
            }
        }
        DevicesManage.getInstance().startMultiRecord(mDid, cfg.toString(), savePath, new OnMp4ConvertOver() {
            @Override
            public void onSuccess(String path) {
                LogUtils.e("TAG", "startMultiRecord " + path);
                showCapturePopupWindow(path);
                // Sharing and deleting run on a new thread, off the thread that delivered the
                // callback.
                new Thread(() -> shareMp4ToSystem(path)).start();
            }

            @Override
            public void onFail() {
                showToast(R.string.record_fail);
            }

            @Override
            public void onProgress(int i) {
            }
        });
    }

    protected void showCapturePopupWindow(String path) {
        // Posted to the view so the popup is built on its UI thread; popups within 10000 ms of the
        // previous one are skipped.
        vgMonitor.post(() -> {
            if (System.currentTimeMillis() - startTime < 10000) {
                return;
            }
            startTime = System.currentTimeMillis();
            AiotLiveCapturePopupWindow capturePopupWindow = new AiotLiveCapturePopupWindow(mContext, path);
            capturePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
            capturePopupWindow.setOnViewClickListener(() -> {
                capturePopupWindow.dismiss();
                clickImage();
            });
        });
    }

    protected void clickImage() {
        // Result code 200 is returned to the caller of the live activity before it finishes.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }

    public void stopRecord() {
        // Guarded so a stop while idle does nothing, including when called from release.
        if (isRecord) {
            changeRecordStatus();
            DevicesManage.getInstance().stopMultiRecord();
            showToast(R.string.stoprecord);
            showRecordTime(false);
        }
    }

    protected void showRecordTime(boolean show) {
        if (show) {
            // The overlay is inflated once and reused by later recordings.
            if (llRecordTime == null) {
                llRecordTime = LayoutInflater.from(mContext).inflate(R.layout.layout_record_time, vgMonitor, true).findViewById(R.id.layout_live_recording_anim);
            }
            llRecordTime.setVisibility(View.VISIBLE);
            ivRecordTime = llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = llRecordTime.findViewById(R.id.tv_recording);
            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();
            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            // The base was set just above, so minutes is 0 and the format becomes "00:" followed
            // by the chronometer's own text.
            int minutes = (int) ((SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60);
            tvRecordTime.setFormat("0" + String.valueOf(minutes) + ":%s");
            tvRecordTime.start();
        } else {
            if (animation != null && animation.isRunning()) {
                animation.stop();
                // Rewinds the blinking animation to its first frame so the next start looks the
                // same.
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

    protected void shareMp4ToSystem(String path) {
        // Hands the file to MediaManager with this relative folder; the local file at path is then
        // deleted without checking the outcome of either call.
        MediaManager.shareMp4ToSystem(mContext, path, "Movies/P6SLite/videos");
        File file = new File(path);
        file.delete();
    }

    @Override
    public boolean isRecord() {
        return isRecord;
    }

    public void release() {
        // Stops an active recording and its overlay when the controller is released.
        if (isRecord) {
            stopRecord();
        }
    }
}
