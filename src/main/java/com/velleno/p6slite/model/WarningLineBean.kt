/*
 * Models a line segment as two optional points, each with integer coordinates read from
 * capitalized JSON keys.
 */
package com.velleno.p6slite.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WarningLineBean : Serializable {
    @JvmField
    @SerializedName("BeginPoint")
    var beginPoint: PointBean? = null

    @JvmField
    @SerializedName("EndPoint")
    var endPoint: PointBean? = null

    class PointBean : Serializable {
        /**
         * Coordinates default to 0 when the parsed JSON omits them.
         */
        @JvmField
        @SerializedName("X")
        var x = 0

        @JvmField
        @SerializedName("Y")
        var y = 0
    }
}
