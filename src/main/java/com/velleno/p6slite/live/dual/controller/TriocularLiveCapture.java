/*
 * Captures a main image from one monitor and a split image from the other, each split frame being
 * cut into a right and a left bitmap. The main image is saved on the calling thread with a popup,
 * thumbnail and toast, and the two halves are saved from a background thread under one or two
 * channel numbers. The isLand flag, set through setLand, decides which monitor gives the main
 * image and which animation the thumbnail plays. The thumbnail is inflated into the monitor
 * container, shrinks toward a corner over 800 ms, then gets a click handler and is passed to
 * hideImage.
 */
package com.velleno.p6slite.live.dual.controller;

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
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.controller.LiveCapture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TriocularLiveCapture extends LiveCapture {

    private Monitor mMonitorDown;
    private DEV_CAP devCap;

    /**
     * False until setLand is called; read on the calling thread and read again on the background
     * save thread.
     */
    private boolean isLand;

    public void setLand(boolean land) {
        isLand = land;
    }

    public boolean isLand() {
        return isLand;
    }

    public TriocularLiveCapture(View rootView, EasyMonitorView monitorViewDown) {
        super(rootView);
        mMonitorDown = monitorViewDown.getMonitor();
        devCap = FList.getInstance().getCap(mDid);
    }

    @Override
    protected void startCapture() {
        // Both YUV buffers are checked first because every branch below converts frames from both
        // monitors.
        if (mMonitor.m_yuvDatas == null || mMonitorDown.m_yuvDatas == null) {
            return;
        }
        Bitmap bitmap = null;
        Bitmap bitmapRight = null;
        Bitmap bitmapLeft = null;
        // In landscape, mMonitor on channel 0 makes it the main image and mMonitorDown the split
        // one; any other channel swaps these roles. Portrait always uses mMonitor as the main
        // image.
        if (isLand) {
            if (mMonitor.getMchannel() == 0) {
                bitmap = getBitmapFromMonitor(mMonitor);
                // The split frame is converted twice, once for each half, giving two separate
                // bitmaps from the same buffer.
                bitmapRight = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(mMonitorDown));
                bitmapLeft = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorDown));
                // The main image is saved and announced here, before the null check below; that
                // check only gates the background save of the halves.
                screenShots(mContext, mDid, mMonitor.getMchannel(), bitmap, mDeviceInfo.nickName);
            } else {
                bitmap = getBitmapFromMonitor(mMonitorDown);
                bitmapRight = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(mMonitor));
                bitmapLeft = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitor));
                screenShots(mContext, mDid, mMonitorDown.getMchannel(), bitmap, mDeviceInfo.nickName);
            }
        } else {
            bitmap = getBitmapFromMonitor(mMonitor);
            bitmapRight = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(mMonitorDown));
            bitmapLeft = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorDown));
            screenShots(mContext, mDid, mMonitor.getMchannel(), bitmap, mDeviceInfo.nickName);
        }

        // If the main image or the right half is missing, the halves are not saved; the main image
        // was already handled above.
        if (bitmap == null || bitmapRight == null) {
            return;
        }

        // Effectively final copies so the background lambda can capture them.
        Bitmap finalBitmapRight = bitmapRight;
        Bitmap finalBitmapLeft = bitmapLeft;

        new Thread(() -> {

            // isLand is read again on this thread, so a setLand call between the two steps changes
            // which branch runs here.
            if (isLand) {
                if (mMonitor.getMchannel() == 0) {
                    // In this case both halves are saved under the same channel number,
                    // mMonitorDown's.
                    MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), finalBitmapRight, mDeviceInfo.nickName);
                    MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), finalBitmapLeft, mDeviceInfo.nickName);
                } else {
                    // Halves use c and c + 1 of mMonitor's channel, e.g. channel 1 saves the right
                    // half as 1 and the left as 2.
                    MediaManager.saveScreenShot(mContext, mDid, mMonitor.getMchannel(), finalBitmapRight, mDeviceInfo.nickName);
                    MediaManager.saveScreenShot(mContext, mDid, mMonitor.getMchannel() + 1, finalBitmapLeft, mDeviceInfo.nickName);
                }
            } else {
                // Portrait saves the right half under mMonitorDown's channel c and the left half
                // under c + 1.
                MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), finalBitmapRight, mDeviceInfo.nickName);
                MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel() + 1, finalBitmapLeft, mDeviceInfo.nickName);
            }
        }).start();
    }

    @Override
    protected ImageView generateCaptureImage(Context context, Bitmap bitmap, ViewGroup parent) {
        // With attachToRoot true, inflate returns the parent, so the lookup searches the whole
        // container for the thumbnail view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dual_live_capture_image, parent, true);
        ImageView imageView = view.findViewById(R.id.live_capture_image);
        // Glide draws the bitmap with a 10 dp corner radius and a 1.5 dp margin, both converted to
        // pixels.
        Glide.with(mContext)
                .load(bitmap)
                .transform(new RoundedCornersTransformation(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 1.5f)))
                .into(imageView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The thumbnail starts at the size of mMonitor when its channel is 0, otherwise at
        // mMonitorDown's size; the cast needs the inflated layout to sit in a RelativeLayout.
        if (mMonitor.getMchannel() == 0) {
            layoutParams.width = mMonitor.getWidth();
            layoutParams.height = mMonitor.getHeight();
        } else {
            layoutParams.width = mMonitorDown.getWidth();
            layoutParams.height = mMonitorDown.getHeight();
        }
        // Pins the thumbnail to the container's right edge before it shrinks.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    @Override
    protected void screenShots(Context context, String deviceId, int channelId, Bitmap bitmap, String nickName) {
        // Only a successful save disables the button, shows the popup 50 dp above the bottom,
        // animates the thumbnail and shows the success toast; a failure only shows the failure
        // toast.
        if (MediaManager.saveScreenShot(context, deviceId, channelId, bitmap, nickName)) {
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });

            ImageView imageView = generateCaptureImage(mContext, bitmap, vgMonitor);
            //这个用于处理拍完照之后，需要执行的任务，这里面执行的是点击了拍照之后出现的图标动画，以及一些处理。
            startAnimation(imageView, vgMonitor);

            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }

    }

    /**
     * Converts the monitor's current YUV buffer at its stored width and height; callers treat a
     * null result as no frame.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
        return bitmap;
    }

    @Override
    protected void startAnimation(ImageView imageView, ViewGroup parent) {
        if (isLand()) {
            landCapture(imageView, parent);
        } else {
            portraitCapture(imageView, parent);
        }
    }

    /**
     * Landscape sets the pivot at x 0 and y equal to the parent's height, then shrinks both axes
     * from 1 to 0.2 over 800 ms, e.g. a 1000 px wide thumbnail ends 200 px wide.
     */
    private void landCapture(ImageView imageView, ViewGroup parent) {
        imageView.setPivotX(0);
        imageView.setPivotY(parent.getHeight());

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 0.2f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 0.2f);

        AnimatorSet set = new AnimatorSet();
        set.play(animator1).with(animator2);
        set.setDuration(800);
        set.start();

        // The listener is added after start, and it still gets the end event because the set only
        // finishes 800 ms later.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The thumbnail becomes clickable only after shrinking ends, and then hideImage
                // takes it over.
                imageView.setOnClickListener(v -> clickImage());
                hideImage(imageView, parent);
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
     * Portrait pivots at the top-left, shrinks to 0.4 and moves down by 1.6 times mMonitorDown's
     * height at the same time, e.g. a 600 px monitor height moves it 960 px over 800 ms.
     */
    private void portraitCapture(ImageView imageView, ViewGroup parent) {
        imageView.setPivotX(0);
        imageView.setPivotY(0);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 0.4f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 0.4f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(imageView, "translationY", 0, mMonitorDown.getHeight() * 1.6f);

        AnimatorSet set = new AnimatorSet();
        set.play(animator3).with(animator1).with(animator2);
        set.setDuration(800);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setOnClickListener(v -> clickImage());
                hideImage(imageView, parent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


}
