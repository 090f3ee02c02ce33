/*
 * Takes snapshots of the video channels during playback. A click on either capture icon goes
 * through clickCapture, which needs active playback, storage permission and mounted external
 * storage, and then calls startCapture. startCapture turns each monitor's YUV frame into a bitmap,
 * rescales it with the capability table that initData fetches asynchronously, and saves it. The
 * channel matching the current source (key 1 for obs, 0 otherwise) is saved on the main thread
 * with a preview popup and a toast. Every other channel is saved on an IO thread with no UI.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.live.aiot.view.AiotLiveCapturePopupWindow;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 截图功能
 */
public class AiotPlaybackCaptureFuc extends BaseAiotPlaybackController {

    private View ivCapture;
    private ImageView ivLandCapture;
    protected ViewGroup vgMonitor;
    /**
     * Capabilities delivered by the callback in initData; until it arrives this stays null and
     * enlargeImageScaleByCap returns bitmaps unscaled.
     */
    protected DEV_CAP mDevCap;

    public AiotPlaybackCaptureFuc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        ivCapture = findViewById(R.id.img_photo);
        ivLandCapture = findViewById(R.id.img_land_photo);
        vgMonitor = findViewById(R.id.rl_monitor_content);
        ivCapture.setOnClickListener(v -> clickCapture());
        ivLandCapture.setOnClickListener(v -> clickCapture());
    }

    @Override
    protected void initData() {
        super.initData();
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDevCap = devCap;
            }
        });
    }

    /**
     * 点击截图
     */
    protected void clickCapture() {
        // Without a running stream there is no frame to grab, so the click is ignored.
        if (!isPlaying())
            return;

        Context context = mContext;
        // The controller's context must be a FragmentActivity here; any other context type throws
        // ClassCastException at this cast.
        FragmentActivity activity = (FragmentActivity) context;
        //1.判断存储权限
        if (!PermissionUtils.hasStoragePermission(activity)) {
            // When permission is missing, the check below can show a prompt, so main-screen jumps
            // are turned off on both the controller and the activity until the result callback
            // turns them back on.
            setCanJumpMain(false);
            mPlaybackActivity.setCanJumpMainByPause(false);
        }
        PermissionUtils.checkStoragePermission(activity, isGranted -> {
            // Both flags are restored on every result, granted or denied, so a denial does not
            // leave jumps blocked.
            setCanJumpMain(true);
            mPlaybackActivity.setCanJumpMainByPause(true);
            if (isGranted) {
                // Screenshots are written to external storage, so a capture with storage unmounted
                // stops here with a toast.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showToast(R.string.tips_no_sdcard);
                    return;
                }
                startCapture();
            }
        });
    }

    @SuppressLint("CheckResult")
    protected void startCapture() {
        // Each entry of the real monitor map becomes its own inner Observable, and flatMap merges
        // them, so channel saves may finish in any order. Per-item results are ignored and errors
        // are only printed.
        Observable.fromIterable(monitorView.getRealMonitorMap().entrySet())
                .flatMap(Entry -> {
                    //每个 Entry 创建一个独立的 Observable
                    //如果当前 Entry 正是当前显示的通道
                    if (Entry.getKey() == (isObs() ? 1 : 0)) {
                        // Only the displayed channel goes through screenShots, which changes views
                        // and shows a popup, so that work is moved to the main thread.
                        return Observable.just(Entry) // 发送当前事件
                                .observeOn(AndroidSchedulers.mainThread()) //在主线程上执行下一步
                                .doOnNext(Entrys -> {
                                    //在主线程上执行某些操作
                                    Monitor monitor = Entrys.getValue().getMonitor();
                                    Bitmap bitmap = enlargeImageScaleByCap(Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height));
                                    screenShots(mContext, mDid, 0, bitmap, mDeviceInfo.nickName);
                                });
                    } else {//对于其他通道，继续在 IO 线程上执行
                        // The other channels are saved directly with no UI, so subscribeOn runs
                        // their conversion and file write on the IO pool.
                        return Observable.just(Entry) // 发送当前事件
                                .subscribeOn(Schedulers.io()) // 在 IO 线程上执行
                                .doOnNext(Entrys -> {
                                    // 在 IO 线程上执行某些操作
                                    Monitor monitor = Entrys.getValue().getMonitor();
                                    Bitmap bitmap = enlargeImageScaleByCap(Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height));
                                    MediaManager.saveScreenShot(mContext, mDid, Entrys.getKey(), bitmap, mDeviceInfo.nickName);
                                });
                    }
                })
                .subscribe(
                        result -> {
                        },
                        Throwable::printStackTrace, // 处理错误
                        () -> {
                            System.out.println("所有处理完成");
                        } // 所有数据处理完成时调用
                );

    }

    /**
     * Entry is the channel index handed to saveScreenShot; startCapture passes 0 for the displayed
     * channel.
     */
    protected void screenShots(Context context, String did, int Entry, Bitmap bitmap, String nickName) {
        if (MediaManager.saveScreenShot(context, did, Entry, bitmap, nickName)) {
            //截图成功
            ivCapture.setEnabled(false);//防止重复点击
            AiotLiveCapturePopupWindow cw = new AiotLiveCapturePopupWindow(mContext, bitmap);
            cw.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            // Tapping the preview closes it and opens the album through clickImage, which releases
            // playback first.
            cw.setOnViewClickListener(() -> {
                cw.dismiss();
                clickImage();
            });

            SafeDelay.delay(3, () -> {
                ivCapture.setEnabled(true);
            });
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    protected void clickImage() {
        mPlaybackActivity.release();
        Intent it = new Intent(mPlaybackActivity, AlbumActivity.class);
        mPlaybackActivity.startActivity(it);
    }

    protected Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }
    /**
     * 拉大比例
     * @param mBitmap
     * @return
     */
    protected Bitmap enlargeImageScaleByCap(Bitmap mBitmap) {

        // Rescaling applies only when capabilities have arrived and AppUISnapshotSupport is set.
        // The first ResList entry whose source size equals the bitmap size wins. For example, an
        // entry mapping 640x360 to 1280x720 turns a 640x360 frame into 1280x720, while a size with
        // no matching entry is returned unchanged.
        if(mDevCap != null && mDevCap.AppUISnapshotSupport) {
            List<Resolution> resolutionList = mDevCap.ResList;
            if (resolutionList != null) {
                for (Resolution res : resolutionList) {
                    if (res.getSrcWidth() == mBitmap.getWidth()
                            && res.getSrcHeight() == mBitmap.getHeight()) {
                        mBitmap = MediaManager.scaleImage(mBitmap, res.getDstWidth(), res.getDstHeight());
                        break;
                    }

                }
            }
        }

        return mBitmap;
    }
}
