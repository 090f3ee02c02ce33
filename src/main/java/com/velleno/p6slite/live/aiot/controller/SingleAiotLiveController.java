/*
 * Drives the bottom bar of a single-channel live view, a three-column grid that shows either call
 * controls (sound, voice call, video call, hang-up, camera flip) or, while More is expanded, a
 * fixed-order subset of the parent's mFuncList. Click handlers and public entry points only change
 * a few fields (isSoundOn, audioCallState, videoCallState, hasShownHangUp, hasSwitchedCamera,
 * isMoreExpanded) and then call refreshBottomPanel, which rebuilds the whole item list from those
 * fields. Call actions are not carried out here but reported through OnCallActionListener. When a
 * listener is set, a first voice or video click from idle only sends a request, and the panel
 * enters call state when startAudioCall or startVideoCall is called. PTZ and guard buttons follow
 * an asynchronous capability query.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aiot.AIOTIrCutSettingActivity;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.view.adpter.SingleAiotBottomAdapter;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单通道 AIOT 预览底部控制器。
 *
 * <p>该控制器负责单通道场景的底部状态展示，包含音频、视频通话、挂断、反转以及
 * 更多按钮展开后的功能列表。</p>
 */
public class SingleAiotLiveController extends AiotLiveController {
    /**
     * Values for audioCallState and videoCallState: DEFAULT means no call panel, CLOSE means the
     * call exists but that stream is off. The panel counts as started as soon as either field
     * leaves DEFAULT.
     */
    private static final int CALL_STATE_DEFAULT = 0;
    private static final int CALL_STATE_CLOSE = 1;
    private static final int CALL_STATE_OPEN = 2;

    /**
     * Adapter item tags that onBottomItemClick switches on, so each must stay unique and match
     * what buildCallList emits; TAG_EMPTY marks an invisible, disabled spacer.
     */
    private static final String TAG_SOUND = "tag_single_sound";
    private static final String TAG_AUDIO_CALL = "tag_single_audio_call";
    private static final String TAG_VIDEO_CALL = "tag_single_video_call";
    private static final String TAG_HANG_UP = "tag_single_hang_up";
    private static final String TAG_REVERSE = "tag_single_reverse";
    private static final String TAG_EMPTY = "tag_single_empty";

    /**
     * Looked up in initView and may be null if the layout lacks the id, so the code here
     * null-checks them, except funcContainer, which is handed to UIUtils.
     */
    private View btnLivePtz;
    private View btnLiveMore;
    private ImageView ivLiveMore;
    private TextView tvLiveMore;
    private View funcContainer;
    private View rvIndicator;

    /**
     * 底部按钮的 RecyclerView 适配器。
     * 未展开更多时显示通话按钮，点更多后切换为功能列表。
     */
    private SingleAiotBottomAdapter mBottomAdapter;
    /**
     * 声音按钮状态。开启时表示已打开音频解码。
     */
    private boolean isSoundOn;
    /**
     * 语音通话状态：默认、关闭或打开。
     */
    private int audioCallState = CALL_STATE_DEFAULT;
    /**
     * 视频通话状态：默认、关闭或打开。
     */
    private int videoCallState = CALL_STATE_DEFAULT;
    /**
     * 翻转按钮的 enable/disable 二态。
     */
    private boolean hasSwitchedCamera;
    /**
     * 是否在底部显示挂断按钮。
     */
    private boolean hasShownHangUp;
    /**
     * 更多按钮展开状态。true 时底部按钮区域显示功能列表。
     */
    private boolean isMoreExpanded;
    /**
     * 通话事件回调，Controller 只负责底部交互并回调事件。
     */
    private OnCallActionListener mCallActionListener;

    public SingleAiotLiveController(View root) {
        super(root);
    }

