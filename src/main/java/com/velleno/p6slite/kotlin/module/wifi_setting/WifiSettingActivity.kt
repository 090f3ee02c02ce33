/*
 * Runs a device's network settings screen: on start it reconnects to the device named by the "did"
 * extra, and each successful reconnect reloads the network config, current SSID, network card type
 * and mode, nearby access points and the signal boost state. Tapping an access point picks a
 * password from SharedPreferences or a dialog, sends the credentials with connectWifi and setWifi,
 * then polls device state and checks the SSID through retGetNetCfg before reconnecting. The mac
 * and random fields filled by getNetCfg are sent and echo-checked by setWifi, so a selection
 * relies on that earlier load. The signal boost switch writes back the last read settings and
 * returns to MainActivity on success.
 */
package com.velleno.p6slite.kotlin.module.wifi_setting

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welteren.gcd10000.core.entity.NetworkVO
import com.gyf.immersionbar.ImmersionBar
import com.velleno.p6slite.MainActivity
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager
import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList
import com.velleno.p6slite.cmd.network.CmdWirelessSignalBoost
import com.velleno.p6slite.cmd.p2p.CmdNet
import com.velleno.p6slite.helper.DeviceCapManager
import com.velleno.p6slite.helper.connect.DeviceStateNoSCode
import com.velleno.p6slite.interfaces.DeviceCapCallback
import com.velleno.p6slite.kotlin.base.BaseKtActivity
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findImg
import com.velleno.p6slite.kotlin.findText
import com.velleno.p6slite.kotlin.log
import com.velleno.p6slite.kotlin.module.wifi_setting.dialog.WifiInputDialog
import com.velleno.p6slite.kotlin.module.wifi_setting.dialog.WifiSetDialog
import com.velleno.p6slite.lib.cmd.callback.CmdCallback
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback
import com.velleno.p6slite.model.WifiInfoBean
import com.velleno.p6slite.model.WirelessSignalBoostInfo
import com.velleno.p6slite.model.xmlconfig.DEV_CAP
import com.velleno.p6slite.model.xmlconfig.PutXMLString
import com.velleno.p6slite.utils.Base64Util
import com.velleno.p6slite.utils.RegexUtil
import com.velleno.p6slite.utils.SharedPreferenceUtil
import com.velleno.p6slite.utils.WifiUtils
import com.velleno.p6slite.utils.XmlUtils
import com.velleno.p6slite.view.component.SwitchView

/**
 * wifi设置
 */
class WifiSettingActivity : BaseKtActivity() {
    override fun getAndroid16ContentBackground(): Int? {
        return R.color.bg_page
    }

    override fun getLayoutView(): View {
        return layoutInflater.inflate(R.layout.activity_wifi_setting, null)
    }

