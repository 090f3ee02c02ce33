/*
 * Reads and writes a device's system time, NTP and daylight-saving settings, and runs a local
 * ticking clock. Each get or set method launches in viewModelScope, calls a CmdTime method with
 * the device id and mCmdHandler, and publishes the callback value to a matching LiveData for
 * observers. The set methods publish the device result converted to Int. The clock loop lives in
 * timeJob and runs while isOpenStartTime is true, so startTime and stopStartTime are used as a
 * pair.
 */
package com.velleno.p6slite.kotlin.module.time_setting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velleno.p6slite.kotlin.base.BaseViewModel
import com.velleno.p6slite.kotlin.cmd.CmdTime
import com.velleno.p6slite.model.xmlconfig.DST
import com.velleno.p6slite.model.xmlconfig.TIME
import com.velleno.p6slite.model.xmlconfig.TIME_NTP
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TimeSettingViewModel : BaseViewModel() {
    fun getSystemTime(did: String) {
        viewModelScope.launch {
            timeCmd.getSysmtemTime(did, mCmdHandler) { time: TIME? ->
                log("time:" + time?.SystemTime + " " + time?.TimeFormat + " " + time?.DateTimeFormat + " " + time?.SyncNTPFlag)
                // The callback value is nullable, so observers may receive null rather than a
                // TIME.
                systemTimeState.setValue(time)
            }
        }
    }

    fun getTimeNtp(did: String) {
        viewModelScope.launch {
            timeCmd.getNTP(did, mCmdHandler) { ntp: TIME_NTP? ->
                log("time:" + ntp?.TimeZone + " " + ntp?.TimeSyncInterval + " " + ntp?.ServerName + " " + ntp?.Enable)
                ntpState.setValue(ntp)
            }
        }
    }


    fun getTimeDST(did: String) {
        viewModelScope.launch {
            timeCmd.getDST(did, mCmdHandler) { dst: DST? ->
                log("time:" + (dst == null) + " " + dst?.TimeDifference + " " + dst?.WeekModeStart + " " + dst?.WeekModeStop + " " + dst?.DateModeStart + " " + dst?.DateModeStop + " " + dst?.Enable)
                dstState.setValue(dst)
            }
        }
    }

    /**
     * The startTime loop checks this flag on each pass, and stopStartTime clears it to end the
     * loop.
     */
    var isOpenStartTime = false

    // Posts the running time every second, starting from value, until stopStartTime is called
    fun startTime(value: Long) {
        isOpenStartTime = true
        // Cancels any earlier loop before replacing timeJob, so only one loop posts at a time.
        if (timeJob != null && timeJob?.isActive == true) {
            timeJob?.cancel()
        }
        var time = value
        // The previous job is cancelled, but isOpenStartTime has already been set back to true, so
        // the new loop starts running.
        timeJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                while (isOpenStartTime) {
                    // Uses postValue because this runs on the IO dispatcher; starting from 5000 it
                    // posts 5000, 6000, 7000 and so on, one value per second.
                    startTimeState.postValue(time)
                    delay(1000L)
                    time += 1000
                }
            }
        }
    }

    fun stopStartTime() {
        isOpenStartTime = false
        timeJob?.cancel()
    }


    fun setTime(did: String, time: TIME) {
        viewModelScope.launch {
            timeCmd.setTime(did, time, mCmdHandler) { result ->
                setTimeState.setValue(result.toInt())
            }
        }
    }

    fun setNTP(did: String, ntp: TIME_NTP) {
        viewModelScope.launch {
            // Overwrites the caller's Enable with "true" on the passed object itself before
            // sending it.
            ntp.Enable = "true"
            timeCmd.setNTP(did, ntp, mCmdHandler) { result ->
                log("setNTP:$result")
                setTimeNtpState.setValue(result.toInt())
            }
        }
    }

    fun setNTP(did: String, ntp: TIME_NTP, enable: String) {
        viewModelScope.launch {
            // Unlike the overload above, this one sends whatever Enable string the caller passes.
            ntp.Enable = enable
            timeCmd.setNTP(did, ntp, mCmdHandler) { result ->
                log("setNTP:$result")
                setTimeNtpState.setValue(result.toInt())
            }
        }
    }

    fun setDst(did: String, dst: DST) {
        viewModelScope.launch {
            timeCmd.putDST(did, dst, mCmdHandler) { result ->
                log("setDst:$result")
                setTimeDstState.setValue(result.toInt())
            }
        }
    }


    override val tag: String get() {
        return "TimeSettingViewModel"
    }

    companion object {
        val actions = arrayOf(
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
            "com.welteren.gcd10000.RET_GET_DEVICETIME",
            "com.welteren.gcd10000.RET_SET_DEVICETIME",
            "com.welteren.gcd10000.RET_AUTH",
            "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.GET_DEVICES_STATE",
            "com.welteren.gcd10000.RET_DEVICEINFO",
            "com.welteren.gcd10000.TOO_MANY_CLIENT"
        )
    }

    private val timeCmd by lazy {
        // The !! throws on first access if mCmdManager is still null.
        CmdTime(mCmdManager!!)
    }
    /**
     * Holds the current clock loop so that both startTime and stopStartTime can cancel it.
     */
    private var timeJob: Job? = null
    val systemTimeState by lazy { MutableLiveData<TIME?>() }
    val ntpState by lazy { MutableLiveData<TIME_NTP?>() }
    val dstState by lazy { MutableLiveData<DST?>() }
    val startTimeState by lazy { MutableLiveData<Long?>() }
    val setTimeState by lazy { MutableLiveData<Int>() }
    val setTimeNtpState by lazy { MutableLiveData<Int>() }
    val setTimeDstState by lazy { MutableLiveData<Int>() }

}
