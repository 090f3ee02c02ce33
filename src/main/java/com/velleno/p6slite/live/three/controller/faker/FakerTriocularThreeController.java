/*
 * Builds the sideways-scrolling function bar of a three-lens device's live screen. Each show
 * method fills a LiveFuncInfo with an icon, a label, a tag and an order taken from
 * FAKER_TRIOCULAR_ORDER, then passes it to addFunc from LiveFunc. initFunc adds the fixed entries.
 * initFuncList adds entries that depend on the device's capabilities once a DEV_CAP arrives. The
 * speak and dual-light entries are added later, from the callbacks of asynchronous checkers. Taps
 * in the TriocularFuncAdapter reach the outside listener as a tag plus the tapped icon view, and
 * refreshSpeak changes the existing speak entry in place.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.kotlin.utils.TriocularSpUtil;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.adapter.TriocularFuncAdapter;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

/**
 * 实时模式（三目设备）
 */

public class FakerTriocularThreeController extends LiveFunc {
    protected OnClickListener mListener;
    /**
     * Receives the tag and icon view of each tapped entry; until setOnItemClickListener is called
     * it is null, and taps are ignored.
     */
    private FakerTriocularLiveController.OnItemClickListener mOnItemClickListener;
    /**
     * Set by the full-duplex check; it picks between the tap-to-speak and press-to-speak forms of
     * the speak entry.
     */
    protected boolean mIsFullDuplex;
    /**
     * Overlay that plays the swipe hint animation over the bar; it is hidden on the first real
     * scroll.
     */
    private ImageView iv_tips_move;

    public LiveFuncAdapter getAdapter() {
        return mAdapter;
    }
    public interface OnClickListener {
        void onClick(String tag, LiveFuncAdapter.ViewHolder holder);
    }

