/*
 * Grid version of the area screen, showing several camera pictures at once, each with its own area
 * view. setUpView collects container and Monitor pairs by resource name, and setUpListeners builds
 * one channel per Monitor and then asks for the device capability asynchronously. Only when that
 * answer arrives, success or failure, does finishInitContent start playback, attach the area views
 * and hand over to the subclass. A nesting counter keeps a single loading dialog up across
 * overlapping requests, and saves and timeouts reset that counter.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP_AboutChannel;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCCTVGridAreaActivity extends BaseActivity {

    protected List<ViewGroup> rlAreaList = new ArrayList<>();
    protected TextView tvTips;
    protected FrameLayout flLayout;
    protected View lineTips;
    protected List<Monitor> mMonitorList = new ArrayList<>();
    protected List<Integer> mChannelList = new ArrayList<>();

    protected String mDid;
    protected int mChannel;
    protected DEV_CAP mCap;
    protected DeviceInfo mDeviceInfo;
    protected AlarmOverlayInfo mAlarmOverlayInfo;
    /**
     * Guards finishInitContent so the content is built once, even if the capability callback fires
     * more than once.
     */
    private boolean mHasInitContent;
    /**
     * Number of outstanding beginLoading calls; the dialog stays up while this is above zero.
     */
    private int mLoadingCount;

    /**
     * Shows the dialog only on the step from 0 to 1. For example, beginLoading twice then
     * endLoading once leaves the count at 1 with the dialog showing; a second endLoading brings it
     * to 0 and dismisses it.
     */
    protected void beginLoading() {
        if (mLoadingCount == 0) {
            showCommonDialog();
        }
        mLoadingCount++;
    }

    protected void endLoading() {
        // The count never goes below zero, so an extra endLoading just dismisses the dialog again.
        if (mLoadingCount > 0) {
            mLoadingCount--;
        }
        if (mLoadingCount == 0) {
            dismissCommonDialog();
        }
    }

    protected void resetLoading() {
        // Drops every pending request at once, so the next beginLoading shows the dialog again.
        mLoadingCount = 0;
        dismissCommonDialog();
    }

    @Override
    protected void saveSuccess() {
        // A save outcome ends all loading, however many requests were still counted.
        resetLoading();
        super.saveSuccess();
    }

    @Override
    protected void saveFailed() {
        resetLoading();
        super.saveFailed();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected abstract int getLayoutId();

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
        tvTips = findViewById(R.id.tv_tips);
        flLayout = findViewById(R.id.fl_layout);
        lineTips = findViewById(R.id.line_tips);
        int monitorCount = getMonitorCount();
        for (int i = 1; i <= monitorCount; i++) {
            String suffix = i == 1 ? "" : "_" + i;
            // Ids are found by name: the first Monitor uses the plain ids and later ones add _2,
            // _3 and so on, so a layout must follow this naming for getMonitorCount to take
            // effect.
            int layoutId = getResources().getIdentifier("layout_monitor_area_aiot" + suffix, "id", getPackageName());
            int monitorId = getResources().getIdentifier("monitor_area_aiot" + suffix, "id", getPackageName());
            ViewGroup rl = findViewById(layoutId);
            Monitor monitor = findViewById(monitorId);
            // A pair missing either view is skipped, so the lists can be shorter than
            // getMonitorCount; later loops use the smaller of the two list sizes.
            if (rl != null && monitor != null) {
                rlAreaList.add(rl);
                mMonitorList.add(monitor);
            }
        }
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // Must come after mChannel is read, because mChannel fills any channel slot the subclass
        // leaves empty.
        buildChannelList();
        // Content setup waits for the capability answer, so initData and initArea run only after
        // it returns.
        initByDeviceCap();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Monitors and channels are paired by index, and only as many pairs as the shorter list
        // holds are closed. Each 1-based channel becomes a 0-based index clamped at 0.
        int size = Math.min(mMonitorList.size(), mChannelList.size());
        for (int i = 0; i < size; i++) {
            Monitor monitor = mMonitorList.get(i);
            int channel = mChannelList.get(i) - 1;
            if (channel < 0) channel = 0;
            DevicesManage.getInstance().unregAVListener(mDid, channel, monitor);
            DevicesManage.getInstance().closeVideoStream(mDid, channel + "");
            monitor.m_height = 0;
            monitor.m_width = 0;
            monitor.m_yuvDatas = null;
        }
    }

    private void initMonitor() {
        int size = Math.min(mMonitorList.size(), mChannelList.size());
        for (int i = 0; i < size; i++) {
            Monitor monitor = mMonitorList.get(i);
            // The channel is passed 1-based here, as in the single-area screen; closeVideo
            // subtracts one.
            int channel = mChannelList.get(i);
            monitor.setDID(mDid);
            DeviceUtils.startPlay(monitor, channel);
        }
    }

    protected abstract int getMonitorCount();

    /**
     * Optional per-Monitor channels; null or empty means every Monitor shows the intent's channel.
     */
    protected List<Integer> getChannelList() {
        return null;
    }

    /**
     * Produces exactly getMonitorCount channels: subclass entries first, then padding with
     * mChannel, with extra entries cut off. With 3 monitors and channel 5, a custom list [2] gives
     * [2, 5, 5], and a custom list [1, 2, 3, 4] gives [1, 2, 3].
     */
    private void buildChannelList() {
        mChannelList.clear();
        List<Integer> customList = getChannelList();
        if (customList != null && !customList.isEmpty()) {
            mChannelList.addAll(customList);
        }
        int count = getMonitorCount();
        while (mChannelList.size() < count) {
            mChannelList.add(mChannel);
        }
        if (mChannelList.size() > count) {
            // Copying the sublist gives an independent list rather than a view backed by the old
            // one.
            mChannelList = new ArrayList<>(mChannelList.subList(0, count));
        }
    }

    private void addAreaView() {
        List<View> viewList = getAreaViewList();
        if (viewList == null || viewList.isEmpty()) {
            return;
        }
        // Views beyond the number of containers, and containers beyond the number of views, are
        // left unpaired.
        int size = Math.min(viewList.size(), rlAreaList.size());
        for (int i = 0; i < size; i++) {
            rlAreaList.get(i).addView(viewList.get(i));
        }
    }

    private void initByDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                finishInitContent();
            }

            @Override
            public void onFailed() {
                // On failure mCap is not set, so unless an earlier value exists,
                // isPolygonRegionSupported reports false; the screen is still built.
                finishInitContent();
            }
        });
    }

    private void finishInitContent() {
        if (mHasInitContent) {
            return;
        }
        mHasInitContent = true;
        // Playback starts and the area views are attached before initData and initArea, so
        // subclasses can use both the views and mCap there.
        initMonitor();
        addAreaView();
        initData();
        initArea();
        initAreaBtn();
    }

    /**
     * Looks up the 1-based channel in the capability channel list, so channel 3 reads entry 2.
     * Returns false for channel 0 or below, for any missing level of the capability tree, for an
     * empty list, or for a channel past the list's end.
     */
    protected boolean isPolygonRegionSupported(int channel) {
        if (channel <= 0 || mCap == null || mCap.DEV_CAP_AboutChannel == null
                || mCap.DEV_CAP_AboutChannel.functionListAboutChannel == null
                || mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList == null
                || mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList == null
                || mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.isEmpty()) {
            return false;
        }
        int index = channel - 1;
        if (index < 0 || index >= mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.size()) {
            return false;
        }
        DEV_CAP_AboutChannel.FunctionListAboutChannel.ChannelList.Channel chInfo =
                mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(index);
        return chInfo != null
                && chInfo.detectRegion != null
                && chInfo.detectRegion.polygonRegion != null
                && chInfo.detectRegion.polygonRegion.Support;
    }

    private void initAreaBtn() {
        findViewById(R.id.btn_clear_area).setOnClickListener(v -> clearArea());
        findViewById(R.id.btn_save_area).setOnClickListener(v -> saveArea());
    }

    protected abstract void initData();

    protected abstract void initArea();

    protected abstract List<View> getAreaViewList();

    protected abstract void clearArea();

    protected abstract void saveArea();

    protected void setBackResult() {

    }

    protected void toastTimeout() {
        // Unlike endLoading, this clears the whole count, so a timeout hides the dialog even with
        // several requests pending.
        resetLoading();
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
