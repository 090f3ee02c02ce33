/*
 * Device time screen for low-power devices that places a LowPowerDeviceTimeCGIFragment into the
 * layout's container. The fragment gets the device's list position, looked up in FList by the
 * "did" extra.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.fragment.LowPowerDeviceTimeCGIFragment;

public class LowPowerTimeActivity extends LowPowerBaseActivity {

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.dev_set_time));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        LowPowerDeviceTimeCGIFragment fragment = new LowPowerDeviceTimeCGIFragment();
        String did = getIntent().getStringExtra("did");
        // The fragment is given a list position, not the id, so the device id must be in FList for
        // the lookup.
        fragment.setPosition(FList.getInstance().getPosition(did));
        beginTransaction.add(R.id.link_4g_time_fragment, fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the add may then be lost.
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setUpListeners() {}

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_4g_time;
    }

}
