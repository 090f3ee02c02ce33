/*
 * Takes and saves snapshots in the low-power live view. startCapture converts the monitor's YUV
 * frame to a Bitmap. It may then rescale the Bitmap to a destination size that the device
 * capability list maps to the frame's exact size, and saves it. A successful save disables the
 * capture button and shows a preview popup at the bottom. It also overlays a rounded full-size
 * copy on the monitor layout, which shrinks to 40 percent. Tapping the popup or the shrunk image
 * calls clickImage.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.controller.LiveCapture;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class LowPowerLiveCapture  extends LiveCapture {

    /**
     * Only stored and read through the accessors here.
     */
    protected boolean isLand;//是否横屏

    public void setLand(boolean land) {
        isLand = land;
    }

    public boolean isLand() {
        return isLand;
    }

    public LowPowerLiveCapture(View rootView){
        super(rootView);
    }

    @Override
    protected void startCapture() {
        //截图
        Bitmap captureBitmap = getBitmapFromMonitor(mMonitor);
        // A failed conversion ends the capture with no save and no toast.
        if (captureBitmap == null) {
            return;
        }

        // The first resolution whose source width and height both equal the bitmap's wins. For
        // example, an entry 1920x1080 to 1280x720 rescales a 1920x1080 frame to 1280x720. If
        // nothing matches, the original size is kept.
        if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution resolution : devCap.ResList) {
                if (resolution.getSrcWidth() == captureBitmap.getWidth() && resolution.getSrcHeight() == captureBitmap.getHeight()) {
                    captureBitmap = MediaManager.scaleImage(captureBitmap, resolution.getDstWidth(), resolution.getDstHeight());
                    break;
                }
            }
        }
        screenShots(mContext, mDid, mMonitor.getMchannel(), captureBitmap, mDeviceInfo.nickName);
    }

    @Override
    protected ImageView generateCaptureImage(Context context, Bitmap bitmap, ViewGroup layout) {
        // With attachToRoot true, inflate returns the parent, so the image is looked up inside it
        // after being added to layout.
        ImageView captureImage = LayoutInflater.from(context)
                .inflate(R.layout.layout_dual_live_capture_image, layout, true).findViewById(R.id.live_capture_image);
        // Corner radius 10 dp and margin 1.5 dp, converted to pixels for the current screen.
        Glide.with(mContext).load(bitmap).transform(new RoundedCornersTransformation(
                ScreenUtils.dip2px(mContext, 10f), ScreenUtils.dip2px(mContext, 1.5f))).into(captureImage);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) captureImage.getLayoutParams();
        // Sized to the monitor, so the overlay covers the live picture exactly before it shrinks.
        imageLayoutParams.width = mMonitor.getWidth();
        imageLayoutParams.height = mMonitor.getHeight();
        captureImage.setLayoutParams(imageLayoutParams);
        return captureImage;
    }

    @Override
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String ownerName) {
        if (MediaManager.saveScreenShot(context, did, channel, bitmap, ownerName)) {
            // The capture button is disabled only when the save succeeded.
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            // Anchored at the bottom of the root view, raised 50 dp.
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50f));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });
            startAnimation(generateCaptureImage(mContext, bitmap, vgMonitor), vgMonitor);
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    protected Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    @Override
    protected void startAnimation(final ImageView imageView, final ViewGroup monitorLayout) {
        // Pivot at the left edge and the layout's bottom, so the 1.0 to 0.4 scale shrinks the
        // image toward the bottom-left corner. For example, a 600-pixel-high layout gives pivot
        // (0, 600).
        imageView.setPivotX(0);
        imageView.setPivotY( monitorLayout.getHeight());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.4f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        set.setDuration(1000);
        set.start();
        // Of the listener's methods, only the end callback does work.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once shrunk, the image opens the saved snapshot on tap, and hideImage then takes
                // over its removal.
                imageView.setOnClickListener(v -> {
                    clickImage();
                });
                hideImage(imageView, monitorLayout);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
