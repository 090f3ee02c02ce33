/*
 * Maps a single Enable boolean through Gson, which stays false when the key is absent.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

public class INDICATOR_LIGHT {
    /**
     * @name 使能开关
     * @range [true，false]
     */
    @SerializedName("Enable")
    public boolean Enable = false;
}
