/*
 * Shows the SD card state of one device and lets the user format the card. initData takes the
 * device from FList at the index given by setPosition, sends a disk-list request and a capability
 * request through DevicesManage.cmd902, and shows a blocking wait dialog with a 10 s timeout.
 * Replies come back as broadcasts, and the receiver routes them by the XML root of the response.
 * Disk lists go to initTableLayout, capability replies decide whether the capacity rows are shown,
 * and an accepted format call starts a timer that polls the disk list. While the formatting dialog
 * exists, initTableLayout turns terminal format statuses into handler messages. Those messages
 * open a result dialog, from which the user can request a remote reboot.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DimensionConvert;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is the click listener of the format button only, and onClick reacts to no other
 * view id.
 */
public class DeviceDiskFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvName, tvTotal, tvUse, tvStatus;
    private Button btnFormat;

    private Activity mActivity;
    private Dialog exitDialog;
    private CustomDialog formatDialog, resultDialog;
    /**
     * Looked up in initData; its did addresses every command and is used to filter incoming
     * broadcasts.
     */
    private DeviceInfo dev;
    /**
     * Filled from each disk-list reply; only the first element is ever read.
     */
    private List<DISK> mList;
    private final int wrapContentSize = -2;
    private final int fillParentSize = -1;
    private int channelSize = 0;
    /**
     * Cleared when the first disk list arrives; until then exitRunable never reports a format
     * timeout.
     */
    private boolean firstLoad = true;
    /**
     * Cached capacity texts, so a capability reply that arrives after the disk list can still fill
     * the rows; length 0 means no disk list has been parsed yet.
     */
    private String sdTotalStr = "", sdUsedStr = "";

    /**
     * Stays null until the capability reply arrives; capacity rows are shown only when it is
     * present and its StorageCapacity is not "false" (case-insensitive).
     */
    DEV_CAP cap;
    //是否是点击了格式化
    private boolean isFormat = false;
    //无sd卡或sd卡异常
    private boolean isGone = false;
    /**
     * Hidden when the disk reports no card and shown again only through the capability checks.
     */
    private LinearLayout layoutTotal,layoutUse;

    /**
     * The same command string is passed as both cmd902 arguments; the *_XML constants are
     * substrings matched against the root name taken from a reply.
     */
    private static final String GET_DISK = "GET /Disk";//查看磁盘的信息
    private static final String GET_DISK_XML = "DiskList";
    private static final String PUT_FORMAT = "PUT /Record/Format/Call";//格式化
    private static final String PUT_FORMAT_XML = "/Record/Format/Call";//格式化
    /**
     * Values of DiskStorageAttribute, compared with equals, so case and spelling must match the
     * device exactly.
     */
    private static final String DISK_STATUS_NO_SD = "nodisk";//无sd卡
    private static final String DISK_STATUS_IDLE = "idle";//空闲(状态)
    private static final String DISK_STATUS_WRITTING = "writting";//正在写入
    private static final String DISK_STATUS_READING = "reading";//正在读取
    private static final String DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";//异常需格式化
    private static final String DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk";//异常需更换磁盘
    private static final String DISK_STATUS_ATTR_REBOOT = "formatfailedneedreboot";//格式化失败需reboot
    private static final String DISK_STATUS_READONLY = "readonly";//所有分区挂载为只读
    private static final String DISK_STATUS_READWRITE = "readwrite";//可写
    private static final String DISK_STATUS_ERROR = "diskerror";//错误

    /**
     * Values of DiskFormatStatus, which are read only while formatting is being tracked.
     */
    private static final String DISK_STATUS_UN = "unformatted";//未格式化
    private static final String DISK_STATUS_ING = "formatting";//格式化中
    private static final String DISK_STATUS_ED = "formatted";//已格式化
    private static final String DISK_STATUS_EXCEPTION = "format failure";//格式化失败
    private static final String DISK_STATUS_REBOOT = "umount failure";//卸载失败
    private static final String DISK_STATUS_BUSY = "device is busy";//设备繁忙
    private static final String DISK_STATUS_EXCE = "diskexception";//磁盘异常

    /**
     * TIME_OUT is sent by exitRunable when the wait dialog is still open; its handler closes the
     * whole activity.
     */
    private static final int TIME_OUT = 0;
    private static final int CANCEL_FORMAT = 1;

    /**
     * Result codes: each one dismisses the formatting dialog and selects the text and buttons of
     * the result dialog.
     */
    private static final int DISK_STATUS_ED_MSG = 10;
    private static final int DISK_STATUS_EXCEPTION_MSG = 11;
    private static final int DISK_STATUS_REBOOT_MSG = 12;
    private static final int DISK_STATUS_BUSY_MSG = 13;
    private static final int FORMAT_TIME_OUT = 14;

    /**
     * The capability request is sent with an empty second argument, unlike the disk and format
     * commands.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";//查看设备能力
    private static final String GET_DEVCAP_XML = "Device";//Device

    /**
     * A new timer is created for each accepted format call; it is cancelled on a terminal format
     * status or in onDestroy.
     */
    private Timer formatTimer;
    /**
     * Index into FList; it stays 0 unless setPosition is called before initData.
     */
    private int position;//设备在列表中的位置

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the fragment machinery attaches the view itself.
        View v = inflater.inflate(R.layout.fragment_set_sdcard, container, false);
        tvName = (TextView) v.findViewById(R.id.frag_sdcard_name);
        tvTotal = (TextView) v.findViewById(R.id.frag_sdcard_total);
        tvUse = (TextView) v.findViewById(R.id.frag_sdcard_use);
        tvStatus = (TextView) v.findViewById(R.id.frag_sdcard_status);
        btnFormat = (Button) v.findViewById(R.id.frag_sdcard_format);
        // 总容量/可用容量布局, 无sd卡时隐藏
        layoutTotal=(LinearLayout)v.findViewById(R.id.disk_layout_total);
        layoutUse=(LinearLayout)v.findViewById(R.id.disk_layout_use);
        return v;
    }

    @Override
    protected void initData() {

        // The activity is cached first because regFilter, the dialogs and the toasts all use
        // mActivity.
        mActivity = getActivity();
        btnFormat.setOnClickListener(this);
        // The receiver is registered before the requests go out, so that replies cannot arrive
        // unheard.
        regFilter();
        dev = FList.getInstance().get(position);
        // Both requests go out at once and may be answered in either order, which is why capacity
        // texts are cached and rechecked.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, "");
        channelSize = dev.getChannelSize();
        // Created once and reused for every later wait (format call, remote reboot).
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If exitDialog is still showing after 10 s, exitRunable posts TIME_OUT, which shows a
        // toast and finishes the activity.
        handler.postDelayed(exitRunable, 10000);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_sdcard_format:
                // The negative button does nothing; only confirmation sends the format command.
                new AlertDialog.Builder(mActivity).setTitle(getString(R.string.tips_format_sdcard_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Set before sending, so polled disk lists stop overwriting the
                                // status text until a result dialog resets it.
                                isFormat = true;
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_FORMAT, PUT_FORMAT);
                                exitDialog.show();
                                // Any pending timeout is removed first, so only one countdown runs
                                // and it restarts from now.
                                handler.removeCallbacks(exitRunable);
                                handler.postDelayed(exitRunable, 10000);
                            }

                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                break;
        }
    }


    /**
     * Bound to the main looper; every dialog change driven by timeouts or format results passes
     * through here.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            // All result cases follow one pattern: dismiss formatDialog if it was ever created,
            // then show the result dialog for the same code.
            switch (msg.what) {


                // A request was not answered within the wait, so the hosting activity is closed.
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mActivity.finish();
                    break;

                case FORMAT_TIME_OUT:
                    if (formatDialog != null)
                        formatDialog.dismiss();
                    showFormatResultDialog(FORMAT_TIME_OUT);
                    break;

                case DISK_STATUS_BUSY_MSG:
                    if (formatDialog != null)
                        formatDialog.dismiss();
                    showFormatResultDialog(DISK_STATUS_BUSY_MSG);
                    break;

                case DISK_STATUS_ED_MSG:
                    if (formatDialog != null)
                        formatDialog.dismiss();
                    showFormatResultDialog(DISK_STATUS_ED_MSG);
                    break;

                case DISK_STATUS_EXCEPTION_MSG:
                    if (formatDialog != null)
                        formatDialog.dismiss();
                    showFormatResultDialog(DISK_STATUS_EXCEPTION_MSG);
                    break;
                case DISK_STATUS_REBOOT_MSG:
                    if (formatDialog != null)
                        formatDialog.dismiss();
                    showFormatResultDialog(DISK_STATUS_REBOOT_MSG);
                    break;

                default:
                    break;
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only used by the reboot reply.
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // Broadcasts are shared by all devices, so replies whose deviceId is missing
                    // or differs from this device are dropped.
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId == null || !deviceId.equals(dev.getDid())) {
                        break;
                    } else if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    LogUtils.e("dev_", http);
                    // The XML body is extracted, then its root name decides the branch; a null
                    // name is treated as no SD card and closes the activity.
                    String str = HttpUtils.getResponseXML(http);
                    String cmd= HttpUtils.getHttpXmlInfo(str);
                    if (cmd == null) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.dev_sdcard_no_sdcard));
                        mActivity.finish();
                    } else if (cmd.contains(GET_DISK_XML)) {
                        // Marks that a disk list has arrived, which allows exitRunable to report
                        // format timeouts.
                        firstLoad = false;
                        exitDialog.dismiss();
                        mList = XmlUtils.parseDiskList(str);
                        initTableLayout();
                    } else if (cmd.contains(GET_DEVCAP_XML)) {
                        cap = XmlUtils.parseCAP(str);
                        // Handles a capability reply that comes after the disk list: the cached
                        // texts are shown only if a disk list was already parsed and the card was
                        // not reported absent.
                        if (cap != null && !"false".equalsIgnoreCase(cap.StorageCapacity)
                                && sdTotalStr.length()>0 && !isGone) {
                            layoutTotal.setVisibility(View.VISIBLE);
                            layoutUse.setVisibility(View.VISIBLE);
                            tvTotal.setText(sdTotalStr);
                            tvUse.setText(sdUsedStr);
                        }
                    } else if (cmd.contains("ResponseStatus")) {
                        //格式化
                        RESPONSESTATUS t = XmlUtils.parseResponse(str);
                        // Only responses to the format URL are handled; any other ResponseStatus
                        // is ignored.
                        if (t.requestURL.contains(PUT_FORMAT_XML)) {
                            exitDialog.dismiss();
                            // Status code "0" means the device accepted the format call.
                            final String format = "0";
                            if (format.equals(t.statusCode)) {
                                showFormattingDialog();
                                formatTimer = new Timer();
                                // Polls the disk list on the Timer's background thread, first
                                // after 500 ms and then every 10 s; each reply returns through
                                // this receiver to initTableLayout.
                                formatTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
                                    }
                                }, 500, 10000);

                            } else {
                                // Rejected format call: the user gets a toast, and no polling or
                                // formatting dialog starts.
                                ToastUtil.showToast(mActivity, getString(R.string.tips_format_sdcard_failed));
                            }
                        }
                    }
                    break;
                // Reply to the remote reboot requested from the result dialog; it ends the wait
                // started there, and result "ok" means success.
                case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    if ("ok".equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_error));
                    }
                    break;
            }
        }
    };

    private void initTableLayout() {
        // The format button is disabled when the first disk reports TotalCapacity of exactly "0".
        if ("0".equals(mList.get(0).TotalCapacity)) {
            btnFormat.setEnabled(false);
            btnFormat.setBackgroundResource(R.drawable.button_enable_bg);
        } else {
            btnFormat.setEnabled(true);
            btnFormat.setBackgroundResource(R.drawable.button_register_press);
        }
        //总容量

        Double totalValue=Double.parseDouble(mList.get(0).TotalCapacity)/1024;
        // The capacity is divided by 1024 and rounded half-up to two decimals, e.g. "30436" gives
        // 29.72265625, then 29.72, then "29.72 G".
        totalValue=new BigDecimal(totalValue).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        sdTotalStr = totalValue+ " G";
        // If cap is not known yet, the row stays as it is and the capability branch of the
        // receiver fills it later from sdTotalStr.
        if(cap!=null && !"false".equalsIgnoreCase(cap.StorageCapacity)){
            tvTotal.setText(sdTotalStr);
            layoutTotal.setVisibility(View.VISIBLE);
        }

        //可用容量
        Double useValue=Double.parseDouble(mList.get(0).AvailableCapacity)/1024;
        // Same conversion for the available space, e.g. "15000" gives 14.6484375, then "14.65 G".
        useValue=new BigDecimal(useValue).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        sdUsedStr=useValue+" G";

        if(cap!=null && !"false".equalsIgnoreCase(cap.StorageCapacity)){
            tvUse.setText(sdUsedStr);
            layoutUse.setVisibility(View.VISIBLE);
        }
        //可用容量/总容量
        DeviceEditActivity.sdCardShow=useValue+" / "+totalValue+ " G";

        // Name of the first disk only.
        tvName.setText(mList.get(0).DiskTypeName);

        //状态
        String storageAttr = mList.get(0).DiskStorageAttribute;
        // The status text is skipped while a format is in progress; an unrecognised attribute
        // leaves the previous text in place.
        if (!isFormat) {
            if (DISK_STATUS_IDLE.equals(storageAttr)) {//空闲
                tvStatus.setText(getString(R.string.channel_status_disabled));
            } else if (DISK_STATUS_WRITTING.equals(storageAttr)) {//正在写入
                tvStatus.setText(getString(R.string.dev_sdcard_writting));
            } else if (DISK_STATUS_READING.equals(storageAttr)) {//正在读取
                tvStatus.setText(getString(R.string.dev_sdcard_reading));
            } else if (DISK_STATUS_EXCE.equals(storageAttr)) {//异常
                tvStatus.setText(getString(R.string.dev_sdcard_error_format));
            } else if (DISK_STATUS_ERROR.equals(storageAttr)) {//磁盘错误
                tvStatus.setText(getString(R.string.push_Device_Disk_Error));
            } else if (DISK_STATUS_READONLY.equals(storageAttr)) {//读状态
                tvStatus.setText(getString(R.string.sdcard_set_status_ro));
            } else if (DISK_STATUS_READWRITE.equals(storageAttr)) {//可写
                tvStatus.setText(getString(R.string.sdcard_set_status_rw));
            } else if (DISK_STATUS_NO_SD.equals(storageAttr)) {//无 sd卡
                // 隐藏总容量/可用容量布局
                isGone = true;
                // Marks the card absent so a later capability reply does not show the rows again;
                // the button stops taking clicks but keeps its enabled state.
                tvStatus.setText(getString(R.string.no_sdcard));
                layoutTotal.setVisibility(View.GONE);
                layoutUse.setVisibility(View.GONE);
                btnFormat.setClickable(false);
                btnFormat.setTextColor(getResources().getColor(R.color.white));
            } else if (DISK_STATUS_ATTR_EXCEP_FORMAT.equals(storageAttr)) {//异常需格式化
                // This attribute re-enables the format button even if the TotalCapacity check
                // above disabled it.
                tvStatus.setText(getString(R.string.dev_sdcard_error_format));
                btnFormat.setEnabled(true);
                btnFormat.setBackgroundResource(R.drawable.button_register_press);
            } else if (DISK_STATUS_ATTR_EXCEP_DISK.equals(storageAttr)) {//异常需更换磁盘
                tvStatus.setText(getString(R.string.dev_sdcard_format_failure));//格式化失败
            } else if (DISK_STATUS_ATTR_REBOOT.equals(storageAttr)) {//格式化失败需reboot
                tvStatus.setText(getString(R.string.dev_sdcard_umount_failure));//卸载失败
            }

        }

        //格式化状态
        if (formatDialogTv != null) {
            // formatDialogTv is set by the first showFormattingDialog and never cleared, so every
            // later disk list also passes through this block.
            String formatStatus = mList.get(0).DiskFormatStatus;
            if (DISK_STATUS_UN.equals(formatStatus)) {//未格式化
                // The raw status string is shown as it is, and polling continues.
                formatDialogTv.setText(formatStatus);
            } else if (DISK_STATUS_ING.equals(formatStatus)) {//格式化中
                formatDialogTv.setText(getString(R.string.sdcard_set_status_format));
            } else if (DISK_STATUS_ED.equals(formatStatus)) {//已格式化
                // Terminal statuses stop the polling timer and post a message, so the result
                // dialog opens from the handler.
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.tips_format_sdcard_success));
                Message d = handler.obtainMessage();
                d.what = DISK_STATUS_ED_MSG;
                handler.sendMessage(d);
            } else if (DISK_STATUS_EXCEPTION.equals(formatStatus)) {//格式化失败
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.dev_sdcard_format_failure));
                Message d = handler.obtainMessage();
                d.what = DISK_STATUS_EXCEPTION_MSG;
                handler.sendMessage(d);
            } else if (DISK_STATUS_REBOOT.equals(formatStatus)) {//卸载失败
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.dev_sdcard_umount_failure));
                Message d = handler.obtainMessage();
                d.what = DISK_STATUS_REBOOT_MSG;
                handler.sendMessage(d);
            } else if (DISK_STATUS_BUSY.equals(formatStatus)) {//设备繁忙
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.dev_sdcard_busy));
                Message d = handler.obtainMessage();
                d.what = DISK_STATUS_BUSY_MSG;
                handler.sendMessage(d);
            }
        }
    }

    /**
     * Listens for config replies and remote reboot replies only.
     */
    private void regFilter() {

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mFilter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, mFilter);
    }

    /**
     * Shared timeout for both kinds of wait: 10 s after a request, 2 min while formatting. Both
     * checks are independent, so one run can post both messages.
     */
    Runnable exitRunable = new Runnable() {
        @Override
        public void run() {

            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
            if (!firstLoad && formatDialog != null && formatDialog.isShowing())
                handler.sendEmptyMessage(FORMAT_TIME_OUT);
        }
    };

    /**
     * Must be called before initData so that the right device is taken from FList.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregistered through getActivity, the same activity the receiver was registered
            // with.
            getActivity().unregisterReceiver(receiver);
        }
        // Stops any polling that is still running when the fragment goes away.
        if (formatTimer != null)
            formatTimer.cancel();
    }

    /**
     * 提示正在格式化dialog
     */
    private TextView formatDialogTv;

    private void showFormattingDialog() {
        // The dialog is built once; later format calls only show it again, and it cannot be
        // dismissed by touch or back key.
        if (formatDialog == null) {
            formatDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_format);
            formatDialog.setCanceledOnTouchOutside(false);
            formatDialog.setCancelable(false);
            formatDialog.show();
            // The status text view is looked up once, and initTableLayout updates it on each poll.
            formatDialogTv = (TextView) formatDialog.findViewById(R.id.dialog_format_tv);
        } else {
            formatDialog.show();
        }
        handler.removeCallbacks(exitRunable);
        // Restarts the shared timeout at 2 × 60 × 1000 = 120000 ms; exitDialog was dismissed
        // before this, so only FORMAT_TIME_OUT can fire.
        handler.postDelayed(exitRunable, 2 * 60 * 1000);
    }

    /**
     * 格式化结果dialog
     */
    private void showFormatResultDialog(final int curType) {
        // Clearing the flag lets later disk lists update the status text again.
        isFormat = false;
        if (resultDialog == null) {
            // Reused across results; texts and the visibility of the left button are set only in
            // the branches below.
            resultDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_format_result);
        }
        resultDialog.setCanceledOnTouchOutside(false);//失去焦点后不关闭dialog
        resultDialog.setCancelable(false);//按回退键不关闭dialog
        if (!resultDialog.isShowing()) {
            resultDialog.show();
        }
        // The width of 200 dp is converted to pixels and set after show.
        resultDialog.getWindow().getAttributes().width = DimensionConvert.dip2px(getActivity(), 200);
        TextView cancelTv = (TextView) resultDialog.findViewById(R.id.dialog_format_result_cancel);
        TextView sureTv = (TextView) resultDialog.findViewById(R.id.dialog_format_result_sure);
        TextView resultTv = (TextView) resultDialog.findViewById(R.id.dialog_format_result_tv);

        // Success and plain failure only set the message; unmount failure, busy and timeout turn
        // the left button into "reboot now" and the right one into cancel.
        if (DISK_STATUS_ED_MSG == curType) {
            resultTv.setText(getString(R.string.tips_format_sdcard_success));
        } else if (DISK_STATUS_EXCEPTION_MSG == curType) {
            resultTv.setText(getString(R.string.dev_sdcard_format_failure));
        } else if (DISK_STATUS_REBOOT_MSG == curType) {//卸载失败
            resultTv.setText(getString(R.string.dev_sdcard_umount_failure));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        } else if (DISK_STATUS_BUSY_MSG == curType) {//设备繁忙
            resultTv.setText(getString(R.string.dev_sdcard_busy));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        } else if (FORMAT_TIME_OUT == curType) {//超时
            resultTv.setText(getString(R.string.dev_sdcard_timeout));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        }

        // For the three reboot-capable codes, a remote reboot is requested and the wait dialog
        // restarts a 10 s timeout; the answer comes back as RET_REMOTE_REBOOT. The dialog closes
        // in every case.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curType == DISK_STATUS_REBOOT_MSG || curType == DISK_STATUS_BUSY_MSG || curType == FORMAT_TIME_OUT) {
                    DevicesManage.getInstance().remoteReboot(dev.getDid());
                    exitDialog.show();
                    handler.removeCallbacks(exitRunable);
                    handler.postDelayed(exitRunable, 10000);
                }
                resultDialog.dismiss();
            }
        });
        // The right button only closes the result dialog.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
    }

}
