/*
 * Single-device live screen that adds two-way calling to AiotLiveActivity, starting audio or video
 * calls with a per-channel call command after camera and microphone permission checks. During a
 * video call, the local camera shows in a small floating preview that can be dragged, collapsed
 * and expanded, and it collapses itself once after five seconds. When the launching intent carries
 * call-mode extras, the screen polls until the player is playing, gets permissions, and then
 * starts the video call on its own. The call controller reports user actions through a listener.
 * Pausing, going offline or an external broadcast ends the call. Shared flags tie the drag
 * handler, the collapse and expand logic, and a placeholder that covers the preview until its
 * first frame renders.
 */
package com.velleno.p6slite.live.aiot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdCall;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveAutoHide;
import com.velleno.p6slite.live.aiot.controller.SingleAiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.iosstyle.IosStyleDialog;

public class SingleAiotLiveActivity extends AiotLiveActivity {
    /**
     * Intent extra that means the channel call was already started before this screen ran.
     * tryAutoStartVideoCall then skips the start command and clears the extra so a later attempt
     * does not reuse it.
     */
    private static final String EXTRA_CALL_STARTED_BY_CHANNEL = "callStartedByChannel";
    /**
     * With 20 retries at 300 ms each, the player gets about 6 s to start playing before the
     * auto-start stops retrying.
     */
    private static final long AUTO_START_CALL_RETRY_DELAY_MS = 300L;
    private static final int MAX_AUTO_START_CALL_RETRY_COUNT = 20;
    /**
     * Delay before an expanded preview collapses itself. It fires at most once per showing, as
     * mHasPreviewAutoHiddenOnce records.
     */
    private static final long PREVIEW_AUTO_HIDE_DELAY_MS = 5000L;
    /**
     * Minimum time the placeholder stays up. If the first frame arrives 400 ms after the
     * placeholder shows, the hide is posted 600 ms later.
     */
    private static final long MIN_VIDEO_PREVIEW_PLACEHOLDER_SHOW_MS = 1000L;

