/*
 * Holds the string values stored in IR-cut settings, grouped by the setting they belong to: IR-cut
 * mode, intelligent work mode, color, reverse, normal mode, image mode, and the variable white and
 * infrared sub-modes. Several groups share the same strings, such as "auto" and "custom", so a
 * value only has meaning together with the field that holds it.
 */
package com.velleno.p6slite.cctv.ircut;

public class IrCutConst {
    //ircutMode
    public static final String MODE_INTELLIGENT = "intelligent";
    public static final String MODE_COLOR = "color";
    public static final String MODE_NORMAL_INFRARED = "normal_infrared";
    public static final String MODE_NORMAL_WHITE = "normal white";
    public static final String MODE_VAR_INFRARED = "variableinfraredlight";
    public static final String MODE_VAR_WHITE = "variablewhitelight";

    //intelligent workMode
    protected static final String WORK_MODE_TIMING = "timing";
    protected static final String WORK_MODE_CUSTOM = "custom";
    protected static final String WORK_MODE_AUTO = "auto";
    protected static final String WORK_MODE_THRESHOLD = "threshold";

    //color
    public static final String COLOR_AUTO = "auto";
    public static final String COLOR_PLAN = "custom";

    //reverse
    public static final String REVERSE_OPEN = "reverse";
    public static final String REVERSE_CLOSE = "positive";

    //normal
    public static final String NORMAL_TIME = "time";
    public static final String NORMAL_DAY = "day";
    public static final String NORMAL_NIGHT = "night";
    public static final String NORMAL_PASSIVE = "passivity";
    public static final String NORMAL_ACTIVE = "initiative";

    public static final String IMAGE_MODE_LICENCEPLATE = "licenseplate";
    public static final String IMAGE_MODE_NORMAL = "normal";
    public static final String IMAGE_MODE_FACE = "facenoexposure";

    /**
     * CCTVIrCutVarWhite compares its work-mode selection against these two values.
     */
    public static final String VAR_WHITE_AUTO = "auto";
    public static final String VAR_WHITE_MANUAL = "custom";

    /**
     * Used as the manual control method in CCTVIrCutVarWhite, where threshold is the default for
     * unknown keys.
     */
    public static final String VAR_WHITE_AUTO_TIMING = "timing";
    public static final String VAR_WHITE_AUTO_THRESHOLD = "threshold";

    public static final String VAR_INFRARED_AUTO = "auto";
    public static final String VAR_INFRARED_MANUAL = "custom";

}
