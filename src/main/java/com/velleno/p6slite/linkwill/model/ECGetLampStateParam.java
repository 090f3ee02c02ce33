/*
 * Holds one lamp on/off state value; setOnoff takes it as scode.
 */
package com.velleno.p6slite.linkwill.model;

public class ECGetLampStateParam {
    /**
     * 灯开关状态
     */
    private int onoff;

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int scode) {
        this.onoff = scode;
    }
}
