/*
 * Pairs an ambient night enable flag with a mode type, both set at construction.
 */
package com.velleno.p6slite.model;

public class AmbientNightInfo {
    public boolean Enable;
    public int ModeType;

    public AmbientNightInfo(boolean Enable, int ModeType) {
        this.Enable = Enable;
        this.ModeType = ModeType;
    }
}
