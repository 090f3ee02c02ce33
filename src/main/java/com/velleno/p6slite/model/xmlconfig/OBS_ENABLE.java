/*
 * Wraps one enable status kept as a string, empty by default.
 */
package com.velleno.p6slite.model.xmlconfig;

public class OBS_ENABLE {

    public  String EnableStatus = "";
}
