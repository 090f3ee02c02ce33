/*
 * Lists a device's SD-card recordings for one day and plays them back over a peer session. On
 * resume, peerConnector opens a session whose handle is kept in mhandle; a successful connect
 * result asks for page 1 of the selected day's record list, and the reply fills mVideoList, sorts
 * it, requests thumbnails for the visible rows and starts the first file or the pushed record.
 * Switching files always goes stop command then start command: a stop sent with play set makes its
 * success callback call toPlayBack for the next name, and start success sets audio, play state,
 * total time, seek bar range and player size. Stream frames arrive through SDK callbacks and reach
 * the views only through MyHandler messages, while isToPlaying blocks list clicks, paging,
 * play/pause and sharing until a switch finishes. Sharing uses the same stop/start path with a
 * share flag, then copies the received MP4 into the media store and opens a share chooser.
 */
package com.velleno.p6slite.linkwill.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IEasyCamMp4Stream;
import com.rallaria.easycamsdk.IEasyCamStreamListener;
import com.rallaria.easycamsdk.IVPRect;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.adapter.RecyclerViewVthreeRemoteSdAdapter;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECGetRecordListCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECRecordBitmapCommand;
import com.velleno.p6slite.linkwill.easycam.ECSdFormatCommand;
import com.velleno.p6slite.linkwill.easycam.ECStartPlayEventRecordCommand;
import com.velleno.p6slite.linkwill.easycam.ECStartPlayRecordCommand;
import com.velleno.p6slite.linkwill.easycam.ECStopPlayRecordCommand;
import com.velleno.p6slite.linkwill.easycam.EcGetThumbnailsCommand;
import com.velleno.p6slite.linkwill.model.ECRecordBitmapParam;
import com.velleno.p6slite.linkwill.model.ECRecordListParam;
import com.velleno.p6slite.linkwill.model.ECSdFormatParam;
import com.velleno.p6slite.linkwill.model.ECStartPlayEventRecordParam;
import com.velleno.p6slite.linkwill.model.ECStartPlayRecordParam;
import com.velleno.p6slite.linkwill.model.ECStopPlayRecordParam;
import com.velleno.p6slite.linkwill.model.EsMessageGetThumbnailsParam;
import com.velleno.p6slite.linkwill.model.RemoteVideoListItemInfo;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.linkwill.utils.LinkFileSaveUtils;
import com.velleno.p6slite.linkwill.utils.PlayLoadUtils;
import com.velleno.p6slite.linkwill.widget.HumanView;
import com.velleno.p6slite.linkwill.widget.LinkBottomDialogView;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.calendar.OnCalendarClickListener;
import com.velleno.p6slite.linkwill.widget.calendar.month.MonthCalendarView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Implements View.OnClickListener so onClick can route the full-screen, play/pause, share, volume,
 * landscape-back and calendar views through a single switch on the view id.
 */
public class LinkPlayBackSdCardFragment extends Fragment implements View.OnClickListener {

    /**
     * Message ids for MyHandler. The stream listener and SDK callbacks post these, and handleMsg
     * runs them on the main looper, where the views may be touched.
     */
    private static final int MSG_ID_PLAY_END = 1;
    private static final int MSG_ID_UPDATE_VIDEO_TIME = 2;
    private static final int MSG_ID_UPDATE_SEEKBAR = 3;
    private static final int MSG_ID_DEVICE_SLEEP = 4;
    /**
     * Value 0 is distinct from the four ids above, so the switch in handleMsg can tell the
     * messages apart.
     */
    private static final int MSG_GET_THUMBNAIL_SUCCESS = 0;
    /**
     * Passing this type to terminateConnection drops every queued command before the logout
     * starts.
     */
    private static final int TERMINATE_TYPE_FINISH = -1;

    /**
     * Device uid from the arguments; used for monitor registration, stream open/close and the
     * thumbnail cache prefix.
     */
    private String did;
    private String password;
    private String sharePath;
    /**
     * Last file name passed to toPlayBack; the play button reuses it to replay after the end, and
     * sharing reuses it to build the cache file name.
     */
    private String playingVideoName;
    /**
     * Cache-name prefix built in onCreateView as the fixed text plus did; each item's fileId is
     * appended to name its saved thumbnail.
     */
    private String thumbnailUrl;

    private ImageView mIvVolumeOpen;
    private ImageView mLinkPlayPauseView;
    private ImageView mIvFullScreen;
    private ImageView mIvShareVideo;
    private ImageView mIvBackLand;
    private ImageView mIvLinkNoVideoIc;
    private Monitor mPlayBackMonitor;
    private SharedPreferences session;
    /**
     * Playback audio on/off. Seeded from the "default_back_voice" preference, applied on each
     * start success and flipped by the volume icon.
     */
    private boolean isDefaultBackVoice;
    private MonthCalendarView monthCalendarView;
    private LinkBottomDialogView bottomDialogView;
    private TextView mLinkPlayBackTime;
    private LinkLoadingDialog mLoadingDialog;
    private LinkLoadingDialog mShareLoadingDialog;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mPlayerContainer;
    private LinearLayout mNoRecordPrompt;
    private LinearLayout mLlTopNoVideoLayout;
    private TextView mTxTopNoVideoContent;
    private TextView mTxNoVideoContent;
    private Button mBtnTfGotoSet;
    private LinearLayout mBottomControlayout;
    private LinearLayout mLinearCalenderLayout;
    private TextView mTotalTime;
    private TextView mCurTime;
    private SeekBar mRecordSeekBar;
    private HumanView mHumanView;
    /**
     * Session handle returned by peerConnector.start; every command is built with it. -1 means no
     * session, and terminateConnection puts it back to -1.
     */
    private int mhandle = -1;
    /**
     * Day whose records are listed. Its MONTH is 0-based as in Calendar, so every command and
     * label adds 1.
     */
    private Calendar mSelectedCalendar = Calendar.getInstance();
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;

    /**
     * Guards mVideoList between list replies and the thumbnail callback, which edits items and
     * reads the list size.
     */
    private final Object mVideoListLock = new Object();
    /**
     * The same list instance is handed to the adapter, so every change here has to be followed by
     * a notify call on recyclerViewAdapter.
     */
    private List<RemoteVideoListItemInfo> mVideoList = new ArrayList<>();
    /**
     * Scratch list of file ids for one thumbnail request; it is cleared and refilled on each call
     * of getRecyclerviewVisibleItem.
     */
    private List<String> mThunailsList = new ArrayList<>();

    private EasyCamPeerConnector peerConnector;
    private RecyclerViewVthreeRemoteSdAdapter recyclerViewAdapter;
    private MyIEasyCamStreamListener myIEasyCamStreamListener;
    /**
     * Replaced by the param object of each list reply, so page number and totalNum for load-more
     * come from the device's latest answer.
     */
    private ECRecordListParam mRecordListParam;
    private ECRecordBitmapParam mRecordBitmapParam;
    private GetThumbnailRecvData mGetThumbnailRecvData;
    private MyCameraRecvDataBroken mMyCameraRecvDataBroken;

    /**
     * Month bitmap from the device: bit (day-1) set means that day has recordings. For example,
     * value 20 (binary 10100) marks days 3 and 5.
     */
    private int mRecordBitmap;
    /**
     * Whatever the last start command's send returned; it is passed to
     * easyCamCloseStreamWithPBSession and is set to -1 when the device reports no session-number
     * support.
     */
    private int mPlaybackSessionNo = -1;
    /**
     * Date of the last listed day, with the month 1-based; a calendar tap on this same date does
     * nothing.
     */
    private int playingYear;
    private int playingMonth;
    private int playingDay;
    /**
     * Video aspect used to size the player, 16:9 until a start reply carries the real width and
     * height.
     */
    private int mLayoutVideoWidth = 16, mLayoutVideoHight = 9;
    /**
     * 0 is set by showLandUi and 1 by showPortraitUi; modifyScreenSize and the full-screen button
     * read it.
     */
    private int dispMode = 0;
    /**
     * True from toPlayBack until the start reply is handled; while it is set, the stream listener
     * sends no time or seek bar updates.
     */
    private boolean isPauseSeekBar;
    /**
     * Set by a start success and cleared by stop replies and a start failure; handleMsg ignores
     * time and seek bar updates while it is false.
     */
    private boolean isPlayingBack;
    /**
     * Set when the stream reports its end, so the next play tap restarts playingVideoName from the
     * beginning.
     */
    private boolean isPlayEndVideo = false;
    /**
     * Set when a list click begins a file switch. It is cleared on start success or failure, on a
     * stop failure, and when the stop command cannot be queued.
     */
    private boolean isToPlaying = false;
    /**
     * Once the device reports broken data, the three-argument showFailDialog stops changing the
     * empty-state prompt.
     */
    private boolean deviceIsSleep = false;


    private static final String ARG_ID_UID = "UID";
    private static final String ARG_ID_paress = "PASSWORD";
    private static final String ARG_ID_DEVICE_STATE = "DEVICESTATE";

    private static final String ARG_ID_RECORD_ID = "RECORD_ID";
    private static final String ARG_ID_PLAY_BACK_TIME = "PLAY_BACK_TIME";
    /**
     * Record id from the arguments, parsed as a decimal long when the first list arrives and then
     * cleared, so later lists start at their first item.
     */
    private String mRecordID = "";
    /**
     * Pushed time whose date part is split on "-" and time part on ":" by parsePlaybackTimeByPush;
     * it is cleared together with mRecordID.
     */
    private String mPlayBackTime = "";
    /**
     * 1 means the device is online. Any other value, including the -1 that onCreate uses when the
     * argument is missing, shows the offline prompt and keeps onResume from connecting.
     */
    private int mDeviceState = 1;

