/*
 * Caches AI cloud order info per device id from one batch GET and turns it into list status text.
 * requestAiCloudInfo first compares the account, ERP_ROOT and messageSaleUrl scope and empties the
 * cache if it changed. It then sends the request, and parseResult merges the returned entries into
 * aiCloudMap. Callers should read getAiCloudStatusString or getAiCloudInfo inside the callback,
 * because the cache is filled asynchronously.
 */
package com.velleno.p6slite.utils.cloud

import android.content.Context
import android.text.TextUtils
import com.welteren.gcd10000.core.global.ErpCustom
import com.velleno.p6slite.R
import com.velleno.p6slite.gson.GsonUtils
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.MsgHttp
import com.velleno.p6slite.model.cloud.AiCloudDropInfoEntry
import com.velleno.p6slite.model.cloud.AiCloudDropInfoResponse
import com.velleno.p6slite.utils.LogUtils
import com.velleno.p6slite.utils.ObsServerApi
import com.velleno.p6slite.utils.SharedPreferenceUtil
import com.velleno.p6slite.utils.UserUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * AI 智云信息管理器（从 message-sale-server 批量查询）。
 */
object AiCloudManager {

    private const val TAG = "AiCloudManager"

    private const val ORDER_STATUS_ACTIVE = "ACTIVE"
    private const val ORDER_STATUS_NOT_OPEN = "NOT_OPEN"
    private const val ORDER_STATUS_EXPIRED = "EXPIRED"

    private const val COMBO_TYPE_FREE = "FREE"
    private const val COMBO_TYPE_LOW_PRICE = "LOW_PRICE"
    private const val COMBO_TYPE_NEW_USER_DISCOUNT = "NEW_USER_DISCOUNT"

    private const val DEFAULT_AREA_MARK = "CN"
    /**
     * Upper bound of the remaining-days window that shows an expiry tip.
     */
    private const val REMAIN_DAY_TIP_MAX = 7

    /** did -> entry 缓存 */
    private val aiCloudMap = ConcurrentHashMap<String, AiCloudDropInfoEntry>()

    /** 当前 账号 + ERP_ROOT + messageSaleUrl 作用域 */
    private var currentScope: String = ""

    /**
     * Allows one request at a time: a call made while one is pending is dropped rather than
     * queued, and its callback never runs. The flag is reset on success, on failure and when get
     * throws.
     */
    @Volatile
    private var requesting: Boolean = false

    fun interface OnQueryCallback {
        /** AI 智云信息查询成功后回调，业务方自行读缓存 */
        fun onResult()
    }

    /**
     * 批量查询 AI 智云信息并写入缓存。
     *
     * 注意：这里只写缓存，不直接操作 UI。需要刷新 UI 请在 callback.onResult() 里处理。
     */
    @JvmOverloads
    fun requestAiCloudInfo(context: Context?, dids: String?, callback: OnQueryCallback? = null) {
        if (context == null) return
        if (dids.isNullOrEmpty()) return
        if (TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) return

        // The scope check runs before the requesting guard, so a scope change empties the cache
        // even when this call is dropped.
        updateScopeIfNeeded(context)

        if (requesting) return
        requesting = true

        val param = HashMap<String, Any?>()
        param["areaMark"] = getAreaMark(context)
        param["dids"] = dids

        val url = ObsServerApi.messageSaleUrl + "/message-sale-server/api/v2/order/cloud-drop-info"
        try {
            MsgHttp.getInstance().get(context, url, param, object : EasyCallBack() {
                override fun onSuccess(result: String) {
                    // The flag is cleared before parsing so the callback can start a new request.
                    // The callback runs only on success.
                    requesting = false
                    parseResult(result)
                    callback?.onResult()
                }

                override fun onFail(status: Int, msg: String?): Boolean {
                    requesting = false
                    LogUtils.e(TAG, "cloud-drop-info failed, status=$status")
                    return false
                }
            })
        } catch (e: Exception) {
            requesting = false
            LogUtils.e(TAG, "request cloud-drop-info failed: ${e.message}")
        }
    }

