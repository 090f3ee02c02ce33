/*
 * Wraps the "entries" list; each entry gives a server type and a status as ints and a server area
 * as text.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 查询注册状态信息
 */
public class RegisterStatusInfo implements Serializable {
    @SerializedName(value = "entries")
    public List<Entry> entries;

    public class Entry implements Serializable {

        public int serverType;
        public String serverArea;
        public int registerStatus;

    }
}
