/*
 * Edits the alarm linkage settings of one license-plate surveillance rule and saves the whole
 * configuration to the device after each change. initData reads the config and rule type from the
 * intent and finds the matching RuleCfg. It closes the screen if either is missing. updateUi
 * copies that RuleCfg into the views. Listeners change ruleCfg in place, and updateData serializes
 * config to XML and sends it either through NVRTransfer or directly through CmdCarDetection.
 * PlanMode picks between two schedule representations, and clickLeft returns the edited config to
 * the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.car.CarDetectionVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.CarCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.CarVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;

public class CarLinkageActivity extends BaseCCTVLinkageActivity {

    /**
     * The full configuration taken from the intent. updateData serializes it, and clickLeft
     * returns it, so every edit must end up inside this object.
     */
    private LicensePlateSurveillanceConfig config;
    /**
     * This is the element of config's rule list whose suveillanceType matches. It is a reference
     * and not a copy, so writing to its fields changes config directly, and that is what gets
     * sent.
     */
    private LicensePlateSurveillanceConfig.RuleCfg ruleCfg;
    private String suveillanceType;
    /**
     * A value of 2 selects the slot-based schedule screen and label. Any other value, including
     * the default 1, uses DayMode, AllDay and the seven TimeBlock strings, and only that path
     * saves as soon as the schedule changes.
     */
    private int PlanMode;

    @Override
    protected void initData() {
        // 从 intent 中安全获取参数
        config = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("config");
        suveillanceType = getIntent().getStringExtra("suveillanceType");
        // When the extra is missing this falls back to 1, which means the DayMode/TimeBlock
        // schedule path.
        PlanMode = getIntent().getIntExtra("PlanMode", 1);

        // 检查关键参数
        if (config == null) {
            LogUtils.e("CarLinkage", "config 为空，无法初始化");
            showToast(R.string.ptz_set_failed);
            finish();
            return;
        }

        if (TextUtils.isEmpty(suveillanceType)) {
            LogUtils.e("CarLinkage", "suveillanceType 为空");
            showToast(R.string.ptz_set_failed);
            finish();
            return;
        }

        // 从 config 中安全获取 ruleCfg
        ruleCfg = getRuleCfgFromConfig(suveillanceType);
        if (ruleCfg == null) {
            LogUtils.e("CarLinkage", "未找到对应的 ruleCfg，suveillanceType: " + suveillanceType);
            showToast(R.string.ptz_set_failed);
            finish();
            return;
        }

        seekBarVoice.setName(getResources().getString(R.string.cctv_play_volume));
    }

    /**
     * 从 config 中安全获取 RuleCfg
     */
    private LicensePlateSurveillanceConfig.RuleCfg getRuleCfgFromConfig(String suveillanceType) {
        // If any level of the nested list is missing, the result is null, the same as when no rule
        // matches. Callers treat both cases as "no rule".
        if (config == null || config.ruleCfgList == null || config.ruleCfgList.ruleCfgList == null) {
            return null;
        }

        // The first rule whose type matches is returned, so any later duplicates are ignored. A
        // rule with a null suveillanceType simply does not match, because equals is called on the
        // argument.
        for (LicensePlateSurveillanceConfig.RuleCfg cfg : config.ruleCfgList.ruleCfgList) {
            if (suveillanceType.equals(cfg.suveillanceType)) {
                return cfg;
            }
        }

        return null;
    }

    /**
     * 检查 trigger 对象是否有效
     */
    private boolean isTriggerValid() {
        return ruleCfg != null && ruleCfg.trigger != null;
    }

    /**
     * 检查 voiceAlarm 对象是否有效
     */
    private boolean isVoiceAlarmValid() {
        return ruleCfg != null && ruleCfg.voiceAlarm != null;
    }

    /**
     * 检查 voiceAlarmSchedule 对象是否有效
     */
    private boolean isVoiceAlarmScheduleValid() {
        // The whole chain ruleCfg, then voiceAlarm, then voiceAlarmSchedule must be non-null
        // before schedule fields such as DayMode are read.
        return isVoiceAlarmValid() && ruleCfg.voiceAlarm.voiceAlarmSchedule != null;
    }

    @Override
    protected void updateUi() {
        // 隐藏灯光联动箭头
        arrowLight.setVisibility(View.GONE);

        // 检查 ruleCfg 是否有效
        if (ruleCfg == null) {
            LogUtils.e("CarLinkage", "updateUi: ruleCfg 为空");
            return;
        }

        // 更新触发器开关
        if (isTriggerValid()) {
            // Each trigger sub-object is checked on its own, so a missing entry leaves its view in
            // whatever state it already had instead of failing.
            if (ruleCfg.trigger.ftp != null) {
                switchFtp.setChecked(ruleCfg.trigger.ftp.enable);
            }
            if (ruleCfg.trigger.push != null) {
                switchPush.setChecked(ruleCfg.trigger.push.enable);
            }
            if (ruleCfg.trigger.record != null) {
                switchRecord.setChecked(ruleCfg.trigger.record.enable);
            }
            if (ruleCfg.trigger.snapshot != null) {
                switchPicture.setChecked(ruleCfg.trigger.snapshot.enable);
            }
            if (ruleCfg.trigger.beepAlert != null) {
                // One flag drives both the collapsed state and the switch, which keeps the beep
                // options visible only while the beep alert is on.
                collapsibleSwitchLayout.collapse(ruleCfg.trigger.beepAlert.enable);
                collapsibleSwitchLayout.setChecked(ruleCfg.trigger.beepAlert.enable);
            }
            if (ruleCfg.trigger.alarmOut != null) {
                arrowAlarmOut.setValue(ruleCfg.trigger.alarmOut.enable ?
                        mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
        }

        // 更新语音报警相关
        if (isVoiceAlarmValid()) {
            if (!TextUtils.isEmpty(ruleCfg.voiceAlarm.voiceType)) {
                arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, ruleCfg.voiceAlarm.voiceType));
            }
            // The count is joined to a suffix string, so a broadcastCount of 3 is shown as "3"
            // followed by that suffix text.
            arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));
            seekBarVoice.setProgress(ruleCfg.voiceAlarm.broadcastVolume);
        }

        // 更新语音播放时间描述
        arrowVoiceTime.setValue(getTime());
    }

    @Override
    public void setUpListeners() {
        switchRecord.setName(getString(R.string.trigger_sd_card_recording));
        switchPicture.setName(getString(R.string.trigger_sd_card_capture));

        // The new value is the inverse of what the switch currently shows. The switch is set from
        // the model again by updateUi after a successful save. The same pattern is used for
        // record, snapshot, push and FTP.
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (isTriggerValid() && ruleCfg.trigger.beepAlert != null) {
                ruleCfg.trigger.beepAlert.enable = !collapsibleSwitchLayout.isChecked();
                updateData();
            }
        });

        arrowAudioType.setOnClickListener(view -> {
            if (ruleCfg != null && ruleCfg.voiceAlarm != null) {
                Intent intent = new Intent(mContext, CarVoiceTypeActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("config", config);
                intent.putExtra("suveillanceType", suveillanceType);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
                // Request codes 161, 162 and 163 tell apart the results of the voice type, alarm
                // out and schedule screens.
                startActivityForResult(intent, 161);
            }
        });

        arrowAudioCount.setOnClickListener(v -> {
            if (isVoiceAlarmValid()) {
                showVoiceCountDialog();
            }
        });

        arrowVoiceTime.setOnClickListener(v -> {
            Intent intent;
            // Mode 2 passes the whole config as "info". The result comes back as a config object,
            // which setVoiceTimeList then uses in place of the current one.
            if (PlanMode == 2) {
                if (config == null) {
                    return;
                }
                intent = new Intent(this, CarDetectionVoiceTimeActivity.class);
                intent.putExtra("info", config);
                intent.putExtra("suveillanceType", suveillanceType);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
            } else {
                // 模式1：先检查 voiceAlarmSchedule 是否有效
                if (ruleCfg == null || ruleCfg.voiceAlarm == null || ruleCfg.voiceAlarm.voiceAlarmSchedule == null) {
                    return;
                }
                intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(ruleCfg.voiceAlarm.voiceAlarmSchedule));
                intent.putExtra("type", 5);
                intent.putExtra("recordType", getVoiceTimeType());
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
            }
            startActivityForResult(intent, 163);
        });

        switchRecord.setOnSwitchClickListener(v -> {
            if (isTriggerValid() && ruleCfg.trigger.record != null) {
                ruleCfg.trigger.record.enable = !switchRecord.isChecked();
                updateData();
            }
        });
        switchPicture.setOnSwitchClickListener(v -> {
            if (isTriggerValid() && ruleCfg.trigger.snapshot != null) {
                ruleCfg.trigger.snapshot.enable = !switchPicture.isChecked();
                updateData();
            }
        });
        switchPush.setOnSwitchClickListener(v -> {
            if (isTriggerValid() && ruleCfg.trigger.push != null) {
                ruleCfg.trigger.push.enable = !switchPush.isChecked();
                updateData();
            }
        });
        switchFtp.setOnSwitchClickListener(v -> {
            if (isTriggerValid() && ruleCfg.trigger.ftp != null) {
                ruleCfg.trigger.ftp.enable = !switchFtp.isChecked();
                updateData();
            }
        });

        arrowAlarmOut.setOnClickListener(v -> {
            if (isTriggerValid() && ruleCfg.trigger.alarmOut != null) {
                Intent intent = new Intent(mContext, CarCCTVAlarmOutActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("obj", config);
                intent.putExtra("suveillanceType", suveillanceType);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
                startActivityForResult(intent, 162);
            }
        });

        // Every seek callback writes the volume and starts its own save, so dragging the bar can
        // send several requests.
        seekBarVoice.setOnSeekListener(progress -> {
            if (isVoiceAlarmValid()) {
                ruleCfg.voiceAlarm.broadcastVolume = progress;
                updateData();
            }
        });
    }

    /**
     * 解析语音报警时间字符串
     */
    @Override
    protected String parseVoiceTimeString(ArrayList<String> timeValueList) {
        // 检查 voiceAlarmSchedule 是否有效
        if (!isVoiceAlarmScheduleValid() || TextUtils.isEmpty(ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode)) {
            return mContext.getString(R.string.alarm_custom);
        }

        switch (ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode) {
            case "day":
                return mContext.getString(R.string.alarm_only_day);
            case "evening":
                return mContext.getString(R.string.alarm_only_night);
            case "disable":
                return ruleCfg.voiceAlarm.voiceAlarmSchedule.AllDay
                        ? mContext.getString(R.string.alarm_all_day)
                        : mContext.getString(R.string.alarm_custom);
            default:
                return mContext.getString(R.string.alarm_custom);
        }
    }

    protected int getVoiceTimeType() {
        // Type 3 (custom) is what is returned when the schedule is missing, DayMode is empty, or
        // DayMode has a value that no case handles.
        int type = 3;

        // 检查 voiceAlarmSchedule 是否有效
        if (!isVoiceAlarmScheduleValid() || TextUtils.isEmpty(ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode)) {
            return type;
        }

        // 0：全天，1：白天，2：夜间，3：自定义
        switch (ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode) {
            case "day":
                type = 1;
                break;
            case "evening":
                type = 2;
                break;
            case "disable":
                if (ruleCfg.voiceAlarm.voiceAlarmSchedule.AllDay) {
                    type = 0;
                } else {
                    type = 3;
                }
                break;
        }
        return type;
    }

    @Override
    protected void updateData() {
        // 检查 config 是否有效
        if (config == null) {
            LogUtils.e("CarLinkage", "updateData: config 为空");
            showToast(R.string.ptz_set_failed);
            return;
        }

        // The progress dialog is shown before the request starts. Every callback closes it on the
        // UI thread, whether the save succeeds, fails or times out.
        showCommonDialog();

        // The entire config is serialized, including rules other than the one shown, so one toggle
        // sends every rule.
        String putXml = PutXMLString.getLicensePlateConfigXmlString(config);
        if (isTransfer) {
            // This is the transfer path, used when isTransfer is set. The channel and the resource
            // path tell NVRTransfer where to write the XML.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/LicensePlateSurveillanceUIDesignCfg", putXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    LogUtils.d("PlateControl", "更新车牌配置成功");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    });
                }

                @Override
                public void onTransferFailed(int errType) {
                    LogUtils.e("PlateControl", "更新车牌配置失败");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        // -1001 表示请求超时
                        if (errType == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            // Any error code other than the timeout is reported as a general save
                            // failure.
                            saveFailed();
                        }
                    });
                }
            });
        } else {
            // This is the direct path. Here both a rejected save and a timeout lead to saveFailed,
            // with no separate timeout message.
            new CmdCarDetection(mCmdManager).putLicensePlateCfg(mDid, putXml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                    LogUtils.d("PlateControl", "更新车牌配置成功");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    });
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                    LogUtils.e("PlateControl", "更新车牌配置失败");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        saveFailed();
                    });
                }

                @Override
                protected void onTimeOut() {
                    // The base timeout handling runs first, and then the dialog is closed and the
                    // failure is reported.
                    super.onTimeOut();
                    LogUtils.e("PlateControl", "更新车牌配置超时");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        saveFailed();
                    });
                }
            });
        }
    }

    @Override
    protected int getVoiceCount() {
        if (isVoiceAlarmValid()) {
            return ruleCfg.voiceAlarm.broadcastCount;
        }
        // When voiceAlarm is missing this returns 0, so the count row shows "0" with its suffix.
        return 0;
    }

    @Override
    protected void putVoiceCount(int broadcastCount) {
        if (!isVoiceAlarmValid()) {
            LogUtils.e("CarLinkage", "putVoiceCount: voiceAlarm 无效");
            return;
        }
        // The count is stored in the model and then saved right away through updateData.
        ruleCfg.voiceAlarm.broadcastCount = broadcastCount;
        updateData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        if (!isVoiceAlarmValid()) {
            LogUtils.e("CarLinkage", "onVoiceTypeActivityResult: voiceAlarm 无效");
            return;
        }
        // Only the model and the display change here, because this method does not call
        // updateData.
        ruleCfg.voiceAlarm.voiceType = voiceType;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean enable) {
        // Like the voice type result, this updates the model and the UI but does not call
        // updateData.
        if (isTriggerValid() && ruleCfg.trigger.alarmOut != null) {
            ruleCfg.trigger.alarmOut.enable = enable;
            updateUi();
        } else {
            LogUtils.e("CarLinkage", "onAlarmOutActivityResult: trigger.alarmOut 无效");
        }
    }

    @Override
    protected void receiveTimeChange(int type, ArrayList<String> time, Object data) {
        // The order is: update the model first, then redraw, then save, and the save happens only
        // in mode 1. In mode 2 the returned config replaces the current one without a save here.
        setVoiceTimeList(type, time, data);
        updateUi();
        if (PlanMode == 1) {
            updateData();
        }
    }

    private void setVoiceTimeList(int type, ArrayList<String> time, Object data) {
        // 检查 voiceAlarmSchedule 是否有效
        if (!isVoiceAlarmScheduleValid()) {
            LogUtils.e("CarLinkage", "setVoiceTimeList: voiceAlarmSchedule 无效");
            return;
        }

        // The type codes match getVoiceTimeType: 0 is "disable" with AllDay, 1 is "day", 2 is
        // "evening", 3 is "disable" without AllDay, and any other code leaves DayMode unchanged.
        // If DayMode is null, only AllDay is set, so type 1 would just clear AllDay.
        if (ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode != null) {
            switch (type) {
                case 1:
                    ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "day";
                    break;
                case 2:
                    ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "evening";
                    break;
                case 3:
                    ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "disable";
                    ruleCfg.voiceAlarm.voiceAlarmSchedule.AllDay = false;
                    break;
                case 0:
                    ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "disable";
                    ruleCfg.voiceAlarm.voiceAlarmSchedule.AllDay = true;
                    break;
            }
        } else {
            ruleCfg.voiceAlarm.voiceAlarmSchedule.AllDay = type == 0;
        }

        // The blocks are copied only when at least seven entries exist, and entries after the
        // seventh are ignored. If TimeBlockList is null, the new times are dropped.
        if (time != null && !time.isEmpty() && time.size() >= 7) {
            // 检查 TimeBlockList 是否有效
            if (ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList != null) {
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock0 = time.get(0);
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock1 = time.get(1);
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock2 = time.get(2);
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock3 = time.get(3);
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock4 = time.get(4);
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock5 = time.get(5);
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock6 = time.get(6);
            }
        } else if (data instanceof LicensePlateSurveillanceConfig) {
            // A config returned by the mode 2 screen replaces the current one. ruleCfg must then
            // be looked up again, because it would otherwise still point into the old object. If
            // no rule matches, ruleCfg becomes null and later guards do nothing.
            config = (LicensePlateSurveillanceConfig) data;
            // 重新获取 ruleCfg
            ruleCfg = getRuleCfgFromConfig(suveillanceType);
        }
    }

    @Override
    protected void clickLeft() {
        // The edited config goes back under the key "config", the same key initData reads, so the
        // caller receives the changes.
        Intent intent = new Intent();
        intent.putExtra("config", config);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected String getTime() {
        if (PlanMode == 2) {
            return getTimeMode2();
        } else {
            return getTimeMode1();
        }
    }

    protected String getTimeMode2() {
        if (isVoiceAlarmValid() && ruleCfg.voiceAlarm.schedTimeSlotBean != null
                && ruleCfg.voiceAlarm.schedTimeSlotBean.schedTimeSlotList != null) {
            // getTimeType returns a string resource id, or 0 when it has no label. A result of 0
            // is shown as an empty string instead of being passed to getString.
            int typeResults = AlarmTimeViewModel.getTimeType(ruleCfg.voiceAlarm.schedTimeSlotBean.schedTimeSlotList);
            if (typeResults == 0) {
                return "";
            } else {
                return mContext.getString(typeResults);
            }
        }

        // 如果 schedTimeSlotBean 不可用，回退到 mode1 的实现
        return getTimeMode1();
    }

    protected String getTimeMode1() {
        if (ruleCfg != null) {
            // The checks run in the order all day, day, night, and the first match decides the
            // label. A list that matches none of them is shown as "custom".
            ArrayList<String> timelist = getVoiceTimeList(ruleCfg);
            if (checkDayAllMode(timelist)) {
                return mContext.getString(R.string.alarm_all_day);
            } else if (checkDaylightMode(timelist)) {
                return mContext.getString(R.string.alarm_only_day);
            } else if (checkNightMode(timelist)) {
                return mContext.getString(R.string.alarm_only_night);
            }
            return mContext.getString(R.string.alarm_custom);
        }
        return "";
    }

    /**
     * 获取车牌语音报警时间列表
     */
    protected ArrayList<String> getVoiceTimeList(LicensePlateSurveillanceConfig.RuleCfg ruleCfg) {
        // A new list is built on every call. It is empty when the schedule chain is missing.
        ArrayList<String> carVoiceList = new ArrayList<>();

        // 检查必要的对象链
        if (ruleCfg == null ||
                ruleCfg.voiceAlarm == null ||
                ruleCfg.voiceAlarm.voiceAlarmSchedule == null) {
            return carVoiceList;
        }

        // 如果 DayMode 为空，直接尝试从 TimeBlockList 获取数据
        if (TextUtils.isEmpty(ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode)) {
            return getVoiceTimeListCustom(ruleCfg);
        }

        // The "day", "evening" and all-day "disable" modes produce seven identical copies of a
        // fixed pattern, one per day. "disable" without AllDay, and any unknown mode, read the
        // stored TimeBlocks instead.
        switch (ruleCfg.voiceAlarm.voiceAlarmSchedule.DayMode) {
            case "disable":
                if (ruleCfg.voiceAlarm.voiceAlarmSchedule.AllDay) {
                    for (int i = 0; i < 7; i++)
                        carVoiceList.add("111111111111111111111111111111111111111111111111");
                } else {
                    return getVoiceTimeListCustom(ruleCfg);
                }
                break;
            case "day":
                for (int i = 0; i < 7; i++)
                    carVoiceList.add("000000000000000011111111111111111111111100000000");
                break;
            case "evening":
                for (int i = 0; i < 7; i++)
                    carVoiceList.add("111111111111111100000000000000000000000011111111");
                break;
            default:
                return getVoiceTimeListCustom(ruleCfg);
        }

        return carVoiceList;
    }

    /**
     * 从 TimeBlockList 获取自定义时间列表
     */
    protected ArrayList<String> getVoiceTimeListCustom(LicensePlateSurveillanceConfig.RuleCfg ruleCfg) {
        // The result is empty when the blocks are missing or TimeBlock0 is empty, even if later
        // blocks have values. Otherwise it has exactly seven entries, and some of them may be
        // null.
        ArrayList<String> list = new ArrayList<>();

        if (ruleCfg == null ||
                ruleCfg.voiceAlarm == null ||
                ruleCfg.voiceAlarm.voiceAlarmSchedule == null ||
                ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList == null) {
            return list;
        }

        // 检查第一个时间块是否有效
        if (TextUtils.isEmpty(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock0)) {
            return list;
        }

        list.add(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock0);
        list.add(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock1);
        list.add(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock2);
        list.add(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock3);
        list.add(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock4);
        list.add(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock5);
        list.add(ruleCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock6);

        return list;
    }
}
