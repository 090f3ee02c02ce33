/*
 * Sends time-related device requests (system time, NTP, DST and the device's GMT time) and routes
 * each reply back to the caller. Every request method sends a command, registers the given
 * callback under the returned short command id, and returns that id. Overloads taking a Handler
 * and a lambda wrap the raw callback. Reads deliver a parsed model object, or null on timeout.
 * Writes deliver an integer save state. Write requests carry an XML body after the request line.
 */
package com.velleno.p6slite.kotlin.cmd

import android.content.Intent
import android.os.Handler
import android.util.Log
import com.welteren.gcd10000.core.global.DevicesManage
import com.velleno.p6slite.cmd.Cmd
import com.velleno.p6slite.cmd.CmdUtils
import com.velleno.p6slite.kotlin.base.BaseKtCmd
import com.velleno.p6slite.kotlin.base.BaseViewModel
import com.velleno.p6slite.kotlin.log
import com.velleno.p6slite.lib.cmd.CmdManager
import com.velleno.p6slite.lib.cmd.callback.CmdCallback
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback
import com.velleno.p6slite.model.xmlconfig.DST
import com.velleno.p6slite.model.xmlconfig.PutXMLString
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS
import com.velleno.p6slite.model.xmlconfig.TIME
import com.velleno.p6slite.model.xmlconfig.TIME_NTP
import com.velleno.p6slite.utils.XmlUtils
import java.util.Calendar
import java.util.GregorianCalendar

class CmdTime(cmdManager: CmdManager) : BaseKtCmd(cmdManager) {

    companion object {
        const val TAG = "CmdTime"
        const val TIME = "/System/Time"
        const val GET_TIME = "GET $TIME"
        const val PUT_TIME = "PUT $TIME"
        const val GET_DST = "GET /System/DST"
        const val PUT_DST = "PUT /System/DST"
        const val GET_NTP = "GET /System/NTP"
        const val PUT_NTP = "PUT /System/NTP"
    }

    /**
     * 获取时间
     */
    fun getSysmtemTime(did: String, callback: CmdCallback): Short {
        // Reads send the GET line with an empty body. The returned id is the key under which
        // addCmdCallbackByCmdId routes the reply to the callback.
        val cmd = DevicesManage.getInstance().cmd902(did, GET_TIME, "")
        addCmdCallbackByCmdId(cmd, callback)
        return cmd
    }

    fun getSysmtemTime(did: String, handler: Handler?, callback: (TIME?) -> Unit): Short {
        // Delivers the parsed TIME on a result, and null on a timeout or a status reply. Status
        // handling is still passed on to the base class.
        return getSysmtemTime(did, object : CmdSerialCallback(handler) {
            override fun onResult(responseXml: String?, intent: Intent): Boolean {
                Log.i(TAG, "getTime:onResult:$responseXml")
                var time = XmlUtils.parseTime(responseXml)
                callback(time)
                return true
            }

            override fun onTimeOut() {
                Log.i(TAG, "getTime:onTimeOut")
                callback(null)
            }

            override fun onResponseStatus(
                responsestatus: RESPONSESTATUS?,
                intent: Intent
            ): Boolean {
                Log.i(TAG, "getTime:onResponseStatus")
                callback(null)
                return super.onResponseStatus(responsestatus, intent)
            }
        })
    }

    /**
     * 设置时间
     */
    fun setTime(did: String, time: TIME, callback: CmdCallback): Short {
        // Unlike setNTP and putDST, this request is built with the Cmd builder and sent through
        // CmdUtils.cmd902Serial.
        val xml = Cmd(TIME).put().params(PutXMLString.getTimeXml(time)).build()
        val cmdId = CmdUtils.cmd902Serial(did, xml)
        log("cmdId:${cmdId.toInt()} cmd:$xml")
        addCmdCallbackByCmdId(cmdId, callback)
        return cmdId
    }

    fun setTime(did: String, time: TIME, handler: Handler?, callback: (saveState: Int) -> Unit): Short {
        // cmdSaveCallback turns the reply into the integer save state handed to the lambda.
        return setTime(did, time, cmdSaveCallback(handler, callback))
    }

    /**
     * 获取NTP
     */
    fun getNTP(did: String, callback: CmdCallback): Short {
        val cmd = DevicesManage.getInstance().cmd902(did, GET_NTP, "")
        addCmdCallbackByCmdId(cmd, callback)
        return cmd
    }

    fun getNTP(did: String, handler: Handler?, callback: (ntp: TIME_NTP?) -> Unit): Short {
        return getNTP(did, object : CmdSerialCallback(handler) {
            override fun onResult(responseXml: String?, intent: Intent): Boolean {
                var ntp = XmlUtils.parseNTP(responseXml)
                callback(ntp)
                return true
            }

            override fun onTimeOut() {
                callback(null)
            }

            override fun onResponseStatus(
                responsestatus: RESPONSESTATUS?,
                intent: Intent,
            ): Boolean {
                callback(null)
                return super.onResponseStatus(responsestatus, intent)
            }
        })
    }

