/*
 * Holds one reminder audio entry by its numeric ID and its name.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class TimeRemindAudioInfo implements Serializable {
    public int ID;
    public String Name;
}
