/*
 * The other settings screen, whose av_ad row opens AdSettingActivity, which in turn leads to
 * AdCloseActivity.
 */
package com.velleno.p6slite.kotlin.module.ad.activity

import android.content.Intent
import android.view.View

import com.velleno.p6slite.R
import com.velleno.p6slite.activity.BaseActivity
import com.velleno.p6slite.kotlin.jumpClick

class OtherSettingActivity : BaseActivity() {

    override fun getLayoutId()= R.layout.activity_other_setting

    override fun setUpView() {
        setCommonTitle(R.string.other_setting)
    }

    override fun setUpListeners() {
        findViewById<View>(R.id.av_ad).jumpClick{
            startActivity(Intent(this@OtherSettingActivity,AdSettingActivity::class.java))
        }
    }
}
