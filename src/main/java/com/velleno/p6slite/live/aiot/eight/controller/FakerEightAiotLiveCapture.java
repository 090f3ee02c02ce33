/*
 * Takes screenshots of every monitor in the real monitor map, splitting each captured frame with
 * clipRightBitmap and clipLeftBitmap so that one monitor gives two saved images. Monitor key k
 * stores its right clip under index 2k and its left clip under 2k+1, for example key 2 gives 4 and
 * 5. Key 0 is handled on the Android main thread and its right clip goes through screenShots
 * instead of MediaManager.saveScreenShot directly. Every other key is handled on the RxJava io
 * scheduler, and flatMap merges the results with no fixed order between monitors.
 */
package com.velleno.p6slite.live.aiot.eight.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.aiot.controller.AiotLiveCapture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FakerEightAiotLiveCapture extends AiotLiveCapture {

    public FakerEightAiotLiveCapture(View view) {
        super(view);
    }

    @Override
    protected void startCapture() {
        // Errors in any entry end the stream and are only printed; no result is returned to the
        // caller.
        Observable.fromIterable(mMonitorView.getRealMonitorMap().entrySet())
                .flatMap(entry -> {
                    if (entry.getKey() == 0) {
                        // observeOn puts the doOnNext below on the main thread, so monitor 0 is
                        // grabbed and saved there.
                        return Observable.just(entry).observeOn(AndroidSchedulers.mainThread()).doOnNext(monitorEntry -> {
                            EasyMonitorView monitorView = monitorEntry.getValue();
                            Monitor monitor = monitorView.getMonitor();
                            // getBitmapFromMonitor is called once per clip, so the right and left
                            // halves come from two separate grabs.
                            Bitmap rightBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                            Bitmap leftBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));
                            Bitmap mShareBitmap1 = enlargeImageScaleByCap(rightBitmap);
                            Bitmap mShareBitmap2 = enlargeImageScaleByCap(leftBitmap);
                            screenShots(mContext, mDid, 0, mShareBitmap1, mDeviceInfo.nickName);
                            MediaManager.saveScreenShot(mContext, mDid, 1, mShareBitmap2, mDeviceInfo.nickName);
                        });
                    } else {
                        // subscribeOn moves both the emission and the doOnNext work onto an io
                        // thread.
                        return Observable.just(entry).subscribeOn(Schedulers.io()).doOnNext(monitorEntry -> {
                            EasyMonitorView monitorView = monitorEntry.getValue();
                            Monitor monitor = monitorView.getMonitor();
                            Bitmap rightBitmap = BitmapUtils.clipRightBitmap(getBitmapFromMonitor(monitor));
                            Bitmap leftBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(monitor));
                            Bitmap mShareBitmap1 = enlargeImageScaleByCap(rightBitmap);
                            Bitmap mShareBitmap2 = enlargeImageScaleByCap(leftBitmap);
                            // Index 2k for the right clip and 2k+1 for the left keeps indices
                            // unique across monitors and clear of the 0 and 1 used by key 0.
                            MediaManager.saveScreenShot(mContext, mDid, entry.getKey() * 2, mShareBitmap1, mDeviceInfo.nickName);
                            MediaManager.saveScreenShot(mContext, mDid, entry.getKey() * 2 + 1, mShareBitmap2, mDeviceInfo.nickName);
                        });
                    }
                })
                .subscribe(
                        item -> {  // onNext: 处理每个元素
                        },
                        Throwable::printStackTrace,  // onError
                        () -> System.out.println("所有处理完成")  // onComplete
                );

    }
}
