/*
 * Opens one device configuration screen whose content is chosen by the "tag" intent extra.
 * setUpView matches that tag against the four TAG_ constants, sets the matching title, creates the
 * matching fragment, hands it the "position" extra, and adds it to the acti_dev_config_frame
 * container. Only the device-info case also shows a right title-bar image, and clickRight forwards
 * that tap to the info fragment.
 */
package com.velleno.p6slite.cctv.activity;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.fragment.CCTVChangePasswordFragment;
import com.velleno.p6slite.cctv.fragment.CCTVDeviceFTPFragment;
import com.velleno.p6slite.cctv.fragment.CCTVDeviceInfoFragment;
import com.velleno.p6slite.cctv.fragment.CCTVWireWifiFragment;

public class CCTVDeviceConfigActivity extends BaseActivity{
    /**
     * Callers put one of these values in the "tag" extra to choose which fragment setUpView shows;
     * any other value shows no fragment.
     */
    public static final String TAG_FTP = "tag_ftp";
    public static final String TAG_INFO = "tag_info";
    public static final String TAG_WIFI = "tag_wifi";
    public static final String TAG_PASSWORD = "tag_password";

    private CCTVDeviceInfoFragment deviceInfoFragment;
    private CCTVDeviceFTPFragment ftpFragment;
    private CCTVWireWifiFragment cctvWireWifiFragment;
    private CCTVChangePasswordFragment cctvChangePasswordFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_device_ftp;
    }

    @Override
    public void setUpListeners() {
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        // Defaults to 0 when the extra is absent. The same index is passed unchanged to whichever
        // fragment is created, through its setPosition.
        int position = getIntent().getIntExtra("position", 0);
        String TAG = getIntent().getStringExtra("tag");
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // A switch on a String throws NullPointerException when the "tag" extra is missing. An
        // unmatched tag falls through without adding a fragment or setting a title.
        switch (TAG) {
            case TAG_FTP:
                setCommonTitle(getResources().getString(R.string.dev_ftp_set), getResources().getColor(R.color.color_passenger_flow_tv), 18);
                ftpFragment = new CCTVDeviceFTPFragment();
                ftpFragment.setPosition(position);
                fragmentTransaction.add(R.id.acti_dev_config_frame, ftpFragment);
                // commitAllowingStateLoss still commits after the activity has saved its state, at
                // the risk that the added fragment is not restored later.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case TAG_INFO:
                setCommonTitle(getResources().getString(R.string.dev_info), getResources().getColor(R.color.color_passenger_flow_tv), 18);
                // Only this branch shows the right title-bar image, so it is the only case where
                // clickRight is expected to fire.
                showRight(true);
                setRightImage(R.mipmap.device_info_copy);
                deviceInfoFragment = new CCTVDeviceInfoFragment();
                deviceInfoFragment.setPosition(position);
                fragmentTransaction.add(R.id.acti_dev_config_frame, deviceInfoFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case TAG_WIFI:
                setCommonTitle(getResources().getString(R.string.dev_wire_wifi), getResources().getColor(R.color.color_passenger_flow_tv), 18);
                cctvWireWifiFragment = new CCTVWireWifiFragment();
                cctvWireWifiFragment.setPosition(position);
                fragmentTransaction.add(R.id.acti_dev_config_frame, cctvWireWifiFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case TAG_PASSWORD:
                setCommonTitle(getResources().getString(R.string.change_device_password), getResources().getColor(R.color.color_passenger_flow_tv), 18);
                cctvChangePasswordFragment = new CCTVChangePasswordFragment();
                cctvChangePasswordFragment.setPosition(position);
                fragmentTransaction.add(R.id.acti_dev_config_frame, cctvChangePasswordFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
        }
    }

    @Override
    protected void clickRight() {
        // deviceInfoFragment is assigned only in the TAG_INFO branch, which is the one branch that
        // calls showRight(true); under any other tag this field stays null.
        deviceInfoFragment.callback();
    }
}
