/*
 * Gson-mapped status reply: an integer code plus SIM status, expiry and available traffic. All
 * three are kept as strings, so numeric use needs parsing.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class YiLianCardInfo {
    @SerializedName("code")
    public int code;

    @SerializedName("rate_plan_expire")//失效日期
    public String rate_plan_expire;

    @SerializedName("sim_status")
    public String sim_status;

    @SerializedName("traffic_ok")//可用流量
    public String traffic_ok;
}
