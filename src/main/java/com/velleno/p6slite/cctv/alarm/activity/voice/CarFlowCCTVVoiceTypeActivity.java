/*
 * Lets the user pick the voice played for traffic-flow entry or exit events, with the direction
 * chosen by the isEntry extra. initData reads the CarFlowInfo and direction from the Intent,
 * builds at most one option from the AI capability flags, then binds it to the adapter. Picking an
 * option writes it into the enter or leave voice type of mCarFlowInfo and saves the whole object
 * as XML, through NVRTransfer or CmdCarFlow depending on isTransfer. The play button sends a
 * try-listen request over the same two routes, and the custom row opens CCTVVoiceCustomActivity.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

/**
 * 车流量统计声音类型
 */
public class CarFlowCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {

    /**
     * Selects the entry (true) or exit (false) side for every branch in this class; defaults to
     * entry when the extra is absent.
     */
    protected boolean isEntry = true;
    /**
     * Full traffic-flow configuration from the caller; it is changed in place and sent back whole
     * on each save, so its other settings are resent unchanged.
     */
    protected CarFlowInfo mCarFlowInfo;

    /**
     * Options shown in the adapter; it holds at most one entry, added once by initVoiceTypeList.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        // mCarFlowInfo and isEntry must be set before initVoiceTypeList reads them to mark the
        // selected item.
        mCarFlowInfo = (CarFlowInfo) getIntent().getSerializableExtra("obj");
        isEntry = getIntent().getBooleanExtra("isEntry", true);
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    @Override
    protected void onVoiceCustomClick() {
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        if (isEntry) {
            // Entry passes assist 16 and exit passes 17; the remaining extras carry device,
            // channel and route through unchanged.
            intent.putExtra("assist", 16);
        } else {
            intent.putExtra("assist", 17);
        }
        intent.putExtra("channel", mChannel);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean bean) {
        if (bean != null) {
            // Choosing an item saves at once; a null bean is ignored.
            updateData(bean.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean bean) {
        // 语音试听
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        // Type and audio field are set together for one side only, e.g. exit with "ThankYou" sets
        // TryListenType "TrafficStatisticsOut" and TrafficStatisticsOutAudioType "ThankYou".
        if (isEntry) {
            audioAlarmConfig.TryListenType = "TrafficStatisticsIn";
            audioAlarmConfig.TrafficStatisticsInAudioType = bean.param;
        } else {
            audioAlarmConfig.TryListenType = "TrafficStatisticsOut";
            audioAlarmConfig.TrafficStatisticsOutAudioType = bean.param;
        }
        String xml = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);

        // isTransfer chooses the route: NVRTransfer with a path string, or CmdTryListen directly
        // with a channel argument of 1; both report through saveSuccess or saveFailed.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1", xml, new TransferPutCallback(mCmdHandler) {

                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    saveFailed();
                }
            });
        } else {
            new CmdTryListen(mCmdManager).putTryListen(mDid, 1, xml, new CmdSaveCallback() {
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

    /**
     * Shows the custom arrow only when the current direction's capability allows custom audio,
     * sets the title for that direction and binds mAudioList; nothing happens when mDevCap is
     * null.
     */
    private void updateUI() {
        if (mDevCap != null) {
            if (isEntry) {
                if (mAiCap.audioAlarm.audioAlarmType.forTrafficFlowEnter.audioType.custom) {
                    arrowCustom.setVisibility(View.VISIBLE);
                } else {
                    arrowCustom.setVisibility(View.GONE);
                }
                setCommonTitle(getString(R.string.cctv_enter_voice_type));
            } else {
                if (mAiCap.audioAlarm.audioAlarmType.forTrafficFlowLeave.audioType.custom) {
                    arrowCustom.setVisibility(View.VISIBLE);
                } else {
                    arrowCustom.setVisibility(View.GONE);
                }
                setCommonTitle(getString(R.string.cctv_leave_voice_type));
            }

            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String param) {
        // The dialog is opened before sending and closed in each of the four callbacks below, on
        // success and failure alike.
        showCommonDialog();
        if (isEntry) {
            // Only the current direction's field changes; the other side keeps its value in the
            // XML.
            mCarFlowInfo.voiceAlarm.enterVoiceType = param;
        } else {
            mCarFlowInfo.voiceAlarm.leaveVoiceType = param;
        }

        String xml = PutXMLString.getCarFlowXml(mCarFlowInfo);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        } else {
            new CmdCarFlow(mCmdManager).setCarFLowInfo(mDid, xml, new CmdSaveCallback(mCmdHandler){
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
     * Adds "welcome" for entry or "ThankYou" for exit only when the capability chain exists and
     * that flag is true; otherwise the list stays empty. The item starts selected when the stored
     * voice type matches ignoring case, so "Welcome" also marks it.
     */
    private void initVoiceTypeList() {
        if (mAiCap == null || mAiCap.audioAlarm == null || mAiCap.audioAlarm.audioAlarmType == null) {
            return;
        }
        if (isEntry) {
            if (mAiCap.audioAlarm.audioAlarmType.forTrafficFlowEnter == null
                    || mAiCap.audioAlarm.audioAlarmType.forTrafficFlowEnter.audioType == null
                    || !mAiCap.audioAlarm.audioAlarmType.forTrafficFlowEnter.audioType.welcome) {
                return;
            }
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome",
                    mCarFlowInfo.voiceAlarm.enterVoiceType.equalsIgnoreCase("welcome")));
        } else {
            if  (mAiCap.audioAlarm.audioAlarmType.forTrafficFlowLeave == null
                    || mAiCap.audioAlarm.audioAlarmType.forTrafficFlowLeave.audioType == null
                    || !mAiCap.audioAlarm.audioAlarmType.forTrafficFlowLeave.audioType.thankYou) {
                return;
            }
            mAudioList.add(new SelectBean(getString(R.string.ai_thanks), "ThankYou",
                    mCarFlowInfo.voiceAlarm.leaveVoiceType.equalsIgnoreCase("ThankYou")));
        }
    }
}
