/*
 * Holds GB28181 SIP registration settings as public fields. They include the device port, protocol
 * version, register expiry and interval, heartbeat interval and timeout count, and server
 * settings. Three lists give each alarm input, video output and audio output a numeric ID and a
 * string ID. No field carries a Gson annotation, so any name-based mapper uses the field names
 * themselves as keys.
 */
package com.velleno.p6slite.model;

import java.util.ArrayList;
import java.util.List;

public class GB28181Config {

    public String Version;
    public boolean Enable;
    public int DevieceSIPPort;
    public String ProtocolVersion;
    public int RegisterExpire;
    public int RegisterInterval;
    public int HeartbeatInterval;
    public int MaxHeartbeatTimeoutCount;
    public String RegisterState;
    public String VoiceTalkTransportType;
    public ServerCfg ServerCfg;
    public AlarmInInfoList AlarmInInfoList;
    public VideoOutInfoList VideoOutInfoList;
    public AudioOutInfoList AudioOutInfoList;
    public String StreamType;

    public static class ServerCfg {

        public String Version;
        public String ServerIpAddress;
        public int ServerPort;
        public String UserAuthID;
        public String UserName;
        public String Password;
        public String ServerID;
        public String ServerRegion;
        public String TransportLayType;
    }

    public static class AlarmInInfoList {

        public String Version;
        /**
         * Each of the three lists starts as an empty ArrayList, so a newly built config can take
         * entries with add and needs no null check.
         */
        public List<AlarmInInfo> AlarmInInfo = new ArrayList<>();
    }

    public static class AlarmInInfo {

        public int ID;
        public String AlarmInID;
    }

    public static class VideoOutInfoList {

        public String Version;
        public List<VideoOutInfo> VideoOutInfo = new ArrayList<>();
    }

    public static class VideoOutInfo {

        public int ID;
        public String VideoOutID;
    }

    public static class AudioOutInfoList {

        public String Version;
        public List<AudioOutInfo> AudioOutInfo = new ArrayList<>();
    }

    public static class AudioOutInfo {

        public int ID;
        public String AudioOutID;
    }
}
