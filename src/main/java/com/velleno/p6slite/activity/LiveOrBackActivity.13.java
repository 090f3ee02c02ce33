package com.velleno.p6slite.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.cloud.CloudAmericaEuropePlayBackActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.helper.AdsLiveManager;
import com.velleno.p6slite.helper.CapCacheForLive;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LiveOrBackActivity extends CanBackByFragmentActivity
        implements IAVListener, View.OnClickListener, P2POfflineListener,
        ReConnectManager.LiveDisconnectListener {

    private List<DISK> mList;

    private Context mContext;
    private Handler handler;
    Runnable run;
    private Handler obsHandler;
    private SharedPreferences session;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private MonitorInfo curSelectedMonitor;
    private int channelCurSelected = 0;
    public DeviceInfo curDeviceInfo;
    private ChannelType isInitMode;

    private boolean obsServerEnable = true;
    private String saleStopTime = "";
    private String indexesStopTime = "";
    private String storeStopTime = "";

    private Dialog exitDialog;
    public ChannelType channelType;
    private String obsDevID;
    private String obsDevChannel;
    private long userId;
    private boolean isObsEnable;
    private LinearLayout noPlaybackControl;
    private TextView noDataHelp;
    private CapCacheForLive mCapCache;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private PageIndicatorsView indicatorsView;
    private AdsLiveManager manager1;

    private int channelTotal = 4;
    private MonitorView monitorView;
    private int mediaCurState;
    public boolean isObsPlayback;
    public int selectPlayback;
    public boolean nvrSpeakIsShow = false;
    private boolean startTalkByChannel = false;
    public LinearLayout ll_speak_nvr;
    private RelativeLayout layoutSmallControl;
    private String myYear, myMonth, myDay;
    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";
    private int obsHasError;
    private float codeRateUpdateTime;
    private boolean isDefaultBackVoice;
    private ImageView mImgPlay;

    private boolean isRecording = false;// 是否在录屏
    private boolean isPlayAudio = false;
    private boolean fullScreen = false;

    private boolean isSupportPTZ = false;

    private LinearLayout mllPlay;
    private TextView mDataContent;

    private ImageView imgPlaybackSpeed;
    private Button btnObsPlayback;
    private Button btnSdPlayback;
    private PlayBackChooseFragment playBackChooseFragment;

    /**
     * 切换到回放页，并显示回放广告
     */
    private void switchToPlayback() {
        switchItem(1);
        if (manager1 != null) manager1.showPlayBackAds();
    }

    private void showCallDialog() {
        ProblemFeedbackWebActivity.start(this, curDeviceInfo);
    }

    /**
     * Returns the first supported mode in this fixed order: passivity, initiative, day, night,
     * time. It falls back to "passivity" when there is no cap entry or no mode is supported. The
     * cache is queried with channel + 1.
     */
    private String getDefaultIrCutMode(int channel) {
        LightCapBean lightCapBean = mCapCache.getLightCap(channel + 1);
        if (lightCapBean == null) return "passivity";
        List<String> list = new ArrayList<>();
        if (lightCapBean.LightMode.NormalInfrared.AutoPassive.Support) {
            list.add("passivity");
        }
        if (lightCapBean.LightMode.NormalInfrared.AutoActive.Support) {
            list.add("initiative");
        }
        if (lightCapBean.LightMode.NormalInfrared.Day.Support) {
            list.add("day");
        }
        if (lightCapBean.LightMode.NormalInfrared.Night.Support) {
            list.add("night");
        }
        if (lightCapBean.LightMode.NormalInfrared.Plan.Support) {
            list.add("time");
        }
        return list.size() > 0 ? list.get(0) : "passivity";
    }

    /**
     * 点击“云回放”：美国/欧洲服务器跳到单独的云回放界面，其他服务器在当前界面切换到云回放
     */
    private void showCloudPlayback() {
        // While the cloud server is disabled, a fresh status request is sent and the stop-time
        // dialog is shown. No playback state changes.
        if (!obsServerEnable) {
            ObsServerApi.getObsServerStatus(obsHandler);
            FragmentCamera.showObsServerEnableDialog(mContext, saleStopTime, indexesStopTime, storeStopTime);
            return;
        }
        // America/Europe servers use a separate activity, opened with request code 888. The flags
        // are set before it starts so this screen reflects cloud playback on return.
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            stopPlayBack(false);
            isObsPlayback = true;
            selectPlayback = 2;
            Log.e("509", "device.status" + curDeviceInfo.getStatus());
            Intent intent = new Intent(this, CloudAmericaEuropePlayBackActivity.class);
            intent.putExtra("did", curDeviceInfo.did);
            intent.putExtra("DeviceID", curDeviceInfo.deviceId);
            intent.putExtra("isLive", true);
            this.setCanJumpMainByPause(true);
            startActivityForResult(intent, 888);
            return;
        } else if (!isObsPlayback) {
            isObsPlayback = !isObsPlayback;
            if (session == null)
                session = PreferenceManager.getDefaultSharedPreferences(this);
            selectPlayback = 2;
            setSelectPlayback();
            changeObsSelectStatus();

            // Any running playback is stopped before the cloud view is shown. State 0 needs no
            // stop.
            if (mediaCurState != 0)
                stopPlayBack(false);

            mllPlay.setVisibility(View.VISIBLE);
            imgPlaybackSpeed.setVisibility(View.GONE);
            mImgPlay.setImageResource(R.drawable.ty_playback_pause);
            landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
            ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 1);
            if (isDefaultBackVoice) controlCloudSoundByDefault();
            if (obsHasError >= 0 && "0".equals(curDeviceInfo.getAttr3())) {
            }

            if (isObsEnable) {
                // A pending 230 message is dropped before 220 is sent, so it cannot run after 220.
                handler.removeMessages(230);
                handler.sendEmptyMessage(220);
                Calendar c = Calendar.getInstance();

                int mYear = c.get(Calendar.YEAR); // 获取当前年份
                int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
                int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", mYear, mMonth, mDay);
                String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", mYear, mMonth, mDay);
                myYear = String.format(Locale.ENGLISH, "%04d", mYear);
                myMonth = String.format(Locale.ENGLISH, "%02d", mMonth);
                myDay = String.format(Locale.ENGLISH, "%02d", mDay);
                myHour = String.format(Locale.ENGLISH, "%02d", hour);
                myMinute = String.format(Locale.ENGLISH, "%02d", minute);
                // 播放起点取当前时间前 10 分钟（零点后 10 分钟内不回退）
                if (minute < 10) {
                    if (hour > 0) {
                        minute += 60;
                        hour -= 1;
                        myHour = String.format(Locale.ENGLISH, "%02d", hour);
                        myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
                    } else {
                        myHour = String.format(Locale.ENGLISH, "%02d", hour);
                        myMinute = String.format(Locale.ENGLISH, "%02d", minute);
                    }
                } else {
                    myHour = String.format(Locale.ENGLISH, "%02d", hour);
                    myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
                }
                // The seek string has the same "yyyyMMdd HHmmss" shape as startTime and endTime.
                // Seconds come from mySecond, which is "00" unless set elsewhere.
                long seekTimeLong = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + myHour + myMinute + mySecond);
                obsGetRecordInfoByDay(startTime, endTime, obsDevID, obsDevChannel, "0", userId, seekTimeLong);
            } else {
                // The user id is stored per user under "<username>_userId". -1 means it is absent,
                // so the OBS list is requested instead of the device id.
                String user = session.getString("username", "");
                userId = session.getLong(user + "_userId", -1);
                if (userId > -1) {
                    obsGetDeviceId(userId, curDeviceInfo.getDid(), "");
                    handler.removeMessages(230);
                    handler.sendEmptyMessage(220);
                } else {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
                }
            }

            if (layoutSmallControl.getVisibility() == View.GONE) {
                layoutSmallControl.setVisibility(View.VISIBLE);
                monitorView.setViewVisibility(17000, 0, channelCurSelected);
            }
            // Restarts the 4-second delay for run. Repeated clicks do not stack callbacks.
            handler.removeCallbacks(run);
            handler.postDelayed(run, 4000);

        } else {
            handleDeviceCloudStatusClick();
        }
    }

    private void showSDPlayback() {
        // Any status other than 1 blocks SD playback with the offline toast. A null curDeviceInfo
        // passes this check.
        if (null != curDeviceInfo && curDeviceInfo.getStatus() != 1) {
            showToast(R.string.device_offline);
            return;
        }
        playBackChooseFragment.showOrHideDownload(curDeviceInfo.isSDCardDownload || curDeviceInfo.isSDCard);

        // The switch back to SD happens only from cloud mode. When already on SD, only the
        // download option is refreshed.
        if (isObsPlayback) {
            isObsPlayback = !isObsPlayback;
            if (session == null)
                session = PreferenceManager.getDefaultSharedPreferences(this);
            selectPlayback = 1;
            setSelectPlayback();
            changeObsSelectStatus();
            obsStopPlayback();
            showPlayBackFragment();
            if (mList != null) {
                initSD();
            }
        }
    }

    private void changeObsSelectStatus() {
        if (isObsPlayback) {
            playBackChooseFragment.showOrHideQuality(false);
            btnObsPlayback.setTextColor(getResources().getColor(R.color.white));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left_seleclt);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right);
            mDataContent.setText(getResources().getString(R.string.playback_sd_no_video));
        } else {
            if (mList != null) {
                initSD();
            }
            if (curDeviceInfo.isHistoryStreamSupport) {
                playBackChooseFragment.showOrHideQuality(true);
            }
            btnObsPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.white));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right_select);
        }

        // On America/Europe servers this overrides the styling set above. Backgrounds are removed,
        // and the cloud button is hidden when FList does not allow cloud playback for the device.
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            btnObsPlayback.setBackgroundResource(0);
            btnSdPlayback.setBackgroundResource(0);
            btnObsPlayback.setTextSize(17);
            btnSdPlayback.setTextSize(17);
            btnSdPlayback.setTextColor(Color.WHITE);
            btnObsPlayback.setTextColor(Color.parseColor("#3185fc"));
            if (!FList.getInstance().enableShowCloudPlayback(curDeviceInfo)) {
                btnObsPlayback.setVisibility(View.GONE);
            } else {
                btnObsPlayback.setVisibility(View.VISIBLE);
                if (isObsPlayback) {
                    btnSdPlayback.setTextColor(Color.WHITE);
                    btnObsPlayback.setTextColor(Color.parseColor("#3185fc"));
                } else {
                    btnObsPlayback.setTextColor(Color.WHITE);
                    btnSdPlayback.setTextColor(Color.parseColor("#3185fc"));
                }
            }
        }
    }

    private void resetSpliteModeByInitMode(ChannelType splieteMode) {
        // Layout changes are refused while recording.
        if (isRecording) {
            showToast(R.string.record_ing);
            return;
        }

        // For one view, audio decode follows isPlayAudio. Channel talk started for a multi-channel
        // device is stopped along with its speak stream.
        if (splieteMode == ChannelType.ONE) {// 切换到单画面的时候-在之前的显示模式下，特殊处理
            if (isPlayAudio) {
                DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
            } else {
                DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            }
            if (startTalkByChannel && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = false;
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            }

        } else {// 切换到多画面的时候，还是在单画面的模式下，特殊处理
            // For multi views, channel talk on channel 0 starts only once, while the NVR speak
            // panel is shown. AppNoAEC selects the overload with the extra false argument.
            if (!startTalkByChannel && nvrSpeakIsShow && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = true;
                DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                if (curDeviceInfo.AppNoAEC)
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true, false);
                else
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true);

            }
            // While the NVR speak panel is shown, audio decode is closed even when audio playback
            // is on.
            if (isPlayAudio) {
                if (nvrSpeakIsShow) {
                    DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                } else {
                    DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                }
            }
        }

        if (splieteMode == ChannelType.ONE) {
            if (curDeviceInfo.getChannelSize() > 1) {
                nvrSpeakIsShow = false;
                if (!isScreenOriatationPortrait(this)) {
                    landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);//全屏界面的手拾--隐藏
                } else {
                    ll_speak_nvr.setVisibility(View.GONE);//全屏界面的手拾--隐藏
                }
            }
            // The one-view switch depends on the initial layout, not the current one.
            if (isInitMode == ChannelType.FOUR) {// 初始为四画面->单画面
                viewOneChannel();// 切换窗口
            } else {
                viewOneChannelbyInitMode();// 切换窗口
            }
            closeByDoubleTap();
        } else if (splieteMode == ChannelType.FOUR) {// 非四画面切到四画面
            // The speak icon is reset before the PTZ check, so it changes even when the switch is
            // refused.
            landSpaceViewControl.setImageResource(R.id.land_iv_speak, R.drawable.nvr_duijiang);
            // Devices supporting PTZ cannot leave the one-view layout.
            if (isSupportPTZ) {
                showToast(R.string.isSupporPtz);
                return;
            }
            viewFourChannelByOther();// 换窗口-即在不是四画面窗口的情况下-换成1/9/16->切换到4
            viewFourChannel();
            if (isRecording) {
                monitorView.setViewVisibility(18000, 0, curSelectedMonitor.getPosition());
            }
        } else if (splieteMode == ChannelType.NINE) {// ->切换到九画面得到操作
            if (isSupportPTZ) {
                showToast(R.string.isSupporPtz);
                return;
            }
            viewNineChannelByOther();// 换窗口-九画面-4/1/16切换到9
            viewNineChannel();
            if (isRecording) {
                monitorView.setViewVisibility(18000, 0, curSelectedMonitor.getPosition());
            }
        } else if (splieteMode == ChannelType.HEX) {
            if (isSupportPTZ) {
                showToast(R.string.isSupporPtz);
                return;
            }
            viewHexChannelByOther();// 换窗口-16画面
            viewHexChannel();
            if (isRecording) {
                monitorView.setViewVisibility(18000, 0, curSelectedMonitor.getPosition());
            }
        }
        // In landscape the layout is reapplied after every successful switch.
        if (!isScreenOriatationPortrait(LiveOrBackActivity.this)) {
            landscapeScreen();
        }
    }

    /**
     * 改变视图为四分屏显示
     */
    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {// 1/9/16->4
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }

        // The selection is clamped to the last entry of totalDevices, and is 0 when that list is
        // empty. The following devices.get relies on that index being valid.
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        codeRateUpdateTime = 10f;
        curSelectedMonitor = devices.get(channelCurSelected);
        int curPage = channelCurSelected / 4;
        // count is the exclusive end index of the page that holds channelCurSelected. With 10
        // devices: selection 5 is page 1, count 8, so slots 4..7. Selection 9 is page 2, count 10,
        // so slots 8..9.
        int count = devices.size() > 4 * (curPage + 1) ? (curPage + 1) * 4 : devices.size();
        nextDecices.clear();
        for (int i = curPage * 4; i < count; i++) {
            // Slots with an empty did are placeholders. They are never queued for playback.
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }

        openLists.clear();
        closeLists.clear();
        // Streams no longer on the visible page are closed before they leave playDevices, so each
        // one is closed exactly once.
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                // 移除不在显示队列里面的Monitor
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        // A monitor is opened only if it is not already playing and its openStream flag is set.
        // Monitors kept from the old layout are not reopened.
        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo) && monitorInfo.openStream) {
                // 查看在显示队列里面并没有打开的Monitor，进行添加
                openLists.add(monitorInfo);
            }
        }
        initFourMonitorByNine();
        // Monitors kept across the switch get their AV listener registered again and are marked as
        // playing.
        for (final MonitorInfo monitorInfo : playDevices) {
            Monitor monitor = monitorInfo.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(16000, 0, monitorInfo.getPosition());
                monitorInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }

        // Offline monitors still on the page reconnect here. The new openLists entries are added
        // after this loop, so they are not reconnected as well.
        for (MonitorInfo monitorInfo : playDevices) {
            if (monitorInfo.isOffLine) {
                startPlayByReconncet(monitorInfo);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // Page count rounds up. With 10 devices, 10 / 4 = 2, and the remainder adds a third page.
        int mAppAutotypeNumPages = devices.size() / 4;
        if (devices.size() % 4 != 0) {
            mAppAutotypeNumPages++;
        }
        indicatorsView.setPageInfo(channelCurSelected / 4, mAppAutotypeNumPages);
    }

    /**
     * Runs only for monitors still in devices whose Monitor has a non-empty DID. It adds to
     * playDevices without duplicates and clears the offline flag.
     */
    private void startPlayByReconncet(MonitorInfo monitorInfo) {
        if (devices.contains(monitorInfo)) {
            Monitor monitor = monitorInfo.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                // DID and channel are copied from the MonitorInfo onto the Monitor before the
                // listener is registered and the stream opened. Both calls use the Monitor's
                // values.
                monitor.setDID(monitorInfo.getDid());
                monitor.setMchannel(monitorInfo.getChannel());
                monitorView.setViewVisibility(16000, 0, monitorInfo.getPosition());
                monitorView.setViewVisibility(19000, View.GONE, monitorInfo.getPosition());
                monitorInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                openVideoStream(monitorInfo.getDid(), Integer.toString(monitorInfo.getChannel()));
                if (!playDevices.contains(monitorInfo)) {
                    playDevices.add(monitorInfo);
                }
                monitorInfo.isOffLine = false;
            }
        }
    }

    public enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private void setFullScreenAfterCreateMonitorView() {//按初始分屏模式设置全屏视图
        // ONE has no branch here, so nothing changes when the initial layout is a single view.
        if (fullScreen) {
            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }
        }
    }
}
