/*
 * Hosts a tabbed screen that swaps fragments inside the frameLayout container. It picks the first
 * fragment from the "url" intent extra: with a url it opens the face database fragment and hides
 * the device tab and refresh button, and without one it opens the devices fragment. Tab clicks
 * highlight the chosen tab through setView and, for the device and face tabs, replace the shown
 * fragment. The listeners bound in setUpListeners use the views looked up in setUpView, so
 * setUpView has to run first.
 */
package com.velleno.p6slite.cctv.face.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.face.fragment.CCTVDevicesFragment;
import com.velleno.p6slite.cctv.face.fragment.CCTVFaceDatabaseFragment;

public class CCTVFaceDetectionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout iv_back;
    private RelativeLayout ivRefresh;
    private LinearLayout ll_device;
    private TextView tv_device;
    private View view_device;
    private LinearLayout ll_face;
    private TextView tv_face;
    private View view_face;
    private LinearLayout ll_message;
    private TextView tv_message;
    private View view_message;
    private CCTVDevicesFragment devicesFragment;
    private FragmentManager fragManager;
    private FragmentTransaction fragTransaction;
    private CCTVFaceDatabaseFragment faceDatabaseFragment;
    /**
     * Filled from the intent extra; getStringExtra gives null when the extra is absent, and
     * TextUtils.isEmpty treats null and an empty string alike when choosing the first fragment.
     */
    public String url = "";

    @Override
    public void setUpView() {
        url = getIntent().getStringExtra("url");
        ImmersionBar.with(this)
                .init();
        hideCommonTitle();
        // From API level 35 the base class edge-to-edge helper runs with a white colour, and the
        // status bar view it may provide is also painted white when present.
        if (Build.VERSION.SDK_INT >= 35) {
            applyAndroid16EdgeToEdge(R.color.white,true);
            if (statusBarView != null){
                statusBarView.setBackgroundResource(R.color.white);
            }
        }
        iv_back = (RelativeLayout)  findViewById(R.id.iv_back);
        ll_device = (LinearLayout)  findViewById(R.id.ll_device);
        tv_device = (TextView)  findViewById(R.id.tv_device);
        view_device =  findViewById(R.id.view_device);
        ll_face = (LinearLayout)  findViewById(R.id.ll_face);
        tv_face = (TextView)  findViewById(R.id.tv_face);
        view_face =  findViewById(R.id.view_face);
        ll_message = (LinearLayout)  findViewById(R.id.ll_message);
        tv_message = (TextView)  findViewById(R.id.tv_message);
        view_message =  findViewById(R.id.view_message);
        ivRefresh = (RelativeLayout) findViewById(R.id.iv_refresh);
        fragManager = getSupportFragmentManager();
        // A single transaction adds the first fragment and is committed at the end;
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // change can then be lost on restore.
        fragTransaction = fragManager.beginTransaction();
        faceDatabaseFragment = new CCTVFaceDatabaseFragment();
        // When a url is given, devicesFragment is never created, and the device tab and refresh
        // button are hidden, so the onClick branches that use it cannot be reached from the
        // screen.
        if (!TextUtils.isEmpty(url)) {
            // 已经带有url的话，直接显示人脸库
            fragTransaction.add(R.id.frameLayout, faceDatabaseFragment);
            ll_device.setVisibility(View.GONE);
            view_face.setVisibility(View.GONE);
            ivRefresh.setVisibility(View.GONE);
        } else {
            devicesFragment = new CCTVDevicesFragment();
            fragTransaction.add(R.id.frameLayout,devicesFragment);
        }
        fragTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setUpListeners() {
        ll_device.setOnClickListener(this);
        ll_face.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
    }
    /**
     * Resets all three tabs to the unselected colour with hidden underlines, then highlights one
     * by index: 0 device, 1 face, 2 message, and any other value leaves none selected. For example
     * setView(1) turns tv_face to the highlight colour and shows view_face. INVISIBLE keeps the
     * underline space, so the tab row does not shift.
     */
    private void setView(int i) {
        tv_device.setTextColor(getResources().getColor(R.color.add_device_color));
        view_device.setVisibility(View.INVISIBLE);
        tv_face.setTextColor(getResources().getColor(R.color.add_device_color));
        view_face.setVisibility(View.INVISIBLE);
        tv_message.setTextColor(getResources().getColor(R.color.add_device_color));
        view_message.setVisibility(View.INVISIBLE);
        switch (i) {
            case 0:
                tv_device.setTextColor(getResources().getColor(R.color.get_code));
                view_device.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_face.setTextColor(getResources().getColor(R.color.get_code));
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
                devicesFragment.refresh();
                break;
            case R.id.ll_device:
                setView(0);
                // A committed transaction cannot be reused, so each tab switch begins a new one;
                // replace removes whatever fragment is in the container and shows the kept
                // fragment instance.
                fragTransaction = fragManager.beginTransaction();
                fragTransaction.replace(R.id.frameLayout,devicesFragment);
                fragTransaction.commitAllowingStateLoss();
                ivRefresh.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_face:
                setView(1);
                fragTransaction = fragManager.beginTransaction();
                fragTransaction.replace(R.id.frameLayout,faceDatabaseFragment);
                fragTransaction.commitAllowingStateLoss();
                // The refresh button acts on the devices fragment, so it is shown only while that
                // tab is active.
                ivRefresh.setVisibility(View.GONE);
                break;
            // Only the tab highlight changes; the container keeps showing the current fragment.
            case R.id.ll_message:
                setView(2);
                break;
        }
    }

    /**
     * Supplies the layout resource that the base class inflates for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_detection;
    }
}
