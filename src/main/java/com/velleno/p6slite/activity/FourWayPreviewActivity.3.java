package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Landscape multi-tile preview that switches between a live-view fragment and a playback fragment.
 * It lays out a grid of monitors and turns swipes into paging or PTZ moves.
 */
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener {

    // 视频view选择
    private static final String[] TAGS = new String[]{"LIVEVIEW", "PLAYBACK"};
    private TextView mTitle, chooseLiveview, choosePlayback;
    private ImageView mLeftBtn, mImgSpeakAnim, mImgIrcut;
    private FrameLayout mModeBar;
    private LinearLayout monitorContent, mllSpeakAnim;
    private MonitorView monitorView;
    private RelativeLayout rlMonitorContent;
    private RelativeLayout mHeaderBar, mChooseBar, mPlaybackBar;
    private StringBuilder nickName;
    private View v_live_line, v_playback_line;
    private Fragment mLastFragment;
    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    private PageIndicatorsView indicatorsView, indicatorsViewLand;
    private LinearLayout modeLLayout;
    private int channelTotal = 4, channelCurSelected = 0, mLastPosition;
    // 回放相关
    private ImageView mImgPlay, mImgPlayBackSoundLand, mImgPlayLand;
    private LinearLayout mllPlay, mllPlayLand;
    private RelativeLayout mPlaybackBarLand;
    private GestureDetector playbackGestureDetector;
    // 横竖屏按钮翻转
    private ImageView showFullScreen, backScreenLand;
    private TextView mDataContent, mPlaybackTime, mPlaybackTimeLand;
    private Calendar calendar;
    private boolean isRecording = false;
    private int m_timezoneOffset;
    private SharedPreferences session;
    private GestureDetector gestureDetector;
    private MonitorInfo curSelectedMonitor;
    private int height, channelOldSelected = 0;
    private boolean isChannelChange = false;
    // 4个图像，摄像头数据结果
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(),
            playDevices, nextDecices, openLists, closeLists,
            selectedDevices = new ArrayList<MonitorInfo>();
    private ArrayList<MonitorInfo> totalDevices;

    private Dialog exitDialog;
    private GestureDetector.SimpleOnGestureListener onGestureListener;
    private GestureDetector.SimpleOnGestureListener playBackonGestureListener;
    private int curNicknameLegth;

    /**
     * Grid layouts of 1, 4, 9 and 16 tiles.
     */
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    /**
     * isInitMode is the layout chosen when the grid was built. channelType is the layout on screen
     * now, and single view can drop back to isInitMode.
     */
    private ChannelType isInitMode;
    private ChannelType channelType;
    private LinearLayout qualityLLayoutLand, ptzLayoutLand;
    private String quality_smooth, quality_distinct, quality_hd;
    private boolean isDefaultSmooth, isDefaultLiveVoice, isDefaultBackVoice;
    private LinearLayout mLandControlBar;

    @Override
    public void setUpView() {
        hideCommonTitle();
        disableAndroid16InnerRootInsets();
        setRootBackground(R.color.live_title_color);
        initViews();
    }

    @Override
    public void setUpListeners() {
        initDatas();
    }

    private void initViews() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) this.findViewById(R.id.tv_top_title);
        chooseLiveview = (TextView) findViewById(R.id.tv_liveview);
        choosePlayback = (TextView) findViewById(R.id.tv_playback);
        v_live_line = (View) findViewById(R.id.v_live_line);
        v_playback_line = (View) findViewById(R.id.v_playback_line);
        monitorContent = (LinearLayout) this.findViewById(R.id.ll_monitor_content);
        rlMonitorContent = (RelativeLayout) this.findViewById(R.id.rl_monitor_content);
        indicatorsView = (PageIndicatorsView) findViewById(R.id.liveview_pageindicator);
        indicatorsViewLand = (PageIndicatorsView) findViewById(R.id.land_liveview_pageindicator);
        modeLLayout = (LinearLayout) findViewById(R.id.ll_mode_change);
        mllSpeakAnim = (LinearLayout) findViewById(R.id.ll_speak_anim);
        mImgSpeakAnim = (ImageView) findViewById(R.id.iv_speak_anim);
        showFullScreen = (ImageView) this.findViewById(R.id.iv_show_fullScreen);
        mHeaderBar = (RelativeLayout) this.findViewById(R.id.layout_header);
        mModeBar = (FrameLayout) this.findViewById(R.id.fl_mode_change);
        mChooseBar = (RelativeLayout) this.findViewById(R.id.rl_liveview_choose);
        backScreenLand = (ImageView) findViewById(R.id.land_iv_back_screen);

        // 回放相关
        mPlaybackBar = (RelativeLayout) this.findViewById(R.id.rl_playback_control);
        mDataContent = (TextView) findViewById(R.id.tv_data_content);
        mImgPlay = (ImageView) findViewById(R.id.remote_playback_controlbar_play);
        mPlaybackTime = (TextView) findViewById(R.id.tv_play_back_time);
        mllPlay = (LinearLayout) findViewById(R.id.ll_control_play);
        mPlaybackBarLand = (RelativeLayout) this.findViewById(R.id.rl_playback_control_land);
        mImgPlayBackSoundLand = (ImageView) findViewById(R.id.iv_playback_sound_land);
        mImgPlayLand = (ImageView) findViewById(R.id.remote_playback_controlbar_play_land);
        mPlaybackTimeLand = (TextView) findViewById(R.id.tv_play_back_time_land);
        mllPlayLand = (LinearLayout) findViewById(R.id.ll_contro_play_land);

        mLandControlBar = (LinearLayout) findViewById(R.id.ll_landspace_b_control_bar);

        qualityLLayoutLand = (LinearLayout) findViewById(R.id.land_ll_quality_change);
        ptzLayoutLand = (LinearLayout) findViewById(R.id.land_ptz_control_bar);
        mImgIrcut = (ImageView) findViewById(R.id.iv_ircut);
    }

    private void initDatas() {
        initViewFragments();
        mLeftBtn.setOnClickListener(this);
        chooseLiveview.setOnClickListener(this);
        choosePlayback.setOnClickListener(this);
        showFullScreen.setOnClickListener(this);
        backScreenLand.setOnClickListener(this);

        mImgIrcut.setOnClickListener(this);
        new SpeakListener();
        mllPlay.setOnClickListener(this);
        mllPlayLand.setOnClickListener(this);
        mImgPlayBackSoundLand.setOnClickListener(this);

        new PTZListener();
        gestureDetector = new GestureDetector(this, onGestureListener);

        totalDevices = new ArrayList<MonitorInfo>();
        playDevices = new ArrayList<MonitorInfo>();
        nextDecices = new ArrayList<MonitorInfo>();
        openLists = new ArrayList<MonitorInfo>();
        closeLists = new ArrayList<MonitorInfo>();
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();

        if (isScreenOriatationPortrait(this)) {
            // Portrait gives the video area a 4:3 box based on screen width, e.g. 1080 px wide
            // gives 810. Landscape fills the parent, and height keeps 3/4 of the screen height.
            height = outMetrics.widthPixels * 3 / 4;
            params.height = height;
        } else {
            height = outMetrics.heightPixels * 3 / 4;
            params.height = ViewGroup.LayoutParams.FILL_PARENT;
        }

        rlMonitorContent.setLayoutParams(params);
        regFilter();
        quality_smooth = getText(R.string.record_quality_smooth).toString();
        quality_distinct = getText(R.string.record_quality_SD).toString();
        quality_hd = getText(R.string.record_quality_HD).toString();

        // The exit dialog is built once and reused on later calls.
        if (null == exitDialog) {
            exitDialog = new Dialog(FourWayPreviewActivity.this,
                    R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        calendar = Calendar.getInstance();
        // Negated local offset in milliseconds, covering both zone and DST. For example, UTC+8
        // with no DST gives -28,800,000.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        playbackGestureDetector = new GestureDetector(this, playBackonGestureListener);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        isDefaultSmooth = session.getBoolean("default_live_smooth", false);
        isDefaultLiveVoice = session.getBoolean("default_live_voice", false);
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);

        Intent intent = getIntent();
        if (null != intent) {
            intent.getStringExtra("did");
            nickName = new StringBuilder(curNicknameLegth + 15);
            boolean isPlayBack = intent.getBooleanExtra("isPlayBack", false);

            if (!isPlayBack) {
                // mLastPosition matches the TAGS index of the fragment shown: 0 for live view and
                // 1 for playback.
                mLastPosition = 0;
                mLastFragment = liveChooseFragment;
                FragmentManager fmanager = getSupportFragmentManager();
                FragmentTransaction ftransaction = fmanager.beginTransaction();
                ftransaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[0]);
                // Commits even after state is saved, so this transaction can be lost if the
                // activity is restored.
                ftransaction.commitAllowingStateLoss();

                mTitle.setText(nickName);

                List<DeviceInfo> list = FList.getInstance().list();
                List<DeviceInfo> tempList = new ArrayList<DeviceInfo>();
                for (DeviceInfo deviceInfo : list) {
                    // Keep only devices with status 1 and a sleep status other than 0, and drop
                    // PANEL types. Devices must be single-channel or dual. Low-power devices are
                    // dropped unless they are AOV with one channel.
                    if (deviceInfo.getStatus() == 1
                            && (deviceInfo.getChannelSize() == 1 || DeviceUtils.isDualDevice(deviceInfo))
                            && !(DeviceUtils.isLowPower(deviceInfo) && !(DeviceUtils.isAOV(deviceInfo) && deviceInfo.getChannelSize() == 1))
                            && !"PANEL".equals(deviceInfo.dtype)
                            && deviceInfo.getSleepStatus() != 0) {
                        tempList.add(deviceInfo);
                    }
                }
                List<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
                for (int i = 0; i < tempList.size(); i++) {
                    channelInfos.add(new ChannelInfo(tempList.get(i).getDid(), 0, "",
                            tempList.get(i).getNickName(), tempList.get(i).getChannelSize(), true));
                    // 双目设备再添加第二个通道
                    if (DeviceUtils.isDualDevice(tempList.get(i)) && !DeviceUtils.isLowPower(tempList.get(i))) {
                        channelInfos.add(new ChannelInfo(tempList.get(i).getDid(), 1, "",
                                tempList.get(i).getNickName(), tempList.get(i).getChannelSize(), true));
                    }
                }

                startAutoPlay(channelInfos);
            } else {
                initMonitor();
                mLastPosition = 1;
                mLastFragment = playBackChooseFragment;
                FragmentManager fmanager = getSupportFragmentManager();
                FragmentTransaction ftransaction = fmanager.beginTransaction();
                ftransaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[1]);
                ftransaction.commitAllowingStateLoss();
            }
        }

        // Landscape is forced after the layout above is sized from the orientation at entry.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.landscapeScreen();
    }

    private void initViewFragments() {
        liveChooseFragment = new LiveChooseFragment();
        playBackChooseFragment = new PlayBackChooseFragment();
    }

    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Round the tile count up to a whole number of four-tile pages, then pad with empty
            // MonitorInfo entries (id -1). For example, 5 selected gives (1 + 1) * 4 = 8 tiles and
            // 8 selected gives 8. With nothing selected there is one page of 4 empty tiles.
            channelTotal = (size / 4 + (size % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices,
                channelCurSelected, channelTotal);

        // Monitors are linked to tiles only when the view returned one per tile. totalDevices may
        // be shorter than devices, so only its first tsize entries are linked.
        if (monitors.size() == devices.size()) {
            int tsize = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
                if (i < tsize) {
                    totalDevices.get(i).monitor = monitors.get(i);
                }
            }
        }
        touchOperateListener(monitors);
        // The initial layout is four tiles. modeChange runs only when the current layout actually
        // differs.
        isInitMode = ChannelType.FOUR;
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
    }

    private void touchOperateListener(List<Monitor> monitors) {
        for (Monitor monitor : monitors) {
            // Pinch zoom is turned off on every tile in the grid.
            monitor.support_zoom = false;
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // While recording, touches are consumed after a toast, so the selection cannot
                    // change mid-recording.
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing)
                                .toString());
                        return true;
                    }
                    channelOldSelected = channelCurSelected;
                    // The channel index is taken from the view id minus 14000. Monitor ids must
                    // therefore run from 14000 to 14000 + devices.size() - 1, or devices.get below
                    // throws.
                    channelCurSelected = v.getId() - 14000;
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }
                    // Set the current monitor before the gesture detector runs, so the gesture
                    // callbacks act on the tile that was touched.
                    curSelectedMonitor = devices.get(channelCurSelected);
                    return gestureDetector.onTouchEvent(ev);
                }
            });
        }
    }

    private void reQueryQuality() {
        // Quality is refreshed only for a monitor that is currently playing.
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }

    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        // When the renderer's m_rate is not 0, the fling is consumed without panning or paging.
        if (curSelectedMonitor.monitor.glRenderer.m_rate != 0.0f) {
            return true;
        }
        float x = e2.getX() - e1.getX();
        if (curSelectedMonitor.monitor.isPTZCap) {
            float y = e2.getY() - e1.getY();
            float yabs = Math.abs(y);
            float xabs = Math.abs(x);

            // The pan direction is the opposite of the drag: dragging right sends "left". A move
            // counts only past 20 px and only on the strictly dominant axis. So at most one of the
            // two checks below fires, and an exact diagonal fires none.
            if (x > 20.0f && xabs > yabs) {
                ptzAuto("left");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzleft).toString());
            } else if (x < -20.0f && xabs > yabs) {
                ptzAuto("right");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzright).toString());
            }

            if (y > 20.0f && yabs > xabs) {
                ptzAuto("up");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzup).toString());
            } else if (y < -20.0f && yabs > xabs) {
                ptzAuto("down");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzdown).toString());
            }

            return true;
        }
        // Without PTZ, a horizontal swipe of more than 20 px turns the page for the current
        // layout. Single view ignores it.
        if (x > 20.0f) {
            if (channelType == ChannelType.ONE) {
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(0);
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(0);
            } else {
                doMoreResultByHex(0);
            }
        } else if (x < -20.0f) {
            if (channelType == ChannelType.ONE) {
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(1);
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(1);
            } else {
                doMoreResultByHex(1);
            }
        }
        return true;
    }

    private void doSingleResultByInitMode(int action) {
        switch (action) {
            case 0:
                // 向前
                if (--channelCurSelected < 0) {
                    channelCurSelected = 0;
                } else {
                    if (isInitMode == ChannelType.NINE) {
                        // Per-channel stream handling runs only when there are more tiles than one
                        // nine-tile page holds.
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (isInitMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;
            case 1:
                // 向后
                if (++channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                } else {
                    if (isInitMode == ChannelType.NINE) {
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (isInitMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(channelType);
        }
        // Re-read the monitor, since channelCurSelected has just moved.
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        }
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    private void doMoreResultByNine(int action) {
        // Page index for nine tiles per page. For example, channel 13 is on page 1.
        int halfNineCurPage = channelCurSelected / 9;
        switch (action) {
            case 0:
                // 从前向后滑动,向前
                if (--halfNineCurPage < 0) {
                    break;
                }
                // Step back one page while keeping the same slot within the page.
                channelCurSelected -= 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            case 1:
                // 从后向前滑动,向后
                if (++halfNineCurPage < channelTotal / 9) {
                    channelCurSelected += 9;
                    viewNineChannel();
                    if (devices.size() > 9) {
                        curChannelStreamByOnes(9);
                    }
                }
                break;
        }
    }

    /**
     * Returns the device indices whose openStream flag is set, in list order.
     */
    private List<Integer> getOpenStreamList() {
        List<Integer> openStreamList = new ArrayList<Integer>();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).openStream)
                openStreamList.add(i);
        }

        return openStreamList;
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal, getOpenStreamList());

        // The indicators show pages of nine: the current page out of channelTotal / 9.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByHex(channelCurSelected, channelTotal, getOpenStreamList());

        // The indicators show pages of sixteen: the current page out of channelTotal / 16.
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

}
