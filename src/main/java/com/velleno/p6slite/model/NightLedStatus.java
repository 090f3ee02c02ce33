/*
 * Plain holder with a single public Enable flag.
 */
package com.velleno.p6slite.model;

public class NightLedStatus {
    public boolean Enable;
}
