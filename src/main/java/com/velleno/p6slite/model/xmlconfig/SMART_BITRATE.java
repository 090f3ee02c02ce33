/*
 * Single enable flag, which toString prints as Enable:true or Enable:false.
 */
package com.velleno.p6slite.model.xmlconfig;

public class SMART_BITRATE {
    public boolean Enable;

    @Override
    public String toString() {
        return "Enable:" + Enable;
    }
}
