/*
 * Drives the alarm message list screen. It holds the current filter state (event type, followed
 * person, followed target, followed plate, channel, calendar range and AI search range), turns it
 * into request parameters, fills showList with the resulting PushBean items and hands them to the
 * PushDataControllerCallback. When DeviceUtils.isP6SMessage is true, events, filter lists, counts,
 * reads and deletes go through the message server, paged by a buoyId taken from the last item's
 * eventTime; other devices read pages of 20 rows from the local DatabaseManager. Filter dialogs
 * built on the list adapters store the chosen index in a *Click field and then call refresh("-1",
 * false), and a separate AI search path posts to ailargemodel-server endpoints. initData must run
 * first, because it binds activity, userId, dm and the first type label that later calls read.
 */
package com.velleno.p6slite.control.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceAlarmSwitchActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.activity.PushImgActivityNewest;
import com.velleno.p6slite.activity.push.NVRSubActivity;
import com.velleno.p6slite.adapter.push.ChannelAdapter;
import com.velleno.p6slite.adapter.push.LicensePlateAdapter;
import com.velleno.p6slite.adapter.push.TargetAdapter;
import com.velleno.p6slite.adapter.push.TypeAdapter;
import com.velleno.p6slite.adapter.push.UserAdapter;
import com.velleno.p6slite.cctv.alarm.controller.BaseController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.MsgHttpSelector;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DateEventBean;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.popupwindow.PushAiSelectTimePopupWindow;
import com.velleno.p6slite.popupwindow.PushSelectTimePopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.LogUtil;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.io.File;
import java.text.Collator;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseController, which supplies mContext, mRootView, mDid, mDeviceInfo, findViewById,
 * showToast and the common loading dialog. None of these are declared here, so every method
 * depends on the base class having been built with a model and a root view.
 */
public class PushDataController extends BaseController {

    /**
     * Receives every list result. The network success paths call it without a null check, so
     * setCallback must be called before any refresh, search, pull, delete or read request is
     * started.
     */
    private PushDataControllerCallback callback;

    /**
     * Assigned in initData by casting mContext, so the host must be a PushImgActivityNew or one of
     * its subclasses, such as PushImgActivityNewest. Many methods read and write public fields of
     * this activity directly, for example isSet, type, eventId, tv_filter_interval and
     * channelList.
     */
    private PushImgActivityNew activity;
    private SharedPreferences session;
    /**
     * Stays -1 until initData reads it from preferences. Every server request sends this value, so
     * requests made before initData carry -1.
     */
    private long userId = -1;

    /**
     * Only the multipart AI query from queryMsg is kept here. The pointer lets a newer query or
     * onDestroy cancel a call still in flight, and it is cleared when that call finishes.
     */
    private Call currentQueryCall;
    //数据库管理
    private DatabaseManager dm;

    //类型分类适配器
    private TypeAdapter typeAdapter;
    //人员分类适配器
    private UserAdapter userAdapter;
    //车辆分类适配器
    private TargetAdapter targetAdapter;
    //牌照分类适配器
    private LicensePlateAdapter licensePlateAdapter;
    //通道分类适配器
    public ChannelAdapter channelAdapter;

    //消息类型列表
    public ArrayList<String> typeList = new ArrayList<>();
    //关注人员列表
    public ArrayList<String> userList = new ArrayList<>();
    //车辆关注列表
    public ArrayList<String> targetList = new ArrayList<>();
    /**
     * Filled by getPlateList and shown by licensePlateAdapter. After a successful load, index 0 is
     * the record_all label and the plates follow in Chinese collation order. licensePlateClick
     * indexes into this list.
     */
    public ArrayList<String> licensePlateList = new ArrayList<>();
    //显示消息列表
    public ArrayList<PushBean> showList = new ArrayList<>();
    //历史消息列表(本地分页数据库)
    private ArrayList<PushBean> historyList = new ArrayList<>();
    /**
     * Month key in the form yyyy-MM, for example month 3 formats as "03". It is set by initData
     * and by updateSearchTimeRange.
     */
    public String date;
    /**
     * Days that have events for the month requested by getDateEvent. This list is passed to the
     * normal calendar popup.
     */
    private ArrayList<DateEventBean> dateEventList;

    /**
     * The selection dialogs are created on first show and then reused. The show methods rebind
     * their click listeners each time they run.
     */
    private CustomDialogFullScreen dialog_type;
    private CustomDialogFullScreen dialog_user;
    private CustomDialogFullScreen dialog_channel;
    private CustomDialogFullScreen dialog_target;
    private CustomDialogFullScreen dialog_license_plate;
    /**
     * Stays true while a server pull for the next page is in flight. onLoadMore checks it so that
     * scrolling cannot start a second pull, and both the pull success and the pull failure
     * callbacks reset it.
     */
    public boolean isLoadMore = false;

    /**
     * Index in typeList of the "follow" entry that opened a sub-dialog. It is copied into
     * typeClick only after the user picks an item in that sub-dialog.
     */
    private int followClick = -1; //关注分类在类型列表中的点击位置
    public int userClick = -1; //用户分类点击位置
    public int targetClick = -1; //车辆分类点击位置
    public int licensePlateClick = -1; // 牌照分类点击位置
    public int typeClick = 0; //类型分类点击位置
    public int channelClick = 0;//通道分类点击位置
    /**
     * Set in the type listener from the selected label: -1 when the label is not a plate label, 0
     * for unfamiliar_license_plate, 2 for non_green_license_plate, 3 for yellow_license_plate and
     * 4 for no_license_plate. getEventRefresh also forces it to 1 whenever a plate sub-selection
     * exists. When it is not -1, it is sent as plateType.
     */
    private int plateType = -1; //牌照类型 -1 默认未知类型 0 非关注车牌 1关注车牌

    private TextView tv_event; //事件类型
    private TextView tv_event_count; //事件数量

    /**
     * Set to true by setRead after a local row is marked read, so that the host knows the list has
     * changed.
     */
    public boolean isTag = false; //是否需要刷新数据源 为true时代表需要刷新
    /**
     * Set to true once initMsgTypeDefaultAll has filled typeList, and never reset in this class.
     * While it is true, the local queries widen event "202" to "202,710".
     */
    private boolean isInitMsgTypeDefaultAll = false;

    private PushSelectTimePopupWindow popupWindow;
    private PushAiSelectTimePopupWindow pushAiPopupWindow;
    /**
     * Dates returned by searchCalendar. queryMsg uses the first entry as the start of its default
     * range, and the AI popup uses the list when it opens.
     */
    private ArrayList<String> aiDateEventList = new ArrayList<>();
    /**
     * Added to requests as aiType only when it is not empty, so the default "" leaves the
     * parameter out.
     */
    private String aiType = "";

    // 时间范围筛选（用于getEvent等接口可选传入startTime/endTime）
    public long searchStartTime = -1;
    /**
     * Both fields hold -1 until a range is chosen in the calendar popup. While searchStartTime is
     * -1, the server calls send no startTime or endTime, and the local queries pass empty strings.
     */
    public long searchEndTime = -1;

    /**
     * AI检索使用日历日期范围，用于检索
     */
    public long aiSearchStartTime = -1;
    /**
     * The AI search range chosen in showPushAiPopCalendar. It is -1 until the user picks a range,
     * and queryMsg then falls back to a range built around today.
     */
    public long aiSearchEndTime = -1;
    /**
     * 日历选择日期范围(年/月/日)，用于初始化日历与格式化展示
     */
    public int searchYear = 0;
    public int searchMonth = 0;
    /**
     * The selected day, sent as dateTime in yyyy-MM-dd form by the event requests and used to look
     * up marked days in the calendar popup.
     */
    public int searchDay = 0;

    private PopupWindow window;

    /**
     * Events reported back to the host. They are called from network callbacks, and
     * delEventSuccess and readEventSuccess receive the adapter position that was actually changed.
     */
    public interface PushDataControllerCallback{
        void guessKeywordsSuccess(ArrayList<String> keywordList);
        void queryMsgSuccess(ArrayList<PushBean> pushList);
        void getEventRefreshSuccess(ArrayList<PushBean> pushList);
        void getEventRefreshFailed();
        void getEventPullSuccess(String json);
        void getEventPullFailed();
        void delEventSuccess(int position);
        void readEventSuccess(int position);
        void showObsPushDialog();
    }

    public void setCallback(PushDataControllerCallback callback) {
        this.callback = callback;
    }


    public void setAiType(String type) {
        this.aiType = type;
    }

    /**
     * Shared by getEventCount, getEventRefresh, the search methods and the pull methods, so that a
     * non-empty aiType reaches every event-list request in the same way.
     */
    private void appendAiType(Map<String, Object> params) {
        if (!TextUtils.isEmpty(aiType)) {
            params.put("aiType", aiType);
        }
    }

    /**
     * Notified by updateSearchTimeRange after the search fields have been updated, so the listener
     * sees the new searchYear, searchMonth, searchDay and date.
     */
    public interface DateSelectionListener {
        /**
         * 时间范围变更回调
         * @param startTime 开始时间
         * @param endTime 结束时间
         */
        void onDateSelected(long startTime, long endTime);
    }

    private DateSelectionListener dateSelectionListener;

    public void setDateSelectionListener(DateSelectionListener listener) {
        this.dateSelectionListener = listener;
    }

