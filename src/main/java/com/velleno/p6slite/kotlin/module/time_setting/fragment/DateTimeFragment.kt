/*
 * Shows and edits a device's date and time in two modes: a manual sync from the phone clock, and
 * NTP. On start the mode becomes loading, which requests both the device system time and the NTP
 * settings. When the first NTP reply arrives, its Enable flag picks the real mode, and the mode
 * observer switches between the two panels. Edits go through list dialogs that change the shared
 * ntpState object in place and then call setNTP. In sync mode a finished NTP write leads on to
 * setTime with the phone's current time, and while that write runs an offline listener is
 * registered for reconnecting.
 */
package com.velleno.p6slite.kotlin.module.time_setting.fragment

import android.view.View
import android.widget.TextView
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener
import com.welteren.gcd10000.core.global.DevicesManage
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager
import com.velleno.p6slite.kotlin.base.BaseTitleFragment
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.getGMTZone
import com.velleno.p6slite.kotlin.loadLayout
import com.velleno.p6slite.kotlin.log
import com.velleno.p6slite.kotlin.module.time_setting.TimeSettingActivity
import com.velleno.p6slite.kotlin.module.time_setting.TimeSettingViewModel
import com.velleno.p6slite.kotlin.module.time_setting.dialog.ChangeListDialog
import com.velleno.p6slite.kotlin.module.time_setting.dialog.ModeChangeDialog
import com.velleno.p6slite.kotlin.module.time_setting.dialog.ZoneTipsDialog
import com.velleno.p6slite.kotlin.setCSTZone
import com.velleno.p6slite.utils.TimeZoneUtils
import com.velleno.p6slite.view.component.ArrowView
import com.velleno.p6slite.view.component.SwitchView
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.properties.Delegates

/**
 * Implements P2POfflineListener so it can be registered against did while a time write is pending.
 */
