/*
 * Holds the per-channel LightCapBean list from the Channel key through ListJsonDeserializer and,
 * unlike LightCapBeanList, which maps the same key, is Serializable.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class LightCapListBean implements Serializable {
    @SerializedName("Channel")
    @JsonAdapter(ListJsonDeserializer.class)
    public List<LightCapBean> lightCapList;
}
