/*
 * Holds a device capability report as a tree of plain Gson-bound classes: top-level counts and
 * flags, a global function list, per-channel function flags and one SD card flag. Gson fills the
 * public fields by reflection, matching each JSON key through @SerializedName or, where that is
 * absent, through the Java field name, and it skips JSON keys that match no field. There are no
 * methods or shared state, so the only order needed is that parsing finishes before any field is
 * read. A key missing from the JSON leaves a boolean false, an int 0 and an object, list or String
 * null, so readers must null-check each nested bean before going deeper.
 */
package com.velleno.p6slite.model.devicecap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Device capability description parsed from JSON with Gson.
 */
public class DeviceCap {

    /**
     * After parsing, an absent key and an explicit false look the same, so false here can mean
     * either not supported or not reported.
     */
    @SerializedName("SubHistoryStreamSupport")
    public boolean SubHistoryStreamSupport;
    /**
     * Like every int count in this tree, this stays 0 when the key is missing, so a 0 cannot be
     * told apart from a reported zero.
     */
    @SerializedName("StreamCount")
    public int StreamCount;
    @SerializedName("AlarmInCount")
    public int AlarmInCount;
    @SerializedName("AlarmOutCount")
    public int AlarmOutCount;
    /**
     * The field has the same name as its nested type. Inside DeviceCap, a bare XVRChnResourceBean
     * in an expression means this field, and in a type position it means the class.
     * FunctionListBean and the other beans follow the same rule.
     */
    @SerializedName("XVRChnResource")
    public XVRChnResourceBean XVRChnResourceBean;
    @SerializedName("FunctionList")
    public FunctionListBean FunctionListBean;
    @SerializedName("FunctionListAboutChannel")
    public FunctionListAboutChannelBean FunctionListAboutChannelBean;
    @SerializedName("FunctionListSdCard")
    public FunctionListSdCardBean FunctionListSdCardBean;

    /**
     * Holds three ints read from DChStart, DChNum and AChNum. The whole bean is null when
     * XVRChnResource is absent, and each int is 0 when the object is present but leaves that key
     * out.
     */
    public static class XVRChnResourceBean {

        @SerializedName("DChStart")
        public int DChStart;
        @SerializedName("DChNum")
        public int DChNum;
        @SerializedName("AChNum")
        public int AChNum;
    }

    /**
     * Most entries are plain booleans, and features with sub-options get nested beans. A nested
     * bean is null whenever its key is missing, even if a related boolean such as AudioAlarm is
     * true, so test both before reading sub-options.
     */
    public static class FunctionListBean {

