/*
 * Describes one remote recording span by its start and end values, with an optional int type and a
 * recordType string that starts as "". Only the constructor taking a String builds the two
 * TimeAlgorithm objects from those values; the other two constructors leave them null until
 * setStartTA and setEndTA are called. Changing startT or endT through their setters does not
 * rebuild the matching TimeAlgorithm, so the two can then differ.
 */
package com.velleno.p6slite.linkwill.model;

import com.velleno.p6slite.linkwill.widget.LinkZFTimeLine.TimeAlgorithm;

import java.io.Serializable;

public class LinkRemoteFile implements Serializable {

    private long startT;
    private long endT;
    private int type;
    private TimeAlgorithm startTA;
    private TimeAlgorithm endTA;
    /**
     * Public and mutable, and only the three-argument String constructor sets it to something
     * other than "".
     */
    public String recordType = "";

    public TimeAlgorithm getEndTA() {
        return endTA;
    }

    public void setEndTA(TimeAlgorithm endTA) {
        this.endTA = endTA;
    }

    public TimeAlgorithm getStartTA() {
        return startTA;
    }

    public void setStartTA(TimeAlgorithm startTA) {
        this.startTA = startTA;
    }

    public LinkRemoteFile(long startT, long endT) {
        this.startT = startT;
        this.endT = endT;
    }

    public LinkRemoteFile(long startT, long endT, int type) {
        this.startT = startT;
        this.endT = endT;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartT() {
        return startT;
    }

    public void setStartT(long startT) {
        this.startT = startT;
    }

    public long getEndT() {
        return endT;
    }

    public void setEndT(long endT) {
        this.endT = endT;
    }


    public LinkRemoteFile(long startT, long endT, String type) {
        this.startT = startT;
        this.endT = endT;
        this.recordType = type;

        // Built only in this constructor, so callers of getStartTA or getEndTA on the other two
        // get null unless they set them.
        startTA = new TimeAlgorithm(startT);
        endTA = new TimeAlgorithm(endT);
    }

    /**
     * Prints only startT and endT; the type, recordType and TimeAlgorithm fields are left out.
     */
    @Override
    public String toString() {
        return "RemoteFile{" +
                "startT=" + startT +
                ", endT=" + endT +
                '}';
    }
}
