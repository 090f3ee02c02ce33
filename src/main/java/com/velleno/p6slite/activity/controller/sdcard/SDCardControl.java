/*
 * Drives the SD card panel for one device: it fetches device capabilities and the disk list
 * through CmdManager, then shows capacity, usage percentage and a status line, and it runs a
 * format flow. onCreate stores the context, device id, command manager and handler, binds the
 * views, then sends both requests; each reply calls showUI, which draws nothing until a disk has
 * arrived. Formatting starts from a confirm dialog and sends the format command, then a Timer
 * polls getDisk every 10 s while checkIsFormat waits for a final DiskFormatStatus; a 120 s handler
 * post shows a timeout message. The shared isFormat flag keeps showUI and the timeout toast from
 * overwriting the panel during formatting, and onDestroy cancels the timer and clears the handler
 * posts.
 */
package com.velleno.p6slite.activity.controller.sdcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.cmd.record.CmdFormat;
import com.velleno.p6slite.dialog.ImageCustomDialog;
import com.velleno.p6slite.dialog.ToastDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.SDCardView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SDCardControl {
    /**
     * Total capacity as a double: TotalCapacity divided by 1024, then rounded to one decimal in
     * showUI; zero means there is no size to show.
     */
    private double sdTotalStr = 0;
    private TextView tvStatus;
    private LinearLayout lineSdcard;
    private SDCardView sdcard_view;
    private LinearLayout lineTotal;
    private TextView tvTotal, tvUsed, tvUnused;
    private View btnFormat;
    private DISK disk;

    /**
     * Values matched against disk.DiskStorageAttribute in showUI to pick the status text.
     */
    private static final String DISK_STATUS_IDLE = "idle";                               // 空闲状态
    private static final String DISK_STATUS_WRITTING = "writting";                       // 正在写入
    private static final String DISK_STATUS_READING = "reading";                         // 正在读取
    private static final String DISK_STATUS_EXCE = "diskexception";                      // sd卡异常
    private static final String DISK_STATUS_ERROR = "diskerror";                         // sd读取或写卡错误
    private static final String DISK_STATUS_READONLY = "readonly";                       // 状态:只读
    private static final String DISK_STATUS_READWRITE = "readwrite";                     // 状态：读写
    private static final String DISK_STATUS_NO_SD = "nodisk";                            // 无sd卡
    private static final String DISK_STATUS_UN = "unformatted";                          // 未格式化

    /**
     * Values matched against disk.DiskFormatStatus in checkIsFormat; only formatting starts format
     * mode, and the other four end it.
     */
    private static final String DISK_STATUS_ING = "formatting";                          // 格式化中
    private static final String DISK_STATUS_ED = "formatted";                            // 格式化完成
    private static final String DISK_STATUS_EXCEPTION = "format failure";                // 格式化失败
    private static final String DISK_STATUS_REBOOT = "umount failure";                    // umount失败
    private static final String DISK_STATUS_BUSY = "device is busy";                     // 卡被其他设备占用

    /**
     * Also DiskStorageAttribute values, each mapped to its own status text in showUI.
     */
    private static final String DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk"; // sd卡异常，需要更换
    private static final String DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";   // sd卡异常，需要重新格式化
    private static final String DISK_STATUS_ATTR_REBOOT = "formatfailedneedreboot";       // 格式化失败，需要重启

    protected Context mContext;
    protected String did;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;
    /**
     * Calls getDisk every 10 s while a format runs; a new one is created each time formatting
     * starts, and it is cancelled on a final format status or in onDestroy.
     */
    private Timer formatTimer;
    /**
     * Used space as a whole percentage; the int cast in showUI truncates it toward zero.
     */
    private int sdUsed = 0;
    /**
     * True from the format confirm, or from a formatting status seen on load, until checkIsFormat
     * sees a final status; while it is set, showUI leaves the panel alone, getDisk timeouts make
     * no toast, and a format click only toasts.
     */
    protected boolean isFormat = false;
    /**
     * The single progress and result dialog shared by showFormatSdcardDialog; it is set back to
     * null after each delayed dismiss.
     */
    private ToastDialog toastDialog;

    /**
     * Device capabilities; null until getDeviceCap answers, and showUI then hides the total.
     */
    private DEV_CAP mCap;

    /**
     * Inflates activity_sdcard itself; the fields must be set before setUpView because initData
     * sends requests whose callbacks use them.
     */
    public View onCreate(Context context, String did, CmdManager manager, Handler handler) {
        this.mContext = context;
        this.did = did;
        this.mCmdManager = manager;
        this.mCmdHandler = handler;
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_sdcard, null, false);
        setUpView(view);
        return view;
    }

    /**
     * Same as the other onCreate, but it binds to a view the caller already holds and returns that
     * same view.
     */
    public View onCreate(Context context, View view, String did, CmdManager manager, Handler handler) {
        this.mContext = context;
        this.did = did;
        this.mCmdManager = manager;
        this.mCmdHandler = handler;
        setUpView(view);
        return view;
    }

    /**
     * Views are looked up before initData so the asynchronous callbacks find them already set.
     */
    protected void setUpView(View view) {
        tvStatus = view.findViewById(R.id.tv_status);
        sdcard_view = view.findViewById(R.id.sdcard_view);
        lineTotal = view.findViewById(R.id.ll_total);
        tvTotal = view.findViewById(R.id.tv_total);
        tvUsed = view.findViewById(R.id.tv_used);
        tvUnused = view.findViewById(R.id.tv_unused);
        btnFormat = view.findViewById(R.id.btn_format);
        lineSdcard = view.findViewById(R.id.line_sdcard);
        initData();
        setUpListeners();
    }

    /**
     * The two requests are independent and may answer in either order; showUI runs after each, and
     * until disk is set it only disables the format button.
     */
    private void initData() {
        getDeviceCap();
        getDisk();
    }

    /**
     * Keeps only the first disk in the list; during formatting this is also the polling step whose
     * result checkIsFormat reads.
     */
    private void getDisk() {
        new CmdDisk(mCmdManager).getDisk(this.did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                List<DISK> data = XmlUtils.parseDiskList(xml);
                // An empty or unparsable list returns false and leaves disk and the UI unchanged.
                if (data != null && data.size() > 0) {
                    disk = data.get(0);
                    showUI();
                    // checkIsFormat runs after showUI, so during formatting the panel is only
                    // redrawn by checkIsFormat's own showUI call once a final status clears
                    // isFormat.
                    checkIsFormat();
                    return true;
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // No timeout toast while formatting, when the timer calls getDisk every 10 s.
                if (!isFormat)
                    ToastUtil.showToast(mContext, mContext.getString(R.string.request_timeout));
            }
        });
    }

    private void getDeviceCap() {
        // DeviceCapManager is a shared singleton; only onSuccess is overridden, so if no
        // capabilities arrive, mCap stays null.
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                showUI();
            }
        });
    }

    /**
     * Draws capacity, usage and the status line from disk and mCap; it is called from both network
     * replies and after a successful format.
     */
    private void showUI() {
        if (disk != null) {
            btnFormat.setEnabled(true);
            // Example: TotalCapacity 30436 and AvailableCapacity 15218 give 30436 / 1024 ≈ 29.72
            // and used = 100 - (15218 / 1024 / 29.72 × 100) = 100 - 50 = 50; the total then rounds
            // to 29.7. Both fields must parse as numbers, or parseDouble throws.
            sdTotalStr = Double.parseDouble(disk.TotalCapacity) / 1024;
            // Uses the total before rounding, and the int cast truncates, so a computed 49.9 is
            // shown as 49.
            sdUsed = (int) ((100 - Double.parseDouble(disk.AvailableCapacity) / 1024 / sdTotalStr * 100));
            BigDecimal totalDecimal = new BigDecimal(sdTotalStr);
            sdTotalStr = totalDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (!isFormat) {
                // A zero total clears the bar and the percentage texts instead of showing numbers.
                if (sdTotalStr != 0) {
                    // StorageCapacity is a string flag; only the literal false hides the total,
                    // and a null mCap hides it as well.
                    if (mCap != null && !mCap.StorageCapacity.equals("false")) {
                        tvTotal.setText(mContext.getString(R.string.sdcard_values) + sdTotalStr + "G");
                        tvTotal.setVisibility(View.VISIBLE);
                    } else {
                        tvTotal.setVisibility(View.GONE);
                    }
                    // The percentage row is hidden only when the capabilities say so; with mCap
                    // null it keeps its current visibility.
                    if (mCap != null && !mCap.StoragePercent) {
                        lineSdcard.setVisibility(View.INVISIBLE);
                    }
                    sdcard_view.setProgress(sdUsed);
                    tvUsed.setText(sdUsed + "%");
                    tvUnused.setText((100 - sdUsed) + "%");
                } else {
                    sdcard_view.setProgress(0);
                    tvTotal.setVisibility(View.GONE);
                    tvUnused.setText("");
                    tvUsed.setText("");
                }
            }
            String diskStorageAttribute = disk.DiskStorageAttribute;
            // The status line is skipped during formatting so that it keeps the formatting text
            // set by formatSdcard or checkIsFormat.
            if (!isFormat) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(mContext.getString(R.string.sdcard_status));
                if (DISK_STATUS_IDLE.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.channel_status_disabled));
                } else if (DISK_STATUS_WRITTING.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.dev_sdcard_writting));
                } else if (DISK_STATUS_READING.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.dev_sdcard_reading));
                } else if (DISK_STATUS_EXCE.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.playback_sd_exception));
                } else if (DISK_STATUS_ERROR.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.push_Device_Disk_Error));
                } else if (DISK_STATUS_READONLY.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.sdcard_set_status_ro));
                } else if (DISK_STATUS_READWRITE.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.sdcard_set_status_rw));
                } else if (DISK_STATUS_NO_SD.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.no_sdcard));
                    // No card hides the usage row, the format button and, if it exists in the
                    // layout, the total row.
                    lineSdcard.setVisibility(View.GONE);
                    btnFormat.setVisibility(View.GONE);
                    if (lineTotal != null)
                        lineTotal.setVisibility(View.GONE);
                } else if (DISK_STATUS_ATTR_EXCEP_FORMAT.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.playback_sd_exception));
                } else if (DISK_STATUS_ATTR_EXCEP_DISK.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.dev_sdcard_format_failure));
                } else if (DISK_STATUS_ATTR_REBOOT.equals(diskStorageAttribute)) {
                    buffer.append(mContext.getString(R.string.dev_sdcard_umount_failure));
                }
                // An unrecognised attribute leaves just the status prefix.
                tvStatus.setText(buffer.toString());
            }
        } else {
            // Without disk data the format button stays disabled.
            btnFormat.setEnabled(false);
        }
    }

    /**
     * While formatting, a click only shows the formatting toast instead of opening a second
     * confirm dialog.
     */
    protected void setUpListeners() {
        this.btnFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFormat) {
                    showFormatDialog();
                } else {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.sdcard_set_status_format));
                }
            }
        });
    }

    /**
     * Warning dialog: only confirm sets isFormat and sends the format command, while cancel just
     * dismisses it.
     */
    protected void showFormatDialog() {
        ImageCustomDialog dialog = new ImageCustomDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.format_sdcard_title));
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.jinggao);
        dialog.setImgDrawable(drawable);
        String content = mContext.getString(R.string.format_sdcard_info_01) + "\n" + mContext.getString(R.string.format_sdcard_info_02);
        dialog.setContent(content);
        dialog.setConfirm(mContext.getString(R.string.format_sdcard_start));
        dialog.setListener(new ImageCustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(ImageCustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(ImageCustomDialog dialog) {
                dialog.dismiss();
                // isFormat is set before the command goes out, so the panel is already in format
                // mode while the request is pending.
                isFormat = true;
                formatSdcard();
            }
        });
        dialog.show();
    }

    /**
     * Sends the format command. Status code 0 shows the progress dialog, starts polling getDisk
     * 500 ms later and every 10 s after that, and posts a 120 s timeout on mCmdHandler; any other
     * code only shows a failure toast. True is returned in both branches.
     */
    protected void formatSdcard() {
        new CmdFormat(mCmdManager).putFormat(did, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if ("0".equals(responseStatus.statusCode)) {
                    showFormatSdcardDialog(mContext.getString(R.string.sdcard_set_status_format));
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(mContext.getString(R.string.sdcard_status))
                            .append(mContext.getString(R.string.sdcard_set_status_format));
                    tvStatus.setText(stringBuffer.toString());
                    formatTimer = new Timer();
                    formatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getDisk();
                        }
                    }, 500, 10000);
                    // After 120 s this shows a timeout message and dismisses it 1 s later, leaving
                    // isFormat and the polling timer as they are; checkIsFormat removes this post
                    // if a final status arrives first.
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFormatSdcardDialog(mContext.getString(R.string.dev_sdcard_timeout));
                            dismissFormatSdcardDialog(1000);
                        }
                    }, 120000);
                } else {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.tips_format_sdcard_failed));
                }
                return true;
            }
        });
    }

    /**
     * Reuses one dialog: the first call creates it with outside-touch cancel turned off, and later
     * calls only swap the message, so a result replaces the progress text in place.
     */
    private void showFormatSdcardDialog(String content) {
        if (toastDialog == null) {
            toastDialog = new ToastDialog(mContext, R.style.FormatDialog);
            toastDialog.setCanceledOnTouchOutside(false);
            toastDialog.setMsg(content);
        } else {
            toastDialog.setMsg(content);
        }
        toastDialog.show();
    }

    /**
     * Dismisses the dialog after delayMillis on mCmdHandler and drops the reference so the next
     * show builds a new dialog; callers post this after clearing the handler, so that clear does
     * not remove it.
     */
    private void dismissFormatSdcardDialog(long delayMillis) {
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toastDialog.dismiss();
                toastDialog = null;
            }
        }, delayMillis);
    }

    /**
     * Reads DiskFormatStatus after each disk fetch. In format mode, a final status (formatted,
     * format failure, umount failure or device is busy) clears isFormat, stops polling, clears the
     * handler posts including the 120 s timeout, and shows the result for 1 s; any other status
     * keeps polling.
     */
    private void checkIsFormat() {
        if (disk != null) {
            String diskStorageAttribute = disk.DiskFormatStatus;
            LogUtils.e("checkIsFormat", diskStorageAttribute + "");
            StringBuffer buffer = new StringBuffer();
            buffer.append(mContext.getString(R.string.sdcard_status));
            if (isFormat) {
                if (DISK_STATUS_ED.equals(diskStorageAttribute)) {
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    // Removes every pending callback on the handler passed into onCreate, not only
                    // the timeout post from this class.
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(mContext.getString(R.string.tips_format_sdcard_success));
                    dismissFormatSdcardDialog(1000);
                    // isFormat is already false here, so showUI now redraws capacity, usage and
                    // status from the new disk data.
                    showUI();
                } else if (DISK_STATUS_EXCEPTION.equals(diskStorageAttribute)) {
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(mContext.getString(R.string.dev_sdcard_format_failure));
                    buffer.append(mContext.getString(R.string.dev_sdcard_format_failure));
                    tvStatus.setText(buffer.toString());
                    dismissFormatSdcardDialog(1000);
                } else if (DISK_STATUS_REBOOT.equals(diskStorageAttribute)) {
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(mContext.getString(R.string.dev_sdcard_umount_failure));
                    dismissFormatSdcardDialog(1000);
                    buffer.append(mContext.getString(R.string.dev_sdcard_umount_failure));
                    tvStatus.setText(buffer.toString());
                } else if (DISK_STATUS_BUSY.equals(diskStorageAttribute)) {
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(mContext.getString(R.string.dev_sdcard_busy));
                    dismissFormatSdcardDialog(1000);
                    buffer.append(mContext.getString(R.string.dev_sdcard_busy));
                    tvStatus.setText(buffer.toString());
                }
            } else {
                // Outside format mode, a card already reporting formatting switches into format
                // mode with a zeroed bar and starts the same polling and 120 s timeout as
                // formatSdcard.
                if (DISK_STATUS_ING.equals(diskStorageAttribute)) {
                    isFormat = true;
                    showFormatSdcardDialog(mContext.getString(R.string.sdcard_set_status_format));
                    buffer.append(mContext.getString(R.string.sdcard_set_status_format));
                    tvStatus.setText(buffer.toString());
                    sdcard_view.setProgress(0);
                    tvUsed.setText("0%");
                    tvUnused.setText("100%");
                    formatTimer = new Timer();
                    formatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getDisk();
                        }
                    }, 500, 10000);
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFormatSdcardDialog(mContext.getString(R.string.dev_sdcard_timeout));
                            dismissFormatSdcardDialog(1000);
                        }
                    }, 120000);
                }
            }
        }
    }


    /**
     * Cancels polling and clears every pending post on the shared handler, including a scheduled
     * dialog dismiss.
     */
    public void onDestroy() {
        if (formatTimer != null) {
            formatTimer.cancel();
            formatTimer = null;
        }
        mCmdHandler.removeCallbacksAndMessages(null);
    }
}
