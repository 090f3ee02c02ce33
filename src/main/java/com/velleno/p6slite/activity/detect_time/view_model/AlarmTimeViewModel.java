/*
 * Reads and writes the alarm and schedule settings of a device for many detection features, and
 * exposes each fetched setting and the outcome of every request through LiveData. Each feature
 * follows the same pattern. A get method asks for the configuration, either directly through a
 * command class or, when the NVR flag is set, through NVRTransfer with a resource path. It parses
 * the XML reply into a model and stores it in that feature's LiveData. The matching put method
 * takes the stored model, replaces one schedule list inside it, serializes the whole model back to
 * XML and sends it over the same route. Results arrive in getAlarmState, putAlarmState or
 * delAlarmState as STATUS_ constants, and a put made before its get has stored a model reports
 * STATUS_DATE_ERROR and sends nothing.
 */
package com.velleno.p6slite.activity.detect_time.view_model;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.network.CmdObsInfo;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.cmd.ptz.CmdHumanTrack;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.VoiceLightInfo;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.OBS_RECORD;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * All state lives in the MutableLiveData fields, and every callback writes to them with setValue.
 * LiveData only accepts setValue on the main thread, so the Handler given to each request must
 * deliver its callbacks there. Every get stores a model and every put edits that same stored
 * object, so a screen should keep one instance for the whole read, edit and save cycle. Otherwise
 * each put finds an empty field and reports STATUS_DATE_ERROR.
 */
public class AlarmTimeViewModel extends ViewModel {
    public static final String[] ACTION = new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    public static final String TAG = AlarmTimeViewModel.class.getName();
    /**
     * These are the values posted to the three state fields. 1 is success. 2 is a timeout: either
     * a direct-command onTimeOut or a transfer status of -1001. 3 means the reply could not be
     * turned into a model, or a put found no cached model to write. 4 covers any other response
     * status or transfer failure. Observers compare against these constants, so renumbering them
     * changes what every screen shows.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_TIMEOUT = 2;
    public static final int STATUS_DATE_ERROR = 3;
    public static final int STATUS_FAILED = 4;
    /**
     * Starts at 1, and no method in this class assigns it. Most direct-command calls use it, and
     * so do the channel-scoped paths in getAreaTime, putAreaTime and getCrossTime. The channel
     * argument of each method goes to NVRTransfer, and in putCrossTime it also goes into the path,
     * so the two can differ when a caller passes a channel other than 1.
     */
    private int mChannel = 1;


    /**
     * Holds the model from getPersonTime. putPersonTime and putPersonVoiceTime edit this object in
     * place and then serialize all of it. A successful get must therefore come first, and a
     * schedule written by one put stays in the model that the other put sends later.
     */
    public MutableLiveData<IntelligentTrackInfo> intelligentTrackInfo = new MutableLiveData<>();

    /**
     * Shared by every get method in the class. A value reports the outcome of whichever get
     * finished last, whatever feature it was for. It gets STATUS_DATE_ERROR when a reply could not
     * be parsed into a model.
     */
    public MutableLiveData<Integer> getAlarmState = new MutableLiveData<>();

    /**
     * Receives the outcome of any put called with a null schedTimeSlot, which is also what the
     * short overloads pass. checkData posts STATUS_DATE_ERROR here as well when the audio stream
     * model is incomplete.
     */
    public MutableLiveData<Integer> putAlarmState = new MutableLiveData<>();

    /**
     * Receives the outcome of any put called with a non-null schedTimeSlot. The slot object itself
     * is never serialized or sent. It only decides that the result goes here rather than to
     * putAlarmState, so a caller can tell the two kinds of request apart.
     * putPeopleDetectV1TimeNotSet also posts success here without any request.
     */
    public MutableLiveData<Integer> delAlarmState = new MutableLiveData<>();

    //电子防范
    public MutableLiveData<ElectronicDenceUIDesignCfgInfo> electronicDetectUIDesignCfgInfo = new MutableLiveData<>();
    //警戒线
    public MutableLiveData<CrossBounderInfo> crossBounderInfo = new MutableLiveData<>();
    //红蓝警灯
    public MutableLiveData<LightWarning> redBlueLightInfo = new MutableLiveData<>();
    //声光警告
    public MutableLiveData<VoiceLightInfo> voiceLightInfo = new MutableLiveData<>();

    //室外保安
    public MutableLiveData<OffDutyDetectUIDesignCfg> offDutyDetectUIDesignCfgInfo = new MutableLiveData<>();
    //语音播报
    public MutableLiveData<AudioStreamBean> audioStreamBean = new MutableLiveData<>();

    //客流统计
    public MutableLiveData<PassengerFlowInfo> passengerFlowInfo = new MutableLiveData<>();
    //语音告警
    public MutableLiveData<AIVoiceAlarm> voiceAlarm = new MutableLiveData<>();

    //车牌抓拍
    public MutableLiveData<LicensePlateSurveillanceConfig> licensePlateCfg = new MutableLiveData<>();

    //录像计划
    public MutableLiveData<RecordScheduleV2> recordScheduleV2 = new MutableLiveData<>();
    /**
     * Filled by getObsRecordTime. That method sends the same CmdSdcardRecord read as
     * getRecordScheduleV2Time but parses the reply with parseOBSRecordPlan. putObsRecordTime then
     * writes the model through CmdObsInfo.
     */
    public MutableLiveData<OBS_RECORD> obsRecordInfo = new MutableLiveData<>();

    // 人体检测
    public MutableLiveData<PeopleDetectV1> peopleDetectV1 = new MutableLiveData<>();
    // 人脸检测
    public MutableLiveData<FACE> faceInfo = new MutableLiveData<>();
    // 人脸检测2
    public MutableLiveData<AiFace> aiFaceInfo = new MutableLiveData<>();
    // 车牌检测
    public MutableLiveData<AiCarSnap> aiCarSnapInfo = new MutableLiveData<>();

    //云台巡航
    public MutableLiveData<PTZCruiseTimeSlot> ptzCruiseTimeSlotMutableLiveData = new MutableLiveData<>();
    //自动追踪
    public MutableLiveData<PTZTrackTimeSlot> ptzTrackTimeSlotMutableLiveData = new MutableLiveData<>();
    //车流量
    public MutableLiveData<CarFlowInfo> carFlowInfoMutableLiveData = new MutableLiveData<>();

    /**
     * Turns a schedule list into the string resource id that labels it, or 0 when no label
     * applies. The first three slots are fixed presets checked in order, so an enabled slot 0 wins
     * over 1 and 2, and slot 1 wins over 2. From index 3 on, the first enabled slot whose Weekday
     * is not "0000000" makes the result alarm_custom. A list with fewer than four entries returns
     * 0 even if slot 0 is enabled, because the size check runs before any slot is read.
     */
    public static int getTimeType(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedList) {
        if (schedList == null || schedList.isEmpty() || schedList.size() < 4) return 0;
        if (schedList.get(0).Enable) return R.string.alarm_all_day;
        if (schedList.get(1).Enable) return R.string.alarm_only_day;
        if (schedList.get(2).Enable) return R.string.alarm_only_night;

        // Example: slots 0 to 2 are disabled, slot 3 is enabled with Weekday "0000000", and slot 4
        // is enabled with Weekday "1000000". Slot 3 is passed over, and slot 4 returns
        // alarm_custom. If slot 4 were disabled, the loop would end and the method would return 0.
        for (int i = 3; i < schedList.size(); i++) {
            // Weekday is read only for enabled slots past index 2, and for them it must be
            // non-null. The comparison ignores case.
            if (schedList.get(i).Enable && !schedList.get(i).Weekday.equalsIgnoreCase("0000000")) {
                return R.string.alarm_custom;
            }
        }
        return 0;
    }

