package com.velleno.p6slite.live.five.controller.faker;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveCapture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

/**
 * Capture for the five-view layout. The main monitor and the first lower pair are captured as in
 * the triocular layout; the second lower monitor's frame is also split in two and saved as its
 * channel and the channel after it.
 */
public class FakerFiveLiveCapture extends FakerTriocularLiveCapture {

    private final Monitor mMonitorDown2;

    public FakerFiveLiveCapture(View rootView, EasyMonitorView monitorViewDown, EasyMonitorView monitorViewDown2) {
        super(rootView, monitorViewDown);
        mMonitorDown2 = monitorViewDown2.getMonitor();
    }

    @Override
    protected void startCapture() {
        super.startCapture();
        if (mMonitorDown2 == null || mMonitorDown2.m_yuvDatas == null) {
            return;
        }
        final Bitmap left = BitmapUtils.clipRightBitmap(
                Monitor.convertBitmap(mMonitorDown2.m_yuvDatas, mMonitorDown2.m_width, mMonitorDown2.m_height));
        final Bitmap right = BitmapUtils.clipLeftBitmap(
                Monitor.convertBitmap(mMonitorDown2.m_yuvDatas, mMonitorDown2.m_width, mMonitorDown2.m_height));
        if (left == null || right == null) {
            return;
        }
        final int channel = mMonitorDown2.getMchannel();
        new Thread(() -> {
            MediaManager.saveScreenShot(mContext, mDid, channel, left, mDeviceInfo.nickName);
            MediaManager.saveScreenShot(mContext, mDid, channel + 1, right, mDeviceInfo.nickName);
        }).start();
    }

    /**
     * The second lower monitor is saved as device picture 2, after pictures 0 and 1.
     */
    @Override
    public void saveScreenshotForHome() {
        super.saveScreenshotForHome();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || mMonitorDown2 == null || mMonitorDown2.m_yuvDatas == null) {
            return;
        }
        Bitmap bitmap = Monitor.convertBitmap(mMonitorDown2.m_yuvDatas, mMonitorDown2.m_width, mMonitorDown2.m_height);
        MediaManager.saveScreenShotByDevice(mContext, mDid, 2, bitmap, mDeviceInfo.nickName);
    }
}
