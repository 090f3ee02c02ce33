package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager.LiveDisconnectListener;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import java.util.ArrayList;
import java.util.TimerTask;

// This file shows part of the class LiveOrBackActivity. This part handles the 4G limit dialog,
// the speak and talk listener, and the PTZ touch listener, including their device commands.
// Members used here, declared in other parts:
//   public void speak()
//   public boolean isFullDuplex()
//   public void getDigitalMultiple()
//   private String getPtzSpeedCgi()
//   private void openWhenReLogin()
//   private final boolean checkCurrentItemStatus(int position)
//   private void stopSpeakImage()
//   private void startTalkLand()
//   private void stopTalkLand()
//   public void showToast(int resId)
//   private boolean startCheckPermission()
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, OnClickListener, P2POfflineListener,
        LiveDisconnectListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_or_back;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    /**
     * Only ONE is compared in the speak handler; any other value on a multi-channel device routes
     * talk to speak().
     */
    public enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX,
    }

    public ChannelType channelType;
    private int channelCurSelected = 0;
    private Context mContext;
    public DeviceInfo curDeviceInfo;
    private LiveChooseFragment liveChooseFragment;
    private int iPlayBackChannel;
    private int mLastPosition;
    private long middleTimeLong;
    private String ppcsEndTime;
    private String ppcsStartTime;

    private ArrayList<String> list = new ArrayList<>();
    private SharedPreferences session;

    public boolean fullDuplexCfgMode = false;
    public boolean nvrSpeakIsShow = false;
    private boolean isRecording = false;
    private boolean isSpeakLand = false;
    private boolean isOpenSound;

    private boolean isPtzLeft;
    private boolean isPtzRight;
    private boolean isPtzUp;
    private boolean isPtzDown;
    private boolean isPtzPlus;
    private boolean isPtzReduce;

    /**
     * Handles the talk button by click in full-duplex mode and by press-and-hold otherwise.
     */
    public class SpeakListener implements OnClickListener, OnTouchListener {

        @Override
        public void onClick(View v) {
            // The call flag is read fresh from preferences on every click, keyed by device id plus
            // "_call" and false when unset. onTouch then uses the value left by the last click.
            AIOT_CALL = session.getBoolean(curDeviceInfo.getDid() + "_call", false);
            if (isFullDuplex()) {
                // Talk is on when either the landscape flag or the fragment's speak flag is set. A
                // tap while talking stops it; otherwise the permission check must pass before talk
                // starts.
                if (isSpeakLand || liveChooseFragment.isSpeak) {
                    stopTalkLand();
                    handler.sendEmptyMessageDelayed(404, 4000);
                } else {
                    if (startCheckPermission()) {
                        startTalkLand();
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In full-duplex mode touches are not consumed, so the click handler alone toggles
            // talk.
            if (isFullDuplex()) {
                return false;
            }
            if (v.getId() == R.id.land_iv_speak) {
                if (!startCheckPermission()) {
                    return true;
                }
                // A shared device reached off a Wi-Fi whose name contains "ZWAP" is refused talk
                // when attr3 is empty, the text "null" or negative. With attr3 = 0 neither this
                // check nor the next one applies, so talk goes ahead.
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return true;
                }
                // A positive attr3 on a non-"ZWAP" Wi-Fi grants talk only when the permission list
                // holds "4". For example, attr3 = 3 with list ["1","2"] is refused.
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("4")) {
                        showToast(R.string.permission_no_access);
                        return true;
                    }
                }
                // If the selected channel fails its status check, talk does not start. The
                // long-viewing tip is shown only when is4GClose is set.
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    if (is4GClose)
                        ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                    return true;
                }
                // Talk is refused while recording.
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return true;
                }
                int action = event.getAction();
                // When several channels are on screen and the NVR speak view is not shown, the
                // press goes to speak() instead of opening talk. Only the ONE layout, or a
                // single-channel device, starts talk directly.
                if (nvrSpeakIsShow == false && curDeviceInfo.channelSize > 1 && channelType != ChannelType.ONE) {
                    speak();
                    return false;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    startTalkLand();
                    return false;
                }

            }
            // In half-duplex mode talk lasts only while the button is held. UP or CANCEL ends it
            // whichever view sent the event.
            if (isSpeakLand) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // The speak image is kept only when the device shakes its head, full-duplex
                    // config mode is on and the AIoT call flag is set. If any one of them is
                    // false, the image stops.
                    if ((!curDeviceInfo.isShakingHead || !fullDuplexCfgMode || !AIOT_CALL)) {
                        stopSpeakImage();
                    }
                    stopTalkLand();
                    // Message 404 is posted to the handler 4 seconds after talk stops, the same as
                    // when full-duplex talk stops on a click.
                    handler.sendEmptyMessageDelayed(404, 4000);
                }
            }
            return false;
        }
    }

    /**
     * Sends a PTZ "start" on press and the matching "stop" on release. Portrait direction and zoom
     * buttons pass "500" on start, while landscape zoom and focus buttons pass "100".
     */
    public class PTZListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.rl_ptz_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left",
                                getPtzSpeedCgi(), "500", "start");
                        // The flag set here is named for the opposite direction. The release
                        // branch for isPtzRight sends the matching "left" stop, so a start command
                        // and the flag that stops it must be changed together.
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right",
                                getPtzSpeedCgi(), "500", "start");
                        // Pressing right sets isPtzLeft, whose release branch sends the "right"
                        // stop.
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up",
                                getPtzSpeedCgi(), "500", "start");
                        // Pressing up sets isPtzDown, whose release branch sends the "up" stop.
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down",
                                getPtzSpeedCgi(), "500", "start");
                        // Pressing down sets isPtzUp, whose release branch sends the "down" stop.
                        isPtzUp = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.tv_zoom_in:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LogUtils.large("afptz", "zoomin start");
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzPlus = true;
                        showToast(R.string.zoomin);
                        return true;
                    }
                    break;
                case R.id.iv_plus_foucus:
                case R.id.tv_focus_far:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzPlusFoucus = true;
                        showToast(R.string.focusfar);
                        return true;
                    }
                    break;
                case R.id.iv_reduce:
                case R.id.tv_zoom_out:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzReduce = true;
                        showToast(R.string.zoomout);
                        return true;
                    }
                    break;
                case R.id.iv_reduce_focus:
                case R.id.tv_focus_near:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzReduceFoucus = true;
                        showToast(R.string.focusnear);
                        return true;
                    }
                    break;
                case R.id.land_iv_plus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_plus_foucus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce_focus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;

            }
            // Releasing the button stops the movement that was started on press
            if (isPtzDown) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    LogUtils.large("afptz", "zoomin stop");
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzPlus = false;
                    // On devices with a zoom scale bar, the digital multiple is read again once
                    // zooming stops.
                    if (curDeviceInfo.ZoomScalebar) {
                        getDigitalMultiple();
                    }
                    return true;
                }
            } else if (isPtzReduce) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzReduce = false;
                    if (curDeviceInfo.ZoomScalebar) {
                        getDigitalMultiple();
                    }
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzReduceFoucus = false;
                    return true;
                }
            }
            // Every event is consumed, including moves, so this view keeps the gesture and still
            // receives the UP or CANCEL that sends the stop.
            return true;
        }
    }

    private boolean isPtzPlusFoucus;
    private boolean isPtzReduceFoucus;
    public int selectPlayback;

    private String curPlaybackStream;
    private Handler handler;
    public boolean AIOT_CALL;
    private void setSelectPlayback() {

    }


    private CustomDialogFullScreen _4glimitDialog;

    /**
     * The dialog is built once and reused. Because it cannot be cancelled by touch outside or
     * back, the user must choose one of its two buttons.
     */
    private void show4gLimitDialog() {
        if (_4glimitDialog == null) {
            _4glimitDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle,
                    R.layout.dialog_dev_4g_limit);
            _4glimitDialog.setCanceledOnTouchOutside(false);
            _4glimitDialog.setCancelable(false);
        }
        _4glimitDialog.show();
        TextView _4gBack = (TextView) _4glimitDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView _4gNext = (TextView) _4glimitDialog.findViewById(R.id.dialog_4g_limit_goon);
        // Listeners are set again on every show, replacing the ones from the last show.
        _4gBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All activities in the collector are finished before the dialog is dismissed.
                ActivityCollector.finishAll2();
                _4glimitDialog.dismiss();
            }
        });
        _4gNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _4glimitDialog.dismiss();

                // Position 0 goes through the relogin open path, and nothing below runs for it.
                if (mLastPosition == 0) {
                    openWhenReLogin();
                    return;
                }
                // Playback restarts only when selectPlayback is 1, with the start time taken from
                // middleTimeLong and the same end time. The stored stream is used only if the
                // device supports history streams; otherwise "main" is used.
                if (selectPlayback == 1) {
                    ppcsStartTime = TimeUtils.formatP6SToString(middleTimeLong);
                    if (curDeviceInfo.isHistoryStreamSupport) {
                        DevicesManage.getInstance().playbackStart(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, curPlaybackStream);
                    } else {
                        DevicesManage.getInstance().playbackStart(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, "main");
                    }
                    // With sound on, playAudioClose is called for the playback channel after the
                    // restart.
                    if (isOpenSound) {
                        DevicesManage.getInstance().playAudioClose(curDeviceInfo.getDid(), Integer.toString(iPlayBackChannel), false);
                    }
                }
            }
        });
    }

    protected void showPresetDialog() {

    }

    @Override
    public void updateAVInfo(String did, int channel, int type, int value, String info) {
    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int width, int height, int frameType, int timestamp, int flags) {
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
    }

    private MonitorInfo curSelectedMonitor;
    private String curPassport;

    /**
     * Each run asks the device for cloud upgrade download status using the current passport. The
     * full request line gets " HTTP/1.1" appended, and the third argument is the same prefix
     * without the passport.
     */
    class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            String cmd = "GET /System/CloudUpgradeDownloadStatus?Passport=" + curPassport;
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), cmd + " HTTP/1.1", "GET /System/CloudUpgradeDownloadStatus?Passport=");
        }
    }
    Runnable run;

    public boolean is4GClose;
}
