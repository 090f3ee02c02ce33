/*
 * Snapshot handling for a multi-pane NVR live view. A manual capture converts the selected pane's
 * last YUV frame to a bitmap and saves it. On success it shows a preview popup and briefly
 * disables the capture button. saveScreenshotForHome saves one frame per pane under that pane's
 * own channel. It broadcasts a success intent for the pane whose channel matches mChannel.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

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
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class CCTVNVRLiveCapture extends LiveCapture {

    private EasyCCTVNvrMonitorView easyCCTVNvrMonitorView;

    public CCTVNVRLiveCapture(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        easyCCTVNvrMonitorView = (EasyCCTVNvrMonitorView) findViewById(R.id.live_monitor_view);
    }

    /**
     * Only the pane returned by getCurMonitor is captured, using its stored YUV buffer and
     * dimensions. The channel passed on is mChannel, not the pane's own channel.
     */
    @Override
    protected void startCapture() {
        Bitmap bitmap = Monitor.convertBitmap(easyCCTVNvrMonitorView.getCurMonitor().m_yuvDatas, easyCCTVNvrMonitorView.getCurMonitor().m_width, easyCCTVNvrMonitorView.getCurMonitor().m_height);
        screenShots(mContext, mDid, mChannel, bitmap, mDeviceInfo.nickName);
    }

    @Override
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        boolean isOk = MediaManager.saveScreenShot(context, did, channel, bitmap, nickName);
        if (isOk) {
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });
            SafeDelay.delay(3, () -> ivCapture.setEnabled(true));
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    @Override
    public void saveScreenshotForHome() {
        // Storage must be mounted before any frame is written. Otherwise a toast is shown and no
        // pane is saved.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }
        List<EasyMonitorView> viewList = easyCCTVNvrMonitorView.getMonitorViewList();
        // Each pane is saved under its own channel, so a four-pane layout yields four files. The
        // SAVE_DEVICE_SNAPSHOT_SUCCESS broadcast, carrying the DID, is sent only for a successful
        // save of the pane on mChannel.
        for (EasyMonitorView easyMonitorView : viewList) {
            Bitmap bitmap = Monitor.convertBitmap(easyMonitorView.getMonitor().m_yuvDatas, easyMonitorView.getMonitor().m_width, easyMonitorView.getMonitor().m_height);

            boolean isOk = MediaManager.saveScreenShotByDevice(mContext, mDid, easyMonitorView.getMonitor().getMchannel(), bitmap, mDeviceInfo.nickName);
            if (isOk && easyMonitorView.getMonitor().getMchannel() == mChannel) {
                Intent intent = new Intent();
                intent.putExtra("DID", mDid);
                intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                MyApplication.app.sendBroadcast(intent);
            }
        }
    }
}
