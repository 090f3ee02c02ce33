/*
 * Plain holder that pairs an Enable flag with an integer Duration.
 */
package com.velleno.p6slite.model;

public class NightLedInfo {
    public boolean Enable;
    public int Duration;
}
