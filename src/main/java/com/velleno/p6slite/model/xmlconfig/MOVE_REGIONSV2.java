/*
 * Holds twelve region strings as public fields, each starting empty. The class is Serializable, so
 * an instance can go through Java serialization.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;

public class MOVE_REGIONSV2 implements Serializable {

    public  String RegionX_0 = "";
    public  String RegionX_1 = "";
    public  String RegionX_2 = "";
    public  String RegionX_3 = "";
    public  String RegionX_4 = "";
    public  String RegionX_5 = "";
    public  String RegionX_6 = "";
    public  String RegionX_7 = "";
    public  String RegionX_8 = "";
    public  String RegionX_9 = "";
    public  String RegionX_10 = "";
    public  String RegionX_11 = "";
}