    /**
     * 根据时间范围更新检索与展示
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void updateSearchTimeRange(long startTime, long endTime) {
        // Stores the range first, then derives the calendar fields from the start time, then
        // notifies the listener. Callers such as the popup's onSelectTime then refresh using these
        // fields.
        this.searchStartTime = startTime;
        this.searchEndTime = endTime;
        // 更新年月日用于日期展示与月请求
        String startStr = TimeUtils.long2String(startTime);
        // The fixed slices 0-4, 5-7 and 8-10 expect TimeUtils.long2String to return a yyyy-MM-dd
        // HH:mm:ss layout. Any other layout would make parseInt throw.
        this.searchYear = Integer.parseInt(startStr.substring(0, 4));
        this.searchMonth = Integer.parseInt(startStr.substring(5, 7));
        this.searchDay = Integer.parseInt(startStr.substring(8, 10));
        // Keeps date consistent with the start day. A start in month 3 gives a month key ending in
        // "-03".
        this.date = String.format(Locale.ENGLISH, "%04d-%02d", searchYear, searchMonth);

        if (dateSelectionListener != null) {
            dateSelectionListener.onDateSelected(startTime, endTime);
        }
    }

    /**
     * Only stores the model and the root view through the base class. The fields are filled later
     * by initData and initAdapter.
     */
    public PushDataController(BaseControllerModel model, View rootView) {
        super(model, rootView);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The cast throws ClassCastException if the controller is built on a context that is not a
        // PushImgActivityNew.
        activity = (PushImgActivityNew) mContext;
        session = PreferenceManager.getDefaultSharedPreferences(MyApplication.app);
        String username = session.getString("username", "");
        // The user id is stored per account under the key username + "_userId". For username "abc"
        // the key is "abc_userId"; a missing username or id leaves userId at -1.
        userId = session.getLong(username + "_userId", -1);
        dm = new DatabaseManager(activity);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        searchYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January reads as 0 and is stored as 1. The %02d format
        // then pads it to "01".
        searchMonth = calendar.get(Calendar.MONTH) + 1; // 月份从0开始，+1
        searchDay = calendar.get(Calendar.DAY_OF_MONTH);
        date = String.format(Locale.ENGLISH, "%04d-%02d", searchYear, searchMonth);

        tv_event = (TextView) findViewById(R.id.tv_event);
        tv_event_count = (TextView) findViewById(R.id.tv_event_count);

        // Seeds typeList with the "all events" label at index 0, which matches the default
        // typeClick of 0 before any type list has loaded.
        typeList.add(mContext.getResources().getString(R.string.all_event));

        // The adapters are created last because their listeners close over tv_event and activity,
        // which are bound above.
        initAdapter();
    }

    /**
     * Builds the five list adapters and their click handlers. Each handler dismisses its dialog,
     * records the chosen index, stops playback, shows the loading dialog and restarts the list
     * with refresh("-1", false), which asks for the first page.
     */
    private void initAdapter() {
        // 类型分类适配器
        this.typeAdapter = new TypeAdapter(activity, this);
        this.typeAdapter.setListener(new TypeAdapter.ClickListener() {

                    @Override
                    public void onClicked(int position, String event) {
                        // Dismisses the type dialog before the branches below, because the follow
                        // branches open another dialog in its place.
                        dialog_type.dismiss();
                        if (activity.getResources().getString(R.string.al_face_follow)
                                .equals(event)) { //点击类型分类关注人员
                            // The three follow entries (followed faces, the hard-coded label
                            // checked next, and followed plates) open a sub-dialog and return
                            // early. typeClick therefore does not change until a sub-item is
                            // picked, and cancelling the sub-dialog returns to the type dialog
                            // with the old filter intact.
                            followClick = position;
                            showUserDialog();
                            return;
                        }
                        if ("电子围栏V2".equals(event)) { //点击类型分类关注车辆
                            followClick = position;
                            showTargetDialog();
                            return;
                        }
                        if (activity.getResources().getString(R.string.pay_attention_to_license_plates)
                                .equals(event)) { // 点击类型分类关注牌照
                            followClick = position;
                            showLicensePlateDialog();
                            return;
                        }
                        // Choosing a plain type clears every follow sub-selection, so
                        // getEventRefresh stops sending userName, target and followPlate values
                        // from an earlier choice.
                        activity.isSet = false;
                        userClick = -1;
                        targetClick = -1;
                        licensePlateClick = -1;
                        // Two labels are swapped for the label shown to the user before display.
                        // The rewritten event string is also the one compared against the plate
                        // labels below.
                        if (activity.getResources().getString(R.string.al_face_stanger)
                                .equals(event)) { //兼容事件类型：陌生人
                            event = activity.getResources().getString(R.string.stranger);
                        } else if (activity.getResources().getString(R.string.ai_area_detection_alarm).equals(event)) {//检测区域入侵兼容
                            event = activity.getResources().getString(R.string.push_field_invade);
                        }
                        // PushImgActivityNewest shows the record_all text for the all-events
                        // entry, while other hosts show the type label itself.
                        if (activity instanceof PushImgActivityNewest) {
                            if (activity.getResources().getString(R.string.all_event).equals(event)) {
                                tv_event.setText(activity.getResources().getString(R.string.record_all));
                            } else {
                                tv_event.setText(event);
                            }
                        } else {
                            tv_event.setText(event); // 兼容其他报警页面
                        }
                        // Stops playback before the list is replaced, so that no player stays
                        // bound to an item that is about to disappear.
                        activity.stopPlay();
                        if (activity.getResources().getString(R.string.unfamiliar_license_plate)
                                .equals(event)) {
                            plateType = 0;
                        } else if (activity.getResources().getString(R.string.pay_attention_to_license_plates)
                                .equals(event)) {
                            plateType = 1;
                        } else if (activity.getResources().getString(R.string.non_green_license_plate)
                                .equals(event)) {
                            plateType = 2;
                        } else if (activity.getResources().getString(R.string.yellow_license_plate)
                                .equals(event)) {
                            plateType = 3;
                        } else if (activity.getResources().getString(R.string.no_license_plate)
                                .equals(event)) {
                            plateType = 4;
                        } else {
                            plateType = -1; // 非牌照类型
                        }
                        // The loading dialog is shown here, and the server callbacks dismiss it
                        // when the first page returns.
                        showCommonDialog();
                        refresh("-1", false);
                    }
                });
        this.userAdapter = new UserAdapter(activity, this);
        this.userAdapter.setListener(new UserAdapter.ClickListener() {

                    @Override
                    public void onClicked(int position, String event) {
                        // A followed person sets typeClick to the follow entry remembered in
                        // followClick. notifyDataSetChanged then redraws the type list so that
                        // entry appears selected.
                        userClick = position;
                        typeClick = followClick;
                        typeAdapter.notifyDataSetChanged();
                        dialog_user.dismiss();
                        tv_event.setText(event);
                        activity.isSet = false;
                        activity.stopPlay();
                        showCommonDialog();
                        refresh("-1", false);
                    }
                });
        this.targetAdapter = new TargetAdapter(activity, this);
        this.targetAdapter.setListener(new TargetAdapter.ClickListener() {
                    @Override
                    public void onClicked(int position, String event) {
                        // Works like the person handler, but the hard-coded label is shown as
                        // push_field_invade when it is the chosen target.
                        targetClick = position;
                        typeClick = followClick;
                        typeAdapter.notifyDataSetChanged();
                        dialog_target.dismiss();
                        if ("电子围栏V2".equals(event)) {
                            event = activity.getResources().getString(R.string.push_field_invade);
                        }
                        tv_event.setText(event);
                        activity.isSet = false;
                        activity.stopPlay();
                        showCommonDialog();
                        refresh("-1", false);
                    }
                });
        this.licensePlateAdapter = new LicensePlateAdapter(activity, this);
        this.licensePlateAdapter.setListener(new LicensePlateAdapter.ClickListener() {
                    @Override
                    public void onClicked(int position, String event) {
                        // Sets licensePlateClick. getEventRefresh turns any valid value into
                        // plateType 1 and sends a followPlate when the chosen row is not
                        // record_all.
                        licensePlateClick = position;
                        typeClick = followClick;
                        typeAdapter.notifyDataSetChanged();
                        dialog_license_plate.dismiss();
                        tv_event.setText(event);
                        activity.isSet = false;
                        activity.stopPlay();
                        showCommonDialog();
                        refresh("-1", false);
                    }
                });
        this.channelAdapter = new ChannelAdapter(activity, this);
        this.channelAdapter.setListener(new ChannelAdapter.ClickListener() {
                    @Override
                    public void onClicked(int position) {
                        // Position 0 means all channels. The request builders map other positions
                        // to a channel number that depends on isMultiSubSupport.
                        dialog_channel.dismiss();
                        activity.isSet = false;
                        channelClick = position;
                        activity.stopPlay();
                        showCommonDialog();
                        refresh("-1", false);
                    }
                });
    }

    /**
     * Chooses the server path for P6S message devices and the local database path for all others.
     * The event count is then refreshed in the same way. For server devices that count arrives
     * asynchronously, and for local devices it is taken from the showList that getPushData has
     * just rebuilt.
     */
    public void refresh(String buoyId, boolean isCalendar) {
        if (DeviceUtils.isP6SMessage(mDeviceInfo)) {
            getObsPushData(buoyId, isCalendar);
        } else {
            getPushData();
        }
        // 更新事件数量（删除消息后刷新）
        updateEventCountAfterDelete();
    }

    /**
     * 初始化消息类型
     * （为空时默认全部全部消息类型，NVR使用多屏接口时也会传入空的能力集合）
     *
     * @param msgs 能力集合
     */
    public void initTypeList(String msgs) {
        // Rebuilds typeList from scratch with all_event at index 0. An empty capability string
        // falls back to the full resource list for the device.
        typeList.clear();
        typeList.add(activity.getResources().getString(R.string.all_event));

        if (!TextUtils.isEmpty(msgs)) {
            //根据能力集合解析消息类型
            initMsgTypeByCap(msgs);
        } else {
            //默认全部消息类型
            initMsgTypeDefaultAll(mDid);
        }
    }