    /**
     * 根据 AI 智云信息生成列表底部状态文案。
     *
     * 展示规则：
     * - 自动续费 autoRenew=true：不展示任何底部状态文案
     * - ACTIVE：仅在“剩余天数 1~7”时提示到期时间，否则不提示
     * - FREE：R.string.free_get
     * - LOW_PRICE：<price> + R.string.discount_get
     * - NEW_USER_DISCOUNT：R.string.new_user_message_act
     * - NOT_OPEN：R.string.obs_quick_not_open
     * - EXPIRED：R.string.cloud_openstatus2
     * - 其它/无数据：空串
     */
    fun getAiCloudStatusString(context: Context?, did: String?): String {
        if (context == null || did.isNullOrEmpty()) return ""

        val entry = aiCloudMap[did] ?: return ""
        try {
            // Auto-renewal overrides every other rule, including an active order near expiry.
            if (entry.autoRenew == true) {
                return ""
            }

            val orderStatus = entry.orderStatus
            if (ORDER_STATUS_ACTIVE.equals(orderStatus, true)) {
                val remainDays = entry.remainDays
                // Example: remainDays 3 gives the remain_day_android text filled with "3"; 0, 10
                // or null give an empty string.
                return if (remainDays != null && remainDays in 1..REMAIN_DAY_TIP_MAX) {
                    String.format(context.getString(R.string.remain_day_android), remainDays.toString())
                } else {
                    ""
                }
            }

            // Combo types are checked before NOT_OPEN and EXPIRED, so an expired entry whose
            // comboType is FREE shows the free text.
            if (COMBO_TYPE_FREE.equals(entry.comboType, true)) {
                return context.getString(R.string.free_get)
            }

            if (COMBO_TYPE_LOW_PRICE.equals(entry.comboType, true)) {
                return formatPrice(entry.combo?.price) + context.getString(R.string.discount_get)
            }

            if (COMBO_TYPE_NEW_USER_DISCOUNT.equals(entry.comboType, true)) {
                return context.getString(R.string.new_user_message_act)
            }

            if (ORDER_STATUS_NOT_OPEN.equals(orderStatus, true)) {
                return context.getString(R.string.obs_quick_not_open)
            }

            if (ORDER_STATUS_EXPIRED.equals(orderStatus, true)) {
                return context.getString(R.string.cloud_openstatus2)
            }

            return ""
        } catch (e: Exception) {
            LogUtils.e(TAG, "build ai cloud status failed: ${e.message}")
            return ""
        }
    }

    /** 整数价格去掉小数部分，其它原样返回 */
    private fun formatPrice(price: String?): String {
        // Null gives an empty string, and a non-numeric price is returned unchanged. Example:
        // "10.00" strips to scale -1 and becomes "10", while "9.90" strips to scale 1 and stays
        // "9.90".
        val value = price?.toBigDecimalOrNull() ?: return price ?: ""
        return if (value.stripTrailingZeros().scale() <= 0) {
            value.toBigInteger().toString()
        } else {
            price.orEmpty()
        }
    }

    fun getAiCloudInfo(did: String?): AiCloudDropInfoEntry? {
        if (did.isNullOrEmpty()) return null
        return aiCloudMap[did]
    }

    fun invalidate(did: String?) {
        if (did.isNullOrEmpty()) return
        // Only the cached entry is removed; getAiCloudInfo returns null for this did until a later
        // request returns it.
        aiCloudMap.remove(did)
    }

    fun clear() {
        aiCloudMap.clear()
        // Resetting the scope makes the next request treat it as changed and clear the map again.
        currentScope = ""
    }

    private fun parseResult(result: String?) {
        if (result.isNullOrEmpty()) return
        try {
            val resp = GsonUtils.fromJson(result, AiCloudDropInfoResponse::class.java) ?: return
            val entries = resp.data?.entries ?: return
            // Entries are merged in: devices missing from the response keep their old entry,
            // entries without a did are skipped, and a later duplicate did overwrites an earlier
            // one.
            for (entry in entries) {
                val key = entry.did
                if (!key.isNullOrEmpty()) {
                    aiCloudMap[key] = entry
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "parse cloud-drop-info failed: ${e.message}")
        }
    }

    private fun getAreaMark(context: Context?): String {
        return try {
            val country = SharedPreferenceUtil.getCurCountry(context)
            val code = country?.countryCode
            if (!code.isNullOrEmpty()) code else DEFAULT_AREA_MARK
        } catch (e: Exception) {
            DEFAULT_AREA_MARK
        }
    }

    /** 账号、环境或服务地址变化时清空缓存 */
    private fun updateScopeIfNeeded(context: Context?) {
        var userId = ""
        try {
            // If the account lookup fails, the scope is still built with an empty user id.
            userId = UserUtil.getAccount(context) ?: ""
        } catch (_: Exception) {
        }

        val env = ErpCustom.ERP_ROOT ?: ""
        val domain = ObsServerApi.messageSaleUrl ?: ""
        val scope = "$userId|$env|$domain"
        // Any change of account, environment or server address gives a different scope string,
        // which empties the cache.
        if (TextUtils.equals(currentScope, scope)) return

        currentScope = scope
        aiCloudMap.clear()
    }
}
