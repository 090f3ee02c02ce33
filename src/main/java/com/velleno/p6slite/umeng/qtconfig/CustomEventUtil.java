/*
 * Holds analytics parameter names, button labels and product-type labels, plus two helpers: an
 * email format check and an elapsed-seconds calculation.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.text.TextUtils;

import com.welteren.core.utils.ValidateUtil;

public class CustomEventUtil {
    public static final String PARAM_REFER_BUTTON = "refer_button";
    public static final String PARAM_START_TIME = "start_time";

    public static final String QT_PREFIX = "qt";

    public static final String BUTTON_NAME_ALGO_MALL = "算法商城";
    public static final String BUTTON_NAME_CLOUD_MESSAGE = "云消息";
    public static final String BUTTON_NAME_CLOUD_AI = "云识";
    public static final String BUTTON_NAME_CLOUD_STORAGE = "云存储";
    public static final String BUTTON_NAME_4G = "4G流量";

    /**
     * These two labels are the same literals that CommonEventUtil.setCommonProperties writes to
     * product_type_2.
     */
    public static final String HOME_PRODUCT_TYPE_2_LOW_POWER = "低功耗-含AOV";
    public static final String HOME_PRODUCT_TYPE_2_ELECTRIC = "长电";

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String regex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        return ValidateUtil.check(regex, email);
    }

    public static long getDuration(long startTime) {
        return getDuration(startTime, System.currentTimeMillis());
    }

    /**
     * Returns whole seconds, truncated. For example, start 1000 and end 3500 gives 2. A start
     * later than the end gives 0 rather than a negative value.
     */
    public static long getDuration(long startTime, long endTime) {
        if (startTime > endTime) {
            return 0;
        }
        return (endTime - startTime) / 1000;
    }


}
