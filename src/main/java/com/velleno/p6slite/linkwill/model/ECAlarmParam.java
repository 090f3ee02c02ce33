/*
 * Holds one alarm-enabled flag, set in the constructor and changeable afterwards with
 * setOpenAlarm.
 */
package com.velleno.p6slite.linkwill.model;

public class ECAlarmParam {

    /**
     * Alarm Enable Param
     */
    private boolean isOpenAlarm;

    public ECAlarmParam(boolean isOpenAlarm) {
        this.isOpenAlarm = isOpenAlarm;
    }

    public boolean isOpenAlarm() {
        return isOpenAlarm;
    }

    public void setOpenAlarm(boolean openAlarm) {
        isOpenAlarm = openAlarm;
    }

}
