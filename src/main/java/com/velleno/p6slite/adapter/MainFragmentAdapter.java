/*
 * Supplies ViewPager pages from a caller-owned list of fragments, in list order.
 */
package com.velleno.p6slite.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：按列表顺序提供页面，第 i 页就是 list.get(i)。
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the listed instance itself rather than creating a new one.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
