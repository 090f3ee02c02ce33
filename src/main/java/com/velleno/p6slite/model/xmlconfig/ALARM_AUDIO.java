/*
 * Alarm audio settings: Enable starts false, and the three Strings start empty.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;

public class ALARM_AUDIO implements Serializable {
    public boolean Enable = false;
    public String Type = "";
    public String Delay = "";
    public String Volume = "";
}
