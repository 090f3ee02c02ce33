/*
 * Holds a stay time as a string whose default is "0".
 */
package com.velleno.p6slite.model.xmlconfig;

public class PEOPLE_DETECT_STAY_TIME {
    public String StayTime = "0";
}
