/*
 * Drives the alarm-message push-interval row: it reads the feature alarm configurations and the
 * push-interval record held by the shared DataController, shows a minute count or the off text,
 * and lets the user pick a new value from a popup. A pick flows from showMessagePopupWindows
 * through setIntervalByPop into setPushMsgInterval, which rewrites the shared interval record and
 * the feature push flags in place. When push is turned off, or turned back on after being off,
 * setAllDataByInterval sends every loaded feature configuration to the device. Whenever the result
 * is on, setAlarmMsgInterval sends the interval record, and only that request's callbacks act on
 * the outcome. Each request goes through NVRTransfer or a direct command object depending on
 * isTransfer, and methodType picks the path or command variant.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.fragment.regional.aiot.RegionalProtectionFragmentAIOTPage;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;

/**
 * mContext, mDeviceInfo, mCmdManager, mCmdHandler, mDid, mChannel, isTransfer and methodType are
 * used but not declared here, so they come from the base class chain. Every method except
 * getAllData2Interval reads dataController without a null check, so those methods assume it was
 * supplied.
 */
public class MessageController extends BaseController{

    /**
     * Row whose value text shows the current interval or the off text, and whose click opens the
     * selection popup.
     */
    protected ArrowView arrowMessage;
    /**
     * Shared holder of the loaded feature configurations and the push-interval record. This
     * controller edits those objects in place, so other users of the same DataController see the
     * changes before any save has succeeded.
     */
    protected DataController dataController;

    /**
     * The DataController is assigned only after the base constructor returns; getAllData2Interval
     * returns an empty string while it is still null.
     */
    public MessageController(BaseControllerModel baseControllerModel, View view,DataController mdataController) {
        super(baseControllerModel, view);
        dataController = mdataController;
    }

    @Override
    protected void initView() {
        arrowMessage = findViewById(R.id.ai_alarm_msg_interval);
    }

    @Override
    protected void initData() {
        // Shows the interval text, or an empty string until every needed configuration is loaded.
        // The call may also set isIntervalOff as a side effect.
        arrowMessage.setValue(getAllData2Interval());
        arrowMessage.setOnClickListener(v -> showMessagePopupWindows());
    }