        @SerializedName("Alarm")
        public AlarmBean AlarmBean;
        @SerializedName("SD")
        public boolean SD;
        @SerializedName("WIFI")
        public boolean WIFI;
        @SerializedName("Wavelink")
        public boolean Wavelink;
        @SerializedName("Snapshot")
        public boolean Snapshot;
        @SerializedName("TimeSnapshot")
        public boolean TimeSnapshot;
        @SerializedName("FaceSnapshot")
        public boolean FaceSnapshot;
        @SerializedName("ShakingHead")
        public boolean ShakingHead;
        @SerializedName("Smartlink")
        public boolean Smartlink;
        @SerializedName("RemoteReboot")
        public boolean RemoteReboot;
        @SerializedName("Restore")
        public boolean Restore;
        @SerializedName("Security")
        public SecurityBean SecurityBean;
        /**
         * The JSON key is snake case and the field is camel case. The field can be renamed freely
         * as long as the annotation keeps the key.
         */
        @SerializedName("cloud_upgrade")
        public boolean cloudUpgrade;
        @SerializedName("Buzzer")
        public boolean Buzzer;
        @SerializedName("UPNP")
        public boolean UPNP;
        @SerializedName("Email")
        public boolean Email;
        @SerializedName("FTP")
        public boolean FTP;
        @SerializedName("AudioAlarm")
        public boolean AudioAlarm;
        // No @SerializedName: Gson maps this by the field name
        public AudioAlarmAudioFormatBean AudioAlarmAudioFormatBean;
        @SerializedName("AudioAlarmType")
        public AudioAlarmTypeBean AudioAlarmTypeBean;
        @SerializedName("CustomSubTypeName")
        public boolean CustomSubTypeName;
        @SerializedName("MQTT")
        public boolean MQTT;
        @SerializedName("Motor")
        public boolean Motor;
        @SerializedName("ParamFixed")
        public boolean ParamFixed;
        @SerializedName("PlaybackSpeed")
        public PlaybackSpeedBean PlaybackSpeedBean;
        @SerializedName("TwoWayAudio")
        public boolean TwoWayAudio;
        @SerializedName("SystemLanguage")
        public SystemLanguageBean SystemLanguageBean;
        @SerializedName("AdvancedPeopleTrack")
        public boolean AdvancedPeopleTrack;
        @SerializedName("PasswordModify")
        public boolean PasswordModify;
        /**
         * The leading underscore is part of the JSON key itself, so it must match exactly. A Java
         * field could not be named 4G in any case, because identifiers cannot start with a digit.
         */
        @SerializedName("_4G")
        public boolean _4G;
        @SerializedName("SerialTransparent")
        public boolean SerialTransparent;
        @SerializedName("DisableIrLed")
        public boolean DisableIrLed;
        @SerializedName("WiredAlarm")
        public boolean WiredAlarm;
        @SerializedName("AutoIP")
        public boolean AutoIP;
        @SerializedName("AlarmOut")
        public AlarmOutBean AlarmOutBean;
        @SerializedName("PhotosensitiveDetect")
        public PhotoSensitiveDetectBean PhotoSensitiveDetectBean;
        @SerializedName("AIWorkMode")
        public AIWorkModeBean AIWorkModeBean;
        @SerializedName("CenterServer")
        public CenterServerBean CenterServerBean;
        @SerializedName("AP")
        public boolean AP;
        /**
         * This is an int count, not a flag, and it defaults to 0 when the key is absent.
         */
        @SerializedName("FaceBaseDetectorShareNum")
        public int FaceBaseDetectorShareNum;
        @SerializedName("LightCapability")
        public LightCapabilityBean LightCapabilityBean;
        @SerializedName("BasicAuthCryptoV1")
        public boolean BasicAuthCryptoV1;
        @SerializedName("DeviceAutoRegisterV1")
        public boolean DeviceAutoRegisterV1;
        @SerializedName("DeviceShareAndSelfUnbind")
        public boolean DeviceShareAndSelfUnbind;
        @SerializedName("CloudStorage")
        public CloudStorageBean CloudStorageBean;
        @SerializedName("FiberHome")
        public boolean FiberHome;
        @SerializedName("BehaviorAnalyzerNum")
        public int BehaviorAnalyzerNum;
        @SerializedName("P2PUpgrade")
        public boolean P2PUpgrade;
        @SerializedName("VoiceCustom")
        public boolean VoiceCustom;
        @SerializedName("WiredNetwork")
        public boolean WiredNetwork;

        /**
         * Wraps a single flag from the nested Alarm object. Reading OneClickAlarmTrigger needs a
         * null check on AlarmBean first.
         */
        public static class AlarmBean {

            @SerializedName("OneClickAlarmTrigger")
            public boolean OneClickAlarmTrigger;

        }

        public static class SecurityBean {

            @SerializedName("IPWhiteList")
            public boolean IPWhiteList;
        }

        public static class AudioAlarmAudioFormatBean {

            @SerializedName("G711u")
            public boolean G711u;
            @SerializedName("AMR")
            public boolean AMR;
        }

        /**
         * The keys mix capitalised and lowercase spellings (warning, monitoring, dog, welcome).
         * Gson matches keys case-sensitively, so each annotation must stay exactly as written or
         * that flag silently stays false.
         */
        public static class AudioAlarmTypeBean {

            @SerializedName("Alarm")
            public boolean Alarm;
            @SerializedName("warning")
            public boolean warning;
            @SerializedName("Custom")
            public boolean Custom;
            @SerializedName("ValuableObjects")
            public boolean ValuableObjects;
            @SerializedName("monitoring")
            public boolean monitoring;
            @SerializedName("PrivateParking")
            public boolean PrivateParking;
            @SerializedName("PrivateTerritory")
            public boolean PrivateTerritory;
            @SerializedName("dog")
            public boolean dog;
            @SerializedName("DangerZone")
            public boolean DangerZone;
            @SerializedName("HighWarning")
            public boolean HighWarning;
            @SerializedName("DeepWater")
            public boolean DeepWater;
            @SerializedName("NoFaceMask")
            public boolean NoFaceMask;
            @SerializedName("HasFaceMask")
            public boolean HasFaceMask;
            @SerializedName("welcome")
            public boolean welcome;
        }

        /**
         * Max is an int and Support is a boolean, and they parse independently. Max can hold a
         * number even when Support is false, and it is 0 when the key is missing.
         */
        public static class PlaybackSpeedBean {

            @SerializedName("Max")
            public int Max;
            @SerializedName("Support")
            public boolean Support;
        }