    // 人形
    public void getPersonTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        // Reads the intelligent track configuration over one of two routes. With the NVR flag set,
        // it uses NVRTransfer on /AI/IntelligentTrack for the given channel. Otherwise it uses
        // CmdIntelligentTrack for the device id alone. Both routes parse the same way and post to
        // intelligentTrackInfo and getAlarmState, so later puts do not depend on which route
        // filled the model.
        if (isNvrOption) {
            NVRTransfer.get(cmd, did, channel, "/AI/IntelligentTrack", new TransferGetCallback(handler) {
                @Override
                public void onTransferSuccess(String response, Intent data) {
                    IntelligentTrackInfo intelligentTrackInfo = ModelConverter.convertXml(response, IntelligentTrackInfo.class);
                    // A null conversion result is reported as STATUS_DATE_ERROR. Any model stored
                    // by an earlier successful get stays in place, so a following put would still
                    // write that older model.
                    if (intelligentTrackInfo != null) {
                        AlarmTimeViewModel.this.intelligentTrackInfo.setValue(intelligentTrackInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    // -1001 is the only transfer status mapped to a timeout, and every other code
                    // becomes STATUS_FAILED. Every NVR callback in this class makes the same
                    // split.
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            CmdIntelligentTrack intelligentTrack = new CmdIntelligentTrack(cmd);
            intelligentTrack.getIntelligentTrack(did, new CmdSerialCallback(handler) {

                @Override
                protected boolean onResult(String body, Intent data) {
                    IntelligentTrackInfo intelligentTrackInfo = ModelConverter.convertXml(body, IntelligentTrackInfo.class);
                    if (intelligentTrackInfo != null) {
                        AlarmTimeViewModel.this.intelligentTrackInfo.setValue(intelligentTrackInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                    // True is returned on both branches. A reply that fails to parse is therefore
                    // reported only through getAlarmState and is not passed on to any other
                    // handling.
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                    // A non-success response status is reported as STATUS_FAILED first, and the
                    // base class then still handles it and supplies the return value.
                    getAlarmState.setValue(STATUS_FAILED);
                    return super.onResponseStatus(rspStatus, data);
                }
            });
        }
    }

    public void putPersonTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        // Saves the detection schedule. The model cached by getPersonTime must exist. Its
        // schedTimeSlotBean list is replaced by schedTimeSlotList, and the whole model is
        // serialized and sent back over the same route the get used. The NVR flag has to match the
        // device type on each call, because the put does not remember which route filled the
        // model.
        if (intelligentTrackInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        // The stored object is edited before the request goes out. If the request fails, the
        // LiveData already holds the new list, so a retry resends it, and only a fresh get brings
        // back the device's values.
        intelligentTrackInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        // The complete configuration is serialized. Any other field changed on the stored model
        // since the get, including the voice schedule edited by putPersonVoiceTime, is written in
        // the same request.
        String param = PutXMLString.putIntelligentTrackXML(intelligentTrackInfo.getValue());
        if (isNvrOption) {
            NVRTransfer.put(cmd, did, channel, "/AI/IntelligentTrack", param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    // schedTimeSlot is read here after the request completes. It is a parameter
                    // captured by the anonymous callback, so Java requires it to stay effectively
                    // final within the method.
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdIntelligentTrack intelligentTrack = new CmdIntelligentTrack(cmd);
            // On the direct route, CmdSaveCallback splits the outcome into three hooks:
            // onSaveSuccess, onTimeOut and onSaveFailure. Each hook posts the matching STATUS_
            // constant to the field chosen by schedTimeSlot.
            intelligentTrack.setIntelligentTrack(did, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }


    public void putPersonVoiceTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        // Follows the same flow as putPersonTime. The difference is that it replaces the list
        // inside voiceAlarm.voiceAlarmScheduleBean, so one stored model carries both the detection
        // schedule and the voice alarm schedule, and either put sends both.
        if (intelligentTrackInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        // voiceAlarm and its voiceAlarmScheduleBean must both be non-null in the parsed model.
        // Only the model itself is null-checked above.
        intelligentTrackInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.putIntelligentTrackXML(intelligentTrackInfo.getValue());
        if (isNvrOption) {
            NVRTransfer.put(cmd, did, channel, "/AI/IntelligentTrack", param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdIntelligentTrack intelligentTrack = new CmdIntelligentTrack(cmd);
            intelligentTrack.setIntelligentTrack(did, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }


    //区域入侵
    public void getAreaTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, boolean getElectronicDenceUIDesignCfgV2) {
        // Reads the area intrusion configuration. One CmdSerialCallback is built first and shared
        // by the three direct branches. The NVR branch gets its own TransferGetCallback with the
        // same parse-and-post logic, so a change to one must be copied to the other. The V2 flag
        // takes precedence over type on both routes.
        CmdSerialCallback cmdSerialCallback = new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo = ModelConverter.convertXml(body, ElectronicDenceUIDesignCfgInfo.class);
                if (electronicDenceUIDesignCfgInfo != null) {
                    AlarmTimeViewModel.this.electronicDetectUIDesignCfgInfo.setValue(electronicDenceUIDesignCfgInfo);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        };
        if (isNvrOption) {
            String resource;
            // The resource is chosen in this order. With the V2 flag set, it is
            // /System/ElectronicDenceUIDesignCfgV2. Otherwise type 0 gives
            // /System/ElectronicDenceUIDesignCfg. Any other type gives a channel-scoped path: with
            // mChannel at 1 it becomes /System/1/ElectronicDenceUIDesignCfg.
            if (getElectronicDenceUIDesignCfgV2) {
                resource = "/System/ElectronicDenceUIDesignCfgV2";
            } else if (type == 0) {
                resource = "/System/ElectronicDenceUIDesignCfg";
            } else {
                // Locale.ENGLISH keeps the channel number in ASCII digits whatever the device
                // locale is. The outer String.format takes the finished path as its format string.
                // That path contains no % sign, so the outer call returns it unchanged.
                resource = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", mChannel));
            }
            NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {

                @Override
                public void onTransferSuccess(String response, Intent data) {
                    ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo = ModelConverter.convertXml(response, ElectronicDenceUIDesignCfgInfo.class);
                    if (electronicDenceUIDesignCfgInfo != null) {
                        AlarmTimeViewModel.this.electronicDetectUIDesignCfgInfo.setValue(electronicDenceUIDesignCfgInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else if (getElectronicDenceUIDesignCfgV2) {
            CmdElectronicDenceUIDesignCfg cmdAreaIntrude = new CmdElectronicDenceUIDesignCfg(cmd);
            cmdAreaIntrude.getElectronicDenceUIDesignCfgV2(did, cmdSerialCallback);
        } else if (type == 0) {
            CmdElectronicDenceUIDesignCfg cmdAreaIntrude = new CmdElectronicDenceUIDesignCfg(cmd);
            cmdAreaIntrude.getElectronicDenceUIDesignCfg(did, cmdSerialCallback);
        } else {
            CmdElectronicDenceUIDesignCfg cmdAreaIntrude = new CmdElectronicDenceUIDesignCfg(cmd);
            cmdAreaIntrude.getElectronicDenceUIDesignCfgV1(did, mChannel, cmdSerialCallback);
        }
    }

    public void putAreaTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot, boolean putElectronicDenceUIDesignCfgV2) {
        // Replaces the schedule list in the stored area intrusion model and writes it back. The V2
        // flag picks both the serializer and the resource. A model read with the V2 flag should
        // therefore be written with it set too; otherwise it is serialized with
        // putElectronicInfoXML and sent to the non-V2 resource.
        if (electronicDetectUIDesignCfgInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        Log.e("putAreaTime", "putAreaTime:" + System.currentTimeMillis());
        // The schedule lives in schedTimeSlotBean on this model, and the edit happens before
        // serialization so that the outgoing XML includes it.
        electronicDetectUIDesignCfgInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param;
        String resource;
        if (putElectronicDenceUIDesignCfgV2) {
            param = PutXMLString.putElectronicInfoXMLV2(electronicDetectUIDesignCfgInfo.getValue());
            resource = "/System/ElectronicDenceUIDesignCfgV2";
        } else {
            param = PutXMLString.putElectronicInfoXML(electronicDetectUIDesignCfgInfo.getValue());
            if (type == 0) {
                resource = "/System/ElectronicDenceUIDesignCfg";
            } else {
                // This is the same channel-scoped path as in getAreaTime. The resource string is
                // used only by the NVR route, and the direct route below picks the matching setter
                // instead.
                resource = String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", mChannel);
            }
        }
        if (isNvrOption) {
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            // The save callback is built once and handed to whichever of the three setters the
            // flags select, so all three report through identical status logic.
            CmdSaveCallback cmdSerialCallback = new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            };
            if (putElectronicDenceUIDesignCfgV2) {
                CmdElectronicDenceUIDesignCfg cmdAreaIntrude = new CmdElectronicDenceUIDesignCfg(cmd);
                cmdAreaIntrude.setElectronicDenceUIDesignCfgV2(did, param, cmdSerialCallback);
            } else if (type == 0) {
                CmdElectronicDenceUIDesignCfg cmdAreaIntrude = new CmdElectronicDenceUIDesignCfg(cmd);
                cmdAreaIntrude.setElectronicDenceUIDesignCfg(did, param, cmdSerialCallback);
            } else {
                CmdElectronicDenceUIDesignCfg cmdAreaIntrude = new CmdElectronicDenceUIDesignCfg(cmd);
                cmdAreaIntrude.setElectronicDenceUIDesignCfgV1(did, mChannel, param, cmdSerialCallback);
            }
        }
    }


    //警戒线
    public void getCrossTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        // Reads the cross-border detection configuration. On the NVR route, Cmd turns the resource
        // path, mChannel and the get verb into the request string. The direct route uses
        // CmdCrossBorderDetect with the same split between type 0 and any other type.
        String resource;
        if (type == 0) {
            resource = new Cmd("/System/CrossBorderDetectUIDesignInfo").channel(mChannel).get().build();
        } else {
            resource = new Cmd(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", mChannel)).channel(mChannel).get().build();
        }
        if (isNvrOption) {
            NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {

                @Override
                public void onTransferSuccess(String response, Intent data) {
                    // A reply may carry the CrossBorderDetectUIDesignCfg element after other
                    // content. When the opening tag is found past index 0, the reply is cut from
                    // that tag through the end of the closing tag, so convertXml only sees that
                    // element. For example,
                    // "<Resp><CrossBorderDetectUIDesignCfg>…</CrossBorderDetectUIDesignCfg></Resp>"
                    // becomes just the inner element. A reply that starts with the tag (index 0),
                    // or does not contain it (-1), is parsed unchanged.
                    int start = response.indexOf("<CrossBorderDetectUIDesignCfg");
                    int end = response.indexOf("</CrossBorderDetectUIDesignCfg>");
                    if (start > 0) {
                        response = response.substring(start, end + "</CrossBorderDetectUIDesignCfg>".length());
                    }
                    CrossBounderInfo crossBounderInfo = ModelConverter.convertXml(response, CrossBounderInfo.class);
                    if (crossBounderInfo != null) {
                        AlarmTimeViewModel.this.crossBounderInfo.setValue(crossBounderInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            CmdSerialCallback cmdSerialCallback = new CmdSerialCallback(handler) {

                @Override
                protected boolean onResult(String body, Intent data) {
                    // The direct reply body is trimmed the same way as the NVR reply above before
                    // conversion.
                    int start = body.indexOf("<CrossBorderDetectUIDesignCfg");
                    int end = body.indexOf("</CrossBorderDetectUIDesignCfg>");
                    if (start > 0) {
                        body = body.substring(start, end + "</CrossBorderDetectUIDesignCfg>".length());
                    }
                    CrossBounderInfo crossBounderInfo = ModelConverter.convertXml(body, CrossBounderInfo.class);
                    if (crossBounderInfo != null) {
                        AlarmTimeViewModel.this.crossBounderInfo.setValue(crossBounderInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                    getAlarmState.setValue(STATUS_FAILED);
                    return super.onResponseStatus(rspStatus, data);
                }
            };
            if (type == 0) {
                CmdCrossBorderDetect obs = new CmdCrossBorderDetect(cmd);
                obs.getCrossBorder(did, mChannel, cmdSerialCallback);
            } else {
                CmdCrossBorderDetect obs = new CmdCrossBorderDetect(cmd);
                obs.getCrossBorderV1(did, mChannel, cmdSerialCallback);
            }
        }
    }

    public void putCrossTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        // Replaces the schedule in the stored cross-border model and writes it back. Here the
        // channel-scoped path and the Cmd request use the channel argument, while the direct
        // setters below use mChannel.
        if (crossBounderInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        crossBounderInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        // A single serializer, putCrossBorderNvrXML, produces the body for both routes.
        String param = PutXMLString.putCrossBorderNvrXML(crossBounderInfo.getValue());
        String resource;
        if (type == 0) {
            // The string built here carries the param XML and the put verb. It is handed to
            // NVRTransfer.put as the resource, and param is passed there again as the body.
            resource = new Cmd("/System/CrossBorderDetectUIDesignInfo").channel(channel).params(param).put().build();
        } else {
            resource = new Cmd(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", channel)).channel(channel).params(param).put().build();
        }
        if (isNvrOption) {
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdSaveCallback cmdSerialCallback = new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            };
            if (type == 0) {
                CmdCrossBorderDetect obs = new CmdCrossBorderDetect(cmd);
                obs.setCrossBorder(did, mChannel, param, cmdSerialCallback);
            } else {
                CmdCrossBorderDetect obs = new CmdCrossBorderDetect(cmd);
                obs.setCrossBorderV1(did, mChannel, param, cmdSerialCallback);
            }
        }
    }


    /**
     * Direct route only. It reads the light warning configuration for mChannel through
     * CmdLightWarning and stores it in redBlueLightInfo for putRedBlueLightTime. There is no NVR
     * variant, so callers on that route have no way to read this setting here.
     */
    public void getRedBlueLightTime(CmdManager cmd, String did, Handler handler) {
        CmdLightWarning lightWarning = new CmdLightWarning(cmd);
        lightWarning.getLightWarningByCmdId(did, mChannel, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                LightWarning lightWarning = ModelConverter.convertXml(body, LightWarning.class);
                if (lightWarning != null) {
                    redBlueLightInfo.setValue(lightWarning);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    /**
     * Shorthand for a plain save. Passing null as the slot sends every outcome to putAlarmState.
     */
    public void putRedBlueLightTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putRedBlueLightTime(cmd, did, handler, schedTimeSlotList, null);
    }

    public void putRedBlueLightTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (redBlueLightInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }

        // In LightWarning the schedule sits in voiceAlarmScheduleBean, which must be non-null in
        // the stored model.
        redBlueLightInfo.getValue().voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getLightWarning(Objects.requireNonNull(redBlueLightInfo.getValue()));

        CmdLightWarning lightWarning = new CmdLightWarning(cmd);
        // Writes to the same mChannel used by the read, so the read and the write always address
        // the same channel.
        lightWarning.putLightWarningByCmdId(did, mChannel, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }


    /**
     * Direct route only. It reads the audio alarm configuration through CmdAudioAlarmConfig and
     * stores it as VoiceLightInfo, which putVoiceLightTime edits and sends back.
     */
    public void getVoiceLightTime(CmdManager cmd, String did, Handler handler) {
        CmdAudioAlarmConfig audioAlarmConfig = new CmdAudioAlarmConfig(cmd);
        audioAlarmConfig.getAudioAlarmConfig(did, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                VoiceLightInfo voiceLightInfo = ModelConverter.convertXml(body, VoiceLightInfo.class);
                if (voiceLightInfo != null) {
                    AlarmTimeViewModel.this.voiceLightInfo.setValue(voiceLightInfo);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    public void putVoiceLightTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putVoiceLightTime(cmd, did, handler, schedTimeSlotList, null);
    }

    public void putVoiceLightTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (voiceLightInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        // The schedule is kept in voiceAlarmScheduleBean on VoiceLightInfo, and it is replaced
        // before serialization with putVoiceLightDesignCfg.
        voiceLightInfo.getValue().voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.putVoiceLightDesignCfg(voiceLightInfo.getValue());
        CmdAudioAlarmConfig audioAlarmConfig = new CmdAudioAlarmConfig(cmd);
        audioAlarmConfig.putAudioAlarmConfig(did, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    //室外保安
    public void getOffDutyTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        // Builds one Cmd request string for /System/OffDutyDetectUIDesignCfg scoped to mChannel.
        // The NVR route sends that string through NVRTransfer. The direct route calls
        // CmdOffDutyDetectUIDesignCfg with mChannel instead, so the built string only matters for
        // NVR.
        String resource = new Cmd("/System/OffDutyDetectUIDesignCfg").channel(mChannel).get().build();
        if (isNvrOption) {
            NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {
                @Override
                public void onTransferSuccess(String response, Intent data) {
                    OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg = ModelConverter.convertXml(response, OffDutyDetectUIDesignCfg.class);
                    if (offDutyDetectUIDesignCfg != null) {
                        AlarmTimeViewModel.this.offDutyDetectUIDesignCfgInfo.setValue(offDutyDetectUIDesignCfg);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            CmdOffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(cmd);
            offDutyDetectUIDesignCfg.getOffDutyDetectUIDesignCfg(did, mChannel, new CmdSerialCallback(handler) {

                @Override
                protected boolean onResult(String body, Intent data) {
                    OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg = ModelConverter.convertXml(body, OffDutyDetectUIDesignCfg.class);
                    if (offDutyDetectUIDesignCfg != null) {
                        AlarmTimeViewModel.this.offDutyDetectUIDesignCfgInfo.setValue(offDutyDetectUIDesignCfg);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                    getAlarmState.setValue(STATUS_FAILED);
                    return super.onResponseStatus(rspStatus, data);
                }
            });
        }
    }

    //语音播放
    public void getAudioStream(CmdManager cmd, String did, Handler handler) {
        // Direct route only. It reads the audio stream configuration with its voice alarm schedule
        // and stores it in audioStreamBean, which both checkData and putAudioStream depend on.
        CmdAudioStream audioStream = new CmdAudioStream(cmd);
        audioStream.getAudioStream(did, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                AudioStreamBean audioStreamBean = ModelConverter.convertXml(body, AudioStreamBean.class);
                if (audioStreamBean != null) {
                    AlarmTimeViewModel.this.audioStreamBean.setValue(audioStreamBean);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    public void putAudioStream(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putAudioStream(cmd, did, handler, schedTimeSlotList, null);
    }

    public void putAudioStream(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (audioStreamBean.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        // The schedule lives in voiceAlarmScheduleBean and is replaced before getAudioStreamXml
        // serializes the model.
        audioStreamBean.getValue().voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getAudioStreamXml(audioStreamBean.getValue());
        CmdAudioStream audioStream = new CmdAudioStream(cmd);
        audioStream.putAudioStream(did, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Check for callers to run before putAudioStream. It returns true only when audioStreamBean
     * holds a model whose voiceAlarmScheduleBean and schedTimeSlotList are both non-null. On false
     * it posts STATUS_DATE_ERROR to putAlarmState, never to delAlarmState, and sends nothing.
     */
    public boolean checkData() {
        if (audioStreamBean == null || audioStreamBean.getValue() == null || audioStreamBean.getValue().voiceAlarmScheduleBean == null || audioStreamBean.getValue().voiceAlarmScheduleBean.schedTimeSlotList == null) {
            putAlarmState.setValue(STATUS_DATE_ERROR);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both short overloads fix channel 1, type 0 and the NVR flag off, so they always take the
     * direct CmdOffDutyDetectUIDesignCfg route.
     */
    public void putOffDutyTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putOffDutyTime(cmd, did, 1, 0, false, handler, schedTimeSlotList, null);
    }

    public void putOffDutyTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        putOffDutyTime(cmd, did, 1, 0, false, handler, schedTimeSlotList, schedTimeSlot);
    }

    public void putOffDutyTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        // Replaces the schedule in the stored off-duty model and writes it back over the route
        // chosen by the NVR flag, with the same null guard and status routing as the other puts.
        if (offDutyDetectUIDesignCfgInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        offDutyDetectUIDesignCfgInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfgInfo.getValue());
        // The request string carries the param XML and the put verb. It is built for both routes
        // but only passed on the NVR route.
        String resource = new Cmd("/System/OffDutyDetectUIDesignCfg").channel(mChannel).params(param).put().build();

        if (isNvrOption) {
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdOffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(cmd);
            offDutyDetectUIDesignCfg.putOffDutyDetectUIDesignCfg(did, mChannel, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }

    // 客流统计
    public void getPassengerFlowTime(CmdManager cmd, String did, Handler handler) {
        // Shorthand for the direct route: channel 1, type 0 and the NVR flag off.
        getPassengerFlowTime(cmd, did, 1, 0, false, handler);
    }

    /**
     * Both routes parse the passenger flow configuration with EasyGson.fromXml rather than
     * ModelConverter. The NVR route reads /System/PassengerFlowStatisticsUIDesignCfg, and both
     * post to passengerFlowInfo.
     */
    public void getPassengerFlowTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        if (isNvrOption) {
            NVRTransfer.get(cmd, did, channel, "/System/PassengerFlowStatisticsUIDesignCfg", new TransferGetCallback(handler) {

                @Override
                public void onTransferSuccess(String response, Intent data) {
                    PassengerFlowInfo passengerFlowInfo = EasyGson.fromXml(response, PassengerFlowInfo.class);
                    if (passengerFlowInfo != null) {
                        AlarmTimeViewModel.this.passengerFlowInfo.setValue(passengerFlowInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            CmdPassengerFlowStatistics cmdPassengerFlowStatistics = new CmdPassengerFlowStatistics(cmd);
            cmdPassengerFlowStatistics.getPassengerFlowStatisticsUIDesignCfg(did, new CmdSerialCallback(handler) {
                @Override
                protected boolean onResult(String body, Intent data) {
                    PassengerFlowInfo passengerFlowInfo = EasyGson.fromXml(body, PassengerFlowInfo.class);
                    if (passengerFlowInfo != null) {
                        AlarmTimeViewModel.this.passengerFlowInfo.setValue(passengerFlowInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                    getAlarmState.setValue(STATUS_FAILED);
                    return super.onResponseStatus(rspStatus, data);
                }
            });
        }
    }

    /**
     * Shorthand for a direct-route save whose outcome goes to putAlarmState.
     */
    public void putPassengerFlowTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putPassengerFlowTime(cmd, did, 1, 0, false, handler, schedTimeSlotList, null);
    }

    /**
     * Shorthand for a direct-route save whose outcome goes to whichever field the slot argument
     * selects.
     */
    public void putPassengerFlowTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        putPassengerFlowTime(cmd, did, 1, 0, false, handler, schedTimeSlotList, schedTimeSlot);
    }

    public void putPassengerFlowTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        // Replaces the detection schedule in schedTimeSlotBean of the stored passenger flow model
        // and writes the model back to the same resource the get used.
        if (passengerFlowInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        passengerFlowInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        // This put and putPassengerFlowVoiceTime serialize the whole model with the same call and
        // the same false flag. A schedule edited by one is therefore also sent by the other.
        String param = PutXMLString.getPassengerFlowXml(passengerFlowInfo.getValue(), false);

        if (isNvrOption) {
            NVRTransfer.put(cmd, did, channel, "/System/PassengerFlowStatisticsUIDesignCfg", param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdPassengerFlowStatistics cmdPassengerFlowStatistics = new CmdPassengerFlowStatistics(cmd);
            cmdPassengerFlowStatistics.setPassengerFlowStatisticsUIDesignCfg(did, param, new CmdSaveCallback(handler) {

                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }

                }
            });
        }
    }

    /**
     * Shorthands that match the ones above, but they edit the voice alarm schedule instead.
     */
    public void putPassengerFlowVoiceTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putPassengerFlowVoiceTime(cmd, did, 1, 0, false, handler, schedTimeSlotList, null);
    }

    public void putPassengerFlowVoiceTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        putPassengerFlowVoiceTime(cmd, did, 1, 0, false, handler, schedTimeSlotList, schedTimeSlot);
    }

    /**
     * Follows the same flow as putPassengerFlowTime, but replaces
     * voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList. Both voiceAlarm and its schedule bean
     * must be non-null in the stored model.
     */
    public void putPassengerFlowVoiceTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (passengerFlowInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        passengerFlowInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getPassengerFlowXml(passengerFlowInfo.getValue(), false);

        if (isNvrOption) {
            NVRTransfer.put(cmd, did, channel, "/System/PassengerFlowStatisticsUIDesignCfg", param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdPassengerFlowStatistics cmdPassengerFlowStatistics = new CmdPassengerFlowStatistics(cmd);
            cmdPassengerFlowStatistics.setPassengerFlowStatisticsUIDesignCfg(did, param, new CmdSaveCallback(handler) {

                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }

                }
            });
        }
    }

    /**
     * Reads a voice alarm configuration from a command path given by the caller, so the caller
     * decides which feature's voice alarm is read. The path is not checked or rewritten here, and
     * the parsed AIVoiceAlarm replaces whatever voiceAlarm held before.
     */
    public void getAlarmVoiceTime(String getCmd, CmdManager cmd, String did, Handler handler) {
        CmdAudioAlarmConfig audioAlarmConfig = new CmdAudioAlarmConfig(cmd);
        audioAlarmConfig.getAIOTAudioAlarm(did, getCmd, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String body, Intent data) {
                AIVoiceAlarm aivoiceAlarm = ModelConverter.convertXml(body, AIVoiceAlarm.class);
                if (aivoiceAlarm != null) {
                    AlarmTimeViewModel.this.voiceAlarm.setValue(aivoiceAlarm);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    /**
     * With isTransfer false, this calls the direct overload with the path unchanged. On the
     * transfer route, a path like "/X/%s/Y" is first formatted to "/X/1/Y". The reply is then
     * unwrapped with XmlUtils.parseTransfer before parsing, and any exception there gives
     * STATUS_FAILED rather than STATUS_DATE_ERROR.
     */
    public void getAlarmVoiceTime(String getCmd, CmdManager cmd, String did, int channel, int type, boolean isTransfer, Handler handler) {
        if (isTransfer) {
            // NVR channel placeholder in the resource path is filled with 1
            if (getCmd != null && getCmd.contains("%s")) {
                getCmd = String.format(Locale.ENGLISH, getCmd, 1);
            }
            NVRTransfer.get(cmd, did, channel, getCmd, new TransferGetCallback(handler) {

                @Override
                public void onTransferSuccess(String response, Intent data) {
                    try {
                        AIVoiceAlarm aivoiceAlarm = ModelConverter.convertXml(XmlUtils.parseTransfer(response), AIVoiceAlarm.class);
                        if (aivoiceAlarm != null) {
                            AlarmTimeViewModel.this.voiceAlarm.setValue(aivoiceAlarm);
                            getAlarmState.setValue(STATUS_SUCCESS);
                        } else {
                            getAlarmState.setValue(STATUS_DATE_ERROR);
                        }
                    } catch (Exception e) {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            getAlarmVoiceTime(getCmd, cmd, did, handler);
        }
    }

    //车牌抓拍
    public void getLicensePlateCfg(CmdManager cmd, String did, Handler handler) {
        // Reads the license plate surveillance configuration directly. The callback is a
        // CmdOriginCallback, whose hooks receive no Intent; otherwise the outcome mapping is the
        // same as for the other getters.
        CmdCarDetection carDetection = new CmdCarDetection(cmd);
        carDetection.getLicensePlateCfgByCallback(did, new CmdOriginCallback(handler) {

            @Override
            protected boolean onResult(String body) {
                LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = ModelConverter.convertXml(body, LicensePlateSurveillanceConfig.class);
                if (licensePlateSurveillanceConfig != null) {
                    AlarmTimeViewModel.this.licensePlateCfg.setValue(licensePlateSurveillanceConfig);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus);
            }
        });
    }

    /**
     * Calls without the NVR flag hand off to the direct overload and return. The NVR route reads
     * /System/LicensePlateSurveillanceUIDesignCfg, unwraps the reply with parseTransfer and
     * reports any exception as STATUS_FAILED.
     */
    public void getLicensePlateCfg(CmdManager cmd, String did, int channel, boolean isNvrOption, Handler handler) {
        if (!isNvrOption) {
            getLicensePlateCfg(cmd, did, handler);
            return;
        }
        String resource = "/System/LicensePlateSurveillanceUIDesignCfg";
        NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {
            @Override
            public void onTransferSuccess(String response, Intent data) {
                try {
                    LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = ModelConverter.convertXml(XmlUtils.parseTransfer(response), LicensePlateSurveillanceConfig.class);
                    if (licensePlateSurveillanceConfig != null) {
                        AlarmTimeViewModel.this.licensePlateCfg.setValue(licensePlateSurveillanceConfig);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                } catch (Exception e) {
                    getAlarmState.setValue(STATUS_FAILED);
                }
            }

            @Override
            public void onTransferFailed(int rspStatusCode) {
                if (rspStatusCode == -1001) {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    getAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Unlike the other puts, this one takes no schedule list. The stored
     * LicensePlateSurveillanceConfig is serialized as it is, so the caller must edit it through
     * licensePlateCfg first. schedTimeSlot still only chooses the status field.
     */
    public void putLicensePlateCfg(CmdManager cmd, String did, Handler handler, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (licensePlateCfg.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        String param = PutXMLString.getLicensePlateConfigXmlString(licensePlateCfg.getValue());
        CmdCarDetection carDetection = new CmdCarDetection(cmd);
        carDetection.putLicensePlateCfg(did, param, new CmdSaveCallback(handler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }
        });
    }

    /**
     * The null guard only runs here on the NVR route, because the direct case returns through the
     * overload above, which does its own check.
     */
    public void putLicensePlateCfg(CmdManager cmd, String did, int channel, boolean isNvrOption, Handler handler, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (!isNvrOption) {
            putLicensePlateCfg(cmd, did, handler, schedTimeSlot);
            return;
        }

        if (licensePlateCfg.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        String resource = "/System/LicensePlateSurveillanceUIDesignCfg";
        String param = PutXMLString.getLicensePlateConfigXmlString(licensePlateCfg.getValue());
        NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
            @Override
            public void onTransferSuccess(Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            public void onTransferFailed(int rspStatusCode) {
                // Timeout and failure are folded into one expression for each status field: -1001
                // gives STATUS_TIMEOUT and anything else gives STATUS_FAILED.
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(rspStatusCode == -1001 ? STATUS_TIMEOUT : STATUS_FAILED);
                } else {
                    putAlarmState.setValue(rspStatusCode == -1001 ? STATUS_TIMEOUT : STATUS_FAILED);
                }
            }
        });
    }


    /**
     * Counterpart of getAlarmVoiceTime. It replaces the schedule in the stored AIVoiceAlarm and
     * serializes it with putResult passed through to getAIOTVoiceAlarmXml. Only the transfer route
     * fills a %s in putCmd with 1. The direct route gives putCmd to putAIOTAudioAlarm unformatted,
     * so the same path string can reach the two routes in different forms.
     */
    public void putAlarmVoiceTime(String putCmd, String putResult, CmdManager cmd, String did, int channel, int type, boolean isTransfer, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (voiceAlarm.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        voiceAlarm.getValue().voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getAIOTVoiceAlarmXml(voiceAlarm.getValue(), putResult);
        if (isTransfer) {
            String resource = putCmd;
            // Example: putCmd "/X/%s/Y" is sent as "/X/1/Y". A null putCmd skips formatting and
            // reaches NVRTransfer as null.
            if (putCmd != null && putCmd.contains("%s")) {
                resource = String.format(Locale.ENGLISH, putCmd, 1);
            }
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdAudioAlarmConfig audioAlarmConfig = new CmdAudioAlarmConfig(cmd);
            audioAlarmConfig.putAIOTAudioAlarm(did, putCmd, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }


    //录像计划
    public void getRecordScheduleV2Time(CmdManager cmd, String did, Handler handler) {
        // Reads the V2 record schedule for index 1 through CmdSdcardRecord. Whatever
        // parseRecordScheduleV2 returns is stored, and STATUS_SUCCESS is posted without checking
        // it. If that value is null, putRecordScheduleV2Time later reports STATUS_DATE_ERROR.
        CmdSdcardRecord cmdSDcardRecord = new CmdSdcardRecord(cmd);
        cmdSDcardRecord.getRecordScheduleV2(did, 1, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String body, Intent data) {
                RecordScheduleV2 recordScheduleV2 = XmlUtils.parseRecordScheduleV2(body);
                AlarmTimeViewModel.this.recordScheduleV2.setValue(recordScheduleV2);
                getAlarmState.setValue(STATUS_SUCCESS);
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    public void putRecordScheduleV2Time(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putRecordScheduleV2Time(cmd, did, handler, schedTimeSlotList, null);
    }

    /**
     * Replaces schedTimeSlotBean's list in the stored record schedule. The model is serialized
     * with XmlUtils.putRecordScheduleV2 rather than PutXMLString and written back to index 1.
     */
    public void putRecordScheduleV2Time(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (recordScheduleV2.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }

        recordScheduleV2.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = XmlUtils.putRecordScheduleV2(recordScheduleV2.getValue());

        CmdSdcardRecord cmdSDcardRecord = new CmdSdcardRecord(cmd);
        cmdSDcardRecord.setRecordScheduleV2(did, 1, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    //OBS云录像计划
    public void getObsRecordTime(CmdManager cmd, String did, Handler handler) {
        // Sends the same CmdSdcardRecord request as getRecordScheduleV2Time. The reply is parsed
        // with parseOBSRecordPlan into OBS_RECORD and stored without a check, and success is
        // posted either way.
        CmdSdcardRecord cmdSDcardRecord = new CmdSdcardRecord(cmd);
        cmdSDcardRecord.getRecordScheduleV2(did, 1, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                OBS_RECORD obsRecord = XmlUtils.parseOBSRecordPlan(body);
                AlarmTimeViewModel.this.obsRecordInfo.setValue(obsRecord);
                getAlarmState.setValue(STATUS_SUCCESS);
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    public void putObsRecordTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putObsRecordTime(cmd, did, handler, schedTimeSlotList, null);
    }

    /**
     * Writes the stored OBS_RECORD, with its schedule replaced, through
     * CmdObsInfo.putObsRecordPlan. This is not the CmdSdcardRecord command used for the read.
     */
    public void putObsRecordTime(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (obsRecordInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        obsRecordInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getObsRecord(obsRecordInfo.getValue());
        CmdObsInfo cmdObsInfo = new CmdObsInfo(cmd);
        cmdObsInfo.putObsRecordPlan(did, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    //人体检测
    public void getPeopleDetectV1Time(CmdManager cmd, String did, Handler handler) {
        // Writes the raw reply to the SD card log through LogUtils, then parses it with
        // EasyGson.fromXml. Success is posted without a null check, and a null model surfaces as
        // STATUS_DATE_ERROR on the next put.
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(cmd);
        cmdPeopleDetect.getPeopleDetectV1ByCmdId(did, 1, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                LogUtils.logToSDCard(body, "getPeopleDetectV1Time");
                PeopleDetectV1 peopleDetectV1 = EasyGson.fromXml(body, PeopleDetectV1.class);
                AlarmTimeViewModel.this.peopleDetectV1.setValue(peopleDetectV1);
                getAlarmState.setValue(STATUS_SUCCESS);
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    public void putPeopleDetectV1Time(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putPeopleDetectV1Time(cmd, did, handler, schedTimeSlotList, null);
    }

    /**
     * Replaces the schedule in the stored PeopleDetectV1 and writes it to index 1 through
     * CmdPeopleDetect. The outgoing XML is also logged to the SD card under the
     * putPeopleDetectV1Time tag, next to the reply logged by the get.
     */
    public void putPeopleDetectV1Time(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (peopleDetectV1.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        peopleDetectV1.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getLowPowerPeopleXmlV1(peopleDetectV1.getValue());
        LogUtils.logToSDCard(param, "putPeopleDetectV1Time");

        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(cmd);
        cmdPeopleDetect.putPeopleDetectV1ByCmdId(did, 1, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Updates only the stored schedule and posts STATUS_SUCCESS to delAlarmState at once, with no
     * request to the device. A later putPeopleDetectV1Time sends the change. peopleDetectV1 must
     * already hold a model, because nothing here checks for null.
     */
    public void putPeopleDetectV1TimeNotSet(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        peopleDetectV1.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        delAlarmState.setValue(STATUS_SUCCESS);
    }


    // 人脸检测
    public void getRecoRuleList(CmdManager cmd, String did, Handler handler) {
        // Reads the face recognition rule list for index 1 and keeps only its first FACE. A null
        // list, an empty list or a null first entry gives STATUS_DATE_ERROR, and the previous
        // faceInfo is left as it was.
        CmdFaceReco cmdFaceReco = new CmdFaceReco(cmd);
        cmdFaceReco.getRecoRuleList(did, 1, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                List<FACE> faceList = XmlUtils.parseFaceList(body);
                if (faceList != null && faceList.size() > 0 && faceList.get(0) != null) {
                    AlarmTimeViewModel.this.faceInfo.setValue(faceList.get(0));
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    /**
     * Calls without the NVR flag hand off to the direct overload. The NVR path is formatted to
     * "/FaceReco/1/RecoRuleList", and its reply is unwrapped with parseTransfer before the list is
     * parsed.
     */
    public void getRecoRuleList(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        if (!isNvrOption) {
            getRecoRuleList(cmd, did, handler);
            return;
        }

        String resource = String.format(Locale.ENGLISH, "/FaceReco/%s/RecoRuleList", 1);
        NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {

            @Override
            public void onTransferSuccess(String response, Intent data) {
                try {
                    List<FACE> faceList = XmlUtils.parseFaceList(XmlUtils.parseTransfer(response));
                    if (faceList != null && faceList.size() > 0 && faceList.get(0) != null) {
                        AlarmTimeViewModel.this.faceInfo.setValue(faceList.get(0));
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                } catch (Exception e) {
                    getAlarmState.setValue(STATUS_FAILED);
                }
            }

            @Override
            public void onTransferFailed(int rspStatusCode) {
                if (rspStatusCode == -1001) {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    getAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Writes back only the first rule that getRecoRuleList stored, with its schedule replaced. It
     * is serialized with getFaceRecoListXmlNew and sent to rule list index 1 on either route.
     */
    public void putFaceTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (faceInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        faceInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getFaceRecoListXmlNew(faceInfo.getValue());

        if (isNvrOption) {
            String resource = String.format(Locale.ENGLISH, "/FaceReco/%s/RecoRuleList", 1);
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdFaceReco cmdFaceReco = new CmdFaceReco(cmd);
            cmdFaceReco.putRecoRuleList(did, 1, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }

    /****************人脸2********************/
    public void getAiFaceTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        // Reads the face snapshot configuration. The NVR route uses /AI/FaceSnapshotCfg, and the
        // direct route uses CmdAi.getAiFaceDetectCfg. The model lands in aiFaceInfo, which both
        // putAiFaceTime and putAiFaceVoiceTime edit.
        if (isNvrOption) {
            String resource = "/AI/FaceSnapshotCfg";
            NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {

                @Override
                public void onTransferSuccess(String response, Intent data) {
                    AiFace aiFace = ModelConverter.convertXml(response, AiFace.class);
                    if (aiFace != null) {
                        AlarmTimeViewModel.this.aiFaceInfo.setValue(aiFace);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            CmdAi cmdAi = new CmdAi(cmd);
            cmdAi.getAiFaceDetectCfg(did, new CmdSerialCallback(handler) {

                @Override
                protected boolean onResult(String body, Intent data) {
                    AiFace aiFace = ModelConverter.convertXml(body, AiFace.class);
                    if (aiFace != null) {
                        AlarmTimeViewModel.this.aiFaceInfo.setValue(aiFace);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                    getAlarmState.setValue(STATUS_FAILED);
                    return super.onResponseStatus(rspStatus, data);
                }
            });
        }
    }

    /**
     * Replaces the detection schedule in schedTimeSlotBean of the stored AiFace and sends the
     * whole model to the same resource or CmdAi setter the get used.
     */
    public void putAiFaceTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (aiFaceInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        aiFaceInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        // The whole AiFace is serialized, so a voice schedule set earlier by putAiFaceVoiceTime
        // goes out with this save too.
        String param = PutXMLString.getAiFaceDetectXml(aiFaceInfo.getValue());

        if (isNvrOption) {
            String resource = "/AI/FaceSnapshotCfg";
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdAi cmdAi = new CmdAi(cmd);
            cmdAi.putAiFaceDetectCfg(did, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Same flow as putAiFaceTime, but it replaces the schedule under VoiceAlarm, the capitalised
     * field on AiFace. VoiceAlarm and its voiceAlarmScheduleBean must be non-null, because only
     * the model itself is checked.
     */
    public void putAiFaceVoiceTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (aiFaceInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        aiFaceInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getAiFaceDetectXml(aiFaceInfo.getValue());

        if (isNvrOption) {
            String resource = "/AI/FaceSnapshotCfg";
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdAi cmdAi = new CmdAi(cmd);
            cmdAi.putAiFaceDetectCfg(did, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }

    // 车牌识别
    public void getAiCarSnapTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        // Reads the car plate snap configuration. The NVR route uses /AI/CarPlateSnap, and the
        // direct route uses CmdAi.getAiCarSnapDetectCfg. The model is stored in aiCarSnapInfo for
        // the two puts that follow.
        if (isNvrOption) {
            String resource = "/AI/CarPlateSnap";
            NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {

                @Override
                public void onTransferSuccess(String response, Intent data) {
                    AiCarSnap aiCarSnap = ModelConverter.convertXml(response, AiCarSnap.class);
                    if (aiCarSnap != null) {
                        AlarmTimeViewModel.this.aiCarSnapInfo.setValue(aiCarSnap);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            CmdAi cmdAi = new CmdAi(cmd);
            cmdAi.getAiCarSnapDetectCfg(did, new CmdSerialCallback(handler) {

                @Override
                protected boolean onResult(String body, Intent data) {
                    AiCarSnap aiCarSnap = ModelConverter.convertXml(body, AiCarSnap.class);
                    if (aiCarSnap != null) {
                        AlarmTimeViewModel.this.aiCarSnapInfo.setValue(aiCarSnap);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                    getAlarmState.setValue(STATUS_FAILED);
                    return super.onResponseStatus(rspStatus, data);
                }
            });
        }
    }

    /**
     * Replaces the detection schedule in schedTimeSlotBean of the stored AiCarSnap and sends the
     * full model back over the chosen route.
     */
    public void putAiCarSnapTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (aiCarSnapInfo.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        aiCarSnapInfo.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getAiCarDetectXml(aiCarSnapInfo.getValue());

        if (isNvrOption) {
            String resource = "/AI/CarPlateSnap";
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdAi cmdAi = new CmdAi(cmd);
            cmdAi.putAiCarSnapDetectCfg(did, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Besides the model, this guard also checks VoiceAlarm.voiceAlarmScheduleBean and treats a
     * missing schedule bean as STATUS_DATE_ERROR. VoiceAlarm itself must still be non-null for the
     * check to run.
     */
    public void putAiCarSnapVoiceTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (aiCarSnapInfo.getValue() == null || aiCarSnapInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        aiCarSnapInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = schedTimeSlotList;
        // The same serializer as putAiCarSnapTime is used, so the detection schedule and the voice
        // schedule always travel together in one request.
        String param = PutXMLString.getAiCarDetectXml(aiCarSnapInfo.getValue());

        if (isNvrOption) {
            String resource = "/AI/CarPlateSnap";
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdAi cmdAi = new CmdAi(cmd);
            cmdAi.putAiCarSnapDetectCfg(did, param, new CmdSaveCallback(handler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }

    //云台巡航
    public void getPTZCruiseTimeSlot(CmdManager cmd, String did, Handler handler) {
        // Direct route only. It reads the PTZ cruise time slots for index 1 through CmdCruise and
        // stores them for putPTZCruiseTimeSlot.
        CmdCruise cmdCruise = new CmdCruise(cmd);
        cmdCruise.getCruiseTime(did, 1, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                PTZCruiseTimeSlot ptzCruiseTimeSlot = ModelConverter.convertXml(body, PTZCruiseTimeSlot.class);
                if (ptzCruiseTimeSlot != null) {
                    AlarmTimeViewModel.this.ptzCruiseTimeSlotMutableLiveData.setValue(ptzCruiseTimeSlot);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    /**
     * Shorthand for a save whose outcome goes to putAlarmState.
     */
    public void putPTZCruiseTimeSlot(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putPTZCruiseTimeSlot(cmd, did, handler, schedTimeSlotList, null);
    }

    /**
     * Replaces the cruise schedule in the stored model, serializes it with
     * getPtzCruiseTimeSlotList and writes it to the same index 1 the get read from.
     */
    public void putPTZCruiseTimeSlot(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (ptzCruiseTimeSlotMutableLiveData.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        ptzCruiseTimeSlotMutableLiveData.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getPtzCruiseTimeSlotList(ptzCruiseTimeSlotMutableLiveData.getValue());

        CmdCruise cmdCruise = new CmdCruise(cmd);
        cmdCruise.putCruiseTime(did, 1, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    //自动跟踪
    public void getPTZTrackTimeSlot(CmdManager cmd, String did, Handler handler) {
        // Direct route only. It reads the PTZ track time slots for index 1 through CmdHumanTrack
        // and stores them for putPTZTrackTimeSlot.
        CmdHumanTrack cmdHumanTrack = new CmdHumanTrack(cmd);
        cmdHumanTrack.getTrackTime(did, 1, new CmdSerialCallback(handler) {

            @Override
            protected boolean onResult(String body, Intent data) {
                PTZTrackTimeSlot ptzTrackTimeSlot = ModelConverter.convertXml(body, PTZTrackTimeSlot.class);
                if (ptzTrackTimeSlot != null) {
                    AlarmTimeViewModel.this.ptzTrackTimeSlotMutableLiveData.setValue(ptzTrackTimeSlot);
                    getAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    getAlarmState.setValue(STATUS_DATE_ERROR);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                getAlarmState.setValue(STATUS_TIMEOUT);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                getAlarmState.setValue(STATUS_FAILED);
                return super.onResponseStatus(rspStatus, data);
            }
        });
    }

    /**
     * Shorthand for a save whose outcome goes to putAlarmState.
     */
    public void putPTZTrackTimeSlot(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        putPTZTrackTimeSlot(cmd, did, handler, schedTimeSlotList, null);
    }

    /**
     * Replaces the track schedule in the stored model, serializes it with getPtzTrackTimeSlotList
     * and writes it to index 1 through CmdHumanTrack.
     */
    public void putPTZTrackTimeSlot(CmdManager cmd, String did, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (ptzTrackTimeSlotMutableLiveData.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        ptzTrackTimeSlotMutableLiveData.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getPtzTrackTimeSlotList(ptzTrackTimeSlotMutableLiveData.getValue());

        CmdHumanTrack cmdHumanTrack = new CmdHumanTrack(cmd);
        cmdHumanTrack.putTrackTime(did, 1, param, new CmdSaveCallback(handler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_SUCCESS);
                } else {
                    putAlarmState.setValue(STATUS_SUCCESS);
                }
            }

            @Override
            protected void onTimeOut() {
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_TIMEOUT);
                } else {
                    putAlarmState.setValue(STATUS_TIMEOUT);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                if (schedTimeSlot != null) {
                    delAlarmState.setValue(STATUS_FAILED);
                } else {
                    putAlarmState.setValue(STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Reads the traffic statistics configuration. The NVR route uses
     * /System/TrafficStatisticsUIDesignCfg, and the direct route uses CmdCarFlow.getCarFLowInfo.
     * Both post the parsed CarFlowInfo and the outcome in the same way.
     */
    public void getCarFlowInfo(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler) {
        if (isNvrOption) {
            String resource = "/System/TrafficStatisticsUIDesignCfg";
            NVRTransfer.get(cmd, did, channel, resource, new TransferGetCallback(handler) {
                @Override
                public void onTransferSuccess(String response, Intent data) {
                    CarFlowInfo carFlowInfo = ModelConverter.convertXml(response, CarFlowInfo.class);
                    if (carFlowInfo != null) {
                        AlarmTimeViewModel.this.carFlowInfoMutableLiveData.setValue(carFlowInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        getAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        getAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        } else {
            CmdCarFlow cmdCarFlow = new CmdCarFlow(cmd);
            cmdCarFlow.getCarFLowInfo(did, new CmdSerialCallback(handler) {
                @Override
                protected boolean onResult(String body, Intent data) {
                    CarFlowInfo carFlowInfo = ModelConverter.convertXml(body, CarFlowInfo.class);
                    if (carFlowInfo != null) {
                        AlarmTimeViewModel.this.carFlowInfoMutableLiveData.setValue(carFlowInfo);
                        getAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        getAlarmState.setValue(STATUS_DATE_ERROR);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    getAlarmState.setValue(STATUS_TIMEOUT);
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS rspStatus, Intent data) {
                    getAlarmState.setValue(STATUS_FAILED);
                    return super.onResponseStatus(rspStatus, data);
                }
            });
        }
    }

    /**
     * Replaces the schedule in schedTimeSlotBean of the stored CarFlowInfo, serializes it with
     * getCarFlowXml and sends it to the same resource or CmdCarFlow setter the get used.
     */
    public void putCarFlowTime(CmdManager cmd, String did, int channel, int type, boolean isNvrOption, Handler handler, ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        if (carFlowInfoMutableLiveData.getValue() == null) {
            if (schedTimeSlot == null) {
                putAlarmState.setValue(STATUS_DATE_ERROR);
            } else {
                delAlarmState.setValue(STATUS_DATE_ERROR);
            }
            return;
        }
        carFlowInfoMutableLiveData.getValue().schedTimeSlotBean.schedTimeSlotList = schedTimeSlotList;
        String param = PutXMLString.getCarFlowXml(carFlowInfoMutableLiveData.getValue());

        if (isNvrOption) {
            String resource = "/System/TrafficStatisticsUIDesignCfg";
            NVRTransfer.put(cmd, did, channel, resource, param, new TransferPutCallback(handler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                public void onTransferFailed(int rspStatusCode) {
                    if (rspStatusCode == -1001) {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_TIMEOUT);
                        } else {
                            putAlarmState.setValue(STATUS_TIMEOUT);
                        }
                    } else {
                        if (schedTimeSlot != null) {
                            delAlarmState.setValue(STATUS_FAILED);
                        } else {
                            putAlarmState.setValue(STATUS_FAILED);
                        }
                    }
                }
            });
        } else {
            CmdCarFlow cmdCarFlow = new CmdCarFlow(cmd);
            cmdCarFlow.setCarFLowInfo(did, param, new CmdSaveCallback(handler) {

                @Override
                protected void onSaveSuccess(RESPONSESTATUS rspStatus, Intent data) {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_SUCCESS);
                    } else {
                        putAlarmState.setValue(STATUS_SUCCESS);
                    }
                }

                @Override
                protected void onTimeOut() {
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_TIMEOUT);
                    } else {
                        putAlarmState.setValue(STATUS_TIMEOUT);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS rspStatus, Intent data) {
                    Log.e("alarmTimeViewModel", "onSaveFailure:" + rspStatus);
                    if (schedTimeSlot != null) {
                        delAlarmState.setValue(STATUS_FAILED);
                    } else {
                        putAlarmState.setValue(STATUS_FAILED);
                    }
                }
            });
        }
    }


}
