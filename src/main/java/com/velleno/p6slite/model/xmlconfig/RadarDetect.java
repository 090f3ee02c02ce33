/*
 * Radar detection settings: enable and distance display flags plus an integer sensitivity.
 */
package com.velleno.p6slite.model.xmlconfig;

public class RadarDetect {

    public boolean Enable;
    public boolean DistanceDisplayEnable;
    public int Senstive;
}
