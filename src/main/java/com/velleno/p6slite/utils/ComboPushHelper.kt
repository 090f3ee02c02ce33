/*
 * Turns a video or combo type string into an in-app broadcast that opens a plan page. openCombo
 * resolves the plan type with pickPlanType, then maps it to a broadcast action and sends it only
 * to this app's own package. pickPlanType tries comboType before videoType, and normalizePlanType
 * matches case-insensitively. Record type strings map to their own choose-type numbers through
 * mapChooseType.
 */
package com.velleno.p6slite.utils

import android.content.Context
import android.content.Intent
import kotlin.jvm.JvmStatic

object ComboPushHelper {

    private const val EXTRA_CHOOSE_TYPE = "chooseType"
    private const val CHOOSE_TYPE_INVALID = -1
    private const val RECORD_TYPE_EVENT_VIDEO = "eventVideo"
    private const val RECORD_TYPE_CONTINUOUS = "continuous"

    const val PLAN_TYPE_STORE = "store"
    const val PLAN_TYPE_STORE_CARD = "storeCard"
    const val PLAN_TYPE_AI_CLOUD = "aiCloud"

    @JvmStatic
    @JvmOverloads
    fun openCombo(
        context: Context?,
        videoType: String?,
        comboType: String?,
        did: String?,
        keepCurrentTab: Boolean = false
    ): Boolean {
        if (context == null) return false

        // Example: videoType "storeCard" with comboType "STORE" gives "store", because comboType
        // wins, so the action is BROAD_STORE.
        val planType = pickPlanType(videoType, comboType)
        // aiCloud is a valid plan type but has no action here, so it returns false without
        // sending, the same as unknown input.
        val action = when (planType) {
            PLAN_TYPE_STORE -> "BROAD_STORE"
            PLAN_TYPE_STORE_CARD -> "BROAD_STORE_CARD"
            else -> return false
        }

        return try {
            Intent(action).apply {
                // Setting the package limits delivery to receivers inside this app.
                `package` = context.packageName
                putExtra("DID", did ?: "")
                // The extra is added only when true, so receivers find it absent otherwise.
                if (keepCurrentTab) {
                    putExtra("keepCurrentTab", true)
                }
            }.also(context::sendBroadcast)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun pickPlanType(videoType: String?, comboType: String?): String? {
        return when {
            isPlanType(comboType) -> normalizePlanType(comboType)
            isPlanType(videoType) -> normalizePlanType(videoType)
            else -> null
        }
    }

    private fun pickRecordType(videoType: String?, comboType: String?): String? {
        return when {
            isRecordType(videoType) -> videoType
            isRecordType(comboType) -> comboType
            else -> null
        }
    }

    private fun isPlanType(value: String?): Boolean = normalizePlanType(value) != null

    private fun isRecordType(value: String?): Boolean = mapChooseType(value) != CHOOSE_TYPE_INVALID

    private fun normalizePlanType(value: String?): String? {
        return when {
            PLAN_TYPE_STORE.equals(value, ignoreCase = true) -> PLAN_TYPE_STORE
            PLAN_TYPE_STORE_CARD.equals(value, ignoreCase = true) -> PLAN_TYPE_STORE_CARD
            PLAN_TYPE_AI_CLOUD.equals(value, ignoreCase = true) -> PLAN_TYPE_AI_CLOUD
            else -> null
        }
    }

    /**
     * eventVideo maps to 1 and continuous to 2, case-insensitively; anything else, including null,
     * gives CHOOSE_TYPE_INVALID.
     */
    private fun mapChooseType(recordType: String?): Int {
        return when {
            RECORD_TYPE_EVENT_VIDEO.equals(recordType, ignoreCase = true) -> 1
            RECORD_TYPE_CONTINUOUS.equals(recordType, ignoreCase = true) -> 2
            else -> CHOOSE_TYPE_INVALID
        }
    }
}
