/*
 * Shows a splash ad full-screen and, once the ad flow ends, hands control back to the app.
 * onCreate sets the layout, then initSplashAd schedules a fallback exit after
 * AdUtils.localWaitTime ms. After layout it asks AdManager to load an ad into flContainer. The
 * listener shows the ad once it has loaded. onAdShow swaps the fallback for a 6000 ms exit timer,
 * and close or failure exits at once. All these paths end in jumpBack, which clears
 * MyApplication.isAdShowing, broadcasts "APPLICATION_FRONT" and finishes. A single Handler holds
 * every pending exit, so any callback can cancel them all together.
 */
package com.velleno.p6slite.kotlin.module.ad.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import cn.jiguang.jgssp.ad.ADJgSplashAd

import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.module.ad.ADJgConstant
import com.velleno.p6slite.kotlin.utils.AdUtils
import com.velleno.p6slite.utils.ad.AdManager
import com.velleno.p6slite.utils.ad.callback.OnSplashAdListener

//闪屏广告 展示
class AdActivity : FragmentActivity() {
    /**
     * Views are resolved lazily, so they must not be touched before setContentView in onCreate.
     */
    private val flContainer: FrameLayout by lazy { findViewById(R.id.flContainer) }
    private val adBottom: RelativeLayout by lazy { findViewById(R.id.adBottom) }
    private val adJgSplashAd: ADJgSplashAd by lazy { ADJgSplashAd(this, flContainer) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_ad)
        initSplashAd()
    }

    private fun initSplashAd() {
        // Each listener callback clears this handler with removeCallbacksAndMessages(null), which
        // drops the fallback or display timer still queued.
        var handler = Handler(Looper.getMainLooper())
        handler.postDelayed(runnable@{
            jumpBack()//等待超时没广告回调，跳转回首页
            return@runnable
        }, AdUtils.localWaitTime)

        // 使用 post 确保 flContainer 已经初始化完成
        flContainer.post {
            initAdAfterViewInit(handler) // 延迟执行广告初始化
        }
    }

    /**
     * Every callback uses the same handler, so a clear in one callback also cancels timers posted
     * by an earlier one.
     */
    private fun initAdAfterViewInit(handler: Handler) {
        AdManager.getInstance().initSplashAd(this, flContainer, object : OnSplashAdListener {
            override fun onAdLoaded() {

                AdManager.getInstance().showSplashAd(this@AdActivity, flContainer)

            }
            override fun onAdShow() {
                // 广告获取成功
                AdUtils.addShowNumber()
                // Cancels the load fallback so it cannot exit before the ad's own display window
                // has run.
                handler.removeCallbacksAndMessages(null)
                adBottom.visibility = View.VISIBLE
                Log.d(ADJgConstant.TAG, "广告获取成功回调... ")
                // The activity leaves 6000 ms after the ad appears unless onAdClick clears this
                // timer or onAdClose or onAdFailed exits first.
                handler.postDelayed({ jumpBack() }, 6000)
            }

            override fun onAdClick() {
                // After a click no exit task is left pending, so the activity stays until a later
                // callback calls jumpBack.
                handler.removeCallbacksAndMessages(null)
                Log.d(ADJgConstant.TAG, "广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败")
            }

            override fun onAdClose() {
                Log.d(ADJgConstant.TAG, "广告关闭回调，需要在此进行页面跳转")
                handler.removeCallbacksAndMessages(null)
                jumpBack()
            }

            override fun onAdFailed() {
                Log.d(ADJgConstant.TAG, "onAdFailed----->")
                handler.removeCallbacksAndMessages(null)
                jumpBack()
            }
        })
    }

    /**
     * Each exit path goes through here, so the flag reset, the broadcast and finish stay together.
     */
    private fun jumpBack() {
        MyApplication.isAdShowing = false //广告结束置为false
        val intent = Intent("APPLICATION_FRONT")
        sendBroadcast(intent)
        finish()
    }

    override fun onBackPressed() {
        //用户返回键不处理，由跳转任务统一控制
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApplication.isAdShowing = false // 界面销毁时置为false
    }
}
