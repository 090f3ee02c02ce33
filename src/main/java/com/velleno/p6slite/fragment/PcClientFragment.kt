/*
 * Fetches a firmware list over HTTP, parses the first firmware entry from the XML reply and shows
 * a download URL built from it in a text view, which a button copies to the clipboard. initView
 * inflates the layout and wires the views before initData starts the request. The reply is parsed
 * on an IO thread inside an RxJava Single, and the result is applied on the main thread. Each
 * subscription is kept in a CompositeDisposable, which onDestroy clears.
 */
package com.velleno.p6slite.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.velleno.p6slite.R
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.EasyHttp
import com.velleno.p6slite.kotlin.log
import com.velleno.p6slite.model.FirmwareBean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class PcClientFragment : BaseFragment() {
    /**
     * Created on first use in showUrl, so that onDestroy can cancel every pending parse at once.
     */
    private val disposable by lazy { CompositeDisposable() }
    private var tvUrl: TextView? = null
    private var btnCopyUrl: AppCompatButton? = null

    override fun initView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState:
        Bundle?
    ): View? {
        // A null inflater yields a null view, and setUpView then leaves both view fields null, so
        // later calls through them do nothing.
        val view = inflater?.inflate(R.layout.fragment_pc_client, container, false)
        setUpView(view)
        return view
    }

    override fun initData() {
        // The text view stays empty until a reply arrives and parses.
        getUrl()
    }

    private fun setUpView(view: View?) {
        tvUrl = view?.findViewById(R.id.tv_url)
        btnCopyUrl = view?.findViewById(R.id.btn_copy_url)
        btnCopyUrl?.setOnClickListener {
            copyUrl()
        }
    }

    private fun getUrl() {
        // The query string is fixed, and the raw reply text is passed unchanged to showUrl.
        EasyHttp.getInstance().getWithRawCallback(
            "http://firmware.vendor.example:8090/UtilERP/device/CloudUpgradeFirmwareList?deviceType=FFFF&boardID=FFFF&type=default&customer=C009&versionID=V001&lang=all",
            null,
            object : EasyCallBack() {
                override fun onSuccess(result: String?) {
                    showUrl(result)
                }
            }
        )
    }

    private fun showUrl(result: String?) {
        // Parsing runs through subscribeOn(io) and results are delivered on the main thread, so
        // tvUrl is only touched there; a null parse result is emitted as an error with the message
        // "Parsing error".
        disposable.add(
            Single.create<FirmwareBean> { emitter ->
                val firmwareBean = parseFirmwareXml(result)
                if (firmwareBean != null) emitter.onSuccess(firmwareBean)
                else emitter.onError(Exception("Parsing error"))
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { firmwareBean ->
                    if (firmwareBean != null) {
                        val url =
                            "${firmwareBean.proto}://${firmwareBean.hostip}:${firmwareBean.port}/${firmwareBean.fileURI}"
                        tvUrl?.text = url
                    } else {
                        log(TAG, "Failed to parse FirmwareBean")
                    }
                }
        )
    }

    private fun copyUrl() {
        // Nothing is copied until a URL has been shown, so clicks made before the reply arrives do
        // nothing.
        if (!TextUtils.isEmpty(tvUrl?.text)) {
            val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The first argument is only the clip's description label; the copied text is whatever
            // the view currently shows.
            val mClipData = ClipData.newPlainText("lable", tvUrl?.text)
            cm.setPrimaryClip(mClipData)
            showToast(R.string.replicating_success)
        }
    }

    /**
     * Reads the first firmware element and its first desc and file elements into a FirmwareBean.
     * Any exception returns null instead of a bean. This covers null or malformed XML, a missing
     * firmware, desc or file element (item(0) is null and the cast throws) and non-numeric values
     * for port, order or filesize.
     */
    fun parseFirmwareXml(xml: String?): FirmwareBean? {
        try {
            val factory = DocumentBuilderFactory.newInstance()
            // Do not resolve external entities; parsers without these features keep their defaults
            runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            val document = factory.newDocumentBuilder()
                .parse(xml?.toByteArray(charset("UTF-8"))?.let { ByteArrayInputStream(it) })
            val firmwareElement = document.getElementsByTagName("firmware").item(0) as Element
            val version = firmwareElement.getAttribute("version")
            val name = getText(firmwareElement, "name")
            val proto = getText(firmwareElement, "proto")
            val hostip = getText(firmwareElement, "hostip")
            // A missing port tag gives "" from getText, and toInt then throws, so the whole parse
            // returns null.
            val port = getText(firmwareElement, "port").toInt()
            val rollbackVerLimit = getText(firmwareElement, "rollback_ver_limit")
            val descElement = firmwareElement.getElementsByTagName("desc").item(0) as Element
            val langCn = getText(descElement, "langCn")
            val fileElement = firmwareElement.getElementsByTagName("file").item(0) as Element
            // getAttribute returns "" for an absent attribute, so a missing order or filesize also
            // makes the parse return null.
            val order = fileElement.getAttribute("order").toInt()
            val filesize = fileElement.getAttribute("filesize").toLong()
            val URI = fileElement.getAttribute("URI")
            val md5 = fileElement.getAttribute("md5")
            val lang = getText(firmwareElement, "lang")

            return FirmwareBean(
                version,
                name,
                proto,
                hostip,
                port,
                rollbackVerLimit,
                langCn,
                order,
                filesize,
                URI,
                md5,
                lang
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * getElementsByTagName searches every descendant in document order. The first match at any
     * depth wins, and its textContent includes the text of any nested children. An absent tag
     * yields "" rather than null.
     */
    private fun getText(parent: Element, tagName: String): String {
        val nodeList = parent.getElementsByTagName(tagName)
        return if (nodeList.length > 0) {
            nodeList.item(0).textContent
        } else {
            ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing stops a parse still in flight from writing to tvUrl after the fragment is
        // destroyed.
        disposable.clear()
    }

    companion object {
        private const val TAG = "PcClientFragment"
    }
}
