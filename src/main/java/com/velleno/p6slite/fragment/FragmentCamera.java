/*
 * Shows the account's cameras as a list on the home tab and drives each one from "unknown" to
 * connected or failed. loadDeviceList fills the shared FList singleton, from the server in cloud
 * mode or from the local database otherwise, and onDeviceListLoaded then rebuilds the visible
 * rows, starts a status query per device, asks which devices get a cloud storage entry, loads the
 * feed ad and scrolls to any pending device. A status reply arrives as a GET_DEVICES_STATE
 * broadcast in p2pReceiver, which calls authDevice, optionally authV2, then onAuthResult and, when
 * the channel count is unknown, getInfo; only that last step marks the device connected. Row
 * buttons open other screens with request codes, and onActivityResult, onResume and
 * onHiddenChanged either reload the list or just redraw it, depending on the static isResume flag
 * that other screens set.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.google.firebase.messaging.FirebaseMessaging;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AddDeviceActivity;
import com.velleno.p6slite.activity.DeviceShareActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.activity.PushImgActivityNewest;
import com.velleno.p6slite.activity.RemoteImageActivity;
import com.velleno.p6slite.activity.ScanActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.adapter.HomeBannerAdapter;
import com.velleno.p6slite.cmd.callback.CmdAuthCallback;
import com.velleno.p6slite.cmd.callback.CmdAuthV2Callback;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.control.DeviceSettingController;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.AddDevicePopupWindow;
import com.velleno.p6slite.dialog.DevSetDialog2;
import com.velleno.p6slite.helper.AddDeviceManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.interfaces.obs.ObsComboStatusCallback;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.AddToHostCallback;
import com.velleno.p6slite.interfaces.CloudPlaybackStatusListener;
import com.velleno.p6slite.kotlin.module.wifi_setting.WifiSettingActivity;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.model.BannerEntry;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.umeng.qtconfig.HomeEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ad.AdManager;
import com.velleno.p6slite.utils.ad.callback.OnHomeAdListener;
import com.velleno.p6slite.view.DeviceSortPopupWindow;
import com.velleno.p6slite.view.DeviceSortTipsPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页设备列表（底部“设备”标签）。
 * 云端登录时从服务器拉取账号下的设备列表，本地登录时读本地数据库；列表存入 FList 后逐个查询设备状态、
 * 在线后用设备账号密码鉴权。点击封面进入预览，底部按钮进入消息、回放、云存储和更多操作，右上角加号添加设备。
 */