    /**
     * Action strings handed to the base activity, covering Wi-Fi set and get replies, network
     * config and info, authentication, device state, device info and the too-many-clients notice.
     */
    override fun getAction(): Array<String> {
        return arrayOf(
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.RET_SET_WIFI_INFO",
            "com.welteren.gcd10000.RET_SET_WIFI_INFO_V2", "com.welteren.gcd10000.RET_GET_WIFI_INFO",
            "com.welteren.gcd10000.RET_GET_NETCFG", "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
            "com.welteren.gcd10000.RET_AUTH", "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.GET_DEVICES_STATE", "com.welteren.gcd10000.RET_DEVICEINFO",
            "com.welteren.gcd10000.TOO_MANY_CLIENT", "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        )
    }

    /**
     * Non-null asserted, so opening this screen without a "did" extra throws on first use, which
     * happens at once in setUpView; jump() always supplies it.
     */
    private val did by lazy { intent.getStringExtra("did")!! }
    /**
     * jump() never sets "network_type", so it stays false unless another caller passes it; when
     * true, setUpView swaps the title and tip text.
     */
    private val isNetworkType by lazy { intent.getBooleanExtra("network_type", false) }
    /**
     * Set from the DualBand capability; it decides whether SSIDs containing "5G" or "5g" may be
     * chosen and whether the 5G tip is hidden.
     */
    private var is5gDid = false
    private val networkType by lazy { findText(R.id.tv_network_type) }
    private val networkMode by lazy { findText(R.id.tv_network_mode) }
    private val ivRefresh by lazy { findImg(R.id.iv_refresh) }
    private val tvTitle by lazy { findText(R.id.tv_title) }
    private val tvTip by lazy { findText(R.id.tv_tips_5g) }
    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val swSignalEnhancement by lazy { findViewById<SwitchView>(R.id.sw_signal_enhancement) }
    private val viewLine by lazy { findViewById<View>(R.id.view) }
    private var isIncreasedPower = false //是否支持功率增益,默认不支持
    /**
     * Kept as a field so onDestroy can dismiss it and the confirm steps can check whether it is
     * still showing.
     */
    private var dialog: WifiSetDialog? = null

    /**
     * The wireless interface MAC and random value from the last getWifiInfo reply; both start
     * empty and are sent by setWifi, whose reply must echo them back unchanged.
     */
    private var mac = ""
    var random = ""

    /**
     * Click handling, traced: tapping the SSID already in use only toasts; "Office_5G" on a device
     * that is not dual-band toasts the 5G tip; a saved SSID opens the input dialog with its stored
     * password; a secured SSID opens it empty; an SSID whose authentication is blank or "OPEN"
     * connects at once with an empty password.
     */
    val wifiAdapter by lazy {
        WifiSettingAdapter(null) { curWifiName, bean ->
            if (curWifiName == bean.ssid) {
                showToast(R.string.wireSelected)
                return@WifiSettingAdapter
            }
            if ((bean.ssid.contains("5G") || bean.ssid.contains("5g")) && !is5gDid) {
                showToast(R.string.tips_5g_net)
            } else {
                if (bean.savePassword) {
                    // Stored entries have the form "<ssid>_apwifi<password>" and wifiNameList
                    // holds their SSID prefixes in load order, so the index finds the entry and
                    // the text after the marker is the password, e.g. "Home_apwifi12345678" gives
                    // "12345678".
                    val pwd = SharedPreferenceUtil.loadArray(this@WifiSettingActivity)[wifiNameList.indexOf(bean.ssid)].let {
                        it.substring(it.indexOf("_apwifi") + "_apwifi".length)
                    }
                    WifiInputDialog(this@WifiSettingActivity, bean.ssid, pwd) {
                        connectWifi(bean, it)
                    }.show()
                } else {
                    if (bean.authentication != null && bean.authentication.isNotEmpty() && bean.authentication != "OPEN") {
                        WifiInputDialog(this@WifiSettingActivity, bean.ssid, "") {
                            connectWifi(bean, it)
                        }.show()
                    } else {
                        connectWifi(bean, "")
                    }
                }
            }
        }
    }

    /**
     * Polls whether the device is online; the WifiSetDialog timeout stops it and checkState
     * restarts it.
     */
    private val mGetDeviceState by lazy {
        DeviceStateNoSCode(mContext, mCmdManager, mCmdHandler)
    }

    private val wifiCmd by lazy { CmdWifiAccessPointList(mCmdManager) }
    val netCmd by lazy { CmdNet(mCmdManager) }
    private val signalBoostCmd by lazy { CmdWirelessSignalBoost(mCmdManager) }
    private var interfaceInfo: WirelessSignalBoostInfo? = null
    /**
     * Loaded once from the saved entries, keeping the text before "_apwifi"; connectWifi appends
     * each SSID it saves, so later list loads mark it as saved.
     */
    val wifiNameList by lazy {
        SharedPreferenceUtil.loadArray(this).map { it.substring(0, it.indexOf("_apwifi")) }.toMutableList()
    }

    /**
     * Shows a WifiSetDialog created with 180 whose expiry stops polling and reports failure;
     * setWifi then reports 1 for an acknowledged change, 0 for a rejected or mismatched reply and
     * -1 for a timeout.
     */
    private fun connectWifi(bean: WifiInfoBean, pwd: String) {
        log(msg = "开始")
        dialog = WifiSetDialog(this, 180) {
            //超时没设置成功
            mGetDeviceState.stop()
            showToast(R.string.set_network_failed)
        }
        dialog?.show()
        setWifi(bean, pwd) {
            if (it == 1) {
                // Same "<ssid>_apwifi<password>" layout that the adapter click and wifiNameList
                // parse back.
                val pwdFan = "${bean.ssid}_apwifi$pwd"
                WifiUtils.saveWifi(mContext, pwdFan)
                wifiNameList.add(bean.ssid)
                log(msg = "存储为：${bean.ssid}")
                log(msg = "开始检查设备是否在线")
                checkState(bean, dialog)
            } else {
                showToast(R.string.set_network_failed)
                dialog?.dismiss()
            }
        }
    }

    /**
     * setStop(false) clears a stop left by an earlier dialog timeout so polling can run again; the
     * callback fires once the device reports itself online.
     */
    internal fun checkState(bean: WifiInfoBean, dialog: WifiSetDialog?) {
        mGetDeviceState.setStop(false)
        mGetDeviceState.getState(did) {
            log(msg = "设备在线")
            retGetNetCfg(bean, dialog)
        }
    }

    /**
     * Confirms the change by reading the network config, taking the first wireless interface and
     * asking for its SSID; a match dismisses the dialog and reconnects, while a different SSID
     * leaves the dialog showing until its own timeout.
     */
    private fun retGetNetCfg(bean: WifiInfoBean, dialog: WifiSetDialog?) {
        log(msg = "retGetNetCfg")
        netCmd.getNetCfg(did, object : CmdCallback(mCmdHandler) {
            override fun onTimeOut() {
                log(msg = "retGetNetCfg onTimeOut")
                // 设置弹窗仍在显示时继续检查设备状态
                if (dialog != null && dialog.isShowing) {
                    checkState(bean, dialog)
                }
            }

            override fun onSuccess(xmlResult: String?, intent: Intent?): Boolean {
                log(msg = "retGetNetCfg onSuccess")
                val listExtra = intent!!.getSerializableExtra("network") as ArrayList<*>?
                if (listExtra.isNullOrEmpty()) return false
                // forEach is inline, so the return false below leaves onSuccess itself and only
                // the first wireless entry is queried.
                listExtra.forEach {
                    if (it is NetworkVO && it.type == "wireless") {
                        val mac = it.mac
                        netCmd.getWifiInfo(did, mac, object : CmdCallback(mCmdHandler) {
                            override fun onSuccess(xmlResult: String?, intent: Intent?): Boolean {
                                log(msg = "getWifiInfo onSuccess")
                                val ssid = intent?.getStringExtra("ssid") ?: ""
                                log(msg = "比对：${ssid}   ${bean.ssid}")
                                if (ssid == bean.ssid) {
                                    log(msg = "onSuccess")
                                    showToast(R.string.set_network_success)
                                    dialog?.dismiss()
                                    log(msg = "重连")
                                    showCommonDialog()
                                    reConnDev(did)
                                }
                                return true
                            }
                        })
                        return false
                    }
                }
                return false
            }
        })
    }

    /**
     * Dismissed before the activity goes away so the dialog's window is not left attached to it.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Base64-encodes "random:password" as UTF-8 bytes, e.g. random "ab12" and password "pass"
     * encode "ab12:pass"; ASCII SSIDs go through setWifiInfo and all others through setWifiInfoV2,
     * and both handle the reply the same way.
     */
    private fun setWifi(bean: WifiInfoBean, pwd: String, run: (Int) -> Unit) {
        log(msg = "setWifi: $bean $mac $random $did")
        //对随机数和密码进行base64编码
        val enString = "$random:${pwd}".toByteArray(Charsets.UTF_8).run {
            Base64Util.encode(this)
        }
        if (RegexUtil.isAsciiWifiName(bean.ssid)) {
            netCmd.setWifiInfo(did, mac, bean.ssid, random, enString, object : CmdCallback(mCmdHandler) {
                override fun onSuccess(xmlResult: String?, intent: Intent): Boolean {
                    intent.getStringExtra("result").run {
                        log(msg = "msg: setwifi $this")
                        if ("ok" == this) {
                            val newMac = intent.getStringExtra("mac")
                            val newSSid = intent.getStringExtra("ssid")
                            val newRandom = intent.getStringExtra("random")
                            log(msg = "$newMac $newSSid $newRandom  $mac $bean.ssid $random")
                            // Success requires the reply to echo the same mac, SSID and random
                            // that were sent, so a reply that does not match this request reports
                            // 0.
                            if (newMac == mac && newSSid == bean.ssid && newRandom == random) {
                                log(msg = "下发成功")
                                //等待15秒后再回调结果
                                mCmdHandler.postDelayed({
                                    run(1)
                                }, 15000)
                            } else {
                                log(msg = "下发不匹配")
                                run(0)
                            }
                        } else {
                            log(msg = "下发失败")
                            run(0)
                        }
                        return true
                    }
                }

                override fun onTimeOut() {
                    log(msg = "下发超时")
                    run(-1)
                }
            })
        } else {
            // Taken for SSIDs RegexUtil does not accept as ASCII names; the reply checks and
            // result codes match the branch above.
            netCmd.setWifiInfoV2(did, mac, bean.ssid, random, enString, object : CmdCallback(mCmdHandler) {
                override fun onSuccess(xmlResult: String?, intent: Intent): Boolean {
                    intent.getStringExtra("result").run {
                        log(msg = "msg: setwifi $this")
                        if ("ok" == this) {
                            val newMac = intent.getStringExtra("mac")
                            val newSSid = intent.getStringExtra("ssid")
                            val newRandom = intent.getStringExtra("random")
                            log(msg = "$newMac $newSSid $newRandom  $mac $bean.ssid $random")
                            if (newMac == mac && newSSid == bean.ssid && newRandom == random) {
                                log(msg = "下发成功")
                                //等待15秒后再回调结果
                                mCmdHandler.postDelayed({
                                    run(1)
                                }, 15000)
                            } else {
                                log(msg = "下发不匹配")
                                run(0)
                            }
                        } else {
                            log(msg = "下发失败")
                            run(0)
                        }
                        return true
                    }
                }

                override fun onTimeOut() {
                    log(msg = "下发超时")
                    run(-1)
                }
            })
        }

    }

    /**
     * The capability query finishes on its own; on success it sets is5gDid, updates the tip from
     * the adapter's current data and shows or hides the signal switch and its divider together.
     * Data loading waits for the reconnect started at the end.
     */
    override fun setUpView() {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, object : DeviceCapCallback() {
            override fun onSuccess(cap: DEV_CAP?) {
                is5gDid = cap?.DualBand ?: false
                updateTipVisibility(wifiAdapter.data.isEmpty())
                isIncreasedPower = cap?.IncreasedPower ?: false
                val visibility = if (isIncreasedPower) View.VISIBLE else View.GONE
                viewLine?.visibility = visibility
                swSignalEnhancement?.visibility = visibility
            }
        })
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
        rv.layoutManager = GridLayoutManager(this, 1)
        rv.adapter = wifiAdapter
        if (isNetworkType) {
            tvTitle?.text = mContext?.getString(R.string.net_setting)
            tvTip?.text = mContext?.getString(R.string.wifi_description)
        }
        showCommonDialog()
        reConnDev(did)
    }

