/*
 * Describes one recorded segment on a timeline by its start and end values, with either an int
 * type or a string record type. Each end can also carry a ZFTimeLine.TimeAlgorithm wrapper. Only
 * the constructor that takes a record type builds those wrappers; the other two constructors leave
 * them null until setStartTA or setEndTA is called. Because the class is Serializable, default
 * Java serialization writes the two wrapper fields as well, so they must be serializable whenever
 * they are non-null.
 */
package com.velleno.p6slite.model;

import com.velleno.p6slite.view.ZFTimeLine;

import java.io.Serializable;

public class RemoteFile implements Serializable {
    public String recordType = "";
    private long startT, endT;
    private int type;
    private ZFTimeLine.TimeAlgorithm startTA, endTA;

    public ZFTimeLine.TimeAlgorithm getEndTA() {
        return endTA;
    }

    public void setEndTA(ZFTimeLine.TimeAlgorithm endTA) {
        this.endTA = endTA;
    }

    public ZFTimeLine.TimeAlgorithm getStartTA() {
        return startTA;
    }

    public void setStartTA(ZFTimeLine.TimeAlgorithm startTA) {
        this.startTA = startTA;
    }

    /**
     * Leaves type at 0, recordType at the empty string and both time-algorithm fields null.
     */
    public RemoteFile(long startT, long endT) {
        this.startT = startT;
        this.endT = endT;
    }

    public RemoteFile(long startT, long endT, int type) {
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

    /**
     * Builds the start and end TimeAlgorithm objects from the same long values, so they match
     * startT and endT at construction time; later calls to setStartT or setEndT do not update
     * them.
     */
    public RemoteFile(long startT, long endT, String recordType) {
        this.startT = startT;
        this.endT = endT;
        this.recordType = recordType;
        this.startTA = new ZFTimeLine.TimeAlgorithm(startT);
        this.endTA = new ZFTimeLine.TimeAlgorithm(endT);
    }

    /**
     * Prints only the two times, so files that differ in type or recordType print the same.
     */
    @Override
    public String toString() {
        return "RemoteFile{" +
                "startT=" + startT +
                ", endT=" + endT +
                '}';
    }
}
