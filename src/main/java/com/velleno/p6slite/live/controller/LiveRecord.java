/*
 * Records the live stream to a local file when either record button is tapped, after storage
 * permission is granted and only while the player reports playing. Starting flips the shared
 * isRecord flag and starts the recorder with audio if the user has access. It asks the device for
 * a forced I-frame and shows a blinking dot with a running chronometer. When the MP4 conversion
 * finishes, the file is handed to the system media store on a background thread and then deleted.
 * Stopping reverses the flag and hides the overlay, and a five-second guard refuses stops that
 * come too soon.
 */
package com.velleno.p6slite.live.controller;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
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
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;

import java.io.File;

public class LiveRecord extends BaseLiveController {

    /** 是否在录制 */
    protected boolean isRecord;
    protected TextView tvRecord;
    protected View ivRecord;
    protected ImageView ivRecordLand;
    /**
     * Time of the last accepted record click, used by the five-second guard on stopping.
     */
    protected long lastClickTime;

    protected ViewGroup vgMonitor;

    private View llRecordTime;
    private ImageView ivRecordTime;
    private Chronometer tvRecordTime;
    private AnimationDrawable animation;

    public LiveRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
        ivRecord = findViewById(R.id.btn_live_record);
        ivRecordLand = (ImageView) findViewById(R.id.land_iv_record);
    }

    @Override
    public void initData() {
        ivRecord.setOnClickListener(v -> checkPermissions());
        ivRecordLand.setOnClickListener(v -> checkPermissions());

    }

    /**
     * When storage permission is missing, canJumpMain is switched off while the request runs. It
     * is switched back on in the callback whatever the answer, and recording starts only if
     * permission is granted.
     */
    public void checkPermissions(){
        //检查储存权限
        FragmentActivity activity = (FragmentActivity) mContext;
        if (!PermissionUtils.hasStoragePermission(activity)){
            setCanJumpMain(false);
        }
        PermissionUtils.checkStoragePermission(activity, isGranted -> {
            setCanJumpMain(true);
            if (isGranted){
                clickRecord();
            }
        });
    }

    /**
     * Ignored while nothing is playing. A stop within 5000 ms of the last accepted click is
     * refused with a toast: start at t=0, and a tap at t=3000 keeps recording while one at t=6000
     * stops it. Starting has no wait because isRecord is false, and lastClickTime moves only when
     * a click is acted on.
     */
    protected void clickRecord(){
        if (!isPlay()) return;
        long cur = System.currentTimeMillis();
        if (cur - lastClickTime < 5000 && isRecord) {
            showToast(R.string.recording_time_short);
            return;
        }
        lastClickTime = cur;
        if (!isRecord) {
            startRecord();
            showToast(R.string.record_ing);
        } else {
            stopRecord();
        }
    }

    /**
     * Flips isRecord and copies it into the selected state of both buttons, keeping the portrait
     * and landscape icons in step.
     */
    protected void changeRecordStatus(){
        isRecord = !isRecord;
        if (ivRecord!=null){
            ivRecord.setSelected(isRecord);
        }
        ivRecordLand.setSelected(isRecord);
    }


    /**
     * The flag is flipped before the recorder starts, so isRecord is already true while it runs. A
     * successful conversion shares the file on a new thread, and a failure only shows a toast.
     */
    protected void startRecord(){
        changeRecordStatus();
        boolean isShowAudio = AccessUtils.hasAudioAccess(mContext,mDeviceInfo);
        String p = MediaManager.recordPrepareProtocol(mContext, mDid, mChannel, mDeviceInfo.nickName);
        DevicesManage.getInstance().startRecord(mDid, mChannel, p, isShowAudio, new OnMp4ConvertOver() {
            @Override
            public void onFail() {
                showToast(R.string.record_fail);
            }

            @Override
            public void onSuccess(String mp4Path) {
                new Thread(() -> shareMp4ToSystem(mp4Path)).start();
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        // Device ids starting with "p6s---" get the forced I-frame through P2PNewDevProtocol; all
        // others go through the command manager.
        if (mDid.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().remoteForceIFrame(mDid, mChannel);
        }else {
            new CmdRemoteForceIFrame(mCmdManager).putRemoteForceIFrame(mDid, 1, null);
        }
        showRecordTime(true);
    }

    /** 停止录像 */
    public void stopRecord(){
        // Does nothing when not recording. The toast appears only if DevicesManage reports the
        // stop succeeded, but the flag and overlay are reset either way.
        if (isRecord) {
            changeRecordStatus();
            if (DevicesManage.getInstance().stopRecord(mDid)) {
                showToast(R.string.stoprecord);
            }
            showRecordTime(false);
        }
    }

    protected void showRecordTime(boolean isShow){
        if (isShow){
            if (llRecordTime==null){
                // With attachToRoot true, inflate returns vgMonitor itself, so the overlay is
                // found inside it; it is inflated once and reused.
                llRecordTime = LayoutInflater.from(mContext).inflate(R.layout.layout_record_time,vgMonitor,true).findViewById(R.id.layout_live_recording_anim);
            }
            llRecordTime.setVisibility(View.VISIBLE);
            ivRecordTime = llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = llRecordTime.findViewById(R.id.tv_recording);
            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();
            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            // The base was set on the line above, so this difference is about 0 and the format
            // becomes "00:%s", showing for example "00:01:05" after 65 seconds.
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60);
            tvRecordTime.setFormat("0" + String.valueOf(hour) + ":%s");
            tvRecordTime.start();
        }else {
            if (animation != null && animation.isRunning()) {
                animation.stop();
                // Puts the dot back on its first frame so the next start begins from the same
                // image.
                animation.selectDrawable(0);
            }
            if (tvRecordTime != null)
                tvRecordTime.stop();
            if (llRecordTime != null)
                llRecordTime.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the MP4 to MediaManager for the Movies/P6SLite/videos location, then deletes the file
     * at mp4Path.
     */
    protected void shareMp4ToSystem(String mp4Path){
        MediaManager.shareMp4ToSystem(mContext, mp4Path, "Movies/P6SLite/videos");
        // 删除录像
        new File(mp4Path).delete();
    }

    @Override
    public boolean isRecord() {
        return isRecord;
    }


    /**
     * Stops an active recording so the recorder and overlay are stopped with the controller.
     */
    public void release(){
        if (isRecord){
            stopRecord();
        }
    }
}
