/*
 * Shows one device's channels in a pull-to-refresh list and lets the user open settings for a
 * connected channel. On setup it reads the device id from the intent, fills channalList with one
 * placeholder per channel marked FREE, and sends two commands: one for channel details and one for
 * login statuses. Each response callback stores its parsed list and calls showList, which merges
 * statuses into channalList and redraws the adapter. A progress dialog opened through the handler
 * closes when the status response arrives, or after a 10-second timeout with a toast.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.channel.ChannelSettingActivity;
import com.velleno.p6slite.activity.channel.HVRChannelSettingActivity;
import com.velleno.p6slite.adapter.ChannalAdapter;
import com.velleno.p6slite.cmd.system.CmdConnectDeviceList;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ChannalStatusInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChannelsManager extends CanBackByBaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String GET_CHANNEL_STATUS = "GET /System/FrontConnectDeviceStatusList";
    private static final String GET_CHANNEL_LIST_STATUS = "DevStatusList";
    protected static final int REQUEST_CODE_CHANNEL_EDIT = 1001;
    private static final int REQUEST_CODE_CAMERA_ADD = 10001;
    private static final String GET_CHANNEL_LIST_RESPANSE = "DevConnectList";
    private static final int SEARCH_PREPARE = 100;
    private static final int UPDATE_PULL_DOWN = 10006;
    private static final int SEARCH_FINISHED = 120;
    private static final String GET_CHANNEL_LIST = "GET /System/FrontConnectDevicetList";
    protected ChannalAdapter channalAdapter;
    private XListView mListView;
    private boolean isRegFilter = false;
    private Activity mContext;
    /**
     * One entry per channel, where index i holds channel number i + 1; the details callback
     * replaces entries in place and showList updates their status.
     */
    public List<ChannelDetailsInfo> channalList = Collections.synchronizedList(new ArrayList<ChannelDetailsInfo>());
    /**
     * Bound to the main looper, so dialog, toast and list updates run on the UI thread whichever
     * thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent 1200 ms after each pull-to-refresh. It stops the refresh animation on that
                // timer whether or not any response has come back.
                case UPDATE_PULL_DOWN:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);
                    mListView.setRefreshTime(str);
                    break;
                // Opens the dialog and checks it again after 10000 ms. If the status callback has
                // not dismissed it by then, SEARCH_FINISHED reports a timeout.
                case SEARCH_PREPARE:
                    showCommonDialog();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (mCommonDialog.isShowing()) {
                                handler.sendEmptyMessage(SEARCH_FINISHED);
                            }
                        }
                    }, 10000);
                    break;
                case SEARCH_FINISHED:
                    // Checked again because the dialog may have closed between the delayed post
                    // and this message being handled. The timeout toast shows only if it is still
                    // open.
                    if (mCommonDialog.isShowing()) {
                        Toast.makeText(mContext, R.string.request_timeout, Toast.LENGTH_LONG).show();
                        dismissCommonDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isEditChannel = false;
    /**
     * Login statuses from the latest status response; showList reads them in order against
     * channalList.
     */
    protected List<ChannalStatusInfo> channalInfoList = null;
    /**
     * Parsed details from the latest details response; they are copied into channalList by channel
     * number.
     */
    protected List<ChannelDetailsInfo> channelDetailsInfos = null;
    protected String did;
    protected DeviceInfo info;

    /**
     * Does nothing when info is null, meaning no did or an unknown device. Previous responses are
     * cleared, but placeholders are rebuilt only when the channel count changed. A refresh with
     * the same count keeps the old entries, with their IP and status, until new responses replace
     * them. Example: a count of 4 with an empty list gives entries "1" to "4", all FREE.
     */
    protected void initList() {
        if (info == null) {
            return;
        }
        if (channalInfoList != null) {
            channalInfoList.clear();
        }
        if (channelDetailsInfos != null) {
            channelDetailsInfos.clear();
        }
        int channalSize = info.getChannelSize();
        if (channalList.size() != channalSize) {
            channalList.clear();
            for (int i = 0; i < channalSize; i++) {
                ChannelDetailsInfo item = new ChannelDetailsInfo(String.valueOf(i + 1));
                item.setStatus(FREE);
                channalList.add(i, item);
            }
        }
    }

    private Button mbtnInverse;
    private Button mbtnSelectAll;
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tong_dao_manager;
    }

    public static final String INTRAER_READY = "intranet-ready";
    public static final String OFFLINE = "offline";
    public static final String NETWORK_DISCONNECT = "network disconnect";
    public static final String LOGIN_FAILED = "login failed";
    public static final String COMMUNICATE_ERR = "communicate error";
    public static final String CONNECTING = "connectting";
    public static final String CONNECT_SUCCESS = "connect success";
    public static final String DISCONNECTED = "disconnected";


    public static final String CONNECT_FAIL_OTHER = "other error";
    public static final String CONNECT_LIMIT = "connect limit";
    public static final String CONNECT_WEAK_PASSWORD = "connect fail weak password";

    public static final String WEAK_PASSWORD = "weak password";
    public final static String ANALOG = "analog";
    public final static String GETCONFIG_FAIL = "get config error";
    public static final String IP_SAME = "ip same";
    public static final String FREE = "free";

    @Override
    public void setUpListeners() {
    }

    @Override
    public void setUpView() {
        // Order matters here. initView creates the list view and adapter that initDatas binds.
        // initDatas sets did and info, which getChannelSum needs before it can build the list or
        // send requests.
        initView();
        initDatas();
        getChannelSum();
        handler.sendEmptyMessage(SEARCH_PREPARE);
        setOfflineDid(did);
    }

    private void initDatas() {
        setCommonTitle(R.string.camera_list);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        mListView.setRefreshTime(str);
        mListView.setAdapter(channalAdapter);
        mListView.setOnItemClickListener(this);
        // The device id comes from the "did" extra. If it is missing or unknown, info stays null,
        // so initList returns early and getChannelsList only logs.
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            if (!TextUtils.isEmpty(did)) {
                info = FList.getInstance().getDeviceInfoById(did);
            }
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mbtnSelectAll.setOnClickListener(this);
        mbtnInverse.setOnClickListener(this);
    }

    protected void initView() {
        mListView = findViewById(R.id.lv_dev_manager);
        mContext = this;
        channalAdapter = new ChannalAdapter(mContext);

        mbtnSelectAll = findViewById(R.id.btn_select_all);
        mbtnInverse = findViewById(R.id.btn_inverse_all);

    }

    @Override
    public void onRefresh() {
        // Resets the placeholders and sends both requests again. The delayed message then ends the
        // refresh animation and updates its timestamp.
        getChannelSum();
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and the rest shift down by one, so position 1 maps to channalList
        // index 0.
        if (position == 0) {
            return;
        }
        position = position - 1;
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        ChannelDetailsInfo channelDetailsInfo = channalList.get(position);
        if (channelDetailsInfo != null) {
            // FREE is matched exactly, while the other statuses ignore case. Only CONNECT_SUCCESS
            // and WEAK_PASSWORD get past these checks; any other status shows a message and stops.
            if (channelDetailsInfo.getStatus().equals(ChannelsManager.FREE)) {
                ToastUtil.showToast(ChannelsManager.this, getString(R.string.setting_channel_state));
                return;
            } else if (channelDetailsInfo.getStatus().equalsIgnoreCase(LOGIN_FAILED)) {
                ToastUtil.showToast(ChannelsManager.this, getString(R.string.user_pwd_error));
                return;
            } else if (channelDetailsInfo.getStatus().equalsIgnoreCase(CONNECT_WEAK_PASSWORD)) {
                ToastUtil.showToast(ChannelsManager.this, getString(R.string.connect_fail_weak_password));
                return;
            } else if (!channelDetailsInfo.getStatus().equalsIgnoreCase(CONNECT_SUCCESS) && !channelDetailsInfo.getStatus().equalsIgnoreCase(WEAK_PASSWORD)) {
                ToastUtil.showToast(ChannelsManager.this, getString(R.string.dev_not_connect_can_not_setting));
                return;
            }
            // Channels whose protocol type is "6" are refused with their own message even when
            // connected.
            if (channelDetailsInfo.getProtocolType().equalsIgnoreCase("6")) {
                ToastUtil.showToast(ChannelsManager.this, getString(R.string.onvf_dev_can_not_setting));
                return;
            }
            // The settings screen depends on whether the device lookup reports an HVR device.
            Class activityClass = ChannelSettingActivity.class;
            if (DeviceUtils.isHVR(FList.getInstance().getDevice(did))) {
                activityClass = HVRChannelSettingActivity.class;
            }
            Intent intent = new Intent(mContext, activityClass);
            intent.putExtra("channelInfo", channelDetailsInfo);
            intent.putExtra("DID", did);
            intent.putExtra("position", position);
            // The chosen channel, the device id and the zero-based list index go to the settings
            // screen, with the result coming back under REQUEST_CODE_CHANNEL_EDIT.
            startActivityForResult(intent, REQUEST_CODE_CHANNEL_EDIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called by both response callbacks. It does nothing until statuses and placeholders both
     * exist, so the first response to arrive may leave the screen unchanged. Any exception is
     * logged and skips the adapter refresh.
     */
    protected void showList() {
        try {
            if (channalInfoList == null || channalInfoList.size() <= 0) {
                return;
            }

            // 确保channalList和channalInfoList不为空
            if (channalList == null || channalList.isEmpty()) {
                return;
            }
            int j = 0;
            // When the lists are the same length they are matched by position: j advances on every
            // row, but only rows that have an IP take a status.
            if (channalInfoList.size() == channalList.size()) {
                for (int i = 0; i < channalList.size(); i++) {
                    if (!TextUtils.isEmpty(channalList.get(i).getIP()) && channalInfoList.get(j) != null) {
                        channalList.get(i).setStatus(channalInfoList.get(j).getLoginStatus());
                    }
                    j++;
                }
            } else {
                // Otherwise the status list is matched only against rows that have an IP, in
                // order. Example: 4 channels with IPs on channels 2 and 4 and 2 statuses give
                // channel 2 status[0] and channel 4 status[1]. If there are more IP rows than
                // statuses, the index runs past the end and ends in the catch.
                for (int i = 0; i < channalList.size(); i++) {
                    if (!TextUtils.isEmpty(channalList.get(i).getIP()) && channalInfoList.get(j) != null) {
                        channalList.get(i).setStatus(channalInfoList.get(j).getLoginStatus());
                        j++;
                    }
                }
            }
            channalAdapter.setList(channalList);
            channalAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("ChannelsManager", "Error in showList: " + e.getMessage());
        }
    }

    /**
     * Both commands are sent one after the other without waiting for each other. Each callback
     * calls showList, so the display is fully merged once both responses are in, whatever order
     * they arrive in.
     */
    protected void getChannelsList() {
        if (did != null) {
            Log.e("Test_getChannelList",GET_CHANNEL_LIST);
            CmdConnectDeviceList list = new CmdConnectDeviceList(mCmdManager);
            list.getChannelList(did, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String response, Intent extra) {
                    channelDetailsInfos = XmlUtils.parseChannelDetailsInfoList(response);
                    int size = channalList.size();
                    if (channelDetailsInfos != null && channelDetailsInfos.size() > 0) {
                        for (ChannelDetailsInfo channelDetailsInfo : channelDetailsInfos) {
                            // Channel IDs count from 1 and are written to index ID - 1. IDs above
                            // the placeholder count are dropped, so details cannot grow the list.
                            int index = Integer.parseInt(channelDetailsInfo.getChannelID());
                            if (index <= size) {
                                channalList.set(index - 1, channelDetailsInfo);
                            }
                        }
                        showList();
                    }
                    return true;
                }
            });

            list.getChannelListStatus(did, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String response, Intent extra) {
                    // Dismissing the dialog here, even on an empty or unparsable response, makes
                    // the pending 10-second check do nothing.
                    dismissCommonDialog();
                    channalInfoList = XmlUtils.parseChannalStatusList(response);
                    if (channalInfoList != null
                            && channalInfoList.size() > 0) {
                        showList();
                    }
                    return true;
                }
            });
        } else {
            Log.e("Test_getChannelList","null");
        }
    }

    /**
     * Shows the reset placeholders right away, before either response arrives, so the list never
     * shows channels from an earlier count.
     */
    private void getChannelSum() {
        initList();
        getChannelsList();
        channalAdapter.setList(channalList);
        channalAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both the select-all and inverse buttons are wired to this handler in initDatas.
     */
    @Override
    public void onClick(View view) {
        DoubleClickAble.isFastDoubleClick();
    }
}
