/*
 * Gson model of a response with a code and a data object. The data holds an upgrade indicator and
 * a list of algorithm entries, each with its type, renewal value and operation value. The
 * indicator and both per-entry values are ints rather than booleans.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlgoMallInfo implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public class DataBean implements Serializable{

        @SerializedName("isUpgrade")
        public int isUpgrade;
        @SerializedName("algoType")
        public List<AlgoTypeBean> algoType;
    }

    public class AlgoTypeBean implements Serializable{

        @SerializedName("algoType")
        public String algoType;
        @SerializedName("isRenewal")
        public int isRenewal;
        @SerializedName("operateType")
        public int operateType;

    }
}
