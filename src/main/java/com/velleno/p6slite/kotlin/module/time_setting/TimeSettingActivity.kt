/*
 * Device time settings screen, built as a ViewPager of fragments that each get the device id
 * passed in through jump. When ErpCustom.isServerChina() is true, the tab bar is hidden and only
 * the date and time page is shown. Otherwise a summer time page follows it, and the tabs are
 * visible. The companion holds lookup data shared across instances.
 */
package com.velleno.p6slite.kotlin.module.time_setting

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.welteren.gcd10000.core.global.ErpCustom
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.base.BaseKtActivity
import com.velleno.p6slite.kotlin.base.BaseTitleFragment
import com.velleno.p6slite.kotlin.base.ViewPagerListAdapter
import com.velleno.p6slite.kotlin.loadLayout
import com.velleno.p6slite.kotlin.module.time_setting.fragment.DateTimeFragment
import com.velleno.p6slite.kotlin.module.time_setting.fragment.SummerTimeFragment

/**
 * 系统时间设置页面
 */
class TimeSettingActivity : BaseKtActivity() {

    /**
     * Read lazily on first use; the !! throws if the activity was started without a "did" extra,
     * which jump always supplies.
     */
    private val did: String by lazy { intent.getStringExtra("did")!! }

    companion object {
        /**
         * Keys are signed offsets with a zero-padded hour, so "+05:30" yields timeZoneCity5_half
         * while "+5:30" or any unlisted offset returns null.
         */
        val zoneMap  = mapOf(
            "-12:00" to R.string.timeZoneCity_12,
            "-11:00" to R.string.timeZoneCity_11,
            "-10:00" to R.string.timeZoneCity_10,
            "-09:30" to R.string.timeZoneCity_9_half,
            "-09:00" to R.string.timeZoneCity_9,
            "-08:00" to R.string.timeZoneCity_8,
            "-07:00" to R.string.timeZoneCity_7,
            "-06:00" to R.string.timeZoneCity_6,
            "-05:00" to R.string.timeZoneCity_5,
            "-04:30" to R.string.timeZoneCity_4_half,
            "-04:00" to R.string.timeZoneCity_4,
            "-03:30" to R.string.timeZoneCity_3_half,
            "-03:00" to R.string.timeZoneCity_3,
            "-02:00" to R.string.timeZoneCity_2,
            "-01:00" to R.string.timeZoneCity_1,
            "+00:00" to R.string.timeZoneCity0,
            "+01:00" to R.string.timeZoneCity1,
            "+02:00" to R.string.timeZoneCity2,
            "+03:00" to R.string.timeZoneCity3,
            "+03:30" to R.string.timeZoneCity3_half,
            "+04:00" to R.string.timeZoneCity4,
            "+04:30" to R.string.timeZoneCity4_half,
            "+05:00" to R.string.timeZoneCity5,
            "+05:30" to R.string.timeZoneCity5_half,
            "+05:45" to R.string.timeZoneCity5_45,
            "+06:00" to R.string.timeZoneCity6,
            "+06:30" to R.string.timeZoneCity6_half,
            "+07:00" to R.string.timeZoneCity7,
            "+08:00" to R.string.timeZoneCity8,
            "+08:30" to R.string.timeZoneCity8_half,
            "+08:45" to R.string.timeZoneCity8_45,
            "+09:00" to R.string.timeZoneCity9,
            "+09:30" to R.string.timeZoneCity9_half,
            "+10:00" to R.string.timeZoneCity10,
            "+10:30" to R.string.timeZoneCity10_half,
            "+11:00" to R.string.timeZoneCity11,
            "+12:00" to R.string.timeZoneCity12,
            "+13:00" to R.string.timeZoneCity13,
        )

        fun jump(ctx:Context,did:String){
            ctx.startActivity(Intent(ctx,TimeSettingActivity::class.java).putExtra("did",did))
        }

        /**
         * Mutable and held in the companion, so any change to it is seen by every user of the list
         * for the life of the process.
         */
        val serverList =
            mutableListOf("pool.ntp.org","time.windows.com", "time.list.gov","time-nw.nist.gov","ntp1.inrim.it",
                "time.kriss.re.kr","time.nuri.net", "time.apple.com")

        /**
         * Holds the twelve integers 1 through 12 in ascending order.
         */
        val intervalList = (1..12).toMutableList()
    }

    override var isShowDecorView = false
    override fun getAndroid16ContentBackground(): Int?
        = R.color.bg_page

    override fun getStatusBarColor(): Int
        = R.color.white
    override fun getLayoutView(): View = loadLayout(R.layout.activity_time_setting)
    private val vp: ViewPager by lazy { findViewById<ViewPager>(R.id.vp) }
    private val tabLayout:TabLayout by lazy { findViewById(R.id.tab_layout) }

    /**
     * Insertion order sets page and tab order, so index 0 is always the date and time page.
     */
    private val fragments = ArrayList<BaseTitleFragment<*>>()

    override fun setUpView() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()

        // A single page needs no tabs, so the bar is hidden rather than showing one tab.
        if(ErpCustom.isServerChina()){
            tabLayout.visibility = View.GONE
            fragments.add(DateTimeFragment(did))
        }else{
            tabLayout.visibility = View.VISIBLE
            fragments.add(DateTimeFragment(did))
            fragments.add(SummerTimeFragment(did))
        }
        vp.adapter = ViewPagerListAdapter(supportFragmentManager,this,fragments)
        // Must run after the adapter is set, because the tabs are rebuilt from the adapter's pages
        // and titles.
        tabLayout.setupWithViewPager(vp)
    }

    override fun setUpListeners() {}
}
