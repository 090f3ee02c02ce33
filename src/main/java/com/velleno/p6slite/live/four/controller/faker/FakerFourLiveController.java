/*
 * Builds the paged grid of function buttons for a four-view live screen. Each show method builds a
 * LiveFuncInfo with icon, label, tag and order. addFunc adds it, re-sorts the list, hands it to
 * FourLivePagerAdapter and rebuilds the page dots. initFuncList and initPeopleTrack decide from
 * device capabilities which buttons appear, and create the matching feature controllers with
 * whatever mThreeFunc holds at that moment. Page changes move the selected dot, and adapter clicks
 * are passed on to the registered OnItemClickListener.
 */
package com.velleno.p6slite.live.four.controller.faker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.controller.LiveDualLight;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.dual.controller.DualLiveFunc;
import com.velleno.p6slite.live.four.FourLivePagerAdapter;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveIntelligentTrack;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveMirror;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveNightLed;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveOnKeyAlarm;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveTrack;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Collections;

public class FakerFourLiveController extends DualLiveFunc {

    /**
     * Created in initView from the layout; the page listener is attached there as well.
     */
    protected ViewPager viewPager;
    protected LinearLayout points;
    /**
     * Created in initData; addFunc and setItemSel use it, so they need initData to have run first.
     */
    protected FourLivePagerAdapter adapter;
    /**
     * Optional: adapter clicks are dropped while this is null.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Passed into every feature controller created here, so it must be set before initFuncList
     * runs.
     */
    protected LiveFunc mThreeFunc;


