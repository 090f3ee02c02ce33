/*
 * Shows and edits a device's low-power detection settings: PIR distance sensitivity, people
 * detection with its overlay, tracking and track-zoom options, the wake-up interval, radar sensing
 * and the detection area. setUpView binds the views, and then setUpListeners reads the device id,
 * wires every control and calls initData. initData starts separate fetch requests, and each result
 * callback parses its XML into one model field and redraws only its own section. Each edit changes
 * that model field in place, redraws, and sends the whole model back as XML. The shared capability
 * object `cap` decides which rows are visible, and a null `cap` is treated as no capabilities.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AovDetectionAreaActivity;
import com.velleno.p6slite.activity.aov.setting.AovDualDetectionAreaActivity;
import com.velleno.p6slite.activity.aov.setting.AovFourDetectionAreaActivity;
import com.velleno.p6slite.activity.aov.setting.AovTriocularDetectionAreaActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdAovOperatingMode;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DevicePowerManageCfgInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.CAR;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.RadarDetect;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps on the arrow rows itself through onClick, while the switches get their own inline
 * listeners.
 */
public class LowPowerXTDetectManageActivity extends LowPowerDetectManageActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the detection-area screen's reply.
     */
    private final static int REQUEST_LOW_POWER_DETECT_AREA = 1;
    /**
     * 雷达灵敏度值映射: 近距离=30, 中距离=60, 远距离=90
     */
    private static final int[] RADAR_SENSITIVITY_VALUES = {30, 60, 90};
    /**
     * avDistance and avDistance2 always show the same PIR sensitivity text; devices with the WIFI
     * capability show avDistance2 and hide avDistance.
     */
    private ArrowView avDistance;
    private ArrowView avDistance2;
    /**
     * Divider drawn with avDistance2; it is shown and hidden together with that row.
     */
    private View viewLineDetectDistance2;
    private ArrowView avInterval;
    private ArrowView avArea;
    private SwitchView svInterval;
    private SwitchView svPeople;
    private SwitchView svPeopleFrame;
    private SwitchView svPeopleTrack;
    private SwitchView svTrackZoom;
    /**
     * Stays null until initPolygonConfig returns, and single-channel area editing is refused while
     * it is null.
     */
    private PolygonConfig mPolygon;
    /**
     * Fetched PIR settings; its senstive value drives both distance rows and the distance popup.
     */
    private PIR_DETECT mPirDetect;
    /**
     * Power settings holding the wake-up interval switch and time; null until getPowerConfig
     * returns.
     */
    private POWER_MANAGEMENT mPower;
    private PeopleDetectV1 mPeople;
    /**
     * Only fetched when cap.CarDetect is set; otherwise it stays null and the distance popup skips
     * it.
     */
    private CAR mCar;
    private DeviceInfo info;
    private String did;
    /**
     * Set from the device's channel count in setUpListeners, and initData may later force it true
     * from the capability channel list.
     */
    private boolean multiChannel = false;
    /**
     * Index order matches the distance popup rows: position 0 (far) gives "high", 1 (mid) gives
     * "middle" and 2 (near) gives "low".
     */
    private String[] pirSens = {"high", "middle", "low"};
    /**
     * Index order matches the interval popup rows, so position 2 gives 60 seconds.
     */
    private int[] powerDetectInterval = {15, 30, 60, 180};
    /**
     * Taken from the launching intent when present; otherwise getDevicePowerManageCfg fetches it.
     */
    private DevicePowerManageCfgInfo devicePowerManageCfgInfo;
    /**
     * Recomputed on each initPeopleDetectView call from cap.TrackDigitalZoom.
     */
    private boolean isShowTrackZoom = false;

    // 雷达检测相关
    private RadarDetect mRadarDetect;
    /**
     * The radar views are null-checked before use because findViewById returns null for ids
     * missing from the inflated layout.
     */
    private CollapsibleSwitchLayout radarSensingLayout;
    private ArrowView avRadarSensitivity;
    private SwitchView svDistanceDisplay;


    /**
     * Loaded in initData, before any row visibility that depends on it is decided.
     */
    private DEV_CAP cap;

    /**
     * Only binds views and reads the optional config extra; no data is fetched here.
     */
    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.low_power_detete_setting));
        // If the extra is absent this stays null, and initData fetches the config instead.
        devicePowerManageCfgInfo = (DevicePowerManageCfgInfo) getIntent().getSerializableExtra("devicePowerManageCfgInfo");
        avDistance = findViewById(R.id.lowpower_detect_distance);
        avDistance2 = findViewById(R.id.lowpower_detect_distance2);
        viewLineDetectDistance2 = findViewById(R.id.view_line_detect_distance2);
        avInterval = findViewById(R.id.lowpower_detect_interval_detail);
        avArea = findViewById(R.id.lowpower_detect_area);
        svInterval = findViewById(R.id.lowpower_detect_interval);
        svPeople = findViewById(R.id.lowpower_detect_people);
        svPeopleFrame = findViewById(R.id.lowpower_detect_people_target);
        svPeopleTrack = findViewById(R.id.lowpower_detect_people_track);
        svTrackZoom = findViewById(R.id.sv_track_zoom);
        radarSensingLayout = findViewById(R.id.radar_sensing_layout);
        avRadarSensitivity = findViewById(R.id.radar_sensitivity_arrow);
        svDistanceDisplay = findViewById(R.id.distance_display_switch);
        // Bound here but declared below; showOrHideTimeLinear and initData both need it to be
        // non-null.
        linearTime = findViewById(R.id.linear_time);
    }

    private View linearTime;

    /**
     * The time row is visible only when the work mode is not 2, 3 or 4 and the device lacks the
     * WIFI capability. For example, mode 1 with a null cap makes it VISIBLE, while mode 3 hides it
     * whatever cap says.
     */
    private void showOrHideTimeLinear(int deviceWorkMode) {
        if (checkDevicePowerManageCfgInfo(deviceWorkMode)) {
            if (cap != null && cap.WIFI) {
                linearTime.setVisibility(View.GONE);
            } else {
                linearTime.setVisibility(View.VISIBLE);
            }
        } else {
            linearTime.setVisibility(View.GONE);
        }
    }

    /**
     * Fallback fetch used when the intent gave no power-manage config. It closes the loading
     * dialog on a result and on a timeout, then applies the time-row rule.
     */
    private void getDevicePowerManageCfg() {
        CmdAovOperatingMode cmdAovOperatingMode = new CmdAovOperatingMode(mCmdManager);
        cmdAovOperatingMode.getDevicePowerManageCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlNode, Intent intent) {
                dismissCommonDialog();
                devicePowerManageCfgInfo = ModelConverter.convertXml(xmlNode, DevicePowerManageCfgInfo.class);
                // A parse failure leaves the field null and the time row keeps its current
                // visibility.
                if (devicePowerManageCfgInfo != null) {
                    showOrHideTimeLinear(devicePowerManageCfgInfo.deviceWorkMode);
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

    @Override
    public void setUpListeners() {
        // did must be read before initData, because every request and the capability lookup use
        // it.
        did = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(did);
        // A null device info counts as single-channel.
        multiChannel = info != null && info.getChannelSize() > 1;
        avDistance.setOnClickListener(this);
        avDistance2.setOnClickListener(this);
        avInterval.setOnClickListener(this);
        avArea.setOnClickListener(this);
        // Each switch follows the same pattern: guard against a null model, flip the flag, redraw
        // from the model, then save the whole model.
        svInterval.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPower == null) {
                    return;
                }
                // Flipping the model first lets initPowerView both check the switch and show or
                // hide the interval row.
                mPower.WakeUpIntervalTimeSwitch = !mPower.WakeUpIntervalTimeSwitch;
                initPowerView();
                savePowerConfig();
            }
        });
        svPeople.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPeople == null) {
                    return;
                }
                // Turning people detection on or off also sets people-image pushing to the same
                // value.
                mPeople.Enable = !mPeople.Enable;
                /**记录当前是否进行人形推送*/
                mPeople.IsPushPeopleImage = mPeople.Enable;
                initPeopleDetectView();
                savePeople();
            }
        });
        svPeopleFrame.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPeople == null) {
                    return;
                }
                // Both overlay flags are flipped together, and initPeopleDetectView shows the
                // switch as checked only when both are true.
                mPeople.MainStreamOverlay = !mPeople.MainStreamOverlay;
                mPeople.SubStreamOverlay = !mPeople.SubStreamOverlay;
                initPeopleDetectView();
                savePeople();
            }
        });
        svPeopleTrack.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPeople == null) {
                    return;
                }
                mPeople.Track = !mPeople.Track;
                initPeopleDetectView();
                savePeople();
            }
        });

        svTrackZoom.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom row is only visible once people data is loaded and tracking is on, so
                // mPeople is expected to be set here.
                mPeople.TrackZoom = !mPeople.TrackZoom;
                initPeopleDetectView();
                savePeople();
            }
        });

        // 雷达检测开关
        if (radarSensingLayout != null) {
            radarSensingLayout.setOnSwitchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRadarDetect == null) {
                        return;
                    }
                    // The new Enable value is the opposite of the layout's current checked state,
                    // and initRadarDetectView then applies it to the collapse and check state.
                    mRadarDetect.Enable = !radarSensingLayout.isChecked();
                    initRadarDetectView();
                    saveRadarDetect();
                }
            });
        }

        // 雷达灵敏度
        if (avRadarSensitivity != null) {
            avRadarSensitivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRadarSensitivityDialog();
                }
            });
        }

        // 距离显示
        if (svDistanceDisplay != null) {
            svDistanceDisplay.setOnSwitchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRadarDetect == null) {
                        return;
                    }
                    // The distance-display flag is saved as part of the full radar model, together
                    // with Enable and Senstive.
                    mRadarDetect.DistanceDisplayEnable = !mRadarDetect.DistanceDisplayEnable;
                    initRadarDetectView();
                    saveRadarDetect();
                }
            });
        }

        // Runs last, so every listener is in place before any fetch result redraws the views.
        initData();
    }

    @Override
    public void onClick(View view) {
        // Both distance rows open the same popup because they mirror one PIR value.
        switch (view.getId()) {
            case R.id.lowpower_detect_distance:
            case R.id.lowpower_detect_distance2:
                showDistanceDialog();
                break;
            case R.id.lowpower_detect_interval_detail:
                showIntervalDialog();
                break;
            case R.id.lowpower_detect_area:
                clickDetectArea();
                break;
        }
    }

    /**
     * Loads capabilities, shows the loading dialog, starts the fetches and sets the rows that
     * depend only on capabilities.
     */
    private void initData() {
        cap = FList.getInstance().getCap(did);
        // Only some callbacks close this dialog: the people-detect result and the power-manage
        // config callbacks.
        showCommonDialog();
        if (devicePowerManageCfgInfo != null) {
            showOrHideTimeLinear(devicePowerManageCfgInfo.deviceWorkMode);
        } else {
            getDevicePowerManageCfg();
        }

        getPir();
        getPeopleDetect();
        getPowerConfig();
        initPolygonConfig();
        // Tracking is offered when either tracking capability is present; initPeopleDetectView may
        // hide it again while people detection is off.
        if (cap != null && (cap.PeopleTrack || cap.AdvancePeopleTrack)) {
            svPeopleTrack.setVisibility(View.VISIBLE);
        } else {
            svPeopleTrack.setVisibility(View.GONE);
        }

        if (cap != null && cap.CarDetect) {
            getCarDetect();
        }

        // 获取雷达检测配置
        if (cap != null && cap.RadarDetectSupport) {
            getRadarDetect();
        }

        // The area row needs a capability set that allows detection areas and supports polygon
        // regions.
        if (cap != null && !cap.NoDetectArea && cap.PolygonRegion) {
            avArea.setVisibility(View.VISIBLE);
            try {
                // A capability channel list with more than one entry forces multi-channel area
                // editing; any failure while reaching that nested list is caught and leaves
                // multiChannel unchanged.
                if (cap != null && cap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.size() > 1) {
                    multiChannel = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            avArea.setVisibility(View.GONE);
        }

        // WIFI devices replace the first distance row with the second row and its divider, and
        // hide the time row whatever the work mode is.
        if (cap != null && cap.WIFI) {
            linearTime.setVisibility(View.GONE);
            avDistance2.setVisibility(View.VISIBLE);
            viewLineDetectDistance2.setVisibility(View.VISIBLE);

            avDistance.setVisibility(View.GONE);

        }

    }


    /**
     * Single-channel editing needs the fetched polygon, and multi-channel editing needs the device
     * info. A channel count of 2, 3 or 4 picks the dual, triocular or four-view screen, for
     * example 3 opens the triocular one; any other count keeps the single-view screen.
     */
    private void clickDetectArea() {
        if (!multiChannel && mPolygon == null) {
            return;
        }
        Intent intent = new Intent(LowPowerXTDetectManageActivity.this, AovDetectionAreaActivity.class);
        if (multiChannel) {
            if (info == null) {
                return;
            }
            if (info.getChannelSize() == 2) {
                intent = new Intent(LowPowerXTDetectManageActivity.this, AovDualDetectionAreaActivity.class);
            } else if (info.getChannelSize() == 3) {
                intent = new Intent(LowPowerXTDetectManageActivity.this, AovTriocularDetectionAreaActivity.class);
            } else if (info.getChannelSize() == 4) {
                intent = new Intent(LowPowerXTDetectManageActivity.this, AovFourDetectionAreaActivity.class);
            }
        }
        intent.putExtra("did", did);
        // Passed even for multi-channel screens, where it may still be null.
        intent.putExtra("polygon", mPolygon);
        startActivityForResult(intent, REQUEST_LOW_POWER_DETECT_AREA);
    }

    /**
     * Only single-channel results replace the local polygon; multi-channel replies are ignored
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOW_POWER_DETECT_AREA && resultCode == RESULT_OK) {
            if (!multiChannel && data != null) {
                mPolygon = (PolygonConfig) data.getSerializableExtra("polygon");
            }
        }
    }

    private void initPolygonConfig() {
        CmdPolygonConfig cmd = new CmdPolygonConfig(mCmdManager);
        // Reads the polygon for channel 1 and only stores it; no view depends on it.
        cmd.getPolygonConfig(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlNode, Intent intent) {
                mPolygon = ModelConverter.convertXml(xmlNode, PolygonConfig.class);
                return true;
            }
        });
    }

    private void getPowerConfig() {
        CmdPowerConfig cmd = new CmdPowerConfig(mCmdManager);
        // Stores the parsed power settings and redraws the interval switch and row.
        cmd.getPowerConfig(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlNode, Intent intent) {
                mPower = XmlUtils.parsePowerManagement(xmlNode);
                initPowerView();
                return true;
            }
        });
    }

    private void getPir() {
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        cmdMotion.getMotionPir(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlNode, Intent intent) {
                mPirDetect = XmlUtils.parsePirDetect(xmlNode);
                // Both distance rows are written only when parsing succeeds.
                if (mPirDetect != null) {
                    initSensitiveView(mPirDetect.senstive);
                }
                return false;
            }
        });
    }

    private void getPeopleDetect() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        // This result closes the loading dialog started in initData, even if parsing yields null,
        // in which case initPeopleDetectView returns early.
        cmdPeopleDetect.getPeopleDetectV1ByCmdId(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlNode, Intent intent) {
                dismissCommonDialog();
                mPeople = EasyGson.fromXml(xmlNode, PeopleDetectV1.class);
                initPeopleDetectView();
                return true;
            }
        });
    }

    private void getCarDetect() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.getCarDetect(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlNode, Intent intent) {
                // Only stored, so a later distance choice can be applied to car detection as well.
                mCar = EasyGson.fromXml(xmlNode, CAR.class);
                return true;
            }
        });
    }

    /**
     * 获取雷达检测配置
     */
    private void getRadarDetect() {
        // Reads channel 1's radar settings and draws the radar section only when parsing succeeds.
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        cmdMotion.getRadarDetect(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlNode, Intent intent) {
                mRadarDetect = XmlUtils.parseRadarDetect(xmlNode);
                if (mRadarDetect != null) {
                    initRadarDetectView();
                }
                return true;
            }
        });
    }

    /**
     * 初始化雷达检测视图
     */
    private void initRadarDetectView() {
        // Makes the radar layout visible, then sets its collapse and checked state from Enable
        // before mapping Senstive to a distance label.
        if (mRadarDetect == null) {
            return;
        }
        if (radarSensingLayout != null) {
            UIUtils.setVisibility(radarSensingLayout, true);
            radarSensingLayout.collapse(mRadarDetect.Enable);
            radarSensingLayout.setChecked(mRadarDetect.Enable);

            //雷达灵敏度,映射:
            //近距离是30
            //中距离是60
            //远距离是90
            int sensitiveValue = mRadarDetect.Senstive;
            // Senstive is bucketed, not matched exactly: up to 30 is near, 31 to 60 is mid and
            // above 60 is far, so a stored 45 shows mid.
            if (sensitiveValue <= 30) {
                avRadarSensitivity.setValue(getString(R.string.link_camera_distance_nearly));
            } else if (sensitiveValue <= 60) {
                avRadarSensitivity.setValue(getString(R.string.link_camera_distance_mid));
            } else {
                avRadarSensitivity.setValue(getString(R.string.link_camera_distance_far));
            }

            svDistanceDisplay.setChecked(mRadarDetect.DistanceDisplayEnable);
        }
    }

    /**
     * Redraws the people section from mPeople and cap; the dependent rows are shown only while
     * people detection is enabled.
     */
    private void initPeopleDetectView() {
        if (mPeople == null) {
            return;
        }
        isShowTrackZoom = cap != null && cap.TrackDigitalZoom;
        svPeople.setChecked(mPeople.Enable);
        svPeopleFrame.setChecked(mPeople.MainStreamOverlay && mPeople.SubStreamOverlay);
        svPeopleTrack.setChecked(mPeople.Track);
        // svPeople was just set from Enable, so this branch follows the model's Enable flag.
        if (svPeople.isChecked()) {
            svPeopleFrame.setVisibility(View.VISIBLE);

            // The second distance row is shown only for WIFI devices, but its divider is shown for
            // every device while people detection is on.
            if (cap != null && cap.WIFI) {
                avDistance2.setVisibility(View.VISIBLE);
            }

            viewLineDetectDistance2.setVisibility(View.VISIBLE);

            if (cap != null && (cap.PeopleTrack || cap.AdvancePeopleTrack)) {
                svPeopleTrack.setVisibility(View.VISIBLE);
            }
        } else {
            svPeopleFrame.setVisibility(View.GONE);
            svPeopleTrack.setVisibility(View.GONE);

            avDistance2.setVisibility(View.GONE);
            viewLineDetectDistance2.setVisibility(View.GONE);
        }

        // The zoom row needs people detection on, tracking on and the TrackDigitalZoom capability;
        // for example, Track on with Enable off hides it.
        if (mPeople.Track && svPeople.isChecked()) {
            UIUtils.setVisibility(svTrackZoom, isShowTrackZoom);
        } else {
            UIUtils.setVisibility(svTrackZoom, false);
        }

        svTrackZoom.setChecked(mPeople.TrackZoom);
    }

    /**
     * Maps the PIR value to a label: "low" is near, "middle" is mid and "high" is far. Any other
     * value leaves both distance rows blank.
     */
    private void initSensitiveView(String senstive) {
        String value = "";
        switch (senstive) {
            case "low":
                value = mContext.getString(R.string.link_camera_distance_nearly);
                break;
            case "middle":
                value = mContext.getString(R.string.link_camera_distance_mid);
                break;
            case "high":
                value = mContext.getString(R.string.link_camera_distance_far);
                break;
        }
        avDistance.setValue(value);
        avDistance2.setValue(value);
    }

    /**
     * The interval row is visible only while the wake-up interval switch is on, but its text is
     * refreshed either way.
     */
    private void initPowerView() {
        if (mPower == null) {
            return;
        }
        svInterval.setChecked(mPower.WakeUpIntervalTimeSwitch);
        if (svInterval.isChecked()) {
            avInterval.setVisibility(View.VISIBLE);
        } else {
            avInterval.setVisibility(View.GONE);
        }
        // Shown in seconds, for example 30 becomes "30s".
        avInterval.setValue(mPower.WakeUpIntervalTime + "s");
    }

    /**
     * Sends the full PIR model for channel 1 with no dialog and no toast.
     */
    private void saveMotionPir() {
        String xml = PutXMLString.getPirDetect(mPirDetect);
        LogUtils.e("TAG", xml);
        new CmdMotion(mCmdManager).putMotionPir(did, 1, xml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS obj, Intent intent) {
                return false;
            }
        });
    }

    /**
     * Shows the dialog and sends the whole people model for channel 1; success and failure both
     * close the dialog.
     */
    private void savePeople() {
        showCommonDialog();
        String xml = PutXMLString.getLowPowerPeopleXmlV1(mPeople);
        CmdPeopleDetect cmd = new CmdPeopleDetect(mCmdManager);
        cmd.putPeopleDetectV1ByCmdId(did, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }


            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                dismissCommonDialog();

                // For either of these two status codes the toast uses the battery-level message,
                // and Track is cleared only in the local model and redrawn, without being sent
                // again.
                if (("-1859583998".equals(xml.statusCode) || ("-1859583997".equals(xml.statusCode)))) {
                    showToast(R.string.device_battery_level_is_too_low_track);
                    mPeople.Track = false;
                    initPeopleDetectView();
                } else {
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Sends the car model with no dialog or toast on either outcome.
     */
    private void saveCar() {
        String xml = PutXMLString.getCarXml(mCar);
        CmdPeopleDetect cmd = new CmdPeopleDetect(mCmdManager);
        cmd.putCarDetect(did, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {

            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
            }
        });
    }

    /**
     * The dialog is shown before the null check, and it is closed only when a request is sent and
     * its callback runs.
     */
    private void savePowerConfig() {
        showCommonDialog();
        if (mPower != null) {
            String xml = PutXMLString.getPowerConfig(mPower);
            CmdPowerConfig cmd = new CmdPowerConfig(mCmdManager);
            cmd.putPowerConfig(did, xml, new ResponseStatusCallback() {

                @Override
                public boolean onSuccess(RESPONSESTATUS obj, Intent intent) {
                    dismissCommonDialog();
                    // Only status code 0 counts as success; a null response shows the failure
                    // toast.
                    if (obj != null && obj.getStatusCode() == 0) {
                        showToast(getString(R.string.ptz_set_success));
                    } else {
                        showToast(getString(R.string.ptz_set_failed));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Supplies a single action string to the base class.
     */
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * One choice is applied in turn to people detection, PIR and car detection, where each one is
     * loaded, and each is saved with its own request. For example, choosing row 2 writes "low"
     * everywhere and shows the near label.
     */
    private void showDistanceDialog() {
        // 低功耗设备只显示PIR的检测灵敏度
        if (mPirDetect == null) {
            return;
        }
        List<SelectBean> dataList = new ArrayList<>();
        // Rows are built far, mid, near so that popup positions line up with pirSens.
        SelectBean senHigh = new SelectBean(mContext.getString(R.string.link_camera_distance_far), "high".equalsIgnoreCase(mPirDetect.senstive));
        SelectBean senMiddle = new SelectBean(mContext.getString(R.string.link_camera_distance_mid), "middle".equalsIgnoreCase(mPirDetect.senstive));
        SelectBean senLow = new SelectBean(mContext.getString(R.string.link_camera_distance_nearly), "low".equalsIgnoreCase(mPirDetect.senstive));

        dataList.add(senHigh);
        dataList.add(senMiddle);
        dataList.add(senLow);

        SelectPopupWindow popupWindow = new SelectPopupWindow(mContext, avInterval);
        popupWindow.setList(false, dataList);
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            // 更新人形检测灵敏度（使用PIR灵敏度）
            if (mPeople != null) {
                mPeople.Senstive = pirSens[position];
                savePeople();
            }
            // 更新PIR灵敏度
            if (mPirDetect != null) {
                mPirDetect.senstive = pirSens[position];
                saveMotionPir();
                initSensitiveView(mPirDetect.senstive);
            }
            // 更新车辆检测灵敏度
            if (mCar != null) {
                mCar.Senstive = pirSens[position];
                saveCar();
            }
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
    }

    /**
     * Rows are preselected only on an exact match, so a stored interval outside 15, 30, 60 and 180
     * leaves no row selected.
     */
    private void showIntervalDialog() {
        if (mPower == null) {
            return;
        }
        List<SelectBean> dataList = new ArrayList<>();
        SelectBean sel1 = new SelectBean("15s", 15 == mPower.WakeUpIntervalTime);
        SelectBean sel2 = new SelectBean("30s", 30 == mPower.WakeUpIntervalTime);
        SelectBean sel3 = new SelectBean("60s", 60 == mPower.WakeUpIntervalTime);
        SelectBean sel4 = new SelectBean("180s", 180 == mPower.WakeUpIntervalTime);
        dataList.add(sel1);
        dataList.add(sel2);
        dataList.add(sel3);
        dataList.add(sel4);
        SelectPopupWindow popupWindow = new SelectPopupWindow(mContext, avInterval);
        popupWindow.setList(false, dataList);
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            // For example, position 3 stores 180, shows "180s" and saves the power config.
            mPower.WakeUpIntervalTime = powerDetectInterval[position];
            avInterval.setValue(mPower.WakeUpIntervalTime + "s");
            savePowerConfig();
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
    }

    /**
     * 显示雷达灵敏度选择弹窗
     */
    private void showRadarSensitivityDialog() {
        // Preselects the row with the same buckets as initRadarDetectView, and a choice writes
        // exactly 30, 60 or 90 from RADAR_SENSITIVITY_VALUES.
        if (mRadarDetect == null) {
            return;
        }

        List<SelectBean> dataList = new ArrayList<>();

        //近距离是30
        //中距离是60
        //远距离是90
        int sensitiveValue = mRadarDetect.Senstive;
        SelectBean nearData = new SelectBean(getString(R.string.link_camera_distance_nearly), sensitiveValue <= 30);
        SelectBean midData = new SelectBean(getString(R.string.link_camera_distance_mid), sensitiveValue > 30 && sensitiveValue <= 60);
        SelectBean farData = new SelectBean(getString(R.string.link_camera_distance_far), sensitiveValue > 60);


        dataList.add(nearData);
        dataList.add(midData);
        dataList.add(farData);


        SelectPopupWindow popupWindow = new SelectPopupWindow(mContext, avRadarSensitivity);
        popupWindow.setList(false, dataList);
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            // For example, position 1 stores 60, which the redraw shows as mid.
            mRadarDetect.Senstive = RADAR_SENSITIVITY_VALUES[position];
            initRadarDetectView();
            saveRadarDetect();
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
    }


    /**
     * 保存雷达检测配置
     */
    private void saveRadarDetect() {
        // Sends the full radar model for channel 1 under the dialog; status 0 shows success, and a
        // timeout closes the dialog with a failure toast.
        if (mRadarDetect == null) {
            return;
        }

        String showXml = PutXMLString.getRadarDetect(mRadarDetect);
        showCommonDialog();
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        cmdMotion.putRadarDetect(did, 1, showXml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS obj, Intent intent) {
                dismissCommonDialog();
                if (obj != null && obj.getStatusCode() == 0) {
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

            @Override
            public boolean onResponse(String xmlNode, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                return super.onResponse(xmlNode, intent);
            }
        });
    }

    /**
     * Returns false for work modes 2, 3 and 4, so mode 3 gives false and the time row is hidden;
     * every other mode returns true.
     */
    private boolean checkDevicePowerManageCfgInfo(int deviceWorkMode) {
        // 设备工作模式是2、3、4时，不显示时间布局
        return !(deviceWorkMode == 2 || deviceWorkMode == 3 || deviceWorkMode == 4);
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout that holds every id bound in setUpView.
        return R.layout.activity_lowpower_xt_detect;
    }
}