        public static class SystemLanguageBean {
            /**
             * Gson expects a JSON array under Language. A single object in that place makes
             * parsing throw JsonSyntaxException, and a missing key leaves the list null rather
             * than empty.
             */
            @SerializedName("Language")
            public List<LanguageBean> LanguageBean;

            /**
             * Reads the literal keys "-key" and "#text". The leading hyphen and hash are part of
             * the key names, so the annotations must keep them for Gson to match.
             */
            public static class LanguageBean {

                @SerializedName("-key")
                public String key;
                @SerializedName("#text")
                public String text;

            }
        }

        public static class AlarmOutBean {

            @SerializedName("OutMode")
            public boolean OutMode;

        }

        /**
         * GPIO and ADC are separate flags, and nothing in parsing stops both from being true.
         */
        public static class PhotoSensitiveDetectBean {

            @SerializedName("GPIO")
            public boolean GPIO;
            @SerializedName("ADC")
            public boolean ADC;

        }

        public static class AIWorkModeBean {

            @SerializedName("PeopleMode")
            public boolean PeopleMode;
            @SerializedName("FaceMode")
            public boolean FaceMode;

        }

        /**
         * Support and P6SProtocol parse independently. P6SProtocol can be true in the JSON while
         * Support is false, so readers decide how to combine them.
         */
        public static class CenterServerBean {

            @SerializedName("Support")
            public boolean Support;
            @SerializedName("P6SProtocol")
            public boolean P6SProtocol;

        }

        /**
         * The single Support flag is only reachable when the bean is non-null, so a safe read is
         * bean != null && bean.Support.
         */
        public static class LightCapabilityBean {

            @SerializedName("Support")
            public boolean Support;
        }

        /**
         * Same shape as LightCapabilityBean but a distinct type. It is null when CloudStorage is
         * absent.
         */
        public static class CloudStorageBean {

            @SerializedName("Support")
            public boolean Support;
        }
    }

    /**
     * Per-channel data sits two levels down, under ChannelList and then Channel. Either level can
     * be null.
     */
    public static class FunctionListAboutChannelBean {

        @SerializedName("ChannelList")
        public ChannelListBean ChannelListBean;

        public static class ChannelListBean {

            /**
             * Channel is bound to one object, not a list. A JSON array here makes Gson throw
             * instead of parsing, and only one ChannelBean is held per report.
             */
            @SerializedName("Channel")
            public ChannelBean ChannelBean;

            public static class ChannelBean {

