/*
 * Holds one channel's AI capability report as Gson maps it from JSON. Each @SerializedName key
 * fills the matching public field, and each nested object becomes one of the static nested beans
 * below. The root splits into audio alarm options, the algorithm warehouse, smart detection
 * features and video shelter, and the audio alarm types hang one AudioBean off each detection
 * kind. Nothing here parses or checks values. A key missing from the JSON leaves its field at the
 * Java default, so booleans read false, ints 0 and nested beans null, and callers must null-check
 * each level before descending.
 */
package com.velleno.p6slite.model.devicecap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every nested type reachable from these fields implements Serializable as well; a new field whose
 * type does not would make Java serialization of the whole tree throw NotSerializableException.
 */
public class AiCap implements Serializable {
    /**
     * Kept as the raw string the JSON carries; no conversion to a number happens here.
     */
    @SerializedName("ChannelID")
    public String channelId;
    @SerializedName("AudioAlarm")
    public AudioAlarmBean audioAlarm;
    @SerializedName("AlgorithmWarehouse")
    public AlgorithmWarehouse algorithmWarehouse;
    @SerializedName("SmartDetect")
    public SmartDetectBean smartDetect;
    @SerializedName("VideoShelter")
    public VideoShelterBean videoShelter;

    /**
     * One flag per selectable alarm sound, reached through AudioAlarmTypeBean.AudioBean.audioType.
     * Keys match case-sensitively, so the lower-case keys such as dog, monitoring, warning and
     * welcome bind only when the JSON uses exactly that case.
     */
    public static class AudioTypeBean implements Serializable {
        /**
         * The first two fields keep capitalised Java names; the JSON keys come from the
         * annotations, so renaming these fields does not change what is read.
         */
        @SerializedName("OffDuty")
        public boolean OffDuty;
        @SerializedName("YouHaveOffDuty")
        public boolean YouHaveOffDuty;
        @SerializedName("Alarm")
        public boolean alarm;
        @SerializedName("CarCustom")
        public boolean carCustom;
        @SerializedName("CatchThief")
        public boolean catchThief;
        @SerializedName("Classification")
        public boolean classification;
        @SerializedName("ClassificationAll")
        public boolean classificationAll;
        @SerializedName("Custom")
        public boolean custom;
        @SerializedName("DangerZone")
        public boolean dangerZone;
        @SerializedName("DeepWater")
        public boolean deepWater;
        @SerializedName("dog")
        public boolean dog;
        @SerializedName("ElectricBike")
        public boolean electricBike;
        @SerializedName("FireAlarm")
        public boolean fireAlarm;
        @SerializedName("FireCustom")
        public boolean fireCustom;
        @SerializedName("HasFaceMask")
        public boolean hasFaceMask;
        @SerializedName("HazardousWaste")
        public boolean hazardousWaste;
        @SerializedName("Help")
        public boolean help;
        @SerializedName("HighWarning")
        public boolean highWarning;
        @SerializedName("HouseholdFoodWaste")
        public boolean householdFoodWaste;
        @SerializedName("MindPersonalBelongings")
        public boolean mindPersonalBelongings;
        @SerializedName("monitoring")
        public boolean monitoring;
        @SerializedName("NoFaceMask")
        public boolean noFaceMask;
        @SerializedName("NoParking")
        public boolean noParking;
        @SerializedName("PrivateParking")
        public boolean privateParking;
        @SerializedName("PrivateTerritory")
        public boolean privateTerritory;
        @SerializedName("RecyclableWaste")
        public boolean recyclableWaste;
        @SerializedName("ResidualWaste")
        public boolean residualWaste;
        @SerializedName("ThankYou")
        public boolean thankYou;
        @SerializedName("ValuableObjects")
        public boolean valuableObjects;
        @SerializedName("warning")
        public boolean warning;
        @SerializedName("welcome")
        public boolean welcome;
    }

    /**
     * A smaller set of four sound flags than AudioTypeBean; ForFall pairs it with a support flag
     * in the same way that AudioBean pairs AudioTypeBean.
     */
    public static class AudioType implements Serializable {
        @SerializedName("Alarm")
        public boolean alarm;
        @SerializedName("Ambulance")
        public boolean ambulance;
        @SerializedName("Custom")
        public boolean custom;
        @SerializedName("Fall")
        public boolean fall;
    }

    public static class ForFall implements Serializable {
        @SerializedName("AudioType")
        public AudioType audioType;
        @SerializedName("support")
        public boolean support;
    }

