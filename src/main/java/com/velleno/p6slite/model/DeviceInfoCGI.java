/*
 * Maps a device's capability and identity JSON onto public fields through Gson's SerializedName
 * keys, so a Java field can be renamed freely while its annotation string must match the payload
 * exactly. Identity and version values, and even the channel and monitor counts, arrive as
 * strings; only the customer and wake-up values are ints. Each per-feature block becomes a nested
 * object with the same four strings: version, activation support, activation status and active
 * function. A key absent from the payload leaves its field null for strings and objects, or 0 for
 * ints.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfoCGI implements Serializable {

    /**
     * Kept as an opaque string; any version comparison is left to callers.
     */
    @SerializedName("Version")
    public String version;
    /**
     * Channel counts are stored as text, so callers must parse them, and an absent key leaves null
     * rather than zero.
     */
    @SerializedName("AlarmInputChannels")
    public String alarmInputChannels;
    @SerializedName("AlarmOutputChannels")
    public String alarmOutputChannels;
    @SerializedName("VideoInputChannels")
    public String videoInputChannels;
    @SerializedName("AudioChannels")
    public String audioChannels;
    @SerializedName("TwoWayAudio")
    public String twoWayAudio;
    @SerializedName("MonitorCount")
    public String monitorCount;
    @SerializedName("DeviceName")
    public String deviceName;
    @SerializedName("SerialNum")
    public String serialNum;
    @SerializedName("DeviceTypeName")
    public String deviceTypeName;
    @SerializedName("HardWareVersion")
    public String hardWareVersion;
    @SerializedName("SoftWareVersion")
    public String softWareVersion;
    @SerializedName("CustomerVersion")
    public String customerVersion;
    @SerializedName("BoardType")
    public String boardType;
    @SerializedName("BoardId")
    public String boardId;
    @SerializedName("ChipID")
    public String chipID;
    /**
     * A nested object holding only a version string, unlike the four-field feature blocks further
     * down.
     */
    @SerializedName("SmartAVCList")
    public SmartAVCListDTO smartAVCList;
    /**
     * Activation support, status and code sit at top level here; the same support and status keys
     * repeat inside each feature block.
     */
    @SerializedName("IsSupportActiveCode")
    public String isSupportActiveCode;
    @SerializedName("ActiveStatus")
    public String activeStatus;
    @SerializedName("ActiveCode")
    public String activeCode;
    /**
     * Feature blocks use snake_case keys, unlike the PascalCase top-level keys; a payload that
     * omits a block leaves the field null, so null-check it before reading its members.
     */
    @SerializedName("face_snapshot")
    public FaceSnapshotDTO faceSnapshot;
    @SerializedName("face_recognition")
    public FaceRecognitionDTO faceRecognition;
    @SerializedName("face_detection")
    public FaceDetectionDTO faceDetection;
    @SerializedName("people_track")
    public PeopleTrackDTO peopleTrack;
    @SerializedName("AF")
    public AFDTO af;
    @SerializedName("traffic_operation")
    public TrafficOperationDTO trafficOperation;
    @SerializedName("vehicle_registration_plate")
    public VehicleRegistrationPlateDTO vehicleRegistrationPlate;
    @SerializedName("ai_stick")
    public AiStickDTO aiStick;
    @SerializedName("DL")
    public DLDTO dl;
    @SerializedName("RTMP")
    public RTMPDTO rtmp;
    @SerializedName("megvii_face_snapshot")
    public MegviiFaceSnapshotDTO megviiFaceSnapshot;
    /**
     * Gson binds this field through the MCUVersion key, so renaming the Java field alone does not
     * change what is read or written.
     */
    @SerializedName("MCUVersion")
    public String MCUVersion;
    @SerializedName("CAY_AF")
    public CAYAFDTO cayAf;
    @SerializedName("gas_detection")
    public GasDetectionDTO gasDetection;
    @SerializedName("consum_uvc")
    public ConsumUvcDTO consumUvc;
    /**
     * Read as an int: an absent key gives 0, and a value Gson cannot convert to an int makes
     * deserialization throw a JsonSyntaxException.
     */
    @SerializedName("CustomerID")
    public int customerID;
    /**
     * Also an int with an upper-case Java name; an absent key leaves 0.
     */
    @SerializedName("WakeUpServerType")
    public int WakeUpServerType;

    public static class SmartAVCListDTO {
        @SerializedName("Version")
        public String version;
    }

    /**
     * Each feature class from here down repeats this same four-field shape as a separate type, so
     * a key shared by all features must be added to every one of them.
     */
    public static class FaceSnapshotDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        /**
         * Read as a plain string; no parsing or validation happens here.
         */
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class FaceRecognitionDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class FaceDetectionDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class PeopleTrackDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class AFDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class TrafficOperationDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class VehicleRegistrationPlateDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class AiStickDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class DLDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class RTMPDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class MegviiFaceSnapshotDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class CAYAFDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    public static class GasDetectionDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }

    /**
     * Like the other feature classes it has no constructor or methods, so Gson fills it through
     * the implicit no-argument constructor.
     */
    public static class ConsumUvcDTO {
        @SerializedName("Version")
        public String version;
        @SerializedName("IsSupportActiveCode")
        public String isSupportActiveCode;
        @SerializedName("ActiveStatus")
        public String activeStatus;
        @SerializedName("ActiveFunction")
        public String activeFunction;
    }
}
