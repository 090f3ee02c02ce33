/*
 * Describes, as nested Gson-mapped classes, a per-channel capability report. The root holds
 * FunctionListAboutChannel, which holds ChannelList, whose Channel entries each carry flags,
 * counts and nested objects. Gson maps the whole tree to and from JSON through the SerializedName
 * keys, and the two list fields go through ListJsonDeserializer. Every class implements
 * Serializable, so the whole tree can pass through Java serialization without a
 * NotSerializableException. A key missing from the JSON leaves its boolean false, its int 0 and
 * its object or list null, so readers must null-check each level before going deeper.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

/**
 * Root type. Its only field is null whenever the JSON lacks the FunctionListAboutChannel key, so
 * lookups must check it before reading deeper.
 */
public class DEV_CAP_AboutChannel implements Serializable {

    @SerializedName(value = "FunctionListAboutChannel")
    public FunctionListAboutChannel functionListAboutChannel;

    /**
     * Wrapper level that holds only the ChannelList. It carries no data itself but keeps the Java
     * nesting in line with the JSON nesting that Gson walks.
     */
    public static class FunctionListAboutChannel implements Serializable {

        @SerializedName(value = "ChannelList")
        public ChannelList channelList;

        public static class ChannelList implements Serializable {

            /**
             * JsonAdapter makes Gson build this field with ListJsonDeserializer instead of its
             * default collection handling, so that class decides which JSON shapes are accepted
             * for Channel. The result may still be null when the key is missing.
             */
            @SerializedName(value = "Channel")
            @JsonAdapter(ListJsonDeserializer.class)
            public List<Channel> chList;

            /**
             * Each Channel is mapped field by field, so any subset of its keys may be present.
             * Booleans for absent keys read false and nested objects read null.
             */
            public static class Channel implements Serializable {

                /**
                 * The channel identifier stays the string it arrived as, so matching it against a
                 * numeric index needs an explicit conversion.
                 */
                @SerializedName(value = "ChannelID")
                public String channelId;
                /**
                 * The five booleans from NormalInfrared to WarmLight are independent keys, not one
                 * choice, so several may be true together.
                 */
                @SerializedName(value = "NormalInfrared")
                public boolean NormalInfrared;
                @SerializedName(value = "IntelligentNight")
                public boolean IntelligentNight;
                @SerializedName(value = "ColorNight")
                public boolean ColorNight;
                @SerializedName(value = "NormalWhite")
                public boolean NormalWhite;
                @SerializedName(value = "WarmLight")
                public boolean WarmLight;
                /**
                 * Nested capability objects from here on are null when their key is absent. That
                 * differs from a present object whose flags are all false.
                 */
                @SerializedName(value = "IrCutMode")
                public IrCutMode irCutMode;
                @SerializedName(value = "ImageMode")
                public ImageMode imageMode;
                @SerializedName(value = "AudioAlarmLanguage")
                public AudioAlarmLanguage audioAlarmLanguage;
                @SerializedName(value = "AudioAlarmIn")
                public AudioAlarmIn audioAlarmIn;
                @SerializedName(value = "AudioAlarmType")
                public AudioAlarmType audioAlarmType;
                @SerializedName(value = "CarAudioAlarmType")
                public CarAudioAlarmType carAudioAlarmType;
                /**
                 * SerializedName pins the exact key MotionSenstive. The Java field can be renamed,
                 * but if the annotation value changes Gson leaves this field null.
                 */
                @SerializedName(value = "MotionSenstive")
                public MotionSenstive motionSenstive;
                @SerializedName(value = "AudioCodec")
                public AudioCodec audioCodec;
                @SerializedName(value = "FaceFunction")
                public FaceFunction faceFunction;
                @SerializedName(value = "MaskDetect")
                public MaskDetect maskDetect;
                /**
                 * This field shares its simple name with the nested type SmartEvent. In an
                 * expression inside Channel, Java resolves that name to the field, so references
                 * like SmartEvent.X reach the field, not the type.
                 */
                @SerializedName(value = "SmartEvent")
                public SmartEvent SmartEvent;
                @SerializedName(value = "OverlayCodecParam")
                public OverlayCodecParam overlayCodecParam;
                @SerializedName(value = "DetectRegion")
                public DetectRegion detectRegion;
                /**
                 * The flat mosd_* numbers and multi_osd sit beside the structured mosd_cntv2
                 * object and are mapped independently. A missing int reads 0, which cannot be told
                 * apart from a reported 0.
                 */
                @SerializedName(value = "mosd_cnt")
                public int mosd_cnt;
                @SerializedName(value = "mosd_line_every_osd")
                public int mosd_line_every_osd;
                @SerializedName(value = "multi_osd")
                public boolean multi_osd;
                @SerializedName(value = "mosd_char_count_every_line")
                public int mosd_char_count_every_line;
                @SerializedName(value = "mosd_char_cnt_every_osd")
                public int mosd_char_cnt_every_osd;
                @SerializedName(value = "mosd_cord")
                public int mosd_cord;
                @SerializedName(value = "mosd_cntv2")
                public Mosd_cntv2 mosd_cntv2;
                /**
                 * A plain flag rather than an object, so a missing key and a false value look the
                 * same.
                 */
                @SerializedName(value = "PTZ_Advance_Cruise")
                public boolean PTZ_Advance_Cruise;
                @SerializedName(value = "FaceSnapFilterRegion")
                public FaceSnapFilterRegion faceSnapFilterRegion;
                @SerializedName(value = "MatrixOSD")
                public MatrixOSD matrixOSD;