    /**
     * The tip shows only when the device is not dual-band and the list has entries, e.g. is5gDid
     * false with three access points shows it, while an empty list hides it.
     */
    private fun updateTipVisibility(listEmpty: Boolean) {
        tvTip?.visibility = if (is5gDid || listEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Refresh reloads everything behind the common dialog; the switch asks for the opposite of its
     * current checked state, and setWirelessSignalBoost sets or restores the shown state from the
     * reply.
     */
    override fun setUpListeners() {
        ivRefresh?.run {
            click {
                showCommonDialog()
                getNetInfo()
            }
        }
        swSignalEnhancement?.run {
            setOnSwitchClickListener { view ->
                setWirelessSignalBoost(!isChecked)
            }
        }
    }

    /**
     * Four separate requests with no ordering between them; only getWifiList dismisses the common
     * dialog, on a result or a timeout.
     */
    private fun getNetInfo() {
        getNetCfg()
        getNetCard()
        getWifiList()
        getWirelessSignalBoost()
    }

    /**
     * Stores the first wireless interface's MAC, then the random value and current SSID from
     * getWifiInfo, marking that SSID in the adapter; setWifi needs both stored values.
     */
    private fun getNetCfg() {
        netCmd.getNetCfg(did, object : CmdCallback(mCmdHandler) {
            override fun onSuccess(xmlResult: String?, intent: Intent?): Boolean {
                val listExtra = intent!!.getSerializableExtra("network") as ArrayList<*>?
                if (listExtra.isNullOrEmpty()) return true
                listExtra.forEach {
                    if (it is NetworkVO && it.type == "wireless") {
                        mac = it.mac
                        netCmd.getWifiInfo(did, mac, object : CmdCallback(mCmdHandler) {
                            override fun onSuccess(xmlResult: String?, intent: Intent?): Boolean {
                                val ssid = intent?.getStringExtra("ssid") ?: ""
                                random = intent?.getStringExtra("random") ?: ""
                                log(msg = ssid)
                                wifiAdapter.run {
                                    currWifiName = ssid
                                    notifyDataSetChanged()
                                }
                                return true
                            }
                        })
                        return true
                    }
                }
                return true
            }
        })
    }

    private fun getNetCard() {
        netCmd.getNetCardInfo(did, object : CmdCallback(mCmdHandler) {
            override fun onSuccess(xmlResult: String?, intent: Intent?): Boolean {
                val netCardType = intent?.getStringExtra("netcardType")
                val netCardMode = intent?.getStringExtra("apMode")
                // Card type "wifi" shows wireless, "wired1" shows wired, a missing value shows the
                // connection failure text and any other value is shown as is; mode "AP", "unknown"
                // and missing have their own texts and every other mode shows STA.
                if (netCardType == "wifi") {
                    networkType?.text = getString(R.string.dev_info_type_wireless)
                } else if (netCardType == "wired1") {
                    networkType?.text = getString(R.string.dev_info_type_wire)
                } else if (netCardType == null) {
                    networkType?.text = getString(R.string.tips_connect_fail)
                } else networkType?.text = netCardType

                if (netCardMode == "AP") {
                    networkMode?.text = getString(R.string.cctv_workmode_ap)
                } else if (netCardMode == "unknown") {
                    networkMode?.text = getText(R.string.unknown)
                } else if (netCardMode == null) {
                    networkMode?.text = getString(R.string.tips_connect_fail)
                } else networkMode?.text = getString(R.string.cctv_workmode_sta)
                return true
            }
        })
    }

    private fun getWifiList() {
        wifiCmd.getWifiAccessPointList(did, object : CmdSerialCallback(mCmdHandler) {
            override fun onResult(xmlResult: String?, intent: Intent?): Boolean {
                dismissCommonDialog()
                // Each access point is flagged savePassword when its SSID is in wifiNameList,
                // which makes the click handler prefill the stored password.
                val list = XmlUtils.parseWifiInfoList(xmlResult)
                log(msg = "getWifiList: ${wifiNameList.joinToString()}  ${SharedPreferenceUtil.loadArray(this@WifiSettingActivity).joinToString()}")
                list!!.forEach {
                    it.savePassword = wifiNameList.contains(it.ssid)
                }

                wifiAdapter.run {
                    setList(list)
                }
                updateTipVisibility(list.isEmpty())
                if (list.isEmpty()) {
                    showToast(getString(R.string.no_get_wifi))
                } else {
                    showToast(getString(R.string.get_wifi_success))
                }
                return true
            }

            override fun onTimeOut() {
                dismissCommonDialog()
                showToast(R.string.request_timeout)
            }
        })
    }

    /**
     * Runs after each successful reconnect, both at start and after a confirmed Wi-Fi change, so
     * the screen shows the device's new state.
     */
    private fun actionAfterReconnect() {
        showCommonDialog()
        getNetInfo()
    }

    /**
     * 获取无线信号增强
     */
    private fun getWirelessSignalBoost() {
        signalBoostCmd.getWirelessSignalBoost(did, object : CmdSerialCallback(mCmdHandler) {
            override fun onResult(xmlResult: String?, intent: Intent?): Boolean {
                parseWirelessSignalBoost(xmlResult)
                return true
            }

            override fun onTimeOut() {
                log(msg = "getWirelessSignalBoost timeout")
            }
        })
    }

    /**
     * 解析无线信号增强
     */
    private fun parseWirelessSignalBoost(xmlResult: String?) {
        // Empty or unparsable replies leave the switch and stored info untouched; otherwise the
        // info is kept so a later write resends its other fields.
        if (xmlResult.isNullOrEmpty()) return
        val info = XmlUtils.parseWirelessSignalBoost(xmlResult) ?: return
        interfaceInfo = info
        swSignalEnhancement?.isChecked = info.WifiSignalEnhanceEnable
        log(msg = "WifiSignalEnhanceEnable: ${info.WifiSignalEnhanceEnable}")
    }

    /**
     * 设置无线信号增强
     */
    private fun setWirelessSignalBoost(enable: Boolean) {
        showCommonDialog()
        // Falls back to a default-built info when nothing was read yet, changing only the enable
        // flag before building the XML.
        val newInfo = interfaceInfo ?: WirelessSignalBoostInfo()
        newInfo.WifiSignalEnhanceEnable = enable
        val xml = PutXMLString.putWirelessSignalBoostXML(newInfo)
        signalBoostCmd.putWirelessSignalBoost(did, xml, object : CmdCallback(mCmdHandler) {
            override fun onSuccess(xmlResult: String?, intent: Intent?): Boolean {
                dismissCommonDialog()
                if ("ok" == intent?.getStringExtra("result")) {
                    showToast(R.string.signal_enhancement_set_tips)
                    swSignalEnhancement?.isChecked = enable
                    interfaceInfo?.WifiSignalEnhanceEnable = enable
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and clears
                    // the activities above it; finish() also closes this screen.
                    startActivity(Intent(this@WifiSettingActivity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    finish()
                } else {
                    showToast(R.string.ptz_set_failed)
                    // 设置失败，恢复开关状态
                    swSignalEnhancement?.isChecked = !enable
                }
                return true
            }

            override fun onTimeOut() {
                dismissCommonDialog()
                showToast(R.string.request_timeout)
                // 超时，恢复开关状态
                swSignalEnhancement?.isChecked = !enable
            }
        })
    }

    override fun getStatusBarColor(): Int {
        return R.color.white
    }

    /**
     * Sets up the shared ReConnectManager with callbacks that each dismiss the common dialog, with
     * only success going on to reload data, then starts the check for the given device with
     * checkFirst.
     */
    internal fun reConnDev(reConnDid: String?) {
        ReConnectManager.getInstance()
            .init(mContext, mCmdManager, mCmdHandler, object : ReConnCallback() {
                override fun onReConnectSuccess() {
                    super.onReConnectSuccess()
                    dismissCommonDialog()
                    actionAfterReconnect()
                }

                override fun onReConnectFailed() {
                    super.onReConnectFailed()
                    showToast(R.string.device_connect_failed)
                    dismissCommonDialog()
                }

                override fun onTimeOut() {
                    super.onTimeOut()
                    showToast(R.string.device_connect_failed)
                    dismissCommonDialog()
                }

                override fun onReBindTip() {
                    super.onReBindTip()
                    dismissCommonDialog()
                }

            })
            .checkFirst(reConnDid)
    }


    companion object {
        /**
         * Opens the screen with only "did" set, leaving network_type at false.
         */
        fun jump(ctx: Context, did: String) {
            ctx.startActivity(Intent(ctx, WifiSettingActivity::class.java).putExtra("did", did))
        }
    }

}