                /**
                 * The leading hyphen is part of the key "-ChannelID". The value defaults to 0 when
                 * absent, so channel 0 and a missing ID look alike.
                 */
                @SerializedName("-ChannelID")
                public int ChannelID;
                @SerializedName("AlarmInCount")
                public int AlarmInCount;
                @SerializedName("AlarmOutCount")
                public int AlarmOutCount;
                @SerializedName("Motion")
                public boolean Motion;
                @SerializedName("LinkageAlarmSource")
                public LinkageAlarmSourceBean LinkageAlarmSourceBean;
                @SerializedName("MaskDetect")
                public MaskDetectBean MaskDetectBean;
                @SerializedName("SmartEvent")
                public SmartEventBean SmartEventBean;
                @SerializedName("Audio")
                public boolean Audio;
                // No @SerializedName: Gson maps this by the field name
                public ImageModeBean ImageModeBean;
                /**
                 * The five mosd_* keys map snake case to camel-case fields. Each is 0 when absent,
                 * and nothing checks that they agree with each other or with multiOsd.
                 */
                @SerializedName("mosd_cnt")
                public int mosdCnt;
                @SerializedName("mosd_line_every_osd")
                public int mosdLineEveryOsd;
                @SerializedName("mosd_char_count_every_line")
                public int mosdCharCountEveryLine;
                @SerializedName("mosd_cord")
                public int mosdCord;
                @SerializedName("mosd_char_cnt_every_osd")
                public int mosdCharCntEveryOsd;
                /**
                 * The key is lowercase osd, and Gson will not match Osd or OSD.
                 */
                @SerializedName("osd")
                public OsdBean osdBean;
                @SerializedName("multi_osd")
                public boolean multiOsd;
                @SerializedName("IrCutMode")
                public IrCutModeBean IrCutModeBean;
                @SerializedName("WarmLight")
                public boolean WarmLight;
                @SerializedName("NormalWhite")
                public boolean NormalWhite;
                @SerializedName("RTMP")
                public boolean RTMP;
                @SerializedName("IntelligentNight")
                public boolean IntelligentNight;
                @SerializedName("ColorNight")
                public boolean ColorNight;
                @SerializedName("ColorNightDetail")
                public boolean ColorNightDetail;
                @SerializedName("IntelligentNightDetail")
                public boolean IntelligentNightDetail;
                @SerializedName("LocalRecordFormat")
                public LocalRecordFormatBean LocalRecordFormatBean;
                @SerializedName("LightFilling")
                public boolean LightFilling;
                @SerializedName("FaceTemperatureDetect")
                public boolean FaceTemperatureDetect;
                @SerializedName("FaceBrightness")
                public boolean FaceBrightness;
                @SerializedName("PTZ_Advance_Cruise")
                public boolean PTZAdvanceCruise;
                @SerializedName("PTZ_Advance_Watch")
                public boolean PTZAdvanceWatch;
                @SerializedName("PTZ_Advance_Track")
                public boolean PTZAdvanceTrack;
                @SerializedName("AutoFocus")
                public boolean AutoFocus;
                /**
                 * This field has no annotation, so Gson looks for the literal key
                 * ChannelAudioAlarmAudioFormatBean. Renaming the field changes which JSON key it
                 * reads.
                 */
                public ChannelAudioAlarmAudioFormatBean ChannelAudioAlarmAudioFormatBean;
                /**
                 * Uses the same key, AudioAlarmType, as the FunctionListBean field but binds a
                 * separate class. The global values and the per-channel values therefore parse and
                 * change independently.
                 */
                @SerializedName("AudioAlarmType")
                public ChannelAudioAlarmTypeBean ChannelAudioAlarmTypeBean;
                @SerializedName("AudioAlarm")
                public boolean AudioAlarm;
                /**
                 * This is bound to a String, not a boolean like its neighbours. It holds the JSON
                 * text, or null when the key is missing.
                 */
                @SerializedName("NormalInfrared")
                public String NormalInfrared;
                /**
                 * This field has no annotation, so it is read from the key
                 * FaceSnapFilterRegionList as a JSON array of objects. The list is null when that
                 * key is absent.
                 */
                public List<FaceSnapFilterRegionBean> FaceSnapFilterRegionList;
                /**
                 * The key is matched exactly as MotionSenstive, so the spelling in the annotation
                 * must not change.
                 */
                @SerializedName("MotionSenstive")
                public MotionSenstiveBean MotionSenstiveBean;

                public static class LinkageAlarmSourceBean {

                    @SerializedName("FaceMask")
                    public boolean FaceMask;

                }

                public static class MaskDetectBean {

                    @SerializedName("Support")
                    public boolean Support;

                }

                public static class SmartEventBean {
                    @SerializedName("PIR")
                    public boolean PIR;
                    @SerializedName("FaceSnap")
                    public boolean FaceSnap;
                    @SerializedName("FaceReco")
                    public boolean FaceReco;
                    @SerializedName("AiFace")
                    public boolean AiFace;
                    @SerializedName("Ai265Plus")
                    public boolean Ai265Plus;
                    @SerializedName("PeopleDetect")
                    public boolean PeopleDetect;
                    @SerializedName("PeopleTrack")
                    public boolean PeopleTrack;
                    @SerializedName("TalkingForward")
                    public boolean TalkingForward;
                    @SerializedName("FaceBase")
                    public boolean FaceBase;
                    @SerializedName("BehaviorAnalysis")
                    public boolean BehaviorAnalysis;
                    @SerializedName("BehaviorAnalyzer")
                    public String BehaviorAnalyzer;
                    @SerializedName("FaceBaseDetector")
                    public String FaceBaseDetector;

                }

                /**
                 * Bound by the field name ImageModeBean. Inside it, enable reads the
                 * hyphen-prefixed key "-enable" and the other three flags use plain keys.
                 */
                public static class ImageModeBean {

                    @SerializedName("-enable")
                    public boolean enable;
                    @SerializedName("Normal")
                    public boolean Normal;
                    @SerializedName("FaceNoExposure")
                    public boolean FaceNoExposure;
                    @SerializedName("LicensePlate")
                    public boolean LicensePlate;

                }

                public static class OsdBean {

                    @SerializedName("osd_zoom")
                    public boolean osdZoom;

                }

                /**
                 * VariableInfraredBean below has no annotation, so it reads the key
                 * VariableInfraredBean. Its two boolean siblings use their annotated keys.
                 */
                public static class IrCutModeBean {

                    public VariableInfraredBean VariableInfraredBean;
                    @SerializedName("VarWriteControlMode")
                    public boolean VarWriteControlMode;
                    @SerializedName("VariableWhite")
                    public boolean VariableWhite;

