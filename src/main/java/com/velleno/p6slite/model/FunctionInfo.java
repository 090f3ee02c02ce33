/*
 * Plain holder of one feature entry with public string fields. The constructor sets all of them,
 * and they can be written directly afterwards.
 */
package com.velleno.p6slite.model;

/**
 * 服务器下发的功能项
 */
public class FunctionInfo {

    public String fid;
    public String function;
    public String desc;
    public String update_time;
    public String create_time;

    public FunctionInfo(String fid, String function, String desc, String update_time, String create_time) {
        this.fid = fid;
        this.function = function;
        this.desc = desc;
        this.update_time = update_time;
        this.create_time = create_time;
    }
}
