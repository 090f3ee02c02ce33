/*
 * Gson result of an AI off-duty query: a list of per-date entries, each carrying three counters
 * under the keys ON, ID and OD.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.util.List;

/**
 * AI 离岗
 */
public class AIOffDutyQueryOutput {

    /**
     * List parsing is handed to ListJsonDeserializer instead of Gson's default collection
     * handling.
     */
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("PFStatD")
    public List<PFStatDDTO> pFStatD;

    public static class PFStatDDTO {
        /**
         * Date : 2024-03-05
         * Data : {"ON":1555,"ID":363,"OD":1192}
         */

        @SerializedName("Date")
        public String date;
        @SerializedName("Data")
        public DataDTO data;

        /**
         * The sample sends these counts as JSON numbers, but Gson stores them here as strings such
         * as "1555", so callers must parse them before doing arithmetic.
         */
        public static class DataDTO {
            /**
             * ON : 1555
             * ID : 363
             * OD : 1192
             */

            @SerializedName("ON")
            public String on;
            @SerializedName("ID")
            public String id;
            @SerializedName("OD")
            public String od;
        }
    }
}