                /**
                 * Its size list goes through ListJsonDeserializer like chList, so each entry is a
                 * Width and Height pair and the list may be null.
                 */
                public static class FaceSnapFilterRegion implements Serializable {
                    @SerializedName(value = "MaxDetectFaceRegionSize")
                    @JsonAdapter(ListJsonDeserializer.class)
                    public List<MaxDetectFaceRegionSize> maxDetectFaceRegionSizeList;

                    public static class MaxDetectFaceRegionSize implements Serializable {
                        @SerializedName(value = "Width")
                        public int Width;
                        @SerializedName(value = "Height")
                        public int Height;
                    }
                }

                /**
                 * osd1 and osd2 reuse the same OSD type, so both are read the same way, while
                 * Align carries a separate width and height pair.
                 */
                public static class MatrixOSD implements Serializable {
                    @SerializedName(value = "Support")
                    public boolean Support;
                    @SerializedName(value = "osd1")
                    public OSD osd1;
                    @SerializedName(value = "osd2")
                    public OSD osd2;
                    @SerializedName(value = "Align")
                    public Align align;

                    public static class Align implements Serializable {
                        @SerializedName(value = "Width")
                        public int width;
                        @SerializedName(value = "Height")
                        public int height;
                    }

                    /**
                     * This OSD is a different class from Mosd_cntv2.OSD despite the same simple
                     * name. Code outside must qualify it through MatrixOSD to pick the right one.
                     */
                    public static class OSD implements Serializable {
                        @SerializedName(value = "Resolution")
                        public Resolution resolution;

                        /**
                         * Resolution holds only the two maximum dimensions. A 0 in either means
                         * the key was missing or was reported as 0.
                         */
                        public static class Resolution implements Serializable {
                            @SerializedName(value = "MaxHeight")
                            public int maxHeight;
                            @SerializedName(value = "MaxWidth")
                            public int maxWidth;
                        }
                    }
                }

                /**
                 * Groups a Support flag, per-OSD limits in osd and an overall max_cnt, which reads
                 * 0 when absent.
                 */
                public static class Mosd_cntv2 implements Serializable{
                    @SerializedName(value = "Support")
                    public boolean Support;
                    @SerializedName(value = "osd")
                    public OSD osd;
                    @SerializedName(value = "max_cnt")
                    public int max_cnt;

                    public static class OSD implements Serializable{
                        @SerializedName(value = "osd1")
                        public OSD1 osd1;
                        @SerializedName(value = "osd2")
                        public OSD2 osd2;

