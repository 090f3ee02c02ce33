/*
 * Plain holder of device identity strings, with no JSON annotations and no behaviour.
 */
package com.velleno.p6slite.mall.model;

public class AlgoMallDeviceInfo {

    public String VersionId;
    public String ChipID;
    public String BoardId;
    public String DeviceType;
    public String Customer;
    public String FirmwareVersion;

}
