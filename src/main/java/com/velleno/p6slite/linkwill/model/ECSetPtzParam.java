/*
 * Carries one integer direction value, 0 until set, with no range check.
 */
package com.velleno.p6slite.linkwill.model;

public class ECSetPtzParam {
    private int PtzDirection;

    public int getPtzDirection() {
        return PtzDirection;
    }

    public void setPtzDirection(int ptzDirection) {
        PtzDirection = ptzDirection;
    }
}
