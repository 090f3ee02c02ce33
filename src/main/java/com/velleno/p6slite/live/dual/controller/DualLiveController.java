/*
 * Builds the paged grid of function keys for the dual live screen. initData creates the adapter
 * first and then adds items one at a time. Each addFunc re-sorts mFuncList, pushes the whole list
 * to the adapter and rebuilds the page dots. Dots appear only when there are more than six items,
 * and the page listener moves the selected dot as the user swipes. Taps go through clickItem,
 * which runs the parent's handling and then checks PTZ access before notifying the PTZ listener.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.DualLivePagerAdapter;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.utils.AccessUtils;

import java.util.Collections;
import java.util.Random;

/**
 * 直播功能键
 */
public class DualLiveController extends DualLiveFunc {
    protected ViewPager viewPager;
    protected DualLivePagerAdapter adapter;
    protected LinearLayout points;
    /**
     * index remembers which dot is currently selected so it can be cleared on the next page
     * change; it starts at 0 to match the first dot that initPoints selects.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int index = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With six items or fewer, points has no children, so getChildAt would return null;
            // the same size test guards both places.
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

    public DualLiveController(View rootView) {
        super(rootView);
    }

    protected void initView() {
        viewPager = findViewById(R.id.vp_dual_live_control);
        points = findViewById(R.id.ll_dual_live_page_points);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The adapter must exist before any show call, because addFunc uses it directly.
     * initVideoQuality runs after showVideoQuality has added the quality item. The settings key is
     * added only when PreviewVersion is 1, and the click listener is attached last.
     */
    protected void initData() {
        adapter = getNewAdapter();
        adapter.setList(mFuncList);
        viewPager.setAdapter(adapter);
        showVideoQuality();
        initVideoQuality();
        showPtz();
        initCap();
        showPlayback();
        if (mDeviceInfo.PreviewVersion == 1) {
            showSet();
        }
        adapter.setListener(this::clickItem);
    }

    protected DualLivePagerAdapter getNewAdapter() {
        return new DualLivePagerAdapter(mContext);
    }

    /**
     * Adds the given number of playback items, each with a random order from 0 to 999; all share
     * one tag, so a value of 3 adds three items tagged "index3".
     */
    private void addTestFunc(int index) {
        for (int i = 0; i < index; i++) {
            LiveFuncInfo info = new LiveFuncInfo();
            info.imgId = R.mipmap.dual_live_playback;
            info.nameId = R.string.playback;
            info.tag = "index" + index;
            info.order = new Random().nextInt(1000);
            addFunc(info);
        }
    }

    @Override
    public void addFunc(LiveFuncInfo info) {
        mFuncList.add(info);
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    private void initPoints() {
        points.removeAllViews();
        if (mFuncList.size() > 6) {
            points.setVisibility(View.VISIBLE);
        } else {
            points.setVisibility(View.GONE);
            return;
        }

        // The loop runs through pageCount inclusive, giving size / 6 + 1 dots; for example, 7
        // items give 7 / 6 = 1, so two dots.
        int pageCount = mFuncList.size() / 6;

        for (int i = 0; i <= pageCount; i++) {
            ImageView pointView = new ImageView(mContext);
            pointView.setImageResource(R.drawable.selector_circle_point);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) BannerUtils.dp2px(8.0F), (int) BannerUtils.dp2px(8.0F));
            // The margins are raw pixels, while the dot size is converted from 8 dp.
            params.setMargins(3, 3, 3, 3);
            pointView.setLayoutParams(params);

            points.addView(pointView);
            if (i == 0) {
                pointView.setSelected(true);
            }
        }
    }

    @Override
    public void setItemSel(String tag, boolean isSel) {
        adapter.setItemSel(tag, isSel);
    }


    protected void initVideoQuality() {
        // Binds the quality controller to the adapter's view adapter at index 0, not to the
        // parent's mAdapter.
        mLiveVideoQuality = new DualLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    /**
     * Replaces the parent's version, so this screen gets a single playback key with order 9. Its
     * tag decides which screen DualLiveFunc.clickItem opens: cloud when FList allows it, SD card
     * otherwise.
     */
    public void showPlayback() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.dual_live_playback;
        info.nameId = R.string.playback;
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            info.tag = "tag_cloud_playback";
        } else {
            info.tag = "tag_sdcard_playback";
        }
        info.order = 9;
        addFunc(info);
    }

    public void showSet() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.four_live_set;
        info.nameId = R.string.action_settings;
        info.tag = "tag_set";
        info.order = 13;
        addFunc(info);
    }

    protected void showPtz() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.dual_live_ptz;
        info.nameId = R.string.PTZ;
        info.tag = "tag_ptz";
        info.order = 3;
        addFunc(info);
    }

    public void showOneKeyAlarm() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.dual_live_one_key_alarm_selector_48;
        info.nameId = R.string.one_key_alarm;
        info.tag = "tag_one_key_alarm";
        info.order = 11;
        addFunc(info);
    }

    /**
     * This is the only key given viewType 1; its order of 1 is the lowest in this class, ahead of
     * PTZ 3, mirror 5, people track 6, night LED 8, playback 9, dual light 10, one-key alarm 11
     * and settings 13.
     */
    public void showVideoQuality() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_live_quarlity_high;
        info.nameId = R.string.dev_stream_quality;
        info.tag = "tag_video_quality";
        info.order = 1;
        info.viewType = 1;
        addFunc(info);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.live_video_mirror_selector_48;
        info.nameId = R.string.link_activity_mirror_flip_title;
        info.tag = "tag_video_mirror";
        info.order = 5;
        addFunc(info);
    }

    public void showPeopleTrack() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.live_people_track_selector_48;
        info.nameId = R.string.dev_people_track;
        info.tag = "tag_people_track";
        info.order = 6;
        addFunc(info);
    }

    public void showDualLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.ic_live_ircut_unsel_48;
        info.nameId = R.string.dual_light;
        info.tag = "tag_dual_light";
        info.order = 10;
        addFunc(info);
    }

    public void showNightLed() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.selector_live_night_led_aiot_48;
        info.nameId = R.string.night_led;
        info.tag = "tag_night_led";
        info.order = 8;
        addFunc(info);
    }

    /**
     * The parent handles the playback tags first. For PTZ, a device without access gets a toast
     * and stops there; otherwise the tapped image goes to the listener, if one is set.
     */
    protected void clickItem(String tag, ImageView funcImage) {
        super.clickItem(tag, funcImage);
        switch (tag) {
            case "tag_ptz":
                if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (mListener != null) {
                    mListener.onClick(funcImage);
                }
                break;
        }
    }

    /**
     * Receives the PTZ key's image view when a PTZ tap passes the access check.
     */
    public interface OnClickPtzListener {
        void onClick(View view);
    }

    private OnClickPtzListener mListener;

    public void setOnClickPtzListener(OnClickPtzListener listener) {
        mListener = listener;
    }
}
