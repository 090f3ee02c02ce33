/*
 * Runs the cloud push-message panel on the playback screen. initView builds the list and its click
 * handling. initData runs only when DeviceUtils.isPlaybackObsMessage passes; it wires refresh,
 * load-more and the filter popup, then starts separate async requests for buy status, event types,
 * user names and detection targets. The filter fields (msgType, mUserName, mTarget, mChannel) and
 * startTime are shared state that getObsPushMsgCount reads on every query, and its results fill
 * showList for the adapter. A clicked item is marked read through readEvent and its event time
 * goes to OnPushMsgClickListener, while the help dialog can open the purchase page under
 * REQUEST_CODE_CLOUD_BUY.
 */
package com.velleno.p6slite.playback.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ImagePagerActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.dialog.PlaybackHelpDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.MsgHttpSelector;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.ObsPushBuyInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.playback.BasePlaybackActivity;
import com.velleno.p6slite.playback.adapter.CCTVMsgAdapter;
import com.velleno.p6slite.playback.dialog.SelectObsMsgPopupWindow;
import com.velleno.p6slite.playback.nvr.PlaybackNVRActivity;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LogUtil;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlaybackPushFunc extends BasePlaybackController {
    /**
     * Request code given to startActivityForResult when the purchase page opens; 0x00A1 is 161,
     * which the hosting activity's onActivityResult must match.
     */
    public static final int REQUEST_CODE_CLOUD_BUY = 0x00A1;
    protected View linearSet;
    protected View linearPush;
    protected View layoutPush;
    protected View linearNotPush;
    protected View linearNotPushMsg;
    protected View linearNotObsMsg;
    protected TextView tvHelp;
    protected RecyclerView recyclerView;
    protected SmartRefreshLayout smartRefreshLayout;
    /**
     * Backing list for the adapter: cleared on a "refresh" response and appended on a "pull"
     * response. readEvent indexes it by adapter position, so its order must stay the adapter's
     * order.
     */
    protected List<PushBean> showList = new ArrayList<>();
    protected CCTVMsgAdapter adapter;
    protected View linearSelectRecordType;
    protected TextView tvPushType;
    protected View linearSeeMore;
    protected TextView tvSeeMore;
    protected ImageView imgSeeMore;
    protected OnPushMsgClickListener callback;
    /**
     * Set only by updatePushMsg and 0 until then; getObsPushMsgCount turns it into the dateTime
     * day string through TimeUtils.getDualDate.
     */
    protected long startTime;
    /**
     * Loaded in initView from default preferences; -1 when no id was stored for the current
     * username.
     */
    protected long userId;
    /**
     * Filled by getEventType: an "all events" entry marked shown, then one label per server type,
     * sorted by numeric event code.
     */
    protected List<SelectBean> mTypeList = new ArrayList<>();
    /**
     * mNameList and targetList are each sorted with a Chinese collator, and the record_all entry
     * is added at index 0 after sorting.
     */
    protected List<SelectBean> mNameList = new ArrayList<>();
    protected List<SelectBean> targetList = new ArrayList<>();
    /**
     * Holds the display label of the chosen type, not its code; getObsPushMsgCount maps it back
     * with NotifyBean.getEvent and sends "all" when that lookup is empty.
     */
    protected String msgType = "all";
    /**
     * Sent as the channel parameter of each event query; setChannel replaces the "all" default.
     */
    protected String mChannel = "all";
    /**
     * An empty mUserName or mTarget means no filter: userName is always sent, but target is added
     * to the query only when non-empty.
     */
    protected String mUserName = "";
    protected String mTarget = "";

    public PlaybackPushFunc(View view, CmdManager manager, Handler mainHandler, String did) {
        super(view, manager, mainHandler, did);
    }

    public void setCallback(OnPushMsgClickListener callback) {
        this.callback = callback;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    @Override
    protected void initView() {
        super.initView();
        //消息用户Id
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The key is built from the stored username plus "_userId"; for a username u1 it is
        // "u1_userId", and an empty username gives "_userId".
        userId = preferences.getLong(preferences.getString("username", "") + "_userId", -1);

        linearSet = findViewById(R.id.linear_set);
        linearPush = findViewById(R.id.linear_push);
        layoutPush = findViewById(R.id.layout_push);
        linearNotPush = findViewById(R.id.linear_not_msg);
        linearSelectRecordType = findViewById(R.id.linear_select_record_type);
        linearSeeMore = findViewById(R.id.linear_see_more);
        linearNotPushMsg = findViewById(R.id.linear_not_push);
        linearNotObsMsg = findViewById(R.id.linear_not_obs_push);
        tvHelp = (TextView) findViewById(R.id.tv_help);
        tvPushType = (TextView) findViewById(R.id.tv_push_type);
        tvSeeMore = (TextView) findViewById(R.id.tv_see_more);
        imgSeeMore = (ImageView) findViewById(R.id.img_see_more);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_obs_msg);


        // INVISIBLE hides the panel but keeps its layout space, unlike GONE.
        layoutPush.setVisibility(DeviceUtils.isPlaybackObsMessage(mDeviceInfo) ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CCTVMsgAdapter(mContext);
        adapter.setListener(new CCTVMsgAdapter.onItemClickListener() {
            @Override
            public void onItemClickListener(int position, PushBean bean) {
                if (bean != null) {
                    // readState 0 is unread here, and readEvent sets it to 1 on success, so only
                    // unread items trigger a server call.
                    if (bean.readState == 0) {
                        readEvent(bean.eventId, position);
                    }

                    // Redraws at once without waiting for the read reply, which updates its own
                    // row later.
                    adapter.notifyDataSetChanged();
                    if (callback != null) {
                        // eventTime is a string parsed as a long; a non-numeric value would throw
                        // NumberFormatException here.
                        callback.onPushMsgClick(Long.parseLong(bean.eventTime));
                    }
                }
            }

            @Override
            public void onItemClickInfo(PushBean info, String addFacePictureUrl) {
                // The gate is a non-empty info.url, but the pager is given addFacePictureUrl as
                // its only image, along with the whole bean.
                if (info != null && !TextUtils.isEmpty(info.url)) {
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(addFacePictureUrl);
                    intent.putExtra("image_urls", arrayList);
                    intent.putExtra("alarm", "true");
                    // isAddFace is true only when the event code is "10110".
                    intent.putExtra("isAddFace", "10110".equals(info.event));
                    intent.putExtra("bean", info);
                    mContext.startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // Returning early leaves every listener unset and sends no request, so the panel stays
        // inert for other devices.
        if (!DeviceUtils.isPlaybackObsMessage(mDeviceInfo)) {
            return;
        }

        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Closes the header after 1000 ms no matter what; the query callback also calls
            // finishRefresh when its response arrives.
            refreshLayout.finishRefresh(1000);
            getObsPushMsgCount("-1", "refresh");
        });

        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more sends the last item's eventTime as the buoyId cursor. With an empty list
            // it falls back to "-1", the same cursor refresh uses, but the "pull" action still
            // appends.
            String lastTime = "-1";
            if (showList != null && showList.size() > 0) {
                lastTime = showList.get(showList.size() - 1).eventTime;
            }
            getObsPushMsgCount(lastTime, "pull");
        });
        linearSeeMore.setOnClickListener(v -> {
            changeObsMsgLayout();
        });
        linearSelectRecordType.setOnClickListener(v -> {
            showShaiXuanDialog();
        });
        tvHelp.setOnClickListener(v -> {
            showHelpDialog();
        });
        // These four requests are independent and async, so their responses can arrive in any
        // order.
        showNotPushMsgLayout();
        getEventType();
        getEventUser();
        getTargetList();
    }


    /**
     * Loads the user names offered for the face-follow filter. Empty entries and the literal
     * "null" are dropped before sorting. A parse error after clear() leaves the list empty or
     * partly filled.
     */
    private void getEventUser() {
        Map<String, Object> params = new HashMap<>();
        params.put("did", mDid);
        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                try {
                    ArrayList<String> arrayList = LoginDataUtils.getEventUser(new JSONObject(data).getString("entries"));
                    mNameList.clear();
                    for (String str : arrayList) {
                        if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
                            mNameList.add(new SelectBean(str));
                        }
                    }
                    Collator instance = Collator.getInstance(Locale.CHINESE);
                    // record_all is inserted after the sort so it always stays at index 0, where
                    // the popup's position 0 maps to "no user filter".
                    Collections.sort(mNameList, (SelectBean m1, SelectBean m2) -> instance.compare(m1.value, m2.value));
                    mNameList.add(0, new SelectBean(mContext.getResources().getString(R.string.record_all)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int errCode, String msg) {
                LogUtil.e(msg);
                return super.onFail(errCode, msg);
            }
        };
        // MsgHttpSelector picks between the v1 and v2 form of the path.
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-user-list", "/dispose-server/api/v2/msg/get-user-list"), params, callback);
    }

    /**
     * Loads detection-target keys the same way getEventUser loads names, with the same entries
     * parser, but keeps the default EasyLoadingCallback failure handling.
     */
    private void getTargetList() {
        Map<String, Object> params = new HashMap<>();
        params.put("did", mDid);
        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                try {
                    ArrayList<String> arrayList = LoginDataUtils.getEventUser(new JSONObject(data).getString("entries"));
                    targetList.clear();
                    for (String str : arrayList) {
                        if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
                            targetList.add(new SelectBean(str));
                        }
                    }
                    Collator instance = Collator.getInstance(Locale.CHINESE);
                    Collections.sort(targetList, (SelectBean m1, SelectBean m2) -> instance.compare(m1.value, m2.value));
                    targetList.add(0, new SelectBean(mContext.getResources().getString(R.string.record_all)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-target-list", "/dispose-server/api/v2/msg/get-target-list"), params, callback);
    }

    protected void showHelpDialog() {
        PlaybackHelpDialog helpDialog = new PlaybackHelpDialog(mContext);
        helpDialog.setOnBuyListener(() -> {
            // The buy action does nothing unless the device shows the cloud buy port or is a
            // message device.
            if (!DeviceUtils.isShowCloudBuyPort(mDeviceInfo) && !DeviceUtils.isObsMessageDev(mDeviceInfo))
                return;
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", mDid);
            // OBS_TYPE starts at 0 and is changed to 4 only in the message-purchase branch below.
            intent.putExtra("OBS_TYPE", 0);
            if (mContext instanceof PlaybackNVRActivity) {
                QtPageUtil.collectRefPageName(intent, "replay_pg");
            }

            //消息的购买
            if (!DeviceUtils.isShowCloudBuyPort(mDeviceInfo) && DeviceUtils.isObsMessageDev(mDeviceInfo)) {
                intent.putExtra("isObsPush", true);
                if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                    intent.putExtra("OBS_TYPE", 4);
                }
            }
            ((BasePlaybackActivity) mContext).startActivityForResult(intent, REQUEST_CODE_CLOUD_BUY);
        });
        helpDialog.show();
    }

    /**
     * Picks which empty-state view shows, using the device's order status; a loading dialog stays
     * up until either callback dismisses it.
     */
    protected void showNotPushMsgLayout() {
        if (!DeviceUtils.isObsMessageDev(mDeviceInfo)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        showCommonDialog();
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                dismissCommonDialog();
                BaseBean<ObsPushBuyInfo> baseBean = EasyGson.fromJsonObject(data, ObsPushBuyInfo.class);
                if (baseBean != null) {
                    ObsPushBuyInfo info = baseBean.getData();
                    if (info != null) {
                        // Any buyStatus other than "NOCOMBO" shows linearNotPushMsg; "NOCOMBO" or
                        // a failed request shows linearNotObsMsg. A null bean or null data changes
                        // neither view.
                        if (!"NOCOMBO".equals(info.buyStatus)) {
                            UIUtils.setVisibility(linearNotPushMsg, true);
                            UIUtils.setVisibility(linearNotObsMsg, false);
                        } else {
                            UIUtils.setVisibility(linearNotPushMsg, false);
                            UIUtils.setVisibility(linearNotObsMsg, true);
                        }
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String msg) {
                dismissCommonDialog();
                UIUtils.setVisibility(linearNotPushMsg, false);
                UIUtils.setVisibility(linearNotObsMsg, true);
                return true;
            }
        };
        String url = ObsHttp.getObsPushSaleUrl("/api/v2/order/get-device-now-status");
        MsgHttp.getInstance().get(mContext, url, map, callBack);
    }

    /**
     * imgSeeMore's selected state is the expanded flag: selected hides linearSet and shows the
     * "less" label, and showNotMsg reads the same flag.
     */
    protected void changeObsMsgLayout() {
        if (imgSeeMore.isSelected()) {
            imgSeeMore.setSelected(false);
            linearSet.setVisibility(View.VISIBLE);
            tvSeeMore.setText(mContext.getString(R.string.al_view_more));
        } else {
            imgSeeMore.setSelected(true);
            linearSet.setVisibility(View.GONE);
            tvSeeMore.setText(mContext.getString(R.string.dev_set_less));
        }
    }

    /**
     * Stores the new start time and reloads from the first page for that day; it does nothing on
     * devices without playback messages.
     */
    public void updatePushMsg(long st) {
        if (!DeviceUtils.isPlaybackObsMessage(mDeviceInfo))  {
            return;
        }
        startTime = st;
        getObsPushMsgCount("-1", "refresh");
    }

    /**
     * Builds the type filter list when messageSaleUrl is set. Entries are appended to mTypeList
     * without clearing, after the "all events" entry.
     */
    protected void getEventType() {
        if (TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                try {
                    ArrayList<String> arrayList = LoginDataUtils.getEventType(new JSONObject(data).getString("entries"));
                    mTypeList.add(new SelectBean(mContext.getString(R.string.all_event), true));
                    for (String str : arrayList) {
                        // Codes 10111 and 10110 get the face-follow and stranger labels; other
                        // codes take their name from NotifyBean.getEventName.
                        if ("10111".equals(str)) {
                            mTypeList.add(new SelectBean(mContext.getString(R.string.al_face_follow), false));
                        } else if ("10110".equals(str)) {
                            mTypeList.add(new SelectBean(mContext.getString(R.string.al_face_stanger), false));
                        } else if ("708".equals(str) || "709".equals(str)
                                || "603".equals(str)) {
                            //这些事件类型不显示
                        } else {
                            mTypeList.add(new SelectBean(NotifyBean.getEventName(mContext, str), false));
                        }
                    }
                    // Sorts by numeric code found by mapping each label back through
                    // NotifyBean.getEvent. Labels with no code count as -1 and come first, so "all
                    // events" leads if it maps to nothing, and 710 sorts before 10111.
                    Collections.sort(mTypeList, (SelectBean m1, SelectBean m2) -> {
                        int e1 = Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, m1.value, mDid)) ? "-1" : NotifyBean.getEvent(mContext, m1.value, mDid));
                        int e2 = Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, m2.value, mDid)) ? "-1" : NotifyBean.getEvent(mContext, m2.value, mDid));
                        return e1 - e2;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int errCode, String msg) {
                LogUtil.e(msg);
                return super.onFail(errCode, msg);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-type-list", "/dispose-server/api/v2/msg/get-type-list"), map, callback);
    }

    protected void showShaiXuanDialog() {
        // The popup reports (position, typeIsName, typeIsTarget); the two flags tell which list
        // position indexes: names, targets, or types.
        SelectObsMsgPopupWindow m = new SelectObsMsgPopupWindow(mContext, linearSelectRecordType);
        m.setUserName(mUserName);
        m.setTarget(mTarget);
        m.setTypeList(mTypeList);
        m.show();
        m.setTextSelMode(true);
        m.setCallback((position, typeIsName, typeIsTarget) -> {
            // Choosing a name forces msgType to the face-follow label and marks only that type as
            // shown, so the query filters by that type plus the user name.
            if (typeIsName) {
                SelectBean bean = mNameList.get(position);
                mUserName = bean.value;
                bean.isShow = true;
                msgType = mContext.getString(R.string.al_face_follow);
                for (SelectBean msgBean : mTypeList) {
                    msgBean.isShow = false;
                    if (mContext.getString(R.string.al_face_follow).equalsIgnoreCase(msgBean.value)) {
                        msgBean.isShow = true;
                    }
                }
                // record_all clears mUserName so no user filter applies, and the label falls back
                // to follow_people.
                if (mContext.getResources().getString(R.string.record_all).equalsIgnoreCase(mUserName)) {
                    mUserName = "";
                    tvPushType.setText(mContext.getString(R.string.follow_people));
                } else {
                    tvPushType.setText(mUserName);
                }
                m.dismissPopupWindow();
                getObsPushMsgCount("-1", "refresh");
            } else if (typeIsTarget) {
                //按侦测目标筛选
                SelectBean bean = targetList.get(position);
                // Choosing a target forces msgType to the literal fence type value; the request's
                // type code comes from NotifyBean.getEvent on that literal.
                mTarget = bean.value;
                bean.isShow = true;
                msgType = "电子围栏V2";
                for (SelectBean msgBean : mTypeList) {
                    msgBean.isShow = false;
                    if ("电子围栏V2".equalsIgnoreCase(msgBean.value)) {
                        msgBean.isShow = true;
                    }
                }
                if (mContext.getResources().getString(R.string.record_all).equalsIgnoreCase(mTarget)) {
                    mTarget = "";
                    tvPushType.setText(mContext.getString(R.string.push_field_invade));
                } else {
                    // Target keys have the form type-operator. For example "person-enter" shows
                    // person_enter. A known type with an unknown operator keeps push_field_invade.
                    // A key without a hyphen is shown as it is, and parts after the second hyphen
                    // are ignored.
                    String[] strings = mTarget.split("-");
                    String target = mTarget;
                    if (strings.length > 1) {
                        target = mContext.getString(R.string.push_field_invade);
                        String type = strings[0];
                        String operator = strings[1];
                        if ("person".equals(type)) {
                            if ("enter".equals(operator)) {
                                target = mContext.getString(R.string.person_enter);
                            } else if ("leave".equals(operator)) {
                                target = mContext.getString(R.string.person_leave);
                            } else if ("retention".equals(operator)) {
                                target = mContext.getString(R.string.person_retention);
                            }
                        } else if ("MotorVehicle".equals(type)) {
                            if ("enter".equals(operator)) {
                                target = mContext.getString(R.string.motorVehicle_enter);
                            } else if ("leave".equals(operator)) {
                                target = mContext.getString(R.string.motorVehicle_leave);
                            } else if ("retention".equals(operator)) {
                                target = mContext.getString(R.string.motorVehicle_retention);
                            }
                        } else if ("NonMotorVehicle".equals(type)) {
                            if ("enter".equals(operator)) {
                                target = mContext.getString(R.string.non_motorVehicle_enter);
                            } else if ("leave".equals(operator)) {
                                target = mContext.getString(R.string.non_motorVehicle_leave);
                            } else if ("retention".equals(operator)) {
                                target = mContext.getString(R.string.non_motorVehicle_retention);
                            }
                        }
                    }
                    tvPushType.setText(target);
                }
                m.dismissPopupWindow();
                getObsPushMsgCount("-1", "refresh");
            } else {
                SelectBean bean = mTypeList.get(position);
                // Maps the chosen label back to its event code to decide whether a sub-list
                // applies.
                String typeStr = NotifyBean.getEvent(mContext, bean.value, mDid);
                //人脸跟踪、侦测目标有子列表时弹出子列表
                if ("10111".equalsIgnoreCase(typeStr)) {
                    if (mNameList != null && mNameList.size() > 0) {
                        m.setNameList(mNameList);
                        return;
                    }
                }
                if ("10136".equalsIgnoreCase(typeStr)) {
                    if (targetList != null && targetList.size() > 0) {
                        m.setTargetList(targetList);
                        return;
                    }
                }
                // A plain type choice clears both sub-filters and their shown marks, so stale user
                // or target values do not narrow the query.
                if (mNameList != null) {
                    for (SelectBean subBean : mNameList) {
                        subBean.isShow = false;
                    }
                }
                if (targetList != null) {
                    for (SelectBean subBean : targetList) {
                        subBean.isShow = false;
                    }
                }
                mUserName = "";
                mTarget = "";
                bean.isShow = true;
                msgType = bean.value;
                m.dismissPopupWindow();
                // Code 710 shows the push_field_invade label in place of the type's own name.
                if ("710".equalsIgnoreCase(typeStr)) {
                    String t = mContext.getString(R.string.push_field_invade);
                    tvPushType.setText(t);
                } else {
                    tvPushType.setText(msgType);
                }
                getObsPushMsgCount("-1", "refresh");
            }
        });
    }

    /**
     * Queries one day of events with the current filters. buoyId is the cursor ("-1" for the
     * start), and action "refresh" replaces showList while "pull" appends to it.
     */
    public void getObsPushMsgCount(String buoyId, String action) {
        if (!DeviceUtils.isPlaybackObsMessage(mDeviceInfo)) {
            return;
        }
        String day = TimeUtils.getDualDate(startTime);
        String typeStr = NotifyBean.getEvent(mContext, msgType, mDid);
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        map.put("action", action);
        map.put("buoyId", buoyId);
        map.put("channel", mChannel);
        map.put("userId", userId);
        map.put("userName", mUserName);
        if (!TextUtils.isEmpty(mTarget)) {
            map.put("target", mTarget);
        }
        // An unmapped msgType, including the initial "all", sends the type "all".
        map.put("type", TextUtils.isEmpty(typeStr) ? "all" : typeStr);
        map.put("dateTime", day);
        // Sends the device time-zone ID, such as "Asia/Shanghai", so the server can read dateTime
        // as a local day.
        map.put("timeZone", TimeZone.getDefault().getID());
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                String result = LoginDataUtils.getData(data);
                try {
                    ArrayList<PushBean> arrayList = LoginDataUtils.getEvent(new JSONObject(result).getString("entries"));
                    if ("refresh".equalsIgnoreCase(action)) {
                        showList.clear();
                    }
                    for (PushBean bean : arrayList) {
                        // Drops the same 708, 709 and 603 codes that getEventType leaves out of
                        // the filter list.
                        if (!"708".equals(bean.event) && !"709".equals(bean.event) && !"603".equals(bean.event)) {
                            showList.add(bean);
                        }
                    }
                    // A non-empty list shows the list and hides the empty view; otherwise
                    // showNotMsg decides what stays visible.
                    if (!showList.isEmpty()) {
                        linearPush.setVisibility(View.VISIBLE);
                        linearNotPush.setVisibility(View.GONE);
                        adapter.setList(showList);
                    } else {
                        showNotMsg();
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNotMsg();
                } finally {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public boolean onFail(int errCode, String msg) {
                // On failure the empty view appears, but showList and the adapter keep their
                // previous contents.
                showNotMsg();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                return super.onFail(errCode, msg);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event", "/dispose-server/api/v2/msg/get-event"), map, callBack);
    }

    /**
     * Tells the adapter setLastPosition(false) when playback is not running.
     */
    public void updateNotPlaying() {
        adapter.setLastPosition(false);
    }

    /**
     * The empty view always shows, and the list area stays visible only while the panel is
     * expanded (imgSeeMore selected).
     */
    protected void showNotMsg() {
        if (imgSeeMore.isSelected()) {
            linearPush.setVisibility(View.VISIBLE);
        } else {
            linearPush.setVisibility(View.GONE);
        }
        linearNotPush.setVisibility(View.VISIBLE);
    }

    /**
     * Marks one event as read for this user and device when messageSaleUrl is set. position is the
     * clicked adapter position and is used to update showList and redraw only that row on success.
     */
    protected void readEvent(String eventId, int position) {
        if (TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
            return;
        }

        Map map = new HashMap<>();
        map.put("eventId", eventId);
        map.put("userId", userId);
        map.put("did", mDid);
        // Logs the v2 read-event URL with the parameters; the request itself uses the path
        // MsgHttpSelector chooses.
        LogUtil.e(new String[]{ObsServerApi.messageUrl + "/dispose-server/api/v2/msg/read-event", map.toString()});
        EasyLoadingCallback callback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String data) {
                LogUtil.e("read success");
                showList.get(position).readState = 1;
                adapter.notifyItemChanged(position);
            }

            @Override
            public boolean onFail(int errCode, String msg) {
                LogUtil.e("read error" + msg);
                // Failure is only logged, so the item stays unread and is sent again on its next
                // click.
                return true;
            }
        };
        MsgHttp.getInstance().postJson(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/read-event", "/dispose-server/api/v2/msg/read-event"), map, callback);

    }

    /**
     * Receives the clicked item's eventTime parsed as a long.
     */
    public interface OnPushMsgClickListener {
        void onPushMsgClick(long time);
    }
}
