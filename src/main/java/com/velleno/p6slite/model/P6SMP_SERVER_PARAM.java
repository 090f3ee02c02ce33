/*
 * Holds a combined server address-and-port string and an SrvMaintenance string, both starting
 * empty.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/**
 * Description: 智能联动参数
 */
public class P6SMP_SERVER_PARAM implements Serializable {
    public String ServerIpAndPort = ""; // 服务器ip地址
    public String SrvMaintenance = "";
}
