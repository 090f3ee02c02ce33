/*
 * Shows the PTZ settings of the device given by the "did" intent extra. The device lookup and the
 * views feed a BaseControllerModel, which a PTZSettingController uses together with the parent
 * view. A click on the switch does not flip it: it writes the opposite state into the controller's
 * mPtz.Enable and sends it, and setEnableSuccess later flips the switch and shows or hides the PTZ
 * sections.
 */
package com.velleno.p6slite.cctv.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cctv.controller.PTZSettingController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.view.component.SwitchView;

public class CCTVPTZSettingActivity extends BaseActivity {


    public SwitchView sw_ptz;
    public LinearLayout ll_ptz_address;
    protected DeviceInfo info;
    public LinearLayout ll_ptz_self_test;
    public LinearLayout ll_ptz_layout;
    protected View parent;
    private PTZSettingController ptzSettingController;
    private BaseControllerModel model;
    private String mDid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_ptz_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void setUpView() {
        initTitle();
        mDid = getIntent().getStringExtra("did");
        // info must be found, since objectTrack is read from it a few lines below.
        info = FList.getInstance().getDevice(mDid);
        parent = findViewById(R.id.parent);
        sw_ptz = findViewById(R.id.sw_ptz);
        ll_ptz_self_test = findViewById(R.id.ll_ptz_self_test);
        ll_ptz_address = findViewById(R.id.ll_ptz_address);
        ll_ptz_layout = findViewById(R.id.ll_ptz_layout);
        // Runs after all views are found, because the controller is built with the parent view and
        // the model.
        initModel();

        // Devices without object tracking never show the self-test row at setup.
        if (!info.objectTrack) {
            ll_ptz_self_test.setVisibility(View.GONE);
        }

    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.tips_system_ptz),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpListeners() {

        sw_ptz.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the toggled state as the string "true" or "false"; for example, a checked
                // switch sends "false" while still showing as checked.
                ptzSettingController.mPtz.Enable = String.valueOf(!sw_ptz.isChecked());
                ptzSettingController.putPtz();
            }
        });
    }

    private void initModel() {
        model = new BaseControllerModel();
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        // The model is fully filled before initController, which passes it to the controller's
        // constructor.
        model.mDid = mDid;
        initController();

    }

    protected void initController() {
        ptzSettingController = new PTZSettingController(model, parent);
        ptzSettingController.init();
    }


    public void setEnableSuccess() {
        // Flips the switch once, matching the value sent in the click handler, then refreshes the
        // sections.
        sw_ptz.setChecked(!sw_ptz.isChecked());
        showPTZ();
    }

    public void showPTZ() {
        // The self-test, address and layout sections are hidden or shown together, following the
        // switch's checked state.
        if (!sw_ptz.isChecked()) {
            ll_ptz_self_test.setVisibility(View.GONE);
            ll_ptz_address.setVisibility(View.GONE);
            ll_ptz_layout.setVisibility(View.GONE);
        } else {
            ll_ptz_self_test.setVisibility(View.VISIBLE);
            ll_ptz_address.setVisibility(View.VISIBLE);
            ll_ptz_layout.setVisibility(View.VISIBLE);
        }
    }

}
