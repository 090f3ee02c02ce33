/*
 * Shows live previews for every channel of one device and lets the user switch the mirror mode of
 * channel 0. Setup reads the device id from the intent and asks the device for its current mirror
 * mode to preset the two switches. It then queries device info for the channel count. When that
 * reply arrives, or the query times out, it builds one preview view per channel, sizes the views
 * by channel count and starts their streams. Streams close on destroy, disconnect, offline and
 * sleep, and restart after a successful re-login.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.nex3z.flowlayout.FlowLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.p2p.CmdMirror;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.view.EasyFourMonitorView;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class InstallationSettingActivityNew extends LowPowerBaseActivity {

    /**
     * Two switches used as one choice: each click clears the other mode's flag, and setCheck
     * writes both flags back, so at most one shows as checked after a change.
     */
    private SwitchView frag_dev_mirror_center,frag_dev_mirror_left_right;

    public String mDid;
    private FlowLayout flowLayout;
    private final String MODE_LEFT_RIGHT = "left-right";
    private final String MODE_CENTER = "center";
    private final String MODE_UP_DOWN = "up-down";
    private final String MODE_DISABLE = "disable";
    /**
     * Requested state, set on click but shown on the switches only after the device answers "ok";
     * isCenter works the same way.
     */
    private boolean isLeft;
    private boolean isCenter;
    private CmdMirror mCmdMirror;
    /**
     * Channel whose mirror mode is read and written; nothing in this class changes it from 0.
     */
    public int mChannel = 0;

    private List<EasyFourMonitorView> monitorList = new ArrayList<>();
    /**
     * Starts as the cached device-list count and is replaced by the device-info reply; it decides
     * how many views are built and how they are laid out.
     */
    private int channelSize = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_installation_setting_lowpower;
    }
    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Drops the base class's status bar view; ImmersionBar below colours the status bar white
        // instead.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.installation_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        frag_dev_mirror_center = (SwitchView) findViewById(R.id.frag_dev_mirror_center);
        frag_dev_mirror_left_right = (SwitchView) findViewById(R.id.frag_dev_mirror_left_right);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        // initData and setMirror both use mCmdMirror, so it must exist before setUpListeners runs.
        mCmdMirror = new CmdMirror(mCmdManager);
    }

    @Override
    public void setUpListeners() {
        mDid =  getIntent().getStringExtra("did");
        // This cached count is what initMonitor uses if the device-info request times out.
        channelSize = FList.getInstance().getDeviceInfoById(mDid).getChannelSize();
        frag_dev_mirror_center.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has not toggled yet, so the requested state is the inverse of its
                // current state; turning it off sends "disable".
                isCenter = !frag_dev_mirror_center.isChecked();
                isLeft = false;
                setMirror(isCenter ? MODE_CENTER : MODE_DISABLE);
            }
        });
        frag_dev_mirror_left_right.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLeft = !frag_dev_mirror_left_right.isChecked();
                isCenter = false;
                setMirror(isLeft ? MODE_LEFT_RIGHT : MODE_DISABLE);
            }
        });
        // Both requests are asynchronous, so the mirror reply and the device-info reply may arrive
        // in either order.
        initData();

        getDeviceInfo();
    }
    private void getDeviceInfo(){
        showCommonDialog();
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getInfo(mDid, new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                String channel = intent.getStringExtra("channel");
                if(channel == null){
                    // Returns false and builds no views when the reply has no channel count.
                    return false;
                }
                // A non-numeric value makes parseInt throw here.
                channelSize = Integer.parseInt(channel);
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
     * Adds one view per channel, in channel order, to the flow layout, which wraps them into rows.
     * With 4 channels, channel 0 gets the tracking title and channels 1 to 3 get the panoramic
     * title followed by their index. With 3 channels every title is hidden.
     */
    private void initMonitor(){
        for (int i = 0; i < channelSize; i++) {
            EasyFourMonitorView easyFourMonitorView = new EasyFourMonitorView(this);
            easyFourMonitorView.getMonitor().setDID(mDid);
            easyFourMonitorView.getMonitor().setMchannel(i);
            if(channelSize == 4){
                if(i == 0){
                    easyFourMonitorView.setMonitorNameGrid(mContext.getString(R.string.tracking_ball_machine));
                }else{
                    easyFourMonitorView.setMonitorNameGrid(mContext.getString(R.string.panoramic_gun_machine)+i);
                }
            }
            if (channelSize == 3) {
                easyFourMonitorView.hideTitle();
            }
            monitorList.add(easyFourMonitorView);
            flowLayout.addView(easyFourMonitorView);
        }
    }

    private void startPlay(){
        for (int i = 0; i < monitorList.size(); i++) {
            Monitor monitor = monitorList.get(i).getMonitor();
            // The second argument is the list position plus one, so channel 0 gets 1.
            DeviceUtils.startPlay(monitor, i + 1);
        }
    }

    /**
     * Example with a 1080-pixel-wide screen. With 1 or 2 channels, each view is 1080 by 607. With
     * 3 or 5 channels, the first view is 1080 by 607 and the rest are 540 wide by 303, or 606 when
     * PreviewVersion is 4. With any other count, views are 540 wide, and only 4 channels set a
     * height of 303 plus 40dp.
     */
    private void setView(){
        // 获取屏幕宽度
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        if (channelSize == 1 || channelSize == 2) {
            for (EasyFourMonitorView monitorView : monitorList) {
                // Views added through addView without params get default ones, so this is
                // non-null; setView must still run after initMonitor.
                ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                layoutParams.width = screenWidth;
                // The arithmetic is integer, so the fraction is dropped before the cast: 1080 * 9
                // / 16 gives 607.
                layoutParams.height = (int) (layoutParams.width * 9 / 16);
                monitorView.setLayoutParams(layoutParams);
            }
        } else if (channelSize == 3 || channelSize == 5) {
            for (int i = 0; i < monitorList.size(); i++) {
                EasyFourMonitorView monitorView = monitorList.get(i);
                if(i == 0){
                    ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = (int) (layoutParams.width * 9 / 16);
                    monitorView.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                    layoutParams.width = screenWidth / 2;
                    // Secondary views get twice the 16:9 height for devices reporting preview
                    // version 4.
                    if(FList.getInstance().getDeviceInfoById(mDid).PreviewVersion == 4){
                        layoutParams.height = (int) (layoutParams.width * 9 / 16 * 2);
                    }else {
                        layoutParams.height = (int) (layoutParams.width * 9 / 16);
                    }
                    monitorView.setLayoutParams(layoutParams);
                }
            }
        } else {
            for (EasyFourMonitorView monitorView : monitorList) {
                ViewGroup.LayoutParams layoutParams = monitorView.getLayoutParams();
                layoutParams.width = screenWidth / 2;
                if (channelSize == 4) {
                    layoutParams.height = (int) (layoutParams.width * 9 / 16) + ScreenUtils.dip2px(mContext, 40.0F);
                }
                monitorView.setLayoutParams(layoutParams);
            }
        }
    }

    private void initData(){
        mCmdMirror.getMirror(mDid, mChannel, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                String result = intent.getStringExtra("result");
                String mode = intent.getStringExtra("mode");
                // Only an "ok" result with mode left-right or center checks a switch; any other
                // mode leaves both switches as they are.
                if("ok".equals(result)){
                    if(MODE_LEFT_RIGHT.equals(mode)){
                        frag_dev_mirror_left_right.setChecked(true);
                    }else if(MODE_CENTER.equals(mode)){
                        frag_dev_mirror_center.setChecked(true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows the busy dialog until the device replies or the request times out.
     */
    private void setMirror(String mode){
        showCommonDialog();
        mCmdMirror.setMirror(mDid, mChannel, mode, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if("ok".equals(result)){
                    showToast(R.string.modify_success);
                    // The switches change only on success; on "unsupport", failure or timeout they
                    // keep their previous state.
                    setCheck();
                }else if("unsupport".equals(result)){
                    showToast(R.string.mirror_toast_unsupport);
                }else {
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
        // Broadcast actions this screen needs, joined with the reconnect manager's actions by
        // CommonUtils.copyArr.
        String[] Actions = {"com.welteren.gcd10000.RET_OPENSTREAM", "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.RET_GET_DEVICEQUALITY", "com.welteren.gcd10000.RET_SET_DEVICEQUALITY", "com.welteren.gcd10000.RET_GET_MIRROR_MODE", "com.welteren.gcd10000.RET_SET_MIRROR_MODE"};
        return CommonUtils.copyArr(Actions, ReConnectManager.ACTIONS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeStream();
    }

    private void closeStream() {
        for (EasyFourMonitorView monitor : monitorList) {
            // For each channel the AV listener is unregistered before that channel's stream is
            // closed; the channel number is passed as a string to closeVideoStream.
            DevicesManage.getInstance().unregAVListener(mDid, monitor.getMonitor().mchannel, monitor.getMonitor());
            DevicesManage.getInstance().closeVideoStream(mDid, monitor.getMonitor().mchannel + "");
        }
    }
    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        // The views stay in monitorList, so onReLoginSuccess can restart the same streams.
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
        startPlay();
    }
    @Override
    public void onLowPowerLoginFail(int errCode) {
        // Adds nothing to the base handling; streams are not closed on this path.
        super.onLowPowerLoginFail(errCode);
    }
    private void releaseWhenDisconnect() {
        closeStream();
    }
}
