/*
 * Wraps a JSON list under the key AssistantInterface, whose entries each carry a status string, a
 * channel id and an interface type string.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class AssistantInterfaceBean implements Serializable {
    /**
     * The list is read through ListJsonDeserializer instead of Gson's default list handling, so
     * parsing of this key follows that adapter.
     */
    @SerializedName("AssistantInterface")
    @JsonAdapter(ListJsonDeserializer.class)
    public List<AssistantInterface> assistantInterface;

    public static class AssistantInterface implements Serializable {
        @SerializedName("Status")
        public String status;

        @SerializedName("ChannelID")
        public int channelID;

        @SerializedName("AssistantInterfaceType")
        public String assistantInterfaceType;
    }
}
