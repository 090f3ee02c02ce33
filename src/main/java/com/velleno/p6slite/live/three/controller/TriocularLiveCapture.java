/*
 * Takes snapshots from the three monitor views of a three-lens live screen. startCapture converts
 * the first monitor's YUV frame, saves it on the calling thread and shows the popup and shrink
 * animation, then saves the second and third monitors on a background thread without any UI. Each
 * frame is rescaled when the device capability lists a resolution matching its size.
 * saveScreenshotForHome saves all three under fixed indices 0, 1 and 2 and broadcasts once the
 * first save succeeds.
 */
package com.velleno.p6slite.live.three.controller;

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

public class TriocularLiveCapture extends LiveCapture {

    /**
     * The first monitor's view; its layout params and position drive the thumbnail's placement and
     * animation.
     */
    private EasyMonitorView easyMonitorView;
    private Monitor mMonitor;
    private Monitor mMonitor2;
    private Monitor mMonitor3;

    public TriocularLiveCapture(View rootView) {
        super(rootView);
    }

    /**
     * The superclass initView runs first, then the three monitors are looked up by fixed ids
     * monitor1 to monitor3.
     */
    @Override
    protected void initView() {
        super.initView();
        easyMonitorView = (EasyMonitorView) findViewById(R.id.monitor1);
        mMonitor = easyMonitorView.getMonitor();
        mMonitor2 = ((EasyMonitorView) findViewById(R.id.monitor2)).getMonitor();
        mMonitor3 = ((EasyMonitorView) findViewById(R.id.monitor3)).getMonitor();
    }

