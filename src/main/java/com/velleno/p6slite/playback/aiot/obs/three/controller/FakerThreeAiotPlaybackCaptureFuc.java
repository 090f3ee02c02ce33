/*
 * Takes screenshots from every real monitor view during three-view playback. Each map entry
 * becomes its own Observable. The view with key 0 is converted from its YUV frame and saved as
 * shot 0. Every other view is split into right and left halves, and they are saved as shots 1 and
 * 2. Errors are printed, and the emitted entries are otherwise ignored.
 */
package com.velleno.p6slite.playback.aiot.obs.three.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackCaptureFuc;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FakerThreeAiotPlaybackCaptureFuc extends AiotPlaybackCaptureFuc {

    protected ViewGroup vgMonitor;
    private ImageView ivCapture;
    private ImageView ivLandCapture;

    public FakerThreeAiotPlaybackCaptureFuc(View rootView) {
        super(rootView);
    }

    @Override
    protected void startCapture() {
        // flatMap merges the inner streams, so the key-0 save and the saves for the other keys may
        // finish in either order.
        Observable.fromIterable(monitorView.getRealMonitorMap().entrySet())
                .flatMap(entry -> {
                    // observeOn moves the key-0 work to the main thread, so the conversion, the
                    // scaling by capability and the screenShots call all run there.
                    if (entry.getKey() == 0) {
                        return Observable.just(entry)
                                .observeOn(AndroidSchedulers.mainThread())  // 切换到主线程
                                .doOnNext(e -> {
                                    Monitor monitor = ((EasyMonitorView)e.getValue()).getMonitor();
                                    Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                                    Bitmap bigBitmap = enlargeImageScaleByCap(bitmap);
                                    screenShots(mContext,mDid,0,bigBitmap, mDeviceInfo.nickName);
                                });
                    } else {
                        // Other keys are subscribed on the io scheduler. The monitor bitmap is
                        // fetched once for each half, and each half is scaled before saving: the
                        // right half as index 1 and the left as index 2.
                        return Observable.just(entry)
                                .subscribeOn(Schedulers.io())
                                .doOnNext(e -> {
                                    Monitor monitor = ((EasyMonitorView) e.getValue()).getMonitor();
                                    Bitmap rightBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                                    Bitmap leftBitmap =  BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));
                                    Bitmap bigRightBitmap = enlargeImageScaleByCap(rightBitmap);
                                    Bitmap bigLeftBitmap = enlargeImageScaleByCap(leftBitmap);
                                    MediaManager.saveScreenShot(mContext,mDid,1,bigRightBitmap, mDeviceInfo.nickName);
                                    MediaManager.saveScreenShot(mContext,mDid,2,bigLeftBitmap,mDeviceInfo.nickName);
                                });
                    }
                })
                .subscribe(
                         e -> {
                        },
                        Throwable::printStackTrace,   // 错误处理
                        () -> System.out.println("所有处理完成") // 完成时执行的操作
                );
    }
}
