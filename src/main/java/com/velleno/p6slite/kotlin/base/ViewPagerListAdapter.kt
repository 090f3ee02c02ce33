package com.velleno.p6slite.kotlin.base

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Serves a fixed list of existing fragment instances as pager pages. Each tab title comes from
 * resolving the fragment's getTitle resource id. Only the visible page is resumed; the others stop
 * at started.
 */
class ViewPagerListAdapter(fragmentManager: FragmentManager,
                           private val ctx: Context,
                           private val list: List<BaseTitleFragment<*>>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ctx.getString(list[position].getTitle())
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }
}