    public FakerFourLiveController(View rootView) {
        super(rootView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setThreeFunc(LiveFunc mThreeFunc) {
        this.mThreeFunc = mThreeFunc;
    }

    public void resetPtzSize() {
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_dual_live_control);
        points = (LinearLayout) findViewById(R.id.ll_dual_live_page_points);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initData() {
        // The adapter starts with the current list, and its click events go only to the external
        // listener.
        adapter = getNewAdapter();
        adapter.setList(mFuncList);
        viewPager.setAdapter(adapter);
        initCap();
        adapter.setListener((tag, imageView) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(tag, imageView);
            }
        });
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability set leaves both the button list and mCap unchanged.
        if (cap == null) {
            return;
        }
        this.mCap = cap;
        showVideoQuality();    //清晰度
        initVideoQuality();
        showPtz();    //云台
        showPlayback();        //回看
        // The settings button is added only for PreviewVersion 1.
        if (mDeviceInfo.PreviewVersion == 1) {
            showSet();        //设置
        }
        // One-key alarm needs the trigger capability and must not be an AIOT V1 device.
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showOneKeyAlarm();  //一键告警
            mOneKeyAlarm = new FakerTriocularLiveOnKeyAlarm(mRootView, this, mThreeFunc);
            mOneKeyAlarm.init();
        }
        // 获取智能能力集
        getAiCap();
        // Mirror appears for devices with a flip switch or a shaking head.
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            mLiveMirror = new FakerTriocularLiveMirror(mRootView, this, mThreeFunc);
            mLiveMirror.init();
        }
        // Dual light is decided asynchronously, so its button is added from the callback after the
        // others. It is shown when either flag is true.
        new DualLightHelper(mDid, mCmdManager, mCmdHandler).isDualLight((isDualLight, isDisplay) -> {
            if (!isDualLight && !isDisplay) {
                return;
            }
            showDualLight();
            mLiveDualLight = new LiveDualLight(mRootView, mAdapter, isDisplay);
            mLiveDualLight.init();
        });
        if (cap.NightLed) {
            showNightLed();
            mLiveNightLed = new FakerTriocularLiveNightLed(mRootView, this, mThreeFunc);
            mLiveNightLed.init();
        }
    }

    @Override
    protected void initPeopleTrack() {
        //走动跟踪
        PTZDevCap ptzCapFromCache = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        // Tracking is offered only when no PTZ capability is cached or its APPUIVersion is not 2.
        // AI capability is checked before device capability, so at most one track controller is
        // made.
        if (ptzCapFromCache == null || ptzCapFromCache.APPUIVersion != 2) {
            if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
                showPeopleTrack();
                mLiveTrack = new FakerTriocularLiveIntelligentTrack(mRootView, this, mThreeFunc);
                mLiveTrack.init();
            } else if (DeviceUtils.isDevCapSupportTrack(mCap)) {
                showPeopleTrack();
                mLiveTrack = new FakerTriocularLiveTrack(mRootView, this, mThreeFunc);
                mLiveTrack.init();
            }
        }
    }

    protected FourLivePagerAdapter getNewAdapter() {
        return new FourLivePagerAdapter(mContext);
    }

    @Override
    public void clickItem(String stuff, ImageView view) {
        super.clickItem(stuff, view);
    }

    @Override
    public void addFunc(LiveFuncInfo functionState) {
        // Each addition re-sorts by LiveFuncInfo's natural ordering, pushes the whole list to the
        // adapter again and rebuilds the dots.
        mFuncList.add(functionState);
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Remembers the selected dot so it can be cleared when the page changes.
        private int index = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Dots exist only above six functions, matching the check in initPoints.
            if (mFuncList.size() > 6) {
                points.getChildAt(index).setSelected(false);
                points.getChildAt(position).setSelected(true);
                index = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    protected void initPoints() {
        points.removeAllViews();

        if (mFuncList.size() > 6) {
            points.setVisibility(View.VISIBLE);
            // One dot more than size / 6 is made: 7 functions give 2 dots and 13 give 3. The first
            // dot starts selected.
            int pages = mFuncList.size() / 6;
            for (int i = 0; i <= pages; i++) {
                ImageView view = new ImageView(mContext);
                view.setImageResource(R.drawable.selector_circle_point);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) BannerUtils.dp2px(8), (int) BannerUtils.dp2px(8));
                // Each dot is 8 dp square; the margins are raw pixels.
                params.setMargins(3, 3, 3, 3);
                view.setLayoutParams(params);
                points.addView(view);
                if (i == 0)
                    view.setSelected(true);
            }
        } else {
            points.setVisibility(View.GONE);
        }
    }

    @Override
    public void setItemSel(String stuff, boolean isSel) {
        adapter.setItemSel(stuff, isSel);
    }

    @Override
    protected void initVideoQuality() {
        // The quality controller is bound to the adapter's first page view.
        mLiveVideoQuality = new FakerFourLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    public interface OnItemClickListener {
        void onItemClick(String stuff, View view);
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.mipmap.dual_live_playback;
        state.nameId = R.string.playback;
        // The tag decides what a click opens: cloud playback when FList enables it for this
        // device, SD-card playback otherwise.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            state.tag = "tag_cloud_playback";
        } else {
            state.tag = "tag_sdcard_playback";
        }
        // Orders used here are: quality 1, PTZ 3, mirror 5, track 6, night LED 8, playback 9, dual
        // light 10, alarm 11, settings 13.
        state.order = 9;
        addFunc(state);
    }

    public void showSet() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.mipmap.four_live_set;
        state.nameId = R.string.action_settings;
        state.tag = "tag_set";
        state.order = 13;
        addFunc(state);
    }

    protected void showPtz() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.mipmap.dual_live_ptz;
        state.nameId = R.string.PTZ;
        state.tag = "tag_ptz";
        state.order = 3;
        addFunc(state);
    }

    @Override
    public void showOneKeyAlarm() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.drawable.dual_live_one_key_alarm_selector_48;
        state.nameId = R.string.one_key_alarm;
        state.tag = "tag_one_key_alarm";
        state.order = 11;
        addFunc(state);
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.drawable.ic_live_quarlity_high;
        state.nameId = R.string.dev_stream_quality;
        state.tag = "tag_video_quality";
        state.order = 1;
        // Quality is the only button here with viewType 1; every other button keeps LiveFuncInfo's
        // default.
        state.viewType = 1;
        addFunc(state);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.drawable.live_video_mirror_selector_48;
        state.nameId = R.string.link_activity_mirror_flip_title;
        state.tag = "tag_video_mirror";
        state.order = 5;
        addFunc(state);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.drawable.live_people_track_selector_48;
        state.nameId = R.string.dev_people_track;
        state.tag = "tag_people_track";
        state.order = 6;
        addFunc(state);
    }

    @Override
    public void showDualLight() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.mipmap.ic_live_ircut_unsel_48;
        state.nameId = R.string.dual_light;
        state.tag = "tag_dual_light";
        state.order = 10;
        addFunc(state);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo state = new LiveFuncInfo();
        state.imgId = R.drawable.selector_live_night_led_aiot_48;
        state.nameId = R.string.night_led;
        state.tag = "tag_night_led";
        state.order = 8;
        addFunc(state);
    }
}