    @Override
    protected void initView() {
        super.initView();
        btnLivePtz = findViewById(R.id.btn_live_ptz);
        btnLiveMore = findViewById(R.id.btn_live_more);
        ivLiveMore = (ImageView) findViewById(R.id.iv_live_more);
        tvLiveMore = (TextView) findViewById(R.id.btn_live_more_text);
        funcContainer = findViewById(R.id.aiot_rl_func);
        rvIndicator = findViewById(R.id.ll_aiot_rv_layout);
    }

    /**
     * 显示云台和更多按钮并绑定点击事件。
     */
    @Override
    protected void initData() {
        super.initData();
        if (btnLivePtz != null) {
            btnLivePtz.setVisibility(View.VISIBLE);
            btnLivePtz.setOnClickListener(v -> {
                // 打开云台时先退出“更多”列表。
                isMoreExpanded = false;
                updateMoreIcon();
                refreshBottomPanel();
                // PTZ goes to the parent's mListener with null views, not to OnCallActionListener.
                if (mListener != null) {
                    mListener.onClickItem("tag_ptz", null, null);
                }
            });
        }
        if (btnLiveMore != null) {
            btnLiveMore.setVisibility(View.VISIBLE);
            btnLiveMore.setOnClickListener(v -> {
                // 更多按钮不直接触发某个功能，而是切换底部列表形态。
                isMoreExpanded = !isMoreExpanded;
                // Icon first, then rebuild, so the More button and the grid content always reflect
                // the same expansion state.
                updateMoreIcon();
                refreshBottomPanel();
            });
        }
        UIUtils.setVisibility(funcContainer, true);
    }

