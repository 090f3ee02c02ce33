/*
 * A single on/off flag, Serializable so it can pass through Java serialization.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class WhiteLightEnable implements Serializable {
    public boolean Enable;
}
