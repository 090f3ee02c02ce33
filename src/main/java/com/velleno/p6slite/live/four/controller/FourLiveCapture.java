/*
 * Saves snapshots for the multi-view live screen by taking frames from the NVR monitor view,
 * converting their YUV data to bitmaps and storing them through MediaManager. A single capture
 * uses the currently selected monitor and then shows a preview popup, an animation and a toast.
 * saveScreenshotForHome saves one picture per monitor and announces a channel-0 save by broadcast.
 */
package com.velleno.p6slite.live.four.controller;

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
import com.velleno.p6slite.live.model.MonitorInfo;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class FourLiveCapture extends LiveCapture {
    EasyNvrMonitorView easyNvrMonitorView;

    public FourLiveCapture(View rootView, EasyNvrMonitorView easyNvrMonitorView) {
        super(rootView);
        this.easyNvrMonitorView = easyNvrMonitorView;
    }

    @Override
    protected void startCapture() {
        Bitmap bitmap = null;
        if (easyNvrMonitorView != null) {
            // Takes the frame from whichever monitor the NVR view currently has selected and
            // stores that monitor in mMonitor.
            mMonitor = easyNvrMonitorView.getCurMonitor();
            bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width, mMonitor.m_height);
        }
        screenShots(mContext, mDid, getChannel(), bitmap, mDeviceInfo.nickName);
    }

    @Override
    protected void screenShots(Context context, String did, int channel, final Bitmap bitmap, String nickName) {
        if (MediaManager.saveScreenShot(context, did, channel, bitmap, nickName)) {
            // After a successful save the capture button is disabled and the preview popup appears
            // 50 dp above the bottom edge. Tapping the popup closes it and opens the image through
            // clickImage.
            ivCapture.setEnabled(false);
            final DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50.0F));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });
            android.widget.ImageView imgMask = generateCaptureImage(mContext, bitmap, vgMonitor);
            startAnimation(imgMask, vgMonitor);
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    @Override
    public void saveScreenshotForHome() {
        // Without mounted external storage nothing is saved and only a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }

        List<MonitorInfo> list = easyNvrMonitorView.getMonitorList();

        // Each monitor is saved separately under its own channel, and a failed save does not stop
        // the loop.
        for (MonitorInfo info : list) {
            Monitor monitor = info.monitorView.getMonitor();
            Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
            if (MediaManager.saveScreenShotByDevice(mContext, mDid, info.channel, bitmap, mDeviceInfo.nickName)) {
                // Only a successful channel-0 save sends the SAVE_DEVICE_SNAPSHOT_SUCCESS
                // broadcast carrying the device ID.
                if (info.channel == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("DID", mDid);
                    intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                    MyApplication.app.sendBroadcast(intent);
                }
            }
        }
    }
}
