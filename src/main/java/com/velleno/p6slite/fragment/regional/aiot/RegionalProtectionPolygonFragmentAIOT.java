/*
 * Drives the polygon regional-protection settings screen for AIOT devices, built on the shared
 * polygon fragment. sendCmd sends the device queries, and initConfig builds the page only once
 * every required answer is stored. Human and motion detection are kept mutually exclusive in the
 * polygon config. Each toggle writes the whole config back and puts the in-memory flag back if the
 * write fails. On algorithm devices, turning human detection on may first require switching off
 * pet, fall or face algorithms, through the enable-config or pet-identify command chosen by
 * interfaceV1, and then reporting the change to the algorithm mall over HTTP.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aiot.AIOTPolygonRecordTimeActivity;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.fragment.regional.RegionalProtectionPolygonFragment;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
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
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class RegionalProtectionPolygonFragmentAIOT extends RegionalProtectionPolygonFragment {

    /**
     * Request code for the area editor opened by clickRegional; onActivityResult only reads
     * results that carry this code.
     */
    private static final int REQUEST_CODE_POLYGON_AREA = 0x01;
    /**
     * Copy of the polygon points taken when the area is set up and after each successful rect
     * save, used to restore mPolygonConfig.Point when a save fails.
     */
    private ArrayList<PolygonConfig.PointBean> mTempPoints;
    /**
     * Parsed from mDeviceInfo.interfaceV1 in sendCmd; true selects the enable-config algorithm
     * commands, false the pet-identify ones.
     */
    private boolean interfaceV1 = false;
    /**
     * Gate for human-detection clicks: on algorithm devices it stays false until the algorithm
     * query answers, times out or returns a status; other devices set it true at once.
     */
    private boolean isGetPet = false;
    /**
     * Whether pet detection is on, taken from ANIMAL in the enable config or from enable in the
     * pet-identify info; when true, turning human detection on first asks to turn pet detection
     * off.
     */
    private boolean petEnable = false;
    /**
     * Last enable config read from the device; its TUMBLE, ANIMAL and FACE flags decide which
     * algorithms must be switched off, and they are cleared after a successful write.
     */
    private AlgoMallEnableConfigInfo algoMallEnableConfigInfo;
    private AlgoMallPetIdentifyInfo algoMallPetIdentifyInfo;
    /**
     * Order id of the first ANIMAL order found by getAiAlgo; it stays -1 when no such order is
     * returned and is still passed to updateOpen in that case.
     */
    private long orderAggreId = -1;
    /**
     * algoType -> orderAggreId
     */
    private HashMap<String, Long> hashMap = new HashMap<>();

    /**
     * Puts the capability object and channel into the fragment arguments under the keys cap and
     * curChannel.
     */
    public static RegionalProtectionPolygonFragmentAIOT newInstance(DEV_CAP cap, int curChannel) {
        RegionalProtectionPolygonFragmentAIOT fragment = new RegionalProtectionPolygonFragmentAIOT();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cap", cap);
        bundle.putInt("curChannel", curChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends every device query at once, each tagged with a name; the page is built only when
     * initConfig finds all the required answers stored.
     */
    @Override
    protected void sendCmd() {
        showAIOT();
        hideHumanDetection();
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        CmdAlarm.getPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, "PolygonDetectPlan");
        getPeopleDetect();
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        // Overlay settings are fetched only when AIOverlayHuman is set, which matches initConfig
        // waiting for them only in that case.
        if (cap != null && cap.AIOverlayHuman) {
            getAlarmOverLayInfo();
        }

        // An empty interfaceV1 string leaves the flag false, so the pet-identify path is used.
        if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
            interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
        }
        if (DeviceUtils.isAlgorithmDevice(mDeviceInfo)) {
            if (interfaceV1) {
                getAlgoMallEnableConfig();
                // 使用新算法
            } else {
                getAlgoMallPetIdentify();
            }
            // Runs for both interface versions, because the order ids it collects are needed
            // whenever an algorithm is later switched off.
            getAiAlgo();
        } else {
            // There is no algorithm to query, so human-detection clicks are unblocked immediately.
            isGetPet = true;
        }

    }

    /**
     * The row is hidden only when a cached capability exists and has PeoplePolygonRegion false;
     * with nothing cached, the row is left as it is.
     */
    private void hideHumanDetection() {
        DEV_CAP cap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.did);
        if (null != cap && !cap.PeoplePolygonRegion) {
            UIUtils.setVisibility(llHumanDetection, false);
        }
    }

    /**
     * 获取区域入侵智能联动相关信息
     */
    @Override
    protected void getAlarmOverLayInfo() {
        // The reply is parsed into mAlarmOverlayInfo and initConfig is retried, because this may
        // be the last answer it was waiting for.
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.getAlarmOverlayInfo(mDeviceInfo.did, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent bean) {
                LogUtils.e("rzk", "getAlarmOverLayInfo: " + xml);
                mAlarmOverlayInfo = ModelConverter.convertXml(xml, AlarmOverlayInfo.class);
                initConfig();
                return true;
            }
        });
    }

    @Override
    protected void initConfig() {
        //至少需要拿到配置信息后，才能初始化页面
        if (cap == null || !isInitPush || mPolygonConfig == null || mPolygonDetectPlan == null || cap.AIOverlayHuman && mAlarmOverlayInfo == null || move == null || people == null) {
            return;
        }
        // The loading dialog is closed only once all the data is ready.
        dismissBaseDialog();
        initAlarmMsgInterval();
        initDetection();
        // 是否支持国际化设置，具体与不与国际化页面有关
        initInternationalSetting();
    }

    /**
     * 设置侦测开启状态
     */
    @Override
    protected void showDetectionSwitch() {
        if (mPolygonConfig != null && mPolygonConfig.PolygonUseful != null) {
            if (cap != null) {
                llMotionDetection.setVisibility(cap.HideMotion ? View.GONE : View.VISIBLE);
            }
            // Face detection is hidden on this screen whatever the capability says.
            UIUtils.setVisibility(llFaceDetection, false);
            if (cap.AIOverlayHuman) {
                UIUtils.setVisibility(swPeopleOverlay, true);
                initPeopleOverlay();
            }
            // When both flags come back set, people detection wins; this changes only the local
            // copy until the config is next written.
            if (mPolygonConfig.PolygonUseful.UseForPeopleDetect && mPolygonConfig.PolygonUseful.UseForMotionDetect) {
                mPolygonConfig.PolygonUseful.UseForMotionDetect = false;
            }
            //人体侦测
            swHumanDetection.setChecked(mPolygonConfig.PolygonUseful.UseForPeopleDetect);
            // The switch is read before it changes: the target state is the inverse of isChecked,
            // and the switch itself is updated only after the device accepts the save.
            swHumanDetection.setOnSwitchClickListener(v -> {
                String str = AiAlgorithmActivity.isShowEnableDialog(algoMallEnableConfigInfo, mDeviceInfo.peopleList, false);
                // Only turning detection on, with the switch currently off, can conflict. With
                // interfaceV1, a non-empty str is shown prefixed by the people-detect label;
                // otherwise an enabled pet detection opens the dialog.
                if (interfaceV1 && !swHumanDetection.isChecked() && !TextUtils.isEmpty(str)) {
                    str = getString(R.string.PeopleDetect) + "、" + str;
                    showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), str));
                } else if (petEnable && !swHumanDetection.isChecked()) {
                    String pet = "PetDetect";
                    showEnableDialog(pet);
                } else {
                    // Clicks do nothing until the algorithm query has finished, one way or
                    // another.
                    if (!isGetPet) {
                        return;
                    }
                    // A click right after a failed people save only clears the flag and does
                    // nothing else.
                    if (isPeopleSaveFailed) {
                        isPeopleSaveFailed = false;
                        return;
                    }
                    showSaveDialog();
                    setHumanDetection();
                }
            });
            //移动侦测
            swMotionDetection.setChecked(mPolygonConfig.PolygonUseful.UseForMotionDetect);
            swMotionDetection.setOnSwitchClickListener(v -> savePolygonMotionDetection());

            //初始化
            initDetectionSwitch(mPolygonConfig.PolygonUseful.UseForPeopleDetect, mPolygonConfig.PolygonUseful.UseForMotionDetect);
        }
    }

    /**
     * Shows the mutual-exclusion dialog with extra as its content. Confirming switches off the
     * conflicting algorithm, and its success callback then enables human detection; cancel only
     * closes the dialog.
     */
    public void showEnableDialog(String extra) {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mActivity, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(extra);
        dialog.setTips(mActivity.getString(R.string.dev_people_detect));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gates as the switch listener: nothing happens before the algorithm state is
                // known, or straight after a failed people save.
                if (!isGetPet) {
                    return;
                }
                if (isPeopleSaveFailed) {
                    isPeopleSaveFailed = false;
                    return;
                }
                showSaveDialog();
                // algo becomes true when any peopleList entry maps to an enabled flag. For
                // example, FallDetect,PetDetect with TUMBLE true and ANIMAL false gives true
                // through FallDetect.
                boolean algo = false;
                if (null != algoMallEnableConfigInfo) {
                    String[] split = mDeviceInfo.peopleList.split(",");
                    for (String str : split) {
                        if ("FallDetect".equals(str)) {
                            if (algoMallEnableConfigInfo.TUMBLE) {
                                algo = true;
                            }
                        } else if ("PetDetect".equals(str)) {
                            if (algoMallEnableConfigInfo.ANIMAL) {
                                algo = true;
                            }
                        } else if ("FaceReco".equals(str)) {
                            if (algoMallEnableConfigInfo.FACE) {
                                algo = true;
                            }
                        }
                    }
                }
                // Disabling goes through the command that matches the interface version, and each
                // success callback calls setHumanDetection afterwards, so detection is enabled
                // only once the algorithm is off; with nothing to disable, detection is saved
                // directly.
                if (interfaceV1 && algoMallEnableConfigInfo != null && algo) {
                    // 使用新的关闭
                    putAlgoMallEnableConfig();
                } else if (!interfaceV1 && petEnable) {
                    // 使用旧的关闭
                    putAlgoMallPetIdentify();
                } else {
                    setHumanDetection();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Saves human detection as the inverse of what the switch shows now.
     */
    private void setHumanDetection() {
        boolean isChecked = !swHumanDetection.isChecked();
        savePolygonPeopleDetection(isChecked);
    }

    /**
     * 人体侦测
     */
    private void savePolygonPeopleDetection(boolean isChecked) {
        // The in-memory config is changed before the write so the XML carries the new state;
        // motion is cleared in the same write because the two detections are exclusive.
        mPolygonConfig.PolygonUseful.UseForPeopleDetect = isChecked;
        if (isChecked && swMotionDetection.isChecked()) {
            mPolygonConfig.PolygonUseful.UseForMotionDetect = false;
        }
        String protectionXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDeviceInfo.did, 1, protectionXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS bean, Intent intent) {
                // On success the UI follows the device: motion is switched off when people
                // detection was turned on over it, then the people switch and its dependent views
                // are updated.
                if (isChecked && swMotionDetection.isChecked()) {
                    setMotionChecked(false);
                }
                setAIOTSuccess();
                setHumanChecked(isChecked);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS bean, Intent intent) {
                super.onSaveFailure(bean, intent);
                setAIOTFailed();
                // Failure puts the people flag back to its previous value and marks the failure
                // for the click listeners.
                isPeopleSaveFailed = true;
                mPolygonConfig.PolygonUseful.UseForPeopleDetect = !isChecked;
            }
        });
    }

    /**
     * Sets the people switch and, following isChecked, shows either the seek bar or the slider for
     * sensitivity depending on HumanSensitivity, plus the overlay switch when it is supported.
     */
    private void setHumanChecked(boolean isChecked) {
        swHumanDetection.setChecked(isChecked);
        if (cap.HumanSensitivity) {
            UIUtils.setVisibility(sbHumanDetectionSensitive, isChecked);
        } else {
            UIUtils.setVisibility(slHumanDetectionSensitive, isChecked);
        }
        if (cap.AIOverlayHuman) {
            UIUtils.setVisibility(swPeopleOverlay, isChecked);
        }
    }

    /**
     * 移动侦测
     */
    private void savePolygonMotionDetection() {
        // A click right after a failed motion save only clears the flag.
        if (isMoveSaveFailed) {
            isMoveSaveFailed = false;
            return;
        }
        showSaveDialog();
        boolean isChecked = !swMotionDetection.isChecked();
        mPolygonConfig.PolygonUseful.UseForMotionDetect = isChecked;
        // swMotionDetection still shows the old state here, so this holds when motion is being
        // turned on while people detection is on; people detection is then cleared in the same
        // write.
        if (!swMotionDetection.isChecked() && swHumanDetection.isChecked()) {
            mPolygonConfig.PolygonUseful.UseForPeopleDetect = false;
        }
        String protectionXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDeviceInfo.did, 1, protectionXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS bean, Intent intent) {
                // Mirrors the exclusion in the UI only after the device accepts the write.
                if (isChecked && swHumanDetection.isChecked()) {
                    setHumanChecked(false);
                }
                setAIOTSuccess();
                setMotionChecked(isChecked);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS bean, Intent intent) {
                super.onSaveFailure(bean, intent);
                setAIOTFailed();
                isMoveSaveFailed = true;
                mPolygonConfig.PolygonUseful.UseForMotionDetect = !isChecked;
            }
        });
    }

    private void setMotionChecked(boolean isChecked) {
        swMotionDetection.setChecked(isChecked);
        UIUtils.setVisibility(slMotionDetectionSensitive, isChecked);
    }

    @Override
    protected void startPlay(Monitor monitor) {
        // Hands playback of the monitor to DeviceUtils.
        DeviceUtils.startPlay(monitor);
    }

    /**
     * Left empty, so response statuses passed here cause no action in this class.
     */
    @Override
    protected void handleResponseStatus(RESPONSESTATUS responseStatus) {
    }

    /**
     * 保存配置
     */
    @Override
    protected void save() {
        // Shows the progress dialog, then sends the motion write (unless motion is hidden),
        // followed by the people, overlay and polygon writes.
        showDialog(20);
        if (cap != null && !cap.HideMotion) {
            saveMotion();
        }
        savePeople();
        saveAlarmOverlayInfo();
        savePolygonConfig();
    }

    /**
     * 保存区域入侵智能联动相关信息
     */
    @Override
    protected void saveAlarmOverlayInfo() {
        // No overlay data was read, so there is nothing to write back.
        if (mAlarmOverlayInfo == null) {
            return;
        }
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        // Sent without a callback, so its outcome is not reported here.
        cmdAlarmOverlay.putAlarmOverlayInfo(mDeviceInfo.did, PutXMLString.getAlarmOverLayInfo(mAlarmOverlayInfo));
    }

    @Override
    protected void toRecordTimePage() {
        // The editor is not opened until the schedule has been read, because getProtectionTimeList
        // dereferences it.
        if (mPolygonDetectPlan == null) {
            return;
        }
        Intent intent = new Intent(mActivity, AIOTPolygonRecordTimeActivity.class);
        intent.putStringArrayListExtra("record_time", getProtectionTimeList());
        intent.putExtra("type", 1);
        intent.putExtra("did", mDeviceInfo.did);
        startActivityForResult(intent, 5);
    }

    @Override
    protected ArrayList<String> getProtectionTimeList() {
        // Returns the seven time blocks in order, index 0 holding TimeBlock0 and index 6 holding
        // TimeBlock6; onProtectionTimeBack reads them back by the same indices.
        ArrayList<String> list = new ArrayList<>();
        list.add(mPolygonDetectPlan.TimeBlockList.TimeBlock0);
        list.add(mPolygonDetectPlan.TimeBlockList.TimeBlock1);
        list.add(mPolygonDetectPlan.TimeBlockList.TimeBlock2);
        list.add(mPolygonDetectPlan.TimeBlockList.TimeBlock3);
        list.add(mPolygonDetectPlan.TimeBlockList.TimeBlock4);
        list.add(mPolygonDetectPlan.TimeBlockList.TimeBlock5);
        list.add(mPolygonDetectPlan.TimeBlockList.TimeBlock6);
        return list;
    }

    @Override
    protected void onProtectionTimeBack(boolean isAllDay, ArrayList<String> timeList) {
        super.onProtectionTimeBack(isAllDay, timeList);
        // timeList needs at least seven entries; a shorter list throws IndexOutOfBoundsException
        // after AllDay has already been changed.
        mPolygonDetectPlan.AllDay = isAllDay;
        mPolygonDetectPlan.TimeBlockList.TimeBlock0 = timeList.get(0);
        mPolygonDetectPlan.TimeBlockList.TimeBlock1 = timeList.get(1);
        mPolygonDetectPlan.TimeBlockList.TimeBlock2 = timeList.get(2);
        mPolygonDetectPlan.TimeBlockList.TimeBlock3 = timeList.get(3);
        mPolygonDetectPlan.TimeBlockList.TimeBlock4 = timeList.get(4);
        mPolygonDetectPlan.TimeBlockList.TimeBlock5 = timeList.get(5);
        mPolygonDetectPlan.TimeBlockList.TimeBlock6 = timeList.get(6);
    }

    @Override
    protected void savePushEventInterval(PushEventInterval realInterval, AlarmMsgIntervalPopupWindow popupWindow) {
        super.savePushEventInterval(realInterval, popupWindow);
        // If push enable already matches the chosen interval (enabled unless the interval is off),
        // no config write is needed and push counts as saved.
        if (mPolygonConfig.Trigger.Push.Enable == !realInterval.isIntervalOff) {
            isPushSaved = true;
        } else {
            // The old value is kept in tem so that a failed write can restore it.
            boolean tem = mPolygonConfig.Trigger.Push.Enable;
            mPolygonConfig.Trigger.Push.Enable = !realInterval.isIntervalOff;
            // Cry and scream detection push follows the same switch, but only while its setting
            // row is visible.
            if (null != avCryDetectionSetting && avCryDetectionSetting.getVisibility() == View.VISIBLE) {
                putCryScreamDetect(!realInterval.isIntervalOff);
            }
            String protectionXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
            new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDeviceInfo.did, 1, protectionXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS bean, Intent intent) {
                    isPushSaved = true;
                    saveIntervalSuccess(realInterval);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS bean, Intent intent) {
                    super.onSaveFailure(bean, intent);
                    mPolygonConfig.Trigger.Push.Enable = tem;
                    saveIntervalFailed();
                }
            });
        }

        // An interval value is written only when the interval is not off; each success sets its
        // own saved flag before calling saveIntervalSuccess.
        if (!realInterval.isIntervalOff) {
            String intervalXml = PutXMLString.getPushEventIntervalXml(realInterval);
            new CmdPushEventInterval(mCmdManager).putPushEventInterval(mDeviceInfo.did, 1, intervalXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS bean, Intent intent) {
                    isIntervalSaved = true;
                    saveIntervalSuccess(realInterval);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS bean, Intent intent) {
                    super.onSaveFailure(bean, intent);
                    saveIntervalFailed();
                }
            });
        }
    }

    @Override
    protected void initProtectionArea() {
        super.initProtectionArea();
        // A null point list becomes an empty snapshot, so a later restore never writes null back.
        if (mPolygonConfig.Point == null) {
            mTempPoints = new ArrayList<>();
        } else {
            mTempPoints = new ArrayList<>(mPolygonConfig.Point);
        }
    }


    @Override
    protected void savePolygonRect(CustomDialog dialog) {
        // Writes the whole polygon config with its edited points. Success refreshes the snapshot,
        // failure puts the snapshot back into mPolygonConfig.Point, and the dialog is closed
        // either way.
        showSaveDialog();
        //polygon
        String protectionXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        new CmdPolygonConfig(mCmdManager).putPolygonConfig(mDeviceInfo.did, 1, protectionXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS bean, Intent intent) {
                if (mPolygonConfig.Point == null) {
                    mTempPoints = new ArrayList<>();
                } else {
                    mTempPoints = new ArrayList<>(mPolygonConfig.Point);
                }
                dialog.dismiss();
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS bean, Intent intent) {
                super.onSaveFailure(bean, intent);
                // Restores the points from the last successful snapshot.
                mPolygonConfig.Point = mTempPoints;
                dialog.dismiss();
                saveAIOTFailed();
            }
        });
    }

    @Override
    protected void clickRegional() {
        // The editor receives the current config and may return one under the same key.
        Intent intent = new Intent(mActivity, DetectionAreaPolygonActivityAIOT.class);
        intent.putExtra("did", mDeviceInfo.did);
        intent.putExtra("channel", mCurChannel);
        intent.putExtra("polygon_config", mPolygonConfig);
        startActivityForResult(intent, REQUEST_CODE_POLYGON_AREA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the area editor that carry data are used. A missing polygon_config
        // keeps the current object, and the overlay switch changes only when the extra is
        // non-empty; any value other than true means unchecked.
        if (requestCode == REQUEST_CODE_POLYGON_AREA && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getSerializableExtra("polygon_config") != null) {
                mPolygonConfig = (PolygonConfig) data.getSerializableExtra("polygon_config");
            }
            if (!TextUtils.isEmpty(data.getStringExtra("isPeopleOverlayChecked"))) {
                boolean isPeopleOverlayChecked = TextUtils.equals(data.getStringExtra("isPeopleOverlayChecked"), "true");
                swPeopleOverlay.setChecked(isPeopleOverlayChecked);
            }
        }
    }

    /**
     * Reads the newer algorithm enable config, and petEnable follows its ANIMAL flag. isGetPet is
     * set on a result, a timeout or a response status, so clicks are unblocked whatever the
     * outcome.
     */
    private void getAlgoMallEnableConfig() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallEnableConfig(mDeviceInfo.getDid(), new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlStr, Intent bean) {
                isGetPet = true;
                // A null parse leaves petEnable unchanged, which is false unless it was set
                // earlier.
                algoMallEnableConfigInfo = ModelConverter.convertXml(xmlStr, AlgoMallEnableConfigInfo.class);
                if (null != algoMallEnableConfigInfo) {
                    petEnable = algoMallEnableConfigInfo.ANIMAL;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPet = true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                isGetPet = true;
                return super.onResponseStatus(status, intent);
            }
        });
    }

    /**
     * Pet-identify counterpart of the enable-config read; petEnable follows the enable field of
     * the parsed info.
     */
    private void getAlgoMallPetIdentify() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallPetIdentify(mDeviceInfo.getDid(), new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlStr, Intent bean) {
                algoMallPetIdentifyInfo = ModelConverter.convertXml(xmlStr, AlgoMallPetIdentifyInfo.class);
                if (null != algoMallPetIdentifyInfo) {
                    petEnable = algoMallPetIdentifyInfo.enable;
                }
                isGetPet = true;
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPet = true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                isGetPet = true;
                return super.onResponseStatus(status, intent);
            }
        });
    }

    /**
     * Asks for confirmation and, on confirm, toggles human detection; only the confirm action has
     * a handler here.
     */
    private void showConfirmDialog() {
        CustomTipsDialog dialog = new CustomTipsDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.open_people_tips));
        dialog.setCancel(getResources().getString(R.string.cancel));
        dialog.setConfirm(getResources().getString(R.string.ok));
        dialog.setShowCancel(true);
        dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
                               @Override
                               public void onConfirm(CustomTipsDialog dialog) {
                                   dialog.dismiss();
                                   setHumanDetection();
                               }
                           }
        );
        dialog.show();
        dialog.setCancelColor(getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.setShowContent(false);
    }

    /**
     * Writes the enable config built from peopleList and the current flags. On success, each
     * recorded algorithm that is still enabled is reported off to the mall and cleared locally,
     * and then human detection is saved.
     */
    private void putAlgoMallEnableConfig() {
        String purpose = "";
        if (!TextUtils.isEmpty(mDeviceInfo.peopleList)) {
            purpose = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.peopleList);
        }
        String strInfo = PutXMLString.putAlgoMallEnableConfigInfo(purpose);
        new CmdAlgoCustom(mCmdManager).putAlgoMallEnableConfig(mDeviceInfo.getDid(), strInfo, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS bean, Intent intent) {
                if (!TextUtils.isEmpty(mDeviceInfo.peopleList)) {
                    // Only algorithm types found in hashMap are reported, so an enabled algorithm
                    // with no matching order from getAiAlgo stays flagged on locally.
                    for (String key : hashMap.keySet()) {
                        if ("TUMBLE".equals(key)) {
                            if (algoMallEnableConfigInfo.TUMBLE) {
                                updateOpen(false, key, hashMap.get(key));
                                algoMallEnableConfigInfo.TUMBLE = false;
                            }
                        } else if ("ANIMAL".equals(key)) {
                            if (algoMallEnableConfigInfo.ANIMAL) {
                                updateOpen(false, key, hashMap.get(key));
                                algoMallEnableConfigInfo.ANIMAL = false;
                            }
                        } else if ("FACE".equals(key)) {
                            if (algoMallEnableConfigInfo.FACE) {
                                updateOpen(false, key, hashMap.get(key));
                                algoMallEnableConfigInfo.FACE = false;
                            }
                        }
                    }
                } else {
                    // Without peopleList, only pet detection is reported, using the ANIMAL order
                    // id (-1 if none was found).
                    updateOpen(false, "ANIMAL", orderAggreId);
                }
                setHumanDetection();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS bean, Intent intent) {
                // Failure leaves human detection untouched and sets the failed-save flag, so the
                // next click only resets it.
                setAIOTFailed();
                isPeopleSaveFailed = true;
            }
        });
    }

    private void putAlgoMallPetIdentify() {
        // Needs the info read earlier; without it nothing is written and human detection is not
        // enabled.
        if (null == algoMallPetIdentifyInfo) {
            return;
        }
        // Only the enable flag is changed; the rest of the info that was read is sent back as it
        // was.
        algoMallPetIdentifyInfo.enable = false;
        String strInfo = PutXMLString.putAlgoMallPetIdentifyInfo(algoMallPetIdentifyInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallPetIdentify(mDeviceInfo.getDid(), strInfo, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS bean, Intent intent) {
                // The mall is told the ANIMAL order is closed before human detection is saved.
                updateOpen(false, "ANIMAL", orderAggreId);
                setHumanDetection();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS bean, Intent intent) {

            }
        });
    }

    /**
     * Reports an algorithm's open state to the mall for this device's chip. It does nothing when
     * the mall root is empty or there is no device info, and the reply is ignored.
     */
    private void updateOpen(boolean status, String algoType, long orderId) {
        if (ObsHttp.isMallRootEmpty()) {
            return;
        }
        if (null == mDeviceInfo) {
            return;
        }
        AlgoApi.updateOpen(getActivity(), algoType, mDeviceInfo.chipID, orderId, status, new AlgoCallback() {
            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /*
   获取AI算法
    */
    public void getAiAlgo() {
        // Skips the request when the mall root is empty or there is no device.
        if (ObsHttp.isMallRootEmpty()) {
            return;
        }
        if (null == mDeviceInfo) {
            return;
        }
        // Fetches the algorithms available for this device and records order ids: orderAggreId for
        // ANIMAL, and hashMap entries for the algorithm types that peopleList names.
        AlgoApi.getAiAlgo(getActivity(), mDeviceInfo.getDid(), mDeviceInfo.deviceType, mDeviceInfo.chipID, new AlgoAddDeviceCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    //解析json
                    AiAlgoInfo info = EasyGson.fromJson(result, AiAlgoInfo.class);
                    if (null != info && null != info.data && null != info.data.available && info.data.available.size() > 0) {
                        for (AiAlgoInfo.AvailableBean availableBean : info.data.available) {
                            // Takes the first order of an ANIMAL entry; a later ANIMAL entry would
                            // overwrite it.
                            if (null != availableBean && "ANIMAL".equals(availableBean.algoType)) {
                                if (null != availableBean.orderList && availableBean.orderList.size() > 0) {
                                    AiAlgoInfo.OrderBean orderBean = availableBean.orderList.get(0);
                                    RegionalProtectionPolygonFragmentAIOT.this.orderAggreId = orderBean.orderAggreId;
                                }
                            }
                            // The mapping is FallDetect to TUMBLE, PetDetect to ANIMAL and
                            // FaceReco to FACE, each storing the first order id. A missing or
                            // empty orderList throws inside the try, that entry is skipped and the
                            // loop goes on.
                            try {
                                if (!TextUtils.isEmpty(mDeviceInfo.peopleList)) {
                                    String[] split = mDeviceInfo.peopleList.split(",");
                                    for (String str : split) {
                                        if ("FallDetect".equals(str) && "TUMBLE".equals(availableBean.algoType)) {
                                            hashMap.put(availableBean.algoType, availableBean.orderList.get(0).orderAggreId);
                                        } else if ("PetDetect".equals(str) && "ANIMAL".equals(availableBean.algoType)) {
                                            hashMap.put(availableBean.algoType, availableBean.orderList.get(0).orderAggreId);
                                        } else if ("FaceReco".equals(str) && "FACE".equals(availableBean.algoType)) {
                                            hashMap.put(availableBean.algoType, availableBean.orderList.get(0).orderAggreId);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onFail(int code, String error) {

                // Returns true on failure and records nothing, so orderAggreId and hashMap keep
                // whatever they held before.
                return true;
            }
        });
    }

}
