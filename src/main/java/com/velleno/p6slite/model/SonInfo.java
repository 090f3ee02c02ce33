/*
 * Describes one child entry by id, name, type, parent id and version, plus selection, distribution
 * and refresh flags that all start false.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class SonInfo implements Serializable {
    public boolean isSelect = false;
    public boolean isDistribute = false;
    public boolean isRefresh = false;
    public String id;
    public int type;
    public String name;
    public String pid;
    public String version;

    /**
     * The isDid argument is stored in the int field type.
     */
    public SonInfo(String id, String name, int isDid, String pid, String version) {
        this.id = id;
        this.name = name;
        this.type = isDid;
        this.pid = pid;
        this.version = version;
    }
}
