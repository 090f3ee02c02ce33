/*
 * Parses an entries list of devices, each carrying an int id and did, alias and attr3 strings.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoseDeviceInfo implements Serializable{

    /**
     * No adapter is attached, so Gson's default list handling applies and the entries value must
     * be a JSON array.
     */
    @SerializedName("entries")
    public List<Entry> entries;

    public class Entry implements Serializable {

        public int id;
        public String did;
        public String alias;
        public String attr3;

    }
}