                        /**
                         * OSD1 and OSD2 declare the same three limits but are separate types. A
                         * value of one cannot be assigned to the other, so shared handling must
                         * copy fields or be written twice.
                         */
                        public static class OSD1 implements Serializable{
                            @SerializedName(value = "max_line")
                            public int max_line;
                            @SerializedName(value = "max_char")
                            public int max_char;
                            @SerializedName(value = "max_line_char")
                            public int max_line_char;
                        }
                        public static class OSD2 implements Serializable{
                            @SerializedName(value = "max_line")
                            public int max_line;
                            @SerializedName(value = "max_char")
                            public int max_char;
                            @SerializedName(value = "max_line_char")
                            public int max_line_char;
                        }
                    }
                }


                public static class DetectRegion implements Serializable{
                    @SerializedName(value = "PolygonRegion")
                    public PolygonRegion polygonRegion;

                    /**
                     * Support and MaxLine are mapped independently, so MaxLine can be 0 or set
                     * regardless of Support. Check both before relying on a line count.
                     */
                    public static class PolygonRegion implements Serializable{
                        @SerializedName(value = "Support")
                        public boolean Support;
                        @SerializedName(value = "MaxLine")
                        public int MaxLine;
                    }
                }

                /**
                 * A Support flag only. An absent OverlayCodecParam reads as a null object, not as
                 * a false flag.
                 */
                public static class OverlayCodecParam implements Serializable{
                    @SerializedName(value = "Support")
                    public boolean Support;
                }

                /**
                 * All fields here are booleans except FaceSnapAlgorithm, a string that is null
                 * rather than false when its key is absent.
                 */
                public static class SmartEvent implements Serializable {
                    @SerializedName(value = "FaceReco")
                    public boolean FaceReco;
                    @SerializedName(value = "AiFace")
                    public boolean AiFace;
                    @SerializedName(value = "FaceSnap")
                    public boolean FaceSnap;
                    @SerializedName(value = "PeopleDetect")
                    public boolean PeopleDetect;
                    @SerializedName(value = "PeopleTrack")
                    public boolean PeopleTrack;
                    @SerializedName(value = "Ai265Plus")
                    public boolean Ai265Plus;
                    @SerializedName(value = "FaceSnapAlgorithm")
                    public String FaceSnapAlgorithm;
                }

                /**
                 * ConfigVersion is an int that reads 0 when absent, separate from the Support
                 * flag.
                 */
                public static class MaskDetect implements Serializable {
                    @SerializedName(value = "ConfigVersion")
                    public int ConfigVersion;
                    @SerializedName(value = "Support")
                    public boolean Support;
                }

                /**
                 * FaceReco appears both here and in SmartEvent. Gson fills each from its own place
                 * in the JSON, so the two can disagree.
                 */
                public static class FaceFunction implements Serializable {
                    @SerializedName(value = "FaceReco")
                    public boolean FaceReco;
                    @SerializedName(value = "FaceSnapshot")
                    public boolean FaceSnapshot;
                    @SerializedName(value = "FaceBase")
                    public boolean FaceBase;
                    @SerializedName(value = "FaceLibConfig")
                    public boolean FaceLibConfig;
                    @SerializedName(value = "FaceSnapConfig")
                    public boolean FaceSnapConfig;
                }

                /**
                 * Two codec flags, each false when missing, so code choosing a codec has to handle
                 * both being false.
                 */
                public static class AudioCodec implements Serializable {

                    @SerializedName(value = "G711u")
                    public boolean G711u;
                    @SerializedName(value = "G711a")
                    public boolean G711a;
                }

                /**
                 * Five independent level flags, so any combination may be reported, including
                 * none.
                 */
                public static class MotionSenstive implements Serializable {

                    @SerializedName(value = "Lowest")
                    public boolean Lowest;
                    @SerializedName(value = "Low")
                    public boolean Low;
                    @SerializedName(value = "Middle")
                    public boolean Middle;
                    @SerializedName(value = "High")
                    public boolean High;
                    @SerializedName(value = "Highest")
                    public boolean Highest;
                }

