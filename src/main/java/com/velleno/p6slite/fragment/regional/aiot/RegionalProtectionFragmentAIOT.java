/*
 * Loads a device channel's polygon-area detection settings and lets the user change them on a
 * multichannel regional-protection screen. These settings are the polygon config, its weekly
 * schedule, the people and motion detection switches, and the optional human-overlay info. Queries
 * go out together in sendCmd, and initConfig builds the UI only once every required response is
 * stored. Each switch change writes the whole shared mPolygonConfig back to the device at once.
 * People and motion detection are kept mutually exclusive by unchecking the other switch after a
 * successful save. Failed saves restore the previous value and use a one-shot flag so the
 * reverting setChecked does not save again.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.activity.aiot.AIOTPolygonRecordTimeActivity;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.fragment.regional.RegionalProtectionMultichannelFragment;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.AlarmMsgIntervalPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialog;

import java.util.ArrayList;

public class RegionalProtectionFragmentAIOT extends RegionalProtectionMultichannelFragment {

    /**
     * Copy of the polygon point list taken at init and after each successful area save.
     * savePolygonRect puts it back into mPolygonConfig.Point when a save fails. The ArrayList copy
     * duplicates the list but shares the PointBean objects it holds.
     */
    private ArrayList<PolygonConfig.PointBean> mTempPoints;
    /**
     * Stores the capability set and channel in the fragment arguments under "cap" and
     * "curChannel", so Android restores them if the fragment is recreated.
     */
    public static RegionalProtectionFragmentAIOT newInstance(DEV_CAP cap, int channel){
        RegionalProtectionFragmentAIOT fragment = new RegionalProtectionFragmentAIOT();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cap", cap);
        bundle.putInt("curChannel", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends every query without waiting for any reply, so responses can arrive in any order. The
     * overlay query is sent only when the device reports AIOverlayHuman, which is the same
     * condition initConfig uses to decide whether it must wait for that reply.
     */
    protected void sendCmd() {
        showAIOT();
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        CmdAlarm.getPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, "PolygonDetectPlan");
        getPeopleDetect();
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        if (cap!=null && cap.AIOverlayHuman) {
            getAlarmOverLayInfo();
        }
    }

    protected void getAlarmOverLayInfo() {
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.getAlarmOverlayInfo(mDeviceInfo.did, new CmdCallback() {
            @Override
            public boolean onSuccess(String msgContent, Intent intent) {
                LogUtils.e("rzk", "getAlarmOverLayInfo: " + msgContent);
                // Parses the reply into mAlarmOverlayInfo, then tries initConfig, which does
                // nothing until the other pieces have also arrived.
                mAlarmOverlayInfo = ModelConverter.convertXml(msgContent, AlarmOverlayInfo.class);
                initConfig();
                return true;
            }
        });
    }

    protected void initConfig() {
        // Acts as a gate that is safe to call after each reply. Overlay info is required only when
        // cap.AIOverlayHuman is true. For example, with that flag false and the config, plan, move
        // and people all loaded, the UI is built even though mAlarmOverlayInfo is still null.
        if (cap!=null && isInitPush && mPolygonConfig!=null && mPolygonDetectPlan!=null && (!cap.AIOverlayHuman || mAlarmOverlayInfo!=null) && move!=null && people!=null){
            dismissBaseDialog();
            initAlarmMsgInterval();
            initDetection();
            initInternationalSetting();
        }
    }

    protected void showDetectionSwitch() {
        // Without PolygonUseful there are no switch states to show, so the switches stay hidden.
        if (mPolygonConfig==null || mPolygonConfig.PolygonUseful==null) return;
        llMotionDetection.setVisibility(View.VISIBLE);
        llHumanDetection.setVisibility(View.VISIBLE);
        UIUtils.setVisibility(llFaceDetection, false);
        if (cap.AIOverlayHuman) {
            UIUtils.setVisibility(swPeopleOverlay, true);
            initPeopleOverlay();
        }
        // If the device reports both detections on, motion is turned off only in the local copy,
        // so the UI starts with at most one switch checked. Nothing is sent to the device here.
        if (mPolygonConfig.PolygonUseful.UseForPeopleDetect && mPolygonConfig.PolygonUseful.UseForMotionDetect) {
            mPolygonConfig.PolygonUseful.UseForMotionDetect = false;
        }
        swHumanDetection.setChecked(mPolygonConfig.PolygonUseful.UseForPeopleDetect);
        // The listener is attached after the setChecked call above, so setting the initial state
        // does not trigger a save.
        swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // HumanSensitivity decides which of the two sensitivity controls follows the
                // switch.
                if (cap.HumanSensitivity)
                    UIUtils.setVisibility(sbHumanDetectionSensitive, isChecked);
                else {
                    UIUtils.setVisibility(slHumanDetectionSensitive, isChecked);
                }
                if (cap.AIOverlayHuman) {
                    UIUtils.setVisibility(swPeopleOverlay, isChecked);
                }
                savePolygonPeopleDetection(isChecked);
            }
        });
        swMotionDetection.setChecked(mPolygonConfig.PolygonUseful.UseForMotionDetect);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIUtils.setVisibility(slMotionDetectionSensitive, isChecked);
                savePolygonMotionDetection(isChecked);
            }
        });
        initDetectionSwitch(mPolygonConfig.PolygonUseful.UseForPeopleDetect, mPolygonConfig.PolygonUseful.UseForMotionDetect);
    }

    private void savePolygonPeopleDetection(boolean isChecked) {
        // A failed save reverts the switch with setChecked, which fires the listener again. This
        // flag swallows that single call so the revert is not sent. For example, the user turns
        // people detection on and the save fails: the field is set back to false, the flag is set,
        // and setChecked(false) reaches here, returns and clears the flag.
        if (isPeopleSaveFailed) {
            isPeopleSaveFailed = false;
            return;
        }
        showSaveDialog();
        // The shared config is changed before serializing, and the whole config is sent, so any
        // other unsaved edits in mPolygonConfig are written too.
        mPolygonConfig.PolygonUseful.UseForPeopleDetect = isChecked;
        String polygonConfigXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdPolygonConfig config = new CmdPolygonConfig(mCmdManager);
        config.putPolygonConfig(mDeviceInfo.did, 1, polygonConfigXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // Enforces exclusivity. Unchecking motion fires its listener, which saves motion
                // off. That second save then reports success from its own callback, so success is
                // not reported twice here.
                if (isChecked && swMotionDetection.isChecked()) {
                    swMotionDetection.setChecked(false);
                } else {
                    setAIOTSuccess();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                setAIOTFailed();
                isPeopleSaveFailed = true;
                // Restores the value that was in place before the toggle, so the local config
                // matches the device again.
                mPolygonConfig.PolygonUseful.UseForPeopleDetect = !isChecked;
                swHumanDetection.setChecked(mPolygonConfig.PolygonUseful.UseForPeopleDetect);
            }
        });
    }

    private void savePolygonMotionDetection(boolean isChecked) {
        // This is the same one-shot guard as in the people save, for reverts of the motion switch.
        if (isMoveSaveFailed) {
            isMoveSaveFailed = false;
            return;
        }
        showSaveDialog();
        mPolygonConfig.PolygonUseful.UseForMotionDetect = isChecked;
        String polygonConfigXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdPolygonConfig config = new CmdPolygonConfig(mCmdManager);
        config.putPolygonConfig(mDeviceInfo.did, 1, polygonConfigXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // This mirrors the people save. Turning motion on while people is checked unchecks
                // people, and that save in turn reports the final result.
                if (isChecked && swHumanDetection.isChecked()) {
                    swHumanDetection.setChecked(false);
                } else {
                    setAIOTSuccess();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                setAIOTFailed();
                isMoveSaveFailed = true;
                mPolygonConfig.PolygonUseful.UseForMotionDetect = !isChecked;
                swMotionDetection.setChecked(mPolygonConfig.PolygonUseful.UseForMotionDetect);
            }
        });
    }

    /**
     * Empty override, so statuses passed here cause no action on this screen.
     */
    protected void handleResponseStatus(RESPONSESTATUS status) {

    }

    protected void startPlay(Monitor monitor) {
        DeviceUtils.startPlay(monitor);
    }

    /**
     * Starts all four writes back to back without waiting for each to finish.
     */
    protected void save() {
        showDialog(20);
        saveMotion();
        savePeople();
        saveAlarmOverlayInfo();
        savePolygonConfig();
    }

    @Override
    protected void saveAlarmOverlayInfo() {
        // Nothing is sent when overlay info was never loaded, for example on devices without
        // AIOverlayHuman. This request passes no callback, so its outcome is not reported.
        if (mAlarmOverlayInfo == null) return;
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.putAlarmOverlayInfo(mDeviceInfo.did,
                PutXMLString.getAlarmOverLayInfo(mAlarmOverlayInfo));
    }

    /**
     * Passes the seven schedule blocks to the editor, which returns its result under request code
     * 5.
     */
    protected void toRecordTimePage() {
        Intent intent = new Intent(mActivity, AIOTPolygonRecordTimeActivity.class);
        intent.putStringArrayListExtra("record_time", getProtectionTimeList());
        intent.putExtra("type", 1);
        intent.putExtra("did", mDeviceInfo.did);
        startActivityForResult(intent, 5);
    }

    @Override
    protected ArrayList<String> getProtectionTimeList() {
        ArrayList<String> recordTimeList = new ArrayList<>();
        recordTimeList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock0);
        recordTimeList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock1);
        recordTimeList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock2);
        recordTimeList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock3);
        recordTimeList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock4);
        recordTimeList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock5);
        recordTimeList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock6);
        return recordTimeList;
    }

    /**
     * timeList must hold at least seven entries. With fewer, get throws IndexOutOfBoundsException
     * partway through, leaving some blocks updated and others not.
     */
    protected void onProtectionTimeBack(boolean allDay, ArrayList<String> timeList) {
        super.onProtectionTimeBack(allDay, timeList);
        mPolygonDetectPlan.AllDay = allDay;
        mPolygonDetectPlan.TimeBlockList.TimeBlock0 = timeList.get(0);
        mPolygonDetectPlan.TimeBlockList.TimeBlock1 = timeList.get(1);
        mPolygonDetectPlan.TimeBlockList.TimeBlock2 = timeList.get(2);
        mPolygonDetectPlan.TimeBlockList.TimeBlock3 = timeList.get(3);
        mPolygonDetectPlan.TimeBlockList.TimeBlock4 = timeList.get(4);
        mPolygonDetectPlan.TimeBlockList.TimeBlock5 = timeList.get(5);
        mPolygonDetectPlan.TimeBlockList.TimeBlock6 = timeList.get(6);
    }


    @Override
    protected void savePushEventInterval(PushEventInterval pushInterval, AlarmMsgIntervalPopupWindow alarmMsgIntervalPopupWindow) {
        super.savePushEventInterval(pushInterval, alarmMsgIntervalPopupWindow);
        if (mPolygonConfig.Trigger.Push.Enable == (!pushInterval.isIntervalOff)) {
            isPushSaved = true;
        } else {
            // Keeps the old value so a failed polygon write can roll back the local config.
            final boolean tempPushEnable = mPolygonConfig.Trigger.Push.Enable;
            mPolygonConfig.Trigger.Push.Enable = !pushInterval.isIntervalOff;
            String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
            CmdPolygonConfig cmdPolygonConfig=new CmdPolygonConfig(mCmdManager);
            cmdPolygonConfig.putPolygonConfig(mDeviceInfo.did,1,xml,new CmdSaveCallback(mCmdHandler){
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent i) {
                    isPushSaved = true;
                    saveIntervalSuccess(pushInterval);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent i) {
                    super.onSaveFailure(status, i);
                    mPolygonConfig.Trigger.Push.Enable = tempPushEnable;
                    saveIntervalFailed();
                }
            });
        }

        String xml = PutXMLString.getPushEventIntervalXml(pushInterval);
        CmdPushEventInterval cmd = new CmdPushEventInterval(mCmdManager);
        cmd.putPushEventInterval(mDeviceInfo.did, 1, xml,
                new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        isIntervalSaved = true;
                        saveIntervalSuccess(pushInterval);
                    }
                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent i) {
                        super.onSaveFailure(status, i);
                        saveIntervalFailed();
                    }
                });
    }

    @Override
    protected void initProtectionArea() {
        super.initProtectionArea();
        // Takes the first snapshot after the base class has set up the area, so a failed first
        // save has points to roll back to.
        mTempPoints = new ArrayList<>(mPolygonConfig.Point);
    }

    @Override
    protected void savePolygonRect(CustomDialog dialog) {
        showSaveDialog();
        String polygonConfigXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdPolygonConfig config = new CmdPolygonConfig(mCmdManager);
        config.putPolygonConfig(mDeviceInfo.did, 1, polygonConfigXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // The saved points become the new rollback point.
                mTempPoints = new ArrayList<>(mPolygonConfig.Point);
                dialog.dismiss();
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                // Discards the unsaved area edits by putting the last snapshot back into the
                // config.
                mPolygonConfig.Point = mTempPoints;
                dialog.dismiss();
                saveAIOTFailed();
            }
        });
    }
}
