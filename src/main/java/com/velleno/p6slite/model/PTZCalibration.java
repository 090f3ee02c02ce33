/*
 * Gson model with a single integer CalibrationInterval; the sample value is 60.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PTZCalibration implements Serializable {

    /**
     * CalibrationInterval : 60
     */

    @SerializedName("CalibrationInterval")
    public int calibrationInterval;
}
