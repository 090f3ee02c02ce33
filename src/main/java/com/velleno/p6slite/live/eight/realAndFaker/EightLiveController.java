/*
 * Builds the paged row of live-view function buttons from the device capabilities and keeps the
 * page indicator dots in step with it. initData creates the adapter, gives it the function list
 * and then calls initCap. initFuncList then adds each button the capabilities allow through
 * addFunc, which re-sorts the list, hands it to the adapter and rebuilds the dots. Button taps
 * reach the adapter's listener and are forwarded to the OnItemClickListener set by the owner. Some
 * buttons also create a helper controller for that function.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.controller.LiveDualLight;
import com.velleno.p6slite.live.controller.LiveIntelligentTrack;
import com.velleno.p6slite.live.controller.LiveMirror;
import com.velleno.p6slite.live.controller.LiveNightLed;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarm;
import com.velleno.p6slite.live.controller.LiveTrack;
import com.velleno.p6slite.live.controller.LiveVideoQuality;
import com.velleno.p6slite.live.dual.controller.DualLiveFunc;
import com.velleno.p6slite.live.four.FourLivePagerAdapter;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Collections;

@Deprecated
public class EightLiveController extends DualLiveFunc {

    protected ViewPager viewPager;
    protected FourLivePagerAdapter adapter;
    protected LinearLayout points;
    private OnItemClickListener onItemClickListener;
    /**
     * Highlights the dot of the selected page; index holds the previously highlighted page so that
     * its dot can be cleared.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        private int index = 0;

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Dots only exist when there are more than six functions, the same check initPoints
            // uses, so nothing is touched otherwise.
            if (mFuncList.size() > 6) {
                points.getChildAt(index).setSelected(false);
                points.getChildAt(i).setSelected(true);
                index = i;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public EightLiveController(View rootView) {
        super(rootView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_dual_live_control);
        points = (LinearLayout) findViewById(R.id.ll_dual_live_page_points);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initData() {
        // The adapter must exist before initCap runs, since addFunc and initVideoQuality both call
        // into it.
        adapter = getNewAdapter();
        adapter.setList(mFuncList);
        viewPager.setAdapter(adapter);
        initCap();
        // The lambda reads onItemClickListener at tap time, so the listener can be set before or
        // after initData; without one, taps are ignored here.
        adapter.setListener((tag, view) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(tag, view);
            }
        });
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null cap adds no buttons at all.
        if (cap != null) {
            mCap = cap;
            // The video quality button is added before initVideoQuality builds its popup from
            // adapter.getViewAdapter(0).
            showVideoQuality(); // show video quality button
            initVideoQuality(); // show video quality popup
            showPtz(); // show ptz button
            showPlayback(); // show playback button
            // The settings button only appears when the device reports preview version 1.
            if (mDeviceInfo.PreviewVersion == 1) {
                showSet(); // show more set button
            }
            // One-key alarm is offered only when its capability is on and AIOTConfigV1 is off; its
            // helper controller is created along with the button.
            if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
                showOneKeyAlarm();
                mOneKeyAlarm = new LiveOnKeyAlarm(mRootView, this);
                mOneKeyAlarm.init();
            }

            getAiCap();

            if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
                showVideoMirror();
                mLiveMirror = new LiveMirror(mRootView, this);
                mLiveMirror.init();
            }

            // The dual-light answer arrives through a callback, so this button may be added after
            // the others; it is skipped only when both flags are false.
            new DualLightHelper(mDid, mCmdManager, mCmdHandler).isDualLight((dualSupport, dualLight) -> {
                if (!dualSupport && !dualLight) return;

                showDualLight();
                mLiveDualLight = new LiveDualLight(mRootView, mAdapter, dualLight);
                mLiveDualLight.init();
            });

            if (cap.NightLed) {
                showNightLed();
                mLiveNightLed = new LiveNightLed(mRootView, this);
                mLiveNightLed.init();
            }
        }
    }

    @Override
    protected void initPeopleTrack() {
        // A cached PTZ capability with APPUIVersion 2 suppresses the people-track button here.
        PTZDevCap ptzDevCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) return;

        // The AI capability is checked first, so a device supporting both gets
        // LiveIntelligentTrack rather than LiveTrack; with neither, no button is added.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
            showPeopleTrack();
            mLiveTrack = new LiveIntelligentTrack(mRootView, this);
            mLiveTrack.init();
        } else if (DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
            mLiveTrack = new LiveTrack(mRootView, this);
            mLiveTrack.init();
        }
    }

    /**
     * This is a protected factory, so subclasses can supply a different FourLivePagerAdapter.
     */
    protected FourLivePagerAdapter getNewAdapter() {
        return new FourLivePagerAdapter(mContext);
    }

    @Override
    public void clickItem(String tag, ImageView imageView) {
        super.clickItem(tag, imageView);
    }

    @Override
    public void addFunc(LiveFuncInfo func) {
        // Each call re-sorts the whole list by LiveFuncInfo's natural ordering and resends it, so
        // the shown order does not depend on the order of the add calls.
        mFuncList.add(func);
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    private void initPoints() {
        // The dots are rebuilt from scratch on every call, so their count follows the current list
        // size.
        points.removeAllViews();
        if (mFuncList.size() > 6) {
            points.setVisibility(View.VISIBLE);
            // For example, seven functions give 7 / 6 = 1, and the loop runs for i = 0 and 1,
            // adding two dots.
            int size = mFuncList.size() / 6;
            for (int i = 0; i <= size; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.selector_circle_point);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) BannerUtils.dp2px(8), (int) BannerUtils.dp2px(8));
                // The 8dp dot size is converted to pixels, while the margin of 3 is passed as raw
                // pixels.
                layoutParams.setMargins(3, 3, 3, 3);
                imageView.setLayoutParams(layoutParams);
                points.addView(imageView);
                // The first dot starts selected, which matches the page listener's initial index
                // of 0.
                if (i == 0) {
                    imageView.setSelected(true);
                }
            }
        } else {
            points.setVisibility(View.GONE);
        }
    }

    @Override
    public void setItemSel(String tag, boolean isSelected) {
        adapter.setItemSel(tag, isSelected);
    }

    @Override
    protected void initVideoQuality() {
        mLiveVideoQuality = new LiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo playback = new LiveFuncInfo();
        playback.imgId = R.mipmap.dual_live_playback;
        playback.nameId = R.string.playback;
        // The tag depends on whether cloud playback can be shown for this device; the click
        // handler tells cloud playback from SD card playback by this tag.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            playback.tag = "tag_cloud_playback";
        } else {
            playback.tag = "tag_sdcard_playback";
        }
        // The order values set in this class are 1 video quality, 3 PTZ, 5 mirror, 6 people track,
        // 8 night LED, 9 playback, 10 dual light, 11 one-key alarm and 13 settings.
        playback.order = 9;
        addFunc(playback);
    }

    public void showSet() {
        LiveFuncInfo set = new LiveFuncInfo();
        set.imgId = R.mipmap.four_live_set;
        set.nameId = R.string.action_settings;
        set.tag = "tag_set";
        set.order = 13;
        addFunc(set);
    }

    protected void showPtz() {
        LiveFuncInfo ptz = new LiveFuncInfo();
        ptz.imgId = R.mipmap.dual_live_ptz;
        ptz.nameId = R.string.PTZ;
        ptz.tag = "tag_ptz";
        ptz.order = 3;
        addFunc(ptz);
    }

    @Override
    public void showOneKeyAlarm() {
        LiveFuncInfo oneKeyAlarm = new LiveFuncInfo();
        oneKeyAlarm.imgId = R.drawable.dual_live_one_key_alarm_selector_48;
        oneKeyAlarm.nameId = R.string.one_key_alarm;
        oneKeyAlarm.tag = "tag_one_key_alarm";
        oneKeyAlarm.order = 11;
        addFunc(oneKeyAlarm);
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo resolution = new LiveFuncInfo();
        resolution.imgId = R.drawable.ic_live_quarlity_high;
        resolution.nameId = R.string.dev_stream_quality;
        resolution.tag = "tag_video_quality";
        resolution.order = 1;
        addFunc(resolution);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo mirror = new LiveFuncInfo();
        mirror.imgId = R.drawable.live_video_mirror_selector_48;
        mirror.nameId = R.string.link_activity_mirror_flip_title;
        mirror.tag = "tag_video_mirror";
        mirror.order = 5;
        addFunc(mirror);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo peopleTrack = new LiveFuncInfo();
        peopleTrack.imgId = R.drawable.live_people_track_selector_48;
        peopleTrack.nameId = R.string.dev_people_track;
        peopleTrack.tag = "tag_people_track";
        peopleTrack.order = 6;
        addFunc(peopleTrack);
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
        LiveFuncInfo nightLed = new LiveFuncInfo();
        nightLed.imgId = R.drawable.selector_live_night_led_aiot_48;
        nightLed.nameId = R.string.night_led;
        nightLed.tag = "tag_night_led";
        nightLed.order = 8;
        addFunc(nightLed);
    }

    public void resetPtzSize() {
    }

    /**
     * Receives the tag of the tapped button and its view, forwarded from the adapter listener set
     * in initData.
     */
    public interface OnItemClickListener {
        void onItemClick(String tag, View view);
    }
}
