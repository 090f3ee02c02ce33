/*
 * Shows a device's mirror-mode switches above a live preview of three views fed from two video
 * channels. setUpListeners reads the "did" extra, wires the two switches, asks the device for its
 * current mirror mode, then requests device info. When that info arrives, or the request times
 * out, it builds the views, sizes them and opens the streams. A switch tap sends a set-mirror
 * request, and the switches only change once the device answers "ok". Disconnect, offline and
 * sleep close the streams, and a successful re-login reopens them.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.nex3z.flowlayout.FlowLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.p2p.CmdMirror;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on members inherited from InstallationSettingActivityNew, such as mCmdManager,
 * mCmdHandler, the common dialog and showToast.
 */
public class InstallationFakerThreeSettingActivity extends InstallationSettingActivityNew {
    /**
     * Clip values passed to Monitor.setClip: the second preview view gets CLIP_RIGHT and the third
     * gets CLIP_LEFT.
     */
    public static final String CLIP_LEFT = "left";
    public static final String CLIP_RIGHT = "right";
    public static final String CLIP_NULL = "";
    private final String MODE_LEFT_RIGHT = "left-right";
    private final String MODE_CENTER = "center";
    private final String MODE_UP_DOWN = "up-down";
    private final String MODE_DISABLE = "disable";
    /**
     * Never reassigned here, so every mirror query and change targets channel 0.
     */
    public int mChannel = 0;
    public String mDid;
    protected FlowLayout flowLayout;
    /**
     * The index in this list is the view's role: 0, 1 and 2 mean the same thing in initMonitor,
     * setView, startPlay and closeStream.
     */
    protected List<EasyMonitorView> monitorList = new ArrayList<>();
    private CmdMirror mCmdMirror;
    private SwitchView frag_dev_mirror_center, frag_dev_mirror_left_right;
    /**
     * Hold the requested switch state between the tap and the device reply, and are applied to the
     * switches by setCheck.
     */
    private boolean isCenter, isLeft;

