/*
 * Shows the same mirror-mode switches as InstallationFakerThreeSettingActivity, but over two
 * Monitor views taken from the layout instead of views built in code. setUpListeners reads the
 * "did" extra, hides the lower view for a single-channel device, wires the switches, queries the
 * mirror mode, sizes the view containers and starts playback. A switch tap sends a set-mirror
 * request, and isCenter/isLeft are copied onto the switches only when the device answers "ok".
 * Disconnect, offline and sleep close both channels, and a successful re-login restarts playback
 * through initMonitor.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.p2p.CmdMirror;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.SwitchView;

@Deprecated
public class InstallationSettingActivity extends LowPowerBaseActivity {
    private final String MODE_LEFT_RIGHT = "left-right";
    private final String MODE_CENTER = "center";
    private final String MODE_UP_DOWN = "up-down";
    private final String MODE_DISABLE = "disable";
    public int mChannel = 0;
    public String mDid;
    /**
     * Upper preview view, unregistered from channel 0 in closeStream.
     */
    public Monitor mMonitorView;
    /**
     * Lower preview view, unregistered from channel 1 in closeStream.
     */
    private Monitor mMonitorViewDown;
    private RelativeLayout rl_monitor_view, rl_monitor_view_down;
    private CmdMirror mCmdMirror;
    private SwitchView frag_dev_mirror_center, frag_dev_mirror_left_right;
    private boolean isCenter, isLeft;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_installation_setting;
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

        frag_dev_mirror_center = (SwitchView) findViewById(R.id.frag_dev_mirror_center);
        frag_dev_mirror_left_right = (SwitchView) findViewById(R.id.frag_dev_mirror_left_right);
        mMonitorView = (Monitor) findViewById(R.id.live_monitor_view);
        mMonitorViewDown = (Monitor) findViewById(R.id.live_monitor_view_down);
        rl_monitor_view = (RelativeLayout) findViewById(R.id.rl_monitor_view);
        rl_monitor_view_down = (RelativeLayout) findViewById(R.id.rl_monitor_view_down);

        // Has to be built here, before setUpListeners calls initData.
        mCmdMirror = new CmdMirror(mCmdManager);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // A missing device entry keeps both views visible, and so does any channel count other
        // than 1.
        if (deviceInfo != null && deviceInfo.channelSize == 1) {// single-channel device: hide the lower view
            rl_monitor_view_down.setVisibility(View.GONE);
        }
        frag_dev_mirror_center.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the current one, and the other mode is forced
                // off; e.g. tapping left-right while it is on sends "disable".
                isCenter = !frag_dev_mirror_center.isChecked();
                isLeft = false;
                String mode = isCenter ? MODE_CENTER : MODE_DISABLE;
                setMirror(mode);
            }
        });
        frag_dev_mirror_left_right.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLeft = !frag_dev_mirror_left_right.isChecked();
                isCenter = false;
                String mode = isLeft ? MODE_LEFT_RIGHT : MODE_DISABLE;
                setMirror(mode);
            }
        });

        // The containers are sized before playback starts.
        initData();
        setView();
        initMonitor();
    }

    /**
     * Android 获取屏幕宽高
     */
    private void setView() {
        //获取屏幕宽高信息
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The cast assumes the container's parent in the layout is a RelativeLayout; any other
        // parent throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_monitor_view.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Full-width 16:9 height; e.g. a 1080 px screen gives 1080*9/16 = 607.
        params.height = width * 9 / 16;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_monitor_view.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rl_monitor_view_down.getLayoutParams();
        params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The lower container copies the upper one's height, even when it is hidden.
        params1.height = params.height;
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_monitor_view_down.setLayoutParams(params1);
    }

    private void initData() {
        mCmdMirror.getMirror(mDid, mChannel, new CmdCallback() {

            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                String result = intent.getStringExtra("result");
                String mode = intent.getStringExtra("mode");
                if ("ok".equals(result)) {
                    // Only sets a switch on; for other modes, or a reply that isn't "ok", the
                    // switches keep their layout state.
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

    private void setMirror(String mirror) {
        showCommonDialog();
        mCmdMirror.setMirror(mDid, mChannel, mirror, new CmdCallback() {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    showToast(R.string.modify_success);
                    // Applied only on "ok", so a failure or timeout leaves the switches as they
                    // were before the tap.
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
        // These actions are combined with ReConnectManager.ACTIONS, so this screen also receives
        // reconnect broadcasts.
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

    private void initMonitor() {
        mMonitorView.setDID(mDid);
        // Each view is given its DID first and then started, with a different second argument per
        // view.
        DeviceUtils.startPlay(mMonitorView, 1);

        mMonitorViewDown.setDID(mDid);
        DeviceUtils.startPlay(mMonitorViewDown, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeStream();
    }

    /**
     * Unregisters and closes both channels 0 and 1, even when the lower view was hidden for a
     * single-channel device.
     */
    private void closeStream() {
        DevicesManage.getInstance().unregAVListener(mDid, 0, mMonitorView);
        DevicesManage.getInstance().closeVideoStream(mDid, "0");
        DevicesManage.getInstance().unregAVListener(mDid, 1, mMonitorViewDown);
        DevicesManage.getInstance().closeVideoStream(mDid, "1");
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
        // Restarts both views after a re-login, in the same way as first entry.
        initMonitor();
    }

    @Override
    public void onLowPowerLoginFail(int result) {
        super.onLowPowerLoginFail(result);
    }

    /**
     * Shared by the disconnect, offline and sleep callbacks.
     */
    private void releaseWhenDisconnect() {
        closeStream();
    }

}
