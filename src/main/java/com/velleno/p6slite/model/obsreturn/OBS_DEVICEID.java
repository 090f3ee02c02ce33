/*
 * Result with code starting at -1 and an empty deviceId.
 */
package com.velleno.p6slite.model.obsreturn;

public class OBS_DEVICEID {

    public int code = -1;
    public String deviceId= "";
}
