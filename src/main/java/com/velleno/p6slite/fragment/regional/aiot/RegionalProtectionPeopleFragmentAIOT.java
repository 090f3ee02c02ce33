/*
 * Configures human (people) detection and motion detection for one device channel on top of a base
 * people-protection fragment, and optionally sets the human AI overlay. sendCmd fires asynchronous
 * requests; each response path ends in initConfig, which builds the UI only once every needed
 * value has arrived. The human and motion switches are kept exclusive: a successful enable
 * unchecks the other switch, and that switch's own listener then saves it off. A failed save rolls
 * back both the model and the switch, and a one-shot flag stops that rollback from starting a new
 * save. Schedule, push, region and switch changes are all sent as the whole PEOPLE object,
 * serialized as V1 XML when cap.HumanSensitivity is set and as plain XML otherwise.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.activity.aiot.AIOTPeopleRecordTimeActivity;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.fragment.regional.RegionalProtectionPeopleFragment;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.AlarmMsgIntervalPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialog;

import java.util.ArrayList;

public class RegionalProtectionPeopleFragmentAIOT extends RegionalProtectionPeopleFragment {
    /**
     * Request code for the detection-area page; onActivityResult accepts a returned PEOPLE only
     * for this code.
     */
    private static final int REQUEST_CODE_PEOPLE_AREA = 2;

    /**
     * Copy of people.regionList as last accepted by the device, taken at area init and after each
     * successful region save, and restored when a region save fails.
     */
    private ArrayList<PEOPLE.Region> mTempRegionList;

    /**
     * Packs the capability object and channel into the fragment arguments under the keys "cap" and
     * "curChannel".
     */
    public static RegionalProtectionPeopleFragmentAIOT newInstance(DEV_CAP cap, int curChannel) {
        RegionalProtectionPeopleFragmentAIOT fragment = new RegionalProtectionPeopleFragmentAIOT();
        Bundle args = new Bundle();
        args.putSerializable("cap", cap);
        args.putInt("curChannel", curChannel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendCmd() {
        showAIOT();
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        getPeopleDetect();
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        if (cap != null && cap.AIOverlayHuman) {
            getAlarmOverLayInfo();
        }
    }


    @Override
    protected void getAlarmOverLayInfo() {
        // Stores the parsed overlay and retries initConfig, so setup finishes from whichever
        // response arrives last.
        new CmdAlarmOverlay(mCmdManager).getAlarmOverlayInfo(mDeviceInfo.did, new CmdCallback() {
            @Override
            public boolean onSuccess(String response, Intent intent) {
                LogUtils.e("rzk", "getAlarmOverLayInfo: " + response);
                mAlarmOverlayInfo = ModelConverter.convertXml(response, AlarmOverlayInfo.class);
                initConfig();
                return true;
            }
        });
    }

    @Override
    protected void initConfig() {
        // Each response path calls this method, so early returns are expected until the last piece
        // of data has loaded.
        if (cap == null
                || !isInitPush
                || (cap.AIOverlayHuman && mAlarmOverlayInfo == null)
                || move == null
                || people == null) {
            return;
        }
        // The loading dialog is dismissed only after every required value is present.
        dismissBaseDialog();
        initAlarmMsgInterval();
        initDetection();
        initInternationalSetting();
    }

    @Override
    protected void showDetectionSwitch() {
        if (people == null || move == null) {
            return;
        }
        if (cap != null) {
            llMotionDetection.setVisibility(cap.HideMotion ? View.GONE : View.VISIBLE);
        }
        llHumanDetection.setVisibility(View.VISIBLE);
        //人脸检测
        UIUtils.setVisibility(llFaceDetection, false);

        if (cap.AIOverlayHuman) {
            UIUtils.setVisibility(swPeopleOverlay, true);
            initPeopleOverlay();
        }
        // When the device reports both detections enabled, only the local motion flag is cleared
        // here to keep the switches exclusive; nothing is sent to the device by this step.
        if (people.Enable && move.enable) {
            //人型检测和移动侦测这两个开关是互斥的
            move.enable = false;
        }
        // The checked state is set before the listener is attached, so the initial state does not
        // start a save.
        swHumanDetection.setChecked(people.Enable);
        swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Devices with the HumanSensitivity capability use the sb sensitivity widget, and
                // all others use the sl one.
                if (cap.HumanSensitivity) {
                    UIUtils.setVisibility(sbHumanDetectionSensitive, isChecked);
                } else {
                    UIUtils.setVisibility(slHumanDetectionSensitive, isChecked);
                }
                if (cap.AIOverlayHuman) {
                    UIUtils.setVisibility(swPeopleOverlay, isChecked);
                }
                savePeopleHumanDetection(isChecked);
            }
        });
        swMotionDetection.setChecked(move.enable);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UIUtils.setVisibility(slMotionDetectionSensitive, isChecked);
                savePeopleMotionDetection(isChecked);
            }
        });
        initDetectionSwitch(people.Enable, move.enable);
    }

    /**
     * Left empty, so none of the base class's response handling runs; results here are handled by
     * each save callback.
     */
    @Override
    protected void handleResponseStatus(RESPONSESTATUS response) {

    }

    /**
     * Consumes the listener call that the failure rollback causes. For example, the user turns the
     * switch on and the save fails: Enable goes back to false and the flag is set, then
     * setChecked(false) re-enters here, clears the flag and returns without sending anything.
     */
    private void savePeopleHumanDetection(boolean isChecked) {
        if (isPeopleSaveFailed) {
            isPeopleSaveFailed = false;
            return;
        }
        showSaveDialog();
        people.Enable = isChecked;
        CmdSaveCallback saveCallback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                // When human detection turns on while motion is on, motion is unchecked instead of
                // reporting success. Motion's listener then saves it off, and that save's success
                // reports the result.
                if (isChecked && swMotionDetection.isChecked()) {
                    swMotionDetection.setChecked(false);
                } else {
                    setAIOTSuccess();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                super.onSaveFailure(response, intent);
                setAIOTFailed();
                isPeopleSaveFailed = true;
                people.Enable = !isChecked;
                swHumanDetection.setChecked(people.Enable);
            }
        };
        // The capability flag picks the V1 XML format and command, so the schedule, push and
        // region saves below use the same switch.
        if (cap.HumanSensitivity) {
            String inXml = PutXMLString.getPeopleXmlV1(people);
            new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDeviceInfo.did, 1, inXml, saveCallback);
        } else {
            String inXml = PutXMLString.getPeopleXml(people);
            new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDeviceInfo.did, 1, inXml, saveCallback);
        }
    }

    /**
     * Mirrors savePeopleHumanDetection for the motion switch, with its own rollback flag and the
     * same exclusion rule toward the human switch.
     */
    private void savePeopleMotionDetection(boolean isChecked) {
        if (isMoveSaveFailed) {
            isMoveSaveFailed = false;
            return;
        }
        showSaveDialog();
        move.enable = isChecked;
        String inXml = PutXMLString.getAlarmMoveXml(move);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDeviceInfo.did, 1, inXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                if (isChecked && swHumanDetection.isChecked()) {
                    swHumanDetection.setChecked(false);
                } else {
                    setAIOTSuccess();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                super.onSaveFailure(response, intent);
                setAIOTFailed();
                isMoveSaveFailed = true;
                move.enable = !isChecked;
                swMotionDetection.setChecked(move.enable);
            }
        });
    }

    @Override
    protected void startPlay(final Monitor monitor) {
        DeviceUtils.startPlay(monitor);
    }

    @Override
    protected void save() {
        showDialog();
        if (cap != null && !cap.HideMotion) {
            saveMotion();
        }
        savePeople();
        saveAlarmOverlayInfo();
    }

    @Override
    protected void saveAlarmOverlayInfo() {
        // No overlay info was loaded, for example when cap.AIOverlayHuman is false, so there is
        // nothing to write. The put passes no callback, so its result is not observed here.
        if (mAlarmOverlayInfo == null) {
            return;
        }
        new CmdAlarmOverlay(mCmdManager).putAlarmOverlayInfo(mDeviceInfo.did, PutXMLString.getAlarmOverLayInfo(mAlarmOverlayInfo));
    }


    @Override
    protected void toRecordTimePage() {
        // Passes the seven day time blocks, the full people object and the sensitivity capability
        // to the schedule page.
        Intent intent = new Intent(mActivity, AIOTPeopleRecordTimeActivity.class);
        intent.putStringArrayListExtra("record_time", getProtectionTimeList());
        intent.putExtra("type", 1);
        intent.putExtra("did", mDeviceInfo.did);
        intent.putExtra("people", people);
        intent.putExtra("support_human_sensitivity", cap.HumanSensitivity);
        startActivityForResult(intent, 5);
    }

    @Override
    protected ArrayList<String> getProtectionTimeList() {
        // Blocks are added in index order 0 to 6, and onProtectionTimeBack reads them back by the
        // same indices.
        ArrayList<String> list = new ArrayList<>();
        list.add(people.Schedule_TimeBlock_0);
        list.add(people.Schedule_TimeBlock_1);
        list.add(people.Schedule_TimeBlock_2);
        list.add(people.Schedule_TimeBlock_3);
        list.add(people.Schedule_TimeBlock_4);
        list.add(people.Schedule_TimeBlock_5);
        list.add(people.Schedule_TimeBlock_6);
        return list;
    }


    @Override
    protected void onProtectionTimeBack(boolean isAllTime, ArrayList<String> timeBlockList) {
        super.onProtectionTimeBack(isAllTime, timeBlockList);
        // All-day is stored as the string "true" or "false". The returned list needs at least
        // seven entries, or get throws IndexOutOfBoundsException.
        people.Schedule_AllDay = isAllTime + "";
        people.Schedule_TimeBlock_0 = timeBlockList.get(0);
        people.Schedule_TimeBlock_1 = timeBlockList.get(1);
        people.Schedule_TimeBlock_2 = timeBlockList.get(2);
        people.Schedule_TimeBlock_3 = timeBlockList.get(3);
        people.Schedule_TimeBlock_4 = timeBlockList.get(4);
        people.Schedule_TimeBlock_5 = timeBlockList.get(5);
        people.Schedule_TimeBlock_6 = timeBlockList.get(6);
    }

    @Override
    protected void savePushEventInterval(PushEventInterval pushEventInterval, AlarmMsgIntervalPopupWindow pw) {
        super.savePushEventInterval(pushEventInterval, pw);
        if (people.Push != !pushEventInterval.isIntervalOff) {
            // Holds the previous value so that a failed save can restore it.
            boolean tempPush = people.Push;
            people.Push = !pushEventInterval.isIntervalOff;
            // The cry and scream setting follows the push state only while its settings view is
            // shown.
            if (avCryDetectionSetting != null && avCryDetectionSetting.getVisibility() == View.VISIBLE) {
                putCryScreamDetect(!pushEventInterval.isIntervalOff);
            }
            CmdSaveCallback saveCallback = new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    isPushSaved = true;
                    saveIntervalSuccess(pushEventInterval);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    super.onSaveFailure(response, intent);
                    people.Push = tempPush;
                    saveIntervalFailed();
                }
            };
            if (cap.HumanSensitivity) {
                String inXml = PutXMLString.getPeopleXmlV1(people);
                new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDeviceInfo.did, 1, inXml, saveCallback);
            } else {
                String inXml = PutXMLString.getPeopleXml(people);
                new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDeviceInfo.did, 1, inXml, saveCallback);
            }
        } else {
            // Push is unchanged, so it counts as saved at once and only the interval request is
            // left to finish.
            isPushSaved = true;
        }
        // An interval is only written when pushing is on; the off state is carried by people.Push
        // alone.
        if (!pushEventInterval.isIntervalOff) {
            String inXml = PutXMLString.getPushEventIntervalXml(pushEventInterval);
            new CmdPushEventInterval(mCmdManager).putPushEventInterval(mDeviceInfo.did, 1, inXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    isIntervalSaved = true;
                    saveIntervalSuccess(pushEventInterval);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    super.onSaveFailure(response, intent);
                    saveIntervalFailed();
                }
            });
        }
    }


    @Override
    protected void initProtectionArea() {
        super.initProtectionArea();
        // The snapshot is taken after the base init so that it reflects the loaded regions.
        mTempRegionList = new ArrayList<>(people.regionList);
    }

    @Override
    protected void clickRegional() {
        // The area page gets the current people object; a confirmed result replaces people in
        // onActivityResult.
        Intent intent = new Intent(mActivity, DetectionAreaPeopleActivityAIOT.class);
        intent.putExtra("did", mDeviceInfo.did);
        intent.putExtra("channel", mCurChannel);
        intent.putExtra("people", people);
        startActivityForResult(intent, REQUEST_CODE_PEOPLE_AREA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result keeps the current people object unchanged.
        if (requestCode == REQUEST_CODE_PEOPLE_AREA && resultCode == Activity.RESULT_OK) {
            people = (PEOPLE) data.getSerializableExtra("people");
        }
    }

    @Override
    protected void savePeopleRect(CustomDialog dialog) {
        showSaveDialog();
        CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                // Regions are now accepted, so the rollback point moves forward to them.
                mTempRegionList = new ArrayList<>(people.regionList);
                saveAIOTSuccess();
                dialog.dismiss();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                super.onSaveFailure(response, intent);
                // Restores the regions that were last confirmed, so the model matches what the
                // device still holds.
                people.regionList = mTempRegionList;
                saveAIOTFailed();
                dialog.dismiss();
            }
        };
        if (cap.HumanSensitivity) {
            String inXml = PutXMLString.getPeopleXmlV1(people);
            new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDeviceInfo.did, 1, inXml, callback);
        } else {
            String inXml = PutXMLString.getPeopleXml(people);
            new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDeviceInfo.did, 1, inXml, callback);
        }
        new CmdMotion(mCmdManager).putMotionRegionsV2(mDeviceInfo.did, 1, PutXMLString.getMove_RegionsXml(mRegions), null);
    }
}