    /**
     * 设置NTP
     */
    fun setNTP(did: String, ntp: TIME_NTP, callback: CmdCallback): Short {
        // The XML body follows the request line after a blank line, giving the PUT /System/NTP
        // line, an empty line, then the NTP XML.
        val putXml = "$PUT_NTP\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp)
        val cmd = DevicesManage.getInstance().cmd902(did, putXml, "")
        addCmdCallbackByCmdId(cmd, callback)
        return cmd
    }

    fun setNTP(did: String, ntp: TIME_NTP, handler: Handler?, callback: (saveState: Int) -> Unit): Short {
        return setNTP(did, ntp, cmdSaveCallback(handler, callback))
    }


    /**
     * 获取DST
     */
    fun getDST(did: String, callback: CmdCallback): Short {
        // Passes "dst" as the third cmd902 argument, where the other GET requests pass an empty
        // string.
        val cmd = DevicesManage.getInstance().cmd902(did, GET_DST, "dst")
        addCmdCallbackByCmdId(cmd, callback)
        return cmd
    }

    fun getDST(did: String, handler: Handler?, callback: (dst: DST?) -> Unit): Short {
        // Only results and timeouts reach the lambda here, since there is no onResponseStatus
        // override as in the time and NTP readers.
        return getDST(did, object : CmdSerialCallback(handler) {
            override fun onResult(responseXml: String?, intent: Intent): Boolean {
                var dst = XmlUtils.parseDST(responseXml)
                log("dst?:" + dst?.Enable)
                callback(dst)
                return true
            }

            override fun onTimeOut() {
                log("dst timeout ")
                callback(null)
            }
        })
    }

    fun putDST(did: String, dst: DST, callback: CmdCallback): Short {
        // Same layout as setNTP: the request line, a blank line, then the DST XML.
        val putXml = "$PUT_DST\r\n\r\n" + PutXMLString.getTimeDSTXml(dst)
        val cmd = DevicesManage.getInstance().cmd902(did, putXml, "")
        addCmdCallbackByCmdId(cmd, callback)
        return cmd
    }

    fun putDST(did: String, dst: DST, handler: Handler?, callback: (saveState: Int) -> Unit): Short {
        return putDST(did, dst, cmdSaveCallback(handler, callback))
    }

    /**
     * 获取设备GMT时间
     */
    fun getDeviceSysTime(did: String, callback: CmdCallback): Short {
        val cmd = DevicesManage.getInstance().getDeviceSysTime(did)
        addCmdCallbackByCmdId(cmd, callback)
        return cmd
    }

    /**
     * 设置设备GMT时间
     */
    fun setDeviceSysTime(did: String, calendar: Calendar, callback: CmdCallback): Short {
        val cmd = DevicesManage.getInstance().setDeviceSysTime(did, calendar)
        addCmdCallbackByCmdId(cmd, callback)
        return cmd
    }

    fun setDeviceSysTime(did: String, calendar: Calendar, handler: Handler?, callback: (saveState: Int) -> Unit): Short {
        // Maps success to SUCCESS (1) and timeout to TIMEOUT (-1). This wrapper never reports
        // FAILED.
        return setDeviceSysTime(did, calendar, object : CmdCallback(handler) {
            override fun onSuccess(responseXml: String?, intent: Intent): Boolean {
                callback(BaseViewModel.SUCCESS)
                return true
            }

            override fun onTimeOut() {
                callback(BaseViewModel.TIMEOUT)
            }
        })
    }

    fun getDeviceSysTime(did: String, handler: Handler?, callback: (zone: String?) -> Unit): Short {
        // Turns the device's reply into a "GMT ±HH:00" string, or null on timeout.
        return getDeviceSysTime(did, object : CmdCallback(handler) {
            override fun onTimeOut() {
                callback(null)
            }

            override fun onSuccess(responseXml: String?, intent: Intent): Boolean {
                // 返回的是gcd上的gmt时间
                val result = intent.getStringExtra("result")
                val gcdDid = intent.getStringExtra("DID")
                // Replies tagged with another device's DID return false without calling the
                // lambda.
                if (gcdDid != did) return false
                // Any result other than "ok" returns true without calling the lambda.
                if ("ok" == result) {
                    // The extra must be a GregorianCalendar; the non-null cast throws if it is
                    // missing or of another type.
                    val time = intent.getSerializableExtra("time") as GregorianCalendar
                    val zone = time.timeZone
                    // rawOffset is the zone's standard offset in milliseconds, without daylight
                    // saving. Integer division by 3,600,000 keeps whole hours, truncated toward
                    // zero.
                    val gmtTime = zone.rawOffset
                    val gmtString = (gmtTime / (1000 * 60 * 60)).toString()
                    Log.e("CmdTime", "gmtString:$gmtString")
                    if (gmtTime >= 0) {
                        // For example, 28,800,000 ms gives "8", one digit, so the result is "GMT
                        // +08:00". 36,000,000 gives "10" and "GMT +10:00".
                        if (gmtString.length == 2) {
                            callback("GMT +$gmtString:00")
                        } else {
                            callback("GMT +0$gmtString:00")
                        }
                    } else {
                        // 负数时区
                        var newString = -Integer.parseInt(gmtString)
                        if (newString >= 10) {
                            callback("GMT -$newString:00")
                        } else {
                            callback("GMT -0$newString:00")
                        }
                    }
                }
                return true
            }
        })
    }

}
