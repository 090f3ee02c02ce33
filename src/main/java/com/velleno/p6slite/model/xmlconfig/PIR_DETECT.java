/*
 * PIR detection settings: a TriggerBean, an enable flag, and region, schedule and sensitivity
 * strings.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.velleno.p6slite.model.TriggerBean;

public class PIR_DETECT {

    public TriggerBean trigger;

    public boolean enable;
    public String region;
    public String schedule;
    public String senstive;
}
