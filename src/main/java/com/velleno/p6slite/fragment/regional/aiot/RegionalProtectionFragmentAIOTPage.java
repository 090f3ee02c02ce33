/*
 * Gives the regional protection page an AIOT mode for the device's detection and alarm-push
 * settings. In that mode each control writes its value to the device as soon as it changes,
 * instead of using a save button. showAIOT switches the page into this mode and asynchronously
 * loads the capability flags that decide which extra entries appear: cry detection, long-away
 * alarm, one-call, and voice/light alarm. Sensitivity, overlay and interval edits change the
 * shared detection models, send the XML, and on failure put back the earlier value and the widget
 * state. Email and FTP entries open a config activity, and their results return through
 * onActivityResult.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.ai.LongAwayHomeAlarmActivity;
import com.velleno.p6slite.activity.aiot.AIOTCryDetectionSettingActivity;
import com.velleno.p6slite.activity.aiot.AIOTVoiceLightSettingActivity;
import com.velleno.p6slite.activity.aiot.G3HVoiceLightSettingActivity;
import com.velleno.p6slite.activity.aiot.OneCallSettingActivity;
import com.velleno.p6slite.cmd.ai.CmdAiCryDetectCfg;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.network.CmdEmail;
import com.velleno.p6slite.cmd.network.CmdFtp;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.fragment.regional.RegionalProtectionFragmentNVR;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.CryDetectBean;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.EMAIL;
import com.velleno.p6slite.model.xmlconfig.FTP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.AlarmMsgIntervalPopupWindow;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class RegionalProtectionFragmentAIOTPage extends RegionalProtectionFragmentNVR {
    /**
     * Current push interval, in seconds per event type, plus the off flag. It is replaced when the
     * device reply is parsed and after a successful save, and the popup's default selection is
     * derived from it.
     */
    protected PushEventInterval mInterval = new PushEventInterval();
    protected ArrowView avAlarmMsgInterval;
    protected ArrowView avProtectionTime;
    protected ArrowView avVoiceLightSetting;
    protected ArrowView avEmailAlarmSetting;
    protected ArrowView avFtpUploadSetting;
    protected ArrowView avCryDetectionSetting;
    protected ArrowView avLongAwaySetting;
    protected ArrowView oneCallSetting;
    /**
     * Last known email config. It is treated as bound only when both smtpServer and senderAdd are
     * non-empty, and that choice decides between the bind and unbind flows.
     */
    private EMAIL mEmail;
    private AlarmMsgIntervalPopupWindow mIntervalPopupWindow;

    protected CryDetectBean mCryDetect;

    /**
     * Both flags are cleared when an interval save starts; saveIntervalSuccess proceeds only once
     * at least one of them is true.
     */
    protected boolean isIntervalSaved;
    protected boolean isPushSaved;

    private boolean isPeopleOverlaySaveFailed;

    protected boolean isPeopleSaveFailed;

    protected boolean isMoveSaveFailed;

    /**
     * Set by showAIOT; the overridden sensitivity handlers use the superclass behaviour while this
     * is false.
     */
    protected boolean isAIOT;

    /**
     * Request code for the one-call settings screen; onActivityResult in this class has no branch
     * for it, so only the superclass sees that result.
     */
    private static final int REQUEST_ONE_CALL = 20;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates and binds the shared widgets first, so the AIOT-only views below
        // are looked up in the same root view.
        View rootView = super.initView(inflater, container, savedInstanceState);
        avAlarmMsgInterval = rootView.findViewById(R.id.alarm_msg_interval);
        avProtectionTime = rootView.findViewById(R.id.protection_time_layout_aiot);
        avVoiceLightSetting = rootView.findViewById(R.id.voice_light_setting_layout);
        swPeopleOverlay = rootView.findViewById(R.id.human_detection_overlay);

        avEmailAlarmSetting = rootView.findViewById(R.id.email_alarm_setting_layout);
        avFtpUploadSetting = rootView.findViewById(R.id.ftp_upload_setting_layout);
        avCryDetectionSetting = rootView.findViewById(R.id.cry_detection_layout);
        avLongAwaySetting = rootView.findViewById(R.id.ai_long_away_alarm_layout);
        oneCallSetting = rootView.findViewById(R.id.one_call_setting_layout);
        return rootView;
    }

    /**
     * Must run after initView, because it reads the views bound there and depends on mDeviceInfo
     * for the capability queries.
     */
    protected void showAIOT() {
        isAIOT = true;
        // Each control in AIOT mode saves on its own, so the shared save button and the inline
        // protection time view are hidden and replaced by the protection time arrow entry.
        btnSave.setVisibility(View.GONE);
        avAlarmMsgInterval.setVisibility(View.VISIBLE);
        avProtectionTime.setVisibility(View.VISIBLE);
        svProtectionTime.setVisibility(View.GONE);

        swHumanDetection.setName(getString(R.string.human_detection_alarm));
        swHumanDetection.setPrompt(getString(R.string.human_detection_alarm_prompt));
        swMotionDetection.setName(getString(R.string.move_detection_alarm));
        swMotionDetection.setPrompt(getString(R.string.move_detection_alarm_prompt));
        llProtectionRegional.setName(getString(R.string.detect_area_setting));

        avProtectionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toRecordTimePage();
            }
        });

        avCryDetectionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, AIOTCryDetectionSettingActivity.class);
                intent.putExtra("did", mDeviceInfo.getDid());
                intent.putExtra("channel", 1);
                mActivity.startActivity(intent);
            }
        });
        initVoiceLightSetting();
        initCryDetection();
        initLongAway();
        initOneCall();
    }

    /**
     * Asks for device capabilities asynchronously and shows the long-away entry only if the
     * LongAway flag is true. The entry is never hidden again here, so its default visibility in
     * the layout applies otherwise.
     */
    private void initLongAway() {
        if (mDeviceInfo == null){
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(mDeviceInfo.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                if (cap!=null&&cap.LongAway) {
                    avLongAwaySetting.setVisibility(View.VISIBLE);
                    avLongAwaySetting.setOnClickListener(view -> {
                        Intent intent = new Intent(mActivity, LongAwayHomeAlarmActivity.class);
                        intent.putExtra("did", mDeviceInfo.getDid());
                        intent.putExtra("channel", 1);
                        mActivity.startActivity(intent);
                    });
                }
            }
        });

    }

    /**
     * Same pattern as the long-away entry, gated on Function_Key2Call; the screen is started for a
     * result under REQUEST_ONE_CALL.
     */
    private void initOneCall(){
        if (mDeviceInfo == null){
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(mDeviceInfo.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                if (cap!=null&&cap.Function_Key2Call){
                    oneCallSetting.setVisibility(View.VISIBLE);
                    oneCallSetting.setOnClickListener(view -> {
                        Intent intent = new Intent(mActivity, OneCallSettingActivity.class);
                        intent.putExtra("did", mDeviceInfo.did);
                        startActivityForResult(intent, REQUEST_ONE_CALL);
                    });
                }
            }
        });
    }

    /**
     * Unlike the long-away and one-call entries, this one is hidden explicitly whenever any link
     * in the smartDetect.cryDetect chain is missing or support is false.
     */
    private void initCryDetection() {
        if (mDeviceInfo == null) {
            return;
        }
        DeviceCapManager.INSTANCE.getAiCap(mDeviceInfo.did, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                if (cap != null &&
                        cap.smartDetect != null &&
                        cap.smartDetect.cryDetect != null &&
                        cap.smartDetect.cryDetect.support) {
                    avCryDetectionSetting.setVisibility(View.VISIBLE);
                } else {
                    avCryDetectionSetting.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Read-modify-write: it fetches the current cry detect config, changes only
     * trigger.push.enable, and writes the whole bean back. Every other field therefore keeps the
     * device's current value. The put has no callback, so a failed write is not reported.
     */
    protected void putCryScreamDetect(boolean isOpen) {
        new CmdAiCryDetectCfg(mCmdManager).getAiCryDetectCfg(mDeviceInfo.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                CryDetectBean bean = ModelConverter.convertXml(xml, CryDetectBean.class);
                if (bean != null && bean.trigger != null && bean.trigger.push != null) {
                    bean.trigger.push.enable = isOpen;
                    new CmdAiCryDetectCfg(mCmdManager).putAiCryDetectCfg(mDeviceInfo.did,
                            PutXMLString.getCryDetectXml(bean), null);
                }
                return true;
            }
        });
    }

    /**
     * Loads the push interval and wires the row that opens the interval popup. The displayed value
     * is a rounded minute bucket, not the raw seconds.
     */
    protected void initAlarmMsgInterval() {
        new CmdPushEventInterval(mCmdManager).getPushEventInterval(mDeviceInfo.did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mInterval = ModelConverter.convertXml(xml, PushEventInterval.class);
                if (mInterval == null) {
                    return true;
                }
                // The off state comes from the first detection config that has been loaded: the
                // polygon config, then people, then move, where move.push must be exactly the
                // string "true". If none is loaded, the value parsed from the device stays as it
                // is.
                if (mPolygonConfig != null) {
                    mInterval.isIntervalOff = !mPolygonConfig.Trigger.Push.Enable;
                } else if (people != null) {
                    mInterval.isIntervalOff = !people.Push;
                } else if (move != null) {
                    mInterval.isIntervalOff = !TextUtils.equals(move.push, "true");
                }
                if (mInterval.isIntervalOff) {
                    avAlarmMsgInterval.setValue(getString(R.string.close_msg_push));
                } else {
                    // Motion seconds stand for all event types here; for example 600 seconds shows
                    // as 10 minutes, and 420 seconds shows as 4.
                    int intervalMinute = getIntervalMinute(mInterval.Motion);
                    avAlarmMsgInterval.setValue(intervalMinute + getString(R.string.minutes));
                }
                return true;
            }
        });

        avAlarmMsgInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null only if the device reply could not be parsed, and then the popup is
                // not offered.
                if (mInterval == null) {
                    return;
                }
                int intervalMinute = getIntervalMinute(mInterval.Motion);
                // -1 is the popup's preselection for "push off".
                int defaultInterval = mInterval.isIntervalOff ? -1 : intervalMinute;
                mIntervalPopupWindow = new AlarmMsgIntervalPopupWindow(mActivity, avAlarmMsgInterval, defaultInterval);
                mIntervalPopupWindow.setOnSaveClickListener(new AlarmMsgIntervalPopupWindow.OnSaveClickListener() {
                    @Override
                    public void onSave(int interval) {
                        PushEventInterval e = new PushEventInterval();
                        // The popup returns minutes and the device expects seconds; for example 10
                        // becomes 600. The off choice of -1 becomes -60, which is not positive, so
                        // it takes the off branch.
                        interval *= 60;
                        if (interval > 0) {
                            e.isIntervalOff = false;
                            e.Motion = interval;
                            e.People = interval;
                            e.AssistLine = interval;
                            e.AlarmIn = interval;
                        } else {
                            e.isIntervalOff = true;
                        }
                        // When the choice matches the current state, nothing is sent and success
                        // is reported straight away. For example, picking 10 when mInterval.Motion
                        // is already 600 and push is on.
                        if ((mInterval.isIntervalOff == e.isIntervalOff) && (mInterval.Motion == e.Motion)) {
                            setAIOTSuccess();
                            return;
                        }
                        savePushEventInterval(e, mIntervalPopupWindow);
                    }
                });
                mIntervalPopupWindow.show();
            }
        });
    }

    /**
     * At this level it only shows the progress dialog and clears both completion flags; no request
     * is sent from this method.
     */
    protected void savePushEventInterval(PushEventInterval e, AlarmMsgIntervalPopupWindow intervalPopupWindow) {
        showSaveDialog();
        isIntervalSaved = false;
        isPushSaved = false;
    }

    protected void saveIntervalSuccess(PushEventInterval e) {
        // Returns only while both flags are still false, so one completed part is enough to report
        // success and adopt e as the current interval.
        if (!isIntervalSaved && !isPushSaved) {
            return;
        }
        setAIOTSuccess();
        mInterval = e;
        if (e.isIntervalOff) {
            avAlarmMsgInterval.setValue(getString(R.string.close_msg_push));
        } else {
            int intervalMinute = getIntervalMinute(mInterval.Motion);
            avAlarmMsgInterval.setValue(intervalMinute + getString(R.string.minutes));
        }
    }

    /**
     * Resets the popup to the selection of the still-current mInterval, so the popup again matches
     * the device state after a failed save.
     */
    protected void saveIntervalFailed() {
        setAIOTFailed();
        if (mIntervalPopupWindow != null) {
            int intervalMinute = getIntervalMinute(mInterval.Motion);
            int defaultInterval = mInterval.isIntervalOff ? -1 : intervalMinute;
            mIntervalPopupWindow.recover(defaultInterval);
        }
    }

    protected void showSaveDialog() {
        showDialog(true, false);
    }

    /**
     * The set/failed pair below uses the PTZ success and failure strings; the save pair further
     * down uses the generic save strings. Both pairs dismiss the progress dialog first.
     */
    protected void setAIOTSuccess() {
        dismissDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void setAIOTFailed() {
        dismissDialog();
        showToast(R.string.ptz_set_failed);
    }

    protected void saveAIOTSuccess() {
        dismissDialog();
        showToast(R.string.save_ok);
    }

    protected void saveAIOTFailed() {
        dismissDialog();
        showToast(R.string.save_failed);
    }

    /**
     * 报警消息间隔：2,4,10,20,30
     */
    public static int getIntervalMinute(int seconds) {
        // Integer division floors to whole minutes, and the result is bucketed down to the nearest
        // allowed choice. For example, 300 s is 5 min and gives 4, 1199 s is 19 min and gives 10,
        // 0 or a negative value gives 2, and anything from 30 min up gives 30.
        int intervalMinute = seconds / 60;
        int interval;
        if (intervalMinute < 4) {
            interval = 2;
        } else if (intervalMinute >= 4 && intervalMinute < 10) {
            interval = 4;
        } else if (intervalMinute >= 10 && intervalMinute < 20) {
            interval = 10;
        } else if (intervalMinute >= 20 && intervalMinute < 30) {
            interval = 20;
        } else {
            interval = 30;
        }
        return interval;
    }

    @Override
    protected void initPeopleOverlay() {
        // Runs only after the overlay info has loaded and the switch exists. The switch shows on
        // when either the main or the sub stream overlay is on.
        if (mAlarmOverlayInfo == null || swPeopleOverlay == null) {
            return;
        }
        swPeopleOverlay.setChecked(mAlarmOverlayInfo.MainStreamPeopleOverlay || mAlarmOverlayInfo.SubStreamPeopleOverlay);
        swPeopleOverlay.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch's checked state is read before it toggles, so the negation is the
                // state the user is asking for.
                boolean isChecked = !swPeopleOverlay.isChecked();

                saveAlarmOverlayInfoAIOT(isChecked);
            }
        });
    }

    protected void saveAlarmOverlayInfoAIOT(boolean isChecked) {
        if (mAlarmOverlayInfo == null) {
            return;
        }
        // After a failed save, the next call here only clears this flag and returns without
        // sending anything.
        if (isPeopleOverlaySaveFailed) {
            isPeopleOverlaySaveFailed = false;
            return;
        }
        showSaveDialog();
        // Only the main stream value is kept for rollback, and on failure both streams are
        // restored to it, so a main and sub stream that differed before end up equal.
        boolean isCheckedTemp = mAlarmOverlayInfo.MainStreamPeopleOverlay;
        // Both streams are set to the same value, and the model is changed before the request so
        // the XML carries the new state.
        mAlarmOverlayInfo.SubStreamPeopleOverlay = isChecked;
        mAlarmOverlayInfo.MainStreamPeopleOverlay = isChecked;
        String alarmOverLayInfo = PutXMLString.getAlarmOverLayInfo(mAlarmOverlayInfo);
        new CmdAlarmOverlay(mCmdManager).putAlarmOverlayInfo(mDeviceInfo.did,
                alarmOverLayInfo,
                new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        // The switch is set only after the device confirms, not at click time.
                        swPeopleOverlay.setChecked(isChecked);
                        setAIOTSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                        super.onSaveFailure(responsestatus, intent);
                        setAIOTFailed();
                        isPeopleOverlaySaveFailed = true;
                        mAlarmOverlayInfo.SubStreamPeopleOverlay = isCheckedTemp;
                        mAlarmOverlayInfo.MainStreamPeopleOverlay = isCheckedTemp;
                        swPeopleOverlay.setChecked(isCheckedTemp);
                    }
                });
    }

    @Override
    protected void setHumanSensitiveSeekBarChangeListener() {
        if (!isAIOT) {
            super.setHumanSensitiveSeekBarChangeListener();
            return;
        }
        sbHumanDetectionSensitive.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The minimum is applied only to the text shown while dragging; the value saved
                // when dragging stops is read directly from the seek bar.
                if (progress < cap.HumanSensitivityLevelMin) {
                    progress = cap.HumanSensitivityLevelMin;
                }
                sbHumanDetectionSensitive.setText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                savePeopleSensitiveV1(progress);
            }
        });
    }

    /**
     * The old SenstiveV1 is captured before the model changes, so a failed write can put both the
     * model and the seek bar back.
     */
    private void savePeopleSensitiveV1(int progress) {
        showSaveDialog();
        int tempProgress = people.SenstiveV1;
        people.SenstiveV1 = progress;
        String peopleXmlV1 = PutXMLString.getPeopleXmlV1(people);
        new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDeviceInfo.did, 1, peopleXmlV1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                setAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                setAIOTFailed();
                people.SenstiveV1 = tempProgress;
                sbHumanDetectionSensitive.setProgress(people.SenstiveV1);
                sbHumanDetectionSensitive.setText(people.SenstiveV1);
            }
        });
    }

    @Override
    protected void onHumanSensitiveSelected(List<String> list, int position) {
        if (!isAIOT) {
            super.onHumanSensitiveSelected(list, position);
            return;
        }
        // Choosing a sensitivity segment also turns people detection on, because the same XML
        // carries Enable=true.
        showSaveDialog();
        String tempSensitive = people.Senstive;
        people.Senstive = list.get(position);
        people.Enable = true;
        String peopleXml = PutXMLString.getPeopleXml(people);
        new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDeviceInfo.did, 1, peopleXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                setAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                setAIOTFailed();
                people.Senstive = tempSensitive;
                // The segment is restored by looking up the old value in the list; if that value
                // is not in the list, indexOf gives -1.
                slHumanDetectionSensitive.setSegmentIndex(list.indexOf(people.Senstive));
            }
        });
    }

    @Override
    protected void onMoveSensitiveSelected(List<String> list, int position) {
        if (!isAIOT) {
            super.onMoveSensitiveSelected(list, position);
            return;
        }
        // Mirrors the people handler for motion: it sets the sensitivity, forces enable on, and on
        // failure puts back the old string and segment.
        showSaveDialog();
        String tempSensitive = move.senstive;
        move.senstive = list.get(position);
        move.enable = true;
        String alarmMoveXml = PutXMLString.getAlarmMoveXml(move);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDeviceInfo.did, 1, alarmMoveXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                setAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                setAIOTFailed();
                move.senstive = tempSensitive;
                slMotionDetectionSensitive.setSegmentIndex(list.indexOf(move.senstive));
            }
        });
    }

    /**
     * Email and FTP entries are set up only when the server region is outside China and the
     * capability data is already present; otherwise the entries keep their layout defaults.
     */
    protected void initInternationalSetting() {
        if (ErpCustom.isServerNotChina() && cap != null) {
            initEmail();
            initFtp();
        }
    }

    private void initEmail() {
        boolean isShakingHead = "true".equalsIgnoreCase(cap.isShakingHead);
        // Email is offered only if the device has Email and also either reports isShakingHead as
        // "true" in any letter case or supports EmailV2.
        boolean isSupportEmail = cap.Email && (isShakingHead || cap.EmailV2);//IPC显示邮箱设置

        UIUtils.setVisibility(avEmailAlarmSetting, isSupportEmail);

        if (!isSupportEmail) {
            return;
        }

        new CmdEmail(mCmdManager).getEmail(mDeviceInfo.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mEmail = XmlUtils.parseEmail(xml);
                if (mEmail != null && !TextUtils.isEmpty(mEmail.smtpServer) && !TextUtils.isEmpty(mEmail.senderAdd)) {
                    avEmailAlarmSetting.setValue(mEmail.senderAdd);
                } else {
                    String unBind = getText(R.string.not_bind).toString();
                    avEmailAlarmSetting.setValue(unBind);
                }
                return true;
            }
        });
        avEmailAlarmSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device's position in the shared list is passed on, so the config activity
                // works on the same device entry.
                int position = FList.getInstance().getPosition(mDeviceInfo.getDid());
                Intent intent;
                // A bound account opens the unbind flow with request code 18, passing the current
                // config. Otherwise the bind flow opens with request code 17, and both flags are
                // sent as true no matter what the capabilities say.
                if (mEmail != null && !TextUtils.isEmpty(mEmail.smtpServer) && !TextUtils.isEmpty(mEmail.senderAdd)) {
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_email_unbound");
                    intent.putExtra("mEmail", mEmail);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 18);
                } else {
                    intent = new Intent(mActivity, DeviceConfigActivity.class);
                    intent.putExtra("isShakingHead", true);
                    intent.putExtra("isEmailV2", true);
                    intent.putExtra("tag", "tag_email");
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 17);
                }
            }
        });
    }

    private void initFtp() {
        // The row shows only with the FTP capability; the value shown is the device's enable flag,
        // and nothing is set if parsing fails.
        boolean isSupportFTP = cap.FTP;
        UIUtils.setVisibility(avFtpUploadSetting, isSupportFTP);

        if (!isSupportFTP) {
            return;
        }

        new CmdFtp(mCmdManager).getFtp(mDeviceInfo.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                FTP ftp = XmlUtils.parseFTP(xml);
                if (ftp != null) {
                    if (ftp.enable) {
                        avFtpUploadSetting.setValue(getString(R.string.dev_email_enable));
                    } else {
                        avFtpUploadSetting.setValue(getString(R.string.off));
                    }
                }
                return true;
            }
        });
        avFtpUploadSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = FList.getInstance().getPosition(mDeviceInfo.getDid());
                Intent intent;
                intent = new Intent(mActivity, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ftp");
                intent.putExtra("position", position);
                // Request code 19; onActivityResult reads the resulting enable state from the
                // "ftp_enable" extra.
                startActivityForResult(intent, 19);
            }
        });
    }

    private void initVoiceLightSetting() {
        // The entry is skipped only when capabilities are loaded and lack soundLightAlarm, so the
        // entry is shown when cap is still null.
        if (cap != null && !cap.soundLightAlarm) {
            return;
        }
        avVoiceLightSetting.setVisibility(View.VISIBLE);

        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDeviceInfo.getDid());
        aiCapHelper.getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                // Light alarm support needs all three night and light flags at once, and it is
                // computed once per capability load, not per click.
                boolean isSupportLightAlarm = devCap != null &&
                        devCap.LightAlarm &&
                        devCap.IntelligentNight &&
                        devCap.ColorNight;
                avVoiceLightSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // The G3H screen is used only when audio volume is supported and the
                        // control mode is "Count" in any letter case; every other case, including
                        // missing AI capabilities, goes to the general screen. audioAlarmPara
                        // itself is not null-checked.
                        if (aiCap != null &&
                                aiCap.audioAlarm != null &&
                                aiCap.audioAlarm.audioAlarmPara.audioVolume &&
                                aiCap.audioAlarm.audioAlarmType != null &&
                                !TextUtils.isEmpty(aiCap.audioAlarm.audioAlarmType.controlMode) &&
                                "Count".equalsIgnoreCase(aiCap.audioAlarm.audioAlarmType.controlMode)) {
                            intent = new Intent(mActivity, G3HVoiceLightSettingActivity.class);
                        } else {
                            intent = new Intent(mActivity, AIOTVoiceLightSettingActivity.class);
                        }
                        intent.putExtra("did", mDeviceInfo.getDid());
                        intent.putExtra("supportLightAlarm", isSupportLightAlarm);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 is the protection time page: a type of 0 means all day, and the "record" list
        // is passed to onProtectionTimeBack only if present.
        if (data != null && requestCode == 5) {
            int type = data.getIntExtra("type", 0);
            ArrayList<String> record = data.getStringArrayListExtra("record");
            if (record != null) {
                onProtectionTimeBack(type == 0, record);
            }
        } else if (data != null && requestCode == 17) { // 设置邮箱返回
            // A bind result replaces mEmail even if the extra is null, but the row text changes
            // only when an email came back.
            EMAIL email = (EMAIL) data.getSerializableExtra("mEmail");
            mEmail = email;
            if (email != null) {
                avEmailAlarmSetting.setValue(email.senderAdd);
            }
        } else if (data != null && requestCode == 18) { // 解绑邮箱返回
            // An unbind result always shows "not bound", then takes whatever email config the
            // activity returned.
            String unBind = getText(R.string.not_bind).toString();
            avEmailAlarmSetting.setValue(unBind);
            mEmail = (EMAIL) data.getSerializableExtra("mEmail");
        } else if (data != null && requestCode == 19) { // 设置FTP返回
            boolean isBind = data.getBooleanExtra("ftp_enable", false);
            if (isBind) {
                avFtpUploadSetting.setValue(getString(R.string.dev_email_enable));
            } else {
                avFtpUploadSetting.setValue(getString(R.string.off));
            }
        }
    }

    /**
     * Returns a new empty list each time at this level.
     */
    protected ArrayList<String> getProtectionTimeList() {
        return new ArrayList<>();
    }

    /**
     * Receives the protection time result from request code 5; at this level it does nothing.
     */
    protected void onProtectionTimeBack(boolean isAllDay, ArrayList<String> result) {

    }

    protected void toRecordTimePage() {

    }

    /**
     * Only acts once capabilities are loaded. When people detection is off, it hides the
     * sensitivity control that the capabilities select: the seek bar if HumanSensitivity is set,
     * otherwise the segmented control. The overlay switch is hidden only when AIOverlayHuman is
     * set.
     */
    protected void initDetectionSwitch(boolean isEnablePeople, boolean isEnableMotion) {
        if (cap != null) {
            if (!isEnablePeople) {
                if (cap.HumanSensitivity) {
                    UIUtils.setVisibility(sbHumanDetectionSensitive, false);
                } else {
                    UIUtils.setVisibility(slHumanDetectionSensitive, false);
                }
                if (cap.AIOverlayHuman) {
                    UIUtils.setVisibility(swPeopleOverlay, false);
                }
            }
            if (!isEnableMotion) {
                // When motion detection is reported off, the motion sensitivity control follows
                // the switch's current checked state rather than always being hidden.
                UIUtils.setVisibility(slMotionDetectionSensitive, swMotionDetection.isChecked());
            }
        }
    }
}
