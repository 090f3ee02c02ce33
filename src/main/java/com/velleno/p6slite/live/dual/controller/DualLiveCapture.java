/*
 * Takes snapshots from both lenses of a dual device, with the upper monitor feeding the on-screen
 * feedback and the lower one saved quietly. startCapture converts the upper monitor's frame,
 * resizes it if the device lists a matching size, and passes it to screenShots. screenShots saves
 * the image, shows a popup and plays a shrink animation chosen by isLand. The lower frame is then
 * converted, resized and saved on a background thread. saveScreenshotForHome stores both frames as
 * home covers with indexes 0 and 1.
 */
package com.velleno.p6slite.live.dual.controller;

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

public class DualLiveCapture extends LiveCapture {

    /**
     * Lower view's monitor, read once in the constructor; its frames become the second saved
     * image, and its height sets how far the portrait animation travels.
     */
    protected Monitor mMonitorDown;

    /**
     * Chooses between the landscape and portrait capture animations and is read at capture time,
     * so setLand must be kept current.
     */
    protected boolean isLand;

    public void setLand(boolean land) {
        isLand = land;
    }

    public boolean isLand() {
        return isLand;
    }

    public DualLiveCapture(View root, EasyMonitorView monitorViewDown) {
        super(root);
        mMonitorDown = monitorViewDown.getMonitor();
    }

    @Override
    protected void startCapture() {
        Bitmap bitmap = getBitmapFromMonitor(mMonitor);
        // If the conversion yields null, nothing is saved for either monitor, because this return
        // comes before the background thread starts.
        if (bitmap == null) return;

        // Resizing applies only when the device reports snapshot support and a resolution list,
        // and the first entry whose source size equals the bitmap decides the output; for example,
        // an entry with source 1920x1080 rescales a 1920x1080 frame to that entry's destination
        // size.
        if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            // 设备列表中是否有会进行尺寸转换的分辨率
            for (Resolution resolution : devCap.ResList) {
                if (resolution.getSrcWidth() == bitmap.getWidth()
                        && resolution.getSrcHeight() == bitmap.getHeight()) {
                    // 按设备列表中设置的分辨率保存本地
                    bitmap = MediaManager.scaleImage(bitmap,
                            resolution.getDstWidth(), resolution.getDstHeight());
                    break;
                }
            }
        }

        // The upper image is saved and displayed on the calling thread before the lower frame is
        // touched.
        screenShots(mContext, mDid, mMonitor.getMchannel(), bitmap, mDeviceInfo.nickName);

