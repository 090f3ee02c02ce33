/*
 * Base screen for drawing a detection area over live video of one AIOT device channel.
 * setUpListeners reads the device id and channel from the intent, sizes the container to 16:9,
 * starts the stream, adds the area view from the subclass, and connects the clear and save buttons
 * to the abstract methods. It also asks for the device capability and the overlay info
 * independently; initOverlayInfo does nothing until both are stored, so the alert-box and
 * target-box switches are set up by whichever reply arrives second. Tapping a switch updates the
 * overlay flags and sends them to the device, and the switch changes only when the save succeeds.
 * The video stream is closed in onDestroy.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * @Description 基础入侵区域页面(AIOT设备)
 */
public abstract class BaseAreaActivityAIOT extends BaseActivity {
    protected Monitor mMonitor;
    protected String mDid;
    protected int mChannel;
    protected ViewGroup rlArea;
    protected SwitchView svAlert;
    protected SwitchView svTarget;
    protected DEV_CAP mCap;
    /**
     * Overlay settings read from the device. Both switches share this object, and their taps
     * change it before sending it.
     */
    private AlarmOverlayInfo mAlarmOverlayInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_detection_area_aiot;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.detect_area_setting);
        rlArea = findViewById(R.id.layout_monitor_area_aiot);
        mMonitor = findViewById(R.id.monitor_area_aiot);
        svAlert = findViewById(R.id.show_alert_box);
        svTarget = findViewById(R.id.show_target_box);
    }

    @Override
    public void setUpListeners() {
        // The id and channel must be read before initMonitor and initOverlay, which use them.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 0);
        findViewById(R.id.tv_tips).setVisibility(View.GONE);
        initAreaSize();
        initMonitor();
        addAreaView();
        // Runs after addAreaView so this view stays in front of the area view that was just added.
        findViewById(R.id.dialog_move_view).bringToFront();
        initArea();
        initAreaBtn();
        initOverlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream that initMonitor started for this screen.
        closeVideo();
    }

    private void closeVideo() {
        if (mMonitor == null) {
            return;
        }
        // Uses the monitor's own id and channel rather than mChannel, so the stream that is closed
        // is the one that was opened. The channel goes to closeVideoStream as a string.
        String did = mMonitor.getDID();
        int mchannel = mMonitor.getMchannel();
        DevicesManage.getInstance().unregAVListener(did, mchannel, mMonitor);
        DevicesManage.getInstance().closeVideoStream(did, mchannel + "");
        // Clears the frame size and the YUV buffer that the monitor holds.
        mMonitor.m_height = 0;
        mMonitor.m_width = 0;
        mMonitor.m_yuvDatas = null;
    }

    private void initAreaSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlArea.getLayoutParams();
        // Height is three quarters of nine sixteenths, i.e. 16:9 of the screen width with integer
        // division; for example, a width of 1080 gives 9720 / 16 = 607.
        layoutParams.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        rlArea.setLayoutParams(layoutParams);
    }

    private void initMonitor() {
        // Uses only the cached capability. When the device supports MSTrackerLinkage and UIVersion
        // is 1, the stream channel is forced to 2 whatever the intent gave. With no cache entry,
        // the intent channel is kept.
        DEV_CAP cap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDid);
        if (cap != null) {
            if (cap.MSTrackerLinkage) {
                if (cap.UIVersion == 1) {
                    mChannel = 2;
                }
            }
        }
        // The id must be set on the monitor before the stream starts.
        mMonitor.setDID(mDid);
        DeviceUtils.startPlay(mMonitor, mChannel);
    }

    private void addAreaView() {
        View mAreaView = getAreaView();
        rlArea.addView(mAreaView);
    }

    protected abstract View getAreaView();

    protected abstract void initArea();

    protected abstract void clearArea();

    protected abstract void saveArea();

    private void initAreaBtn() {
        findViewById(R.id.btn_clear_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearArea();
            }
        });

        findViewById(R.id.btn_save_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveArea();
            }
        });
    }

    private void initOverlay() {
        // 获取设备能力，判断设备是否支持智能区域侦测
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP deviceCap) {
                mCap = deviceCap;
                initOverlayInfo(mCap, mAlarmOverlayInfo);
            }
        });

        // 获取智能区域侦测
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String bodyXML, Intent bodyIntent) {
                // The reply XML is turned into the overlay model and stored for initOverlayInfo
                // and both switches.
                mAlarmOverlayInfo = ModelConverter.convertXml(bodyXML, AlarmOverlayInfo.class);
                initOverlayInfo(mCap, mAlarmOverlayInfo);
                return false;
            }
        });
    }

    private void initOverlayInfo(DEV_CAP cap, AlarmOverlayInfo overlayInfo) {
        // Waits until both the capability and the overlay info have arrived; the first callback to
        // run returns here.
        if (cap == null || overlayInfo == null) {
            return;
        }
        initAlertBox(cap.AIOverlayPolygonRegion, overlayInfo);
        initTargetBox(cap.AIOverlayHuman, overlayInfo);
    }

    private void initAlertBox(boolean isSupportPolygonRegion, AlarmOverlayInfo overlayInfo) {
        UIUtils.setVisibility(svAlert, isSupportPolygonRegion);
        // Shown as on if either the main or the sub stream has the area overlay.
        svAlert.setChecked(overlayInfo.MainStreamAreaOverlay || overlayInfo.SubStreamAreaOverlay);
        svAlert.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the opposite of the current state; the switch itself is changed only in
                // the success callback.
                switchAlert(overlayInfo, !svAlert.isChecked());
            }
        });
    }

    private void initTargetBox(boolean isSupportOverlayHuman, AlarmOverlayInfo overlayInfo) {
        UIUtils.setVisibility(svTarget, isSupportOverlayHuman);
        svTarget.setChecked(overlayInfo.MainStreamPeopleOverlay || overlayInfo.SubStreamPeopleOverlay);
        svTarget.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTarget(overlayInfo, !svTarget.isChecked());
            }
        });
    }

    private void switchAlert(AlarmOverlayInfo overlayInfo, boolean isChecked) {
        // The alert toggle sets four flags together: the area overlay and the general overlay,
        // each for the main and sub streams.
        overlayInfo.MainStreamAreaOverlay = isChecked;
        overlayInfo.SubStreamAreaOverlay = isChecked;
        overlayInfo.MainStreamOverlay = isChecked;
        overlayInfo.SubStreamOverlay = isChecked;
        String bodyXml = PutXMLString.getAlarmOverLayInfo(overlayInfo);
        showCommonDialog();
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.putAlarmOverlayInfoByCmdId(mDid, bodyXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // The switch is changed only after the device confirms; on failure it keeps its
                // old state.
                svAlert.setChecked(isChecked);
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                saveFailed();
            }
        });
    }

    private void switchTarget(AlarmOverlayInfo overlayInfo, boolean isChecked) {
        // The target toggle changes only the people overlay flags for both streams.
        overlayInfo.MainStreamPeopleOverlay = isChecked;
        overlayInfo.SubStreamPeopleOverlay = isChecked;
        String bodyXml = PutXMLString.getAlarmOverLayInfo(overlayInfo);
        showCommonDialog();
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.putAlarmOverlayInfoByCmdId(mDid, bodyXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                svTarget.setChecked(isChecked);
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                saveFailed();
            }
        });
    }

    @Override
    protected void saveSuccess() {
        // The progress dialog opened by the switch handlers is closed before the result toast.
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    @Override
    protected void saveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

}
