/*
 * Gson-mapped list of organization layers. Each layer has its own id and its parent's id, a name,
 * and revision and selection values kept as strings.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.ArrayList;

public class DevFaceGroupInfo implements Serializable {
    /**
     * ListJsonDeserializer parses the Layer key, and the result must be an ArrayList for Gson to
     * set this field.
     */
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("Layer")
    public ArrayList<Layer> layer;

    public static class Layer implements Serializable {
        @SerializedName("ParentLayerID")
        public String parentLayerID;
        @SerializedName("Reversion")
        public String reversion;
        @SerializedName("Selected")
        public String selected;
        @SerializedName("OrganizationName")
        public String organizationName;
        @SerializedName("OrganizationID")
        public String organizationID;
    }
}
