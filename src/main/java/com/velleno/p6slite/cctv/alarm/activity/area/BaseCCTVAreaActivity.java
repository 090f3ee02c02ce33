/*
 * Base screen for drawing one detection area over a live camera picture. setUpListeners reads the
 * device id and the 1-based channel from the intent and lets the subclass load its data. It then
 * sizes the video box to 16:9, starts playback on the Monitor, and places the subclass's area view
 * or views inside the box before the subclass sets up the area. The clear and save buttons forward
 * to subclass methods, and both back paths call setBackResult first so a subclass can hand a
 * result to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public abstract class BaseCCTVAreaActivity extends BaseActivity {

    protected ViewGroup rlArea;
    protected TextView tvTips;
    protected FrameLayout flLayout;
    protected View lineTips;
    protected Monitor mMonitor;

    protected String mDid;
    protected int mChannel;
    protected DEV_CAP mCap;
    protected DeviceInfo mDeviceInfo;
    protected AlarmOverlayInfo mAlarmOverlayInfo; //区域绘制信息
    /**
     * When true, setUpListeners adds every view from getAreaViewList instead of the single view
     * from getAreaView.
     */
    protected boolean isShowMultipleArea = false;

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_detection_area_cctv;
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.detect_area_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpView() {
        initTitle();
        rlArea = findViewById(R.id.layout_monitor_area_aiot);
        mMonitor = findViewById(R.id.monitor_area_aiot);
        tvTips = findViewById(R.id.tv_tips);
        flLayout = findViewById(R.id.fl_layout);
        lineTips = findViewById(R.id.line_tips);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        // Channel is 1-based and defaults to 1 when the extra is missing; closeVideo converts it
        // to a 0-based index.
        mChannel = getIntent().getIntExtra("channel", 1);
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // initData runs before any area view exists, so subclasses can read intent data here but
        // not views built in getAreaView; initArea runs after those views are added.
        initData();
        initAreaSize();
        initMonitor();
        if (isShowMultipleArea) {
            List<View> list = getAreaViewList();
            if (list != null && !list.isEmpty()) {
                for (View v : list) {
                    rlArea.addView(v);
                }
            }
        } else {
            addAreaView();
        }
        // Moved to the top of its parent's drawing order after the area views go in, so it is not
        // left beneath them.
        findViewById(R.id.dialog_move_view).bringToFront();
        initArea();
        initAreaBtn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the xt5liveJump extra the stream closes as soon as the screen is paused; without it
        // onDestroy closes it instead, so only one of these two callbacks ever closes it.
        if (getIntent().getBooleanExtra("xt5liveJump", false)) {
            closeVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!getIntent().getBooleanExtra("xt5liveJump", false)) {
            closeVideo();
        }
    }

    private void closeVideo() {
        // Converts the 1-based channel to the 0-based index the device manager takes, clamping at
        // 0: channel 1 gives 0, and 0 or a negative value also gives 0.
        int channel = mChannel - 1;
        if (channel < 0) channel = 0;
        DevicesManage.getInstance().unregAVListener(mDid, channel, mMonitor);
        DevicesManage.getInstance().closeVideoStream(mDid, channel + "");
        mMonitor.m_height = 0;
        mMonitor.m_width = 0;
        mMonitor.m_yuvDatas = null;
    }


    private void initAreaSize() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rlArea.getLayoutParams();
        // Height is 9/16 of the screen width with integer division; for example, a 1080-pixel-wide
        // screen gives 1080*9/16 = 607.
        params.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        rlArea.setLayoutParams(params);
    }

    private void initMonitor() {
        mMonitor.setDID(mDid);
        DeviceUtils.startPlay(mMonitor, mChannel);
    }

    private void addAreaView() {
        View view = getAreaView();
        rlArea.addView(view);
    }

    private void initAreaBtn() {
        findViewById(R.id.btn_clear_area).setOnClickListener(v -> clearArea());
        findViewById(R.id.btn_save_area).setOnClickListener(v -> saveArea());
    }

    protected abstract void initData();

    protected abstract void initArea();

    protected abstract View getAreaView();

    /**
     * Only read when isShowMultipleArea is true; a null or empty list means no area view is added
     * at all.
     */
    protected List<View> getAreaViewList() {
        return null;
    }

    protected abstract void clearArea();

    protected abstract void saveArea();

    /**
     * Runs before leaving by either the title back button or the system back key; it does nothing
     * by default.
     */
    protected void setBackResult() {

    }

    protected void toastTimeout() {
        dismissCommonDialog();
        showToast(R.string.request_timeout);
    }

    @Override
    protected void clickLeft() {
        setBackResult();
        super.clickLeft();
    }

    @Override
    public void onBackPressed() {
        setBackResult();
        super.onBackPressed();
    }


}
