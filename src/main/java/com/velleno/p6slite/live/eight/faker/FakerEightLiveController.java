/*
 * Builds the paged function bar for the eight-view live screen. Each show method creates a
 * LiveFuncInfo with an icon, label, tag and order and passes it to addFunc. addFunc re-sorts the
 * list, hands it to the pager adapter and rebuilds the page dots. initFuncList decides from the
 * device capability which items and feature controllers to create. initView must run before
 * initData, and initData must create the adapter before any item is added, since addFunc and
 * initVideoQuality both use it. Item clicks from the adapter are forwarded to an optional
 * OnItemClickListener.
 */
package com.velleno.p6slite.live.eight.faker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.controller.LiveDualLight;
import com.velleno.p6slite.live.controller.LiveMirror;
import com.velleno.p6slite.live.controller.LiveNightLed;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarm;
import com.velleno.p6slite.live.controller.LiveTrack;
import com.velleno.p6slite.live.dual.controller.DualLiveFunc;
import com.velleno.p6slite.live.eight.realAndFaker.EightLiveIntelligentTrack;
import com.velleno.p6slite.live.four.FourLivePagerAdapter;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Collections;

public class FakerEightLiveController extends DualLiveFunc {
    protected ViewPager viewPager;
    protected LinearLayout points;
    protected FourLivePagerAdapter adapter;
    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnItemClickListener onItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FakerEightLiveController(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_dual_live_control);
        points = (LinearLayout) findViewById(R.id.ll_dual_live_page_points);
        // The listener only moves the selected page dot.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initData() {
        adapter = getNewAdapter();
        // The adapter starts from whatever mFuncList already holds; later items arrive through
        // addFunc.
        adapter.setList(mFuncList);
        viewPager.setAdapter(adapter);
        initCap();
        adapter.setListener((tag, view) -> {
            // The listener is read at click time, so setOnItemClickListener may be called before
            // or after initData.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(tag, view);
            }
        });
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability adds no items, leaving the bar with whatever mFuncList already held.
        if (cap == null)
            return;

        this.mCap = cap;
        // The quality item is added before its controller is created in initVideoQuality.
        showVideoQuality();
        initVideoQuality();
        showPtz();
        showPlayback();
        // The settings item is shown only for preview version 1.
        if (mDeviceInfo.PreviewVersion == 1) {
            showSet();
        }

        // One-key alarm appears only when the capability allows the trigger and AIOTConfigV1 is
        // off.
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showOneKeyAlarm();
            mOneKeyAlarm = new LiveOnKeyAlarm(mRootView, this);
            mOneKeyAlarm.init();
        }

        getAiCap();
        // Mirror is offered when the capability has FlipSwitch or the device has isShakingHead
        // set.
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            mLiveMirror = new LiveMirror(mRootView, this);
            mLiveMirror.init();
        }

        DualLightHelper dualLightHelper = new DualLightHelper(mDid, mCmdManager, mCmdHandler);
        // The dual-light check answers through a callback, so its item may arrive after the
        // night-LED item below; addFunc re-sorts the list whenever it arrives.
        dualLightHelper.isDualLight((hasLight, isSecondLight) -> {
            if (hasLight || isSecondLight) {
                showDualLight();
                mLiveDualLight = new LiveDualLight(mRootView, mAdapter, isSecondLight);
                mLiveDualLight.init();
            }
        });

        if (cap.NightLed) {
            showNightLed();
            mLiveNightLed = new LiveNightLed(mRootView, this);
            mLiveNightLed.init();
        }
    }


    @Override
    protected void initPeopleTrack() {
        PTZDevCap ptzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        // Devices whose cached PTZ capability has APPUIVersion 2 get no tracking item here.
        if (ptzCap != null && ptzCap.APPUIVersion == 2) {
            return;
        }

        // At most one tracking controller is created: the eight-view intelligent one when the AI
        // capability supports tracking, otherwise the plain one when the device capability does.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
            showPeopleTrack();
            mLiveTrack = new EightLiveIntelligentTrack(mRootView, this);
            mLiveTrack.init();
        } else if (DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
            mLiveTrack = new LiveTrack(mRootView, this);
            mLiveTrack.init();
        }
    }


    /**
     * Remembers the last selected page in index so its dot can be cleared when another page is
     * selected; onPageSelected is the only callback that does anything.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int index = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dots exist only above six items, as in initPoints, so the child lookups are skipped
            // otherwise.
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


    protected FourLivePagerAdapter getNewAdapter() {
        return new FourLivePagerAdapter(mContext);
    }

    @Override
    public void clickItem(String tag, ImageView imageView) {
        super.clickItem(tag, imageView);
    }

    @Override
    public void addFunc(LiveFuncInfo liveFuncInfo) {
        // Tags are not checked for duplicates, so calling the same show method twice adds its item
        // twice.
        this.mFuncList.add(liveFuncInfo);
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    private void initPoints() {
        // Dots are rebuilt from scratch on every addFunc.
        points.removeAllViews();
        if (mFuncList.size() > 6) {
            points.setVisibility(View.VISIBLE);
            // One dot per six items plus one: 7 items gives 7/6 = 1, and the loop runs for i = 0
            // and 1, making two dots.
            int size = mFuncList.size() / 6;
            for (int i = 0; i <= size; i++) {
                ImageView point = new ImageView(mContext);
                point.setImageResource(R.drawable.selector_circle_point);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) BannerUtils.dp2px(8f), (int) BannerUtils.dp2px(8f));
                // Margins are raw pixels while the dot size is converted from 8dp.
                params.setMargins(3, 3, 3, 3);
                point.setLayoutParams(params);
                points.addView(point);
                // The first dot of each rebuilt set is marked selected.
                if (i == 0) {
                    point.setSelected(true);
                }
            }
        } else {
            points.setVisibility(View.GONE);
        }
    }

    @Override
    public void setItemSel(String tag, boolean isSel) {
        adapter.setItemSel(tag, isSel);
    }

    @Override
    protected void initVideoQuality() {
        // Binds the quality controller to the item adapter of page 0 rather than to the whole
        // pager adapter.
        mLiveVideoQuality = new FakerEightLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    public void resetPtzSize() {

    }

    @Override
    public void showPlayback() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.mipmap.dual_live_playback;
        item.nameId = R.string.playback;
        // Only the tag differs: cloud playback when FList enables it for this device, SD-card
        // playback otherwise.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            item.tag = "tag_cloud_playback";
        } else {
            item.tag = "tag_sdcard_playback";
        }
        // Order values used in this bar: quality 1, PTZ 3, mirror 5, tracking 6, night LED 8,
        // playback 9, dual light 10, one-key alarm 11, settings 13.
        item.order = 9;
        addFunc(item);
    }

    public void showSet() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.mipmap.four_live_set;
        item.nameId = R.string.action_settings;
        item.tag = "tag_set";
        item.order = 13;
        addFunc(item);
    }

    protected void showPtz() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.mipmap.dual_live_ptz;
        item.nameId = R.string.PTZ;
        item.tag = "tag_ptz";
        item.order = 3;
        addFunc(item);
    }

    @Override
    public void showOneKeyAlarm() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.drawable.dual_live_one_key_alarm_selector_48;
        item.nameId = R.string.one_key_alarm;
        item.tag = "tag_one_key_alarm";
        item.order = 11;
        addFunc(item);
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.drawable.ic_live_quarlity_high;
        item.nameId = R.string.dev_stream_quality;
        item.tag = "tag_video_quality";
        item.order = 1;
        // viewType 1 is set only on the quality item; every other item keeps the field's default.
        item.viewType = 1;
        addFunc(item);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.live_video_mirror_selector_48;
        liveFuncInfo.nameId = R.string.link_activity_mirror_flip_title;
        liveFuncInfo.tag = "tag_video_mirror";
        liveFuncInfo.order = 5;
        addFunc(liveFuncInfo);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.live_people_track_selector_48;
        liveFuncInfo.nameId = R.string.dev_people_track;
        liveFuncInfo.tag = "tag_people_track";
        liveFuncInfo.order = 6;
        addFunc(liveFuncInfo);
    }

    @Override
    public void showDualLight() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.mipmap.ic_live_ircut_unsel_48;
        item.nameId = R.string.dual_light;
        item.tag = "tag_dual_light";
        item.order = 10;
        addFunc(item);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.drawable.selector_live_night_led_aiot_48;
        item.nameId = R.string.night_led;
        item.tag = "tag_night_led";
        item.order = 8;
        addFunc(item);
    }

    /**
     * Receives the tag and the view of a tapped function item.
     */
    public interface OnItemClickListener {
        void onItemClick(String tag, View view);
    }
}
