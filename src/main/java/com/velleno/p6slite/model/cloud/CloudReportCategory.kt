/*
 * Maps each report category to its string event type code and back; ALL has no code.
 */
package com.velleno.p6slite.model.cloud

enum class CloudReportCategory {
    ALL,
    HUMAN,
    ANIMAL,
    VEHICLE,
    PACKAGE,
    OTHER;

    val eventTypeCode: String?
        get() = when (this) {
            ALL -> null
            HUMAN -> "101"
            ANIMAL -> "102"
            VEHICLE -> "103"
            PACKAGE -> "104"
            OTHER -> "105"
        }

    companion object {
        fun fromName(value: String?): CloudReportCategory {
            // Names must match exactly, case included; null or unknown names fall back to ALL.
            return values().firstOrNull { it.name == value } ?: ALL
        }

        fun fromEventType(value: String?): CloudReportCategory {
            // Input is trimmed first, so " 103 " gives VEHICLE; null and unrecognised codes both
            // give OTHER, never ALL.
            return when (value?.trim()) {
                HUMAN.eventTypeCode -> HUMAN
                ANIMAL.eventTypeCode -> ANIMAL
                VEHICLE.eventTypeCode -> VEHICLE
                PACKAGE.eventTypeCode -> PACKAGE
                OTHER.eventTypeCode -> OTHER
                else -> OTHER
            }
        }
    }
}
