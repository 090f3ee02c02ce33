/*
 * Records which overlays are shown and where. Time, name, air warning, battery and signal strength
 * each get an enable flag and an x/y position, and the name block also carries its text. toString
 * joins these values with colons into one line.
 */
package com.velleno.p6slite.model.xmlconfig;

public class OSD {
    public DisplayTime displayTime;
    public DisplayName displayName;
    public DisplayBadAir displayAir;
    public DisplayBatteryInfo displayBatteryInfo;
    public SignalStrengthInfo signalStrengthInfo;

    public static class DisplayTime {
        public boolean enable;
        public int posX;
        public int posY;
    }

    public static class SignalStrengthInfo {
        public boolean enable;
        public int posX = 0;
        public int posY = 0;
    }

    public static class DisplayName {
        public boolean enable;
        public String name;
        public int posX;
        public int posY;
    }

    public static class DisplayBatteryInfo {
        public boolean enable;
        public int posX;
        public int posY;
    }

    public static class DisplayBadAir {
        public boolean enable;
        public int posX;
        public int posY;
    }

    @Override
    public String toString() {
        // The air and battery parts become empty strings when their blocks are null, so an absent
        // block drops out of the output.
        String air = "";
        if (displayAir != null) {
            air = displayAir.enable + ":" + displayAir.posX + ":" + displayAir.posY;
        }
        String battery = "";
        if (displayBatteryInfo != null) {
            battery = displayBatteryInfo.enable + ":" + displayBatteryInfo.posX + ":" + displayBatteryInfo.posY;
        }
        // displayName and displayTime must be non-null here because they are dereferenced
        // directly. For example, name true/Cam/10/20, time true/0/0, air true/5/5 and battery
        // false/1/1 give true:Cam:10:20:true:0:0:true:5:5false:1:1.
        return "" + displayName.enable + ":" + displayName.name + ":" + displayName.posX + ":" + displayName.posY + ":" + displayTime.enable + ":" + displayTime.posX + ":" + displayTime.posY + ":" + air + battery;
    }
}
