/*
 * Parses an ad-configuration JSON response and stores per-screen ad settings through AdUtils. A
 * section key is chosen from the "mapping" object by country code and dealer id, falling back to
 * "cn" or "internal", and that section is deserialized into AdServerBean. Each part present
 * (spread, home, mine, setting, top) is saved separately, so a missing part leaves its stored
 * values untouched. The "closeAdvert" array is then filtered by country and flattened into one
 * saved list. Failures are only logged.
 */
package com.velleno.p6slite.kotlin.utils

import android.content.Context

import com.welteren.gcd10000.core.global.ErpCustom
import com.velleno.p6slite.gson.GsonUtils
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.kotlin.log
import com.velleno.p6slite.utils.LocalManageUtil
import com.velleno.p6slite.utils.SharedPreferenceUtil

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class AdConfigCallback(private val mContext: Context) : EasyCallBack() {
    override fun onFail(status: Int, msg: String?): Boolean {
        log("onFail :$status $msg")
        return super.onFail(status, msg)
    }

    override fun onSuccess(result: String?) {
        log("onSuccess : $result")
        result?.let { json ->
            val jObj = JSONObject(json)

            //构造广告配置数据类 使用mapping映射
            val mappingObj = jObj.optJSONObject("mapping")
            // This stays in scope so the spread fallbacks below can read raw strings from the
            // chosen section.
            var advCountJsonObject: JSONObject? = null
            val adConfigBean = if (mappingObj != null) {
                //优先获取登录地区Code 为空时使用手机地区Code
                var countryCode = LocalManageUtil.getLoginCountry(mContext)
                val phoneCountry = LocalManageUtil.getPhoneCountry(mContext)
                // The login country is used first, falling back to the phone country when it is
                // null or empty.
                if (countryCode.isNullOrEmpty()) countryCode = phoneCountry
                // Without a stored dealerId the value 1 is used.
                val dealerId = SharedPreferenceUtil.getInt(mContext, "dealerId", 1)
                // The !! requires a non-null code from one of the two sources, otherwise it
                // throws.
                var keyword = AdUtils.matchMappingConfig(mappingObj, countryCode!!, dealerId)
                // No mapping match selects "cn" on the China server and "internal" elsewhere.
                if (keyword.isNullOrEmpty()) keyword = if (ErpCustom.isServerChina()) "cn" else "internal"
                if (keyword.isNotEmpty()) {
                    // If the selected section is absent, adConfigBean stays null and only the
                    // closeAdvert step below does any work.
                    advCountJsonObject = jObj.optJSONObject(keyword)
                    advCountJsonObject?.let {
                        GsonUtils.fromJson(
                            it.toString(), AdUtils.AdServerBean::class.java
                        )
                    }
                } else null
            } else null


            //广告配置 开屏
            adConfigBean?.spread?.let { spread ->
                AdUtils.saveAdLocalInfo(
                    spread.timeout, spread.interval, spread.backToFore, spread.total
                )
                // The bean value wins. If it is null, the raw string is parsed instead: "30" gives
                // 30, while "abc" or a missing key gives 0.
                val activateTime = spread.activate ?: advCountJsonObject?.optJSONObject("spread")
                    ?.optString("activate")
                    ?.toIntOrNull() ?: 0
                val registerTime = spread.register ?: advCountJsonObject?.optJSONObject("spread")
                    ?.optString("register")
                    ?.toIntOrNull() ?: 0
                // Both values are always written, so a missing config stores 0 rather than keeping
                // older values.
                AdUtils.spUtil.putInt("KEY_ACTIVATE_TIME", activateTime)
                    .putInt("KEY_REGISTER_TIME", registerTime)
                log(spread)
            }

            //广告配置 首页
            adConfigBean?.home?.let { home ->
                AdUtils.saveHomeAdLocalInfo(
                    home.display, home.leave, home.hot, home.request, home.homeTotal, home.close
                )
                log(home)
            }

            //广告配置 我的
            adConfigBean?.mine?.let { mine ->
                AdUtils.saveMyAdLocalInfo(
                    mine.display, mine.leave, mine.hot, mine.request, mine.mineTotal, mine.close
                )
                log(mine)
            }

            //广告配置 设置
            adConfigBean?.setting?.let { setting ->
                AdUtils.saveSettingAdLocalInfo(
                    setting.display,
                    setting.leave,
                    setting.hot,
                    setting.request,
                    setting.settingTotal,
                    setting.close
                )
                log(setting)
            }

            //广告配置 桌面入口
            adConfigBean?.top?.let { top ->
                val displayTopInt = top.displayTop?.toIntOrNull() ?: 60
                val leaveTopInt = top.leaveTop?.toIntOrNull() ?: 2
                val hotTopInt = top.hotTop?.toIntOrNull() ?: 5
                val requestTopInt = top.requestTop?.toIntOrNull() ?: 5
                val closeTopInt = top.closeTop?.toIntOrNull() ?: 3600
                val totalTopInt = top.totalTop?.toIntOrNull() ?: 0
                AdUtils.saveIconAdLocalInfo(
                    displayTopInt,
                    leaveTopInt,
                    hotTopInt,
                    requestTopInt,
                    closeTopInt,
                    totalTopInt,
                    top.topUrl
                )
                log(top)
            }

            //广告关闭配置
            json.let {
                // The full response is parsed again here, so this step runs even when no mapping
                // section was found.
                val advertArray = JSONObject(it).optJSONArray("closeAdvert")
                advertArray?.let { array ->
                    //优先获取登录地区Code 为空时使用手机地区Code
                    var countryCode = LocalManageUtil.getLoginCountry(mContext)
                    val phoneCountry = LocalManageUtil.getPhoneCountry(mContext)
                    if (countryCode.isNullOrEmpty()) countryCode = phoneCountry
                    // Both sides are uppercased with Locale.US, so the comparison does not depend
                    // on the device locale.
                    val validCode = countryCode!!.uppercase(Locale.US)
                    val isChina = ErpCustom.isServerChina()
                    val newArray = JSONArray()
                    for (i in 0 until array.length()) {
                        // Entries that are not JSON objects are skipped.
                        val jsonObject = array.optJSONObject(i) ?: continue
                        val mCode =
                            jsonObject.optString("countryCode").uppercase(Locale.US)
                        // With validCode "DE" off the China server, entries "de" and "intl" both
                        // match. On the China server only "DE" would match.
                        if (mCode == validCode || (!isChina && mCode == "INTL")) {
                            val closeList = jsonObject.optJSONArray("closeList")
                            if (closeList != null) {
                                for (j in 0 until closeList.length()) {
                                    val close = closeList.optJSONObject(j) ?: continue
                                    newArray.put(close)
                                }
                            }
                        }
                    }
                    // The list is saved even when nothing matched, replacing any earlier list with
                    // "[]".
                    AdUtils.saveCloseAdvert(newArray.toString())
                    log(newArray.toString())
                }
            }
        }
    }
}
