/*
 * Holds three identifier strings, each empty until assigned.
 */
package com.velleno.p6slite.model.xmlconfig;

public class P2PV2 {
    public String id = "";
    public String uuid = "";
    public String SubKey = "";
}
