/*
 * Channel result fields; ints start at -1, strings empty.
 */
package com.velleno.p6slite.model.obsreturn;

public class OBS_CHANNEL_STATUS {

    public int code = -1;
    public String data = "";
    public int orderId = -1;
    public int cycleTime = -1;
    public String videoType = "";

}
