/*
 * Sets up regional (polygon) protection for one channel of a device. It reads the capability set
 * and channel from the fragment arguments, then requests the polygon config, its schedule, and the
 * motion, people and (if supported) face detection settings. initConfig builds the views only once
 * every field it checks is non-null. The switches edit the polygon config's usage flags in memory.
 * Save copies those flags and the shared schedule into the motion, people and face objects, sends
 * each one, then sends the polygon config and sets the activity result.
 */
package com.velleno.p6slite.fragment.regional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.fragment.regional.aiot.RegionalProtectionFragmentAIOTPage;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * Each override here passes mCurChannel with the commands it sends.
 */
public class RegionalProtectionMultichannelFragment extends RegionalProtectionFragmentAIOTPage {
    /**
     * Motion region set that saveMotionRegions serializes to XML and sends for the current
     * channel.
     */
    protected MOVE_REGIONSV2 mRegions;

    /**
     * Stores cap and channel under the keys "cap" and "curChannel", which initData reads back.
     */
    public static RegionalProtectionMultichannelFragment newInstance(DEV_CAP cap, int curChannel) {
        RegionalProtectionMultichannelFragment fragment = new RegionalProtectionMultichannelFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cap", cap);
        bundle.putInt("curChannel", curChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        // Assigned before super.initData() runs, so any use of cap or mCurChannel inside it sees
        // these values and not their defaults.
        cap = (DEV_CAP) getArguments().getSerializable("cap");
        mCurChannel = getArguments().getInt("curChannel");
        super.initData();
    }

    /**
     * Left empty, so capability handling does nothing in this fragment.
     */
    @Override
    protected void handleCap() {

    }

    @Override
    protected void initConfig() {
        // Every piece must be present before the views are built. The face object is required only
        // when cap.FaceDetect is true. With FaceDetect false and mFaceDetect null, the check still
        // passes.
        if (cap != null
                && isInitPush
                && mPolygonConfig != null
                && mPolygonDetectPlan != null
                && (!cap.FaceDetect || mFaceDetect != null)
                && move != null
                && people != null) {
            // The loading dialog is closed before the detection switches and schedule are filled
            // in.
            dismissBaseDialog();
            initDetection();
            initProtectionTime();
        }
    }

    protected void dismissBaseDialog() {
        // Sent as a broadcast, not a direct call, so the action name must match whatever receiver
        // closes the dialog.
        Intent intent1 = new Intent("dismiss_loading_dialog");
        mActivity.sendBroadcast(intent1);
    }

    @Override
    protected void sendCmd() {
        // The last argument of each call is a tag string. The face request below reuses
        // "PeopleDetect" as its tag.
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        CmdAlarm.getPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, "PolygonDetectPlan");
        // Requested only when supported, matching the face condition in initConfig.
        if (cap.FaceDetect) {
            CmdPictures.getFaceDetect(mDeviceInfo.getDid(), mCurChannel, "PeopleDetect");
        }
        getPeopleDetect();
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        getAlarmOverLayInfo();
    }

