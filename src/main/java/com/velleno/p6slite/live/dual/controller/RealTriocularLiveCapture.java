/*
 * Takes snapshots from up to four monitors when capture runs. The image from mMonitor is
 * optionally rescaled and saved on the calling thread, and a successful save also brings up the
 * popup, thumbnail animation and toast through screenShots. The mMonitorDown image and the two
 * extra monitors passed to the constructor are rescaled the same way and saved from one background
 * thread. An extra monitor is captured only when its channel is non-negative, and each extra image
 * is saved under mMonitorDown's channel number.
 */
package com.velleno.p6slite.live.dual.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealTriocularLiveCapture extends DualLiveCapture {

    /**
     * Monitor taken from the first view passed to the constructor; used only as an extra
     * background snapshot.
     */
    private Monitor mMonitorFaker;
    private Monitor mMonitorDownFaker;

    public RealTriocularLiveCapture(View rootView, EasyMonitorView monitorView,
                                    EasyMonitorView monitorViewDown, EasyMonitorView monitorViewDownFaker) {
        // Only the down view goes to the parent constructor; the other two views are kept solely
        // for their monitors.
        super(rootView, monitorViewDown);
        mMonitorFaker = monitorView.getMonitor();
        mMonitorDownFaker = monitorViewDownFaker.getMonitor();
    }

    @Override
    protected void startCapture() {
        // If this first frame cannot be converted, nothing is saved, including the other monitors.
        Bitmap bitmap = getBitmapFromMonitor(mMonitor);
        if (bitmap == null) {
            return;
        }

        // Rescaling needs snapshot support and a resolution list from the device capability; the
        // first entry whose source size equals the bitmap wins, e.g. a 1920x1080 frame matching an
        // entry with destination 1280x720 is saved at 1280x720, while no match keeps the original
        // size.
        if (null != devCap && devCap.AppUISnapshotSupport && devCap.ResList != null) {
            for (Resolution resolution : devCap.ResList) {
                if (resolution.getSrcWidth() == bitmap.getWidth() && resolution.getSrcHeight() == bitmap.getHeight()) {
                    bitmap = MediaManager.scaleImage(bitmap, resolution.getDstWidth(), resolution.getDstHeight());
                    break;
                }
            }
        }
        //保存截图
        screenShots(mContext, mDid, mMonitor.getMchannel(), bitmap, mDeviceInfo.nickName);


        new Thread(() -> {

            // A null frame ends the thread here, so neither extra monitor is saved either.
            Bitmap bitmapDown = getBitmapFromMonitor(mMonitorDown);
            if (bitmapDown == null) {
                return;
            }
            if (null != devCap && devCap.AppUISnapshotSupport && devCap.ResList != null) {
                for (Resolution resolution : devCap.ResList) {
                    if (resolution.getSrcWidth() == bitmapDown.getWidth() && resolution.getSrcHeight() == bitmapDown.getHeight()) {
                        bitmapDown = MediaManager.scaleImage(bitmapDown, resolution.getDstWidth(), resolution.getDstHeight());
                        break;
                    }
                }
            }
            //保存截图
            MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), bitmapDown, mDeviceInfo.nickName);

            //faker 1
            Bitmap bitmapFaker = null;
            // A negative channel skips this monitor without ending the thread, so the second extra
            // monitor is still tried.
            if (mMonitorFaker.getMchannel() >= 0) {
                bitmapFaker = getBitmapFromMonitor(mMonitorFaker);
                // Returning here ends the whole thread, so the second extra monitor is not
                // attempted.
                if (bitmapFaker == null) {
                    return;
                }
                if (null != devCap && devCap.AppUISnapshotSupport && devCap.ResList != null) {
                    for (Resolution resolution : devCap.ResList) {
                        if (resolution.getSrcWidth() == bitmapFaker.getWidth() && resolution.getSrcHeight() == bitmapFaker.getHeight()) {
                            bitmapFaker = MediaManager.scaleImage(bitmapFaker, resolution.getDstWidth(), resolution.getDstHeight());
                            break;
                        }
                    }
                }
                //保存截图
                MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), bitmapFaker, mDeviceInfo.nickName);
            }

            //faker 2
            Bitmap bitmapDownFaker;
            // Same rule as above: a negative channel skips it, and a null frame ends the thread.
            if (mMonitorDownFaker.getMchannel() >= 0) {
                bitmapDownFaker = getBitmapFromMonitor(mMonitorDownFaker);
                if (bitmapDownFaker == null) {
                    return;
                }
                if (null != devCap && devCap.AppUISnapshotSupport && devCap.ResList != null) {
                    for (Resolution resolution : devCap.ResList) {
                        if (resolution.getSrcWidth() == bitmapDownFaker.getWidth() && resolution.getSrcHeight() == bitmapDownFaker.getHeight()) {
                            bitmapDownFaker = MediaManager.scaleImage(bitmapDownFaker, resolution.getDstWidth(), resolution.getDstHeight());
                            break;
                        }
                    }
                }
                //保存截图
                MediaManager.saveScreenShot(mContext, mDid, mMonitorDown.getMchannel(), bitmapDownFaker, mDeviceInfo.nickName);
            }

        }).start();
    }

    /**
     * Only the first image goes through this path; the background saves call MediaManager
     * directly, so they give no popup, animation or toast.
     */
    @Override
    protected void screenShots(Context context, String deviceId, int channelId, Bitmap bitmap, String nickName) {
        if (MediaManager.saveScreenShot(context, deviceId, channelId, bitmap, nickName)) {
            // After a successful save the capture button stays disabled; nothing in this class
            // enables it again.
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                clickImage();
            });

            // The thumbnail is built inside vgMonitor and then animated within the same container.
            ImageView imageView = generateCaptureImage(mContext, bitmap, vgMonitor);

            startAnimation(imageView, vgMonitor);

            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }
}
