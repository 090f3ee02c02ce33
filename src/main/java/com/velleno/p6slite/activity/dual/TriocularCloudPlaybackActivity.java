/*
 * Cloud playback screen that shows the device's channels in a three-view layout, built on the dual
 * cloud playback activity by overriding its hooks. initParam fills the shared PlaybackParam from
 * the session and from the layout's first and second monitors, so initPlaybackMonitorLayout has to
 * run before it. initMonitors gives each listed monitor its channel by list index, and regMonitors
 * and unRegMonitors register and unregister each monitor with DevicesManage under that same index.
 * Timestamps from the playback stream reach iavListener, which passes them to the superclass and,
 * for channel 1, to a fake on-screen time label. takePicture turns the monitors' last YUV frames
 * into three bitmaps and saves them on a worker thread.
 */
package com.velleno.p6slite.activity.dual;

import android.graphics.Bitmap;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.PlaybackParam;
import com.velleno.p6slite.activity.dual.view.TriocularCloudPlaybackMonitor;
import com.velleno.p6slite.activity.dual.view.TriocularPlaybackMonitor;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.Calendar;

public class TriocularCloudPlaybackActivity extends DualCloudPlaybackActivity {

    /**
     * Set in initPlaybackMonitorLayout and read by almost every other method here, so using them
     * earlier throws a NullPointerException.
     */
    protected TriocularCloudPlaybackMonitor playbackMonitorlayout;
    /**
     * Last timestamp shown on the fake time label; the label is redrawn only when an incoming
     * value differs from it.
     */
    private long osdSec = 0;

    @Override
    protected void initParam() {
        String account = session.getString("username", "");
        long userId = session.getLong(account + "_userId", -1);
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        // A reused param keeps its monitor list, so the list is cleared first; otherwise the two
        // monitors below would be added again on every call.
        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            playbackParam.monitorList.clear();
        }
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        playbackParam.isObsPlayback = true;
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        // The list order, first then second, becomes channels 0 and 1 in initMonitors and
        // regMonitors.
        playbackParam.monitor = playbackMonitorlayout.getMonitorFirst();
        playbackParam.monitorList.add(playbackMonitorlayout.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitorlayout.getMonitorSecond());

