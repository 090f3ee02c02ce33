package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.NightLed;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;
import com.velleno.p6slite.view.CommonFullDialog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {
    private View mRoot;

    public DeviceInfo curDeviceInfo;
    private ArrayList<MonitorInfo> totalDevices;//直播列表
    private TextView ivPower;
    private NightLed mNightLed;

    private TextView mDataContent;
    private Context mContext;

    /**
     * CMD相关
     */
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;
    private Handler mHandler;
    Runnable run;

    private List<DISK> mList;//SD卡列表

    /**
     * 控制倍速是否开放
     */
    private boolean enableSpeedBySDCard = true;
    private ImageView imgPlaybackSpeed;//播放倍速
    private PTZPopupWindow ptzDialog;
    private boolean isDeviceAIActivity;
    private MonitorUtils monitorUtils;
    private String curVersion;
    private DEV_CAP cap;
    public boolean canFullDuplexTalkback = false;//是否支持全双工对讲
    public boolean fullDuplexCfgMode = false;//是否选择的是全双工对讲，默认是否
    public boolean isObsPlayback;//是否为云录像回放
    private boolean isPsmState;
    private CommonFullDialog timeDialog;
    private Dialog exitDialog;

    /**
     * Talk starts only when the permission check passes; otherwise nothing happens here.
     */
    public void speak() {
        if (startCheckPermission()) {
            talk2();
        }
    }

    @Override
    public void onOffline(int state) {
        if (enableOfflineProcess) {
            when4gLiveOffline();
            ReConnectManager.getInstance().logoutWithoutUnReg();
            mCmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reconnect limit is set to 30 and offline handling is re-armed just
                    // before the low-power reconnect starts.
                    ReConnectManager.getInstance().CONN_MAX = 30;
                    enableOfflineProcess = true;
                    ReConnectManager.getInstance().lowPowerReconnAgain();
                }
            }, 500);
            mCmdHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseWhenDisconnect();
                }
            });
        }

    }
    @Override
    public void onReconnTime(int time) {
        // The dialog must be shown on the UI thread, so the countdown is handed over with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConnTimeDialog(time);
            }
        });
    }
    @Override
    public void onLiveReOnLine() {//成功
        // Registers this activity again for the current device, so a later stream drop reaches
        // onOffline.
        DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(),this);
    }
    @Override
    public void onLiveReLoginSuccess() {//重新登录成功，需要再次开流
        LogUtils.e("LiveOrBackActivity","onLiveReLoginSuccess");
        if(timeDialog!=null){
            timeDialog.dismiss();
        }
        openWhenReLogin();
    }

    @Override
    public void onLiveReLoginFail() {//重新登录失败
        if(timeDialog!=null){
            timeDialog.dismiss();
        }
        LogUtils.e("LiveOrBackActivity","onLiveReLoginFail");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFailedDialog();
            }
        });
    }

    private boolean isShowUpdate() {
        String version = curVersion.replace(".", "");
        int system = Integer.parseInt(version.substring(0, 3));
        String hexType = "";
        if (curDeviceInfo.deviceInfoCGI != null) {
            DeviceInfoCGI bean = EasyGson.fromJson(curDeviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
            if (!TextUtils.isEmpty(bean.boardType)) {
                // boardType is a decimal string shown as upper-case hex, for example "20710"
                // becomes "0x50E6".
                int type = Integer.parseInt(bean.boardType);
                String hex = Integer.toHexString(type);
                hexType = "0x" + StringParseUtils.toUpperCase(hex, 0, hex.length());
            }
        }
        // True only for versions 170 or lower on that board type. With no deviceInfoCGI or an
        // empty boardType, hexType stays empty and the result is false.
        return system <= 170 && "0x50E6".equalsIgnoreCase(hexType);
    }

    public boolean isFullDuplex() {
        // When the device supports full duplex, the user's chosen mode decides; otherwise
        // AIOT_CALL decides.
        if (canFullDuplexTalkback) {
            return fullDuplexCfgMode;
        } else {
            return AIOT_CALL;
        }
    }
    /**
     * 显示电量
     */
    private void showPower(DEV_CAP mDEV_CAP) {
        // Power is queried only when the capability reports PowerSupport.
        if (mDEV_CAP != null && mDEV_CAP.PowerSupport) {
            CmdPowerConfig mCmdPowerConfig = new CmdPowerConfig(mCmdManager);
            mCmdPowerConfig.getPowerConfig(curDeviceInfo.did, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String result, Intent resultIntent) {
                    POWER_MANAGEMENT powerManagement = XmlUtils.parsePowerManagement(result);
                    if (powerManagement != null) {
                        if (!TextUtils.isEmpty(powerManagement.CurrentPowerPercentage)) {
                            ivPower.setVisibility(View.VISIBLE);
                            int powerVaue = powerManagement.getPowerPercentage();
                            boolean isCharge = false;
                            if (!TextUtils.isEmpty(powerManagement.PowerStatus) && "2".equals(powerManagement.PowerStatus)) {//2为充电
                                isCharge = true;
                            }
                            // Bands: 0, 1–20, 21–40, 41–60, 61–80, 81–99, 100. A negative value
                            // falls into the 1–20 band. Above 100 nothing is set, but the view is
                            // already visible.
                            if (powerVaue == 0) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_20_charge : R.drawable.ic_power_0);
                            } else if (powerVaue <= 20) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_20_charge : R.drawable.ic_power_20);
                            } else if (powerVaue <= 40) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_40_charge : R.drawable.ic_power_40);
                            } else if (powerVaue <= 60) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_60_charge : R.drawable.ic_power_60);
                            } else if (powerVaue <= 80) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_80_charge : R.drawable.ic_power_80);
                            } else if (powerVaue < 100) {
                                // While charging, 81–99 reuses the 80 charging icon.
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_80_charge : R.drawable.ic_power_90);
                            } else if (powerVaue == 100) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_100_charge : R.drawable.ic_power_100_new);
                            }
                        }
                        // In power-save state, zoom_temp is turned off on the first monitor only.
                        if (!TextUtils.isEmpty(powerManagement.IsPsmState) && "1".equals(powerManagement.IsPsmState)) {
                            isPsmState = true;
                            if (totalDevices != null && totalDevices.size() > 0) {
                                Monitor mMonitor = totalDevices.get(0).monitor;
                                if (mMonitor != null) {
                                    mMonitor.support_zoom_temp = false;
                                }
                            }
                        }
                    }

                    return true;
                }
            });
        }
    }

    private void setPowerInfo(int powerValue, int drawableId) {
        Drawable mDrawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws nothing sensible without bounds, so the intrinsic size is
        // applied first.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        ivPower.setCompoundDrawables(null, null, mDrawable, null);
        ivPower.setText(powerValue + "%");
    }

    /**
     * 初始化夜视灯
     */
    private void initNightLed(boolean isPlayback) {
        mNightLed = new NightLed(this, mRoot, curDeviceInfo.getDid(), mCmdManager, mCmdHandler, exitDialog, isPlayback);
        mNightLed.init();
    }

    /**
     * 时间对应录像计划关系
     */
    public Map<Integer, String> recordmap;
    private Map<Integer, String> getMap;
    private String curSDStatus;//当前SD卡的状态
    public boolean AIOT_CALL;   // 对讲是否支持双向对讲
    /**
     * recordmap must be initialised before this call. Entries are added but never removed here, so
     * values from earlier calls still count.
     */
    private void getString2Map(int i, String str) {
        // The index is shifted by one, so keys for i = 0 start at 1.
        i += 1;//时间下标加1
        if (str != null) {
            // Only every other character is read, and an odd trailing character is ignored. For
            // example, i = 0 and "1020" gives key 1 "timer" and key 9 "alarm". Characters other
            // than 0–4 are skipped.
            for (int m = 0; m < str.length() / 2; m++) {
                char ch = str.substring(m * 2, m * 2 + 1).charAt(0);
                if ('0' == ch) {
                    recordmap.put(m * 8 + i, "disable");
                } else if ('1' == ch) {
                    recordmap.put(m * 8 + i, "timer");
                } else if ('2' == ch) {
                    recordmap.put(m * 8 + i, "alarm");
                } else if ('3' == ch) {
                    recordmap.put(m * 8 + i, "active");
                } else if ('4' == ch) {
                    recordmap.put(m * 8 + i, "people");
                }
            }
        }
        int j = 0;
        if (recordmap.containsValue("timer")) {  //定时录像
            j++;
        }
        if (recordmap.containsValue("alarm")) {   //报警录像
            j++;
        }
        if (recordmap.containsValue("active")) {   //主动录像
            j++;
        }
        if (recordmap.containsValue("people")) {   //人形录像
            j++;
        }
        // The condition reduces to j != 0: any scheduled record type shows the no-video tip. With
        // no schedule, the user is asked to check the record plan.
        if (j == 1 || j != 0) {      //有录像时间计划
            String str_one = getResources().getString(R.string.playback_sd_no_video);
            showNoVideoDataTips(str_one);
        } else {
            String str_two = getResources().getString(R.string.pls_inspect_record_derail);
            mDataContent.setText(str_two);

        }
    }

    /**
     * 显示当前无录像
     */
    private void showNoVideoDataTips(String str_one) {
        mDataContent.setText(str_one);
    }

    private void showNoVideoDataTips(String str_one, boolean isSDPlayback) {
        if (isSDPlayback) {
            // For SD playback, curSDStatus must already be set, or equals throws.
            if (curSDStatus.equals("nodisk")) {
                mDataContent.setText(getString(R.string.pls_insert_sd));
            } else if (curSDStatus.equals("DISK_EXCEP")) {
                mDataContent.setText(getString(R.string.playback_sd_exception));
            } else {
                mDataContent.setText(str_one);
            }
        } else {//云录像
            mDataContent.setText(str_one);
        }
    }

    private void initSD() {
        // Only the first disk in the list is checked. An empty or null list shows the no-video
        // tip.
        if (mList != null && mList.size() >= 1) {
            String DiskStorageAttribute = mList.get(0).DiskStorageAttribute;
            if (!isObsPlayback) {
                boolean isException = false;
                if ("nodisk".equals(DiskStorageAttribute)) {
                    String str = getResources().getString(R.string.pls_insert_sd);
                    mDataContent.setText(str);
                    imgPlaybackSpeed.setVisibility(View.GONE);
                    // With no card, the playback speed control is hidden and disabled.
                    enableSpeedBySDCard = false;
                    curSDStatus = "nodisk";
                } else {
                    // Only single-channel devices look up the record schedule to explain the
                    // missing video.
                    if (curDeviceInfo.getChannelSize() == 1) {  //SD卡回放无录像情况下有提示文字
                        if (cap != null) {
                            if (isSDException(DiskStorageAttribute)) {
                                isException = true;
                                String str = getResources().getString(R.string.playback_sd_exception);
                                mDataContent.setText(str);
                                curSDStatus = "DISK_EXCEP";
                            }
                            if (!isException) {
                                if (cap.RecordPlanV2) { //新录像计划
                                    // Devices with RecordPlanV2 are queried with the V2 schedule
                                    // request instead of getRecordSchedule.
                                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Record/1/RecordScheduleV2", "");
                                } else {
                                    // With no cached schedule, a request is sent. Otherwise
                                    // recordmap is rebuilt from the cached entries.
                                    if (getMap == null) {
                                        DevicesManage.getInstance().getRecordSchedule(curDeviceInfo.getDid(), "0");
                                    } else {
                                        Iterator<Map.Entry<Integer, String>> it = getMap.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry<Integer, String> entry = it.next();
                                            getString2Map(entry.getKey(), entry.getValue());
                                        }
                                    }

                                }
                            }
                        }
                    } else {

                        String str = getResources().getString(R.string.playback_sd_no_video);
                        showNoVideoDataTips(str);
                    }
                }
            } else {
                String str = getResources().getString(R.string.playback_sd_no_video);
                mDataContent.setText(str);
            }
        } else {
            String str = getResources().getString(R.string.playback_sd_no_video);
            showNoVideoDataTips(str);
        }
    }

    /**
     * These four attributes count as a card exception. "nodisk" is handled separately by the
     * caller.
     */
    private boolean isSDException(String diskAttr) {
        if ("diskexception".equals(diskAttr)) {
            return true;
        } else if ("diskerror".equals(diskAttr)) {
            return true;
        } else if ("exceptionneedformat".equals(diskAttr)) {
            return true;
        } else if ("exceptionneedChangeDisk".equals(diskAttr)) {
            return true;
        }
        return false;
    }

    protected boolean enableOfflineProcess;
    @Override
    public void setUpView() {
        hideCommonTitle();
        mRoot = findViewById(R.id.rl_live_or_back);
        ImmersionBar.with(this).statusBarColor(R.color.liveview_title_bg).init();
        disableAndroid16InnerRootInsets();
        setRootBackground(R.color.live_title_color);
        monitorUtils = new MonitorUtils();
        mContext = this;
        // The command manager and handler are created before initViews. The handler is bound to
        // the looper of the thread calling setUpView.
        mCmdManager = new CmdManager();
        mCmdManager.regReceiver(mContext, getActions());
        mCmdHandler = new Handler();
        initViews();
    }



    @Override
    public void setUpListeners() {
        initDatas();
        // The offline did is set only when device info is present.
        if (curDeviceInfo != null) {
            setOfflineDid(curDeviceInfo.getDid());
        }
        if (isDeviceAIActivity) {
            initPtzDialog();
            // The preset panel opens one second after the PTZ dialog is created; mHandler must be
            // non-null by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptzDialog.showPTZPresetPoint();
                }
            }, 1000);
        }
    }

}
