package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.model.LinkTsBean;
import com.velleno.p6slite.linkwill.model.LinkTsPlayingBean;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.linkwill.utils.LinkDeviceStateUtils;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.view.widget.XListView;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Alarm message list for one device, with a monitor area for playback. V2 mode needs P6SMessageV2
 * equal to "true" (any case) and a non-empty ObsServerApi.messageUrl. In V2 mode it pages events
 * by day from the server. Otherwise it shows pushes stored in the local database.
 */
public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {
    private static String cacheVideoPath;

    private ImageView iv_background;
    private ImageView iv_play_back;
    private RelativeLayout iv_show_fullScreen;

    PushBean pushBean;

    private List<PushBean> showList = new ArrayList<>();
    private BaseAdapter adapter;
    private Adapter adapterType;
    private UserAdapter userAdapter;
    private ArrayList<String> typeList;
    XListView listView;

    private String curDid = "";
    private SharedPreferences session;

    private List<PushBean> historyList = new ArrayList<PushBean>();
    private DatabaseManager dm;
    private int typeClick = 0;

    private String time = "";
    private String date;
    private long userId = -1;

    private String obsDevChannel = "1";
    private boolean isDefaultBackVoice = false;

    private int iPlayBackChannel = 0;
    private ProgressBar mProgress;

    private int deviceState = 1;
    private ArrayList<String> permissionList = new ArrayList<>();
    private boolean isSub = false;
    private boolean hasSdcard = false;
    private boolean isFirstShow = false;
    private boolean needShowFirstDialog = false;
    private boolean isFinishing;
    private DeviceInfo curDeviceInfo;
    private CountryBean countryBean;

    private ArrayList<String> list = new ArrayList<>();

    private LinearLayout ll_type, ll_time;// 类型，时间
    private Calendar calendar;// 时间
    private TextView tv_time, tv_event;
    private Dialog exitDialog;

    private Monitor mSingleMonitor;
    private RelativeLayout rlMonitorContent;
    private int height;

    private LinkLoadingDialog mLoadingDialog;
    private RelativeLayout rl_back_day, rl_next_day;// 天数
    private boolean isKey2Call = false;

    int curDay;
    int curYear;
    int curMonth;

    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;

    private ArrayList<LinkTsBean> mTsList;
    private int m_timezoneOffset;
    private ArrayList<LinkTsPlayingBean> mPlayTsList;
    private EasyCamPeerConnector peerConnector;
    private MyIEasyCamStreamListener myIEasyCamStreamListener;
    private ImageView land_iv_back_screen;
    private PopupWindow window;

    @Override
    public void setUpListeners() {
        ll_type.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        iv_play_back.setOnClickListener(this);
        mSingleMonitor.setOnClickListener(this);
        iv_show_fullScreen.setOnClickListener(this);
        land_iv_back_screen.setOnClickListener(this);
        mProgress.setMax(30);
        dm = new DatabaseManager(this);
        curDid = getIntent().getStringExtra("did");
        DevicesManage.getInstance().regStreamOfflineListener(curDid, this);
        isKey2Call = getIntent().getBooleanExtra("isKey2Call", false);
        curDeviceInfo = FList.getInstance().getDeviceInfoById(curDid);
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2)
                && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            adapter = new PushObsAdapter(this);
        } else {
            adapter = new PushAdapter(this);
        }
        listView.setAdapter(adapter);

        String attr2 = curDeviceInfo.getAttr2();
        if (!TextUtils.isEmpty(attr2)) {
            String[] split = attr2.split(",");
            for (String s : split) {
                permissionList.add(s);
            }
        }

        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(true);
        }

        calendar = Calendar.getInstance();
        // Stores the negated local UTC offset, DST included, in milliseconds. UTC+8 gives
        // -28,800,000.
        int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        m_timezoneOffset = -offset;

        session = PreferenceManager.getDefaultSharedPreferences(this);
        String subStr = session.getString(curDid + "_sub", "");
        // Subscription data is JSON saved under did + "_sub". isSub is set when either dps or fcm
        // is "1"; an empty or unparsable value leaves it false.
        if (subStr.length() > 0) {
            SubInfo subInfo = GsonUtils.fromJson(subStr, SubInfo.class);
            if (subInfo != null) {
                if ("1".equals(subInfo.getDps()) || "1".equals(subInfo.getFcm())) {
                    isSub = true;
                }
            }
        }
        // The "more" menu icon is added only when subscribed or outside V2 mode.
        if (!isSub && "true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2)
                && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {

        } else {
            setRightImage2(R.mipmap.alarm_more);
        }


        isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        DeviceInfo device = FList.getInstance().getDevice(curDid);

        countryBean = SharedPreferenceUtil.getCurCountry(PushImgActivity.this);

        setCommonTitle(device.getNickName(), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        // The OBS list is requested if cloud storage is supported or deviceId is non-empty. Europe
        // and America servers use their own request.
        if (device.cloudStorageSupport || device.deviceId.length() > 0) {
            if (ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) {
                ObsServerApi.getObsEuropeList(this, curDid, mHandler);
            } else {
                ObsServerApi.getObsList(curDid, mHandler);
            }
        }


        // This test is not the exact negation of the V2 test. Any P6SMessageV2 value other than
        // "false", with a URL set, gets the single "all events" entry, even though the adapter
        // above was PushAdapter.
        if ("false".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            initTypeList(device);
        } else {
            typeList = new ArrayList<>();
            typeList.add(getResources().getString(R.string.all_event));
            adapterType = new Adapter(typeList);
        }

        userAdapter = new UserAdapter();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence + 1. date is formatted as a four-digit year and
        // two-digit month.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        date = String.format("%04d-%02d", currentYear, currentMonth);

        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            isFirstShow = true;
            curDay = c.get(Calendar.DAY_OF_MONTH);
            curYear = c.get(Calendar.YEAR);
            curMonth = c.get(Calendar.MONTH) + 1;

            tv_time.setText(getString(R.string.today));
            rl_back_day.setVisibility(View.VISIBLE);
            rl_back_day.setOnClickListener(this);
            rl_next_day.setVisibility(View.VISIBLE);
            rl_next_day.setOnClickListener(this);
            // Browsing starts on today, so the next-day control is disabled.
            rl_next_day.setClickable(false);

            needShowFirstDialog = true;

            showList.clear();
            adapter.notifyDataSetChanged();
            getEventType();
            getEventUser();
            getEventRefresh("-1");
        } else {
            if (isKey2Call) {
                tv_event.setText(list.get(typeClick));

                getPushData();
            } else {
                // The database rows are reversed before use. The first 20 go to showList, and any
                // row already present (by equals) is deleted from the database instead. For
                // example, 35 rows give 20 shown and 15 left in historyList; 8 rows give 8 shown
                // and an empty historyList.
                historyList = dm.getPushDataByDid(curDid, 0L);// 查询本地数据库
                Collections.reverse(historyList);
                if (historyList.size() > 20) {
                    for (int i = 0; i < 20; i++) {
                        if (!showList.contains(historyList.get(i))) {
                            showList.add(historyList.get(i));
                        } else {
                            dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                        }
                    }
                    // Drops exactly the 20 entries just examined, duplicates included, so
                    // historyList keeps only the unshown remainder.
                    for (int i = 0; i < 20; i++) {
                        historyList.remove(0);
                    }
                } else {
                    if (historyList.size() > 0) {
                        for (PushBean bean : historyList) {
                            if (!showList.contains(bean)) {
                                showList.add(bean);
                            } else {
                                dm.removePushData(curDid, bean.DBID, bean.DBID);
                            }
                        }
                    }
                    historyList.clear();
                }
            }
            // Saves the newest item's timestamp under "pushTime" + did. eventTime is used when
            // time is empty, and a parse failure stores 0.
            if (showList != null && showList.size() > 0) {
                String ts;
                if (TextUtils.isEmpty(showList.get(0).time)) {
                    ts = showList.get(0).eventTime;
                } else {
                    ts = showList.get(0).time;
                }
                long time = 0;
                try {
                    time = DateUtils.dateToStamps(ts);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                session.edit().putLong("pushTime" + curDid, time).apply();
            }

            setData();
        }

        // The waiting dialog and checkDev run when the server reports status 1 but the device
        // status is not 1 (non-Link devices only), or for any low-power device. Clearing
        // needShowFirstDialog keeps the common dialog from opening on top of it.
        if ((device.getServerStatus() == 1 && device.getStatus() != 1 && !LinkDeviceType.isLinkUid(curDid)) || device.isLowPower) {
            needShowFirstDialog = false;
            exitDialog.show();
            checkDev(curDid, null, -1);
        }

        // The SD card query runs only for online non-Link devices. Link devices are treated as
        // having a card.
        if (device.getStatus() == 1 && !LinkDeviceType.isLinkUid(curDid)) {
            getSdcardInfo(curDid);
        }

        if (LinkDeviceType.isLinkUid(curDid)) {
            hasSdcard = true;
        }

        if (needShowFirstDialog) {
            needShowFirstDialog = false;
            showCommonDialog();
        }

        // This local dm hides the DatabaseManager field of the same name until the method ends.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();

        if (isScreenOriatationPortrait(this)) {
            // Portrait height is 56% of the width: 1080 px gives 604. In landscape the view fills
            // its parent, while height keeps 3/4 of the screen height: 1080 gives 810.
            height = screenWidth * 56 / 100;
            lp.height = height;
        } else {
            height = dm.heightPixels * 3 / 4;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(lp);

        // Runs for domestic servers or Link devices, but only Link devices get work here. Domestic
        // non-Link devices set up no monitor or stream.
        if (!ErpCustom.isServerEurope() && !ErpCustom.isServerAmerica() || LinkDeviceType.isLinkUid(curDid)) {
            if (LinkDeviceType.isLinkUid(curDid)) {
                if (!TextUtils.isEmpty(curDid)) {
                    cacheVideoPath = getCacheDir().getAbsolutePath() + "/LinkCloud";
                    File VideoPathFile = new File(cacheVideoPath);
                    if (!VideoPathFile.exists()) {
                        VideoPathFile.mkdirs();
                    }

                    setMonitor(curDid, 0, mSingleMonitor);
                    // Link devices register the monitor only on domestic servers.
                    if (!ErpCustom.isServerEurope() && !ErpCustom.isServerAmerica()) {
                        regMonitor(curDid, 0, mSingleMonitor);
                    }
                }
                LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(new LinkDeviceStateUtils.OnLinkQueryState() {
                    @Override
                    public void onQueryResult(String uid, int result, int lastLoginSec) {
                        Log.d("LinkBell", "[" + uid + "]  LinkPlayBackActivity online query result:" + result
                                + ",lastLoginSec:" + lastLoginSec);
                        // Result 0 counts as online (state 1) only if the last login was 0 to 90
                        // seconds ago; otherwise state is 2. Result -1 leaves deviceState
                        // unchanged.
                        if (result == 0) {
                            // 最近 90 秒内登录过视为在线
                            if (lastLoginSec >= 0 && lastLoginSec <= 90) {
                                deviceState = 1;
                            } else {
                                deviceState = 2;
                            }
                        } else if (result != -1) {
                            deviceState = 2;
                        }
                    }
                });
                // Posts message 1002 to mHandler after 3 seconds.
                mHandler.sendEmptyMessageDelayed(1002, 3000);
                mLoadingDialog = new LinkLoadingDialog.Builder(PushImgActivity.this)
                        .setCancelable(false)
                        .create();
                mTsList = new ArrayList<>();
                mPlayTsList = new ArrayList<>();
                peerConnector = new EasyCamPeerConnector();
                myIEasyCamStreamListener = new MyIEasyCamStreamListener();
                DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showLandUi();
                } else {
                    showPortraitUi();
                }
            }
        } else {
            // Non-Link devices on Europe or America servers use a separate cache folder and open a
            // stream right away.
            mLoadingDialog = new LinkLoadingDialog.Builder(PushImgActivity.this)
                    .setCancelable(false)
                    .create();
            cacheVideoPath = getCacheDir().getAbsolutePath() + "/AbroadCloudStorage";
            File VideoPathFile = new File(cacheVideoPath);
            if (!VideoPathFile.exists()) {
                VideoPathFile.mkdirs();
            }

            setMonitor(curDid, 0, mSingleMonitor);
            regMonitor(curDid, 0, mSingleMonitor);
            openStream(curDid, "0", "5", "");
            mHandler.sendEmptyMessageDelayed(1002, 3000);
            mTsList = new ArrayList<>();
            mPlayTsList = new ArrayList<>();
            peerConnector = new EasyCamPeerConnector();
            myIEasyCamStreamListener = new MyIEasyCamStreamListener();
            DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                showLandUi();
            } else {
                showPortraitUi();
            }
        }

        String username = session.getString("username", "");
        // The user id is keyed by username + "_userId"; it stays -1 when no entry exists.
        userId = session.getLong(username + "_userId", -1);
    }

    /**
     * Index 0 is always "all events". When supportMessage is empty, the capability query runs
     * asynchronously, so its entries may be appended after adapterType has been built over the
     * same list.
     */
    private void initTypeList(DeviceInfo device) {
        typeList = new ArrayList<>();
        String all = getResources().getString(R.string.all_event);
        typeList.add(all);
        if (!TextUtils.isEmpty(device.supportMessage)) {
            initMsgTypeByCap(device.supportMessage);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCap(device.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {

                @Override
                public void onSuccess(DEV_CAP cap) {
                    device.supportMessage = CommonUtils.getSupportMessage(cap);
                    if (!TextUtils.isEmpty(device.supportMessage)) {
                        initMsgTypeByCap(device.supportMessage);
                    } else {
                        initMsgTypeDefaultAll(curDid);
                    }
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    initMsgTypeDefaultAll(curDid);
                }
            });
        }
        adapterType = new Adapter(typeList);
    }

    private void initMsgTypeByCap(String supportMessage) {
        if (TextUtils.isEmpty(supportMessage)) {
            return;
        }
        String[] split = supportMessage.split(",");
        for (int i = 0; i < split.length; i++) {
            typeList.add(NotifyBean.getEventName(this, split[i]));
            // Offset by one because typeList starts with "all events"; this preselects event 702
            // when opened through isKey2Call.
            if (isKey2Call && "702".equals(split[i])) {
                typeClick = i + 1;
            }
        }
    }

    /**
     * Event codes 208, 209 and 210 are left out for non-Link devices. index counts only the added
     * entries, so typeClick + 1 lines up with typeList, whose index 0 is "all events".
     */
    private void initMsgTypeDefaultAll(String did) {
        String[] push_type = getResources().getStringArray(R.array.push_type);
        int index = 0;
        for (int i = 0; i < push_type.length; i++) {
            String s = push_type[i];
            if (!LinkDeviceType.isLinkUid(did)) {
                if ("208".equals(NotifyBean.getEvent(this, s, curDid))
                        || "209".equals(NotifyBean.getEvent(this, s, curDid))
                        || "210".equals(NotifyBean.getEvent(this, s, curDid))) {
                    continue;
                }
            }
            typeList.add(s);
            if (isKey2Call && "702".equals(NotifyBean.getEvent(this, s, curDid))) {
                typeClick = index + 1;
            }
            index++;
        }
    }

    /**
     * The channel comes from the newest item. PreviewVersion 1 devices store it 1-based, so "3"
     * plays channel 2. Non-IPC devices with more than 2 channels use the number as is. Everything
     * else falls back to channel 0 / "1". A non-numeric channel makes parseInt throw.
     */
    private void setData() {
        if (showList.size() > 0) {
            PushBean pushBean = showList.get(0);
            iv_play_back.setVisibility(View.VISIBLE);
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(pushBean.did);
            if (!TextUtils.isEmpty(pushBean.channel) && deviceInfo.PreviewVersion == 1) {
                iPlayBackChannel = Integer.parseInt(pushBean.channel) - 1;
                obsDevChannel = pushBean.channel;
            } else if (!TextUtils.isEmpty(pushBean.channel) && !DeviceUtils.isIPC(deviceInfo) && deviceInfo.getChannelSize() > 2) {
                iPlayBackChannel = Integer.parseInt(pushBean.channel);
                obsDevChannel = pushBean.channel;
            } else {
                iPlayBackChannel = 0;
                obsDevChannel = "1";
            }
            this.pushBean = pushBean;

            // A literal "null" URL string counts as no image.
            if (!TextUtils.isEmpty(pushBean.url) && !"null".equals(pushBean.url)) {
                iv_background.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false for every orientation other than portrait, including undefined.
     */
    public final static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void clickRight() {
        showRightPop();
    }

    private void showRightPop() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popwindow_alarm_more, null);
        // The popup is shorter in V2 mode because the read-all row is hidden there.
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            window = new PopupWindow(view, (int) BannerUtils.dp2px(127), (int) BannerUtils.dp2px(60));
        } else {
            window = new PopupWindow(view, (int) BannerUtils.dp2px(127), (int) BannerUtils.dp2px(95));
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // Anchored to the top-right, 8 dp from the edge and 37.5 dp below the status bar.
        window.showAtLocation(getRightTV(), Gravity.TOP | Gravity.RIGHT, (int) BannerUtils.dp2px(8)
                , (int) BannerUtils.dp2px(37.5f) + DisplayCutoutUtils.getStatusBarHeight(this));
        ScreenUtils.dimWindow(getWindow());
        backgroundAlpha((float) 1);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                // The reference is cleared on dismiss. The row handlers can use window only while
                // the popup is showing.
                window = null;
            }
        });
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            view.findViewById(R.id.ll_read_all).setVisibility(View.GONE);
        }
        //全部标为已读
        view.findViewById(R.id.ll_read_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                showToast(getResources().getString(R.string.marked_as_all_read));
                readAll();
            }
        });

        view.findViewById(R.id.ll_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                Intent intent = new Intent(PushImgActivity.this, DeviceAlarmSwitchActivity.class);
                // Set before launching the alarm settings screen with request code 1000.
                isFinishing = true;
                intent.putExtra("did", curDid);
                startActivityForResult(intent, 1000);
            }
        });

        // Settings are offered only to subscribed devices. The divider appears only when the
        // read-all row is also visible.
        if (isSub) {
            view.findViewById(R.id.ll_set).setVisibility(View.VISIBLE);
            if (view.findViewById(R.id.ll_read_all).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.view_margin).setVisibility(View.VISIBLE);
            }
        }
    }

}