    /**
     * Starts as 1, is replaced by the cached device info in setUpListeners, and then by the
     * "channel" value of the device reply.
     */
    private int channelSize = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_installation_setting_lowpower;
    }

    /**
     * 设置初始化界面
     */
    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.installation_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        frag_dev_mirror_center = findViewById(R.id.frag_dev_mirror_center);
        frag_dev_mirror_left_right = findViewById(R.id.frag_dev_mirror_left_right);
        flowLayout = findViewById(R.id.flow_layout);

        // Must exist before setUpListeners runs, because initData uses it right away.
        mCmdMirror = new CmdMirror(mCmdManager);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        channelSize = FList.getInstance().getDeviceInfoById(mDid).getChannelSize();
        frag_dev_mirror_center.setOnSwitchClickListener(v -> {
            // The new state is the opposite of the switch's current state, and the other mode is
            // forced off because the two modes exclude each other; e.g. tapping center while it is
            // on sends "disable".
            isCenter = !frag_dev_mirror_center.isChecked();
            isLeft = false;
            String mode = isCenter ? MODE_CENTER : MODE_DISABLE;
            setMirror(mode);
        });

        frag_dev_mirror_left_right.setOnSwitchClickListener(v -> {
            isLeft = !frag_dev_mirror_left_right.isChecked();
            isCenter = false;
            String mode = isLeft ? MODE_LEFT_RIGHT : MODE_DISABLE;
            setMirror(mode);
        });

        // The mirror query is sent first; the preview is only built later, inside the device-info
        // callbacks.
        initData();

        getDeviceInfo();
    }

    private void getDeviceInfo() {
        showCommonDialog();
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getInfo(mDid, new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String responseXml, Intent intent) {
                String channelStr = intent.getStringExtra("channel");
                // Without a "channel" extra it returns false at once, leaving the dialog open and
                // building no views.
                if (channelStr == null) return false;
                // Throws NumberFormatException if the device sends a non-numeric channel.
                channelSize = Integer.parseInt(channelStr);
                dismissCommonDialog();
                initMonitor();
                setView();
                startPlay();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                initMonitor();
                setView();
                startPlay();
            }
        });
    }


    /**
     * Builds three views: view 0 plays channel 0 whole, view 1 plays channel 1 clipped right, and
     * view 2 plays channel 1 clipped left with fake channel 1, registered under key 10002 instead
     * of 1. Each call appends three more views, so it runs once per info reply or timeout.
     */
    protected void initMonitor() {
        for (int i = 0; i < 3; i++) {
            EasyMonitorView easyMonitorView = new EasyMonitorView(this);
            easyMonitorView.getMonitor().setDID(mDid);
            if (i == 0) {
                easyMonitorView.getMonitor().setMchannel(0);
                DevicesManage.getInstance().regAVListener(mDid, 0, easyMonitorView.getMonitor());
            } else if (i == 1) {
                easyMonitorView.getMonitor().setMchannel(1);
                easyMonitorView.getMonitor().setClip(CLIP_RIGHT);
                DevicesManage.getInstance().regAVListener(mDid, 1, easyMonitorView.getMonitor());
            } else {
                easyMonitorView.getMonitor().setMchannel(1);
                easyMonitorView.getMonitor().setFakerChannel(1);
                easyMonitorView.getMonitor().setClip(CLIP_LEFT);
                DevicesManage.getInstance().regAVListener(mDid, 10002, easyMonitorView.getMonitor());
            }

            monitorList.add(easyMonitorView);
            // Adding the views here before setView runs means getLayoutParams in setView is
            // non-null.
            flowLayout.addView(easyMonitorView);
        }
    }

    /**
     * The loop index is used as the channel number, so streams "0" and "1" are opened.
     */
    protected void startPlay() {
        for (int i = 0; i < monitorList.size(); i++) {
            if (i != 2) {// the third view shows channel 1's stream, which is already opened
                DeviceUtils.openVideoStream(mDid, String.valueOf(i), 5);
            }
        }
    }


    /**
     * Android 获取屏幕宽高
     */
    protected void setView() {
        //获取屏幕宽高信息
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The width fixes every size; e.g. 1080 px gives view 0 1080x607 (1080*9/16 = 607.5,
        // truncated).
        int width = dm.widthPixels;
        for (int i = 0; i < monitorList.size(); i++) {
            EasyMonitorView easyMonitorView = monitorList.get(i);
            if (i == 0) {
                ViewGroup.LayoutParams params = easyMonitorView.getLayoutParams();
                params.width = width;
                params.height = params.width * 9 / 16;
                easyMonitorView.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = easyMonitorView.getLayoutParams();
                params.width = width / 2;
                params.height = width * 9 / 16;
                easyMonitorView.setLayoutParams(params);
            }
        }
    }

    private void initData() {
        // Only ever checks a switch: for other modes, or a reply that isn't "ok", the switches
        // keep their layout defaults.
        mCmdMirror.getMirror(mDid, mChannel, new CmdCallback() {

            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                String result = intent.getStringExtra("result");
                String mode = intent.getStringExtra("mode");
                if ("ok".equals(result)) {
                    if (MODE_LEFT_RIGHT.equals(mode)) {
                        frag_dev_mirror_left_right.setChecked(true);
                    } else if (MODE_CENTER.equals(mode)) {
                        frag_dev_mirror_center.setChecked(true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows the dialog, which both the reply and the timeout callbacks dismiss.
     */
    private void setMirror(String mirror) {
        showCommonDialog();
        mCmdMirror.setMirror(mDid, mChannel, mirror, new CmdCallback() {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    showToast(R.string.modify_success);
                    // The switches change only on "ok"; "unsupport", other failures and timeouts
                    // leave them as they were before the tap.
                    setCheck();
                } else if ("unsupport".equals(result)) {
                    showToast(R.string.mirror_toast_unsupport);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });

    }

    private void setCheck() {
        frag_dev_mirror_center.setChecked(isCenter);
        frag_dev_mirror_left_right.setChecked(isLeft);
    }


    @Override
    protected String[] getActions() {
        // These broadcast actions are combined with ReConnectManager.ACTIONS, so reconnect events
        // reach this screen too.
        String[] actions = CommonUtils.copyArr(new String[]{
                "com.welteren.gcd10000.RET_OPENSTREAM",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_GET_DEVICEQUALITY",
                "com.welteren.gcd10000.RET_SET_DEVICEQUALITY",
                "com.welteren.gcd10000.RET_GET_MIRROR_MODE",
                "com.welteren.gcd10000.RET_SET_MIRROR_MODE"
        }, ReConnectManager.ACTIONS);
        return actions;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeStream();
    }

    /**
     * View 2 is only unregistered, under the same 10002 key it used to register, and no stream is
     * closed for it. Channel 1's stream is closed through view 1.
     */
    private void closeStream() {
        for (int i = 0; i < monitorList.size(); i++) {
            EasyMonitorView easyMonitorView = monitorList.get(i);
            if (i == 2) {
                DevicesManage.getInstance().unregAVListener(mDid, 10002, easyMonitorView.getMonitor());
            } else {
                DevicesManage.getInstance().unregAVListener(mDid, easyMonitorView.getMonitor().mchannel, easyMonitorView.getMonitor());
                DevicesManage.getInstance().closeVideoStream(mDid, easyMonitorView.getMonitor().mchannel + "");
            }
        }
    }

    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int times) {
        super.onOffline(times);
        releaseWhenDisconnect();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // Reopens the streams only; the views and monitorList built by initMonitor are reused.
        startPlay();
    }

    @Override
    public void onLowPowerLoginFail(int result) {
        super.onLowPowerLoginFail(result);
    }

    /**
     * Shared by onPositiveDisconnect, onOffline and onSleep.
     */
    private void releaseWhenDisconnect() {
        closeStream();
    }

}
