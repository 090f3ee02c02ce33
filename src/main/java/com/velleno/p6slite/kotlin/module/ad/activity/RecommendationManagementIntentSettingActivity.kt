/*
 * Shows the recommendation management screen with the GDPR tip text, the personalized-ad switch
 * hidden and a right arrow shown. Tapping the switch row opens the ATSDK second-stage GDPR consent
 * dialog for a fixed placement ID, and nothing happens when it is dismissed. The companion holds a
 * handler for switch changes. Checking the switch sets AdUtils.localDiyAd directly, but unchecking
 * goes through AdDiyDialog. Confirming there turns off localDiyAd and ADJgSdk personalized ads;
 * declining re-checks the switch and keeps personalized ads on.
 */
package com.velleno.p6slite.kotlin.module.ad.activity

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import cn.jiguang.jgssp.ADJgSdk

import com.brilano.sdk.core.api.ATGDPRConsentDismissListener
import com.brilano.sdk.core.api.ATSDK
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.BaseActivity
import com.velleno.p6slite.kotlin.module.ad.dialog.AdDiyDialog
import com.velleno.p6slite.kotlin.utils.AdUtils

class RecommendationManagementIntentSettingActivity : BaseActivity(){

    private val switchAdDiy by lazy { findViewById<Switch>(R.id.switch_ad_diy) }
    private val recommendationTip by lazy { findViewById<TextView>(R.id.recommendation_tip) }
    private val layoutSwitchParent by lazy { findViewById<View>(R.id.layout_switch_parent) }
    private val ivArrowRight by lazy { findViewById<ImageView>(R.id.iv_arrow_right) }

    override fun getLayoutId() = R.layout.activity_recommendation_management

    override fun setUpView() {
        setCommonTitle(R.string.recommendation_management)
        recommendationTip.text = getString(R.string.gdpr_tip_msg)
        // With the switch hidden, the row and its arrow are the visible way into the consent
        // dialog.
        switchAdDiy.visibility = View.GONE
        ivArrowRight.visibility = View.VISIBLE
    }

    override fun setUpListeners() {
        layoutSwitchParent.setOnClickListener {
            ATSDK.showGDPRConsentSecondDialog(this, object : ATGDPRConsentDismissListener {
                override fun onDismiss(consentDismissInfo: ATGDPRConsentDismissListener.ConsentDismissInfo?) {
                    // GDPR dialog 关闭
                }
            }, "YOUR_PLACEMENT_ID")
        }
    }

    companion object {
        /**
         * Lives in the companion, so it takes the activity explicitly to reach switchAdDiy and
         * showToast.
         */
        private fun onAdDiySwitchChanged(
            activity: RecommendationManagementIntentSettingActivity,
            button: CompoundButton,
            isChecked: Boolean
        ) {
            // Turning the option on needs no confirmation; only turning it off is confirmed
            // through AdDiyDialog.
            if (isChecked) {
                // 处理选中状态
                AdUtils.localDiyAd = true
            } else {
                // 处理取消选中状态
                AdDiyDialog(activity){
                    // A true result from the dialog means the user confirmed turning the option
                    // off.
                    if (it){
                        activity.showToast(R.string.submit_success)
                        AdUtils.localDiyAd = false
                        ADJgSdk.setPersonalizedAdEnabled(false)
                    }else{
                        // Re-checking the switch brings the UI back in line with the kept setting
                        // when the user declines.
                        activity.switchAdDiy.isChecked = true
                        ADJgSdk.setPersonalizedAdEnabled(true)
                    }
                }.show()
            }
        }
    }
}
