/*
 * Configures the sound, light and alarm-output responses that follow an AI detection on an IPC. It
 * reuses the NVR screen from its parent and swaps its device calls for IPC commands. Setup reads
 * the device id, channel and entry type from the intent and starts an AI capability fetch. It then
 * loads the device capability, and only when that arrives does it unpack the entry's detection
 * settings, pick the detection target and request the audio config, audio schedule, light config
 * and alarm-output list, each of which fills its own view group. putTransfer routes a module's
 * settings to the IPC command matching its path string.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOutSchedule;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.SaveSuccessCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmSchedule;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * 设备AI声音、灯光报警联动配置（IPC）
 */
public class AiManagerVoiceLightIPCActivity extends AIManagerVoiceLightNVRActivity {

    /**
     * AI capability from getCap; it stays null until that call succeeds, and putTransfer then
     * falls back to the original fence setter.
     */
    private AiCap mAiCap;

    @Override
    public void setUpListeners() {
        isIpc = true;
        setCommonTitle(R.string.voice_light_setting);
        mDid = getIntent().getStringExtra("did");
        // Channel defaults to 1 when the intent carries none.
        mChannel = getIntent().getIntExtra("channel", 1);
        mJumpType = getIntent().getStringExtra("jumpType");

        // Runs alongside the device capability request below and neither waits for the other, so
        // mAiCap may still be null when the user saves.
        getCap();
        showCommonDialog();
        // Every later load depends on this callback, and the progress dialog shown just above is
        // dismissed only here.
        DeviceCapManager.INSTANCE.getDeviceCapFromNetwork(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                dismissCommonDialog();
                mCap = devCap;
                // With a null capability none of the entry data or settings are loaded.
                if (mCap != null) {
                    lightContainer.setVisibility(mCap.LightAlarm ? View.VISIBLE : View.GONE); // 灯光能力判断
                    // 传入的入口不一致，需差异化处理
                    if ("elect".equalsIgnoreCase(mJumpType)) {
                        mElect = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("obj");
                        mTarget = mElect.detectTarget;
                    } else if ("cross".equalsIgnoreCase(mJumpType)) {
                        mCrossBounder = (CrossBounderInfo) getIntent().getSerializableExtra("obj");
                        mTarget = mCrossBounder.getDetectTarget();
                    } else if ("duty".equalsIgnoreCase(mJumpType)) {
                        mOffDuty = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("obj");
                    } else if ("fire".equalsIgnoreCase(mJumpType)) {
                        mFire = (FireDetectInfo) getIntent().getSerializableExtra("obj");
                        mTarget = "fire";
                    } else if ("track".equalsIgnoreCase(mJumpType)) {
                        mTarget = "people";
                        mPeople = (PEOPLE) getIntent().getSerializableExtra("obj");
                    }
                    initViewsByJumpType();
                    initAudioMap();

                    // The four requests are sent one after another without waiting, and each
                    // callback fills its own section independently.
                    getAudioAlarmConfig();
                    getAudioAlarmSchedule();
                    getLightAlarmConfig();
                    getAIAlarmOutSchedule();
                }
            }
        });

        // Click listeners are attached at once, before any of the data has arrived.
        avAudioContent.setOnClickListener(this);
        avAudioDuration.setOnClickListener(this);
        avAudioTimes.setOnClickListener(this);
        avLightType.setOnClickListener(this);
        avLightDuration.setOnClickListener(this);
        avAlarmOutDuration.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void getCap() {
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        aiCapHelper.getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mAiCap = aiCap;
            }

            // Failure is ignored, leaving mAiCap null.
            @Override
            public void onFailed() {

            }
        });
    }

    //region 声音配置

    @Override
    protected void getAudioAlarmConfig() {
        // Uses the V1 audio-alarm command; the matching write in setAudioAlarmConfig uses V1 as
        // well.
        new CmdAudioAlarmConfig(mCmdManager).getAudioAlarmConfigV1(mDid, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent param) {
                Log.e("dq", "getAudioAlarmConfig ------ " + xml);
                mAudio = ModelConverter.convertXml(xml, AudioAlarmConfig.class);
                if (mAudio != null) {
                    // The audio rows and their divider are made visible only once a config has
                    // parsed.
                    avAudioContent.setVisibility(View.VISIBLE);
                    avAudioDuration.setVisibility(View.VISIBLE);
                    findViewById(R.id.nvr_audio_alarm_time_divide_line).setVisibility(View.VISIBLE);
                    // The sound type comes from a different field per target. A car set to
                    // "custom" is renamed "CarCustom", and fire uses the fire field. Any other
                    // target, including none, uses the people field.
                    if ("car".equals(mTarget)) {
                        audioTypeValueNvr = mAudio.CarAudioType;
                        if ("custom".equals(audioTypeValueNvr)) {
                            audioTypeValueNvr = "CarCustom";
                        }
                    } else if ("fire".equals(mTarget)) {
                        audioTypeValueNvr = mAudio.FireAudioType;
                    } else {
                        audioTypeValueNvr = mAudio.PeopleAudioType;
                    }
                    initViewsByAudio();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                Log.e("dq", "getAudioAlarmConfig ------ onTimeOut");
                super.onTimeOut();
                // A timeout here shows a message, while the schedule, light and alarm-output loads
                // only log theirs.
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void setAudioAlarmConfig() {
        // Builds the XML from mAudio as it stands, so only values already written into that model
        // are sent.
        String xml = PutXMLString.getAudioAlarmConfigXml(mAudio);
        new CmdAudioAlarmConfig(mCmdManager).putAudioAlarmConfigV1(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * 声音计划表
     */
    @Override
    protected void getAudioAlarmSchedule() {
        // Unlike the light and alarm-output requests, this one passes only the device id and no
        // channel.
        new CmdAlarm(mCmdManager).getCmdAlarmSchedule(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent param) {
                Log.e("dq", "------" + xml);
                mAudioSchedule = ModelConverter.convertXml(xml, AlarmSchedule.class);
                if (mAudioSchedule != null) {
                    initViewsByAudioSchedule();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                Log.e("dq", "getAudioAlarmSchedule  ------ timeout");
                super.onTimeOut();
            }
        });
    }

    //endregion

    //region 灯光配置

    @Override
    protected void getLightAlarmConfig() {
        // Light settings are read for the current channel.
        new CmdLightWarning(mCmdManager).getLightWarningByCmdId(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent param) {
                Log.e("dq", "getLightAlarmConfig ---- " + xml);
                mLightWarning = ModelConverter.convertXml(xml, LightWarning.class);
                if (mLightWarning != null) {
                    initViewsByLight();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                Log.e("dq", "getLightAlarmConfig ----onTimeOut");
            }
        });
    }

    @Override
    protected void setLightAlarmConfig() {
        String xml = PutXMLString.getLightWarning(mLightWarning);
        new CmdLightWarning(mCmdManager).putLightWarningByCmdId(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    //endregion

    //region 继电器联动配置

    @Override
    protected void getAIAlarmOutSchedule() {
        new CmdAlarmOutSchedule(mCmdManager).getAIAlarmOut(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent param) {
                Log.e("dq", "getAIAlarmOutSchedule  ----" + xml);
                mAlarmOutInfos = XmlUtils.parseAlarmOutInfoList(xml);
                // An empty list leaves the alarm-output views as they are.
                if (mAlarmOutInfos.size() > 0) {
                    initViewsByAlarmOut();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                Log.e("dq", "getAIAlarmOutSchedule ----onTimeOut");
            }
        });
    }

    @Override
    protected void setAIAlarmOutSchedule() {
        // Writes back the list read in getAIAlarmOutSchedule, including any edits made to its
        // entries.
        String xml = PutXMLString.getAlarmOutList(mAlarmOutInfos);
        new CmdAlarmOutSchedule(mCmdManager).putAIAlarmOut(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    //endregion

    //region 不同模块配置

    // 越界配置
    @Override
    protected void setNvrCrossBorder(SwitchView switchView, CrossBounderInfo crossBounderInfo, boolean isOpen) {
        // Returns without sending any request when no cross-border model is given.
        if (crossBounderInfo == null) {
            return;
        }
        String xml = PutXMLString.putCrossBorderNvrXML(crossBounderInfo);
        // This callback is built without mCmdHandler, unlike the other callbacks here.
        new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // The switch is moved only after the device accepts the change, so a failure or
                // timeout leaves it at its old state.
                switchView.setChecked(isOpen);
                showContentLayoutBySwitchView(switchView, isOpen);
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    // 按命令分发到对应的设置接口
    @Override
    protected void putTransfer(String cmd, String xml, SaveSuccessCallback callback) {
        // One callback serves every command below. On success it runs the caller's callback first
        // and then saveAIOTSuccess, while timeouts and failures close the dialog with a message.
        CmdSaveCallback cb = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if (callback != null) {
                    callback.onSuccess();
                }
                saveAIOTSuccess();
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        };
        showCommonDialog();
        switch (cmd) {
            case "/System/ElectronicDenceUIDesignCfg": // 区域
                // A version 2 fence capability switches to the V2 setter with XML rebuilt from
                // mElect, and the passed xml is not used. Any null in the capability chain,
                // including mAiCap not yet loaded, keeps the original setter.
                if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                    // 设置UI v2的值
                    String xml2 = PutXMLString.putElectronicInfoXMLV2(mElect);
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml2, cb);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xml, cb);
                }
                break;
            case "/System/FireDetectCfgInfo": // 火焰
                new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, cb);
                break;
            case "/System/OffDutyDetectUIDesignCfg":// 离岗
                new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, mChannel, xml, cb);
                break;
            case "/Pictures/%s/PeopleDetect": // 人形检测
                // The HumanSensitivity capability picks the V1 people-detection command; otherwise
                // the plain one is used.
                if (mCap.HumanSensitivity) {
                    new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDid, mChannel, xml, cb);
                } else {
                    new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, mChannel, xml, cb);
                }
                break;
            // An unknown path sends nothing, so the callback is never called.
            default:
                break;
        }
    }

    //endregion
}