        // The lower frame is converted and saved off the calling thread with no popup, animation
        // or toast, so its save result is not reported.
        new Thread(() -> {
            Bitmap bitmapDown = getBitmapFromMonitor(mMonitorDown);
            if (bitmapDown == null) return;

            if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
                // 设备列表中是否有会进行尺寸转换的分辨率
                for (Resolution resolution : devCap.ResList) {
                    if (resolution.getSrcWidth() == bitmapDown.getWidth()
                            && resolution.getSrcHeight() == bitmapDown.getHeight()) {
                        // 按设备列表中设置的分辨率保存本地
                        bitmapDown = MediaManager.scaleImage(bitmapDown,
                                resolution.getDstWidth(), resolution.getDstHeight());
                        break;
                    }
                }
            }

            // Saved under the lower monitor's channel number rather than the upper one's.
            MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), bitmapDown, mDeviceInfo.nickName);
        }).start();
    }

    @Override
    protected ImageView generateCaptureImage(Context context, Bitmap bitmap, ViewGroup vgMonitor) {
        // Inflating with attachToRoot true adds the overlay to vgMonitor, and the image is then
        // sized to the main monitor so the animation starts from the full frame.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dual_live_capture_image, vgMonitor, true);
        ImageView imageView = view.findViewById(R.id.live_capture_image);

        // Glide rounds the corners with a 10 dp radius and a 1.5 dp margin.
        Glide.with(mContext)
                .load(bitmap)
                .transform(new RoundedCornersTransformation(ScreenUtils.dip2px(mContext, 10),
                        ScreenUtils.dip2px(mContext, 1.5f)))
                .into(imageView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = mMonitor.getWidth();
        params.height = mMonitor.getHeight();
        imageView.setLayoutParams(params);

        return imageView;
    }

    @Override
    protected void screenShots(Context context, String did, int position,
                               Bitmap bitmap, String nick_name) {
        boolean saved = MediaManager.saveScreenShot(context, did, position, bitmap, nick_name);
        // Everything in this branch runs only when the save succeeded; otherwise the only feedback
        // is the failure toast.
        if (saved) {
            ivCapture.setEnabled(false);

            // 截图窗口
            DualLiveCapturePopupWindow capturePopupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            // The popup sits 50 dp above the bottom of the root view, and tapping it closes the
            // popup and opens the album through clickImage.
            capturePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            capturePopupWindow.setOnViewClickListener(() -> {
                // 关闭截图窗口
                capturePopupWindow.dismiss();
                // 打开相册
                clickImage();
            });
            // 截图动画
            ImageView image = generateCaptureImage(mContext, bitmap, vgMonitor);
            startAnimation(image, vgMonitor);

            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }


    /**
     * Builds a bitmap from the monitor's current frame buffer and its reported width and height;
     * both the foreground and background captures go through here.
     */
    protected Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    @Override
    protected void startAnimation(ImageView image, ViewGroup vgMonitor) {
        if (isLand()) {
            landCapture(image, vgMonitor);
        } else {
            portraitCapture(image, vgMonitor);
        }
    }

    /**
     * 横屏
     */
    private void landCapture(ImageView image, ViewGroup vgMonitor) {
        // With the pivot at the bottom-left of the monitor area, the image shrinks to 20% toward
        // that corner over 800 ms.
        image.setPivotX(0);
        image.setPivotY(vgMonitor.getHeight());

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(image, "scaleX", 1f, 0.2f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(image, "scaleY", 1f, 0.2f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet.setDuration(800);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the shrink finishes, the thumbnail becomes tappable to open the album, and
                // it is then passed to hideImage.
                image.setOnClickListener(v -> clickImage());
                hideImage(image, vgMonitor);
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
     * 竖屏
     */
    private void portraitCapture(ImageView image, ViewGroup vgMonitor) {
        // With the pivot at the top-left, the image scales to 40% while sliding down by 1.6 times
        // the lower monitor's height; with a 500 px lower monitor it ends 800 px below where it
        // started.
        image.setPivotX(0);
        image.setPivotY(0);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(image, "scaleX", 1f, 0.4f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(image, "scaleY", 1f, 0.4f);
        ObjectAnimator objectAnimatorTranslation = ObjectAnimator.ofFloat(image, "translationY",
                0f, mMonitorDown.getHeight() * 1.6f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorTranslation).with(objectAnimatorX).with(objectAnimatorY);
        animatorSet.setDuration(800);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                image.setOnClickListener(v -> clickImage());
                hideImage(image, vgMonitor);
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
     * 保存首页设备封面图
     */
    @Override
    public void saveScreenshotForHome() {
        // Without mounted external storage the method stops after a toast, and neither cover is
        // saved.
        String stateSD = Environment.getExternalStorageState();
        if (!stateSD.equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }

        Bitmap bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width, mMonitor.m_height);
        // The upper frame is saved as cover index 0, and only its success is broadcast as
        // SAVE_DEVICE_SNAPSHOT_SUCCESS with the DID.
        boolean saved = MediaManager.saveScreenShotByDevice(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
        if (saved) {
            Intent intent = new Intent();
            intent.putExtra("DID", mDid);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }

        // The lower frame is saved as index 1 regardless of what happened to the first, and its
        // result is not checked.
        Bitmap bitmap1 = Monitor.convertBitmap(mMonitorDown.m_yuvDatas, mMonitorDown.m_width, mMonitorDown.m_height);
        MediaManager.saveScreenShotByDevice(mContext, mDid, 1, bitmap1, mDeviceInfo.nickName);
    }

}
