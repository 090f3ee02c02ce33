/*
 * The ad settings screen: it shows a common title, and tapping the av_ad ArrowView opens
 * AdCloseActivity.
 */
package com.velleno.p6slite.kotlin.module.ad.activity

import android.content.Intent

import com.velleno.p6slite.R
import com.velleno.p6slite.activity.BaseActivity
import com.velleno.p6slite.kotlin.jumpClick
import com.velleno.p6slite.view.component.ArrowView

class AdSettingActivity : BaseActivity(){


    override fun getLayoutId() = R.layout.activity_ad_setting

    override fun setUpView() {
        setCommonTitle(R.string.ad_setting)
    }

    override fun setUpListeners() {
        // The safe call skips the listener when the layout has no av_ad view.
        findViewById<ArrowView>(R.id.av_ad)?.jumpClick{
            startActivity(Intent(this@AdSettingActivity,AdCloseActivity::class.java))
        }
    }
}
