/*
 * Hosts one device's push settings in a tabbed pager and owns a select-all toggle in the title
 * bar. setUpView reads the device id from the intent, gives it to the alarm fragment, and binds
 * the pager and tabs to the fragment list. The right title text switches between select all and
 * cancel select all. The fragment reports back through selAll and setIsSelAll so the toggle
 * follows manual row changes.
 */
package com.velleno.p6slite.activity.push;

import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NVRPushActivity extends CanBackByBaseActivity {
    private TableLayout tableLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<BasePushFragment> fragmentList = new ArrayList<>();
    private String[] strings;
    private String mDid;
    /**
     * Select-all state; the title button flips it and the fragment overwrites it whenever rows
     * change.
     */
    private boolean mIsSelAll = false;

    private BasePushFragment alarmPushFragment, videoLosePushFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_n_v_r_push;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.nvr_alarm_push));
        setRightText(getString(R.string.selectall));
        // The id must reach the fragment before it is added, because the fragment reads it in
        // initData.
        mDid = getIntent().getStringExtra("did");
        mTabLayout = findViewById(R.id.mTabLayout);
        mViewPager = findViewById(R.id.mViewPager);
        alarmPushFragment = new AlarmPushFragment();
        alarmPushFragment.setDid(mDid);
        fragmentList.add(alarmPushFragment);
        // One title per fragment; getPageTitle reads it at the same position as fragmentList.
        strings = new String[]{"\u667a\u80fd\u62a5\u8b66\u63a8\u9001"};
        // Only the visible page is resumed, so only its command receiver is registered.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        setOfflineDid(mDid);
    }

    @Override
    public void setUpListeners() {
        TextView textView = commonTitle.findViewById(R.id.common_title_right_text);
        // Keeps the right-hand title text on one line.
        textView.setLines(1);
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        // Flip the state, relabel the button, then push the new state to the fragment's rows.
        mIsSelAll = !mIsSelAll;
        selAll(mIsSelAll);
        alarmPushFragment.clickRight(mIsSelAll);
    }

    /**
     * Changes only the label; mIsSelAll is set separately by setIsSelAll or clickRight.
     */
    public void selAll(boolean isSelectAll){
        if (isSelectAll){
            setRightText(R.string.cancel_select_all);
        }else{
            setRightText(R.string.selectall);
        }
    }

    public void setIsSelAll(boolean isSelectAll){
        mIsSelAll = isSelectAll;
    }


    /**
     * Pages come straight from fragmentList, so strings must hold a title for each one.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return strings[position];
        }
    }

}
