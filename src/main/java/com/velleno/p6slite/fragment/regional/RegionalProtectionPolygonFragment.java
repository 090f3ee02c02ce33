/*
 * Sets up the area intrusion (polygon) detection page for one device channel and saves it back to
 * the device. newInstance puts the capability and channel into the arguments, and initData copies
 * them into fields before the parent initialises. sendCmd asks the device for the polygon config,
 * the polygon schedule, the motion, people and (if supported) face settings, and the overlay info.
 * initConfig builds the switches and time views only once every needed reply is present. On save,
 * the polygon switches and schedule are copied into the motion, people and face models, each is
 * sent, and then the polygon config is sent and handed back to the host activity as its result.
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

public class RegionalProtectionPolygonFragment extends RegionalProtectionFragmentAIOTPage {
    /**
     * Region set sent by saveMotionRegions; while it is null that method sends nothing.
     */
    protected MOVE_REGIONSV2 mRegions;
    /**
     * Stores the capability under "cap" and the channel under "curChannel"; initData reads back
     * these same keys, so both places must use the same strings.
     */
    public static RegionalProtectionPolygonFragment newInstance(DEV_CAP mCap, int channel) {
        RegionalProtectionPolygonFragment fragment = new RegionalProtectionPolygonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cap", mCap);
        bundle.putInt("curChannel", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        // Both fields are filled before super.initData runs, so the parent already sees the
        // capability and channel.
        cap = (DEV_CAP) getArguments().getSerializable("cap");
        mCurChannel = getArguments().getInt("curChannel");
        super.initData();
    }

    @Override
    protected void initConfig() {
        // Returns without building anything until every needed piece is present: the capability,
        // the push-init flag, the polygon config and plan, motion and people data, and face data
        // when cap.FaceDetect is set. For example, with FaceDetect true and mFaceDetect still null
        // it returns even if everything else has loaded.
        if (cap != null && isInitPush) {
            if (mPolygonConfig != null && mPolygonDetectPlan != null) {
                if (cap.FaceDetect && null == mFaceDetect)
                    return;
                if (move != null && people != null) {
                    dismissBaseDialog();
                    initDetection();
                    initProtectionTime();
                }
            }
        }
    }

    protected void dismissBaseDialog(){
        // Sends a broadcast asking for the loading dialog to close once all the settings have
        // arrived.
        mActivity.sendBroadcast(new Intent("dismiss_loading_dialog"));
    }

    @Override
    protected void sendCmd() {
        // Each request carries a tag string. The face request is sent only when cap.FaceDetect is
        // set, which matches the face check in initConfig.
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        // 获取区域入侵配置
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        // 获取区域入侵计划
        CmdAlarm.getPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, "PolygonDetectPlan");
        // 获取人脸检测配置
        if (cap.FaceDetect) {
            CmdPictures.getFaceDetect(mDeviceInfo.getDid(), mCurChannel, "PeopleDetect");
        }
        // 获取人形检测配置
        getPeopleDetect();
        // 获取移动侦测配置
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");

        getAlarmOverLayInfo();
    }

    @Override
    protected void showDetectionSwitch() {
        // Switches are bound only when the config has a PolygonUseful block. Each listener writes
        // straight into that block, so changes stay in memory until save sends them.
        if (mPolygonConfig != null && mPolygonConfig.PolygonUseful != null) {
            if (cap != null) {
                // The motion row is hidden when the capability sets HideMotion; the save step
                // skips the motion upload under the same condition.
                llMotionDetection.setVisibility(cap.HideMotion ? View.GONE : View.VISIBLE);
            }
            llHumanDetection.setVisibility(View.VISIBLE);
            UIUtils.setVisibility(llFaceDetection, cap.FaceDetect);
            swFaceDetection.setChecked(mPolygonConfig.PolygonUseful.UseForFaceDetect);
            swFaceDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean showCloud) {
                    mPolygonConfig.PolygonUseful.UseForFaceDetect = showCloud;
                }
            });
            swHumanDetection.setChecked(mPolygonConfig.PolygonUseful.UseForPeopleDetect);
            swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean showCloud) {
                    mPolygonConfig.PolygonUseful.UseForPeopleDetect = showCloud;
                }
            });
            swMotionDetection.setChecked(mPolygonConfig.PolygonUseful.UseForMotionDetect);
            swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean showCloud) {
                    mPolygonConfig.PolygonUseful.UseForMotionDetect = showCloud;
                }
            });
        }
    }


    @Override
    protected void getDeviceCap() {
        // 获取设备能力
        CmdSystem.getDeviceCap(mDeviceInfo.getDid(), mCurChannel, "Device");
    }

    @Override
    protected void startPlay(Monitor monitor) {
        DeviceUtils.startPlay(monitor,mCurChannel);
    }

    @Override
    protected void save() {
        // Order matters: each detection model is filled from the polygon switches and schedule
        // before it is sent. Motion is skipped when HideMotion is set or cap is null, and face is
        // sent only when FaceDetect is set. The overlay info and polygon config go last, followed
        // by the activity result.
        showDialog();
        setMotionData();
        if (cap != null && !cap.HideMotion)
            saveMotion();
        setPeopleData();
        savePeople();
        if (cap != null && cap.FaceDetect) {
            setFaceData();
            saveFace();
        }
        saveAlarmOverlayInfo();
        savePolygonConfig();
        setIntelligentAlarmResult();
    }

    @Override
    protected void setIntelligentAlarmResult(){
        if (mPolygonConfig == null){
            return;
        }

        // The flag is true if any allowed detection is on. Face counts only when the capability
        // supports it: motion off, people off, face on, with FaceDetect false, gives false.
        boolean intelligentAlarmEnable = mPolygonConfig.PolygonUseful != null
                && (mPolygonConfig.PolygonUseful.UseForMotionDetect || mPolygonConfig.PolygonUseful.UseForPeopleDetect
                || (cap !=null && cap.FaceDetect && mPolygonConfig.PolygonUseful.UseForFaceDetect));

        // Sets the polygon config and the flag as the host activity's RESULT_OK data; this does
        // not close the activity.
        Intent intent = new Intent();
        intent.putExtra("TAG_POLYGON_CONFIG",mPolygonConfig);
        intent.putExtra("INTELLIGENT_ALARM_ENABLE",intelligentAlarmEnable);
        mActivity.setResult(Activity.RESULT_OK,intent);
    }

    /**
     * 保存区域入侵设置
     */
    @Override
    protected void savePolygonConfig() {
        LogUtils.e("rzk","savePolygonConfig(): " + PutXMLString.getRegionalProtectionXml(mPolygonConfig));
        // The config is turned into XML and sent with the response tag "ResponseStatus".
        String regionalProtectionXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdAlarm.putPolygonConfig(mDeviceInfo.getDid(), mCurChannel, regionalProtectionXml, "ResponseStatus");
    }

    /**
     * 设置人脸检测数据
     */
    private void setFaceData() {
        // Face detection is switched on or off by the polygon face switch. The schedule is copied
        // only when the plan and its TimeBlockList exist, and the copy needs mFaceDetect.Schedule
        // and its TimeBlockList to be non-null.
        if (mFaceDetect != null) {

            if (mPolygonConfig != null && mPolygonConfig.PolygonUseful != null) {
                mFaceDetect.Enable = mPolygonConfig.PolygonUseful.UseForFaceDetect;
            }

            if (mPolygonDetectPlan != null && mPolygonDetectPlan.TimeBlockList != null) {
                // The seven time blocks are copied one field at a time, so the face schedule
                // matches the polygon plan exactly.
                mFaceDetect.Schedule.AllDay = mPolygonDetectPlan.AllDay;
                mFaceDetect.Schedule.TimeBlockList.TimeBlock0 = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
                mFaceDetect.Schedule.TimeBlockList.TimeBlock1 = mPolygonDetectPlan.TimeBlockList.TimeBlock1;
                mFaceDetect.Schedule.TimeBlockList.TimeBlock2 = mPolygonDetectPlan.TimeBlockList.TimeBlock2;
                mFaceDetect.Schedule.TimeBlockList.TimeBlock3 = mPolygonDetectPlan.TimeBlockList.TimeBlock3;
                mFaceDetect.Schedule.TimeBlockList.TimeBlock4 = mPolygonDetectPlan.TimeBlockList.TimeBlock4;
                mFaceDetect.Schedule.TimeBlockList.TimeBlock5 = mPolygonDetectPlan.TimeBlockList.TimeBlock5;
                mFaceDetect.Schedule.TimeBlockList.TimeBlock6 = mPolygonDetectPlan.TimeBlockList.TimeBlock6;
            }
        }
    }

    /**
     * 设置人形检测数据
     */
    private void setPeopleData() {
        if (people != null) {

            if (mPolygonConfig != null && mPolygonConfig.PolygonUseful != null) {
                people.Enable = mPolygonConfig.PolygonUseful.UseForPeopleDetect;
            }

            if (mPolygonDetectPlan != null && mPolygonDetectPlan.TimeBlockList != null) {
                // AllDay is turned into its string form by the concatenation, because the people
                // model keeps it as text, while the motion and face models take it directly.
                people.Schedule_AllDay = mPolygonDetectPlan.AllDay + "";
                people.Schedule_TimeBlock_0 = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
                people.Schedule_TimeBlock_1 = mPolygonDetectPlan.TimeBlockList.TimeBlock1;
                people.Schedule_TimeBlock_2 = mPolygonDetectPlan.TimeBlockList.TimeBlock2;
                people.Schedule_TimeBlock_3 = mPolygonDetectPlan.TimeBlockList.TimeBlock3;
                people.Schedule_TimeBlock_4 = mPolygonDetectPlan.TimeBlockList.TimeBlock4;
                people.Schedule_TimeBlock_5 = mPolygonDetectPlan.TimeBlockList.TimeBlock5;
                people.Schedule_TimeBlock_6 = mPolygonDetectPlan.TimeBlockList.TimeBlock6;
            }
        }
    }

    /**
     * 设置移动侦测数据
     */
    private void setMotionData() {
        if (move != null) {
            if (mPolygonConfig != null && mPolygonConfig.PolygonUseful != null) {
                // Same pattern as the people and face models: the enable flag comes from the
                // polygon motion switch, and the schedule from the polygon plan.
                move.enable = mPolygonConfig.PolygonUseful.UseForMotionDetect;
            }

            if (mPolygonDetectPlan != null && mPolygonDetectPlan.TimeBlockList != null) {
                move.allday = mPolygonDetectPlan.AllDay;
                move.timeBlock_0 = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
                move.timeBlock_1 = mPolygonDetectPlan.TimeBlockList.TimeBlock1;
                move.timeBlock_2 = mPolygonDetectPlan.TimeBlockList.TimeBlock2;
                move.timeBlock_3 = mPolygonDetectPlan.TimeBlockList.TimeBlock3;
                move.timeBlock_4 = mPolygonDetectPlan.TimeBlockList.TimeBlock4;
                move.timeBlock_5 = mPolygonDetectPlan.TimeBlockList.TimeBlock5;
                move.timeBlock_6 = mPolygonDetectPlan.TimeBlockList.TimeBlock6;
            }

        }
    }

    /**
     * 保存区域
     */
    protected void saveMotionRegions() {
        if (mRegions == null) {
            return;
        }
        LogUtils.e("rzk","PutXMLString.getMove_RegionsXml(mRegions): " + PutXMLString.getMove_RegionsXml(mRegions));
        // The regions are sent as XML with the response tag "ResponseStatus".
        CmdPictures.putMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getMove_RegionsXml(mRegions), "ResponseStatus");
    }

    /**
     * Replaces the parent's capability handling with no action for this page.
     */
    @Override
    protected void handleCap() {

    }
}
