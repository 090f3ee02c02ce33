/*
 * Shows and edits the alarm actions linked to an electronic fence on a camera, or on a channel
 * reached through an NVR, as a screen built on BaseCCTVLinkageActivity. Two models drive it. The
 * first is the fence trigger config received from the caller in the "obj" extra. The second is the
 * voice alarm config fetched from the device in initData. Switch toggles, volume, count and time
 * changes go to one model and are pushed at once: updateData sends the trigger config,
 * updateVoiceData only the voice settings, and both redraw the widgets through updateUi on
 * success. Paths and commands depend on mMethodType, isTransfer, the fence capability version and
 * MultiChannelCap, and clickLeft hands the trigger config back to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jimmy.common.util.StringUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.area.AreaVoiceTimeActivity;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.ElectronicCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.ElectronicCCTVLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.ElectronicCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ElectronicCCTVLinkageActivity extends BaseCCTVLinkageActivity {

    /**
     * Fence trigger config passed in by the caller. It is null when the "obj" extra is absent;
     * updateUi then skips its widgets and the switch listeners do nothing.
     */
    protected ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo;
    /**
     * Voice alarm settings read from the ElectronicDenceCfgEx path. It stays null until that fetch
     * succeeds, and every voice handler returns early while it is null.
     */
    protected AIVoiceAlarm aiVoiceAlarm;

    // 当前提交的报警输出位置
    private int alarmOutIndex;

    @Override
    protected void initData() {
        // The trigger config is read before the voice fetch starts, because the fetch's success
        // handler calls updateUi, which reads both models.
        mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().
                getSerializableExtra("obj");
        getAiVoiceAlarm();
    }

    @Override
    protected void onCapGet(DEV_CAP devCap) {
        // Lets the base class handle the capabilities first, then requests device info; that
        // request is only sent when mAiCap reports fence version 2.
        super.onCapGet(devCap);
        getDeviceInfo();
    }

    private void getAiVoiceAlarm() {
        String path;
        // Method type 0 reads the device-level path. Any other value reads the indexed form, which
        // here always uses index 1 and gives "/System/1/ElectronicDenceCfgEx".
        if (mMethodType == 0) {
            path = "/System/ElectronicDenceCfgEx";
        } else {
            path = String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceCfgEx", 1);
        }
        // Through an NVR the request goes via NVRTransfer with the channel; otherwise
        // CmdAudioAlarmConfig sends it straight to the device. Both success paths parse the XML
        // into aiVoiceAlarm and redraw. Failure or timeout only dismisses the dialog, so
        // aiVoiceAlarm stays null.
        if (isTransfer) {
            NVRTransfer.get(mCmdManager, mDid, mChannel, path, new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String respXml, Intent intent) {
                    aiVoiceAlarm = ModelConverter.convertXml(respXml, AIVoiceAlarm.class);
                    updateUi();
                }

                @Override
                public void onTransferFailed(int errorId) {
                    // 获取信息失败
                    dismissCommonDialog();
                }
            });
            // Returns so the direct request below is not sent as well.
            return;
        }

        new CmdAudioAlarmConfig(mCmdManager).getAIOTAudioAlarm(mDid, path, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String respXml, Intent intent) {
                aiVoiceAlarm = ModelConverter.convertXml(respXml, AIVoiceAlarm.class);
                updateUi();
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    /**
     * 请求设备信息，判断当前设备是否有2个报警输出口
     */
    protected void getDeviceInfo() {
        // version == 2时，才有2个报警输出通道的设备
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
            // Runs only on fence version 2 devices. It fetches the device info XML and shows the
            // second alarm-output row when exactly "2" output channels are reported. Any other
            // answer, or a parse that yields null, leaves the row's visibility as it was.
            new CmdInfo(mCmdManager).getDeviceInfoXml(mDid, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String respXml, Intent intent) {
                    final DeviceInfoCGI deviceInfoCGI = EasyGson.fromXml(respXml, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null && "2".equals(deviceInfoCGI.alarmOutputChannels)) {
                        arrowAlarmOut1.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void updateUi() {
        if (mElectronicDenceUIDesignCfgInfo != null) {
            // The beep switch both expands the collapsible section and sets its check state from
            // beepAlert.enable.
            collapsibleSwitchLayout.collapse(mElectronicDenceUIDesignCfgInfo.trigger.beepAlert.enable);
            collapsibleSwitchLayout.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.beepAlert.enable);
            switchRecord.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.record.enable);
            switchFtp.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.ftp.enable);
            switchPush.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.push.enable);
            switchPicture.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.snapshot.enable);
            // Light linkage has no switch; its row shows an open or close label taken from
            // lightAlarm.enable.
            arrowLight.setValue(mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));

            // 设备的报警输出个数， version == 2时，有2个报警输出通道
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                // 获取报警输出参数
                final String alarmOutMask = mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask;
                // On version 2 the mask holds one character per output, the first for output 1 and
                // the second for output 2. Only "1" shows open, so mask "10" shows the first row
                // open and the second closed. A null mask, or one not exactly two characters long,
                // leaves both rows unchanged.
                if (alarmOutMask != null && alarmOutMask.length() == 2) {
                    final String alarmOutMask1 = alarmOutMask.substring(0, 1);
                    final String alarmOutMask2 = alarmOutMask.substring(1);
                    arrowAlarmOut.setValue("1".equals(alarmOutMask1) ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
                    arrowAlarmOut1.setValue("1".equals(alarmOutMask2) ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
                }
            } else {
                // Below version 2 there is a single output, shown from alarmOut.enable alone.
                arrowAlarmOut.setValue(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
        }
        // 语音
        if (aiVoiceAlarm != null) {
            // The count row shows BroadcastCount followed by the ai_rate string. The time row's
            // label comes from DayMode through parseVoiceTimeString.
            arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, aiVoiceAlarm.VoiceType));
            arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));
            arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule)));
            seekBarVoice.setProgress(aiVoiceAlarm.BroadcastVolume);
        }
    }

    @Override
    public void setUpListeners() {
        // 声音提醒
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo == null) {
                return;
            }
            // The model takes the opposite of the switch's current checked value, then the whole
            // trigger config is saved. updateUi sets the switch from the model again once the save
            // succeeds. The four switches below follow the same pattern.
            mElectronicDenceUIDesignCfgInfo.trigger.beepAlert.enable = !collapsibleSwitchLayout.isChecked();
            updateData();
        });
        // 语音类型
        arrowAudioType.setOnClickListener(view -> {
            // The voice type screen gets the current voice config plus the device routing extras;
            // request code 161 identifies this launch when its result returns.
            final Intent intent = new Intent(mContext, ElectronicCCTVVoiceTypeActivity.class);
            intent.putExtra("obj", aiVoiceAlarm);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 161);
        });
        // 语音播报次数
        arrowAudioCount.setOnClickListener(view -> showVoiceCountDialog());
        // 报警时间段
        arrowVoiceTime.setOnClickListener(view -> {
            if (aiVoiceAlarm == null) {
                return;
            }
            // Devices with TimeMode 1 open the schedule editor with the seven day strings, type 5
            // and the current code from getVoiceTimeType. Other devices open the area voice time
            // screen with the whole voice config. Both use request code 163.
            if (mDevCap != null && mDevCap.TimeMode == 1) {
                final Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule));
                intent.putExtra("type", 5);
                intent.putExtra("recordType", getVoiceTimeType());
                startActivityForResult(intent, 163);
            } else {
                final Intent intent = new Intent(this, AreaVoiceTimeActivity.class);
                intent.putExtra("info", aiVoiceAlarm);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
                startActivityForResult(intent, 163);
            }
        });
        // 存储
        switchRecord.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo == null) {
                return;
            }
            mElectronicDenceUIDesignCfgInfo.trigger.record.enable = !switchRecord.isChecked();
            updateData();
        });
        // 图片抓拍
        switchPicture.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo == null) {
                return;
            }
            mElectronicDenceUIDesignCfgInfo.trigger.snapshot.enable = !switchPicture.isChecked();
            updateData();
        });
        // 推送告警数据
        switchPush.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo == null) {
                return;
            }
            mElectronicDenceUIDesignCfgInfo.trigger.push.enable = !switchPush.isChecked();
            updateData();
        });
        // 上传FTP
        switchFtp.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo == null) {
                return;
            }
            mElectronicDenceUIDesignCfgInfo.trigger.ftp.enable = !switchFtp.isChecked();
            updateData();
        });
        // 报警输出1
        arrowAlarmOut.setOnClickListener(view -> {
            final Intent intent = new Intent(mContext, ElectronicCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            // alarmOutIndex records which output is being edited, so onAlarmOutActivityResult
            // changes the matching mask character; output 1 is index 0.
            alarmOutIndex = 0;
            intent.putExtra("alarmOutIndex", alarmOutIndex);
            startActivityForResult(intent, 162);
        });
        // 报警输出2
        arrowAlarmOut1.setOnClickListener(view -> {
            final Intent intent = new Intent(mContext, ElectronicCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            // Output 2 uses index 1; getDeviceInfo only makes this row visible on devices that
            // report two outputs.
            alarmOutIndex = 1;
            intent.putExtra("alarmOutIndex", alarmOutIndex);
            startActivityForResult(intent, 162);
        });
        // 灯光围栏联动
        arrowLight.setOnClickListener(view -> {
            // Light linkage opens with the trigger config under request code 164.
            final Intent intent = new Intent(mContext, ElectronicCCTVLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 164);
        });
        // 播报音量
        seekBarVoice.setOnSeekListener(progress -> {
            if (aiVoiceAlarm == null) {
                return;
            }
            // The volume goes into the voice model and only the voice config is pushed, not the
            // trigger config.
            aiVoiceAlarm.BroadcastVolume = progress;
            updateVoiceData();
        });
    }

    @Override
    protected String parseVoiceTimeString(ArrayList<String> list) {
        // The label depends only on DayMode and AllDay. "disable" with AllDay gives all day, and
        // "disable" without it gives custom. "day" and "evening" give day-only and night-only. A
        // null schedule, an empty DayMode or any other value falls back to custom.
        if (aiVoiceAlarm != null && aiVoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (aiVoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "disable":
                    if (aiVoiceAlarm.VoiceAlarmSchedule.AllDay) {
                        return mContext.getString(R.string.alarm_all_day);
                    } else {
                        return mContext.getString(R.string.alarm_custom);
                    }
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
            }
        }
        return mContext.getString(R.string.alarm_custom);
    }

    /**
     * 返回当前语音报警数据的type
     */
    protected int getVoiceTimeType() {
        // Returns the same cases as codes: 0 all day, 1 day, 2 evening and 3 custom, with 3 also
        // for a missing or unknown mode. setVoiceTimeList turns these codes back into DayMode and
        // AllDay.
        if (aiVoiceAlarm != null && aiVoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (aiVoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "disable":
                    if (aiVoiceAlarm.VoiceAlarmSchedule.AllDay) {
                        return 0;
                    } else {
                        return 3;
                    }
                case "day":
                    return 1;
                case "evening":
                    return 2;
            }
        }
        return 3;
    }

    @Override
    protected void updateData() {
        showCommonDialog();
        // Starts with the V1 XML, which is swapped for the V2 XML whenever the fence version is 2,
        // whatever the method type.
        String putXml = PutXMLString.putElectronicInfoXML(mElectronicDenceUIDesignCfgInfo);
        String           path;
        // Path choice: version 2 always uses ElectronicDenceUIDesignCfgV2. Otherwise method type 0
        // uses ElectronicDenceUIDesignCfg and any other type uses
        // "/System/1/ElectronicDenceUIDesignCfg". The path is only sent in the NVR transfer
        // branch; the direct commands below pick their own target.
        if (mMethodType == 0) {
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                path = "/System/ElectronicDenceUIDesignCfgV2";
                putXml = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
            } else {
                path = "/System/ElectronicDenceUIDesignCfg";
            }
        } else {
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                path = "/System/ElectronicDenceUIDesignCfgV2";
                putXml = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
            } else {
                path = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", 1));
            }
        }
        // Every outcome closes the dialog first. Error -1001 shows a timeout toast instead of the
        // generic failure message.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, path, putXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    // On success updateUi redraws from the saved model before saveSuccess reports
                    // it.
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorId) {
                    dismissCommonDialog();
                    // -1001: 请求超时
                    if (errorId == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Direct save: on version 2, MultiChannelCap selects the per-channel V2 command,
            // otherwise the plain V2 command. Below version 2, method type 0 sends the
            // device-level command and other types send the V1 command with the channel. For
            // example, version 2 with method type 1 and MultiChannelCap true calls
            // setElectronicDenceUIDesignCfgWithChannelV2 with mChannel.
            if (mMethodType == 0) {
                CmdSaveCallback saveCallback = new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                        // The base failure handling runs before the dialog closes and the failure
                        // is reported.
                        super.onSaveFailure(responsestatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                };
                if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                    if (mDevCap != null && mDevCap.MultiChannelCap) {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, putXml, saveCallback);
                    } else {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, putXml, saveCallback);
                    }
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, putXml, saveCallback);
                }
            } else {
                CmdSaveCallback saveCallback = new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                        super.onSaveFailure(responsestatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                };
                if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                    // version==2时，使用V2接口
                    if (mDevCap != null && mDevCap.MultiChannelCap) {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager)
                                .setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, putXml, saveCallback);
                    } else {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager)
                                .setElectronicDenceUIDesignCfgV2(mDid, putXml, saveCallback);
                    }
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager)
                            .setElectronicDenceUIDesignCfgV1(mDid, mChannel, putXml, saveCallback);
                }
            }
        }
    }

    /**
     * 请求参数，只更新语音相关的参数
     */
    protected void updateVoiceData() {
        // Returns without showing a dialog or sending anything while the voice config has not
        // loaded.
        if (aiVoiceAlarm == null) {
            return;
        }
        showCommonDialog();
        // Only the voice config is serialized. The per-channel path uses mChannel, so channel 2
        // gives "/System/2/ElectronicDenceCfgEx".
        final String putXml = PutXMLString.getAIOTVoiceAlarmXml(aiVoiceAlarm, "ElectronicDenceCfgEx");
        String       path;
        if (mMethodType == 0) {
            path = "/System/ElectronicDenceCfgEx";
        } else {
            path = String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceCfgEx", mChannel);
        }
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, path, putXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorId) {
                    // -1001: 请求超时
                    if (errorId == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdAudioAlarmConfig(mCmdManager).putAIOTAudioAlarm(mDid, path, putXml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected int getVoiceCount() {
        // Returns 0 while the voice config has not loaded, so callers get a count before the fetch
        // completes.
        if (aiVoiceAlarm == null) {
            return 0;
        }
        return aiVoiceAlarm.BroadcastCount;
    }

    @Override
    protected void putVoiceCount(int count) {
        if (aiVoiceAlarm == null) {
            return;
        }
        // Stores the chosen count and pushes the voice config at once; the call is ignored until
        // the voice config has loaded.
        aiVoiceAlarm.BroadcastCount = count;
        updateVoiceData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        if (aiVoiceAlarm == null) {
            return;
        }
        // Only the local model and the screen change; this method sends nothing to the device.
        aiVoiceAlarm.VoiceType = voiceType;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean open) {
        // 设备的报警输出个数， version == 2时，有2个报警输出通道
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
            // 对应的position改为0/1
            final String alarmOutMask = mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask;
            // The index must point inside the mask; a null or too-short mask leaves both the mask
            // and enable unchanged. The character at alarmOutIndex gets "1" when opened and "0"
            // when closed. enable becomes false only when the result is exactly "00", so "01" or
            // "10" set it true.
            if (alarmOutMask != null && alarmOutMask.length() > alarmOutIndex) {
                // 更新对应index的值
                final String alarmOutMaskNew = StringUtils.replaceChar(alarmOutMask, alarmOutIndex, open ? "1" : "0");
                mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask = alarmOutMaskNew;
                // 更新enable开关的状态
                mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable = !"00".equals(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.alarmOutMask);
            }
        } else {
            // Single-output devices map the result straight onto enable.
            mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable = open;
        }
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean open) {
        // Stores the light result locally and redraws; no save is sent here.
        mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable = open;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int type, ArrayList<String> timeList, Object obj) {
        // Order matters: the model is updated first, the labels are redrawn from it, then only the
        // voice config is pushed.
        setVoiceTimeList(type, timeList, obj);
        updateUi();
        updateVoiceData();
    }

    /**
     * 设置当前参数的语音时间段
     */
    private void setVoiceTimeList(int type, ArrayList<String> timeList, Object obj) {
        // Returns without changes when the voice config or its schedule is missing.
        if (aiVoiceAlarm == null || aiVoiceAlarm.VoiceAlarmSchedule == null) {
            return;
        }
        // A schedule without DayMode only records whether type 0 (all day) was picked. Otherwise
        // the codes from getVoiceTimeType map back: 0 is disable with AllDay, 1 is day, 2 is
        // evening and 3 is disable without AllDay. Any other code leaves DayMode as it is.
        if (aiVoiceAlarm.VoiceAlarmSchedule.DayMode == null) {
            aiVoiceAlarm.VoiceAlarmSchedule.AllDay = (type == 0);
        } else {
            switch (type) {
                case 0:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    aiVoiceAlarm.VoiceAlarmSchedule.AllDay = true;
                    break;
                case 1:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "day";
                    break;
                case 2:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "evening";
                    break;
                case 3:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    aiVoiceAlarm.VoiceAlarmSchedule.AllDay = false;
                    break;
            }
        }
        // With no time list, obj replaces the whole voice config and must be an AIVoiceAlarm or
        // the cast throws ClassCastException. A null obj leaves aiVoiceAlarm null, so the voice
        // handlers then return early. A non-empty list must hold at least seven entries, one per
        // TimeBlock field, or get throws IndexOutOfBoundsException.
        if (timeList == null || timeList.size() <= 0) {
            aiVoiceAlarm = (AIVoiceAlarm) obj;
        } else {
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = timeList.get(0);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = timeList.get(1);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = timeList.get(2);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = timeList.get(3);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = timeList.get(4);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = timeList.get(5);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = timeList.get(6);
        }
    }

    @Override
    protected void clickLeft() {
        final Intent intent = new Intent();
        // Hands the trigger config, with any edits made here, back under "obj" with RESULT_OK
        // before closing, so the caller sees the changes.
        intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
