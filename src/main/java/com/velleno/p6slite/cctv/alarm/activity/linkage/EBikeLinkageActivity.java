/*
 * Shows and edits an e-bike detection alarm configuration received as the "obj" intent extra, and
 * sends every change back to the device. initData loads the config object, updateUi copies its
 * trigger and voice-alarm fields into the inherited widgets, and the listeners change that same
 * object in place and call updateData. updateData serializes the object to XML and sends it either
 * through NVRTransfer or through CmdEBikeDetectCfg, depending on isTransfer, and refreshes the UI
 * on success. Sub-screens for voice type, alarm output, light and schedule receive the config and
 * channel details and return results through the overridden result hooks. The back action returns
 * the edited object to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.EBikeAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.EBikeLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.EBikeVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;

public class EBikeLinkageActivity extends BaseCCTVLinkageActivity {
    /**
     * Single shared model for this screen; every listener, result hook and save reads or writes
     * it, and setVoiceTimeList may replace it outright.
     */
    private EBikeDetectCfg mEBikeDetectCfg;

    @Override
    protected void initData() {
        // Stays null if the extra is missing or is not an EBikeDetectCfg-compatible object; every
        // other method checks for null before use.
        mEBikeDetectCfg = (EBikeDetectCfg) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        // Each nested section is checked separately, so a config without trigger still fills the
        // voice-alarm widgets, and a missing sub-object leaves its widget as it was.
        if (mEBikeDetectCfg == null) return;
        if (mEBikeDetectCfg.trigger != null) {
            if (this.mEBikeDetectCfg.trigger.beepAlert != null) {
                collapsibleSwitchLayout.setChecked(mEBikeDetectCfg.trigger.beepAlert.enable);
                // The beep section is expanded or collapsed to match the enable flag, so the beep
                // settings are only visible while beep is on.
                collapsibleSwitchLayout.collapse(mEBikeDetectCfg.trigger.beepAlert.enable);
            }
            if (this.mEBikeDetectCfg.trigger.ftp != null) {
                switchFtp.setChecked(this.mEBikeDetectCfg.trigger.ftp.enable);
            }
            if (this.mEBikeDetectCfg.trigger.push != null) {
                switchPush.setChecked(this.mEBikeDetectCfg.trigger.push.enable);
            }
            if (this.mEBikeDetectCfg.trigger.record != null) {
                switchRecord.setChecked(this.mEBikeDetectCfg.trigger.record.enable);
            }
            if (this.mEBikeDetectCfg.trigger.snapshot != null) {
                switchPicture.setChecked(this.mEBikeDetectCfg.trigger.snapshot.enable);
            }
            if (this.mEBikeDetectCfg.trigger.lightAlarm != null) {
                // Light and alarm-out are shown as open/close text rather than switches because
                // they are edited on separate screens.
                arrowLight.setValue(mEBikeDetectCfg.trigger.lightAlarm.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
            if (this.mEBikeDetectCfg.trigger.alarmOut != null) {
                arrowAlarmOut.setValue(mEBikeDetectCfg.trigger.alarmOut.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
        }

        if (this.mEBikeDetectCfg.voiceAlarm != null) {
            arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mEBikeDetectCfg.voiceAlarm.voiceType));
            // The count label is the stored broadcastCount with the rate suffix appended, for
            // example 3 becomes "3" plus that string; a missing voiceAlarm gives 0.
            arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));
            if (this.mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule != null) {
                // The schedule text is built from the same seven-entry list that is passed to the
                // time screen.
                arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule)));
            }
            seekBarVoice.setProgress(mEBikeDetectCfg.voiceAlarm.broadcastVolume);
        }
    }


    @Override
    public void setUpListeners() {
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (mEBikeDetectCfg == null ||
                    mEBikeDetectCfg.trigger == null ||
                    mEBikeDetectCfg.trigger.beepAlert == null) return;

            // The new value is the opposite of the state the switch currently shows. The switch is
            // only redrawn from the model by updateUi after a successful save.
            mEBikeDetectCfg.trigger.beepAlert.enable = !collapsibleSwitchLayout.isChecked();
            updateData();
        });

        arrowAudioType.setOnClickListener(v -> {
            if (mEBikeDetectCfg == null) return;
            Intent intent = new Intent(mContext, EBikeVoiceTypeActivity.class);
            intent.putExtra("obj", mEBikeDetectCfg);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            // Request code 161 identifies this launch when its result comes back. The alarm-out,
            // schedule and light screens use 162, 163 and 164.
            startActivityForResult(intent, 161);
        });
        arrowAudioCount.setOnClickListener(v -> showVoiceCountDialog());
        arrowVoiceTime.setOnClickListener(v -> {
            if (mEBikeDetectCfg == null ||
                    mEBikeDetectCfg.voiceAlarm == null ||
                    mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule == null) return;

            Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time", getVoiceTimeList(mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule));
            intent.putExtra("type", 5);
            // Passes the current mode code from getVoiceTimeType (0 all day, 1 day, 2 evening, 3
            // custom) so that the time screen opens on the matching choice.
            intent.putExtra("recordType", getVoiceTimeType());
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 163);
        });

        seekBarVoice.setOnSeekListener(progress -> {
            if (mEBikeDetectCfg != null && mEBikeDetectCfg.voiceAlarm != null) {
                // Each reported seek position is saved at once through updateData.
                mEBikeDetectCfg.voiceAlarm.broadcastVolume = progress;
                updateData();
            }
        });


        // 联动当触发到报警时执行的内容
        switchRecord.setOnSwitchClickListener(v -> {
            // The record, snapshot, push and FTP switches follow the same pattern. Each one flips
            // its trigger flag relative to the displayed state and saves only if that trigger
            // section exists.
            if (mEBikeDetectCfg != null && mEBikeDetectCfg.trigger != null && mEBikeDetectCfg.trigger.record != null) {
                mEBikeDetectCfg.trigger.record.enable = !switchRecord.isChecked();
                updateData();
            }
        });

        switchPicture.setOnSwitchClickListener(v -> {
            if (mEBikeDetectCfg != null && mEBikeDetectCfg.trigger != null && mEBikeDetectCfg.trigger.snapshot != null) {
                mEBikeDetectCfg.trigger.snapshot.enable = !switchPicture.isChecked();
                updateData();
            }
        });

        switchPush.setOnSwitchClickListener(v -> {
            if (mEBikeDetectCfg != null && mEBikeDetectCfg.trigger != null && mEBikeDetectCfg.trigger.push != null) {
                mEBikeDetectCfg.trigger.push.enable = !switchPush.isChecked();
                updateData();
            }
        });

        switchFtp.setOnSwitchClickListener(v -> {
            if (mEBikeDetectCfg != null && mEBikeDetectCfg.trigger != null && mEBikeDetectCfg.trigger.ftp != null) {
                mEBikeDetectCfg.trigger.ftp.enable = !switchFtp.isChecked();
                updateData();
            }
        });

        arrowAlarmOut.setOnClickListener(v -> {
            if (mEBikeDetectCfg == null) return;

            Intent intent = new Intent(mContext, EBikeAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mEBikeDetectCfg);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 162);
        });

        arrowLight.setOnClickListener(v -> {
            if (mEBikeDetectCfg == null) return;
            Intent intent = new Intent(mContext, EBikeLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mEBikeDetectCfg);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 164);
        });
    }

    @Override
    protected void updateData() {
        if (mEBikeDetectCfg != null) {
            showCommonDialog();
            // The whole config is serialized on each save, not just the field that changed.
            String xml = PutXMLString.getEBikeDetectCfgXmlString(mEBikeDetectCfg);
            if (isTransfer) {
                // In transfer mode the XML goes to the "/System/EBikeDetectCfg" path through
                // NVRTransfer. Otherwise it is sent directly with the device id.
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/EBikeDetectCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent data) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int code) {
                        dismissCommonDialog();
                        // A code of -1001 gets a timeout toast instead of the generic save-failed
                        // message.
                        if (code == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                new CmdEBikeDetectCfg(mCmdManager).setEBikeDetectCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                        //保存成功
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS response, Intent data) {
                        // The base failure handling runs first, and then the dialog is closed and
                        // the failure is reported.
                        super.onSaveFailure(response, data);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        }
    }

    @Override
    protected void onAlarmOutActivityResult(boolean status) {
        if (mEBikeDetectCfg != null
                && mEBikeDetectCfg.trigger != null
                && mEBikeDetectCfg.trigger.alarmOut != null) {
            // Only the local model and the label are updated here; no save request is sent from
            // this hook.
            mEBikeDetectCfg.trigger.alarmOut.enable = status;
            updateUi();
        }
    }

    @Override
    protected void onLightActivityResult(boolean status) {
        if (mEBikeDetectCfg != null
                && mEBikeDetectCfg.trigger != null
                && mEBikeDetectCfg.trigger.lightAlarm != null) {
            mEBikeDetectCfg.trigger.lightAlarm.enable = status;
            updateUi();
        }
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        // The possibly edited config is handed back under the same "obj" key it arrived with, so
        // the caller can replace its copy.
        intent.putExtra("obj", mEBikeDetectCfg);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getVoiceCount() {
        if (mEBikeDetectCfg != null && mEBikeDetectCfg.voiceAlarm != null) {
            // Returns 0 when there is no voice-alarm section, which also keeps the count label
            // from failing.
            return mEBikeDetectCfg.voiceAlarm.broadcastCount;
        } else {
            return 0;
        }
    }

    @Override
    protected void putVoiceCount(int count) {
        if (mEBikeDetectCfg != null && mEBikeDetectCfg.voiceAlarm != null) {
            // A count is saved only when a voice-alarm section exists; otherwise the call does
            // nothing.
            mEBikeDetectCfg.voiceAlarm.broadcastCount = count;
            updateData();
        }
    }

    /**
     * Converts the schedule's DayMode and AllDay into a mode code. "day" gives 1, "evening" gives
     * 2, and "disable" with AllDay true gives 0. Any other case gives 3, including "disable" with
     * AllDay false, an empty or unknown DayMode, or a missing schedule.
     */
    protected int getVoiceTimeType() {
        if (mEBikeDetectCfg != null && mEBikeDetectCfg.voiceAlarm != null
                && mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule != null
                && !TextUtils.isEmpty(mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.DayMode)) {
            switch (mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.DayMode) {
                case "day":
                    return 1;
                case "evening":
                    return 2;
                case "disable":
                    if (mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.AllDay) {
                        return 0;
                    }
                    break;
            }
        }

        return 3;
    }

    /**
     * type: 0：全天 1：白天 2：夜晚 3：自定义
     */
    @Override
    protected void receiveTimeChange(int type, ArrayList<String> recordTime, Object objTime) {
        // The model is changed first, then the label is refreshed, and only then is the schedule
        // saved, so the saved XML includes the new mode and blocks.
        setVoiceTimeList(type, recordTime, objTime);
        updateUi();
        updateData();
    }

    /**
     * Applies a mode code from the time screen to the schedule and then replaces either the seven
     * time blocks or the whole config.
     */
    private void setVoiceTimeList(int type, ArrayList<String> recordTime, Object objTime) {
        if (mEBikeDetectCfg == null) return;
        if (mEBikeDetectCfg.voiceAlarm == null || mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule == null)
            return;

        // Only the AllDay flag is set when DayMode is null, so a schedule without DayMode never
        // gains one here.
        if (mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.DayMode != null) {
            switch (type) {
                case 0:
                    mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "disable";
                    // Type 0 and type 3 both store "disable" and differ only in AllDay. This
                    // matches getVoiceTimeType, which reads "disable" plus AllDay true as 0.
                    mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.AllDay = true;
                    break;
                case 1:
                    //白天
                    mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "day";
                    break;
                case 2:
                    //晚上
                    mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "evening";
                    break;
                case 3:
                    //自定义
                    mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.DayMode = "disable";
                    mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.AllDay = false;
                    break;
            }
        } else {
            // For example, type 0 sets AllDay to true and types 1 to 3 set it to false.
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.AllDay = (type == 0);
        }

        // With no block list, objTime must be an EBikeDetectCfg, because it replaces the entire
        // model. Any other type fails the cast.
        if (recordTime == null || recordTime.size() <= 0) {
            mEBikeDetectCfg = (EBikeDetectCfg) objTime;
        } else {
            // A non-empty list must hold at least seven entries, one per TimeBlock0 to TimeBlock6.
            // A shorter list throws on the first index beyond its size, and TimeBlockList must
            // already exist.
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock0 = recordTime.get(0);
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock1 = recordTime.get(1);
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock2 = recordTime.get(2);
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock3 = recordTime.get(3);
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock4 = recordTime.get(4);
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock5 = recordTime.get(5);
            mEBikeDetectCfg.voiceAlarm.voiceAlarmSchedule.TimeBlockList.TimeBlock6 = recordTime.get(6);
        }
    }

    @Override
    protected void onVoiceTypeActivityResult(String type) {
        if (mEBikeDetectCfg != null && mEBikeDetectCfg.voiceAlarm != null) {
            // Only the local model and the label change here, in the same way as the alarm-out and
            // light hooks; nothing is saved.
            mEBikeDetectCfg.voiceAlarm.voiceType = type;
            updateUi();
        }
    }
}
