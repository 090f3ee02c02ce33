/*
 * Gson model of an image quality check: an integer quality value and a feature string.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageQualityInspectInfo implements Serializable {

    @SerializedName("ImageQuality")
    public int imageQuality;

    @SerializedName("Feature")
    public String feature;
}
