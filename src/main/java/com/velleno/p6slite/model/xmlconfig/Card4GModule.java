/*
 * Binds a JSON object whose CardInfo key holds card entries to a list of CardInfoBean. Gson reads
 * and writes that field with the named JsonAdapter class instead of its own list handling. Each
 * SerializedName ties a JSON key to the field below it.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.util.List;

public class Card4GModule {

    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("CardInfo")
    public List<CardInfoBean> cardInfoList;

    public static class CardInfoBean {

        @SerializedName("ICCID")
        public String iccid;
        @SerializedName("IMEI")
        public String imei;
        @SerializedName("IsInUse")
        public String isInUse;
        @SerializedName("Operator")
        public String operator;
        @SerializedName("SignalStrength")
        public String signalStrength;
        /**
         * The leading underscore is needed because a Java identifier cannot start with a digit.
         */
        @SerializedName("_4GModuleVersion")
        public String _4GModuleVersion;
    }
}
