/*
 * Builds the paged function bar for a three-view live screen. Each capability check in
 * initFuncList adds a LiveFuncInfo item through addFunc, which drops duplicate tags, re-sorts the
 * list, pushes it into the DualLivePagerAdapter and rebuilds the page-dot indicator. The helper
 * objects created next to the items also receive mThreeFunc, so they can copy their selected state
 * onto a second function bar through setItemSel. Item clicks from the adapter go to the
 * OnItemClickListener set from outside. initView must run before initData, and initData before any
 * addFunc call, because addFunc uses both the adapter and the dot container.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.adapter.DualLivePagerAdapter;
import com.velleno.p6slite.live.controller.LiveDualLight;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.dual.controller.DualLiveFunc;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Collections;

public class FakerTriocularLiveController extends DualLiveFunc {

    /**
     * Second function bar that the helpers created here update through setItemSel; it must be set
     * before initFuncList runs, otherwise the helpers receive null and skip that update.
     */
    protected LiveFunc mThreeFunc;
    protected ViewPager viewPager;
    protected DualLivePagerAdapter adapter;
    /**
     * Holds one dot per page; initPoints rebuilds it and the page listener toggles it.
     */
    protected LinearLayout points;


    public FakerTriocularLiveController(View rootView) {
        super(rootView);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setThreeFunc(LiveFunc threeFunc) {
        mThreeFunc = threeFunc;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_dual_live_control);
        points = (LinearLayout) findViewById(R.id.ll_dual_live_page_points);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Page whose dot is currently selected, kept so the previous dot can be cleared on the
        // next selection.
        private int index = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dots exist only when there are more than six items, because initPoints adds none
            // otherwise, so this guard keeps getChildAt from being used on an empty container.
            if (mFuncList.size()>6){
                points.getChildAt(index).setSelected(false);
                points.getChildAt(position).setSelected(true);
                index = position;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void initData() {
        // getNewAdapter is the hook a subclass can override to supply another adapter; the current
        // list is set before the adapter is attached, so the pager starts with whatever items
        // already exist.
        adapter = getNewAdapter();
        adapter.setList(mFuncList);
        viewPager.setAdapter(adapter);
        initCap();
        // Adapter clicks are forwarded only when a listener was set; with no listener they are
        // dropped.
        adapter.setListener((tag, view) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(tag, view);
            }
        });
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability leaves the list untouched and keeps the previous mCap.
        if (cap == null) {
            return;
        }
        mCap = cap;
        // The quality item is added before initVideoQuality, which binds its helper to
        // adapter.getViewAdapter(0), the first page.
        showVideoQuality();
        initVideoQuality();

        showPtz();

        showPlayback();
        // The settings item is added only when PreviewVersion is 1.
        if (mDeviceInfo.PreviewVersion == 1) {
            showSet();
        }


        // One-key alarm needs the trigger capability and is left out when AIOTConfigV1 is set.
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showOneKeyAlarm();
            mOneKeyAlarm = new FakerTriocularLiveOnKeyAlarm(mRootView, this, mThreeFunc);
            mOneKeyAlarm.init();
        }

        getAiCap();

        // Mirror is offered when the device reports FlipSwitch, or when isShakingHead is set even
        // without FlipSwitch.
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            mLiveMirror = new FakerTriocularLiveMirror(mRootView, this, mThreeFunc);
            mLiveMirror.init();
        }

        DualLightHelper dualLightHelper =  new DualLightHelper(mDid, mCmdManager, mCmdHandler);
        // The dual-light answer arrives through a callback, so this item may be added after the
        // night LED item; the sort in addFunc still places it by the list's ordering.
        dualLightHelper.isDualLight((isDualLight, isSpecial) -> {
            if (isDualLight||isSpecial) {
                showDualLight();
                // This helper gets mAdapter and the isSpecial flag instead of this and mThreeFunc
                // like the others.
                mLiveDualLight = new LiveDualLight(mRootView, mAdapter, isSpecial);
                mLiveDualLight.init();
            }
        });

        if (cap.NightLed) {
            showNightLed();
            mLiveNightLed = new FakerTriocularLiveNightLed(mRootView, this, mThreeFunc);
            mLiveNightLed.init();
        }

    }

    protected DualLivePagerAdapter getNewAdapter() {
        return new DualLivePagerAdapter(mContext);
    }

    @Override
    protected void initPeopleTrack() {
        PTZDevCap ptzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        // When the cached PTZ capability reports APPUIVersion 2, no tracking item is added; a
        // missing cache entry falls through to the checks below.
        if (ptzCap != null && ptzCap.APPUIVersion == 2) {
            return;
        }
        // AI tracking support is checked first and returns, so a device reporting both
        // capabilities gets only the intelligent-track helper and one tracking item.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
            showPeopleTrack();
            mLiveTrack = new FakerTriocularLiveIntelligentTrack(mRootView, this, mThreeFunc);
            mLiveTrack.init();
            return;
        }
        if (DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
            mLiveTrack = new FakerTriocularLiveTrack(mRootView, this, mThreeFunc);
            mLiveTrack.init();

        }
    }

    @Override
    public void clickItem(String tag, ImageView iv_big) {
        super.clickItem(tag, iv_big);
    }

    @Override
    public void addFunc(LiveFuncInfo func) {
        //判断tag是否已经存在
        if (mFuncList != null && !mFuncList.isEmpty()) {
            // Tags identify items: a repeated show call with an existing tag returns here without
            // touching the list, adapter or dots.
            for (LiveFuncInfo info : mFuncList) {
                if (func != null && func.tag != null && func.tag.equals(info.tag)) {
                    return;
                }
            }
        }

        mFuncList.add(func);
        // Items are kept in LiveFuncInfo's natural ordering, so placement follows that ordering
        // rather than the order of the show calls.
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();

    }

    /**
     * Rebuilds the indicator from scratch, so repeated addFunc calls never stack extra dots.
     */
    private void initPoints(){
        points.removeAllViews();
        if (mFuncList.size() > 6){//多于6个时显示指示器
            points.setVisibility(View.VISIBLE);
            // The inclusive loop below adds size / 6 plus one dots: with 7 items, 7 / 6 = 1, so
            // dots for i = 0 and 1 are added, two dots.
            int pointCount = mFuncList.size()/6;

            for (int i=0;i<=pointCount;i++){
                ImageView image = new ImageView(mContext);
                image.setImageResource(R.drawable.selector_circle_point);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)BannerUtils.dp2px(8),(int)BannerUtils.dp2px(8));
                // The margins are raw pixels, while the dot size is converted from dp.
                params.setMargins(3,3,3,3);
                image.setLayoutParams(params);
                points.addView(image);
                // The first dot starts selected, matching the pager's first page.
                if (i==0){
                    image.setSelected(true);
                }
            }
        }else {
            points.setVisibility(View.GONE);
        }
    }

    @Override
    public void setItemSel(String tag, boolean isSel) {
        adapter.setItemSel(tag, isSel);
    }

    @Override
    protected void initVideoQuality() {
        // Binds the quality helper to the view adapter of page 0, where showVideoQuality's item is
        // expected.
        mLiveVideoQuality = new FakerLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.mipmap.dual_live_playback;
        func.nameId = R.string.playback;
        // Cloud-playback devices get a different tag, so the click handler can tell the two
        // playback sources apart by tag alone.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {//是否是云回放设备
            func.tag = "tag_cloud_playback";
        } else {
            func.tag = "tag_sdcard_playback";
        }
        func.order = 9;
        addFunc(func);
    }

    public void showSet() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.mipmap.four_live_set;
        func.nameId = R.string.action_settings;
        func.tag = "tag_set";
        func.order = 13;
        addFunc(func);

    }

    protected void showPtz() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.mipmap.dual_live_ptz;
        func.nameId = R.string.PTZ;
        func.tag = "tag_ptz";
        func.order = 3;
        addFunc(func);
    }

    @Override
    public void showOneKeyAlarm() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.drawable.dual_live_one_key_alarm_selector_48;
        func.nameId = R.string.one_key_alarm;
        func.tag = "tag_one_key_alarm";
        func.order = 11;
        addFunc(func);
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.drawable.ic_live_quarlity_high;
        func.nameId = R.string.dev_stream_quality;
        func.tag = "tag_video_quality";
        func.order = 1;
        // Only this item sets viewType, to 1; the other items keep the default.
        func.viewType = 1;
        addFunc(func);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.drawable.live_video_mirror_selector_48;
        func.nameId = R.string.link_activity_mirror_flip_title;
        func.tag = "tag_video_mirror";
        func.order = 5;
        addFunc(func);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.drawable.live_people_track_selector_48;
        func.nameId = R.string.dev_people_track;
        func.tag = "tag_people_track";
        func.order = 6;
        addFunc(func);
    }

    @Override
    public void showDualLight() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.mipmap.ic_live_ircut_unsel_48;
        func.nameId = R.string.dual_light;
        func.tag = "tag_dual_light";
        func.order = 10;
        addFunc(func);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo func = new LiveFuncInfo();
        func.imgId = R.drawable.selector_live_night_led_aiot_48;
        func.nameId = R.string.night_led;
        func.tag = "tag_night_led";
        func.order = 8;
        addFunc(func);
    }

    public void resetPtzSize() {

    }

    /**
     * Receives the tag of the clicked item and the clicked view.
     */
    public interface OnItemClickListener {
        void onItemClick(String tag, View view);
    }
}
