/*
 * Extends the multi-line OSD screen so the channel name can also be sent to the device as a
 * rendered bitmap. A switch picks the picture or text OSD kind, and a font selector sets the font
 * size on every bitmap entry; both changes save at once. Saving checks the layout, writes the name
 * text and any dragged positions into the shared mMultiLineOSD, then renders transText on an IO
 * thread into the first bitmap entry before sending the whole model as XML. Rendering uses the
 * width and height read in initMultiOSD, so that must run before any save. Parsing a reply
 * rebuilds the OSD and bitmap lists from JSON.
 */
package com.velleno.p6slite.cctv.osd

import android.content.Intent
import android.view.View
import android.text.TextUtils

import com.google.gson.reflect.TypeToken
import com.velleno.p6slite.R
import com.velleno.p6slite.adapter.select.SelectBean
import com.velleno.p6slite.cmd.callback.CmdSaveCallback
import com.velleno.p6slite.cmd.pictures.CmdOSD
import com.velleno.p6slite.gson.GsonUtils
import com.velleno.p6slite.interfaces.OnResultCallback
import com.velleno.p6slite.model.converter.ModelConverter
import com.velleno.p6slite.model.xmlconfig.MultiLineOSD
import com.velleno.p6slite.model.xmlconfig.OSDBean
import com.velleno.p6slite.model.xmlconfig.PutXMLString
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS
import com.velleno.p6slite.utils.Base64Util
import com.velleno.p6slite.utils.CommonUtils
import com.velleno.p6slite.view.component.SelectArrowView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class CCTVMatrixOsd(root: View) : CCTVMultiOsd(root) {
    private var transText = ""
    private var width: Int ?= 0
    private var height: Int ?= 0
    private val disposable = CompositeDisposable()

    // font size -> index shown in the font selector
    private val map = mapOf(
        6 to 1,
        7 to 2,
        8 to 3,
        10 to 4,
        12 to 5
    )
    override fun initView() {
        super.initView()
        // Flipping the switch changes OSDKind and saves right away, so the device follows every
        // toggle.
        slPictureOsd.setOnSwitchClickListener {
            slPictureOsd.isChecked = !slPictureOsd.isChecked
            slPictureOsd.collapse(slPictureOsd.isChecked)
            mMultiLineOSD.OSDKind = if (slPictureOsd.isChecked) "PictureOSD" else "TextOSD"
            clickSaveBtn()
        }
    }

    /**
     * The selector offers index and size pairs from map, starts at the given size, and on a pick
     * writes the chosen value to every bitmap entry before saving.
     */
    fun showFontDialog(fontsize: Int?) {
        val list = ArrayList<SelectBean>()
        for (item in map) {
            list.add(SelectBean(item.value.toString(), item.key.toString()))
        }
        SelectArrowView(avFont).apply {
            setSelectBeanList(list)
            init(fontsize?.toString()){
                mMultiLineOSD.osdBmpList.forEach { bmp ->
                    bmp?.fontSize = it?.toInt()!!
                }
                clickSaveBtn()
            }
        }
    }

    override fun initMultiOSD() {
        // Picture mode is shown only when the device reports exactly "PictureOSD".
        slPictureOsd.isChecked = "PictureOSD" == mMultiLineOSD.OSDKind
        slPictureOsd.collapse(slPictureOsd.isChecked)
        mMultiLineOSD?.osdBmpList?.firstOrNull().run {
            // avFont holds the selector index, not the size: a first bitmap with fontSize 10 gives
            // "4".
            avFont.value = map[this?.fontSize].toString()
            showFontDialog(this?.fontSize)
        }
        super.initMultiOSD()
        // Both sizes come from the first channel's matrix OSD alignment and bound the bitmap that
        // saveMultiOsd renders.
        width = mDevCap?.DEV_CAP_AboutChannel?.functionListAboutChannel?.channelList?.chList?.get(0)?.matrixOSD?.align?.width
        height = mDevCap?.DEV_CAP_AboutChannel?.functionListAboutChannel?.channelList?.chList?.get(0)?.matrixOSD?.align?.height
    }

    override fun saveExtraOverlay() {
        // With no OSD line there is nowhere to put the text, so nothing is saved.
        if (mMultiLineOSD.OSDList.isNullOrEmpty()) return
        tvName.text = displayOsdName
        transText = saveOsdName
        // The name and the extra overlay are joined with '^', for example "Gate^Extra"; with no
        // overlay only the name is sent.
        val text = if (!CommonUtils.isEmpty(mExtraOverlay)) "$transText^$mExtraOverlay" else transText
        mMultiLineOSD.OSDList[0].Text = text
        saveMultiOsd(null)
    }

    override fun clickSaveBtn() {
        // Checks run in order: overlapping labels, no OSD line, then an empty name where names are
        // supported; each stops the save.
        if (CommonUtils.isOverlap(tvName, tvTime)) {
            showToast(R.string.area_overlap)
            return
        }
        if(mMultiLineOSD.OSDList.isNullOrEmpty()) return
        var ret = saveOsdName
        if (isSupportOSDName() && TextUtils.isEmpty(ret)) {
            showToast(R.string.osd_not_empty)
            return
        }
        // transText keeps the name without the overlay, because only the name is drawn into the
        // bitmap.
        transText = ret
        ret = if (!CommonUtils.isEmpty(mExtraOverlay)) "$ret^$mExtraOverlay" else ret
        mMultiLineOSD.OSDList[0].run {
            Text = ret
            // Positions are copied only for labels the user moved, so untouched ones keep the
            // device values.
            if(tvName.isMove()){
                x = tvName.getXPosition()
                y = tvName.getYPosition()
            }
        }
        if (tvTime.isMove()) {
            mMultiLineOSD.DisplayTime.run {
                PosX = tvTime.getXPosition()
                PosY = tvTime.getYPosition()
            }
        }
        saveMultiOsd(null)
    }

    override fun saveMultiOsd(callback: OnResultCallback?) {
        showCommonDialog()
        disposable.add(Single.create<MultiLineOSD.OSDBmpBean> {
            val converter = StringToLatticeConverter(mContext)
            // Reverse lookup from index to size: avFont "4" gives size 10, which is drawn at 20F.
            val fontSize = map.entries.first { entry ->
                entry.value == avFont.value.toInt()
            }.key
            converter.fontSize = fontSize * 2F
            val result = converter.convertStringToLattice(transText, width!!, height!!)
            val bmpBean = MultiLineOSD.OSDBmpBean().also { it.id = 1 }
            bmpBean.fontSize = fontSize

            // Bitmap data is kept only in picture mode with a render result; otherwise the entry
            // is sent with empty data and length 0, so the device gets no picture.
            if (result != null && slPictureOsd.isChecked) {
                bmpBean?.run {
                    bmpH = result.height
                    bmpW = result.width
                    osdBmpBase64 = Base64Util.encode(result.data)
                    osdBmpBase64Len = osdBmpBase64?.length!!
                }
            } else {
                bmpBean?.run {
                    osdBmpBase64 = ""
                    osdBmpBase64Len = 0
                }
            }
            it.onSuccess(bmpBean)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { osdBean ->
                mMultiLineOSD.osdBmpList?.also {
                    if (!it.isNullOrEmpty()) {
                        // The new entry replaces the first bitmap or becomes the first one when
                        // the list is empty.
                        it.removeAt(0)
                    }
                    it.add(0, osdBean)
                }
                val putXML = PutXMLString.getMultiOSD(mMultiLineOSD)
                // The dialog opened above is closed on both outcomes, and the caller's callback,
                // if any, gets true or false.
                CmdOSD(mCmdManager).putMultiOSDV2(mDid, mChannel, putXML, object : CmdSaveCallback(mCmdHandler) {
                    override fun onSaveSuccess(responseStatus: RESPONSESTATUS?, intent: Intent?) {
                        dismissCommonDialog()
                        showToast(R.string.ptz_set_success)
                        callback?.onResult(true)
                    }

                    override fun onSaveFailure(responseStatus: RESPONSESTATUS?, intent: Intent?) {
                        dismissCommonDialog()
                        showToast(R.string.ptz_set_failed)
                        callback?.onResult(false)
                    }
                })
            })
    }

    /**
     * The model is first built straight from the XML, then its two lists are replaced from a JSON
     * form of the same reply.
     */
    override fun getMultiLineOSD(responseXml: String): MultiLineOSD? {
        var multiLineOSD: MultiLineOSD? = ModelConverter.convertXml(responseXml, MultiLineOSD::class.java)
        try {
            var OSDJsonObj =
                JSONObject(ModelConverter.xmlToJson(responseXml)).optString("OSD")
            // A single OSD element converts to a JSON object rather than an array, so it is
            // wrapped: {"id":1} becomes [{"id":1}], letting one list type parse both.
            if (!(OSDJsonObj.startsWith("[") && OSDJsonObj.endsWith("]"))) {
                OSDJsonObj = "[$OSDJsonObj]"
            }
            val OSDBeanList: List<OSDBean?>? =
                GsonUtils.fromJson(OSDJsonObj, object : TypeToken<List<OSDBean?>?>() {}.type)

            var OSDBmpsJSONObj =
                JSONObject(ModelConverter.xmlToJson(responseXml)).optString("OSDBmp")
            if (!(OSDBmpsJSONObj.startsWith("[") && OSDBmpsJSONObj.endsWith("]"))) {
                OSDBmpsJSONObj = "[$OSDBmpsJSONObj]"
            }
            val OSDBmpList: List<MultiLineOSD.OSDBmpBean?>? =
                GsonUtils.fromJson(OSDBmpsJSONObj, object : TypeToken<List<MultiLineOSD.OSDBmpBean?>?>() {}.type)

            multiLineOSD?.apply {
                OSDList = OSDBeanList
                osdBmpList = OSDBmpList
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return multiLineOSD
    }
}
