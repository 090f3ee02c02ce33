/*
 * Takes live snapshots for a device whose streams each carry two views side by side in one frame.
 * startCapture walks the player's monitor list and converts the YUV frames of even channels 0, 2,
 * 4 and 6 to bitmaps. It splits each frame into left and right halves, giving eight images in
 * slots 0 to 7, and only right halves go through capability-based rescaling. Slot 0 is saved at
 * once on the calling thread through screenShots, which shows the preview popup and toast, while
 * slots 1 to 7 are saved on a new thread. saveScreenshotForHome instead saves whole frames per
 * even channel as device thumbnails and broadcasts when channel 0 succeeds.
 */
package com.velleno.p6slite.live.eight.faker;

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
import com.velleno.p6slite.live.model.EightMonitorInfo;
import com.velleno.p6slite.live.view.EasyEightPlayerView;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class FakerEightLiveCapture extends LiveCapture {
    /**
     * Player whose monitor list supplies the frames; both capture methods read the list at the
     * moment they are called.
     */
    EasyEightPlayerView easyNvrMonitorView;

    public FakerEightLiveCapture(View view, EasyEightPlayerView easyNvrMonitorView) {
        super(view);
        this.easyNvrMonitorView = easyNvrMonitorView;
    }

    @Override
    protected void startCapture() {
        // One local per slot 1 to 7; a slot stays null when its channel is missing from the list
        // or has no YUV buffer.
        Bitmap bitmap1 = null;
        Bitmap bitmap2 = null;
        Bitmap bitmap3 = null;
        Bitmap bitmap4 = null;
        Bitmap bitmap5 = null;
        Bitmap bitmap6 = null;
        Bitmap bitmap7 = null;
        for (EightMonitorInfo monitorInfo:easyNvrMonitorView.getMonitorList()){
            // Skips entries lacking a view, a monitor or a YUV buffer; odd channels match none of
            // the branches below, so at most four entries produce images.
            if (monitorInfo!=null && monitorInfo.monitorView!=null && monitorInfo.monitorView.getMonitor()!=null && monitorInfo.monitorView.getMonitor().m_yuvDatas!=null){
                // Channel 0's right half becomes slot 0 and is saved and previewed right away,
                // while its left half becomes slot 1. Each later even channel n fills slots n and
                // n+1 with its left half first and its scaled right half second, e.g. channel 4
                // gives slots 4 and 5.
                if (monitorInfo.channel == 0){
                    Bitmap bitmapAll = getBitmapFromMonitor(monitorInfo.monitorView.getMonitor());
                    Bitmap bitmapRight = BitmapUtils.clipRightBitmap(bitmapAll);
                    bitmap1 = BitmapUtils.clipLeftBitmap(bitmapAll);
                    final Bitmap scaleBitmap = enlargeImageScaleByCap(bitmapRight);
                    screenShots(mContext, mDid, 0, scaleBitmap, mDeviceInfo.nickName);
                }else if (monitorInfo.channel == 2){
                    Bitmap bitmapAll = getBitmapFromMonitor(monitorInfo.monitorView.getMonitor());
                    Bitmap bitmapRight = BitmapUtils.clipRightBitmap(bitmapAll);
                    bitmap2 = BitmapUtils.clipLeftBitmap(bitmapAll);
                    bitmap3 = enlargeImageScaleByCap(bitmapRight);
                }else if (monitorInfo.channel == 4){
                    Bitmap bitmapAll = getBitmapFromMonitor(monitorInfo.monitorView.getMonitor());
                    Bitmap bitmapRight = BitmapUtils.clipRightBitmap(bitmapAll);
                    bitmap4 = BitmapUtils.clipLeftBitmap(bitmapAll);
                    bitmap5 = enlargeImageScaleByCap(bitmapRight);
                }else if (monitorInfo.channel == 6){
                    Bitmap bitmapAll = getBitmapFromMonitor(monitorInfo.monitorView.getMonitor());
                    Bitmap bitmapRight = BitmapUtils.clipRightBitmap(bitmapAll);
                    bitmap6 = BitmapUtils.clipLeftBitmap(bitmapAll);
                    bitmap7 = enlargeImageScaleByCap(bitmapRight);
                }
            }
        }
        // The loop reassigns bitmap1 to bitmap7, so they are not effectively final and the lambda
        // below cannot capture them; these single-assignment copies can be captured.
        Bitmap finalBitmap = bitmap1;
        Bitmap finalBitmap1 = bitmap2;
        Bitmap finalBitmap2 = bitmap3;
        Bitmap finalBitmap3 = bitmap4;
        Bitmap finalBitmap4 = bitmap5;
        Bitmap finalBitmap5 = bitmap6;
        Bitmap finalBitmap6 = bitmap7;
        // Saves slots 1 to 7 in slot order off the calling thread, with no popup or toast, and
        // ignores each save result.
        new Thread(() -> {
            MediaManager.saveScreenShot(mContext, mDid, 1, finalBitmap, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 2, finalBitmap1, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 3, finalBitmap2, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 4, finalBitmap3, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 5, finalBitmap4, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 6, finalBitmap5, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, 7, finalBitmap6, mDeviceInfo.nickName);
        }).start();
    }


    @Override
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String name) {
        // On success the preview popup sits 50dp above the bottom of the root view, and a tap on
        // it dismisses it before calling clickImage. A failed save shows only the failure toast.
        boolean isSucces = MediaManager.saveScreenShot(context, did, channel, bitmap, name);
        if (isSucces) {
            DualLiveCapturePopupWindow capturePopupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            capturePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            capturePopupWindow.setOnViewClickListener(
                    () -> {
                        capturePopupWindow.dismiss();
                        clickImage();
                    }
            );
            showToast(R.string.tips_snapshot_ok);
        } else
            showToast(R.string.tips_snapshot_failed);
    }

    // 获取monitor中得bitmap
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        // startCapture checks m_yuvDatas for null before calling this; the frame is converted with
        // the width and height stored on the same monitor.
        byte[] bytes = monitor.m_yuvDatas;
        int width = monitor.m_width;
        int height = monitor.m_height;
        return Monitor.convertBitmap(bytes, width, height);
    }

    /**
     * Rescales only when the device capability enables app UI snapshots and lists resolutions. The
     * first entry whose source size equals the bitmap's size picks the output size, e.g. an entry
     * with source 1280x720 and target 1920x1080 turns a 1280x720 half into 1920x1080. With no
     * capability, no list or no match, the bitmap is returned unchanged.
     */
    private Bitmap enlargeImageScaleByCap(Bitmap bm) {
        if (devCap == null) {
            return bm;
        } else if (devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution resolution : devCap.ResList) {
                if (resolution.getSrcWidth() == bm.getWidth() && resolution.getSrcHeight() == bm.getHeight()) {
                    return MediaManager.scaleImage(bm, resolution.getDstWidth(), resolution.getDstHeight());
                }
            }
        }
        return bm;
    }

    @Override
    public void saveScreenshotForHome() {
        // Without mounted external storage nothing is saved and only a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }

        for (EightMonitorInfo monitorInfo:easyNvrMonitorView.getMonitorList()){
            if (monitorInfo!=null && monitorInfo.monitorView!=null){
                Monitor monitor = monitorInfo.monitorView.getMonitor();
                // Only even channels are saved, as whole frames without splitting; channel/2 maps
                // channels 0, 2, 4 and 6 to device slots 0 to 3.
                if (monitorInfo.channel%2==0){
                    byte[] bytes = monitor.m_yuvDatas;
                    int width = monitor.m_width;
                    int height = monitor.m_height;
                    Bitmap bitmap = Monitor.convertBitmap(bytes, width, height);
                    boolean isSaved = MediaManager.saveScreenShotByDevice(mContext, mDid, monitorInfo.channel/2, bitmap, mDeviceInfo.nickName);
                    // The broadcast carries the device id in the DID extra; results from channels
                    // 2, 4 and 6 never trigger it.
                    if (monitorInfo.channel == 0 && isSaved){//第一个通道保存成功
                        Intent intent = new Intent();
                        intent.putExtra("DID", mDid);
                        intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                        MyApplication.app.sendBroadcast(intent);
                    }
                }
            }
        }
    }

    
}
