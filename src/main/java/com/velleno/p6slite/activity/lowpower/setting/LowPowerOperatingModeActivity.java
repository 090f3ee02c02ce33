/*
 * Shows and changes a device's operating mode, its recording stream quality and its wake-up
 * duration, reading each setting from the device by id and writing it back through command
 * objects. During setup the activity sends requests for the record schedule, power config,
 * capabilities and PIR detection all at once. It takes the current mode from an intent extra if
 * one is present, and otherwise asks the device. Each reply fills a shared field, and the click
 * handlers later edit that field and send it back. The mode is kept in two places: mDeviceWorkMode
 * holds the last confirmed value, and devicePowerManageCfgInfo is the object that is sent to the
 * device and handed back to the caller on back.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.system.CmdAovOperatingMode;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DevicePowerManageCfgInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the quality row and the four mode rows. The duration row uses
 * a lambda that is set in setUpListeners.
 */
public class LowPowerOperatingModeActivity extends LowPowerBase2Activity implements View.OnClickListener {
    private ArrowView arrow_record_definition, avRecordDuration;
    private CheckBox cb1, cb2, cb3, cb4;
    private RelativeLayout rl1, rl2, rl3, rl4;
    private DevicePowerManageCfgInfo devicePowerManageCfgInfo;
    /**
     * Last mode the device confirmed, or -1 until one is known. putDevicePowerManageCfg compares
     * against it to skip a request that would change nothing. After a failed save, the same method
     * copies it back into the config object.
     */
    private int mDeviceWorkMode = -1;