    @Override
    protected void startCapture() {
        // A null first frame stops the whole capture, so the second and third monitors are skipped
        // too.
        Bitmap bitmap = getBitmapFromMonitor(mMonitor);
        if (bitmap == null) {
            return;
        }
        // Rescaling happens only when snapshot support is flagged and a resolution list exists.
        // For example, an entry with source 1920x1080 and destination 1280x720 turns a 1920x1080
        // frame into 1280x720; the loop breaks on the first size match.
        if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution resolution : devCap.ResList) {
                if (resolution.getSrcWidth() == bitmap.getWidth() && resolution.getSrcHeight() == bitmap.getHeight()) {
                    bitmap = MediaManager.scaleImage(bitmap, resolution.getDstWidth(), resolution.getDstHeight());
                    break;
                }
            }
        }
        // Only this save shows the popup, thumbnail and toast, and it runs before the background
        // thread is started.
        screenShots(mContext, mDid, mMonitor.getMchannel(), bitmap, mDeviceInfo.nickName);
        // The other two monitors are saved off the UI thread and report nothing to the user.
        new Thread(() -> {
            // A negative channel means that monitor has no stream, so its save is skipped.
            if (mMonitor2.getMchannel() >= 0) {
                Bitmap bitmap1 = getBitmapFromMonitor(mMonitor2);
                if (bitmap1 == null) {
                    // Returning here ends the whole thread, so a null second frame also skips the
                    // third monitor.
                    return;
                }
                if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
                    for (Resolution resolution : devCap.ResList) {
                        if (resolution.getSrcWidth() == bitmap1.getWidth() && resolution.getSrcHeight() == bitmap1.getHeight()) {
                            bitmap1 = MediaManager.scaleImage(bitmap1, resolution.getDstWidth(), resolution.getDstHeight());
                            break;
                        }
                    }
                }
                MediaManager.saveScreenShot(mContext, mDid, mMonitor2.getMchannel(), bitmap1, mDeviceInfo.nickName);
            }
            if (mMonitor3.getMchannel() >= 0) {
                Bitmap bitmap2 = getBitmapFromMonitor(mMonitor3);
                if (bitmap2 == null) {
                    return;
                }
                if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
                    for (Resolution resolution : devCap.ResList) {
                        if (resolution.getSrcWidth() == bitmap2.getWidth() && resolution.getSrcHeight() == bitmap2.getHeight()) {
                            bitmap2 = MediaManager.scaleImage(bitmap2, resolution.getDstWidth(), resolution.getDstHeight());
                            break;
                        }
                    }
                }
                MediaManager.saveScreenShot(mContext, mDid, mMonitor3.getMchannel(), bitmap2, mDeviceInfo.nickName);
            }
        }).start();
    }

    /**
     * Builds the bitmap from the monitor's stored raw YUV buffer and its current width and height.
     */
    protected Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    /**
     * On a successful save this disables the capture button, shows the preview popup 50dp above
     * the bottom of the root view, and starts the thumbnail animation. Tapping the popup dismisses
     * it and opens the image.
     */
    @Override
    protected void screenShots(Context context, String did, int mChannel, Bitmap bitmap, String nickName) {
        boolean result = MediaManager.saveScreenShot(context, did, mChannel, bitmap, nickName);
        if (result) {
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow dialog = new DualLiveCapturePopupWindow(mContext, bitmap);
            dialog.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            dialog.setOnViewClickListener(() -> {
                dialog.dismiss();
                clickImage();
            });
            ImageView imageView = generateCaptureImage(mContext, bitmap, vgMonitor);
            startAnimation(imageView, vgMonitor);
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    /**
     * inflate with attachToRoot true returns vgMonitor itself, so the lookup searches the whole
     * container. The thumbnail copies the first monitor's size and top-left margins, which makes
     * it cover that monitor exactly; both params must be RelativeLayout params.
     */
    @Override
    protected ImageView generateCaptureImage(Context context, Bitmap bitmap, ViewGroup vgMonitor) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dual_live_capture_image, vgMonitor, true);
        ImageView imageView = view.findViewById(R.id.live_capture_image);
        Glide.with(mContext).load(bitmap)
                .transform(new RoundedCornersTransformation(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 1.5f)))
                .into(imageView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) easyMonitorView.getLayoutParams();
        RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        newParams.width = params.width;
        newParams.height = params.height;
        newParams.topMargin = params.topMargin;
        newParams.leftMargin = params.leftMargin;
        imageView.setLayoutParams(newParams);
        return imageView;
    }

    /**
     * With the pivot at the top-left, the thumbnail shrinks to 0.4 and slides to the container's
     * bottom-left over 1000 ms. For example, with a container 900 tall and a monitor 600 tall at
     * top 100, translationY is 900 - 240 - 100 = 560, so the scaled image spans 660 to 900.
     */
    @Override
    protected void startAnimation(ImageView imageView, ViewGroup vgMonitor) {
        float middleScale = 0.4f;
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1, middleScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1, middleScale);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", 0, -easyMonitorView.getLeft());
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 0,
                vgMonitor.getHeight() - easyMonitorView.getHeight() * middleScale - easyMonitorView.getTop());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationX).with(translationY).with(scaleX).with(scaleY);
        animatorSet.setDuration(1000);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The thumbnail becomes clickable only once it has settled, and then hideImage
                // takes over.
                imageView.setOnClickListener(v -> clickImage());
                hideImage(imageView, vgMonitor);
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
     * Stops with a toast unless external storage is mounted.
     */
    @Override
    public void saveScreenshotForHome() {
        // 抓拍
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }
        //主屏幕保存截图
        {
            Bitmap bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width, mMonitor.m_height);
            // Only this first save can trigger the SAVE_DEVICE_SNAPSHOT_SUCCESS broadcast, which
            // carries the device id under the key "DID".
            boolean result = MediaManager.saveScreenShotByDevice(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
            if (result) {
                Intent intent = new Intent();
                intent.putExtra("DID", mDid);
                intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                MyApplication.app.sendBroadcast(intent);
            }
        }
        {
            // Saved under fixed index 1, not the monitor's channel, and its result is ignored.
            Bitmap bitmap = Monitor.convertBitmap(mMonitor2.m_yuvDatas, mMonitor2.m_width, mMonitor2.m_height);
            MediaManager.saveScreenShotByDevice(mContext, mDid, 1, bitmap, mDeviceInfo.nickName);
        }
        {
            Bitmap bitmap = Monitor.convertBitmap(mMonitor3.m_yuvDatas, mMonitor3.m_width, mMonitor3.m_height);
            MediaManager.saveScreenShotByDevice(mContext, mDid, 2, bitmap, mDeviceInfo.nickName);
        }

    }

}
