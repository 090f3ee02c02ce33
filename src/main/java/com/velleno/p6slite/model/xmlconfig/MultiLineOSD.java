/*
 * Groups an OSD kind, a time-display setting, a list of text OSD entries and a list of bitmap OSD
 * entries. Gson's SerializedName annotations bind the nested fields to the capitalised JSON keys
 * they name.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultiLineOSD {
    public String OSDKind;
    @SerializedName("DisplayTime")
    public DisplayTimeBean DisplayTime;
    public List<OSDBean> OSDList;
    public List<OSDBmpBean> osdBmpList;

    public static class DisplayTimeBean{
        @SerializedName("Enable")
        public boolean Enable;
        @SerializedName("PosX")
        public int PosX;
        @SerializedName("PosY")
        public int PosY;
    }

    public static class OSDBmpBean {
        @SerializedName("ID")
        public int id;
        @SerializedName("FontSize")
        public int fontSize;
        @SerializedName("BmpW")
        public int bmpW;
        @SerializedName("BmpH")
        public int bmpH;
        /**
         * The length is stored next to the Base64 text in osdBmpBase64, and nothing here checks
         * that the two agree.
         */
        @SerializedName("OSDBmpBase64Len")
        public int osdBmpBase64Len;
        @SerializedName("OSDBmpBase64")
        public String osdBmpBase64;
    }

}
