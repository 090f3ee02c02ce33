/*
 * Drives a multi-channel recorder live screen: a grid monitor view shows several channel tiles,
 * and each tile's stream is played by its own player stored under the tile's position. Connection
 * success starts the players, optionally only for online channels, then builds the controllers a
 * second later. Monitor callbacks keep page text, stream quality, audio channel and controllers in
 * step with the selected tile. PTZ capability events decide which zoom and focus controls appear
 * and whether a digital zoom scalebar is shown. The scalebar reads and writes the current
 * channel's digital multiple through transfer commands.
 */
package com.velleno.p6slite.live.cctv.nvr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.p2p.CmdVideoQuality;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.ChannelStatusController;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.adapter.CCTVLiveFuncAdapter;
import com.velleno.p6slite.live.cctv.CCTVLiveActivity;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveController;
import com.velleno.p6slite.live.cctv.nvr.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNVRChangeScreen;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNVRLiveAutoHide;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNVRLiveCapture;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNVRLiveRecord;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNVRLiveSpeak;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNVRLiveVideoQuality;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNVRPlayer;
import com.velleno.p6slite.live.cctv.nvr.controller.CCTVNvrLiveFunc;
import com.velleno.p6slite.live.cctv.nvr.controller.ptz.CCTVNVRPtz;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceDiskUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZoomView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most base-class hooks are overridden so that per-tile players, not a single player, handle play,
 * refresh, pause, disconnect and re-login.
 */
public class CCTVNvrLiveActivity extends CCTVLiveActivity {
    protected EasyCCTVNvrMonitorView mMonitorView;
    protected CCTVNVRPtz mLivePtz;
    /**
     * Keyed by channel index from setUpListeners, valued by the last seen frame aspect ratio;
     * frames for an index with no entry are ignored by the AV listener.
     */
    private Map<Integer, Float> map = new HashMap<>();//防止回调太快，而生成多次ui
    private CmdVideoQuality cmdVideoQuality;
    /**
     * Keyed by tile position in the monitor view, not by channel number; onOpenStream adds entries
     * and onCloseStream removes them.
     */
    private Map<Integer, CCTVNVRPlayer> mPlayerList = new HashMap<>();
    /**
     * Makes the realstreamevent subscription happen only on the first onPlaying, so onDestroy has
     * one subscription to undo.
     */
    private boolean isFirst = true;