    /**
     * audioAlarm is a single top-level flag, and the three nested beans may each be null whatever
     * its value, since nothing here ties them together.
     */
    public static class AudioAlarmBean implements Serializable {
        @SerializedName("AudioAlarm")
        public boolean audioAlarm;
        @SerializedName("AudioAlarmAudioFormat")
        public AudioAlarmAudioFormatBean audioAlarmAudioFormat;
        @SerializedName("AudioAlarmPara")
        public AudioAlarmParaBean audioAlarmPara;
        @SerializedName("AudioAlarmType")
        public AudioAlarmTypeBean audioAlarmType;

        /**
         * Two independent codec flags; the JSON may set both, one or neither, and nothing here
         * chooses between them.
         */
        public static class AudioAlarmAudioFormatBean implements Serializable {
            @SerializedName("AMR")
            public boolean amr;
            @SerializedName("G711u")
            public boolean g711u;
        }

        /**
         * audioVolume is a boolean, not a volume level; plan stays null unless the JSON carries a
         * Plan object.
         */
        public static class AudioAlarmParaBean implements Serializable {
            @SerializedName("AudioVolume")
            public boolean audioVolume;
            @SerializedName("Plan")
            public PlanBean plan;

            public static class PlanBean implements Serializable {
                @SerializedName("Support")
                public boolean support;
            }
        }
        /**
         * controlMode stays an unparsed string. Every detection field is the same AudioBean type,
         * so support for one kind is read as field.support plus the field.audioType flags, with
         * the field null when its key is absent. passengerEnter and passengerLeave bind keys
         * without the For prefix, so those exact keys must be kept.
         */
        public static class AudioAlarmTypeBean implements Serializable {
            @SerializedName("ControlMode")
            public String controlMode;
            @SerializedName("ForCar")
            public AudioBean forCar;
            @SerializedName("ForElectricBike")
            public AudioBean forElectricBike;
            @SerializedName("ForElectronicFence")
            public AudioBean forElectronicFence;
            @SerializedName("ForFace")
            public AudioBean forFace;
            @SerializedName("ForFire")
            public AudioBean forFire;
            @SerializedName("ForHeadcountStatistic")
            public AudioBean forHeadcountStatistic;
            @SerializedName("ForHuman")
            public AudioBean forHuman;
            @SerializedName("ForLPR")
            public AudioBean forLPR;
            @SerializedName("ForLPSurveillance")
            public AudioBean forLPSurveillance;
            @SerializedName("ForObjectTrack")
            public AudioBean forObjectTrack;
            @SerializedName("ForOffDutyDetect")
            public AudioBean forOffDutyDetect;
            @SerializedName("ForTrafficFlowEnter")
            public AudioBean forTrafficFlowEnter;
            @SerializedName("ForTrafficFlowLeave")
            public AudioBean forTrafficFlowLeave;
            @SerializedName("ForTraversePlane")
            public AudioBean forTraversePlane;
            @SerializedName("ForVideoShelter")
            public AudioBean forVideoShelter;
            @SerializedName("PassengerEnter")
            public AudioBean passengerEnter;
            @SerializedName("PassengerLeave")
            public AudioBean passengerLeave;
            /**
             * Pairs a support flag with the sound-choice flags; audioType is null when the JSON
             * omits AudioType, even if support is true.
             */
            public static class AudioBean implements Serializable {
                @SerializedName("AudioType")
                public AudioTypeBean audioType;
                @SerializedName("support")
                public boolean support;
            }
        }
    }

    public static class VideoShelterBean implements Serializable {
        @SerializedName("support")
        public boolean support;
    }

    public static class FireDetectBean implements Serializable {
        @SerializedName("support")
        public boolean support;
    }

    /**
     * Key case differs between members: FallDetect, PetDetect and FireDetect read Support, while
     * FaceReco and PeopleDetect read support. JSON sending the other case leaves that flag false
     * without any error.
     */
    public static class AlgorithmWarehouse implements Serializable {
        @SerializedName("FallDetect")
        public FallDetect fallDetect;
        @SerializedName("FaceReco")
        public FaceReco faceReco;
        @SerializedName("FireDetect")
        public FireDetect fireDetect;
        @SerializedName("InterfaceV1")
        public boolean interfaceV1;
        @SerializedName("PeopleDetect")
        public PeopleDetect peopleDetect;
        @SerializedName("PetDetect")
        public PetDetect petDetect;
        @SerializedName("support")
        public boolean support;
        @SerializedName("Transparent")
        public boolean transparent;
    }

    /**
     * maxPeople stays 0 when MaxPeople is missing, so a reported 0 cannot be told apart from an
     * absent limit.
     */
    public static class FaceReco implements Serializable {
        @SerializedName("Free")
        public boolean free;
        @SerializedName("MaxPeople")
        public int maxPeople;
        /**
         * MutuallyExclusive, here and in the other beans, is held as one unparsed string; no
         * splitting into parts happens in this class.
         */
        @SerializedName("MutuallyExclusive")
        public String mutuallyExclusive;
        @SerializedName("support")
        public boolean support;
    }

