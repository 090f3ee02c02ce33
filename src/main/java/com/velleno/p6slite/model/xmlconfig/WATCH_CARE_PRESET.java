/*
 * Holds one preset value as a string defaulting to "0".
 */
package com.velleno.p6slite.model.xmlconfig;

public class WATCH_CARE_PRESET {
    public String Preset = "0";

}