public class FragmentCamera extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FragmentCamera";

    /**
     * 添加、删除、修改设备后置为 true，首页再次可见时重新拉取设备列表。
     */
    public static boolean isResume = false;
    /**
     * 配网结果页在前台时为 true，这期间首页不对设备发起鉴权，避免打断配网页自己的连接流程。
     */
    public static boolean isReturn = false;
    /**
     * FCM 推送 token，DevSubManager 订阅时读取；没有 FCM 时为空串。
     */
    public static String fcm_Token = "";

    /**
     * 与 DeviceSettingController 的请求码一致。
     */
    public static final int REQUEST_SETTING = 110;
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them, and
     * REQUEST_LIVE has no case of its own, so it takes the default branch and only redraws the
     * list.
     */
    private static final int REQUEST_ADD_DEVICE = 111;
    private static final int REQUEST_PUSH = 112;
    private static final int REQUEST_LIVE = 113;

    /**
     * Broadcasts handled by p2pReceiver, registered in initData; the command replies listed in
     * getActions are a separate set.
     */
    private static final String[] P2P_ACTIONS = {
            "com.welteren.gcd10000.GET_DEVICES_STATE",
            "com.welteren.gcd10000.TOO_MANY_CLIENT"
    };

    private TextView tvTitle;
    private ImageView ivAdd;
    private Banner banner;
    private RelativeLayout adContainer;
    private RecyclerView recyclerView;
    private LinearLayout layoutEmpty;
    private TextView tvEmptyAdd;

    /**
     * Adapter data: the FList devices whose isHideForSearch is false, in FList order. Adapter
     * positions index this list, not FList, which is why listPosition converts between the two.
     */
    private DeviceListAdapter adapter;
    private final List<DeviceInfo> showList = new ArrayList<>();
    private SharedPreferences session;
    private String loginMode;
    /**
     * Set only for the server request in cloud mode and cleared in both its success and failure
     * callbacks, so at most one list request is in flight.
     */
    private boolean isLoading = false;
    /**
     * Pairs the page start and page end calls for "home_pg", so onResume, onPause and
     * onHiddenChanged can each fire without sending a start twice or an end without a start.
     */
    private boolean isVisibleToUser = false;
    /**
     * initHomeAd runs after every list load; this flag lets the ad manager's init run once while
     * loadHomeAd runs each time.
     */
    private boolean isHomeAdInit = false;
    /**
     * Guards onDestroy so the receiver is unregistered at most once.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Kept so a new long press or onPause can dismiss the popup that is already open.
     */
    private DeviceSortPopupWindow sortPopupWindow;
    /**
     * Called at the end of onDeviceListLoaded, which runs only on a successful load (server code
     * "200" or a local database read), never on failures.
     */
    private OnDeviceListLoadedListener deviceListLoadedListener;
    /**
     * 列表加载完成后需要滚动到的设备（添加设备后带回的 did）。
     */
    private String pendingFocusDid;

    public interface OnDeviceListLoadedListener {
        void onDeviceListLoaded();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnDeviceListLoadedListener(OnDeviceListLoadedListener listener) {
        this.deviceListLoadedListener = listener;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_buttom_camera, container, false);
        tvTitle = view.findViewById(R.id.home_title);
        ivAdd = view.findViewById(R.id.home_iv_add);
        banner = view.findViewById(R.id.home_banner);
        adContainer = view.findViewById(R.id.home_ad_container);
        recyclerView = view.findViewById(R.id.home_recycler);
        layoutEmpty = view.findViewById(R.id.home_empty_layout);
        tvEmptyAdd = view.findViewById(R.id.home_empty_add);
        return view;
    }

    @Override
    protected void initData() {
        // loginMode is read once here. Only the exact value "cloud" selects the server paths in
        // loadDeviceList and deleteDevice; "local", an empty string or any other value takes the
        // local database paths.
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        loginMode = session.getString("cloud_local", "");
        tvTitle.setText(R.string.app_name);
        ivAdd.setOnClickListener(this);
        tvEmptyAdd.setOnClickListener(this);
        // 本地直连（热点）模式不能添加设备
        ivAdd.setVisibility("local".equals(loginMode) ? View.GONE : View.VISIBLE);

        // The adapter must exist before refreshShowList below, because refreshShowList and
        // refreshDevice return early while it is null.
        adapter = new DeviceListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);
        banner.setVisibility(View.GONE);

        IntentFilter filter = new IntentFilter();
        for (String action : P2P_ACTIONS) {
            filter.addAction(action);
        }
        // Registered before any status query goes out, so no GET_DEVICES_STATE reply from the
        // checks started by loadDeviceList is missed.
        BroadcastUtils.regBroadcastReceiver(mActivity, p2pReceiver, filter);
        isReceiverRegistered = true;
        // Removed again in onDestroy; its callback only redraws one row.
        FList.getInstance().addCloudPlaybackStatusListener(cloudPlaybackStatusListener);

        initFcmToken();
        // 先显示已有的列表（登录流程可能已经放入 FList），再从服务器刷新
        refreshShowList();
        // Runs after refreshShowList, so rows already in FList show at once while the fresh list
        // is fetched.
        loadDeviceList();
        // The banner stays hidden, as set above, until bannerHandler receives a success message.
        loadBanner();
    }

    /**
     * 手机有 Google Play 服务（登录页检测后写入 FCM_ENABLE）时取 FCM token，订阅推送时使用。
     */
    private void initFcmToken() {
        // FCM_ENABLE defaults to false, so without the flag fcm_Token stays an empty string.
        if (!session.getBoolean("FCM_ENABLE", false)) {
            return;
        }
        // The token arrives asynchronously, so a subscription started before this callback reads
        // an empty fcm_Token. A failed or null result leaves the old value in place.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                fcm_Token = task.getResult();
                LogUtils.e(TAG, "fcm token:" + fcm_Token);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Drops the second tap of a quick double tap, so the same screen is not opened twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.home_iv_add:
                HomeEventUtil.homeTopClickEvent(HomeEventUtil.HOME_ADD_DEVICE_BUTTON_NAME_TOP);
                showAddPopup(v);
                break;
            case R.id.home_empty_add:
                HomeEventUtil.homeMiddleAddClickEvent();
                startScan(HomeEventUtil.HOME_ADD_DEVICE_BUTTON_NAME_CENTER);
                break;
            default:
                break;
        }
    }

    private void showAddPopup(View anchor) {
        AddDevicePopupWindow popupWindow = new AddDevicePopupWindow(mActivity);
        popupWindow.setListener(new AddDevicePopupWindow.OnPopupWindowClickListener() {
            @Override
            public void onClick(View view, int type) {
                // The popup is dismissed first so it is not left over the screen that starts next.
                popupWindow.dismiss();
                if (type == AddDevicePopupWindow.ADD_QR) {
                    startScan(HomeEventUtil.HOME_ADD_DEVICE_BUTTON_NAME_TOP);
                } else if (type == AddDevicePopupWindow.ADD_DEVICE) {
                    Intent intent = new Intent(mActivity, AddDeviceActivity.class);
                    // Both popup entries use REQUEST_ADD_DEVICE, so their results reach the same
                    // branch of onActivityResult as the scan screen.
                    startActivityForResult(intent, REQUEST_ADD_DEVICE);
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * referButton tells the scan screen which button started it: the top plus menu or the centre
     * button of the empty list.
     */
    private void startScan(String referButton) {
        Intent intent = new Intent(mActivity, ScanActivity.class);
        intent.putExtra("refer_button", referButton);
        QtPageUtil.mainPageRefPageName(mActivity, intent, "home_pg");
        startActivityForResult(intent, REQUEST_ADD_DEVICE);
    }

    // ---------------------------------------------------------------- 设备列表

    /**
     * 云端登录从服务器拉取设备列表；本地登录读取本地数据库中保存的设备。
     */
    public void loadDeviceList() {
        // The early return comes before isResume is cleared, so a reload asked for while a request
        // is running stays flagged and runs on the next onResume or unhide.
        if (mActivity == null || isLoading) {
            return;
        }
        // Cleared before the request starts, so a change flagged by another screen after this
        // point triggers one more load later.
        isResume = false;
        if ("cloud".equals(loginMode)) {
            isLoading = true;
            EasyHttp.getInstance().get(mActivity, HttpConst.getUrl(HttpConst.Device.GET_DEVICE_LIST), null, new EasyCallBack() {
                @Override
                public void onSuccess(String result) {
                    isLoading = false;
                    String code = LoginDataUtils.getCode(result);
                    // The code is compared as a string; any other code leaves FList as it was and
                    // only redraws it.
                    if ("200".equals(code)) {
                        List<DeviceInfo> devices = LoginDataUtils.getDevices(LoginDataUtils.getData(result));
                        // The parsed list goes into the shared FList before the view is rebuilt
                        // from it in onDeviceListLoaded.
                        FList.getInstance().putDevices(devices);
                        onDeviceListLoaded();
                    } else {
                        LogUtils.e(TAG, "get-device-list code:" + code);
                        refreshShowList();
                    }
                }

                @Override
                public boolean onFail(int status, String msg) {
                    isLoading = false;
                    LogUtils.e(TAG, "get-device-list failed:" + status + " " + msg);
                    // On a network failure the rows show whatever FList already holds; the return
                    // value is whatever the base callback returns.
                    refreshShowList();
                    return super.onFail(status, msg);
                }
            });
        } else {
            // Local mode reads the database synchronously on the calling thread and needs no
            // loading flag.
            List<DeviceInfo> devices = new DatabaseManager(mActivity).getDeviceList();
            FList.getInstance().putDevices(devices);
            onDeviceListLoaded();
        }
    }

    private void onDeviceListLoaded() {
        if (mActivity == null) {
            return;
        }
        // “我的”页的设备数量在列表加载过一次之后才显示
        session.edit().putBoolean("key_device_list_loaded", true).apply();
        // Order matters here: showList is rebuilt first because focusDevice looks devices up in it
        // and showSortTipsOnce reads its size.
        refreshShowList();
        // Starts the per-device status chain that ends in p2pReceiver and the auth callbacks.
        checkAllDeviceStatus();
        queryDisplayCloud();
        initHomeAd();
        // Scrolls to a device recorded by onDeviceAdded, addAndHost or an earlier focusDevice
        // call; focusDevice clears the pending value once the device is found.
        if (!TextUtils.isEmpty(pendingFocusDid)) {
            focusDevice(pendingFocusDid);
        }
        showSortTipsOnce();
        if (deviceListLoadedListener != null) {
            deviceListLoadedListener.onDeviceListLoaded();
        }
    }

    /**
     * 支持云存储的设备向云服务器查询是否显示云存储入口（DeviceUtils.parseDisplayCloud 写入设备）。
     */
    private void queryDisplayCloud() {
        // One callback serves every request in the loop; each response is parsed on its own and
        // written to its device by parseDisplayCloud.
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                DeviceUtils.parseDisplayCloud(ObsJsonParser.parseObsDisplay(result));
            }
        };
        // Iterates a copy of FList, so changes to FList while the loop runs do not affect the
        // iteration.
        for (DeviceInfo deviceInfo : new ArrayList<>(FList.getInstance().list())) {
            if (deviceInfo == null || !deviceInfo.cloudStorageSupport) {
                continue;
            }
            // The region check picks which endpoint is asked; devices without cloudStorageSupport
            // are never queried.
            if (ErpCustom.isServerEuropeOrYL()) {
                ObsServerApi.queryEuropeDisplayStore(mActivity, deviceInfo.getDid(), deviceInfo.deviceType, callBack);
            } else {
                ObsApi.displayStore(deviceInfo.getDid(), deviceInfo.deviceType, callBack);
            }
        }
    }

    /**
     * 逐个查询设备状态，GET_DEVICES_STATE 广播返回后再鉴权。Link（EasyCam）设备不走 P2P 状态查询。
     */
    private void checkAllDeviceStatus() {
        for (DeviceInfo deviceInfo : new ArrayList<>(FList.getInstance().list())) {
            // Link devices are skipped because their status does not come through the
            // GET_DEVICES_STATE broadcast.
            if (deviceInfo == null || LinkDeviceType.isLinkUid(deviceInfo.getDid())) {
                continue;
            }
            // A device already online keeps status 1; any other status becomes 2, which
            // getStatusText shows as "connecting". For example a device at 0 shows "connecting"
            // until its reply arrives.
            if (deviceInfo.getStatus() != 1) {
                deviceInfo.setStatus(2);
            }
            DeviceUtils.checkDeviceStatus(deviceInfo.getDid());
        }
    }

    /**
     * 按搜索标记过滤后刷新列表，列表为空时显示中间的添加按钮。
     */
    public void refreshShowList() {
        if (adapter == null) {
            return;
        }
        // Rebuilt from scratch on every call, so a device removed from FList or newly hidden by a
        // search disappears here too.
        showList.clear();
        for (DeviceInfo deviceInfo : FList.getInstance().list()) {
            if (deviceInfo != null && !deviceInfo.isHideForSearch) {
                showList.add(deviceInfo);
            }
        }
        adapter.notifyDataSetChanged();
        // With no visible device the list is hidden and the empty layout with its add button is
        // shown; this also happens when every device is hidden by a search.
        boolean isEmpty = showList.isEmpty();
        layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新单个设备所在的行；设备不在列表中时刷新整个列表。
     */
    public void refreshDevice(String did) {
        if (adapter == null) {
            return;
        }
        // A position of -1 means the device is not in showList (hidden or not yet added), so the
        // whole list is rebuilt instead.
        int position = indexOfShowList(did);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        } else {
            refreshShowList();
        }
    }

    /**
     * Linear scan by did; TextUtils.equals treats two nulls as equal, and -1 means not found.
     */
    private int indexOfShowList(String did) {
        for (int i = 0; i < showList.size(); i++) {
            if (TextUtils.equals(showList.get(i).getDid(), did)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 滚动到指定设备。列表还没加载到该设备时记下来，加载完成后再滚动。
     */
    public void focusDevice(String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        int position = indexOfShowList(did);
        // The scroll waits while the view does not exist yet or the device is not in showList; the
        // next onDeviceListLoaded retries through pendingFocusDid.
        if (position >= 0 && recyclerView != null) {
            // Cleared once the scroll happens, so later list loads do not jump back to this
            // device.
            pendingFocusDid = null;
            recyclerView.scrollToPosition(position);
        } else {
            pendingFocusDid = did;
        }
    }

    /**
     * 设备的告警消息有变化：did 为空时按本地推送数据库重新计算所有设备的红点。
     */
    public void updateAlarmRedDot(String did) {
        // With a did, the dot is simply turned on without reading the database; an unknown did
        // only triggers a list rebuild in refreshDevice.
        if (!TextUtils.isEmpty(did)) {
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
            if (deviceInfo != null) {
                deviceInfo.isMsgRed = true;
            }
            refreshDevice(did);
            return;
        }
        if (mActivity == null) {
            return;
        }
        // A null did recomputes every device from the local push database.
        DatabaseManager databaseManager = new DatabaseManager(mActivity);
        for (DeviceInfo deviceInfo : FList.getInstance().list()) {
            // 使用云消息 V2 的设备红点由服务器消息决定，本地数据库里没有它们的记录
            if (!"true".equalsIgnoreCase(deviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                // A device is recomputed unless it both uses message V2 and messageSaleUrl is set.
                // For example P6SMessageV2 "TRUE" with a URL set keeps its dot, while "false" with
                // 3 unread pushes turns the dot on and 0 unread turns it off.
                deviceInfo.isMsgRed = databaseManager.getUnreadPushByDid(deviceInfo.getDid()) > 0;
            }
        }
        refreshShowList();
    }

    /**
     * 添加设备成功：新设备先放入列表并查询状态，然后从服务器刷新列表拿到完整信息。
     */
    public void onDeviceAdded(String did) {
        if (!TextUtils.isEmpty(did)) {
            // Recorded before loading, so onDeviceListLoaded can scroll to the new device even
            // when the current load skips this call because one is already running.
            pendingFocusDid = did;
            // Only a device that is already in FList and is not a Link device gets an early status
            // query.
            if (FList.getInstance().containsKey(did) && !LinkDeviceType.isLinkUid(did)) {
                DeviceUtils.checkDeviceStatus(did);
            }
        }
        loadDeviceList();
    }

    /**
     * 配网页完成后请求首页把设备绑定到当前账号（主人）。设备已在列表里时只需刷新。
     */
    public void addAndHost(String did, boolean isDeviceExist) {
        if (TextUtils.isEmpty(did) || mActivity == null) {
            return;
        }
        // Recorded first, so the list loads triggered below scroll to this device whichever branch
        // runs.
        pendingFocusDid = did;
        if (isDeviceExist) {
            loadDeviceList();
            return;
        }
        // Both outcomes reload the list; a failure also shows a toast, and the reload still shows
        // whatever the server now returns.
        DeviceHttp.addToHost(mActivity, did, new AddToHostCallback() {
            @Override
            public void onSuccess(long dbid, String encrypt, String result) {
                LogUtils.e(TAG, "addToHost success did:" + did + " dbid:" + dbid);
                loadDeviceList();
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.e(TAG, "addToHost failed did:" + did + " code:" + code);
                showToast(R.string.main_add_device_failed);
                loadDeviceList();
            }
        });
    }

    /**
     * 本地登录时配网完成：设备保存到本地数据库（默认账号 admin、空密码），再放入列表。
     */
    public void addAndHostByLocal(String did) {
        if (TextUtils.isEmpty(did) || mActivity == null) {
            return;
        }
        // The containsKey check keeps a did that is already listed from getting a second database
        // row.
        if (!FList.getInstance().containsKey(did)) {
            String nickname = DeviceUtils.getDeviceNickname(did);
            // The id returned by the database becomes the DeviceInfo id, so the entry in FList and
            // the database row refer to each other.
            long id = new DatabaseManager(mActivity).addDevice(nickname, did, "admin", "");
            FList.getInstance().addNormal(new DeviceInfo(id, did, "admin", "", nickname));
        }
        pendingFocusDid = did;
        refreshShowList();
        DeviceUtils.checkDeviceStatus(did);
        // The device was just added and showList rebuilt, so focusDevice finds it and clears
        // pendingFocusDid when the list view exists.
        focusDevice(did);
    }

    /**
     * 设备已在别处删除或复位（Link 设备复位、设置页删除）：从列表移除并断开。
     */
    public void removeDevice(String did) {
        // An empty did only redraws, for callers that changed FList themselves.
        if (TextUtils.isEmpty(did)) {
            refreshShowList();
            return;
        }
        if (FList.getInstance().containsKey(did)) {
            FList.getInstance().delete(did);
            // Only devices that are not Link devices are disconnected here; Link devices are just
            // dropped from FList.
            if (!LinkDeviceType.isLinkUid(did)) {
                DevicesManage.getInstance().disconnectDevice(did);
            }
        }
        refreshShowList();
    }

    /**
     * 设备状态或网络配置变了：重新查询这个设备的状态。
     */
    public void recheckDevice(String did) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Unknown or Link devices are not queried; the list is only redrawn.
        if (deviceInfo == null || LinkDeviceType.isLinkUid(did)) {
            refreshShowList();
            return;
        }
        // Shown as "connecting" until p2pReceiver gets the reply and the auth steps finish.
        deviceInfo.setStatus(2);
        DeviceUtils.checkDeviceStatus(did);
        refreshDevice(did);
    }

    /**
     * 应用回到前台：重新查询离线设备的状态。
     */
    public void onApplicationFront() {
        // Iterates a copy of FList. Devices at status 0 or 2 are queried, online ones are skipped,
        // and unlike checkAllDeviceStatus the label is not switched to "connecting" first.
        for (DeviceInfo deviceInfo : new ArrayList<>(FList.getInstance().list())) {
            if (deviceInfo != null && deviceInfo.getStatus() != 1 && !LinkDeviceType.isLinkUid(deviceInfo.getDid())) {
                DeviceUtils.checkDeviceStatus(deviceInfo.getDid());
            }
        }
    }

    /**
     * 应用进入后台：停止横幅轮播。
     */
    public void onApplicationBackground() {
        // Stops autoplay only; onResume starts it again when the banner is visible.
        if (banner != null) {
            banner.stop();
        }
    }

    // ---------------------------------------------------------------- 设备状态

    private final BroadcastReceiver p2pReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            // Both the action and a DID extra are required; a broadcast missing either is ignored.
            if (action == null || did == null) {
                return;
            }
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
            // Replies for devices no longer in FList, for example deleted while the query was
            // running, are dropped.
            if (deviceInfo == null) {
                return;
            }
            switch (action) {
                case "com.welteren.gcd10000.GET_DEVICES_STATE": {
                    // A missing status extra defaults to 0, so it is handled as offline.
                    int status = intent.getIntExtra("status", 0);
                    // The queried status is stored first; the state the row shows is then set
                    // below, offline at once or online only after auth succeeds.
                    FList.getInstance().setStateByQruey(did, status);
                    if (status == 1) {
                        // 服务器上在线：用设备的账号密码鉴权，鉴权通过才算连上
                        if (!isReturn) {
                            // While isReturn is true no auth is started, so the device is not
                            // authenticated again until a later reply arrives with isReturn false.
                            authDevice(deviceInfo);
                        }
                    } else {
                        // Any status other than 1, including the default 0, marks the device
                        // offline without trying auth.
                        FList.getInstance().setState(did, 0);
                    }
                    refreshDevice(did);
                    break;
                }
                case "com.welteren.gcd10000.TOO_MANY_CLIENT":
                    // getStatusText checks this flag before the status, so the row shows "too many
                    // connections" whatever the status is; a successful auth clears it in
                    // onAuthResult.
                    FList.getInstance().setTooMany(did, true);
                    refreshDevice(did);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected String[] getActions() {
        // Reply actions of the auth, V2 auth and device-info commands sent by authDevice, authV2
        // and getInfo.
        return new String[]{"com.welteren.gcd10000.RET_AUTH", "com.welteren.gcd10000.RET_AUTHV2",
                "com.welteren.gcd10000.RET_DEVICEINFO"};
    }

    /**
     * 鉴权：共享机（DeviceShared 为 1）再按主人 / 访客身份走 AIoT 的 V2 鉴权；
     * 结果为 ok 或 WeakPassword（弱密码）都算登录成功。
     */
    private void authDevice(final DeviceInfo device) {
        // Only the did is captured; each callback looks the device up again because it may have
        // been removed from FList meanwhile.
        final String did = device.getDid();
        CmdConnect connect = new CmdConnect(mCmdManager);
        connect.auth(did, device.getUsername(), device.getPassword(), new CmdAuthCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String retDid, String result, String deviceShared, String autoBind, Intent intent) {
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                // A device removed while auth was running is left untouched.
                if (dev == null) {
                    return true;
                }
                // A shared device needs a second, role-based auth; a user who is neither host nor
                // guest by attr3 is treated as a failed auth.
                if ("1".equals(deviceShared)) {
                    if (DeviceUtils.isHost(dev.getAttr3())) {
                        authV2(dev, "OWN");
                    } else if (DeviceUtils.isGuest(dev.getAttr3())) {
                        authV2(dev, "GUE");
                    } else {
                        onAuthResult(dev, false);
                    }
                } else {
                    // The weak-password flag is set only on this non-shared path.
                    dev.isWeakPassword = "WeakPassword".equalsIgnoreCase(result);
                    // "WeakPassword" is matched ignoring case but "ok" exactly, so a result of
                    // "weakpassword" counts as success while "OK" counts as failure.
                    onAuthResult(dev, "ok".equals(result) || "WeakPassword".equalsIgnoreCase(result));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout marks the device offline and redraws its row; no retry is made here.
                super.onTimeOut();
                FList.getInstance().setState(did, 0);
                refreshDevice(did);
            }
        });
    }

    /**
     * hostGues is "OWN" or "GUE" as chosen in authDevice; attr1 is passed on to the command
     * unchanged.
     */
    private void authV2(final DeviceInfo device, String hostGues) {
        final String did = device.getDid();
        CmdConnect connect = new CmdConnect(mCmdManager);
        connect.authV2(did, device.getUsername(), device.getPassword(), hostGues, device.getAttr1(), new CmdAuthV2Callback(mCmdHandler) {
            @Override
            protected boolean onComplete(String result, String ScodeFailed, Intent intent) {
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                if (dev != null) {
                    // Only an exact "ok" counts as success.
                    onAuthResult(dev, "ok".equals(result));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                FList.getInstance().setState(did, 0);
                refreshDevice(did);
            }
        });
    }

    private void onAuthResult(DeviceInfo device, boolean success) {
        // A failed auth leaves serverStatus as it was, so a device the server reported online with
        // a rejected password shows "wrong password" in getStatusText.
        device.setValidPwd(success);
        if (success) {
            device.setTooManyClient(false);
            // serverStatus is set to 1 on success only; together with validPwd it decides between
            // "wrong password" and "disconnected" for an offline row.
            device.setServerStatus(1);
        }
        // 通道数未知时先向设备读取（通道数和设备类型决定进入哪个预览界面）
        if (success && device.getChannelSize() <= 0) {
            // With success and a channel count of 0 or less, the state is not set here; getInfo
            // sets it to 1 on its reply or to 0 on timeout.
            getInfo(device.getDid());
            return;
        }
        // 鉴权失败（如密码错误）时设备在线但不可用
        FList.getInstance().setState(device.getDid(), success ? 1 : 0);
        // The state, 1 on success and 0 on failure, is set in the line above this redraw; a failed
        // auth therefore shows as offline.
        refreshDevice(device.getDid());
    }

    private void getInfo(final String did) {
        new CmdConnect(mCmdManager).getInfo(did, new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                if (dev != null) {
                    // Defaults to one channel. For example "4" gives 4, while a missing or
                    // non-numeric extra throws NumberFormatException and leaves 1.
                    int channel = 1;
                    try {
                        channel = Integer.parseInt(intent.getStringExtra("channel"));
                    } catch (Exception e) {
                        // 没有通道数按单通道
                    }
                    dev.setChannelSize(channel);
                    // The type and model are copied as given; a missing extra stores null.
                    dev.setDtype(intent.getStringExtra("dev_type"));
                    dev.setModel(intent.getStringExtra("model"));
                    // For devices whose channel count was unknown, this is the step that finally
                    // marks them connected.
                    FList.getInstance().setState(did, 1);
                    refreshDevice(did);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                FList.getInstance().setState(did, 0);
                refreshDevice(did);
            }
        });
    }

    private final CloudPlaybackStatusListener cloudPlaybackStatusListener = new CloudPlaybackStatusListener() {
        @Override
        public void onCloudPlaybackStatusChanged(String did, boolean comboStoreStatus, boolean comboStatus) {
            if (mActivity != null) {
                // The change is posted to the UI thread before the row is redrawn, since
                // refreshDevice touches the adapter.
                mActivity.runOnUiThread(() -> refreshDevice(did));
            }
        }
    };

    // ---------------------------------------------------------------- 条目操作

    private void openLive(DeviceInfo device) {
        HomeEventUtil.homeDevicePreview(device);
        Intent intent = new Intent();
        // Link devices open their own live screen with an IntentType extra; other devices get the
        // class CommonUtils picks for the did.
        if (LinkDeviceType.isLinkUid(device.getDid())) {
            intent.setClass(mActivity, LinkVideoDeviceActivity.class);
            intent.putExtra("IntentType", "device_list");
        } else {
            intent.setClass(mActivity, CommonUtils.getLiveClass(device.getDid()));
        }
        intent.putExtra("did", device.getDid());
        QtPageUtil.mainPageRefPageName(mActivity, intent, "home_pg");
        // Results come back under REQUEST_LIVE, which onActivityResult handles only by redrawing.
        startActivityForResult(intent, REQUEST_LIVE);
    }

    private void openPlayback(DeviceInfo device) {
        HomeEventUtil.homeDeviceBottomClick(device, HomeEventUtil.HOME_DEVICE_BUTTON_NAME_PLAYBACK);
        Intent intent = new Intent(mActivity, CommonUtils.getPlaybackClass(device.getDid()));
        intent.putExtra("did", device.getDid());
        // The same isPlayBack extra is passed when the cloud path opens cloud playback.
        intent.putExtra("isPlayBack", true);
        QtPageUtil.mainPageRefPageName(mActivity, intent, "home_pg");
        startActivityForResult(intent, REQUEST_LIVE);
    }

    private void openMessage(DeviceInfo device) {
        HomeEventUtil.homeDeviceBottomClick(device, HomeEventUtil.HOME_DEVICE_BUTTON_NAME_MSG);
        // The message screen version is chosen per device by DeviceUtils.
        Intent intent = new Intent(mActivity, DeviceUtils.isSupportNewCloudMessagePage(device) ?
                PushImgActivityNewest.class : PushImgActivityNew.class);
        intent.putExtra("did", device.getDid());
        // The dot is cleared before the screen opens; on return REQUEST_PUSH recomputes every dot
        // from the local push database.
        device.isMsgRed = false;
        QtPageUtil.mainPageRefPageName(mActivity, intent, "home_pg");
        startActivityForResult(intent, REQUEST_PUSH);
    }

    /**
     * 云存储：可以看云回放时进入云回放，否则进入购买页。云卡设备的状态要先向服务器查询。
     */
    private void openCloud(DeviceInfo device) {
        HomeEventUtil.homeDeviceBottomClick(device, HomeEventUtil.HOME_DEVICE_BUTTON_NAME_CLOUD_STORAGE);
        // The combo status is fetched asynchronously, and the activity may be gone by the time it
        // answers, hence the null check below.
        FList.getInstance().enableShowCloudPlayback(device, new ObsComboStatusCallback() {
            @Override
            public void onResult(boolean isOpen, boolean isValid) {
                if (mActivity == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("did", device.getDid());
                // An open combo goes to cloud playback; otherwise the offline web page with
                // OBS_TYPE 0 is opened.
                if (isOpen) {
                    intent.setClass(mActivity, CommonUtils.getCloudPlaybackClass(device));
                    intent.putExtra("isPlayBack", true);
                } else {
                    intent.setClass(mActivity, ObsOfflineWebviewActivity.class);
                    intent.putExtra("OBS_TYPE", 0);
                    QtPageUtil.mainPageRefPageName(mActivity, intent, "home_pg");
                }
                startActivityForResult(intent, REQUEST_LIVE);
            }
        });
    }

    private void openSetting(DeviceInfo device) {
        HomeEventUtil.homeDeviceUpClickEvent(HomeEventUtil.HOME_DEVICE_UP_CLK_BUTTON_NAME_SETTING, device);
        // The FList index is passed, not the showList row, so a search filter does not shift it.
        new DeviceSettingController(mActivity, this, device.getDid(), FList.getInstance().getPosition(device.getDid()))
                .toSettingPage();
    }

    private void openShare(DeviceInfo device) {
        HomeEventUtil.homeDeviceUpClickEvent(HomeEventUtil.HOME_DEVICE_UP_CLK_BUTTON_NAME_SHARE, device);
        Intent intent = new Intent(mActivity, DeviceShareActivity.class);
        // Also the FList index, matching what openSetting passes.
        intent.putExtra("position", FList.getInstance().getPosition(device.getDid()));
        intent.putExtra("did", device.getDid());
        startActivity(intent);
    }

    private void showMore(DeviceInfo device) {
        HomeEventUtil.homeDeviceBottomClick(device, HomeEventUtil.HOME_DEVICE_BUTTON_NAME_MORE);
        // 固件有新版本时设置图标显示红色
        boolean isSettingUpgrade = device.updateList != null && device.updateList.size() > 0;
        // Each menu tag routes to one action; an unknown tag is ignored.
        DevSetDialog2 dialog = new DevSetDialog2(mActivity, device, isSettingUpgrade);
        dialog.setOnItemClickListener(tag -> {
            switch (tag) {
                case DevSetDialog2.TAG_WIFI: {
                    Intent intent = new Intent(mActivity, WifiSettingActivity.class);
                    intent.putExtra("did", device.getDid());
                    startActivity(intent);
                    break;
                }
                case DevSetDialog2.TAG_ALBUM:
                    openAlbum(device);
                    break;
                case DevSetDialog2.TAG_DELETE:
                    HomeEventUtil.homeDeviceBottomClick(device, HomeEventUtil.HOME_DEVICE_BUTTON_NAME_DELETE);
                    confirmDelete(device);
                    break;
                case DevSetDialog2.TAG_ALGO: {
                    Intent intent = new Intent(mActivity, AiAlgorithmActivity.class);
                    intent.putExtra("did", device.getDid());
                    startActivity(intent);
                    break;
                }
                case DevSetDialog2.TAG_SETTING:
                    openSetting(device);
                    break;
                default:
                    break;
            }
        });
        dialog.show();
    }

    /**
     * 消息勿扰：已订阅告警推送时取消订阅，否则订阅。
     */
    private void toggleDisturb(DeviceInfo device) {
        HomeEventUtil.homeDeviceUpClickEvent(HomeEventUtil.HOME_DEVICE_UP_CLK_BUTTON_NAME_MSG, device);
        // Inverts the current state: a device that is subscribed gets unsubscribed, and one that
        // is not gets subscribed.
        changeSubscription(device, !DeviceUtils.isSub(mActivity, device.getDid()));
    }

    private void openAlbum(DeviceInfo device) {
        HomeEventUtil.homeDeviceBottomClick(device, HomeEventUtil.HOME_DEVICE_BUTTON_NAME_ALBUM);
        Intent intent = new Intent(mActivity, RemoteImageActivity.class);
        intent.putExtra("did", device.getDid());
        startActivity(intent);
    }

    /**
     * 订阅 / 取消订阅设备的告警推送，结果只提示成功或失败。
     */
    private void changeSubscription(DeviceInfo device, boolean isSub) {
        // Each request gets its own CmdManager registered for the subscription actions; every one
        // of the five outcome callbacks unregisters it, so the receiver is dropped whatever the
        // result.
        final CmdManager subCmdManager = new CmdManager();
        subCmdManager.regReceiver(mActivity, DevSubManager.ACTIONS);
        DevSubManager subManager = new DevSubManager(mActivity, subCmdManager,
                LanguageTypeUtils.getSubLanguage(mActivity), new OnSubResult() {
            @Override
            public void onSubSuccess(int type) {
                subCmdManager.unRegReceiver();
                showToast(R.string.main_sub_success);
                // Success redraws the row so the do-not-disturb icon follows the new subscription;
                // the error and timeout callbacks only show a toast.
                refreshDevice(device.getDid());
            }

            @Override
            public void onUnSubSuccess() {
                subCmdManager.unRegReceiver();
                showToast(R.string.main_sub_success);
                refreshDevice(device.getDid());
            }

            @Override
            public void onSubError(int errorType) {
                subCmdManager.unRegReceiver();
                showToast(R.string.main_sub_failed);
            }

            @Override
            public void onUnSubError() {
                subCmdManager.unRegReceiver();
                showToast(R.string.main_sub_failed);
            }

            @Override
            public void onTimeout() {
                subCmdManager.unRegReceiver();
                showToast(R.string.request_timeout);
            }
        });
        subManager.startSub(device.getDid(), isSub);
    }

    private void confirmDelete(DeviceInfo device) {
        // The host and other users see different confirmation texts.
        String message = DeviceUtils.isHost(device.getAttr3())
                ? getString(R.string.delete_tips) : getString(R.string.confirm_delete);
        new AlertDialog.Builder(mActivity).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    deleteDevice(device);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * 云端登录删除服务器上的设备（没有服务器 id 的只删本地）；本地登录删除本地数据库中的设备。
     */
    private void deleteDevice(DeviceInfo device) {
        String did = device.getDid();
        if ("cloud".equals(loginMode)) {
            // Cloud deletion is handed to AddDeviceManager; the redraw below shows FList as it
            // stands when this call returns.
            new AddDeviceManager(mActivity, mCmdManager, mCmdHandler).delDevice(did);
        } else {
            // Local deletion removes the database row, then the FList entry, then the connection,
            // so the redraw no longer shows the device.
            new DatabaseManager(mActivity).removeDeviceByUID(did);
            FList.getInstance().delete(did);
            DevicesManage.getInstance().disconnectDevice(did);
        }
        refreshShowList();
    }

    /**
     * 长按条目弹出排序框；排序只改变本地列表顺序。
     */
    private void showSort(View itemView, int position) {
        // Only one sort popup is open at a time.
        if (sortPopupWindow != null) {
            sortPopupWindow.dismissPopupWindow();
        }
        sortPopupWindow = new DeviceSortPopupWindow(mActivity, itemView, position);
        sortPopupWindow.setOnActionListener(new DeviceSortPopupWindow.ActionListener() {
            @Override
            public void onMoveTop(int position) {
                // Moves the device to the front of FList and redraws from it.
                FList.getInstance().moveTop(listPosition(position));
                refreshShowList();
            }

            @Override
            public void onMoveUp(int position) {
                // Up swaps with the FList entry before, down with the one after. Hidden devices
                // count in that order: with FList [A, B, C] and B hidden, moving C up swaps it
                // with B.
                swap(listPosition(position), -1);
            }

            @Override
            public void onMoveDown(int position) {
                swap(listPosition(position), 1);
            }
        });
        sortPopupWindow.show();
    }

    /**
     * 设备有两台以上时提示一次“长按可排序”，点“知道了”后不再提示。
     */
    private void showSortTipsOnce() {
        // Nothing is shown with fewer than two visible rows or once the tip has been saved as
        // seen.
        if (showList.size() < 2 || DeviceSortTipsPopupWindow.hasTipsShown(mActivity)) {
            return;
        }
        // 等列表完成布局后再定位到第二行
        recyclerView.post(() -> {
            // The fragment may have been detached or hidden before the posted block runs.
            if (mActivity == null || !isVisible()) {
                return;
            }
            DeviceSortTipsPopupWindow tipsPopupWindow = new DeviceSortTipsPopupWindow(mActivity, recyclerView);
            tipsPopupWindow.show();
            // Saved only if the popup actually showed, so a tip that failed to show is tried again
            // after the next load.
            if (tipsPopupWindow.isShowing()) {
                DeviceSortTipsPopupWindow.saveTipsKnown(mActivity);
            }
        });
    }

    private int listPosition(int showPosition) {
        // An out-of-range row, including RecyclerView.NO_POSITION (-1), maps to -1.
        if (showPosition < 0 || showPosition >= showList.size()) {
            return -1;
        }
        // The row's did is looked up in FList to get its index there.
        return FList.getInstance().getPosition(showList.get(showPosition).getDid());
    }

    private void swap(int position, int offset) {
        List<DeviceInfo> list = FList.getInstance().list();
        int target = position + offset;
        // A -1 position and moves past either end are ignored. For example index 0 with offset -1
        // gives target -1 and nothing changes, as does the last index with +1.
        if (position < 0 || target < 0 || target >= list.size()) {
            return;
        }
        DeviceInfo deviceInfo = list.get(position);
        list.set(position, list.get(target));
        list.set(target, deviceInfo);
        refreshShowList();
    }

    // ---------------------------------------------------------------- 横幅和广告

    /**
     * 首页横幅：服务器配置了首页广告图时显示，否则隐藏。
     */
    private void loadBanner() {
        // The result comes back as a message to bannerHandler.
        ObsServerApi.getObsPreview(bannerHandler);
    }

    private final Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the success message is used; any other message leaves the banner hidden as set
            // in initData.
            if (msg.what != ObsServerApi.OBS_PREVIEW_SUCCESS || banner == null || mActivity == null) {
                return;
            }
            BannerEntry entry = new BannerEntry();
            // msg.obj carries the picture URL as a String, and the banner gets a single entry
            // built from it.
            entry.pictureUrl = (String) msg.obj;
            List<BannerEntry> entries = new ArrayList<>();
            entries.add(entry);
            banner.setAdapter(new HomeBannerAdapter(entries));
            banner.setIndicator(new CircleIndicator(mActivity));
            banner.setVisibility(View.VISIBLE);
            // Autoplay is stopped in onPause and restarted in onResume while the banner is
            // visible.
            banner.start();
        }
    };

    /**
     * 首页信息流广告：本地允许显示广告并且首页广告开关打开时才加载。
     */
    private void initHomeAd() {
        // If ads are off locally or for the home page, any ad already shown is removed; this check
        // runs after every list load.
        if (adContainer == null || !AdUtils.INSTANCE.isLocalShowAdEnable() || !AdUtils.INSTANCE.getLocalHomeShowAd()) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            return;
        }
        if (!isHomeAdInit) {
            isHomeAdInit = true;
            AdManager.getInstance().initHomeAd(mActivity, this, adContainer, homeAdListener);
        }
        // A new ad is requested on every list load; homeAdListener shows it once it has loaded.
        AdManager.getInstance().loadHomeAd(homeAdListener);
    }

    private final OnHomeAdListener homeAdListener = new OnHomeAdListener() {
        @Override
        public void onAdLoaded() {
            if (adContainer != null && mActivity != null) {
                // The ad is put into the container only after it has loaded and while the activity
                // exists.
                AdManager.getInstance().showHomeAd(mActivity, adContainer);
            }
        }

        @Override
        public void onAdClose() {
            // Closing the ad removes its views from the container.
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }

        @Override
        public void onAdFailed() {
            LogUtils.e(TAG, "home ad failed");
        }

        @Override
        public void onAdShow() {
        }
    };

    // ---------------------------------------------------------------- 生命周期

    @Override
    public void onResume() {
        super.onResume();
        // A change flagged by another screen triggers a full reload; otherwise the rows are only
        // redrawn from FList.
        if (isResume) {
            loadDeviceList();
        } else {
            refreshShowList();
        }
        // Only counts as a page start when the fragment is actually visible and no start is open
        // yet.
        if (isVisible() && !isVisibleToUser) {
            isVisibleToUser = true;
            QtInitConfig.getInstance().onPageStart("home_pg");
        }
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            banner.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisibleToUser) {
            isVisibleToUser = false;
            QtInitConfig.getInstance().onPageEnd("home_pg");
        }
        if (banner != null) {
            banner.stop();
        }
        // An open sort popup is closed when the page pauses.
        if (sortPopupWindow != null) {
            sortPopupWindow.dismissPopupWindow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing a fragment does not call onPause or onResume, so the same page
        // tracking and refresh are repeated here.
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isVisibleToUser) {
                isVisibleToUser = false;
                QtInitConfig.getInstance().onPageEnd("home_pg");
            }
        } else {
            if (!isVisibleToUser) {
                isVisibleToUser = true;
                QtInitConfig.getInstance().onPageStart("home_pg");
            }
            // Becoming visible again follows the same reload-or-redraw rule as onResume.
            if (isResume) {
                loadDeviceList();
            } else {
                refreshShowList();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_DEVICE:
                // The add screens return the did in an upper-case "DID" extra; with one, the new
                // device is added and focused, otherwise the list reloads only if isResume is set.
                if (data != null && data.getStringExtra("DID") != null) {
                    onDeviceAdded(data.getStringExtra("DID"));
                } else if (isResume) {
                    loadDeviceList();
                }
                break;
            // Returning from the settings page always reloads, whatever the result code.
            case REQUEST_SETTING:
                // 设置页可能改名、删除或改密码，回来后重新拉取
                loadDeviceList();
                break;
            case REQUEST_PUSH:
                // A null did recomputes all red dots from the local push database.
                updateAlarmRedDot(null);
                break;
            default:
                // All other codes, including REQUEST_LIVE, only redraw.
                refreshShowList();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed so FList stops calling back into a destroyed fragment.
        FList.getInstance().removeCloudPlaybackStatusListener(cloudPlaybackStatusListener);
        // Pending banner messages are dropped so handleMessage does not run against destroyed
        // views.
        bannerHandler.removeCallbacksAndMessages(null);
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            // Unregistered through the activity once, guarded by the flag set in initData.
            mActivity.unregisterReceiver(p2pReceiver);
        }
        if (banner != null) {
            banner.destroy();
        }
    }

    // ---------------------------------------------------------------- 云服务停用提示

    /**
     * 云服务（套餐、索引、存储）停用维护时的提示框，列出各服务的停用时段；时段为空的服务不显示。
     */
    public static void showObsServerEnableDialog(Context context, String saleStopTime, String indexesStopTime, String storeStopTime) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        // For example a sale time "A", an empty index time and a store time "B" give the tip
        // followed by two lines, one for sale and one for store.
        StringBuilder message = new StringBuilder(context.getString(R.string.main_obs_server_stop_tip));
        appendStopTime(context, message, R.string.main_obs_server_sale, saleStopTime);
        appendStopTime(context, message, R.string.main_obs_server_indexes, indexesStopTime);
        appendStopTime(context, message, R.string.main_obs_server_store, storeStopTime);
        new AlertDialog.Builder(context)
                .setTitle(R.string.systemMaintenance)
                .setMessage(message.toString())
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private static void appendStopTime(Context context, StringBuilder message, int nameRes, String time) {
        if (TextUtils.isEmpty(time)) {
            return;
        }
        // Each service adds a line of the form newline, name, ": ", time.
        message.append('\n').append(context.getString(nameRes)).append(": ").append(time);
    }

    // ---------------------------------------------------------------- 列表适配器

    private String getStatusText(DeviceInfo device) {
        // The too-many flag wins over the status. Status 1 is "connected", 2 "connecting", and any
        // other value is "wrong password" when the server saw the device online but auth failed,
        // otherwise "disconnected".
        if (device.isTooManyClient()) {
            return getString(R.string.connstus_connection_too_many);
        }
        switch (device.getStatus()) {
            case 1:
                return getString(R.string.connstus_connected);
            case 2:
                return getString(R.string.channel_status_connecting);
            default:
                if (device.getServerStatus() == 1 && !device.isValidPwd()) {
                    return getString(R.string.connstus_wrong_password);
                }
                return getString(R.string.connstus_disconnect);
        }
    }

    /**
     * Rows come from showList, so the adapter must be notified each time refreshShowList rebuilds
     * it.
     */
    class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final DeviceInfo device = showList.get(position);
            String name = device.getNickName();
            // An empty nickname falls back to the default device name string.
            holder.tvName.setText(TextUtils.isEmpty(name) ? getString(R.string.dev_info_name) : name);
            holder.tvDid.setText(device.getDid());
            holder.tvStatus.setText(getStatusText(device));
            // The selected state marks connected rows for the status style.
            holder.tvStatus.setSelected(device.getStatus() == 1);

            // A saved snapshot path is shown as the cover; without one the platform camera icon is
            // used.
            String snapshot = DeviceUtils.getSnapshot(mActivity, device.getDid());
            if (snapshot != null) {
                holder.ivCover.setImageURI(Uri.parse(snapshot));
            } else {
                holder.ivCover.setImageResource(android.R.drawable.ic_menu_camera);
            }
            holder.ivMsgRed.setVisibility(device.isMsgRed ? View.VISIBLE : View.GONE);

            // 分享只对主人开放，访客看不到分享和云存储
            boolean isHost = DeviceUtils.isHost(device.getAttr3()) && "cloud".equals(loginMode);
            // The share icon needs the host role by attr3 and cloud mode.
            holder.ivShare.setVisibility(isHost ? View.VISIBLE : View.GONE);
            // 消息勿扰：选中表示没有订阅告警推送
            holder.ivDisturb.setVisibility("cloud".equals(loginMode) ? View.VISIBLE : View.GONE);
            // Selected at full opacity means not subscribed; a subscribed device shows the icon at
            // 40% opacity.
            boolean isDisturbOff = !DeviceUtils.isSub(mActivity, device.getDid());
            holder.ivDisturb.setSelected(isDisturbOff);
            holder.ivDisturb.setAlpha(isDisturbOff ? 1f : 0.4f);
            // The cloud button needs cloud mode and FList's answer for the device; the click
            // handler asks FList again asynchronously.
            boolean showCloud = "cloud".equals(loginMode) && FList.getInstance().enableShowCloudPlayback(device);
            holder.layoutCloud.setVisibility(showCloud ? View.VISIBLE : View.GONE);

            // Listeners are reset on every bind and capture the device bound to this row, so a
            // reused holder never acts on an old device.
            holder.ivCover.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    openLive(device);
                }
            });
            holder.ivSetting.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    openSetting(device);
                }
            });
            holder.ivShare.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    openShare(device);
                }
            });
            holder.ivDisturb.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    toggleDisturb(device);
                }
            });
            holder.layoutMsg.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    openMessage(device);
                }
            });
            holder.layoutPlayback.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    openPlayback(device);
                }
            });
            holder.layoutCloud.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    openCloud(device);
                }
            });
            holder.layoutMore.setOnClickListener(v -> {
                if (!DoubleClickAble.isFastDoubleClick()) {
                    showMore(device);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                // The position is read when the long press happens; during a pending layout it is
                // NO_POSITION (-1), which listPosition maps to -1 and the swap ignores.
                showSort(v, holder.getAdapterPosition());
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return showList.size();
        }

        /**
         * Holds the row's views, looked up once when the holder is created and reused on every
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvDid;
            TextView tvStatus;
            ImageView ivCover;
            ImageView ivSetting;
            ImageView ivShare;
            ImageView ivDisturb;
            ImageView ivMsgRed;
            View layoutMsg;
            View layoutPlayback;
            View layoutCloud;
            View layoutMore;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.item_home_name);
                tvDid = itemView.findViewById(R.id.item_home_did);
                tvStatus = itemView.findViewById(R.id.item_home_status);
                ivCover = itemView.findViewById(R.id.item_home_cover);
                ivSetting = itemView.findViewById(R.id.item_home_setting);
                ivShare = itemView.findViewById(R.id.item_home_share);
                ivDisturb = itemView.findViewById(R.id.item_home_disturb);
                ivMsgRed = itemView.findViewById(R.id.item_home_msg_red);
                layoutMsg = itemView.findViewById(R.id.item_home_msg);
                layoutPlayback = itemView.findViewById(R.id.item_home_playback);
                layoutCloud = itemView.findViewById(R.id.item_home_cloud);
                layoutMore = itemView.findViewById(R.id.item_home_more);
            }
        }
    }
}