    /**
     * Milliseconds from parsePlaybackTimeByPush; divided by 1000 to become the event time when a
     * pushed record is not in the list.
     */
    private long mMessagePlayBackTime = -1;

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep a destroyed
     * fragment reachable; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LinkPlayBackSdCardFragment> reference;

        MyHandler(LinkPlayBackSdCardFragment linkPlayBackSdCardFragment) {
            reference = new WeakReference<>(linkPlayBackSdCardFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LinkPlayBackSdCardFragment fragment = reference.get();
            if (fragment != null) {
                fragment.handleMsg(msg);
            }
        }
    }

    /**
     * Runs on the main thread and applies the updates that the stream, thumbnail and broken-data
     * callbacks posted.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            // At the end of the stream: close the stream, show paused, reset progress to zero and
            // mark the end so the next play tap replays the file.
            case MSG_ID_PLAY_END:
                Log.e("tanyi", "easyCamCloseStream  ");
                DevicesManage.getInstance().easyCamCloseStream(did);
                toPlayPauseVideo(false);
                mRecordSeekBar.setProgress(0);
                mCurTime.setText("00:00");
                isPlayEndVideo = true;
                break;
            case MSG_ID_UPDATE_VIDEO_TIME:
                // Frames can still arrive after a stop reply cleared isPlayingBack, so late
                // updates are ignored.
                if (isPlayingBack) {
                    mCurTime.setText(getRecordTime(msg.arg1));
                }
                break;
            case MSG_ID_UPDATE_SEEKBAR:
                if (isPlayingBack) {
                    mRecordSeekBar.setProgress(msg.arg1);
                } else {
                    Log.d("LinkBell", "Set seekbar progress to:" + msg.arg1);
                }
                break;
            case MSG_ID_DEVICE_SLEEP:
                if (getActivity() != null) {
                    deviceIsSleep = true;
                    showSleepErrorDialog();
                }
                break;
            // msg.obj holds the list index whose thumbnail path was just stored, so only that row
            // is rebound.
            case MSG_GET_THUMBNAIL_SUCCESS:
                int index = (int) msg.obj;
                recyclerViewAdapter.notifyItemChanged(index);
                break;
        }
    }


    /**
     * Packs the arguments that onCreate reads back; record_id and mPlayBackDate come from a push
     * and may be empty.
     */
    public static LinkPlayBackSdCardFragment newInstance(String uid, String password, String record_id, String mPlayBackDate, int deviceState) {
        Bundle args = new Bundle();
        args.putString(ARG_ID_UID, uid);
        args.putString(ARG_ID_paress, password);
        args.putString(ARG_ID_RECORD_ID, record_id);
        args.putString(ARG_ID_PLAY_BACK_TIME, mPlayBackDate);
        args.putInt(ARG_ID_DEVICE_STATE, deviceState);
        LinkPlayBackSdCardFragment fragment = new LinkPlayBackSdCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and builds the three SDK callback objects before the view exists,
     * because setUpListeners and onCreateView register them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            did = getArguments().getString(ARG_ID_UID);
            password = getArguments().getString(ARG_ID_paress);
            mRecordID = getArguments().getString(ARG_ID_RECORD_ID);
            mPlayBackTime = getArguments().getString(ARG_ID_PLAY_BACK_TIME);
            mDeviceState = getArguments().getInt(ARG_ID_DEVICE_STATE, -1);
        }
        LogUtils.d("tanyi","LinkPlayBackSdCard onCreate mRecordID: "+mRecordID+"---------"+mPlayBackTime);
        // Preferences are read through getActivity(), so this relies on the fragment being
        // attached when onCreate runs.
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);

        mGetThumbnailRecvData = new GetThumbnailRecvData();
        myIEasyCamStreamListener = new MyIEasyCamStreamListener();
        mMyCameraRecvDataBroken = new MyCameraRecvDataBroken();
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, attaches the monitor and the overlay, builds the dialogs, adapter and
     * connector, then sizes the player for the current orientation. Connecting is left to
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("tanyi","LinkPlayBackSdCard onCreateView");
        View view = inflater.inflate(R.layout.fragment_link_play_back_sdcard_layout, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.link_play_back_recyclerView);
        mLinkPlayBackTime = (TextView) view.findViewById(R.id.link_play_back_time);
        mNoRecordPrompt = (LinearLayout) view.findViewById(R.id.ll_link_no_video_layout);
        mPlayBackMonitor = (Monitor) view.findViewById(R.id.activity_link_play_back_Monitor);
        mIvVolumeOpen = (ImageView) view.findViewById(R.id.iv_link_volume_open_close);
        mIvLinkNoVideoIc = (ImageView) view.findViewById(R.id.iv_link_no_video_icon);
        mBtnTfGotoSet = (Button) view.findViewById(R.id.btn_link_tf_go_to_set);
        mTxNoVideoContent = (TextView) view.findViewById(R.id.tx_link_no_video_content);
        mTxTopNoVideoContent = (TextView) view.findViewById(R.id.tx_link_playback_top_no_video_content);
        mIvVolumeOpen.setSelected(true);
        mRecordSeekBar = (SeekBar) view.findViewById(R.id.link_play_back_SeekBar);
        // Returning true consumes every touch, so the user cannot drag the bar; only stream
        // messages move its progress.
        mRecordSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mCurTime = (TextView) view.findViewById(R.id.tx_playBack_start_time);
        mLinkPlayPauseView = (ImageView) view.findViewById(R.id.iv_link_playPause_view);
        mPlayerContainer = (RelativeLayout) view.findViewById(R.id.link_play_back_frameLayout);
        mTotalTime = (TextView) view.findViewById(R.id.tx_playBack_end_time);
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.playback_loading_layout);
        mIvFullScreen = (ImageView) view.findViewById(R.id.iv_link_full_screen);
        mBottomControlayout = (LinearLayout) view.findViewById(R.id.ll_link_play_back_bottom_layout);
        mIvBackLand = (ImageView) view.findViewById(R.id.iv_play_back_land);
        mIvShareVideo = (ImageView) view.findViewById(R.id.iv_link_share_video);
        mLinearCalenderLayout = (LinearLayout) view.findViewById(R.id.ll_link_calender_layout);
        mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.link_play_back_SmartRefreshLayout);
        mLlTopNoVideoLayout = (LinearLayout) view.findViewById(R.id.ll_link_top_play_back_no_video_layout);

        // Binds the monitor to channel 0 of this device and registers it for AV data;
        // stopAndReleaseVideo undoes both.
        if (!TextUtils.isEmpty(did)) {
            setMonitor(did, 0, mPlayBackMonitor);
            regMonitor(did, 0, mPlayBackMonitor);
        }

        // Full-size overlay on the player; each video frame passes it the detection rects from the
        // stream callback.
        mHumanView = new HumanView(getActivity());
        mPlayerContainer.addView(mHumanView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A pushed time sets mSelectedCalendar and the label; without one, the label shows today's
        // month and day.
        if (!TextUtils.isEmpty(mPlayBackTime)) {
            parsePlaybackTimeByPush(mPlayBackTime);
        } else {
            mLinkPlayBackTime.setText(String.format(Locale.getDefault(), "%s" + getString(R.string.dev_timing_month) + " %s " + getString(R.string.dev_timing_day), mSelectedCalendar.get(Calendar.MONTH) + 1, mSelectedCalendar.get(Calendar.DAY_OF_MONTH)));
        }
        // Both dialogs start non-cancelable; onPreparedConnection later makes mLoadingDialog
        // cancelable and has a cancel finish the activity.
        mLoadingDialog = new LinkLoadingDialog.Builder(getActivity()).setCancelable(false).create();
        mShareLoadingDialog = new LinkLoadingDialog.Builder(getActivity()).setCancelable(false).setMessage(getResources().getString(R.string.record_downloading)).setShowMessage(true).create();
        thumbnailUrl = "link_PlayBack_Thumbnail_" + did;
        peerConnector = new EasyCamPeerConnector();
        mRecordListParam = new ECRecordListParam();
        mRecordBitmapParam = new ECRecordBitmapParam();
        // The adapter is built on the shared mVideoList, so the notify calls below reflect
        // whatever the list holds.
        recyclerViewAdapter = new RecyclerViewVthreeRemoteSdAdapter(getActivity(), mVideoList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();
        // The SDK reports broken receive data through this callback, which posts
        // MSG_ID_DEVICE_SLEEP.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(mMyCameraRecvDataBroken);
        setUpListeners();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandUi();
        } else {
            showPortraitUi();
        }

        // Offline device: the calendar row is disabled and the no-video prompt shows the offline
        // text; onResume will not connect either.
        if (mDeviceState != 1) {
            mLinearCalenderLayout.setEnabled(false);
            showFailDialog("", getString(R.string.device_offline), false);
        }

        return view;
    }

    /**
     * Points the monitor at the device and channel so it renders the frames DevicesManage delivers
     * for that pair.
     */
    private void setMonitor(String did, int channel, Monitor monitor) {
        monitor.setDID(did);
        monitor.setMchannel(channel);

    }

    /**
     * Registers the monitor for this device and channel; it must be unregistered before
     * clearMonitor wipes its id.
     */
    private void regMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().regAVListener(did, channel, monitor);
    }

    private void unRegMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().unregAVListener(did, channel, monitor);
    }

    /**
     * Empty id and channel -1 leave the monitor bound to no device.
     */
    private void clearMonitor(Monitor monitor) {
        monitor.setDID("");
        monitor.setMchannel(-1);
    }


    /**
     * Called once from onCreateView after the adapter and param objects exist, because the
     * listeners set up here use them.
     */
    public void setUpListeners() {
        EasyCamApi.getInstance().setmThumbnailRecvDataCallback(mGetThumbnailRecvData);
        DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
        mIvBackLand.setOnClickListener(this);
        mIvVolumeOpen.setOnClickListener(this);
        mLinkPlayPauseView.setOnClickListener(this);
        mIvFullScreen.setOnClickListener(this);
        mIvShareVideo.setOnClickListener(this);
        mLinearCalenderLayout.setOnClickListener(this);

        // A list tap marks the chosen row, closes the current playback stream and sends a stop
        // with play set; the stop success then starts the chosen file. Taps are ignored while a
        // switch is already running.
        recyclerViewAdapter.setmOnItemClickListener(new RecyclerViewVthreeRemoteSdAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                if (isToPlaying) {
                    return;
                }
                mLlTopNoVideoLayout.setVisibility(View.GONE);
                isToPlaying = true;
                mLinkPlayPauseView.setSelected(false);
                // The session number from the last start lets the SDK close that playback stream
                // before the stop command goes out.
                DevicesManage.getInstance().easyCamCloseStreamWithPBSession(did, mPlaybackSessionNo);
                mVideoList.get(position).setPlaying(true);
                int size = mVideoList.size();
                for (int i = 0; i < size; i++) {
                    if (i != position) {
                        mVideoList.get(i).setPlaying(false);
                    }
                }
                recyclerViewAdapter.notifyDataSetChanged();
                stopPlayBack(true, mVideoList.get(position).mVideoName, false);
            }
        });

        // When scrolling stops (state 0, idle), thumbnails are requested for the rows now on
        // screen.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == 0) {
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    getRecyclerviewVisibleItem(firstVisibleItemPosition, lastVisibleItemPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Pull-up loads the next page of the same day. A totalNum of -1 in the last reply means
        // there are no more pages, so the spinner just closes; it also closes at once while a
        // switch is running.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (isToPlaying) {
                    mSmartRefreshLayout.finishLoadMore();
                    return;
                }
                if (mRecordListParam.getTotalNum() != -1) {
                    mLoadingDialog.toShow();
                    mRecordListParam.setYear(mSelectedCalendar.get(Calendar.YEAR));
                    mRecordListParam.setMonth(mSelectedCalendar.get(Calendar.MONTH) + 1);
                    mRecordListParam.setDay(mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                    // The page is raised before sending; toGetRecordList appends a reply whose
                    // page is above 1 instead of replacing the list.
                    mRecordListParam.setPage(mRecordListParam.getPage() + 1);
                    EasyCamGetRecordListCommand command = new EasyCamGetRecordListCommand(mhandle, mRecordListParam);
                    ECCommander.getInstance().send(command);
                } else {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });


        // Shown only after a -8 list result; it asks for confirmation and then formats the card.
        mBtnTfGotoSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatSdDialog();
            }
        });
    }

    /**
     * Collects the file ids of rows in the range that have no cached thumbnail, at most 20, and
     * sends them as one type-1 thumbnail request. For example, rows 0..5 with rows 2 and 3 cached
     * send the ids of rows 0, 1, 4 and 5.
     */
    private void getRecyclerviewVisibleItem(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        // The layout manager reports -1 when no row is visible, for example on an empty list.
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) {
            return;
        }
        // The same list object is reused for each request, so its contents are cleared before it
        // is refilled.
        mThunailsList.clear();
        // Only the last index is checked against the size; when it is past the end, no id is
        // collected and nothing is sent.
        if (lastVisibleItemPosition >= 0 && lastVisibleItemPosition < mVideoList.size()) {
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                if (!TextUtils.isEmpty(mVideoList.get(i).getmBitMapUrl())) {
                    Log.e("tanyi", "GetBitMapUrl is continue");
                    continue;
                }
                if (!TextUtils.isEmpty(mVideoList.get(i).getFileId())) {
                    mThunailsList.add(mVideoList.get(i).getFileId());
                    if (mThunailsList.size() >= 20) {
                        break;
                    }
                }
            }
        }
        if (mThunailsList.size() > 0) {
            EsMessageGetThumbnailsParam param = new EsMessageGetThumbnailsParam();
            param.setmTimeList(mThunailsList);
            param.setThumbnailType(1);
            EasyGetThumbnailsCommand command = new EasyGetThumbnailsCommand(mhandle, param);
            ECCommander.getInstance().send(command);
        }
    }

    /**
     * Ends the session, then picks a message from the error code: -3 too many connections, -2
     * wrong password, -1 timeout, anything else a general failure. For -3 and -2 the retry label
     * is set to null.
     */
    private void onConnectFail(int errorCode, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);

        // Returns before getString, which needs the fragment attached to a context.
        if (!isAdded()) {
            Log.e("LinkBell", "not attached to a context");
            return;
        }
        // Logs out first and sets mhandle to -1, so a retry starts from a fresh session.
        terminateConnection(true, TERMINATE_TYPE_FINISH);

        String message = getString(R.string.device_connect_failed);
        String positiveText = getString(R.string.reTry);
        switch (errorCode) {
            case -3:
                message = getString(R.string.connstus_connection_too_many);
                positiveText = null;
                break;
            case -2:
                message = getString(R.string.tips_wifi_wrongpassword);
                positiveText = null;
                break;
            case -1:
                message = getString(R.string.request_timeout);
        }
        // On these server regions the message goes into the inline prompt and the calendar is
        // disabled; on the others a dialog offers retry or exit.
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            mLinearCalenderLayout.setEnabled(false);
            showFailDialog("", message, true);
        } else {
            showConnectFaildilog(message, positiveText);
        }
    }

    /**
     * Cancel finishes the host activity; the positive button reconnects with the stored uid and
     * password and keeps the new handle in mhandle.
     */
    private void showConnectFaildilog(String message, String positiveText) {
        if (getActivity() != null) {
            LinkCustomAlertDialog dlg = new LinkCustomAlertDialog.Builder(getActivity())
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    })
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            dlg.setCancelable(false);
            dlg.show();
        }
    }

    /**
     * Synchronized so two calls cannot interleave. The logout runs on a background pool with the
     * handle captured before mhandle is reset, so the caller never waits for it.
     */
    private synchronized void terminateConnection(boolean fromOnStop, int type) {
        if (type == TERMINATE_TYPE_FINISH) {
            ECCommander.getInstance().dropAllCommand();
        }
        // Each call builds its own cached thread pool to run the logout task.
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Writes msg into both empty-state areas with the no-video icon and opens no dialog. It is
     * skipped once the device has reported sleep, so the sleep dialog is not hidden behind a
     * changed prompt.
     */
    private void showFailDialog(String title, String msg, final boolean isfinish) {
        if (getActivity() != null && !deviceIsSleep) {
            mNoRecordPrompt.setVisibility(View.VISIBLE);
            mLlTopNoVideoLayout.setVisibility(View.VISIBLE);
            mTxNoVideoContent.setText(msg);
            mTxTopNoVideoContent.setText(msg);
            mIvLinkNoVideoIc.setImageResource(R.drawable.link_blank_page_no_video);
        }
    }

    /**
     * Tears everything down in order: unregister the monitor, drop queued commands and log out,
     * close the stream, unregister the stream listener, then clear the monitor. Runs from
     * onDestroy and from the OK button of the two-argument failure dialog.
     */
    private void stopAndReleaseVideo() {
        unRegMonitor(did, 0, mPlayBackMonitor);
        terminateConnection(true, TERMINATE_TYPE_FINISH);
        DevicesManage.getInstance().easyCamCloseStream(did);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        myIEasyCamStreamListener = null;
        clearMonitor(mPlayBackMonitor);
    }

    /**
     * Handles a list reply. Result 0 fills the list, -1 means no card, -8 shows the format-card
     * state; other results only close the loader. Page 1 replaces the list, and later pages append
     * or show a "no more data" toast.
     */
    private void toGetRecordList(ECRecordListParam param) {
        mLoadingDialog.toDismiss();
        if (param.getResult() == 0) {
            // Stores the listed date so the calendar can skip a tap on the same day and reselect
            // it when reopened.
            playingYear = param.getYear();
            playingMonth = param.getMonth();
            playingDay = param.getDay();
            synchronized (mVideoListLock) {
                List<String> recordList = param.getRecordList();
                Log.d("TAN", "recordList " + recordList.size());
                if (param.getPage() == 1) {
                    mVideoList.clear();
                    if (recordList.size() == 0) {
                        mNoRecordPrompt.setVisibility(View.VISIBLE);
                        mLlTopNoVideoLayout.setVisibility(View.VISIBLE);
                        mPlayerContainer.setVisibility(View.INVISIBLE);
                        mIvShareVideo.setVisibility(View.GONE);
                        mBtnTfGotoSet.setVisibility(View.GONE);
                    } else {
                        mNoRecordPrompt.setVisibility(View.GONE);
                        mLlTopNoVideoLayout.setVisibility(View.GONE);
                        mPlayerContainer.setVisibility(View.VISIBLE);
                        mIvShareVideo.setVisibility(View.VISIBLE);
                        addListData(recordList);
                    }
                    // More than six rows and no target record: thumbnails for rows 0..5 only,
                    // which is likely what is on screen. Otherwise the whole list is requested; an
                    // empty list gives 0..-1, which returns early.
                    if (mVideoList.size() > 6 && TextUtils.isEmpty(mRecordID)) {
                        getRecyclerviewVisibleItem(0, 5);
                    } else {
                        getRecyclerviewVisibleItem(0, mVideoList.size() - 1);
                    }
                    // With a pushed record id, the row whose hex-parsed id matches is scrolled to
                    // and played. With no match, the record is played as an event using mRecordID
                    // plus ".avi" and the pushed time.
                    if (!TextUtils.isEmpty(mRecordID)) {
                        // The pushed id is decimal, while addListData reads each name's id as hex,
                        // so the two are compared as numbers rather than as text.
                        long mRecordIDValue = Long.parseLong(mRecordID);
                        boolean isFindRecord = false;
                        if (mVideoList.size() > 0) {
                            int size = mVideoList.size();
                            for (int i = 0; i < size; i++) {
                                if (mVideoList.get(i).getmRecordID() == mRecordIDValue) {
                                    mRecyclerView.scrollToPosition(i);
                                    mVideoList.get(i).setPlaying(true);
                                    toPlayBack(mVideoList.get(i).mVideoName, false, false);
                                    isFindRecord = true;
                                    break;
                                }
                            }
                        }
                        if (!isFindRecord) {
                            toPlayBack(mRecordID + ".avi", false, true);
                        }
                        // Cleared after one use so later list replies fall into the play-first-row
                        // branch below.
                        mRecordID = "";
                        mPlayBackTime = "";
                    } else {
                        // Without a target, row 0 is marked as playing, the others are cleared,
                        // and row 0 starts playing.
                        if (mVideoList.size() > 0) {
                            int size = mVideoList.size();
                            for (int i = 0; i < size; i++) {
                                if (i == 0) {
                                    mVideoList.get(i).setPlaying(true);
                                } else {
                                    mVideoList.get(i).setPlaying(false);
                                }
                            }
                            mRecyclerView.scrollToPosition(0);
                            toPlayBack(mVideoList.get(0).mVideoName, false, false);
                        }
                    }
                } else if (param.getPage() > 1) {
                    if (recordList.size() == 0) {
                        ToastUtil.showToast(getActivity(), getString(R.string.link_pb_list_pull_up_refresh_no_more_data));
                    } else {
                        addListData(recordList);
                    }
                }
            }
            // Runs outside the lock after any successful reply, so the adapter picks up both
            // replaced and appended rows.
            recyclerViewAdapter.notifyDataSetChanged();
        } else if (param.getResult() == -1) {
            showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_video_playback_fail_tf_not_exist), true);
        } else if (param.getResult() == -8) {
            mNoRecordPrompt.setVisibility(View.VISIBLE);
            mBtnTfGotoSet.setVisibility(View.VISIBLE);
            mLlTopNoVideoLayout.setVisibility(View.VISIBLE);
            mTxNoVideoContent.setText(getString(R.string.link_tf_format_err_title));
            mTxTopNoVideoContent.setText(getString(R.string.link_tf_format_err_title));
            mIvLinkNoVideoIc.setImageResource(R.drawable.link_tf_format_error);
        }
    }


    /**
     * Turns each non-empty name into an item. The text before "(" is split on "_": with 3 parts,
     * parts 1 and 2 form the date; with 2 parts, both do. The hex text inside the parentheses is
     * the record id.
     */
    private void addListData(List<String> recordList) {
        for (int i = 0; i < recordList.size(); i++) {
            String mVideoName = recordList.get(i);
            if (!TextUtils.isEmpty(mVideoName)) {
                RemoteVideoListItemInfo videoItemInfo = new RemoteVideoListItemInfo(mVideoName);
                // For a name whose id ends its "(" part with ")", temp[1] holds the id followed by
                // ")", which the split below removes.
                String[] temp = mVideoName.split("\\(");
                try {
                    String[] timeString = temp[0].split("_");
                    long timeStamp = -1;
                    if (timeString.length == 3) {
                        timeStamp = DateUtils.dateToStamp(timeString[1] + "_" + timeString[2]);
                    } else if (timeString.length == 2) {
                        timeStamp = DateUtils.dateToStamp(timeString[0] + "_" + timeString[1]);
                    }
                    String miRecordID = temp[1].split("\\)")[0];
                    // Radix 16: for example, "1A" gives 26.
                    long mRecordID = Long.parseLong(miRecordID, 16);
                    videoItemInfo.setmRecordID(mRecordID);
                    // The file id packs the timestamp into the high 32 bits and the record id into
                    // the low bits, as a decimal string. For example, timestamp 5 and id 26 give
                    // 5<<32|26 = 21474836506.
                    String recordId = String.valueOf(timeStamp << 32 | mRecordID);
                    videoItemInfo.setFileId(recordId);
                    // A thumbnail cached from an earlier visit is picked up here, so
                    // getRecyclerviewVisibleItem skips that row.
                    String mBitMapUrl = LinkFileSaveUtils.getMessagePathThumbnail(getActivity(), thumbnailUrl + recordId);
                    if (!TextUtils.isEmpty(mBitMapUrl)) {
                        videoItemInfo.setmBitMapUrl(mBitMapUrl);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mVideoList.add(videoItemInfo);
            }
        }
        // Checked after adding, so the empty state shows when every name was empty.
        if (mVideoList.size() == 0) {
            mNoRecordPrompt.setVisibility(View.VISIBLE);
            mLlTopNoVideoLayout.setVisibility(View.VISIBLE);
            mPlayerContainer.setVisibility(View.INVISIBLE);
            mIvShareVideo.setVisibility(View.GONE);
        } else {
            // Sorts the whole list again, including rows appended from later pages.
            Collections.sort(mVideoList, new LinkPlayBackSdCardFragment.RecordTimeComparator());
        }
    }

    /**
     * Applies a start reply: hides the loader, sets the total time label in seconds and the seek
     * bar maximum in milliseconds, and resizes the player. This happens before the result code is
     * checked, and failure codes then show their message inline.
     */
    private void startPlaySuccess(ECStartPlayRecordParam param) {
        if (getActivity() != null) {
            mLoadingLayout.setVisibility(View.GONE);
            // For example, a total of 125000 ms gives 125 s and "02:05".
            mTotalTime.setText(getRecordTime(param.getTotalTime() / 1000));
            // The maximum stays in milliseconds because the stream listener sends progress in
            // milliseconds since the first frame.
            mRecordSeekBar.setMax(param.getTotalTime());
            isPauseSeekBar = false;
            int result = param.getResult();
            if (param.getVideoWidth() > 0 && param.getVideoHeight() > 0) {
                modifyScreenSize(param.getVideoWidth(), param.getVideoHeight());
            }
            if (param.isShareVideo()) {
                mLoadingDialog.dismiss();
            }
            switch (result) {
                case -7: {
                    showFailDialog("", getString(R.string.link_remote_video_playback_fail_file_recording), true);
                    break;
                }
                case -6: {
                    showFailDialog("", getString(R.string.link_remote_video_playback_fail_file_unexist), false);
                    break;
                }
                case -4: {
                    showFailDialog("", getString(R.string.link_remote_video_playback_fail_exceed_max_connections), true);
                    break;
                }
                case -3: {
                    showFailDialog("", getString(R.string.link_remote_video_playback_fail_open_fail), false);
                    break;
                }
                case 0: {
                    // The session number returned by send is kept only when the device says it
                    // supports session numbers.
                    if (param.getSupportSessionNo()) {
                    } else {
                        mPlaybackSessionNo = -1;
                    }
                    break;
                }
                default: {
                    showFailDialog("", getString(R.string.link_remote_video_playback_fail_unkown), true);
                    break;
                }
            }
        }
    }

    /**
     * Formats seconds as minutes and seconds. Minutes are not capped at 59, so 3725 gives "62:05".
     */
    private static String getRecordTime(int recordTime) {
        int minute = recordTime / 60;
        int second = recordTime % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * Resizes the player only when the video size differs from the stored aspect. Mode 0 derives
     * the width from the screen height; otherwise the width fills the screen and the height
     * follows.
     */
    private void modifyScreenSize(int width, int height) {
        if (width != mLayoutVideoWidth || height != mLayoutVideoHight) {
            mLayoutVideoWidth = width;
            mLayoutVideoHight = height;
            WindowManager wmanager = getActivity().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wmanager.getDefaultDisplay().getMetrics(dm);
            int height_screen = dm.heightPixels;
            int width_screen = dm.widthPixels;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mPlayerContainer.getLayoutParams());
            if (dispMode == 0) {
                // For example, a screen height of 1080 with 1280x720 video gives 1080*1280/720 =
                // 1920.
                layoutParams.width = height_screen * mLayoutVideoWidth / mLayoutVideoHight;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = width_screen;
                // For example, a screen width of 1080 with 1920x1080 video gives 1080*1080/1920 =
                // 607 after integer division.
                layoutParams.height = width_screen * mLayoutVideoHight / mLayoutVideoWidth;
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPlayerContainer.setLayoutParams(layoutParams);
        }
    }


    /**
     * Builds the format confirmation dialog. Its width is set after show(), when the window
     * attributes exist; start sends the format command behind the loader, and the result arrives
     * in EasyCamSdFormatCommand.
     */
    private void showFormatSdDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LinkFormatAlertDialogStyle);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_link_format_sd_card_layou, null);
            Button startButton = (Button) view.findViewById(R.id.btn_format_start);
            Button cancelButton = (Button) view.findViewById(R.id.btn_format_cancel);
            builder.setView(view);
            final AlertDialog configFailDlg = builder.create();
            configFailDlg.setCancelable(false);
            configFailDlg.show();
            WindowManager.LayoutParams params = configFailDlg.getWindow().getAttributes();
            WindowManager wmanager = getActivity().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wmanager.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            // Seven tenths of the screen width; for example, 1080 gives 756.
            params.width = width * 7 / 10;
            configFailDlg.getWindow().setAttributes(params);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    configFailDlg.dismiss();
                    if (mLoadingDialog != null) {
                        mLoadingDialog.toShow();
                    }
                    EasyCamSdFormatCommand command = new EasyCamSdFormatCommand(mhandle, new ECSdFormatParam());
                    ECCommander.getInstance().send(command);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    configFailDlg.dismiss();

                }
            });
        }
    }

    /**
     * The selected state of the icon means playing, so the SDK pause flag is its inverse.
     */
    private void toPlayPauseVideo(boolean isPlay) {
        mLinkPlayPauseView.setSelected(isPlay);
        DevicesManage.getInstance().easyCamPlaybackSetPause(mhandle, !isPlay);
    }

    /**
     * Sends a stop for the current session. With play set, the success callback starts videoName,
     * and the share flag is carried through to that start. If the command cannot be queued,
     * isToPlaying is cleared so the list does not stay locked.
     */
    void stopPlayBack(boolean play, String videoName, boolean shareVideo) {
        ECStopPlayRecordParam param = new ECStopPlayRecordParam();
        param.setPlaying(play);
        param.setVideoName(videoName);
        param.setShareVideo(shareVideo);
        EasyCamStopPlayRecordCommand command = new EasyCamStopPlayRecordCommand(mhandle, param);
        if (ECCommander.getInstance().send(command) < 0) {
            LogUtils.e("tanyi", "stopPlayRecordCommand is error");
            isToPlaying = false;
        }
    }

    /**
     * Resets progress and the listener's frame baseline, so the first frame of the new file counts
     * as zero. The seek bar stays frozen until the start reply arrives.
     */
    private void toPlayBack(String VideoName, boolean shareFile, boolean isPlayEvent) {
        Log.e("link", "VideoName :" + VideoName);
        isPauseSeekBar = true;
        mRecordSeekBar.setProgress(0);
        mCurTime.setText("00:00");
        myIEasyCamStreamListener.initFrameTime();
        playingVideoName = VideoName;
        // A share run opens no live stream and shows no loader, because its data arrives through
        // shareMp4File instead.
        if (!shareFile) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            DevicesManage.getInstance().easyCamOpenStream(mhandle, did, 1, 1);
        }
        toConnectDevicePlay(shareFile, isPlayEvent);
    }

    /**
     * A pushed event not found in the list starts by event time and id; anything else starts by
     * file name. The send result is stored as the playback session number.
     */
    private void toConnectDevicePlay(boolean shareFile, boolean isPlayEvent) {
        if (isPlayEvent) {
            ECStartPlayEventRecordParam param = new ECStartPlayEventRecordParam();
            // Milliseconds become seconds; for example, 90500 gives 90.
            param.setEventTime((int)(mMessagePlayBackTime / 1000));
            param.setEventId(Long.parseLong(mRecordID));
            EasyCamStartPlayEventRecordCommand command = new EasyCamStartPlayEventRecordCommand(mhandle, param);
            mPlaybackSessionNo = ECCommander.getInstance().send(command);
        } else {
            ECStartPlayRecordParam param = new ECStartPlayRecordParam();
            param.setFileName(playingVideoName);
            param.setShareVideo(shareFile);
            EasyCamStartPlayRecordCommand command = new EasyCamStartPlayRecordCommand(mhandle, param);
            mPlaybackSessionNo = ECCommander.getInstance().send(command);
        }
    }

    /**
     * Start reply for a file. On success it applies the saved audio setting, shows playing and
     * releases isToPlaying; a share start with result 0 begins the MP4 download, and anything else
     * goes to startPlaySuccess.
     */
    private class EasyCamStartPlayRecordCommand extends ECStartPlayRecordCommand {

        private EasyCamStartPlayRecordCommand(int sessionId, ECStartPlayRecordParam param) {
            super(sessionId, param);
        }

        @Override
        protected void onCommandSuccess(ECStartPlayRecordCommand command, ECStartPlayRecordParam param) {
            // Set before the attachment check, so the flag changes even when the fragment has
            // already left its activity.
            isPlayingBack = true;
            Log.e("tanyi", "start playBack success");
            if (getActivity() != null) {
                DevicesManage.getInstance().easyCamAudioPlay(isDefaultBackVoice);
                mIvVolumeOpen.setSelected(isDefaultBackVoice);
                toPlayPauseVideo(true);
                isToPlaying = false;
                if (param.isShareVideo() && param.getResult() == 0) {
                    shareMp4File();
                } else {
                    startPlaySuccess(param);
                }
            }
        }

        /**
         * Clears both flags and hides the loaders so the list and buttons respond again.
         */
        @Override
        protected void onCommandFail(int errorCode) {
            if (getActivity() != null) {
                isToPlaying = false;
                isPlayingBack = false;
                mLoadingDialog.dismiss();
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stop reply. On success it starts the next file when the request carried play. On failure it
     * releases isToPlaying so another row can be picked.
     */
    private class EasyCamStopPlayRecordCommand extends ECStopPlayRecordCommand {

        private EasyCamStopPlayRecordCommand(int sessionId, ECStopPlayRecordParam param) {
            super(sessionId, param);
        }

        @Override
        protected void onCommandSuccess(ECStopPlayRecordCommand command, ECStopPlayRecordParam param) {
            if (getActivity() != null) {
                isPlayingBack = false;
                if (param.isPlaying()) {
                    toPlayBack(param.getVideoName(), param.isShareVideo(), false);
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (getActivity() != null) {
                isPlayingBack = false;
                isToPlaying = false;
            }
        }
    }

    /**
     * Start reply for a pushed event not found in the list. It repeats the start-success steps
     * inline and also handles -1 as no card present.
     */
    private class EasyCamStartPlayEventRecordCommand extends ECStartPlayEventRecordCommand {

        public EasyCamStartPlayEventRecordCommand(int handler, ECStartPlayEventRecordParam param) {
            super(handler, param);
        }

        @Override
        protected void onCommandSuccess(ECStartPlayEventRecordCommand command, ECStartPlayEventRecordParam param) {
            if (getActivity() != null) {
                isPlayingBack = true;
                DevicesManage.getInstance().easyCamAudioPlay(isDefaultBackVoice);
                mIvVolumeOpen.setSelected(isDefaultBackVoice);
                toPlayPauseVideo(true);
                isToPlaying = false;
                // A successful share start only begins the MP4 download; the player views are left
                // as they are.
                if (param.isShareDevice() && param.getResult() == 0) {
                    shareMp4File();
                    return;
                }

                if (param.isShareDevice()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingLayout.setVisibility(View.GONE);
                // Total time in ms: seconds for the label, milliseconds for the seek bar range,
                // the same as startPlaySuccess.
                mTotalTime.setText(getRecordTime(param.getTotalTime()/1000));
                mRecordSeekBar.setMax(param.getTotalTime());
                isPauseSeekBar = false;
                int result = param.getResult();
                if (param.getVideoWidth() > 0 && param.getVideoHeight() > 0) {
                    modifyScreenSize(param.getVideoWidth(), param.getVideoHeight());
                }
                switch (result) {
                    case -7: {
                        showFailDialog("", getString(R.string.link_remote_video_playback_fail_file_recording), true);
                        break;
                    }
                    case -6: {
                        showFailDialog("", getString(R.string.link_remote_video_playback_fail_file_unexist), false);
                        break;
                    }
                    case -4: {
                        showFailDialog("", getString(R.string.link_remote_video_playback_fail_exceed_max_connections), true);
                        break;
                    }
                    case -3: {
                        showFailDialog("", getString(R.string.link_remote_video_playback_fail_open_fail), false);
                        break;
                    }
                    case 0: {
                        if (param.getSupportSessionNo()) {
                        } else {
                            mPlaybackSessionNo = -1;
                        }
                        break;
                    }
                    case -1: {
                        showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_video_playback_fail_tf_not_exist), true);
                        break;
                    }
                    default: {
                        showFailDialog("", getString(R.string.link_remote_video_playback_fail_unkown), true);
                        break;
                    }
                }
            }
        }

        /**
         * Shows the generic playback failure inline; the flags are left as they are.
         */
        @Override
        protected void onCommandFail(int errorCode) {
            if (getActivity() != null) {
                showFailDialog("", getString(R.string.link_remote_video_playback_fail_title), true);
            }
        }
    }

    /**
     * Asks the SDK to write the shared recording to sharePath. On onMp4End with true, the file at
     * sharePath with ".prv" replaced by ".mp4" is copied into the media store, deleted, and its
     * content Uri is sent through an ACTION_SEND chooser.
     */
    private void shareMp4File() {
        DevicesManage.getInstance().easyCamOpenShare(sharePath, new IEasyCamMp4Stream() {
            @Override
            public void onMp4Receive(int handle, byte[] data, int len, int type, long timestamp,
                                     int seq, int videoWidth, int videoHeight, int downloadProgress,
                                     int downloadSpeed, int downloadTimeLeft, int pbSessionNo,
                                     IVPRect[] rects, String netAddress) {
                Log.e("playback_", "onMp4Receive:" + handle);
            }

            @Override
            public void onPBEnd(boolean endType) {
                // Both end callbacks close the download dialog, so it closes whichever of them
                // runs.
                mShareLoadingDialog.dismiss();
                Log.e("playback_", "onPBEnd:" + endType);
            }

            @Override
            public void onMp4End(boolean endType) {
                mShareLoadingDialog.dismiss();
                if (endType) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("video/mp4");
                        // The code reads the output from the same path with the ".mp4" extension.
                        File file = new File(sharePath.replace(".prv", ".mp4"));
                        Uri uri = LinkshareMp4ToSystem(getActivity(), file.getAbsolutePath(), "Movies/P6SLite/videos");
                        // The local copy is deleted after the copy; the shared Uri points at the
                        // media store entry instead.
                        file.delete();
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // 检查是否有可用的活动来处理意图
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(Intent.createChooser(intent, getString(R.string.link_play_back_share_title)));
                        } else {
                            LogUtils.e("tanyi", "resolveActivity is null");
                        }
                    } catch (Exception e) {
                        Log.e("tanyi", "share file Exception");
                    }
                }
                Log.e("playback_", "onMp4End:" + endType);
            }
        });
    }

    /**
     * Takes the file name from the text after the last "/" (for example, "/a/b/x.mp4" gives
     * "x.mp4") and picks the media store route for API 29 and later, or a file copy for older
     * versions. Either route returns null on a copy failure.
     */
    public Uri LinkshareMp4ToSystem(Context context, String mp4Path, String relatedPath) {
        LogUtils.e("mp4_", "mp4Path:" + mp4Path);
        String fileName = mp4Path.substring(mp4Path.lastIndexOf("/") + 1, mp4Path.length());
        LogUtils.e("mp4_", "fileName:" + fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //Android 10以上
            return LinkshareMp42AlbumAboveOS10(context, mp4Path, fileName, relatedPath);
        } else {
            return LinkshareMp42AlbumBelowOS10(context, mp4Path, fileName, relatedPath);
        }
    }

    /**
     * Inserts a video row with display name, type and relative path first, then streams the file
     * into it 1 KB at a time. Returns null on any IOException and the insert Uri otherwise, which
     * is null if the insert failed.
     */
    private Uri LinkshareMp42AlbumAboveOS10(Context context, String mp4path, String fileName, String relatedPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relatedPath);
        Uri insertUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        if (insertUri != null) {
            LogUtils.e("MediaManager_", "mp4 insertUri:" + insertUri.toString());
            OutputStream os = null;
            InputStream is = null;
            try {
                is = new FileInputStream(mp4path);
                os = context.getContentResolver().openOutputStream(insertUri);
                byte[] buffer = new byte[1024];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }


        return insertUri;
    }

    /**
     * Copies the file into external storage under relatedPath, creating the folder, then inserts a
     * row pointing at it through the DATA column. Any exception during the copy closes both
     * streams and returns null.
     */
    private Uri LinkshareMp42AlbumBelowOS10(Context context, String mp4path, String fileName, String relatedPath) {
        InputStream in = null;
        FileOutputStream out = null;

        String dirPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
                + File.separator + relatedPath + File.separator;
        // File drops the trailing separator added above, which is why one is appended again when
        // building outFile.
        String filePath = getParentPath(dirPath);
        String outFile = filePath + File.separator + fileName;
        try {
            in = new FileInputStream(mp4path);
            out = new FileOutputStream(outFile);
            byte[] buf = new byte[1024];
            int c = 0;
            while ((c = in.read(buf)) != -1) {
                out.write(buf, 0, c);
            }

            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            return null;
        }

        // 其次把文件插入到系统图库
        File retFile = new File(outFile);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.VideoColumns.DATA, retFile.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        Uri insertUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri != null) {
            LogUtils.e("MediaManager_", "mp4 insertUri:" + insertUri.toString());
        }
        return insertUri;
    }


    /**
     * 创建目录（如不存在）并返回其绝对路径
     */
    private String getParentPath(String path) {
        File root = new File(path);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    /**
     * Connects only when there is no session, no connect is already running and the device is
     * online, so coming back after a teardown opens a new session.
     */
    @Override
    public void onResume() {
        Log.e("tanyi", "LinkPlayBackSdCard onResume" + did);
        if (mhandle < 0 && !peerConnector.isConnecting() && mDeviceState == 1) {
            mhandle = peerConnector.start(did, password);
        }
        super.onResume();
    }

    /**
     * Stops with play false so the stop success does not start another file while the fragment is
     * hidden.
     */
    @Override
    public void onStop() {
        stopPlayBack(false, "", false);
        super.onStop();
    }

    /**
     * Releases the session and stream, then removes the broken-data callback from the SDK
     * singleton so it no longer points at this fragment.
     */
    @Override
    public void onDestroy() {
        stopAndReleaseVideo();
        LogUtils.d("tanyi", "LinkPlayBackSdCard onDestroy");
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
        mMyCameraRecvDataBroken = null;
        super.onDestroy();
    }

    /**
     * Routes each clickable view; full screen, share and the calendar act through the orientation,
     * permission and dialog paths handled in the methods below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_link_full_screen:
                // Mode 1 is portrait, so the button asks for landscape; otherwise it asks for
                // portrait, and onConfigurationChanged lays the views out again.
                if (dispMode == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                break;
            // While paused after the stream ended, pressing play also reopens the last file from
            // the start.
            case R.id.iv_link_playPause_view:
                if (isToPlaying) {
                    break;
                }
                if (mLinkPlayPauseView.isSelected()) {
                    toPlayPauseVideo(false);
                } else {
                    toPlayPauseVideo(true);
                    if (isPlayEndVideo && !TextUtils.isEmpty(playingVideoName)) {
                        isPlayEndVideo = false;
                        toPlayBack(playingVideoName, false, false);
                    }
                }
                break;
            case R.id.iv_link_share_video:
                if (isToPlaying) {
                    break;
                }
                // Needs storage permission. It builds "<external cache>/Link/PlayVideo/<name
                // without .avi><millis>.prv", for example "rec.avi" at 123 gives "rec123.prv",
                // recreates it empty, closes the live stream and sends a share stop, whose start
                // success calls shareMp4File.
                PermissionUtils.checkStoragePermission(getActivity(), new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted) {
                        if (allGranted) {
                            if (!TextUtils.isEmpty(playingVideoName)) {
                                mShareLoadingDialog.toShow();
                                String fileName = playingVideoName.replace(".avi", "") + System.currentTimeMillis();
                                sharePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/Link/PlayVideo/" + fileName + ".prv";
                                File prvFile = new File(sharePath);
                                try {
                                    if (prvFile.exists()) {
                                        Log.e("tanyi", "prvFile exists()");
                                        prvFile.delete();
                                    }
                                    if (!prvFile.getParentFile().exists()) {
                                        Log.e("tanyi", "prvFile .mkdirs");
                                        prvFile.getParentFile().mkdirs();
                                    }
                                    prvFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                DevicesManage.getInstance().easyCamCloseStream(did);
                                stopPlayBack(true, playingVideoName, true);
                            }
                        }
                    }
                });
                break;
            // Flips the audio state, updates the icon and applies it to the SDK at once; later
            // start successes reuse the new value.
            case R.id.iv_link_volume_open_close:
                if (mIvVolumeOpen.isSelected()) {
                    isDefaultBackVoice = false;
                } else {
                    isDefaultBackVoice = true;
                }
                mIvVolumeOpen.setSelected(isDefaultBackVoice);
                DevicesManage.getInstance().easyCamAudioPlay(isDefaultBackVoice);
                break;
            case R.id.iv_play_back_land:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                break;
            case R.id.ll_link_calender_layout:
                showBottomCalendar();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the pushed text into milliseconds and the selected day. The time parts are zero-padded
     * (9:5:3 becomes 090503), while the date parts are joined as given. Any failure stops at that
     * step, leaving the rest unchanged.
     */
    private void parsePlaybackTimeByPush(String queryDate) {
        try {
            String year = queryDate.split(" ")[0].split("-")[0];
            String month = queryDate.split(" ")[0].split("-")[1];
            String day = queryDate.split(" ")[0].split("-")[2];

            int hour = Integer.parseInt(queryDate.split(" ")[1].split(":")[0]);
            int minute = Integer.parseInt(queryDate.split(" ")[1].split(":")[1]);
            int second = Integer.parseInt(queryDate.split(" ")[1].split(":")[2]);
            String timeStamp = year + month + day + " "
                    + String.format(Locale.ENGLISH, "%02d", hour)
                    + String.format(Locale.ENGLISH, "%02d", minute)
                    + String.format(Locale.ENGLISH, "%02d", second);
            mMessagePlayBackTime = ObsTimeParser.time2Mills(timeStamp);

            mLinkPlayBackTime.setText(month + getString(R.string.dev_timing_month) + day + getString(R.string.dev_timing_day));
            mSelectedCalendar.set(Calendar.YEAR, Integer.valueOf(year));
            // The pushed month is 1-based, while Calendar.MONTH is 0-based.
            mSelectedCalendar.set(Calendar.MONTH, Integer.valueOf(month) - 1);
            mSelectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
        } catch (Exception e) {

        }

    }

    /**
     * The first call builds the calendar dialog, wires the month arrows and date listeners and
     * requests the month bitmap. Later calls only reselect the playing date and show the same
     * dialog again.
     */
    private void showBottomCalendar() {
        if (bottomDialogView == null) {
            mLoadingDialog.show();
            bottomDialogView = new LinkBottomDialogView(getActivity(), R.layout.dialog_bottom_calendar_layout, true);
            bottomDialogView.show();
            TextView mTxMonth = (TextView) bottomDialogView.findViewById(R.id.tx_month_title);
            monthCalendarView = (MonthCalendarView) bottomDialogView.findViewById(R.id.MonthCalendarView);
            ImageView mImLeft = (ImageView) bottomDialogView.findViewById(R.id.iv_Calendar_left);
            ImageView mImRight = (ImageView) bottomDialogView.findViewById(R.id.iv_Calendar_right);
            mImLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    monthCalendarView.SelectedLastMonth();
                }
            });
            mImRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    monthCalendarView.SelectedNextMonth();
                }
            });
            mTxMonth.setText(String.format(Locale.getDefault(), "%s - %s", mSelectedCalendar.get(Calendar.YEAR), mSelectedCalendar.get(Calendar.MONTH) + 1));
            monthCalendarView.setOnCalendarClickListener(new OnCalendarClickListener() {
                @Override
                public void onClickDate(int year, int month, int day) {
                    Log.e("tanyi", "onClickDate" + year + ":" + month + ":" + day);
                    bottomDialogView.dismiss();
                    // The calendar month is 0-based and playingMonth is 1-based, so one is added
                    // before comparing; tapping the listed day does nothing.
                    if (year == playingYear && (month + 1) == playingMonth && day == playingDay) {
                        Log.e("tanyi", "toGetRecordList is return");
                        return;
                    }
                    mLlTopNoVideoLayout.setVisibility(View.GONE);
                    mSelectedCalendar.set(Calendar.YEAR, year);
                    mSelectedCalendar.set(Calendar.MONTH, month);
                    mSelectedCalendar.set(Calendar.DAY_OF_MONTH, day);
                    mLinkPlayBackTime.setText(String.format(Locale.getDefault(),
                            "%s" + getString(R.string.dev_timing_month) + " %s " + getString(R.string.dev_timing_day),
                            mSelectedCalendar.get(Calendar.MONTH) + 1, mSelectedCalendar.get(Calendar.DAY_OF_MONTH)));
                    // Closes the running playback stream before either branch below loads a new
                    // day or clears the list.
                    DevicesManage.getInstance().easyCamCloseStreamWithPBSession(did, mPlaybackSessionNo);
                    // When the day's bit is set, page 1 is requested for that day; for example,
                    // day 3 with bitmap 4 tests 4 & (1<<2) = 4. Otherwise the list is emptied, the
                    // empty state is shown, the date is recorded and a default stop ends playback
                    // on the device.
                    if (mRecordBitmap > 0 && (mRecordBitmap & (1 << (day - 1))) != 0) {
                        mLoadingDialog.toShow();
                        mRecyclerView.scrollToPosition(0);
                        mRecordListParam.setYear(year);
                        mRecordListParam.setMonth(month + 1);
                        mRecordListParam.setDay(day);
                        mRecordListParam.setPage(1);
                        toSendGetListCommand();
                    } else {
                        mVideoList.clear();
                        recyclerViewAdapter.notifyDataSetChanged();
                        mPlayerContainer.setVisibility(View.INVISIBLE);
                        mIvShareVideo.setVisibility(View.GONE);
                        mNoRecordPrompt.setVisibility(View.VISIBLE);
                        mLlTopNoVideoLayout.setVisibility(View.VISIBLE);
                        mRecordSeekBar.setProgress(0);
                        mCurTime.setText("00:00");
                        playingYear = year;
                        playingMonth = month + 1;
                        playingDay = day;
                        EasyCamStopPlayRecordCommand command = new EasyCamStopPlayRecordCommand(mhandle, new ECStopPlayRecordParam());
                        ECCommander.getInstance().send(command);
                    }
                }

                @Override
                public void onPageChange(int year, int month, int day) {
                    Log.e("tanyi", "onPageChange" + year + ":" + month + ":" + day);
                    mSelectedCalendar.set(Calendar.YEAR, year);
                    mSelectedCalendar.set(Calendar.MONTH, month);
                    mSelectedCalendar.set(Calendar.DAY_OF_MONTH, day);
                    mTxMonth.setText(String.format(Locale.getDefault(), "%s - %s", monthCalendarView.getCurrentMonthView().getSelectYear(), monthCalendarView.getCurrentMonthView().getSelectMonth() + 1));
                    mLoadingDialog.toShow();
                    mRecordBitmapParam.setYear(mSelectedCalendar.get(Calendar.YEAR));
                    mRecordBitmapParam.setMonth(mSelectedCalendar.get(Calendar.MONTH) + 1);
                    EasyCamGetRecordBitmapByMonthCommand command = new EasyCamGetRecordBitmapByMonthCommand(mhandle, mRecordBitmapParam);
                    if (ECCommander.getInstance().send(command) < 0) {
                        mLoadingDialog.toDismiss();
                        showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_sd_card_get_list_fail));
                    }
                }
            });

            // The first bitmap request, for the month already selected, is sent when the dialog is
            // built.
            mRecordBitmapParam.setYear(mSelectedCalendar.get(Calendar.YEAR));
            mRecordBitmapParam.setMonth(mSelectedCalendar.get(Calendar.MONTH) + 1);
            EasyCamGetRecordBitmapByMonthCommand command = new EasyCamGetRecordBitmapByMonthCommand(mhandle, mRecordBitmapParam);
            if (ECCommander.getInstance().send(command) < 0) {
                mLoadingDialog.toDismiss();
                showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_sd_card_get_list_fail));
            }
        } else {
            monthCalendarView.SelectedMonth(playingYear, playingMonth, playingDay);
            bottomDialogView.show();
        }
    }

    /**
     * Month bitmap reply; success goes to toGetVideoData, and failure only closes the loader.
     */
    private class EasyCamGetRecordBitmapByMonthCommand extends ECRecordBitmapCommand {
        EasyCamGetRecordBitmapByMonthCommand(int sessionId, ECRecordBitmapParam param) {
            super(sessionId, param);
        }

        @Override
        protected void onCommandSuccess(ECRecordBitmapCommand command, ECRecordBitmapParam param) {
            if (getActivity() != null) {
                toGetVideoData(param);
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (getActivity() != null) {
                Log.e("tanyi", "ECRecordBitmapCommand is fail" + errorCode);
                mLoadingDialog.toDismiss();
            }
        }
    }


    /**
     * Stores the bitmap for the next day tap. A positive value marks days on the calendar, -1
     * shows the no-card prompt, and 0 leaves the calendar unmarked.
     */
    private void toGetVideoData(ECRecordBitmapParam param) {
        mRecordBitmap = param.getBitmap();
        mLoadingDialog.toDismiss();
        if (param.getBitmap() > 0 && monthCalendarView != null) {
            monthCalendarView.setMonthFlagBitmap(param.getBitmap());
            Log.e("tanyi", "当天 " + (monthCalendarView.getCurrentMonthView().getSelectDay() - 1));
        } else if (param.getBitmap() == -1) {
            showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_video_playback_fail_tf_not_exist), true);
        }
    }

    /**
     * The reply arrives in EasyCamGetRecordListCommand; only a failure to queue is handled here,
     * by closing the loader.
     */
    private void toSendGetListCommand() {
        EasyCamGetRecordListCommand command = new EasyCamGetRecordListCommand(mhandle, mRecordListParam);
        if (ECCommander.getInstance().send(command) < 0) {
            mLoadingDialog.toDismiss();
        }
    }

    /**
     * Receives one thumbnail for a requested id. It finds the row whose fileId equals the decimal
     * text of fileId, saves the bitmap as thumbnailUrl plus that id, stores the path when saving
     * returns 0, and posts the row index so the main thread rebinds it.
     */
    private class GetThumbnailRecvData implements EasyCamApi.OnThumbnailRecvDataCallback {
        @Override
        public void recevieThumbnailData(int handler, long fileId, int fileSize, byte[] data) {
            if (data != null) {
                if (getActivity() != null) {
                    Bitmap bitmap = LinkFileSaveUtils.ByteToBitMap(data);
                    if (bitmap != null) {
                        // Held while searching and editing rows because list replies change
                        // mVideoList under the same lock.
                        synchronized (mVideoListLock) {
                            if (mVideoList.size() > 0) {
                                int mItem = -1;
                                int size = mVideoList.size();
                                for (int i = 0; i < size; i++) {
                                    String fileIdStr = mVideoList.get(i).getFileId();
                                    if (!TextUtils.isEmpty(fileIdStr) && fileIdStr.equals(String.valueOf(fileId))) {
                                        mItem = i;
                                        String mMessagePath = thumbnailUrl + mVideoList.get(i).getFileId();
                                        int saveResult = LinkFileSaveUtils.saveMessageBitmap(getActivity(), bitmap, mMessagePath);
                                        if (saveResult == 0) {
                                            String mMessageCOntentPath = LinkFileSaveUtils.getMessagePathThumbnail(getActivity(), mMessagePath);
                                            mVideoList.get(i).setmBitMapUrl(mMessageCOntentPath);
                                        }
                                        // The row later loads the image from the saved path, so
                                        // the decoded bitmap is released right away.
                                        bitmap.recycle();
                                        break;
                                    }
                                }
                                if (mItem >= 0) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = MSG_GET_THUMBNAIL_SUCCESS;
                                    message.obj = mItem;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    } else {
                        Log.e("linkwill", "bitmap is null");
                    }
                }
            }
        }
    }

    /**
     * Only logs the reply; the thumbnail images themselves come through GetThumbnailRecvData.
     */
    private class EasyGetThumbnailsCommand extends EcGetThumbnailsCommand {
        public EasyGetThumbnailsCommand(int sessionId, EsMessageGetThumbnailsParam param) {
            super(sessionId, param);
        }

        @Override
        protected void onCommandSuccess(EcGetThumbnailsCommand command, EsMessageGetThumbnailsParam param) {
            super.onCommandSuccess(command, param);
            Log.e("link", "get device Thumbnails success :" + param.getCmdRet());
        }

        @Override
        protected void onCommandFail(int errorCode) {
            super.onCommandFail(errorCode);
            Log.e("link", "get device Thumbnails fail :");
        }
    }

    /**
     * Unlike the three-argument overload, this one shows a real dialog whose OK releases the
     * session and finishes the host activity.
     */
    void showFailDialog(String title, String msg) {
        if (getActivity() != null) {
            LinkCustomAlertDialog dlg = new LinkCustomAlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopAndReleaseVideo();
                            getActivity().finish();
                        }
                    })
                    .create();
            dlg.setCancelable(false);
            dlg.show();
        }
    }

    /**
     * Logs out the handle captured in the constructor on a background thread, so it still targets
     * the right session after mhandle has been reset to -1.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int sessionId) {
            super();
            mLocalHandle = sessionId;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int code = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + code + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * List reply. On success it replaces mRecordListParam with the reply, ends a running load-more
     * and hands off to toGetRecordList. On failure it ends load-more and shows the list failure
     * inline.
     */
    private class EasyCamGetRecordListCommand extends ECGetRecordListCommand {

        EasyCamGetRecordListCommand(int sessionId, ECRecordListParam param) {
            super(sessionId, param);
        }

        @Override
        protected void onCommandSuccess(ECGetRecordListCommand command, ECRecordListParam param) {
            Log.d("LinkBell", "ECGetRecordListCommand success");
            // Replaced before the attachment check, so paging state follows the reply even when
            // the fragment is detached.
            mRecordListParam = param;
            if (getActivity() != null) {
                mLoadingDialog.toDismiss();
                if (mSmartRefreshLayout.isLoading()) {
                    mSmartRefreshLayout.finishLoadMore();
                }
                toGetRecordList(param);
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (getActivity() != null) {
                if (mSmartRefreshLayout.isLoading()) {
                    mSmartRefreshLayout.finishLoadMore();
                }
                Log.e("link", "EasyCamGetRecordListCommand errorCode" + errorCode);
                mLoadingDialog.toDismiss();
                showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_sd_card_get_list_fail), true);
            }
        }
    }

    /**
     * Keeps the uid and password so retry can reconnect with the same values. start returns the
     * handle that the caller stores in mhandle, and it uses a 30-second timeout and the local
     * broadcast address.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        static final int CONNECT_TIMEOUT = 30 * 1000;
        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            return super.start(7, uid, password, BroastAddr.getAddr(getActivity()),
                    CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        /**
         * Once the connection is prepared, the loader becomes cancelable, and cancelling it
         * finishes the host activity.
         */
        @Override
        protected void onPreparedConnection(int sessionId, String uid) {
            if (getActivity() != null) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        /**
         * Ignores results for any session other than mhandle, such as an earlier attempt. On
         * success it requests page 1 for the selected day; on an error it goes to onConnectFail.
         */
        @Override
        protected void onConnectResult(int sessionId, String uid, int failedNotification, int isChargingValue, int iBatPercentValue, int errorCode) {
            if (getActivity() != null) {
                if (mhandle != sessionId) {
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (errorCode == 0) {
                    mhandle = sessionId;
                    mRecordListParam.setYear(mSelectedCalendar.get(Calendar.YEAR));
                    mRecordListParam.setMonth(mSelectedCalendar.get(Calendar.MONTH) + 1);
                    mRecordListParam.setDay(mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                    mRecordListParam.setPage(1);
                    EasyCamGetRecordListCommand command = new EasyCamGetRecordListCommand(mhandle, mRecordListParam);
                    if (ECCommander.getInstance().send(command) < 0) {
                        mLoadingDialog.toDismiss();
                        showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_sd_card_get_list_fail), true);
                    }
                } else {
                    mLoadingDialog.toDismiss();
                    onConnectFail(errorCode, uid);
                }
            }
        }


        /**
         * A cancel that is not a timeout finishes the host activity; a timeout is reported as
         * error -1, which shows the request-timeout message.
         */
        @Override
        protected void onConnectCancelled(String uid, boolean timeout) {
            if (getActivity() != null) {
                mLoadingDialog.toDismiss();
            }
            if (!timeout) {
                getActivity().finish();
            } else {
                onConnectFail(-1, uid);
            }
        }
    }

    /**
     * Format reply. Only SD_FORMAT_RESULT_SUCCESS shows a toast and the empty "no record" state
     * without the format button; any other result or a failure shows the format error inline.
     */
    private class EasyCamSdFormatCommand extends ECSdFormatCommand {

        EasyCamSdFormatCommand(int sessionId, ECSdFormatParam param) {
            super(sessionId, param);
        }

        @Override
        protected void onCommandSuccess(ECSdFormatCommand command, ECSdFormatParam param) {
            if (getActivity() != null) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.toDismiss();
                }
                if (param.getFormatRet() == ECSdFormatParam.SD_FORMAT_RESULT_SUCCESS) {
                    ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_success));
                    mNoRecordPrompt.setVisibility(View.VISIBLE);
                    mBtnTfGotoSet.setVisibility(View.GONE);
                    mLlTopNoVideoLayout.setVisibility(View.VISIBLE);
                    mTxNoVideoContent.setText(getString(R.string.link_remote_sd_card_no_record));
                    mTxTopNoVideoContent.setText(getString(R.string.link_remote_sd_card_no_record));
                    mIvLinkNoVideoIc.setImageResource(R.drawable.link_blank_page_no_video);
                } else {
                    showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.tips_format_sdcard_failed), true);
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (getActivity() != null) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.toDismiss();
                }
                showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.tips_format_sdcard_failed), true);
            }
        }
    }

    /**
     * Turns frame timestamps into milliseconds since the first video frame of the current file. It
     * posts a time-label update when the whole second changes and a seek bar update on every video
     * frame, for example first frame 50000 and frame 52350 give second 2 and progress 2350.
     */
    private class MyIEasyCamStreamListener implements IEasyCamStreamListener {
        private int lastVideoFrameSec = 0;
        private long firstVideoFrameTimeStampMS = -1;

        /**
         * Called from toPlayBack so each new file measures elapsed time from its own first frame.
         */
        private void initFrameTime() {
            lastVideoFrameSec = 0;
            firstVideoFrameTimeStampMS = -1;
        }

        @Override
        public void callback(int streamHandle, byte[] data, int len, int type, long timestamp, int seq, int videoWidth, int videoHeight,
                             int speed, int ivpType, int ivpRectNum, IVPRect[] rects, String uid, int sessionNo, boolean br) {
            // Only video payload types move the clock and the overlay.
            if (PlayLoadUtils.isVideoPlayLoad(type)) {
                if (firstVideoFrameTimeStampMS == -1) {
                    firstVideoFrameTimeStampMS = timestamp;
                }
                mHumanView.setHumanData(rects, ivpRectNum, videoWidth, videoHeight, len);
                long nowTimeStamp = timestamp - firstVideoFrameTimeStampMS;
                // A frame stamped before the first one, or any frame while the seek bar is frozen,
                // only logs.
                if (nowTimeStamp >= 0 && !isPauseSeekBar) {
                    int nowSec = (int) (nowTimeStamp / 1000);
                    if (nowSec != lastVideoFrameSec) {
                        lastVideoFrameSec = nowSec;
                        Message message = Message.obtain();
                        message.what = MSG_ID_UPDATE_VIDEO_TIME;
                        message.arg1 = lastVideoFrameSec;
                        mHandler.sendMessage(message);
                    }
                    Message message = Message.obtain();
                    message.what = MSG_ID_UPDATE_SEEKBAR;
                    message.arg1 = (int) nowTimeStamp;
                    mHandler.sendMessage(message);
                } else {
                    Log.e("tanyi", "timestamp is error");
                }
            }
            // The end flag is checked on every frame, whatever its type, and posts the end
            // message.
            if (br) {
                mHandler.sendEmptyMessage(MSG_ID_PLAY_END);
                Log.e("tanyi", "play end");
            }
        }
    }

    /**
     * Any broken-data report, whatever its camera or flag values, posts the sleep message.
     */
    private class MyCameraRecvDataBroken implements EasyCamApi.OnCameraRecvDataBrokenCallBack {

        @Override
        public void recvDataBroken(int camera, int streamHander, int flag) {
            mHandler.sendEmptyMessage(MSG_ID_DEVICE_SLEEP);
        }
    }

    /**
     * Non-cancelable; OK closes the loader and finishes the host activity. It is only reached from
     * handleMsg after the activity check.
     */
    private void showSleepErrorDialog() {
        LinkCustomAlertDialog dlg = new LinkCustomAlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(getString(R.string.link_recv_data_broken_msg))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mLoadingDialog.toDismiss();
                        getActivity().finish();
                    }
                })
                .create();
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Re-lays out the player and controls when the orientation changes without recreating the
     * fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandUi();
        } else {
            showPortraitUi();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape: hides the bottom controls, shows the back icon and takes the player width from
     * the screen height times the aspect; for example, 1080 at 16:9 gives 1920.
     */
    private void showLandUi() {
        dispMode = 0;
        mBottomControlayout.setVisibility(View.GONE);
        WindowManager wmanager = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wmanager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPlayerContainer.getLayoutParams());
        params.width = height * mLayoutVideoWidth / mLayoutVideoHight;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerContainer.setLayoutParams(params);
        mIvBackLand.setVisibility(View.VISIBLE);
    }

    /**
     * Portrait: shows the controls and lets the player fill the width, with the height from the
     * aspect; for example, 1080 at 16:9 gives 607.
     */
    private void showPortraitUi() {
        dispMode = 1;
        mBottomControlayout.setVisibility(View.VISIBLE);
        mIvBackLand.setVisibility(View.GONE);
        WindowManager wmanager = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wmanager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPlayerContainer.getLayoutParams());
        params.width = width;
        params.height = width * mLayoutVideoHight / mLayoutVideoWidth;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerContainer.setLayoutParams(params);
    }


    /**
     * Compares whole names in reverse, so rows are ordered by name text from highest to lowest;
     * names whose date fields have equal width come out latest first.
     */
    public class RecordTimeComparator implements Comparator<RemoteVideoListItemInfo> {
        @Override
        public int compare(RemoteVideoListItemInfo record1, RemoteVideoListItemInfo record2) {
            return record2.mVideoName.compareTo(record1.mVideoName);
        }
    }
}
