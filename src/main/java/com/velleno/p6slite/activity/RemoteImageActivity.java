/*
 * Lists the snapshot images stored on a remote device for a chosen time window and lets the user
 * preview or download each one. A search sends two commands through DevicesManage.cmd902. The
 * first is a PUT carrying an XML filter with the begin and end times. The second is a GET for the
 * page in curPage, which then advances. Replies arrive later as broadcasts, which the receiver
 * parses, deduplicates into remoteImageLists and shows through RemoteImageAdapter. A waiting
 * dialog stays up until a file-list reply arrives or a delayed SEARCH_IMAGWE_FINISHED message
 * fires; devices with event snapshots also get a switch that reads and rewrites their regional
 * protection config.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.fragment.regional.RegionalProtectionFragment;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.RemoteImageBean;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RemoteImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the custom time-range screen; onActivityResult acts only when a result
     * carries this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_SEARCH_CUSTOM = 0x96;
    /**
     * Handler message posted 1200 ms after a load-more request; handling it calls finishLoadMore
     * on the refresh layout.
     */
    private static final int LV_UPDATE = 0x3e9;
    /**
     * Handler message that ends a search wait: if the waiting dialog is still showing when it
     * arrives, a timeout toast appears and the dialog closes. The receiver removes pending copies
     * once a file-list reply is parsed.
     */
    private static final int SEARCH_IMAGWE_FINISHED = 0x8c;
    /**
     * Backing list handed to RemoteImageAdapter by reference, so adding to or clearing this list
     * and then calling notifyDataSetChanged is how the rows on screen change.
     */
    private List<RemoteImageBean> remoteImageLists = new ArrayList<>();
    private RemoteImageAdapter remoteImageAdapter;
    private RecyclerView listView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Text the receiver looks for in a reply's path info to recognise file-list replies.
     */
    private static final String GET_SNAPSHOT_FILELIST_XML = "SnapshotFileList";

    /**
     * Request line for one result page; %s takes curPage, so page 2 gives GET
     * /SnapshotFileList/Pages/2?Pathtype=1 HTTP/1.1.
     */
    private static final String GET_SNAPSHOT_FILELIST = "GET /SnapshotFileList/Pages/%s?Pathtype=1 HTTP/1.1";
    /**
     * Request line for the search filter; searchRemoteImageLists appends a blank line and then the
     * XML body from getPutRemoteImageXML.
     */
    private static final String PUT_SNAPSHOT_FILELIST = "PUT /SnapshotFileList/Attribute";

    /**
     * Next page to request, starting at 1. Each search sends the current value and then increments
     * it. Day, half-day and custom searches reset it to 1 before sending, while load-more keeps
     * counting on from the last page.
     */
    private int curPage = 1;
    /**
     * Window bounds in the device format: four-digit year, two-digit month and day, a space, then
     * two-digit hour, minute and second.
     */
    private String mStartTime;
    private String mEndTime;
    private DeviceInfo curDeviceInfo;
    private TextView tvSearchStartTime;
    private TextView tvSearchEndTime;
    private PopupWindow window;
    private Dialog exitDialog;

    /**
     * Date and time parts last used to build a window, filled by initCurrentTime or by the
     * half-day search.
     */
    private int searchYear = 0;
    private int searchMonth = 0;
    private int searchDay = 0;
    private int searchHour = 0;
    private int searchMinute = 0;

    /**
     * Handles file-list replies for the current device and a request to close this screen. It is
     * registered in regFilter during initDatas and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices are ignored; the deviceId extra must be present,
                    // since equals is called on it.
                    if (did.equals(curDeviceInfo.getDid())) {
                        String http = intent.getStringExtra("http");
                        // The raw HTTP text is reduced to its XML body, and the path info is read
                        // from that body; a null path means the reply cannot be matched and is
                        // dropped.
                        String dataXml = HttpUtils.getResponseXML(http);
                        String xmlInfo = XmlUtils.getMyHttpXmlInfo(dataXml);
                        if (xmlInfo == null) {
                            return;
                        }
                        Log.e("RemoteImageActivity", "  xmlInfo=" + xmlInfo + " " + http);
                        // Only page replies are parsed. The acknowledgement of the PUT filter also
                        // contains the list name, but its info equals /SnapshotFileList/Attribute,
                        // so it is skipped here.
                        if (xmlInfo.contains(GET_SNAPSHOT_FILELIST_XML) && !"/SnapshotFileList/Attribute".equals(xmlInfo)) {
                            int statusCode = HttpUtils.getResponseCode(http);
                            // Non-200 replies return before the dialog is touched, so the pending
                            // timeout message still ends the wait.
                            if (statusCode != 200) {
                                return;
                            }
                            List<RemoteImageBean> remoteImageTempLists = XmlUtils.parseRemoteImage(dataXml);
                            // Any page reply that reaches this point ends the wait: the dialog
                            // closes and the pending timeout message is cancelled, so no timeout
                            // toast follows.
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                                handler.removeMessages(SEARCH_IMAGWE_FINISHED);
                            }
                            // An empty or unparseable page shows a no-files toast and leaves the
                            // rows already listed in place.
                            if (remoteImageTempLists == null || remoteImageTempLists.isEmpty()) {
                                ToastUtil.showToast(RemoteImageActivity.this, getString(R.string.fileDesc_NoFiles));
                                return;
                            }
                            // A reply whose single entry has this fixed file name is treated the
                            // same as an empty one.
                            if (remoteImageTempLists.size() == 1 && "T_19700101000000.jpg".equals(remoteImageTempLists.get(0).fileName)) {
                                ToastUtil.showToast(RemoteImageActivity.this, getString(R.string.fileDesc_NoFiles));
                                return;
                            }
                            for (RemoteImageBean reImageBean :remoteImageTempLists) {
                                // The device timestamp is turned into milliseconds and kept in
                                // mSnapshotTime for ordering. It is then formatted back into the
                                // display string that the adapter and the choice dialog show.
                                reImageBean.mSnapshotTime = TimeUtils.formatP6SToMills(reImageBean.snapshotTime);
                                reImageBean.snapshotTime = TimeUtils.long2String(reImageBean.mSnapshotTime);

                                // contains uses RemoteImageBean's equals, so an entry that repeats
                                // from an earlier page or a repeated reply is not added twice.
                                if(!remoteImageLists.contains(reImageBean)){
                                    remoteImageLists.add(reImageBean);
                                }
                            }

                            remoteImageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Closes this screen and passes the request on as a GET_FILE_FRAGMENT broadcast
                // sent through the application object.
                case "GET_IMAGE_FRAGMENT":
                    finish();
                    Intent intent1 = new Intent();
                    intent1.setAction("GET_FILE_FRAGMENT");
                    MyApplication.app.sendBroadcast(intent1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created on the first initCurrentTime call and reused afterwards; the half-day search reads
     * the time last stored here.
     */
    private Calendar calendar;
    /**
     * Command manager made only for a reconnect. Its receiver is unregistered in each of the four
     * ReConnCallback outcomes.
     */
    private CmdManager cmdManagerForRecoo;
    private SwitchView snapshot_layout;
    /**
     * Regional protection config read from the device. The snapshot switch flips
     * Trigger.Snapshot.Enable inside it and writes the whole object back.
     */
    private PolygonConfig mPolygonConfig;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_image;
    }

    /**
     * Main-thread handler for the search timeout and for the delayed close of a load-more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_IMAGWE_FINISHED:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(RemoteImageActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case LV_UPDATE:
                    // Falls through to default, which does nothing more.
                    mRefreshLayout.finishLoadMore();
                default:
            }
        }
    };

    @Override
    protected void initWindowParams() {
        // The title feature is removed before content is set; setTitleColor then adds the status
        // bar tint on releases below Android 15.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitleColor();
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white,true);
        // Views must be looked up before initDatas, which configures them and starts the first
        // search.
        initViews();
        initDatas();
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * 获取区域保护配置
     */
    private void getPolygonConfig() {
        CmdPolygonConfig mCmdPolygonConfig = new CmdPolygonConfig(mCmdManager);
        // Asks for config index 1 of the current device; replies are delivered to this callback
        // through mCmdHandler.
        mCmdPolygonConfig.getPolygonConfig(curDeviceInfo.getDid(), 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                // The status reply is not inspected here.
                return true;
            }

            @Override
            protected boolean onResult(String response, Intent intent) {
                //解析区域保护数据
                mPolygonConfig = RegionalProtectionFragment.parsePolygonConfigData(response);
                //抓拍开关设置
                if (mPolygonConfig != null && mPolygonConfig.Trigger != null && mPolygonConfig.Trigger.Snapshot != null) {
                    // The switch is synced only when every level of the parsed object is present;
                    // otherwise it keeps its current state.
                    snapshot_layout.setChecked(mPolygonConfig.Trigger.Snapshot.Enable);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }


    private void initViews() {
        mRefreshLayout = findViewById(R.id.remote_image_refresh_layout);
        listView = findViewById(R.id.lv_remote_image);
        tvSearchStartTime = findViewById(R.id.tv_start_time);
        tvSearchEndTime = findViewById(R.id.tv_end_time);
        snapshot_layout = findViewById(R.id.snapshot_layout);
    }

    private void initDatas() {
        setCommonTitle(R.string.equipment_album);
        setRightImage(R.drawable.search);

        // Pull-down refresh is off, so more pages come only from pulling up.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The loading indicator closes at once and the next page is requested. The
                // receiver merges the reply whenever it arrives, and LV_UPDATE calls
                // finishLoadMore again 1200 ms later.
                refreshlayout.finishLoadMore();
                searchRemoteImageLists();
                handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);

        // The adapter gets the same list instance, not a copy.
        remoteImageAdapter = new RemoteImageAdapter(remoteImageLists);

        remoteImageAdapter.setOnItemClickListener(new RemoteImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is the value captured when the row was bound.
                RemoteImageBean remoteImageBean = remoteImageLists.get(position);
                showSetDialog(remoteImageBean);
            }
        });
        listView.setAdapter(remoteImageAdapter);

        //抓拍开关
        snapshot_layout.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress dialog, flips the switch at once, then saves the opposite of
                // the stored flag. savePolygonConfig stores the new flag, and a failed save puts
                // both the flag and the switch back.
                showCommonDialog();
                snapshot_layout.setChecked(!mPolygonConfig.Trigger.Snapshot.Enable);
                savePolygonConfig(!mPolygonConfig.Trigger.Snapshot.Enable);
            }
        });

        // The receiver is registered before any request is sent below, so replies to the first
        // search can be caught.
        regFilter();


        // The caller passes the device id as did. With reconn set to true, the device is
        // reconnected first and the search starts only on success; otherwise the search starts at
        // once.
        Intent intent = getIntent();
        if (intent != null) {
            String did = intent.getStringExtra("did");
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            boolean isReconn = intent.getBooleanExtra("reconn", false);
            if (isReconn){
                reConnDev(curDeviceInfo.getDid());
            }else {
                actionAfterReconn();
            }
        }
        // Built once. The reconnect callbacks, the receiver and the timeout message all dismiss
        // this same dialog.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // Cancelable, so a back press can close it before a reply or the timeout arrives.
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
    }


    /**
     * Reconnects through ReConnectManager, using a dedicated CmdManager that listens for
     * ReConnectManager.ACTIONS. Every outcome unregisters that receiver and dismisses the waiting
     * dialog. Only success goes on to actionAfterReconn; failure and timeout show a toast, and the
     * rebind tip closes without one.
     */
    private void reConnDev(String did) {
        cmdManagerForRecoo = new CmdManager();
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
        ReConnCallback reConnCallback = new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();
                // The dialog is dismissed before actionAfterReconn runs, so during this first
                // search the posted timeout finds it hidden and shows no toast.
                actionAfterReconn();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();
            }
        };
        // checkFirst starts the check for the given device id; the outcome comes back through
        // reConnCallback.
        ReConnectManager.getInstance()
                .init(this, cmdManagerForRecoo, mCmdHandler, reConnCallback)
                .checkFirst(did);
    }

    /**
     * Starts the first search. It posts a 15 s timeout, loads the snapshot config if the device
     * has event snapshots, sets the window to today and sends the first page request.
     */
    private void actionAfterReconn() {
        // 15000 ms here and in the custom search; the day and half-day searches use 10000 ms.
        handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 15000);
        if (curDeviceInfo != null && curDeviceInfo.mDevEventSnapshot) {
            snapshot_layout.setVisibility(View.VISIBLE);
            //获取区域保护配置
            getPolygonConfig();
        }
        initCurrentTime();
        searchRemoteImageLists();
    }

    /**
     * Writes isChecked into the cached config, serialises the whole object with PutXMLString and
     * sends it for config index 1. On failure the flag returns to !isChecked and the switch is
     * reset to match, so both show the value held before the click.
     */
    private void savePolygonConfig(boolean isChecked) {
        //保存XMl
        mPolygonConfig.Trigger.Snapshot.Enable = isChecked;
        String putPolygonXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        new CmdPolygonConfig(mCmdManager).putPolygonConfig(curDeviceInfo.getDid(), 1,
                putPolygonXml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        setAIOTSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        super.onSaveFailure(status, intent);
                        setAIOTFailed();
                        mPolygonConfig.Trigger.Snapshot.Enable = !isChecked;
                        snapshot_layout.setChecked(mPolygonConfig.Trigger.Snapshot.Enable);
                    }
                });
    }

    /**
     * Both outcomes close the progress dialog opened by the switch click before showing their
     * toast.
     */
    protected void setAIOTSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void setAIOTFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }


    @Override
    protected void clickRight() {
        showChooseArea();
    }

    @Override
    public void onClick(View v) {
        DoubleClickAble.isFastDoubleClick();
    }

    /* 沉浸式 */
    public final void setTitleColor() {
        // Android 15 及以上直接用 API 实现沉浸式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // 设置状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Below Android 15 the status bar is translucent. A view of status-bar height, pinned
            // to the top of the decor view, supplies the colour behind it.
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarTintView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(RemoteImageActivity.this);
            FrameLayout.LayoutParams borderViewLayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            borderViewLayoutparams.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(borderViewLayoutparams);
            statusBarTintView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            decorView.addView(statusBarTintView);
        }
    }

    /**
     * Offers preview or download for one image and titles the dialog with its display time. Both
     * actions close the dialog and pass the bean and device id to the next screen. Download first
     * checks storage permission and does nothing if it is refused.
     */
    private void showSetDialog(final RemoteImageBean remoteImageBean) {
        final CustomDialog dialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_choose_remote_image);
        // Outside taps do not close it, but back does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        TextView tv = dialog.findViewById(R.id.dialog_title);
        tv.setText(remoteImageBean.snapshotTime);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_liveview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(RemoteImageActivity.this,
                        RemoteImagePreviewActivity.class);
                intent.putExtra("remoteImageBean", remoteImageBean);
                intent.putExtra("did", curDeviceInfo.getDid());
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PermissionUtils.checkStoragePermission(RemoteImageActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(RemoteImageActivity.this,
                                    RemoteImageDownloadActivity.class);
                            intent.putExtra("remoteImageBean", remoteImageBean);
                            intent.putExtra("did", curDeviceInfo.getDid());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers the receiver for file-list replies and the close request; these actions must match
     * the case labels in the receiver.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intentFilter.addAction("GET_IMAGE_FRAGMENT");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected void onDestroy() {
        // The receiver field is set only at its declaration, so it is always unregistered here.
        // Low-power devices are also logged out of ReConnectManager when this screen is destroyed.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }
    }

    /**
     * Shows one text row per bean using its snapshotTime and reports taps on that text, by adapter
     * position, to the listener.
     */
    public static class RemoteImageAdapter extends RecyclerView.Adapter<RemoteImageAdapter.ViewHolder> {
        private List<RemoteImageBean> mRemoteImageLists;

        /**
         * Keeps the caller's list by reference, so the caller must notify after changing it.
         */
        public RemoteImageAdapter(List<RemoteImageBean> fruitList) {
            mRemoteImageLists = fruitList;
        }


        static class ViewHolder extends RecyclerView.ViewHolder {

            TextView imageTime;

            public ViewHolder(View itemView) {
                super(itemView);
                imageTime = (TextView) itemView.findViewById(R.id.tv_imageTime);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_remote_image, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // A click listener is attached only if one was set before binding; the position
            // captured here is the one reported on tap.
            holder.imageTime.setText(mRemoteImageLists.get(position).snapshotTime);

            if (mListener != null) {
                holder.imageTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(position);
                        }

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty one.
            return mRemoteImageLists != null ? mRemoteImageLists.size() : 0;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        private OnItemClickListener mListener;

    }


    /**
     * Sends the filter and the page request one after the other for the current window. The PUT
     * goes first every time, load-more included, so each page request follows the current window.
     * Then curPage advances: after a fresh search, page 1 is requested and curPage becomes 2, so
     * the next pull asks for page 2.
     */
    private void searchRemoteImageLists() {
        String putParam = PUT_SNAPSHOT_FILELIST
                + "\r\n\r\n"
                + getPutRemoteImageXML(mStartTime, mEndTime);
        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), putParam, "");

        String getParam = String.format(GET_SNAPSHOT_FILELIST, curPage);
        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), getParam, "");
        curPage++;
    }

    /**
     * Builds the filter body from the two time strings plus fixed fields. timezone_min_between_utc
     * is 480, the sum count is 0 and the page size is 15 files.
     */
    private static final String getPutRemoteImageXML(String beginTime, String endTime) {
        // 350 is only the starting capacity; the builder grows if the body is longer.
        StringBuilder putParam = new StringBuilder(350);
        putParam.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n")
                .append("<SnapshotFileListAttribute Version=\"1.0\">\n")
                .append("<begin_time>").append(beginTime).append("</begin_time>\n")
                .append("<end_time>").append(endTime).append("</end_time>\n")
                .append("<timezone_min_between_utc>").append(480).append("</timezone_min_between_utc>\n")
                .append("<SnapshotFileSumCount>").append(0).append("</SnapshotFileSumCount>\n")
                .append("<SnapshotFileCountPerPage>").append(15).append("</SnapshotFileCountPerPage>\n")
                .append("</SnapshotFileListAttribute>\n");
        return putParam.toString();
    }


    /**
     * Sets the window to the whole current day, 00:00:00 to 23:59:59. The device-format strings go
     * to mStartTime and mEndTime, and dash-and-colon forms go to the two labels. Locale.ENGLISH
     * keeps the digits ASCII whatever the device locale.
     */
    private void initCurrentTime() {

        if (calendar == null){
            calendar = Calendar.getInstance();
        }

        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        searchYear = calendar.get(calendar.YEAR);
        // Calendar months count from 0, hence the +1.
        searchMonth = calendar.get(calendar.MONTH) + 1;
        searchDay = calendar.get(calendar.DATE);

        mStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        mEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        String startTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        tvSearchStartTime.setText(startTime);
        String endTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        tvSearchEndTime.setText(endTime);
    }


    /**
     * Builds the search popup on the first tap and reuses it afterwards. Each show dims the
     * activity window to alpha 0.5. The dismiss listener is attached only at creation, but it
     * stays on the popup and restores alpha 1 on every later dismissal.
     */
    private void showChooseArea() {
        if (window == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popwindow_search_remote_image, null);
            initPopView(view);

            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAnimationStyle(R.style.choose_area_anim_style);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED); //设置软键盘弹出方式
            // This call replaces the soft input mode set on the line above.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(Color.WHITE);
            window.setBackgroundDrawable(dw);
            
            // 处理Android 16+的PopupWindow显示
            int navBarHeight = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, tvSearchStartTime);
            // Shown at the bottom, with a y offset equal to the negative of the height the helper
            // returns.
            window.showAtLocation(tvSearchStartTime, Gravity.BOTTOM, 0, -navBarHeight);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
            });
        } else {
            // 处理Android 16+的PopupWindow显示
            int navBarHeight = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, window.getContentView(), tvSearchStartTime);
            window.showAtLocation(tvSearchStartTime, Gravity.BOTTOM, 0, -navBarHeight);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
        }
    }


    /**
     * Wires the four popup choices. Day and half-day clear the list, set a new window, reset
     * curPage to 1, search and wait up to 10 s. Custom opens a separate screen whose result
     * arrives in onActivityResult, and cancel just closes the popup.
     */
    private void initPopView(View view) {
        // 按日搜索图片
        TextView tv_search_onedayfile = view.findViewById(R.id.tv_search_one_day);
        tv_search_onedayfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // Old rows are cleared before the search so they vanish at once; since the adapter
                // shares this list, the notify is required.
                remoteImageLists.clear();
                remoteImageAdapter.notifyDataSetChanged();
                initCurrentTime();
                curPage = 1;
                searchRemoteImageLists();
                exitDialog.show();
                handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
            }
        });


        // 按时间段搜索图片
        TextView tv_search_onepartday = view.findViewById(R.id.tv_search_half_day);
        tv_search_onepartday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                remoteImageLists.clear();
                remoteImageAdapter.notifyDataSetChanged();

                // Half-day window: from 12 hours before the time held in calendar up to that time,
                // clamped to the start of the same day. At 09:30, 9 - 12 is negative, so the
                // window becomes 00:00:00 to 09:30:59; at 15:20 it is 03:20:00 to 15:20:59.
                searchYear = calendar.get(Calendar.YEAR);
                searchMonth = calendar.get(Calendar.MONTH) + 1;
                searchDay = calendar.get(Calendar.DAY_OF_MONTH);
                searchHour = calendar.get(Calendar.HOUR_OF_DAY);
                searchMinute = calendar.get(Calendar.MINUTE);
                int startHour = searchHour - 12;
                int endHour = searchHour;
                int startMin = searchMinute;
                int endMin = searchMinute;
                if (startHour < 0) {
                    startHour = 0;
                    startMin = 0;
                }
                // The literal 00 is simply zero seconds.
                mStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, startHour, startMin, 00);
                mEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, endHour, endMin, 59);
                String startTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d",searchYear, searchMonth, searchDay, startHour, startMin, 00);
                tvSearchStartTime.setText(startTime);
                String endTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d",searchYear, searchMonth, searchDay, endHour, endMin, 59);
                tvSearchEndTime.setText(endTime);
                curPage = 1;
                searchRemoteImageLists();
                exitDialog.show();
                handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
            }
        });


        // 按自定义时间段搜索图片
        TextView tv_search_custom = view.findViewById(R.id.tv_search_custom);
        tv_search_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // 按自定义时间段搜索
                Intent intent = new Intent(RemoteImageActivity.this, RemoteImageCustomSearchActivity.class);
                intent.putExtra("isRecord", false);
                startActivityForResult(intent, REQUEST_CODE_SEARCH_CUSTOM);
            }
        });

        // 取消
        TextView tv_search_cancle = view.findViewById(R.id.tv_search_cancel);
        tv_search_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }


    /**
     * Applies a custom window picked on the search screen. Each field defaults to -1 when missing,
     * and values are formatted as given, with seconds fixed at 0 for the start and 59 for the end.
     * The list is then cleared, curPage reset, and the search run with a 15 s wait.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEARCH_CUSTOM) {
            // A RESULT_OK reply from that screen must carry data, since getExtras is called on it.
            Bundle extras = data.getExtras();
            int searchStartYear = extras.getInt("searchStartYear", -1);
            int searchStartMonth = extras.getInt("searchStartMonth", -1);
            int searchStartDay = extras.getInt("searchStartDay", -1);
            int searchStartHour = extras.getInt("searchStartHour", -1);
            int searchStartMinute = extras.getInt("searchStartMinute", -1);

            int searchEndYear = extras.getInt("searchEndYear", -1);
            int searchEndMonth = extras.getInt("searchEndMonth", -1);
            int searchEndDay = extras.getInt("searchEndDay", -1);
            int searchEndHour = extras.getInt("searchEndHour", -1);
            int searchEndMinute = extras.getInt("searchEndMinute", -1);

            remoteImageLists.clear();
            remoteImageAdapter.notifyDataSetChanged();
            mStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchStartYear, searchStartMonth, searchStartDay,
                    searchStartHour, searchStartMinute, 0);
            mEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchEndYear, searchEndMonth, searchEndDay,
                    searchEndHour, searchEndMinute, 59);

            String startTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d",searchStartYear, searchStartMonth,
                    searchStartDay ,searchStartHour,searchStartMinute , 0);
            tvSearchStartTime.setText(startTime);
            String endTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d",searchEndYear, searchEndMonth,
                    searchEndDay ,searchEndHour,searchEndMinute , 59);
            tvSearchEndTime.setText(endTime);

            curPage = 1;
            searchRemoteImageLists();
            exitDialog.show();
            handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 15000);
        }
    }

    /**
     * Each call rebuilds the configuration from defaults, copying over only the current locales.
     * Any non-default setting in the configuration, such as font scale, is therefore reset for
     * this screen.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocales(resources.getConfiguration().getLocales());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Orders beans by mSnapshotTime with the newest first: a larger time compares as smaller.
     * Times 2000 and 1000 give -1, so 2000 sorts ahead of 1000.
     */
    public class RemoteImageComparatorUp implements Comparator<RemoteImageBean> {
        public int compare(RemoteImageBean firstBean, RemoteImageBean secondBean) {
            if (firstBean.mSnapshotTime > secondBean.mSnapshotTime) {
                return -1;
            } else if (firstBean.mSnapshotTime == secondBean.mSnapshotTime) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