class DateTimeFragment(
    val did: String
) : BaseTitleFragment<TimeSettingViewModel>(), P2POfflineListener {

    /**
     * Compact timestamp with a literal T between date and time, used both to parse the device's
     * SystemTime and to write the phone time back.
     */
    private val tFormat by lazy { SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH) }
    /**
     * Readable form for the running clock shown in tvSyncTime.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH) }

    /**
     * Views are looked up from rootView on first access, so none may be touched before the layout
     * exists; initView's mode change is the first access.
     */
    private val llModeNtp by lazy { rootView.findViewById<View>(R.id.ll_mode_ntp) }
    private val llModeSync by lazy { rootView.findViewById<View>(R.id.ll_mode_sync) }
    private val tvSync by lazy { rootView.findViewById<TextView>(R.id.tv_sync) }
    private val arrowTimeMode by lazy { rootView.findViewById<ArrowView>(R.id.arrow_time_mode) }
    private val tvSyncTime by lazy { rootView.findViewById<TextView>(R.id.tv_sync_time) }
    private val tvSyncZone by lazy { rootView.findViewById<TextView>(R.id.tv_sync_zone) }
    private val arrowNtpZone by lazy { rootView.findViewById<ArrowView>(R.id.arrow_ntp_zone) }
    private val arrowNtpServer by lazy { rootView.findViewById<ArrowView>(R.id.arrow_ntp_server) }
    private val arrowNtpInterval by lazy { rootView.findViewById<ArrowView>(R.id.arrow_ntp_interval) }
    private val svNtp by lazy { rootView.findViewById<SwitchView>(R.id.sv_ntp) }

    // Any mode other than sync or NTP reloads both the system time and the NTP settings
    var mode: Int by Delegates.observable(-1) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            // Runs only when the value actually changes, so choosing the current mode again in the
            // dialog does nothing.
            when (newValue) {
                MODE_NTP -> {
                    arrowTimeMode.setValue(getString(R.string.dev_time_ntp))
                    llModeSync.visibility = View.GONE
                    tvSync.visibility = View.GONE
                    // The NTP panel is shown only when settings are already cached; otherwise a
                    // fetch is issued and the panel stays as it was.
                    if (viewModel.ntpState.value != null) {
                        llModeNtp.visibility = View.VISIBLE
                    } else {
                        viewModel.getTimeNtp(did)
                    }
                }
                MODE_SYNC -> {
                    arrowTimeMode.setValue(getString(R.string.dev_time_sync))
                    llModeNtp.visibility = View.GONE
                    // Both the time row and the sync button depend on a loaded system time.
                    if (viewModel.systemTimeState.value != null) {
                        llModeSync.visibility = View.VISIBLE
                        tvSync.visibility = View.VISIBLE
                    } else {
                        viewModel.getSystemTime(did)
                    }
                }
                else -> {
                    // Loading state: a progress dialog, both requests, and every panel hidden
                    // until the NTP reply chooses the mode.
                    showCommonDialog()
                    viewModel.getSystemTime(did)
                    viewModel.getTimeNtp(did)
                    llModeNtp.visibility = View.GONE
                    llModeSync.visibility = View.GONE
                    tvSync.visibility = View.GONE
                }
            }
        }
    }

    /**
     * MODE_LOAD is a placeholder state; the observer treats any value other than MODE_SYNC or
     * MODE_NTP the same way.
     */
    companion object {
        const val MODE_LOAD = 0
        const val MODE_SYNC = 1
        const val MODE_NTP = 2
    }

    override fun getTitle(): Int = R.string.dev_time_label_date

    override fun providerVMClass(): Class<TimeSettingViewModel> =
        TimeSettingViewModel::class.java

    override fun getAction(): Array<String> {
        return TimeSettingViewModel.actions
    }

    override fun initView() {
        // The delegate starts at -1, so this assignment counts as a change and triggers the
        // loading branch.
        mode = MODE_LOAD
    }

    override fun initListener() {
        arrowTimeMode.click {
            showModeChangeDialog()
        }
        tvSync.click {
            syncTime()
        }
        // The switch flips its own checked state before sending, and the new state goes to the
        // device as the string "true" or "false"; ntpState must already be loaded.
        svNtp.setOnSwitchClickListener {
            svNtp.isChecked = !svNtp.isChecked
            if (svNtp.isChecked) {
                viewModel.setNTP(did, viewModel.ntpState.value!!, "true")
            } else {
                viewModel.setNTP(did, viewModel.ntpState.value!!, "false")
            }
        }
        arrowNtpServer.click {
            setServer()
        }
        arrowNtpInterval.click {
            setInterval()
        }
        arrowNtpZone.click {
            setNtpZone()
        }
    }

    override fun onPause() {
        super.onPause()
        // Registers null in place of this fragment as the offline listener for did.
        DevicesManage.getInstance().regStreamOfflineListener(did, null)
    }

    override fun onDestroyView() {
        DevicesManage.getInstance().regStreamOfflineListener(did, null)
        viewModel.stopStartTime()
        super.onDestroyView()
    }


    /**
     * Clears pending handler messages, closes the progress dialog, then drops and re-establishes
     * the device connection.
     */
    override fun onOffline(ret: Int) {
        log("ktxP6slite","设备离线，取消超时提示和弹框")
        viewModel.mCmdHandler?.removeCallbacksAndMessages(null)
        dismissCommonDialog()
        DevicesManage.getInstance().disconnectDevice(did)
        connDevice(did)
    }

    /**
     * After a successful reconnect only the system time is reloaded; the other callbacks just
     * defer to the base class.
     */
    private fun connDevice(did: String) {
        ReConnectManager.getInstance().apply {
            // context!! requires the fragment to be attached when the device goes offline.
            init(this@DateTimeFragment.context!!, this@DateTimeFragment.mCmdManager, this@DateTimeFragment.mCmdHandler, object : ReConnCallback() {
                override fun onReConnectSuccess() {
                    super.onReConnectSuccess()
                    viewModel.getSystemTime(did)
                }

                override fun onReConnectFailed() {
                    super.onReConnectFailed()
                }

                override fun onTimeOut() {
                    super.onTimeOut()
                }

                override fun onReBindTip() {
                    super.onReBindTip()
                }
            }).Conn(did)
        }
    }

    /**
     * Dialog labels are "GMT " plus each zoneMap key and its localized name. The preselected index
     * is the last key contained in the current zone string, or -1 if none matches.
     */
    private fun setNtpZone() {
        val ntp = viewModel.ntpState.value!!
        val list = TimeSettingActivity.zoneMap.keys.toMutableList()
        val newList = list.map {
            "GMT $it" + getString(TimeSettingActivity.zoneMap[it]!!)
        }.toMutableList()
        var select = -1
        list.forEachIndexed { index, s ->
            log("$index $s  "+ntp.getGMTZone())
            if (ntp.getGMTZone().contains(s)) {
                select = index
            }
        }
        // The chosen "GMT <key>" is written into ntp and both zone labels at once, before the
        // device confirms.
        ChangeListDialog(context!!, newList, select) { _, index ->
            val timeStr = "GMT " + list[index]
            ntp.setCSTZone(timeStr)
            arrowNtpZone.setValue(timeStr)
            tvSyncZone.text = timeStr
            showCommonDialog()
            viewModel.setNTP(did, ntp)
        }.show()
    }

    /**
     * Preselects the entry that exactly equals the current server name; -1 leaves nothing
     * selected.
     */
    private fun setServer() {
        val ntp = viewModel.ntpState.value!!
        val list = TimeSettingActivity.serverList
        var select = -1
        list.forEachIndexed { index, s ->
            if (s == ntp.ServerName) {
                select = index
            }
        }
        ChangeListDialog(context!!, list, select) { value, _ ->
            ntp.ServerName =value
            arrowNtpServer.setValue(value)
            showCommonDialog()
            viewModel.setNTP(did, ntp)
        }.show()
    }

    private fun setInterval() {
        val ntp = viewModel.ntpState.value!!
        val list = TimeSettingActivity.intervalList.map {
            it.toString() + getString(R.string.Hour_)
        }.toMutableList()
        // List position is the interval in hours minus one; the device stores seconds
        val select = try {
            // Example: 7200 gives 2 hours and index 1; 90 gives 1 and index 0; non-numeric text
            // falls to -1.
            val ss = ntp.TimeSyncInterval.toInt().let {
                if (it >= 3600) (it / 3600) else if (it >= 60) (it / 60) else it
            }
            ss - 1
        } catch (e: Exception) {
            -1
        }
        ChangeListDialog(context!!, list, select) { value, index ->
            ntp.TimeSyncInterval = ((index + 1) * 3600).toString()
            arrowNtpInterval.setValue(value)
            showCommonDialog()
            viewModel.setNTP(did, ntp)
        }.show()
    }

    /**
     * The layout is loaded again each time this getter is read.
     */
    override val layoutView: View get() = loadLayout(R.layout.fragment_date_time)

    override fun appObserver() {
        // A null value means the request timed out. Otherwise the device time is parsed and seeds
        // the local running clock; a parse failure is only logged.
        viewModel.systemTimeState.observe(this) {
            it?.let { time ->
                try {
                    dismissCommonDialog()
                    val startTime = tFormat.parse(time.SystemTime).time
                    viewModel.startTime(startTime)
                } catch (e: Exception) {
                    log("DateTimeFragment", e.message)
                }
            } ?: run {
                dismissCommonDialog()
                showToast(R.string.request_timeout)
            }
        }
        viewModel.startTimeState.observe(this) {
            // Each tick is a millisecond value formatted for display.
            tvSyncTime.text = dateFormat.format(it)
        }
        viewModel.ntpState.observe(this) {
            it?.let { ntp ->
                if (mode == MODE_LOAD) {
                    if (ntp.Enable == "true") {
                        mode = MODE_NTP
                    } else {
                        mode = MODE_SYNC
                    }
                }
                svNtp.isChecked = ntp.Enable == "true"
                // Same seconds-to-hours reduction as setInterval; unparsable text shows 0 hours.
                val hour = try {
                    ntp.TimeSyncInterval.toInt().let {
                        if (it >= 3600) (it / 3600) else if (it >= 60) (it / 60) else it
                    }
                } catch (e: Exception) {
                    0
                }
                arrowNtpInterval.setValue(hour.toString() + getString(R.string.Hour_))
                arrowNtpServer.setValue(ntp.ServerName)
                arrowNtpZone.setValue(ntp.getGMTZone())
                tvSyncZone.text=ntp.getGMTZone()
            } ?: run {
                showToast(R.string.request_timeout)
            }
        }
        // Last step of a time write: closes the dialog and passes a reload of both time and NTP
        // settings to the result toast.
        viewModel.setTimeState.observe(this) {
            dismissCommonDialog()
            showSettingStateToast(it) {
                viewModel.getSystemTime(did)
                viewModel.getTimeNtp(did)
            }
        }
        // In sync mode an NTP write is only the first half: the device clock is then set to the
        // phone time, with the offline listener active. systemTimeState must be loaded.
        viewModel.setTimeNtpState.observe(this) {
            if (mode == MODE_SYNC) {
                val xml = viewModel.systemTimeState.value!!
                // The phone time is taken when the NTP reply arrives, not when the user tapped.
                xml.SystemTime = tFormat.format(System.currentTimeMillis())
                DevicesManage.getInstance().regStreamOfflineListener(did, this)
                viewModel.setTime(did, xml)
            } else {
                dismissCommonDialog()
                showSettingStateToast(it) {
                    viewModel.stopStartTime()
                    viewModel.getSystemTime(did)
                    viewModel.getTimeNtp(did)
                }
            }
        }
    }

    private fun showModeChangeDialog() {
        // The dialog's chosen mode is assigned to mode, which triggers the panel switch.
        ModeChangeDialog(context!!, mode) {
            mode = it
        }.show()
    }

    private fun syncTime() {
        // Zones can't be compared without NTP settings, so they are fetched and the user must tap
        // again.
        if (viewModel.ntpState.value == null) {
            log("ktxP6slite", "ntpState null")
            showCommonDialog()
            viewModel.getTimeNtp(did)
            return
        }
        val cstZone = TimeZoneUtils.getTimeZone()

        // Zones match, so only the clock is written. Otherwise the user confirms a zone change,
        // which goes through setNTP, and the setTimeNtpState observer then writes the clock.
        if (cstZone == viewModel.ntpState.value!!.getGMTZone()) {
            showCommonDialog()
            val xml = viewModel.systemTimeState.value!!
            xml.SystemTime = tFormat.format(System.currentTimeMillis())
            DevicesManage.getInstance().regStreamOfflineListener(did,this)
            viewModel.setTime(did, xml)
        } else {
            // Builds the old-zone label, adding the localized name when the zone minus "GMT "
            // equals a zoneMap key.
            var oldZone = viewModel.ntpState.value!!.getGMTZone()
            TimeSettingActivity.zoneMap.forEach {
                if (oldZone.replace("GMT ", "") == it.key) {
                    oldZone += getString(it.value)
                }
            }
            ZoneTipsDialog(context!!, oldZone, cstZone) {
                showCommonDialog()
                val ntp = viewModel.ntpState.value!!
                ntp.setCSTZone(cstZone)
                viewModel.setNTP(did, ntp)
            }.show()
        }
    }
}