    /**
     * Same object as mLiveFunc, kept with its concrete type so the call-specific methods can be
     * reached.
     */
    private SingleAiotLiveController mSingleLiveController;
    private RelativeLayout layoutVideoCallPreview;
    private RelativeLayout layoutVideoCallPreviewPlaceholder;
    private TextureView tvVideoCallPreview;
    private ImageView ivVideoCallCollapse;
    private ImageView ivVideoCallExpand;
    /**
     * Becomes true once a move passes the touch slop. On release it decides between saving a new
     * position and performing a click.
     */
    private boolean mIsPreviewDragging;
    /**
     * While collapsed, the preview layout is gone and only the expand icon shows. Dragging,
     * auto-hide, the placeholder and position saving are all skipped.
     */
    private boolean mIsPreviewCollapsed;
    /**
     * True while the auto-start permission chain is running. It stops a second chain from
     * starting, and it lets onPause keep the call while the permission dialog is on screen.
     */
    private boolean mIsRequestingAutoStartCallPermission;
    /**
     * Set when the auto-start permission chain ends with both permissions granted.
     * tryAutoStartVideoCall reads it to decide whether to set the skip-once flag.
     */
    private boolean mHasAutoStartVideoCallPermissionGrant;
    /**
     * One-shot flag. The next onResume or onRestart clears it instead of reinitialising the
     * capture controller.
     */
    private boolean mSkipVideoCaptureControllerInitOnce;
    /**
     * Set by a manual expand, so a preview the user reopened is not collapsed again. It is reset
     * whenever the preview is shown or hidden.
     */
    private boolean mDisablePreviewAutoHide;
    private boolean mHasPreviewAutoHiddenOnce;
    /**
     * Limits the placeholder to the first video start within one call. Call start and call end
     * both clear it.
     */
    private boolean mHasShownVideoCallPreviewPlaceholderInCurrentCall;
    /**
     * True from the first video start of a call until the first-frame callback. It drives
     * placeholder visibility.
     */
    private boolean mIsWaitingVideoPreviewFirstFrame;
    /**
     * Preview size and top margin in pixels, converted in initOtherView from 100 x 140 dp and 25
     * dp.
     */
    private int mPreviewWidthPx;
    private int mPreviewHeightPx;
    private int mPreviewTopMarginPx;
    private int mTouchSlop;
    private int mAutoStartCallRetryCount;
    /**
     * Once set, tryAutoStartVideoCall returns at once. Only onNewIntent with fromKeyToCall clears
     * it again.
     */
    private boolean mHasHandledCallMode;
    /**
     * Makes initNursing run once, even though both initNursingView and initFunc try it.
     */
    private boolean mHasInitNursing;
    /**
     * elapsedRealtime when the placeholder last became visible. It is 0 while the placeholder is
     * hidden.
     */
    private long mVideoPreviewPlaceholderShowAtMs;
    /**
     * Finger raw coordinates and preview x/y captured on ACTION_DOWN. Each move adds the raw
     * finger delta to the stored preview position.
     */
    private float mDragDownRawX;
    private float mDragDownRawY;
    private float mDragDownX;
    private float mDragDownY;
    private float mCollapsedPreviewX;
    private float mCollapsedPreviewY;
    /**
     * Last expanded preview position. NaN means none is stored, so show and expand fall back to
     * the top-right default.
     */
    private float mPreviewExpandedX = Float.NaN;
    private float mPreviewExpandedY = Float.NaN;
    /**
     * Ends the call when the hang-up broadcast arrives, but only if a call has started. Registered
     * in initOtherView and unregistered in onDestroy.
     */
    private final BroadcastReceiver mHangUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("hang_up_the_one_click_call".equals(intent.getAction()) && mSingleLiveController != null && mSingleLiveController.isCallStarted()) {
                mSingleLiveController.hangUpByExternal();
            }
        }
    };
    /**
     * Kept as a field so removeCallbacks on layoutMonitor can cancel both the first post and any
     * pending retry.
     */
    private final Runnable mAutoStartVideoCallRunnable = new Runnable() {
        @Override
        public void run() {
            tryAutoStartVideoCall();
        }
    };
    /**
     * Checks the state again when it runs, because the preview may have been collapsed, expanded
     * or hidden during the five-second wait.
     */
    private final Runnable mPreviewAutoHideRunnable = () -> {
        if (layoutVideoCallPreview == null || mIsPreviewCollapsed || mDisablePreviewAutoHide || mHasPreviewAutoHiddenOnce || layoutVideoCallPreview.getVisibility() != View.VISIBLE) {
            return;
        }
        mHasPreviewAutoHiddenOnce = true;
        collapseVideoPreview();
    };
    /**
     * Kept as a field so cancelHideVideoPreviewPlaceholder can remove a delayed hide before it
     * runs.
     */
    private final Runnable mHideVideoPreviewPlaceholderRunnable = () -> setVideoPreviewPlaceholderVisible(false);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aiot_live_single;
    }

    @Override
    protected void initAudio() {

    }

    @Override
    protected void showBtnText() {
        // Button caption views stay visible only for simplified Chinese. For every other language
        // the five caption views are removed from layout.
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            hideView(R.id.btn_live_record_text);
            hideView(R.id.btn_live_capture_text);
            hideView(R.id.btn_live_quality_text);
            hideView(R.id.btn_live_ptz_text);
            hideView(R.id.btn_live_more_text);
        }
    }

    /**
     * Sizes and touch slop are computed before initVideoCallPreview, which uses them for the first
     * size and position.
     */
    @Override
    protected void initOtherView() {
        layoutVideoCallPreview = findViewById(R.id.layout_video_call_preview);
        layoutVideoCallPreviewPlaceholder = findViewById(R.id.layout_video_call_preview_placeholder);
        tvVideoCallPreview = findViewById(R.id.tv_video_call_preview);
        ivVideoCallCollapse = findViewById(R.id.iv_video_call_collapse);
        ivVideoCallExpand = findViewById(R.id.iv_video_call_expand);
        mPreviewWidthPx = ScreenUtils.dip2px(this, 100);
        mPreviewHeightPx = ScreenUtils.dip2px(this, 140);
        mPreviewTopMarginPx = ScreenUtils.dip2px(this, 25);
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // NaN marks the collapsed position as not yet set.
        mCollapsedPreviewX = Float.NaN;
        mCollapsedPreviewY = Float.NaN;
        mDisablePreviewAutoHide = false;
        mHasPreviewAutoHiddenOnce = false;
        mHasShownVideoCallPreviewPlaceholderInCurrentCall = false;
        mIsWaitingVideoPreviewFirstFrame = false;
        initVideoCallPreview();
        initVideoCaptureController();
        registerHangUpReceiver();
    }

    @Override
    protected void initNursingView() {
        ensureNursingReady();
    }

    @Override
    protected void initFunc() {
        // A local final reference lets the listener lambdas below pass the same controller to the
        // call helpers.
        final SingleAiotLiveController liveController = new SingleAiotLiveController(mRootView);
        mSingleLiveController = liveController;
        mLiveFunc = mSingleLiveController;
        mLiveFunc.init();
        // Second chance to set up nursing. It succeeds whenever mLiveFunc and layoutNursing both
        // exist, whichever of the two init hooks runs first.
        ensureNursingReady();
        mLiveFunc.setOnClickPtzListener((tag, view, extraView) -> {
            switch (tag) {
                case "tag_ptz":
                    showPtz();
                    break;
                case "tag_set":
                    jumpToSetting();
                    break;
                default:
                    break;
            }
        });
        liveController.setOnCallActionListener(new SingleAiotLiveController.OnCallActionListener() {
            @Override
            public void onRequestAudioCall() {
                // An audio call needs only the microphone. The jump to the main screen is blocked
                // while the permission prompt is open and allowed again in its callback, granted
                // or not.
                if (!PermissionUtils.hasAudioPermission(SingleAiotLiveActivity.this)) {
                    setCanJumpMain(false);
                    PermissionUtils.checkAudioPermission2(SingleAiotLiveActivity.this, isGranted -> {
                        setCanJumpMain(true);
                        if (isGranted) {
                            requestStartAudioCall(liveController);
                        }
                    });
                    return;
                }
                requestStartAudioCall(liveController);
            }

            @Override
            public void onRequestVideoCall() {
                requestStartVideoCall(liveController);
            }

            @Override
            public void onAudioStateChanged(boolean open) {
                // The audio toggle is sent to the device as a call-control command on channel "0";
                // the call itself stays up.
                DevicesManage.getInstance().controlCall(mDid, "0", open ? "1" : "2");
            }

            @Override
            public void onStopVideoCall() {
                // Stopping video only tells the device and hides the preview. The call stays up,
                // so audio can continue.
                DevicesManage.getInstance().controlCall(mDid, "0", "3");
                stopVideoCaptureOnly();
            }

            @Override
            public void onHangUp() {
                // A full hang-up stops the channel call and resets the per-call placeholder state.
                stopCurrentCall();
            }

            @Override
            public void onSwitchCamera() {
                DevicesManage.getInstance().callSwitchCamera();
            }
        });
    }

    @Override
    protected void refreshSpeak() {
        // The full-duplex result arrives through a callback and is only stored in mIsFullDuplex
        // here.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(fullDuplex -> mIsFullDuplex = fullDuplex);
    }

    @Override
    protected void initSpeak() {

    }

    /**
     * Runs only when both the controller and the nursing layout exist. Callers that come too early
     * simply return, and a later call does the work.
     */
    private void ensureNursingReady() {
        if (mHasInitNursing || mLiveFunc == null || layoutNursing == null) {
            return;
        }
        mHasInitNursing = true;
        initNursing();
        mLiveFunc.setOnClickNursingListener(view -> UIUtils.setVisible(layoutNursing, true));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs before super so that getIntent, read later by tryAutoStartVideoCall and
        // onPause, sees the new extras. Clearing mHasHandledCallMode lets a key-triggered intent
        // start a call again.
        boolean fromKeyToCall = intent != null && intent.getBooleanExtra("fromKeyToCall", false);
        if (intent != null) {
            setIntent(intent);
            if (fromKeyToCall) {
                mHasHandledCallMode = false;
            }
        }
        super.onNewIntent(intent);
        if (fromKeyToCall) {
            scheduleAutoStartVideoCall();
        }
    }

    @Override
    protected void onPause() {
        // Pending auto-hide and auto-start runnables are cancelled first so they cannot fire while
        // the activity is paused.
        cancelPreviewAutoHide();
        cancelAutoStartVideoCall();
        // While the auto-start permission dialog pauses the activity, the call is kept alive
        // instead of released.
        if (shouldSkipCallReleaseOnPause()) {
            super.onPause();
            return;
        }
        // An active call is hung up through the controller before the device-level call resources
        // are released.
        if (mSingleLiveController != null && mSingleLiveController.isCallStarted()) {
            mSingleLiveController.hangUpByExternal();
        }
        DevicesManage.getInstance().callRelease();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinitialises the capture controller on every resume unless the skip-once flag is set.
        initVideoCaptureControllerIfNeeded("onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initVideoCaptureControllerIfNeeded("onRestart");
    }

    /**
     * All three must hold: an auto-start permission request is in progress, and the intent has
     * both fromKeyToCall and callMode set.
     */
    private boolean shouldSkipCallReleaseOnPause() {
        Intent intent = getIntent();
        return mIsRequestingAutoStartCallPermission
                && intent != null
                && intent.getBooleanExtra("fromKeyToCall", false)
                && intent.getBooleanExtra("callMode", false);
    }

    @Override
    protected void onDestroy() {
        cancelPreviewAutoHide();
        cancelAutoStartVideoCall();
        unregisterReceiver(mHangUpReceiver);
        super.onDestroy();
    }

    private void hideView(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void setLandscapeButtonVisible(boolean visible) {
        if (btnLandscape != null) {
            btnLandscape.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void registerHangUpReceiver() {
        IntentFilter commonIfit = new IntentFilter();
        commonIfit.addAction("hang_up_the_one_click_call");
        BroadcastUtils.regBroadcastReceiver(this, mHangUpReceiver, commonIfit);
    }

    /**
     * Nothing happens until the TextureView exists. The first-frame callback may arrive off the
     * main thread, so its handling is posted to the UI thread.
     */
    private void initVideoCaptureController() {
        if (tvVideoCallPreview == null) {
            return;
        }
        DevicesManage.getInstance().callInitVideoCaptureController(this, tvVideoCallPreview, new DevicesManage.CallInitVideoCaptureControllerCallback() {
            @Override
            public void onFirstFrameRendered() {
                runOnUiThread(() -> onVideoPreviewFirstFrameRendered());
            }
        });
    }

    /**
     * Either initialises the capture controller, or consumes the skip flag and does nothing.
     */
    private void initVideoCaptureControllerIfNeeded(String scene) {
        if (!mSkipVideoCaptureControllerInitOnce) {
            initVideoCaptureController();
            return;
        }
        mSkipVideoCaptureControllerInitOnce = false;
    }

    private void initVideoCallPreview() {
        if (layoutVideoCallPreview == null || tvVideoCallPreview == null) {
            return;
        }
        // Clips the preview content, and the placeholder below, to the outline of its container.
        layoutVideoCallPreview.setClipToOutline(true);
        if (layoutVideoCallPreviewPlaceholder != null) {
            layoutVideoCallPreviewPlaceholder.setClipToOutline(true);
        }
        applyVideoPreviewSize(mPreviewWidthPx, mPreviewHeightPx);
        tvVideoCallPreview.setOnTouchListener(this::handleVideoPreviewDrag);
        ivVideoCallCollapse.setOnClickListener(view -> collapseVideoPreview());
        ivVideoCallExpand.setOnClickListener(view -> expandVideoPreview());
        // Positioning needs measured widths, which are 0 before layout, so the reset is posted
        // until after layout.
        layoutVideoCallPreview.post(this::resetVideoPreviewPosition);
    }

    /**
     * Returns false while collapsed, so touches on the hidden preview are not consumed.
     */
    private boolean handleVideoPreviewDrag(View view, MotionEvent event) {
        if (layoutVideoCallPreview == null || mIsPreviewCollapsed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops the auto-hide countdown. It is armed again on release.
                cancelPreviewAutoHide();
                mDragDownRawX = event.getRawX();
                mDragDownRawY = event.getRawY();
                mDragDownX = layoutVideoCallPreview.getX();
                mDragDownY = layoutVideoCallPreview.getY();
                mIsPreviewDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - mDragDownRawX;
                float deltaY = event.getRawY() - mDragDownRawY;
                // The preview follows the finger even below the slop. The slop only decides the
                // release outcome: with a slop of 8 px, a 5 px wobble still ends in performClick.
                if (!mIsPreviewDragging && (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
                    mIsPreviewDragging = true;
                }
                // Both axes are clamped to the monitor bounds by moveVideoPreview.
                moveVideoPreview(mDragDownX + deltaX, mDragDownY + deltaY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag stores the new position for later shows. A tap is passed on as a click.
                if (mIsPreviewDragging) {
                    saveExpandedPreviewPosition();
                } else {
                    view.performClick();
                }
                updatePreviewAutoHideState();
                mIsPreviewDragging = false;
                return true;
            default:
                return false;
        }
    }

    private void startVideoCall(SingleAiotLiveController liveController) {
        // Video calls force portrait. The landscape button is also blocked while video is open.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // If an audio call is already open, the running call is reused with a control command and
        // no channel start. Otherwise a channel call of type 1 is requested first.
        if (liveController.isAudioCallOpen()) {
            DevicesManage.getInstance().controlCall(mDid, "0", "1");
            startVideoCallAfterReady(liveController);
            return;
        }
        requestStartCallByChannel(1, () -> startVideoCallAfterReady(liveController));
    }

    private void startVideoCallAfterReady(SingleAiotLiveController liveController) {
        // Clearing the saved position makes every new video call start at the top-right default.
        mPreviewExpandedX = Float.NaN;
        mPreviewExpandedY = Float.NaN;
        // Must run before showVideoPreview so the posted layout step sees the waiting flag and
        // shows the placeholder.
        prepareVideoPreviewPlaceholderForCurrentCall();
        showVideoPreview();
        liveController.startVideoCall();
    }

    private void stopVideoCaptureOnly() {
        hideVideoPreview();
    }

    private void stopCurrentCall() {
        // Tells the device to stop the channel call, resets the placeholder state, and then hides
        // the preview.
        DevicesManage.getInstance().stopCallByChannel(mDid, "0");
        onCallLifecycleEnded();
        hideVideoPreview();
    }

    /**
     * Camera is checked first. After a camera grant the method re-enters to check audio. After an
     * audio grant it goes straight to startVideoCall. A denial at either step ends the attempt.
     */
    private void requestStartVideoCall(SingleAiotLiveController liveController) {
        if (!PermissionUtils.hasCameraPermission(this)) {
            setCanJumpMain(false);
            PermissionUtils.checkCameraPermission2(this, isGranted -> {
                setCanJumpMain(true);
                if (isGranted) {
                    requestStartVideoCall(liveController);
                }
            });
            return;
        }
        if (!PermissionUtils.hasAudioPermission(this)) {
            setCanJumpMain(false);
            PermissionUtils.checkAudioPermission2(this, isGranted -> {
                setCanJumpMain(true);
                if (isGranted) {
                    startVideoCall(liveController);
                }
            });
            return;
        }
        startVideoCall(liveController);
    }

    /**
     * Returns true only when both permissions are already held. Otherwise it starts the prompt
     * chain once and returns false. The chain then calls tryAutoStartVideoCall again when it ends.
     */
    private boolean ensureAutoStartVideoCallPermissions() {
        if (PermissionUtils.hasCameraPermission(this) && PermissionUtils.hasAudioPermission(this)) {
            return true;
        }
        if (mIsRequestingAutoStartCallPermission) {
            return false;
        }
        mIsRequestingAutoStartCallPermission = true;
        setCanJumpMain(false);
        requestAutoStartVideoCallCameraPermission();
        return false;
    }

    /**
     * First step of the chain. It skips the prompt when the camera is already granted, and a
     * camera denial ends the chain as not granted.
     */
    private void requestAutoStartVideoCallCameraPermission() {
        if (PermissionUtils.hasCameraPermission(this)) {
            requestAutoStartVideoCallAudioPermission();
            return;
        }
        PermissionUtils.checkCameraPermission2(this, isGranted -> {
            if (isGranted) {
                requestAutoStartVideoCallAudioPermission();
                return;
            }
            finishAutoStartVideoCallPermissionRequest(false);
        });
    }

    private void requestAutoStartVideoCallAudioPermission() {
        if (PermissionUtils.hasAudioPermission(this)) {
            finishAutoStartVideoCallPermissionRequest(true);
            return;
        }
        // The audio prompt result is passed straight to the finish step as the granted flag.
        PermissionUtils.checkAudioPermission2(this, this::finishAutoStartVideoCallPermissionRequest);
    }

    /**
     * Clears the in-progress flag and allows the main jump again before acting. On denial the
     * channel call on "0" is stopped.
     */
    private void finishAutoStartVideoCallPermissionRequest(boolean granted) {
        mIsRequestingAutoStartCallPermission = false;
        setCanJumpMain(true);
        if (granted) {
            mHasAutoStartVideoCallPermissionGrant = true;
            tryAutoStartVideoCall();
            return;
        }
        mHasAutoStartVideoCallPermissionGrant = false;
        DevicesManage.getInstance().stopCallByChannel(mDid, "0");
    }

    private void requestStartAudioCall(SingleAiotLiveController liveController) {
        // The audio stream is opened before the type 3 channel call is requested. The controller
        // starts the audio call only after an "ok" result.
        DevicesManage.getInstance().openAudioStream(mDid, "0");
        requestStartCallByChannel(3, liveController::startAudioCall);
    }

    /**
     * Shows a blocking dialog and sends the channel call command. On an "ok" result it reports
     * success with the type as a string, for example "1", resets the per-call placeholder state
     * and runs onSuccess. Any other result only dismisses the dialog, except one specific code
     * that also shows the link_device_busy_line message.
     */
    private void requestStartCallByChannel(final int type, final Runnable onSuccess) {
        showCommonDialog();
        CmdCall mConfig = new CmdCall(mCmdManager);
        mConfig.startCallByChannel(mDid, 0, type, new CmdCallback(mCmdHandler) {

            @Override
            public boolean onSuccess(String content, Intent intent) {
                dismissCommonDialog();
                // A missing intent leaves result null, which takes the failure branch.
                String result = null;
                if (intent != null) {
                    result = intent.getStringExtra("result");
                }
                if ("ok".equals(result)) {
                    DevicesManage.getInstance().callOnSuccess(mDid, type + "");
                    onCallLifecycleStarted();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    if ("-1859583971".equals(result)) {
                        new IosStyleDialog.Builder(SingleAiotLiveActivity.this).setTitle(getString(R.string.tips))
                                .setMessage(getString(R.string.link_device_busy_line))
                                .setPositiveButton(getString(R.string.push_sub_notice_tv), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                return true;
            }

            // On a timeout only the dialog is dismissed; onSuccess never runs.
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    protected void onStartCallByChannelFailed(String content, Intent intent) {
    }

    @Override
    public void onOffline(int channelId) {
        super.onOffline(channelId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelPreviewAutoHide();
                cancelAutoStartVideoCall();
                if (mSingleLiveController != null && mSingleLiveController.isCallStarted()) {
                    mSingleLiveController.hangUpByExternal();
                }
                if (mSingleLiveController != null) {
                    mSingleLiveController.resetSoundState();
                }
            }
        });
    }

    @Override
    protected void connectSuccess() {
        super.connectSuccess();
        if (btnLandscape != null) {
            // Taps on the landscape button are ignored while a video call is open, which keeps the
            // forced portrait layout.
            btnLandscape.setOnClickListener(view -> {
                if (mSingleLiveController != null && mSingleLiveController.isVideoCallOpen()) {
                    return;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            });
        }
        // Each successful connect gives the call-mode auto-start a fresh retry budget.
        scheduleAutoStartVideoCall();
    }

    @Override
    protected void initAutoHide() {
        if (mLiveAutoHide == null) {
            mLiveAutoHide = new AiotLiveAutoHide(mRootView) {
                @Override
                protected void showPortrait(boolean isShow) {
                    // The landscape button is never shown during a video call. Otherwise it
                    // follows the controls, except in the portrait linear monitor position, where
                    // only hiding applies.
                    mMonitorView.showOrHideTips(isShow);
                    if (mSingleLiveController != null && mSingleLiveController.isVideoCallOpen()) {
                        UIUtils.setVisibility(btnLand, false);
                    } else {
                        if (mMonitorView.getMonitorPosition() != EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
                            UIUtils.setVisibility(btnLand, isShow);
                        }
                        if (!isShow) {
                            UIUtils.setVisibility(btnLand, false);
                        }
                    }
                    UIUtils.setVisibility(layoutZoom, isShow);
                }
            };
            mLiveAutoHide.init();
            setLayoutZoomView();
        }
    }

    @Override
    protected void onEasyMonitorClicked(EasyMonitorView monitorView) {
        super.onEasyMonitorClicked(monitorView);
        // Keeps the landscape button hidden after the parent handles a monitor click during a
        // video call.
        if (mSingleLiveController != null && mSingleLiveController.isVideoCallOpen()) {
            setLandscapeButtonVisible(false);
        }
    }

    /**
     * The preview is set INVISIBLE rather than GONE so it is measured but not seen. The posted
     * step then places it, shows the placeholder if needed, makes it visible, and arms auto-hide,
     * which needs it to be visible.
     */
    private void showVideoPreview() {
        setLandscapeButtonVisible(false);
        if (layoutVideoCallPreview == null) {
            return;
        }
        layoutVideoCallPreview.setVisibility(View.INVISIBLE);
        mIsPreviewCollapsed = false;
        mDisablePreviewAutoHide = false;
        mHasPreviewAutoHiddenOnce = false;
        tvVideoCallPreview.setVisibility(View.VISIBLE);
        ivVideoCallCollapse.setVisibility(View.VISIBLE);
        ivVideoCallExpand.setVisibility(View.GONE);
        applyVideoPreviewSize(mPreviewWidthPx, mPreviewHeightPx);
        layoutVideoCallPreview.post(() -> {
            // Both coordinates must be saved for the stored position to be used. Otherwise the
            // top-right default applies.
            if (!Float.isNaN(mPreviewExpandedX) && !Float.isNaN(mPreviewExpandedY)) {
                moveVideoPreview(mPreviewExpandedX, mPreviewExpandedY);
            } else {
                resetVideoPreviewPosition();
            }
            updateVideoPreviewPlaceholderLayout();
            updateVideoPreviewPlaceholderVisibility();
            layoutVideoCallPreview.setVisibility(View.VISIBLE);
            updatePreviewAutoHideState();
        });
    }

    /**
     * The position is saved while the preview is still laid out. Views and size are reset to
     * expanded so the next show starts expanded.
     */
    private void hideVideoPreview() {
        setLandscapeButtonVisible(true);
        if (layoutVideoCallPreview == null) {
            return;
        }
        saveExpandedPreviewPosition();
        cancelPreviewAutoHide();
        mIsWaitingVideoPreviewFirstFrame = false;
        setVideoPreviewPlaceholderVisible(false);
        layoutVideoCallPreview.setVisibility(View.GONE);
        mIsPreviewCollapsed = false;
        tvVideoCallPreview.setVisibility(View.VISIBLE);
        ivVideoCallCollapse.setVisibility(View.VISIBLE);
        ivVideoCallExpand.setVisibility(View.GONE);
        applyVideoPreviewSize(mPreviewWidthPx, mPreviewHeightPx);
        mDisablePreviewAutoHide = false;
    }

    /**
     * The position must be saved before the collapsed flag is set, because
     * saveExpandedPreviewPosition ignores collapsed previews.
     */
    private void collapseVideoPreview() {
        if (layoutVideoCallPreview == null || mIsPreviewCollapsed) {
            return;
        }
        saveExpandedPreviewPosition();
        cancelPreviewAutoHide();
        mIsPreviewCollapsed = true;
        setVideoPreviewPlaceholderVisible(false);
        layoutVideoCallPreview.setVisibility(View.GONE);
        ivVideoCallExpand.setVisibility(View.VISIBLE);
        ivVideoCallExpand.bringToFront();
    }

    /**
     * Auto-hide is turned off for the rest of this showing because the user reopened the preview.
     * Repositioning is posted until the restored layout is measured.
     */
    private void expandVideoPreview() {
        if (layoutVideoCallPreview == null || !mIsPreviewCollapsed) {
            return;
        }
        mIsPreviewCollapsed = false;
        mDisablePreviewAutoHide = true;
        cancelPreviewAutoHide();
        ivVideoCallExpand.setVisibility(View.GONE);
        layoutVideoCallPreview.setVisibility(View.VISIBLE);
        tvVideoCallPreview.setVisibility(View.VISIBLE);
        ivVideoCallCollapse.setVisibility(View.VISIBLE);
        applyVideoPreviewSize(mPreviewWidthPx, mPreviewHeightPx);
        layoutVideoCallPreview.post(() -> {
            if (!Float.isNaN(mPreviewExpandedX) && !Float.isNaN(mPreviewExpandedY)) {
                moveVideoPreview(mPreviewExpandedX, mPreviewExpandedY);
            } else {
                resetVideoPreviewPosition();
            }
            updateVideoPreviewPlaceholderLayout();
            updateVideoPreviewPlaceholderVisibility();
        });
    }

    private void applyVideoPreviewSize(int widthPx, int heightPx) {
        if (layoutVideoCallPreview == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutVideoCallPreview.getLayoutParams();
        layoutParams.width = widthPx;
        layoutParams.height = heightPx;
        layoutVideoCallPreview.setLayoutParams(layoutParams);
    }

    private void updateVideoPreviewPlaceholderLayout() {
    }

    /**
     * Top-right default: x is the monitor width minus the preview width, floored at 0, for example
     * 1080 − 300 = 780, and y is the 25 dp margin. The result is then saved as the expanded
     * position.
     */
    private void resetVideoPreviewPosition() {
        if (layoutVideoCallPreview == null || layoutMonitor == null) {
            return;
        }
        float targetX = Math.max(0, layoutMonitor.getWidth() - layoutVideoCallPreview.getWidth());
        float targetY = mPreviewTopMarginPx;
        moveVideoPreview(targetX, targetY);
        saveExpandedPreviewPosition();
    }

    /**
     * Clamps both axes into the monitor. With maxX 780, an x of 900 becomes 780 and −20 becomes 0.
     * A preview larger than the monitor is pinned at 0.
     */
    private void moveVideoPreview(float x, float y) {
        if (layoutVideoCallPreview == null || layoutMonitor == null) {
            return;
        }
        float maxX = Math.max(0, layoutMonitor.getWidth() - layoutVideoCallPreview.getWidth());
        float maxY = Math.max(0, layoutMonitor.getHeight() - layoutVideoCallPreview.getHeight());
        float targetX = Math.max(0, Math.min(x, maxX));
        float targetY = Math.max(0, Math.min(y, maxY));
        layoutVideoCallPreview.setX(targetX);
        layoutVideoCallPreview.setY(targetY);
    }

    /**
     * Skipped while collapsed, because the hidden layout's coordinates should not overwrite the
     * last visible position.
     */
    private void saveExpandedPreviewPosition() {
        if (layoutVideoCallPreview == null || mIsPreviewCollapsed) {
            return;
        }
        mPreviewExpandedX = layoutVideoCallPreview.getX();
        mPreviewExpandedY = layoutVideoCallPreview.getY();
    }

    /**
     * Does nothing unless the preview is visible. Otherwise it replaces any pending countdown, and
     * arms a new one only when auto-hide is allowed, not yet used and the preview is expanded.
     */
    private void updatePreviewAutoHideState() {
        if (layoutVideoCallPreview == null || layoutVideoCallPreview.getVisibility() != View.VISIBLE) {
            return;
        }
        cancelPreviewAutoHide();
        if (mDisablePreviewAutoHide || mIsPreviewCollapsed || mHasPreviewAutoHiddenOnce) {
            return;
        }
        layoutVideoCallPreview.postDelayed(mPreviewAutoHideRunnable, PREVIEW_AUTO_HIDE_DELAY_MS);
    }

    private void cancelPreviewAutoHide() {
        if (layoutVideoCallPreview != null) {
            layoutVideoCallPreview.removeCallbacks(mPreviewAutoHideRunnable);
        }
    }

    /**
     * Call start and call end both reset the placeholder state, so the first video start of the
     * next call shows the placeholder again.
     */
    private void onCallLifecycleStarted() {
        mHasShownVideoCallPreviewPlaceholderInCurrentCall = false;
        mIsWaitingVideoPreviewFirstFrame = false;
        setVideoPreviewPlaceholderVisible(false);
    }

    private void onCallLifecycleEnded() {
        mHasShownVideoCallPreviewPlaceholderInCurrentCall = false;
        mIsWaitingVideoPreviewFirstFrame = false;
        setVideoPreviewPlaceholderVisible(false);
    }

    /**
     * Only the first video start within a call waits for a first frame. Later starts in the same
     * call hide the placeholder at once.
     */
    private void prepareVideoPreviewPlaceholderForCurrentCall() {
        if (mHasShownVideoCallPreviewPlaceholderInCurrentCall) {
            mIsWaitingVideoPreviewFirstFrame = false;
            setVideoPreviewPlaceholderVisible(false);
            return;
        }
        mHasShownVideoCallPreviewPlaceholderInCurrentCall = true;
        mIsWaitingVideoPreviewFirstFrame = true;
    }

    /**
     * First-frame callbacks that arrive while not waiting are ignored, for example after capture
     * is reinitialised on resume.
     */
    private void onVideoPreviewFirstFrameRendered() {
        if (!mIsWaitingVideoPreviewFirstFrame) {
            return;
        }
        mIsWaitingVideoPreviewFirstFrame = false;
        hideVideoPreviewPlaceholderWithMinDuration();
    }

    private void updateVideoPreviewPlaceholderVisibility() {
        // Shown only while waiting for the first frame and while the preview is expanded.
        setVideoPreviewPlaceholderVisible(mIsWaitingVideoPreviewFirstFrame && !mIsPreviewCollapsed);
    }

    /**
     * Any pending delayed hide is cancelled first. The show time is recorded only when the
     * placeholder goes from hidden to visible, so repeated show calls do not extend the minimum
     * duration.
     */
    private void setVideoPreviewPlaceholderVisible(boolean visible) {
        if (layoutVideoCallPreviewPlaceholder == null) {
            return;
        }
        cancelHideVideoPreviewPlaceholder();
        if (visible && layoutVideoCallPreviewPlaceholder.getVisibility() != View.VISIBLE) {
            mVideoPreviewPlaceholderShowAtMs = SystemClock.elapsedRealtime();
        }
        if (!visible) {
            mVideoPreviewPlaceholderShowAtMs = 0L;
        }
        layoutVideoCallPreviewPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * If the placeholder is not visible, it is simply hidden. Otherwise the remaining part of the
     * one-second minimum is computed: shown 250 ms ago gives a 750 ms delayed hide, and shown 1200
     * ms ago hides at once.
     */
    private void hideVideoPreviewPlaceholderWithMinDuration() {
        if (layoutVideoCallPreviewPlaceholder == null || layoutVideoCallPreviewPlaceholder.getVisibility() != View.VISIBLE) {
            setVideoPreviewPlaceholderVisible(false);
            return;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - mVideoPreviewPlaceholderShowAtMs;
        long delayMs = MIN_VIDEO_PREVIEW_PLACEHOLDER_SHOW_MS - elapsedMs;
        if (delayMs <= 0L) {
            setVideoPreviewPlaceholderVisible(false);
            return;
        }
        layoutVideoCallPreviewPlaceholder.postDelayed(mHideVideoPreviewPlaceholderRunnable, delayMs);
    }

    private void cancelHideVideoPreviewPlaceholder() {
        if (layoutVideoCallPreviewPlaceholder != null) {
            layoutVideoCallPreviewPlaceholder.removeCallbacks(mHideVideoPreviewPlaceholderRunnable);
        }
    }

    private void cancelAutoStartVideoCall() {
        if (layoutMonitor != null) {
            layoutMonitor.removeCallbacks(mAutoStartVideoCallRunnable);
        }
    }

    /**
     * Resets the retry budget and cancels any pending attempt before posting a new first attempt.
     */
    private void scheduleAutoStartVideoCall() {
        mAutoStartCallRetryCount = 0;
        cancelAutoStartVideoCall();
        if (layoutMonitor != null) {
            layoutMonitor.post(mAutoStartVideoCallRunnable);
        }
    }

    private void tryAutoStartVideoCall() {
        // Without a controller, intent or player it returns without marking anything handled, so a
        // later scheduled attempt can still run.
        if (mHasHandledCallMode || mSingleLiveController == null || getIntent() == null || mPlayer == null) {
            return;
        }
        // No call mode, or video already open, means there is nothing to start. It is marked
        // handled so later attempts stop.
        if (!getIntent().getBooleanExtra("callMode", false) || mSingleLiveController.isVideoCallOpen()) {
            mHasHandledCallMode = true;
            return;
        }
        // While the player is not yet playing, it retries every 300 ms. After 20 retries it stops
        // without marking handled.
        if (!mPlayer.isPlay()) {
            if (mAutoStartCallRetryCount < MAX_AUTO_START_CALL_RETRY_COUNT && layoutMonitor != null) {
                mAutoStartCallRetryCount++;
                layoutMonitor.postDelayed(mAutoStartVideoCallRunnable, AUTO_START_CALL_RETRY_DELAY_MS);
            }
            return;
        }
        mAutoStartCallRetryCount = 0;
        // Permission prompts end by calling this method again, so the attempt continues from here
        // once both are granted.
        if (!ensureAutoStartVideoCallPermissions()) {
            return;
        }
        mHasHandledCallMode = true;
        // The caller already started the channel call, so only success is reported and the preview
        // is shown. When permissions were just granted through the dialog, the capture controller
        // reinit on the following resume is skipped once.
        if (getIntent().getBooleanExtra(EXTRA_CALL_STARTED_BY_CHANNEL, false)) {
            getIntent().putExtra(EXTRA_CALL_STARTED_BY_CHANNEL, false);
            if (mHasAutoStartVideoCallPermissionGrant) {
                mSkipVideoCaptureControllerInitOnce = true;
            }
            mHasAutoStartVideoCallPermissionGrant = false;
            DevicesManage.getInstance().callOnSuccess(mDid, 1 + "");
            onCallLifecycleStarted();
            startVideoCallAfterReady(mSingleLiveController);
            return;
        }
        // Normal path: clears the grant flag and starts the video call, reusing an open audio call
        // if there is one.
        mHasAutoStartVideoCallPermissionGrant = false;
        startVideoCall(mSingleLiveController);
    }
}
