/*
 * Shows on/off toggles for person, vehicle and animal detection on the device named by the "did"
 * extra. Each setting is read from the device at startup, and a tap on its row writes it back.
 * setUpView starts four reads (people, car, animal and the PIR motion setting) and stores each
 * parsed object in a field. The click handlers set up in setUpListeners edit those same objects
 * and send them back, so a row only changes the device once its read has filled the field. Turning
 * person detection on also re-sends the PIR setting with enable forced to true, provided that
 * setting was loaded. Vehicle and animal rows are hidden unless the device capabilities report
 * support.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.ANIMAL;
import com.velleno.p6slite.model.xmlconfig.CAR;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

public class LowPowerAiSettingActivity extends LowPowerBaseActivity {

    private ConstraintLayout layoutCar, layoutAnimal, layoutPeople;
    private Switch switchCar, switchAnimal, switchPeople;
    private CmdPeopleDetect cmdPeopleDetect;
    private String did;
    private CAR car;
    private PEOPLE people;
    private ANIMAL animal;
    private PIR_DETECT pirDetect;

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.ai_analysis));

        // Device id used by every command below and by the capability lookup in setUpListeners.
        did = getIntent().getStringExtra("did");
        layoutPeople = findViewById(R.id.layout_people);
        layoutCar = findViewById(R.id.layout_car);
        layoutAnimal = findViewById(R.id.layout_animal);

        switchPeople = findViewById(R.id.switch_people);
        switchCar = findViewById(R.id.switch_car);
        switchAnimal = findViewById(R.id.switch_animal);

        // Must exist before the get calls that follow, since it also issues the car and animal
        // commands.
        cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        // Only the animal reply handler dismisses this dialog; the other replies leave it open.
        showCommonDialog();
        getPeopleDetect();
        getCarDetect();
        getAnimalDetect();
        getMotion();
    }

    @Override
    public void setUpListeners() {
        // When no capabilities are found for this device, both optional rows stay hidden.
        DEV_CAP devCap = FList.getInstance().getCap(did);
        if (devCap != null && devCap.PetDetect) {
            layoutAnimal.setVisibility(View.VISIBLE);
        } else {
            layoutAnimal.setVisibility(View.GONE);
        }
        if (devCap != null && devCap.CarDetect) {
            layoutCar.setVisibility(View.VISIBLE);
        } else {
            layoutCar.setVisibility(View.GONE);
        }
        layoutPeople.setOnClickListener(v -> {
            // The switch flips even when people is still null, so the screen can show a state that
            // was never sent to the device.
            switchPeople.setChecked(!switchPeople.isChecked());
            if (people != null) {
                people.Enable = switchPeople.isChecked();
                if (!switchPeople.isChecked()) {
                    // Disabling person detection also clears Track, while enabling it leaves Track
                    // as it was.
                    people.Track = false;
                }
                putPeopleDetect();
            }
        });
        layoutCar.setOnClickListener(v -> {
            switchCar.setChecked(!switchCar.isChecked());
            if (car != null) {
                car.Enable = switchCar.isChecked();
                putCarDetect();
            }
        });
        layoutAnimal.setOnClickListener(v -> {
            switchAnimal.setChecked(!switchAnimal.isChecked());
            if (animal != null) {
                animal.enable = switchAnimal.isChecked();
                putAnimalDetect();
            }
        });
    }

    private void getPeopleDetect() {
        // Fills the people field that the row's click handler later edits; if parsing yields null,
        // the switch keeps its current state and taps send nothing.
        cmdPeopleDetect.getPeopleDetectV1ByCmdId(did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmd, Intent intent) {
                LogUtils.e("TAG", "getPeopleDetect = " + cmd);
                people = XmlUtils.parsePeople(cmd);
                if (people != null) {
                    switchPeople.setChecked(people.Enable);
                }
                return true;
            }
        });
    }

    private void putPeopleDetect() {
        String xmlPeople = PutXMLString.getPeopleXmlV1(people);
        cmdPeopleDetect.putPeopleDetectV1ByCmdId(did, 1, xmlPeople, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                // Only a status code of "0" counts as success; a null status or any other code
                // shows the failure toast.
                if (responseStatus != null && responseStatus.statusCode.equals("0")) {
                    showToast(R.string.ptz_set_success);
                    // Only after a successful enable, and only if getMotion has already stored a
                    // PIR setting, is motion detection switched on too.
                    if (switchPeople.isChecked()) {
                        if (pirDetect != null) {
                            putMotion();
                        }
                    }
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }
        });
    }

    private void putMotion() {
        // Changes the shared pirDetect object in place, so later sends also carry enable = true.
        pirDetect.enable = true;
        String putPir = PutXMLString.getPirDetect(pirDetect);
        LogUtils.e("TAG", putPir);
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        cmdMotion.putMotionPir(did, 1, putPir, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                return false;
            }
        });
    }

    private void getMotion() {
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        cmdMotion.getMotionPir(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String cmd, Intent intent) {
                // Stores the PIR setting that putMotion later edits and sends, without updating
                // any view.
                pirDetect = XmlUtils.parsePirDetect(cmd);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    private void getCarDetect() {
        cmdPeopleDetect.getCarDetect(did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmd, Intent intent) {
                LogUtils.e("TAG", "getCarDetect = " + cmd);
                // Unlike the people and animal replies, the car reply is parsed with EasyGson
                // rather than XmlUtils.
                car = EasyGson.fromXml(cmd, CAR.class);
                if (car != null) {
                    switchCar.setChecked(car.Enable);
                }
                return true;
            }
        });
    }

    private void putCarDetect() {
        String xmlCar = PutXMLString.getCarXml(car);
        cmdPeopleDetect.putCarDetect(did, 1, xmlCar, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (responseStatus != null && responseStatus.statusCode.equals("0")) {
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }
        });
    }

    private void getAnimalDetect() {
        cmdPeopleDetect.getAnimalDetect(did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmd, Intent intent) {
                // Closes the loading dialog as soon as this reply arrives, whether or not the
                // other reads have finished or this parse succeeded.
                dismissCommonDialog();
                LogUtils.e("TAG", "getAnimalDetect = " + cmd);
                animal = XmlUtils.parseAnimalDetect(cmd);
                if (animal != null) {
                    switchAnimal.setChecked(animal.enable);
                }
                return true;
            }
        });
    }

    private void putAnimalDetect() {
        String xmlAnimal = PutXMLString.getAnimalXml(animal);
        cmdPeopleDetect.putAnimalDetect(did, 1, xmlAnimal, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (responseStatus != null && responseStatus.statusCode.equals("0")) {
                    showToast(R.string.ptz_set_success);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id looked up in setUpView.
        return R.layout.activity_low_power_record_setting;
    }

    @Override
    protected String[] getActions() {
        // Action string handed to the base class for this screen.
        return new String[] { "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP" };
    }
}
