package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.control.CameraLandSpaceViewControl;
import com.velleno.p6slite.control.NvrLandSpaceViewControl;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.ChannelStatusController;
import com.velleno.p6slite.helper.MobileTrafficTips;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.xmlconfig.CFG_4GCARD;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.popupwindow.BasePTZPopupWindow;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.popupwindow.afptz.AfH4WPTZPopupWindow;
import com.velleno.p6slite.utils.DeviceDiskUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.RockerView;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view and playback screen of a device.
 */
public class LiveOrBackActivity extends CanBackByFragmentActivity
        implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    private Context mContext;
    private TextView mTitle;

    private RelativeLayout rlMonitorContent;

    /**
     * -1 means no stored quality has been loaded.
     */
    private int mLocalQuality = -1;

    private LinearLayout modeLLayout;//模式切换布局

    private StringBuilder nickName;

    private ArrayList<String> list = new ArrayList<>();
    private DEV_CAP cap;
    private Dialog exitDialog;

    public DeviceInfo curDeviceInfo;//当前选中的设备信息
    private MonitorInfo curSelectedMonitor;//当前选中窗口信息

    private MobileTrafficTips mMobileTrafficTips;
    private LinearLayout                       nvrSmoothLayout;
    private ViewGroup                          llMobileTrafficTips, llLandMobileTrafficTips;

    private boolean isPositiveConn = false;
    private boolean isPositiveConnLive = false;


    private ImageView iv_wifi, showFullScreen;


    /**
     * initSelectPlayback sets this to 2. The reconnect callbacks branch on that value.
     */
    public int selectPlayback;//区分切换回放还是实时

    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;

    private PTZCFG mPtz;

    private PTZPopupWindow ptzDialog;
    private AfH4WPTZPopupWindow afPTZPopupWindow;
    private PTZBean ptzBean;
    private FrameLayout mModeBar;

    private PTZListener ptzListener;
    private ImageView voice_light_iv;
    private View imgLiveRecord;
    private RelativeLayout mLandSpaceControl;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private boolean isGetPtzSpeed;
    private int ptzSpeedCgi;
    private CFG_4GCARD cfg;
    private CmdManager cmdManagerForRecoo;
    private String mNetType;
    private Handler mHandler;
    Runnable plusRunnable;
    Runnable reduceRunnable;

    private void initSelectPlayback() {
        selectPlayback = 2;
    }

    private BasePTZPopupWindow.PTZPopupWindowListener ptzPopupWindowListener;

    private AfH4WPTZPopupWindow.OnAfPtzListener afPtzListener;

    private RockerView.OnShakeListener onShakeListener;

    private void checkDev(String devSn) {
        // The dialog cannot be dismissed by an outside touch while reconnecting. Only a successful
        // reconnect restores that.
        exitDialog.setCanceledOnTouchOutside(false);
        cmdManagerForRecoo = new CmdManager();
        // A separate CmdManager listens for the reconnect actions. It is unregistered only on
        // success.
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
        ReConnectManager.getInstance().init(this,cmdManagerForRecoo,mCmdHandler,new ReConnCallback(){
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                exitDialog.dismiss();
                exitDialog.setCanceledOnTouchOutside(true);
                cmdManagerForRecoo.unRegReceiver();
                String username = UserUtil.getAccount(mContext);
                // Loads the stored quality for channel 0 under the current account before
                // starting. A failed lookup still continues, so a missing record never blocks the
                // screen.
                P6sLiteDatabase.getDatabaseInstance(LiveOrBackActivity.this).getQualityDao()
                        .queryQuality(curDeviceInfo.did, 0, username)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<QualityBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(QualityBean qualityBean) {
                                if (qualityBean != null) {
                                    // With no stored record, mLocalQuality stays -1.
                                    mLocalQuality = qualityBean._quality;
                                }
                                actionAfterConn(isPositiveConnLive);
                            }

                            @Override
                            public void onError(Throwable e) {
                                actionAfterConn(isPositiveConnLive);
                            }
                        });
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                exitDialog.dismiss();
                // When selectPlayback is 2, a failed reconnect still goes on to actionAfterConn.
                // Otherwise the screen reports the failure and closes.
                if (selectPlayback == 2) {
                    actionAfterConn(isPositiveConnLive);
                } else {
                    showToast(R.string.device_connect_failed);
                    finish();
                }
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                exitDialog.dismiss();
                if (selectPlayback == 2) {
                    actionAfterConn(isPositiveConnLive);
                } else {
                    showToast(R.string.device_connect_failed);
                    finish();
                }
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                exitDialog.dismiss();
                if (selectPlayback == 2) {
                    actionAfterConn(isPositiveConnLive);
                } else {
                    // Same as the failure path, but the screen closes without a toast.
                    finish();
                }
            }
        }).checkFirst(devSn);
    }

    private void getPtzSpeed() {
        // The speed is requested only once per screen.
        if (!isGetPtzSpeed) {
            new CmdPtz(mCmdManager).getPtzSpeed(curDeviceInfo.getDid(), new CmdSerialCallback() {
                @Override
                protected boolean onResult(String result, Intent pIntent) {
                    mPtz = XmlUtils.parsePTZ(result);
                    if (mPtz != null) {
                        try {
                            // A non-numeric Speed leaves ptzSpeedCgi at its previous value.
                            ptzSpeedCgi = Integer.parseInt(mPtz.Speed);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Set even when parsing failed, so the request is never repeated.
                    isGetPtzSpeed=true;
                    return true;
                }
            });
        }
    }

    private void initLandSpace() {
        // More than one channel selects the NVR landscape controls. A null device falls back to
        // the camera controls.
        if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
            landSpaceViewControl = new NvrLandSpaceViewControl(this, new NvrSpeakListenerLand());
        } else {
            landSpaceViewControl = new CameraLandSpaceViewControl(this);
        }
        landSpaceViewControl.setOnClickListener(this);
        landSpaceViewControl.setPtzListener(ptzListener);
        landSpaceViewControl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int id = v.getId();
                // Removing the pending runnable on up or cancel stops plusRunnable and
                // reduceRunnable from running once the touch ends.
                if (id == R.id.land_iv_plus_btn) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHandler.removeCallbacks(plusRunnable);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        mHandler.removeCallbacks(plusRunnable);
                    }
                } else if (id == R.id.land_iv_reduce_btn) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHandler.removeCallbacks(reduceRunnable);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        mHandler.removeCallbacks(reduceRunnable);
                    }
                }
                // Returning false lets click and long-click handling still run.
                return false;
            }
        });
        landSpaceViewControl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int id = v.getId();
                if (id == R.id.land_iv_plus_btn) {
                    return ivPlus();
                } else if (id == R.id.land_iv_reduce_btn) {
                    return ivReduce();
                }
                // Long presses on any other view are consumed, so no click follows them.
                return true;
            }
        });
        landSpaceViewControl.setSpeakListener(new SpeakListener());
        landSpaceViewControl.build();
        mLandSpaceControl.addView(landSpaceViewControl.getBaseView());
    }

    private void initPtzDialog() {
        // Both popups are created lazily and only once, so listeners and data are set a single
        // time.
        if (afPTZPopupWindow == null) {
            afPTZPopupWindow = new AfH4WPTZPopupWindow(this,
                    View.inflate(mContext, R.layout.layout_af_h4w_ptz, null), curDeviceInfo.did);
            afPTZPopupWindow.setOnAfPtzListener(afPtzListener);
        }

        if (ptzDialog == null) {
            ptzDialog = new PTZPopupWindow(this, mModeBar);
            ptzDialog.setPresetPointParentView(rlMonitorContent);
            ptzDialog.setListener(ptzPopupWindowListener);
            ptzDialog.setPtzListener(ptzListener);
            ptzDialog.setRockerListener(onShakeListener);
            // Multi-channel devices use a different rocker centre image.
            if (curDeviceInfo.getChannelSize() > 1) {
                ptzDialog.setRockerViewCentre(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hp_center));
            }

            // The zoom label is only set when a monitor is selected and magnify is not 60.
            // Otherwise ptzBean keeps whatever message it already holds.
            if (curSelectedMonitor != null && curSelectedMonitor.monitor != null && magnify!= 60f) {
                DecimalFormat df   = new DecimalFormat("0.0");
                // Converts magnify to the zoom factor shown in the PTZ panel. For example, magnify
                // 6 gives 6 / 4 + 1 = 2.5, which is shown as "2.5x", and magnify 0 gives "1.0x".
                float  real_scale = magnify / 4f + 1f;

                ptzBean.setMsg(df.format(real_scale) + "x");
            }
            ptzDialog.setData(ptzBean);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the PTZ popup before the activity finishes so it does not stay attached to a
        // finishing window.
        if (ptzDialog != null) {
            ptzDialog.dismiss();
        }
        super.onBackPressed();
    }

    private void showImgLiveRecord() {
        DeviceDiskUtils.getInstance().setListener(() -> {
            if (imgLiveRecord != null) {
                // Posting to the view keeps the visibility change on the UI thread, whichever
                // thread the listener is called on.
                imgLiveRecord.post(() -> UIUtils.setVisibility(imgLiveRecord, true));
            }
        });
        DeviceDiskUtils.getInstance().init(mContext,mCmdManager,mHandler,curDeviceInfo.getDid());
    }

    private void actionAfterConn(boolean isLive) {
        // Cleared once the connection is settled. The dialog is also closed here in case a caller
        // left it open.
        isPositiveConn = false;
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (DeviceUtils.isNVR(curDeviceInfo) || DeviceUtils.isHVR(curDeviceInfo)) {
            nvrSmoothLayout.setVisibility(View.GONE);
        }

        // PANEL devices get no full-screen button.
        if ("PANEL".equalsIgnoreCase(curDeviceInfo.getDtype())) {
            showFullScreen.setVisibility(View.GONE);
        }

        // Shaking-head devices hide watch, cruise, zoom and focus in the PTZ panel.
        if (curDeviceInfo.isShakingHead) {
            ptzBean.setShowPtzWatch(false);
            ptzBean.setShowPtzCruise(false);
            ptzBean.setShowPtzZoom(false);
            ptzBean.setShowPtzFocus(false);
        }

        if (isLive) {
            showImgLiveRecord();
            int channelSize = curDeviceInfo.getChannelSize();
            String pNickname = curDeviceInfo.getNickName();
            mTitle.setText(pNickname);
            if (channelSize > 1) {
                modeLLayout.setVisibility(View.VISIBLE);
            }
            // Channel setup and the config queries below run only when the status is 1.
            if (curDeviceInfo.getStatus() == 1) {
                initChannelStatus();

                if (!TextUtils.isEmpty(curDeviceInfo.getDid())) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /PTZ/1/Config", "");
                }
                // The alarm-out and voice-light state queries are sent only for single-channel
                // devices with loaded capabilities and without AIOTConfigV1. When cap is still
                // null, they are skipped.
                if (curDeviceInfo.isAlarmOutSupport && curDeviceInfo.getChannelSize() == 1 && cap != null && !cap.AIOTConfigV1) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /System/AlarmoutState", "");
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Alarm/1/VoiceLightState", "");
                    voice_light_iv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showPlayBackFragment();
        }

        if (DeviceUtils.isIPC(curDeviceInfo)) {
            // Network card info is requested only while the net type is still unknown.
            if (TextUtils.isEmpty(mNetType)) {
                DevicesManage.getInstance().getNetcardInfo(curDeviceInfo.getDid());
            }
        }

        if (curDeviceInfo != null) {
            mMobileTrafficTips = new MobileTrafficTips(this, curDeviceInfo.getDid(),
                    llMobileTrafficTips, llLandMobileTrafficTips);

            // Capabilities are requested again only when isSDCard is not set.
            if (!curDeviceInfo.isSDCard) {
                DevicesManage.getInstance().getDeviceCap(curDeviceInfo.getDid());
            }

            initDeviceCaps();

            // Disk info is queried only for single-channel devices.
            if (curDeviceInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Disk", "");
            }
            String attr2 = curDeviceInfo.getAttr2();
            // Cleared first so repeated connections do not accumulate entries.
            list.clear();

            // An empty attr2 leaves the list empty. For example, "a,,b," yields "a", "", "b",
            // because split drops trailing empty strings.
            if (!TextUtils.isEmpty(attr2)) {
                String[] split = attr2.split(",");
                for (String anInt : split) {
                    list.add(anInt);
                }
            }
        }
    }

    private void show4GSingnalInfo(DEV_CAP cap) {
        // Nothing is shown when capabilities are unknown, there is no device, or
        // isShowCloudBuyPort holds for the device.
        if (cap != null && curDeviceInfo != null && !DeviceUtils.isShowCloudBuyPort(curDeviceInfo)) {
            // UI version 1 reads the card info. Other versions read the card config, and only when
            // the device already has an ICCID.
            if (cap._4GConfigUIVersion == 1) {
                new Cmd4GCardInfo(mCmdManager).get4GCardInfo(curDeviceInfo.did, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String result, Intent pIntent) {
                        Card4GInfo cardInfo = EasyGson.fromXml(result, Card4GInfo.class);
                        // The icon is only updated when both signal strength and ICCID are present
                        // and the card is not reported as "No Sim Card".
                        if (cardInfo != null && !TextUtils.isEmpty(cardInfo.signalstrength) &&
                                !TextUtils.isEmpty(cardInfo.iccid) && !cardInfo.iccid.equalsIgnoreCase("No Sim Card")) {
                            int signalstrength = Integer.parseInt(cardInfo.signalstrength);
                            int signalRes = R.drawable.cctv_wifi_5;
                            // Values 0 to 3 map to the first four icons. Any other value,
                            // including 4 and above, keeps the full-strength default.
                            switch (signalstrength) {
                                case 0:
                                    signalRes = R.drawable.cctv_wifi_1;
                                    break;
                                case 1:
                                    signalRes = R.drawable.cctv_wifi_2;
                                    break;
                                case 2:
                                    signalRes = R.drawable.cctv_wifi_3;
                                    break;
                                case 3:
                                    signalRes = R.drawable.cctv_wifi_4;
                                    break;
                            }
                            iv_wifi.setVisibility(View.VISIBLE);
                            iv_wifi.setBackground(getResources().getDrawable(signalRes));
                        }
                        return true;
                    }
                });
            } else {
                if (!TextUtils.isEmpty(curDeviceInfo.iccid)) {
                    new Cmd4GCardInfo(mCmdManager).get4GCardCfg(curDeviceInfo.did, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent pIntent) {
                            cfg = XmlUtils.parse4GCARDCFG(result);
                            // A negative SignalVal leaves the icon hidden and unchanged.
                            if (cfg != null && !TextUtils.isEmpty(cfg.SignalVal) && Integer.parseInt(cfg.SignalVal) >= 0) {
                                int     signalstrength = Integer.parseInt(cfg.SignalVal);
                                int     signalRes = R.drawable.cctv_wifi_5;
                                // Buckets the 0..100 value into five icons: 81 and above, 61-80,
                                // 41-60, 21-40, and 20 or below. For example, 55 shows
                                // cctv_wifi_3.
                                if (signalstrength >= 81) {
                                    signalRes = R.drawable.cctv_wifi_5;
                                } else if (signalstrength >= 61 && signalstrength <= 80) {
                                    signalRes = R.drawable.cctv_wifi_4;
                                } else if (signalstrength >= 41 && signalstrength <= 60) {
                                    signalRes = R.drawable.cctv_wifi_3;
                                } else if (signalstrength >= 21 && signalstrength <= 40) {
                                    signalRes = R.drawable.cctv_wifi_2;
                                } else if (signalstrength <= 20) {
                                    signalRes = R.drawable.cctv_wifi_1;
                                }
                                iv_wifi.setVisibility(View.VISIBLE);
                                iv_wifi.setBackground(getResources().getDrawable(signalRes));
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    private void initChannelStatus() {
        boolean isDefaultHideChannel = SharedPreferenceUtil
                .getBoolean(mContext, "default_hide_channel");
        // Channel status is queried only when the preference is on and the device has more than
        // one channel.
        if (isDefaultHideChannel && curDeviceInfo.getChannelSize() != 1) {
            ChannelStatusController channelStatusController = new ChannelStatusController(mCmdManager, mCmdHandler, curDeviceInfo.getDid());
            showLoadingDialog(false);
            channelStatusController.getChannelStatus(new ChannelStatusController.ChannelStatusCallback() {
                @Override
                public void onResult(List<Integer> channelList) {
                    dismissLoadingDialog();
                    initChannelInfo(channelList);
                }

                // On failure, every channel from 0 to channelSize - 1 is treated as online.
                @Override
                public void onFailure() {
                    dismissLoadingDialog();
                    List<Integer> channelList = new ArrayList<>();
                    for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                        channelList.add(i);
                    }
                    initChannelInfo(channelList);
                }
            });
        } else {
            List<Integer> channelList = new ArrayList<>();
            for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                channelList.add(i);
            }
            initChannelInfo(channelList);
        }
    }

    private void initChannelInfo(List<Integer> channelList) {
        int channelSize = curDeviceInfo.getChannelSize();
        String nickName = curDeviceInfo.getNickName();
        String did = curDeviceInfo.getDid();
        List<ChannelInfo> channelInfos = new ArrayList<>(channelSize);
        // A single-channel device ignores channelList. It always gets channel 0, marked online.
        if (channelSize == 1) {
            ChannelInfo info = new ChannelInfo(did, 0, "", nickName, channelSize, true);
            channelInfos.add(info);
        } else {
            // Channels from channelList come first, in list order, and are marked online. With
            // channelSize 4 and a list of [0, 2], the result is 0 and 2 online, then 1 and 3
            // offline. The size check below counts entries, not distinct channels, so a list with
            // duplicates can skip the offline pass.
            for (int i = 0; i < channelList.size(); i++) {
                int channel = channelList.get(i);
                ChannelInfo info = new ChannelInfo(did, channel, "", nickName, channelSize, true);
                channelInfos.add(info);
            }
            // channels missing from the list are added as offline
            if (channelList.size() < channelSize) {
                for (int i = 0; i < channelSize; i++) {
                    if (!channelList.contains(i)) {
                        ChannelInfo info = new ChannelInfo(did, i, "", nickName, channelSize, false);
                        channelInfos.add(info);
                    }
                }
            }
        }

        startAutoPlay(channelInfos);
    }

    /**
     * The zoom level used to build the PTZ panel label. See initPtzDialog.
     */
    float magnify;
}
