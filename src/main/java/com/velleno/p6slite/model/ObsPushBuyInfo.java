/*
 * Gson target whose buyStatus is held as a String, so a JSON true arrives as the text "true".
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class ObsPushBuyInfo {

    /**
     * buyStatus : true
     */

    @SerializedName("buyStatus")
    public String buyStatus;
}
