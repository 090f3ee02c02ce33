/*
 * Gson model pairing an integer status code with a URL read from the capitalised RequestURL key.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlgoMallAISubProcessStatusInfo implements Serializable {

    @SerializedName("statusCode")
    public int statusCode;

    @SerializedName("RequestURL")
    public String requestURL;
}