    /**
     * 根据能力集合解析消息类型
     *
     * @param msgs 能力集合
     */
    private void initMsgTypeByCap(String msgs) {
        if (TextUtils.isEmpty(msgs)) {
            return;
        }
        // The capability string is comma separated. Codes 708, 709 and 603 are skipped here, as
        // they are in the local paging filters, and each remaining code is turned into a label
        // through NotifyBean.getEventName.
        String[] split = msgs.split(",");
        for (int i = 0; i < split.length; i++) {
            if ("708".equals(split[i]) || "709".equals(split[i]) || "603".equals(split[i])) {
                continue;
            }
            // Code 710 is added only when push_field_invade is not already in the list, which
            // prevents a duplicate entry for that label.
            if ("710".equals(split[i]) && typeList.contains(activity.getResources().getString(R.string.push_field_invade))) {
                continue;
            }
            typeList.add(NotifyBean.getEventName(activity, split[i]));
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * 根据did默认全部消息类型
     *
     * @param did did号
     */
    private void initMsgTypeDefaultAll(String did) {
        // Setting the flag makes getPushData and getPushDataByRefrensh widen a "202" type to
        // "202,710" for this device.
        isInitMsgTypeDefaultAll = true;
        String[] strings = activity.getResources().getStringArray(R.array.push_type);
        for (String string : strings) {
            // For devices that are not Link UIDs, labels whose event code is 208, 209 or 210 are
            // left out. Link devices keep the whole array.
            if (!LinkDeviceType.isLinkUid(did)) {
                //非Link设备排除208、209、210类型
                if ("208".equals(NotifyBean.getEvent(activity, string, mDid))
                        || "209".equals(NotifyBean.getEvent(activity, string, mDid))
                        || "210".equals(NotifyBean.getEvent(activity, string, mDid))) {
                    continue;
                }
            }
            typeList.add(string);
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the device ids joined by commas, together with the language, and passes the returned
     * entries array to guessKeywordsSuccess. A parse error is only printed, so the callback is not
     * called in that case.
     */
    public void guessKeywords(List<String> dids, String language) {
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("deviceTypes", String.join(",", dids));
        httpParams.put("lang", language);
        EasyLoadingCallback gkCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONArray entriesArray = jsonObject.getJSONArray("entries");
                    ArrayList<String> entries = new ArrayList<>();

                    for (int i = 0; i < entriesArray.length(); i++) {
                        entries.add(entriesArray.getString(i));
                    }
                    callback.guessKeywordsSuccess(entries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                // Returns true without calling super, unlike searchCalendar, which passes failures
                // on to the base callback.
                return true;
            }
        };
        MsgHttp.getInstance().postJson(mContext, ObsServerApi.messageSaleUrl + "/ailargemodel-server/api/v2/guess/keywords", httpParams, gkCallback);
    }

    /*
    日历中有事件的日期
    timezone格式示例：UTC+08:00
     */
    public void searchCalendar(List<String> dids) {
        //获取各个时区的描述（如夏令时）
        TimeZone timeZone = TimeZone.getDefault();
        //时差（毫秒）
        int ms = timeZone.getOffset(System.currentTimeMillis());
        //时差（小时）
        int hours = ms / 1000 / 60 / 60;
        //时差（分钟）
        int minutes = Math.abs(ms / 1000 / 60 % 60);
        //返回值示例：UTC+08:00
        String timezone = String.format("%s%+03d:%02d", "UTC", hours, minutes);

        // The timezone string built above truncates toward zero for the hours and takes the
        // absolute value of the minutes. An offset of 28,800,000 ms gives 8 and 0, so "UTC+08:00".
        // An offset of -12,600,000 ms gives -3 and 30, so "UTC-03:30".
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("userId", userId);
        httpParams.put("dids", String.join(",", dids));
        httpParams.put("timezone", timezone);
        // Stores the returned date strings in aiDateEventList. The AI popup is initialised only
        // when dates exist and the popup has already been created.
        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                dismissCommonDialog();
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONArray entriesArray = jsonObject.getJSONArray("entries");

                    aiDateEventList.clear();
                    for (int i = 0; i < entriesArray.length(); i++) {
                        aiDateEventList.add(entriesArray.getString(i));
                    }
                    if (aiDateEventList.size() > 0 && pushAiPopupWindow != null) {
                        pushAiPopupWindow.init(aiDateEventList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                return super.onFail(code, msg);
            }
        };
        MsgHttp.getInstance().postJson(mContext, ObsServerApi.messageSaleUrl + "/ailargemodel-server/api/v2/search/calendar", httpParams, callback);
    }

    /**
     * Posts a multipart AI search. The text query wins over the image: the image part and its
     * optional type and eventId are added only when text is null or empty and the file exists. The
     * results replace showList.
     */
    public void queryMsg(List<String> dids, String text, File file, String order) {
        // Cancels any earlier query first, so that a slow earlier response cannot overwrite the
        // results of this one.
        cancelCurrentQuery();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Starts from today with hour, minute and second set to zero. This gives the default begin
        // time, and the same Calendar is moved to 23:59:59 for the default end time.
        Calendar nowCalender = Calendar.getInstance();
        nowCalender.set(Calendar.HOUR_OF_DAY, 0);
        nowCalender.set(Calendar.MINUTE, 0);
        nowCalender.set(Calendar.SECOND, 0);

        String beginTime;
        String endTime;

        // Range priority: the range picked in the AI popup comes first. Without it, the range runs
        // from 00:00:00 of the first calendar date to 23:59:59 today. With no dates at all, it
        // covers today from 00:00:00 to 23:59:59.
        if (aiSearchStartTime != -1) {
            beginTime = "" + aiSearchStartTime;
            endTime = "" + aiSearchEndTime;
        } else {
            if (aiDateEventList != null && aiDateEventList.size() > 0) {
                beginTime = "" + (aiDateEventList.isEmpty() ? nowCalender.getTimeInMillis() : TimeUtils.string2long(aiDateEventList.get(0) + " 00:00:00"));
                nowCalender.set(Calendar.HOUR_OF_DAY, 23);
                nowCalender.set(Calendar.MINUTE, 59);
                nowCalender.set(Calendar.SECOND, 59);
                endTime = "" + nowCalender.getTimeInMillis();
            } else {
                beginTime = "" + nowCalender.getTimeInMillis();
                nowCalender.set(Calendar.HOUR_OF_DAY, 23);
                nowCalender.set(Calendar.MINUTE, 59);
                nowCalender.set(Calendar.SECOND, 59);
                endTime = "" + nowCalender.getTimeInMillis();
            }
        }

        builder.addFormDataPart("beginTime", beginTime);
        builder.addFormDataPart("endTime", endTime);
        builder.addFormDataPart("dids", String.join(",", dids));
        builder.addFormDataPart("userId", "" + userId);

        if (text != null && !text.isEmpty()) {
            builder.addFormDataPart("textValue", text);
        } else if (file != null && file.exists()) {
            builder.addFormDataPart("imageValue", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            // activity.type and activity.eventId are used once. They are cleared after they are
            // added, so a later image search does not reuse them.
            if (!TextUtils.isEmpty(activity.type)) {
                builder.addFormDataPart("type", activity.type);
                activity.type = "";
            }
            if (!TextUtils.isEmpty(activity.eventId)) {
                builder.addFormDataPart("eventId", activity.eventId);
                activity.eventId = "";
            }
        }
        if (order != null && !order.isEmpty())
            builder.addFormDataPart("orderName", order);

        EasyLoadingCallback queryCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                // Returns early once the activity is finishing, which leaves currentQueryCall set
                // until the next cancel.
                if (activity.isFinishing()) {
                    return;
                }
                activity.isToAiSearch = true;
                activity.isQueryMsg = true;
                activity.dismissCommonDialog();
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<PushBean> eventList = LoginDataUtils.getMsg(entries);

                    showList.clear();
                    showList.addAll(eventList);

                    // The host receives the parsed list, and then the filter-interval label is
                    // shown or hidden.
                    callback.queryMsgSuccess(eventList);
                    // The interval text is cut from fixed offsets of long2String output:
                    // characters 11-19 give HH:mm:ss, and characters 0-10 are rebuilt as
                    // yyyy-MM-dd for both ends of the range.
                    if (aiSearchStartTime != -1) {
                        String startStr = TimeUtils.long2String(aiSearchStartTime);
                        String endStr = TimeUtils.long2String(aiSearchEndTime);
                        String startTime = startStr.substring(11, 13) + ":" + startStr.substring(14, 16) + ":" + startStr.substring(17, 19);
                        String endTime = endStr.substring(11, 13) + ":" + endStr.substring(14, 16) + ":" + endStr.substring(17, 19);
                        activity.tv_filter_interval.setVisibility(View.VISIBLE);
                        activity.tv_filter_interval.setText(activity.getString(R.string.filter_interval) + startStr.substring(0, 4) + "-" + startStr.substring(5, 7) + "-" + startStr.substring(8, 10) + " " + startTime + " - " + endStr.substring(0, 4) + "-" + endStr.substring(5, 7) + "-" + endStr.substring(8, 10) + " " + endTime);
                    } else {
                        activity.tv_filter_interval.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A parse failure still reports through queryMsgSuccess, with null, so the
                    // host must accept a null list.
                    callback.queryMsgSuccess(null);
                    e.printStackTrace();
                }
                currentQueryCall = null;
            }

            @Override
            public boolean onFail(int code, String msg) {
                activity.dismissCommonDialog();
                callback.getEventRefreshFailed();
                currentQueryCall = null;
                return false;
            }
        };
        // Keeps the Call returned by postMultipartWithCall so that cancelCurrentQuery and
        // onDestroy can abort it.
        currentQueryCall = MsgHttp.getInstance().postMultipartWithCall(mContext, ObsServerApi.messageSaleUrl + "/ailargemodel-server/api/v2/search/query-msg", builder.build(), queryCallback);
    }

    /**
     * Cancels only a call that is still live. A call that has already been cancelled keeps its
     * reference until a callback clears it.
     */
    public void cancelCurrentQuery() {
        if (currentQueryCall != null && !currentQueryCall.isCanceled()) {
            currentQueryCall.cancel();
            currentQueryCall = null;
        }
    }

    /**
     * 获取type列表
     */
    private void getEventType() {
        // Loads the device's event types from the server and rebuilds typeList in place. typeClick
        // is not adjusted, so an index chosen earlier now points at whatever label sorts into that
        // slot.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);

        EasyLoadingCallback callback = new EasyLoadingCallback(null) {

            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<String> eventTypes = LoginDataUtils.getEventType(entries);
                    typeList.clear();
                    typeList.add(mContext.getResources().getString(R.string.all_event));

                    for (String eventType : eventTypes) {
                        // Code 10132 from the server is dropped. The plate labels added below
                        // stand in for it, and getEventRefresh maps them back to 10132.
                        if ("10132".equals(eventType)) {
                            continue;
                        }
                        // Codes 10111 and 10110 become the followed-face and stranger-face labels,
                        // so the type listener can recognise them by label. Every other code gets
                        // its name from NotifyBean.getEventName.
                        if ("10111".equals(eventType)) {
                            typeList.add(mContext.getResources().getString(R.string.al_face_follow));
                        } else if ("10110".equals(eventType)) {
                            typeList.add(mContext.getResources().getString(R.string.al_face_stanger));
                        } else {
                            typeList.add(NotifyBean.getEventName(mContext, eventType));
                        }
                    }
                    // The four plate labels are added only when the device has LPSurveillance, and
                    // no_license_plate is added only when NoPlate is also true.
                    if (CommonUtils.isTrue(mDeviceInfo.LPSurveillance)) {
                        typeList.add(mContext.getResources().getString(R.string.unfamiliar_license_plate));
                        typeList.add(mContext.getResources().getString(R.string.pay_attention_to_license_plates));
                        typeList.add(mContext.getResources().getString(R.string.yellow_license_plate));
                        typeList.add(mContext.getResources().getString(R.string.non_green_license_plate));
                        if (CommonUtils.isTrue(mDeviceInfo.NoPlate)) {
                            typeList.add(mContext.getResources().getString(R.string.no_license_plate));
                        }
                    }
                    //升序排列
                    Collections.sort(typeList, (o1, o2) -> {
                        // Sorts by numeric event code, and a label with no code counts as -1, so
                        // it sorts first. Collections.sort is stable, so labels that share a code
                        // keep the order in which they were added.
                        int o1Int = Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, o1, mDid))
                                ? "-1" : NotifyBean.getEvent(mContext, o1, mDid));
                        int o2Int = Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, o2, mDid))
                                ? "-1" : NotifyBean.getEvent(mContext, o2, mDid));
                        return o1Int - o2Int;
                    });
                    typeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The endpoint comes from MsgHttpSelector.getUrl, which is given both a v1 and a v2 path.
        // The other dispose-server calls in this class are built the same way.
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-type-list",
                "/dispose-server/api/v2/msg/get-type-list"), httpParams, callback);
    }

    /**
     * 获取user列表
     */
    private void getEventUser() {
        // Loads the followed-person names into userList for the user dialog.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);

        EasyLoadingCallback callback = new EasyLoadingCallback(null) {

            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<String> userList2 = LoginDataUtils.getEventUser(entries);
                    userList.clear();
                    for (String user : userList2) {
                        // Blank names and the literal text "null" are dropped before sorting.
                        if (!TextUtils.isEmpty(user) && !"null".equals(user)) {
                            userList.add(user);
                        }
                    }
                    // Names are sorted with a Chinese Collator, and only then is record_all placed
                    // at index 0, so userClick 0 always means no person filter.
                    Collator collator = Collator.getInstance(Locale.CHINESE);
                    Collections.sort(userList, (o1, o2) -> collator.compare(o1, o2));
                    userList.add(0, mContext.getResources().getString(R.string.record_all));
                    userAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-user-list",
                "/dispose-server/api/v2/msg/get-user-list"), httpParams, callback);

    }

    /**
     * 有新数据也调接口获取更新一遍数量（用于本地删除消息时更新）
     */
    private void getEventCount() {
        // Asks the server for the event count under the same device, user, time range, type and
        // aiType filters. A valid count (0 or more) is written into tv_event_count.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);
        httpParams.put("userId", userId);

        // 带入时间范围参数
        if (searchStartTime != -1) {
            httpParams.put("startTime", searchStartTime);
            httpParams.put("endTime", searchEndTime);
        } else {
            // With no chosen range, the count covers today from TimeUtils.getDailyStartTime to
            // getDailyEndTime.
            httpParams.put("startTime", TimeUtils.getDailyStartTime(System.currentTimeMillis()));
            httpParams.put("endTime", TimeUtils.getDailyEndTime(System.currentTimeMillis()));
        }
        // Reads typeList.get(typeClick) without a bounds check, so typeClick must be a valid index
        // here. A "-1" code is treated as all types and no type parameter is sent.
        String event = NotifyBean.getEvent(activity, typeList.get(typeClick), mDid);
        if ("-1".equals(event)) {
            event = "";
        }
        if (!TextUtils.isEmpty(event)) {
            httpParams.put("type", event);
        }
        appendAiType(httpParams);

        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int eventCount = jsonObject.getInt("eventCount");
                    if (eventCount >= 0) {
                        tv_event_count.setText(mContext.getString(R.string.event_num, eventCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event-count",
                "/dispose-server/api/v2/msg/get-event-count"), httpParams, callback);
    }

    /**
     * 根据设备类型更新事件数量（P6S使用接口获取，其他设备本地计算）
     */
    public void updateEventCountAfterDelete() {
        // Server devices fetch the count with getEventCount. Local devices count the rows
        // currently in showList.
        if (DeviceUtils.isP6SMessage(mDeviceInfo)) {
            getEventCount();
        } else {
            updateLocalEventCount();
        }
    }

    /**
     * 更新本地事件数量（用于其他设备类型）
     */
    private void updateLocalEventCount() {
        // Only showList is counted, so rows still waiting in historyList are not included. A count
        // of zero hides the view rather than showing 0.
        int localCount = 0;
        if (showList != null && !showList.isEmpty()) {
            localCount = showList.size();
        }
        if (localCount > 0) {
            tv_event_count.setText(mContext.getString(R.string.event_num, localCount));
            tv_event_count.setVisibility(View.VISIBLE);
        } else {
            tv_event_count.setVisibility(View.GONE);
        }
    }

    /**
     * 获取target目标列表
     */
    private void getTargetList() {
        // Same flow as getEventUser, including the same entries parser, but it fills targetList
        // and notifies targetAdapter.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);

        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<String> targetList2 = LoginDataUtils.getEventUser(entries);
                    targetList.clear();
                    for (String user : targetList2) {
                        if (!TextUtils.isEmpty(user) && !"null".equals(user)) {
                            targetList.add(user);
                        }
                    }
                    Collator collator = Collator.getInstance(Locale.CHINESE);
                    Collections.sort(targetList, (o1, o2) -> collator.compare(o1, o2));
                    targetList.add(0, mContext.getResources().getString(R.string.record_all));
                    targetAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-target-list",
                "/dispose-server/api/v2/msg/get-target-list"), httpParams, callback);
    }

    // 获取牌照列表
    private void getPlateList() {
        // Same flow for plates, except that the URL is a fixed v2 path under messageSaleUrl rather
        // than going through MsgHttpSelector.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);

        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<String> plateList2 = LoginDataUtils.getEventUser(entries);
                    licensePlateList.clear();
                    for (String plate : plateList2) {
                        if (!TextUtils.isEmpty(plate) && !"null".equals(plate)) {
                            licensePlateList.add(plate);
                        }
                    }
                    Collator collator = Collator.getInstance(Locale.CHINESE);
                    Collections.sort(licensePlateList, (o1, o2) -> collator.compare(o1, o2));
                    licensePlateList.add(0, mContext.getResources().getString(R.string.record_all));
                    licensePlateAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MsgHttp.getInstance().get(mContext, ObsServerApi.messageSaleUrl + "/dispose-server/api/v2/msg/get-plate-list", httpParams, callback);
    }

    /**
     * Starts the four filter-list loads and the first event page at the same time. Because they
     * run asynchronously, getEventRefresh builds its parameters from the lists and indices already
     * in memory, not from the ones these calls return.
     */
    public void getObsPushData(String buoyId, boolean isCalendar) {
        // 一次性获取 type和user 列表
        getEventType();
        getEventUser();
        getTargetList();
        getPlateList();
        // 获取事件列表
        getEventRefresh(buoyId, isCalendar);
    }

    /**
     * Local path for the first page. It queries the database with the current type, range and
     * channel, then fills showList with up to 20 rows and keeps the rest in historyList for
     * getDateFromHistory.
     */
    public void getPushData() {
        if (typeList == null || typeList.isEmpty() || typeClick < 0 || typeClick >= typeList.size()) {
            return;
        }
        String event = NotifyBean.getEvent(activity, typeList.get(typeClick), mDid);
        // With the default type list, a "202" type also matches "202,710".
        if ("202".equals(event) && isInitMsgTypeDefaultAll) {
            event = "202,710";
        }
        String startTime = "";
        String endTime = "";
        // The local query takes formatted time strings, and both stay empty when no range is
        // chosen.
        if (searchStartTime != -1) {
            startTime = TimeUtils.long2String(searchStartTime);
            endTime = TimeUtils.long2String(searchEndTime);
        }
        String channel = "";
        // Channel positions count from 1 after the all-channels entry. With multi-screen support,
        // position 3 is sent as "3"; on a normal screen it is sent as "2". Position 0 sends no
        // channel.
        if (activity.isNVR() && channelClick != 0) {
            if (activity.isMultiSubSupport()) { //使用多屏
                channel = "" + channelClick;
            } else { //使用普屏
                channel = "" + (channelClick - 1);
            }
        }
        showList.clear();
        // The final argument 0 asks for the first page. getPushDataByRefrensh passes the first
        // shown row's DBID in that slot instead.
        historyList = (ArrayList<PushBean>) dm.getPushData(mDid, event, startTime, endTime, channel, 0);
        // Reversing the rows means that paging starts from the end of the list the database
        // returned.
        Collections.reverse(historyList);
        // With more than 20 rows, only the first 20 are looked at, and then they are removed. For
        // 45 rows, 20 are checked and 25 are left for getDateFromHistory. Rows with codes 708, 709
        // or 603 are skipped, so fewer than 20 may be shown. Exactly 20 rows goes to the else
        // branch.
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                if (!showList.contains(historyList.get(i))) {
                    if (!"708".equals(historyList.get(i).event) && !"709".equals(historyList.get(i).event) &&
                            !"603".equals(historyList.get(i).event)) {
                        showList.add(historyList.get(i));
                    }
                } else {
                    // A row equal to one already shown (by PushBean.equals) is deleted from the
                    // database, with its DBID passed for both arguments, so the duplicate does not
                    // come back.
                    dm.removePushData(mDid, historyList.get(i).DBID, historyList.get(i).DBID);
                }
            }
            for (int i = 0; i < 20; i++) {
                historyList.remove(0);
            }
        } else {
            if (historyList.size() > 0) {
                for (PushBean pushBean : historyList) {
                    if (!showList.contains(pushBean)) {
                        if (!"708".equals(pushBean.event) && !"709".equals(pushBean.event) &&
                                !"603".equals(pushBean.event)) {
                            showList.add(pushBean);
                        }
                    } else {
                        dm.removePushData(mDid, pushBean.DBID, pushBean.DBID);
                    }
                }
            }
            historyList.clear();
        }
        // Reports showList itself, not a copy, so the host shares the list that later pages append
        // to.
        callback.getEventRefreshSuccess(showList);
    }

    /**
     * Local pull-to-refresh. It loads rows relative to the first shown row's DBID, merges them
     * with the rows already shown, sorts newest-first and rebuilds showList. It returns at once
     * when nothing is shown yet.
     */
    public void getPushDataByRefrensh() {
        if (typeList == null || typeList.isEmpty() || typeClick < 0 || typeClick >= typeList.size() || showList == null || showList.isEmpty()) {
            return;
        }

        String event = NotifyBean.getEvent(activity, typeList.get(typeClick), mDid);
        if ("202".equals(event) && isInitMsgTypeDefaultAll) {
            event = "202,710";
        }
        String startTime = "";
        String endTime = "";
        if (searchStartTime != -1) {
            startTime = TimeUtils.long2String(searchStartTime);
            endTime = TimeUtils.long2String(searchEndTime);
        }
        String channel = "";
        if (activity.isNVR() && channelClick != 0) {
            if (activity.isMultiSubSupport()) { //使用多屏
                channel = "" + channelClick;
            } else { //使用普屏
                channel = "" + (channelClick - 1);
            }
        }
        // This local list hides the historyList field, so the rows left over for paging are not
        // touched by a refresh.
        List<PushBean> historyList = new ArrayList<>();
        historyList.addAll(dm.getPushData(mDid, event, startTime, endTime, channel, Long.parseLong(showList.get(0).DBID)));
        historyList.addAll(showList);

        // Puts the merged rows in newest-first order so that new rows appear at the top of the
        // rebuilt list.
        historyList = invertOrderList(historyList);

        showList.clear();
        if (historyList.size() > 0) {
            for (PushBean pushBean : historyList) {
                if (!showList.contains(pushBean)) {
                    if (!"708".equals(pushBean.event) && !"709".equals(pushBean.event) &&
                            !"603".equals(pushBean.event)) {
                        showList.add(pushBean);
                    }
                } else {
                    dm.removePushData(mDid, pushBean.DBID, pushBean.DBID);
                }
            }
        }
        callback.getEventRefreshSuccess(showList);
    }

    /**
     * Orders the list by parsed time, newest first, by swapping entries in place. Example with
     * 10:00, 12:00, 11:00: i=0 swaps with 12:00, giving 12,10,11; i=1 swaps 10 and 11, giving
     * 12,11,10. A swap happens only when both times parse, so an item with an empty or unparsable
     * time never moves.
     */
    private List<PushBean> invertOrderList(List<PushBean> L) {
        if (L == null || L.isEmpty()) {
            return L;
        }
        // A single formatter is used per call. parse with a ParsePosition returns null on bad
        // input instead of throwing, and the null check below depends on that.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);
        PushBean itema = new PushBean();
        for (int i = 0; i < L.size() - 1; i++) {
            for (int j = i + 1; j < L.size(); j++) {
                PushBean itemi = L.get(i);
                PushBean itemj = L.get(j);
                if (itemi != null && itemj != null &&
                        !TextUtils.isEmpty(itemi.time)
                        && !TextUtils.isEmpty(itemj.time)) {
                    ParsePosition pos1 = new ParsePosition(0);
                    ParsePosition pos2 = new ParsePosition(0);
                    Date dt1 = sdf.parse(itemi.time, pos1);
                    Date dt2 = sdf.parse(itemj.time, pos2);
                    if (dt1 != null && dt2 != null && dt1.before(dt2)) {
                        itema = L.get(i);
                        L.set(i, L.get(j));
                        L.set(j, itema);
                    }
                }
            }
        }
        return L;
    }

    /**
     * Local load-more. It moves the next 20 rows from historyList into showList, using the same
     * duplicate and 708/709/603 rules as getPushData. Once 20 or fewer rows remain, it moves them
     * all and empties historyList, so later calls only report the same showList again.
     */
    public void getDateFromHistory() {
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                if (!showList.contains(historyList.get(i))) {
                    if (!"708".equals(historyList.get(i).event) && !"709".equals(historyList.get(i).event) &&
                            !"603".equals(historyList.get(i).event)) {
                        showList.add(historyList.get(i));
                    }
                } else {
                    dm.removePushData(mDid, historyList.get(i).DBID, historyList.get(i).DBID);
                }
            }
            for (int i = 0; i < 20; i++) {
                historyList.remove(0);
            }
        } else {
            if (historyList.size() > 0) {
                for (PushBean pushBean : historyList) {
                    if (!showList.contains(pushBean)) {
                        if (!"708".equals(pushBean.event) && !"709".equals(pushBean.event) &&
                                !"603".equals(pushBean.event)) {
                            showList.add(pushBean);
                        }
                    } else {
                        dm.removePushData(mDid, pushBean.DBID, pushBean.DBID);
                    }
                }
            }
            historyList.clear();
        }
        callback.getEventRefreshSuccess(showList);
    }

    /**
     * Marks every shown and pending row as read in the database, then reloads from scratch, so the
     * list is rebuilt from the updated rows.
     */
    public void readAll() {
        List<PushBean> allList = new ArrayList<>();
        allList.addAll(showList);
        allList.addAll(historyList);

        for (PushBean pushBean : allList) {
            // In the local store, "0" is the read mark. setRead writes the same value, and the
            // right-menu action that calls readAll is labelled as marking everything read.
            pushBean.readed = "0";
            dm.updatePushDataReaded("0", pushBean.DBID);
        }
        historyList.clear();
        showList.clear();
        // Both lists are cleared before getPushData, which rebuilds showList and historyList from
        // the database.
        getPushData();
    }

    /**
     * 刷新事件
     */
    public void getEventRefresh(String buoyId, boolean isCalendar) {
        // Server first page. It sends the selected day as zero-padded yyyy-MM-dd, so month 3 and
        // day 7 give "-03-07" after the year. Person, target, plate, type, range, channel and
        // aiType filters come from the current selection.
        String dateTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d", searchYear, searchMonth, searchDay);

        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);
        httpParams.put("action", "refresh");
        // buoyId "-1" requests the first page. Later pages come through getEventPull, which is
        // given the last item's eventTime.
        httpParams.put("buoyId", buoyId);
        httpParams.put("userId", userId);
        httpParams.put("dateTime", dateTime);
        httpParams.put("timeZone", TimeZone.getDefault().getID());

        String target = "";
        // userName is always sent. It is empty when no person is chosen or when record_all is
        // chosen.
        if (userClick != -1 && userList != null && userClick >= 0 && userClick < userList.size() && !mContext.getResources().getString(R.string.record_all)
                .equals(userList.get(userClick))) {
            target = userList.get(userClick);
        }
        httpParams.put("userName", target);

        String followTarget = "";
        if (targetClick != -1 && targetList != null && targetClick >= 0 && targetClick < targetList.size() && !mContext.getResources().getString(R.string.record_all)
                .equals(targetList.get(targetClick))) {
            followTarget = targetList.get(targetClick);
        }
        // Unlike userName, target is left out completely when no target is chosen.
        if (!TextUtils.isEmpty(followTarget)) {
            httpParams.put("target", followTarget);
        }
        String followPlate = "";
        // Seeding record_all gives index 0 a meaning before getPlateList has returned.
        if (licensePlateList.isEmpty()) {
            licensePlateList.add(0,mContext.getResources().getString(R.string.record_all)); // 避免licensePlateList为空
        }
        // Any valid plate selection forces plateType to 1. A specific plate also adds followPlate,
        // while record_all sends plateType without a plate.
        if (licensePlateClick != -1 && licensePlateList != null && licensePlateClick >= 0 && licensePlateClick < licensePlateList.size()) {
            if (!mContext.getResources().getString(R.string.record_all)
                    .equals(licensePlateList.get(licensePlateClick))) {
                followPlate = licensePlateList.get(licensePlateClick);
                plateType = 1;
            } else {
                plateType = 1;
            }
        }
        if (!TextUtils.isEmpty(followPlate)) {
            httpParams.put("followPlate", followPlate);
        }
        if (plateType != -1) {
            httpParams.put("plateType", plateType);
            httpParams.put("type", "");
        }
        // With an invalid typeClick, the method returns before any request is made, so no callback
        // fires and the loading dialog shown by the caller stays open.
        if (typeList == null || typeList.isEmpty() || typeClick < 0 || typeClick >= typeList.size()) {
            return;
        }
        String typeStr = typeList.get(typeClick);
        String type;
        // The five plate labels all map to code 10132, the same code that getEventType removed
        // from the server list.
        if (mContext.getResources().getString(R.string.unfamiliar_license_plate).equals(typeStr)
                || mContext.getResources().getString(R.string.pay_attention_to_license_plates).equals(typeStr)
                || mContext.getResources().getString(R.string.yellow_license_plate).equals(typeStr)
                || mContext.getResources().getString(R.string.non_green_license_plate).equals(typeStr)
                || mContext.getResources().getString(R.string.no_license_plate).equals(typeStr)) {
            type = "10132";
        } else {
            type = NotifyBean.getEvent(mContext, typeStr, mDid);
        }
        // Both "-1" and a missing code are sent as "all".
        if ("-1".equals(type)) {
            type = "";
        }
        if (TextUtils.isEmpty(type)) {
            type = "all";
        }
        httpParams.put("type", type);

        //新增带入时间范围参数
        if (searchStartTime != -1) {
            httpParams.put("startTime", searchStartTime);
            httpParams.put("endTime", searchEndTime);
        }

        String channel = "all";
        if (activity.isNVR() && channelClick != 0) {
            if (activity.isMultiSubSupport()) { //使用多屏
                channel = "" + channelClick;
            } else { //使用普屏
                channel = "" + (channelClick - 1);
            }
        }
        httpParams.put("channel", channel);
        appendAiType(httpParams);

        EasyLoadingCallback refreshCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                dismissCommonDialog();
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<PushBean> eventList = LoginDataUtils.getEvent(entries);
                    // The empty-day prompt below depends on three things: the selected day is in
                    // range according to TimeUtils.isDateInRange, the calendar popup exists, and
                    // its nDayBits marks that day. The lookup key is yyyy-MM, and the day is
                    // stored unpadded, for example "3-7" under the "-03" month key.
                    boolean enabled = TimeUtils.isDateInRange(searchYear, searchMonth, searchDay);
                    boolean hasData = false;
                    if (popupWindow != null && popupWindow.calendarView != null && popupWindow.calendarView.nDayBits != null) {
                        String yearMonth = String.format(Locale.ENGLISH, "%04d-%02d", searchYear, searchMonth);
                        if (popupWindow.calendarView.nDayBits.containsKey(yearMonth)) {
                            String dayKey = searchMonth + "-" + searchDay;
                            hasData = popupWindow.calendarView.nDayBits.get(yearMonth).contains(dayKey);
                        }
                    }
                    // showObsPushDialog fires only for calendar-driven refreshes where the
                    // calendar marked the day as having events but the server returned an empty
                    // list.
                    if (isCalendar && enabled && hasData && eventList != null && eventList.size() < 1) {
                        callback.showObsPushDialog();
                    }
                    // The first page replaces showList. Pulls after this append to it.
                    showList.clear();
                    showList.addAll(eventList);

                    callback.getEventRefreshSuccess(eventList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (activity.isFinishing()) {
                    return true;
                }
                callback.getEventRefreshFailed();
                dismissCommonDialog();
                return super.onFail(code, msg);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event",
                "/dispose-server/api/v2/msg/get-event"), httpParams, refreshCallback);
    }

    /**
     * Keyword search. Type, channel and person are fixed to "all", "all" and "", so the dialog
     * filters are ignored; only the range and aiType carry over. Unlike getEventRefresh, this
     * method shows the loading dialog itself.
     */
    public void getEventRefreshBySearch(String queryValue) {
        String dateTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d", searchYear, searchMonth, searchDay);

        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);
        httpParams.put("action", "refresh");
        httpParams.put("buoyId", "-1");
        httpParams.put("channel", "all");
        httpParams.put("type", "all");
        httpParams.put("userId", userId);
        httpParams.put("dateTime", dateTime);
        httpParams.put("timeZone", TimeZone.getDefault().getID());
        httpParams.put("userName", "");

        //新增带入时间范围参数
        if (searchStartTime != -1) {
            httpParams.put("startTime", searchStartTime);
            httpParams.put("endTime", searchEndTime);
        }

        // Four known labels, or their digit forms "0" to "3", become queryType. Any other text is
        // sent as a free queryValue.
        if (activity.getString(R.string.stranger_human).equals(queryValue) || "0".equals(queryValue)) {
            httpParams.put("queryType", "0");
        } else if (activity.getString(R.string.license_plate_surveillance).equals(queryValue) || "1".equals(queryValue)) {
            httpParams.put("queryType", "1");
        } else if (activity.getString(R.string.blacklist_person).equals(queryValue) || "2".equals(queryValue)) {
            httpParams.put("queryType", "2");
        } else if (activity.getString(R.string.no_card_car).equals(queryValue) || "3".equals(queryValue)) {
            httpParams.put("queryType", "3");
        } else {
            httpParams.put("queryValue", queryValue);
        }
        appendAiType(httpParams);
        showCommonDialog();
        EasyLoadingCallback searchCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                // Sets the host's search flags and hides the guess-keyword panel before the
                // results replace showList.
                activity.isToSearch = true;
                activity.isGetEventRefresh = true;
                dismissCommonDialog();
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<PushBean> eventList = LoginDataUtils.getEvent(entries);
                    activity.ll_guess_search.setVisibility(View.GONE);
                    showList.clear();
                    showList.addAll(eventList);

                    callback.getEventRefreshSuccess(eventList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (activity.isFinishing()) {
                    return true;
                }
                callback.getEventRefreshFailed();
                dismissCommonDialog();
                return super.onFail(code, msg);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event",
                "/dispose-server/api/v2/msg/get-event"), httpParams, searchCallback);
    }

    /**
     * 补充事件
     *
     * @param buoyId buoyId
     */
    public void getEventPull(String buoyId) {
        // Server load-more for the normal filters. It appends to showList. Unlike getEventRefresh,
        // it sends no plateType or followPlate, and it resolves the type straight through
        // NotifyBean.getEvent.
        if (typeList == null || typeList.isEmpty() || typeClick < 0 || typeClick >= typeList.size()) {
            return;
        }
        String dateTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d", searchYear, searchMonth, searchDay);
        String event = NotifyBean.getEvent(activity, typeList.get(typeClick), mDid);
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);
        httpParams.put("action", "pull");
        httpParams.put("buoyId", buoyId);
        httpParams.put("userId", userId);

        if ("-1".equals(event)) {
            event = "";
        }
        if (TextUtils.isEmpty(event)) {
            event = "all";
        }
        httpParams.put("type", event);
        httpParams.put("dateTime", dateTime);
        httpParams.put("timeZone", TimeZone.getDefault().getID());

        String target = "";
        if (userClick != -1 && userList != null && userClick >= 0 && userClick < userList.size() && !activity.getResources().getString(R.string.record_all)
                .equals(userList.get(userClick))) {
            target = userList.get(userClick);
        }
        httpParams.put("userName", target);

        String followTarget = "";
        if (targetClick != -1 && targetList != null && targetClick >= 0 && targetClick < targetList.size() && !activity.getResources().getString(R.string.record_all)
                .equals(targetList.get(targetClick))) {
            followTarget = targetList.get(targetClick);
        }
        // target is always sent here, even when empty, whereas getEventRefresh leaves it out when
        // it is empty.
        httpParams.put("target", followTarget);

        String channel = "all";
        if (activity.isNVR() && channelClick != 0) {
            if (activity.isMultiSubSupport()) { //使用多屏
                channel = "" + channelClick;
            } else { //使用普屏
                channel = "" + (channelClick - 1);
            }
        }
        httpParams.put("channel", channel);

        //新增带入时间范围参数
        if (searchStartTime != -1) {
            httpParams.put("startTime", searchStartTime);
            httpParams.put("endTime", searchEndTime);
        }
        appendAiType(httpParams);
        // The pull callbacks are built with activity.exitDialog, while the refresh callbacks are
        // built with null.
        EasyLoadingCallback pullCallback = new EasyLoadingCallback(activity.exitDialog) {
            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                isLoadMore = false;
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<PushBean> eventList = LoginDataUtils.getEvent(entries);
                    // Appends rather than replaces, then passes the raw entries string, not the
                    // parsed list, to getEventPullSuccess.
                    showList.addAll(eventList);

                    callback.getEventPullSuccess(entries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (activity.isFinishing()) {
                    return true;
                }
                isLoadMore = false;
                callback.getEventPullFailed();
                return super.onFail(code, msg);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event",
                "/dispose-server/api/v2/msg/get-event"), httpParams, pullCallback);
    }

    /**
     * Load-more for keyword search. It builds the same fixed parameters and the same queryType or
     * queryValue rule as getEventRefreshBySearch, with action "pull" and the caller's buoyId.
     */
    public void getEventPullBySearch(String buoyId, String queryValue) {
        String dateTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d", searchYear, searchMonth, searchDay);

        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);
        httpParams.put("action", "pull");
        httpParams.put("buoyId", buoyId);
        httpParams.put("channel", "all");
        httpParams.put("userId", userId);
        httpParams.put("type", "all");
        httpParams.put("dateTime", dateTime);
        httpParams.put("timeZone", TimeZone.getDefault().getID());
        httpParams.put("userName", "");

        if (activity.getString(R.string.stranger_human).equals(queryValue) || "0".equals(queryValue)) {
            httpParams.put("queryType", "0");
        } else if (activity.getString(R.string.license_plate_surveillance).equals(queryValue) || "1".equals(queryValue)) {
            httpParams.put("queryType", "1");
        } else if (activity.getString(R.string.blacklist_person).equals(queryValue) || "2".equals(queryValue)) {
            httpParams.put("queryType", "2");
        } else if (activity.getString(R.string.no_card_car).equals(queryValue) || "3".equals(queryValue)) {
            httpParams.put("queryType", "3");
        } else {
            httpParams.put("queryValue", queryValue);
        }
        //新增带入时间范围参数
        if (searchStartTime != -1) {
            httpParams.put("startTime", searchStartTime);
            httpParams.put("endTime", searchEndTime);
        }
        appendAiType(httpParams);
        EasyLoadingCallback pullCallback = new EasyLoadingCallback(activity.exitDialog) {
            @Override
            public void onSuccess(String json) {
                if (activity.isFinishing()) {
                    return;
                }
                isLoadMore = false;
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    ArrayList<PushBean> eventList = LoginDataUtils.getEvent(entries);
                    showList.addAll(eventList);

                    callback.getEventPullSuccess(entries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (activity.isFinishing()) {
                    return true;
                }
                isLoadMore = false;
                callback.getEventPullFailed();
                return super.onFail(code, msg);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event",
                "/dispose-server/api/v2/msg/get-event"), httpParams, pullCallback);
    }

    /**
     * 删除单条事件
     *
     * @param eventId eventId
     */
    public void delEvent(final String eventId, final int position) {
        // Deletes one event on the server. On success it removes the item from showList locally
        // instead of reloading. The stated position is trusted only when the item there has the
        // same eventId; otherwise the list is searched by eventId.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("eventId", eventId);
        httpParams.put("userId", userId);
        httpParams.put("did", mDid);

        EasyLoadingCallback delCallback = new EasyLoadingCallback(activity.exitDialog) {
            @Override
            public void onSuccess(String json) {
                showToast(R.string.share_delete_success);

                // 从本地列表中删除，不需要重新获取列表
                int deletedPosition = position;
                // If showList is empty, nothing is removed, but the original position is still
                // reported to delEventSuccess, followed by a count refresh.
                if (showList != null && !showList.isEmpty()) {
                    // 首先尝试使用传入的position
                    if (position >= 0 && position < showList.size()) {
                        PushBean item = showList.get(position);
                        if (item != null && eventId != null && eventId.equals(item.eventId)) {
                            // After the removal, updateEventCountAfterDelete refreshes the count,
                            // and delEventSuccess receives the index actually removed, or -1 when
                            // the eventId was not found.
                            showList.remove(position);
                        } else {
                            // 如果position不正确，通过eventId查找
                            deletedPosition = findAndRemoveByEventId(eventId);
                        }
                    } else {
                        // 如果position超出范围，通过eventId查找
                        deletedPosition = findAndRemoveByEventId(eventId);
                    }
                }

                // 根据设备类型和当前数据状态更新事件数量
                updateEventCountAfterDelete();

                // 通知界面删除成功，传递position用于adapter更新
                callback.delEventSuccess(deletedPosition);
            }

            @Override
            public boolean onFail(int code, String msg) {
                // Failure only shows a toast, so showList and the adapter stay unchanged.
                showToast(R.string.delete_failed);
                return true;
            }
        };
        MsgHttp.getInstance().postJson(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/del-event",
                "/dispose-server/api/v2/msg/del-event"), httpParams, delCallback);
    }

    /**
     * 根据eventId查找并从列表中删除
     *
     * @param eventId 要删除的eventId
     * @return 被删除元素的位置，如果未找到则返回-1
     */
    private int findAndRemoveByEventId(String eventId) {
        // Removes the first item with a matching eventId and returns its index, so a duplicate
        // later in the list stays.
        if (eventId == null || showList == null) {
            return -1;
        }

        for (int i = 0; i < showList.size(); i++) {
            PushBean item = showList.get(i);
            if (item != null && eventId.equals(item.eventId)) {
                showList.remove(i);
                return i;
            }
        }
        return -1; // 未找到
    }

    /**
     * Decides per item: the device is looked up from pushBean.did, not from mDeviceInfo. A
     * server-backed item that is already read (readState not 0) makes no request.
     */
    public void readEvent(PushBean pushBean, int position) {
        if (DeviceUtils.isP6SMessage(FList.getInstance().getDevice(pushBean.did))) {
            // 未读时调用接口，成功回调中修改readState
            if (pushBean.readState == 0) {
                readEvent(pushBean.did, pushBean.eventId, position);
            }
        } else {
            setRead(pushBean);
        }
    }

    /**
     * Local read marking. Rows that are already "0" are left alone, so tapping a read row does not
     * redraw the list.
     */
    private void setRead(PushBean pushBean) {
        // 如果已读，点击列表项不刷新列表
        if (!"0".equalsIgnoreCase(pushBean.readed)) {
            pushBean.readed = "0";
            dm.updatePushDataReaded("0", pushBean.DBID);
            activity.pushAdapter.notifyDataSetChanged();
            // Tells the host that the list has changed since it was loaded.
            isTag = true;
        }
    }

    /**
     * 更改事件阅读状态
     *
     * @param eventId eventId
     */
    public void readEvent(String did, final String eventId, final int position) {
        // Posts a read-state change for the given did and eventId. On success, the local item's
        // readState becomes 1 and readEventSuccess receives its current index.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("eventId", eventId);
        httpParams.put("userId", userId);
        httpParams.put("did", did);
        // Logs a v2 read-event URL and the parameters. The request itself uses the URL that
        // MsgHttpSelector.getUrl returns.
        LogUtil.e(new String[]{ObsServerApi.messageUrl + "/dispose-server/api/v2/msg/read-event", httpParams.toString()});
        EasyLoadingCallback readCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                if (showList != null && !showList.isEmpty()) {
                    PushBean item = null;
                    int targetPosition = -1;

                    // 首先尝试使用传入的position
                    if (position >= 0 && position < showList.size()) {
                        // The position is checked against the eventId first, because the list may
                        // have shifted since the tap, for example after a delete or a refresh.
                        PushBean tempItem = showList.get(position);
                        if (tempItem != null && eventId.equals(tempItem.eventId)) {
                            item = tempItem;
                            targetPosition = position;
                        }
                    }

                    // 如果position不正确，通过eventId查找
                    if (item == null) {
                        for (int i = 0; i < showList.size(); i++) {
                            PushBean tempItem = showList.get(i);
                            if (tempItem != null && eventId.equals(tempItem.eventId)) {
                                item = tempItem;
                                targetPosition = i;
                                break;
                            }
                        }
                    }
                    if (item != null) {
                        // If the item is no longer in showList, nothing is updated and no callback
                        // fires.
                        item.readState = 1;
                        callback.readEventSuccess(targetPosition);
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                return true;
            }
        };
        MsgHttp.getInstance().postJson(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/read-event",
                "/dispose-server/api/v2/msg/read-event"), httpParams, readCallback);
    }

    /**
     * obs专属 日历获取有事件的日期
     */
    public void getDateEvent(String date) {
        // Server devices only. It loads the days that have events for the month key passed by the
        // calendar popup's changeMonth. The result is pushed into the popup only when the list is
        // not empty and the popup exists.
        if (!DeviceUtils.isP6SMessage(mDeviceInfo)) {
            return;
        }
        showCommonDialog();
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("did", mDid);
        httpParams.put("userId", userId);
        httpParams.put("timeZone", TimeZone.getDefault().getID());
        // The yyyy-MM key passes through TimeUtils.trimMonthZero before it is sent as month.
        httpParams.put("month", TimeUtils.trimMonthZero(date));

        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String json) {
                dismissCommonDialog();
                String msg = LoginDataUtils.getData(json);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String list = jsonObject.getString("list");
                    dateEventList = LoginDataUtils.getDateEvent(list);
                    if (dateEventList != null && dateEventList.size() > 0 && popupWindow != null) {
                        popupWindow.init(date, dateEventList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                return super.onFail(code, msg);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/date-event",
                "/dispose-server/api/v2/msg/date-event"), httpParams, callback);
    }

    /**
     * Pull-to-refresh. Server devices repeat the keyword search while activity.isSearch is true,
     * and otherwise reload the filters and the first page. Local devices merge new rows when
     * something is shown, or load the first page.
     */
    public void onRefresh() {
        if (DeviceUtils.isP6SMessage(mDeviceInfo)) {
            if (activity.isSearch) {
                getEventRefreshBySearch(activity.et_search.getText().toString());
            } else {
                getObsPushData("-1", false);
            }
        } else {
            if (showList.size() > 0) {
                getPushDataByRefrensh();
            } else {
                getPushData();
            }

            // The local work above runs synchronously, so the refresh indicator is ended on a 1200
            // ms schedule rather than by a network callback.
            activity.scheduleRefreshEnd(1200);
        }
    }

    /**
     * Load-more. Server devices pull the page after the last shown item. Local devices take the
     * next 20 rows from historyList.
     */
    public void onLoadMore() {
        if (DeviceUtils.isP6SMessage(mDeviceInfo)) {
            if (!isLoadMore) {
                if (showList == null || showList.size() < 1) {
                    return;
                }
                isLoadMore = true;
                if (showList.isEmpty()) {
                    isLoadMore = false;
                    return;
                }
                // The last item's eventTime is the buoyId for the next page. If it is empty, the
                // flag is reset and no request is made.
                PushBean item = showList.get(showList.size() - 1);
                if (item != null && !TextUtils.isEmpty(item.eventTime)) {
                    String buoyId = item.eventTime;
                    if (activity.isSearch) {
                        getEventPullBySearch(buoyId, activity.et_search.getText().toString());
                    } else {
                        getEventPull(buoyId);
                    }
                } else {
                    isLoadMore = false;
                }
            }
        } else {
            getDateFromHistory();
        }
    }

    /**
     * 关注人员dialog
     */
    public void showUserDialog() {
        // Shows the followed-person dialog over userAdapter. The close text, the outer area and
        // the back button all reopen the type dialog without changing the selection.
        if (dialog_user == null) {
            dialog_user = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_push_user);
            dialog_user.setCanceledOnTouchOutside(true);
            dialog_user.setCancelable(true);
        }
        dialog_user.show();

        dialog_user.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });

        RecyclerView rv = (RecyclerView) dialog_user.findViewById(R.id.listView);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lists with more than 7 entries are given a fixed height of 351 dp, so the dialog scrolls
        // instead of growing past the screen.
        if (userList.size() > 7) {
            layoutParams.height = ScreenUtils.dip2px(mContext, 351);
            rv.setLayoutParams(layoutParams);
        }
        rv.setAdapter(userAdapter);

        dialog_user.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });

        dialog_user.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });
    }

    /**
     * 关注车辆dialog
     */
    public void showTargetDialog() {
        // Target version of showUserDialog, over targetAdapter and the dialog_push_target layout.
        if (dialog_target == null) {
            dialog_target = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_push_target);
            dialog_target.setCanceledOnTouchOutside(true);
            dialog_target.setCancelable(true);
        }
        dialog_target.show();

        dialog_target.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_target.dismiss();
                showDialogType();
            }
        });

        RecyclerView rv = (RecyclerView) dialog_target.findViewById(R.id.listView);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (targetList.size() > 7) {
            layoutParams.height = ScreenUtils.dip2px(mContext, 351);
            rv.setLayoutParams(layoutParams);
        }
        rv.setAdapter(targetAdapter);

        dialog_target.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_target.dismiss();
                showDialogType();
            }
        });

        dialog_target.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_target.dismiss();
                showDialogType();
            }
        });
    }

    /**
     * 关注牌照dialog
     */
    public void showLicensePlateDialog() {
        // Plate version of showUserDialog, over licensePlateAdapter and the
        // dialog_push_license_plate layout.
        if (dialog_license_plate == null) {
            dialog_license_plate = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_push_license_plate);
            dialog_license_plate.setCanceledOnTouchOutside(true);
            dialog_license_plate.setCancelable(true);
        }
        dialog_license_plate.show();

        dialog_license_plate.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_license_plate.dismiss();
                showDialogType();
            }
        });

        RecyclerView rv = (RecyclerView) dialog_license_plate.findViewById(R.id.listView);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (licensePlateList.size() > 7) {
            layoutParams.height = ScreenUtils.dip2px(mContext, 351);
            rv.setLayoutParams(layoutParams);
        }
        rv.setAdapter(licensePlateAdapter);

        dialog_license_plate.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_license_plate.dismiss();
                showDialogType();
            }
        });

        dialog_license_plate.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_license_plate.dismiss();
                showDialogType();
            }
        });
    }

    /**
     * 类型dialog
     */
    public void showDialogType() {
        // Top-level type dialog over typeAdapter. Its close text and outer area only dismiss the
        // dialog, and a choice in the list runs the type listener set in initAdapter.
        if (dialog_type == null) {
            dialog_type = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_push_type);
            dialog_type.setCanceledOnTouchOutside(true);
            dialog_type.setCancelable(true);
        }
        dialog_type.show();

        dialog_type.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_type.dismiss();
            }
        });

        RecyclerView rv = (RecyclerView) dialog_type.findViewById(R.id.listView);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (typeList.size() > 7) {
            layoutParams.height = ScreenUtils.dip2px(mContext, 351);
            rv.setLayoutParams(layoutParams);
        }
        rv.setAdapter(typeAdapter);

        dialog_type.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_type.dismiss();
            }
        });
    }

    /**
     * 通道dialog
     */
    public void showDialogChannel() {
        // The channel dialog reuses the dialog_push_type layout. Its list length comes from
        // activity.channelList, and a choice runs the channel listener, which refreshes the list.
        if (dialog_channel == null) {
            dialog_channel = new CustomDialogFullScreen(activity, R.style.CommonDialogStyle, R.layout.dialog_push_type);
            dialog_channel.setCanceledOnTouchOutside(true);
            dialog_channel.setCancelable(true);
        }
        dialog_channel.show();

        dialog_channel.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_channel.dismiss();
            }
        });

        RecyclerView rv = (RecyclerView) dialog_channel.findViewById(R.id.listView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (activity.channelList.size() > 7) {
            layoutParams.height = ScreenUtils.dip2px(activity, 351);
            rv.setLayoutParams(layoutParams);
        }
        rv.setAdapter(channelAdapter);

        dialog_channel.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_channel.dismiss();
            }
        });
    }

    /**
     * A new calendar popup is created each time it opens, preloaded with the current range. Month
     * changes request marked days through getDateEvent, and choosing a range refreshes with
     * isCalendar true so that the empty-day prompt can apply.
     */
    public void showPopCalendar() {
        String startTime = "";
        String endTime = "";
        if (searchStartTime != -1) {
            startTime = TimeUtils.long2String(searchStartTime);
            endTime = TimeUtils.long2String(searchEndTime);
        }
        popupWindow = new PushSelectTimePopupWindow(mContext, mRootView, startTime, endTime);
        popupWindow.setCallback(new PushSelectTimePopupWindow.OnSelectTimeCallback() {
            @Override
            public void changeMonth(int year, int month) {
                getDateEvent(String.format(Locale.ENGLISH, "%04d-%02d", year, month));
            }

            @Override
            public void onSelectTime(long startTime, long endTime) {
                //更新检索时间范围
                updateSearchTimeRange(startTime, endTime);
                // The interval label shows the start date with both times, using the same fixed
                // long2String offsets as updateSearchTimeRange.
                String startTimeString = TimeUtils.long2String(startTime);
                String endTimeString = TimeUtils.long2String(endTime);
                String startTimeStr = startTimeString.substring(11, 13) + ":" + startTimeString.substring(14, 16) + ":" + startTimeString.substring(17, 19);
                String endTimeStr = endTimeString.substring(11, 13) + ":" + endTimeString.substring(14, 16) + ":" + endTimeString.substring(17, 19);
                activity.tv_filter_interval.setVisibility(View.VISIBLE);
                activity.tv_filter_interval.setText(activity.getString(R.string.filter_interval) + startTimeString.substring(0, 4) + "-" + startTimeString.substring(5, 7) + "-" + startTimeString.substring(8, 10) + " " + startTimeStr + "-" + endTimeStr);
                //请求刷新事件
                showCommonDialog();
                // The loading dialog is shown before refresh. The server callback dismisses it,
                // but nothing in the local path does so.
                refresh("-1", true);
            }
        });
        popupWindow.show();
    }

    /**
     * The AI calendar only stores the chosen range in aiSearchStartTime and aiSearchEndTime. It
     * makes no request; queryMsg reads the range the next time it runs.
     */
    public void showPushAiPopCalendar() {
        String startTime = "";
        String endTime = "";
        if (aiSearchStartTime != -1) {
            startTime = TimeUtils.long2String(aiSearchStartTime);
            endTime = TimeUtils.long2String(aiSearchEndTime);
        }
        pushAiPopupWindow = new PushAiSelectTimePopupWindow(mContext, mRootView, startTime, endTime, aiDateEventList);
        pushAiPopupWindow.setCallback(new PushAiSelectTimePopupWindow.OnSelectTimeCallback() {
            @Override
            public void changeMonth(int year, int month) {
            }

            @Override
            public void onSelectTime(long startTime, long endTime) {
                aiSearchStartTime = startTime;
                aiSearchEndTime = endTime;
            }
        });
        pushAiPopupWindow.show();
    }

    /**
     * Shows the overflow menu in the top-right corner. For server devices it is 127 x 60 dp with
     * the read-all row hidden; otherwise it is 127 x 95 dp, with read-all acting on the local
     * database.
     */
    public void showRightPop(View view) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(R.layout.popwindow_alarm_more, null);
        if (DeviceUtils.isP6SMessage(mDeviceInfo)) {
            window = new PopupWindow(menu, (int) BannerUtils.dp2px(127), (int) BannerUtils.dp2px(60));
            menu.findViewById(R.id.ll_read_all).setVisibility(View.GONE);
        } else {
            window = new PopupWindow(menu, (int) BannerUtils.dp2px(127), (int) BannerUtils.dp2px(95));
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // Placed 8 dp from the right edge and 37.5 dp plus the status bar height from the top, so
        // that it clears display cutouts.
        window.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, (int) BannerUtils.dp2px(8),
                (int) BannerUtils.dp2px(37.5f) + DisplayCutoutUtils.getStatusBarHeight(activity));
        // Dimming is applied through ScreenUtils.dimWindow, and the window alpha itself is set to
        // fully opaque. The dismiss listener undoes the dimming.
        ScreenUtils.dimWindow(activity.getWindow());
        backgroundAlpha(1f);

        //设置popupwindow消失监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field on dismiss lets onDestroy tell whether a menu is still open.
                ScreenUtils.recoverWindow(activity.getWindow());
                window = null;
            }
        });

        menu.findViewById(R.id.ll_read_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                showToast(activity.getResources().getString(R.string.marked_as_all_read));
                readAll();
            }
        });

        menu.findViewById(R.id.ll_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // Sets the activity's isFinishing field, which is separate from the isFinishing()
                // method the callbacks check. Multi-screen devices open NVRSubActivity; others
                // open DeviceAlarmSwitchActivity with request code 1000.
                activity.isFinishing = true;
                Intent intent;
                if (activity.isMultiSubSupport()) {
                    intent = new Intent(activity, NVRSubActivity.class);
                } else {
                    intent = new Intent(activity, DeviceAlarmSwitchActivity.class);
                }
                intent.putExtra("did", mDid);
                activity.startActivityForResult(intent, 1000);
            }
        });

        // The settings row appears only when activity.isSub is true. The divider is shown only
        // when the read-all row is also visible, which happens only for devices that are not
        // server-backed.
        if (activity.isSub) {
            menu.findViewById(R.id.ll_set).setVisibility(View.VISIBLE);
            if (menu.findViewById(R.id.ll_read_all).getVisibility() == View.VISIBLE) {
                menu.findViewById(R.id.view_margin).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // Writes the alpha straight into the activity window attributes, so any value below 1
        // affects the whole screen until it is set back.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Cancels a pending AI query and dismisses an open menu. The calendar popups are only
     * dereferenced, without being dismissed here.
     */
    public void onDestroy() {
        cancelCurrentQuery();
        if (popupWindow != null) {
            popupWindow = null;
        }
        if (pushAiPopupWindow != null) {
            pushAiPopupWindow = null;
        }
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }
}
