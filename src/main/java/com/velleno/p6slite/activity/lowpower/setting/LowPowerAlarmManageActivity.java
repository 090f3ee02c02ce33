/*
 * Runs the alarm settings screen for a low-power device. On start it shows a dialog and sends get
 * requests for PIR motion detection, people detection and power config, plus car and animal
 * detection when the device capability allows. Each reply is parsed into a model field that sets
 * the matching switches and installs listeners. Each listener flips one flag on that model and
 * sends the whole model back as XML, and the save callbacks then redraw the switches from the
 * model. The people model is also handed to the detect-area and detect-time screens and replaced
 * from their results. Only the power-config request closes the dialog.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.low_power.LowPowerDetectTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cctv.activity.CCTVOneKeyAlarmActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.ANIMAL;
import com.velleno.p6slite.model.xmlconfig.CAR;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * Uses mCmdManager, mCmdHandler, mContext and the dialog and toast helpers, none of which are
 * declared here, so they come from LowPowerBaseActivity.
 */
public class LowPowerAlarmManageActivity extends LowPowerBaseActivity {

    private SwitchView svPir;
    private SwitchView svLowPower;
    private CollapsibleSwitchLayout cslPeople;
    private CollapsibleSwitchLayout cslCar;
    private CollapsibleSwitchLayout cslAnimal;
    private ArrowView avDetectArea;
    private ArrowView avDetectTime;
    private ArrowView avOneKeyAlarm;
    private SwitchView svPeopleBorder;
    private SwitchView svCarBorder;
    private SwitchView svAnimalBorder;
    /**
     * Read from the "did" intent extra, passed to every get and put request and forwarded in each
     * child-screen intent.
     */
    private String did;
    private DeviceInfo info;
    /**
     * Each model stays null until its get request returns parseable XML. The switch listeners that
     * change a model are installed only once it is non-null.
     */
    private PIR_DETECT mPirDetect;
    private POWER_MANAGEMENT mPower;
    private PeopleDetectV1 mPeople;
    private ANIMAL mAnimal;
    private CAR mCar;

