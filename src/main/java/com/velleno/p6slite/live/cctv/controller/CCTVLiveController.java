/*
 * Builds the paged grid of function buttons for the live view and reacts to taps on them. Each
 * show method builds a LiveFuncInfo and passes it to addFunc, which re-sorts the list by order,
 * pushes it to the adapter and redraws the page dots. initData creates the adapter before any
 * button is added, then adds the PTZ, capability-driven and playback buttons. Several buttons
 * depend on device capabilities fetched asynchronously, so they appear or disappear after their
 * callbacks return. PTZ taps go to an external listener, and 3D-position taps go to the
 * CCTVLivePosition3D instance once the PTZ capability enables it.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.adapter.CCTVLivePagerAdapter;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveMirror;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarm;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarmV2;
import com.velleno.p6slite.live.dual.controller.DualLiveVideoQuality;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;

import java.util.Collections;

public class CCTVLiveController extends LiveFunc {
    protected ViewPager viewPager;
    protected LinearLayout points;
    protected CCTVLivePagerAdapter adapter;
    /**
     * Stays null unless the PTZ capability callback enables 3D positioning, so every use checks it
     * for null first.
     */
    protected CCTVLivePosition3D position3D;
    private ImageView landPtz;

    public CCTVLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_dual_live_control);
        points = (LinearLayout) findViewById(R.id.ll_dual_live_page_points);
        // Registered here in initView so the page-dot listener is in place before initData fills
        // the pager.
        viewPager.addOnPageChangeListener(pageChangeListener);
        landPtz = (ImageView) findViewById(R.id.land_iv_ptz);
    }

    @Override
    protected void initData() {
        // The adapter must exist before showController(), because every addFunc call writes the
        // list into it.
        adapter = getNewAdapter();
        adapter.setList(mFuncList);
        viewPager.setAdapter(adapter);
        showController();
        adapter.setListener((tag, funcImage) -> clickItem(tag, funcImage));
    }

    protected void showController() {
        getPtzCap();
        initCap();
        showPlayback();
    }

    /**
     * 展示云台控制
     */
    public void getPtzCap() {
        // The PTZ button is added before the capability reply arrives and is removed in the
        // callback if the device lacks PTZ support or asks to hide it.
        showPtz();
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                if (null != ptzDevCap) {
                    // For example, Support=true with HidePTZ=true still removes the button,
                    // because either condition is enough.
                    if (!ptzDevCap.Support || ptzDevCap.HidePTZ) {
                        hidePtz();
                        // landPtz is only null if initView did not find that view in this layout.
                        if (null != landPtz) {
                            landPtz.setVisibility(View.GONE);
                        }
                    }
                    if (PtzHelper.isShowPosition3D(ptzDevCap)) {
                        // Built only when PtzHelper reports 3D positioning, and the 3D button is
                        // added after the instance exists so a tap finds it ready.
                        position3D = new CCTVLivePosition3D(mRootView, CCTVLiveController.this);
                        position3D.init();
                        showPosition3D();
                    }
                }
            }
        });
    }

    @Override
    protected void getAiCap() {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                mAiCap = aiCap;
                // initPeopleTrack runs on both success and failure, so the people-track setup
                // always happens. On failure mAiCap simply keeps whatever value it held before.
                initPeopleTrack();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                initPeopleTrack();
            }
        });
    }

    /**
     * 初始化CAP配置，展示能力
     *
     * @param cap CAP节点
     */
    @Override
    protected void initFuncList(DEV_CAP cap) {
        if (null != cap) {
            mCap = cap;
            // V1 alone is enough, while V2 counts only when AIOTConfigV1 is off. For example,
            // V1=false, V2=true, AIOTConfigV1=true shows no alarm button.
            if (cap.oneClickAlarmTrigger || (cap.oneClickAlarmTriggerV2 && !cap.AIOTConfigV1)) {
                showOneKeyAlarm();
                // When both flags are set, the V2 controller wins. For example, V1=true and
                // V2=true builds LiveOnKeyAlarmV2.
                if (cap.oneClickAlarmTriggerV2) {
                    mOneKeyAlarm = new LiveOnKeyAlarmV2(mRootView, this);
                } else {
                    mOneKeyAlarm = new LiveOnKeyAlarm(mRootView, this);
                }
                mOneKeyAlarm.init();
            }
            getAiCap();
            // The mirror button also appears for devices flagged isShakingHead, even when the
            // capability lacks FlipSwitch.
            if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
                showVideoMirror();
                mLiveMirror = new LiveMirror(mRootView, this);
                mLiveMirror.init();
            }
            // The dual-light check runs asynchronously, so its button can be added after the night
            // LED button. Sorting by order still puts them in their fixed positions.
            new DualLightHelper(mDid, mCmdManager, mCmdHandler).isDualLight((dualLight, prism) -> {
                if (dualLight || prism) {
                    showDualLight();
                    // prism is passed as the third constructor argument, which selects the
                    // soft-light mode list in CCTVLiveDualLight.
                    mLiveDualLight = new CCTVLiveDualLight(mRootView, mAdapter, prism);
                    mLiveDualLight.init();
                }
            });
            if (cap.NightLed) {
                showNightLed();
                mLiveNightLed = new CCTVNightLed(mRootView, this);
                mLiveNightLed.init();
            }
        }
    }

    /**
     * Subclasses can override this to supply a different pager adapter. initData calls it once.
     */
    protected CCTVLivePagerAdapter getNewAdapter() {
        return new CCTVLivePagerAdapter(mContext);
    }

    @Override
    public void addFunc(LiveFuncInfo funcInfo) {
        mFuncList.add(funcInfo);
        // Sorting relies on LiveFuncInfo ordering by its order field, which comes from CCTV_ORDER
        // ordinals. That keeps buttons in a fixed arrangement whatever order they were added in.
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    /**
     * One dot is drawn per page only when there are more than 8 buttons. For example, 9 buttons
     * gives 9/8 = 1, and the loop runs for i = 0 and 1, drawing 2 dots.
     */
    protected void initPoints() {
        // Old dots are removed first because this runs after every add or remove.
        points.removeAllViews();
        if (mFuncList.size() > 8) {
            points.setVisibility(View.VISIBLE);
            int size = mFuncList.size() / 8;
            for (int i = 0; i <= size; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.selector_circle_point);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) BannerUtils.dp2px(8), (int) BannerUtils.dp2px(8));
                params.setMargins(3, 3, 3, 3);
                imageView.setLayoutParams(params);
                points.addView(imageView);
                if (i == 0) {
                    // The first dot starts selected, matching the pager's initial page 0.
                    imageView.setSelected(true);
                }
            }
        } else {
            points.setVisibility(View.GONE);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Holds the previously selected page so its dot can be cleared when another page is
        // chosen.
        private int index = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mFuncList.size() > 6) {
                // Clears the old dot before selecting the new one, so only one dot stays
                // highlighted.
                points.getChildAt(index).setSelected(false);
                points.getChildAt(position).setSelected(true);
                index = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    protected void hidePtz() {
        for (LiveFuncInfo info : mFuncList) {
            // Only the first entry tagged tag_ptz is removed. The break stops the loop right after
            // removal, so iteration never continues over the changed list.
            if (info.tag.equals("tag_ptz")) {
                mFuncList.remove(info);
                break;
            }
        }
        // Re-sorting and re-binding here mirror addFunc, so the grid and dots match the shortened
        // list.
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    @Override
    public void setItemSel(String tag, boolean sel) {
        adapter.setItemSel(tag, sel);
    }

    @Override
    protected void initVideoQuality() {
        // Video quality is tied to the view adapter of the first page (index 0).
        mLiveVideoQuality = new DualLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.preview_playback;
        info.nameId = R.string.playback;
        info.tag = "tag_playback";
        // Each button's position comes from its CCTV_ORDER ordinal, not from when it was added.
        info.order = LiveConst.CCTV_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(info);
    }

    protected void showPtz() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.preview_ptz;
        info.nameId = R.string.PTZ;
        info.tag = "tag_ptz";
        info.order = LiveConst.CCTV_ORDER.ORDER_PTZ.ordinal();
        addFunc(info);
    }

    protected void showPosition3D() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.cctv_live_position_3d_selector;
        info.nameId = R.string.ptz_3d;
        info.tag = "tag_ptz_3d";
        info.order = LiveConst.CCTV_ORDER.ORDER_PTZ_3D.ordinal();
        addFunc(info);
    }

    @Override
    public void showOneKeyAlarm() {
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.cctv_live_one_key_alarm_selector_48;
        funcInfo.nameId = R.string.one_key_alarm;
        // selectedNameId gives the label shown while the item is selected, as in an alarm that is
        // sounding.
        funcInfo.selectedNameId = R.string.cctv_one_key_alarming_v2;
        funcInfo.tag = "tag_one_key_alarm";
        funcInfo.order = LiveConst.CCTV_ORDER.ORDER_ONE_KEY_ALARM.ordinal();
        addFunc(funcInfo);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.cctv_live_video_mirror_selector_48;
        funcInfo.nameId = R.string.link_activity_mirror_flip_title;
        funcInfo.tag = "tag_video_mirror";
        funcInfo.order = LiveConst.CCTV_ORDER.ORDER_VIDEO_MIRROR.ordinal();
        addFunc(funcInfo);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.cctv_live_people_track_selector_48;
        info.nameId = R.string.dev_people_track;
        info.tag = "tag_people_track";
        info.order = LiveConst.CCTV_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(info);
    }

    @Override
    public void showDualLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.preview_ircut_unsel;
        info.nameId = R.string.dual_light;
        info.tag = "tag_dual_light";
        info.order = LiveConst.CCTV_ORDER.ORDER_DUAL_LIGHT.ordinal();
        addFunc(info);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.cctv_selector_live_night_led_aiot_48;
        funcInfo.nameId = R.string.night_led;
        funcInfo.tag = "tag_night_led";
        funcInfo.order = LiveConst.CCTV_ORDER.ORDER_NIGHT_LED.ordinal();
        addFunc(funcInfo);
    }

    @Override
    protected void clickItem(String tag, ImageView funcImage) {
        // The superclass handles the tap first. The PTZ and 3D cases below only add CCTV-specific
        // behaviour.
        super.clickItem(tag, funcImage);
        switch (tag) {
            case "tag_ptz":
                // Without PTZ access the tap stops here with a toast, so neither the 3D reset nor
                // the listener runs.
                if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                    showToast(com.velleno.p6slite.R.string.permission_no_access);
                    return;
                }
                if (position3D != null) {
                    // Any active 3D-position mode is reset before the PTZ panel opens.
                    position3D.reset();
                }
                if (mListener != null) {
                    mListener.onClickPtz(funcImage);
                }
                // Returns instead of breaking, though nothing follows the switch, so the effect is
                // the same.
                return;
            case "tag_ptz_3d":
                if (position3D != null) {
                    position3D.click();
                }
                break;
        }
    }

    /**
     * Implemented by the hosting screen. onClickPtz receives the tapped button view.
     */
    public interface OnClickListener {
        void onClickChangeScreen();

        void onClickPtz(View funcImage);
    }

    protected OnClickListener mListener;

    public void setOnClickPtzListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void refreshOneClickAlarm() {
        // Refreshes only for the V2 alarm controller, matching the V2 check used in initFuncList.
        if (mOneKeyAlarm != null && mCap != null && mCap.oneClickAlarmTriggerV2) {
            mOneKeyAlarm.refreshConfig();
        }
    }

    /**
     * Lets the host cancel 3D-position mode from outside. It does nothing when 3D positioning was
     * never enabled.
     */
    public void resetPosition3D() {
        if (position3D != null) {
            position3D.reset();
        }
    }
}
