/*
 * Sets whether an event item's time is a range or a single point.
 */
package com.velleno.p6slite.model.cloud

enum class CloudReportEventTimeStyle {
    RANGE,
    POINT
}
