/*
 * Shows and edits the alarm settings of an AOV device: human detection, car detection, detection
 * area and schedule, sensitivity, the detection-border overlay, and the entries to sound and
 * one-key alarms. On start it fires separate device requests for human detection, power config,
 * polygon config and capabilities. Each parsed model is kept in a field that later clicks read and
 * change. Toggles flip fields on the cached model and write the whole model back at once, and
 * showPeopleDetect redraws the views from the human and car models after loads, saves and returns
 * from child screens.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.aov.AovDetectTimeActivity;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.activity.CCTVOneKeyAlarmActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.CAR;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class AOVAlarmActivity extends LowPowerBaseActivity {

    /**
     * Request code for the detection-area screen; the schedule screen uses 249 instead.
     */
    public static final int REQUEST_LOW_POWER_DETECT_AREA = 1;

    private String did;
    private PeopleDetectV1 mPeople;
    private CAR mCar;
    private DeviceInfo info;
    /**
     * Set in the capability callback when the channel list holds more than one entry; it picks the
     * multi-lens area screen and stops area results from replacing mPolygon.
     */
    private boolean multiChannel = false;

    private ArrowView avDetectArea;
    private ArrowView avDetectTime;
    private ArrowView avSharp;
    private ViewGroup layoutPeople;
    private SwitchView svLowPower;
    private ArrowView avAudioAlarm;
    private ArrowView avOneKeyAlarm;
    private POWER_MANAGEMENT mPower;
    /**
     * Detection-area polygon for channel 1, handed to the area screen and kept in step with the
     * human detection switch after each successful human save.
     */
    private PolygonConfig mPolygon;
    private SwitchView svPeopleBorder;
    private CollapsibleSwitchLayout cslPeople;
    private CollapsibleSwitchLayout cslCar;
    private DEV_CAP cap;

    @Override
    public void setUpView() {

        setWhiteTitle(getString(R.string.push_alarm));

        applyAndroid16EdgeToEdge(R.color.bg_page, true);

        avDetectArea = findViewById(R.id.low_power_detect_area_layout);
        avDetectTime = findViewById(R.id.low_power_detect_time_layout);
        avSharp = findViewById(R.id.low_power_detect_sharp_layout);
        layoutPeople = findViewById(R.id.linear_people);
        svLowPower = findViewById(R.id.low_power_alarm_switch);
        avAudioAlarm = findViewById(R.id.low_power_detect_audio_layout);
        avOneKeyAlarm = findViewById(R.id.arrow_one_key_alarm);

        // The low-battery switch stays hidden here although initLowPowerAlarm still loads and
        // wires it.
        svLowPower.setVisibility(View.GONE);
        cslPeople = findViewById(R.id.people_detection_layout);
        cslCar = findViewById(R.id.car_detection_layout);
        svPeopleBorder = findViewById(R.id.show_detect_border);
    }

    @Override
    public void setUpListeners() {

        // did must be read before initData, since every request and child screen is keyed by it.
        did = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(did);
        initData();
    }

    private void initData() {
        avDetectArea.setOnClickListener(view -> clickDetectArea());
        avDetectTime.setOnClickListener(view -> clickDetectTime());
        avAudioAlarm.setOnClickListener(view -> clickAudioAlarm());
        avOneKeyAlarm.setOnClickListener(view -> clickOneKeyAlarm());
        // The loading dialog shown here is dismissed by the power-config request's callbacks, not
        // by the other three requests.
        showCommonDialog();
        initPeopleDetect();
        initLowPowerAlarm();
        initPolygonConfig();
        getDeviceCap();
    }

    private void initPolygonConfig() {
        // The channel 1 polygon is stored as parsed and nothing is redrawn, because it is only
        // read when the area screen opens.
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent eventMsg) {
                mPolygon = ModelConverter.convertXml(xml, PolygonConfig.class);
                return true;
            }
        });
    }

    private void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // Without the oneClickAlarmTriggerV2 capability, or with no capability object, the
                // one-key alarm entry is hidden.
                avOneKeyAlarm.setVisibility(cap != null && cap.oneClickAlarmTriggerV2 ? View.VISIBLE : View.GONE);
                if (cap != null && cap.CarDetect) {
                    cslCar.setVisibility(View.VISIBLE);
                    initCarDetect();
                    // Any missing link in the capability chain throws and is swallowed, leaving
                    // multiChannel false; the channel count is read only when car detection is
                    // supported.
                    try {
                        int size = cap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.size();
                        if (size > 1) {
                            multiChannel = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void initCarDetect() {
        cslCar.collapse(false);
        // Car detection is read for channel 1 only, the same channel as human detection and the
        // polygon.
        new CmdPeopleDetect(mCmdManager).getCarDetect(did, 1, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String xml, Intent eventMsg) {
                mCar = EasyGson.fromXml(xml, CAR.class);
                // If the car reply does not parse, the car switch listener is never installed and
                // mCar stays null, so the border and sensitivity handlers skip the car model.
                if (mCar == null) {
                    return true;
                }
                showPeopleDetect();
                cslCar.setOnSwitchClickListener(view -> {
                    mCar.Enable = !mCar.Enable;
                    putCarDetect();
                });
                return true;
            }
        });
    }

    private void putCarDetect() {
        String xml = PutXMLString.getCarXml(mCar);
        new CmdPeopleDetect(mCmdManager).putCarDetect(did, 1, xml, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS message, Intent eventMsg) {
                // The views are redrawn from the local mCar before the status is checked, so the
                // switch shows the locally toggled value whatever the device answered; status code
                // 0 is the only success.
                showPeopleDetect();
                if (message != null && message.statusCode.equals("0")) {
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }
        });
    }

    private void clickDetectArea() {
        // Nothing opens until the human detection model has loaded, even though only did and
        // mPolygon are passed.
        if (mPeople == null) {
            return;
        }
        Intent intent = new Intent(this, AovDetectionAreaActivity.class);
        // With several channels the screen is chosen by the device's channel count: 2, 3 or 4 pick
        // the dual, triocular or four-lens screen, and any other count keeps the single-lens
        // screen.
        if (multiChannel) {
            if (info.getChannelSize() == 2) {
                intent = new Intent(this, AovDualDetectionAreaActivity.class);
            } else if (info.getChannelSize() == 3) {
                intent = new Intent(this, AovTriocularDetectionAreaActivity.class);
            } else if (info.getChannelSize() == 4) {
                intent = new Intent(this, AovFourDetectionAreaActivity.class);
            }
        }
        intent.putExtra("did", did);
        intent.putExtra("polygon", mPolygon);
        startActivityForResult(intent, REQUEST_LOW_POWER_DETECT_AREA);
    }

    private void clickDetectTime() {
        if (mPeople == null) {
            return;
        }
        // The schedule screen gets the whole human model under info and returns an edited copy
        // under the same key, handled with request code 249 in onActivityResult.
        Intent intent = new Intent(this, AovDetectTimeActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("info", mPeople);
        intent.putExtra("WhiteToolbar", true);
        startActivityForResult(intent, 249);
    }

    private void clickAudioAlarm() {
        Intent intent = new Intent(this, AOVVoiceLightActivity.class);
        intent.putExtra("did", did);
        // The sound alarm screen is opened with light alarm support turned off.
        intent.putExtra("supportLightAlarm", false);
        startActivity(intent);
    }

    private void clickOneKeyAlarm() {
        Intent intent = new Intent(this, CCTVOneKeyAlarmActivity.class);
        intent.putExtra("did", did);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理低功耗移动侦测区域回调
        if (requestCode == REQUEST_LOW_POWER_DETECT_AREA && resultCode == Activity.RESULT_OK && !multiChannel) {
            // Area results replace mPolygon only for single-channel devices; in the multi-channel
            // case the returned extra is not read.
            mPolygon = (PolygonConfig) data.getSerializableExtra("polygon");
        } else if (requestCode == 249 && resultCode == Activity.RESULT_OK && data != null) {
            // The returned schedule replaces the whole human model, and the views are redrawn so
            // the time summary matches it.
            mPeople = (PeopleDetectV1) data.getSerializableExtra("info");
            showPeopleDetect();
        }
    }

    private void initPeopleDetect() {
        cslPeople.collapse(false);
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(did, 1, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String xml, Intent eventMsg) {
                // The switch, border and sensitivity handlers are installed only after this reply,
                // so they act on the loaded model.
                mPeople = EasyGson.fromXml(xml, PeopleDetectV1.class);
                showPeopleDetect();
                cslPeople.setOnSwitchClickListener(view -> {
                    mPeople.Enable = !mPeople.Enable;
                    savePeople();
                });

                svPeopleBorder.setOnSwitchClickListener(view -> {
                    // b is true only when both overlays are on, and both are set to its inverse:
                    // main on with sub off gives b false, so both become on.
                    boolean b = mPeople.MainStreamOverlay && (mPeople.SubStreamOverlay);
                    mPeople.MainStreamOverlay = !b;
                    mPeople.SubStreamOverlay = !b;
                    savePeople();
                    // 人形和车型头帧开关一起设置
                    if (mCar != null) {
                        // The car frame flag follows the border switch only while car detection is
                        // enabled.
                        if (mCar.Enable) {
                            mCar.EnableCarFrame = !b;
                            putCarDetect();
                        }
                    }
                });

                avSharp.setOnClickListener(view -> showSelectDialog());
                return true;
            }
        });
    }

    private void showPeopleDetect() {
        if (mPeople != null) {
            cslPeople.setChecked(mPeople.Enable);
            // The shared detection options stay visible while either human or car detection is
            // enabled.
            UIUtils.setVisibility(layoutPeople, mPeople.Enable || (mCar != null && mCar.Enable));
            svPeopleBorder.setChecked(mPeople.MainStreamOverlay && (mPeople.SubStreamOverlay));

            avSharp.setValue(getSensitive(mPeople.Senstive));

            String time = getTimeString();
            avDetectTime.setValue(time);
        }
        if (mCar != null) {
            cslCar.setChecked(mCar.Enable);
        }
    }

    private String getSensitive(String detectSensitive) {
        // Only the three device values high, middle and low map to labels; any other value shows
        // as empty.
        switch (detectSensitive) {
            case "high":
                return getString(R.string.High);

            case "middle":
                return getString(R.string.link_camera_distance_mid);

            case "low":
                return getString(R.string.low);

            default:
                return "";
        }
    }

    private String getTimeString() {
        if (mPeople != null) {
            ArrayList<SchedTimeSlotList.SchedTimeSlot> list = mPeople.schedTimeSlotBean.schedTimeSlotList;
            // The first enabled slot among the first three decides: slot 0 means all day, slot 1
            // day only, slot 2 night only, and none of them custom; a null or empty list gives an
            // empty string.
            if (list != null && list.size() > 0) {
                if (list.get(0).Enable) {
                    return mContext.getString(R.string.alarm_all_day);
                } else if (list.get(1).Enable) {
                    return mContext.getString(R.string.alarm_only_day);
                } else if (list.get(2).Enable) {
                    return mContext.getString(R.string.alarm_only_night);
                } else {
                    return mContext.getString(R.string.alarm_custom);
                }
            }
        }
        return "";
    }

    private void showSelectDialog() {
        List<SelectBean> beans = new ArrayList<>();

        SelectBean bean2 = new SelectBean(getString(R.string.High), false);
        beans.add(bean2);
        SelectBean bean3 = new SelectBean(getString(R.string.link_camera_distance_mid), false);
        beans.add(bean3);
        SelectBean bean4 = new SelectBean(getString(R.string.low), false);
        beans.add(bean4);
        SelectPopupWindow popupWindow = new SelectPopupWindow(mContext, avSharp);
        popupWindow.setDrawUnderSystemBars(true);
        popupWindow.setList(false, beans);
        // Positions follow the list order above: 0 is high, 1 is middle and any other position is
        // low, matching the strings getSensitive reads back.
        popupWindow.setCallback(position -> {
            popupWindow.dismissPopupWindow();
            if (mPeople != null) {
                if (position == 0) {
                    mPeople.Senstive = "high";
                } else if (position == 1) {
                    mPeople.Senstive = "middle";
                } else {
                    mPeople.Senstive = "low";
                }
                savePeople();
            }
            // The same sensitivity is written to the car model only when car detection is enabled,
            // as a separate request.
            if (mCar != null && mCar.Enable) {
                if (position == 0) {
                    mCar.Senstive = "high";
                } else if (position == 1) {
                    mCar.Senstive = "middle";
                } else {
                    mCar.Senstive = "low";
                }
                putCarDetect();
            }
        });
        popupWindow.show();
    }

    private void savePeople() {
        showCommonDialog();
        String xml = PutXMLString.getLowPowerPeopleXmlV1(mPeople);
        new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(did, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS message, Intent eventMsg) {
                dismissCommonDialog();
                // After the device accepts the save, the polygon's people-detection flag is set to
                // match the human switch, so the next area edit carries the current state.
                if (mPolygon != null && mPolygon.PolygonUseful != null) {
                    mPolygon.PolygonUseful.UseForPeopleDetect = mPeople.Enable;
                }
                showPeopleDetect();
                showToast(R.string.modify_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS message, Intent eventMsg) {
                super.onSaveFailure(message, eventMsg);
                dismissCommonDialog();
                showToast(R.string.modify_error);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    private void initLowPowerAlarm() {
        new CmdPowerConfig(mCmdManager).getPowerConfig(did, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent eventMsg) {
                // The result, status and timeout handlers all dismiss the dialog shown in
                // initData.
                dismissCommonDialog();
                mPower = XmlUtils.parsePowerManagement(xml);
                if (mPower == null) {
                    return true;
                }
                // A null parse leaves the switch unwired; otherwise each click flips the cached
                // low-battery flag and writes the whole power config back.
                svLowPower.setChecked(mPower.LowBatteryAlarmSwitch);
                svLowPower.setOnSwitchClickListener(view -> {
                    mPower.LowBatteryAlarmSwitch = !mPower.LowBatteryAlarmSwitch;
                    saveLowPowerAlarm();
                });
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent eventMsg) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    private void saveLowPowerAlarm() {
        String xml = PutXMLString.getPowerConfig(mPower);
        new CmdPowerConfig(mCmdManager).putPowerConfig(did, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS message, Intent eventMsg) {
                // The switch is re-checked from the cached flag only after the device confirms; on
                // failure the cached flag keeps its flipped value.
                svLowPower.setChecked(mPower.LowBatteryAlarmSwitch);
                showToast(R.string.modify_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS message, Intent eventMsg) {
                super.onSaveFailure(message, eventMsg);
                showToast(R.string.modify_error);
            }
        });
    }

    @Override
    protected String[] getActions() {
        // Action names this screen hands to its base class; only the config-over-HTTP action is
        // listed.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    private void initAudioAlarm() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_alarm_manage;
    }
}
