/*
 * Lets the user choose, preview and save the voice prompt for a headcount alarm, either over-count
 * or under-count as named by the "type_alarm_voice" extra. initData reads the PersonStatisticsCfg
 * and that type, builds the options through a chain of fallbacks and shows them. Tapping an item
 * writes the choice into the config's VoiceAlarm and pushes the whole config. Tapping play sends a
 * try-listen request. Both requests use NVRTransfer when isTransfer is set and a direct command
 * otherwise, and report through saveSuccess or saveFailed.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.PersonStatisticsCfg;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员统计告警，超人数/少人数
 */
public class PersonStatisticsCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {

    /**
     * Values expected in the "type_alarm_voice" extra. Any other value means no assist is sent,
     * the preview sets no fields, and a save writes no VoiceAlarm field.
     */
    public static final String TYPE_OVER_PERSON = "over_person";
    public static final String TYPE_LESS_PERSON = "less_person";

    /**
     * Comes from the "obj" extra. updateData edits it in place and then serialises all of it.
     */
    protected PersonStatisticsCfg mPersonStatisticsCfg;

    /**
     * Null when the extra is absent; updateData then returns without sending anything.
     */
    private String alarmType;//over_person：超人数 less_person：少人数
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        mPersonStatisticsCfg = (PersonStatisticsCfg) getIntent().getSerializableExtra("obj");
        alarmType = getIntent().getStringExtra("type_alarm_voice");
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    @Override
    protected void onVoiceCustomClick() {
        // The "assist" value follows the alarm type. For an unknown type, no "assist" extra is
        // added, though the screen still opens with request code 1001.
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("isTransfer", isTransfer);
        intent.putExtra("channel", mChannel);
        if (TYPE_OVER_PERSON.equals(alarmType)) {
            intent.putExtra("assist", 24);
        } else if (TYPE_LESS_PERSON.equals(alarmType)) {
            intent.putExtra("assist", 25);
        }
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean selectBean) {
        // Picking an item saves it at once; a null item is ignored.
        if (selectBean != null) {
            updateData(selectBean.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean selectBean) {
        // For an unrecognised alarmType the config keeps neither TryListenType nor an audio type,
        // yet it is still serialised and sent.
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        if (TYPE_OVER_PERSON.equals(alarmType)) {
            // 超人数语音提示
            audioAlarmConfig.TryListenType = "PeopleStatisticsOverNumAudioType";
            audioAlarmConfig.PeopleStatisticsOverNumAudioType = selectBean.param;
        } else if (TYPE_LESS_PERSON.equals(alarmType)) {
            // 少人数语音提示
            audioAlarmConfig.TryListenType = "PeopleStatisticsLessNumAudioType";
            audioAlarmConfig.PeopleStatisticsLessNumAudioType = selectBean.param;
        }
        String data = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);


        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1", data, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // -1001 is shown as a request timeout and dismisses the dialog; other failures
                    // go straight to saveFailed.
                    if (code == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdTryListen(mCmdManager).putTryListen(mDid, 1, data, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                    saveFailed();
                }
            });
        }

    }

    private void updateUI() {
        // The list reaches the adapter only when mDevCap is set. The custom arrow uses the forFace
        // capability's custom flag.
        if (mDevCap != null) {
            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            adapter.setList(mAudioList);
        }
    }


    @Override
    protected void updateData(String param) {
        // The guard returns before showCommonDialog, so a rejected save leaves no dialog open.
        if (mPersonStatisticsCfg == null || mPersonStatisticsCfg.VoiceAlarm == null || alarmType == null) {
            return;
        }
        showCommonDialog();
        if (alarmType.equals(TYPE_OVER_PERSON)) {
            //超人数
            mPersonStatisticsCfg.VoiceAlarm.OverNumAlarmVoiceType = param;
        } else if (alarmType.equals(TYPE_LESS_PERSON)) {
            //少人数
            mPersonStatisticsCfg.VoiceAlarm.LessNumAlarmVoiceType = param;
        }
        // The whole config is sent, including any VoiceAlarm field changed by an earlier save on
        // this screen.
        String data = PutXMLString.putPersonStatisticsCfg(mPersonStatisticsCfg);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PeopleStatisticsUIDesignCfg", data, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    dismissCommonDialog();
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Each callback dismisses the dialog before reporting, matching the transfer path.
            new CmdPersonStatistic(mCmdManager).setPersonStatistic(mDid, mChannel, data, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    /**
     * Tries three sources in order. The first is the headcount capability audio types, guarded by
     * the null-checked chain. If that gives an empty list and mDevCap exists, the second is
     * generateAudioTypeListByDevCap. If the list is still empty, the third is a fixed alarm and
     * dog list. curChose stays "" when the capability chain is incomplete, so none of the default
     * items is selected.
     */
    private void initVoiceTypeList() {
        AiCap aiCap = mAiCap;
        String curChose = "";
        if (aiCap != null && aiCap.audioAlarm != null && aiCap.audioAlarm.audioAlarmType != null &&
                aiCap.audioAlarm.audioAlarmType.forHeadcountStatistic != null && aiCap.audioAlarm.audioAlarmType.forHeadcountStatistic.audioType != null) {
            if (TYPE_OVER_PERSON.equals(alarmType)) {
                // Reads VoiceAlarm without a null check, so this path needs the "obj" extra with
                // VoiceAlarm filled in.
                curChose = mPersonStatisticsCfg.VoiceAlarm.OverNumAlarmVoiceType;
            } else if (TYPE_LESS_PERSON.equals(alarmType)) {
                curChose = mPersonStatisticsCfg.VoiceAlarm.LessNumAlarmVoiceType;
            }
            mAudioList = generateAudioTypeList(aiCap.audioAlarm.audioAlarmType.forHeadcountStatistic.audioType, curChose);
        }
        if (mAudioList.isEmpty() && mDevCap != null) {
            mAudioList = generateAudioTypeListByDevCap(curChose);
        }
        if (mAudioList.isEmpty()) {
            // 默认列表，按当前选中的语音类型标记选中项
            boolean selected = "alarm".equalsIgnoreCase(curChose);
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", selected));
            selected = "dog".equalsIgnoreCase(curChose);
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", selected));
        }

    }


}
