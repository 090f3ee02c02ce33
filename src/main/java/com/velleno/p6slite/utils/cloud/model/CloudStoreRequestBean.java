/*
 * Plain request holder for cloud storage: an area mark plus a list of devices, each giving id,
 * channel count, version and type.
 */
package com.velleno.p6slite.utils.cloud.model;

import java.util.List;

public class CloudStoreRequestBean {
    public String areaMark;
    public List<DeviceBean> deviceList;

    public static class DeviceBean {
        public String did;
        public int channelNum;
        public String deviceVersion;
        public String deviceType;
    }
}
