/*
 * Holds a SIM's expiry time, remaining data and flags as Gson reads them. It turns these text
 * fields into simple checks and treats empty or unparsable values leniently instead of throwing.
 */
package com.velleno.p6slite.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.utils.TimeUtils;

public class CommonSimInfo {
    @SerializedName("expiredTime")
    public String expiredTime;
    @SerializedName("residualFlow")
    public String residualFlow;
    @SerializedName("isInfinite")
    public String isInfinite;
    @SerializedName("isFree")
    public int isFree;

    /**
     * Returns the parsed number, or 0 when the text is null, empty or not an integer; for example
     * "1" gives 1 and "yes" gives 0.
     */
    public int isInfinite() {
        if (TextUtils.isEmpty(isInfinite) || isInfinite.equals("")) {
            return 0;
        } else {
            try {
                return Integer.parseInt(isInfinite);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Missing or unparsable remaining data counts as still having data. Otherwise only values
     * above 0 count, so "0.5" is true and "0" is false.
     */
    public boolean hasResidualFlow() {
        if (TextUtils.isEmpty(residualFlow)) {
            return true;
        } else {
            float flow;
            try {
                flow = Float.parseFloat(residualFlow);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return flow > 0;
        }
    }

    /**
     * An empty expiry returns true. Otherwise it parses the expiry through TimeUtils and measures
     * the gap from now in milliseconds.
     */
    public boolean timeBiggerThan7() {
        if (TextUtils.isEmpty(expiredTime)) {
            return true;
        } else {
            long currentDate = System.currentTimeMillis();
            long expired = TimeUtils.getTimeFormatted(expiredTime);
            // Seven days is 604,800,000 ms and fits in an int. An expiry three days ahead gives
            // 259,200,000, which is neither at least that nor at most 0, so the result is false.
            long dayCount = expired - currentDate;
            // 剩余不少于7天 或 时间已经过期时返回true
            return dayCount >= 1000 * 60 * 60 * 24 * 7 || (dayCount <= 0);
        }
    }


    /**
     * Only the exact value 1 counts as free.
     */
    public boolean isFree() {
        return this.isFree == 1;
    }

    // 只要有一个不为空就是true
    public boolean timeBiggerThan7ByImei() {
        return !TextUtils.isEmpty(expiredTime) || !TextUtils.isEmpty(isInfinite) || !TextUtils.isEmpty(residualFlow);
    }
}
