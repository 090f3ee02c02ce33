/*
 * Reads and writes a device's audio alarm settings and chooses between two command formats based
 * on the device's capabilities. getAudioAlarmInfo first checks the cached AI capabilities and
 * takes the V1 command when fire detection is supported. Otherwise it fetches DEV_CAP and uses V1
 * only when CarDetect is set, falling back to the older command when that fetch fails. Both read
 * paths hand the callback an ALARM_AUDIO, and the V1 path converts its numeric fields to strings.
 * The isV1 flag set by a V1 read decides which format saveAudioAlarm writes, so a read should come
 * before a save on the same instance.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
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

public class AudioAlarmHelper {

    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    /**
     * Set to true once a V1 read starts and never reset, so every later save on this instance uses
     * the V1 format.
     */
    private boolean isV1;

    public AudioAlarmHelper(CmdManager cmdManager, Handler cmdHandler) {
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
    }

    public void getAudioAlarmInfo(final String did, AudioAlarmCallback callback) {
        getCap(did, callback);
    }


    private void getCap(final String did, AudioAlarmCallback callback) {
        // A cache hit with fire detection support skips the capability request; a null entry or no
        // support falls through to a fresh DEV_CAP query.
        AiCap aiCap = DeviceCapManager.INSTANCE.getAiCapFromCache(did);
        if (aiCap != null && aiCap.smartDetect.fireDetect.support) {
            initAudioV1(did, callback);
            return;
        }

        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler,
                new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP cap) {
                        if (cap != null && cap.CarDetect) {
                            initAudioV1(did, callback);
                        } else {
                            initAudio(did, callback);
                        }
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        // If the capabilities cannot be fetched, the older format is assumed.
                        initAudio(did, callback);
                    }
                });
    }

    private void initAudio(String did, AudioAlarmCallback callback) {
        CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
        cmdAudioAlarmConfig.getAudioAlarmConfig(did, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String msg, Intent intent) {
                // The reply XML is parsed straight into ALARM_AUDIO without any field conversion.
                ALARM_AUDIO audio = XmlUtils.parseAlarmAudio(msg);
                if (callback != null) {
                    callback.onSuccess(audio);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // A status response in place of config data counts as failure, and so does a
                // timeout below.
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

    private void initAudioV1(String did, AudioAlarmCallback callback) {
        // Set before the request is sent, so it stays true even if this read later fails or times
        // out.
        isV1 = true;
        CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
        cmdAudioAlarmConfig.getAudioAlarmConfigV1(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String msg, Intent intent) {
                AudioAlarmConfig audioAlarmConfig = ModelConverter.convertXml(msg, AudioAlarmConfig.class);
                ALARM_AUDIO audio = new ALARM_AUDIO();
                audio.Enable = audioAlarmConfig.Enable;
                // Numeric V1 fields become strings, so AudioVolume 5 becomes "5", and
                // PeopleAudioType is copied into Type.
                audio.Volume = audioAlarmConfig.AudioVolume + "";
                audio.Type = audioAlarmConfig.PeopleAudioType;
                audio.Delay = audioAlarmConfig.AudioOutputDelay + "";
                if (callback != null) {
                    callback.onSuccess(audio);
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
    public void saveAudioAlarm(ALARM_AUDIO audioAlarm, String did, CmdCallback cmdCallback) {
        // Uses the V1 writer only if this instance has made a V1 read; a save with no earlier read
        // uses the older format.
        if (isV1) {
            saveAudioAlarmV1(audioAlarm, did, cmdCallback);
            return;
        }
        String body = PutXMLString.getAudioXML(audioAlarm);
        CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
        cmdAudioAlarmConfig.putAudioAlarmConfig(did, body, cmdCallback);
    }

    /**
     * 保存声音报警配置（V1）
     */
    public void saveAudioAlarmV1(ALARM_AUDIO audioAlarm, String did, CmdCallback cmdCallback) {
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        audioAlarmConfig.Enable = audioAlarm.Enable;
        audioAlarmConfig.AudioVolume = TextUtils.isEmpty(audioAlarm.Volume) ? 0 : Integer.parseInt(audioAlarm.Volume);
        audioAlarmConfig.PeopleAudioType = audioAlarm.Type;
        audioAlarmConfig.AudioOutputDelay = !TextUtils.isEmpty(audioAlarm.Delay) ? Integer.parseInt(audioAlarm.Delay) : 0;
        String body = PutXMLString.getAudioConfigXML(audioAlarmConfig);

        CmdAudioAlarmConfig cmdAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
        cmdAlarmConfig.putAudioAlarmConfigV1(did, body, cmdCallback);
    }
}
