/*
 * Drives the event-message panel of the playback screen: it loads the filter options (event types,
 * user names, targets) from the message server, fetches the event list page by page and shows it
 * in a RecyclerView through CCTVMsgAdapter. The filter fields msgType, mUserName, mTarget and
 * mChannel, together with startTime and userId, are shared state that getObsPushMsgCount reads to
 * build every list request. The filter popup changes these fields and then reloads, while
 * pull-to-refresh and load-more reuse the same request with cursor "-1" or the last shown event
 * time. Tapping an item marks it read on the server and, for most event codes, passes its event
 * time to the OnPushMsgClickListener. initData and later calls rely on the views and adapter
 * created in initView.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.velleno.p6slite.model.ObsPushBuyInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.playback.adapter.CCTVMsgAdapter;
import com.velleno.p6slite.playback.aiot.BaseAiotPlaybackActivity;
import com.velleno.p6slite.playback.dialog.SelectObsMsgPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LogUtil;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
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

public class AiotPlaybackPushFunc extends BaseAiotPlaybackController {
    /**
     * Request code for the purchase page opened from showHelpDialog, so the hosting activity can
     * tell that result apart from others; 0xa1 is 161.
     */
    public static final int REQUEST_CODE_CLOUD_BUY = 0xa1;

    /**
     * Events currently shown by the adapter: a "refresh" load clears it first, a "pull" load
     * appends to it, and its last entry's eventTime is the cursor for the next load-more.
     */
    protected List<PushBean> showList = new ArrayList<>();

    /**
     * Labels offered by the filter popup; mTypeList starts with the selected "all events" entry,
     * and the name and target lists get the "all" label at index 0 after sorting.
     */
    protected List<SelectBean> mTypeList = new ArrayList<>();
    protected List<SelectBean> mNameList = new ArrayList<>();
    protected List<SelectBean> targetList = new ArrayList<>();
    /**
     * Holds the display label of the chosen type, not its code; getObsPushMsgCount turns it into a
     * code with NotifyBean.getEvent and sends "all" when that lookup is empty.
     */
    protected String msgType = "all";
    protected String mChannel = "all";
    /**
     * Empty means no user filter; it is still sent as userName on every list request.
     */
    protected String mUserName = "";
    /**
     * Empty means no target filter, and in that case the target parameter is left out of the
     * request.
     */
    protected String mTarget = "";

    //常规布局
    protected View linearPush;//消息列表

    //二级筛选布局
    protected View linearSet;//二级筛选
    protected View linearSeeMore;//查看更多
    protected View linearSelectRecordType;//选择事件类型
    protected View linearNotPush;//当前无选择消息
    protected View linearNotPushMsg;//暂无未成功/未绑定/出错代码布局
    protected View linearNotObsMsg;//暂无obs消息未开通代码布局
    protected TextView tvHelp;//help
    protected TextView tvPushType;//推送消息类型文案
    protected TextView tvSeeMore;//查看更多
    protected ImageView imgSeeMore;//查看更多
    protected SmartRefreshLayout smartRefreshLayout;
    protected RecyclerView recyclerView;

    /**
     * Read in initView from default preferences under the key stored username + "_userId", e.g.
     * "alice_userId"; stays -1 when no such entry exists, and is sent with list and read requests.
     */
    protected long userId;

    /**
     * Turned into the dateTime parameter by TimeUtils.getDualDate; set only through updatePushMsg,
     * so it is 0 until that runs.
     */
    protected long startTime;

    protected View layout_push;//根布局

    protected OnPushMsgClickListener callback;

    protected CCTVMsgAdapter adapter;//消息适配器

    public AiotPlaybackPushFunc(View rootView) {
        super(rootView);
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
        // 读取当前userId
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        // An empty username still yields a lookup key, "_userId", which normally misses and leaves
        // userId at -1.
        String userName = sharedPreferences.getString("username", "");
        userId = sharedPreferences.getLong(userName + "_userId", -1);

        linearPush = findViewById(R.id.linear_push);

        linearSet = findViewById(R.id.linear_set);
        layout_push = findViewById(R.id.layout_push);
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


        // INVISIBLE rather than GONE keeps the panel's space in the layout for devices without
        // message playback.
        layout_push.setVisibility(DeviceUtils.isPlaybackObsMessage(mDeviceInfo) ? View.VISIBLE : View.INVISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CCTVMsgAdapter(mContext);
        adapter.setListener(new CCTVMsgAdapter.onItemClickListener() {
            @Override
            public void onItemClickListener(int position, PushBean bean) {
                if (null != bean) {
                    // Only unread items (readState 0) trigger a read request; readEvent sets
                    // readState to 1 once the server confirms.
                    if (bean.readState == 0) {
                        readEvent(bean.eventId, position);
                    }
                    // Redraws at once, before the read request answers; the read marker itself
                    // changes later through notifyItemChanged.
                    adapter.notifyDataSetChanged();

                    // These event codes end with the read marking and never seek playback; every
                    // other code hands its eventTime to the callback, which must be a numeric
                    // string for Long.parseLong.
                    if ("708".equals(bean.event) ||
                            "709".equals(bean.event) ||
                            "10112".equals(bean.event) ||
                            "211".equals(bean.event) ||
                            "212".equals(bean.event) ||
                            "10123".equals(bean.event)
                    ) {
                    } else if ("10106".equals(bean.event)) {
                    } else {
                        if (null != callback) {
                            callback.onPushMsgClick(Long.parseLong(bean.eventTime));
                        }
                    }
                }
            }

            /**
             * 查看图片
             */
            @Override
            public void onItemClickInfo(PushBean pushBean, String addFacePictureUrl) {
                // Only opens the viewer when the event has a url, yet the single image passed is
                // addFacePictureUrl; isAddFace is true only for event "10110".
                if (null != pushBean && !TextUtils.isEmpty(pushBean.url)) {
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(addFacePictureUrl);
                    intent.putExtra("image_urls", arrayList);
                    intent.putExtra("alarm", "true");
                    intent.putExtra("isAddFace", "10110".equals(pushBean.event));
                    intent.putExtra("bean", pushBean);
                    mContext.startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // Devices without message playback get no refresh handlers, filters or data loads, and
        // updatePushMsg and getObsPushMsgCount return early for them too.
        if (!DeviceUtils.isPlaybackObsMessage(mDeviceInfo)) return;
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Closes the refresh header after a 1000 ms delay; the list callback also calls
            // finishRefresh when the response arrives.
            refreshLayout.finishRefresh(1000);
            getObsPushMsgCount("-1", "refresh");
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more cursor: "-1" when nothing is shown yet, otherwise the eventTime of the
            // last shown event; action "pull" makes the response append instead of replace.
            String buoyId = "-1";
            if (null != showList && showList.size() > 0) {
                buoyId = showList.get(showList.size() - 1).eventTime;
            }
            getObsPushMsgCount(buoyId, "pull");
        });
        //查看更多-二级筛选
        linearSeeMore.setOnClickListener(v -> {
            //切换布局
            changeObsMsgLayout();
        });

        //筛选事件类型
        linearSelectRecordType.setOnClickListener(v -> {
            showShaiXuanDialog();
        });

        tvHelp.setOnClickListener(v -> {
            showHelpDialog();
        });

        // The purchase status and the three filter lists are requested independently, so their
        // responses can arrive in any order.
        showNotPushMsgLayout();

        getEventType();
        getEventUser();
        getTargetList();
    }

    /**
     * Fills mNameList from the server: blank and literal "null" entries are dropped, the rest is
     * sorted with a Chinese-locale Collator, and the "all" label is inserted at index 0 after
     * sorting so it always leads.
     */
    private void getEventUser() {
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        EasyLoadingCallback userCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String s) {
                String data = LoginDataUtils.getData(s);
                try {
                    JSONObject obj = new JSONObject(data);
                    String result = obj.getString("entries");//json object 转化为string
                    ArrayList<String> eventUser = LoginDataUtils.getEventUser(result);
                    mNameList.clear();
                    for (String str : eventUser) {
                        if (!TextUtils.isEmpty(str) && !("null".equals(str))) {
                            mNameList.add(new SelectBean(str));
                        }
                    }
                    Collator com = Collator.getInstance(Locale.CHINESE);
                    Collections.sort(mNameList, (o1, o2) -> com.compare(o1.value, o2.value));
                    mNameList.add(0, new SelectBean(mContext.getResources().getString(R.string.record_all)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public boolean onFail(int i, String desc) {
                LogUtil.e(desc);
                return super.onFail(i, desc);
            }
        };
        // Both the v1 and v2 paths are passed; MsgHttpSelector.getUrl decides which one is
        // requested.
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl(
                "/dispose-server/api/v1/msg/get-user-list", "/dispose-server/api/v2/msg/get-user-list"), map, userCallback);
    }

    /**
     * Same parsing as getEventUser, reused for targets; entries such as "person-enter" are later
     * split at "-" by the popup callback to pick a title.
     */
    private void getTargetList() {
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);

        EasyLoadingCallback targetCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String s) {
                String data = LoginDataUtils.getData(s);
                try {
                    JSONObject obj = new JSONObject(data);
                    String result = obj.getString("entries");//json object 转化为string
                    ArrayList<String> eventUser = LoginDataUtils.getEventUser(result);
                    targetList.clear();
                    for (String str : eventUser) {
                        if (!TextUtils.isEmpty(str) && !("null".equals(str))) {
                            targetList.add(new SelectBean(str));
                        }
                    }
                    Collator com = Collator.getInstance(Locale.CHINESE);
                    Collections.sort(targetList, (o1, o2) -> com.compare(o1.value, o2.value));
                    targetList.add(0, new SelectBean(mContext.getResources().getString(R.string.record_all)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl(
                "/dispose-server/api/v1/msg/get-target-list", "/dispose-server/api/v2/msg/get-target-list"), map, targetCallback);
    }

    /**
     * 推送消息帮助-跳购买
     */
    protected void showHelpDialog() {
        PlaybackHelpDialog dialog = new PlaybackHelpDialog(mContext);
        dialog.setOnBuyListener(() -> {
            if (DeviceUtils.isShowCloudBuyPort(mDeviceInfo) || DeviceUtils.isObsMessageDev(mDeviceInfo)) {
                //云存储跳转采购
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                // OBS_TYPE stays 0 unless the device lacks the cloud-buy entry but is a message
                // device, in which case isObsPush is set and OBS_TYPE becomes 4 when history AI is
                // open for this device.
                intent.putExtra("OBS_TYPE", 0);
                if (!DeviceUtils.isShowCloudBuyPort(mDeviceInfo) && DeviceUtils.isObsMessageDev(mDeviceInfo)) {
                    intent.putExtra("isObsPush", true);
                    if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                        intent.putExtra("OBS_TYPE", 4);
                    }
                }
                QtPageUtil.collectRefPageName(intent, "replay_pg");
                ((BaseAiotPlaybackActivity) mContext).startActivityForResult(intent, REQUEST_CODE_CLOUD_BUY);
            }
        });
        dialog.show();
    }

    /**
     * Decides which empty-state view to show from the purchase status; only message devices ask,
     * and the loading dialog is dismissed on both the success and the failure path.
     */
    protected void showNotPushMsgLayout() {
        if (!DeviceUtils.isObsMessageDev(mDeviceInfo)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        showCommonDialog();
        EasyCallBack buyStatusCallback = new EasyCallBack() {

            @Override
            public void onSuccess(String string) {
                dismissCommonDialog();
                BaseBean<ObsPushBuyInfo> baseBean = EasyGson.fromJsonObject(string, ObsPushBuyInfo.class);
                // A missing body or data returns with both empty-state views left as they were.
                if (null == baseBean) return;
                ObsPushBuyInfo data = baseBean.getData();
                if (null == data) return;
                //NOCOMBO 未购买
                if ("NOCOMBO".equals(data.buyStatus)) {
                    UIUtils.setVisibility(linearNotPushMsg, false);
                    UIUtils.setVisibility(linearNotObsMsg, true);
                } else {
                    UIUtils.setVisibility(linearNotPushMsg, true);
                    UIUtils.setVisibility(linearNotObsMsg, false);
                }
            }

            @Override
            public boolean onFail(int i, String desc) {
                dismissCommonDialog();
                // A failed status request is shown the same way as "NOCOMBO".
                UIUtils.setVisibility(linearNotPushMsg, false);
                UIUtils.setVisibility(linearNotObsMsg, true);
                return true;
            }
        };
        String obsPushSaleUrl = ObsHttp.getObsPushSaleUrl("/api/v2/order/get-device-now-status");
        MsgHttp.getInstance().get(mContext, obsPushSaleUrl, map, buyStatusCallback);
    }

    /**
     * 切换obs-message布局
     */
    protected void changeObsMsgLayout() {
        if (imgSeeMore.isSelected()) {
            //切换二级筛选布局
            imgSeeMore.setSelected(false);
            linearSet.setVisibility(View.VISIBLE);
            tvSeeMore.setText(mContext.getString(R.string.al_view_more));
            if (isShowNotPush) {
                UIUtils.setVisibility(linearNotPush, false);
            }
        } else {
            //切换常规布局
            imgSeeMore.setSelected(true);
            linearSet.setVisibility(View.GONE);
            tvSeeMore.setText(mContext.getString(R.string.dev_set_less));
            if (isShowNotPush) {
                UIUtils.setVisibility(linearNotPush, true);
            }
        }
    }

    /**
     * Stores the new start time, then reloads the list from the beginning with cursor "-1".
     */
    public void updatePushMsg(long startTime) {
        if (!DeviceUtils.isPlaybackObsMessage(mDeviceInfo)) return;
        this.startTime = startTime;
        getObsPushMsgCount("-1", "refresh");
    }

    /**
     * 获取事件类型
     */
    protected void getEventType() {
        if (TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        EasyLoadingCallback typeCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String s) {
                String data = LoginDataUtils.getData(s);
                try {
                    JSONObject obj = new JSONObject(data);
                    String result = obj.getString("entries");//json object 转化为string
                    ArrayList<String> eventType = LoginDataUtils.getEventType(result);
                    // The list is not cleared before these additions, so each successful response
                    // appends a further set of entries.
                    mTypeList.add(new SelectBean(mContext.getString(R.string.all_event), true));
                    for (String str : eventType) {
                        if ("10111".equals(str)) {
                            mTypeList.add(new SelectBean(mContext.getString(R.string.al_face_follow), false));
                        } else if ("10110".equals(str)) {
                            mTypeList.add(new SelectBean(mContext.getString(R.string.al_face_stanger), false));
                        } else if ("708".equals(str) || "709".equals(str) || "603".equals(str)) {
                        } else {
                            mTypeList.add(new SelectBean(NotifyBean.getEventName(mContext, str), false));
                        }

                    }
                    // Sorts by each label's numeric code, with a label whose lookup is empty
                    // counted as -1; e.g. codes 710 and 10110 compare as 710 - 10110 < 0, so 710
                    // comes first, and any -1 label precedes both.
                    Collections.sort(mTypeList, (o1, o2) -> {
                        int n1 = Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, o1.value, mDid)) ? "-1" : NotifyBean.getEvent(mContext, o1.value, mDid));
                        int n2 = Integer.parseInt(!TextUtils.isEmpty(NotifyBean.getEvent(mContext, o2.value, mDid)) ? NotifyBean.getEvent(mContext, o2.value, mDid) : "-1");
                        return n1 - n2;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int i, String desc) {

                LogUtil.e(desc);

                return super.onFail(i, desc);
            }
        };

        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl(
                "/dispose-server/api/v1/msg/get-type-list", "/dispose-server/api/v2/msg/get-type-list"), map, typeCallback);
    }

    /**
     * 筛选事件类型
     */
    protected void showShaiXuanDialog() {
        if (null == mTypeList || mTypeList.size() == 0) return;
        SelectObsMsgPopupWindow selectObsMsgPopupWindow = new SelectObsMsgPopupWindow(mContext, linearSelectRecordType);
        selectObsMsgPopupWindow.setDrawUnderSystemBars(true);
        selectObsMsgPopupWindow.setUserName(mUserName);
        selectObsMsgPopupWindow.setTarget(mTarget);
        selectObsMsgPopupWindow.setTypeList(mTypeList);
        selectObsMsgPopupWindow.show();
        selectObsMsgPopupWindow.setTextSelMode(true);
        selectObsMsgPopupWindow.setCallback((pos, isMyName, isTarget) -> {
            // User branch: stores the chosen name, switches msgType to the face-follow label and
            // marks that type alone as shown; picking the "all" entry clears the name filter and
            // shows a generic follow title.
            if (isMyName) {
                SelectBean name = mNameList.get(pos);
                mUserName = name.value;
                name.isShow = true;
                msgType = mContext.getString(R.string.al_face_follow);
                for (SelectBean type : mTypeList) {
                    type.isShow = false;
                    if (mContext.getString(R.string.al_face_follow).equalsIgnoreCase(type.value)) {
                        type.isShow = true;
                    }
                }
                if (mContext.getResources().getString(R.string.record_all).equalsIgnoreCase(mUserName)) {
                    mUserName = "";
                    tvPushType.setText(mContext.getString(R.string.follow_people));
                } else {
                    tvPushType.setText(mUserName);
                }
                selectObsMsgPopupWindow.dismissPopupWindow();
                getObsPushMsgCount("-1", "refresh");
            } else if (isTarget) {
                SelectBean target = targetList.get(pos);
                mTarget = target.value;
                target.isShow = true;
                msgType = mContext.getString(R.string.al_face_follow);
                for (SelectBean type : mTypeList) {
                    type.isShow = false;
                    if ("\u7535\u5b50\u56f4\u680fV2".equalsIgnoreCase(type.value)) {
                        type.isShow = true;
                    }
                }
                String stringTarget = "";
                if (mContext.getResources().getString(R.string.record_all).equalsIgnoreCase(mTarget)) {
                    mTarget = "";
                    tvPushType.setText(mContext.getString(R.string.push_field_invade));
                } else {
                    // Turns "kind-action" into a title: e.g. "person-enter" shows person_enter and
                    // "MotorVehicle-leave" shows motorVehicle_leave; two parts with an unknown
                    // kind or action fall back to push_field_invade, and text without "-" is shown
                    // as is.
                    String[] split = mTarget.split("-");
                    stringTarget = mTarget;
                    if (split.length > 1) {
                        stringTarget = mContext.getString(R.string.push_field_invade);
                        String s1 = split[0];
                        String s2 = split[1];
                        if ("person".equals(s1)) {
                            if ("enter".equals(s2)) {
                                stringTarget = mContext.getString(R.string.person_enter);
                            } else if ("leave".equals(s2)) {
                                stringTarget = mContext.getString(R.string.person_leave);
                            } else if ("retention".equals(s2)) {
                                stringTarget = mContext.getString(R.string.person_retention);
                            }
                        } else if ("MotorVehicle".equals(s1)) {
                            if ("enter".equals(s2)) {
                                stringTarget = mContext.getString(R.string.motorVehicle_enter);
                            } else if ("leave".equals(s2)) {
                                stringTarget = mContext.getString(R.string.motorVehicle_leave);
                            } else if ("retention".equals(s2)) {
                                stringTarget = mContext.getString(R.string.motorVehicle_retention);
                            }
                        } else if ("NonMotorVehicle".equals(s1)) {
                            if ("enter".equals(s2)) {
                                stringTarget = mContext.getString(R.string.non_motorVehicle_enter);
                            } else if ("leave".equals(s2)) {
                                stringTarget = mContext.getString(R.string.non_motorVehicle_leave);
                            } else if ("retention".equals(s2)) {
                                stringTarget = mContext.getString(R.string.non_motorVehicle_retention);
                            }
                        }
                    }
                    tvPushType.setText(stringTarget);
                }
                selectObsMsgPopupWindow.dismissPopupWindow();
                getObsPushMsgCount("-1", "refresh");
            } else {
                SelectBean type = mTypeList.get(pos);
                // Type branch: the label is mapped back to its code; 10111 with known users or
                // 10136 with known targets swaps the popup to that sub-list and returns, so the
                // popup stays open and no filters change.
                String finalEventType = NotifyBean.getEvent(mContext, type.value, mDid);
                if ("10111".equalsIgnoreCase(finalEventType) && null != mNameList && mNameList.size() > 0) {
                    selectObsMsgPopupWindow.setNameList(mNameList);
                    return;
                }

                if ("10136".equalsIgnoreCase(finalEventType) && null != targetList && targetList.size() > 0) {
                    selectObsMsgPopupWindow.setTargetList(targetList);
                    return;
                }
                // Picking any other type clears the name and target selections and filters, so
                // only the type filter applies to the reload.
                if (null != mNameList) {
                    for (SelectBean name : mNameList) {
                        name.isShow = false;
                    }
                }
                if (null != targetList) {
                    for (SelectBean target : targetList) {
                        target.isShow = false;
                    }
                }
                mUserName = "";
                mTarget = "";
                type.isShow = true;
                msgType = type.value;
                selectObsMsgPopupWindow.dismissPopupWindow();
                // Codes 710 and 10136 share the push_field_invade title; other types show their
                // own label.
                if ("710".equalsIgnoreCase(finalEventType) || "10136".equals(finalEventType)) {
                    tvPushType.setText(mContext.getString(R.string.push_field_invade));
                } else {
                    tvPushType.setText(msgType);
                }
                getObsPushMsgCount("-1", "refresh");
            }
        });
    }

    /**
     * 获取obs消息列表
     */
    public void getObsPushMsgCount(String buoyId, String action) {
        if (!DeviceUtils.isPlaybackObsMessage(mDeviceInfo)) return;

        String date = TimeUtils.getDualDate(startTime);
        String finalEventType = NotifyBean.getEvent(mContext, msgType, mDid);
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
        map.put("type", TextUtils.isEmpty(finalEventType) ? "all" : finalEventType);
        map.put("dateTime", date);
        // Sends the device's default time zone ID, e.g. "Asia/Shanghai", alongside dateTime.
        map.put("timeZone", TimeZone.getDefault().getID());
        EasyCallBack msgCallback = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                try {
                    JSONObject obj = new JSONObject(data);
                    String entries = obj.getString("entries");
                    ArrayList<PushBean> list = LoginDataUtils.getEvent(entries);
                    // Cleared only after a successful parse, so a failed refresh keeps the
                    // previous events in showList.
                    if ("refresh".equalsIgnoreCase(action)) {
                        showList.clear();
                    }
                    // Drops the same three codes that getEventType leaves out of the type filter.
                    for (PushBean pushBean : list) {
                        if ("708".equals(pushBean.event) ||
                                "709".equals(pushBean.event) ||
                                "603".equals(pushBean.event)) {
                        } else {
                            showList.add(pushBean);
                        }
                    }
                    // A pull that returns nothing still keeps the list visible while earlier
                    // events remain in showList.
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
            public boolean onFail(int i, String desc) {
                // Failure shows the empty state and stops both indicators, since the request could
                // have come from either gesture.
                showNotMsg();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                return super.onFail(i, desc);
            }
        };

        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event",
                "/dispose-server/api/v2/msg/get-event"), map, msgCallback);
    }

    public void updateNotPlaying() {
        adapter.setLastPosition(false);
    }

    /**
     * 显示没有push才显示二级筛选
     *
     */
    private boolean isShowNotPush = false;

    /**
     * Shows the empty state: linearPush stays visible only while imgSeeMore is selected.
     */
    protected void showNotMsg() {
        //布局可见时才显示二级筛选
        if (imgSeeMore.isSelected()) {
            linearPush.setVisibility(View.VISIBLE);
        } else {
            linearPush.setVisibility(View.GONE);
        }

        // Posted so the height is measured after layout; a panel under 160 dp (converted by
        // ScreenUtils.dip2px) hides the empty-state view and sets the flag, while a taller one
        // shows it.
        layout_push.post(() -> {
            if (layout_push.getMeasuredHeight() < ScreenUtils.dip2px(mContext, 160)) {
                isShowNotPush = true;
                UIUtils.setVisibility(linearNotPush, false);
            } else {
                UIUtils.setVisibility(linearNotPush, true);
            }
        });
    }

    /**
     * Posts eventId, userId and did as JSON; on success the event at the position captured when it
     * was tapped gets readState 1 and only that row is redrawn, while failures are only logged.
     */
    protected void readEvent(String eventId, int position) {
        if (TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) return;
        Map map = new HashMap<>();
        map.put("eventId", eventId);
        map.put("userId", userId);
        map.put("did", mDid);
        LogUtil.e(
                ObsServerApi.messageUrl + "/dispose-server/api/v2/msg/read-event",
                map.toString()
        );
        EasyLoadingCallback readCallback = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String s) {
                LogUtil.e("read success");
                showList.get(position).readState = 1;
                adapter.notifyItemChanged(position);
            }

            @Override
            public boolean onFail(int i, String desc) {
                LogUtil.e("read error" + desc);
                return true;
            }
        };

        MsgHttp.getInstance().postJson(mContext, MsgHttpSelector.getUrl(
                "/dispose-server/api/v1/msg/read-event", "/dispose-server/api/v2/msg/read-event"), map, readCallback);
    }

    /**
     * Receives the tapped event's eventTime parsed as a long; non-seeking event codes never reach
     * it.
     */
    public interface OnPushMsgClickListener {
        /**
         * push跳转
         */
        void onPushMsgClick(long timeSecond);
    }
}
