/*
 * Builds the list of sounds a device can play for a face-detection alarm, lets the user preview
 * one, and saves the chosen sound into the face-detection config. initData reads the AiFace from
 * the launching intent, fills mAudioList from capability flags and the current VoiceType, then
 * gives the list to the adapter. Choosing an entry calls updateData, which writes the new
 * VoiceType into mAiFace and sends the whole face config. The play button sends a separate
 * try-listen request. Both requests go through NVRTransfer with the channel when isTransfer is
 * set, and straight to the device by mDid otherwise.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

public class AiFaceCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {
    /**
     * Filled once by initVoiceTypeList and only ever appended to, so each entry appears once per
     * build and the order of the capability checks is the order shown on screen.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();
    /**
     * Comes from the previous screen under the "obj" extra; updateData writes the chosen type into
     * it before sending, so it holds the new selection whether or not the save succeeds.
     */
    protected AiFace mAiFace;
    @Override
    protected void initData() {
        // This must run before initVoiceTypeList, because every entry's checked flag compares
        // against mAiFace.VoiceAlarm.VoiceType; updateUI runs last so the adapter gets the
        // finished list.
        mAiFace= (AiFace) getIntent().getSerializableExtra("obj");
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        // Only delegates, so all click wiring comes from the base screen.
        super.setUpListeners();
    }
    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean bean) {
        // The preview request names the face-capture context in TryListenType and carries the
        // entry's device-side value, so the device knows which sound to play; it is built apart
        // from the saved AiFace.
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        audioAlarmConfig.TryListenType = "FaceCapture";
        audioAlarmConfig.FaceCaptureAudioType = bean.param;
        String request = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);
        if(isTransfer) {
            // The path keeps its %s placeholder as written and is handed unformatted to
            // NVRTransfer.put together with mChannel.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1",
                    request, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent resultIntent) {
                            AiFaceCCTVVoiceTypeActivity.this.saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int status) {
                            // -1001: request timed out
                            if (status == -1001) {
                                AiFaceCCTVVoiceTypeActivity.this.dismissCommonDialog();
                                AiFaceCCTVVoiceTypeActivity.this.showToast(R.string.request_timeout);
                            } else {
                                AiFaceCCTVVoiceTypeActivity.this.saveFailed();
                            }
                        }
                    });
        } else {
            // Without transfer the request goes to the device by mDid alone, and mChannel is not
            // passed.
            new CmdTryListen(mCmdManager).putTryListen(mDid, 1, request,
                    new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                            AiFaceCCTVVoiceTypeActivity.this.saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                            AiFaceCCTVVoiceTypeActivity.this.saveFailed();
                        }
                    });
        }
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean bean) {
        // A null bean is ignored; otherwise its param, the exact string the device expects,
        // becomes the new voice type and is saved at once.
        if(bean != null) {
            updateData(bean.param);
        }
    }

    @Override
    protected void onVoiceCustomClick() {
        // Opens the custom-sound screen with the same device, channel and transfer mode, so a
        // custom sound goes to the same target; 1001 is the request code that identifies the
        // return.
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("isTransfer", isTransfer);
        intent.putExtra("channel", mChannel);
        intent.putExtra("assist", 12);
        startActivityForResult(intent, 1001);
    }

    private void updateUI() {
        // The custom arrow is shown only when the face audio capabilities report custom. The list
        // reaches the adapter only inside this branch, so with no mDevCap the screen shows no
        // entries.
        if(mDevCap != null) {
            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String voiceType) {
        // The dialog opened here is closed in every callback branch before the result is reported.
        showCommonDialog();
        // The whole AiFace is serialized, so the request resends every face setting with only
        // VoiceType changed.
        mAiFace.VoiceAlarm.VoiceType = voiceType;
        String request = PutXMLString.getAiFaceDetectXml(mAiFace);
        if(isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/FaceSnapshotCfg",
                    request, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent resultIntent) {
                            AiFaceCCTVVoiceTypeActivity.this.dismissCommonDialog();
                            AiFaceCCTVVoiceTypeActivity.this.saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int status) {
                            // The dialog is dismissed first, so a timeout toast or the saveFailed
                            // report appears with no dialog left open.
                            AiFaceCCTVVoiceTypeActivity.this.dismissCommonDialog();
                            // -1001: request timed out
                            if (status == -1001) {
                                AiFaceCCTVVoiceTypeActivity.this.showToast(R.string.request_timeout);
                            } else {
                                AiFaceCCTVVoiceTypeActivity.this.saveFailed();
                            }
                        }
                    });
        } else {
            new CmdAi(mCmdManager).putAiFaceDetectCfg(mDid, request,
                    new CmdSaveCallback() {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                            AiFaceCCTVVoiceTypeActivity.this.dismissCommonDialog();
                            AiFaceCCTVVoiceTypeActivity.this.saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                            AiFaceCCTVVoiceTypeActivity.this.dismissCommonDialog();
                            AiFaceCCTVVoiceTypeActivity.this.saveFailed();
                        }
                    });
        }
    }

    /**
     * Each SelectBean holds a label, the value sent as VoiceType, and a checked flag that is true
     * when that value matches the current VoiceType ignoring case. For example, if VoiceType is
     * "Dog" and the dog flag is set, the dog entry is the checked one.
     */
    private void initVoiceTypeList(){
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.alarm){
            mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.dog){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog),"dog",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.warning){
            // The value can differ from the capability name: the warning flag sends "warning
            // area", and the spelling must be kept exactly, since the saved VoiceType is matched
            // against it on the next visit.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning),"warning area",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.monitoring){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring),"monitoring area",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.welcome){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome),"welcome",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
        }

        // These entries follow the same pattern, and their values mix case and spacing, for
        // example "Deep Water Warning" and "MindPersonalBelongings". Only the equalsIgnoreCase
        // comparison tolerates a difference in case.
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.deepWater){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater),"Deep Water Warning",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.privateTerritory){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory),"Private territory",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.dangerZone){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone),"danger zone",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.valuableObjects){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects),"Valuable objects",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.highWarning){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning),"High Warning",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.privateParking){
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking),"Private Parking",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.mindPersonalBelongings){
            mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings),"MindPersonalBelongings",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.catchThief){
            mAudioList.add(new SelectBean(getString(R.string.CatchThief),"CatchThief",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
        }
        if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.help){
            mAudioList.add(new SelectBean(getString(R.string.Help),"Help",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
        }
        // The waste-sorting entries come from string fields of mDevCap rather than from the face
        // audio flags. Each is added only when the field reads "true" in any case, so a null or
        // any other text leaves it out.
        if("true".equalsIgnoreCase(mDevCap.HazardousWaste)){
            mAudioList.add(new SelectBean(getString(R.string.HazardousWaste),"hazardous waste",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
        }
        if("true".equalsIgnoreCase(mDevCap.ResidualWaste)){
            mAudioList.add(new SelectBean(getString(R.string.ResidualWaste),"residual waste",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
        }
        if("true".equalsIgnoreCase(mDevCap.HouseholdFoodWaste)){
            mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste),"household food waste",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
        }
        if("true".equalsIgnoreCase(mDevCap.RecyclableWaste)){
            mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste),"recyclable waste",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
        }
        if("true".equalsIgnoreCase(mDevCap.ClassificationAll)){
            mAudioList.add(new SelectBean(getString(R.string.ClassificationAll),"ClassificationAll",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
        }
        if("true".equalsIgnoreCase(mDevCap.Classification)){
            mAudioList.add(new SelectBean(getString(R.string.Classification), "classification",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
        }
        // Fall back to the default sounds when the device reports none
        if(mAudioList.size() == 0){
            // For example, with no flag set the list holds only alarm and dog, and if the saved
            // VoiceType is "welcome" neither entry is checked; this alarm entry uses the
            // dev_audio_alarm label instead of the audio_alarm label used above.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog),"dog",
                    mAiFace.VoiceAlarm.VoiceType.equalsIgnoreCase("dog")));

        }
    }
}
