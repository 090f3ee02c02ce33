/*
 * Plain holder for one alarm output; PutXMLString.getAlarmOutList writes each instance as an
 * AlarmOut element whose children ID, Name and Delay take these field names unchanged.
 */
package com.velleno.p6slite.model.alarmout;

/**
 * 一路报警输出：ID、名称和持续时间（秒数，或 "keep" 表示一直输出）。字段名与设备 XML 节点对应。
 */
public class AlarmOutInfo {

    public String ID;
    public String Name;
    public String Delay;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDelay() {
        return Delay;
    }

    public void setDelay(String delay) {
        Delay = delay;
    }
}
