package com.velleno.p6slite.linkwill.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.rallaria.easycamsdk.EasyCamApi;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.SimpleWebActivity;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.dialog.ObsAcitivtiesDialog;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.HttpToken;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.linkwill.adapter.RecyclerViewVthreeRemoteCloudAdapter;
import com.velleno.p6slite.linkwill.calendar.LinkCalendarView;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.EcSetDevIdCommand;
import com.velleno.p6slite.linkwill.model.ECSetDevIdParam;
import com.velleno.p6slite.linkwill.model.GetNewDeviceIDBean;
import com.velleno.p6slite.linkwill.model.LinkTsBean;
import com.velleno.p6slite.linkwill.model.LinkTsPictureBean;
import com.velleno.p6slite.linkwill.model.LinkTsPlayingBean;
import com.velleno.p6slite.linkwill.model.LinkTsProgressBean;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.LinkZFTimeLine;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkPlayBackCloudFragment extends Fragment implements IAVListener, View.OnClickListener {

    /**
     * View registered with DevicesManage for channel curChanel in regMonitor; takePhoto reads its
     * public m_yuvDatas, m_width and m_height fields to build the snapshot bitmap, so nothing is
     * captured until a frame has arrived.
     */
    private Monitor mPlayBackCloudMonitor;
    private String mDeviceName;
    /**
     * Cloud-side device ID sent with every timeline, snapshot and playlist request. When it is
     * empty at start, onCreateView registers one through getDevIdByEuropeMac, and
     * MSG_GET_DEVICE_ID_SUCCESS fills it in before the peer connection pushes it to the camera.
     */
    private String mDeviceId;
    /**
     * Device identifier passed as "did" to the server calls, the TS parser, the peer connector and
     * the screenshot and recording helpers; onCreate replaces the empty default with the argument
     * value.
     */
    private String mUid = "";
    /**
     * Passed to queryEuropeCloudBackActivity, with "2000" used in its place when it is empty.
     */
    private String mCloudType;
    private String mMac;
    /**
     * When the caller already knows the cloud state it arrives here, and onCreateView hands it
     * straight to showCloudStateLayout instead of asking the server through queryEquDevice.
     */
    private String mCloudState;
    /**
     * Never reassigned in this class, so every stop, close and record call works on channel 0,
     * passed as the string "0" where a String is expected.
     */
    private int curChanel = 0;
    private long userId;
    private ImageView mIvAudioOpenClose;
    private LinkZFTimeLine mLinkZFTimeRuleView;
    private LinearLayout mPlayBackTimeLayout;
    private LinearLayout mRlBottomControlLayout;
    private LinearLayout mPlayBackCloudControlLand;
    private RelativeLayout mBottomLayout;
    private RelativeLayout mPlayerLayout;
    private LinearLayout mLinkPlayBackRecordTimeLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RelativeLayout mPlayLoadingLayout;

    private ImageView mPlayDateImage;
    private ImageView mPlayPauseImage;
    private ImageView mPlayBackPauseLand;
    private ImageView mIvScreen;
    private ImageView mCloudTakePhoto;
    private ImageView mIVShareImage;
    private TextView mTxZFPlayBackTime;
    private TextView mTxPlayBackRecordTime;
    private LinearLayout mNoVideoDataLayout;
    private TextView mTxNoVideoOrPhoto;
    private LinearLayout mLLBuyObsLayout;
    private ImageView mLickCloudRecording;
    private ImageView mBtnQuickOpen;
    private ImageView mLandPlayBack;
    private TextView mTxViewPlayBackError;
    private TextView mTxFinish;

    private ArrayList<LinkTsBean> mTsList;
    /**
     * Downloaded TS files waiting for the parser, oldest first. Additions and removals are wrapped
     * in mTsPlayListLock; enableParse stops starting downloads once this holds CACHE_TS_NUMBER
     * files, and every seek clears it.
     */
    private ArrayList<LinkTsPlayingBean> mPlayTsList;
    private RecyclerView mPlayCloudRecyclerView;
    private LinkLoadingDialog mLoadingDialog;
    /**
     * Shares the mPhotoList instance, so each change to that list must be followed by a notify
     * call for the rows to update.
     */
    private RecyclerViewVthreeRemoteCloudAdapter mTsRecyclerViewAdapter;
    /**
     * Timeline segments of the selected day, filled by TsJsonToBean after getTsPlayProgress clears
     * it. The code reads the first entry for the ruler's start values and the last entry's E value
     * as the end of the day's recordings, so it relies on the server's order.
     */
    private ArrayList<LinkTsProgressBean> mTsProgressList;
    /**
     * Snapshot entries shown by the adapter. Pages are appended by MSG_GET_PHOTO_LIST_SUCCESS
     * under mTsListPhotoLock, and MSG_UPDATE_TIME_PROGRESS marks the entry whose S to S plus D
     * range holds the playing position.
     */
    private ArrayList<LinkTsPictureBean.DataBean.EntriesBean> mPhotoList;
    /**
     * Taps on the video only matter in landscape (dispMode 1): a single tap shows the ruler and
     * side controls if they are hidden, or hides them if shown. Showing them queues
     * MSG_HIDE_LAND_CONTROL_LAYOUT 5000 ms later so they hide again by themselves.
     */
    GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("LinkBell", "onSingleTapConfirmed");
            if (dispMode == 1) {
                if (mLinkZFTimeRuleView.getVisibility() == View.GONE) {
                    mLinkZFTimeRuleView.setVisibility(View.VISIBLE);
                    mPlayBackCloudControlLand.setVisibility(View.VISIBLE);
                    myHandler.sendEmptyMessageDelayed(MSG_HIDE_LAND_CONTROL_LAYOUT, 5 * 1000);
                } else {
                    mLinkZFTimeRuleView.setVisibility(View.GONE);
                    mPlayBackCloudControlLand.setVisibility(View.GONE);
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        // Returning true consumes the double tap, so it neither toggles the controls nor counts as
        // a single tap.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("LinkBell", "onDoubleTap");
            return true;
        }
    });
    /**
     * Built in onResume and used only by the calendar pop-up's touch interceptor, which turns
     * horizontal flings into month changes.
     */
    private GestureDetector mCalendarViewGestureDetector;
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static String ARG_UID = "UID";
    private static String ARG_DEVICE_ID = "DEVICE_ID";
    private static String ARG_DEVICE_MAC = "DEVICE_MAC";
    private static String ARG_DEVICE_NAME = "DEVICE_NAME";
    private static String ARG_DEVICE_COULD_TYPE = "COULD_TYPE";
    private static String ARG_DEVICE_PLAY_TIME = "PLAYBACK_DATA";
    private static String ARG_DEVICE_ISMASTER_TYPE = "MASTER_DEVICE";
    /**
     * Millisecond bounds of the selected day, 00:00:00 and 23:59:59 as converted by ObsTimeParser,
     * sent with the timeline, snapshot and playlist requests; they stay 0 until initCurrentTime,
     * parsePlaybackTimeByPush or the calendar sets them.
     */
    private long astrictMinTime = 0L;
    private long astrictMaxTime = 0L;
    /**
     * Copied from the first timeline segment's S and E values and passed to the ruler with every
     * position update.
     */
    private long startTimeByMills = 0;  //开始时间
    private long endTimeByMills = 0;    //段落结束时间
    /**
     * E value of the last timeline segment. getS3Ts uses it as the upper bound once it is
     * non-zero, seeks past it are ignored, and the parser's position within 1000 ms of it ends
     * playback.
     */
    private long mPlayDayTimeEnd = 0;   //一天的结束时间
    /**
     * Start of the playlist window now being used. When mTsList runs empty it moves forward by
     * M3U8_PRESCRIPTION and chooseSeekTime moves it out of any gap before the next playlist
     * request.
     */
    private long mStart3u8Time; //3u8文件开始播放时间
    /**
     * Target of the last seek, or -1 when none is pending. While it is set,
     * updateMoreDataAVInfoDate drops positions more than 3000 ms away from it, so stale positions
     * from before the seek can't move the ruler back.
     */
    private long mSeekTime = -1;//seek时间
    /**
     * Optional start time from the arguments; parsePlaybackTimeByPush splits it on a space, then
     * the date on '-' and the time on ':'.
     */
    private String mPlayingTime;
    private static String AGR_DEVICE_CLOUD_STATE = "CLOUDSTATE";

    /**
     * Decides which of two views explains a missing or limited cloud service: the buy button for
     * true, an error text for false.
     */
    private boolean isMasterDevice;
    private boolean isTouchZfTimeLine;
    private boolean isOpenAudio = false;
    /**
     * Guards mPhotoList against changes while MSG_UPDATE_TIME_PROGRESS scans it for the entry to
     * highlight.
     */
    private Object mTsListPhotoLock = new Object();
    private Object mTsPlayListLock = new Object();
    /**
     * True from the start of downS3TsFile until its result is handled, so enableParse doesn't
     * start a second download at the same time.
     */
    private boolean isDowningTs = false;
    /**
     * Set when a seek starts and cleared when the new playlist arrives (MSG_ADD_LIST) or a
     * download fails (MSG_DOWN_TS_ERROR). While set, position reports, parser feeding and finished
     * downloads are all ignored; clearing it also restarts native playback with the current audio
     * setting.
     */
    private boolean isSeekIng;
    /**
     * Passed unchanged as the argument of tsPlaybackPauseCtl by toPlayPause, so true pairs with
     * the play icon and false with the pause icon; finishPlayBack sets it to true and each seek
     * sets it back to false.
     */
    private boolean isPlayingTS = false;
    private boolean isRecordIng = false;
    /**
     * Set once when the parser reports a time within 1000 ms of mPlayDayTimeEnd, so
     * MSG_PlAY_TS_END is sent only once; it also keeps the loading overlay hidden and is cleared
     * again by each seek.
     */
    private boolean isPlayingEnd = false;

    /**
     * Number of snapshot pages that came back with at least one entry; a value above 1 when a page
     * arrives means the page is appended instead of replacing the list.
     */
    private int mPicturePage = 0;
    /**
     * S value of the last snapshot shown, sent as lastPhotoTimeMs to ask for the page after it; 0
     * means the first page.
     */
    private long mEndPictureTime = 0;

    /**
     * 0 for the portrait layout and 1 for landscape, set by showPortraitui and showLandUi and read
     * by the tap handler, the full-screen button and the back button.
     */
    private int dispMode = 0;
    private static final int MSG_HIDE_LAND_CONTROL_LAYOUT = 16;
    /**
     * 300000, added to millisecond times to move from one playlist window to the next.
     */
    private static final int M3U8_PRESCRIPTION = 30 * 1000 * 10;
    /**
     * What numbers handleMsg handles; negative values are failures, and 601, 604 and 631 come from
     * ObsServerApi calls that receive myHandler.
     */
    private static final int MSG_ADD_LIST = 1;
    private static final int MSG_GET_LIST_ERROR = -1;
    private static final int MSG_DOWN_TS_SUCCESS = 2;
    private static final int MSG_UPDATE_TIME_PROGRESS = 3;
    private static final int MSG_UPDATE_TIME_VALUE = 4;
    private static final int MSG_GET_TS_PROGRESS_LIST_SUCCESS = 5;
    private static final int MSG_GET_PHOTO_LIST_SUCCESS = 7;
    private static final int MSG_PlAY_TS_END = 8;
    private static final int MSG_DOWN_TS_ERROR = -2;
    private static final int MSG_GET_M3U8_ERROR = -3;
    private static final int MSG_GET_PHOTO_LIST_ERROR = 9;
    private static final int MSG_GET_PHOTO_LIST_NO_MORE = 10;
    private static final int MSG_DISMISS_DIALOG = 6;
    private static final int MSG_GET_PLAY_BACK_DATE_SUCCESS = 11;
    private static final int MSG_GET_DEVICEID_ERROR = -4;
    private static final int MSG_GET_DEVICE_ID_SUCCESS = 12;
    private static final int MSG_PLAYER_FREE = 13;
    private static final int MSG_HIDE_SEEK_TIME = 14;
    private static final int MSG_GET_TS_LIST_ZERO = 15;
    private static final int MSG_SET_DEVICEID_ERROR = -5;
    /**
     * Page size for snapshot requests, and the most downloaded files kept waiting for the parser
     * before enableParse stops starting downloads.
     */
    private static final int PICTURE_LIMT = 20;
    private static final int CACHE_TS_NUMBER = 15;

    /**
     * 16:9 ratio for sizing the video area. On a 1080 px wide portrait screen the monitor gets
     * 1080 * 9 / 16 = 607 px height, since integer division drops the .5.
     */
    private int mLayoutVideoWidth = 16, mLayoutVideoHight = 9;
    private int hour;
    private int minute;
    private int seconds;

    /**
     * Static so the static isInCacheDir can read it; onCreateView sets it to the app cache folder
     * plus "/LinkCloud" and creates the folder.
     */
    private static String cacheVideoPath;
    private TextView currentTimeText;
    private SharedPreferences session;
    /**
     * Recreated each time the date pop-up opens, so repeatLoadData, initCurrentTitle and the date
     * results need the pop-up shown first.
     */
    private LinkCalendarView calendarView;
    /**
     * Year, month (1 to 12) and day the calendar is working on; currentDay 0 means no day is
     * picked yet, so the play button finds no recorded day to match.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private PopupWindow window;
    /**
     * Time of day from the wheels as "HH:mm:ss"; the play button splits it on ':' into myHour,
     * myMinute and mySecond.
     */
    private String selectTime;
    /**
     * Date parts of the last played day as text; when all three are empty the date button fills
     * them with today's values before opening the pop-up.
     */
    private String myYear, myMonth;
    private String myDay;
    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";
    /**
     * Requested start time in milliseconds from a push message or the calendar. TsJsonToBean uses
     * it once and resets it to 0; 0 means start ten segments before the end of the day.
     */
    private long mPlayIngTime = 0;
    private boolean isFirst = true;
    /**
     * True during pull-to-refresh, so TsJsonToBean only reloads the timeline values and leaves the
     * current playback running.
     */
    private boolean isRefreshPicture = false;
    private PlayBackCloudListener mPlayBackCloudListener;
    private ImageView mVolumeOpenCloseLand;
    private ImageView mLinkTakePhotoLand;
    private ImageView mLinkPlayBackRecordingLand;
    /**
     * Handle of the peer connection used to push the device ID, or -1 when none is open.
     * onConnectResult ignores results for any other handle, and onDestroy logs out only when it is
     * 0 or more.
     */
    private int mhandle = -1;
    /**
     * 1 after the cloud state "2423", otherwise 0. It picks between the buy-again or limit
     * messages and the plain no-video message, and is passed as OBS_TYPE to the purchase page.
     */
    private int mBuyType = 0;
    /**
     * Latest value reported by the parser's enableParse; true means a file can be handed to
     * parseTsByFile now instead of being queued in mPlayTsList.
     */
    private boolean mIsDownTs = true;

    /**
     * The host activity must implement PlayBackCloudListener; any other host fails at attach with
     * a RuntimeException, so this fragment can only live in such an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlayBackCloudListener) {
            mPlayBackCloudListener = (PlayBackCloudListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PlayBackCloudListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the cloud state is no longer reported to a detached activity; every
        // caller checks for null first.
        mPlayBackCloudListener = null;
    }

    /**
     * Puts every value into the arguments Bundle that onCreate reads back; arguments are kept by
     * the framework when the fragment is recreated, unlike constructor parameters.
     */
    public static LinkPlayBackCloudFragment newInstance(String uid, String DeviceId, String mac,
                                                        String playTime, String deviceName, String deviceCloudType,
                                                        boolean isMasterDevice, String cloudState) {
        Bundle args = new Bundle();
        args.putString(ARG_UID, uid);
        args.putString(ARG_DEVICE_ID, DeviceId);
        args.putString(ARG_DEVICE_MAC, mac);
        args.putString(ARG_DEVICE_PLAY_TIME, playTime);
        args.putString(ARG_DEVICE_NAME, deviceName);
        args.putString(ARG_DEVICE_COULD_TYPE, deviceCloudType);
        args.putBoolean(ARG_DEVICE_ISMASTER_TYPE, isMasterDevice);
        args.putString(AGR_DEVICE_CLOUD_STATE, cloudState);
        LinkPlayBackCloudFragment fragment = new LinkPlayBackCloudFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Latest playing position in milliseconds, kept after the filters in updateMoreDataAVInfoDate.
     */
    private long middleTimeLong;

    /**
     * Receives the parser's position in seconds through the listener registered on channel 10000
     * and turns it into milliseconds. Reports are dropped while the ruler is being dragged or a
     * seek is running; after a seek, only a position within 3000 ms of mSeekTime gets through and
     * ends the filter. Example: mSeekTime 1000000 and i1 1002 give 1002000, only 2000 away, so
     * mSeekTime goes back to -1 and the ruler moves; i1 995 gives 5000 away and is dropped.
     */
    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int i1, byte b) {
        if (mLinkZFTimeRuleView.getIsTouching()) {
            LogUtils.e("tanyi", "IsTouching..........");
            return;
        }
        if (isSeekIng) {
            LogUtils.e("tanyi", "isSeeking..........");
            return;
        }
        middleTimeLong = i1 * 1000L;
        if (mSeekTime > 0) {
            LogUtils.e("tanyi", "seek time .........." + (mSeekTime - middleTimeLong));
            if (Math.abs(mSeekTime - middleTimeLong) > 3000L) {
                LogUtils.e("tanyi", "seek time is error time ");
                return;
            } else {
                mSeekTime = -1;
            }
        }

        // The ruler and snapshot list are only changed in handleMsg, so the position goes there as
        // a message.
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_TIME_PROGRESS;
        msg.obj = middleTimeLong;
        myHandler.sendMessage(msg);
    }

    /**
     * S3获取的时间轴数据
     *
     * @param jsonString
     */
    private void TsJsonToBean(String jsonString) {
        // Reads entries from the "data" field; getString returns a nested object as its JSON text,
        // which is why it is parsed a second time. Any key missing from an entry leaves the bean's
        // default. Any parse error is swallowed, so the list keeps what was added before it and no
        // message is posted.
        try {
            JSONObject jsonObj1 = new JSONObject(jsonString);
            if (jsonObj1.has("data")) {
                String data = jsonObj1.getString("data");
                JSONObject jsonObj2 = new JSONObject(data);
                if (jsonObj2.has("entries")) {
                    JSONArray jsonArray = jsonObj2.getJSONArray("entries");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LinkTsProgressBean mLinkTsProgressBean = new LinkTsProgressBean();
                        JSONObject SJsonObject = jsonArray.getJSONObject(i);
                        if (SJsonObject.has("s")) {
                            mLinkTsProgressBean.setS(SJsonObject.getLong("s"));
                        }
                        if (SJsonObject.has("d")) {
                            mLinkTsProgressBean.setD(SJsonObject.getString("d"));
                        }
                        if (SJsonObject.has("t")) {
                            mLinkTsProgressBean.setT(SJsonObject.getString("t"));
                        }
                        if (SJsonObject.has("e")) {
                            mLinkTsProgressBean.setE(SJsonObject.getLong("e"));
                        }
                        // Appends without clearing; getTsPlayProgress clears the list before it
                        // calls this method.
                        mTsProgressList.add(mLinkTsProgressBean);
                    }
                }
                // Example: segments with S and E of 100 to 200 and 300 to 900 give
                // startTimeByMills 100, endTimeByMills 200 and mPlayDayTimeEnd 900.
                if (mTsProgressList.size() > 0) {
                    startTimeByMills = mTsProgressList.get(0).getS();
                    endTimeByMills = mTsProgressList.get(0).getE();
                    mPlayDayTimeEnd = mTsProgressList.get(mTsProgressList.size() - 1).getE();
                    // A pull-to-refresh only needed the new times above, so it returns before the
                    // success message and before playback would restart.
                    if (isRefreshPicture) {
                        isRefreshPicture = false;
                        return;
                    }
                    myHandler.sendEmptyMessage(MSG_GET_TS_PROGRESS_LIST_SUCCESS);
                    // A requested time comes from a push message or from the calendar's play
                    // button.
                    if (mPlayIngTime > 0) {
                        //从消息跳转过来的播放
                        if (mPlayIngTime > mPlayDayTimeEnd) {
                            //播放时间大于结束时间
                            if (mTsProgressList.size() > 10) {
                                // A requested time past the last recording is moved back to the S
                                // value ten segments before the end, or to the first segment when
                                // there are ten or fewer. With 25 segments that is index 15.
                                mPlayIngTime = mTsProgressList.get(mTsProgressList.size() - 10).getS();
                            } else {
                                mPlayIngTime = mTsProgressList.get(0).getS();
                            }
                        }
                        // A time before the first segment starts is moved up to that start.
                        if (mPlayIngTime < startTimeByMills) {
                            mPlayIngTime = startTimeByMills;
                        }
                        // The ruler is placed first, then the playlist is requested; resetting
                        // mPlayIngTime afterwards keeps a later refresh from jumping back to this
                        // time.
                        mLinkZFTimeRuleView.setCalstuff(mPlayIngTime, mTsProgressList, startTimeByMills, endTimeByMills);
                        getS3Ts(myHandler, mPlayIngTime);
                        mPlayIngTime = 0;
                    } else {
                        // With no requested time, playback starts ten segments before the end of
                        // the day, or at the first segment when there are ten or fewer.
                        if (mTsProgressList.size() > 10) {
                            mPlayIngTime = mTsProgressList.get(mTsProgressList.size() - 10).getS();
                        } else {
                            mPlayIngTime = mTsProgressList.get(0).getS();
                        }
                        mLinkZFTimeRuleView.setCalstuff(mPlayIngTime, mTsProgressList, startTimeByMills, endTimeByMills);
                        getS3Ts(myHandler, mPlayIngTime);
                        mPlayIngTime = 0;
                    }
                } else {
                    // An empty day ends in the no-video message unless only a refresh was running.
                    if (isRefreshPicture) {
                        isRefreshPicture = false;
                        return;
                    }
                    myHandler.sendEmptyMessage(MSG_GET_TS_LIST_ZERO);
                }
                Log.e("tanyi", "进度条信息长度：" + mTsProgressList.size());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The one place where posted results change lists, flags and views. Most cases first check
     * getActivity() because replies can come in after the fragment has left its activity.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            // A failed registration or a failed push of the device ID both end in the same
            // not-bought layout.
            case MSG_SET_DEVICEID_ERROR:
            case MSG_GET_DEVICEID_ERROR:
                mLoadingDialog.toDismiss();
                showNotBuyObsLayout();
                break;
            case MSG_GET_PLAY_BACK_DATE_SUCCESS:
                mLoadingDialog.toDismiss();
                // Only a non-empty list updates the calendar. Each entry's characters from index 6
                // onward are read as a day number, so a string with anything else there throws
                // NumberFormatException here.
                ArrayList<String> dates = (ArrayList<String>) msg.obj;
                if (dates.size() > 0) {
                    if (calendarView != null) {
                        calendarView.mRecordTimeInfo.nDayBits.clear();
                        for (String s : dates) {
                            String realData = s.substring(6, s.length());
                            Log.e("tanyi", "截取日期 " + realData);
                            calendarView.mRecordTimeInfo.nDayBits.add(Integer.parseInt(realData));
                        }
                        // Year and month are set with the days so the calendar marks recorded days
                        // in the month it is showing.
                        calendarView.mRecordTimeInfo.nYear = currentYear;
                        calendarView.mRecordTimeInfo.nMonth = currentMonth;
                        calendarView.updateCalendar();
                    }
                }
                break;
            case MSG_DISMISS_DIALOG:
                mLoadingDialog.toDismiss();
                break;
            case MSG_GET_PHOTO_LIST_ERROR:
                // Finishes whichever of load-more or refresh is running, marked as failed so the
                // refresh header shows an error.
                if (mRefreshLayout.isLoading()) {
                    mRefreshLayout.finishLoadMore(false);
                }
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.finishRefresh(false);
                }
                break;
            case MSG_GET_PHOTO_LIST_NO_MORE:
                if (getActivity() != null) {
                    mLoadingDialog.toDismiss();
                    // finishLoadMoreWithNoMoreData keeps load-more off until the calendar's play
                    // button calls resetNoMoreData.
                    if (mRefreshLayout.isLoading()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.finishRefresh();
                    }
                    // With timeline segments or snapshots present, only an empty snapshot list
                    // gets a message; with neither, the no-record message is shown.
                    if (mTsProgressList.size() > 0 || mPhotoList.size() > 0) {
                        if (mPhotoList.size() <= 0) {
                            showNoDataLayout(getString(R.string.link_cloud_not_photo));
                        }
                    } else {
                        showNoDataLayout(getString(R.string.link_remote_sd_card_no_record));
                    }
                }
                break;
            case MSG_GET_PHOTO_LIST_SUCCESS:
                if (getActivity() != null) {
                    ArrayList<LinkTsPictureBean.DataBean.EntriesBean> mWaitAddPhotoList = (ArrayList<LinkTsPictureBean.DataBean.EntriesBean>) msg.obj;
                    synchronized (mTsListPhotoLock) {
                        // getTsPictureList raises mPicturePage before posting, so the first
                        // non-empty page arrives as page 1 and later pages as 2 or more; an empty
                        // first page leaves it at 0 and also takes the replace branch below.
                        if (mPicturePage > 1) {
                            //加载更多数据
                            if (mWaitAddPhotoList.size() > 0) {
                                // Each appended entry moves mEndPictureTime to its S value, so the
                                // next load-more starts after the last item.
                                for (LinkTsPictureBean.DataBean.EntriesBean m : mWaitAddPhotoList) {
                                    mEndPictureTime = m.getS();
                                    mPhotoList.add(m);
                                }
                            }
                        } else {
                            //第一次加载数据
                            mPhotoList.clear();
                            // A first page replaces the list, so a refresh doesn't repeat earlier
                            // entries.
                            mPhotoList.addAll(mWaitAddPhotoList);
                            if (mPhotoList.size() > 0) {
                                mNoVideoDataLayout.setVisibility(View.GONE);
                                // Only the first rows get showPhoto up front; the scroll listener
                                // in onCreateView marks the rest when they come into view. With 20
                                // entries, indexes 0 to 7 (eight rows) are marked; with 5 entries
                                // all five are.
                                if (mPhotoList.size() > 7) {
                                    for (int m = 0; m <= 7; m++) {
                                        mPhotoList.get(m).setShowPhoto(true);
                                    }
                                } else {
                                    for (int m = 0; m < mPhotoList.size(); m++) {
                                        mPhotoList.get(m).setShowPhoto(true);
                                    }
                                }
                                // Cursor for the next page is the S value of the last entry.
                                mEndPictureTime = mPhotoList.get(mPhotoList.size() - 1).getS();
                            } else {
                                // With no snapshots, the message depends on whether the day has
                                // any timeline segments.
                                if (mTsProgressList.size() > 0) {
                                    showNoDataLayout(getString(R.string.link_cloud_not_photo));
                                } else {
                                    showNoDataLayout(getString(R.string.link_remote_sd_card_no_record));
                                }
                            }
                        }
                    }
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.finishRefresh();
                    }
                    if (mRefreshLayout.isLoading()) {
                        mRefreshLayout.finishLoadMore();
                    }
                    if (mTsRecyclerViewAdapter != null) {
                        mTsRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case MSG_GET_TS_LIST_ZERO:
                if (getActivity() != null) {
                    // mBuyType 1: the master device sees the buy-again button, any other user gets
                    // the limit text instead of the buy layout.
                    if (mBuyType == 1) {
                        if (isMasterDevice) {
                            mLLBuyObsLayout.setVisibility(View.VISIBLE);
                            mBtnQuickOpen.setImageResource(R.drawable.obs_buy_again);
                        } else {
                            mLLBuyObsLayout.setVisibility(View.GONE);
                            mTxViewPlayBackError.setVisibility(View.VISIBLE);
                            mTxViewPlayBackError.setText(getString(R.string.obs_limit));
                        }
                    } else {
                        mTxViewPlayBackError.setVisibility(View.VISIBLE);
                        mTxViewPlayBackError.setText(getString(R.string.no_video));
                    }
                }
                break;
            case MSG_GET_TS_PROGRESS_LIST_SUCCESS:
                if (getActivity() != null) {
                    // The loading overlay stays up until MSG_ADD_LIST or the parser's onLoding
                    // reports hide it; recording is only allowed from here on.
                    mPlayLoadingLayout.setVisibility(View.VISIBLE);
                    mTxViewPlayBackError.setVisibility(View.GONE);
                    mLickCloudRecording.setEnabled(true);
                    mLinkPlayBackRecordingLand.setEnabled(true);
                    if (isMasterDevice && mBuyType == 1) {
                        mLLBuyObsLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case MSG_PlAY_TS_END:
                if (getActivity() != null) {
                    // A running recording is stopped before the player stops, so the recorder is
                    // finished before playback ends.
                    if (isRecordIng) {
                        toStopRecord();
                    }
                    finishPlayBack();
                }
                break;
            case MSG_UPDATE_TIME_PROGRESS:
                // Drops the update while the ruler is being dragged so a reported position can't
                // move it away from the user's finger.
                if (getActivity() == null) return;
                if (mLinkZFTimeRuleView.getIsTouching()) return;
                long middleTimeMs = (long) msg.obj;
                // The ruler moves to the reported position.
                mLinkZFTimeRuleView.setCalstuff(middleTimeMs, mTsProgressList, startTimeByMills, endTimeByMills);
                synchronized (mTsListPhotoLock) {
                    if (mPhotoList.size() > 0) {
                        int selectIndex = -1;
                        // Only entries with a non-empty D take part. A match is a position from S
                        // to S plus D; an entry that already matches and is selected ends the scan
                        // with no change. Example: S 5000 and D "3000" match positions 5000 to
                        // 8000. Entries before the match that don't match are deselected.
                        for (int i = 0; i < mPhotoList.size(); i++) {
                            if (!TextUtils.isEmpty(mPhotoList.get(i).getD())) {
                                long photoStartTime = mPhotoList.get(i).getS();
                                if (middleTimeMs >= photoStartTime
                                        && middleTimeMs <= (photoStartTime + Long.parseLong(mPhotoList.get(i).getD()))) {
                                    if (mPhotoList.get(i).isSelect()) {
                                        break;
                                    } else {
                                        selectIndex = i;
                                    }
                                } else {
                                    mPhotoList.get(i).setSelect(false);
                                }
                            }
                        }

                        // The list is only redrawn and scrolled when a new entry became selected,
                        // not on every position report.
                        if (selectIndex >= 0) {
                            mPhotoList.get(selectIndex).setSelect(true);
                            mTsRecyclerViewAdapter.notifyDataSetChanged();
                            mPlayCloudRecyclerView.scrollToPosition(selectIndex);
                        }
                    }
                }
                break;
            case MSG_UPDATE_TIME_VALUE:
                if (getActivity() == null) return;
                // Shows the time label for the ruler drag; MSG_HIDE_SEEK_TIME hides it again.
                if (mTxZFPlayBackTime.getVisibility() == View.GONE) {
                    mTxZFPlayBackTime.setVisibility(View.VISIBLE);
                }

                String time = (String) msg.obj;
                mTxZFPlayBackTime.setText(time);
                break;
            case MSG_ADD_LIST:
                if (getActivity() != null) {
                    mPlayLoadingLayout.setVisibility(View.GONE);
                    mLoadingDialog.toDismiss();
                    // A new playlist replaces whatever was left of the old one.
                    ArrayList<LinkTsBean> mWaitAddList = (ArrayList<LinkTsBean>) msg.obj;
                    mTsList.clear();
                    mTsList.addAll(mWaitAddList);
                    if (mTsList.size() > 0) {
                        String m3u8FileUrl = mTsList.get(0).getmTsUrl();
                        String m3u8FileName = mTsList.get(0).getmTsFileName();
                        long tsStartTime = mTsList.get(0).getmTsStartTime();

                        // A seek stopped the native player, so it is restarted here with the audio
                        // setting chosen before.
                        if (isSeekIng) {
                            LogUtils.e("tanyi", "声音开启 " + isOpenAudio);
                            DevicesManage.getInstance().tsPlaybackStart();
                            DevicesManage.getInstance().tsAudioPlayEnable(isOpenAudio);
                        }
                        isSeekIng = false;
                        if (!isPlayingTS) {
                            mPlayPauseImage.setImageResource(R.drawable.link_ty_playback_pause);
                            mPlayBackPauseLand.setImageResource(R.drawable.link_ty_playback_pause);
                        }
                        // Only the head entry is dealt with here; enableParse fetches or queues
                        // the others as the parser asks for more.
                        File file = new File(cacheVideoPath, m3u8FileName);
                        // isInCacheDir checks that the name from the playlist resolves inside the
                        // cache folder, and a file from an earlier download is reused without
                        // downloading it again.
                        if (isInCacheDir(file) && file.exists()) {
                            // The file goes straight to the parser only when the parser has said
                            // it can take one and nothing is waiting; otherwise it is queued.
                            if (mIsDownTs && mPlayTsList.size() <= 0) {
                                mStart3u8Time = tsStartTime;
                                isPlayingTS = true;
                                LogUtils.e("tanyi", "MSG_ADD_LIST 开始往播放器塞数据  " + tsStartTime);
                                // Any queued entry for the same path is removed first, so the same
                                // file isn't handed to the parser twice.
                                deleteTsPlayTsItem(file.getAbsolutePath());
                                deleteTsListItem(m3u8FileName);
                                DevicesManage.getInstance().parseTsByFile(mUid, 0, file.getAbsolutePath(), tsStartTime);
                            } else {
                                synchronized (mTsPlayListLock) {
                                    Log.e("tanyi", "队列存数据  " + tsStartTime);
                                    LinkTsPlayingBean linkTsPlayingBean = new LinkTsPlayingBean();
                                    linkTsPlayingBean.setStartTime(tsStartTime);
                                    linkTsPlayingBean.setTsPath(file.getAbsolutePath());
                                    mPlayTsList.add(linkTsPlayingBean);
                                }
                                // Removing the head may empty mTsList, and deleteTsListItem then
                                // asks for the next playlist window.
                                deleteTsListItem(m3u8FileName);
                                LogUtils.e("tanyi", "MSG_ADD_LIST  当前播放器不可塞数据 ");
                            }
                        } else {
                            // A missing file is downloaded, and its start becomes the window start
                            // used when mTsList runs empty again.
                            mStart3u8Time = tsStartTime;
                            toDownTsFile(m3u8FileUrl, m3u8FileName, tsStartTime);
                            deleteTsListItem(m3u8FileName);
                        }
                    } else {
                        // An empty playlist only logs; no next window is requested from here.
                        LogUtils.e("tanyi", "3u8 文件列表为空");
                    }
                }
                break;
            case MSG_GET_LIST_ERROR:
                if (getActivity() != null) {
                    String error = (String) msg.obj;
                    mLoadingDialog.toDismiss();
                    mPlayLoadingLayout.setVisibility(View.GONE);
                    showNoDataLayout(getString(R.string.link_remote_sd_card_no_record));
                    // Same choice as MSG_GET_TS_LIST_ZERO, except that for mBuyType 0 the server's
                    // error text is shown.
                    if (mBuyType == 1) {
                        if (isMasterDevice) {
                            mLLBuyObsLayout.setVisibility(View.VISIBLE);
                            mBtnQuickOpen.setImageResource(R.drawable.obs_buy_again);
                        } else {
                            mLLBuyObsLayout.setVisibility(View.GONE);
                            mTxViewPlayBackError.setVisibility(View.VISIBLE);
                            mTxViewPlayBackError.setText(getString(R.string.obs_limit));
                        }
                    } else {
                        mTxViewPlayBackError.setVisibility(View.VISIBLE);
                        mTxViewPlayBackError.setText(error);
                    }
                }
                break;
            case MSG_GET_M3U8_ERROR:
                if (getActivity() != null) {
                    // The playlist request failed; only the overlay and dialog are cleared, and
                    // playback waits for the user to seek again.
                    ToastUtil.showToast(getActivity(), getString(R.string.link_get_m3u8_file_error));
                    mLoadingDialog.toDismiss();
                    mPlayLoadingLayout.setVisibility(View.GONE);
                }
                break;
            case 601:
                // connection timed out
                if (getActivity() != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    ToastUtil.showToast(getActivity(), getString(R.string.connstus_time_out));
                }
                break;
            case 604:
                // cloud service state code of the device
                if (getActivity() != null) {
                    showCloudStateLayout((String) msg.obj);
                }
                break;
            case 631:
                // promotion shown on the cloud playback page
                if (getActivity() != null && msg.obj != null) {
                    try {
                        OBS_ACTIVE_SCREEN activeScreen = (OBS_ACTIVE_SCREEN) msg.obj;
                        if (activeScreen.getData() != null) {
                            OBS_ACTIVE_SCREEN.DataBean.EntriesBean replay = activeScreen.getData().getReplay();
                            if (replay != null && !TextUtils.isEmpty(replay.getPictureUrl()) && !replay.isShow()) {
                                queryActivityImg(getActivity(), replay.getPictureUrl(), replay.getRedirectUrl(),
                                        replay.getHomeName(), replay.getId(), mUid, replay.getJumpType());
                                replay.setShow(true);
                            }
                        }
                    } catch (ClassCastException e) {
                        Log.e("tanyi", "类型转换异常 ClassCastException");
                    }
                }
                break;
            case MSG_HIDE_SEEK_TIME:
                // Sent when the ruler reports that the drag label should go away.
                mTxZFPlayBackTime.setVisibility(View.GONE);
                break;
            case MSG_HIDE_LAND_CONTROL_LAYOUT:
                // Queued by showLandUi and by the landscape tap handler; showPortraitui removes
                // any pending one.
                mPlayBackCloudControlLand.setVisibility(View.GONE);
                mLinkZFTimeRuleView.setVisibility(View.GONE);
                break;
            case MSG_PLAYER_FREE:
                // Argument comes from the parser's onLoding. With the overlay shown, false hides
                // it; with it hidden, true shows it unless playback has already reached the end of
                // the day.
                boolean isFree = (boolean) msg.obj;
                if (mPlayLoadingLayout.getVisibility() == View.VISIBLE) {
                    if (!isFree) {
                        mPlayLoadingLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (isFree && !isPlayingEnd) {
                        mPlayLoadingLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case MSG_GET_DEVICE_ID_SUCCESS:
                // Reply from getDevIdByEuropeMac; an empty ID leads to the not-bought layout.
                String devID = (String) msg.obj;
                if (!TextUtils.isEmpty(devID)) {
                    DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(mUid);
                    // Only a device whose status is 1 gets the peer connection; the returned
                    // handle is stored so onConnectResult can tell its own result from older ones.
                    // Any other status ends in the not-bought layout.
                    if (deviceInfoById.getStatus() == 1) {
                        mDeviceId = devID;
                        EasyCamPeerConnector connector = new EasyCamPeerConnector();
                        mhandle = connector.start(mUid, deviceInfoById.password);
                    } else {
                        showNotBuyObsLayout();
                        mLoadingDialog.toDismiss();
                    }
                } else {
                    showNotBuyObsLayout();
                }
                break;
            case MSG_DOWN_TS_ERROR:
                // The failed entry was already removed from mTsList when its download started, so
                // this moves on to the new head.
                isDowningTs = false;
                if (getActivity() != null) {
                    if (mTsList.size() > 0) {
                        String m3u8FileUrl = mTsList.get(0).getmTsUrl();
                        String m3u8FileName = mTsList.get(0).getmTsFileName();
                        long tsStartTime = mTsList.get(0).getmTsStartTime();
                        // A pending seek now points at the start of the head entry, so the
                        // position filter in updateMoreDataAVInfoDate accepts playback from there.
                        if (mSeekTime > 0) {
                            mSeekTime = tsStartTime;
                        }
                        // If the failure came during a seek, playback is restarted as in
                        // MSG_ADD_LIST so the next file can play.
                        if (isSeekIng) {
                            LogUtils.e("tanyi", "声音开启 " + isOpenAudio);
                            DevicesManage.getInstance().tsPlaybackStart();
                            DevicesManage.getInstance().tsAudioPlayEnable(isOpenAudio);
                        }
                        isSeekIng = false;
                        File file = new File(cacheVideoPath, m3u8FileName);
                        if (isInCacheDir(file) && file.exists()) {
                            if (mIsDownTs && mPlayTsList.size() <= 0) {
                                isPlayingTS = true;
                                mStart3u8Time = tsStartTime;
                                deleteTsListItem(m3u8FileName);
                                LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR 开始往播放器塞数据  " + tsStartTime);
                                DevicesManage.getInstance().parseTsByFile(mUid, 0, file.getAbsolutePath(), tsStartTime);
                            } else {
                                synchronized (mTsPlayListLock) {
                                    Log.e("tanyi", "队列存数据  " + tsStartTime);
                                    LinkTsPlayingBean linkTsPlayingBean = new LinkTsPlayingBean();
                                    linkTsPlayingBean.setStartTime(tsStartTime);
                                    linkTsPlayingBean.setTsPath(file.getAbsolutePath());
                                    mPlayTsList.add(linkTsPlayingBean);
                                }
                                deleteTsListItem(m3u8FileName);
                                LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR  当前播放器不可塞数据 ");
                            }
                        } else {
                            mStart3u8Time = tsStartTime;
                            toDownTsFile(m3u8FileUrl, m3u8FileName, tsStartTime);
                            deleteTsListItem(m3u8FileName);
                        }
                    } else {
                        // With nothing left in the playlist, the next window is requested while it
                        // still starts before the day's last recording. Example: mStart3u8Time
                        // 1000000 and mPlayDayTimeEnd 1500000 give 1300000, so a playlist is
                        // requested from chooseSeekTime(1300000); from 1300000, 1600000 is not
                        // before 1500000, so playback finishes.
                        if (mStart3u8Time + M3U8_PRESCRIPTION < mPlayDayTimeEnd) {
                            mStart3u8Time += M3U8_PRESCRIPTION;
                            long seekTime = chooseSeekTime(mStart3u8Time);
                            getS3Ts(myHandler, seekTime);
                        } else {
                            LogUtils.e("tanyi", "3U8文件下载完成");
                            finishPlayBack();
                        }
                    }
                }
                break;
            case MSG_DOWN_TS_SUCCESS:
                if (getActivity() != null) {
                    // Cleared first so that enableParse can start the next download even when this
                    // result is dropped below.
                    isDowningTs = false;
                    Bundle bundle = (Bundle) msg.obj;
                    String picPath = bundle.getString("path");
                    String s3TsFileName = bundle.getString("fileName");
                    long startTime = bundle.getLong("startTime");
                    LogUtils.e("tanyi", "开始时间：" + s3TsFileName.split("_")[2] + "----地址 " + picPath);

                    // A seek started while this file was downloading, so the file belongs to the
                    // old position and isn't fed or queued.
                    if (isSeekIng) {
                        Log.e("tanyi", "正在 seek 进度条");
                        return;
                    }
                    // Handed to the parser when it is free and nothing is queued ahead of it;
                    // otherwise it waits in mPlayTsList for enableParse.
                    if (mPlayTsList.size() == 0 && mIsDownTs) {
                        LogUtils.e("tanyi", "MSG_DOWN_TS_SUCCESS 开始往播放器塞数据  " + startTime);
                        DevicesManage.getInstance().parseTsByFile(mUid, 0, picPath, startTime);
                    } else {
                        synchronized (mTsPlayListLock) {
                            LogUtils.e("tanyi", "队列存数据  " + startTime);
                            LinkTsPlayingBean linkTsPlayingBean = new LinkTsPlayingBean();
                            linkTsPlayingBean.setStartTime(startTime);
                            linkTsPlayingBean.setTsPath(picPath);
                            mPlayTsList.add(linkTsPlayingBean);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only "2422" and "2423" load the timeline and report the service as present; "2423" also sets
     * mBuyType 1 so empty or failed results show the buy-again or limit message. Any other value,
     * null included, hides the list and shows the not-bought layout.
     */
    private void showCloudStateLayout(String cloudState) {
        if ("2422".equals(cloudState)) {
            mLLBuyObsLayout.setVisibility(View.GONE);
            mRlBottomControlLayout.setVisibility(View.VISIBLE);
            getTsPlayProgress();
            if (mPlayBackCloudListener != null) {
                mPlayBackCloudListener.onCloudState(true);
            }
            mBuyType = 0;
        } else if ("2423".equals(cloudState)) {
            mBuyType = 1;
            mRlBottomControlLayout.setVisibility(View.VISIBLE);
            getTsPlayProgress();
            if (mPlayBackCloudListener != null) {
                mPlayBackCloudListener.onCloudState(true);
            }
        } else {
            mBuyType = 0;
            mLoadingDialog.dismiss();
            mRefreshLayout.setVisibility(View.GONE);
            showNotBuyObsLayout();
        }
    }

    /**
     * Tells the host there is no cloud service, then shows the buy button to the master device or
     * an explanation to any other user, above the no-data area.
     */
    private void showNotBuyObsLayout() {
        if (mPlayBackCloudListener != null) {
            mPlayBackCloudListener.onCloudState(false);
        }
        if (isMasterDevice) {
            mLLBuyObsLayout.setVisibility(View.VISIBLE);
            mBtnQuickOpen.setImageResource(R.drawable.obs_buy_now);
        } else {
            mTxViewPlayBackError.setVisibility(View.VISIBLE);
            mTxViewPlayBackError.setText(getString(R.string.not_open_obs_title));
        }
        mNoVideoDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the native player, shows the end text and play icons, and turns recording off; seeks
     * turn it back on through toOpenRecordingClick while isPlayingEnd is still set.
     */
    private void finishPlayBack() {
        mTxFinish.setVisibility(View.VISIBLE);
        mTxFinish.setText(getString(R.string.tips_play_record_end));
        mPlayPauseImage.setImageResource(R.drawable.link_ty_playback_play);
        mPlayBackPauseLand.setImageResource(R.drawable.link_ty_playback_play);
        StopPlayerTs(mUid, curChanel + "");
        isPlayingTS = true;
        mPlayLoadingLayout.setVisibility(View.GONE);
        mLickCloudRecording.setEnabled(false);
        mLinkPlayBackRecordingLand.setEnabled(false);
    }

    private void showNoDataLayout(String messgae) {
        mNoVideoDataLayout.setVisibility(View.VISIBLE);
        mTxNoVideoOrPhoto.setText(messgae);
    }

    /**
     * Removes the first entry with the given file name. When that empties the list, the next
     * playlist window is requested while it still starts before mPlayDayTimeEnd, in the same way
     * as MSG_DOWN_TS_ERROR.
     */
    private synchronized void deleteTsListItem(String mpass) {
        Iterator<LinkTsBean> iterator = mTsList.iterator();
        while (iterator.hasNext()) {
            LinkTsBean file = iterator.next();
            if (file.getmTsFileName().equals(mpass)) {
                iterator.remove();
                break;
            }
        }
        if (mTsList.size() == 0) {
            Log.e("tanyi", "开始下载新的M3u8 文件");
            if (mStart3u8Time + M3U8_PRESCRIPTION < mPlayDayTimeEnd) {
                mStart3u8Time += M3U8_PRESCRIPTION;
                long seekTime = chooseSeekTime(mStart3u8Time);
                getS3Ts(myHandler, seekTime);
            } else {
                Log.e("tanyi", "下载M3U8文件结束");
            }
        }

    }

    /**
     * Moves a time into recorded footage. A time inside any segment's S to E range is returned as
     * is; one before the first segment gives that segment's S; one in a gap gives the first S
     * after it, in list order; one after every segment is returned unchanged. Example with
     * segments 100 to 200 and 300 to 400: 50 gives 100, 150 gives 150, 250 gives 300, 500 gives
     * 500.
     */
    private long chooseSeekTime(long times) {
        int i = 0;
        long startTime = 0;
        if (mTsProgressList.size() > 0) {
            Log.e("tanyi", "当前拖动时间 " + times + "----------时间轴第一个开始时间 " + mTsProgressList.get(0).getS());
            if (times < mTsProgressList.get(0).getS()) {
                return mTsProgressList.get(0).getS();
            } else {
                for (LinkTsProgressBean tsProgressBean : mTsProgressList) {
                    if (startTime == 0 && tsProgressBean.getS() > times) {
                        startTime = tsProgressBean.getS();
                    }
                    if (tsProgressBean.getS() <= times && tsProgressBean.getE() >= times) {
                        i = 1;
                    }
                }
                if (i == 0) {
                    if (startTime > 0) {
                        Log.e("tanyi", "播放最近的时间点录像 ：" + startTime);
                        return startTime;
                    }
                }
            }
        }
        return times;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("tanyi", "LinkPlayBackCloudFragment onCreate");
        // The three lists are created here, before onCreateView gives mPhotoList to the adapter.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mUid = args.getString(ARG_UID);
            mDeviceId = args.getString(ARG_DEVICE_ID);
            mMac = args.getString(ARG_DEVICE_MAC);
            mDeviceName = args.getString(ARG_DEVICE_NAME);
            mCloudType = args.getString(ARG_DEVICE_COULD_TYPE);
            String mPlayTime = args.getString(ARG_DEVICE_PLAY_TIME);
            mPlayTsList = new ArrayList<>();
            mTsList = new ArrayList<>();
            mPhotoList = new ArrayList<>();
            // An empty play time leaves mPlayingTime null, so onCreateView starts from today
            // instead of a pushed time.
            if (!TextUtils.isEmpty(mPlayTime)) {
                mPlayingTime = mPlayTime;
            }
            isMasterDevice = args.getBoolean(ARG_DEVICE_ISMASTER_TYPE);
            mCloudState = args.getString(AGR_DEVICE_CLOUD_STATE);
            LogUtils.e("tanyi", "当前uid： " + mUid + "----------" + mDeviceId + "-------" + mMac + "----" + mDeviceName + "-----" + mCloudType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d("tanyi", "LinkPlayBackCloudFragment onCreateView");
        // Every view is looked up before any listener or layout call below uses it.
        View view = inflater.inflate(R.layout.fragment_link_play_back_cloud_layout, container, false);
        mPlayBackCloudMonitor = (Monitor) view.findViewById(R.id.activity_link_play_back_cloud_Monitor);
        mPlayCloudRecyclerView = view.findViewById(R.id.link_play_back_cloud_recyclerView);
        mIvAudioOpenClose = view.findViewById(R.id.iv_link_volume_open_close);
        mLinkZFTimeRuleView = view.findViewById(R.id.remote_ruleview_link);
        mPlayDateImage = view.findViewById(R.id.iv_link_date_play_cloud);
        mTxZFPlayBackTime = view.findViewById(R.id.tv_link_play_back_time);
        mPlayLoadingLayout = view.findViewById(R.id.playback_cloud_loading_layout);
        mPlayPauseImage = view.findViewById(R.id.iv_link_playPause_cloud_view);
        mIVShareImage = view.findViewById(R.id.iv_link_share_video);
        mRefreshLayout = view.findViewById(R.id.link_play_back_cloud_SmartRefreshLayout);

        mNoVideoDataLayout = view.findViewById(R.id.ll_link_no_cloud_video_layout);
        mIvScreen = view.findViewById(R.id.iv_link_full_cloud_screen);
        mBottomLayout = view.findViewById(R.id.ll_link_play_back_bottom_layout);
        mPlayerLayout = view.findViewById(R.id.link_play_back_frameLayout);
        mRlBottomControlLayout = view.findViewById(R.id.rl_bottom_control_layout);
        mLLBuyObsLayout = view.findViewById(R.id.linear_link_buy_obs);
        mBtnQuickOpen = view.findViewById(R.id.image_obs_quick_open);
        mLandPlayBack = view.findViewById(R.id.iv_play_back_cloud_land);
        mTxNoVideoOrPhoto = view.findViewById(R.id.tx_no_video);
        mTxFinish = view.findViewById(R.id.tx_playback_finish);
        mCloudTakePhoto = view.findViewById(R.id.iv_link_cloud_take_photo);
        mPlayBackTimeLayout = view.findViewById(R.id.ll_play_back_time_layout);
        mLickCloudRecording = view.findViewById(R.id.iv_link_cloud_Recording);
        // Recording stays off until MSG_GET_TS_PROGRESS_LIST_SUCCESS shows there is footage.
        mLickCloudRecording.setEnabled(false);
        mLinkPlayBackRecordTimeLayout = view.findViewById(R.id.ll_link_play_back_record_layout);
        mTxPlayBackRecordTime = view.findViewById(R.id.tx_play_back_record_time);
        mPlayBackCloudControlLand = view.findViewById(R.id.link_play_back_cloud_right_layout);
        mPlayBackPauseLand = view.findViewById(R.id.iv_link_play_back_pause_land);
        mVolumeOpenCloseLand = view.findViewById(R.id.iv_link_volume_open_close_land);
        mLinkTakePhotoLand = view.findViewById(R.id.iv_link_take_photo_land);
        mLinkPlayBackRecordingLand = view.findViewById(R.id.iv_link_play_back_recording_land);
        mLinkPlayBackRecordingLand.setEnabled(false);
        mTxViewPlayBackError = view.findViewById(R.id.tx_playback_error_value);

        // Must be set before any download or isInCacheDir check, since both use this folder.
        cacheVideoPath = getActivity().getCacheDir().getAbsolutePath() + "/LinkCloud";
        File file = new File(cacheVideoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The Monitor gets its did and channel before it is registered as a listener for them.
        setMonitor(mUid, curChanel, mPlayBackCloudMonitor);
        regMonitor(mUid, curChanel, mPlayBackCloudMonitor);
        // Starts TS playback in DevicesManage and installs the parse listener that drives
        // downloads and end-of-day detection.
        openStream(mUid, curChanel + "", "5", "");
        mTsRecyclerViewAdapter = new RecyclerViewVthreeRemoteCloudAdapter(getActivity(), mPhotoList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mPlayCloudRecyclerView.setLayoutManager(manager);
        mPlayCloudRecyclerView.setAdapter(mTsRecyclerViewAdapter);
        startAnimation();
        // When scrolling stops, each visible row not yet marked gets showPhoto and is redrawn on
        // its own, so images load only for rows that have been seen.
        mPlayCloudRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int begin = layoutManager.findFirstVisibleItemPosition();
                    int end = layoutManager.findLastVisibleItemPosition();
                    if (begin >= 0 && begin <= end) {
                        for (int i = begin; i <= end; i++) {
                            if (!mPhotoList.get(i).isShowPhoto()) {
                                mPhotoList.get(i).setShowPhoto(true);
                                mTsRecyclerViewAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        });
        mLoadingDialog = new LinkLoadingDialog.Builder(getActivity())
                .setCancelable(false).create();
        // Created before any request is sent, because TsJsonToBean and handleMsg read it from the
        // first reply on.
        mTsProgressList = new ArrayList<>();
        mLoadingDialog.toShow();
        setListener();
        // isOpenAudio starts false, so this first toggle turns audio on and marks both audio
        // buttons selected.
        playAudio();
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String username = session.getString("username", "");
        userId = session.getLong(username + "_userId", -1);
        mLinkZFTimeRuleView.setOnTimeSeeklistener(mPlayBackListener);
        // The ruler starts at the current time with no segments until the timeline arrives.
        mLinkZFTimeRuleView.setCalstuff(System.currentTimeMillis(), null, 0L, 0L);
        // A pushed play time sets the day bounds and mPlayIngTime; otherwise the bounds cover
        // today and playback starts ten segments before the end.
        if (!TextUtils.isEmpty(mPlayingTime)) {
            Log.e("tanyi", "消息跳转过来播放 " + mPlayingTime);
            parsePlaybackTimeByPush(mPlayingTime);
        } else {
            initCurrentTime();
        }
        // With a device ID, the cloud state comes from the arguments or a query, and the promotion
        // query answers with message 631. Without one, registration runs first and
        // MyEcSetDevIdCommand sends both queries once the camera has the ID.
        if (!TextUtils.isEmpty(mDeviceId)) {
            if (TextUtils.isEmpty(mCloudState)) {
                ObsServerApi.queryEquDevice(getActivity(), mDeviceId, myHandler);
            } else {
                showCloudStateLayout(mCloudState);
            }
            ObsServerApi.queryEuropeCloudBackActivity(getActivity(), myHandler, mDeviceId, mUid,
                    TextUtils.isEmpty(mCloudType) ? "2000" : mCloudType);
        } else {
            getDevIdByEuropeMac(getActivity(), mUid, mMac, myHandler);
        }
        // The first layout is portrait; onConfigurationChanged switches it later.
        showPortraitui();
        return view;
    }

    /**
     * Rows of the list come in with the item_anim animation in list order, each starting 0.2 of
     * the animation's length after the one before.
     */
    protected void startAnimation() {
        LayoutAnimationController controller =
                new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.item_anim));
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.2f);
        mPlayCloudRecyclerView.setLayoutAnimation(controller);
    }

    /**
     * Sets the calendar to today and the day bounds to its 00:00:00 and 23:59:59, with the date as
     * four-digit year and two-digit month and day, as time2Mills expects.
     */
    private void initCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        String year = String.format(Locale.ENGLISH, "%04d", currentYear);
        String month = String.format(Locale.ENGLISH, "%02d", currentMonth);
        String day = String.format(Locale.ENGLISH, "%02d", currentDay);
        astrictMinTime = ObsTimeParser.time2Mills(year + month + day + " 000000");
        astrictMaxTime = ObsTimeParser.time2Mills(year + month + day + " 235959");
    }

    private void setListener() {
        mPlayBackCloudMonitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch for the Monitor as well; the detector only
                // watches for taps.
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });

        mTsRecyclerViewAdapter.setOnClickItemListener(new RecyclerViewVthreeRemoteCloudAdapter.OnClickItemListener() {
            @Override
            public void Click(int position) {
                // Seeking is blocked while recording so a recording can't span two positions.
                if (isRecordIng) {
                    ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
                } else {
                    // Seeks to the snapshot's S value without chooseSeekTime, using the same reset
                    // as a ruler drag plus the loading dialog: stop the player, clear both lists,
                    // mark the seek, and let the new playlist restart playback.
                    if (position >= 0) {
                        if (mPhotoList.size() > 0) {
                            StopPlayerTs(mUid, curChanel + "");
                            if (isPlayingTS) {
                                isPlayingTS = false;
                                mPlayPauseImage.setImageResource(R.drawable.link_ty_playback_pause);
                                mPlayBackPauseLand.setImageResource(R.drawable.link_ty_playback_pause);
                            }
                            mTxFinish.setVisibility(View.GONE);
                            // Must run before isPlayingEnd is cleared below, since it only turns
                            // recording back on when playback had ended.
                            toOpenRecordingClick();
                            isPlayingEnd = false;
                            isSeekIng = true;
                            mStart3u8Time = mPhotoList.get(position).getS();
                            mSeekTime = mStart3u8Time;
                            mTsList.clear();
                            mPlayTsList.clear();
                            mIsDownTs = true;
                            mPlayLoadingLayout.setVisibility(View.VISIBLE);
                            mLoadingDialog.toShow();
                            getS3Ts(myHandler, mStart3u8Time);
                        }
                    }
                }
            }
        });

        mIvAudioOpenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
        mVolumeOpenCloseLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
        mPlayDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecordIng) {
                    ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
                } else {
                    // With no day chosen yet, today's values are used, without zero padding.
                    if (TextUtils.isEmpty(myYear) && TextUtils.isEmpty(myMonth) && TextUtils.isEmpty(myDay)) {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        myYear = String.valueOf(year);//年
                        int month = calendar.get(Calendar.MONTH) + 1;
                        myMonth = String.valueOf(month);//月
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        myDay = String.valueOf(day);//日
                    }
                    // The pop-up creates calendarView and currentTimeText, which the date reply
                    // and repeatLoadData both use, so it is shown first.
                    showLinkPopCalendar();
                    // Asks for the recorded days of this month; MSG_GET_PLAY_BACK_DATE_SUCCESS
                    // marks them on the calendar.
                    getPlayDate(myYear + "-" + myMonth + "-" + myDay);
                    repeatLoadData();
                }
            }
        });
        mPlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecordIng) {
                    ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
                } else {
                    toPlayPause();
                }
            }
        });
        mPlayBackPauseLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecordIng) {
                    ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
                } else {
                    toPlayPause();
                }
            }
        });
        mLickCloudRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDoRecordIng();
            }
        });
        mLinkPlayBackRecordingLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDoRecordIng();
            }
        });
        mCloudTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        mLinkTakePhotoLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh starts the snapshot list from the first page again and, through
                // isRefreshPicture, reloads the timeline without restarting playback.
                mPicturePage = 0;
                mEndPictureTime = 0;
                isRefreshPicture = true;
                getTsPlayProgress();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the page after the last snapshot shown.
                getTsPictureList(PICTURE_LIMT, mEndPictureTime);
            }
        });
        mIvScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the requested orientation changes here; the layout switches in
                // onConfigurationChanged.
                if (dispMode == 0) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });
        mBtnQuickOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase page with the device and mBuyType, so it can tell a first
                // purchase from a repeat one.
                Intent mIntent = new Intent(getActivity(), LinkObsOfflineWebViewActivity.class);
                mIntent.putExtra("did", mUid);
                mIntent.putExtra("OBS_TYPE", mBuyType);
                startActivityForResult(mIntent, 999);
            }
        });
        mLandPlayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only does something in landscape, where it goes back to portrait.
                if (dispMode == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });
    }

    /**
     * Turns the record buttons back on only after finishPlayBack turned them off, so callers have
     * to run it before they clear isPlayingEnd.
     */
    private void toOpenRecordingClick() {
        if (isPlayingEnd) {
            mLickCloudRecording.setEnabled(true);
            mLinkPlayBackRecordingLand.setEnabled(true);
        }
    }

    /**
     * Toggles recording. Starting shows the timer, begins native recording of the playing stream
     * into a new file and tells the ruler a recording is running; a second press stops it through
     * toStopRecord.
     */
    protected void toDoRecordIng() {
        if (!isRecordIng) {
            Log.e("tanyi", "开始录像 ");
            isRecordIng = true;
            mLinkPlayBackRecordTimeLayout.setVisibility(View.VISIBLE);
            RecordingTimer.schedule(mTxPlayBackRecordTime);
            tsStartRecord(mUid, curChanel, mDeviceName, true);
            mLinkZFTimeRuleView.isRecording = true;
        } else {
            toStopRecord();
        }
    }

    /**
     * Does nothing until the Monitor holds frame data. After storage permission is granted, the
     * YUV frame is converted to a bitmap with the Monitor's size and saved through screenShots.
     */
    protected void takePhoto() {
        if (mPlayBackCloudMonitor != null) {
            if (mPlayBackCloudMonitor.m_yuvDatas != null) {
                PermissionUtils.checkStoragePermission(getActivity(), new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isPermitted) {
                        if (isPermitted) {
                            screenShots(getActivity(), mUid, 0, Monitor.convertBitmap(mPlayBackCloudMonitor.m_yuvDatas,
                                    mPlayBackCloudMonitor.m_width, mPlayBackCloudMonitor.m_height), mDeviceName);
                        }
                    }
                });
            }
        }
    }

    /**
     * Flips isPlayingTS and the icons together, then passes the new value as the pause argument,
     * so true pauses and shows the play icon.
     */
    protected void toPlayPause() {
        if (isPlayingTS) {
            isPlayingTS = false;
            mPlayPauseImage.setImageResource(R.drawable.link_ty_playback_pause);
            mPlayBackPauseLand.setImageResource(R.drawable.link_ty_playback_pause);
        } else {
            isPlayingTS = true;
            mPlayPauseImage.setImageResource(R.drawable.link_ty_playback_play);
            mPlayBackPauseLand.setImageResource(R.drawable.link_ty_playback_play);
        }
        PausePlayerTs(isPlayingTS);
    }

    /**
     * Stops native recording and the timer, hides the timer row and clears the ruler's recording
     * flag; tsStartRecord's callback saves the file when conversion succeeds.
     */
    protected void toStopRecord() {
        Log.e("tanyi", "停止录像 ");
        isRecordIng = false;
        DevicesManage.getInstance().tsStopRecord();
        RecordingTimer.stop();
        mLinkPlayBackRecordTimeLayout.setVisibility(View.GONE);
        mLinkZFTimeRuleView.isRecording = false;
    }

    /**
     * The listener interface needs these; only updateMoreDataAVInfoDate does work in this class.
     */
    @Override
    public void updateAVInfo(String account, int channelIndex, int ret, int arg3, String arg4) {

    }

    @Override
    public void updateMoreDataAVInfo(String account, int channelIndex,
                                     byte[] avData, int iPTSecond, int iFrameIndex, int iIsIFrame,
                                     int recordType, int iVideoWidth, int iVideoHeight) {
    }

    @Override
    public void updateMoreVFrame(String did, int channelIndex, Bitmap frame) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channelIndex, byte[] yuvFrame, int videoWidth, int videoHeight, int iFrameIndex, String frameTime) {

    }

    @Override
    public void onClick(View v) {

    }

    private void screenShots(Context context, final String did, final int channelIndex,
                             Bitmap bitmap, String fileNames) {
        // Nothing is saved without mounted external storage.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, getString(R.string.tips_no_sdcard));
            return;
        }

        // A copy of the frame shrinks to 20% toward its bottom-right corner over 500 ms as a
        // visible sign of the capture, and is removed after 2000 ms.
        ImageView iv = new ImageView(getActivity());
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Same 48 dp bottom margin as the portrait monitor, so the copy lines up with the video.
        para.setMargins(0, 0, 0, ScreenUtils.dip2px(getActivity(), 48f));
        iv.setLayoutParams(para);
        iv.setImageBitmap(bitmap);

        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f,
                1.0f, 0.2f
                , Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);
        iv.setAnimation(animationSet);
        mPlayerLayout.addView(iv);
        iv.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPlayerLayout.removeView(iv);
            }
        }, 2000);

        // The toast tells the user whether MediaManager could save the file.
        boolean result = MediaManager.saveScreenShot(context, did,
                channelIndex, bitmap, fileNames);
        if (result) {
            ToastUtil.showToast(context, getString(R.string.link_snapshot_oK));

        } else {
            ToastUtil.showToast(context, getString(R.string.tips_snapshot_failed));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume. A fling of more than 200 px to the left shows the next month and
        // one to the right the previous month; returning true consumes it.
        mCalendarViewGestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    // velocityX：表示x轴方向的速度
                    // velocityY：表示y轴方向的速度
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        //返回值，true表示消费事件，false表示执行后续操作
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

    /**
     * With no day chosen, the calendar is reset to the current month and its marks cleared when it
     * shows marks or a different month, and currentDay is set to 0 so nothing is selected.
     * Otherwise the chosen date is selected again, passing the month minus one to
     * setCurrentMonthItem.
     */
    private void repeatLoadData() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (TextUtils.isEmpty(myYear) && TextUtils.isEmpty(myMonth) && TextUtils.isEmpty(myDay)) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            if (calendarView.mRecordTimeInfo.nDayBits.size() > 0
                    || calendarView.getCurrentYear() != year
                    || calendarView.getCurrentMonth() != month
                    || currentMonth != month || currentYear != year) {
                currentMonth = month;
                currentYear = year;
                currentDay = 0;
                calendarView.mRecordTimeInfo.nDayBits.clear();
                calendarView.updateCalendar();
            }
            currentDay = 0;
        } else {
            currentMonth = Integer.parseInt(myMonth);
            currentYear = Integer.parseInt(myYear);
            currentDay = Integer.parseInt(myDay);
            calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, currentDay);
        }
        initCurrentTitle();
    }

    /**
     * Zero-pads the month in the pop-up title, so month 7 gives year then "-07".
     */
    private void initCurrentTitle() {
        String time = "";
        if (currentMonth < 10) {
            time = currentYear + "-0" + currentMonth;
        } else {
            time = currentYear + "-" + currentMonth;
        }
        currentTimeText.setText(time);
    }

    /**
     * Dims the activity window to alpha 0.6 while the pop-up is open; poponDismissListener
     * restores it. Touches on the pop-up also go to the fling detector, so onResume must have
     * built it first.
     */
    private void showLinkPopCalendar() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_link_date_remote_playback, null);
        isFirst = true;
        initCalendarView(view);

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
        window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.LinKPopWindow_anim_style);
        // The returned height is used as a negative y offset when showing at the bottom of the
        // ruler.
        int height = BasePopupWindow.prepareBottomPopupForAndroid16(getActivity(), window, view, mLinkZFTimeRuleView);
        window.showAtLocation(mLinkZFTimeRuleView, Gravity.BOTTOM, 0, -height);
        window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mCalendarViewGestureDetector.onTouchEvent(event);
            }
        });
        window.setOnDismissListener(new poponDismissListener());
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        //在dismiss中恢复透明度
        public void onDismiss() {
            // Restores full opacity and drops the pop-up reference so the next open builds a new
            // one.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            window = null;
        }
    }

    private void initCalendarView(View view) {
        // Views are looked up in the pop-up's layout, which is new each time.
        currentTimeText = view.findViewById(R.id.tv_current_time);
        calendarView = view.findViewById(R.id.calendarview);
        setCalendarUpListeners(view);
        // A time already picked is reused; otherwise the wheels start ten minutes before now,
        // keeping the previous seconds value. Example: 14:05 gives 13:55 and 00:25 gives 00:15,
        // while 00:05 stays 00:05 because the hour can't go below 0.
        if (!TextUtils.isEmpty(selectTime) && selectTime.split(":").length == 3) {
            String[] timeList = selectTime.split(":");
            hour = Integer.parseInt(timeList[0]);
            minute = Integer.parseInt(timeList[1]);
            seconds = Integer.parseInt(timeList[2]);
        } else {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            if (hour == 0) {
                if (minute >= 10) {
                    minute = minute - 10;
                }
            } else {
                if (minute < 10) {
                    hour = hour - 1;
                    minute = 50 + minute;
                } else {
                    minute = minute - 10;
                }
            }
            selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
        }
        initTimePickerData(view);
    }

    /**
     * Three cyclic wheels for 0 to 23 hours and 0 to 59 minutes and seconds; each change rebuilds
     * selectTime from all three fields.
     */
    private void initTimePickerData(View view) {
        //小时
        WheelView wv_hour = (WheelView) view.findViewById(R.id.hour);
        wv_hour.setAdapter(new WheelAdapter(0, 23, getString(R.string.Hour_)));
        wv_hour.setCyclic(true);
        wv_hour.setVisibleItems(3);
        wv_hour.setCurrentItem(hour);
        wv_hour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
            }
        });
        //分钟
        WheelView wv_mins = (WheelView) view.findViewById(R.id.minute);
        wv_mins.setAdapter(new WheelAdapter(0, 59, getString(R.string.dev_timing_minute)));
        wv_mins.setVisibleItems(3);
        wv_mins.setCyclic(true);
        wv_mins.setCurrentItem(minute);
        wv_mins.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        //秒
        WheelView wv_seconds = (WheelView) view.findViewById(R.id.seconds);
        wv_seconds.setAdapter(new WheelAdapter(0, 59, getString(R.string.dev_timing_sec)));
        wv_seconds.setVisibleItems(3);
        wv_seconds.setCyclic(true);
        wv_seconds.setCurrentItem(seconds);
        wv_seconds.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                seconds = newValue;
                selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        wv_hour.TEXT_SIZE = 36;
        wv_mins.TEXT_SIZE = 36;
        wv_seconds.TEXT_SIZE = 36;
    }

    private void setCalendarUpListeners(View view) {

        view.findViewById(R.id.iv_previous_month).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendarView.setPrevViewMonthItem();
            }

        });
        view.findViewById(R.id.iv_next_month).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendarView.setNextViewMonthItem();
            }

        });
        view.findViewById(R.id.bt_next_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays only a day marked as recorded on the calendar; any other day only gets a
                // toast.
                if (calendarView.mRecordTimeInfo.nDayBits.size() > 0 && calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)) {
                    mLoadingDialog.toShow();
                    // The same reset as any seek, but the snapshot list, its page counter and the
                    // parser flag are cleared too because a new day starts.
                    StopPlayerTs(mUid, curChanel + "");
                    isSeekIng = true;
                    if (isPlayingTS) {
                        isPlayingTS = false;
                        mPlayPauseImage.setImageResource(R.drawable.link_ty_playback_pause);
                        mPlayBackPauseLand.setImageResource(R.drawable.link_ty_playback_pause);
                    }
                    mTxFinish.setVisibility(View.GONE);
                    toOpenRecordingClick();
                    isPlayingEnd = false;
                    mTsList.clear();
                    mPlayTsList.clear();
                    mPhotoList.clear();
                    mTsRecyclerViewAdapter.notifyDataSetChanged();
                    mPicturePage = 0;
                    mIsDownTs = true;
                    myYear = String.format(Locale.ENGLISH, "%04d", currentYear);
                    myMonth = String.format(Locale.ENGLISH, "%02d", currentMonth);
                    myDay = String.format(Locale.ENGLISH, "%02d", currentDay);
                    Log.e("tanyi", "currentYear :" + currentYear + "----currentMonth :" + currentMonth + "---currentDay " + currentDay);
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Pull-to-refresh is only on when the chosen day is today.
                    if (currentYear == year && currentMonth == month && day == currentDay) {
                        mRefreshLayout.setEnableRefresh(true);
                    } else {
                        mRefreshLayout.setEnableRefresh(false);
                    }
                    // Turns load-more back on after an earlier no-more-data state.
                    mRefreshLayout.resetNoMoreData();
                    String[] timeList = selectTime.split(":");
                    myHour = timeList[0];
                    myMinute = timeList[1];
                    mySecond = timeList[2];
                    //时间戳
                    astrictMinTime = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + "000000");
                    // Bounds of the chosen day and the wheel time as milliseconds; with the wheels
                    // at 13:55:00 the string ends in " 135500". TsJsonToBean uses mPlayIngTime
                    // once the timeline arrives.
                    astrictMaxTime = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + "235959");
                    mPlayIngTime = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + myHour + myMinute + mySecond);

                    Log.e("tanyi", "startTime " + astrictMinTime + "--------endTime: " + astrictMaxTime + "--------playTime: " + mPlayIngTime);
                    // The snapshot cursor starts at 0 so getTsPlayProgress loads the first page
                    // after the timeline.
                    mEndPictureTime = 0;
                    getTsPlayProgress();
                    if (window != null) {
                        window.dismiss();
                        window = null;
                    }
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.no_video_data));
                }
            }
        });

        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
            }
        });

        /* 返回本月 */
        view.findViewById(R.id.tv_today).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendarView.setTodayViewItem();
            }
        });

        // Month changes and day taps in the calendar go to the callbacks below.
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    /**
     * Month change resets the day to 1, updates the title and asks for that month's recorded days,
     * with no zero padding; the dialog stays up until the reply or a failure dismisses it. A day
     * tap only counts when the calendar reports a recording for it.
     */
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        @Override
        public void updateCalendar(int nYear, int nMonth) {
            Log.e("tanyi", "切换年 " + nYear + "------切换月 " + nMonth);
            currentYear = nYear;
            currentMonth = nMonth;
            currentDay = 1;
            calendarView.updateCalendar();
            if (currentMonth < 10) {
                currentTimeText.setText(currentYear + "-0" + currentMonth);
            } else {
                currentTimeText.setText(currentYear + "-" + currentMonth);
            }
            mLoadingDialog.toShow();
            getPlayDate(currentYear + "-" + currentMonth + "-" + currentDay);
        }

        @Override
        public boolean selectDay(int nYear, int nMonth, int nDay, boolean hasRecord) {
            if (hasRecord) {
                currentDay = nDay;
                return true;
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.no_data_record));
                return false;
            }
        }
    };


    /**
     * Toggles both audio buttons and the flag, then applies the setting to the TS player; seeks
     * apply the same flag again when playback restarts.
     */
    private void playAudio() {
        if (isOpenAudio) {
            mIvAudioOpenClose.setSelected(false);
            mVolumeOpenCloseLand.setSelected(false);
            isOpenAudio = false;
        } else {
            mIvAudioOpenClose.setSelected(true);
            mVolumeOpenCloseLand.setSelected(true);
            isOpenAudio = true;
        }
        DevicesManage.getInstance().tsAudioPlayEnable(isOpenAudio);
    }

    /**
     * The Monitor carries the did and channel it was registered for.
     */
    private void setMonitor(String uid, int channel, Monitor monitor) {
        monitor.setDID(uid);
        Log.e("dev_", channel + "");
        monitor.setMchannel(channel);
    }

    /**
     * The Monitor is registered for the playing channel and this fragment under channel 10000,
     * which is where updateMoreDataAVInfoDate gets its positions.
     */
    private void regMonitor(String uid, int channel, Monitor monitor) {
        DevicesManage.getInstance().tsRegAVListener(uid, channel, monitor);
        DevicesManage.getInstance().tsRegAVListener(uid, 10000, this);
    }

    /**
     * Starts TS playback and installs the callbacks that keep files moving. enableParse hands the
     * next queued file to the parser and then fetches or queues one more playlist entry; onLoding
     * drives the loading overlay; the timestamp callback detects the end of the day.
     */
    private void openStream(final String uid, String streamInfo, String streamType, String pack) {
        DevicesManage.getInstance().tsPlaybackStart();
        DevicesManage.getInstance().setTsParseListener(new OnTsParseListener() {
            @Override
            public void enableParse(boolean enable) {
                // Records whether the parser can take a file now; during a seek nothing is fed,
                // since both lists are being rebuilt.
                Log.e("ts_", "enableParse:" + enable);
                mIsDownTs = enable;
                if (isSeekIng) {
                    return;
                }
                if (mIsDownTs && mPlayTsList.size() > 0) {
                    long tsStartTime = mPlayTsList.get(0).getStartTime();
                    String tsPath = mPlayTsList.get(0).getTsPath();
                    deleteTsPlayTsItem(tsPath);
                    Log.e("tanyi", "openStream 开始往播放器塞数据  " + tsStartTime);
                    DevicesManage.getInstance().parseTsByFile(mUid, 0, tsPath, tsStartTime);
                }
                // Only one download at a time, and none while CACHE_TS_NUMBER files are already
                // waiting.
                if (isDowningTs || mPlayTsList.size() >= CACHE_TS_NUMBER) {
                    Log.e("tanyi", "禁止下载");
                    return;
                }
                if (mTsList.size() > 0) {
                    String m3u8FileUrl = mTsList.get(0).getmTsUrl();
                    String m3u8FileName = mTsList.get(0).getmTsFileName();
                    long tsStartTime = mTsList.get(0).getmTsStartTime();

                    // An entry whose file is already cached is queued without downloading; either
                    // way it leaves mTsList, which may trigger the next playlist request.
                    File file = new File(cacheVideoPath, m3u8FileName);
                    if (isInCacheDir(file) && file.exists()) {
                        Log.e("tanyi", "文件存在：" + m3u8FileName);
                        synchronized (mTsPlayListLock) {
                            Log.e("tanyi", "队列存数据  " + tsStartTime);
                            LinkTsPlayingBean linkTsPlayingBean = new LinkTsPlayingBean();
                            linkTsPlayingBean.setTsPath(file.getAbsolutePath());
                            linkTsPlayingBean.setStartTime(tsStartTime);
                            mPlayTsList.add(linkTsPlayingBean);
                        }
                    } else {
                        toDownTsFile(m3u8FileUrl, m3u8FileName, tsStartTime);
                    }
                    deleteTsListItem(m3u8FileName);
                }
            }

            @Override
            public void onLoding(boolean isModState) {
                // Sent through the handler because the overlay is a view.
                Message msg = myHandler.obtainMessage();
                msg.obj = isModState;
                msg.what = MSG_PLAYER_FREE;
                myHandler.sendMessage(msg);
            }

            @Override
            public void updateMoreDataAVInfoDate(long timeStamp) {
                // Within 1000 ms of the day's last recording counts as the end; isPlayingEnd keeps
                // the end message from being sent again.
                if (mPlayDayTimeEnd - timeStamp < 1000) {
                    if (!isPlayingEnd) {
                        isPlayingEnd = true;
                        myHandler.sendEmptyMessage(MSG_PlAY_TS_END);
                    }
                }
            }
        });
    }

    /**
     * Reads the signature headers from mTsList's head, so callers start the download before
     * removing that entry with deleteTsListItem. An entry missing the content hash or
     * Authorization is fetched with a plain GET.
     */
    protected void toDownTsFile(String m3u8FileUrl, String m3u8FileName, long tsStartTime) {
        if (TextUtils.isEmpty(mTsList.get(0).getxAmzContentSha256())
                || TextUtils.isEmpty(mTsList.get(0).getAuthorization())) {
            downS3TsFile(m3u8FileUrl, m3u8FileName, tsStartTime, null);
        } else {
            Map<String, String> heards = new HashMap<>();
            heards.put("x-amz-content-sha256", mTsList.get(0).getxAmzContentSha256());
            heards.put("Authorization", mTsList.get(0).getAuthorization());
            heards.put("x-amz-date", mTsList.get(0).getxAmzDate());
            heards.put("x-amz-expires", mTsList.get(0).getxAmzExpires());
            heards.put("Host", mTsList.get(0).getHost());
            downS3TsFile(m3u8FileUrl, m3u8FileName, tsStartTime, SetHeaders(heards));
        }
    }

    /**
     * Removes the first queued entry with this path, under the same lock as the queue's other
     * writes.
     */
    private void deleteTsPlayTsItem(String tsPath) {
        synchronized (mTsPlayListLock) {
            Iterator<LinkTsPlayingBean> bks = mPlayTsList.iterator();
            while (bks.hasNext()) {
                LinkTsPlayingBean file = bks.next();
                if (file.getTsPath().equals(tsPath)) {
                    bks.remove();
                    break;
                }
            }
        }
    }

    /**
     * Asks MediaManager for the output path and starts native recording. On success the file is
     * copied into the shared videos folder given here and the original is deleted; a failure is
     * only logged.
     */
    public void tsStartRecord(String mUid, int curChanel, String name, boolean openAudio) {
        String pathFile = MediaManager.recordPrepareProtocol(getActivity(), mUid,
                0, name
        );
        Log.e("tanyi", "录像名称 " + pathFile);
        DevicesManage.getInstance().tsStartRecord(pathFile, new OnMp4ConvertOver() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onFail() {
                Log.e("tanyi", "开始录像失败  ");
            }

            @Override
            public void onSuccess(String recordPath) {
                Log.e("tanyi", "录像成功  " + recordPath);
                //移动文件到相册目录
                MediaManager.shareMp4ToSystem(
                        getActivity(), recordPath, "Movies/P6SLite/videos");
                new File(recordPath).delete();
            }
        });
    }

    /**
     * Static variant that needs only a Context; unlike screenShots it shows no animation and only
     * reports failure.
     */
    public static final void screenShotsByVideo(Context context, String did, int channelIndex,
                                                Bitmap bitmap, String fileNames) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getString(R.string.tips_no_sdcard));
            return;
        }
        Log.e("tanyi", "录像截图文件名 " + fileNames);

        boolean result = MediaManager.saveScreenShotByVideo(context, did,
                channelIndex, bitmap, fileNames, "");
        if (!result) {
            ToastUtil.showToast(context, context.getString(R.string.tips_snapshot_failed));
        }
    }

    /**
     * Undoes onCreateView in reverse: stop playback, unregister listeners, close the stream and
     * detach the Monitor, log out a peer connection that is still open, then release the TS
     * player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("tanyi", "LinkPlayBackCloudFragment onDestroy");
        StopPlayerTs(mUid, curChanel + "");
        unRegMonitor(mUid, curChanel, mPlayBackCloudMonitor);
        closeStream(mUid, curChanel + "");
        clearMonitor(mPlayBackCloudMonitor);
        if (mhandle >= 0) {
            terminateConnection(true, -1);
        }
        DevicesManage.getInstance().tsPlaybackRelease();
    }

    private void unRegMonitor(String uid, int channel, Monitor monitor) {
        DevicesManage.getInstance().tsUnRegAVListener(uid, channel, monitor);
        DevicesManage.getInstance().tsUnRegAVListener(uid, channel, this);
    }

    private void closeStream(String uid, String streamInfo) {
        DevicesManage.getInstance().tsPlaybackStop(uid, streamInfo);
    }

    /**
     * An empty did and channel -1 detach the Monitor from the stream.
     */
    private void clearMonitor(Monitor monitor) {
        monitor.setDID("");
        monitor.setMchannel(-1);
    }

    private void StopPlayerTs(String did, String info) {
        DevicesManage.getInstance().tsPlaybackStop(did, info);
    }

    private void PausePlayerTs(boolean pause) {
        DevicesManage.getInstance().tsPlaybackPauseCtl(pause);
    }

    private void startPlayerTs(String did, String record) {
        DevicesManage.getInstance().tsPlaybackStart();
    }

    /**
     * updatePlay runs when a ruler drag ends: a time after the day's last recording is ignored;
     * otherwise playback stops and both lists are cleared, and the playlist is requested from
     * chooseSeekTime's answer, which is also the target the position filter waits for.
     * setVisibility shows or hides the drag time label through the handler.
     */
    private LinkZFTimeLine.OnTimeSeeklistener mPlayBackListener = new LinkZFTimeLine.OnTimeSeeklistener() {
        @Override
        public void updatePlay(long time, boolean isModUI) {
            Log.e("tanyi", "刻度尺滑动 time " + time + "--------" + isModUI);
            mTxZFPlayBackTime.setVisibility(View.GONE);
            if (time > mPlayDayTimeEnd) {
                Log.e("tanyi", "当前滑动时间已经没有录像了");
                return;
            }
            StopPlayerTs(mUid, curChanel + "");
            if (isPlayingTS) {
                isPlayingTS = false;
                mPlayPauseImage.setImageResource(R.drawable.link_ty_playback_pause);
                mPlayBackPauseLand.setImageResource(R.drawable.link_ty_playback_pause);
            }
            mTxFinish.setVisibility(View.GONE);
            // Must come before isPlayingEnd is cleared, so recording is turned back on after the
            // end of the day.
            toOpenRecordingClick();
            isPlayingEnd = false;
            isSeekIng = true;
            mStart3u8Time = chooseSeekTime(time);
            mSeekTime = mStart3u8Time;
            mTsList.clear();
            mPlayTsList.clear();
            mIsDownTs = true;
            mPlayLoadingLayout.setVisibility(View.VISIBLE);
            getS3Ts(myHandler, mStart3u8Time);
        }

        @Override
        public void setVisibility(boolean isVisibility, String seekTimeString) {
            isTouchZfTimeLine = isVisibility;
            if (isVisibility) {
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_TIME_VALUE;
                msg.obj = seekTimeString;
                myHandler.sendMessage(msg);
            } else {
                myHandler.sendEmptyMessage(MSG_HIDE_SEEK_TIME);
            }
        }
    };

    public void getS3Ts(final Handler handler, final long playTime) {
        // Nothing is requested until the server root is known.
        if (ObsHttp.isObsRootEmpty()) return;
        Log.e("tanyi", "playtime " + playTime);
        JSONObject object = new JSONObject();
        try {
            object.accumulate("deviceId", mDeviceId);
            object.accumulate("channel", 1);
            object.accumulate("astrictMinTime", astrictMinTime);
            // The upper bound is the day's last recording once the timeline is known, otherwise
            // the end of the day.
            object.accumulate("astrictMaxTime", mPlayDayTimeEnd == 0 ? astrictMaxTime : mPlayDayTimeEnd);
            object.accumulate("playTime", playTime);
            object.accumulate("did", mUid);
        } catch (Exception e) {
        }
        String json = object.toString();
        Log.e("tanyi", "getS3 TS list json " + json);
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(ObsHttp.getObsIndexUrl(ObsServerApi.DEVICE_LINK_GET_M3U8_FILE))
                .post(requestBody)
                .addHeader("token", EasyHttp.getInstance().getToken())
                .build();
        // Callbacks run off the main thread, so results reach the fragment only as handler
        // messages.
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "onResponse 下载 3u8 文件失败 ");
                handler.sendEmptyMessage(MSG_GET_M3U8_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    InputStream inputStream = response.body().byteStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                        String line;
                        ArrayList<LinkTsBean> mList = new ArrayList<>();
                        while ((line = reader.readLine()) != null) {
                            // An "#EXTINF:" line that splits on commas into exactly three parts
                            // gives the file name (second part) and start time (third part).
                            // Example: "#EXTINF:10,a.ts,5000" gives name a.ts and start 5000. The
                            // entry is added even when the split doesn't fit.
                            if (line.startsWith("#EXTINF:")) {
                                LinkTsBean tsBean = new LinkTsBean();
                                if (line.contains(",")) {
                                    String[] childeName = line.split(",");
                                    if (childeName.length == 3) {
                                        tsBean.setmTsFileName(childeName[1]);
                                        tsBean.setmTsStartTime(Long.parseLong(childeName[2]));
                                        Log.e("tanyi", "ts name  " + childeName[1]);
                                    }
                                }
                                mList.add(tsBean);
                            } else if (line.startsWith("https:") && mList.size() > 0) {
                                // A URL line goes to the first entry whose name it contains; when
                                // the URL splits on '_' into exactly six parts, the last part up
                                // to its first dot is stored as the type.
                                Log.e("tanyi", "line " + line);
                                for (LinkTsBean tsBean : mList) {
                                    if (line.contains(tsBean.getmTsFileName())) {
                                        tsBean.setmTsUrl(line);
                                        if (line.contains("_")) {
                                            String[] ts_type = line.split("_");
                                            if (ts_type.length == 6) {
                                                tsBean.setmTsType(ts_type[5].split("\\.")[0]);
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else if (line.startsWith("#EXTINFHEADERSIGN") && mList.size() > 0) {
                                LinkTsBean tsBean = mList.get(mList.size() - 1);
                                String[] header_line = line.split("EXTINFHEADERSIGN:");
                                if (header_line.length == 2) {
                                    JSONObject obj = new JSONObject(header_line[1]);
                                    tsBean.setAuthorization(obj.optString("Authorization"));
                                    tsBean.setxAmzContentSha256(obj.optString("x-amz-content-sha256"));
                                    tsBean.setxAmzDate(obj.optString("x-amz-date"));
                                    tsBean.setxAmzExpires(obj.optString("x-amz-expires"));
                                    tsBean.setHost(obj.optString("Host"));
                                }
                            }
                        }
                        Log.e("tanyi", "3u8 文件读取结束 " + mList.size());
                        // Posted even when the list is empty; MSG_ADD_LIST then only logs.
                        Message message = Message.obtain();
                        message.what = MSG_ADD_LIST;
                        message.obj = mList;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("myTag", "下载成功");
                } else {
                    Log.e("tanyi", "onResponse 下载 3u8 文件失败" + response.code());
                    // On 401 a new token is fetched synchronously, which is acceptable on this
                    // background thread, merged into the stored token and the same request is sent
                    // again; no new token means the error message.
                    if (401 == response.code()) {
                        String token = HttpToken.reLoginSync();
                        if (!TextUtils.isEmpty(token)) {
                            String oldToken = EasyHttp.getInstance().getToken();
                            oldToken = DESUtils.replaceTokenByTimestamp(oldToken, token);
                            EasyHttp.getInstance().setToken(oldToken);
                            getS3Ts(myHandler, playTime);
                        } else {
                            handler.sendEmptyMessage(MSG_GET_M3U8_ERROR);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_GET_M3U8_ERROR);
                    }
                }
            }
        });
    }

    /**
     * The dialog is shown unless a refresh is running or it is already open. A 200 reply clears
     * and rebuilds the timeline through TsJsonToBean, then asks for the snapshot page starting at
     * mEndPictureTime; any other code or a failure ends in MSG_GET_LIST_ERROR.
     */
    private void getTsPlayProgress() {
        if (ObsHttp.isObsRootEmpty()) return;
        if (!isRefreshPicture && getActivity() != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.toShow();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("astrictMinTime", astrictMinTime);
        params.put("astrictMaxTime", astrictMaxTime);
        params.put("did", mUid);
        params.put("channel", 1);
        EasyHttp.getInstance().get(getActivity(),
                ObsHttp.getObsIndexUrl(ObsServerApi.DEVICE_LINK_GET_CLOUD_PROGRESS),
                params, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("tanyi", "进度条信息：" + result);
                        int code = LoginDataUtils.getCodeInt(result);
                        if (code == 200) {
                            myHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                            mTsProgressList.clear();
                            TsJsonToBean(result);
                            getTsPictureList(PICTURE_LIMT, mEndPictureTime);
                        } else {
                            Message msg = myHandler.obtainMessage();
                            msg.what = MSG_GET_LIST_ERROR;
                            msg.obj = getString(R.string.dev_cloud_tip_exception_1) + code;
                            myHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public boolean onFail(int status, String errorMessage) {
                        Log.e("tanyi", "请求失败：" + errorMessage);
                        Message msg = myHandler.obtainMessage();
                        msg.what = MSG_GET_LIST_ERROR;
                        msg.obj = errorMessage;
                        myHandler.sendMessage(msg);
                        return super.onFail(status, errorMessage);
                    }
                });
    }

    /**
     * Asks for the recorded days around the given date with the device's time zone ID. A 200 reply
     * posts the "dataTime" values; a failure dismisses the dialog.
     */
    private void getPlayDate(String time) {
        if (ObsHttp.isObsRootEmpty()) return;
        LogUtils.e("tanyi", "请求时间 ：" + time + "-----------" + Time.getCurrentTimezone());
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("time", time);
        params.put("utc", Time.getCurrentTimezone());
        EasyHttp.getInstance().get(getActivity(),
                ObsHttp.getObsIndexUrl(ObsServerApi.DEVICE_LINK_GET_CLOUD_DATE),
                params, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        if (200 == LoginDataUtils.getCodeInt(result)) {
                            Log.e("tanyi", "日期列表 ：" + result);
                            String data = LoginDataUtils.getData(result);
                            try {
                                String entries = LoginDataUtils.getEntries(data);
                                JSONArray array = new JSONArray(entries);
                                ArrayList<String> dateList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    if (jsonObject.has("dataTime")) {
                                        dateList.add(jsonObject.getString("dataTime"));
                                    }
                                }
                                Message msg = myHandler.obtainMessage();
                                msg.what = MSG_GET_PLAY_BACK_DATE_SUCCESS;
                                msg.obj = dateList;
                                myHandler.sendMessage(msg);
                                Log.e("tanyi", "日期列表长度 " + dateList.size());
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public boolean onFail(int status, String errorMessage) {
                        myHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                        return super.onFail(status, errorMessage);
                    }
                });
    }

    /**
     * Asks for one page of snapshots; lastPhotoTimeMs is sent only after the first page. Failure
     * status 1012 means no more pages; other failures, and a 200 reply without data, post the
     * error message.
     */
    private void getTsPictureList(int limit, long endTime) {
        if (ObsHttp.isObsRootEmpty()) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("channel", 1);
        params.put("astrictMinTime", astrictMinTime);
        params.put("astrictMaxTime", astrictMaxTime);
        params.put("did", mUid);
        params.put("limit", limit);
        if (endTime > 0) {
            params.put("lastPhotoTimeMs", endTime);
        }
        EasyHttp.getInstance().postJson(getActivity(),
                ObsHttp.getObsIndexUrl(ObsServerApi.DEVICE_LINK_GET_TS_PICTURE),
                params, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("tanyi", "图片列表 " + result);
                        int code = LoginDataUtils.getCodeInt(result);
                        if (200 == code) {
                            LinkTsPictureBean bean = GsonUtils.fromJson(result, LinkTsPictureBean.class);
                            if (bean != null && bean.getData() != null) {
                                List<LinkTsPictureBean.DataBean.EntriesBean> entries = bean.getData().getEntries();
                                // The page counter only moves for a non-empty page, which is how
                                // handleMsg tells a first page from load-more.
                                if (entries.size() > 0) {
                                    mPicturePage++;
                                    Log.e("tanyi", "图片列表的长度 " + entries.size());
                                }
                                Message msg = Message.obtain();
                                msg.obj = entries;
                                msg.what = MSG_GET_PHOTO_LIST_SUCCESS;
                                myHandler.sendMessage(msg);
                            } else {
                                myHandler.sendEmptyMessage(MSG_GET_PHOTO_LIST_ERROR);
                            }
                        } else {
                            Log.e("tanyi", "down picture error " + code);
                        }
                    }

                    @Override
                    public boolean onFail(int status, String errorMessage) {
                        Log.e("tanyi", "status " + status + "------" + errorMessage);
                        if (1012 == status) {
                            myHandler.sendEmptyMessage(MSG_GET_PHOTO_LIST_NO_MORE);
                        } else {
                            myHandler.sendEmptyMessage(MSG_GET_PHOTO_LIST_ERROR);
                        }
                        return super.onFail(status, errorMessage);
                    }
                });
    }

    /**
     * Marks a download in flight and GETs the file, with the signature headers when given. The
     * body is written to the cache folder under the playlist name, overwriting a file of that
     * name. Success posts the path, URL and start time; any failure posts MSG_DOWN_TS_ERROR.
     */
    public void downS3TsFile(final String m3u8FileUrl, final String m3u8FileName,
                             final long tsStartTime, final Headers hearder) {
        Log.e("tanyi", "正在下载文件 " + m3u8FileName);
        isDowningTs = true;
        Request request;
        if (hearder != null) {
            request = new Request.Builder().url(m3u8FileUrl).get().headers(hearder).build();
        } else {
            request = new Request.Builder().url(m3u8FileUrl).get().build();
        }
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "TS文件下载失败 " + m3u8FileName);
                myHandler.sendEmptyMessage(MSG_DOWN_TS_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    File file = new File(cacheVideoPath, m3u8FileName);
                    // A name that would resolve outside the cache folder is treated as a failed
                    // download and nothing is written.
                    if (!isInCacheDir(file)) {
                        response.close();
                        Log.e("tanyi", "TS文件下载失败 " + m3u8FileName);
                        myHandler.sendEmptyMessage(MSG_DOWN_TS_ERROR);
                        return;
                    }
                    InputStream inputStream = response.body().byteStream();
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        Message message = Message.obtain();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("path", file.getPath());
                        mBundle.putString("fileName", m3u8FileUrl);
                        mBundle.putLong("startTime", tsStartTime);
                        message.what = MSG_DOWN_TS_SUCCESS;
                        message.obj = mBundle;
                        myHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(MSG_DOWN_TS_ERROR);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("myTag", "下载成功");
                } else {
                    Log.e("tanyi", "onResponse TS文件下载失败");
                    myHandler.sendEmptyMessage(MSG_DOWN_TS_ERROR);
                }
            }
        });
    }

    /**
     * Copies each map entry into an OkHttp Headers object in the map's iteration order.
     */
    private Headers SetHeaders(Map<String, String> headerParamsMap) {
        Headers.Builder headerBuild = new Headers.Builder();
        if (headerParamsMap != null) {
            Set<String> keys = headerParamsMap.keySet();
            for (String headerKey : keys) {
                String value = headerParamsMap.get(headerKey);
                headerBuild.add(headerKey.toString(), value);
            }
        }
        return headerBuild.build();
    }

    /**
     * Canonical paths resolve ".." and links, and the separator after the base rejects the folder
     * itself and siblings whose names start the same, such as "LinkCloudX". Any IOException counts
     * as outside.
     */
    private static boolean isInCacheDir(File file) {
        try {
            String base = new File(cacheVideoPath).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * One static Timer shows elapsed recording time, ticking once a second from 0. Example:
     * recTime 3725 shows 01:02:05 (3725 / 3600 = 1, 125 / 60 = 2, 5 left).
     */
    private static class RecordingTimer extends TimerTask {
        private int recTime;
        private TextView disp;
        private static Timer sTimer;

        /**
         * A second call while the timer runs does nothing, so the shown time keeps counting from
         * the first start.
         */
        private static void schedule(TextView disp) {
            if (sTimer == null) {
                sTimer = new Timer();
                sTimer.schedule(new RecordingTimer(disp), 0, 1000);
            }
        }

        /**
         * Cancelling and nulling the Timer lets the next schedule create a new task starting from
         * 0.
         */
        public static void stop() {
            if (sTimer != null) {
                sTimer.cancel();
                sTimer = null;
            }
        }

        private RecordingTimer(TextView disp) {
            this.disp = disp;
        }

        @Override
        public void run() {
            final String time = String.format(Locale.getDefault(),
                    "%02d:%02d:%02d", recTime / 3600, (recTime % 3600) / 60, recTime % 60);

            // run is called on the Timer thread, so the text is posted to the view's thread.
            disp.post(new Runnable() {
                @Override
                public void run() {
                    disp.setText(time);
                }
            });
            recTime++;
        }
    }

    /**
     * Switches layouts when the orientation changes, including changes asked for by the
     * full-screen buttons.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("tanyi", "横屏");
            showLandUi();
        } else {
            Log.e("tanyi", "竖屏");
            showPortraitui();
        }
    }

    /**
     * Portrait: the Monitor fills the screen width at 16:9 with a 48 dp bottom margin, and the
     * player area is 48 dp taller to hold it. Any pending landscape hide is removed so it can't
     * hide the portrait ruler.
     */
    private void showPortraitui() {
        dispMode = 0;
        mLinkZFTimeRuleView.setVisibility(View.VISIBLE);
        mLinkZFTimeRuleView.setViewBackgroundColor(LinkZFTimeLine.VIEW_BACKGROUND_PORTRAIT_COLOR);
        mPlayBackTimeLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mRlBottomControlLayout.setVisibility(View.VISIBLE);

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mScreenWidth = mDisplayMetrics.widthPixels;
        RelativeLayout.LayoutParams mMonitorParaOld = new RelativeLayout.LayoutParams(
                mPlayBackCloudMonitor.getLayoutParams());
        mMonitorParaOld.width = mScreenWidth;
        mMonitorParaOld.height = mScreenWidth * mLayoutVideoHight / mLayoutVideoWidth;
        mMonitorParaOld.setMargins(0, 0, 0, ScreenUtils.dip2px(getActivity(), 48f));
        mPlayBackCloudMonitor.setLayoutParams(mMonitorParaOld);

        RelativeLayout.LayoutParams mParaOld = new RelativeLayout.LayoutParams(
                mPlayerLayout.getLayoutParams());
        mParaOld.width = mScreenWidth;
        mParaOld.height = mScreenWidth * mLayoutVideoHight / mLayoutVideoWidth + ScreenUtils.dip2px(getActivity(), 48f);
        mParaOld.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerLayout.setLayoutParams(mParaOld);
        mLandPlayBack.setVisibility(View.GONE);
        mPlayBackCloudControlLand.setVisibility(View.GONE);
        myHandler.removeMessages(MSG_HIDE_LAND_CONTROL_LAYOUT);
    }

    /**
     * Landscape: the player area and Monitor are 16:9 wide for the screen height and as tall as
     * their parent. Example: 1080 px height gives 1920 px width. The side controls hide after 5000
     * ms.
     */
    private void showLandUi() {
        dispMode = 1;
        mBottomLayout.setVisibility(View.GONE);
        mLinkZFTimeRuleView.setViewBackgroundColor(LinkZFTimeLine.VIEW_BACKGROUND_LAND_COLOR);
        mPlayBackTimeLayout.setVisibility(View.GONE);
        mRlBottomControlLayout.setVisibility(View.GONE);
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mScreenHeight = mDisplayMetrics.heightPixels;
        RelativeLayout.LayoutParams mParMonitor = new RelativeLayout.LayoutParams(
                mPlayerLayout.getLayoutParams());
        mParMonitor.width = mLayoutVideoWidth * mScreenHeight / mLayoutVideoHight;
        mParMonitor.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mParMonitor.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerLayout.setLayoutParams(mParMonitor);
        mLandPlayBack.setVisibility(View.VISIBLE);
        mPlayBackCloudControlLand.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams mMonitorParaOld = new RelativeLayout.LayoutParams(
                mPlayBackCloudMonitor.getLayoutParams());
        mMonitorParaOld.width = mScreenHeight * mLayoutVideoWidth / mLayoutVideoHight;
        mMonitorParaOld.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mMonitorParaOld.setMargins(0, 0, 0, 0);
        mPlayBackCloudMonitor.setLayoutParams(mMonitorParaOld);
        myHandler.sendEmptyMessageDelayed(MSG_HIDE_LAND_CONTROL_LAYOUT, 5 * 1000);
    }

    /**
     * Implemented by the host activity; true means the device has cloud playback, false means the
     * not-bought layout is shown.
     */
    public interface PlayBackCloudListener {
        void onCloudState(boolean haveCloudService);
    }

    /**
     * Downloads the promotion image with a new OkHttp client and saves it under the cache path
     * with a time-based name. It reports receipt to the server, then on the UI thread shows it in
     * a dialog if the fragment is still attached. The dialog's button opens the purchase page for
     * "YUN" or the redirect URL for "URL"; failures do nothing.
     */
    public void queryActivityImg(Activity activity, String imgUrl, final String redirectUrl,
                                 String title, final long id, final String did, final String jumpType) {
        if (imgUrl.length() <= 0) return;
        Log.e("tanyi", "当前活动title: " + title);
        Request request = new Request.Builder()
                .url(imgUrl)
                .get()
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                if (bytes != null && bytes.length > 0) {
                    String path = activity.getCacheDir().getAbsolutePath() + "obs_acti_" + System.currentTimeMillis() + ".jpg";
                    OutputStream out = new FileOutputStream(path);
                    InputStream in = new ByteArrayInputStream(bytes);
                    int read = -1;
                    byte[] buff = new byte[1024];
                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }
                    in.close();
                    out.close();
                    ObsServerApi.receiveEuropeActivity(getActivity(), id, did);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ObsAcitivtiesDialog dialog = new ObsAcitivtiesDialog(activity, new File(path));
                                dialog.setListener(new ObsAcitivtiesDialog.ClickOpenObsActiListener() {
                                    @Override
                                    public void onClick() {
                                        if (!TextUtils.isEmpty(jumpType)) {
                                            //种类： URL（Web 页面）类型、 YUN（OBS 云回放页面）类型
                                            if ("YUN".endsWith(jumpType)) {
                                                // Same purchase page and request code as the
                                                // quick-open button.
                                                Intent mIntent = new Intent(activity, LinkObsOfflineWebViewActivity.class);
                                                mIntent.putExtra("did", mUid);
                                                mIntent.putExtra("OBS_TYPE", mBuyType);
                                                startActivityForResult(mIntent, 999);
                                            } else if ("URL".endsWith(jumpType) && !TextUtils.isEmpty(redirectUrl)) {
                                                Intent mIntent = new Intent(activity, SimpleWebActivity.class);
                                                mIntent.putExtra("url", redirectUrl);
                                                mIntent.putExtra("title", "");
                                                mIntent.putExtra("EuropeTitle", title);
                                                activity.startActivity(mIntent);
                                            }
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取deviceID
     *
     * @param context
     * @param did
     * @param mac
     */
    public void getDevIdByEuropeMac(final Context context, final String did,
                                    String mac, final Handler handler) {
        // Registers the device with the server and gets its cloud device ID. channelNum comes from
        // the device's cloud storage channel; text that doesn't parse gives 1, and it is left out
        // when the device isn't in the list. Success posts the ID; an empty server root, a bad
        // reply or a failure posts MSG_GET_DEVICEID_ERROR.
        if (ObsHttp.isObsRootEmpty()) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_GET_DEVICEID_ERROR;
            msg.sendToTarget();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("mac", mac);
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (deviceInfo != null) {
            int number = 0;
            try {
                number = Integer.parseInt(deviceInfo.getCloudStorageChannel());
            } catch (Exception e) {
                number = 1;
            }
            params.put("channelNum", number);
        }
        EasyHttp.getInstance().get(context,
                ObsHttp.getObsSaleUrl("/api/v1/storages/register"),
                params, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("tanyi", "注册DEVICE id 成功 " + result);
                        GetNewDeviceIDBean bean = GsonUtils.fromJson(result,
                                GetNewDeviceIDBean.class);
                        Message nMessage = handler.obtainMessage();
                        if (bean != null && 200 == bean.getCode() && bean.getData() != null
                                && bean.getData().getDeviceId().length() > 0) {
                            nMessage.what = MSG_GET_DEVICE_ID_SUCCESS;
                            nMessage.obj = bean.getData().getDeviceId();
                        } else {
                            nMessage.what = MSG_GET_DEVICEID_ERROR;
                        }
                        nMessage.sendToTarget();
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        Log.e("tanyi", "注册设备失败 " + errorMessage);
                        myHandler.sendEmptyMessage(MSG_GET_DEVICEID_ERROR);
                        return true;
                    }
                });
    }

    /**
     * Posts one device attribute; the reply is only logged.
     */
    public void LinKAddAttr5(String did, String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("attr", key);
        params.put("value", value);
        params.put("sn", "YOUR_SN");
        EasyHttp.getInstance().postJson(getActivity(),
                HttpConst.getUrl(HttpConst.Device.DEVICE_ATTR5_ADD), params, new EasyCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("LinkBell", "LinKAddAttr5 result" + result);
                    }
                });
    }

    /**
     * Splits the pushed time on a space, the date on '-' and the time on ':', pads the time parts
     * to two digits and builds the day bounds and mPlayIngTime. On any parse failure only the
     * calendar fields fall back to today; the bounds and play time keep whatever was set before
     * the failure.
     */
    private void parsePlaybackTimeByPush(String playTime) {
        try {
            myYear = playTime.split(" ")[0].split("-")[0];
            currentYear = Integer.parseInt(myYear);
            myMonth = playTime.split(" ")[0].split("-")[1];
            currentMonth = Integer.parseInt(myMonth);
            myDay = playTime.split(" ")[0].split("-")[2];
            currentDay = Integer.parseInt(myDay);
            int playHour = Integer.parseInt(playTime.split(" ")[1].split(":")[0]);
            int playMinute = Integer.parseInt(playTime.split(" ")[1].split(":")[1]);
            int playSecond = Integer.parseInt(playTime.split(" ")[1].split(":")[2]);
            myHour = String.format(Locale.ENGLISH, "%02d", playHour);
            myMinute = String.format(Locale.ENGLISH, "%02d", playMinute);
            mySecond = String.format(Locale.ENGLISH, "%02d", playSecond);
            astrictMinTime = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + "000000");
            astrictMaxTime = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + "235959");
            mPlayIngTime = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + myHour
                    + myMinute + mySecond);
            Log.e("tanyi", "当前播放时间戳" + mPlayIngTime);
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            currentYear = c.get(Calendar.YEAR);
            currentMonth = c.get(Calendar.MONTH) + 1;
            currentDay = c.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Logs out the current handle on a background thread and sets mhandle to -1 right away, so
     * later connect results for that handle are ignored and onDestroy doesn't log out twice.
     */
    private synchronized void terminateConnection(boolean notifyDisconnect, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(),
                new Integer[]{type});
        mhandle = -1;
    }

    /**
     * Holds the fragment weakly, so messages still queued don't keep a destroyed fragment in
     * memory.
     */
    private MyHandler myHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        private WeakReference<LinkPlayBackCloudFragment> reference;

        public MyHandler(LinkPlayBackCloudFragment fragment) {
            reference = new WeakReference<LinkPlayBackCloudFragment>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            LinkPlayBackCloudFragment fragment = reference.get();
            if (fragment != null) {
                fragment.handleMsg(msg);
            }
        }
    }

    /**
     * Logs out the given handle in doInBackground; the result is only logged.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected Void doInBackground(Integer... args) {
            mType = args[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void var) {
        }
    }

    /**
     * Peer connection used only to push the device ID. A successful result for the current handle
     * sends the set-ID command with the server host; a failed one closes the connection and posts
     * MSG_SET_DEVICEID_ERROR; a timeout cancel closes it too.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        @Override
        protected void onConnectResult(int handle, String uid, int notifyToken, int charging, int batPower, int res) {
            if (getActivity() == null) return;
            // A result for an older connection attempt is ignored, and the dialog is dismissed.
            if (mhandle != handle) {
                Log.d("LinkBell", "Ignore old connect result");
                mLoadingDialog.toDismiss();
                return;
            }
            if (res == 0) {
                Log.e("tanyi", "onConnectResult " + res);
                mhandle = handle;
                ECSetDevIdParam param = new ECSetDevIdParam();
                param.setDevId(mDeviceId);
                param.setHost(ObsServerApi.OBS_SERVER_IP);
                MyEcSetDevIdCommand command = new MyEcSetDevIdCommand(mhandle, param);
                ECCommander.getInstance().send(command);
            } else {
                terminateConnection(true, -1);
                myHandler.sendEmptyMessage(MSG_SET_DEVICEID_ERROR);
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean canceledByTimeout) {
            if (canceledByTimeout) {
                terminateConnection(true, -1);
            }
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
        }

        static final int CONNECT_TIMEOUT = 15 * 1000;
        private String mUid;
        private String mPassword;

        /**
         * Remembers uid and password for retry and returns the handle that handleMsg stores in
         * mhandle, with CONNECT_TIMEOUT as the time limit.
         */
        public int start(String uid, String password) {
            mUid = uid;
            mPassword = password;
            return super.start(7, uid, password, BroastAddr.getAddr(getActivity()), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }
    }

    /**
     * Result of pushing the device ID to the camera. On success the connection is closed, the ID
     * is stored on the device entry and copied into its CameraInfo attribute, and the cloud state
     * and promotion queries are sent in finally, so they run even when that JSON can't be parsed.
     * On failure the connection is closed and the not-bought layout is shown.
     */
    private class MyEcSetDevIdCommand extends EcSetDevIdCommand {

        public MyEcSetDevIdCommand(int handler, ECSetDevIdParam param) {
            super(handler, param);
        }

        @Override
        protected void onCommandSuccess(EcSetDevIdCommand mContext, ECSetDevIdParam param) {
            super.onCommandSuccess(mContext, param);
            Log.e("tanyi", "下发Device ID 成功 " + param.getDevId());
            terminateConnection(true, -1);
            DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(mUid);
            deviceInfoById.deviceId = mDeviceId;
            try {
                JSONObject map = new JSONObject(deviceInfoById.mLinkAtt5);
                if (map.has("CameraInfo")) {
                    String cameraInfo = map.optString("CameraInfo");
                    JSONObject cameraObj = new JSONObject(cameraInfo);
                    cameraObj.put("deviceId", mDeviceId);
                    Log.e("tanyi", "添加 CameraInfo " + cameraObj.toString());
                    LinKAddAttr5(mUid, "CameraInfo", cameraObj.toString());
                }
            } catch (Exception e) {

            } finally {
                if (getActivity() != null) {
                    ObsServerApi.queryEquDevice(getActivity(), mDeviceId, myHandler);
                    ObsServerApi.queryEuropeCloudBackActivity(getActivity(), myHandler, mDeviceId, mUid,
                            TextUtils.isEmpty(mCloudType) ? "2000" : mCloudType);
                }
            }
        }

        @Override
        protected void onCommandFail(int erroCode) {
            super.onCommandFail(erroCode);
            terminateConnection(true, -1);
            myHandler.sendEmptyMessage(MSG_SET_DEVICEID_ERROR);
        }
    }

    /**
     * A recording is stopped when the fragment stops, so the file is finished and both record
     * buttons are shown unselected.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isRecordIng) {
            toStopRecord();
            mLickCloudRecording.setSelected(isRecordIng);
            mLinkPlayBackRecordingLand.setSelected(isRecordIng);
        }
    }
}
