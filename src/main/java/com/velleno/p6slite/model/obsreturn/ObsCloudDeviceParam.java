/*
 * Two plain public-field holders, each tying a did to a device identity (a MAC address, or a
 * device id with version) and a channel count.
 */
package com.velleno.p6slite.model.obsreturn;

public class ObsCloudDeviceParam {

    public static class DidMac {
        public String did;
        public String mac;
        public int channelNum;
    }

    public static class DidDevId {
        public String did;
        public String deviceId;
        public String deviceVersion;
        public int channelNum;
    }

}
