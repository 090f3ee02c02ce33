/*
 * Recording settings: stream and record modes, plus seven time block strings numbered 0 to 6, all
 * starting empty. A SchedTimeSlotList field starts null.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.velleno.p6slite.model.SchedTimeSlotList;

import java.io.Serializable;

public class OBS_RECORD  implements Serializable {

    public  String StreamMode = "";
    public  String RecordMode = "";
    public  String TimeBlock_0 = "";
    public  String TimeBlock_1 = "";
    public  String TimeBlock_2 = "";
    public  String TimeBlock_3 = "";
    public  String TimeBlock_4 = "";
    public  String TimeBlock_5 = "";
    public  String TimeBlock_6 = "";

    public SchedTimeSlotList schedTimeSlotBean;
}
