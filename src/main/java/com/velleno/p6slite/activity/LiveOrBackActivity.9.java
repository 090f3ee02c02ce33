package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.marquee.MarqueeController;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.helper.MobileTrafficTips;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.ptz.BasePTZBean;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.view.PageIndicatorsView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    /**
     * Picture grid sizes: 1, 4, 9 and 16 channels per page, as used for paging.
     */
    public enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private MonitorView monitorView;
    private PageIndicatorsView indicatorsView;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();

    private int channelCurSelected = 0;
    private int channelOldSelected = 0;
    private int mLastPosition;
    private int channelTotal = 4;

    public ChannelType channelType;
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Keyed by channel number, as returned by getCurChannnel().
     */
    HashMap<Integer, DEV_CAP> map = new HashMap<Integer, DEV_CAP>();//所有通道

    public DeviceInfo curDeviceInfo;
    private MonitorInfo curSelectedMonitor;

    private Context mContext;
    protected Handler mCmdHandler;

    private PTZPopupWindow ptzDialog;
    private MobileTrafficTips mMobileTrafficTips;
    private boolean isShowMarquee;

    private boolean isChannelChange = false;
    private boolean isRecording = false;
    private boolean isPlayAudio = false;
    private boolean startTalkByChannel = false;
    public boolean nvrSpeakIsShow = false;
    private boolean fullScreen = false;
    private float codeRateUpdateTime;
    private boolean tag;
    private PTZBean ptzBean;
    private PTZDevCap ptzDevCap;
    private GestureDetector gestureDetector;//电子放大缩小
    float magnify;

    private boolean isPsmState;

    public LinearLayout ll_speak_nvr;

    private BaseLandSpaceViewControl landSpaceViewControl;

    private ArrayList<MonitorInfo> playDevices;

    /**
     * The grid mode used for paging and for returning from single view.
     */
    private ChannelType isInitMode;

    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;

    private TextView tv_voice_light_time;
    private ImageView voice_light_iv;

    private Handler handler;
    private Runnable runnable;
    private DEV_CAP cap;

    private void modeChange(ChannelType mode) {
        if (mode == ChannelType.ONE) {
            if (isPlayAudio) {
                DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
            } else {
                DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            }
            // 单画面下停止多通道对讲
            if (startTalkByChannel && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = false;
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            }
            if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                // Single mode on a multi-channel device requests quality 6; multi mode below
                // requests 2.
                setImageQuality(6, false);
            }
        } else {
            // 多画面下恢复多通道对讲
            if (!startTalkByChannel && nvrSpeakIsShow && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = true;
                DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                if (curDeviceInfo.AppNoAEC) {
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(),
                            curDeviceInfo.getChannelSize(), true, false);
                } else {
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(),
                            curDeviceInfo.getChannelSize(), true);
                }
            }
            // While the NVR speak bar is shown, audio decode is closed; otherwise it follows
            // isPlayAudio.
            if (isPlayAudio) {
                if (nvrSpeakIsShow) {
                    DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                } else {
                    DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                }
            }
            if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                setImageQuality(2, false);
            }
        }

        if (landSpaceViewControl != null) {
            landSpaceViewControl.modeChange(mode);
        }

        // Single mode resets nvrSpeakIsShow and hides the speak bar in whichever orientation is
        // active.
        if (mode == ChannelType.ONE) {
            nvrSpeakIsShow = false;
            landSpaceViewControl.setImageResource(R.id.land_iv_speak, R.drawable.hp_duijiang);
            if (!isScreenOriatationPortrait(this)) {
                landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
            } else {
                ll_speak_nvr.setVisibility(View.GONE);
            }
        } else if (mode == ChannelType.FOUR || mode == ChannelType.NINE || mode == ChannelType.HEX) {
            landSpaceViewControl.setImageResource(R.id.land_iv_speak, R.drawable.nvr_duijiang);
        }
    }

    private void touchOperateListener(List<Monitor> views) {
        for (final Monitor view : views) {
            // With ZoomScalebar on and mLastPosition 0, the zoom label is turned off; support_zoom
            // is always turned off.
            if (curDeviceInfo != null)
                if (curDeviceInfo.ZoomScalebar && mLastPosition == 0) {
                    view.support_zoom_temp = false;
                }
            view.support_zoom = false;
            view.setZoomChangedListener(new Monitor.OnZoomChangedListener() {
                @Override
                public void onZoomChanged() {
                    if (view.support_zoom_temp) {
                        DecimalFormat format = new DecimalFormat("0.0");
                        magnify = curSelectedMonitor.monitor.glRenderer.m_rate;
                        // The zoom label is 1 + m_rate/4, shown with one decimal; for example,
                        // m_rate 2.0 shows "1.5x".
                        float f = curSelectedMonitor.monitor.glRenderer.m_rate / 4.0f;
                        if (ptzDialog != null) {
                            float zoom = 1.0f + f;
                            ptzDialog.setData(new BasePTZBean(format.format(zoom) + "x"));
                        }
                    }
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While recording, touches are consumed and the selected channel does not
                    // change.
                    if (isRecording) {
                        showToast(R.string.record_ing);
                        return true;
                    }
                    channelOldSelected = channelCurSelected;
                    // Monitor views carry ids starting at 14000, so the id minus 14000 is the
                    // channel index; for example, id 14003 selects channel 3.
                    channelCurSelected = v.getId() - 14000;
                    codeRateUpdateTime = 10.0f;
                    // isChannelChange is only ever set to true here.
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }

                    // Guards against an empty list before indexing it.
                    if (devices.size() > 0) {
                        curSelectedMonitor = devices.get(channelCurSelected);
                    }

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    private void closeByDoubleTap() {

        // Clamps the selection into totalDevices: 0 when the list is empty, otherwise at most the
        // last index.
        if (totalDevices.size() == 0)
            channelCurSelected = 0;
        else if (channelCurSelected >= totalDevices.size())
            channelCurSelected = totalDevices.size() - 1;

        codeRateUpdateTime = 10.0f;

        curSelectedMonitor = devices.get(channelCurSelected);

        nextDecices.clear();

        if (!devices.get(channelCurSelected).getDid().equals("")) {
            nextDecices.add(devices.get(channelCurSelected));
        }

        openLists.clear();
        closeLists.clear();

        // Every stream playing now that is not the kept channel is closed, then dropped from
        // playDevices so it matches the open streams.
        for (MonitorInfo info : playDevices) {
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }

        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        // Remaining streams that went offline are restarted instead of being left stopped.
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
    }

    private void openByDoubleTap(ChannelType curIsInitMode) {
        // Channels per page by grid mode: NINE gives 9, HEX gives 16, and FOUR or any other mode
        // gives 4.
        int channelTotalByHomePage = ChannelType.FOUR != curIsInitMode ? (ChannelType.NINE == curIsInitMode ? 9 : ChannelType.HEX == curIsInitMode ? 16 : 4) : 4;

        if (totalDevices.size() == 0)
            channelCurSelected = 0;
        else if (channelCurSelected >= totalDevices.size())
            channelCurSelected = totalDevices.size() - 1;

        codeRateUpdateTime = 10.0f;

        curSelectedMonitor = devices.get(channelCurSelected);

        // Finds the page that holds the selected channel. For example, in HEX mode with channel 20
        // selected, temp is 1, the page starts at 16 and ends at the smaller of 32 and
        // devices.size(); with 25 devices that covers channels 16 to 24.
        int temp = channelCurSelected / channelTotalByHomePage;

        int totalSize = devices.size();

        int totalOne = (temp + 1) * channelTotalByHomePage;
        int channelTotalByReal;
        if (totalSize <= totalOne) {
            channelTotalByReal = totalSize;
        } else {
            channelTotalByReal = totalOne;
        }

        int channelStartByReal = temp * channelTotalByHomePage;

        nextDecices.clear();
        for (int i = channelStartByReal; i < channelTotalByReal; i++) {
            if (!devices.get(i).getDid().equals(""))
                nextDecices.add(devices.get(i));
        }

        openLists.clear();
        closeLists.clear();

        // Only channels on the page that are not already playing and are flagged openStream are
        // started. playDevices is extended after the start.
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info) && info.openStream) {
                openLists.add(info);
            }
        }

        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
    }

    private void updateMoniorParams() {
        LinearLayout monitorLayout;
        int curSelectedIndexInnerGroup = 0;
        if (isInitMode == ChannelType.NINE) {
            curSelectedIndexInnerGroup = channelCurSelected / 9;
        } else if (isInitMode == ChannelType.HEX) {
            curSelectedIndexInnerGroup = channelCurSelected / 16;
        } else if (isInitMode == ChannelType.FOUR) {
            curSelectedIndexInnerGroup = channelCurSelected / 4;
        } else {
            curSelectedIndexInnerGroup = channelCurSelected;
        }
        // Each page group's layout has the id 11000 plus its group index. In single mode that
        // index is the channel itself.
        monitorLayout = (LinearLayout) findViewById(11000 + curSelectedIndexInnerGroup);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) monitorLayout.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //获取屏幕宽高
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The height is 3/4 of the shorter screen side, so the result is the same in either
        // orientation. For example, 1080x2340 gives 810. A width of -1 is MATCH_PARENT.
        int videoScreenHeight = (screenHeight > screenWidth ? screenWidth : screenHeight);
        layoutParams.height = videoScreenHeight * 3 / 4;
        layoutParams.width = -1;
        monitorLayout.setLayoutParams(layoutParams);
    }


    private void showVoiceLight(boolean isChannelChange) {
        if (tv_voice_light_time.getVisibility() == View.VISIBLE) {
            // After a channel change with the countdown showing, the alarm output on the old
            // channel is turned off, the timer is cancelled and the icon is reset.
            if (isChannelChange) {
                final int curChannnel = getChannnelByPosition(channelOldSelected);
                DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" +
                        PutXMLString.getTransferXML(curChannnel, "Put", "/System/1/RemoteAlarmoutControl/off", ""), "");
                handler.removeCallbacks(runnable);
                voice_light_iv.setSelected(false);
                voice_light_iv.setBackground(getResources().getDrawable(R.drawable.dev_alarm_off));
                tv_voice_light_time.setVisibility(View.GONE);
            }
        }
        int curChannnel = getCurChannnel();
        // Single-channel devices pass null, which makes showVoiceLight fall back to this.cap.
        if (curDeviceInfo.getChannelSize() == 1) {
            showVoiceLight(null, curChannnel);
        } else {
            if (map.containsKey(curChannnel)) {
                showVoiceLight(map.get(curChannnel), curChannnel);
            } else {
                // A channel with no entry in map hides the icon, except in full screen.
                if (!fullScreen) {
                    voice_light_iv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showVoiceLight(DEV_CAP cap, int curChannel) {
        // A null cap falls back to the field. If both are null, nothing is queried.
        if (cap == null) {
            cap = this.cap;
        }
        if (cap != null) {
            // 有声光报警
            if ("true".equals(cap.AudioAlarm)) {
                if (cap.oneClickAlarmTrigger) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" +
                            PutXMLString.getTransferXML(curChannel, "Get", "/System/AlarmoutState", ""), "");
                    // 全屏的时候隐藏声光图标
                    if (!fullScreen && !cap.AIOTConfigV1) {
                        // The icon is hidden in full screen and for AIOTConfigV1 devices.
                        voice_light_iv.setVisibility(View.VISIBLE);
                    } else {
                        voice_light_iv.setVisibility(View.GONE);
                    }
                } else {
                    if (!fullScreen) {
                        voice_light_iv.setVisibility(View.GONE);
                    }
                    return;
                }
                DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" +
                        PutXMLString.getTransferXML(curChannel, "Get", "/Alarm/1/VoiceLightState", ""), "");
            }
        }
    }


    private void reQueryQuality() {
        // Quality is only re-read for a channel that is playing.
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }


    /**
     * 显示跑马灯
     */
    private void showMarquee() {
        // One-shot flag: it is cleared before the marquee starts, so it shows once until the flag
        // is set again.
        if (isShowMarquee) {
            isShowMarquee = false;
            MarqueeController marqueeController = new MarqueeController(mContext,
                    (ViewGroup) findViewById(R.id.rl_marquee), curDeviceInfo.getDid(), mCmdHandler);
            marqueeController.setListener(new MarqueeController.OnMarqueeListener() {
                @Override
                public void onMarqueeShow() {
                    if (mMobileTrafficTips != null) {
                        // The mobile traffic tips are dismissed when the marquee appears.
                        mMobileTrafficTips.destroyByActivity();
                    }
                }

                @Override
                public void onMarqueeClick() {
                    Intent intent = new Intent(LiveOrBackActivity.this, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did", curDeviceInfo.getDid());
                    intent.putExtra("OBS_TYPE", 0);
                    // Request code 999 identifies this result in onActivityResult.
                    startActivityForResult(intent, 999);
                }
            });
            marqueeController.start();
        }
    }

    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        // While digital zoom is active (m_rate not 0), a fling is consumed with no channel switch
        // or PTZ move.
        if (curSelectedMonitor.monitor.glRenderer.m_rate != 0) {
            return true;
        }
        if (curSelectedMonitor.isOutStream) {
            return true;
        }
        tag = true;
        hideOrShowLandscape();
        float distanceX = e2.getX() - e1.getX();
        if (curSelectedMonitor.monitor.isPTZCap || curDeviceInfo.getChannelSize() == 1) {
            // Shared device off the ZWAP Wi-Fi: PTZ is blocked when attr3 is empty, "null" or
            // negative. Short-circuiting means parseInt only runs after the empty and "null"
            // checks.
            if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                    && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3())
                    || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                return true;
            } else if (!TextUtils.isEmpty(curDeviceInfo.getAttr3())
                    && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                    && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0
                    && !list.contains("3")) {
                return true;
            } else if (ptzBean != null && !ptzBean.isShowPtzControl()) {
                return true;
            } else if (ptzDevCap != null && !ptzDevCap.Support && !PtzHelper.isShowRockerView(ptzDevCap)) {
                return true;
            }
        } else if (curDeviceInfo.getChannelSize() == 1) {
            // 单通道
            return true;
        } else {
            // Horizontal swipes under 20 px are ignored. A swipe to the right (positive X) goes to
            // the previous channel (0); a swipe to the left goes to the next one (1).
            if (distanceX > 20) {
                if (channelType == ChannelType.ONE) {
                    if (isInitMode == ChannelType.FOUR) {
                        doSingleResult(0);
                    } else {
                        doSingleResultByInitMode(0);
                    }
                } else if (channelType == ChannelType.FOUR) {
                    doMoreResult(0);
                } else if (channelType == ChannelType.NINE) {
                    doMoreResultByNine(0);
                } else {
                    doMoreResultByHex(0);
                }
            } else if (distanceX < -20) {
                if (channelType == ChannelType.ONE) {
                    // Swiping to the next channel does nothing on an empty slot or on the last
                    // channel.
                    if (curSelectedMonitor.getDid().length() == 0
                            || channelCurSelected == curSelectedMonitor.getChannelSize() - 1) {
                        // 无设备或已是最后一个通道时滑动无效
                    } else {
                        if (isInitMode == ChannelType.FOUR) {
                            doSingleResult(1);
                        } else {
                            doSingleResultByInitMode(1);
                        }
                    }
                } else if (channelType == ChannelType.FOUR) {
                    doMoreResult(1);
                } else if (channelType == ChannelType.NINE) {
                    doMoreResultByNine(1);
                } else {
                    doMoreResultByHex(1);
                }
            }
            // A multi-channel device without PTZ always consumes the fling, even when the swipe
            // was under the threshold.
            return true;
        }
        // Low power blocks PTZ moves but not channel swipes, because those returned earlier.
        if (isPsmState) {
            showToast(R.string.power_low);
            return true;
        }
        float distanceY = e2.getY() - e1.getY();
        float da = Math.abs(distanceY);
        float xa = Math.abs(distanceX);
        // Only the dominant axis moves the camera, and at most one direction is sent. A swipe to
        // the right sends "left" and a swipe down sends "up". An exact diagonal sends nothing.
        if (distanceX > 20 && xa > da) {
            ptzAuto("left");
            showToast(R.string.ptzleft);
        } else if (distanceX < -20 && xa > da) {
            ptzAuto("right");
            showToast(R.string.ptzright);
        }
        if (distanceY > 20 && da > xa) {
            ptzAuto("up");
            showToast(R.string.ptzup);
        } else if (distanceY < -20 && da > xa) {
            ptzAuto("down");
            showToast(R.string.ptzdown);
        }
        return true;
    }

    /**
     * @param action 0 上一个通道 1 下一个通道
     */
    private void doSingleResultByInitMode(int action) {
        codeRateUpdateTime = 10.0f;
        switch (action) {
            case 0:
                // Pre-decrement, then clamp. At channel 0 the selection stays at 0 and nothing is
                // refreshed.
                if (--channelCurSelected < 0) {
                    channelCurSelected = 0;
                    return;
                }
                showVoiceLight(true);
                showDoubleIrcutForChannel();
                // Streams and the single view are switched here only for NINE and HEX start modes.
                if (isInitMode == ChannelType.NINE || isInitMode == ChannelType.HEX) {
                    curChannelStreamByOnesNew();
                    viewOneChannelbyInitMode();
                }

                if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                    setImageQuality(6, false);
                }

                break;
            case 1:
                // Going past the last channel clamps back to getTotalSize() - 1 and returns
                // without refreshing.
                if (++channelCurSelected >= getTotalSize()) {
                    channelCurSelected = getTotalSize() - 1;
                    return;
                }
                showVoiceLight(true);
                showDoubleIrcutForChannel();
                if (isInitMode == ChannelType.NINE || isInitMode == ChannelType.HEX) {
                    curChannelStreamByOnesNew();
                    viewOneChannelbyInitMode();
                }

                if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                    setImageQuality(6, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入单通道画面
     *
     */
    private void viewOneChannelbyInitMode() {
        // modeChange runs only when actually leaving a multi-picture mode, so audio and talk are
        // not toggled again on every channel step.
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        }

        int total = selectedDevices.size();
        // The index is clamped to selectedDevices. If that list is empty, it becomes -1.
        if (channelCurSelected > total - 1) {
            channelCurSelected = total - 1;
        }
        indicatorsView.setPageInfo(channelCurSelected, total);
    }

}
