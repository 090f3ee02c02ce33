/*
 * Captures snapshots from three live monitor surfaces of one device and saves each one as a
 * separate screenshot. startCapture converts each monitor's YUV frame to a Bitmap and may upscale
 * it using the device capability list. It then saves the primary image on the calling thread
 * through screenShots, which shows a popup, an animated thumbnail and a toast, and saves the other
 * two images on a background thread. Which monitor counts as primary depends on isLand and on the
 * channel mMonitor currently carries. saveScreenshotForHome instead stores one image under each of
 * the fixed indices 0, 1 and 2.
 */
package com.velleno.p6slite.live.lowpower.controller;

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
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class LowPowerRealTriocularLiveCapture extends LiveCapture {

    /**
     * Optional three-screen view; when its monitor holds a frame, it replaces mMonitorDownFaker as
     * the third image source in portrait captures and home saves.
     */
    private EasyMonitorView mThreeMonitorView;

    /**
     * Taken from layout views in initView; each stays null if its view is absent from the layout.
     */
    private Monitor mMonitorFaker;
    private Monitor mMonitorDown;
    private Monitor mMonitorDownFaker;
    /**
     * Set through setLand; chooses the landscape branch in startCapture and the landscape
     * animation in startAnimation.
     */
    private boolean isLand;

    public void setLand(boolean land) {
        isLand = land;
    }

    public boolean isLand() {
        return isLand;
    }

    public LowPowerRealTriocularLiveCapture(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        // These lookups may return null in layouts without the views, which is why each monitor is
        // read only behind a null check.
        EasyMonitorView easyMonitorViewFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_faker);
        EasyMonitorView easyMonitorViewDown = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        EasyMonitorView easyMonitorViewDownFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_down_faker);
        mThreeMonitorView = (EasyMonitorView) findViewById(R.id.live_monitor_view_three);

        if (easyMonitorViewFaker != null) {
            mMonitorFaker = easyMonitorViewFaker.getMonitor();
        }
        if (easyMonitorViewDown != null) {
            mMonitorDown = easyMonitorViewDown.getMonitor();
        }
        if (easyMonitorViewDownFaker != null) {
            mMonitorDownFaker = easyMonitorViewDownFaker.getMonitor();
        }
    }

    @Override
    public void initData() {
        super.initData();
        findViewById(R.id.btn_three_capture).setOnClickListener(view -> clickCapture());
    }

    @Override
    protected void startCapture() {
        // Both main monitors must already hold a decoded frame, otherwise the capture does
        // nothing.
        if (mMonitor.m_yuvDatas == null || mMonitorDown.m_yuvDatas == null) {
            return;
        }

        Bitmap bitmap1;
        Bitmap bitmap2;
        Bitmap bitmap3;

        // In landscape the roles depend on the channel. If mMonitor carries channel 0, it is
        // primary and the down monitors supply images 2 and 3. Otherwise mMonitorDown is primary,
        // and mMonitor with mMonitorFaker supply images 2 and 3.
        if (isLand) {
            if (mMonitor.getMchannel() == 0) {
                Bitmap bitmapTemp = getBitmapFromMonitor(mMonitor);
                bitmap2 = getBitmapFromMonitor(mMonitorDown);
                bitmap3 = getBitmapFromMonitor(mMonitorDownFaker);
                bitmap1 = enlargeImageScaleByCap(bitmapTemp);
                // The primary image is saved synchronously so the popup and animation appear at
                // once; the channel passed is the channel of the monitor the bitmap came from.
                screenShots(mContext, this.mDid, this.mMonitor.getMchannel(), bitmap1, this.mDeviceInfo.nickName);
            } else {
                Bitmap bitmapTemp = getBitmapFromMonitor(mMonitorDown);
                bitmap2 = getBitmapFromMonitor(mMonitor);
                bitmap3 = getBitmapFromMonitor(mMonitorFaker);
                bitmap1 = enlargeImageScaleByCap(bitmapTemp);
                screenShots(mContext, this.mDid, this.mMonitorDown.getMchannel(), bitmap1, this.mDeviceInfo.nickName);
            }
        } else {
            // In portrait, mMonitor is always primary, whatever channel it carries.
            Bitmap bitmapTemp = getBitmapFromMonitor(mMonitor);
            bitmap2 = getBitmapFromMonitor(mMonitorDown);

            // Falls back to mMonitorDownFaker when the three-screen monitor is missing or has no
            // frame yet.
            if (mThreeMonitorView == null || mThreeMonitorView.getMonitor() == null || mThreeMonitorView.getMonitor().m_yuvDatas == null) {
                bitmap3 = getBitmapFromMonitor(mMonitorDownFaker);
            } else {
                bitmap3 = getBitmapFromMonitor(mThreeMonitorView.getMonitor());
            }

            bitmap1 = enlargeImageScaleByCap(bitmapTemp);
            screenShots(mContext, this.mDid, this.mMonitor.getMchannel(), bitmap1, this.mDeviceInfo.nickName);
        }

        Bitmap finalBitmap2 = enlargeImageScaleByCap(bitmap2);
        Bitmap finalBitmap3 = enlargeImageScaleByCap(bitmap3);

        // The background saves run only when the primary and second images exist; the primary has
        // already been handled by this point.
        if (bitmap1 == null || finalBitmap2 == null) {
            return;
        }

        // Repeats the branch above so that each remaining bitmap is stored under the channel of
        // the monitor it was taken from; no UI feedback is given for these two.
        new Thread(() -> {
            if (isLand) {
                if (mMonitor.getMchannel() == 0) {
                    MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), finalBitmap2, mDeviceInfo.nickName);
                    MediaManager.saveScreenShot(mContext, mDid, mMonitorDownFaker.getMchannel(), finalBitmap3, mDeviceInfo.nickName);
                } else {
                    MediaManager.saveScreenShot(mContext, mDid, mMonitor.getMchannel(), finalBitmap2, mDeviceInfo.nickName);
                    MediaManager.saveScreenShot(mContext, mDid, mMonitorFaker.getMchannel(), finalBitmap3, mDeviceInfo.nickName);
                }
            } else {
                MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), finalBitmap2, mDeviceInfo.nickName);
                MediaManager.saveScreenShot(mContext, mDid, mMonitorDownFaker.getMchannel(), finalBitmap3, mDeviceInfo.nickName);
            }
        }).start();

    }

    /**
     * 生成抓拍图片
     */
    @Override
    protected ImageView generateCaptureImage(Context context, Bitmap bitmap, ViewGroup rootView) {
        // Inflated with attachToRoot true, so the thumbnail layout is added straight into the
        // monitor container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dual_live_capture_image, rootView, true);
        ImageView iv = view.findViewById(R.id.live_capture_image);
        // Rounded corners with a 10dp radius and a 1.5dp margin, both converted to pixels.
        Glide.with(mContext).load(bitmap).transform(
                new RoundedCornersTransformation(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 1.5f))
        ).into(iv);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // The thumbnail takes the size of the same monitor that startCapture treats as primary in
        // landscape.
        if (mMonitor.getMchannel() == 0) {
            layoutParams.width = mMonitor.getWidth();
            layoutParams.height = mMonitor.getHeight();
        } else {
            layoutParams.width = mMonitorDown.getWidth();
            layoutParams.height = mMonitorDown.getHeight();
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv.setLayoutParams(layoutParams);
        return iv;
    }

    @Override
    protected void screenShots(Context context, String did, int mchannel, Bitmap bitmap, String nickname) {
        // On success the capture button is disabled, a popup is shown 50dp above the bottom, and a
        // new thumbnail is animated into the monitor container.
        boolean result = MediaManager.saveScreenShot(context, did, mchannel, bitmap, nickname);
        if (result) {
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });
            // This local ivCapture is the new thumbnail; the ivCapture disabled above is the
            // inherited field.
            ImageView ivCapture = generateCaptureImage(mContext, bitmap, vgMonitor);
            startAnimation(ivCapture, vgMonitor);
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    /**
     * Returns null when there is no monitor or no frame, so callers can pass any of the optional
     * monitors straight in.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        if (monitor == null || monitor.m_yuvDatas == null) {
            return null;
        }
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    @Override
    protected void startAnimation(ImageView ivCapture, ViewGroup rootView) {
        if (isLand()) {
            landCapture(ivCapture, rootView);
        } else {
            portraitCapture(ivCapture, rootView);
        }
    }

    /**
     * The pivot is at the left edge at the container's height, so the thumbnail shrinks to 20%
     * toward the lower-left over 800 ms. When the animation ends it becomes clickable and is
     * handed to hideImage.
     */
    private void landCapture(ImageView ivCapture, ViewGroup rootView) {
        ivCapture.setPivotX(0F);
        ivCapture.setPivotY(rootView.getHeight());
        ObjectAnimator rotateXAnimator = ObjectAnimator.ofFloat(ivCapture, "scaleX", 1f, 0.2f);
        ObjectAnimator rotateYAnimator = ObjectAnimator.ofFloat(ivCapture, "scaleY", 1f, 0.2f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rotateXAnimator).with(rotateYAnimator);
        animatorSet.setDuration(800L);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ivCapture.setOnClickListener(view -> clickImage());
                hideImage(ivCapture, rootView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * The pivot is at the top-left; the thumbnail scales to 40% while sliding down.
     */
    private void portraitCapture(ImageView ivCapture, ViewGroup rootView) {
        ivCapture.setPivotX(0F);
        ivCapture.setPivotY(0F);
        ObjectAnimator rotateXAnimator = ObjectAnimator.ofFloat(ivCapture, "scaleX", 1f, 0.4f);
        ObjectAnimator rotateYAnimator = ObjectAnimator.ofFloat(ivCapture, "scaleY", 1f, 0.4f);

        ObjectAnimator translationAnimator;
        // The slide distance depends on whether the three-screen view is visible: 2.6 times
        // mMonitorDown's height if so, otherwise 1.6 times. For a height of 400 px that is 1040 or
        // 640 px.
        if (mThreeMonitorView != null && mThreeMonitorView.getVisibility() == View.VISIBLE) {
            translationAnimator = ObjectAnimator.ofFloat(ivCapture, "translationY", 0F, mMonitorDown.getHeight() * 2.6f);
        } else {
            translationAnimator = ObjectAnimator.ofFloat(ivCapture, "translationY", 0F, mMonitorDown.getHeight() * 1.6f);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationAnimator).with(rotateXAnimator).with(rotateYAnimator);
        animatorSet.setDuration(800L);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ivCapture.setOnClickListener(view -> clickImage());
                hideImage(ivCapture, rootView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * 获取抓拍图片，可能是按比例放大的图片
     *
     * @param bitmap 原图片
     * @return 比例放大后的图片
     */
    private Bitmap enlargeImageScaleByCap(Bitmap bitmap) {
        // Scales only when the device reports AppUISnapshotSupport and has a resolution list. The
        // first entry whose source size equals the bitmap size wins. For example, a 1280x720
        // bitmap matching an entry with a 2560x1440 target becomes 2560x1440. Without a match, or
        // with null input, the bitmap is returned unchanged.
        if (bitmap != null && devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution resolution : devCap.ResList) {
                if (resolution.getSrcWidth() == bitmap.getWidth() && resolution.getSrcHeight() == bitmap.getHeight()) {
                    bitmap = MediaManager.scaleImage(bitmap, resolution.getDstWidth(), resolution.getDstHeight());
                    break;
                }
            }
        }
        return bitmap;
    }


    @Override
    public void saveScreenshotForHome() {
        // Nothing is saved unless external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }
        Bitmap bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width,
                mMonitor.m_height);
        // Images are saved under the fixed indices 0, 1 and 2 taken from mMonitor, mMonitorDown
        // and the third source, whatever channels those monitors carry at the moment.
        boolean result = MediaManager.saveScreenShotByDevice(mContext, mDid, 0,
                bitmap, mDeviceInfo.nickName);
        // The broadcast carries the device DID and depends only on the first image saving
        // successfully.
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("DID", mDid);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }

        Bitmap bitmap2 = Monitor.convertBitmap(mMonitorDown.m_yuvDatas, mMonitorDown.m_width,
                mMonitorDown.m_height);

        MediaManager.saveScreenShotByDevice(mContext, mDid, 1,
                bitmap2, mDeviceInfo.nickName);

        Bitmap bitmap3;
        // Uses the same third-source fallback as portrait capture.
        if (mThreeMonitorView == null || mThreeMonitorView.getMonitor() == null || mThreeMonitorView.getMonitor().m_yuvDatas == null) {
            bitmap3 = getBitmapFromMonitor(mMonitorDownFaker);
        } else {
            bitmap3 = getBitmapFromMonitor(mThreeMonitorView.getMonitor());
        }
        MediaManager.saveScreenShotByDevice(mContext, mDid, 2, bitmap3, mDeviceInfo.nickName);

    }
}