    /**
     * 工作模式
     * keepPowerOn：保持通电状态
     * ACBetteryPower：交流电
     * lowpower：普通低功耗状态
     * powerSaving：超低功耗状态
     * aov：AOV
     */
    public static final int KEEP_POWER_ON = 3;
    public static final int AC_BETTERY_POWER = 0;
    public static final int LOW_POWER = 1;
    public static final int POWER_SAVING = 2;
    /**
     * AC and AOV share the second row and checkbox cb2. onClick picks which of the two values to
     * send from the ACBetteryPower capability.
     */
    public static final int AOV_POWER = 4;
    /**
     * Device record from the global list, looked up in setUpListeners. getDeviceCap copies
     * capability flags into it and onClick reads them.
     */
    private DeviceInfo info;
    /**
     * Settings parsed from device replies. Each stays null until its reply arrives, and every
     * handler that uses one either returns early or skips its work while it is null.
     */
    private PIR_DETECT pirDetect;
    private RecordScheduleV2 recordScheduleV2;
    private POWER_MANAGEMENT mPower;
    /**
     * Mode rows are made visible only when the matching capability flag is true. Nothing on this
     * screen hides them again.
     */
    private LinearLayout mKeepPowerOn, mLowPower, mPowerSaving, mAov;
    private TextView tv2, tv_tips2;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_operating_mode;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE",
                "com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE",
        };
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        // On API 35 and up the status bar background is painted through statusBarView, so it is
        // also set to white when the view is present.
        if (Build.VERSION.SDK_INT >= 35 && statusBarView != null) {
            statusBarView.setBackgroundResource(R.color.white);
        }
        commonTitle.setBackground(R.color.white);
        setLeftImage(R.mipmap.push_left_back);
        setCommonTitle(getString(R.string.operating_mode), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        arrow_record_definition = (ArrowView) findViewById(R.id.arrow_record_definition);
        avRecordDuration = findViewById(R.id.av_record_duration);
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);
        cb4 = (CheckBox) findViewById(R.id.cb4);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        tv2 = findViewById(R.id.tv2);
        tv_tips2 = findViewById(R.id.tv_tips2);
        mKeepPowerOn = findViewById(R.id.ll_keep_power_on);
        mLowPower = findViewById(R.id.ll_low_power);
        mPowerSaving = findViewById(R.id.ll_power_saving);
        mAov = findViewById(R.id.ll_aov);
    }

    @Override
    public void setUpListeners() {
        arrow_record_definition.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        // Looked up before the requests below are sent, because the capability callback and
        // onClick both use its flags.
        info = FList.getInstance().getDevice(mDid);
        // Builds the four wake-up choices with the current value preselected. A stored value other
        // than 5, 10, 15 or 30 leaves no entry marked. Example: WakeUpDuration 15 marks the third
        // entry. Picking index 3 then stores 30, shows "30s" and sends the whole mPower object.
        avRecordDuration.setOnClickListener(v -> {
            if (mPower == null) return;
            List<SelectBean> list = new ArrayList<>();
            list.add(new SelectBean("5s", mPower.WakeUpDuration == 5));
            list.add(new SelectBean("10s", mPower.WakeUpDuration == 10));
            list.add(new SelectBean("15s", mPower.WakeUpDuration == 15));
            list.add(new SelectBean("30s", mPower.WakeUpDuration == 30));
            selectVideoDefinition(list, (index) -> {
                switch (index) {
                    case 0:
                        mPower.WakeUpDuration = 5;
                        avRecordDuration.setValue("5s");
                        break;
                    case 1:
                        mPower.WakeUpDuration = 10;
                        avRecordDuration.setValue("10s");
                        break;
                    case 2:
                        mPower.WakeUpDuration = 15;
                        avRecordDuration.setValue("15s");
                        break;
                    case 3:
                        mPower.WakeUpDuration = 30;
                        avRecordDuration.setValue("30s");
                        break;
                }
                // Called for every index, so an index outside 0 to 3 would resend the config
                // unchanged.
                updatePowerConfig();
            });
        });
        // One loading dialog covers the startup requests. The first reply or timeout from the
        // record schedule, power config or mode request dismisses it.
        showCommonDialog();
        getRecordScheduleV2();
        getPowerConfig();
        getDeviceCap();
        getMotionPir();
        // A caller that already holds the mode config passes it here, and then no mode request is
        // made. Otherwise the mode is fetched from the device.
        devicePowerManageCfgInfo = (DevicePowerManageCfgInfo) getIntent().getSerializableExtra("devicePowerManageCfgInfo");
        if (devicePowerManageCfgInfo != null) {
            mDeviceWorkMode = devicePowerManageCfgInfo.deviceWorkMode;
            checkMode(devicePowerManageCfgInfo.deviceWorkMode);
        } else {
            getDevicePowerManageCfg();
        }
    }

    private void getDeviceCap() {
        // Copies the five capability flags into info, then shows only the rows the device
        // supports. The second row is shared by two modes. When both ACBetteryPower and AOVPower
        // are set, the AOV texts remain because they are written last.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                info.KeepPowerOn = devCap.KeepPowerOn;
                info.ACBetteryPower = devCap.ACBetteryPower;
                info.LowPower = devCap.LowPower;
                info.PowerSaving = devCap.PowerSaving;
                info.AOVPower = devCap.AOVPower;
                if (info.KeepPowerOn) mKeepPowerOn.setVisibility(View.VISIBLE);
                if (info.ACBetteryPower) {
                    mAov.setVisibility(View.VISIBLE);
                    tv2.setText(getString(R.string.mine_45));
                    tv_tips2.setText(getString(R.string.mine_46));
                }
                if (info.AOVPower) {
                    mAov.setVisibility(View.VISIBLE);
                    tv2.setText(getString(R.string.mine_52));
                    tv_tips2.setText(getString(R.string.mine_53));
                }
                if (info.LowPower) mLowPower.setVisibility(View.VISIBLE);
                if (info.PowerSaving) mPowerSaving.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
    }

    /**
     * 获取设备工作模式
     */
    private void getDevicePowerManageCfg() {
        CmdAovOperatingMode cmd = new CmdAovOperatingMode(mCmdManager);
        // Parses the reply into the shared config object and marks the matching checkbox. If
        // parsing returns null, no checkbox is marked and mDeviceWorkMode stays -1.
        // putDevicePowerManageCfg then returns early because the config is null.
        cmd.getDevicePowerManageCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                devicePowerManageCfgInfo = ModelConverter.convertXml(xml, DevicePowerManageCfgInfo.class);
                if (devicePowerManageCfgInfo != null) {
                    mDeviceWorkMode = devicePowerManageCfgInfo.deviceWorkMode;
                    checkMode(devicePowerManageCfgInfo.deviceWorkMode);
                }

                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    /**
     * 配置设备工作模式
     */
    private void putDevicePowerManageCfg(final int deviceWorkMode) {
        // Needs the loaded config, and sends nothing when the requested mode equals the confirmed
        // one.
        if (devicePowerManageCfgInfo == null) return;
        if (mDeviceWorkMode == deviceWorkMode) return;
        showCommonDialog();
        // The new mode is written into the shared object before serializing because the XML is
        // built from that object. onSaveFailure writes the confirmed mode back. Example: confirmed
        // mode 1, tap rl1, and 3 is sent. On failure the object returns to 1 and the checkboxes
        // still show 1, since checkMode runs only on success.
        devicePowerManageCfgInfo.deviceWorkMode = deviceWorkMode;
        String content = PutXMLString.putDevicePowerManageCfgInfo(devicePowerManageCfgInfo);
        CmdAovOperatingMode cmd = new CmdAovOperatingMode(mCmdManager);
        cmd.putDevicePowerManageCfg(mDid, content, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                mDeviceWorkMode = deviceWorkMode;
                checkMode(deviceWorkMode);
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                devicePowerManageCfgInfo.deviceWorkMode = mDeviceWorkMode;
                saveFailed();
            }
        });
    }

    /**
     * 设置选中效果
     */
    private void checkMode(int mode) {
        // Clears all four checkboxes and hides the duration row, then marks one checkbox. AC and
        // AOV both select cb2, and only AC and LOW_POWER show the wake-up duration row. A mode not
        // listed leaves everything cleared and hidden.
        cb1.setSelected(false);
        cb2.setSelected(false);
        cb3.setSelected(false);
        cb4.setSelected(false);
        avRecordDuration.setVisibility(View.GONE);
        switch (mode) {
            case KEEP_POWER_ON:
                cb1.setSelected(true);
                break;
            case AC_BETTERY_POWER:
                avRecordDuration.setVisibility(View.VISIBLE);
                cb2.setSelected(true);
                break;
            case AOV_POWER:
                cb2.setSelected(true);
                break;
            case LOW_POWER:
                avRecordDuration.setVisibility(View.VISIBLE);
                cb3.setSelected(true);
                break;
            case POWER_SAVING:
                cb4.setSelected(true);
                break;
        }

    }

    /**
     * 选择视频画质如：高清，标清的弹框
     */
    protected void showStreamTypeDialog() {
        // HD is marked when the stream type equals "main" ignoring case, and SD otherwise, so a
        // null or any other type shows SD. Picking index 0 stores "main" and any other index
        // stores "sub". The label and the in-memory schedule both change before
        // setRecordScheduleV2 sends it.
        if (recordScheduleV2 == null) return;
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.record_quality_HD), "main".equalsIgnoreCase(recordScheduleV2.getStreamType())));
        list.add(new SelectBean(getString(R.string.record_quality_SD), !"main".equalsIgnoreCase(recordScheduleV2.getStreamType())));
        SelectPopupWindow popupWindow = new SelectPopupWindow(mContext, arrow_record_definition);
        popupWindow.setList(false, list);
        popupWindow.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int selectIndex) {
                popupWindow.dismissPopupWindow();
                if (selectIndex == 0) {
                    arrow_record_definition.setValue(getString(R.string.record_quality_HD));
                    recordScheduleV2.setStreamType("main");
                } else {
                    arrow_record_definition.setValue(getString(R.string.record_quality_SD));
                    recordScheduleV2.setStreamType("sub");
                }
                setRecordScheduleV2();
            }
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
    }

    /**
     * 获取视频画质
     */
    private void getRecordScheduleV2() {
        // Reads with the argument 1, the same value setRecordScheduleV2 writes with, so the
        // schedule goes back to the place it was read from.
        CmdSdcardRecord cmd = new CmdSdcardRecord(mCmdManager);
        cmd.getRecordScheduleV2(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                // A null parse leaves the quality label unset and makes showStreamTypeDialog
                // return at once.
                recordScheduleV2 = XmlUtils.parseRecordScheduleV2(xml);
                if (recordScheduleV2 != null) {
                    arrow_record_definition.setValue("main".equalsIgnoreCase(recordScheduleV2.getStreamType()) ?
                            getString(R.string.record_quality_HD) : getString(R.string.record_quality_SD));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                return super.onResponseStatus(responsestatus, intent);
            }
        });
    }

    /**
     * 设置视频画质
     */
    private void setRecordScheduleV2() {
        // The XML is built from recordScheduleV2, which the popup has already updated to the
        // chosen stream type.
        String content = XmlUtils.putRecordScheduleV2(recordScheduleV2);
        showCommonDialog(false);
        CmdSdcardRecord cmd = new CmdSdcardRecord(mCmdManager);
        cmd.setRecordScheduleV2(mDid, 1, content, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                if (responsestatus != null) {
                    // Counts as success only when the status names a RecordScheduleV2 request and
                    // its code is the string "0". Any other status, or a null one, shows the
                    // failure toast.
                    if (responsestatus.requestURL.contains("RecordScheduleV2") && responsestatus.statusCode.equals("0")) {
                        arrow_record_definition.setValue("main".equalsIgnoreCase(recordScheduleV2.getStreamType()) ?
                                getString(R.string.record_quality_HD) : getString(R.string.record_quality_SD));
                        ToastUtil.showToast(mContext, getString(R.string.ptz_set_success));
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.ptz_set_failed));
                    }
                    return true;
                }
                ToastUtil.showToast(mContext, getString(R.string.ptz_set_failed));
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                ToastUtil.showToast(mContext, getString(R.string.request_timeout));
            }
        });
    }

    private void getPowerConfig() {
        CmdPowerConfig config = new CmdPowerConfig(mCmdManager);
        config.getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The duration label is set only for a positive value. A zero value or a failed
                // parse leaves the label as laid out, and a null mPower makes the duration row
                // ignore clicks.
                mPower = XmlUtils.parsePowerManagement(xml);
                if (mPower != null && mPower.WakeUpDuration > 0)
                    avRecordDuration.setValue(mPower.WakeUpDuration + "s");
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A status reply gets the same treatment as a timeout: showDefault runs, then the
                // loading dialog closes.
                showDefault();
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showDefault();
                dismissCommonDialog();
            }
        });
    }

    /**
     * Anchors a selection popup to the duration row. On a pick it closes the popup and passes the
     * index on to the caller's callback.
     */
    private void selectVideoDefinition(List<SelectBean> mList, SelectPopupWindow.OnSelectCallback callback) {
        SelectPopupWindow popupWindow = new SelectPopupWindow(mContext, avRecordDuration);
        popupWindow.setList(false, mList);
        popupWindow.setCallback(selectIndex -> {
            popupWindow.dismissPopupWindow();
            callback.onSelect(selectIndex);
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
    }

    private void updatePowerConfig() {
        // Sends the whole mPower object, so the changed field goes out together with every other
        // value last read from the device. Status code 0 means success.
        String content = PutXMLString.getPowerConfig(mPower);
        CmdPowerConfig config = new CmdPowerConfig(mCmdManager);
        config.putPowerConfig(mDid, content, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (responsestatus != null && responsestatus.getStatusCode() == 0) {
                    showToast(getString(R.string.ptz_set_success));
                } else {
                    showToast(getString(R.string.ptz_set_failed));
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_record_definition:
                showStreamTypeDialog();
                break;
            case R.id.rl1://保持通电状态
                putDevicePowerManageCfg(KEEP_POWER_ON);
                break;
            case R.id.rl2://交流电或AOV
                // Which value goes out depends on info.ACBetteryPower as filled in by
                // getDeviceCap.
                if (info.ACBetteryPower) {
                    putDevicePowerManageCfg(AC_BETTERY_POWER);
                } else {
                    putDevicePowerManageCfg(AOV_POWER);
                }
                break;
            case R.id.rl3://普通低功耗状态
                putDevicePowerManageCfg(LOW_POWER);

                break;
            case R.id.rl4://超低功耗状态
                putDevicePowerManageCfg(POWER_SAVING);
                // Turns off PIR detection when it is enabled. That request is sent separately from
                // the mode request and does not depend on its result. It is also sent when the
                // mode is already POWER_SAVING and no mode request goes out.
                if (pirDetect != null && pirDetect.enable) {
                    putMotionPir();
                }
                break;
        }
    }

    private void getMotionPir() {
        CmdMotion cmd = new CmdMotion(mCmdManager);
        cmd.getMotionPir(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // Only stores the parsed settings. onClick reads them when POWER_SAVING is picked.
                pirDetect = XmlUtils.parsePirDetect(xml);
                return false;
            }
        });
    }

    private void putMotionPir() {
        // Clears the flag on the shared object before serializing. A later pick of POWER_SAVING
        // then skips this call because enable is already false.
        pirDetect.enable = false;
        String xml = PutXMLString.getPirDetect(pirDetect);
        LogUtils.e("TAG", xml);
        CmdMotion cmd = new CmdMotion(mCmdManager);
        cmd.putMotionPir(mDid, 1, xml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns the mode config, including any saved mode change, to the caller with RESULT_OK.
        // The extra is null if the config was never loaded.
        Intent intent = new Intent();
        intent.putExtra("devicePowerManageCfgInfo", devicePowerManageCfgInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
