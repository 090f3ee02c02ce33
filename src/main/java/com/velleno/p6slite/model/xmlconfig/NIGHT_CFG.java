/*
 * Night settings bound by Gson to same-named JSON keys. Start time, end time and mode are strings,
 * and fill light brightness is an int.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

public class NIGHT_CFG {

    @SerializedName("StartTime")
    public String StartTime;

    @SerializedName("EndTime")
    public String EndTime;

    @SerializedName("NightVisionMode")
    public String NightVisionMode;

    @SerializedName("FillLightBrightness")
    public int FillLightBrightness;

}
