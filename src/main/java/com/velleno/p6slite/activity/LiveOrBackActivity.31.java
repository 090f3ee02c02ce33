package com.velleno.p6slite.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ToastUtil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimerTask;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener,
        P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    public DeviceInfo curDeviceInfo; //当前显示的设备
    Object obj;
    private MonitorView monitorView;
//==========================================================================

    private LiveChooseFragment liveChooseFragment;
    private MonitorInfo curSelectedMonitor;// 当前选中的播放窗口
    private Context mContext;

    private BaseLandSpaceViewControl landSpaceViewControl;

//==========================YUV质量和码率==================================
    private int channelCurSelected = 0;
    /**
     * Permission codes checked before talking; hold-to-talk needs "4".
     */
    private ArrayList<String> list = new ArrayList<String>();
    private ArrayList<MonitorInfo> playDevices;
    private boolean isRecording = false;
    private String quality_smooth, quality_hd, quality_distinct;
    //码率
    private StringBuilder nickName;
    private int curNicknameLegth;//当前播放窗口状态字符串长度
    private float codeRateUpdateTime;//码率更新时间
    private Map<Integer, String> historyCodeRateMap;//码率历史值
    private Handler handler;
    private Message message;

    private TextView tv_intercom_hold_talk; //按住说话
    private RelativeLayout rl_playview_talk_btn;//录音对讲
    private AnimationDrawable animationDrawable1;
    private AnimationDrawable animationDrawable2;

    Runnable run;

    class NvrSpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //按住说话
            if (v.getId() == R.id.rl_playview_talk_btn && MotionEvent.ACTION_DOWN == event.getAction()) {

                    //设备为我分享的，ZWAP情况下播放不用判断权限
                    if (!(curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                            && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0))) {
                        // A positive attr3 off the ZWAP network means limited rights: talking is
                        // allowed only when list holds "4", otherwise the press is refused.
                        if (!(!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                                || list.contains("4")) {
                        } else {
                            showToast(R.string.permission_no_access);
                            return false;
                        }
                    } else {
                        // Reached for a shared device off ZWAP whose attr3 is empty, the text
                        // "null" or negative, so it has no talk right.
                        showToast(R.string.permission_no_access);
                        return false;
                    }

                    // Talking needs the selected channel to be in a usable state; on a closed 4G
                    // stream an extra tip explains why.
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        if (is4GClose) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                        }
                        return false;
                    }
                    // Talking and recording never run together; the press is refused while
                    // recording.
                    if (isRecording) {
                        showToast(R.string.record_ing);
                        return false;
                    }
                    //按住说话时，不播放远程扬声器
                    DevicesManage.getInstance().remoteSpeakNotPlay(true);

                    // isSpeak is set only after "start" is sent, and it is the flag that lets the
                    // release branch send "stop".
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                    liveChooseFragment.isSpeak = true;
                    tv_intercom_hold_talk.setText(getResources().getString(R.string.intercom_release_to_listen));
                    animationDrawable1.start();
                    animationDrawable2.start();
            } else if (liveChooseFragment.isSpeak) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        liveChooseFragment.isSpeak = false;
                        tv_intercom_hold_talk.setText(getResources().getString(R.string.intercom_hold_talk));
                        animationDrawable1.stop();
                        animationDrawable2.stop();
                        // Rewind both animations to frame 0 so the button shows its idle frame,
                        // not wherever the animation stopped.
                        animationDrawable1.selectDrawable(0);
                        animationDrawable2.selectDrawable(0);

                        // Turn remote speaker playback back on only after "stop", the reverse
                        // order of the press.
                        DevicesManage.getInstance().remoteSpeakNotPlay(false);
                        break;
                    }
                }
            }
            // Returning false lets the view's own touch handling run as well.
            return false;
        }


        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Landscape twin of NvrSpeakListener with the same permission and state rules; only the views
     * it updates differ.
     */
    class NvrSpeakListenerLand implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //按住说话
            if (v.getId() == R.id.rl_playview_talk_btn_land && MotionEvent.ACTION_DOWN == event.getAction()) {

                    //设备为我分享的，ZWAP情况下播放不用判断权限
                    if (!(curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                            && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0))) {
                        if (!(!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                                || list.contains("4")) {
                        } else {
                            showToast(R.string.permission_no_access);
                            return false;
                        }
                    } else {
                        showToast(R.string.permission_no_access);
                        return false;
                    }

                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        if (is4GClose) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                        }
                        return false;
                    }
                    if (isRecording) {
                        showToast(R.string.record_ing);
                        return false;
                    }
                    //按住说话时，不播放远程扬声器
                    DevicesManage.getInstance().remoteSpeakNotPlay(true);

                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                    liveChooseFragment.isSpeak = true;

                    landSpaceViewControl.setText(R.id.tv_intercom_hold_talk_land,
                            getResources().getString(R.string.intercom_release_to_listen));
                    landSpaceViewControl.startAnimationDrawable1();
                    landSpaceViewControl.startAnimationDrawable2();
            } else if (liveChooseFragment.isSpeak) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        liveChooseFragment.isSpeak = false;

                        landSpaceViewControl.setText(R.id.tv_intercom_hold_talk_land,
                                getResources().getString(R.string.intercom_hold_talk));
                        landSpaceViewControl.stopAnimationDrawable1();
                        landSpaceViewControl.stopAnimationDrawable2();

                        DevicesManage.getInstance().remoteSpeakNotPlay(false);
                        break;
                    }
                }
            }
            return false;
        }


        @Override
        public void onClick(View v) {
        }

    }

    public enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    /**
     * Runs on the timer thread, not the UI thread.
     */
    class DevStatusTimerTask extends TimerTask {

        @Override
        public void run() {
            DIDUtils.refreshDeviceStatus(curDeviceInfo.getDid());
        }

    }

    /**
     * 码率定时更新
     *
     */
    class CodeRateTimerTask extends TimerTask {

        @Override
        public void run() {
            MonitorInfo info;
            int position;
            // Any code that changes playDevices must lock the same list object, or this loop can
            // read it mid-change.
            synchronized (playDevices) {
                for (int i = 0; i < playDevices.size(); i++) {
                    info = playDevices.get(i);
                    if (info.isOffLine) {
                        continue;
                    }
                    // Cut the label back to the device-name part so suffixes from the previous
                    // window or tick do not pile up.
                    nickName.setLength(curNicknameLegth);

                    //多通道要显示通道
                    if (info.getChannelSize() > 1) {
                        // Channels are shown 1-based: channel 0 becomes "-1".
                        nickName.append("-").append(info.getChannel() + 1);
                    }

                    int quality = info.getQuality();
                    // Qualities 0, 4 and 5 show the smooth label, except on nvr or hvr devices,
                    // which show the distinct label; 1 to 3 show distinct; any other value shows
                    // hd.
                    if (quality == 5 || quality == 4 || quality == 0)
                    {
                        if (curDeviceInfo != null && curDeviceInfo.getDtype() != null
                                && ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype())
                                || "hvr".equalsIgnoreCase(curDeviceInfo.getDtype()))) {
                            nickName.append("-").append(quality_distinct);
                        } else {
                            nickName.append("-").append(quality_smooth);
                        }
                    } else if (quality == 3 || quality == 1 || quality == 2) {
                        nickName.append("-").append(quality_distinct);
                    } else {
                        nickName.append("-").append(quality_hd);
                    }

                    //获取码率
                    if (info.getChannel() == getCurChannnel()) {

                        //每满10秒重新获取码率，否则显示历史值
                        if (codeRateUpdateTime >= 10) {
                            int codeRate = DevicesManage.getInstance().getCodeRateByChannel(info.getDid(), info.getChannel());
                            //码率换算
                            String showCodeRate;
                            // Rates below 1024 Kbps are shown as-is; larger ones are divided by
                            // 1024, e.g. 1536 gives "1.50Mbps".
                            if (codeRate < 1024) {
                                showCodeRate = codeRate + "Kbps";
                                nickName.append("-").append(showCodeRate);
                            } else {
                                DecimalFormat df = new DecimalFormat("######0.00");
                                double d = (double) codeRate / 1024;
                                showCodeRate = df.format(d) + "Mbps";
                                nickName.append("-").append(showCodeRate);
                            }
                            // Cached per channel so ticks between refreshes can show the last
                            // value.
                            historyCodeRateMap.put(getCurChannnel(), showCodeRate);
                            codeRateUpdateTime = 0;
                        } else {
                            codeRateUpdateTime += 1.5;
                            String curCodeRate = historyCodeRateMap.get(getCurChannnel());
                            // Before the first refresh of a channel there is no cached value and
                            // no rate is appended.
                            if (curCodeRate != null) {
                                nickName.append("-").append(curCodeRate);
                            }
                        }
                    }

                    position = info.getPosition();
                    // A new Message is obtained for each send, since a Message already handed to
                    // the handler must not be reused.
                    message = Message.obtain();
                    message.what = 180;
                    message.arg1 = position;
                    message.obj = nickName.toString();
                    handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                    info.monitor.NotDataTime++;
                    int interval = info.monitor.NotDataTime;

                    // 0 matches View.VISIBLE; 190 is posted only for a visible window that has
                    // already received frames.
                    if (monitorView.getViewVisibility(16000, position) == 0) {
                        if (info.monitor.m_yuvDatas != null) {

                            message = Message.obtain();
                            message.what = 190;
                            message.arg1 = position;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }
                    }

                }
            }
        }

    }

    public boolean is4GClose;
}
