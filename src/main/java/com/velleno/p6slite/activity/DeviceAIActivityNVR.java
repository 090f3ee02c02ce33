/*
 * NVR version of the AI smart-settings screen. Each AI feature (electronic fence, cross border,
 * passenger flow, off duty, fire, push interval) is read as XML from a fixed device path over
 * NVRTransfer. The XML is converted into a model field inherited from DeviceAIActivity, and the
 * matching switch and summary row are updated from it. Saves turn the model back into XML with
 * PutXMLString and send it to the same path through putTransfer, which owns the progress dialog
 * and result toasts. getCap must fill both capability fields before initData runs; otherwise the
 * default view is shown. Area pages are opened for result with the device id, channel and current
 * model.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AIManagerFireAreaActivityNVR;
import com.velleno.p6slite.activity.ai.AIManagerNVRAreaAlarmActivity;
import com.velleno.p6slite.activity.ai.AIManagerOffDutyAreaActivityNVR;
import com.velleno.p6slite.activity.ai.AIManagerPassengerAreaActivityNVR;
import com.velleno.p6slite.cmd.callback.SaveSuccessCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.fragment.regional.aiot.RegionalProtectionFragmentAIOTPage;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.UIUtils;

/**
 * Relies on state set up by DeviceAIActivity, such as mDid, mChannel, mCmdManager, mCmdHandler,
 * the switch views and the model fields that the methods below fill.
 */
