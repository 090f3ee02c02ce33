/*
 * Response wrapper with an integer code and a data block. The data block holds a list of entries,
 * each pairing a did string with an integer status.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreSaleStatusInfo {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("entries")
        public List<EntriesBean> entries;
    }

    public static class EntriesBean {
        @SerializedName("did")
        public String did;
        @SerializedName("status")
        public int status;
    }
}
