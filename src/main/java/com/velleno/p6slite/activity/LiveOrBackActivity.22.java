package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.helper.CapCacheForLive;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZoomView;
import com.velleno.p6slite.view.calendar.CalendarView;
import java.util.ArrayList;
import java.util.Calendar;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener,
        ReConnectManager.LiveDisconnectListener {
    private Calendar calendar;
    private CalendarView calendarView;
    public ChannelType channelType;
    private CmdManager cmdManagerForRecoo;
    public DeviceInfo curDeviceInfo;
    private MonitorInfo curSelectedMonitor;
    private Dialog exitDialog;
    private int height;
    private IRCUT ircut;
    private TextView ircutColor;
    private TextView ircutIntelli;
    private TextView ircutNormal;
    private boolean isAIOTPeopleTrackActivity;
    private boolean isDeviceAIActivity;
    private ChannelType isInitMode;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private RelativeLayout layoutSmallControl;
    private ZoomView layoutZoom;
    private int layoutZoomHeight;
    private LiveChooseFragment liveChooseFragment;
    private CapCacheForLive mCapCache;
    protected Handler mCmdHandler;
    protected CmdManager mCmdManager;
    private Context mContext;
    private android.view.GestureDetector mGestureDetector;
    private ImageView mImgIrcut;
    private int mLastPosition;
    private FrameLayout mModeBar;
    private ZFTimeLine mRuleView;
    private int m_timezoneOffset;
    private long middleTimeLong;
    private ZFTimeLine mlandRuleview;
    private LinearLayout monitorContent;
    private ArrayList<MonitorInfo> playDevices;
    private LinearLayout playbackContent;
    private ImageView showFullScreen;
    private int channelCurSelected = 0;
    private boolean needReleaseWhenPause = false;
    boolean isPlayBack = false;
    private int screenWidth = 0;
    private boolean isRecording = false;
    private boolean isSupportPTZ = false;

    private boolean fullScreen = false;
    private int controlBarView = 20;
    private boolean isSpeakLand = false;

    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private int mediaCurState;
    private int in_iMsec;
    private boolean isOpenSeek;
    private int seekTimeCount;
    private boolean isPause;
    private String preIrcutMode;
    private int preIrcutMonitorPositon;

    public boolean isObsPlayback;
    private String obsDevID;
    private boolean canScrollByObsSeek;

    private float liveXYRatio;
    private boolean initLiveLayoutparams;
    private int smallLayoutMarginBottom;
    private int playbackContentHeight;
    private boolean enableCloudPop;
    private Handler handler;
    Runnable run;

    protected boolean enableOfflineProcess;
    private boolean isReconnInit;

    public enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    @Override
    public void updateMoreYUVFrame(String did, final int camID, byte[] yuv_buf, int nLength, int nStride, int nIskey, String sEnc) {
        if (curDeviceInfo == null) {
            return;
        }
        // This resize path only runs outside full screen with mLastPosition 0, and only for a
        // single-channel device or for the selected camera in a one-view layout.
        if ((curDeviceInfo.getChannelSize() == 1 || (channelType == ChannelType.ONE && camID == channelCurSelected)) && !fullScreen && mLastPosition == 0) {
            // The ratio is nLength / nStride, so a 1920 by 1080 frame gives about 1.78. Because
            // liveXYRatio is cached, the layout is only recomputed when the ratio changes, not on
            // every frame.
            final float curRatio = (float) nLength / nStride;
            if (liveXYRatio == curRatio) {
                return;
            }
            LinearLayout monitorParent = null;
            if (curDeviceInfo.getChannelSize() == 1) {
                monitorParent = findMonitorOutLayoutForIpc(camID);
            }else {
                int layoutID = 0;
                // In a multi-view grid the container id is 11000 plus the page index. For example,
                // channel 13 in NINE mode gives 13 / 9 = 1, which is id 11001.
                if (isInitMode == ChannelType.NINE) {
                    layoutID = channelCurSelected / 9;
                }else if (isInitMode == ChannelType.HEX) {
                    layoutID = channelCurSelected / 16;
                } else if (isInitMode == ChannelType.FOUR) {
                    layoutID = channelCurSelected / 4;
                } else {
                    layoutID = channelCurSelected;
                }
                layoutID += 11000;
                monitorParent = (LinearLayout) findViewById(layoutID);
            }
            if (monitorParent == null) {
                return;
            }
            final LinearLayout monitorOut = monitorParent;
            final int curWidth = monitorOut.getWidth();
            final int curHeight = monitorOut.getHeight();
            if (curWidth == 0 || curHeight == screenWidth) {
                return;
            }
            // The ratio is stored before the UI runnable is posted. Frames that arrive with the
            // same ratio before the layout is applied are therefore skipped, and no second resize
            // gets queued.
            liveXYRatio = curRatio;
            final LinearLayout finalMonitorParent = monitorParent;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int maxMonitorContentWidth = monitorContent.getWidth();
                    int maxMonitorContentHeight = height;
                    LogUtils.e("live_", "curHeigth:" + curHeight);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) finalMonitorParent.getLayoutParams();
                    cutMonitorBgForIpc();
                    if (liveXYRatio > 1) {
                        monitorContent.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        // For a wide frame the height follows the width: with curWidth 1080 and
                        // ratio 1.78 the height is 607. It is capped at the content height held in
                        // the height field.
                        linearLayoutParams.height = (int) (curWidth / liveXYRatio);
                        if (linearLayoutParams.height > maxMonitorContentHeight) {
                            linearLayoutParams.height = maxMonitorContentHeight;
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutSmallControl.getLayoutParams();

                        // This is half the change in height. Going from 800 to 607 gives (607 -
                        // 800) / 2 = -96, so the bottom margin below grows by 96.
                        int offset = (linearLayoutParams.height - curHeight) / 2;

                        // The bar's original bottom margin and the playback content height are
                        // recorded only once, on the first resize by either path.
                        if (!initLiveLayoutparams) {
                            initLiveLayoutparams = true;
                            smallLayoutMarginBottom = layoutParams.bottomMargin;
                            playbackContentHeight = playbackContent.getHeight();
                        }

                        if (layoutParams != null) {
                            // Here the offset is subtracted from the current margin. Each resize
                            // therefore shifts the small control bar again from wherever the last
                            // one left it.
                            layoutParams.bottomMargin -= offset;
                            layoutSmallControl.setLayoutParams(layoutParams);

                            setLayoutZoomTop(layoutParams.bottomMargin);
                        }
                    } else {
                        // A frame with ratio 1 or below only reshapes the view on single-channel
                        // devices. Multi-channel layouts are left untouched.
                        if (curDeviceInfo.getChannelSize() != 1) {
                            return;
                        }
                        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        linearLayoutParams.width = (int) (curHeight * liveXYRatio);
                        if (linearLayoutParams.width > maxMonitorContentWidth) {
                            linearLayoutParams.width = maxMonitorContentWidth;
                        }
                        linearLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        cutMonitorBgForIpc();
                        showFullScreen.setEnabled(false);
                        showFullScreen.setVisibility(View.GONE);

                        if (!initLiveLayoutparams) {
                            initLiveLayoutparams = true;
                        }
                        int offset = (linearLayoutParams.width - curWidth) / 2;
                    }
                    finalMonitorParent.setLayoutParams(linearLayoutParams);
                }
            });
        }
        if (curDeviceInfo == null) {
            return;
        }
        if (!fullScreen && mLastPosition == 1) {
            final float curRatio = (float) nLength / nStride;
            if (liveXYRatio != curRatio) {
                LogUtils.e("playback_", "update:" + curRatio);
                liveXYRatio = curRatio;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int maxMonitorContentWidth = monitorContent.getWidth();
                        int maxMonitorContentHeight = height;

                        int curWidth = playbackContent.getWidth();
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) playbackContent.getLayoutParams();
                        if (liveXYRatio > 1) {
                            linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                            linearLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

                            linearLayoutParams.height = (int) (curWidth / liveXYRatio);
                            if (linearLayoutParams.height > maxMonitorContentHeight) {
                                linearLayoutParams.height = maxMonitorContentHeight;
                            }
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutSmallControl.getLayoutParams();
                            if (!initLiveLayoutparams) {
                                initLiveLayoutparams = true;
                                smallLayoutMarginBottom = layoutParams.bottomMargin;
                                playbackContentHeight = playbackContent.getHeight();
                            }
                            int offset = (linearLayoutParams.height - playbackContentHeight) / 2;

                            if (layoutParams != null) {
                                // Unlike the live path, the playback margin is rebuilt from the
                                // saved original each time, so repeated ratio changes do not add
                                // up.
                                layoutParams.bottomMargin = smallLayoutMarginBottom - offset;
                                layoutSmallControl.setLayoutParams(layoutParams);

                                setLayoutZoomTop(layoutParams.bottomMargin);
                            }
                            playbackContent.setLayoutParams(linearLayoutParams);
                        }
                    }
                });

            }
        }
    }
    private void setLayoutZoomTop(int bottomMargin) {
        if (layoutZoom != null) {
            // Zoom placement is not updated in full screen or during playback.
            if (fullScreen || isPlayBack) {
                return;
            }
            // The zoom view's top is computed in pixels and then converted to dip. It is
            // layoutZoomHeight, minus 180 dp, minus the bar's bottom margin.
            layoutZoom.top = ScreenUtils.px2dip(mContext, (layoutZoomHeight - (int)BannerUtils.dp2px(180) - bottomMargin));
            if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                layoutZoom.portrait();
            }
        }
    }
    private LinearLayout findMonitorOutLayoutForIpc(int curSelectPosition) {
        int layoutID = 0;
        int factorSize = curSelectPosition;
        layoutID = factorSize + 11000;
        return (LinearLayout) findViewById(layoutID);
    }
    private void cutMonitorBgForIpc() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(13000);
        if (relativeLayout != null) {
            relativeLayout.setBackground(null);
        }
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int iChannel, int in_iMsec, byte cPositionId) {
        // Timestamps are ignored when mLastPosition is 0 or when scrolling by seek is disabled. In
        // the obs branch, obsDevID must be non-null.
        if(mLastPosition == 0 || !canScrollByObsSeek){
            return;
        }
        if (isObsPlayback) {
            if (obsDevID.length() > 0) {
                // The device reports seconds. For obs playback they are turned into milliseconds
                // and clamped into the start to end range before the timeline moves.
                middleTimeLong = in_iMsec * 1000L;
                if (middleTimeLong < startTimeByMills)
                    middleTimeLong = startTimeByMills;
                if (middleTimeLong > endTimeByMills)
                    middleTimeLong= endTimeByMills;
                // The timeline is only moved when neither ruler is being dragged, no seek is open,
                // and the timestamp has actually changed. This keeps progress from fighting the
                // user's touch.
                if (!mRuleView.getIsTouching() && !mlandRuleview.getIsTouching() && !isOpenSeek && this.in_iMsec != in_iMsec) {
                    this.in_iMsec = in_iMsec;
                    handler.sendEmptyMessage(250);
                }
            }
        } else {
            if (mediaCurState != 1) {
                return;
            }
            //回放中
            if (!mRuleView.getIsTouching() && !mlandRuleview.getIsTouching() && !isOpenSeek && this.in_iMsec != in_iMsec) {
                // The timestamp is recorded before the countdown, so values swallowed after a seek
                // still count as already seen.
                this.in_iMsec = in_iMsec;
                // After a seek, the next seekTimeCount changed timestamps are dropped. This lets
                // stale positions from before the seek go by.
                if (seekTimeCount > 0) {
                    seekTimeCount--;
                    return;
                }
                // The first fresh timestamp closes the pending dialog and cancels its queued
                // message 230.
                if (exitDialog.isShowing()) {
                    handler.removeMessages(230);
                    exitDialog.dismiss();
                }
                // Unlike the obs path, this time is shifted by m_timezoneOffset milliseconds
                // before it is compared with the end time.
                calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();
                if (middleTimeLong > endTimeByMills) {
                    //播放完
                    handler.sendEmptyMessage(240);
                } else {
                    handler.sendEmptyMessage(250);
                }
            }
        }
    }

    private void unregOfflineListener(){
        if (isReconnInit) {
            enableOfflineProcess = false;
            ReConnectManager.getInstance().setmLiveDisconnectListener(null);
            DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(), null);
        }
    }
    /**
     * This mirrors unregOfflineListener and is gated by the same isReconnInit flag. When that flag
     * is set, curDeviceInfo and cmdManagerForRecoo must already be non-null.
     */
    private void reRegOfflineListener(){
        if (isReconnInit) {
            cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
            enableOfflineProcess = true;
            ReConnectManager.getInstance().setmLiveDisconnectListener(this);
            DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(), this);
        }
    }

    @Override
    protected void onPause() {
        LogUtils.e("back_", "live onPause start");
        super.onPause();
        isPause = true;
        // Listeners, receivers and queued handler work are dropped first, so no callback touches
        // streams while they are being released below.
        unregOfflineListener();
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
        if (cmdManagerForRecoo != null) {
            cmdManagerForRecoo.unRegReceiver();
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
        canclePreveiwTimer();
        LogUtils.e("back_", "live onPause stop");
        // Streams are only released when needReleaseWhenPause was set by the back key. A plain
        // pause keeps them open.
        if (needReleaseWhenPause) {
            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
                DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curDeviceInfo.getDid(), true);
            }

            if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
                // Talk is stopped on the selected monitor's device rather than on curDeviceInfo.
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                if (isFullDuplex()) {// 关闭语音对讲数据流
                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
                }
            }
            if (curDeviceInfo != null) {
                if (curDeviceInfo.getChannelSize() == 1) {
                    DevicesManage.getInstance().unregAVListener(curDeviceInfo.getDid(), 10000, this);
                }
            }
            if (playDevices != null && playDevices.size() > 0) {
                // FOUR mode has its own close routine. Every other initial mode closes through the
                // mode-aware variant.
                if (ChannelType.FOUR == isInitMode) {
                    closeAllVideo(true, false);
                } else {
                    closeAllVideoByInitMode(true, isInitMode, false);
                }
            }
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected void onResume() {
        super.onResume();
        reRegOfflineListener();
        enableCloudPop = true;
        // Posting to the mode bar runs the PTZ dialog setup on a later UI loop pass, not inside
        // onResume.
        mModeBar.post(new Runnable() {
            @Override
            public void run() {
                initPtzDialog();
            }
        });
        mCmdManager.regReceiver(this, getActions());
        isPause = false;
        mGestureDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // A horizontal fling of more than 200 px changes the calendar month. Swiping left
                // goes to the next month and swiping right to the previous one.
                if ((e1.getRawX() - e2.getRawX() > 200)) {
                    calendarView.setNextViewMonthItem();
                    return true;
                } else if (e2.getRawX() - e1.getRawX() > 200) {
                    calendarView.setPrevViewMonthItem();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, back only returns to portrait and is consumed, so the activity stays
            // open.
            if (fullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
            } else {
                if (isAIOTPeopleTrackActivity) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    // The flag is set before finish so that onPause releases the streams.
                    needReleaseWhenPause = true;
                    finish();
                    return true;
                }
                // This branch has no return, so it still falls through to the code below and to
                // super.onKeyDown after finishing.
                if(isDeviceAIActivity){
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    needReleaseWhenPause = true;
                    finish();
                }
                setCanJumpMainByPause(false);
                needReleaseWhenPause = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void queryIrcut(MonitorInfo monitorInfo, DeviceInfo dev) {
        // No IR-cut panel is shown while recording.
        if (isRecording) {
            showToast(R.string.record_ing);
            return;
        }
        // controlBarView becomes 40 while the IR-cut panel is open and goes back to 20 when it is
        // closed. Opening the panel also turns PTZ off.
        if(controlBarView != 40) {
            controlBarView = 40;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            preIrcutMonitorPositon = curSelectedMonitor.getPosition();
            mImgIrcut.setSelected(true);


            if (mCapCache != null) {
                // IR-cut capabilities are looked up by 1-based channel. Single-channel devices
                // always use 1.
                if (dev.getChannelSize() == 1) {
                    ircut = mCapCache.getIrCut(1);
                } else {
                    ircut = mCapCache.getIrCut(monitorInfo.getChannel() + 1);
                }
            }
            if (ircut != null) {
                preIrcutMode = ircut.Mode;
                if (isSoftLight()) {
                    handleSoftLight();
                } else {
                    ircutNormal.setText(getResources().getText(R.string.config_ircut_night_normal));
                    ircutColor.setText(getResources().getText(R.string.config_ircut_night_color));
                    ircutIntelli.setText(getResources().getText(R.string.config_ircut_night_intelligence));
                    landSpaceViewControl.initIrcutText(getResources().getString(R.string.config_ircut_night_normal),
                            getResources().getString(R.string.config_ircut_night_color),
                            getResources().getString(R.string.config_ircut_night_intelligence));

                    // With the normal labels: color highlights 1, intelligent highlights 2, both
                    // variable light modes highlight nothing, and any other mode, including null,
                    // highlights 0.
                    if (TextUtils.equals(ircut.Mode, "color")) {
                        resetIrcutTv(1);
                    } else if (TextUtils.equals(ircut.Mode, "intelligent")) {
                        resetIrcutTv(2);
                    } else if (TextUtils.equals(ircut.Mode, "variablewhitelight") || TextUtils.equals(ircut.Mode, "variableinfraredlight")) {
                        resetIrcutTv(-1);
                    } else {
                        resetIrcutTv(0);
                    }
                }
            }
        }else{
            mImgIrcut.setSelected(false);
            controlBarView = 20;
            // When the panel closes, message 405 is queued for 4000 ms later.
            handler.sendEmptyMessageDelayed(405,4000);
        }
        resetControlBarStatus();
    }

    private boolean isSoftLight() {
        return mCapCache != null && mCapCache.isSoftLight(getCurChannnel() + 1);
    }

    /**
     * The soft-light models reuse the same three labels with different meanings.
     */
    private void handleSoftLight() {
        ircutNormal.setText(getResources().getText(R.string.config_ircut_night_intelligence));
        ircutColor.setText(getResources().getText(R.string.dev_ircut_red));
        ircutIntelli.setText(getResources().getText(R.string.dev_ircut_white));
        landSpaceViewControl.initIrcutText(getResources().getString(R.string.config_ircut_night_intelligence),
                getResources().getString(R.string.dev_ircut_red),
                getResources().getString(R.string.dev_ircut_white));
        // With the soft-light labels: intelligent is 0, variableinfraredlight is 1,
        // variablewhitelight is 2, and any other mode highlights nothing.
        if (TextUtils.equals(ircut.Mode, "intelligent")) {
            resetIrcutTv(0);
        } else if (TextUtils.equals(ircut.Mode, "variableinfraredlight")) {
            resetIrcutTv(1);
        } else if (TextUtils.equals(ircut.Mode, "variablewhitelight")) {
            resetIrcutTv(2);
        } else resetIrcutTv(-1);
    }

    /**
     * All three labels are reset to white first, and then only index 0, 1 or 2 gets the primary
     * color. Any other index, such as -1, leaves them all white. The landscape control receives
     * the same index.
     */
    private void resetIrcutTv(int i) {
            ircutNormal.setTextColor(Color.WHITE);
            ircutColor.setTextColor(Color.WHITE);
            ircutIntelli.setTextColor(Color.WHITE);
            landSpaceViewControl.resetIrcutTv(i);
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        switch (i) {
                case 0:
                    ircutNormal.setTextColor(colorPrimary);
                    break;
                case 1:
                    ircutColor.setTextColor(colorPrimary);
                    break;
                case 2:
                    ircutIntelli.setTextColor(colorPrimary);
                    break;
            }
    }
}
