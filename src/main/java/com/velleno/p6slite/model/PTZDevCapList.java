/*
 * Gson model whose Channel key becomes a list of PTZDevCap, built by ListJsonDeserializer.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

import java.util.List;

public class PTZDevCapList {

    /**
     * Uses the same deserializer as the PTZAction and PFStatD lists.
     */
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("Channel")
    public List<PTZDevCap> PTZDevCapList;
}
