/*
 * Holds a device ID and a domain name as strings, both defaulting to empty.
 */
package com.velleno.p6slite.model.xmlconfig;

public class DEV_OBS_ID {
    public String DeviceID = "";//设备ID
    public String DomainName = "";//域名
}