    public void setOnItemClickListener(FakerTriocularLiveController.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public FakerTriocularThreeController(View _view) {
        super(_view);
    }

    @Override
    protected void initView() {
        rvFuncList = (RecyclerView) findViewById(R.id.recycler_three_view);
    }

    @Override
    protected void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal so the entries scroll sideways, and that sideways scroll is what dismisses
        // the move hint.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvFuncList.setLayoutManager(layoutManager);

        mAdapter = new TriocularFuncAdapter(mContext);
        // The adapter shows mFuncList, the function list held by LiveFunc.
        mAdapter.setList(mFuncList);
        // The adapter reports taps in two forms; both are reduced to a tag and an ImageView, so
        // the outside listener sees only one shape.
        mAdapter.setListener(new TriocularFuncAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String tag, LiveFuncAdapter.ViewHolder holder) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tag, holder.ivFunc);
                }
            }

            @Override
            public void onItemClick(String tag, ImageView funcImage) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tag, funcImage);
                }
            }
        });
        rvFuncList.setAdapter(mAdapter);
    }

    @Override
    protected void initFunc() {
        // initSpeak only starts an asynchronous check, so the speak entry can be added after the
        // entries below.
        initSpeak();
        showRecord();
        showPtz();
        showChangeScreen();
        showPlayback();
        initCap();
        initMoveTips();
    }

    protected void initMoveTips() {
        iv_tips_move = (ImageView) findViewById(R.id.iv_tips_move);
        // The hint shows only while the stored flag is set; the first real scroll calls
        // setNoMoveAnim, which clears that flag.
        if (TriocularSpUtil.INSTANCE.getMoveAnim()) {
            iv_tips_move.setVisibility(View.VISIBLE);
            Glide.with(mLiveActivity)
                    .load(R.mipmap.triocular_move_anim)
                    .into(iv_tips_move);
            rvFuncList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // RecyclerView also calls onScrolled with 0,0 after a layout pass, such as
                    // when the list first fills; skipping that call keeps the hint until the user
                    // actually scrolls.
                    if (dx == 0 && dy == 0) return;
                    iv_tips_move.setVisibility(View.GONE);
                    TriocularSpUtil.INSTANCE.setNoMoveAnim();
                }
            });
        }
    }

    public void initSpeak() {
        // The checker calls back with one boolean; only then is the speak entry built, so
        // showSpeak sees the result of the check.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check((_isFullDuplex -> {
            mIsFullDuplex = _isFullDuplex;
            showSpeak();
        }));
    }

    //录像
    protected void showRecord() {
        LiveFuncInfo recordInfo = new LiveFuncInfo();
        recordInfo.imgId = R.drawable.bg_three_record;
        recordInfo.nameId = R.string.hf_sm_luping;
        recordInfo.tag = "tag_record";
        recordInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_RECORD.ordinal();
        addFunc(recordInfo);
    }

    //说话
    protected void showSpeak() {
        LiveFuncInfo speakInfo = new LiveFuncInfo();
        // A full-duplex device gets a selector icon and the "click to speak" label; otherwise the
        // press-and-hold icon and label are used.
        if (mIsFullDuplex) {
            speakInfo.imgId = R.drawable.selector_trinocular_full_duplex_speak;
            speakInfo.nameId = R.string.click_to_speak;
        } else {
            speakInfo.imgId = R.drawable.ic_three_speak;
            speakInfo.nameId = R.string.press_to_speak;
        }
        speakInfo.tag = "tag_speak";
        speakInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_SPEAK.ordinal();
        addFunc(speakInfo);
    }

    //监视
    protected void showPtz() {
        LiveFuncInfo ptzInfo = new LiveFuncInfo();
        ptzInfo.imgId = R.drawable.ic_three_ptz;
        ptzInfo.nameId = R.string.PTZ;
        ptzInfo.tag = "tag_ptz";
        ptzInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_PTZ.ordinal();
        addFunc(ptzInfo);
    }

    protected void showChangeScreen() {
        LiveFuncInfo changeScreenInfo = new LiveFuncInfo();
        changeScreenInfo.imgId = R.drawable.ic_live_tree;
        changeScreenInfo.nameId = R.string.default_screen;
        changeScreenInfo.tag = "tag_change_screen";
        changeScreenInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(changeScreenInfo);
    }

    //回放
    @Override
    public void showPlayback() {
        LiveFuncInfo playbackInfo = new LiveFuncInfo();
        playbackInfo.imgId = R.drawable.ic_three_playback;
        playbackInfo.nameId = R.string.playback;
        // The tag decides which playback the tap handler opens: cloud when FList allows it for
        // this device, otherwise the SD card.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            playbackInfo.tag = "tag_cloud_playback";
        } else {
            playbackInfo.tag = "tag_sdcard_playback";
        }
        playbackInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(playbackInfo);
    }

    //智能追踪
    @Override
    public void showPeopleTrack() {
        LiveFuncInfo peopleTrackInfo = new LiveFuncInfo();
        peopleTrackInfo.imgId = R.drawable.bg_three_genz;
        peopleTrackInfo.nameId = R.string.dev_people_track;
        peopleTrackInfo.tag = "tag_people_track";
        peopleTrackInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(peopleTrackInfo);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo videoMirrorInfo = new LiveFuncInfo();
        videoMirrorInfo.imgId = R.drawable.bg_three_mirror;
        videoMirrorInfo.nameId = R.string.link_activity_mirror_flip_title;
        videoMirrorInfo.tag = "tag_video_mirror";
        videoMirrorInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_VIDEO_MIRROR.ordinal();
        addFunc(videoMirrorInfo);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo videoMirrorInfo = new LiveFuncInfo();
        videoMirrorInfo.imgId = R.drawable.bg_three_xiaoyed;
        videoMirrorInfo.nameId = R.string.night_led;
        videoMirrorInfo.tag = "tag_night_led";
        videoMirrorInfo.order = LiveConst.FAKER_TRIOCULAR_ORDER.ORDER_NIGHT_LED.ordinal();
        addFunc(videoMirrorInfo);
    }

    @Override
    protected void initFuncList(DEV_CAP devCap) {
        // A null devCap adds nothing and leaves mCap unchanged.
        if (devCap != null) {
            mCap = devCap;
            // One-key alarm appears only when the device supports alarm triggering and
            // AIOTConfigV1 is false.
            if (devCap.oneClickAlarmTrigger && !devCap.AIOTConfigV1) {
                showOneKeyAlarm();
            }
            getAiCap();
            // Mirroring is offered if the device reports a flip switch, or if mDeviceInfo marks it
            // as a shaking-head device.
            if (devCap.FlipSwitch || mDeviceInfo.isShakingHead) {
                showVideoMirror();
            }

            DualLightHelper lightHelper = new DualLightHelper(mDid, mCmdManager, mCmdHandler);
            // The check runs asynchronously; the dual-light entry is added from its callback when
            // either light is reported.
            lightHelper.isDualLight((light1, light2) -> {
                if (light1 || light2) {
                    showDualLight();
                }
            });

            if (devCap != null && devCap.NightLed) {
                showNightLed();
            }
        }
    }

    public void setOnSpeakTouchListener(View.OnTouchListener touchListener) {
        ((TriocularFuncAdapter) mAdapter).setOnSpeakTouchListener(touchListener);
        // A full rebind lets the speak view holders already shown pick up the new touch listener.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initPeopleTrack() {
        PTZDevCap ptzCapFromCache = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        // A cached PTZ capability with APPUIVersion 2 suppresses the tracking entry, whatever the
        // AI or device capabilities say.
        if (ptzCapFromCache != null && ptzCapFromCache.APPUIVersion == 2) {
            return;
        }
        // Tracking needs support from either mAiCap or mCap; if neither supports it, no entry is
        // added.
        if (!DeviceUtils.isAiCapSupportTrack(mAiCap) && !DeviceUtils.isDevCapSupportTrack(mCap)) {
            return;
        }
        showPeopleTrack();
    }

    public void refreshFuncList() {
        // Only the record entry is submitted again; addFunc decides how a repeated tag is handled.
        showRecord();
    }

    public void refreshSpeak(boolean isFullDuplex) {
        // The existing speak entry is looked up by its tag and changed in place, instead of a new
        // entry being added.
        LiveFuncInfo speakInfo = ((TriocularFuncAdapter) mAdapter).getLiveFuncInfo("tag_speak");
        if (isFullDuplex) {
            speakInfo.imgId = R.drawable.selector_trinocular_full_duplex_speak;
            speakInfo.nameId = R.string.click_to_speak;
        } else {
            speakInfo.imgId = R.drawable.ic_three_speak;
            speakInfo.nameId = R.string.press_to_speak;
        }
        // Only fields of an entry changed, so the whole list is rebound to show the new icon and
        // label.
        mAdapter.notifyDataSetChanged();
    }
}
