/*
 * Lets the user choose between two mutually exclusive options, tvUse and tvNoUse, that drive
 * AdUtils.localShowAd. If ads are already on, choosing "use" only moves the selection. If they are
 * off, AdOpenDialog must confirm before the flag is turned on. Choosing "no use" shows
 * AdCloseDialog only under the condition checked in that handler; otherwise it just moves the
 * selection. The tips image switches to an English asset outside the China-server-in-China case.
 */
package com.velleno.p6slite.kotlin.module.ad.activity

import android.widget.ImageView
import android.widget.TextView

import com.welteren.gcd10000.global.FList
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.BaseActivity
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findImg
import com.velleno.p6slite.kotlin.findText
import com.velleno.p6slite.kotlin.module.ad.dialog.AdCloseDialog
import com.velleno.p6slite.kotlin.module.ad.dialog.AdOpenDialog
import com.velleno.p6slite.kotlin.utils.AdUtils

class AdCloseActivity :BaseActivity(){

    private val tvUse by lazy { findText(R.id.tv_use) }
    private val tvNoUse by lazy { findText(R.id.tv_no_use)}
    private val imgTips by lazy { findImg(R.id.img_tips) }

    override fun getLayoutId() = R.layout.activity_ad_close

    override fun setUpView() {
        setCommonTitle(R.string.ad_setting)
    }

    override fun setUpListeners() {
        commonTitle?.titleView?.click { }
        // The default image from the layout stays in place only when
        // AdUtils.isChinaServerAndInChina() is true.
        if (!AdUtils.isChinaServerAndInChina()){
            imgTips?.setImageResource(R.mipmap.ad_img_en)
        }
        tvUse?.click {
            if (AdUtils.localShowAd){//已开启
                it.isSelected = true
                tvNoUse?.isSelected = false
            }else{
                AdOpenDialog(this){
                    it.isSelected = true
                    tvNoUse?.isSelected = false
                    AdUtils.localShowAd = true
                    showToast(R.string.submit_success)
                }.show()
            }
        }

        tvNoUse?.click {
            // A confirmation is needed only when ads are on and either home ads are on or FList is
            // empty. Example: localShowAd true, localHomeShowAd false and FList size 3 give false,
            // so only the selection changes and localShowAd stays true.
            if (AdUtils.localShowAd && (AdUtils.localHomeShowAd || FList.getInstance().size() <=0)){
                AdCloseDialog(this){
                    it.isSelected = true
                    tvUse?.isSelected = false
                    AdUtils.localShowAd = false
                    showToast(R.string.submit_success)
                }.show()
            }else{
                it.isSelected = true
                tvUse?.isSelected = false
            }
        }

    }

}