        // start the record range ten minutes ago, but not before the start of the day
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient by default, so a negative minute rolls back into the previous hour:
        // at 09:05 the minute becomes -5 and the result is 08:55.
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE ) - 10);
        playbackParam.startRecordTime = cal.getTimeInMillis();
        // Just after midnight the rollback lands on the previous day (00:04 gives 23:54), which is
        // before startTime, so the range is clamped to the day's start.
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
    }

    @Override
    protected void initPlaybackMonitorLayout() {
        // The view with id playback_monitor in this layout must be a
        // TriocularCloudPlaybackMonitor, or the cast throws.
        playbackMonitorlayout = (TriocularCloudPlaybackMonitor) findViewById(R.id.playback_monitor);
        playbackMonitorlayout.setmDid(did);
        playbackMonitorlayout.setCallback(new TriocularPlaybackMonitor.OnPlaybackMonitorCallback() {
            @Override
            public void onSingleTapUp() {
                landView.showOrHideView();
            }
        });
        // Resetting to 0 after a view switch makes the next nonzero timestamp redraw the label,
        // even if it equals the last one shown.
        playbackMonitorlayout.setmListener(new TriocularCloudPlaybackMonitor.OnSwitchListener() {
            @Override
            public void onSwitch() {
                osdSec = 0;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_triocular_cloud_playback;
    }

    /**
     * Only channel 1 drives the label. The check runs on the listener's thread and only the text
     * update is posted to the UI thread.
     */
    private void handleFakeOsd(int channel, int in_iMsec) {
        if (channel == 1) {
            if (osdSec != in_iMsec) {
                osdSec = in_iMsec;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value is treated as seconds. Casting to long before multiplying by
                        // 1000 avoids int overflow: 1,700,000,000 × 1000 does not fit in an int.
                        String time = TimeUtils.long2String((long) in_iMsec * 1000);
                        playbackMonitorlayout.setFakerOSD(time);
                    }
                });
            }
        }
    }

    @Override
    protected void takePicture() {
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    // Frame conversion and file saving run off the UI thread. The toast is raised
                    // from this worker thread.
                    new Thread(() -> {
                        Bitmap bitmap1 = null;
                        Bitmap bitmap2 = null;
                        Bitmap bitmap3 = null;
                        // The channel of the primary monitor picks which view supplies the full
                        // image. On channel 0 the large monitor is used whole, the right half of
                        // the small one is the second image, and the left half of the small faker
                        // is the third. Otherwise the roles of large and small are swapped.
                        if (playbackParam.monitor.getMchannel() == 0) {
                            bitmap1 = getBitmapFromMonitor(playbackMonitorlayout.mMonitorLarge);
                            Bitmap smallBitmap = getBitmapFromMonitor(playbackMonitorlayout.mMonitorSmall);
                            // If either base frame cannot be converted, nothing is saved and no
                            // toast is shown.
                            if (bitmap1 == null || smallBitmap == null)
                                return;
                            bitmap2 = BitmapUtils.clipRightBitmap(smallBitmap);
                            bitmap3 = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(playbackMonitorlayout.mMonitorSmallFaker));
                        } else {
                            bitmap1 = getBitmapFromMonitor(playbackMonitorlayout.mMonitorSmall);
                            Bitmap largeBitmap = getBitmapFromMonitor(playbackMonitorlayout.mMonitorLarge);
                            if (bitmap1 == null || largeBitmap == null)
                                return;
                            bitmap2 = BitmapUtils.clipRightBitmap(largeBitmap);
                            bitmap3 = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(playbackMonitorlayout.mMonitorLargeFaker));
                        }
                        // Each file is tagged with the channel of its source view. The third image
                        // uses that view's channel plus one.
                        if (playbackParam.monitor.getMchannel() == 0) {
                            MediaManager.saveScreenShot(mContext, did, playbackMonitorlayout.mMonitorLarge.getMchannel(), bitmap1, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, playbackMonitorlayout.mMonitorSmall.getMchannel(), bitmap2, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, playbackMonitorlayout.mMonitorSmallFaker.getMchannel() + 1, bitmap3, playbackParam.deviceInfo.getNickName());
                        } else {
                            MediaManager.saveScreenShot(mContext, did, playbackMonitorlayout.mMonitorSmall.getMchannel(), bitmap1, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, playbackMonitorlayout.mMonitorLarge.getMchannel(), bitmap2, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, playbackMonitorlayout.mMonitorLarge.getMchannel() + 1, bitmap3, playbackParam.deviceInfo.getNickName());
                        }
                        showToast(R.string.tips_snapshot_ok);
                    }).start();

                }
            }
        });
    }

    @Override
    protected void monitorLayoutPortrait() {
        playbackMonitorlayout.portrait();
    }

    @Override
    protected void monitorLayoutLand() {
        playbackMonitorlayout.landscape();
    }

    @Override
    protected void initMonitors() {
        // The channel equals the list index, so the first monitor gets 0 and the second gets 1.
        for (int i = 0;i < playbackParam.monitorList.size();i++) {
            Monitor monitor = playbackParam.monitorList.get(i);
            monitor.setDID(playbackParam.deviceInfo.getDid());
            monitor.setMchannel(i);
        }
    }

    @Override
    protected void regMonitors() {
        // Returns early with a null param, a null list or an empty list, leaving the faker view
        // untouched.
        if (playbackParam == null || playbackParam.monitorList == null || playbackParam.monitorList.isEmpty())
            return;
        for (int i = 0;i < playbackParam.monitorList.size();i++) {
            Monitor monitor = playbackParam.monitorList.get(i);
            // The index passed here must match the channel set in initMonitors and the one used in
            // unRegMonitors.
            DevicesManage.getInstance().multiReg(playbackParam.did, i, monitor);
        }
        // After registration the faker view is set up and its label is shown blank until the first
        // timestamp arrives.
        playbackMonitorlayout.initSmallFaker();
        playbackMonitorlayout.setFakerOSDVisibility(true);
        playbackMonitorlayout.setFakerOSD("");
    }

    @Override
    protected void unRegMonitors() {
        for (int i = 0;i < playbackParam.monitorList.size();i++) {
            Monitor monitor = playbackParam.monitorList.get(i);
            DevicesManage.getInstance().multiUnReg(playbackParam.did, i, monitor);
        }
    }

    /**
     * Builds the image from the monitor's most recently stored YUV buffer and its current width
     * and height.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    @Override
    protected void clearFakeMonitor() {
        // The small faker is unregistered under channel id 10003, not under a list index. Clearing
        // it also hides its label and makes the layout visible again, undoing handleNoData.
        DevicesManage.getInstance().multiUnReg(playbackParam.did, 10003, playbackMonitorlayout.mMonitorSmallFaker);
        playbackMonitorlayout.mMonitorSmallFaker.clearDrawByBitmap();
        playbackMonitorlayout.setFakerOSDVisibility(false);
        playbackMonitorlayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleNoData() {
        // Hides the whole monitor layout; clearFakeMonitor is the step that shows it again.
        playbackMonitorlayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handed to playback through playbackParam.iavListener in initParam. Only the timestamp
     * callback does anything; the frame callbacks are empty.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateMoreDataAVInfo(String did, int chanel, byte[] frame, int width, int height, int isKeyFrame, int frameRate, int encodeType, int frameLen) {

        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte filetype) {
            // The superclass handles the timestamp first, and the fake label is updated after it.
            handlerHpdateMoreDataAVInfoDate(channel, in_iMsec);
            handleFakeOsd(channel, in_iMsec);
        }

        @Override
        public void updateMoreVFrame(String did, int chanel, Bitmap frame) {

        }

        @Override
        public void updateMoreYUVFrame(String did, int chanel, byte[] data, int width, int height, int yuvFormat, String timestamp) {

        }

        @Override
        public void updateAVInfo(String did, int chanel, int width, int height, String bitByte) {

        }
    };

}
