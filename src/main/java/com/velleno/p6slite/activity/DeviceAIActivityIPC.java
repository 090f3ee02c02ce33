/*
 * Specializes the inherited AI settings screen for a single camera. setUpListeners sets isIPC
 * before the parent wires its listeners, then hides controls this device mode does not use. Each
 * AI feature (electronic fence, cross-border, people tracking, passenger flow, off-duty, fire,
 * push interval) follows the same loop: a get method sends a device command, parses the XML reply
 * into an inherited model field, and mirrors its enable flag onto the matching collapsible switch.
 * The save methods then serialize a model with PutXMLString and send it back. Detail pages receive
 * the current model as an intent extra, and the shared loading dialog and toasts report progress.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AIManagerFireAreaActivityIPC;
import com.velleno.p6slite.activity.ai.AIManagerFireAreaActivityNVR;
import com.velleno.p6slite.activity.ai.AIManagerIPCAreaAlarmActivity;
import com.velleno.p6slite.activity.ai.AIManagerOffDutyAreaActivityIPC;
import com.velleno.p6slite.activity.ai.AIManagerOffDutyAreaActivityNVR;
import com.velleno.p6slite.activity.ai.AIManagerPassengerAreaActivityIPC;
import com.velleno.p6slite.activity.ai.AIManagerPassengerAreaActivityNVR;
import com.velleno.p6slite.activity.ai.AIManagerTimingActivity;
import com.velleno.p6slite.activity.ai.AIManagerVoiceLightNVRActivity;
import com.velleno.p6slite.activity.ai.AiManagerVoiceLightIPCActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.fragment.regional.aiot.RegionalProtectionFragmentAIOTPage;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * All state used here is inherited from DeviceAIActivityNVR (models, switches, mDid, mChannel,
 * capability objects), so these overrides only change which commands, XML formats and pages are
 * used.
 */
