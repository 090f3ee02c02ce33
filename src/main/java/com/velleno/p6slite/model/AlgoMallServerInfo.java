/*
 * Serializable server protocol, host and port, each empty by default.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class AlgoMallServerInfo implements Serializable {
    public String protocol = "";//http/https
    public String hostIP = "";
    public String port = "";
}
