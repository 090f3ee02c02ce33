/*
 * Gson model made of five string lists plus one URL string. The URL key 4GwhUrl begins with a
 * digit, which is not allowed in a Java identifier, so it is bound to the field url4Gwh.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrientFlowInfo {


    @SerializedName("lowPowerFlowList")
    public List<String> lowPowerFlowList;
    @SerializedName("lowPowerFlowListAll")
    public List<String> lowPowerFlowListAll;
    @SerializedName("orientFlowList")
    public List<String> orientFlowList;
    @SerializedName("cctv4gType")
    public List<String> cctv4gType;
    @SerializedName("cctv4gForPlayControl")
    public List<String> cctv4gForPlayControl;
    /**
     * Mapped explicitly because the JSON key cannot be used as a field name.
     */
    @SerializedName("4GwhUrl")
    public String url4Gwh;

}
