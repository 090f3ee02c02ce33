/*
 * Builds the horizontal strip of live-view function buttons, where each button is a LiveFuncInfo
 * entry with an icon, a label, a string tag and an order value taken from an AIOT_LINEAR_ORDER
 * constant's ordinal, passed to the inherited addFunc. initRecyclerView gives the adapter the
 * shared mFuncList and then runs showController, which adds the fixed entries and the
 * capability-based ones. initFuncList adds more entries from the device's DEV_CAP. A tap on an
 * entry is forwarded through clickItem to mListener by its tag. The tags are shared with the
 * LinearAndGrid helper classes, which call setItemSel with the same strings to show each feature's
 * on/off state.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.kotlin.utils.TriocularSpUtil;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.aiot.view.adpter.RealThreeLiveFuncAdapter;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

public class AiotLinearLiveController extends AiotLiveController {

    /**
     * Animated hint shown over the strip until the user first scrolls it; assigned in
     * initMoveTips.
     */
    private ImageView iv_tips_move;

    public AiotLinearLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // Binds the strip's RecyclerView and the landscape PTZ image that the inherited code works
        // with.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_aiot_linear);
        landPtz = (ImageView) findViewById(R.id.land_iv_ptz);
    }

    @Override
    protected void initRecyclerView() {
        // The adapter is given mFuncList before showController adds any entries, and the item
        // listener is attached last.
        adapter = new RealThreeLiveFuncAdapter(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation makes the strip scroll sideways, which is the scroll that
        // initMoveTips watches for to hide its hint.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter.setList(mFuncList);
        mRecyclerView.setAdapter(adapter);
        showController();
        adapter.setListener(this::clickItem);
    }

    /**
     * Playback, record and change-screen entries are added on every call, while the PTZ and
     * capability steps decide the rest; initMoveTips runs last so its scroll listener attaches to
     * the configured strip.
     */
    @Override
    protected void showController() {
        getPtzCap();//获取云台能力级
        initCap();
        showPlayback();
        showRecord();
        showChangeScreen();
        initMoveTips();
    }

    @Override
    protected void initFuncList(DEV_CAP devCap) {
        // A null capability object leaves both mCap and the entry list unchanged.
        if (devCap == null) return;
        mCap = devCap;
        //一键报警
        if (isOneKeyAlarmSupported(devCap)) {
            showOneKeyAlarm();
        }
        //智能识别能力
        getAiCap();
        //视频镜像翻转
        if (devCap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
        }
        //双光
        new DualLightHelper(mDid, mCmdManager, mCmdHandler)
                .isDualLight((support, isOpen) -> {
                    // Either flag is enough, so a dual light that reports as open still gets its
                    // button when support is false.
                    if (support || isOpen) {
                        showDualLight();
                    }
                });
        //夜视灯
        if (devCap.NightLed) {
            showNightLed();
        }
        // Ambient-light detection is delegated to the inherited check. A true RoadLamp flag adds
        // the light-control entry.
        getAmbientLightCap(devCap);
        if (devCap.RoadLamp) showLightControl();
    }

    /**
     * The hint is shown only while TriocularSpUtil.getMoveAnim() is true. The first scroll with a
     * nonzero delta hides it and calls setNoMoveAnim.
     */
    private void initMoveTips() {
        iv_tips_move = (ImageView) findViewById(R.id.iv_tips_move);
        if (TriocularSpUtil.INSTANCE.getMoveAnim()){
            iv_tips_move.setVisibility(View.VISIBLE);
            Glide.with(mLiveActivity).load(R.mipmap.triocular_move_anim).into(iv_tips_move);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // RecyclerView also calls onScrolled with zero deltas after a layout pass, so
                    // this guard keeps the hint until a real scroll happens.
                    if (dx == 0 && dy == 0) return;

                    iv_tips_move.setVisibility(View.GONE);
                    TriocularSpUtil.INSTANCE.setNoMoveAnim();
                }
            });
        }

    }

    /**
     * Record entry, added unconditionally by showController.
     */
    protected void showRecord() {
        LiveFuncInfo record = new LiveFuncInfo();
        record.imgId = R.drawable.bg_three_record;
        record.nameId = R.string.hf_sm_luping;
        record.tag = "tag_record";
        record.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_RECORD.ordinal();
        addFunc(record);
    }

    /**
     * Press-to-talk entry driven by the caller's touch listener instead of a click. It shares
     * "tag_speak" with showFullSpeak, so both fill the same speak slot and order.
     */
    public void showSpeak(View.OnTouchListener onTouchListener) {
        LiveFuncInfo speak = new LiveFuncInfo();
        speak.imgId = R.drawable.ic_three_speak;
        speak.nameId = R.string.press_to_speak;
        speak.onTouchListener = onTouchListener;
        speak.tag = "tag_speak";
        speak.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_SPEAK.ordinal();
        addFunc(speak);
    }

    /**
     * Full-duplex variant where the label and selection follow isActivate: true gives "click to
     * finish" and a selected icon, and false gives "click to speak" and an unselected icon.
     */
    public void showFullSpeak(boolean isActivate) {
        LiveFuncInfo fullSpeak = new LiveFuncInfo();
        fullSpeak.imgId = R.drawable.selector_trinocular_full_duplex_speak;
        if (isActivate) {
            fullSpeak.nameId = R.string.click_to_finish_speak;
        } else {
            fullSpeak.nameId = R.string.click_to_speak;
        }
        fullSpeak.isSel = isActivate;
        fullSpeak.tag = "tag_speak";
        fullSpeak.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_SPEAK.ordinal();
        addFunc(fullSpeak);
    }

    @Override
    protected void showPtz() {
        LiveFuncInfo ptz = new LiveFuncInfo();
        ptz.imgId = R.drawable.ic_three_ptz;
        ptz.nameId = R.string.PTZ;
        ptz.tag = "tag_ptz";
        ptz.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_PTZ.ordinal();
        addFunc(ptz);
    }

    protected void showChangeScreen() {
        LiveFuncInfo info = new LiveFuncInfo();
        // The button offers the layout the view is not in: in portrait grid it shows the
        // default-screen icon and label, otherwise the tree-screen ones.
        if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            info.imgId = R.drawable.ic_live_yt;
            info.nameId = R.string.default_screen;
        } else {
            info.imgId = R.drawable.ic_live_tree;
            info.nameId = R.string.tree_screen;
        }
        info.tag = "tag_change_screen";
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(info);
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo playback = new LiveFuncInfo();
        playback.imgId = R.drawable.ic_three_playback;
        playback.nameId = R.string.playback;
        playback.tag = "tag_playback";
        playback.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(playback);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo peopleTrack = new LiveFuncInfo();
        peopleTrack.imgId = R.drawable.bg_three_genz;
        peopleTrack.nameId = R.string.dev_people_track;
        peopleTrack.tag = "tag_people_track";
        peopleTrack.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(peopleTrack);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo videoMirror = new LiveFuncInfo();
        videoMirror.imgId = R.drawable.bg_three_mirror;
        videoMirror.nameId = R.string.link_activity_mirror_flip_title;
        videoMirror.tag = "tag_video_mirror";
        videoMirror.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_VIDEO_MIRROR.ordinal();
        addFunc(videoMirror);
    }

    @Override
    public void showNightLed() {
        LiveFuncInfo nightLed = new LiveFuncInfo();
        nightLed.imgId = R.drawable.bg_aiot_linear_xiaoyed;
        nightLed.nameId = R.string.night_led;
        nightLed.tag = "tag_night_led";
        nightLed.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_NIGHT_LED.ordinal();
        addFunc(nightLed);
    }

    @Override
    protected void showDetectArea() {
        LiveFuncInfo detectArea = new LiveFuncInfo();
        detectArea.imgId = R.drawable.ic_low_power_detect_area;
        detectArea.nameId = R.string.dev_detection_area;
        detectArea.tag = "tag_detect_area";
        detectArea.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(detectArea);
    }


    /**
     * The IR-cut entry takes the ORDER_NIGHT_MODE slot.
     */
    @Override
    protected void showIrCut() {
        LiveFuncInfo irCut = new LiveFuncInfo();
        irCut.imgId = R.drawable.ic_low_power_ircut;
        irCut.nameId = R.string.config_ircut_night_model;
        irCut.tag = "tag_ircut";
        irCut.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_NIGHT_MODE.ordinal();
        addFunc(irCut);
    }

    @Override
    public void showMotionDetection() {
        LiveFuncInfo motionDetection = new LiveFuncInfo();
        motionDetection.imgId = R.drawable.ic_low_power_motion_detection;
        motionDetection.nameId = R.string.motion_detection;
        motionDetection.tag = "tag_motion_detection";
        motionDetection.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(motionDetection);
    }

    @Override
    public void showGuardPosition() {
        LiveFuncInfo guardPosition = new LiveFuncInfo();
        guardPosition.imgId = R.drawable.ic_guard_position_enable;
        guardPosition.nameId = R.string.guard_position;
        guardPosition.tag = "tag_guard_position";
        guardPosition.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(guardPosition);
    }

    @Override
    protected void showWhiteLight() {
        LiveFuncInfo whiteLight = new LiveFuncInfo();
        whiteLight.imgId = R.drawable.ic_low_power_white_light;
        whiteLight.nameId = R.string.link_dev_setting_white_light_setting;
        whiteLight.tag = "tag_white_light";
        whiteLight.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(whiteLight);
    }


    @Override
    public void showAlarmWhistle() {
        LiveFuncInfo alarmWhistle = new LiveFuncInfo();
        alarmWhistle.imgId = R.drawable.ic_alarm_whistle;
        alarmWhistle.nameId = R.string.alarm_siren;
        alarmWhistle.tag = "tag_alarm_whistle";
        alarmWhistle.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(alarmWhistle);
    }

    @Override
    public void showAmbientLight() {
        // Uses "tag_ambient_light", the tag that LinearAndGridAiotAmbientLight selects when the
        // light is on or off.
        LiveFuncInfo whiteLight = new LiveFuncInfo();
        whiteLight.imgId = R.drawable.linear_ambient_light_selector;
        whiteLight.nameId = R.string.ambient_light;
        whiteLight.tag = "tag_ambient_light";
        whiteLight.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_AMBIENT_LIGHT.ordinal();
        addFunc(whiteLight);
    }

    /**
     * Adapter clicks arrive here; with no mListener set, the click is dropped.
     */
    @Override
    public void clickItem(String tag, ImageView image, TextView textView) {
        if (mListener != null) {
            mListener.onClickItem(tag, image, textView);
        }
    }

}
