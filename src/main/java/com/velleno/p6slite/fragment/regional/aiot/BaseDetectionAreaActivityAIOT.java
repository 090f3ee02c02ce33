/*
 * Plays one device channel's live video with a drawable detection area laid over it, and lets the
 * user save that area and toggle two overlay switches (alert box and target box). setUpListeners
 * reads "did" and "channel" from the intent, sizes the area to 16:9, starts playback, and adds the
 * subclass's area view. It then loads the AI capability and the overlay settings asynchronously:
 * HVR/NVR devices go through NVRTransfer with the channel number, and other devices use direct
 * commands. Subclasses supply the area view and the clear, save and init actions, and may override
 * the empty hooks. Each save shows a progress dialog; saveSuccess, saveFailed and toastTimeout
 * close it.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchView;

public abstract class BaseDetectionAreaActivityAIOT extends BaseActivity {
    /**
     * Device id and channel come from the "did" and "channel" intent extras; the channel defaults
     * to 0 when the extra is absent.
     */
    protected String mDid;
    protected int mChannel;

    protected ViewGroup btnLayout;
    protected ViewGroup rlArea;
    protected Monitor mMonitor;
    protected FrameLayout flLayout;
    protected SwitchView svAlert;
    protected SwitchView svTarget;
    protected TextView tvTips;

    /**
     * Set only by the async capability callbacks, so it is null until one of them returns.
     */
    protected DEV_CAP mCap;
    protected DeviceInfo mDeviceInfo;
    /**
     * Loaded only on the HVR/NVR path; initOverlayInfo waits until both this and mCap are present.
     */
    protected AlarmOverlayInfo mAlarmOverlayInfo;
    /**
     * Stays null if the capability request fails, because both onFailed handlers are empty.
     */
    protected AiCap mAiCap;

    /**
     * getAreaView is called once by addAreaView, before initArea; clearArea and saveArea are bound
     * to the clear and save buttons.
     */
    protected abstract View getAreaView();
    protected abstract void clearArea();
    protected abstract void saveArea();
    protected abstract void initArea();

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
        btnLayout = findViewById(R.id.detection_area_btn_layout);
        rlArea = findViewById(R.id.layout_monitor_area_aiot);
        flLayout = findViewById(R.id.fl_layout);
        mMonitor = findViewById(R.id.monitor_area_aiot);
        svAlert = findViewById(R.id.show_alert_box);
        svTarget = findViewById(R.id.show_target_box);
        tvTips = findViewById(R.id.tv_tips);
    }

    @Override
    public void setUpListeners() {
        // These fields must be read first, because getAiCap, initMonitor and the HVR/NVR check all
        // use mDid, mChannel or mDeviceInfo.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 0);
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        getAiCap();

        initAreaSize();
        initMonitor();
        addAreaView();
        // Runs after addAreaView so that this view is drawn above the newly added area view within
        // its parent.
        findViewById(R.id.dialog_move_view).bringToFront();
        addOtherView();
        initArea();
        initAreaBtn();
        resetOverlayBtn();
        // Same device-type test as getAiCap: HVR/NVR settings are read per channel through the
        // transfer path.
        if (DeviceUtils.isHVR(mDeviceInfo) || DeviceUtils.isNVR(mDeviceInfo)) {
            initOverlayNVR();
        } else {
            initOverlay();
        }
    }

    // NVR/HVR channels are queried through the transfer channel
    private void getAiCap() {
        if (DeviceUtils.isHVR(mDeviceInfo) || DeviceUtils.isNVR(mDeviceInfo)) {
            // Both branches store aiCap and then call initAiCap; the DEV_CAP argument of this
            // callback is ignored.
            new AiCapHelper(mCmdManager, mCmdHandler, mDid).getTransferCap(mChannel, new CapCallback() {
                @Override
                public void onSuccess(DEV_CAP cap, AiCap aiCap) {
                    mAiCap = aiCap;
                    initAiCap();
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            new AiCapHelper(mCmdManager, mCmdHandler, mDid).getCap(new CapCallback() {
                @Override
                public void onSuccess(DEV_CAP cap, AiCap aiCap) {
                    mAiCap = aiCap;
                    initAiCap();
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Hook run after the AI capability arrives, with mAiCap already set; it does nothing by
     * default.
     */
    protected void initAiCap() {

    }

    protected void bgRoundCorner() {
        UIUtils.bgRoundCorner(mContext, btnLayout);
    }

    @Override
    protected void clickLeft() {
        // setBackResult runs before the base handling, so any result a subclass sets is in place
        // first; onBackPressed follows the same order.
        setBackResult();
        super.clickLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeVideo();
    }

    @Override
    public void onBackPressed() {
        setBackResult();
        super.onBackPressed();
    }

    private void closeVideo() {
        // The listener is unregistered before the stream closes, and then the monitor's frame size
        // and YUV buffer are cleared.
        DevicesManage.getInstance().unregAVListener(mDid, mChannel, mMonitor);
        DevicesManage.getInstance().closeVideoStream(mDid, "" + mChannel);
        mMonitor.m_height = 0;
        mMonitor.m_width = 0;
        mMonitor.m_yuvDatas = null;
    }

    private void initAreaSize() {
        // The cast requires rlArea's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlArea.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // Height is 9/16 of screen width with integer division, e.g. 1080 px wide gives 1080*9/16
        // = 607 px.
        layoutParams.height = screenWidth * 9 / 16;
        rlArea.setLayoutParams(layoutParams);
    }

    private void initMonitor() {
        // The DID must be set on the monitor before startPlay opens the stream for mChannel.
        mMonitor.setDID(mDid);
        DeviceUtils.startPlay(mMonitor, mChannel);
    }

    private void addAreaView() {
        View areaView = getAreaView();
        rlArea.addView(areaView);
    }

    /**
     * Hook for subclasses to add extra views after the area view; it does nothing by default.
     */
    protected void addOtherView() {

    }

    protected void setBackResult() {

    }

    private void initAreaBtn() {
        findViewById(R.id.btn_clear_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearArea();
            }
        });
        findViewById(R.id.btn_save_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveArea();
            }
        });
    }

    protected void resetOverlayBtn() {
    }

    /**
     * Non-HVR/NVR path: it only sets switch visibility from the capability and calls
     * initAiOverlayInfo; it neither loads mAlarmOverlayInfo nor attaches switch listeners.
     */
    protected void initOverlay() {

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                UIUtils.setVisibility(svAlert, mCap.AIOverlayPolygonRegion);
                UIUtils.setVisibility(svTarget, mCap.AIOverlayHuman);
                initAiOverlayInfo();
            }
        });
    }

    /**
     * By default it only rounds the corners of btnLayout.
     */
    protected void initAiOverlayInfo() {
        bgRoundCorner();
    }

    protected void initOverlayNVR() {
        // The two requests run independently and either may finish first, so both callbacks call
        // initOverlayInfo.
        DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, mChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                initOverlayInfo();
            }
        });
        NVRTransfer.get(mCmdManager, mDid, mChannel, "/Alarm/OverlayInfo", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String xml, Intent intent) {
                mAlarmOverlayInfo = ModelConverter.convertXml(xml, AlarmOverlayInfo.class);
                initOverlayInfo();
            }
        });
    }

    protected void initOverlayInfo() {
        // Proceeds only after both async results are set, so the second callback to return binds
        // the switches.
        if (mCap != null && mAlarmOverlayInfo != null) {
            initAlertBox(mCap.AIOverlayPolygonRegion, mAlarmOverlayInfo);
            initTargetBox(mCap.AIOverlayHuman, mAlarmOverlayInfo);
        }
    }

    protected boolean getAlertBoxCheck(AlarmOverlayInfo overlayInfo) {
        // Checked when the overlay is on for either stream, e.g. MainStreamOverlay false and
        // SubStreamOverlay true gives true; null gives false.
        return overlayInfo != null ? overlayInfo.MainStreamOverlay || overlayInfo.SubStreamOverlay : false;
    }

    private void initAlertBox(boolean alarmOverlayPolygonRegion, final AlarmOverlayInfo alarmOverlayInfo) {
        UIUtils.setVisibility(svAlert, alarmOverlayPolygonRegion);
        svAlert.setChecked(getAlertBoxCheck(alarmOverlayInfo));
        svAlert.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked is the requested state; the switch is only set to it once the save
                // succeeds.
                boolean isChecked = !svAlert.isChecked();
                showCommonDialog();
                // The route is chosen by channel count: more than one channel sends through
                // NVRTransfer for mChannel, otherwise by direct command.
                if (mDeviceInfo != null && mDeviceInfo.getChannelSize() > 1) {
                    // The shared overlay object is changed before sending, and the whole object is
                    // serialised, so the alert and target flags go out together.
                    switchAlertNVR(alarmOverlayInfo, isChecked);
                    updateNvr(svAlert, alarmOverlayInfo, isChecked);
                } else {
                    switchAlert(alarmOverlayInfo, isChecked);
                    update(svAlert, alarmOverlayInfo, isChecked);
                }
            }
        });
    }

    protected boolean getTargetBoxCheck(AlarmOverlayInfo overlayInfo) {
        return overlayInfo != null ? overlayInfo.MainStreamPeopleOverlay || overlayInfo.SubStreamPeopleOverlay : false;
    }

    protected void initTargetBox(boolean alarmOverlayPeople, final AlarmOverlayInfo alarmOverlayInfo) {
        UIUtils.setVisibility(svTarget, alarmOverlayPeople);
        svTarget.setChecked(getTargetBoxCheck(alarmOverlayInfo));
        svTarget.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = !svTarget.isChecked();
                showCommonDialog();
                if (mDeviceInfo != null && mDeviceInfo.getChannelSize() > 1) {
                    switchTarget(alarmOverlayInfo, isChecked);
                    updateNvr(svTarget, alarmOverlayInfo, isChecked);
                } else {
                    switchTarget(alarmOverlayInfo, isChecked);
                    update(svTarget, alarmOverlayInfo, isChecked);
                }
            }
        });
    }

    /**
     * The main and sub streams always get the same value.
     */
    protected void switchAlert(AlarmOverlayInfo alarmOverlayInfo, boolean isChecked) {
        alarmOverlayInfo.MainStreamOverlay = isChecked;
        alarmOverlayInfo.SubStreamOverlay = isChecked;
    }

    protected void switchAlertNVR(AlarmOverlayInfo alarmOverlayInfo, boolean isChecked) {
        alarmOverlayInfo.MainStreamOverlay = isChecked;
        alarmOverlayInfo.SubStreamOverlay = isChecked;
    }

    protected void switchTarget(AlarmOverlayInfo alarmOverlayInfo, boolean isChecked) {
        alarmOverlayInfo.MainStreamPeopleOverlay = isChecked;
        alarmOverlayInfo.SubStreamPeopleOverlay = isChecked;
    }

    /**
     * Serialises the full overlay info to XML and sends it by direct command; nothing is sent when
     * the info is null.
     */
    protected void update(final SwitchView view, final AlarmOverlayInfo currentAlarmOverlaIfo, final boolean isChecked) {
        if (currentAlarmOverlaIfo != null) {
            String overLayInfoXml = PutXMLString.getAlarmOverLayInfo(currentAlarmOverlaIfo);
            new CmdAlarmOverlay(mCmdManager).putAlarmOverlayInfoByCmdId(mDid, overLayInfoXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    view.setChecked(isChecked);
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    super.onSaveFailure(response, intent);
                    saveFailed();
                }
            });
        }
    }

    /**
     * Same as update, but puts the XML to "/Alarm/OverlayInfo" on mChannel through NVRTransfer.
     */
    protected void updateNvr(final SwitchView view, final AlarmOverlayInfo currentAlarmOverlaIfo, final boolean isChecked) {
        if (currentAlarmOverlaIfo != null) {
            String overLayInfoXml = PutXMLString.getAlarmOverLayInfo(currentAlarmOverlaIfo);
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/Alarm/OverlayInfo", overLayInfoXml, new TransferPutCallback() {
                @Override
                public void onTransferSuccess(Intent intent) {
                    view.setChecked(isChecked);
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // -1001: request timed out
                    if (errorCode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        showToast(R.string.ptz_set_failed);
                    }
                }
            });
        }
    }

    /**
     * cmd902Serial sends the built put command and returns its serial, and the callback is
     * registered under that serial so the device's reply reaches it.
     */
    public void putIpc(String rectAreaCmd, String params) {
        showCommonDialog();
        short serial = CmdUtils.cmd902Serial(mDid, new Cmd(rectAreaCmd).put().params(params).build());
        mCmdManager.addCmdCallbackByCmdId(serial, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                super.onSaveFailure(response, intent);
                saveFailed();
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                toastTimeout();
            }
        });
    }

    /**
     * Transfer-path counterpart of putIpc: -1001 maps to toastTimeout, and any other error code
     * maps to saveFailed.
     */
    public void putTransfer(String rectAreaCmd, String params) {
        showCommonDialog();
        NVRTransfer.put(mCmdManager, mDid, mChannel, rectAreaCmd, params, new TransferPutCallback() {
            @Override
            public void onTransferSuccess(Intent intent) {
                saveSuccess();
            }

            @Override
            public void onTransferFailed(int errorCode) {
                // -1001: request timed out
                if (errorCode == -1001) {
                    toastTimeout();
                } else {
                    saveFailed();
                }
            }
        });
    }

    /**
     * Each result handler closes the progress dialog before showing its toast.
     */
    @Override
    protected void saveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    @Override
    protected void saveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    protected void toastTimeout() {
        dismissCommonDialog();
        showToast(R.string.request_timeout);
    }
}