    public static class FallDetect implements Serializable {

        @SerializedName("Free")
        public boolean free;
        @SerializedName("MutuallyExclusive")
        public String mutuallyExclusive;
        @SerializedName("Support")
        public boolean support;
    }

    public static class PetDetect implements Serializable {
        @SerializedName("Free")
        public boolean free;
        @SerializedName("MutuallyExclusive")
        public String mutuallyExclusive;
        @SerializedName("Support")
        public boolean support;
    }

    public static class PeopleDetect implements Serializable {
        @SerializedName("Free")
        public boolean free;
        @SerializedName("MutuallyExclusive")
        public String mutuallyExclusive;
        @SerializedName("support")
        public boolean support;
    }

    /**
     * Distinct from SmartDetectBean.FireDetectBean, which carries only a support flag. The
     * algorithm warehouse and smart detect sections each bind a FireDetect key, but to different
     * classes with different fields.
     */
    public static class FireDetect implements Serializable {
        @SerializedName("AlarmLinkage")
        public AlarmLinkage alarmLinkage;
        @SerializedName("MutuallyExclusive")
        public String mutuallyExclusive;
        @SerializedName("NightDetect")
        public boolean nightDetect;
        @SerializedName("Support")
        public boolean support;
    }

    public static class AlarmLinkage implements Serializable {
        @SerializedName("Light")
        public boolean light;
    }

    /**
     * PassengerFlowStatics and PassengerFlowStaticsV2 map to the same bean class, so both JSON
     * shapes must share its field names. The two passenger flow flags directly on this bean are
     * separate from the like-named fields inside that class.
     */
    public static class SmartDetectBean implements Serializable {
        @SerializedName("ElectricBike")
        public ElectricBikeBean electricBike;
        @SerializedName("ElectronicFence")
        public ElectronicFenceBean electronicFence;
        @SerializedName("FireDetect")
        public FireDetectBean fireDetect;
        @SerializedName("HeadcountStatistic")
        public HeadcountStatistic headcountStatistic;
        @SerializedName("HumanShape")
        public HumanShapeBean humanShape;
        @SerializedName("ObjectTrack")
        public ObjectTrackBean objectTrack;
        @SerializedName("OffDutyDetect")
        public OffDutyDetectBean offDutyDetect;
        @SerializedName("PassengerFlowStatics")
        public PassengerFlowStaticsBean passengerFlowStatics;
        @SerializedName("PassengerFlowStaticsV2")
        public PassengerFlowStaticsBean passengerFlowStaticsV2;
        @SerializedName("PassengerFlowStatisticsOverlay")
        public boolean passengerFlowStatisticsOverlay;
        @SerializedName("PassengerFlowStatisticsQuery")
        public boolean passengerFlowStatisticsQuery;
        @SerializedName("TrafficFlowStatistics")
        public TrafficFlowStatistics trafficFlowStatistics;
        @SerializedName("TraversePlane")
        public TraversePlaneBean traversePlane;
        @SerializedName("CryDetect")
        public CryDetectBean cryDetect;

        public static class ElectricBikeBean implements Serializable {
            @SerializedName("support")
            public boolean support;
        }

        /**
         * overlayArea, overlayObject and version are ints that read 0 when absent. backgroundImage
         * and detectTarget are null unless their objects appear.
         */
        public static class ElectronicFenceBean implements Serializable {
            @SerializedName("BackgroundImage")
            public BackgroundImageBean backgroundImage;
            @SerializedName("DetectTarget")
            public DetectTargetBean detectTarget;
            @SerializedName("MutuallyExclusive")
            public String mutuallyExclusive;
            @SerializedName("OverlayArea")
            public int overlayArea;
            @SerializedName("OverlayObject")
            public int overlayObject;
            @SerializedName("support")
            public boolean support;
            @SerializedName("Version")
            public int version;

            public static class BackgroundImageBean implements Serializable {
                @SerializedName("Support")
                public boolean support;
            }

            /**
             * Each target flag is read on its own; JSON may report human and car true yet
             * humanAndCar false, and nothing here derives one flag from the others.
             */
            public static class DetectTargetBean implements Serializable {
                @SerializedName("car")
                public boolean car;
                @SerializedName("human")
                public boolean human;
                @SerializedName("humanAndCar")
                public boolean humanAndcar;
                @SerializedName("NonMotorVehicle")
                public boolean nonMotorVehicle;
            }
        }

