/*
 * Wraps the Channel list of LightCapBean, read through ListJsonDeserializer; it matches
 * LightCapListBean except that it is not Serializable.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.util.List;

public class LightCapBeanList {

    @SerializedName("Channel")
    @JsonAdapter(ListJsonDeserializer.class)
    public List<LightCapBean> LightCapBeanList;
}
