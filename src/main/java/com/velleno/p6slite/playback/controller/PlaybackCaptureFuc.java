/*
 * Saves a snapshot of the current playback frame when either the portrait or the landscape capture
 * button is tapped. A tap runs the storage-permission check first. Then it checks that external
 * storage is mounted and that no recording is running, converts the monitor's YUV buffer into a
 * bitmap and saves it through MediaManager. On success a popup previews the shot and opens the
 * album when tapped, and the portrait capture button is disabled for a delay. Subclasses also get
 * helpers for an inflated thumbnail with a shrink animation and delayed removal.
 */
package com.velleno.p6slite.playback.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.ScreenUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PlaybackCaptureFuc extends BasePlaybackController {

    protected EasyMonitorView easyMonitorView;
    private View ivCapture;
    private ImageView ivLandCapture;
    protected ViewGroup vgMonitor;

    public PlaybackCaptureFuc(View rootView, CmdManager cmdManager, Handler cmdHandler, String did) {
        super(rootView, cmdManager, cmdHandler, did);
    }

    @Override
    protected void initView() {
        super.initView();
        easyMonitorView = findViewById(R.id.playback_monitor);
        ivCapture = findViewById(R.id.img_photo);
        ivLandCapture = findViewById(R.id.img_land_photo);
        vgMonitor = findViewById(R.id.rl_monitor_content);
        ivCapture.setOnClickListener(view -> clickCapture());
        ivLandCapture.setOnClickListener(view -> clickCapture());
    }

    protected void clickCapture() {
        // The context must be a FragmentActivity, or this cast throws.
        FragmentActivity activity = (FragmentActivity) mContext;
        // Jumping to the main screen is switched off only when a permission prompt is about to
        // appear. The result callback switches it back on whether or not access was granted.
        if (!PermissionUtils.hasStoragePermission(activity)) {
            setCanJumpMain(false);
            mPlaybackActivity.setCanJumpMainByPause(false);
        }
        PermissionUtils.checkStoragePermission(activity, isGrant -> {
            setCanJumpMain(true);
            mPlaybackActivity.setCanJumpMainByPause(true);
            if (isGrant) {
                // If access is granted but storage is not mounted, show a tip and stop without
                // capturing.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showToast(R.string.tips_no_sdcard);
                    return;
                }
                startCapture();
            }
        });

    }

    protected Monitor getMonitor() {
        return easyMonitorView.getMonitor();
    }

    protected void startCapture() {
        // A snapshot is refused while recording is active.
        if (isRecording()) {
            showToast(mContext.getString(R.string.record_ing));
            return;
        }
        Monitor monitor = getMonitor();
        // A null monitor skips the capture silently. Channel 0 and the device nickname are passed
        // on to the saver.
        if (monitor != null) {
            Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
            screenShots(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
        }

    }

    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String deviceName) {
        // Only a successful save disables ivCapture and shows the preview popup 50dp above the
        // bottom edge. SafeDelay then re-enables the button after a delay of 3.
        boolean isSuccess = MediaManager.saveScreenShot(context, did, channel, bitmap, deviceName);
        if (isSuccess) {
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow window = new DualLiveCapturePopupWindow(mContext, bitmap);
            window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            // Tapping the popup closes it and opens the album through clickImage.
            window.setOnViewClickListener(() -> {
                window.dismiss();
                clickImage();
            });
            SafeDelay.delay(3, () -> {
                ivCapture.setEnabled(true);
            });
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    /**
     * Inflates the thumbnail layout straight into monitorLayout (attachToRoot is true), loads the
     * bitmap with rounded corners through Glide, and sizes the image to the monitor's current
     * width and height. The cast to RelativeLayout.LayoutParams requires a RelativeLayout parent.
     */
    protected ImageView generateCaptureImage(@NonNull Context context, Bitmap bitmap, ViewGroup monitorLayout) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dual_live_capture_image, monitorLayout, true);
        ImageView imageView = view.findViewById(R.id.live_capture_image);
        Glide.with(mContext)
                .load(bitmap)
                .transform(new RoundedCornersTransformation(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 1.5f)))
                .into(imageView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = getMonitor().getWidth();
        params.height = getMonitor().getHeight();
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Landscape shrinks the thumbnail to 0.2 of its size and portrait to 0.4, both anchored at the
     * bottom-left corner.
     */
    protected void startAnimation(ImageView captureImage, ViewGroup monitorLayout) {
        if (isLand()) {
            landCapture(captureImage, monitorLayout);
        } else {
            portraitCapture(captureImage, monitorLayout);
        }

    }

    protected void clickImage() {
        // Playback is released before the album is launched.
        mPlaybackActivity.release();
        mPlaybackActivity.startActivity(new Intent(mPlaybackActivity, AlbumActivity.class));
    }

    private void landCapture(ImageView captureImage, ViewGroup monitorLayout) {
        // A pivot of (0, layout height) keeps the bottom-left corner fixed while the image scales.
        captureImage.setPivotX(0);
        captureImage.setPivotY(monitorLayout.getHeight());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(captureImage, "scaleX", 1F, 0.2F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(captureImage, "scaleY", 1F, 0.2F);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        // Runs for 800 ms. When it ends, the thumbnail becomes a shortcut to the album and is
        // scheduled for removal.
        set.setDuration(800);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                captureImage.setOnClickListener(view -> clickImage());
                hideImage(captureImage, monitorLayout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void portraitCapture(ImageView captureImage, ViewGroup monitorLayout) {

        captureImage.setPivotX(0);
        captureImage.setPivotY(monitorLayout.getHeight());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(captureImage, "scaleX", 1F, 0.4F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(captureImage, "scaleY", 1F, 0.4F);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.setDuration(800);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                captureImage.setOnClickListener(view -> clickImage());
                hideImage(captureImage, monitorLayout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * After the delay, re-enables the capture button and removes the thumbnail from the monitor
     * layout.
     */
    protected void hideImage(ImageView captureImage, ViewGroup monitorLayout) {
        SafeDelay.delay(3, () -> {
            ivCapture.setEnabled(true);
            monitorLayout.removeView(captureImage);
        });
    }


}
