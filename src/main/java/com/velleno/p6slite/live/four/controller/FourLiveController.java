/*
 * Drives the function grid of the four-view live screen. Each show method builds a tagged
 * LiveFuncInfo with an order value and passes it to addFunc, which sorts the whole list, hands it
 * to FourLivePagerAdapter and rebuilds the page dots. Taps go through clickItem, which checks PTZ
 * access before calling the PTZ listener. Press-to-talk touches on the speak entry go to
 * FourLiveSpeak.
 */
package com.velleno.p6slite.live.four.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.live.controller.LiveMirror;
import com.velleno.p6slite.live.dual.controller.DualLiveController;
import com.velleno.p6slite.live.dual.controller.DualLiveFunc;
import com.velleno.p6slite.live.four.FourLiveActivity;
import com.velleno.p6slite.live.four.FourLivePagerAdapter;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;

import java.util.Collections;
import java.util.Random;

public class FourLiveController extends DualLiveFunc {
    private FourLiveActivity activity;
    protected EasyNvrMonitorView easyNvrMonitorView;
    protected FourLivePagerAdapter adapter;
    protected ViewPager viewPager;
    protected LinearLayout points;
    /**
     * Set to false when the full-duplex check reports back.
     */
    public boolean mIsFullDuplex;
    private DualLiveController.OnClickPtzListener mListener;
    private FourLiveSpeak mLiveSpeak;