                /**
                 * Carries the same keys as AudioAlarmType plus NoParking. The keys mix case, such
                 * as warning and HighWarning, and must match the JSON exactly.
                 */
                public static class CarAudioAlarmType implements Serializable {
                    @SerializedName(value = "Alarm")
                    public boolean Alarm;
                    @SerializedName(value = "warning")
                    public boolean warning;
                    @SerializedName(value = "HighWarning")
                    public boolean HighWarning;
                    @SerializedName(value = "monitoring")
                    public boolean monitoring;
                    @SerializedName(value = "dog")
                    public boolean dog;
                    @SerializedName(value = "welcome")
                    public boolean welcome;
                    @SerializedName(value = "Custom")
                    public boolean Custom;
                    @SerializedName(value = "PrivateParking")
                    public boolean PrivateParking;
                    @SerializedName(value = "PrivateTerritory")
                    public boolean PrivateTerritory;
                    @SerializedName(value = "ValuableObjects")
                    public boolean ValuableObjects;
                    @SerializedName(value = "NoParking")
                    public boolean NoParking;
                    @SerializedName(value = "DangerZone")
                    public boolean DangerZone;
                    @SerializedName(value = "DeepWater")
                    public boolean DeepWater;
                    @SerializedName(value = "HasFaceMask")
                    public boolean HasFaceMask;
                    @SerializedName(value = "NoFaceMask")
                    public boolean NoFaceMask;
                }

                /**
                 * Same key set as CarAudioAlarmType without NoParking, so code shared between the
                 * two must treat NoParking as absent here.
                 */
                public static class AudioAlarmType implements Serializable {
                    @SerializedName(value = "Alarm")
                    public boolean Alarm;
                    @SerializedName(value = "warning")
                    public boolean warning;
                    @SerializedName(value = "HighWarning")
                    public boolean HighWarning;
                    @SerializedName(value = "monitoring")
                    public boolean monitoring;
                    @SerializedName(value = "dog")
                    public boolean dog;
                    @SerializedName(value = "welcome")
                    public boolean welcome;
                    @SerializedName(value = "Custom")
                    public boolean Custom;
                    @SerializedName(value = "PrivateParking")
                    public boolean PrivateParking;
                    @SerializedName(value = "PrivateTerritory")
                    public boolean PrivateTerritory;
                    @SerializedName(value = "ValuableObjects")
                    public boolean ValuableObjects;
                    @SerializedName(value = "DangerZone")
                    public boolean DangerZone;
                    @SerializedName(value = "DeepWater")
                    public boolean DeepWater;
                    @SerializedName(value = "HasFaceMask")
                    public boolean HasFaceMask;
                    @SerializedName(value = "NoFaceMask")
                    public boolean NoFaceMask;
                }

                public static class AudioAlarmIn implements Serializable {
                    @SerializedName(value = "Support")
                    public boolean Support;
                    /**
                     * Like SmartEvent above, this field has the same name as its type, so inside
                     * AudioAlarmIn the bare name AudioType in an expression means the field.
                     */
                    @SerializedName(value = "AudioType")
                    public AudioType AudioType;

                    public static class AudioType implements Serializable {
                        @SerializedName(value = "dog")
                        public boolean dog;
                        @SerializedName(value = "Custom")
                        public boolean Custom;
                    }
                }

                public static class AudioAlarmLanguage implements Serializable {
                    @SerializedName(value = "Chinese")
                    public boolean Chinese;
                    @SerializedName(value = "English")
                    public boolean English;
                }

                /**
                 * Holds mode flags beside a lowercase enable key. All four are independent
                 * booleans.
                 */
                public static class ImageMode implements Serializable {

                    @SerializedName(value = "Normal")
                    public boolean Normal;
                    @SerializedName(value = "LicensePlate")
                    public boolean LicensePlate;
                    @SerializedName(value = "FaceNoExposure")
                    public boolean FaceNoExposure;
                    @SerializedName(value = "enable")
                    public boolean enable;
                }

                /**
                 * Five independent flags mapped by exact key, including VarWriteControlMode as
                 * spelled. Each reads false when absent.
                 */
                public static class IrCutMode implements Serializable {

                    @SerializedName(value = "WorkMode")
                    public boolean WorkMode;
                    @SerializedName(value = "Brightness")
                    public boolean Brightness;
                    @SerializedName(value = "VariableWhite")
                    public boolean VariableWhite;
                    @SerializedName(value = "VariableInfrared")
                    public boolean VariableInfrared;
                    @SerializedName(value = "VarWriteControlMode")
                    public boolean VarWriteControlMode;
                }
            }
        }
    }
}
