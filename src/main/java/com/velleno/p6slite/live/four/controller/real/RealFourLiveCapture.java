/*
 * Takes snapshots of the panes in a four-pane live view and also saves per-channel images for the
 * home screen. startCapture walks the monitor list and turns each monitor's latest YUV frame into
 * a bitmap. It can then rescale the bitmap with enlargeImageScaleByCap, using the device
 * capability resolution table. Channel 0 goes through screenShots on the calling thread, which
 * saves it and shows a preview popup or a failure toast. Channels 1 to 3 are saved on a background
 * thread with no popup. saveScreenshotForHome stores every pane through a separate save call and
 * sends a broadcast after channel 0.
 */
package com.velleno.p6slite.live.four.controller.real;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.controller.LiveCapture;
import com.velleno.p6slite.live.model.FourMonitorInfo;
import com.velleno.p6slite.live.view.EasyFourPlayerView;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealFourLiveCapture extends LiveCapture {

    /**
     * Four-pane player view; its monitor list is the only source of the frames captured here.
     */
    EasyFourPlayerView easyNvrMonitorView;

    public RealFourLiveCapture(View view, EasyFourPlayerView playerView) {
        super(view);
        easyNvrMonitorView = playerView;
    }

    @Override
    public void initData() {
        super.initData();
        // Adds btn_three_capture as one more trigger for the inherited clickCapture.
        findViewById(R.id.btn_three_capture).setOnClickListener(view -> clickCapture());
    }

    @Override
    protected void startCapture() {
        Bitmap bitmap1 = null;
        Bitmap bitmap2 = null;
        Bitmap bitmap3 = null;

        // Only monitors that hold a decoded frame (m_yuvDatas non-null) contribute, so a pane with
        // no frame leaves its bitmap null. Any channel other than 0, 1 or 2 fills the third slot,
        // so if two entries land in the same slot, the later one overwrites the earlier.
        for (FourMonitorInfo info: easyNvrMonitorView.getMonitorList()) {
            if (info != null && info.monitorView != null && info.monitorView.getMonitor() != null) {
                Monitor monitor = info.monitorView.getMonitor();
                if (monitor.m_yuvDatas != null) {
                    if (info.channel == 0) {
                        // Channel 0 is saved right away and shown in the popup
                        Bitmap mainBitmap = getBitmapFromMonitor(info.monitorView.getMonitor());
                        mainBitmap = enlargeImageScaleByCap(mainBitmap);
                        screenShots(mContext, mDid, 0, mainBitmap, mDeviceInfo.nickName);
                    } else if (info.channel == 1) {
                        bitmap1 = getBitmapFromMonitor(info.monitorView.getMonitor());
                    } else if (info.channel == 2) {
                        bitmap2 = getBitmapFromMonitor(info.monitorView.getMonitor());
                    } else {
                        bitmap3 = getBitmapFromMonitor(info.monitorView.getMonitor());
                    }
                }
            }
        }

        // Scaling runs after the loop. enlargeImageScaleByCap returns null unchanged, so a channel
        // with no frame stays null and is still passed to saveScreenShot.
        bitmap1 = enlargeImageScaleByCap(bitmap1);
        bitmap2 = enlargeImageScaleByCap(bitmap2);
        bitmap3 = enlargeImageScaleByCap(bitmap3);

        // The lambda below can only capture effectively final variables, so the reassigned bitmaps
        // are copied first.
        final Bitmap finalBitmap1 = bitmap1;
        final Bitmap finalBitmap2 = bitmap2;
        final Bitmap finalBitmap3 = bitmap3;

        // Saves channels 1, 2 and 3 in that order, off the calling thread. No result is checked
        // and no toast or popup is shown for them.
        new Thread(() -> {
            MediaManager.saveScreenShot(mContext, mDid, 1, finalBitmap1, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 2, finalBitmap2, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 3, finalBitmap3, mDeviceInfo.nickName);
        }).start();
    }

    @Override
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        // The save result picks the feedback. On success a preview popup appears 50dp above the
        // bottom of the root view, and tapping it dismisses the popup and calls clickImage.
        boolean isBack = MediaManager.saveScreenShot(context, did, channel, bitmap, nickName);
        if (isBack) {
            DualLiveCapturePopupWindow mScreenShotPopupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            mScreenShotPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50.0f));
            mScreenShotPopupWindow.setOnViewClickListener(() -> {
                mScreenShotPopupWindow.dismiss();
                clickImage();
            });
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    /**
     * Converts the monitor's last YUV buffer using the width and height stored on the same
     * monitor.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    /**
     * Looks up the bitmap's exact size in the capability resolution list and scales it to that
     * entry's destination size; the first match wins. Example: with an entry mapping 1280x720 to
     * 1920x1080, a 1280x720 frame comes back at 1920x1080, while a 640x360 frame with no entry is
     * returned as is. The bitmap is also returned unchanged when devCap is null,
     * AppUISnapshotSupport is false or ResList is null.
     */
    private Bitmap enlargeImageScaleByCap(Bitmap bitmap) {
        if (bitmap != null && devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution resolution: devCap.ResList) {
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
        // Returns with a toast before any conversion when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }

        // Unlike startCapture, each pane is converted and saved with no frame check and no
        // rescaling, through saveScreenShotByDevice.
        for (FourMonitorInfo info: easyNvrMonitorView.getMonitorList()) {
            Monitor monitor = info.monitorView.getMonitor();
            Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
            MediaManager.saveScreenShotByDevice(mContext, mDid, info.channel, bitmap, mDeviceInfo.nickName);
            // The broadcast carrying the device ID goes out only for channel 0, right after that
            // channel's save.
            if (info.channel == 0) {
                Intent intent = new Intent();
                intent.putExtra("DID", mDid);
                intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                MyApplication.app.sendBroadcast(intent);
            }
        }
    }
}
