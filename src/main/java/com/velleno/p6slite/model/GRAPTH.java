/*
 * Holds snapshot width, height, quality, count and interval as strings, each starting empty rather
 * than null.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class GRAPTH implements Serializable{
    public String  ResolutionWidth="";
    public String ResolutionHeight="";
    public String Quality="";
    public String SnapshotCount="";
    public String SnapshotIntervalTime="";
}
