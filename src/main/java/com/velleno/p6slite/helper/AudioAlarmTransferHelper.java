/*
 * Reads and saves the audio alarm settings of a channel behind a device by wrapping every request
 * as a pass-through request sent with CmdTransferRequest. Capabilities are looked up per did and
 * channel. The V1 path is chosen when the cached capabilities support fire detection or when
 * DEV_CAP reports CarDetect; otherwise the older path is used, including when capabilities cannot
 * be fetched. Replies come back wrapped, so XmlUtils.parseTransfer pulls out the inner XML before
 * it is parsed into ALARM_AUDIO. The isV1 flag set by a V1 read selects the save format, so a read
 * should come before a save.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.interfaces.AudioAlarmCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

public class AudioAlarmTransferHelper {

    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    /**
     * Set only by initAudioByTransferV1 and never cleared; once true, saveAudioAlarmTransfer
     * always sends the V1 path.
     */
    private boolean isV1;

    public AudioAlarmTransferHelper(CmdManager cmdManager, Handler cmdHandler) {
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
    }

    public void getAudioAlarmInfoByTransfer(String did, int channel, AudioAlarmCallback callback) {
        getTransferCap(did, channel, callback);
    }

    private void getTransferCap(final String did, final int channel, AudioAlarmCallback callback) {
        // A cached entry with fire detection support skips the capability query; otherwise DEV_CAP
        // is requested for this channel.
        AiCap aiCap = DeviceCapManager.INSTANCE.getAiCapByTransferFromCache(did, channel);
        if (aiCap != null && aiCap.smartDetect.fireDetect.support) {
            initAudioByTransferV1(did, channel, callback);
            return;
        }

        DeviceCapManager.INSTANCE.getDeviceCapByTransfer(did, channel, mCmdManager, mCmdHandler
                , new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP cap) {
                        if (cap != null && cap.CarDetect) {
                            initAudioByTransferV1(did, channel, callback);
                        } else {
                            initAudioByTransfer(did, channel, callback);
                        }
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        // If the capability query fails, the older path is used.
                        initAudioByTransfer(did, channel, callback);
                    }
                });
    }

    private void initAudioByTransfer(String did, int channel, AudioAlarmCallback callback) {
        //协议透传获取
        StringBuilder xmlSb = new StringBuilder("/System/AudioAlarmConfig");
        // The target channel is sent zero-based as channel - 1, so channel 1 becomes 0, and this
        // Get has an empty body.
        String xml = PutXMLString.getTransferXML(channel - 1, "Get", xmlSb.toString(), "");
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(did, xml, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String msg, Intent intent) {
                String transferXml = XmlUtils.parseTransfer(msg);
                // If no inner XML can be extracted, nothing is reported, so the callback gets
                // neither success nor failure for that reply.
                if (transferXml != null) {
                    ALARM_AUDIO audio = XmlUtils.parseAlarmAudio(transferXml);
                    if (callback != null) {
                        callback.onSuccess(audio);
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A status response in place of config data is reported as failure, and a timeout
                // below is handled the same way.
                if (callback != null) {
                    callback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    private void initAudioByTransferV1(String did, int channel, AudioAlarmCallback callback) {
        // Set before sending, so a V1 read that fails still switches later saves to V1.
        isV1 = true;
        //协议透传获取
        StringBuilder xmlSb = new StringBuilder("/System/1/AudioAlarmConfigV1");
        String xml = PutXMLString.getTransferXML(channel - 1, "Get", xmlSb.toString(), "");
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(did, xml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String msg, Intent intent) {
                String transferXml = XmlUtils.parseTransfer(msg);
                if (transferXml != null) {
                    // The field mapping matches the direct V1 read: numbers become strings, so
                    // AudioVolume 5 becomes "5".
                    AudioAlarmConfig audioAlarmConfig = ModelConverter.convertXml(transferXml, AudioAlarmConfig.class);
                    ALARM_AUDIO audio = new ALARM_AUDIO();
                    audio.Enable = audioAlarmConfig.Enable;
                    audio.Volume = audioAlarmConfig.AudioVolume + "";
                    audio.Type = audioAlarmConfig.PeopleAudioType;
                    audio.Delay = audioAlarmConfig.AudioOutputDelay + "";
                    if (callback != null) {
                        callback.onSuccess(audio);
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * 保存声音报警配置
     */
    public void saveAudioAlarmTransfer(ALARM_AUDIO audioAlarm, String did, int channel, CmdCallback cmdCallback) {
        // The V1 save is chosen only after a V1 read on this instance.
        if (isV1) {
            saveAudioAlarmTransferV1(audioAlarm, did, channel, cmdCallback);
            return;
        }
        //协议透传保存
        String body = PutXMLString.getAudioXML(audioAlarm);
        // The config XML is wrapped by getParamsBody, and the inner command is built with
        // channel(1), while the target channel is passed separately to getTransferXML as channel -
        // 1.
        String transferBody = CmdTransferRequest.getParamsBody(body);
        String cmdXml = new Cmd("/System/AudioAlarmConfig")
                .channel(1)
                .build();
        String xml = PutXMLString.getTransferXML(channel - 1, "Put", cmdXml, transferBody);
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(did, xml, cmdCallback);
    }

    /**
     * 保存声音报警配置（V1）
     */
    private void saveAudioAlarmTransferV1(ALARM_AUDIO audioAlarm, String did, int channel, CmdCallback cmdCallback) {
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        audioAlarmConfig.Enable = audioAlarm.Enable;
        audioAlarmConfig.AudioVolume = TextUtils.isEmpty(audioAlarm.Volume) ? 0 : Integer.parseInt(audioAlarm.Volume);
        audioAlarmConfig.PeopleAudioType = audioAlarm.Type;
        audioAlarmConfig.AudioOutputDelay = !TextUtils.isEmpty(audioAlarm.Delay) ? Integer.parseInt(audioAlarm.Delay) : 0;
        String body = PutXMLString.getAudioConfigXML(audioAlarmConfig);
        String tBody = CmdTransferRequest.getParamsBody(body);
        String cmdXml = new Cmd("/System/1/AudioAlarmConfigV1")
                .build();
        String xml = PutXMLString.getTransferXML(channel - 1, "Put", cmdXml, tBody);
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(did, xml, cmdCallback);
    }
}
