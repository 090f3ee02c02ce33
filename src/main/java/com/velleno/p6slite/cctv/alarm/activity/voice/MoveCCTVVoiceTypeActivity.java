/*
 * Shows the motion-detection alarm voices that the device's capability flags allow and marks the
 * one that matches the MOVE config passed in the "obj" extra. It also sends a new choice back to
 * the device. initData reads the config, fills mAudioList from the mDevCap flags and only then
 * calls updateUI, which gives that list to the adapter, so the order of those calls matters.
 * Choosing an item rewrites move.voiceType and sends the whole MOVE as XML. The play action sends
 * a separate try-listen request and does not change the saved config.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

public class MoveCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {
    /**
     * Config received from the caller; its voiceType decides which row starts selected, and
     * updateData overwrites that field on each choice.
     */
    protected MOVE move;
    /**
     * Built once in initData; each bean's selected flag reflects move.voiceType only at build
     * time.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        move = (MOVE) getIntent().getSerializableExtra("obj");
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    @Override
    protected void onVoiceCustomClick() {
        // The custom-voice screen gets the device id and assist value 1, and is started for a
        // result with request code 1001.
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("assist", 1);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean bean) {
        // A null bean is ignored; otherwise its param, the exact device-side string such as
        // "warning area", is what gets saved.
        if (bean != null) {
            updateData(bean.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean bean) {
        // The preview sends TryListenType "Motion" with the chosen param as MotionAudioType, on
        // channel 1. No progress dialog is opened, but the result still goes through saveSuccess
        // or saveFailed.
        AudioAlarmConfig audio = new AudioAlarmConfig();
        audio.TryListenType = "Motion";
        audio.MotionAudioType = bean.param;
        String xmlString = PutXMLString.getAudioAlarmConfigXml(audio);
        new CmdTryListen(mCmdManager).putTryListen(mDid, 1, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                saveFailed();
            }
        });
    }

    private void updateUI() {
        // Nothing happens without capabilities. The custom arrow shows only when
        // AudioAlarmType_Custom equals "true", ignoring case, so a null or any other value hides
        // it.
        if (mDevCap != null) {
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Custom)) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String voiceType) {
        // The dialog opens before the field is changed. Both callbacks close it before reporting,
        // so it never stays open after a reply.
        showCommonDialog();
        // The shared MOVE is changed before the request, so it keeps the new voiceType even when
        // the device rejects the save.
        move.voiceType = voiceType;
        String xmlString = PutXMLString.getAlarmMoveXml(move);
        new CmdPictureByCallback(mCmdManager).putMotion(mDid, 1, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                saveFailed();
            }
        });
    }

    /**
     * Each capability flag that equals "true" (ignoring case) adds one bean, and the order of the
     * checks is the order shown. A bean has a localized label, the param sent to the device, and a
     * selected flag set when move.voiceType matches the param ignoring case. move.voiceType is
     * dereferenced in every check, so it must be non-null. For example, if only Alarm and dog are
     * "true" and voiceType is "DOG", two rows appear and the second is selected.
     */
    private void initVoiceTypeList() {
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Alarm)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm",
                    move.voiceType.equalsIgnoreCase("alarm")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_dog)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                    move.voiceType.equalsIgnoreCase("dog")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_warning)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area",
                    move.voiceType.equalsIgnoreCase("warning area")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_monitoring)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area",
                    move.voiceType.equalsIgnoreCase("monitoring area")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_welcome)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome",
                    move.voiceType.equalsIgnoreCase("welcome")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DeepWater)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning",
                    move.voiceType.equalsIgnoreCase("Deep Water Warning")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateTerritory)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory",
                    move.voiceType.equalsIgnoreCase("Private territory")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DangerZone)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone",
                    move.voiceType.equalsIgnoreCase("danger zone")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_ValuableObjects)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects",
                    move.voiceType.equalsIgnoreCase("Valuable objects")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_HighWarning)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning",
                    move.voiceType.equalsIgnoreCase("High Warning")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateParking)) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking",
                    move.voiceType.equalsIgnoreCase("Private Parking")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_MindPersonalBelongings)) {
            mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings",
                    move.voiceType.equalsIgnoreCase("MindPersonalBelongings")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_CatchThief)) {
            mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief",
                    move.voiceType.equalsIgnoreCase("CatchThief")));
        }
        if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Help)) {
            mAudioList.add(new SelectBean(getString(R.string.Help), "Help",
                    move.voiceType.equalsIgnoreCase("Help")));
        }
        // From here on the flags have no AudioAlarmType_ prefix but are tested the same way.
        if ("true".equalsIgnoreCase(mDevCap.HazardousWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste",
                    move.voiceType.equalsIgnoreCase("hazardous waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.ResidualWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste",
                    move.voiceType.equalsIgnoreCase("residual waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.HouseholdFoodWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste",
                    move.voiceType.equalsIgnoreCase("household food waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.RecyclableWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste",
                    move.voiceType.equalsIgnoreCase("recyclable waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.ClassificationAll)) {
            mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll",
                    move.voiceType.equalsIgnoreCase("ClassificationAll")));
        }
        if ("true".equalsIgnoreCase(mDevCap.Classification)) {
            mAudioList.add(new SelectBean(getString(R.string.Classification), "classification",
                    move.voiceType.equalsIgnoreCase("classification")));
        }
        if (mAudioList.size() == 0) {
            // fall back to the default voice types when the device reports none
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm",
                    move.voiceType.equalsIgnoreCase("alarm")));
            // The fallback still compares against the current voiceType. If that value is, for
            // example, "welcome", neither default row is selected.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                    move.voiceType.equalsIgnoreCase("dog")));
        }
    }
}
