/*
 * Defines the broadcast action strings, each built from one shared prefix plus a suffix;
 * CmdManager compares incoming intent actions against GET_SET_CONFIG_BY_HTTP.
 */
package com.velleno.p6slite.lib.cmd;

public class Actions {
    public static final String PACKAGE_NAME = "com.welteren.gcd10000.";
    public static final String RET_GET_NETCFG = PACKAGE_NAME + "RET_GET_NETCFG";
    public static final String RET_GET_NETCARD_INFO = PACKAGE_NAME + "RET_GET_NETWORK_INFO";
    public static final String RET_AUTH = PACKAGE_NAME + "RET_AUTH";
    public static final String GET_DEVICES_STATE = PACKAGE_NAME + "GET_DEVICES_STATE";
    public static final String GET_SET_CONFIG_BY_HTTP = PACKAGE_NAME + "GET_SET_CONFIG_BY_HTTP";
}
