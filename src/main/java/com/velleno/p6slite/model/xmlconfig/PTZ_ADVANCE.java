/*
 * Cruise and watch settings as strings. Each enable flag defaults to "false", and each begin and
 * end preset number starts empty.
 */
package com.velleno.p6slite.model.xmlconfig;

public class PTZ_ADVANCE {

    public String CruiseEnable = "false";
    public String BeginPresetNumForCruise = "";
    public String EndPresetNumForCruise = "";
    public String WatchEnable = "false";
    public String BeginPresetNumForWatch = "";
    public String EndPresetNumForWatch = "";

}