public class DeviceAIActivityIPC extends DeviceAIActivityNVR {
    @Override
    public void setUpListeners() {
        // Must be set before super.setUpListeners() so the parent's listener wiring already sees
        // IPC mode; the isIPC checks in the area-page methods below then pick the IPC activity
        // classes.
        isIPC = true;
        super.setUpListeners();
        // The message-interval row is hidden here, although getAlarmMsgInterval still writes its
        // value.
        mMsgArrow.setVisibility(View.GONE);
        // The out-time row opens the timing page with the cross-border model and crossType.
        // Request code 2000 is also sent as the "tag" extra so the page can report which caller it
        // serves; isGone is set to true.
        mOutTimeArrow.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, AIManagerTimingActivity.class);
            intent.putExtra("channel", mChannel);
            intent.putExtra("did", mDid);
            intent.putExtra("jumpType", "aiTiming");
            intent.putExtra("mCrossBorder", mCrossBorder);
            intent.putExtra("type", crossType);
            intent.putExtra("tag", 2000);
            intent.putExtra("isGone", true);
            startActivityForResult(intent, 2000);
        });
    }

    @Override
    protected void updatePeopleUI() {
        // The parent builds the people section first, and this override then hides the rows the
        // camera does not offer.
        super.updatePeopleUI();
        mPeopleSensitiveArrow.setVisibility(View.GONE);
        mPeopleNursingArrow.setVisibility(View.GONE);
        mPeopleTimeArrow.setVisibility(View.GONE);
        mPeopleCorrectionArrow.setVisibility(View.GONE);
        mTrackLightArrow.setVisibility(View.GONE);
        // Clearing the listener on the people-track switch means toggling it no longer runs the
        // handler the parent attached to it.
        SwitchView mView = cslPeopleTrack.findViewById(R.id.collapsible_switch_layout_switch_view);
        mView.setOnCheckedChangeListener(null);
    }

    @Override
    protected boolean isSupportPeopleTrack() {
        // Support comes from the device info combined with the AI capability, not from the
        // capability alone.
        return DeviceUtils.ipcShowObjectTracking(info, mAiCap);
    }

    @Override
    protected void getCap() {
        // The loading dialog stays up until the capability request completes.
        showCommonDialog();
        new AiCapHelper(mCmdManager, mCmdHandler, mDid).getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mDeviceCap = devCap;
                mAiCap = aiCap;
                // initData runs only when both the device capability and the AI capability were
                // returned; a partial answer returns early.
                if (mDeviceCap == null || mAiCap == null) {
                    return;
                }
                dismissCommonDialog();
                initData();
            }

            @Override
            public void onFailed() {
                // On failure the screen falls back to its default state instead of loading feature
                // data.
                dismissCommonDialog();
                showDefault();
            }
        });
    }

    @Override
    protected void getElectronDence() {
        showCommonDialog();
        CmdSerialCallback mCallback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                dismissCommonDialog();
                electronicDenceUIDesignCfgInfo = ModelConverter.convertXml(result, ElectronicDenceUIDesignCfgInfo.class);
                // A null parse leaves the switch and time row as they were.
                if (electronicDenceUIDesignCfgInfo != null) {
                    cslArea.setChecked(electronicDenceUIDesignCfgInfo.enable);
                    updateAreaTimeUI();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        };

        // isGetV2 decides which read command is used; both share the same callback and model type,
        // so only the request differs.
        if (isGetV2()) {
            new CmdElectronicDenceUIDesignCfg(mCmdManager).getElectronicDenceUIDesignCfgV2(mDid, mCallback);
        } else {
            new CmdElectronicDenceUIDesignCfg(mCmdManager).getElectronicDenceUIDesignCfg(mDid, mCallback);
        }
    }

    @Override
    protected void startAreaAlarmActivity() {
        Intent intent = new Intent(mContext, AIManagerIPCAreaAlarmActivity.class);
        intent.putExtra("Electronic", electronicDenceUIDesignCfgInfo);
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 20);
    }

    @Override
    protected void setElectronDence(ElectronicDenceUIDesignCfgInfo elect, boolean clickSwitch) {
        // A null model is ignored without sending anything or touching the dialog.
        if (elect == null) {
            return;
        }
        CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                // clickSwitch marks a save triggered by the switch itself; only then is the switch
                // state changed, and only after the device confirmed the save.
                if (clickSwitch) {
                    setSwitchChecked(DeviceAIActivity.AiType.AREA);
                }
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                super.onSaveFailure(info, intent);
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        };

        // The write format is chosen from the fence capability version: only version 2 uses the
        // new XML and command. Each null check falls back to the legacy format when a capability
        // section is missing.
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
            // 新接口
            String xml = PutXMLString.putElectronicInfoXMLV2(elect);
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
        } else {
            // 旧接口
            String xml = PutXMLString.putElectronicInfoXML(elect);
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xml, callback);
        }
    }

    @Override
    public void getCrossBorder() {
        new CmdCrossBorderDetect(mCmdManager).getCrossBorder(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                // The reply is trimmed to start at the config element. Example: for "<?xml
                // …?><CrossBorderDetectUIDesignCfg>…", index points at the 'C', and index - 1
                // keeps the '<' so the XML stays well formed.
                int index = result.indexOf("CrossBorderDetectUIDesignCfg");
                // When the element name is missing (index -1) or sits at position 0, the whole
                // reply is parsed unchanged.
                String desc = index > 0 ? result.substring(index - 1) : result;
                mCrossBorder = ModelConverter.convertXml(desc, CrossBounderInfo.class);
                if (mCrossBorder != null) {
                    cslCross.setChecked(mCrossBorder.isEnable());
                    updateCrossTimeUI();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    @Override
    public void setCrossBorder(CrossBounderInfo mCrossBorder, boolean clickSwitch) {
        if (mCrossBorder == null) {
            return;
        }
        // Cross-border settings are serialized with the same builder the NVR screen uses, and both
        // get and set are addressed by mChannel as well as mDid.
        String result = PutXMLString.putCrossBorderNvrXML(mCrossBorder);
        new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, result, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                if (clickSwitch) {
                    setSwitchChecked(DeviceAIActivity.AiType.CROSS);
                }
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                super.onSaveFailure(info, intent);
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void setIntelligentTrack(IntelligentTrackInfo intelligentTrackInfo, boolean clickSwitch) {
        if (intelligentTrackInfo == null) {
            return;
        }
        // People tracking is saved per device only; no channel is passed to the command.
        String xml = PutXMLString.putIntelligentTrackXML(intelligentTrackInfo);
        new CmdIntelligentTrack(mCmdManager).setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                if (clickSwitch) {
                    // A confirmed save from the switch updates the PEOPLE switch through the
                    // shared setSwitchChecked helper.
                    setSwitchChecked(DeviceAIActivity.AiType.PEOPLE);
                }
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void getPassengerData() {
        // Passenger-flow config is read per device; the parsed model is kept in mPassengerFlowInfo
        // for the area and voice pages.
        new CmdPassengerFlowStatistics(mCmdManager).getPassengerFlowStatisticsUIDesignCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mPassengerFlowInfo = ModelConverter.convertXml(result, PassengerFlowInfo.class);
                if (mPassengerFlowInfo != null) {
                    cslPassenger.setChecked(mPassengerFlowInfo.enable);
                    updatePassengerDataUI();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void toPassengerAreaPage() {
        Intent mIntent;
        // With isIPC set in setUpListeners, the IPC passenger-area page is opened; the model and
        // channel travel as extras under request code 22.
        if (isIPC) {
            mIntent = new Intent(mContext, AIManagerPassengerAreaActivityIPC.class);
        } else {
            mIntent = new Intent(mContext, AIManagerPassengerAreaActivityNVR.class);
        }
        mIntent.putExtra("did", mDid);
        mIntent.putExtra("passenger_flow_info", mPassengerFlowInfo);
        mIntent.putExtra("channel", mChannel);
        startActivityForResult(mIntent, 22);
    }

    @Override
    protected void savePassengerFlowData(PassengerFlowInfo mPassengerFlowInfo, boolean clickSwitch) {
        if (mPassengerFlowInfo == null) {
            return;
        }
        // The model is serialized by PutXMLString.getPassengerFlowXml with its second argument set
        // to false before being sent.
        String result = PutXMLString.getPassengerFlowXml(mPassengerFlowInfo, false);
        new CmdPassengerFlowStatistics(mCmdManager).setPassengerFlowStatisticsUIDesignCfg(mDid, result, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                if (clickSwitch) {
                    setSwitchChecked(DeviceAIActivity.AiType.PASSENGER);
                }
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                super.onSaveFailure(info, intent);
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void initInternationalSetting() {
    }

    @Override
    protected void getOffDutyDetectUIDesignCfg() {
        // Off-duty config is read per device and channel; the parsed model is kept in
        // offDutyDetectUIDesignCfg.
        new CmdOffDutyDetectUIDesignCfg(mCmdManager).getOffDutyDetectUIDesignCfg(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String result, Intent intent) {
                offDutyDetectUIDesignCfg = ModelConverter.convertXml(result, OffDutyDetectUIDesignCfg.class);
                if (offDutyDetectUIDesignCfg != null) {
                    cslOffDuty.setChecked(offDutyDetectUIDesignCfg.enable);
                    updateOffDutyDetectTimeUI();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void toOffDutyAreaPage() {
        Intent intent;
        // Picks the IPC off-duty page and passes the current model under "off_duty_info" with
        // request code 23.
        if (isIPC) {
            intent = new Intent(mContext, AIManagerOffDutyAreaActivityIPC.class);
        } else {
            intent = new Intent(mContext, AIManagerOffDutyAreaActivityNVR.class);
        }
        intent.putExtra("did", mDid);
        intent.putExtra("off_duty_info", offDutyDetectUIDesignCfg);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 23);
    }

    @Override
    protected void putOffDutyDetectUIDesignCfg(OffDutyDetectUIDesignCfg obj, boolean clickSwitch) {
        if (obj == null) {
            return;
        }
        // The edited model is serialized and written to the same device and channel it was read
        // from.
        String result = PutXMLString.putOffDutyDetectUIDesignCfg(obj);
        new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, mChannel, result, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                if (clickSwitch) {
                    setSwitchChecked(DeviceAIActivity.AiType.OFF_DUTY);
                }
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                super.onSaveFailure(info, intent);
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void getFireData() {
        // Unlike the other feature reads, the fire read shows the loading dialog itself and shows
        // a timeout toast.
        showCommonDialog();
        new CmdFireDetectCfgInfo(mCmdManager).getFireDetectCfgInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                dismissCommonDialog();
                // Fire config is parsed with EasyGson.fromXml instead of ModelConverter, unlike
                // the other features here.
                mFireDetectInfo = EasyGson.fromXml(result, FireDetectInfo.class);
                if (mFireDetectInfo != null) {
                    cslFire.setChecked(mFireDetectInfo.enable);
                    updateFireTimeUi();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void toFireAreaPage() {
        Intent mIntent;
        // Picks the IPC fire-area page and passes the model under "fire_detect_info" with request
        // code 24.
        if (isIPC) {
            mIntent = new Intent(mContext, AIManagerFireAreaActivityIPC.class);
        } else {
            mIntent = new Intent(mContext, AIManagerFireAreaActivityNVR.class);
        }
        mIntent.putExtra("did", mDid);
        mIntent.putExtra("fire_detect_info", mFireDetectInfo);
        mIntent.putExtra("channel", mChannel);
        startActivityForResult(mIntent, 24);
    }

    @Override
    protected void saveFireDetectData(FireDetectInfo mFireDetectInfo, boolean clickSwitch) {
        if (mFireDetectInfo == null) {
            return;
        }
        String result = PutXMLString.getFireDetectXml(mFireDetectInfo);
        new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, result, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                if (clickSwitch) {
                    // Fire saves invert the switch directly instead of going through
                    // setSwitchChecked; the inversion assumes the switch still shows the state
                    // from before the click.
                    cslFire.setChecked(!cslFire.isChecked());
                }
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                super.onSaveFailure(info, intent);
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }


    @Override
    public void getAlarmMsgInterval() {
        // Push interval is read per device and channel.
        new CmdPushEventInterval(mCmdManager).getPushEventInterval(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mPushMsgInterval = ModelConverter.convertXml(result, PushEventInterval.class);
                if (mPushMsgInterval != null) {
                    // Only the Motion interval is shown; getIntervalMinute converts it to minutes,
                    // and the localized minutes suffix is appended.
                    int minute = RegionalProtectionFragmentAIOTPage.getIntervalMinute(mPushMsgInterval.Motion);
                    mMsgArrow.setValue(minute + getString(R.string.minutes));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    @Override
    public void setAlarmMsgInterval(PushEventInterval obj) {
        if (obj == null) {
            return;
        }
        String result = PutXMLString.getPushEventIntervalXml(obj);
        new CmdPushEventInterval(mCmdManager).putPushEventInterval(mDid, mChannel, result, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                // Success only shows a toast; no switch or dialog is changed by this save.
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                super.onSaveFailure(info, intent);
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void startVoiceLightActivity(DeviceInfo info, String type) {
        Intent mIntent;
        // A device with more than one channel opens the NVR voice-light page; one channel or fewer
        // opens the IPC page.
        if (info.getChannelSize() > 1) {
            // NVR
            mIntent = new Intent(mContext, AIManagerVoiceLightNVRActivity.class);
        } else {
            mIntent = new Intent(mContext, AiManagerVoiceLightIPCActivity.class);

            // Only the IPC page receives the tracking model for type "track"; on the NVR branch a
            // "track" request carries no "obj" extra.
            if ("track".equals(type)) {
                // 跟踪
                mIntent.putExtra("obj", intelligentTrackInfo);
            }
        }

        mIntent.putExtra("did", mDid);
        mIntent.putExtra("channel", mChannel);
        mIntent.putExtra("jumpType", type);
        // amr is used only when the full capability path exists and reports amr support; any
        // missing section falls back to g711u.
        if (mAiCap != null && mAiCap.audioAlarm != null && mAiCap.audioAlarm.audioAlarmAudioFormat != null
                && mAiCap.audioAlarm.audioAlarmAudioFormat.amr) {
            mIntent.putExtra("audio_format", "amr");
        } else {
            mIntent.putExtra("audio_format", "g711u");
        }

        // The type string selects which feature model is passed as "obj"; a type not listed here
        // adds no model, apart from the IPC "track" case above.
        if ("elect".equals(type)) {
            mIntent.putExtra("obj", electronicDenceUIDesignCfgInfo);
        } else if ("cross".equals(type)) {
            mIntent.putExtra("obj", mCrossBorder);
        } else if ("duty".equals(type)) {
            mIntent.putExtra("obj", offDutyDetectUIDesignCfg);// 离岗检测
        } else if ("passenger".equals(type)) {
            mIntent.putExtra("obj", mPassengerFlowInfo);// 客流统计
        } else if ("fire".equals(type)) {
            mIntent.putExtra("obj", mFireDetectInfo);// 火点检测
        }

        // Request code 25 separates this page's result from the area pages (20, 22, 23, 24) and
        // the timing page (2000).
        startActivityForResult(mIntent, 25);
    }
}
