/*
 * Takes a snapshot of the current playback frame when the capture button is tapped. A tap first
 * passes the storage permission check and a mounted-storage check; startCapture then converts the
 * monitor's YUV buffer to a bitmap and saves it with MediaManager. On success, a thumbnail is
 * inflated into the monitor layout, shrunk, and removed after a delay, and the capture button
 * stays disabled until then. Tapping the thumbnail ends the activity with result 200.
 */
package com.velleno.p6slite.playback.four.controller;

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

public class FourPlaybackCapture extends BaseFourPlaybackController {
    protected EasyNvrMonitorView easyNvrMonitorView;
    protected View ivCapture;
    protected ViewGroup vgMonitor;

    public FourPlaybackCapture(View rootView, CmdManager cmdManager, Handler cmdHandler, String did, int channel) {
        super(rootView, cmdManager, cmdHandler, did, channel);
    }

    @Override
    protected void initView() {
        easyNvrMonitorView = findViewById(R.id.playback_monitor);
        ivCapture = findViewById(R.id.img_photo);
        this.vgMonitor = findViewById(R.id.rl_layout);
    }

    @Override
    public void initData(){
        ivCapture.setOnClickListener(v -> clickCapture());
    }

    private void clickCapture() {
        // The cast requires the context to be a FragmentActivity and throws otherwise.
        FragmentActivity mActivity = (FragmentActivity) mContext;
        // The activity's can-jump-main flag is cleared before a permission prompt may appear. It
        // is set again in the result callback whether or not access was granted.
        if (!PermissionUtils.hasStoragePermission(mActivity)) {
            setCanJumpMain(false);
        }
        PermissionUtils.checkStoragePermission(mActivity, isGranted -> {
            setCanJumpMain(true);
            if (isGranted) {
                // The state must equal MEDIA_MOUNTED exactly, so read-only or removed storage both
                // end with the no-SD-card toast.
                String sdCardState = Environment.getExternalStorageState();
                if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    showToast(mContext.getString(R.string.tips_no_sdcard));
                    return;
                }
                startCapture();
            }
        });
    }

    protected void startCapture(){
        // Capture is refused while recording, the same rule as for the play buttons.
        if(isRecording()){
            showToast(mContext.getString(R.string.record_ing));
            return;
        }

        Monitor monitor = easyNvrMonitorView.getCurMonitor();
        // Without a current monitor there is no snapshot and no message.
        if (null == monitor) return;
        // The monitor's YUV buffer and size are used as they stand at the moment of the tap.
        Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
        // mDeviceInfo must be non-null here, because its nickName is read for the save.
        screenShots(mContext, mDid, mChannel, bitmap, mDeviceInfo.nickName);
    }

    protected void screenShots(Context context, String did, int channel, Bitmap bmp, String nickNamel) {
        boolean result = MediaManager.saveScreenShot(context, did, channel, bmp, nickNamel);
        if (result) {
            // Disabled so a second capture cannot stack another thumbnail; hideImage enables it
            // again.
            ivCapture.setEnabled(false);
            ImageView mImageView = generateCaptureImage(mContext, bmp, vgMonitor);
            startAnimation(mImageView, vgMonitor);
            showToast(mContext.getString(R.string.tips_snapshot_ok));
        } else {
            showToast(mContext.getString(R.string.tips_snapshot_failed));
        }
    }

    protected ImageView generateCaptureImage(Context context, Bitmap bmp, ViewGroup monitorLayout) {
        // Inflating with attach set to true adds the thumbnail to monitorLayout and returns
        // monitorLayout itself, so the lookup below searches the whole monitor layout.
        View captureView = LayoutInflater.from(context).inflate(
                R.layout.layout_live_capture_image, monitorLayout, true);
        ImageView imageView = captureView.findViewById(R.id.live_capture_image);
        imageView.setImageBitmap(bmp);
        return imageView;
    }

    protected void startAnimation(final ImageView image, final ViewGroup monitorLayout) {
        // The pivot sits at the left edge and at a y equal to the monitor layout's height, so the
        // image shrinks toward that point. Both axes scale from 1.0 to 0.4 together over 1000 ms.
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
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The thumbnail becomes tappable only after the shrink ends, and the removal timer
                // starts at the same moment.
                image.setOnClickListener(v -> {
                    clickImage();
                });
                hideImage(image, monitorLayout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    protected void clickImage(){
        // Sends result code 200 to the caller and closes the playback screen; this needs the
        // context to be a BasePlaybackActivity.
        mPlaybackActivity.setResult(200);
        mPlaybackActivity.finish();
    }

    protected void hideImage(ImageView image, ViewGroup monitorLayout){
        // After SafeDelay's delay of 3, the capture button is enabled again and the thumbnail is
        // removed from the monitor layout.
        SafeDelay.delay(3,()->{
            ivCapture.setEnabled(true);
            monitorLayout.removeView(image);
        });
    }
}
