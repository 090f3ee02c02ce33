/*
 * One saved PTZ preset point with owner, slot position, channel and image, ordered by position.
 */
package com.velleno.p6slite.model.ptz;

/**
 * PTZ的预置点
 */
public class PtzPresetPoint extends BasePTZBean implements Comparable<PtzPresetPoint> {

    public long dbid;
    public String did;
    public String account;
    public String name;
    public int position;
    public int channel;
    public String imgUrl;
    public boolean isNursing = false;
    public boolean select;

    public PtzPresetPoint() {

    }

    public PtzPresetPoint(int position) {
        this.position = position;
    }


    /**
     * Returns o.position - position, so higher positions sort first: comparing position 3 to 7
     * gives 4, placing 7 before 3.
     */
    @Override
    public int compareTo(PtzPresetPoint o) {
        return o.position - position;
    }

}
