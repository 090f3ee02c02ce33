/*
 * Opens LinkAddDeviceOneActivity when mLinkAddDeviceLayout is tapped. The screen uses the
 * activity_add_device layout and a title set from a hard-coded string rather than a string
 * resource, and every tap starts a new activity because there is no double-click guard.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

public class LinkTestActivity extends BaseActivity {

    private LinearLayout mLinkAddDeviceLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    public void setUpView() {
        setCommonTitle("添加设备");
    }

    @Override
    public void setUpListeners() {
        mLinkAddDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkTestActivity.this, LinkAddDeviceOneActivity.class);
                startActivity(intent);
            }
        });
    }
}
