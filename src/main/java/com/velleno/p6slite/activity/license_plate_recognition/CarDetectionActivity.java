/*
 * 车辆检测 screen with three tabs. The device and car-database tabs swap two reused fragment instances
 * in the frameLayout container, and the message tab only moves the highlight. setUpView finds the
 * views, styles the status bar and adds the device fragment. setUpListeners then wires every
 * clickable view to onClick, so setUpView must have run first or those calls hit null fields. The
 * refresh button always calls the device fragment.
 */
package com.velleno.p6slite.activity.license_plate_recognition;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.fragment.CarDatabaseFragment;
import com.velleno.p6slite.fragment.CarDetectionDevicesFragment;

/**
 * 车辆检测
 *
 */
public class CarDetectionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout iv_back,ivRefresh;
    private LinearLayout ll_device,ll_car,ll_message;
    private TextView tv_device,tv_car,tv_message;
    private View view_device,view_face,view_message;
    private FragmentManager fragManager;
    /**
     * Reassigned for each switch, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction fragTransaction;
    private CarDetectionDevicesFragment devicesFragment;
    private CarDatabaseFragment carDatabaseFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_car_detection;
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        hideCommonTitle();
        // On API level 35 and above only, applies the base class's edge-to-edge helper and
        // recolors the root and status bar views; statusBarView may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applyAndroid16EdgeToEdge(R.color.white, true);
            mRootView.setBackgroundResource(R.color.color_design_bg);
            if (statusBarView != null) {
                statusBarView.setBackgroundResource(R.color.white);
            }
        }
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        ll_device = (LinearLayout) findViewById(R.id.ll_device);
        tv_device = (TextView) findViewById(R.id.tv_device);
        view_device = (View) findViewById(R.id.view_device);
        ll_car = (LinearLayout) findViewById(R.id.ll_car);
        tv_car = (TextView) findViewById(R.id.tv_car);
        view_face = (View) findViewById(R.id.view_face);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        tv_message = (TextView) findViewById(R.id.tv_message);
        view_message = (View) findViewById(R.id.view_message);
        ivRefresh = findViewById(R.id.iv_refresh);

        fragManager = getSupportFragmentManager();
        fragTransaction = fragManager.beginTransaction();
        carDatabaseFragment = new CarDatabaseFragment();
        devicesFragment = new CarDetectionDevicesFragment();
        // Only the device fragment is attached at start; the car fragment is first added when its
        // tab is tapped.
        fragTransaction.add(R.id.frameLayout, devicesFragment);
        // commitAllowingStateLoss does not throw if the state was already saved, but the change
        // can then be lost when the activity is restored.
        fragTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setUpListeners() {
        ll_device.setOnClickListener(this);
        ll_car.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
    }

    /**
     * Resets all three tabs to the unselected color and hides their indicators, then highlights
     * the tab at index: 0 device, 1 car (its indicator is view_face), 2 message. Any other index
     * leaves every tab unselected.
     */
    private void setView(int index) {
        tv_device.setTextColor(getResources().getColor(R.color.add_device_color));
        view_device.setVisibility(View.INVISIBLE);

        tv_car.setTextColor(getResources().getColor(R.color.add_device_color));
        view_face.setVisibility(View.INVISIBLE);

        tv_message.setTextColor(getResources().getColor(R.color.add_device_color));
        view_message.setVisibility(View.INVISIBLE);

        switch (index) {
            case 0:
                tv_device.setTextColor(getResources().getColor(R.color.get_code));
                view_device.setVisibility(View.VISIBLE);
                break;

            case 1:
                tv_car.setTextColor(getResources().getColor(R.color.get_code));
                view_face.setVisibility(View.VISIBLE);
                break;

            case 2:
                tv_message.setTextColor(getResources().getColor(R.color.get_code));
                view_message.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_refresh:
                // Targets the device fragment whichever tab is currently showing.
                devicesFragment.refresh();
                break;

            case R.id.ll_device:
                setView(0);
                fragTransaction = fragManager.beginTransaction();
                // replace removes whatever fragment the container holds and adds the reused
                // instance.
                fragTransaction.replace(R.id.frameLayout, devicesFragment);
                fragTransaction.commitAllowingStateLoss();
                break;

            case R.id.ll_car:
                setView(1);
                fragTransaction = fragManager.beginTransaction();
                fragTransaction.replace(R.id.frameLayout, carDatabaseFragment);
                fragTransaction.commitAllowingStateLoss();
                break;

            // Only the highlight moves; the container keeps showing the previous fragment.
            case R.id.ll_message:
                setView(2);
                break;

            default:
                break;
        }
    }
}