                    /**
                     * Brightness and WorkMode are booleans. They can only hold true or false, not
                     * a level or mode value.
                     */
                    public static class VariableInfraredBean {

                        @SerializedName("Enable")
                        public boolean Enable;
                        @SerializedName("Brightness")
                        public boolean Brightness;
                        @SerializedName("WorkMode")
                        public boolean WorkMode;

                    }
                }

                public static class LocalRecordFormatBean {

                    @SerializedName("PRV")
                    public boolean PRV;
                    @SerializedName("AVI")
                    public boolean AVI;

                }

                /**
                 * Holds two flags read from the G711a and G711u keys.
                 */
                public static class AudioCodecBean {

                    @SerializedName("G711a")
                    public boolean G711a;
                    @SerializedName("G711u")
                    public boolean G711u;

                }

                /**
                 * Has the same fields and keys as FunctionListBean.AudioAlarmAudioFormatBean but
                 * is a distinct type. A value of one cannot be assigned to a field of the other.
                 */
                public static class ChannelAudioAlarmAudioFormatBean {

                    @SerializedName("G711u")
                    public boolean G711u;
                    @SerializedName("AMR")
                    public boolean AMR;

                }

                /**
                 * Has the same fourteen keys as FunctionListBean.AudioAlarmTypeBean, with the same
                 * case-sensitive spellings. A key changed in one class must be changed in the
                 * other for the per-channel and global flags to stay parallel.
                 */
                public static class ChannelAudioAlarmTypeBean {

                    @SerializedName("Alarm")
                    public boolean Alarm;
                    @SerializedName("warning")
                    public boolean warning;
                    @SerializedName("Custom")
                    public boolean Custom;
                    @SerializedName("ValuableObjects")
                    public boolean ValuableObjects;
                    @SerializedName("monitoring")
                    public boolean monitoring;
                    @SerializedName("PrivateParking")
                    public boolean PrivateParking;
                    @SerializedName("PrivateTerritory")
                    public boolean PrivateTerritory;
                    @SerializedName("dog")
                    public boolean dog;
                    @SerializedName("DangerZone")
                    public boolean DangerZone;
                    @SerializedName("HighWarning")
                    public boolean HighWarning;
                    @SerializedName("DeepWater")
                    public boolean DeepWater;
                    @SerializedName("NoFaceMask")
                    public boolean NoFaceMask;
                    @SerializedName("HasFaceMask")
                    public boolean HasFaceMask;
                    @SerializedName("welcome")
                    public boolean welcome;
                }

                /**
                 * Each list element carries a min-size bean and a max-size bean, and either can be
                 * null. Inside each one, Width and Height are ints that default to 0, so a 0 width
                 * may mean the key was not reported.
                 */
                public static class FaceSnapFilterRegionBean {

                    @SerializedName("MinDetectFaceRegionSize")
                    public MinDetectFaceRegionSizeBean MinDetectFaceRegionSizeBean;
                    @SerializedName("MaxDetectFaceRegionSize")
                    public MaxDetectFaceRegionSizeBean MaxDetectFaceRegionSizeBean;

                    public static class MinDetectFaceRegionSizeBean {

                        @SerializedName("Support")
                        public boolean Support;
                        @SerializedName("Width")
                        public int Width;
                        @SerializedName("Height")
                        public int Height;

                    }

                    public static class MaxDetectFaceRegionSizeBean {

                        @SerializedName("Support")
                        public boolean Support;
                        @SerializedName("Width")
                        public int Width;
                        @SerializedName("Height")
                        public int Height;

                    }
                }

                /**
                 * The seven levels are separate booleans rather than one value. Any combination
                 * can be true at once, including none when the keys are absent.
                 */
                public static class MotionSenstiveBean {

                    @SerializedName("Lowest")
                    public boolean Lowest;
                    @SerializedName("Lower")
                    public boolean Lower;
                    @SerializedName("Low")
                    public boolean Low;
                    @SerializedName("Middle")
                    public boolean Middle;
                    @SerializedName("High")
                    public boolean High;
                    @SerializedName("Higher")
                    public boolean Higher;
                    @SerializedName("Highest")
                    public boolean Highest;

                }
            }
        }
    }

    /**
     * Holds one flag read from fast_playback. The bean is null when FunctionListSdCard is absent.
     * This flag is independent of FunctionListBean.SD.
     */
    public static class FunctionListSdCardBean {

        @SerializedName("fast_playback")
        public boolean fastPlayback;
    }
}
