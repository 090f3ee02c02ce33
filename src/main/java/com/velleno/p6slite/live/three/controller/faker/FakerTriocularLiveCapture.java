/*
 * Takes snapshots from two video monitors of a three-view live screen. One frame is saved as the
 * fused image; two single images are cut from the other frame and saved on a background thread.
 * The landscape flag set by setLand decides which monitor gives the fused image and how the
 * thumbnail shrinks. After a successful fused save, screenShots shows a preview popup, then
 * generateCaptureImage adds a thumbnail that startAnimation shrinks before hideImage. Frames are
 * upscaled first when the device's capability list has a matching source size.
 * saveScreenshotForHome saves one frame from each monitor per device.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.controller.LiveCapture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FakerTriocularLiveCapture extends LiveCapture {

    /**
     * The second video monitor, taken once from the view passed to the constructor and kept for
     * the life of this object.
     */
    private Monitor mMonitorDown;
    private EasyMonitorView mThreeMonitorView;

    /**
     * Set from outside with setLand. It picks the fused source in startCapture and the animation
     * in startAnimation.
     */
    private boolean isLand;

    public void setLand(boolean land) {
        isLand = land;
    }

    public boolean isLand() {
        return isLand;
    }

    public FakerTriocularLiveCapture(View rootView, EasyMonitorView monitorViewDown) {
        super(rootView);
        mMonitorDown = monitorViewDown.getMonitor();
    }

    @Override
    protected void initView() {
        super.initView();
        // Optional third view. portraitCapture checks it for null and visibility to decide how far
        // the thumbnail travels.
        mThreeMonitorView = (EasyMonitorView) findViewById(R.id.live_monitor_view_three);
    }


    @Override
    public void initData() {
        super.initData();
        findViewById(R.id.btn_three_capture).setOnClickListener(v -> clickCapture());
    }

    /**
     * Needs frame data in both monitors. One frame is saved and shown as the fused image, and the
     * other is cut into left and right images.
     */
    @Override
    protected void startCapture() {
        //截拍 融合效果图 两个单画面图
        if (mMonitor.m_yuvDatas == null || mMonitorDown.m_yuvDatas == null) {
            // If either monitor has no YUV frame yet, nothing is saved and no message is shown.
            return;
        }

        Bitmap bitmapFusionAll;
        Bitmap bitmapSingleLeft;
        Bitmap bitmapSingleRight;

        Bitmap enlargeBitmapFusionAll;

        // In landscape, whichever monitor is on channel 0 gives the fused image and the other
        // gives the single images. Portrait always takes the fused image from mMonitor.
        if (isLand) {
            if (mMonitor.getMchannel() == 0) {
                bitmapFusionAll = getBitmapFromMonitor(mMonitor);
                bitmapSingleLeft = getBitmapFromMonitor(mMonitorDown);
                // The left single image is the other frame passed through clipRightBitmap, and the
                // right single image is a fresh copy passed through clipLeftBitmap.
                bitmapSingleLeft = BitmapUtils.clipRightBitmap(bitmapSingleLeft);
                bitmapSingleRight = getBitmapFromMonitor(mMonitorDown);
                bitmapSingleRight = BitmapUtils.clipLeftBitmap(bitmapSingleRight);
                enlargeBitmapFusionAll = enlargeImageScaleByCap(bitmapFusionAll);
                // The fused image is saved on the calling thread. Its popup, thumbnail and toast
                // appear before the single images are even scaled.
                screenShots(mContext, mDid, mMonitor.getMchannel(), enlargeBitmapFusionAll, mDeviceInfo.nickName);
            } else {
                bitmapFusionAll = getBitmapFromMonitor(mMonitorDown);
                bitmapSingleLeft = getBitmapFromMonitor(mMonitor);
                bitmapSingleLeft = BitmapUtils.clipRightBitmap(bitmapSingleLeft);
                bitmapSingleRight = getBitmapFromMonitor(mMonitor);
                bitmapSingleRight = BitmapUtils.clipLeftBitmap(bitmapSingleRight);
                enlargeBitmapFusionAll = enlargeImageScaleByCap(bitmapFusionAll);
                screenShots(mContext, mDid, mMonitorDown.getMchannel(), enlargeBitmapFusionAll, mDeviceInfo.nickName);
            }
        } else {
            bitmapFusionAll = getBitmapFromMonitor(mMonitor);
            bitmapSingleLeft = getBitmapFromMonitor(mMonitorDown);
            bitmapSingleLeft = BitmapUtils.clipRightBitmap(bitmapSingleLeft);
            bitmapSingleRight = getBitmapFromMonitor(mMonitorDown);
            bitmapSingleRight = BitmapUtils.clipLeftBitmap(bitmapSingleRight);
            enlargeBitmapFusionAll = enlargeImageScaleByCap(bitmapFusionAll);
            screenShots(mContext, mDid, mMonitor.getMchannel(), enlargeBitmapFusionAll, mDeviceInfo.nickName);
        }

        Bitmap enlargeBitmapSingleLeft = enlargeImageScaleByCap(bitmapSingleLeft);
        Bitmap enlargeBitmapSingleRight = enlargeImageScaleByCap(bitmapSingleRight);


        //截图为空时不保存分割截图
        if (enlargeBitmapFusionAll == null || enlargeBitmapSingleLeft == null) {
            return;
        }

        //子线程保存分割截图
        new Thread(() -> {
            // The background thread saves the two single images. Outside landscape channel 0, the
            // right image uses the left image's channel plus one: with a base channel of 1, left
            // saves as 1 and right as 2.
            if (isLand) {
                if (mMonitor.getMchannel() == 0) {
                   MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), enlargeBitmapSingleLeft, mDeviceInfo.nickName);
                    //保存分割右截图
                    MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), enlargeBitmapSingleRight, mDeviceInfo.nickName);
                } else {
                  MediaManager.saveScreenShot(mContext, mDid, mMonitor.getMchannel(), enlargeBitmapSingleLeft, mDeviceInfo.nickName);
                    //保存分割右截图
                    MediaManager.saveScreenShot(mContext, mDid, mMonitor.getMchannel() + 1, enlargeBitmapSingleRight, mDeviceInfo.nickName);
                }
            } else {
              MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), enlargeBitmapSingleLeft, mDeviceInfo.nickName);
                //保存分割右截图
                MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel() + 1, enlargeBitmapSingleRight, mDeviceInfo.nickName);
            }
        }).start();

    }

    @Override
    protected ImageView generateCaptureImage(Context context, Bitmap bitmapFusionAll, ViewGroup vgMonitor) {
        // With attachToRoot true, inflate returns vgMonitor itself, so the lookup below searches
        // the whole container.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_dual_live_capture_image, vgMonitor, true);
        ImageView ivCapture = (ImageView) rootView.findViewById(R.id.live_capture_image);
        // Glide rounds the corners with a 10dp radius and a 1.5dp margin.
        Glide.with(mContext).load(bitmapFusionAll)
                .transform(new RoundedCornersTransformation(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 1.5f)))
                .into(ivCapture);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivCapture.getLayoutParams();
        // The thumbnail starts at the full size of whichever monitor is on channel 0, aligned to
        // the container's right edge.
        if (mMonitor.getMchannel() == 0) {
            layoutParams.width = mMonitor.getWidth();
            layoutParams.height = mMonitor.getHeight();
        } else {
            layoutParams.width = mMonitorDown.getWidth();
            layoutParams.height = mMonitorDown.getHeight();
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivCapture.setLayoutParams(layoutParams);
        return ivCapture;
    }

    @Override
    protected void screenShots(final Context context, final String did, int mChannel, Bitmap bitmap, String nickName) {
        // Saving runs on the caller's thread. On failure only the failure toast appears.
        boolean isSuccess = MediaManager.saveScreenShot(context, did, mChannel, bitmap, nickName);
        if (isSuccess) {
            // Disables the base class ivCapture field. The local variable declared below shadows
            // it and holds the new thumbnail.
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            // The preview popup sits 50dp above the bottom of the root view. Clicking it dismisses
            // the popup and opens the image through clickImage.
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });
            final ImageView ivCapture = generateCaptureImage(mContext, bitmap, vgMonitor);
            startAnimation(ivCapture,vgMonitor);
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        // Builds a bitmap from the monitor's raw YUV buffer and its own frame width and height.
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    @Override
    protected void startAnimation(ImageView ivCapture, ViewGroup vgMonitor) {
        if (isLand()) {
           landCapture(ivCapture, vgMonitor);
        } else {
          portraitCapture(ivCapture, vgMonitor);
        }
    }

    private void landCapture(ImageView ivCapture,ViewGroup vgMonitor) {
        // Landscape shrinks the thumbnail to 20% over 800 ms around its left edge at the
        // container's height, so it collapses toward the lower left.
        ivCapture.setPivotX(0);
        ivCapture.setPivotY(vgMonitor.getHeight());
        final ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(ivCapture, "scaleX", 1, 0.2f);
        final ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(ivCapture, "scaleY", 1, 0.2f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(oaScaleX).with(oaScaleY);
        animatorSet.setDuration(800);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the shrink ends does the thumbnail become clickable, and hideImage
                // then takes over its removal.
                ivCapture.setOnClickListener(v -> clickImage());
                hideImage(ivCapture,vgMonitor);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    private void portraitCapture(ImageView ivCapture,ViewGroup vgMonitor) {
        // Portrait shrinks to 40% around the top-left corner and slides down together with the
        // shrink.
        ivCapture.setPivotX(0);
        ivCapture.setPivotY(0);
        final ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(ivCapture, "scaleX", 1, 0.4f);
        final ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(ivCapture, "scaleY", 1, 0.4f);
        ObjectAnimator oaTranslationY;
        // The slide distance depends on whether the third view is visible: with a second-monitor
        // height of 400 px it is 1040 px when visible, otherwise 640 px.
        if (mThreeMonitorView != null &&
                mThreeMonitorView.getVisibility() == View.VISIBLE) {
           oaTranslationY = ObjectAnimator.ofFloat(ivCapture, "translationY", 0, mMonitorDown.getHeight() * 2.6f);
        } else {
         oaTranslationY = ObjectAnimator.ofFloat(ivCapture, "translationY", 0, mMonitorDown.getHeight() * 1.6f);
        }
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(oaTranslationY).with(oaScaleX).with(oaScaleY);
        animatorSet.setDuration(800);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivCapture.setOnClickListener(v -> clickImage());
                hideImage(ivCapture, vgMonitor);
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
     * 根据设备能力，如果支持，则放大图片
     *
     * @param bitmap
     */
    private Bitmap enlargeImageScaleByCap(Bitmap bitmap) {
        // The bitmap is returned unchanged when there is no capability data, snapshot scaling is
        // off, or there is no resolution list.
        if (devCap == null || !devCap.AppUISnapshotSupport || devCap.ResList == null) {
            return bitmap;
        }
        // The first entry whose source size exactly matches the bitmap wins; a 1280x720 bitmap is
        // scaled to that entry's target size. With no match the bitmap is returned as is.
        for (Resolution resolution : devCap.ResList) {
            if (resolution.getSrcWidth() == bitmap.getWidth() &&
                    resolution.getSrcHeight() == bitmap.getHeight()) {//判断是否支持放大,有的话放大
                return MediaManager.scaleImage(bitmap, resolution.getDstWidth(), resolution.getDstHeight());
            }
        }
       return bitmap;
    }

    /**
     * 按设备保存截图，供首页使用
     */
    @Override
    public void saveScreenshotForHome() {
        // Without mounted external storage, nothing is saved and only a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          showToast(R.string.tips_no_sdcard);
            return;
        }
        Bitmap bitmap =
                Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width, mMonitor.m_height);
        // The mMonitor frame is saved as index 0. The success broadcast carrying the DID depends
        // only on this first save.
        boolean isSuccess = MediaManager.saveScreenShotByDevice(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("DID", mDid);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
        // The second monitor's frame is saved as index 1 whether or not the first save worked, and
        // its result is not checked.
        bitmap = Monitor.convertBitmap(mMonitorDown.m_yuvDatas, mMonitorDown.m_width, mMonitorDown.m_height);
        MediaManager.saveScreenShotByDevice(mContext, mDid, 1, bitmap, mDeviceInfo.nickName);
    }

}