    protected CCTVNVRChangeScreen mLiveChangeScreen;
    private boolean isOpenAudio = false;//音频是否已经打开
    /**
     * -1 means no audio stream opened yet; the first onPlaying then takes the monitor view's
     * current channel.
     */
    private int mAudioChannel = -1;//打开的声音通道
    private boolean isHideChannel = false;
    private List<Integer> mOnlineChannelList = new ArrayList<>();
    /**
     * Set by onMonitorChanged and onMonitorClick; used to skip a function-panel update when the
     * same channel is clicked again.
     */
    private int mCurrentChannel = -1;
    /**
     * Channel captured when a zoom refresh is scheduled; the runnable drops the refresh if the
     * selection moved meanwhile, and resets this to -1 afterwards.
     */
    private int mPendingNvrZoomRefreshChannel = -1;
    /**
     * Delay between lifting a finger from a zoom button and re-reading the digital multiple; a new
     * release within it restarts the wait.
     */
    private static final long NVR_PTZ_ZOOM_REFRESH_DELAY_MS = 500L;
    private DEV_CAP mCurrentIpcDevCap;
    private DigitalMultiple mNvrDigitalMultiple;
    private boolean mShowNvrPtzZoom;
    private boolean mShowNvrPtzFocus;
    private boolean mShowNvrElectronicZoom;
    private boolean mShowNvrZoomScalebar;
    /**
     * True from ACTION_DOWN to ACTION_UP or CANCEL when the gesture began on a PTZ plus or minus
     * button while the scalebar and PTZ zoom were shown.
     */
    private boolean mIsNvrPtzZoomTouch;
    /**
     * Re-reads the digital multiple with the scalebar position kept, so the bar shows the value
     * the camera reached after PTZ zooming.
     */
    private final Runnable mRefreshNvrZoomRunnable = () -> {
        if (mShowNvrZoomScalebar && !isFinishing() && isCurrentNvrChannel(mPendingNvrZoomRefreshChannel)) {
            getDigitalMultiple(false, true);
        }
        mPendingNvrZoomRefreshChannel = -1;
    };
    protected TextView tvMonitorPage;
    protected TextView tvOnline;
    protected View onlineLayout;
    protected TextView tvOnlineLand;
    protected View onlineLayoutLand, layoutLandSpeak;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_live_nvr_new;
    }

    @Override
    protected void showRightImage() {

    }

    @Override
    protected void disableMonitorZoom() {

    }

    @Override
    protected void initMonitor() {
        onlineLayout = findViewById(R.id.live_online_layout);
        onlineLayoutLand = findViewById(R.id.land_live_online_layout);
        tvOnline = findViewById(R.id.live_online_tv);
        tvOnlineLand = findViewById(R.id.land_live_online_tv);
        layoutLandSpeak = findViewById(R.id.ll_speak_nvr_land);
        cmdVideoQuality = new CmdVideoQuality(mCmdManager);
        mMonitorView = findViewById(R.id.live_monitor_view);
        tvMonitorPage = findViewById(R.id.tv_monitor_page);
    }

    /**
     * Seeds the ratio map with 0 for channels 0 to channelSize-1, so the first real frame of each
     * channel counts as a change; then listens for client and stream count broadcasts.
     */
    @Override
    public void setUpListeners() {
        super.setUpListeners();
        for (int i = 0; i < mDeviceInfo.getChannelSize(); i++) {
            map.put(i, 0f);
        }
        regFilter();
    }

    @Override
    public void setUpView() {
        super.setUpView();
        //更改名称
        View bottomView = findViewById(R.id.live_bottom_layout);
        TextView tv = bottomView.findViewById(R.id.dual_live_speak_btn);
        tv.setText(getResources().getString(R.string.live_speak));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down event decides whether the gesture is a zoom-button press; super runs first so
        // the buttons still get every event, and the refresh is scheduled only once the gesture
        // ends.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsNvrPtzZoomTouch = mShowNvrZoomScalebar && mShowNvrPtzZoom && isTouchOnNvrPtzZoomButton(ev);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsNvrPtzZoomTouch) {
            mIsNvrPtzZoomTouch = false;
            scheduleNvrZoomRefresh();
        }
        return handled;
    }

    /**
     * Does nothing without a selected channel or handler; removing the pending runnable before
     * posting means several quick releases yield one refresh 500 ms after the last one.
     */
    private void scheduleNvrZoomRefresh() {
        int channel = getCurrentNvrChannel();
        if (channel < 0 || mCmdHandler == null) {
            return;
        }
        mPendingNvrZoomRefreshChannel = channel;
        mCmdHandler.removeCallbacks(mRefreshNvrZoomRunnable);
        mCmdHandler.postDelayed(mRefreshNvrZoomRunnable, NVR_PTZ_ZOOM_REFRESH_DELAY_MS);
    }

    /**
     * Both portrait and landscape plus and minus buttons are checked; hidden ones fail the isShown
     * test in isTouchInsideView.
     */
    private boolean isTouchOnNvrPtzZoomButton(MotionEvent ev) {
        return isTouchInsideView(findViewById(R.id.iv_plus), ev)
                || isTouchInsideView(findViewById(R.id.iv_reduce), ev)
                || isTouchInsideView(findViewById(R.id.land_iv_plus), ev)
                || isTouchInsideView(findViewById(R.id.land_iv_reduce), ev);
    }

    /**
     * Returns false for a null, hidden or fully clipped view; otherwise tests the raw pointer
     * position against the view's global visible rectangle.
     */
    private boolean isTouchInsideView(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    protected void initMonitorDefaultImage() {
        // When the hide-channel preference is on, the default full-channel init is skipped;
        // initPlayer later inits the view with only the online channels.
        isHideChannel = SharedPreferenceUtil.getBoolean(mContext, "default_hide_channel");
        if (isHideChannel) {
            return;
        }
        mMonitorView.init(mDeviceInfo);
    }

    /**
     * Registers the broadcast receiver for client stream list events; onDestroy unregisters it.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.CLIENT_STREAM_LIST");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // The pending zoom refresh is removed first so it cannot run against a destroyed activity.
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacks(mRefreshNvrZoomRunnable);
        }
        super.onDestroy();
        // Undoes the realstreamevent subscription made on the first onPlaying.
        DevicesManage.getInstance().eventUnSubscribe(mDid, "realstreamevent", "");
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Acts only on the stream-list action for this device's DID with result "ok"; parse errors are
     * printed and the counts left unchanged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            String eventDid = intent.getStringExtra("DID");
            if ("com.welteren.gcd10000.CLIENT_STREAM_LIST".equalsIgnoreCase(action) &&
                    mDeviceInfo != null && mDeviceInfo.getDid().equals(eventDid) && "ok".equals(result)) {
                String info = intent.getStringExtra("all");
                try {
                    // Index 0 of the parsed array is the client count and index 1 the stream
                    // count, matching the order passed on to showOnline.
                    int[] parseResult = LoginDataUtils.parseClientStream(info);
                    int clientSum = parseResult[0];
                    int streamSum = parseResult[1];
                    showOnline(streamSum, clientSum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * May run on the broadcast thread, so it posts to the UI thread; the portrait layout is shown
     * only outside landscape, while both text views get the count, e.g. 3 plus the online_count
     * string.
     */
    public void showOnline(int streamSum, int clientSum) {
        runOnUiThread(() -> {
            if (!isLandscape) {
                UIUtils.setVisibility(onlineLayout, true);
            }
            tvOnline.setText(clientSum + getString(R.string.online_count));
            tvOnlineLand.setText(clientSum + getString(R.string.online_count));
        });
    }


    @Override
    protected void getQuality() {
        // Multi-tile view starts in the fluent quality; onMonitorChanged switches to 6 when a
        // single tile is shown.
        mQuality = 0;
    }

    @Override
    protected void initLayout() {
        // Container height is the 16:9 video height plus 60 dp for the page label; a 1080 px wide
        // screen gives 1080*9/16 = 607 px of video, integer division dropping the half.
        ViewGroup.LayoutParams layoutParams = layoutMonitor.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(mContext);
        layoutParams.height = layoutParams.width * 9 / 16 + ScreenUtils.dip2px(mContext, 60);
        layoutMonitor.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = mMonitorView.getLayoutParams();
        layoutParams1.width = ScreenUtils.getScreenWidth(mContext);
        layoutParams1.height = layoutParams1.width * 9 / 16;
        mMonitorView.setLayoutParams(layoutParams1);
    }

    @Override
    protected void connectSuccess() {
        // With hidden channels the online channel list must be fetched before players start;
        // otherwise players start now and the controllers follow a second later.
        if (isHideChannel) {
            getChannelStatus();
        } else {
            initPlayer();
            mCmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initController(mRootView);
                }
            }, 1000);
        }

        // Rotating by button restarts auto-hide so the controls do not stay shown in the new
        // orientation.
        btnLandscape.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        btnLandscapeBack.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
    }

    @Override
    protected void initController(View rootView) {
        //控制器初始化
        initControllerAfterCap(rootView);
    }

    /**
     * Shows a dialog while channel status is queried; both outcomes dismiss it, start the players
     * and build the controllers after 1000 ms.
     */
    private void getChannelStatus() {
        showCommonDialog();
        ChannelStatusController chanelController = new ChannelStatusController(mCmdManager, mCmdHandler, mDid);
        chanelController.getChannelStatus(new ChannelStatusController.ChannelStatusCallback() {
            // On success only the channels in the list are shown, since isHideChannel stays true
            // and initPlayer inits the view with mOnlineChannelList.
            @Override
            public void onResult(List<Integer> list) {
                dismissCommonDialog();
                mOnlineChannelList.addAll(list);
                initPlayer();
                mCmdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initController(mRootView);
                    }
                }, 1000);
            }

            @Override
            public void onFailure() {
                dismissCommonDialog();
                // On failure hidden-channel mode is turned off, so initPlayer does not init the
                // view with the empty online list.
                isHideChannel = false;
                initPlayer();
                mCmdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initController(mRootView);
                    }
                }, 1000);
            }

        });

    }


    @Override
    protected void initPlayer() {
        // Registers the AV listener before streams open so ratio updates from the first frames are
        // caught; the disk utility listener later reveals the record button on the UI thread.
        refreshRatio();

        //获取硬盘录像说明请求命令
        DeviceDiskUtils.getInstance().setListener(() -> {
            if (imgLiveRecord != null) {
                imgLiveRecord.post(() -> {
                    isShowLiveRecord = true;
                    UIUtils.setVisibility(imgLiveRecord, true);
                });
            }

        });
        DeviceDiskUtils.getInstance().init(mContext, mCmdManager, mCmdHandler, mDid);
        mMonitorView.setCallback(new OnMonitorViewCallback() {
            // Runs when the tile layout or page changes; recomputes page text, stream quality for
            // each shown channel, controllers and the audio channel.
            @Override
            public void onMonitorChanged(int position, int mNum, int channel) {
                mCurrentChannel = channel;
                // For mNum 1 the page is position+1 out of all channels; for 4, 9 or 16 tiles it
                // is the block index out of the rounded-up block count, e.g. position 5 of 10
                // channels with 4 tiles gives 5/4+1 = 2 of 10/4+1 = 3, shown as "2/3".
                int page = position + 1;
                int channelSize = mDeviceInfo.channelSize;
                if (mNum == 4) {
                    page = position / 4 + 1;
                    channelSize = channelSize / 4 + (channelSize % 4 != 0 ? 1 : 0);
                } else if (mNum == 9) {
                    page = position / 9 + 1;
                    channelSize = channelSize / 9 + (channelSize % 9 != 0 ? 1 : 0);
                } else if (mNum == 16) {
                    page = position / 16 + 1;
                    channelSize = channelSize / 16 + (channelSize % 16 != 0 ? 1 : 0);
                }
                // A single tile is switched to quality 6 (quality selector option 2) for its
                // channel; on success that tile's player refreshes its shown code rate.
                if (mNum == 1) {
                    //切到单画面，清晰度需要为高清
                    mQuality = 6;
                    if (mLiveVideoQuality instanceof CCTVNVRLiveVideoQuality) {
                        ((CCTVNVRLiveVideoQuality) mLiveVideoQuality).updateQuality(2);
                    }
                    cmdVideoQuality.setQuality(mDid, channel, mQuality + "", new CmdCallback(mCmdHandler) {
                        @Override
                        public boolean onSuccess(String response, Intent intent) {
                            if (mPlayerList != null && mPlayerList.size() > position) {
                                CCTVNVRPlayer cctvnvrPlayer = mPlayerList.get(position);
                                if (cctvnvrPlayer != null) {
                                    cctvnvrPlayer.refreshCodeRate();
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    // With several tiles every shown channel gets quality 0 (selector option 1);
                    // each callback captures its own index so the right player refreshes.
                    if (mLiveVideoQuality instanceof CCTVNVRLiveVideoQuality) {
                        ((CCTVNVRLiveVideoQuality) mLiveVideoQuality).updateQuality(1);
                    }
                    //切到多画面，清晰度需要为流畅
                    mQuality = 0;
                    for (int i = 0; i < mMonitorView.getMonitorViewList().size(); i++) {
                        int mchannel = mMonitorView.getChannel(i);
                        int index = i;
                        cmdVideoQuality.setQuality(mDid, mchannel, mQuality + "", new CmdCallback(mCmdHandler) {
                            @Override
                            public boolean onSuccess(String response, Intent intent) {
                                if (mPlayerList != null && mPlayerList.size() > index) {
                                    CCTVNVRPlayer cctvnvrPlayer = mPlayerList.get(index);
                                    if (cctvnvrPlayer != null) {
                                        cctvnvrPlayer.refreshCodeRate();
                                    }
                                }
                                return true;
                            }
                        });
                    }

                }
                tvMonitorPage.setText(page + "/" + channelSize);
                // Lets the function panel update its channel-specific items, then speak, PTZ and
                // screen-ratio controllers refresh for the new monitor.
                if (mLiveFunc instanceof CCTVLiveController) {
                    ((CCTVNvrLiveFunc) mLiveFunc).updateOtherFunc(channel);
                }
                if (mLiveSpeak != null && mLiveSpeak instanceof CCTVNVRLiveSpeak) {
                    ((CCTVNVRLiveSpeak) mLiveSpeak).updateMonitor();
                    ((CCTVNVRLiveSpeak) mLiveSpeak).hideLandSpeak();
                }
                if (mLivePtz != null) {
                    mLivePtz.updateMonitor();
                }
                if (mLiveChangeScreen != null) {
                    mLiveChangeScreen.updateMonitor();
                }
                // Audio follows the selected channel: the old stream is closed, the new one
                // opened, and isOpenAudio cleared so the next onPlaying opens audio again.
                if (mAudioChannel != channel) {
                    //当前声音关闭
                    DevicesManage.getInstance().closeAudioStream(mDid, mAudioChannel + "");
                    //打开现当前的声音
                    DevicesManage.getInstance().openAudioStream(mDid, channel + "");
                    mAudioChannel = channel;//换成当前播放的声音
                    isOpenAudio = false;//重新打开声音了
                }
            }

            // Hides the auto-hide controls on any click; negative channels skip the updates but
            // are still stored in mCurrentChannel.
            @Override
            public void onMonitorClick(int channel) {
                if (mLiveAutoHide != null) {
                    mLiveAutoHide.hide();
                }
                if (channel >= 0) {
                    // The function panel is updated only when a different channel is clicked, to
                    // avoid reloading capability for the same one.
                    if (mLiveFunc instanceof CCTVNvrLiveFunc && mCurrentChannel != channel) {
                        ((CCTVNvrLiveFunc) mLiveFunc).updateOtherFunc(channel);
                    }
                    if (mLivePtz != null) {
                        mLivePtz.updateMonitor();
                    }
                    // Same audio switch as onMonitorChanged, but isOpenAudio is left as is.
                    if (mAudioChannel != channel) {
                        //当前声音关闭
                        DevicesManage.getInstance().closeAudioStream(mDid, mAudioChannel + "");
                        //打开现当前的声音
                        DevicesManage.getInstance().openAudioStream(mDid, channel + "");
                        mAudioChannel = channel;//换成当前播放的声音
                    }
                }
                mCurrentChannel = channel;
            }


            // Builds a player for the tile's channel; hdMode follows the current quality, so a
            // single tile at quality 6 opens in HD.
            @Override
            public void onOpenStream(EasyMonitorView monitorView, int mPos) {
                int mchannel = monitorView.getMonitor().getMchannel();
                CCTVNVRPlayer p = new CCTVNVRPlayer(mRootView, monitorView, mchannel);
                if (mQuality == 6) {//当前是高清
                    p.hdMode = true;
                }
                p.init();
                p.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
                    @Override
                    public void onPlaying() {
                        //创建状态栏隐藏器，在播放的时候再初始化
                        if (mLiveAutoHide == null) {
                            mLiveAutoHide = new CCTVNVRLiveAutoHide(mRootView);
                            mLiveAutoHide.init();
                            ((CCTVNVRLiveAutoHide) mLiveAutoHide).setShowZoomScalebar(mShowNvrZoomScalebar);
                        }
                        // Audio is opened once per play cycle; refreshPlayer and reOpenWhenReLogin
                        // clear isOpenAudio to allow reopening.
                        if (!isOpenAudio) {
                            if (mAudioChannel == -1) {
                                mAudioChannel = mMonitorView.getCurChannel();
                            }
                            DevicesManage.getInstance().openAudioStream(mDid, mAudioChannel + "");//打开声音
                            isOpenAudio = true;//设置声音已经打开
                        }
                        if (isFirst) {
                            isFirst = false;
                            DevicesManage.getInstance().eventSubscribe(mDid, "realstreamevent", "");
                        }
                        showMarquee();
                    }

                    @Override
                    public void onStop() {
                        //需要将录像停止
                        if (mLiveRecord != null) {
                            mLiveRecord.stopRecord();
                        }
                    }
                });
                // A new player for a position replaces the previous map entry for that position.
                mPlayerList.put(mPos, p);
            }

            // Releases and removes the tile's player; positions with no player are ignored.
            @Override
            public void onCloseStream(int mPos) {
                if (mPlayerList != null) {
                    CCTVNVRPlayer p = mPlayerList.get(mPos);
                    if (p != null) {
                        p.release();
                        mPlayerList.remove(mPos);
                    }
                }
            }
        });
        // In hidden-channel mode the view is inited here with the online list, since
        // initMonitorDefaultImage skipped it.
        if (isHideChannel) {
            mMonitorView.init(mDeviceInfo, mOnlineChannelList);
        }
        mMonitorView.showChannelController();
    }

    /**
     * True if any tile's player is playing; false when there are no players.
     */
    @Override
    public boolean isPlay() {
        Collection<CCTVNVRPlayer> collection = mPlayerList.values();
        for (CCTVNVRPlayer p : collection) {
            if (p.isPlay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen-ratio controller shares the function panel's adapter, so initFunc must supply it.
     */
    protected void initChangeScreen(CCTVLiveFuncAdapter funcAdapter) {
        mLiveChangeScreen = new CCTVNVRChangeScreen(mRootView, funcAdapter);
        mLiveChangeScreen.init();
    }

    @Override
    protected void initCapture(View rootView) {
        mLiveCapture = new CCTVNVRLiveCapture(rootView);
        mLiveCapture.init();
    }

    @Override
    protected void initQuality(View rootView) {
        mLiveVideoQuality = new CCTVNVRLiveVideoQuality(rootView);
        mLiveVideoQuality.init();
        // Quality 6 forces a single tile, as HD is not used in the multi-tile layout; every player
        // then refreshes its code rate display.
        mLiveVideoQuality.setVideoQualitySetCallback((option, quality) -> {
            if (mMonitorView != null && quality == 6) {
                //只有在流畅的情况下才可以多画面显示
                mMonitorView.showChannelOne();
            }
            Collection<CCTVNVRPlayer> collection = mPlayerList.values();
            for (CCTVNVRPlayer p : collection) {
                p.refreshCodeRate();
            }
        });
    }

    @Override
    protected void initRecord(View rootView) {
        mLiveRecord = new CCTVNVRLiveRecord(rootView);
        mLiveRecord.init();
    }

    @Override
    protected void initSpeak() {
        mLiveSpeak = new CCTVNVRLiveSpeak(mRootView);
        mLiveSpeak.init();
    }

    @Override
    protected void initPtz(View rootView) {
        mLivePtz = new CCTVNVRPtz(rootView);
        mLivePtz.init();
        // Applies PTZ visibility flags that may have been set before the PTZ controller existed.
        applyNvrPtzVisibility();
    }

    /**
     * Shows loading on every tile, then after 1000 ms re-registers the AV listener and reopens
     * only released players, leaving running ones alone.
     */
    @Override
    protected void refreshPlayer() {
        if (mPlayerList == null) {
            //没初始化完成的时候没有这个值
            return;
        }
        for (EasyMonitorView view : mMonitorView.getMonitorViewList()) {
            view.showRefresh(false);
            view.showLoadingProgressBar(true);
        }
        // Cleared before players reopen so the first onPlaying opens audio again.
        isOpenAudio = false;//音频结束了需要重新再开启，但是避免多次回调，出现多个线程来开启声音，设置为倍为false
        mMonitorView.postDelayed(() -> {
            if (!TextUtils.isEmpty(mDid) && mAVListener != null) {
                DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
                Collection<CCTVNVRPlayer> collection = mPlayerList.values();
                for (CCTVNVRPlayer p : collection) {
                    if (p.isRelease()) {
                        /*
                            如果发现在释放状态才进行重新打开，避免频繁打开状态
                         */
                        p.refresh();
                    }
                }
            }
        }, 1000);

    }

    /**
     * Replaces the AV listener with one that tracks each channel's aspect ratio and re-registers
     * it.
     */
    @Override
    protected void refreshRatio() {
        mAVListener = new IAVListenerWrapper() {
            @Override
            public void updateMoreYUVFrame(String s, int i, byte[] bytes1, int w, int h, int i2, String s2) {
                if (map != null && map.get(i) != null) {
                    // Width over height, e.g. 1920x1080 gives about 1.78; the stored Float is
                    // unboxed for the comparison, so only a real change in ratio reaches the UI.
                    float ratio = ((float) w / (float) h);
                    // 上次的宽高比跟这次的不一样才会刷新
                    if (map.get(i) != ratio) {
                        map.put(i, ratio);
                        runOnUiThread(() -> {
                            // With the scalebar shown the landscape button keeps the 58 dp right
                            // margin so it does not overlap the bar.
                            if (layoutZoom != null && mShowNvrZoomScalebar) {
                                ConstraintLayout.LayoutParams b = (ConstraintLayout.LayoutParams) btnLandscape.getLayoutParams();
                                b.rightMargin = ScreenUtils.dip2px(mContext, 58);
                                btnLandscape.setLayoutParams(b);
                            }
                        });
                    }
                }
            }
        };
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
    }

    @Override
    protected void clickChangeScreen() {
        //切换监控画面比例
        if (mLiveChangeScreen != null) {
            mLiveChangeScreen.clickChangeScreen();
        }

    }

    /**
     * All tile players are released and audio decoding closed when the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //释放资源
        if (mPlayerList != null) {
            Collection<CCTVNVRPlayer> collection = mPlayerList.values();
            for (CCTVNVRPlayer p : collection) {
                p.release();
            }
            DevicesManage.getInstance().closeAudioDecode(mDid);
        }
    }

    /**
     * PTZ controls act on a single camera, so the grid is first reduced to one tile.
     */
    @Override
    protected void clickPtz(View v) {
        if (mMonitorView != null) {
            //首先将多画面切换到单画面
            mMonitorView.showChannelOne();
        }
        if (mLivePtz != null) {
            mLivePtz.showPtz();
        }
    }

    /**
     * After the base function panel exists, the screen-ratio controller and the PTZ capability
     * listener are attached to it.
     */
    @Override
    protected void initFunc(View rootView) {
        super.initFunc(rootView);
        if (mLiveFunc != null && mLiveFunc instanceof CCTVNvrLiveFunc) {
            CCTVNvrLiveFunc func = (CCTVNvrLiveFunc) mLiveFunc;
            initChangeScreen(func.getAdapter());
            func.setOnPtzCapabilityChangedListener(new CCTVNvrLiveFunc.OnPtzCapabilityChangedListener() {
                @Override
                public void onCapabilityLoading() {
                    clearNvrPtzVisibility();
                }

                @Override
                public void onCapabilityChanged(DEV_CAP ipcDevCap, PTZDevCap ptzDevCap, boolean isAfPtz) {
                    updateNvrPtzVisibility(ipcDevCap, ptzDevCap, isAfPtz);
                }

                // When the device cannot report capability, zoom and focus buttons are shown while
                // the electronic zoom and scalebar flags stay as they were.
                @Override
                public void onDeviceCapNotSupported() {
                    if (isFinishing()) {
                        return;
                    }
                    mShowNvrPtzZoom = true;
                    mShowNvrPtzFocus = true;
                    applyNvrPtzVisibility();
                }
            });
        }
    }

    @Override
    protected LiveFunc getLiveFunc(View rootView) {
        return new CCTVNvrLiveFunc(rootView);
    }

    /**
     * Public entry reads the digital multiple without keeping the scalebar position.
     */
    @Override
    public void getDigitalMultiple(boolean isShow) {
        getDigitalMultiple(isShow, false);
    }

    /**
     * Needs a selected channel and the camera capability, since the scale step decides which field
     * is parsed; the reply is dropped if the channel changed or the activity is finishing.
     */
    private void getDigitalMultiple(boolean isShow, boolean preserveZoomPosition) {
        int channel = getCurrentNvrChannel();
        if (channel < 0 || mCurrentIpcDevCap == null) {
            return;
        }
        String xml = PutXMLString.getTransferXML(channel, "Get", "/System/DeviceDigitalMultiple", "");
        CmdTransferRequest cmd = new CmdTransferRequest(mCmdManager);
        cmd.putTransferRequestInfoByCmdId(mDid, xml, new TransferGetCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(String xml, Intent intent) {
                if (!isCurrentNvrChannel(channel) || isFinishing()) {
                    return;
                }
                try {
                    mNvrDigitalMultiple = EasyGson.fromXml(xml, DigitalMultiple.class);
                } catch (Exception e) {
                    mNvrDigitalMultiple = null;
                }
                // The bar is made visible only when asked, the value applied and the scalebar
                // allowed; the tips position is adjusted after layout.
                if (applyNvrDigitalMultiple(mNvrDigitalMultiple, preserveZoomPosition) && isShow && mShowNvrZoomScalebar) {
                    UIUtils.setVisibility(layoutZoom, true);
                    layoutZoom.post(() -> {
                        adjustZoomTipsPosition(layoutZoom, btnLandscape);
                    });
                }
            }
        });
    }

    /**
     * Ignores changes before a value has been read or when the value does not parse for the
     * current scale mode.
     */
    @Override
    public void setDigitalMultiple(String value) {
        if (mNvrDigitalMultiple == null || !isValidNvrDigitalMultiple(value)) {
            return;
        }
        int channel = getCurrentNvrChannel();
        if (channel < 0) {
            return;
        }
        showCommonDialog();
        // With a scale step the new value goes into the decimal field and the stored integer field
        // is resent; without one the new value goes into the integer field and the decimal field
        // is resent.
        String digitalMultiple = hasCurrentIpcScaleStep() ? mNvrDigitalMultiple.DigitalMultiple : value;
        String digitalMultipleDouble = hasCurrentIpcScaleStep() ? value : mNvrDigitalMultiple.DigitalMultipleDouble;
        String data = PutXMLString.getDigitalMultipleXml(
                digitalMultiple, digitalMultipleDouble, mNvrDigitalMultiple.DeviceDigitalMultipleType, mNvrDigitalMultiple);
        String xml = PutXMLString.getTransferXML(channel, "Put", "/System/DeviceDigitalMultiple",
                CmdTransferRequest.getParamsBody(data));
        CmdTransferRequest cmd = new CmdTransferRequest(mCmdManager);
        cmd.putTransferRequestInfoByCmdId(mDid, xml, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent intent) {
                // The dialog is dismissed before the channel check so it closes even if the
                // selection moved during the request.
                dismissCommonDialog();
                if (!isCurrentNvrChannel(channel)) {
                    return;
                }
                showToast(R.string.ptz_set_success);
                // On success the cached value is updated in the same field that was sent.
                if (hasCurrentIpcScaleStep()) {
                    mNvrDigitalMultiple.DigitalMultipleDouble = value;
                } else {
                    mNvrDigitalMultiple.DigitalMultiple = value;
                }
            }

            @Override
            public void onTransferFailed(int errorStatus) {
                dismissCommonDialog();
                if (!isCurrentNvrChannel(channel)) {
                    return;
                }
                showToast(R.string.ptz_set_failed);
                // On failure the cached, unchanged value is reapplied, moving the bar back to what
                // the device holds.
                applyNvrDigitalMultiple(mNvrDigitalMultiple);
            }
        });
    }

    private boolean applyNvrDigitalMultiple(DigitalMultiple digitalMultiple) {
        return applyNvrDigitalMultiple(digitalMultiple, false);
    }

    /**
     * Returns false when the bar, value or activity is unusable; an unparsable value also hides
     * the bar.
     */
    private boolean applyNvrDigitalMultiple(DigitalMultiple digitalMultiple, boolean preserveZoomPosition) {
        if (layoutZoom == null || digitalMultiple == null || isFinishing()) {
            return false;
        }
        String rawScale = hasCurrentIpcScaleStep() ? digitalMultiple.DigitalMultipleDouble : digitalMultiple.DigitalMultiple;
        if (!isValidNvrDigitalMultiple(rawScale)) {
            UIUtils.setVisibility(layoutZoom, false);
            return false;
        }
        // Layout params are copied before the config and value are applied and restored after, so
        // a background refresh updates the value without moving the bar.
        RelativeLayout.LayoutParams parentLayoutParams = preserveZoomPosition
                ? copyRelativeLayoutParams(layoutZoom.parentLayout)
                : null;
        RelativeLayout.LayoutParams scaleLayoutParams = preserveZoomPosition
                ? copyRelativeLayoutParams(layoutZoom.findViewById(R.id.zoom_rl))
                : null;
        layoutZoom.setNvrZoomConfig(mCurrentIpcDevCap.ScaleStep, mCurrentIpcDevCap.ZoomScaleList,
                mCurrentIpcDevCap.ScaleList);
        layoutZoom.setDigitalMultiple(rawScale.trim());
        if (preserveZoomPosition) {
            restoreRelativeLayoutParams(layoutZoom.parentLayout, parentLayoutParams);
            restoreRelativeLayoutParams(layoutZoom.findViewById(R.id.zoom_rl), scaleLayoutParams);
        }
        return true;
    }

    /**
     * Uses the copy constructor so the saved params are not the object the view goes on changing;
     * non-RelativeLayout params give null and are not restored.
     */
    private RelativeLayout.LayoutParams copyRelativeLayoutParams(View view) {
        if (view == null || !(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return null;
        }
        return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) view.getLayoutParams());
    }

    private void restoreRelativeLayoutParams(View view, RelativeLayout.LayoutParams params) {
        if (view == null || params == null) {
            return;
        }
        view.setLayoutParams(params);
    }

    /**
     * With a scale step the value must parse as a double, otherwise as an int; "1.5" passes only
     * in scale-step mode, and empty input fails both.
     */
    private boolean isValidNvrDigitalMultiple(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            if (hasCurrentIpcScaleStep()) {
                Double.parseDouble(value.trim());
            } else {
                Integer.parseInt(value.trim());
            }
            return true;
        } catch (NumberFormatException ignore) {
            return false;
        }
    }

    /**
     * An empty or absent scale step, including no capability yet, means integer mode.
     */
    private boolean hasCurrentIpcScaleStep() {
        return !TextUtils.isEmpty(getCurrentIpcScaleStep());
    }

    private String getCurrentIpcScaleStep() {
        if (mCurrentIpcDevCap == null) {
            return "";
        }
        return mCurrentIpcDevCap.ScaleStep;
    }

    /**
     * -1 when the monitor view is not ready, which callers treat as no selection.
     */
    private int getCurrentNvrChannel() {
        if (mMonitorView == null) {
            return -1;
        }
        return mMonitorView.getCurChannel();
    }

    private boolean isCurrentNvrChannel(int channel) {
        return channel == getCurrentNvrChannel();
    }

    /**
     * Positions the zoom bar, registers value, hide/show and click listeners, and reads the
     * initial value without showing the bar.
     */
    @Override
    protected void initZoomScalebar() {
        if (layoutZoom == null) {
            return;
        }
        //计算出来view的top值，再转换成dp设置给layoutZoom。
        int py = ScreenUtils.dip2px(mContext, 276);
        // Starts at 276 dp, removes half the gap between it and the 16:9 video height, then 18 dp
        // and 180 dp; with 1 px per dp and a 360 px width: 276 - (276-202)/2 - 18 - 180 = 41,
        // stored as dp.
        int top = py - (py - (ScreenUtils.getScreenWidth(mContext) * 9 / 16)) / 2 - ScreenUtils.dip2px(mContext, 18) - ScreenUtils.dip2px(mContext, 180);
        layoutZoom.top = ScreenUtils.px2dip(mContext, top);
        if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
            layoutZoom.portrait();
        }
        // Clears the zoom config until capability arrives with the real scale step and lists.
        layoutZoom.setNvrZoomConfig("", false, "");
        addZoomTipsPositionListener(layoutZoom, btnLandscape);
        // The value listener sends each bar change to the device; the second setListener takes the
        // hide/show interface and is a separate listener.
        layoutZoom.setListener(value -> {
            setDigitalMultiple(value);
        });
        layoutZoom.setListener(new ZoomView.OnHideShow() {
            @Override
            public void stop() {
                if (mLiveAutoHide != null) {
                    mLiveAutoHide.stop();
                }
            }

            @Override
            public void start() {
                // On start the landscape control bar comes back and auto-hide resumes, showing
                // controls if they were hidden.
                updateLandscapeControlBarForZoom(false);
                if (mLiveAutoHide != null) {
                    if (!mLiveAutoHide.isShow()) {
                        mLiveAutoHide.hide();
                    }
                    mLiveAutoHide.start();
                }
            }
        });
        // Only in landscape: an expanded bar hides the landscape control bar, and the auto-hide
        // state follows the bar so the bar stays visible.
        layoutZoom.setOnZoomClickListener(() -> {
            if (isLandscape) {
                boolean isShow = layoutZoom.isShow();
                updateLandscapeControlBarForZoom(isShow);
                if (mLiveAutoHide != null) {
                    mLiveAutoHide.setShow(isShow);
                    mLiveAutoHide.hide();
                    if (isShow) {
                        UIUtils.setVisibility(layoutZoom, true);
                    }
                }
            }
        });
        getDigitalMultiple(false);
    }

    /**
     * Has no effect in portrait, where the landscape control bar is not used.
     */
    private void updateLandscapeControlBarForZoom(boolean isZoomScalebarExpanded) {
        if (isLandscape) {
            UIUtils.setVisibility(layoutLandControlBar, !isZoomScalebarExpanded);
        }
    }

    /**
     * Stores the capability, then derives the flags: AF PTZ shows zoom and focus per the PTZ
     * capability; otherwise a ZoomScalebar capability shows the scalebar and PTZ zoom; otherwise
     * only electronic zoom.
     */
    private void updateNvrPtzVisibility(DEV_CAP ipcDevCap, PTZDevCap ptzDevCap, boolean isAfPtz) {
        mCurrentIpcDevCap = ipcDevCap;
        if (layoutZoom != null) {
            layoutZoom.setNvrZoomConfig(ipcDevCap.ScaleStep, ipcDevCap.ZoomScaleList, ipcDevCap.ScaleList);
        }
        boolean showZoomScalebar = !isAfPtz && ipcDevCap.ZoomScalebar;
        // Zoom buttons need both the mode (AF PTZ or scalebar) and PtzHelper's zoom check on the
        // PTZ capability.
        mShowNvrPtzZoom = (isAfPtz || showZoomScalebar) && PtzHelper.isShowNvrZoom(ptzDevCap);
        mShowNvrPtzFocus = isAfPtz && PtzHelper.isShowNvrFocus(ptzDevCap);
        // Electronic zoom is the fallback when neither AF PTZ nor a scalebar is available, so it
        // never shows together with the scalebar.
        mShowNvrElectronicZoom = !isAfPtz && !ipcDevCap.ZoomScalebar;
        mShowNvrZoomScalebar = showZoomScalebar;
        applyNvrPtzVisibility();
        // A shown scalebar needs its current value, so it is read and the bar displayed.
        if (mShowNvrZoomScalebar) {
            getDigitalMultiple(true);
        }
    }

    /**
     * Resets to the no-capability state: cached value gone, electronic zoom on, every other
     * control off.
     */
    private void clearNvrPtzVisibility() {
        mCurrentIpcDevCap = null;
        mNvrDigitalMultiple = null;
        if (layoutZoom != null) {
            layoutZoom.setNvrZoomConfig("", false, "");
        }
        mShowNvrPtzZoom = false;
        mShowNvrPtzFocus = false;
        mShowNvrElectronicZoom = true;
        mShowNvrZoomScalebar = false;
        applyNvrPtzVisibility();
    }

    /**
     * Pushes the flags to the PTZ controller, zoom bar and auto-hide, and gives the landscape
     * button a 58 dp right margin next to the bar or 10 dp without it.
     */
    private void applyNvrPtzVisibility() {
        if (mLivePtz != null) {
            mLivePtz.updateNvrPtzVisibility(mShowNvrPtzZoom, mShowNvrPtzFocus, mShowNvrElectronicZoom);
        }
        UIUtils.setVisibility(layoutZoom, mShowNvrZoomScalebar);
        if (mLiveAutoHide instanceof CCTVNVRLiveAutoHide) {
            ((CCTVNVRLiveAutoHide) mLiveAutoHide).setShowZoomScalebar(mShowNvrZoomScalebar);
        }
        ConstraintLayout.LayoutParams b = (ConstraintLayout.LayoutParams) btnLandscape.getLayoutParams();
        b.rightMargin = ScreenUtils.dip2px(mContext, mShowNvrZoomScalebar ? 58 : 10);
        btnLandscape.setLayoutParams(b);
    }

    /**
     * Leaves full screen, hides landscape-only panels and PTZ, and restores the 276 dp container
     * with a centered 16:9 monitor.
     */
    @Override
    protected void portrait() {
        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        if (mLivePtz != null) {
            mLivePtz.hidePtz();
        }
        UIUtils.setVisibility(onlineLayout, true);
        UIUtils.setVisibility(onlineLayoutLand, false);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        UIUtils.setVisibility(layoutLandSpeak, false);
        ivLandPtz.setSelected(false);
        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);
        UIUtils.setVisibility(tvMonitorPage, true);
        if (mLiveSpeak != null && mLiveSpeak instanceof CCTVNVRLiveSpeak) {
            ((CCTVNVRLiveSpeak) mLiveSpeak).hideSpeak();
        }
        // The monitor height is the 16:9 height of the screen width, centered in the 276 dp
        // container.
        int width = ScreenUtils.getScreenWidth(mContext);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtils.dip2px(mContext, 276);
        layoutMonitor.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = width * 9 / 16;
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMonitorView.setLayoutParams(layoutParams1);

        mMonitorView.setLand(false);
        mMonitorView.showChannelController();

        // The zoom bar sits 50 dp above the bottom in portrait and switches to its portrait
        // layout.
        if (layoutZoom != null) {
            if (layoutZoom.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) layoutZoom.getLayoutParams();
                rp.bottomMargin = ScreenUtils.dip2px(mContext, 50);
                layoutZoom.setLayoutParams(rp);
            }
            layoutZoom.portrait();
        }
    }

    /**
     * Enters full screen, swaps portrait panels for landscape ones and makes container and monitor
     * fill the screen.
     */
    @Override
    protected void landscape() {
        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        if (mLivePtz != null) {
            mLivePtz.hidePtz();
        }
        UIUtils.setVisibility(onlineLayout, false);
        UIUtils.setVisibility(onlineLayoutLand, true);
        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);
        ivLandPtz.setSelected(false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);
        UIUtils.setVisibility(tvMonitorPage, false);
        if (mLiveSpeak != null && mLiveSpeak instanceof CCTVNVRLiveSpeak) {
            ((CCTVNVRLiveSpeak) mLiveSpeak).hideSpeak();
        }

        //将监控view变大
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // Container and monitor both fill the screen; the 16:9 ratio is left to the view's own
        // layout.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutMonitor.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMonitorView.setLayoutParams(layoutParams1);

        mMonitorView.setLand(true);
        mMonitorView.showChannelController();

        // The marquee is hidden in landscape; onPlaying shows it through showMarquee.
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }

        // In landscape the bar has no bottom margin and uses its landscape layout.
        if (layoutZoom != null) {
            if (layoutZoom.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) layoutZoom.getLayoutParams();
                rp.bottomMargin = 0;
                layoutZoom.setLayoutParams(rp);
            }
            layoutZoom.landscape();
        }
    }


    /**
     * Posted to the UI thread because disconnects may be reported from another thread; full duplex
     * is released only while it is speaking.
     */
    private void resetStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //重置正在进行的状态
                if (mLiveSpeak != null) {
                    mLiveSpeak.release();
                }
                //如果正在进行双向通话也要释放
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }
                if (mLiveRecord != null) {
                    mLiveRecord.release();
                }
            }
        });
    }

    /**
     * Stops speak, audio and record state, then releases every player without unregistering
     * listeners so they can be reopened after re-login.
     */
    @Override
    protected void releaseWhenDisconnect(boolean isReconnect) {
        resetStatus();
        //同时释放连接
        if (mPlayerList != null) {
            //存在，获取，释放
            Collection<CCTVNVRPlayer> collection = mPlayerList.values();
            for (CCTVNVRPlayer p : collection) {
                p.releaseWithoutUnReg(true);
            }
            // Audio decoding is closed so a new decoder starts with the reopened streams.
            DevicesManage.getInstance().closeAudioDecode(mDid);
        }
    }

    /**
     * Like refreshPlayer, but players reopen with openStreamWithoutReg, since only the AV listener
     * is registered again here.
     */
    @Override
    protected void reOpenWhenReLogin() {
        if (mPlayerList != null) {
            for (EasyMonitorView view : mMonitorView.getMonitorViewList()) {
                view.showRefresh(false);
                view.showLoadingProgressBar(true);
            }
            isOpenAudio = false;//音频结束了需要重新再开启，但是避免多次回调，出现多个线程来开启声音，设置为倍为false
            // The 1000 ms delay gives the re-login time to finish before the listener is
            // re-registered and released players reopened.
            mMonitorView.postDelayed(() -> {
                //收到通知广播，走到这之前，已经执行重新登陆了
                DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
                Collection<CCTVNVRPlayer> collection = mPlayerList.values();
                for (CCTVNVRPlayer p : collection) {
                    // Only released players are reopened, so ones still running are not opened
                    // twice.
                    if (p.isRelease()) {
                        /*
                            如果发现在释放状态才进行重新打开，避免频繁打开状态
                         */
                        p.openStreamWithoutReg();
                    }
                }
            }, 1000);
        }
    }
}
