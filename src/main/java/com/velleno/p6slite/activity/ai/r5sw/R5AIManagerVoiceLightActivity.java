/*
 * The R5 voice and light screen reads two things from the device on channel 1: the light warning
 * config and the AI alarm-out schedule. Their rows are filled when the replies arrive. The light
 * section is visible only when both beep alert and light alarm are enabled in the trigger of the
 * current jump type. The alarm-out section and its switch follow the alarm-out enable flag.
 * Changes made in the popups and edit dialogs are written into mLightWarning or into the first
 * AlarmOutInfo and pushed to the device right away. The handle*Result overrides run the same
 * visibility logic again after the base class handles a reloaded config.
 */
package com.velleno.p6slite.activity.ai.r5sw;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AIManagerVoiceLightActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOutSchedule;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.alarmout.AlarmOutInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class R5AIManagerVoiceLightActivity extends AIManagerVoiceLightActivity {
    /**
     * These containers are shown or hidden by showContentByLight and showContentByAlarmOut, and
     * are never edited directly.
     */
    protected LinearLayout layoutLight, layoutAlarmOut;
    protected ArrowView avLightMode, avLightDuration, avAlarmOutDuration;
    protected SwitchView svAlarmOut;
    /**
     * Null until the light warning reply parses, so every handler that uses it checks for null
     * first.
     */
    protected LightWarning mLightWarning;
    /**
     * Filled from the device reply. Only element 0 is ever read or changed, but the whole list is
     * sent back on save.
     */
    protected List<AlarmOutInfo> mAlarmOutInfos;
    /**
     * A sentinel delay value meaning the output stays on. Any other delay holds decimal seconds,
     * such as "30".
     */
    private final static String ALARMOUT_DELEY_KEEP = "keep";

    /**
     * Selects which value showCustomDelay edits and its allowed range: 1 to 60 seconds for light,
     * 1 to 600 seconds for alarm out.
     */
    private static final int DURATION_TYPE_LIGHT = 0;
    private static final int DURATION_TYPE_ALARM = 1;

    @Override
    public void setUpView() {
        super.setUpView();
        layoutLight = findViewById(R.id.ai_light_content);
        layoutAlarmOut = findViewById(R.id.ai_alarm_out_layout);
        avLightMode = findViewById(R.id.ai_light_mode_arrow);
        avLightDuration = findViewById(R.id.ai_light_duration_arrow);
        avAlarmOutDuration = findViewById(R.id.ai_alarm_out_duration);
        svAlarmOut = findViewById(R.id.ai_alarm_out_switch);

        // All three rows go through onClick below, which passes the view to super.onClick before
        // handling these ids.
        avLightMode.setOnClickListener(this);
        avLightDuration.setOnClickListener(this);
        avAlarmOutDuration.setOnClickListener(this);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // The device requests are sent first, and their replies fill the light and alarm rows
        // later. initViewsByJumpType sets visibility right away from the trigger objects already
        // held.
        getData();
        initViewsByJumpType();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_light_ai_r5;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ai_light_mode_arrow:
                showLightModeDialog();
                break;
            case R.id.ai_light_duration_arrow:
                // A light duration click is ignored until the light config has loaded.
                if (mLightWarning != null) {
                    showCustomDelay(DURATION_TYPE_LIGHT, mLightWarning.DelayTime);
                }
                break;
            case R.id.ai_alarm_out_duration:
                showAlarmModeDialog();
                break;
        }
    }

    /**
     * Index 0 maps to "AlwaysOpen" and any other index maps to "Twinkle". The popup is anchored to
     * the duration row. The choice is saved to the device immediately.
     */
    protected void showLightModeDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.always_open), false));
        list.add(new SelectBean(getString(R.string.twinkle), false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, avLightDuration);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                if (mLightWarning != null) {
                    if (pos == 0) {
                        mLightWarning.LightMode = "AlwaysOpen";
                        avLightMode.setValue(getString(R.string.always_open));
                    } else {
                        mLightWarning.LightMode = "Twinkle";
                        avLightMode.setValue(getString(R.string.twinkle));
                    }
                    // A progress dialog is shown before the put request is sent.
                    showCommonDialog(true);
                    setLightAlarmConfig();
                }
            }
        });
        dialog.show();
    }

    /**
     * Index 0 sets the delay to the keep sentinel and saves at once. Index 1 only opens the
     * duration dialog, and the value is saved when that dialog is confirmed.
     */
    protected void showAlarmModeDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.alarm_out_always), false));
        list.add(new SelectBean(getString(R.string.dev_stream_bitrate_cus), false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, avLightDuration);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // Nothing can change until the schedule has loaded with at least one entry.
                if (mAlarmOutInfos == null || mAlarmOutInfos.isEmpty()) {
                    return;
                }

                if (pos == 0) {
                    mAlarmOutInfos.get(0).setDelay(ALARMOUT_DELEY_KEEP);
                    avAlarmOutDuration.setValue(getString(R.string.alarm_out_always));
                    avAlarmOutDuration.setExtra("");
                    showCommonDialog(true);
                    setAIAlarmOutSchedule();
                } else {
                    // The dialog is seeded with the current delay. A delay of "keep" starts it at
                    // 1, and a delay of "45" starts it at 45.
                    if (ALARMOUT_DELEY_KEEP.equals(mAlarmOutInfos.get(0).getDelay())) {
                        showCustomDelay(DURATION_TYPE_ALARM, 1);
                    } else {
                        showCustomDelay(DURATION_TYPE_ALARM, Integer.parseInt(mAlarmOutInfos.get(0).getDelay()));
                    }
                }
            }
        });
        dialog.show();
    }

    private void getData() {
        // One progress dialog covers both requests, and each reply handler dismisses it.
        showCommonDialog();
        getLightAlarmConfig();
        getAIAlarmOutSchedule();
    }

    protected void initViewsByJumpType() {
        boolean enableAlert = false, enableLight = false, enableAlarmOut = false;
        // Jump types are compared here without regard to case. Any other type, such as
        // "passenger", leaves all three flags false, so both sections are hidden and the switch is
        // off.
        if ("elect".equalsIgnoreCase(mJumpType)) {
            enableAlert = mElect.trigger.beepAlert.enable;
            enableLight = mElect.trigger.lightAlarm.enable;
            enableAlarmOut = mElect.trigger.alarmOut.enable;
        } else if ("cross".equalsIgnoreCase(mJumpType)) {
            enableAlert = mCross.getTrigger().BeepAlert.Enable;
            enableLight = mCross.getTrigger().LightAlarm.Enable;
            enableAlarmOut = mCross.getTrigger().AlarmOut.Enable;
        } else if ("duty".equalsIgnoreCase(mJumpType)) {
            enableAlert = mOffDuty.trigger.beepAlert.enable;
            enableLight = mOffDuty.trigger.lightAlarm.enable;
            enableAlarmOut = mOffDuty.trigger.alarmOut.enable;
        } else if ("fire".equalsIgnoreCase(mJumpType)) {
            enableAlert = mFire.trigger.beepAlert.enable;
            enableLight = mFire.trigger.lightAlarm.enable;
            enableAlarmOut = mFire.trigger.alarmOut.enable;
        } else if ("track".equalsIgnoreCase(mJumpType)) {
            enableAlert = mTrack.Trigger.BeepAlert.Enable;
            // The track light flag is a string. Only "true", in any case, counts as enabled.
            enableLight = Boolean.parseBoolean(mTrack.Trigger.LightAlarm.Enable);
            enableAlarmOut = mTrack.Trigger.AlarmOut.Enable;
        }
        // Both flags must be on. For example, beep alert on with light alarm off hides the light
        // section.
        if (enableAlert && enableLight) {//声音报警&爆闪灯
            showContentByLight(true);
        } else {
            showContentByLight(false);
        }

        svAlarmOut.setChecked(enableAlarmOut);
        showContentByAlarmOut(enableAlarmOut);

        initSwitchs();
    }

    private void showContentByLight(boolean isShow) {
        if (isShow) {
            layoutLight.setVisibility(View.VISIBLE);
        } else {
            layoutLight.setVisibility(View.GONE);
        }
    }

    private void showContentByAlarmOut(boolean isShow) {
        if (isShow) {
            layoutAlarmOut.setVisibility(View.VISIBLE);
        } else {
            layoutAlarmOut.setVisibility(View.GONE);
        }
    }

    private void initSwitchs() {
        svAlarmOut.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is taken as a toggle: a checked switch sends enable=false and an
                // unchecked one sends enable=true.
                if (svAlarmOut.isChecked()) {
                    setAlarmBySwitch(false);
                } else {
                    setAlarmBySwitch(true);
                }
            }
        });
    }

    /**
     * The flag is written into the trigger of the matching config object, and the whole object is
     * pushed with the base setter for that type. For "passenger" and for unknown types nothing is
     * sent.
     */
    private void setAlarmBySwitch(boolean enable) {
        if ("elect".equals(mJumpType)) {
            mElect.trigger.alarmOut.enable = enable;
            setElectronDence(mElect);
        } else if ("cross".equals(mJumpType)) {
            mCross.getTrigger().AlarmOut.Enable = enable;
            setCrossBorder(mCross);
        } else if ("duty".equals(mJumpType)) {
            mOffDuty.trigger.alarmOut.enable = enable;
            setOffDutyDetectUIDesignCfg(mOffDuty);
        } else if ("passenger".equals(mJumpType)) {
            // passenger flow has no alarm output setting
        } else if ("fire".equals(mJumpType)) {
            mFire.trigger.alarmOut.enable = enable;
            setFireData(mFire);
        } else if ("track".equals(mJumpType)) {
            mTrack.Trigger.AlarmOut.Enable = enable;
            setIntelligentTrack(mTrack);
        }
    }

    private void initViewsByLight() {
        // Any mode other than "Twinkle", in any case, including null, is shown as always open.
        if ("Twinkle".equalsIgnoreCase(mLightWarning.LightMode)) {
            avLightMode.setValue(getString(R.string.twinkle));
        } else {
            avLightMode.setValue(getString(R.string.always_open));
        }
        avLightDuration.setValue(mLightWarning.DelayTime + "s");
    }

    protected void initViewsByAlarmOut() {
        // Only the first entry is shown. "keep" shows the always-on label with no range hint, and
        // "30" is shown as "30s".
        String delay = mAlarmOutInfos.get(0).getDelay();
        if (delay.equals(ALARMOUT_DELEY_KEEP)) {
            avAlarmOutDuration.setValue(getString(R.string.alarm_out_always));
            avAlarmOutDuration.setExtra("");
        } else {
            avAlarmOutDuration.setValue(delay + "s");
        }
    }

    protected void getLightAlarmConfig() {
        new CmdLightWarning(mCmdManager).getLightWarningByCmdId(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultXml, Intent data) {
                dismissCommonDialog();
                Log.e("dq", "getLightAlarmConfig ---- " + resultXml);
                // If conversion gives null, the rows keep whatever they showed before.
                mLightWarning = ModelConverter.convertXml(resultXml, LightWarning.class);
                if (mLightWarning != null) {
                    initViewsByLight();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                Log.e("dq", "getLightAlarmConfig ----" + "onTimeOut");
            }
        });
    }

    protected void setLightAlarmConfig() {
        // The current mLightWarning is serialized and put to channel 1. On success saveAIOTSuccess
        // runs.
        String xml = PutXMLString.getLightWarning(mLightWarning);
        new CmdLightWarning(mCmdManager).putLightWarningByCmdId(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                saveAIOTSuccess();
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    protected void getAIAlarmOutSchedule() {
        new CmdAlarmOutSchedule(mCmdManager).getAIAlarmOut(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultXml, Intent data) {
                dismissCommonDialog();
                Log.e("dq", "getAIAlarmOutSchedule  ----" + resultXml);
                // The rows are filled only when the reply holds at least one alarm-out entry.
                mAlarmOutInfos = XmlUtils.parseAlarmOutInfoList(resultXml);
                if (mAlarmOutInfos.size() > 0) {
                    initViewsByAlarmOut();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                Log.e("dq", "getAIAlarmOutSchedule ----" + "onTimeOut");
            }
        });
    }

    protected void setAIAlarmOutSchedule() {
        // The full list is serialized and sent, including entries this screen never edits.
        String xml = PutXMLString.getAlarmOutList(mAlarmOutInfos);
        new CmdAlarmOutSchedule(mCmdManager).putAIAlarmOut(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                saveAIOTSuccess();
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * After the base class handles a fence reply, the section visibility and the switch are
     * refreshed from its trigger using the same rule as initViewsByJumpType. The handlers below do
     * the same for cross, off-duty, fire and track.
     */
    @Override
    protected void handleElectronDenceResult() {
        super.handleElectronDenceResult();
        boolean enableAlarmOut = mElect.trigger.alarmOut.enable;
        boolean enableAlert = mElect.trigger.beepAlert.enable;
        boolean enableLight = mElect.trigger.lightAlarm.enable;
        if (enableAlert && enableLight) {//声音报警&爆闪灯
            showContentByLight(true);
        } else {
            showContentByLight(false);
        }
        svAlarmOut.setChecked(enableAlarmOut);
        showContentByAlarmOut(enableAlarmOut);
    }

    @Override
    protected void handleCrossBorderResult() {
        super.handleCrossBorderResult();
        boolean enableAlarmOut = mCross.getTrigger().AlarmOut.Enable;
        boolean enableAlert = mCross.getTrigger().BeepAlert.Enable;
        boolean enableLight = mCross.getTrigger().LightAlarm.Enable;
        if (enableAlert && enableLight) {//声音报警&爆闪灯
            showContentByLight(true);
        } else {
            showContentByLight(false);
        }
        svAlarmOut.setChecked(enableAlarmOut);
        showContentByAlarmOut(enableAlarmOut);
    }

    @Override
    protected void handleOffDutyDetectUIDesignCfgResult() {
        super.handleOffDutyDetectUIDesignCfgResult();
        boolean enableAlarmOut = mOffDuty.trigger.alarmOut.enable;
        boolean enableAlert = mOffDuty.trigger.beepAlert.enable;
        boolean enableLight = mOffDuty.trigger.lightAlarm.enable;
        if (enableAlert && enableLight) {//声音报警&爆闪灯
            showContentByLight(true);
        } else {
            showContentByLight(false);
        }
        svAlarmOut.setChecked(enableAlarmOut);
        showContentByAlarmOut(enableAlarmOut);
    }

    @Override
    protected void handleFireDataResult() {
        super.handleFireDataResult();
        boolean enableAlarmOut = mFire.trigger.alarmOut.enable;
        boolean enableAlert = mFire.trigger.beepAlert.enable;
        boolean enableLight = mFire.trigger.lightAlarm.enable;
        if (enableAlert && enableLight) {//声音报警&爆闪灯
            showContentByLight(true);
        } else {
            showContentByLight(false);
        }
        svAlarmOut.setChecked(enableAlarmOut);
        showContentByAlarmOut(enableAlarmOut);
    }

    @Override
    protected void handleIntelligentTrackResult() {
        super.handleIntelligentTrackResult();
        boolean enableAlarmOut = mTrack.Trigger.AlarmOut.Enable;
        boolean enableAlert = mTrack.Trigger.BeepAlert.Enable;
        // As in initViewsByJumpType, the track light flag is parsed from a string.
        boolean enableLight = Boolean.parseBoolean(mTrack.Trigger.LightAlarm.Enable);
        if (enableAlert && enableLight) {//声音报警&爆闪灯
            showContentByLight(true);
        } else {
            showContentByLight(false);
        }
        svAlarmOut.setChecked(enableAlarmOut);
        showContentByAlarmOut(enableAlarmOut);
    }

    /**
     * One dialog serves both durations. The builder sets the light title and tips, and the alarm
     * ones replace them after show(). A valid value updates the model and the row and is pushed at
     * once. An alarm value of 120 becomes delay "120", the row reads "120s", and the extra reads
     * "(1~600s)".
     */
    private void showCustomDelay(int durationType, int duration) {
        BottomEditDialog dialog = new BottomEditDialog(this);
        dialog.setTitle(getString(R.string.nvr_light_alarm_time))
                .setTips(getString(R.string.nvr_alarm_out_dialog_duration1))
                .setEditText(duration + "").setEditHint("")
                .setCallback(new BottomEditDialog.OnBottomEditDialogCallback() {
                    @Override
                    public void onEditTextCallback(BottomEditDialog dialog, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            int value = Integer.parseInt(msg);
                            if (DURATION_TYPE_ALARM == durationType) {
                                // An alarm value outside 1 to 600 only shows a toast. The early
                                // return keeps the dialog open and skips the progress dialog.
                                if (value >= 1 && value <= 600) {
                                    if (mAlarmOutInfos != null) {
                                        mAlarmOutInfos.get(0).setDelay(value + "");
                                        avAlarmOutDuration.setValue(value + "s");
                                        avAlarmOutDuration.setExtra("(1~600s)");
                                        setAIAlarmOutSchedule();
                                    }
                                } else {
                                    ToastUtil.showToast(mContext, getString(R.string.nvr_data_error));
                                    return;
                                }
                            } else {
                                // The light range is tighter, 1 to 60 seconds. A value such as 90
                                // shows the error toast and the dialog stays open.
                                if (value >= 1 && value <= 60) {
                                    if (mLightWarning != null) {
                                        mLightWarning.DelayTime = value;
                                        avLightDuration.setValue(value + "s");
                                        setLightAlarmConfig();
                                    }
                                } else {
                                    ToastUtil.showToast(mContext, getString(R.string.nvr_data_error));
                                    return;
                                }
                            }
                            // This runs only for an in-range value; both out-of-range branches
                            // return before it.
                            showCommonDialog(true);
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
        // For alarm durations the texts are swapped after show(), over the light title and tips
        // set in the builder chain.
        if (DURATION_TYPE_ALARM == durationType) {
            dialog.setTitle(getString(R.string.nvr_audio_alarm_out_time));
            dialog.setTips(getString(R.string.nvr_alarm_out_dialog_duration2));
        }
    }
}