        public static class HeadcountStatistic implements Serializable {
            @SerializedName("support")
            public boolean support;
        }

        public static class HumanShapeBean implements Serializable {
            /**
             * Unlike the other flags, this defaults to true and accepts either Support or support.
             * Gson builds the bean through its no-argument constructor, so the initializer runs
             * first. A HumanShape object with neither key keeps true, while an absent HumanShape
             * object leaves humanShape null.
             */
            @SerializedName(value = "Support", alternate = "support")
            public boolean support = true;
        }

        public static class CryDetectBean implements Serializable {
            /**
             * Explicitly false, which matches the Java default; only the lower-case key support
             * sets it.
             */
            @SerializedName("support")
            public boolean support = false;
        }


        /**
         * Has its own DetectTargetBean with only car and human, so a humanAndCar key inside
         * ObjectTrack is dropped silently, because Gson skips unknown keys.
         */
        public static class ObjectTrackBean implements Serializable {
            @SerializedName("DetectTarget")
            public DetectTargetBean detectTarget;
            @SerializedName("MutuallyExclusive")
            public String mutuallyExclusive;
            @SerializedName("OverlayArea")
            public int overlayArea;
            @SerializedName("OverlayObject")
            public int overlayObject;
            @SerializedName("support")
            public boolean support;
            @SerializedName("ZoomIn")
            public boolean zoomIn;

            public static class DetectTargetBean implements Serializable {
                @SerializedName("car")
                public boolean car;
                @SerializedName("human")
                public boolean human;
            }
        }

        /**
         * Carries the same region, overlay and background fields as TraversePlaneBean except
         * DetectTarget, which is not read for off-duty detection.
         */
        public static class OffDutyDetectBean implements Serializable {
            @SerializedName("BackgroundImage")
            public TraversePlaneBean.BackgroundImageBean backgroundImage;
            @SerializedName("MutuallyExclusive")
            public String mutuallyExclusive;
            @SerializedName("OverlayArea")
            public int overlayArea;
            @SerializedName("OverlayObject")
            public int overlayObject;
            @SerializedName("support")
            public boolean support;

            public static class BackgroundImageBean implements Serializable {
                @SerializedName("Support")
                public boolean support;
            }
        }

        /**
         * Shared by PassengerFlowStatics and PassengerFlowStaticsV2. overlayStatics joins
         * overlayArea and overlayObject as an int that stays 0 when its key is absent.
         */
        public static class PassengerFlowStaticsBean implements Serializable {
            @SerializedName("BackgroundImage")
            public TraversePlaneBean.BackgroundImageBean backgroundImage;
            @SerializedName("MutuallyExclusive")
            public String mutuallyExclusive;
            @SerializedName("OverlayArea")
            public int overlayArea;
            @SerializedName("OverlayObject")
            public int overlayObject;
            @SerializedName("OverlayStatics")
            public int overlayStatics;
            @SerializedName("PassengerFlowStatisticsOverlay")
            public boolean passengerFlowStatisticsOverlay;
            @SerializedName("PassengerFlowStatisticsQuery")
            public boolean passengerFlowStatisticsQuery;
            @SerializedName("PushClient")
            public boolean pushClient;
            @SerializedName("support")
            public boolean support;


            public static class BackgroundImageBean implements Serializable {
                @SerializedName("Support")
                public boolean support;
            }
        }


        /**
         * Its BackgroundImageBean is also the declared type of the BackgroundImage fields in
         * OffDutyDetectBean and PassengerFlowStaticsBean, so changing it changes how those two
         * sections parse.
         */
        public static class TraversePlaneBean implements Serializable {
            @SerializedName("BackgroundImage")
            public BackgroundImageBean backgroundImage;
            @SerializedName("DetectTarget")
            public DetectTargetBean detectTarget;
            @SerializedName("MutuallyExclusive")
            public String mutuallyExclusive;
            @SerializedName("OverlayArea")
            public int overlayArea;
            @SerializedName("OverlayObject")
            public int overlayObject;
            @SerializedName("support")
            public boolean support;

            /**
             * humanAndCar binds to the field spelled humanAndcar; the Java name can change only if
             * the annotation value stays the same.
             */
            public static class DetectTargetBean implements Serializable {
                @SerializedName("car")
                public boolean car;
                @SerializedName("human")
                public boolean human;
                @SerializedName("humanAndCar")
                public boolean humanAndcar;
            }
            public static class BackgroundImageBean implements Serializable {
                @SerializedName("Support")
                public boolean support;
            }
        }

        public static class TrafficFlowStatistics implements Serializable {
            @SerializedName("MutuallyExclusive")
            public String mutuallyExclusive;
            @SerializedName("support")
            public boolean support;
        }
    }
}
