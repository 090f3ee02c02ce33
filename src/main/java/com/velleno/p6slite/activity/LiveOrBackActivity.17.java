package com.velleno.p6slite.activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.helper.MobileTrafficTips;
import com.velleno.p6slite.live.NightLed;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.ZoomView;
import java.util.ArrayList;

/**
 * Hosts both live view (mLastPosition 0) and playback (mLastPosition 1). The orientation methods
 * rebuild the visible controls for whichever page is current.
 */
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener{

    private ImageView showFullScreen, ivMirror, mImgIrcut, imgPlaybackSpeed, voice_light_iv, ivPeople, ivMotion, backScreenLand;
    private RelativeLayout mChooseBar, mPlaybackBar, mPlaybackBarLand, layoutSmallControl, mHeaderBar;
    private ZoomView layoutZoom;

    private TextView mTvchannel;
    public LinearLayout ll_speak_nvr;
    private LinearLayout mllSpeakAnim, mllPlay, onlineLayout, onlineLayoutLand;
    private ImageView mImgSpeakAnim;
    public DeviceInfo curDeviceInfo;
    public ChannelType channelType;
    /**
     * Grid modes for live view. channelTotal holds the matching count of 1, 4, 9 or 16.
     */
    public enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    private ChannelType isInitMode;
    private FrameLayout mModeBar;
    public boolean nvrSpeakIsShow = false;
    private boolean isSupportAudio = false;
    private boolean isSupportPTZ = false;
    private PTZDevCap ptzDevCap;
    private DigitalMultiple mDigitalMultiple;

    private LiveChooseFragment liveChooseFragment;
    private Monitor mSingleMonitor;
    private int iPlayBackChannel;
    private DEV_CAP cap;
    private AnimationDrawable animation;
    private Handler handler;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private boolean fullScreen = false;
    private MonitorView monitorView;
    private int controlBarView = 20;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private boolean isSpeakLand = false;
    private boolean isPsmState;
    private int mLastPosition;
    private int mediaCurState;
    private boolean isOpenSound;
    private String ppcsStartTime;
    private String ppcsEndTime;
    private MobileTrafficTips mMobileTrafficTips;
    private String streamPlaybackTime;
    private float liveXYRatio;
    public boolean isObsPlayback;
    boolean isPlayBack = false;
    private boolean enableSpeedBySDCard = true;
    private RockerView rockerView;
    private String curPlaybackStream;
    private boolean qualityToastOnce = false;

    private NightLed mNightLed;//灯光
    private PTZBean ptzBean;//云台控制
    private MonitorInfo curSelectedMonitor;
    private boolean isPlayAudio = false;
    private int channelTotal = 4; //1 4 9 16
    private int clientSum;

    private void setPlaybackQuality() {
        // The running playback must be closed before it is restarted with curPlaybackStream. The
        // pause flags are then reset on both protocol singletons, so the new stream is not treated
        // as paused by the user.
        DevicesManage.getInstance().playbackClose(mSingleMonitor.getDID(), iPlayBackChannel);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        //切换清晰度 把声音关掉
        if (isOpenSound) {
            DevicesManage.getInstance().playAudioClose(mSingleMonitor.getDID(), String.valueOf(iPlayBackChannel), true);
            isOpenSound = false;
            changePlaybackAudioStatus(false);
        }
        mSingleMonitor.m_yuvDatas = null;
        // Every hyphen is stripped from streamPlaybackTime to form the start time. ppcsEndTime is
        // passed unchanged.
        ppcsStartTime = streamPlaybackTime.replace("-", "");
        String date = "all";
        DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(), iPlayBackChannel, this.curDeviceInfo.getChannelSize(), date, ppcsStartTime, ppcsEndTime, curPlaybackStream);
        // mediaCurState is set to 1 right after playbackStart is requested.
        mediaCurState = 1;
    }

    /**
     * 最高保留一路为HD,并私信设备更新参数
     */
    private void keepOnlyHigh() {
        //查找列表中质量为HD
        for (MonitorInfo monitorInfo : playDevices) {
            // Only the first entry with quality 6 is lowered, and the loop stops there. NVR
            // devices (dtype compared ignoring case) drop to 0, all others to 5. playDevices must
            // be non-null.
            if (monitorInfo.getQuality() == 6) {
                if(curDeviceInfo != null && curDeviceInfo.getDtype() != null && "nvr".equalsIgnoreCase(curDeviceInfo.getDtype())){
                    setImageQuality(monitorInfo,0);
                } else {
                    setImageQuality(monitorInfo,5);
                }
                qualityToastOnce = true;
                break;
            }
        }
    }

    private void setImageQuality(final MonitorInfo monitorInfo, final int quality) {
        setImageQuality(monitorInfo,quality,true);
    }

    /**
     * The quality is stored on the MonitorInfo before it is sent, as a decimal string, e.g. 5
     * becomes "5".
     */
    private void setImageQuality(final MonitorInfo monitorInfo, final int quality, boolean isSave) {
        String s = Integer.toString(quality);
        monitorInfo.setQuality(quality);
        DevicesManage.getInstance().setDeviceImageQuality(monitorInfo.getDid(), monitorInfo.getChannel(), s);
    }

    private void startSpeakImage() {
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mllSpeakAnim.bringToFront();
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        // The cast requires m_fg_speak to be an animation drawable, otherwise a ClassCastException
        // is thrown.
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    private void stopSpeakImage() {
        mllSpeakAnim.setVisibility(View.GONE);
        // The null check covers stopping before any start. Selecting frame 0 makes the next start
        // begin from the first frame.
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    private void landscapeScreen() {
        MyApplication.showOrHideFullScreen(LiveOrBackActivity.this, true);//全屏显示
        // Both speak panels are hidden and nvrSpeakIsShow is reset on every orientation change, so
        // the flag matches what is on screen.
        landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
        ll_speak_nvr.setVisibility(View.GONE);
        nvrSpeakIsShow = false;
        int position = mLastPosition;
        //实时界面横屏
        if (position == 0) {
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            layoutSmallControl.setVisibility(View.GONE);
            ivPeople.setVisibility(View.GONE);
            ivMotion.setVisibility(View.GONE);
            ivMirror.setVisibility(View.GONE);
            mImgIrcut.setVisibility(View.GONE);
            voice_light_iv.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.GONE);
            // The online count is shown only when at least one client is reported.
            if(clientSum > 0) {
                onlineLayoutLand.setVisibility(View.VISIBLE);
            }

            backScreenLand.setVisibility(View.VISIBLE);

            landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.VISIBLE);

            // In UI version 2 these views are looked up directly, so the layout must contain both
            // ids or setVisibility throws.
            if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
                //横屏off 有人 关闭老式电子变倍 聚焦界面
                View land_ptz_electronic_zoom = findViewById(R.id.land_ptz_electronic_zoom);
                land_ptz_electronic_zoom.setVisibility(View.GONE);
                View land_ptz_focus = findViewById(R.id.land_ptz_focus);
                land_ptz_focus.setVisibility(View.GONE);
                landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
            }

            if(channelType == ChannelType.ONE){
                landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.VISIBLE);
            } else {
                landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
            }
            showVoiceLight(false);
            showDoubleIrcutForChannel();

            // controlBarView picks the landscape bar: 20 is mode change (shown only for more than
            // one channel), 50 is PTZ, any other value is quality.
            if (controlBarView == 20) {
                if(curDeviceInfo.getChannelSize() > 1){
                    landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.VISIBLE);
                }

            } else if (controlBarView == 50) {
                landSpaceViewControl.setVisibility(R.id.land_ptz_control_bar, View.VISIBLE);
                // On single-channel devices the bottom bar is hidden whenever the PTZ or quality
                // bar takes its place.
                if(curDeviceInfo.getChannelSize() == 1){
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
                }

                if (cap != null && !TextUtils.isEmpty(cap.isShakingHead) && "true".equalsIgnoreCase(cap.isShakingHead)) {
                    landSpaceViewControl.showOrHideZoom(View.GONE);
                    landSpaceViewControl.showOrHideFocus(View.GONE);
                }
                //新老版本
                if (ptzBean != null && !ptzBean.isShowDigitZoom()) {//新版
                    landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
                } else {//老版
                    landSpaceViewControl.showOrHideElectronicZoom(View.VISIBLE);
                }
            } else {
                landSpaceViewControl.setVisibility(R.id.land_ll_quality_change, View.VISIBLE);
                if(curDeviceInfo.getChannelSize() == 1){
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
                }
            }

            // ChannelType.ONE matches no branch, so the grid is not resized in single view.
            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }

            if (isSupportPTZ) {
                if (curDeviceInfo.isShakingHead) {
                    landSpaceViewControl.showOrHideZoom(View.GONE);
                    landSpaceViewControl.showOrHideFocus(View.GONE);
                }

                //新老版本
                if (ptzBean != null && !ptzBean.isShowDigitZoom()) {//新版
                    landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
                }

                landSpaceViewControl.setVisibility(R.id.land_showPtz, View.VISIBLE);
                closeOperateFocus();
                // ptzBean is dereferenced here without a null check, so it must be non-null
                // whenever isSupportPTZ is true.
                if (ptzBean.isShowPtzControl()){
                    landSpaceViewControl.moveRockerView(rockerView);
                }
            }
            handler.sendEmptyMessage(14000);

            if(mNightLed != null){
                mNightLed.initLandscape(landSpaceViewControl.getBaseView());
            }
        } else if (position == 1) {
            //回放界面横屏
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            mPlaybackBar.setVisibility(View.GONE);
            mTvchannel.setVisibility(View.GONE);
            mllPlay.setVisibility(View.GONE);
            imgPlaybackSpeed.setVisibility(View.GONE);

            backScreenLand.setVisibility(View.VISIBLE);
            mPlaybackBarLand.setVisibility(View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.iv_playback_sound_land, View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.ll_contro_play_land, View.VISIBLE);
            if (!isObsPlayback && curDeviceInfo != null && (curDeviceInfo.getChannelSize() > 1 || (curDeviceInfo.playbackSpeedSupport && enableSpeedBySDCard))) {
                landSpaceViewControl.setVisibility(R.id.iv_playback_speed_land, View.VISIBLE);
            }
            handler.sendEmptyMessage(14000);
        }

        if (mMobileTrafficTips != null) {
            mMobileTrafficTips.showLand();
        }

        // The zoom layout applies only to live view on devices with a digital multiple.
        if(mDigitalMultiple != null && !isPlayBack) {
            layoutZoom.landscape();
        }
    }

    private void portraitScreen() {
        if(mDigitalMultiple != null && !isPlayBack) {
            layoutZoom.setVisibility(View.VISIBLE);
        }
        MyApplication.showOrHideFullScreen(LiveOrBackActivity.this, false);
        landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
        ll_speak_nvr.setVisibility(View.GONE);
        nvrSpeakIsShow = false;
        int position = mLastPosition;
        //实时界面竖屏
        if (position == 0) {
            // The aspect ratio is reset so the portrait layout does not keep the landscape value.
            liveXYRatio = 0.0f;
            fullScreen = false;
            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            layoutSmallControl.setVisibility(View.VISIBLE);
            if(clientSum > 0) {
                onlineLayout.setVisibility(View.VISIBLE);
            }
            // The per-channel view 17000 follows the small control bar for every channel in
            // devices.
            if (layoutSmallControl.getVisibility() == View.VISIBLE) {
                for (MonitorInfo device : devices) {
                    monitorView.setViewVisibility(17000, View.VISIBLE, device.getChannel());
                }
            } else {
                for (MonitorInfo device : devices) {
                    monitorView.setViewVisibility(17000, View.GONE, device.getChannel());
                }
            }
            // The mirror button is shown only on single-channel devices that report FlipSwitch or
            // a shaking head.
            if (((cap != null && cap.FlipSwitch) || curDeviceInfo.isShakingHead) && curDeviceInfo.getChannelSize() == 1) {
                ivMirror.setVisibility(View.VISIBLE);
            }

            if (curDeviceInfo.getChannelSize() == 1) {
                if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
                    ivPeople.setVisibility(View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
                } else {
                    showPeopleTrack();
                }
            }

            if (curDeviceInfo.getChannelSize() == 1 && cap != null && cap.MotionTrack) {
                showMotionTrack();
            }

            showVoiceLight(false);
            showDoubleIrcutForChannel();

            // The one-click alarm button needs single channel, the trigger capability and no AIOT
            // V1 config.
            if(cap != null && cap.oneClickAlarmTrigger && curDeviceInfo.getChannelSize() == 1 && !cap.AIOTConfigV1){
                voice_light_iv.setVisibility(View.VISIBLE);
            }
            onlineLayoutLand.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.GONE);

            landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
            landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
            if (controlBarView == 20) {
                landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.GONE);
            } else if (controlBarView == 50) {
                landSpaceViewControl.setVisibility(R.id.land_ptz_control_bar, View.GONE);
            } else {
                landSpaceViewControl.setVisibility(R.id.land_ll_quality_change, View.GONE);
            }

            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }

            closeOperateFocusLand();

            // isSupportPTZ stays true only when the PTZ bar (50) was the active bar. Returning to
            // portrait from any other bar clears it, so later landscape switches skip the PTZ
            // branch until it is set again.
            if (isSupportPTZ && controlBarView == 50) {
                initPtzDialog();
                changePtzStatus(true);
                isSupportPTZ = true;
            } else {
                changePtzStatus(false);
                isSupportPTZ = false;
            }

            handler.sendEmptyMessage(14000);
            if(mNightLed != null){
                mNightLed.portrait();
            }
        } else if (position == 1) {
            //回放界面竖屏
            fullScreen = false;

            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            mPlaybackBar.setVisibility(View.VISIBLE);
            if (curDeviceInfo.getChannelSize() > 1) {
                mTvchannel.setVisibility(View.VISIBLE);
            }

            mllPlay.setVisibility(View.VISIBLE);
            if (!isObsPlayback && curDeviceInfo != null && (curDeviceInfo.getChannelSize() > 1 || curDeviceInfo.playbackSpeedSupport)) {
                imgPlaybackSpeed.setVisibility(View.VISIBLE);
            }


            backScreenLand.setVisibility(View.GONE);
            mPlaybackBarLand.setVisibility(View.GONE);
            landSpaceViewControl.setVisibility(R.id.iv_playback_sound_land, View.GONE);
            landSpaceViewControl.setVisibility(R.id.ll_contro_play_land, View.GONE);
            landSpaceViewControl.setVisibility(R.id.iv_playback_speed_land, View.GONE);
            handler.sendEmptyMessage(14000);
        }
        if (mMobileTrafficTips != null) {
            mMobileTrafficTips.showPortrait();
        }

        handler.removeMessages(404);
        handler.sendEmptyMessageDelayed(405, 4000L);
        // Unlike the landscape path, portrait() is called here regardless of mDigitalMultiple or
        // playback.
        layoutZoom.portrait();
    }

    private void startTalkLand() {
        // Repeated taps are ignored.
        if (DoubleClickAble.isPlayDoubleClick()) {
            return;
        }

        // Talking is refused while the device is in power-saving state.
        if (isPsmState) {
            showToast(R.string.power_low);
            return;
        }

        //如果左右音频开启着先关闭
        if (isSupportAudio) {
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }

        isFullDuplex();

        // A multi-channel device shown in single view talks on its selected channel plus one, e.g.
        // channel 0 is sent as 1. Every other case talks on 0.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), (curSelectedMonitor.getChannel() + 1));
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
            // With AppNoAEC the four-argument overload passes false for the last flag. Without it
            // the three-argument overload is used. The other branch always passes !AppNoAEC.
            if(curDeviceInfo.AppNoAEC) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false, false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false);
            }
        } else {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");

            if (isFullDuplex()) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true, !curDeviceInfo.AppNoAEC);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false, !curDeviceInfo.AppNoAEC);
            }
        }

        isSpeakLand = true;

        // The audio icon is shown off while speaking. In full duplex it is switched back on below,
        // otherwise only the speak animation runs.
        landSpaceViewControl.changeSpeakStatus(true);
        landSpaceViewControl.changeAudioStatus(false);

        if (isFullDuplex()) {
            isPlayAudio = true;
            //全双工，更新listener
            liveChooseFragment.isSpeak = true;
            liveChooseFragment.handleFullDuplex(true);
            liveChooseFragment.changeAudioStatus(true);
            landSpaceViewControl.changeAudioStatus(true);
        } else {
            startSpeakImage();
        }

    }


}