    public FourLiveController(FourLiveActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    protected void initView() {
        easyNvrMonitorView = (EasyNvrMonitorView) findViewById(R.id.easy_nvr_monitor_view);
        viewPager = (ViewPager) findViewById(R.id.vp_dual_live_control);
        points = (LinearLayout) findViewById(R.id.ll_dual_live_page_points);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }


    @Override
    protected void initData() {
        // The adapter is created and attached before the show calls below because each of them
        // goes through addFunc and adapter.setList.
        adapter = new FourLivePagerAdapter(mContext);
        mFuncList.clear();
        viewPager.setAdapter(adapter);

        // showVideoQuality runs first so that page 0 and its adapter already exist when
        // initVideoQuality calls getViewAdapter(0).
        showVideoQuality();
        initVideoQuality();
        showPtz();
        initCap();
        initSpeak();

        adapter.setListener(this::clickItem);
        // Touches on the speak entry go to FourLiveSpeak only when not in full duplex and only
        // once FourLiveSpeak exists; every other case returns false.
        adapter.setOnTouchListener((view, event, tag, imageView) -> {
            if ("tag_speak".equals(tag) && !isFullDuplex ()) {
                if (mLiveSpeak != null) {
                    return mLiveSpeak.onTouchEvent(view, event);
                }
            }
            return false;
        });
    }

    public void initSpeak() {
        // Speak setup and the playback entry wait for the duplex check's callback, so until then
        // mLiveSpeak is null and setSpeakView does nothing.
        FullDuplexChecker checker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        checker.check(result -> {
            mIsFullDuplex = false;
            initLiveSpeak(false);
            showPlayback();
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Position of the dot currently marked selected.
        private int index = 0;

        @Override
        public void onPageSelected(int position) {
            // Dots exist only when there are more than six entries, so this check keeps the code
            // from touching an empty dot row.
            if (mFuncList.size() > 6) {
                points.getChildAt(index).setSelected(false);
                points.getChildAt(position).setSelected(true);
                index = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

    };

    public void setSpeakView(ViewGroup view) {
        if (mLiveSpeak != null) {
            mLiveSpeak.setSpeakView(view);
        }
    }

    /**
     * Creates a fresh FourLiveSpeak on each call and then sets up the mic image.
     */
    protected void initLiveSpeak(boolean isFullDuplex) {
        mLiveSpeak = new FourLiveSpeak(mRootView);
        mLiveSpeak.init();
        initSpeakImg(isFullDuplex);
    }

    /**
     * The mic button's selected state reflects full duplex.
     */
    protected void initSpeakImg(boolean isFullDuplex) {
        ImageView imageView = (ImageView) findViewById(R.id.btn_live_speak);
        imageView.setImageResource(R.drawable.dual_live_mic_selector);
        imageView.setSelected(isFullDuplex);
    }

    private void addTestFunc(int count) {
        for (int i = 0; i < count; ++i) {
            LiveFuncInfo info = new LiveFuncInfo();
            info.imgId = R.mipmap.dual_live_playback;
            info.nameId = R.string.playback;
            info.tag = "index" + count;
            info.order = new Random().nextInt(1000);
            addFunc(info);
        }
    }

    /**
     * Each addition re-sorts the whole list with LiveFuncInfo's own ordering and rebuilds every
     * page, so an entry's page depends on its sort position, not on when it was added.
     */
    @Override
    public void addFunc(LiveFuncInfo item) {
        mFuncList.add(item);
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    private void initPoints() {
        points.removeAllViews();
        // More than six entries means at least two pages, so the dot row is shown; otherwise it is
        // hidden.
        if (mFuncList.size() > 6) {
            points.setVisibility(View.VISIBLE);
            // The loop makes size/6 + 1 dots and selects the first; 8 entries give 2 dots,
            // matching the 2 pages.
            int count = mFuncList.size() / 6;
            for (int i = 0; i <= count; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.selector_circle_point);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) BannerUtils.dp2px(8), (int) BannerUtils.dp2px(8));
                lp.setMargins(3, 3, 3, 3);
                imageView.setLayoutParams(lp);
                points.addView(imageView);
                if (i == 0) {
                    imageView.setSelected(true);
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
        mLiveVideoQuality = new FourLiveVideoQuality(mRootView, adapter.getViewAdapter(0), easyNvrMonitorView);
        mLiveVideoQuality.init();
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.mipmap.dual_live_playback;
        item.nameId = R.string.playback;
        item.tag = "tag_playback";
        // Order values used across the show methods: clarity 1, speak 2, PTZ 3, people track 6,
        // playback 9, settings 13, mirror 14.
        item.order = 9;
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

    public void setLiveQuality(int currentQuality, int quality){
       if(mLiveVideoQuality instanceof FourLiveVideoQuality){
           FourLiveVideoQuality mFourLiveVideoQuality = (FourLiveVideoQuality)mLiveVideoQuality;
           // A currentQuality of -1 means the quality controller's own selected index and quality
           // are reused and reapplied.
           if (currentQuality == -1) {
               currentQuality = ((FourLiveVideoQuality) mLiveVideoQuality).getSelIndex();
               quality = ((FourLiveVideoQuality) mLiveVideoQuality).getQuality();
           }

           mFourLiveVideoQuality.setVideoQualityData(currentQuality,quality);
       }
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.drawable.ic_live_quarlity_high;
        item.nameId = R.string.clarity;
        item.tag = "tag_video_quality";
        item.order = 1;
        item.viewType = 1;
        addFunc(item);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.live_people_track_selector_48;
        info.nameId = R.string.dev_people_track;
        info.tag = "tag_people_track";
        info.order = 6;
        addFunc(info);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.live_video_mirror_selector;
        info.nameId = R.string.link_activity_mirror_flip_title;
        info.tag = "tag_video_mirror";
        info.order = 14;
        addFunc(info);
    }

    @Override
    protected void clickItem(String tag, ImageView imageView) {
        super.clickItem(tag, imageView);
        // Runs after the base class has handled the same tag; speak needs nothing here because it
        // works through touch events.
        switch (tag) {
            case "tag_speak":
                break;
            case "tag_ptz":
                // PTZ without access only shows a toast; with access, the listener receives the
                // tapped image view.
                if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (mListener != null) {
                    mListener.onClick(imageView);
                }
        }
    }

    public void setOnClickPtzListener(DualLiveController.OnClickPtzListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability set leaves the function list and mCap unchanged.
        if (cap == null) {
            return;
        } else {
            mCap = cap;
        }
        // The AI capability query is asynchronous, and initPeopleTrack runs only after it succeeds
        // and mAiCap is set.
        getAiCap();
        // The mirror entry and its controller are added when the device reports a flip switch or
        // isShakingHead is set.
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            mLiveMirror = new LiveMirror(mRootView, this);
            mLiveMirror.init();
        }

        showSpeak();

        showSet();
    }

    @Override
    protected void getAiCap() {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                mAiCap = aiCap;
                initPeopleTrack();
            }
        });
    }

    public void showSet() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.mipmap.four_live_set;
        item.nameId = R.string.action_settings;
        item.tag = "tag_set";
        item.order = 13;
        addFunc(item);
    }

    public void showSpeak() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.drawable.dual_live_mic_selector;
        item.nameId = R.string.press_to_speak;
        item.tag = "tag_speak";
        item.order = 2;
        addFunc(item);
    }

    @Override
    protected void clickPlayback() {
        if (!AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        Intent intent;
        // The TF-card playback screen is chosen when the shared isSdcardSelected flag is set.
        // Either screen receives the device ID and isPlayBack set to true.
        if (CommonUtils.getInstance().isSdcardSelected) {
            intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
        } else {
            intent = new Intent(mContext, CommonUtils.getPlaybackClass(mDid));
        }
        intent.putExtra("did", mDid);
        intent.putExtra("isPlayBack", true);
        mContext.startActivity(intent);
    }

    public interface OnClickPtzListener {
        void onClick(View v);
    }
}
