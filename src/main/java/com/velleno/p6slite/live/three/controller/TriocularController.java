/*
 * Builds and drives the horizontal function bar of a three-lens live screen. Each show* method
 * builds a LiveFuncInfo (icon, label, tag, order ordinal from LiveConst.TRIOCULAR_ORDER) and
 * passes it to addFunc, while initFunc and the capability-driven initFuncList decide which entries
 * exist. Taps come back through the adapter listener into clickItem, which routes by tag either to
 * a per-feature helper created alongside its entry or to the externally set OnClickListener. Talk
 * mode is resolved asynchronously by FullDuplexChecker: its callback sets mIsFullDuplex, adds the
 * speak entry and creates the matching speak helper, and refreshSpeak later swaps modes in place.
 */
package com.velleno.p6slite.live.three.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.kotlin.utils.TriocularSpUtil;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.adapter.TriocularFuncAdapter;
import com.velleno.p6slite.live.controller.LiveDualLight;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveMirror;
import com.velleno.p6slite.live.controller.LiveNightLed;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarm;
import com.velleno.p6slite.live.controller.LiveSpeak;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;

public class TriocularController extends LiveFunc {

    /**
     * Last result reported by FullDuplexChecker; it picks the speak helper and the speak entry's
     * icon and label, and stays false until the first check calls back.
     */
    private boolean mIsFullDuplex;
    private LiveSpeak mLiveSpeak;
    /**
     * Created only when full duplex is reported; the tag_speak tap handler dereferences it
     * whenever mIsFullDuplex is true.
     */
    private RealTrinocularLiveSpeakFullDuplex mLiveSpeakFullDuplex;
    private ImageView iv_tips_move;

    public TriocularController(View rootView) {
        super(rootView);
    }

    /**
     * Wires the bar as a horizontal list backed by the shared mFuncList, so entries added later
     * through addFunc appear in this adapter.
     */
    @Override
    protected void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFuncList.setLayoutManager(layoutManager);
        mAdapter = new TriocularFuncAdapter(mContext);
        mAdapter.setList(mFuncList);
        mAdapter.setListener(new TriocularFuncAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String tag, LiveFuncAdapter.ViewHolder holder) {
                clickItem(tag, holder);
            }

