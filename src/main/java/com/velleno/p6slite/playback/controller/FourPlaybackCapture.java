/*
 * Takes snapshots of the playback monitor. A click on the capture button checks storage permission
 * and then that external storage is mounted. startCapture refuses while recording; otherwise it
 * turns the current monitor's YUV frame into a Bitmap and saves it through MediaManager. On
 * success the button is disabled and a thumbnail is inflated over the monitor layout. The
 * thumbnail shrinks for one second, becomes clickable to finish the activity, and is removed three
 * seconds later, when the button is enabled again. initView must run before initData, because the
 * click listener is attached to ivCapture.
 */
package com.velleno.p6slite.playback.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SafeDelay;

/**
 * 回放截图控制器
 */
public class FourPlaybackCapture extends BasePlaybackController {
    /**
     * Supplies the monitor whose current frame is captured.
     */
    protected EasyNvrMonitorView easyNvrMonitorView;
    /**
     * Capture button. It stays disabled from a successful save until the thumbnail is removed.
     */
    protected View ivCapture;
    /**
     * Parent that receives the thumbnail. Its height sets the animation pivot.
     */
    protected ViewGroup vgMonitor;

    public FourPlaybackCapture(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
    }

    @Override
    protected void initView() {
        easyNvrMonitorView = (EasyNvrMonitorView) findViewById(R.id.playback_monitor);
        ivCapture = findViewById(R.id.img_photo);
        vgMonitor = (ViewGroup) findViewById(R.id.rl_layout);
    }

    @Override
    public void initData() {
        ivCapture.setOnClickListener((v)-> clickCapture());
    }

    private void clickCapture() {
        // The cast throws ClassCastException if mContext is not a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) mContext;
        // setCanJumpMain(false) is set only when a request is about to be made. The callback sets
        // it back to true whether permission was granted or not.
        if (!PermissionUtils.hasStoragePermission(activity)) {
            setCanJumpMain(false);
        }
        PermissionUtils.checkStoragePermission(activity, hasPermission -> {
            setCanJumpMain(true);
            if (hasPermission) {
                // Checked only after permission is granted. A denial just resets the flag.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showToast(mContext.getString(R.string.tips_no_sdcard));
                    return;
                }
                startCapture();
            }
        });
    }

    /**
     * 截图
     */
    protected void startCapture() {
        // A snapshot is refused while a recording is running.
        if (isRecording()) {
            showToast(mContext.getString(R.string.record_ing));
            return;
        }
        Monitor monitor = easyNvrMonitorView.getCurMonitor();
        // With no current monitor the click does nothing, with no toast.
        if (monitor != null) {
            //获取监控中图片信息
            Bitmap bmp = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
            screenShots(mContext, mDid, mChannel, bmp, mDeviceInfo.nickName);
        }
    }

    protected void screenShots(Context context, String did, int mChannel, Bitmap bmp, String devName) {
        // Saved under the DID, channel and device nickname. The boolean result chooses which toast
        // appears.
        boolean saveStatus = MediaManager.saveScreenShot(context, did, mChannel, bmp, devName);
        if (saveStatus) {
            // Disabling the button keeps a second thumbnail from stacking while one is still
            // showing.
            ivCapture.setEnabled(false);
            ImageView imageView = generateCaptureImage(mContext, bmp, vgMonitor);
            startAnimation(imageView, vgMonitor);
            showToast(mContext.getString(R.string.tips_snapshot_ok));
        } else {
            showToast(mContext.getString(R.string.tips_snapshot_failed));
        }
    }

    protected ImageView generateCaptureImage(Context mContext, Bitmap bmp, ViewGroup rlLayout) {
        // 添加图片
        View captureView = LayoutInflater.from(mContext).inflate(R.layout.layout_live_capture_image, rlLayout, true);
        ImageView ivCaptureImage = captureView.findViewById(R.id.live_capture_image);
        ivCaptureImage.setImageBitmap(bmp);
        return ivCaptureImage;
    }


    protected void startAnimation(ImageView ivCaptureImage, ViewGroup monitorLayout) {
        // 动画：缩小
        ivCaptureImage.setPivotX(0);
        ivCaptureImage.setPivotY(monitorLayout.getHeight());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(ivCaptureImage, "scaleX", 1.0f, 0.4f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(ivCaptureImage, "scaleY", 1.0f, 0.4f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.setDuration(1000);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the shrink ends does the thumbnail accept clicks and the three-second
                // removal timer start.
                ivCaptureImage.setOnClickListener((v)-> clickImage());
                hideImage(ivCaptureImage, monitorLayout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    protected void clickImage() {
        // Result code 200 is set before finish so the caller receives it.
        mPlaybackActivity.setResult(200);
        mPlaybackActivity.finish();
    }

    protected void hideImage(ImageView ivCaptureImage, ViewGroup monitorLayout) {
        // 3秒消失
        SafeDelay.delay(3, () -> {
            // Re-enabling the button and removing the thumbnail happen together, so a new capture
            // starts from an empty overlay.
            ivCapture.setEnabled(true);
            monitorLayout.removeView(ivCaptureImage);
        });
    }
}
