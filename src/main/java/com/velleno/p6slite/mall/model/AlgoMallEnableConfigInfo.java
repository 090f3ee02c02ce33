/*
 * Gson model of four on-off flags, one per upper-case key. A key missing from the JSON leaves its
 * flag false.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlgoMallEnableConfigInfo implements Serializable {

    @SerializedName("FACE")
    public boolean FACE;
    @SerializedName("ANIMAL")
    public boolean ANIMAL;
    @SerializedName("TUMBLE")
    public boolean TUMBLE;
    @SerializedName("FLAME")
    public boolean FLAME;
}