    @Override
    protected void showDetectionSwitch() {
        // If either the config or PolygonUseful is null, the switch rows keep their current
        // visibility and get no listeners.
        if (mPolygonConfig != null) {
            if (mPolygonConfig.PolygonUseful != null) {
                llMotionDetection.setVisibility(View.VISIBLE);
                llHumanDetection.setVisibility(View.VISIBLE);
                UIUtils.setVisibility(llFaceDetection, cap.FaceDetect);

                // The checked state is set before the new listener is attached, so loading a value
                // does not run the new listener. On a repeat call the old listener writes back the
                // same value.
                swFaceDetection.setChecked(mPolygonConfig.PolygonUseful.UseForFaceDetect);
                swFaceDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the in-memory config changes here. Nothing reaches the device until
                        // save().
                        mPolygonConfig.PolygonUseful.UseForFaceDetect = isChecked;
                    }
                });
                swHumanDetection.setChecked(mPolygonConfig.PolygonUseful.UseForPeopleDetect);
                swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mPolygonConfig.PolygonUseful.UseForPeopleDetect = isChecked;
                    }
                });
                swMotionDetection.setChecked(mPolygonConfig.PolygonUseful.UseForMotionDetect);
                swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mPolygonConfig.PolygonUseful.UseForMotionDetect = isChecked;
                    }
                });
            }
        }
    }

    @Override
    protected void getDeviceCap() {
        CmdSystem.getDeviceCap(mDeviceInfo.getDid(), mCurChannel, "Device");
    }

    @Override
    protected void startPlay(Monitor monitor) {
        DeviceUtils.startPlay(monitor, mCurChannel);
    }

    @Override
    protected void save() {
        // Each set step copies flags and schedule into its object just before the matching save
        // sends it. The polygon config follows, and the activity result is set last, from the same
        // flags.
        showDialog();
        setMotionData();
        saveMotion();
        setPeopleData();
        savePeople();
        if (cap.FaceDetect) {
            setFaceData();
            saveFace();
        }
        saveAlarmOverlayInfo();
        savePolygonConfig();
        setIntelligentAlarmResult();
    }

    @Override
    protected void setIntelligentAlarmResult() {
        // Only the config is checked for null here, not PolygonUseful.
        if (mPolygonConfig == null) {
            return;
        }
        // Face counts only when the device supports it. For example, motion false, people false
        // and face true with cap.FaceDetect false gives false.
        boolean isIntelligent = (mPolygonConfig.PolygonUseful.UseForMotionDetect || mPolygonConfig.PolygonUseful.UseForPeopleDetect ||
                (cap.FaceDetect && mPolygonConfig.PolygonUseful.UseForFaceDetect));
        Intent intent = new Intent();
        intent.putExtra("TAG_POLYGON_CONFIG", mPolygonConfig);
        intent.putExtra("INTELLIGENT_ALARM_ENABLE", isIntelligent);
        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void savePolygonConfig() {
        // The config is serialized to XML, logged, and sent with the "ResponseStatus" tag.
        LogUtils.e("rzk", "savePolygonConfig(): " + PutXMLString.getRegionalProtectionXml(mPolygonConfig));
        String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdAlarm.putPolygonConfig(mDeviceInfo.getDid(), mCurChannel, xml, "ResponseStatus");
    }

    private void setFaceData() {
        // Only the config and plan are checked for null, not mFaceDetect. The enable flag and all
        // seven time blocks are copied from the shared plan.
        if (mPolygonConfig == null || mPolygonDetectPlan == null) {
            return;
        }
        mFaceDetect.Enable = mPolygonConfig.PolygonUseful.UseForFaceDetect;
        mFaceDetect.Schedule.AllDay = mPolygonDetectPlan.AllDay;
        mFaceDetect.Schedule.TimeBlockList.TimeBlock0 = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
        mFaceDetect.Schedule.TimeBlockList.TimeBlock1 = mPolygonDetectPlan.TimeBlockList.TimeBlock1;
        mFaceDetect.Schedule.TimeBlockList.TimeBlock2 = mPolygonDetectPlan.TimeBlockList.TimeBlock2;
        mFaceDetect.Schedule.TimeBlockList.TimeBlock3 = mPolygonDetectPlan.TimeBlockList.TimeBlock3;
        mFaceDetect.Schedule.TimeBlockList.TimeBlock4 = mPolygonDetectPlan.TimeBlockList.TimeBlock4;
        mFaceDetect.Schedule.TimeBlockList.TimeBlock5 = mPolygonDetectPlan.TimeBlockList.TimeBlock5;
        mFaceDetect.Schedule.TimeBlockList.TimeBlock6 = mPolygonDetectPlan.TimeBlockList.TimeBlock6;
    }

    private void setPeopleData() {
        if (mPolygonConfig == null || mPolygonDetectPlan == null) {
            return;
        }
        people.Enable = mPolygonConfig.PolygonUseful.UseForPeopleDetect;
        // people keeps the all-day flag as text, so the plan's value is turned into its string
        // form.
        people.Schedule_AllDay = "" + mPolygonDetectPlan.AllDay;
        people.Schedule_TimeBlock_0 = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
        people.Schedule_TimeBlock_1 = mPolygonDetectPlan.TimeBlockList.TimeBlock1;
        people.Schedule_TimeBlock_2 = mPolygonDetectPlan.TimeBlockList.TimeBlock2;
        people.Schedule_TimeBlock_3 = mPolygonDetectPlan.TimeBlockList.TimeBlock3;
        people.Schedule_TimeBlock_4 = mPolygonDetectPlan.TimeBlockList.TimeBlock4;
        people.Schedule_TimeBlock_5 = mPolygonDetectPlan.TimeBlockList.TimeBlock5;
        people.Schedule_TimeBlock_6 = mPolygonDetectPlan.TimeBlockList.TimeBlock6;
    }

    private void setMotionData() {
        // Unlike the face and people setters, this one still runs without a polygon config. It
        // copies the schedule and leaves move.enable unchanged.
        if (mPolygonDetectPlan == null) {
            return;
        }
        if (mPolygonConfig != null) {
            move.enable = mPolygonConfig.PolygonUseful.UseForMotionDetect;
        }
        move.allday = mPolygonDetectPlan.AllDay;
        move.timeBlock_0 = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
        move.timeBlock_1 = mPolygonDetectPlan.TimeBlockList.TimeBlock1;
        move.timeBlock_2 = mPolygonDetectPlan.TimeBlockList.TimeBlock2;
        move.timeBlock_3 = mPolygonDetectPlan.TimeBlockList.TimeBlock3;
        move.timeBlock_4 = mPolygonDetectPlan.TimeBlockList.TimeBlock4;
        move.timeBlock_5 = mPolygonDetectPlan.TimeBlockList.TimeBlock5;
        move.timeBlock_6 = mPolygonDetectPlan.TimeBlockList.TimeBlock6;
    }

    /**
     * 保存移动侦测侦测区域.
     */
    protected void saveMotionRegions() {
        // The region XML is built, logged, built again for the put command, and sent with the
        // "ResponseStatus" tag.
        LogUtils.e("rzk", "PutXMLString.getMove_RegionsXml(mRegions): " + PutXMLString.getMove_RegionsXml(mRegions));
        CmdPictures.putMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel,
                PutXMLString.getMove_RegionsXml(mRegions), "ResponseStatus");
    }

}
