/*
 * Two-value state that selects between showing content or an empty page.
 */
package com.velleno.p6slite.model.cloud

enum class CloudPeriodPageState {
    CONTENT,
    EMPTY
}