    //消息推送选择弹窗
    protected void showMessagePopupWindows() {
        // The current choice is read from the Motion field only, because setPushMsgInterval writes
        // the same value to every category.
        int currentValue = RegionalProtectionFragmentAIOTPage.getIntervalMinute(dataController.mPushMsgInterval.Motion);
        if (dataController.mPushMsgInterval.isIntervalOff) {
            // -1 marks the off state, so only the close entry is checked and none of the minute
            // entries match.
            currentValue = -1;
        }
        List<SelectBean> selectList = new ArrayList<>();
        // Entry order must stay in step with the switch below: indexes 0 to 4 are 2, 4, 10, 20 and
        // 30 minutes, and index 5 is close.
        selectList.add(new SelectBean(2 + mContext.getString(R.string.minutes), 2 == currentValue));
        selectList.add(new SelectBean(4 + mContext.getString(R.string.minutes), 4 == currentValue));
        selectList.add(new SelectBean(10 + mContext.getString(R.string.minutes), 10 == currentValue));
        selectList.add(new SelectBean(20 + mContext.getString(R.string.minutes), 20 == currentValue));
        selectList.add(new SelectBean(30 + mContext.getString(R.string.minutes), 30 == currentValue));
        selectList.add(new SelectBean(mContext.getString(R.string.close_msg_push), currentValue < 0));
        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, arrowMessage);
        popupWindow.setShowDimWindow(true);
        // The popup is dismissed before saving. For example, tapping index 2 calls
        // setIntervalByPop(10), which stores 600 seconds.
        popupWindow.setCallback(i -> {
            popupWindow.dismissPopupWindow();
            switch (i){
                case 0:
                    setIntervalByPop(2);
                    break;
                case 1:
                    setIntervalByPop(4);
                    break;
                case 2:
                    setIntervalByPop(10);
                    break;
                case 3:
                    setIntervalByPop(20);
                    break;
                case 4:
                    setIntervalByPop(30);
                    break;
                // Index 5, and any other index, falls through to -1, which setIntervalByPop treats
                // as off.
                default:
                    setIntervalByPop(-1);
                    break;
            }
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
        popupWindow.setList(true,selectList);
    }

    /**
     * Builds the row text from the shared data. It returns an empty string until the data is
     * loaded, the close text when no feature has push enabled, and otherwise the Motion interval
     * in minutes.
     */
    public String getAllData2Interval() {
        //任意一项没有获取则不设置
        if (dataController == null) return "";
        // A feature the device supports must have its config loaded. An unsupported feature may
        // stay null and is then counted as push disabled below.
        if (dataController.isSupportElectronic() && dataController.mElectronicDenceUIDesignCfgInfo == null) return "";
        if (dataController.isSupportCross() && dataController.mCrossBounderInfo == null) return "";
        if (dataController.isSupportOffDuty() && dataController.mOffDutyDetectUIDesignCfg == null) return "";
        // The motion config is required unless PreviewVersion is 1.
        if (mDeviceInfo.PreviewVersion != 1 && dataController.move == null) return "";
        // The interval record is always required, because the final text and the off flag both use
        // it.
        if (dataController.mPushMsgInterval == null) return "";
        if (dataController.isSupportCarFlow() && dataController.mCarFlowInfo == null) return "";
        if (dataController.isSupportFire() && dataController.mFire == null) return "";

        // Each flag stays false when its config is null, so a missing feature never keeps push on.
        boolean electronic = false;
        boolean cross = false;
        boolean offDuty = false;
        boolean motion = false;
        boolean carFlow = false;
        boolean fire = false;
        if (dataController.mElectronicDenceUIDesignCfgInfo != null) {
            electronic = dataController.mElectronicDenceUIDesignCfgInfo.trigger.push.enable;
        }
        if (dataController.mCrossBounderInfo != null) {
            cross = dataController.mCrossBounderInfo.getTrigger().Push.Enable;
        }
        if (dataController.mOffDutyDetectUIDesignCfg != null) {
            offDuty = dataController.mOffDutyDetectUIDesignCfg.trigger.push.enable;
        }
        if (dataController.move != null) {
            // Motion stores push as a string. Any casing of true counts as enabled; anything else,
            // including null, counts as disabled.
            motion = "true".equalsIgnoreCase(dataController.move.push);
        }
        if (dataController.mCarFlowInfo != null) {
            carFlow = dataController.mCarFlowInfo.Trigger.Push.Enable;
        }
        if (dataController.mFire!= null) {
            fire = dataController.mFire.trigger.push.enable;
        }

        // Push is shown as off only when all six flags are false. For example, if only fire push
        // is enabled, the interval text is still returned.
        if (!electronic && !cross && !offDuty && !motion && !carFlow && !fire) {
            // Sets the off flag on the shared record so that the popup and setIntervalByPop see
            // the off state. This method never clears the flag back to false.
            dataController.mPushMsgInterval.isIntervalOff = true;
            return mContext.getString(R.string.close_msg_push);
        }
        return RegionalProtectionFragmentAIOTPage.getIntervalMinute(dataController.mPushMsgInterval.Motion) + mContext.getString(R.string.minutes);
    }

    /**
     * 根据弹窗选择的数据保存数据
     * @param value 选择的间隔,单位分
     */
    public void setIntervalByPop(int value) {
        // Converts minutes to seconds. The close choice -1 becomes -60, which setPushMsgInterval
        // treats as off because it is not positive.
        int tempSec = value * 60;
        //选择关闭，但是之前已经关闭
        if (value < 0 && dataController.mPushMsgInterval.isIntervalOff) return;
        //选择的不是关闭，且之前不处于关闭状态，且选择的时间和现在生效的时间一样
        if (value > 0 && !dataController.mPushMsgInterval.isIntervalOff && dataController.mPushMsgInterval.Motion == tempSec) {
            // For example, choosing 10 while push is on and Motion is already 600 sends nothing.
            return;
        }
        setPushMsgInterval(tempSec);
    }

    /**
     * Applies a new interval in seconds: a positive value turns push on with that interval, and
     * zero or a negative value turns it off. tempOff keeps the state from before this call so the
     * off-to-on case can be detected after the flag is rewritten.
     */
    public void setPushMsgInterval(int interval) {
        boolean tempOff = dataController.mPushMsgInterval.isIntervalOff;
        if (interval > 0) {
            // The row shows whole minutes; for example, 1200 seconds shows 20 followed by the
            // minutes text.
            arrowMessage.setValue(interval/60 + mContext.getString(R.string.minutes));
            dataController.mPushMsgInterval.isIntervalOff = false;
            // All twelve category intervals get the same value.
            dataController.mPushMsgInterval.Motion = (interval);
            dataController.mPushMsgInterval.People = (interval);
            dataController.mPushMsgInterval.AssistLine = (interval);
            dataController.mPushMsgInterval.AlarmIn = (interval);
            dataController.mPushMsgInterval.Car = (interval);
            dataController.mPushMsgInterval.AreaDetect = (interval);
            dataController.mPushMsgInterval.CrossBorderDetect = (interval);
            dataController.mPushMsgInterval.OffDutyDetect = (interval);
            dataController.mPushMsgInterval.PassgerStatics = (interval);
            dataController.mPushMsgInterval.FireDetect = (interval);
            dataController.mPushMsgInterval.CryScream = (interval);
            dataController.mPushMsgInterval.TrafficStatistics = (interval);
        } else {
            // The category intervals keep their last values; only the flag changes.
            dataController.mPushMsgInterval.isIntervalOff = true;
            arrowMessage.setValue(mContext.getString(R.string.close_msg_push));
        }
        // Turning off disables push on every loaded feature and sends them all. This branch runs
        // whenever the result is off, because this method does not compare against the earlier
        // state itself.
        if (dataController.mPushMsgInterval.isIntervalOff) {
            //关闭智能检测相关的推送
            if (dataController.mElectronicDenceUIDesignCfgInfo != null) {
                dataController.mElectronicDenceUIDesignCfgInfo.trigger.push.enable = false;
            }
            if (dataController.mCrossBounderInfo != null) {
                dataController.mCrossBounderInfo.getTrigger().Push.Enable = false;
            }
            if (dataController.mOffDutyDetectUIDesignCfg != null) {
                dataController.mOffDutyDetectUIDesignCfg.trigger.push.enable = false;
            }
            if (dataController.move != null) {
                dataController.move.push = "false";
            }
            if (dataController.mCarFlowInfo != null) {
                dataController.mCarFlowInfo.Trigger.Push.Enable = false;
            }
            if (dataController.mFire!= null) {
                dataController.mFire.trigger.push.enable = false;
            }
            // The requests are fired without waiting, and their callbacks ignore the results.
            setAllDataByInterval();
        } else if (tempOff) {
            //之前没打开，现在则打开，防止有些能力之前被关闭之后推送未被打开
            if (dataController.mElectronicDenceUIDesignCfgInfo != null) {
                dataController.mElectronicDenceUIDesignCfgInfo.trigger.push.enable = true;
            }
            if (dataController.mCrossBounderInfo != null) {
                dataController.mCrossBounderInfo.getTrigger().Push.Enable = true;
            }
            if (dataController.mOffDutyDetectUIDesignCfg != null) {
                dataController.mOffDutyDetectUIDesignCfg.trigger.push.enable = true;
            }
            if (dataController.move != null) {
                dataController.move.push = "true";
            }
            if (dataController.mCarFlowInfo != null) {
                dataController.mCarFlowInfo.Trigger.Push.Enable = true;
            }
            if (dataController.mFire!= null) {
                dataController.mFire.trigger.push.enable = true;
            }
            // The re-enabled flags are sent here. Switching between two on intervals skips both
            // branches and sends only the interval record.
            setAllDataByInterval();
        }
        // The interval record is sent only when push ends up on. Turning push off changes the
        // feature configs but sends no interval record. showCommonDialog runs before the request
        // starts.
        if (!dataController.mPushMsgInterval.isIntervalOff) {
            showCommonDialog();
            setAlarmMsgInterval();
        }
    }

    /**
     * Sends each loaded feature config to the device as XML, one request per feature, without
     * waiting between them. Null configs are skipped, and every callback is empty, so failures
     * here are not reported.
     */
    protected void setAllDataByInterval() {
        if (dataController.mElectronicDenceUIDesignCfgInfo != null) {
            //智能围栏
            String electronicXml = PutXMLString.putElectronicInfoXML(dataController.mElectronicDenceUIDesignCfgInfo);
            if (isTransfer) {
                String electronicCmd = "/System/ElectronicDenceUIDesignCfg";
                // In transfer mode with methodType 0, fence version 2 switches both the XML and
                // the path to V2. Any other methodType uses the channel-formatted path with V1
                // XML.
                if (methodType == 0) {
                    if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null) {
                        if (dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                            electronicXml = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                            electronicCmd = "/System/ElectronicDenceUIDesignCfgV2";
                        }
                    }
                } else {
                    electronicCmd = "/System/%s/ElectronicDenceUIDesignCfg";
                }
                NVRTransfer.put(mCmdManager, mDid, mChannel, electronicCmd, electronicXml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent cmdData) {
                    }

                    @Override
                    public void onTransferFailed(int resultCode) {
                    }
                });
            } else {
                // In direct mode with methodType 0, version 2 uses the V2 call, passing the
                // channel only when MultiChannelCap is set. Otherwise it uses the call without a
                // channel.
                if (methodType == 0) {
                    CmdSaveCallback callback = new CmdSaveCallback(this.mCmdHandler) {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        }
                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        }
                    };
                    //围栏版本为2时使用V2接口
                    if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null) {
                        if (dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                            String xml = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                            if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap) {
                                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xml, callback);
                            } else {
                                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
                            }
                        } else {
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, electronicXml, callback);
                        }
                    } else {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, electronicXml, callback);
                    }
                } else {
                    // For a non-zero methodType the V2 choice is the same, but the non-V2 fallback
                    // is setElectronicDenceUIDesignCfgV1, which also takes the channel.
                    CmdSaveCallback callback = new CmdSaveCallback(this.mCmdHandler) {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        }
                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        }
                    };
                    //围栏版本为2时使用V2接口
                    if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null && dataController.mAiCap.smartDetect.electronicFence != null) {
                        if (dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                            String xml = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                            if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap) {
                                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xml, callback);
                            } else {
                                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
                            }
                        } else {
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid,mChannel, electronicXml, callback);
                        }
                    } else {
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, electronicXml, callback);
                    }
                }
            }
        }

        if (dataController.mCrossBounderInfo != null) {
            //越界
            String xml = PutXMLString.putCrossBorderNvrXML(dataController.mCrossBounderInfo);
            // The path is used only in transfer mode; methodType 0 drops the %s segment.
            String cmd = "/System/%s/CrossBorderDetectUIDesignInfo";
            if (methodType == 0){
                cmd = "/System/CrossBorderDetectUIDesignInfo";
            }
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, cmd, xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent cmdData) {

                    }

                    @Override
                    public void onTransferFailed(int resultCode) {

                    }
                });
            } else {
                // Direct mode passes the channel in both variants; methodType picks setCrossBorder
                // or setCrossBorderV1.
                if (methodType == 0){
                    new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        }
                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        }
                    });
                } else {
                    new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        }
                    });
                }
            }
        }

        if (dataController.mOffDutyDetectUIDesignCfg != null) {
            //离岗
            String xml = PutXMLString.putOffDutyDetectUIDesignCfg(dataController.mOffDutyDetectUIDesignCfg);
            if (isTransfer) {
                // Off-duty uses the same path and the same command whatever methodType is.
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent cmdData) {

                    }

                    @Override
                    public void onTransferFailed(int resultCode) {

                    }
                });
            } else {
                new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    }
                });
            }
        }

        if (dataController.move != null) {
            //移动侦测
            String xml = PutXMLString.getAlarmMoveXml(dataController.move);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/Pictures/%s/Motion", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent cmdData) {

                    }

                    @Override
                    public void onTransferFailed(int resultCode) {

                    }
                });
            } else {
                new CmdPictureByCallback(mCmdManager).putMotion(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    }
                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    }
                });
            }
        }

        if (dataController.mCarFlowInfo != null) {
            //车流量统计
            String xml = PutXMLString.getCarFlowXml(dataController.mCarFlowInfo);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent cmdData) {
                    }
                    @Override
                    public void onTransferFailed(int resultCode) {
                    }
                });
            } else {
                // The direct car-flow and fire commands take only the device id, not the channel.
                new CmdCarFlow(mCmdManager).setCarFLowInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    }
                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    }
                });
            }
        }

        if (dataController.mFire != null) {
            //火焰检测
            String xml = PutXMLString.getFireDetectXml(dataController.mFire);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent cmdData) {

                    }

                    @Override
                    public void onTransferFailed(int resultCode) {

                    }
                });
            } else {
                new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    }
                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    }
                });
            }
        }

    }

    /**
     * Sends the whole interval record built from the shared object. This is the only request here
     * whose callbacks call saveSuccess, saveFailed or showToast.
     */
    protected void setAlarmMsgInterval(){
        String xml = PutXMLString.getPushEventIntervalXml(dataController.mPushMsgInterval);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/PushEventInterval", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent cmdData) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int resultCode) {
                    // -1001 is handled as a timeout: the request-timeout toast is shown and
                    // saveFailed is not called. Any other code calls saveFailed.
                    if (resultCode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Direct mode has no timeout case; any failure status goes to saveFailed.
            new CmdPushEventInterval(mCmdManager).putPushEventInterval(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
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
    }
}
