/*
 * Hosts the share-management screen by placing a LinkShareManageFragment into the
 * fl_link_share_layout container. setUpView reads the "tag" string and "position" int extras from
 * the launching intent, with position defaulting to 0 when absent, and passes both unchanged to
 * LinkShareManageFragment.newInstance.
 */
package com.velleno.p6slite.linkwill.activity;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.fragment.LinkShareManageFragment;

public class LinkDeviceShareActivity extends BaseActivity {

    private FrameLayout mFragmentLayout;
    private LinkShareManageFragment linkShareManageFragment;
    private String tag;
    private int position;

    public static final String tagArg="tag";
    public static final String positionArg="position";

    @Override
    protected void clickLeft() {
        super.clickLeft();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_share_alyout;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.share_management);
        mFragmentLayout = findViewById(R.id.fl_link_share_layout);
        tag = getIntent().getStringExtra(tagArg);
        position = getIntent().getIntExtra(positionArg, 0);
        linkShareManageFragment = LinkShareManageFragment.newInstance(tag, position);
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.add(R.id.fl_link_share_layout, linkShareManageFragment);
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, at the cost that the addition may not survive if the activity is later restored
        // from that state.
        mTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setUpListeners() {

    }

}
