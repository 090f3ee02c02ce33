/*
 * Builds the horizontal function bar of the three-lens live view and reacts to taps on it. Every
 * bar item is a LiveFuncInfo with an icon, a label, a string tag and a position taken from an
 * AIOT_LINEAR_ORDER ordinal, handed to addFunc. The intercom mode comes back from a
 * FullDuplexChecker callback and is kept in mIsFullDuplex. showSpeak reads that flag to choose the
 * speak item's look, and clickOtherItem reads it to choose how a tap is handled. Taps on speak and
 * screen-change are handled here; every other tag is passed to mListener.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.kotlin.utils.TriocularSpUtil;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeak;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeakFullDuplex;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.aiot.view.adpter.RealThreeLiveFuncAdapter;
import com.velleno.p6slite.live.model.LiveFuncInfo;

public class RealThreeAiotLiveController extends AiotLiveController {

    /**
     * Scroll hint image over the bar, shown only while TriocularSpUtil still reports the move
     * animation as wanted.
     */
    private ImageView iv_tips_move;

    public RealThreeAiotLiveController(View view) {
        super(view);
    }

    @Override
    protected void showController() {
        // The speak item is not added here but from the checker's callback in initSpeak, once the
        // intercom mode is known.
        initSpeak();

        getPtzCap();
        initCap();

        showPlayback();
        showRecord();
        showChangeScreen();

        // mRecyclerView already has its layout manager and adapter at this point because
        // initRecyclerView calls showController only after setting them, so the scroll listener
        // attaches to the live list.
        initMoveTips();
    }

    public void initSpeak() {
        // 初始化最新的对讲能力
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler)
                .check(isFullDuplex -> {
                    // Store the mode first, because both initLiveSpeak and showSpeak branch on
                    // mIsFullDuplex.
                    mIsFullDuplex = isFullDuplex;
                    initLiveSpeak();
                    showSpeak(false);
                });
    }

    /**
     * Creates only the speaker object for the current mode. The other one stays null until
     * refreshSpeak sees the mode change.
     */
    private void initLiveSpeak() {
        if (mIsFullDuplex) {
            // The listener lets the full-duplex speaker redraw the speak item with its selected
            // state through showSpeak.
            mLiveSpeakFullDuplex = new RealThreeAiotLiveSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
            ((RealThreeAiotLiveSpeakFullDuplex) mLiveSpeakFullDuplex).setListener(listener);
        } else {
            mLiveSpeak = new RealThreeAiotLiveSpeak(mRootView);
            mLiveSpeak.init();
        }
    }

    /**
     * 更新一些状态
     */
    @Override
    public void refresh() {
        refreshSpeak();
        if (mLiveTrack != null) {
            mLiveTrack.getPeopleDetect();
        }
        if (mLiveMirror != null) {
            mLiveMirror.updateMirror();
        }
    }

    /**
     * Re-checks the mode and compares the result with the stored one. Example: stored true, device
     * now reports false. The push-to-talk speaker is created, or updated and told full duplex is
     * off. The flags then differ, so the stored mode becomes false and the item is redrawn as
     * press-to-speak. When the mode has not changed, neither branch runs.
     */
    public void refreshSpeak() {
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler)
                .check(isFullDuplex -> {
                    if (mIsFullDuplex && !isFullDuplex) {
                        if (mLiveSpeak == null) {
                            mLiveSpeak = new RealThreeAiotLiveSpeak(mRootView);
                            mLiveSpeak.init();
                        } else {
                            mLiveSpeak.updateSpeak();
                            mLiveSpeak.switchToFullDuplex(false);
                        }
                    } else if (!mIsFullDuplex && isFullDuplex) {
                        if (mLiveSpeakFullDuplex == null) {
                            mLiveSpeakFullDuplex = new RealThreeAiotLiveSpeakFullDuplex(mRootView);
                            mLiveSpeakFullDuplex.init();
                            ((RealThreeAiotLiveSpeakFullDuplex) mLiveSpeakFullDuplex).setListener(listener);
                        }
                        // Runs for both a newly made and an existing full-duplex speaker, so its
                        // state matches the device either way.
                        mLiveSpeakFullDuplex.updateSpeak();
                        if (mLiveSpeak != null) {
                            mLiveSpeak.switchToFullDuplex(true);
                        }
                    }
                    // The flag must be updated before showSpeak, since showSpeak reads it to
                    // choose the icon, label and touch handling.
                    if (mIsFullDuplex != isFullDuplex) {
                        mIsFullDuplex = isFullDuplex;
                        showSpeak(false);
                    }
                    mIsFullDuplex = isFullDuplex;
                });
    }

    protected boolean mIsFullDuplex;
    protected AiotLiveSpeak mLiveSpeak;
    protected AiotLiveSpeakFullDuplex mLiveSpeakFullDuplex;

    /**
     * Passes the speaker's selected/unselected state straight to showSpeak, which switches the
     * label between start and finish speaking.
     */
    protected RealThreeAiotLiveSpeakFullDuplex.OnSpeakFullDuplexListener listener = this::showSpeak;

    private void initMoveTips() {
        iv_tips_move = (ImageView) findViewById(R.id.iv_tips_move);
        // The hint shows only while the stored flag is set. After the first real scroll it is
        // hidden and setNoMoveAnim records that it was dismissed.
        if (TriocularSpUtil.INSTANCE.getMoveAnim()) {
            iv_tips_move.setVisibility(View.VISIBLE);
            Glide.with(mLiveActivity).load(R.mipmap.triocular_move_anim).into(iv_tips_move);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // RecyclerView also calls onScrolled with zero deltas after layout, so those
                    // calls are ignored and only a real user scroll dismisses the hint.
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
     * 录像
     */
    protected void showRecord() {
        // Every show* builder follows this pattern. The tag is the key that clickOtherItem and
        // updateFunc match on, and the ordinal fixes the item's place in the bar.
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.bg_three_record;
        info.nameId = R.string.hf_sm_luping;
        info.tag = "tag_record";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_RECORD.ordinal();
        addFunc(info);
    }

    /**
     * In full duplex the item works as a toggle, with isSel choosing the finish or start label. In
     * push-to-talk mode, pressing and releasing is handled by mLiveSpeak's touch listener. If
     * mLiveSpeak is null the item gets no touch listener.
     */
    protected void showSpeak(boolean isSel) {
        LiveFuncInfo info = new LiveFuncInfo();
        if (mIsFullDuplex) {
            info.imgId = R.drawable.selector_trinocular_full_duplex_speak;
            if (isSel) {
                info.nameId = R.string.click_to_finish_speak;
            } else {
                info.nameId = R.string.click_to_speak;
            }
            info.isSel = isSel;
        } else {
            info.imgId = R.drawable.ic_three_speak;
            info.nameId = R.string.press_to_speak;
            if (mLiveSpeak != null) {
                info.onTouchListener = mLiveSpeak.mTouchListener;
            }
        }
        info.tag = "tag_speak";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_SPEAK.ordinal();
        addFunc(info);
    }

    @Override
    protected void showPtz() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_three_ptz;
        info.nameId = R.string.PTZ;
        info.tag = "tag_ptz";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_PTZ.ordinal();
        addFunc(info);
    }

    protected void showChangeScreen() {
        LiveFuncInfo info = new LiveFuncInfo();
        // In the portrait grid or single layouts the item offers the three-screen view. In any
        // other position it offers the default view. clickOtherItem applies the matching switch.
        if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID ||
                mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            info.imgId = R.drawable.ic_live_tree;
            info.nameId = R.string.tree_screen;
        } else {
            info.imgId = R.drawable.ic_live_yt;
            info.nameId = R.string.default_screen;
        }
        info.tag = "tag_change_screen";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(info);
    }


    @Override
    public void showPlayback() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_three_playback;
        info.nameId = R.string.playback;
        info.tag = "tag_playback";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(info);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.bg_three_genz;
        info.nameId = R.string.dev_people_track;
        info.tag = "tag_people_track";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(info);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.bg_three_mirror;
        info.nameId = R.string.link_activity_mirror_flip_title;
        info.tag = "tag_video_mirror";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_VIDEO_MIRROR.ordinal();
        addFunc(info);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.bg_aiot_linear_xiaoyed;
        info.nameId = R.string.night_led;
        info.tag = "tag_night_led";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_NIGHT_LED.ordinal();

        addFunc(info);
    }

    /**
     * 低功耗布防区域
     */
    @Override
    protected void showDetectArea() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_detect_area;
        info.nameId = R.string.dev_detection_area;
        info.tag = "tag_detect_area";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(info);
    }

    /**
     * IRCut
     */
    @Override
    protected void showIrCut() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_ircut;
        info.nameId = R.string.config_ircut_night_model;
        info.tag = "tag_ircut";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_NIGHT_MODE.ordinal();
        addFunc(info);
    }

    /**
     * 动检
     */
    @Override
    public void showMotionDetection() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_motion_detection;
        info.nameId = R.string.motion_detection;
        info.tag = "tag_motion_detection";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(info);
    }

    /**
     * 守护位置
     */
    @Override
    public void showGuardPosition() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_guard_position_enable;
        info.nameId = R.string.guard_position;
        info.tag = "tag_guard_position";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(info);
    }

    /**
     * 白光灯设置
     */
    @Override
    protected void showWhiteLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_white_light;
        info.nameId = R.string.link_dev_setting_white_light_setting;
        info.tag = "tag_white_light";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(info);
    }

    /**
     * 告警警笛
     */
    @Override
    public void showAlarmWhistle() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_alarm_whistle;
        info.nameId = R.string.alarm_siren;
        info.tag = "tag_alarm_whistle";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(info);
    }

    @Override
    protected void clickOtherItem(String tag, ImageView funcImage, TextView tvText) {
        // A speak tap is handled here only in full duplex. In push-to-talk mode the speak tag
        // falls through to mListener, because talking is driven by the touch listener.
        if (tag.equals("tag_speak") && mIsFullDuplex) {
            if (mLiveSpeakFullDuplex != null) {
                mLiveSpeakFullDuplex.clickSpeak();
            }
        } else {
            if (tag.equals("tag_change_screen")) {
                // Toggle rule: grid or single becomes linear, and any other position becomes grid.
                // For example, linear becomes grid, and a second tap makes it linear again.
                if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID ||
                        mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
                } else {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
                }
                // Rebuilds the item so its icon and label match the new position.
                showChangeScreen();
            } else {
                if (mListener != null) {
                    mListener.onClickItem(tag, funcImage, tvText);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Only an active full-duplex session is released on pause. The push-to-talk speaker is not
        // touched here.
        if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
            mLiveSpeakFullDuplex.release();
        }
    }

    @Override
    public void updateFunc(String tag) {
        // change-screen is the only tag refreshed from outside, since its look depends on the
        // monitor position.
        if (tag.equals("tag_change_screen")) {
            showChangeScreen();
        }
    }

    @Override
    protected void initRecyclerView() {
        // The adapter is bound to mFuncList before showController runs, so items added by addFunc
        // end up in the list the adapter shows. The click listener is attached only after the
        // items exist.
        adapter = new RealThreeLiveFuncAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter.setList(mFuncList);
        mRecyclerView.setAdapter(adapter);
        showController();
        adapter.setListener(this::clickItem);
    }
}
