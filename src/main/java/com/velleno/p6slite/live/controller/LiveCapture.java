/*
 * Saves a frame of the live video as a snapshot and plays a short thumbnail animation. initView
 * reads the device capability from the shared FList cache, or requests it when missing. initData
 * wires both capture buttons to clickCapture. clickCapture asks for storage permission and
 * requires mounted external storage. startCapture then turns the monitor's current YUV buffer into
 * a Bitmap, and screenShots saves it. After a save, a thumbnail is inflated over the monitor
 * layout, shrinks, becomes clickable and is removed after a delay. saveScreenshotForHome is a
 * separate path that saves without animation and reports success by broadcast.
 */
package com.velleno.p6slite.live.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SafeDelay;

public class LiveCapture extends BaseLiveController {
    protected View ivCapture;
    protected ImageView ivCaptureLand;
    protected ViewGroup vgMonitor;

    protected DEV_CAP devCap;

    public LiveCapture(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        ivCapture = findViewById(R.id.btn_live_capture);
        ivCaptureLand = findViewById(R.id.land_iv_capture);
        vgMonitor = findViewById(R.id.layout_live_monitor);
        // On a cache miss the callback caches the reply under mDid and stores it in devCap, so
        // devCap stays null until that reply arrives.
        devCap = FList.getInstance().getCap(mDid);
        if (devCap == null) {
            DeviceCapCallback callback = new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP devCap) {
                    FList.getInstance().addCap(mDid, devCap);
                    LiveCapture.this.devCap = devCap;
                }
            };
            // IPC devices use the request without the extra argument; other devices pass 1 as an
            // additional argument.
            if(DeviceUtils.isIPC(FList.getInstance().getDeviceInfoById(mDid))){
                DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid, mCmdManager, mCmdHandler, callback);
            }else{
                DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid, 1, mCmdManager, mCmdHandler, callback);
            }

        }
    }

    @Override
    public void initData() {
        ivCapture.setOnClickListener(view -> clickCapture());
        ivCaptureLand.setOnClickListener(view -> clickCapture());
    }

    protected void clickCapture() {
        FragmentActivity activity = (FragmentActivity) mContext;
        // Both jump flags are cleared only when permission is missing, and the permission callback
        // sets them back to true whatever the answer, so they are off only while the request is
        // pending.
        if (!PermissionUtils.hasStoragePermission(activity)) {
            setCanJumpMain(false);
            setCanJumpMainByPause(false);
        }
        PermissionUtils.checkStoragePermission(activity, (granted) -> {
            setCanJumpMain(true);
            setCanJumpMainByPause(true);
            if (granted) {
                // A denied permission does nothing; a granted one still needs mounted external
                // storage before any frame is taken.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showToast(R.string.tips_no_sdcard);
                } else {
                    startCapture();
                }
            }
        });
    }


    protected void startCapture() {
        Bitmap bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width,
                mMonitor.m_height);
        screenShots(mContext, mDid, mChannel, bitmap, mDeviceInfo.nickName);
    }

    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String deviceName) {
        if (MediaManager.saveScreenShot(context, did, channel, bitmap, deviceName)) {
            // ivCapture stays disabled until hideImage's delayed task re-enables it.
            ivCapture.setEnabled(false);
            ImageView imageView = generateCaptureImage(mContext, bitmap, vgMonitor);
            startAnimation(imageView, vgMonitor);
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    protected ImageView generateCaptureImage(Context context, Bitmap bitmap, ViewGroup monitor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to monitor and inflate returns monitor, so
        // the image is then looked up inside monitor by its id.
        inflater.inflate(R.layout.layout_live_capture_image, monitor, true);
        ImageView imageView = monitor.findViewById(R.id.live_capture_image);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    protected void startAnimation(ImageView image, ViewGroup monitorLayout) {
        // The pivot is the left edge at the monitor's height, so scaling to 0.4 pulls the image
        // toward the bottom-left; with a 600 px monitor, a top edge at 0 ends at 600 + (0 - 600) *
        // 0.4 = 360.
        image.setPivotX(0);
        image.setPivotY(monitorLayout.getHeight());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, "scaleX", 1.0f, 0.4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, "scaleY", 1.0f, 0.4f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(1000);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The thumbnail only becomes clickable after the shrink ends, and hiding is
                // scheduled from the same point.
                image.setOnClickListener(view -> clickImage());
                hideImage(image, monitorLayout);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    protected void clickImage() {
        // Result code 200 is handed back to the activity that started the live screen.
        mLiveActivity.setResult(200);
        mLiveActivity.finish();
    }

    protected void hideImage(ImageView image, ViewGroup monitorLayout) {
        // A delay of 3 is passed to SafeDelay; the task both re-enables the button and detaches
        // the thumbnail from the monitor layout.
        SafeDelay.delay(3, () -> {
            ivCapture.setEnabled(true);
            monitorLayout.removeView(image);
        });
    }

    public void saveScreenshotForHome() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
        } else {
            Bitmap bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width,
                    mMonitor.m_height);
            // Channel is fixed at 0 here, unlike startCapture which uses mChannel; the broadcast
            // carrying the DID is sent only when the save succeeds, and a failed save gives no
            // feedback.
            if (MediaManager.saveScreenShotByDevice(mContext, mDid, 0, bitmap, mDeviceInfo.nickName)) {
                Intent intent = new Intent();
                intent.putExtra("DID", mDid);
                intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                MyApplication.app.sendBroadcast(intent);
            }
        }

    }
}