    @Override
    protected void initRecyclerView() {
        // Clicks from every grid item arrive in onBottomItemClick, which reads item.tag and
        // item.enabled.
        mBottomAdapter = new SingleAiotBottomAdapter(mContext);
        mBottomAdapter.setListener(this::onBottomItemClick);
        // 单通道底部按钮固定三列网格排列。
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mBottomAdapter);
        if (rvIndicator != null) {
            // 单通道不显示列表指示器。
            rvIndicator.setVisibility(View.GONE);
        }
        UIUtils.setVisibility(funcContainer, true);
        showController();
        // First list from current state; when idle with More collapsed it holds sound, voice call
        // and video call, filling exactly one row.
        refreshBottomPanel();
    }

    @Override
    protected void showPtz() {
        if (btnLivePtz != null) {
            btnLivePtz.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hidePtz() {
        if (btnLivePtz != null) {
            btnLivePtz.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据设备云台能力决定云台/守护位等按钮。
     */
    @Override
    public void getPtzCap() {
        // The PTZ button is shown before the asynchronous query answers; a null capability leaves
        // it shown, and only Support false or HidePTZ true triggers hidePtz and hides landPtz.
        showPtz();
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                if (ptzDevCap != null) {
                    if (!ptzDevCap.Support || ptzDevCap.HidePTZ) {
                        hidePtz();
                        if (landPtz != null) landPtz.setVisibility(View.GONE);
                    }
                    // Guard support is checked independently, so a device with PTZ hidden can
                    // still get the guard position entry.
                    if (ptzDevCap.Guard != null && ptzDevCap.Guard.Support) {
                        showGuardPosition();
                    }
                }
            }
        });
    }

    /**
     * 父类会更新 mFuncList，单通道在其基础上补充 IRCUT 能力。
     */
    @Override
    protected void initFuncList(DEV_CAP devCap) {
        super.initFuncList(devCap);
        // IRCUT is only added once a capability object exists; a null devCap leaves the parent's
        // list as it is.
        if (devCap != null) {
            showIrCut();
        }
    }

    /**
     * 添加或更新功能项；更多列表展开时同步刷新。
     */
    @Override
    public void addFunc(LiveFuncInfo funcInfo) {
        // tag_ptz is never stored in mFuncList, so it never appears in the More list; it only
        // shows the dedicated PTZ button.
        if ("tag_ptz".equals(funcInfo.tag)) {
            showPtz();
            return;
        }
        // Matching uses exact tag equality; a hit is updated field by field, keeping the same
        // object in the list.
        boolean exist = false;
        for (LiveFuncInfo lf : mFuncList) {
            if (lf.tag.equals(funcInfo.tag)) {
                exist = true;
                lf.isSel = funcInfo.isSel;
                lf.imgId = funcInfo.imgId;
                lf.nameId = funcInfo.nameId;
                lf.order = funcInfo.order;
                lf.videoQualityIndex = funcInfo.videoQualityIndex;
                lf.onTouchListener = funcInfo.onTouchListener;
                break;
            }
        }
        // New entries are appended and the list is re-sorted by LiveFuncInfo's natural ordering;
        // buildMoreList does not use that order but its own fixed tag sequence.
        if (!exist) {
            mFuncList.add(funcInfo);
            Collections.sort(mFuncList);
        }
        // While collapsed the grid shows call buttons that do not read mFuncList, so no rebuild is
        // needed.
        if (isMoreExpanded) {
            refreshBottomPanel();
        }
    }

    @Override
    public void setItemSel(String tag, boolean sel) {
        // Unlike addFunc this matches tags case-insensitively and changes only the first match; an
        // unknown tag changes nothing but still triggers a rebuild when expanded.
        for (LiveFuncInfo info : mFuncList) {
            if (info.tag.equalsIgnoreCase(tag)) {
                info.isSel = sel;
                break;
            }
        }
        if (isMoreExpanded) {
            refreshBottomPanel();
        }
    }

    @Override
    public void onDestory() {
        // Clears the call fields without notifying the listener or rebuilding the grid.
        resetCallState();
    }

    /**
     * Only the sound flag and the grid change; resetSoundState makes no closeAudioDecode call.
     */
    @Override
    public void onPause() {
        // 暂停时将声音按钮状态同步回关闭。
        resetSoundState();
    }

    /**
     * 底部按钮点击：展开更多时交给功能项逻辑，否则按 tag 分发到声音、通话、挂断、反转。
     */
    private void onBottomItemClick(SingleAiotBottomAdapter.Item item) {
        // Disabled items, such as the TAG_EMPTY spacer, are ignored.
        if (!item.enabled) {
            return;
        }
        // 如果功能列表已经展开，点击任一功能都直接走公共逻辑，不再走通话按钮状态机。
        if (isMoreExpanded) {
            clickItem(item.tag, null, null);
            return;
        }
        switch (item.tag) {
            case TAG_SOUND:
                clickSound();
                break;
            case TAG_AUDIO_CALL:
                // From idle with a listener set, the click only asks the host to start the call;
                // with no listener it falls through and startCall(false) opens audio directly.
                if (!isCallPanelStarted() && mCallActionListener != null) {
                    mCallActionListener.onRequestAudioCall();
                    break;
                }
                // With audio on and no video, the voice button ends the whole call; otherwise it
                // toggles audio. Example: audio OPEN, video CLOSE calls stopCall; audio OPEN,
                // video OPEN sets audio to CLOSE and sends onAudioStateChanged(false).
                if (audioCallState == CALL_STATE_OPEN && videoCallState != CALL_STATE_OPEN) {
                    stopCall();
                } else {
                    startCall(false);
                }
                break;
            case TAG_VIDEO_CALL:
                // While video is not open and a listener exists, the click only requests video;
                // the rest of this case runs when video is OPEN, or when no listener is set.
                if (videoCallState != CALL_STATE_OPEN && mCallActionListener != null) {
                    mCallActionListener.onRequestVideoCall();
                    break;
                }
                // With audio still on, only video stops and the call continues; with audio off,
                // turning video off would leave no stream, so the whole call is hung up and reset.
                if (audioCallState == CALL_STATE_OPEN) {
                    videoCallState = CALL_STATE_CLOSE;
                    hasSwitchedCamera = false;
                    if (mCallActionListener != null) {
                        mCallActionListener.onStopVideoCall();
                    }
                } else {
                    if (mCallActionListener != null) {
                        mCallActionListener.onHangUp();
                    }
                    resetCallState();
                }
                refreshBottomPanel();
                break;
            case TAG_HANG_UP:
                stopCall();
                break;
            case TAG_REVERSE:
                clickReverse();
                break;
            default:
                break;
        }
    }

    private void clickSound() {
        toggleSound(true);
    }

    /**
     * 声音开关：开启走 openAudioDecode，关闭走 closeAudioDecode。
     */
    private void toggleSound(boolean showToast) {
        // Without audio permission, or when isPlay() is false, the flag stays as it was, so
        // callers such as startCall may find isSoundOn still false afterwards.
        if (!AccessUtils.hasAudioAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (!isPlay()) {
            return;
        }
        // The flag flips first, then decoding is opened or closed according to the new value.
        isSoundOn = !isSoundOn;
        if (isSoundOn) {
            DevicesManage.getInstance().openAudioDecode(mDid);
            if (showToast) showToast(R.string.opensound);
        } else {
            DevicesManage.getInstance().closeAudioDecode(mDid);
            if (showToast) showToast(R.string.closesound);
        }
        refreshBottomPanel();
    }

    /**
     * 通话按钮状态切换：开始视频通话时同时打开语音并显示挂断按钮；
     * 否则在打开/关闭之间切换对应状态。
     */
    private void startCall(boolean startVideo) {
        // Captured before any change: wasStarted decides the silent sound-on below and, with
        // wasVideoOpen, whether the audio-state callback fires.
        boolean wasStarted = isCallPanelStarted();
        boolean wasVideoOpen = videoCallState == CALL_STATE_OPEN;
        // Entering a call from idle opens audio decoding silently, without a toast.
        if (!wasStarted && !isSoundOn) {
            toggleSound(false);
        }
        if (startVideo) {
            // From DEFAULT, starting video opens both streams and shows hang-up; otherwise it
            // toggles video. hasShownHangUp is only set to true here, so once true it stays so
            // until resetCallState.
            if (videoCallState == CALL_STATE_DEFAULT) {
                videoCallState = CALL_STATE_OPEN;
                audioCallState = CALL_STATE_OPEN;
                hasSwitchedCamera = false;
                hasShownHangUp = true;
            } else {
                videoCallState = videoCallState == CALL_STATE_OPEN ? CALL_STATE_CLOSE : CALL_STATE_OPEN;
                hasSwitchedCamera = false;
                if (videoCallState == CALL_STATE_OPEN) {
                    hasShownHangUp = true;
                }
            }
        } else {
            // Starting voice from DEFAULT opens audio and marks video CLOSE rather than DEFAULT;
            // hasShownHangUp stays false, so an audio-only call shows no hang-up button and is
            // ended through the voice button.
            if (audioCallState == CALL_STATE_DEFAULT) {
                audioCallState = CALL_STATE_OPEN;
                videoCallState = CALL_STATE_CLOSE;
            } else {
                audioCallState = audioCallState == CALL_STATE_OPEN ? CALL_STATE_CLOSE : CALL_STATE_OPEN;
            }
            // Reopening audio also reopens sound if it was turned off during the call.
            if (audioCallState == CALL_STATE_OPEN && !isSoundOn) {
                toggleSound(false);
            }
        }
        // Example: audio CLOSE and video OPEN, voice click, audio becomes OPEN and
        // onAudioStateChanged(true) is sent; with video CLOSE no callback is made here.
        if (!startVideo && wasStarted && wasVideoOpen && mCallActionListener != null) {
            // 视频已经在运行时再点语音，只通知语音状态变化。
            mCallActionListener.onAudioStateChanged(audioCallState == CALL_STATE_OPEN);
        }
        refreshBottomPanel();
    }

    /**
     * 挂断只在通话面板已经存在时生效。
     */
    private void stopCall() {
        if (!isCallPanelStarted()) {
            return;
        }
        // The listener runs before the reset, so isCallStarted still returns true inside onHangUp.
        if (mCallActionListener != null) {
            mCallActionListener.onHangUp();
        }
        resetCallState();
        refreshBottomPanel();
    }

    /**
     * 通知切换摄像头，并反转翻转按钮的显示状态。
     */
    private void clickReverse() {
        if (mCallActionListener != null) {
            mCallActionListener.onSwitchCamera();
        }
        // The flag only picks one of two flip drawables; it flips on each click and is set back to
        // false whenever video opens or closes or the call resets.
        hasSwitchedCamera = !hasSwitchedCamera;
        refreshBottomPanel();
    }

    /**
     * IRCUT 跳转到专用设置页。
     */
    @Override
    protected void clickOtherItem(String tag, ImageView imgView, TextView textView) {
        // IRCUT opens its own settings screen with the device id under the "did" extra and skips
        // the parent's handling.
        if ("tag_ircut".equals(tag)) {
            Intent intent = new Intent(mContext, AIOTIrCutSettingActivity.class);
            intent.putExtra("did", mDid);
            mContext.startActivity(intent);
            return;
        }
        super.clickOtherItem(tag, imgView, textView);
    }

    /**
     * 守护位按钮先尝试显示守护位布局，找不到时再回退父类。
     */
    @Override
    public void clickItem(String tag, ImageView imgView, TextView textView) {
        if ("tag_guard_position".equals(tag)) {
            // If the layout has no such view, the guard tag falls through to the parent's
            // clickItem.
            View nursingLayout = findViewById(R.id.layout_dual_live_nursing);
            if (nursingLayout != null) {
                // Brought to front so it draws above its sibling views before being made visible.
                nursingLayout.bringToFront();
                UIUtils.setVisible(nursingLayout, true);
                return;
            }
        }
        super.clickItem(tag, imgView, textView);
    }

    /**
     * 该方法是单通道底部布局的状态机入口：每次状态变化都重新生成列表，避免局部按钮状态不同步。
     */
    private void refreshBottomPanel() {
        // Null until initRecyclerView, so state changed earlier stays in the fields and is drawn
        // by that method's final refresh.
        if (mBottomAdapter == null) {
            return;
        }
        // Both builders read only fields, so repeated calls give the same full replacement list
        // for the same state.
        List<SingleAiotBottomAdapter.Item> list = isMoreExpanded ? buildMoreList() : buildCallList();
        mBottomAdapter.setList(list);
    }

    /**
     * 构建通话和未通话时的按钮列表。
     */
    private List<SingleAiotBottomAdapter.Item> buildCallList() {
        List<SingleAiotBottomAdapter.Item> list = new ArrayList<>();
        list.add(new SingleAiotBottomAdapter.Item(TAG_SOUND,
                isSoundOn ? R.drawable.call_btn_voice_open : R.drawable.call_btn_voice_close,
                isSoundOn ? R.string.live_audio_on : R.string.live_audio_off));
        // Idle: sound plus the two start buttons fill one row of the three-column grid.
        if (!isCallPanelStarted()) {
            list.add(new SingleAiotBottomAdapter.Item(TAG_AUDIO_CALL,
                    R.drawable.call_btn_audio_start,
                    R.string.single_live_audio_call));
            list.add(new SingleAiotBottomAdapter.Item(TAG_VIDEO_CALL,
                    R.drawable.call_btn_video_start,
                    R.string.single_live_video_call));
            return list;
        }
        boolean audioOpen = audioCallState == CALL_STATE_OPEN;
        list.add(new SingleAiotBottomAdapter.Item(TAG_AUDIO_CALL,
                audioOpen ? R.drawable.call_btn_speak : R.drawable.call_btn_speak_close,
                audioOpen ? R.string.preview_intercom_voice_on : R.string.single_live_voice_close));
        boolean videoOpen = videoCallState == CALL_STATE_OPEN;
        // The video button has three looks: on; off after having been on (hang-up already shown);
        // or the start icon when video was never opened, such as in an audio-only call.
        boolean videoClosedAfterOpen = !videoOpen && hasShownHangUp;
        list.add(new SingleAiotBottomAdapter.Item(TAG_VIDEO_CALL,
                videoOpen ? R.drawable.call_btn_video : (videoClosedAfterOpen ? R.drawable.call_btn_video_close : R.drawable.call_btn_video_start),
                videoOpen ? R.string.preview_intercom_video_on : (videoClosedAfterOpen ? R.string.single_live_video_close : R.string.single_live_video_call)));
        // The invisible spacer takes the first column of the second row, so hang-up sits in the
        // middle column and flip, when present, on the right.
        if (hasShownHangUp) {
            SingleAiotBottomAdapter.Item empty = new SingleAiotBottomAdapter.Item(TAG_EMPTY, 0, 0);
            empty.visible = false;
            empty.enabled = false;
            list.add(empty);
            list.add(new SingleAiotBottomAdapter.Item(TAG_HANG_UP,
                    R.drawable.call_stop,
                    R.string.preview_intercom_hang_up));
            if (videoCallState == CALL_STATE_OPEN) {
                // 翻转按钮只在视频通话开启后出现。
                SingleAiotBottomAdapter.Item reverse = new SingleAiotBottomAdapter.Item(TAG_REVERSE,
                        hasSwitchedCamera ? R.drawable.call_btn_reverse : R.drawable.call_btn_reverse_disable,
                        R.string.preview_intercom_camera_flip);
                reverse.enabled = true;
                list.add(reverse);
            }
        }
        return list;
    }

    /**
     * 构建更多功能列表。顺序：playback、people track、mirror、night led、ircut、guard position；
     * 只显示 mFuncList 中存在的功能。
     */
    private List<SingleAiotBottomAdapter.Item> buildMoreList() {
        List<SingleAiotBottomAdapter.Item> list = new ArrayList<>();
        // This array decides the order, not mFuncList's sort; tags missing from mFuncList are
        // skipped, so the list may be empty.
        String[] order = new String[]{
                "tag_playback",
                "tag_people_track",
                "tag_video_mirror",
                "tag_night_led",
                "tag_ircut",
                "tag_guard_position"};
        for (String tag : order) {
            // 更多列表直接引用父类维护的 mFuncList。
            LiveFuncInfo info = findFuncInfo(tag);
            if (info != null) {
                // The icon follows isSel for track, mirror and night light; playback, guard and
                // IRCUT each use a single icon.
                SingleAiotBottomAdapter.Item item = new SingleAiotBottomAdapter.Item(tag, getMoreIcon(tag, info.isSel), info.nameId);
                item.enabled = true;
                item.selected = info.isSel;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 按展开状态切换更多按钮的图标、文字和文字颜色。
     */
    private void updateMoreIcon() {
        if (ivLiveMore != null) {
            ivLiveMore.setImageResource(isMoreExpanded ? R.drawable.call_more_sel : R.drawable.call_more);
        }
        if (tvLiveMore != null) {
            tvLiveMore.setText(isMoreExpanded ? R.string.dev_set_less : R.string.more);
            tvLiveMore.setTextColor(isMoreExpanded ? mContext.getColor(R.color.get_code) : mContext.getColor(R.color.text_color_ptz));
        }
        if (btnLiveMore != null) {
            btnLiveMore.setSelected(isMoreExpanded);
        }
    }

    private boolean isCallPanelStarted() {
        // CLOSE counts as started too, so a call with both streams off still shows the call layout
        // until reset.
        return audioCallState != CALL_STATE_DEFAULT || videoCallState != CALL_STATE_DEFAULT;
    }

    /**
     * 重置所有通话状态字段，底部回到未通话状态。
     */
    private void resetCallState() {
        audioCallState = CALL_STATE_DEFAULT;
        videoCallState = CALL_STATE_DEFAULT;
        hasSwitchedCamera = false;
        hasShownHangUp = false;
    }

    private LiveFuncInfo findFuncInfo(String tag) {
        // Exact-case match; the first hit is returned, or null when absent.
        for (LiveFuncInfo info : mFuncList) {
            if (info.tag.equals(tag)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns 0 for tags other than the six handled ones; buildMoreList only passes those six.
     */
    private int getMoreIcon(String tag, boolean selected) {
        switch (tag) {
            case "tag_playback":
                return R.drawable.call_more_playback;
            case "tag_people_track":
                return selected ? R.drawable.call_more_track_sel : R.drawable.call_more_track;
            case "tag_video_mirror":
                return selected ? R.drawable.call_more_mirror_sel : R.drawable.call_more_mirror;
            case "tag_guard_position":
                return R.drawable.call_more_watch;
            case "tag_night_led":
                return selected ? R.drawable.call_more_light_sel : R.drawable.call_more_light;
            case "tag_ircut":
                return R.drawable.call_more_ircut;
            default:
                return 0;
        }
    }

    /**
     * 通话事件回调；Controller 只负责改状态和发通知。
     */
    public interface OnCallActionListener {
        /**
         * 未开始通话时点语音按钮，请求开始语音通话。
         */
        void onRequestAudioCall();

        /**
         * 视频通话运行中切换语音状态。
         */
        void onAudioStateChanged(boolean audioOpen);

        /**
         * 视频未开启时点视频按钮，请求开始视频通话。
         */
        void onRequestVideoCall();

        /**
         * 视频通话运行中关闭视频但保留语音。
         */
        void onStopVideoCall();

        /**
         * 点击挂断按钮时停止通话。
         */
        void onHangUp();

        /**
         * 反转按钮触发摄像头切换。
         */
        void onSwitchCamera();
    }

    /**
     * May be null; every callback site here checks for null first.
     */
    public void setOnCallActionListener(OnCallActionListener listener) {
        mCallActionListener = listener;
    }

    /**
     * 供外部同步通话状态使用。
     */
    public void startAudioCall() {
        // Skips the click handler's checks: from idle it opens audio with video CLOSE, otherwise
        // it toggles audio.
        startCall(false);
    }

    public void startVideoCall() {
        // From idle it opens both streams and shows hang-up; otherwise it toggles video.
        startCall(true);
    }

    public boolean isVideoCallOpen() {
        return videoCallState == CALL_STATE_OPEN;
    }

    public boolean isAudioCallOpen() {
        return audioCallState == CALL_STATE_OPEN;
    }

    /**
     * 返回底部按钮是否已进入通话状态。
     */
    public boolean isCallStarted() {
        // Public view of isCallPanelStarted, true while either stream is OPEN or CLOSE.
        return isCallPanelStarted();
    }

    /**
     * 外部挂断：通知调用侧并恢复底部按钮。
     */
    public void hangUpByExternal() {
        // Same steps as stopCall; does nothing when idle, so a repeated hang-up notifies the
        // listener only once.
        if (!isCallPanelStarted()) {
            return;
        }
        if (mCallActionListener != null) {
            mCallActionListener.onHangUp();
        }
        resetCallState();
        refreshBottomPanel();
    }

    /**
     * 将声音按钮状态同步为关闭。
     */
    public void resetSoundState() {
        // Returns early when already off, avoiding a rebuild; audio decoding itself is not
        // touched.
        if (!isSoundOn) {
            return;
        }
        isSoundOn = false;
        refreshBottomPanel();
    }
}
