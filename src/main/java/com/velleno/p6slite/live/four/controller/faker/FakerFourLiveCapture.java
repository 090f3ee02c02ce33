/*
 * Takes snapshots from a four-view live screen where channel 0's frame is split into two images.
 * The part from clipRightBitmap is saved as snapshot 0 and shown in a popup. The part from
 * clipLeftBitmap and the frames of monitor channels 2 and 3 are saved as snapshots 1 to 3 on a
 * background thread. Each image is first rescaled when the device's capability table lists its
 * exact size. saveScreenshotForHome saves unsplit device images instead, mapping monitor channels
 * 0, 2 and 3 to indexes 0, 1 and 2.
 */
package com.velleno.p6slite.live.four.controller.faker;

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
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class FakerFourLiveCapture extends LiveCapture {

    /**
     * Supplies the monitor list for both capture paths; set once in the constructor.
     */
    EasyFourPlayerView easyNvrMonitorView;

    public FakerFourLiveCapture(View rootView, EasyFourPlayerView easyNvrMonitorView) {
        super(rootView);
        this.easyNvrMonitorView = easyNvrMonitorView;
    }

    @Override
    public void initData() {
        super.initData();
        // The extra capture button uses the same inherited clickCapture path as the base capture.
        findViewById(R.id.btn_three_capture).setOnClickListener(v -> clickCapture());
    }

    @Override
    protected void startCapture() {
        // Each of these stays null when its channel is missing or has no YUV data yet.
        Bitmap bp = null, bp1 = null, bp2 = null;
        List<FourMonitorInfo> monitorInfos = easyNvrMonitorView.getMonitorList();
        for (FourMonitorInfo monitorInfo : monitorInfos) {
            // Monitors whose frame data has not arrived are skipped.
            if (monitorInfo != null && monitorInfo.monitorView != null &&
                    monitorInfo.monitorView.getMonitor() != null && monitorInfo.monitorView.getMonitor().m_yuvDatas != null) {

                if (monitorInfo.channel == 0) {
                    //通道 0 的画面拆分为两张图片分别保存
                    Bitmap bitmap = getBitmapFromMonitor(monitorInfo.monitorView.getMonitor());
                    // Each half keeps the full frame's height, so both halves can still match
                    // entries in the capability resolution table.
                    Bitmap left = BitmapUtils.clipRightBitmap(bitmap);
                    Bitmap right = BitmapUtils.clipLeftBitmap(bitmap);
                    Bitmap bpLeft = enlargeImageScaleByCap(left);
                    // Only this half is saved on the calling thread, through screenShots, which
                    // adds the popup and toast.
                    screenShots(mContext, mDid, 0, bpLeft, mDeviceInfo.nickName);

                    bp = right;
                } else if (monitorInfo.channel == 2) {

                    bp1 = getBitmapFromMonitor(monitorInfo.monitorView.getMonitor());
                } else if (monitorInfo.channel == 3) {

                    bp2 = getBitmapFromMonitor(monitorInfo.monitorView.getMonitor());
                }
            }
        }

        Bitmap bp0 = enlargeImageScaleByCap(bp);
        Bitmap bp1_ = enlargeImageScaleByCap(bp1);
        Bitmap bp2_ = enlargeImageScaleByCap(bp2);
        // The other three images are saved off the main thread with no popup or toast; their save
        // results are not checked.
        new Thread(() -> {
            MediaManager.saveScreenShot(mContext, mDid, 1, bp0, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 2, bp1_, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 3, bp2_, mDeviceInfo.nickName);
        }).start();
    }

    @Override
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        // The popup appears only after a successful save, 50 dp above the bottom of the root view.
        // Tapping it dismisses it and then calls clickImage.
        if (MediaManager.saveScreenShot(context, did, channel, bitmap, nickName)) {
            DualLiveCapturePopupWindow liveCapturePopupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            liveCapturePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50.0F));
            liveCapturePopupWindow.setOnViewClickListener(() -> {
                liveCapturePopupWindow.dismiss();
                clickImage();
            });
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        // Converts the monitor's raw YUV buffer using its current width and height.
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    private Bitmap enlargeImageScaleByCap(Bitmap bitmap) {
        // Scaling applies only when the device allows UI snapshots and sends a resolution list.
        // The first entry whose source size matches exactly wins, e.g. a 1280x720 image with an
        // entry of 1280x720 to 1920x1080 becomes 1920x1080. With no match the bitmap is returned
        // unchanged.
        if (devCap != null && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution res : devCap.ResList) {
                if (res.getSrcWidth() == bitmap.getWidth() && res.getSrcHeight() == bitmap.getHeight()) {
                    bitmap = MediaManager.scaleImage(bitmap, res.getDstWidth(), res.getDstHeight());
                    break;
                }
            }
        }
        return bitmap;
    }

    @Override
    public void saveScreenshotForHome() {
        // Saving requires mounted external storage; otherwise a toast is shown and nothing is
        // written.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }

        List<FourMonitorInfo> monitorInfos = easyNvrMonitorView.getMonitorList();
        for (FourMonitorInfo monitorInfo : monitorInfos) {
            Monitor monitor = monitorInfo.monitorView.getMonitor();
            // Channel 0 is saved whole here, not split. Only its success sends the
            // SAVE_DEVICE_SNAPSHOT_SUCCESS broadcast carrying the DID.
            if (monitorInfo.channel == 0) {
                Bitmap portBitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                if (MediaManager.saveScreenShotByDevice(mContext, mDid, 0, portBitmap, mDeviceInfo.nickName)) {
                    Intent intent = new Intent();
                    intent.putExtra("DID", mDid);
                    intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                    MyApplication.app.sendBroadcast(intent);
                }
            } else if (monitorInfo.channel == 2) {
                Bitmap portBitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                // Monitor channel 2 is stored as device index 1 and channel 3 as index 2; their
                // results are ignored.
                MediaManager.saveScreenShotByDevice(mContext, mDid, 1, portBitmap, mDeviceInfo.nickName);
            } else if (monitorInfo.channel == 3) {
                Bitmap portBitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                MediaManager.saveScreenShotByDevice(mContext, mDid, 2, portBitmap, mDeviceInfo.nickName);
            }
        }
    }
}
