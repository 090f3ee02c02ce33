// Stand-in for HMS Push (not served): no HMS Core here, so getToken throws ApiException.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    /** Status code: HMS Core is not installed. */
    public static final int HMS_CORE_MISSING = 907135000;

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(HMS_CORE_MISSING, "HMS Core not available");
    }
}
