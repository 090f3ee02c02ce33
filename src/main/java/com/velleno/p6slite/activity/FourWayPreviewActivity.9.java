package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ToastUtil;
import java.util.ArrayList;
import java.util.TimerTask;

// Multi-channel live preview: talk button, pan-tilt-zoom touch handling and
// the timer task that refreshes the status text of each playing device.
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener {
    /**
     * These are the what codes of messages posted to handler and must stay distinct from each
     * other.
     */
    private static final int FULL = 190;
    private static final int CODERATE = 180;
    private static final int REFRESH_PLAY_ERROR = 170;

    private boolean isSpeakLand = false;

    private MonitorView monitorView;

    private boolean isSupportAudio = false;

    private ArrayList<MonitorInfo> playDevices;
    private Handler handler;
    private StringBuilder nickName;
    private Message message;

    private MonitorInfo curSelectedMonitor;
    /**
     * Channel 0 is selected until the user picks another, and the talk checks run against this
     * index.
     */
    private int channelCurSelected = 0;
    private boolean isRecording = false;

    private SharedPreferences session;

    private boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown;
    private boolean isPtzPlus, isPtzReduce, isPtzPlusFoucus, isPtzReduceFoucus;
    private int curNicknameLegth;  //当前设备的昵称长度
    private int ptzSpeedCgi;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Everything this activity loads from resources comes from the context returned by
        // LocalManageUtil.setLocal, not from the raw base context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private void changeAudioStatus(boolean show) {
    }

    private void changePtzStatus(boolean show) {
    }

    private void changeQualityStatus(boolean show) {
    }

    private void changeRecordStatus(boolean show) {
    }

    private void controlPlay() {
    }

    private void controlSound() {
    }

    private void cutMonitorByInitMode(int channel) {
    }

    private void initTimePickerData(View view) {
    }

    private void ptzControl(int type) {
    }

    private void ptzControlLand(int type) {
    }

    private void resetImageQuality(int quality) {
    }

    private void resetIrcutTv(int mode) {
    }

    private void showPtz(boolean show) {
    }

    private void singleRecording() {
    }

    private void switchItem(int position) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_way_preview;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void updateAVInfo(String did, int monitorIndex, int type, int value, String voice) {
    }

    @Override
    public void updateMoreVFrame(String did, int monitorIndex, Bitmap avFrame) {
    }

    @Override
    public void updateMoreDataAVInfo(String did, int monitor, byte[] buf, int len, int W, int H, int type, int time, int frameCount) {
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvDatas, int width, int height, int codeRate, String key) {
    }

    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.land_iv_speak) {
                // If the channel fails the status check, or a recording is running, the touch is
                // consumed and talk does not start.
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return true;
                }

                if (isRecording) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                    return true;
                }

                // When the device supports audio, the live audio of the selected channel is closed
                // while talking and reopened on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isSupportAudio) {
                        DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    }

                    DevicesManage.getInstance().startTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                    isSpeakLand = true;
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.start_talk).toString());
                    startSpeakImage();
                    // Returning false leaves the event to the view's own handling, so its click
                    // processing still runs.
                    return false;
                }
            }

            // This stop branch runs for any view once talk has started. CANCEL ends talk just like
            // UP does, so isSpeakLand never stays set after the gesture ends.
            if (isSpeakLand) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopSpeakImage();
                    DevicesManage.getInstance().stopTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    isSpeakLand = false;
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.stop_talk).toString());

                    if (isSupportAudio) {
                        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    }
                }
            }
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1002:
                // The flag is cleared before finishing, so the jump to file management fires only
                // once. commit writes synchronously, so the cleared value is stored before the
                // broadcast goes out.
                boolean isFileManagement = session.getBoolean("jump_to_file_management", false);

                if (isFileManagement) {
                    session.edit().putBoolean("jump_to_file_management", false).commit();
                    finish();
                    Intent intent = new Intent();
                    intent.setAction("GET_FILE_FRAGMENT");
                    // finish() only schedules teardown, so the broadcast still goes out from this
                    // activity.
                    MyApplication.app.sendBroadcast(intent);
                } else {
                    // When the result is not a file-management jump, the playback jump flag is
                    // cleared instead, so it does not carry into later screens.
                    session.edit().putBoolean("remote_jump_playback", false).commit();
                }
                break;
            default:
                break;
        }
    }

    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (view.getId()) {
                case R.id.land_iv_reduce:
                case R.id.iv_reduce:
                    // Returning true on DOWN keeps this view as the touch target, so its later UP
                    // or CANCEL reaches the stop branches below.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout", "10", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce_focus:
                case R.id.iv_reduce_focus:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near", "10", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_plus_foucus:
                case R.id.iv_plus_foucus:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far", "10", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.land_iv_plus:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin", "10", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                // Each pan button raises the flag named for the opposite direction (up sets
                // isPtzDown, right sets isPtzLeft). Each flag's release branch below stops the
                // direction that was started, so a flag and its stop command must be changed
                // together.
                case R.id.iv_ptz_up:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // A ptzSpeedCgi of 0 falls back to the saved "ptz_speed", or 9 if none was
                        // saved. For example, 0 with nothing saved sends "9", while 5 sends "5".
                        // Pan moves always pass "500"; zoom and focus pass a fixed "10" and "100".
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_down:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzUp = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_left:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_right:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
            }

            // Only the first raised flag in this chain is stopped on each UP or CANCEL, so two
            // overlapping presses need two releases to stop both moves. CANCEL is handled like UP,
            // so a gesture taken over by a parent view still sends stop.
            if (isPtzDown) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin", "10", "100", "stop");
                    isPtzPlus = false;
                    return true;
                }
            } else if (isPtzReduce) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout", "10", "100", "stop");
                    isPtzReduce = false;
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far", "10", "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near", "10", "100", "stop");
                    isPtzReduceFoucus = false;
                    return true;
                }
            }
            // Every event is consumed, including events from views that match no case.
            return true;
        }
    }

    // Posts each online device's label with its bitrate, and flags streams that stopped delivering data.
    class CodeRateTimerTask extends TimerTask {
        @Override
        public void run() {
            // The task runs on the timer thread, so labels and state changes are posted to handler
            // instead of touching views. Any code that changes playDevices must lock the same
            // object, or this loop can hit a ConcurrentModificationException.
            synchronized (playDevices) {
                int position;

                for (MonitorInfo info : playDevices) {
                    // Offline devices are skipped entirely, so they get no label and their counter
                    // does not grow.
                    if (!info.isOffLine) {
                        // The shared builder is cut back to its first curNicknameLegth characters
                        // on each pass. This keeps that prefix and drops the previous device's
                        // text. For example, with a prefix length of 0, nickname "Cam", mchannel 0
                        // and codeRate 512, the label is "Cam-1-512Kb/s".
                        nickName.setLength(curNicknameLegth);
                        if (!TextUtils.isEmpty(info.getNickName())) {
                            nickName.append(info.getNickName());
                        }
                        nickName.append("-").append(info.monitor.mchannel + 1).append("-").append(info.monitor.codeRate).append("Kb/s");
                        position = info.getPosition();
                        message = Message.obtain();
                        message.what = CODERATE;
                        message.arg1 = position;
                        // toString copies the text, so the next truncation does not alter a label
                        // already posted.
                        message.obj = nickName.toString();
                        // A target time of uptimeMillis() queues the message for immediate
                        // delivery, behind messages already due.
                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                        // The counter grows by one per tick. Once it passes 20 (the 21st tick
                        // without a reset), REFRESH_PLAY_ERROR is posted on every tick until the
                        // counter drops back.
                        info.monitor.NotDataTime++;
                        if (info.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = REFRESH_PLAY_ERROR;
                            message.arg1 = position;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }

                        // FULL is posted only when the view at this position is visible and YUV
                        // data has arrived for the device.
                        if (monitorView.getViewVisibility(16000, position) == View.VISIBLE) {
                            if (info.monitor.m_yuvDatas != null) {
                                message = Message.obtain();
                                message.what = FULL;
                                message.arg1 = position;
                                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                            }
                        }
                    }
                }
            }
        }
    }

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private void modeChange(ChannelType mode) {
    }

}