public class DeviceAIActivityNVR extends DeviceAIActivity {
    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // Called after super so this title replaces any title the base listeners set.
        setCommonTitle(R.string.ai_smart_setting);
    }

    @Override
    protected void initSwitch() {
        super.initSwitch();
        // mAiCap is dereferenced without a null check, so this must only run after getCap has
        // stored a non-null AiCap.
        if (mAiCap.smartDetect.fireDetect.support) {
            initFire();
        }
        cslArea.setSwitchName(R.string.electric_fence);
        //人员跟踪
        UIUtils.setVisibility(mPeopleTimeArrow, false);
        cslPeopleTrack.collapseExcludeView(R.id.ai_people_track_time);
        //客流统计
        UIUtils.setVisibility(mPassengerTimeArrow, false);
        cslPassenger.collapseExcludeView(R.id.ai_passenger_alarm_time);
        UIUtils.setVisibility(mPassengerWelcomeVoice, false);
        cslPassenger.collapseExcludeView(R.id.ai_passenger_welcome_voice);
        mPassengerWelcomeVoice.setName(getString(R.string.nvr_welcome_voice_setting));
        //离岗检测
        UIUtils.setVisibility(mOffDutyQueryArrow, false);
        cslOffDuty.collapseExcludeView(R.id.ai_off_duty_alarm_query);
    }

    private void initFire() {
        UIUtils.setVisibility(cslFire, true);
        initCollapsibleSwitch(cslFire, false);
        // Current fire settings are loaded before the click listener below can save anything.
        getFireData();
        cslFire.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the fire config has loaded into mFireDetectInfo.
                if (mFireDetectInfo != null) {
                    // The model is set to the opposite of the switch, but the switch only flips in
                    // saveFireDetectData's success callback. For example, an unchecked switch
                    // sends enable=true and turns on only after the device confirms, so a failed
                    // save leaves it unchanged.
                    mFireDetectInfo.enable = !cslFire.isChecked();
                    saveFireDetectData(mFireDetectInfo, true);
                }
            }
        });
    }

    @Override
    protected void getCap() {
        showCommonDialog();
        // Two nested requests: the AI capability is only requested after the device capability
        // arrives, and a failure at either stage dismisses the dialog and shows the default view.
        DeviceCapManager.INSTANCE.getDeviceCapFromNetworkByTransferBackup(mDid, mChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                DeviceCapManager.INSTANCE.getAiCapByTransfer(mDid, mChannel, mCmdManager, mCmdHandler, new AiCapCallback() {
                    @Override
                    public void onSuccess(AiCap aiCap) {
                        // Both fields are assigned before the null check, so a null result still
                        // replaces any earlier capability.
                        mDeviceCap = cap;
                        mAiCap = aiCap;
                        if (mDeviceCap == null || mAiCap == null) {
                            dismissCommonDialog();
                            showDefault();
                            return;
                        }
                        // initData runs only when both capabilities are non-null.
                        dismissCommonDialog();
                        initData();
                    }

                    @Override
                    public void onFailed() {
                        dismissCommonDialog();
                        showDefault();
                    }
                });

            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
                showDefault();
            }
        });

    }

    /**
     * Binds the request to this activity's device id and channel; unlike putTransfer, it shows no
     * dialog, so callers manage their own.
     */
    public void getTransfer(String Path, CmdCallback callback) {
        NVRTransfer.get(mCmdManager, mDid, mChannel, Path, callback);
    }

    /**
     * Shows the dialog, then PUTs the body. On success the optional callback runs first, then the
     * dialog closes and a success toast is shown. On failure the dialog closes and error -1001
     * shows a timeout toast, while any other code shows a generic failure toast.
     */
    private void putTransfer(String Path, String body, SaveSuccessCallback callback) {
        showCommonDialog();
        NVRTransfer.put(mCmdManager, mDid, mChannel, Path, body, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent intent) {
                if (callback != null) callback.onSuccess();
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
                if (errCode == -1001)
                    showToast(R.string.request_timeout);
                else
                    showToast(R.string.ptz_set_failed);
            }
        });
    }


    @Override
    protected void getElectronDence() {
        showCommonDialog();
        // isGetV2 picks between two paths, and setElectronDence makes the same choice, so reads
        // and writes always target the same version.
        String path = isGetV2() ? "/System/ElectronicDenceUIDesignCfgV2" : "/System/ElectronicDenceUIDesignCfg";
        getTransfer(path, new TransferGetCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(String xml, Intent data) {
                dismissCommonDialog();
                // The parsed model is kept for startAreaAlarmActivity and later saves; if parsing
                // yields null, the switch keeps its previous state.
                electronicDenceUIDesignCfgInfo = ModelConverter.convertXml(xml, ElectronicDenceUIDesignCfgInfo.class);
                if (electronicDenceUIDesignCfgInfo != null) {
                    cslArea.setChecked(electronicDenceUIDesignCfgInfo.enable);
                    updateAreaTimeUI();
                }
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
                // Only the timeout code produces a toast; other failures just close the dialog.
                if (errCode == -1001)
                    showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void startAreaAlarmActivity() {
        // Request code 20 marks this page's result. The fence model sent under "Electronic" is
        // null if loading never succeeded.
        Intent intent = new Intent(mContext, AIManagerNVRAreaAlarmActivity.class);
        intent.putExtra("Electronic", electronicDenceUIDesignCfgInfo);
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 20);
    }

    @Override
    protected void setElectronDence(ElectronicDenceUIDesignCfgInfo info, boolean isSwitchChecked) {
        if (info == null) return;
        String xml;
        String path;
        // Serializer and path are chosen together so the V2 body is only sent to the V2 path.
        if (isGetV2()) {
            xml = PutXMLString.putElectronicInfoXMLV2(info);
            path = "/System/ElectronicDenceUIDesignCfgV2";
        } else {
            xml = PutXMLString.putElectronicInfoXML(info);
            path = "/System/ElectronicDenceUIDesignCfg";
        }
        // With isSwitchChecked false the save changes nothing on screen. When true, the switch for
        // this feature is updated through setSwitchChecked only after the device confirms, and the
        // same pattern repeats in the save methods below.
        if (!isSwitchChecked) {
            putTransfer(path, xml, null);
        } else {
            putTransfer(path, xml, new SaveSuccessCallback() {
                @Override
                public void onSuccess() {
                    setSwitchChecked(AiType.AREA);
                }
            });
        }

    }

    @Override
    public void getCrossBorder() {
        // No dialog is shown for this read, and failures show no toast.
        getTransfer("/System/CrossBorderDetectUIDesignInfo", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String xml, Intent data) {
                // Drops anything before the CrossBorderDetectUIDesignCfg tag, keeping the one
                // character before it. For example, with "<a><CrossBorderDetectUIDesignCfg>…" the
                // index is 4 and substring(3) starts at "<CrossBorder…". An index of 0 or -1
                // leaves the XML unchanged.
                int index = xml.indexOf("CrossBorderDetectUIDesignCfg");
                if (index > 0)
                    xml = xml.substring(index - 1);
                mCrossBorder = ModelConverter.convertXml(xml, CrossBounderInfo.class);
                if (mCrossBorder != null) {
                    cslCross.setChecked(mCrossBorder.isEnable());
                    updateCrossTimeUI();
                }
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
            }
        });
    }

    @Override
    public void setCrossBorder(CrossBounderInfo info, boolean isSwitchChecked) {
        if (info == null) return;
        // Uses the NVR-specific cross-border serializer for the PUT body.
        String xml = PutXMLString.putCrossBorderNvrXML(info);
        if (!isSwitchChecked)
            putTransfer("/System/CrossBorderDetectUIDesignInfo", xml, null);
        else
            putTransfer("/System/CrossBorderDetectUIDesignInfo", xml, new SaveSuccessCallback() {
                @Override
                public void onSuccess() {
                    setSwitchChecked(AiType.CROSS);
                }
            });
    }

    @Override
    protected void getPassengerData() {
        // Fills mPassengerFlowInfo, which toPassengerAreaPage forwards and savePassengerFlowData
        // sends back.
        getTransfer("/System/PassengerFlowStatisticsUIDesignCfg", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String xml, Intent data) {
                mPassengerFlowInfo = ModelConverter.convertXml(xml, PassengerFlowInfo.class);
                if (mPassengerFlowInfo != null) {
                    cslPassenger.setChecked(mPassengerFlowInfo.enable);
                    updatePassengerDataUI();
                }
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void toPassengerAreaPage() {
        // Request code 22; the passenger model is sent under "passenger_flow_info" and may be null
        // if loading failed.
        Intent intent = new Intent(mContext, AIManagerPassengerAreaActivityNVR.class);
        intent.putExtra("did", mDid);
        intent.putExtra("passenger_flow_info", mPassengerFlowInfo);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 22);
    }

    @Override
    protected void savePassengerFlowData(PassengerFlowInfo info, boolean isSwitchChecked) {
        if (info == null) return;
        // The body is rebuilt from the given model, not from mPassengerFlowInfo.
        String passengerFlowXml = PutXMLString.getPassengerFlowXml(info, false);
        if (!isSwitchChecked)
            putTransfer("/System/PassengerFlowStatisticsUIDesignCfg", passengerFlowXml, null);
        else
            putTransfer("/System/PassengerFlowStatisticsUIDesignCfg", passengerFlowXml, new SaveSuccessCallback() {
                @Override
                public void onSuccess() {
                    setSwitchChecked(AiType.PASSENGER);
                }
            });
    }

    @Override
    protected void getOffDutyDetectUIDesignCfg() {
        // Fills offDutyDetectUIDesignCfg; a parse result of null leaves the off-duty switch
        // untouched.
        getTransfer("/System/OffDutyDetectUIDesignCfg", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String xml, Intent data) {
                offDutyDetectUIDesignCfg = ModelConverter.convertXml(xml, OffDutyDetectUIDesignCfg.class);
                if (offDutyDetectUIDesignCfg != null) {
                    cslOffDuty.setChecked(offDutyDetectUIDesignCfg.enable);
                    updateOffDutyDetectTimeUI();
                }
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void toOffDutyAreaPage() {
        // Request code 23; the off-duty model is sent under "off_duty_info".
        Intent intent = new Intent(mContext, AIManagerOffDutyAreaActivityNVR.class);
        intent.putExtra("did", mDid);
        intent.putExtra("off_duty_info", offDutyDetectUIDesignCfg);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 23);
    }

    @Override
    protected void putOffDutyDetectUIDesignCfg(OffDutyDetectUIDesignCfg info, boolean isSwitchChecked) {
        if (info == null) return;
        // Serializes the given model for PUT to the same path the read uses.
        String xml = PutXMLString.putOffDutyDetectUIDesignCfg(info);
        if (!isSwitchChecked)
            putTransfer("/System/OffDutyDetectUIDesignCfg", xml, null);
        else
            putTransfer("/System/OffDutyDetectUIDesignCfg", xml, new SaveSuccessCallback() {
                @Override
                public void onSuccess() {
                    setSwitchChecked(AiType.OFF_DUTY);
                }
            });
    }


    @Override
    protected void getFireData() {
        showCommonDialog();
        getTransfer("/System/FireDetectCfgInfo", new TransferGetCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(String xml, Intent data) {
                dismissCommonDialog();
                // Unlike the other readers, fire settings are parsed with EasyGson.fromXml.
                mFireDetectInfo = EasyGson.fromXml(xml, FireDetectInfo.class);
                if (mFireDetectInfo != null) {
                    cslFire.setChecked(mFireDetectInfo.enable);
                    updateFireTimeUi();
                }
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
                if (errCode == -1001)
                    showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    protected void toFireAreaPage() {
        // Request code 24; the fire model is sent under "fire_detect_info".
        Intent intent = new Intent(mContext, AIManagerFireAreaActivityNVR.class);
        intent.putExtra("did", mDid);
        intent.putExtra("fire_detect_info", mFireDetectInfo);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 24);
    }

    @Override
    protected void saveFireDetectData(FireDetectInfo info, boolean isSwitchChecked) {
        if (info == null) return;
        String xml = PutXMLString.getFireDetectXml(info);
        if (!isSwitchChecked) {
            putTransfer("/System/FireDetectCfgInfo", xml, null);
        } else {
            putTransfer("/System/FireDetectCfgInfo", xml, new SaveSuccessCallback() {
                @Override
                public void onSuccess() {
                    // The fire switch is toggled directly rather than through setSwitchChecked,
                    // completing the click flow started in initFire.
                    cslFire.setChecked(!cslFire.isChecked());
                }
            });
        }
    }


    @Override
    public void getAlarmMsgInterval() {
        // The path keeps its %s placeholder exactly as written when passed to NVRTransfer.
        getTransfer("/System/%s/PushEventInterval", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String xml, Intent data) {
                mPushMsgInterval = ModelConverter.convertXml(xml, PushEventInterval.class);
                if (mPushMsgInterval != null) {
                    // The Motion interval is converted to minutes by getIntervalMinute and shown
                    // with the localized "minutes" suffix.
                    int motion = RegionalProtectionFragmentAIOTPage.getIntervalMinute(mPushMsgInterval.Motion);
                    mMsgArrow.setValue(motion + getString(R.string.minutes));
                }
            }

            @Override
            public void onTransferFailed(int errCode) {
                dismissCommonDialog();
            }
        });
    }

    @Override
    public void setAlarmMsgInterval(PushEventInterval pushEventInterval) {
        if (pushEventInterval == null) return;
        String xml = PutXMLString.getPushEventIntervalXml(pushEventInterval);
        // The success callback is empty, so a successful save only closes the dialog and shows the
        // success toast from putTransfer.
        putTransfer("/System/%s/PushEventInterval", xml, new SaveSuccessCallback() {
            @Override
            public void onSuccess() {

            }
        });
    }

}
