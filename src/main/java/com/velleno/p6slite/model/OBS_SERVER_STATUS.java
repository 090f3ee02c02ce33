/*
 * Holds a server name, start and end time strings, and a status flag; these default to empty and
 * false.
 */
package com.velleno.p6slite.model;

public class OBS_SERVER_STATUS {
    public String serverName = "";   // 服务器名称
    public String startTime = "";   // 服务器支持服务的开始时间
    public String endTime = "";   // 服务器支持服务的结束时间
    public boolean status = false;   // 服务状态
}
