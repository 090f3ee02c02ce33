/*
 * Wraps the Channel array of AiCap entries, parsed through ListJsonDeserializer rather than Gson's
 * default list handling.
 */
package com.velleno.p6slite.model.devicecap;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class AiCapList implements Serializable {
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("Channel")
    public List<AiCap> aiCapList;
}
