/*
 * Decides from a device model string and a version string whether cloud storage should be hidden
 * for that device.
 */
package com.velleno.p6slite.helper;

import com.velleno.p6slite.utils.RegexUtil;

public class HideCloudStorage {

    // 排除的版本
    private static String EXCLUDE_VERSION = "1.1.9_20200909";

    // 需要排除的型号
    private static String REGEX_EXCLUDE = "(WH|T7H)";

    // S834
    private static String REGEX_S834 = "5520PCR";

    // S836
    private static String REGEX_S836 = "5520PHR";

    /**
     * 符合条件，并且对应版本：隐藏
     *
     * @param model 型号
     * @param version 版本号
     * @return true：隐藏，false：正常
     */
    public static boolean match(String model, String version) {
        // A model counts as containing a pattern when RegexUtil.getValue returns non-null. Any
        // 5520PCR model is hidden whatever its version.
        String modelS834 = RegexUtil.getValue(REGEX_S834, model);
        if (modelS834 != null) {
            return true;
        }
        String modelS836 = RegexUtil.getValue(REGEX_S836, model);
        if (modelS836 != null) {
            // A 5520PHR model that also contains WH or T7H stays visible; for example,
            // "5520PHR-WH" returns false.
            String modelExclude = RegexUtil.getValue(REGEX_EXCLUDE, model);
            if (modelExclude != null) {
                return false;
            } else {
                // Any other 5520PHR model is hidden unless its version contains EXCLUDE_VERSION. A
                // null version also hides it.
                if (version == null) {
                    return true;
                }
                if (version.contains(EXCLUDE_VERSION)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isHide(String did) {
        // Returns false for every id.
        return false;
    }
}