            @Override
            public void onItemClick(String tag, ImageView ivFunc) {
                // Taps that report only an ImageView go to the clickItem overload taking an
                // ImageView, which this class does not override.
                clickItem(tag, ivFunc);
            }
        });
        rvFuncList.setAdapter(mAdapter);
    }

    /**
     * The half-duplex helper is released whenever it exists, but the full-duplex helper only while
     * isSpeak() reports an active talk session.
     */
    @Override
    public void release() {
        if (mLiveSpeak != null) {
            mLiveSpeak.release();
        }
        if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
            mLiveSpeakFullDuplex.release();
        }
    }

    /**
     * Receives the record, PTZ and change-screen taps, which this controller does not handle
     * itself.
     */
    public interface OnClickListener {
        void onClick(String tag, LiveFuncAdapter.ViewHolder holder);
    }

    /**
     * May stay null; clickItem checks it before each forward, so those taps are silently dropped
     * until setOnClickListener is called.
     */
    protected OnClickListener mListener;

    /**
     * The speak entry is not added here synchronously: initSpeak adds it only when the duplex
     * check calls back, so it can arrive after the other entries.
     */
    @Override
    protected void initFunc() {
        initSpeak();
        showRecord();
        showPtz();
        showChangeScreen();
        showPlayback();
        initCap();
        initMoveTips();
    }

    /**
     * The hint is shown only while the stored flag is set; the first real scroll of the bar hides
     * it and clears the flag, so later screens skip it entirely.
     */
    private void initMoveTips() {
        iv_tips_move = (ImageView) findViewById(R.id.iv_tips_move);
        if (TriocularSpUtil.INSTANCE.getMoveAnim()) {
            iv_tips_move.setVisibility(View.VISIBLE);
            Glide.with(mLiveActivity).load(R.mipmap.triocular_move_anim).into(iv_tips_move);
            rvFuncList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // RecyclerView also calls onScrolled with 0,0 after a layout pass without any
                    // user scroll; ignoring that keeps the hint from vanishing on first display.
                    if (dx == 0 && dy == 0) {
                        return;
                    }
                    iv_tips_move.setVisibility(View.GONE);
                    TriocularSpUtil.INSTANCE.setNoMoveAnim();
                }
            });
        }
    }

    /**
     * The speak entry and its helper are both created inside the callback because neither can be
     * chosen before the device reports its duplex support.
     */
    public void initSpeak() {
        FullDuplexChecker checker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        checker.check(isFullDuplex -> {
            mIsFullDuplex = isFullDuplex;
            showSpeak();
            initLiveSpeak();
        });
    }

    /**
     * Re-queries duplex support and reconciles the UI with it. For example, if mIsFullDuplex was
     * true and the device now reports false, the speak entry switches to the press-to-speak icon
     * and label, and the half-duplex helper is created, or told switchToFullDuplex(false) if it
     * already exists. The full-duplex helper is kept rather than released.
     */
    public void refreshSpeak() {
        FullDuplexChecker checker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        checker.check(isFullDuplex -> {
            if (mIsFullDuplex != isFullDuplex) {
                // Relies on the speak entry already being in the adapter, meaning initSpeak's
                // callback must have run before this one.
                LiveFuncInfo liveFuncInfo = ((TriocularFuncAdapter) mAdapter).getLiveFuncInfo("tag_speak");
                if (isFullDuplex) {
                    liveFuncInfo.imgId = R.drawable.selector_trinocular_full_duplex_speak;
                    liveFuncInfo.nameId = R.string.click_to_speak;
                } else {
                    liveFuncInfo.imgId = R.drawable.ic_three_speak;
                    liveFuncInfo.nameId = R.string.press_to_speak;
                }
                mAdapter.notifyDataSetChanged();
            }
            // These branches compare the old stored mode with the new report, so the field is only
            // overwritten after them.
            if (mIsFullDuplex && !isFullDuplex) {
                if (mLiveSpeak == null) {
                    mLiveSpeak = new RealTrinocularLiveSpeak(mRootView, mAdapter);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            } else if (!mIsFullDuplex && isFullDuplex) {
                // An existing full-duplex helper is reused; only the first switch into full duplex
                // creates and initialises it.
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new RealTrinocularLiveSpeakFullDuplex(mRootView, mAdapter);
                    mLiveSpeakFullDuplex.init();
                }
                if (mLiveSpeak != null) {
                    mLiveSpeak.switchToFullDuplex(true);
                }
            }
            mIsFullDuplex = isFullDuplex;
        });
    }

    /**
     * Exactly one helper is built per the first check; the other remains null until refreshSpeak
     * needs it.
     */
    private void initLiveSpeak() {
        if (mIsFullDuplex) {
            mLiveSpeakFullDuplex = new RealTrinocularLiveSpeakFullDuplex(mRootView, mAdapter);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new RealTrinocularLiveSpeak(mRootView, mAdapter);
            mLiveSpeak.init();
        }
    }

    /**
     * refreshFuncList calls this again, so the entry can be added more than once.
     */
    protected void showRecord() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.bg_three_record;
        liveFuncInfo.nameId = R.string.hf_sm_luping;
        liveFuncInfo.tag = "tag_record";
        liveFuncInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_RECORD.ordinal();
        addFunc(liveFuncInfo);
    }

    /**
     * Full duplex uses a selector icon with a click-to-speak label; half duplex uses a
     * press-to-speak label. refreshSpeak applies the same two icon and label pairs.
     */
    protected void showSpeak() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        if (mIsFullDuplex) {
            liveFuncInfo.imgId = R.drawable.selector_trinocular_full_duplex_speak;
            liveFuncInfo.nameId = R.string.click_to_speak;
        } else {
            liveFuncInfo.imgId = R.drawable.ic_three_speak;
            liveFuncInfo.nameId = R.string.press_to_speak;
        }
        liveFuncInfo.tag = "tag_speak";
        liveFuncInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_SPEAK.ordinal();
        addFunc(liveFuncInfo);
    }

    protected void showPtz() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_three_ptz;
        liveFuncInfo.nameId = R.string.PTZ;
        liveFuncInfo.tag = "tag_ptz";
        liveFuncInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_PTZ.ordinal();
        addFunc(liveFuncInfo);
    }

    protected void showChangeScreen() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_live_tree;
        liveFuncInfo.nameId = R.string.tree_screen;
        liveFuncInfo.tag = "tag_change_screen";
        liveFuncInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(liveFuncInfo);
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_three_playback;
        liveFuncInfo.nameId = R.string.playback;
        liveFuncInfo.tag = "tag_playback";
        liveFuncInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(liveFuncInfo);
    }

    /**
     * Adds the people-track entry; clickItem sends its taps to clickLiveTrack.
     */
    @Override
    public void showPeopleTrack() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.bg_three_genz;
        liveFuncInfo.nameId = R.string.dev_people_track;
        liveFuncInfo.tag = "tag_people_track";
        liveFuncInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(liveFuncInfo);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo mirrorInfo = new LiveFuncInfo();
        mirrorInfo.imgId = R.drawable.bg_three_mirror;
        mirrorInfo.nameId = R.string.link_activity_mirror_flip_title;
        mirrorInfo.tag = "tag_video_mirror";
        mirrorInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_VIDEO_MIRROR.ordinal();
        addFunc(mirrorInfo);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.bg_three_xiaoyed;
        liveFuncInfo.nameId = R.string.night_led;
        liveFuncInfo.tag = "tag_night_led";
        liveFuncInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_NIGHT_LED.ordinal();
        addFunc(liveFuncInfo);
    }

    /**
     * A null cap adds nothing. Otherwise each optional entry is added together with the helper its
     * tap handler uses, keeping entry and helper in step.
     */
    @Override
    protected void initFuncList(DEV_CAP cap) {
        if (cap != null) {
            mCap = cap;
            // One-key alarm appears only when the device supports it and does not report
            // AIOTConfigV1.
            if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
                showOneKeyAlarm();
                mOneKeyAlarm = new LiveOnKeyAlarm(mRootView, this);
                mOneKeyAlarm.init();
            }
            getAiCap();
            // The mirror entry is shown if the device reports FlipSwitch or the device record is
            // flagged isShakingHead.
            if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
                showVideoMirror();
                mLiveMirror = new LiveMirror(mRootView, this);
                mLiveMirror.init();
            }
            // Dual-light support is queried asynchronously, so its entry and helper may be added
            // after the night-LED entry below. Either flag being true shows it, and isOpenTime is
            // passed on to the helper.
            DualLightHelper helper = new DualLightHelper(mDid, mCmdManager, mCmdHandler);
            helper.isDualLight((isDualLight, isOpenTime) -> {
                if (!isDualLight && !isOpenTime) {
                    return;
                }
                showDualLight();
                mLiveDualLight = new LiveDualLight(mRootView, mAdapter, isOpenTime);
                mLiveDualLight.init();
            });
            if (cap.NightLed) {
                showNightLed();
                mLiveNightLed = new LiveNightLed(mRootView, this);
                mLiveNightLed.init();
            }
        }
    }

    /**
     * A null holder ignores the tap entirely; otherwise the tag selects the handler, and unknown
     * tags fall through without effect.
     */
    protected void clickItem(String tag, LiveFuncAdapter.ViewHolder holder) {
        if (holder != null) {
            switch (tag) {
                case "tag_record":
                    if (mListener != null) {
                        mListener.onClick("tag_record", holder);
                    }
                    break;
                case "tag_speak":
                    // Only full-duplex talk is handled by a tap here; in half-duplex mode this
                    // case does nothing.
                    if (mIsFullDuplex) {
                        mLiveSpeakFullDuplex.clickSpeak();
                    }
                    break;
                case "tag_ptz":
                    // Without PTZ access the user sees a toast and the listener is never told
                    // about the tap.
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                    if (mListener != null) {
                        mListener.onClick("tag_ptz", holder);
                    }
                    break;
                case "tag_change_screen":
                    if (mListener != null) {
                        mListener.onClick("tag_change_screen", holder);
                    }
                    break;
                case "tag_playback":
                    clickPlayback();
                    break;
                case "tag_dual_light":
                    // These helpers exist only when initFuncList added the matching entry, so the
                    // tag can only arrive after its helper was created.
                    mLiveDualLight.click(holder.ivFunc);
                    break;
                case "tag_one_key_alarm":
                    mOneKeyAlarm.click(holder.ivFunc);
                    break;
                case "tag_video_mirror":
                    mLiveMirror.click(holder.ivFunc);
                    break;
                case "tag_night_led":
                    mLiveNightLed.click(holder.ivFunc);
                    break;
                case "tag_people_track":
                    clickLiveTrack(holder.ivFunc);
                    break;
            }
        }
    }

    /**
     * Checks playback permission, then opens a device-specific playback screen chosen by the
     * static CommonUtils.isSdcardSelected flag, passing the device id and isPlayBack=true.
     */
    @Override
    protected void clickPlayback() {
        if (!AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        // The returned instance is discarded; only the call's side effect matters before the
        // static flag below is read.
        CommonUtils.getInstance();
        Intent intent;
        if (CommonUtils.isSdcardSelected) {
            intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
        } else {
            intent = new Intent(mContext, CommonUtils.getPlaybackClass(mDid));
        }
        intent.putExtra("did", mDid);
        intent.putExtra("isPlayBack", true);
        mContext.startActivity(intent);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Re-adds only the record entry; other entries are left as they are.
     */
    public void refreshFuncList() {
        showRecord();
    }

}
