/*
 * Lists the two node styles an event item can carry: AI or DOT.
 */
package com.velleno.p6slite.model.cloud

enum class CloudReportEventNodeStyle {
    AI,
    DOT
}