    /**
     * Request code for the detect-area screen; the detect-time screen uses the literal 249
     * instead, and onActivityResult tells the two apart.
     */
    private static final int REQUEST_LOW_POWER_DETECT_AREA = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_alarm_manage;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.push_alarm));
        avDetectArea = findViewById(R.id.low_power_detect_area_layout);
        avDetectTime = findViewById(R.id.low_power_detect_time_layout);
        avOneKeyAlarm = findViewById(R.id.arrow_one_key_alarm);
        // Both entries start hidden and nothing in this class makes them visible. Their click
        // handlers and result handling are still wired.
        avDetectArea.setVisibility(View.GONE);
        avDetectTime.setVisibility(View.GONE);
        svPir = findViewById(R.id.low_power_motion_detection_switch);
        svLowPower = findViewById(R.id.low_power_alarm_switch);
        cslPeople = findViewById(R.id.people_detection_layout);
        cslCar = findViewById(R.id.car_detection_layout);
        cslAnimal = findViewById(R.id.animal_detection_layout);
        svPeopleBorder = findViewById(R.id.show_people_detect_border);
        svCarBorder = findViewById(R.id.show_car_detect_border);
        svAnimalBorder = findViewById(R.id.show_animal_detect_border);
    }

    @Override
    public void setUpListeners() {
        // initData uses the views right away, so this assumes setUpView has already bound them.
        did = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(did);
        initData();
    }

    private void initData() {
        avDetectArea.setOnClickListener(view -> clickDetectArea());
        avDetectTime.setOnClickListener(view -> clickDetectTime());
        avOneKeyAlarm.setOnClickListener(view -> clickOneKeyAlarm());
        // The dialog covers all the requests below, but only the initLowPowerAlarm callbacks
        // dismiss it.
        showCommonDialog();
        // These requests are fired back to back without waiting. Each callback fills only its own
        // model, so the order of the replies does not matter.
        initPir();
        initPeopleDetect();
        initLowPowerAlarm();
        // A null cap hides the one-key alarm entry and both optional sections. For example,
        // PetDetect true and CarDetect false sends only the animal request, shows the animal
        // section and hides the car section without querying it.
        DEV_CAP cap = FList.getInstance().getCap(did);
        avOneKeyAlarm.setVisibility(cap != null && cap.oneClickAlarmTriggerV2 ? View.VISIBLE : View.GONE);
        if (cap != null && cap.PetDetect) {
            initAnimalDetect();
            cslAnimal.setVisibility(View.VISIBLE);
        } else {
            cslAnimal.setVisibility(View.GONE);
        }
        if (cap != null && cap.CarDetect) {
            initCarDetect();
            cslCar.setVisibility(View.VISIBLE);
        } else {
            cslCar.setVisibility(View.GONE);
        }
    }


    /**
     * 点击检测区域
     */
    private void clickDetectArea() {
        // Ignores the click until the people reply has loaded, because the child screen edits that
        // model.
        if (mPeople == null) return;
        Intent intent = new Intent(this, LowPowerDetectAreaActivity.class);
        intent.putExtra("did", did);
        // Passes the current people model as a Serializable; the edited copy comes back under the
        // same "people" key.
        intent.putExtra("people", mPeople);
        startActivityForResult(intent, REQUEST_LOW_POWER_DETECT_AREA);
    }

    /**
     * 点击检测时间
     */
    private void clickDetectTime() {
        if (mPeople == null) return;
        Intent intent = new Intent(this, LowPowerDetectTimeActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("info", mPeople);
        // 249 must match the second branch of onActivityResult, otherwise the edited schedule is
        // dropped.
        startActivityForResult(intent, 249);
    }

    private void clickOneKeyAlarm() {
        Intent intent = new Intent(this, CCTVOneKeyAlarmActivity.class);
        intent.putExtra("did", did);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOW_POWER_DETECT_AREA && resultCode == RESULT_OK) {
            // The returned copy replaces mPeople, so later people toggles save the area edits as
            // well.
            mPeople = (PeopleDetectV1) data.getSerializableExtra("people");
        } else if (requestCode == 249 && resultCode == RESULT_OK) {
            if (data == null) return;
            // Takes the edited schedule from the "info" extra and refreshes the time label, which
            // reads mPeople's schedule.
            mPeople = (PeopleDetectV1) data.getSerializableExtra("info");
            initDetectTime();
        }
    }

    private void initPir() {
        new CmdMotion(mCmdManager).getMotionPir(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mPirDetect = XmlUtils.parsePirDetect(responseXml);
                // The switch is wired only when the reply includes a trigger; otherwise it keeps
                // its layout state and clicks do nothing.
                if (mPirDetect != null && mPirDetect.trigger != null) {
                    svPir.setChecked(mPirDetect.enable);
                    svPir.setOnSwitchClickListener(view -> {
                        // Flips the model first and lets the save callback confirm or undo the
                        // flip.
                        mPirDetect.enable = !mPirDetect.enable;
                        savePir();
                    });
                }
                return true;
            }
        });
    }

    private void savePir() {
        String pirDetect = PutXMLString.getPirDetect(mPirDetect);
        new CmdMotion(mCmdManager).putMotionPir(did, 1, pirDetect, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // Redraws the switch from the model only after the device accepts the change.
                svPir.setChecked(mPirDetect.enable);
                showToast(mContext.getString(R.string.ptz_set_success));
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                // Undoes the flip so the model matches the value the device still holds again; the
                // next click sends the same toggle again.
                mPirDetect.enable = !mPirDetect.enable;
                showToast(mContext.getString(R.string.ptz_set_failed));
            }
        });
    }

    private void initPeopleDetect() {
        cslPeople.collapse(false);
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mPeople = EasyGson.fromXml(responseXml, PeopleDetectV1.class);
                if (mPeople == null) return true;
                // The switches take device values only while people detection is enabled;
                // otherwise they keep their layout state.
                if (mPeople.Enable) {
                    cslPeople.setChecked(mPeople.IsPushPeopleImage);
                    svPeopleBorder.setChecked(mPeople.MainStreamOverlay);
                }
                cslPeople.setOnSwitchClickListener(view -> {
                    // The push toggle is refused with a tip while detection is off. The border
                    // toggle has no such check and saves either way.
                    if (!mPeople.Enable) {
                        showToast(R.string.tip_open_human_detect);
                        return;
                    }
                    mPeople.IsPushPeopleImage = !mPeople.IsPushPeopleImage;
                    savePeople();
                });
                svPeopleBorder.setOnSwitchClickListener(view -> {
                    mPeople.MainStreamOverlay = !mPeople.MainStreamOverlay;
                    savePeople();
                });
                // Fills the time label from the freshly loaded schedule.
                initDetectTime();
                return true;
            }
        });
    }

    private void initDetectTime() {
        // No model or no schedule clears the label instead of showing a stale value.
        if (mPeople == null || mPeople.schedTimeSlotBean == null) {
            avDetectTime.setValue("");
            return;
        }
        // getTimeType gives either 0 or a string resource id, which getString below turns into the
        // label text. 0 means the label is cleared.
        int timeType = AlarmTimeViewModel.getTimeType(mPeople.schedTimeSlotBean.schedTimeSlotList);
        if (timeType == 0) {
            avDetectTime.setValue("");
        } else {
            avDetectTime.setValue(getString(timeType));
        }
    }

    private void savePeople() {
        // The whole model is serialised, so fields changed by the child screens are sent along
        // with the flipped flag.
        String msg = PutXMLString.getLowPowerPeopleXmlV1(mPeople);
        new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(did, 1, msg, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // Both switches are redrawn because either toggle leads to this same save.
                cslPeople.setChecked(mPeople.IsPushPeopleImage);
                svPeopleBorder.setChecked(mPeople.MainStreamOverlay);
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void initCarDetect() {
        cslCar.collapse(false);
        new CmdPeopleDetect(mCmdManager).getCarDetect(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                // Unlike animal and PIR, car replies go through EasyGson, the same as people.
                mCar = EasyGson.fromXml(responseXml, CAR.class);
                if (mCar == null) return true;
                // The same rule as people applies: device values are shown only while car
                // detection is enabled.
                if (mCar.Enable) {
                    cslCar.setChecked(mCar.IsPushImageInEvent);
                    svCarBorder.setChecked(mCar.EnableCarFrame);
                }
                cslCar.setOnSwitchClickListener(view -> {
                    // The push toggle needs car detection on, but the frame toggle below does not.
                    if (!mCar.Enable) {
                        showToast(R.string.tip_open_car_detect);
                        return;
                    }
                    mCar.IsPushImageInEvent = !mCar.IsPushImageInEvent;
                    saveCar();
                });
                svCarBorder.setOnSwitchClickListener(view -> {
                    mCar.EnableCarFrame = !mCar.EnableCarFrame;
                    saveCar();
                });
                return true;
            }
        });
    }

    private void saveCar() {
        // Sends the full car model, so both push and frame flags go in every save.
        String msg = PutXMLString.getCarXml(mCar);
        new CmdPeopleDetect(mCmdManager).putCarDetect(did, 1, msg, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                cslCar.setChecked(mCar.IsPushImageInEvent);
                svCarBorder.setChecked(mCar.EnableCarFrame);
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void initAnimalDetect() {
        cslAnimal.collapse(false);
        new CmdPeopleDetect(mCmdManager).getAnimalDetect(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                // A null result leaves the switches unwired, so the animal section stays inert.
                mAnimal = XmlUtils.parseAnimalDetect(responseXml);
                if (mAnimal == null) return true;
                if (mAnimal.enable) {
                    cslAnimal.setChecked(mAnimal.IsPushAnimalImage);
                    svAnimalBorder.setChecked(mAnimal.enableAnimalFrame);
                }
                cslAnimal.setOnSwitchClickListener(view -> {
                    // The push toggle needs animal detection on, but the frame toggle does not.
                    if (!mAnimal.enable) {
                        showToast(R.string.tip_open_animal_detect);
                        return;
                    }
                    mAnimal.IsPushAnimalImage = !mAnimal.IsPushAnimalImage;
                    saveAnimal();
                });
                svAnimalBorder.setOnSwitchClickListener(view -> {
                    mAnimal.enableAnimalFrame = !mAnimal.enableAnimalFrame;
                    saveAnimal();
                });
                return true;
            }
        });
    }

    private void saveAnimal() {
        // Sends the full animal model; the success callback then redraws both animal switches from
        // it.
        String msg = PutXMLString.getAnimalXml(mAnimal);
        new CmdPeopleDetect(mCmdManager).putAnimalDetect(did, 1, msg, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                cslAnimal.setChecked(mAnimal.IsPushAnimalImage);
                svAnimalBorder.setChecked(mAnimal.enableAnimalFrame);
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void initLowPowerAlarm() {
        // This is the only request built with mCmdHandler. Its result, error-status and timeout
        // callbacks all dismiss the dialog, so the dialog closes however the request ends.
        new CmdPowerConfig(mCmdManager).getPowerConfig(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                dismissCommonDialog();
                mPower = XmlUtils.parsePowerManagement(responseXml);
                // An unparseable reply leaves the low-battery switch unwired after the dialog has
                // closed.
                if (mPower == null) return true;
                svLowPower.setChecked(mPower.LowBatteryAlarmSwitch);
                svLowPower.setOnSwitchClickListener(view -> {
                    // Flips the flag before saving. The switch is redrawn from the model only once
                    // the save succeeds.
                    mPower.LowBatteryAlarmSwitch = !mPower.LowBatteryAlarmSwitch;
                    saveLowPowerAlarm();
                });
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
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
        // Serialises the whole power model from the get reply, so its other fields go back
        // unchanged.
        String msg = PutXMLString.getPowerConfig(mPower);
        new CmdPowerConfig(mCmdManager).putPowerConfig(did, msg, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                svLowPower.setChecked(mPower.LowBatteryAlarmSwitch);
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    protected String[] getActions() {
        // Hands the base class a one-element array holding the config get/set action name.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }
}
