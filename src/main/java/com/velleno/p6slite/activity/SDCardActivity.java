/*
 * Shows storage-card details for the device named by the "did" intent extra and lets the user
 * format the card. On start it asks for the device capabilities and the disk list at the same
 * time, and each reply calls showUI, which fills in capacity and status once a DISK is held.
 * Formatting starts from a confirmation dialog. Once the device accepts it, a Timer re-reads the
 * disk every ten seconds and a two-minute handler post shows a timeout message. checkIsFormat runs
 * after each disk reply that parses to a non-empty list, and the shared isFormat flag switches
 * both showUI and the button between normal and formatting behaviour.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.cmd.record.CmdFormat;
import com.velleno.p6slite.dialog.ImageCustomDialog;
import com.velleno.p6slite.dialog.ToastDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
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

public class SDCardActivity extends CanBackByBaseActivity {

    /**
     * Status strings reported by the device; showUI compares the storage-attribute ones with
     * DISK.DiskStorageAttribute.
     */
    private static final String DISK_STATUS_IDLE = "idle";
    private static final String DISK_STATUS_WRITTING = "writting";
    private static final String DISK_STATUS_READING = "reading";
    private static final String DISK_STATUS_EXCE = "diskexception";
    private static final String DISK_STATUS_ERROR = "diskerror";
    private static final String DISK_STATUS_READONLY = "readonly"; //status-read only mode
    private static final String DISK_STATUS_READWRITE = "readwrite";//status-write&read mode
    private static final String DISK_STATUS_NO_SD = "nodisk";
    /**
     * ING, ED, REBOOT, EXCEPTION and BUSY are matched against DISK.DiskFormatStatus in
     * checkIsFormat, not against the storage attribute.
     */
    private static final String DISK_STATUS_ING = "formatting";
    private static final String DISK_STATUS_ED = "formatted";
    private static final String DISK_STATUS_UN = "unformatted";
    private static final String DISK_STATUS_REBOOT = "umount failure";
    private static final String DISK_STATUS_EXCEPTION = "format failure";
    private static final String DISK_STATUS_BUSY = "device is busy";
    private static final String DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";//status-exceptionneedformat
    private static final String DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk";//status-exceptionneedChangeDisk
    private static final String DISK_STATUS_ATTR_REBOOT = "formatfailedneedreboot";//status-formatfailedneedreboot

    private String did;
    private TextView tvStatus;
    private SDCardView sdcard_view;
    private TextView tvTotal;
    private TextView tvUsed;
    private TextView tvUnused;
    private Button btnFormat;
    /**
     * Total capacity in G, rounded to one decimal place; it is the divisor for the percentage
     * below.
     */
    private double sdTotalStr = 0.0;
    /**
     * Despite its name, this holds the available share as a whole percent rounded up, so the used
     * share shown is 100 minus it.
     */
    private int sdUsedStr = 0;
    /**
     * True from format confirmation, or from a disk reply saying "formatting", until checkIsFormat
     * sees a final format status; while true, showUI leaves the progress and status untouched.
     */
    private boolean isFormat = false;
    private DISK disk;
    private ToastDialog toastDialog;
    /**
     * Polls getDisk during formatting; it is cancelled on a final status or in onDestroy.
     */
    private Timer formatTimer;

    /**
     * Capabilities reply; while it is still null the total-capacity label stays hidden.
     */
    private DEV_CAP mCap;

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.sdcard_info));
        tvStatus = (TextView) findViewById(R.id.tv_status);
        sdcard_view = (SDCardView) findViewById(R.id.sdcard_view);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvUsed = (TextView) findViewById(R.id.tv_used);
        tvUnused = (TextView) findViewById(R.id.tv_unused);
        btnFormat = (Button) findViewById(R.id.btn_format);

        // 初始化
        initData();
        setOfflineDid(did);
    }

    private void initData() {
        // The device id is required for every command, so without it the screen closes at once.
        did = getIntent().getStringExtra("did");
        if (TextUtils.isEmpty(did)) {
            finish();
            return;
        }
        // A single loading dialog covers both requests below, and whichever callback arrives first
        // dismisses it.
        showCommonDialog();
        getDeviceCap();
        getDisk();
    }

    /**
     * 获取Disk
     */
    private void getDisk() {
        CmdDisk cmdDisk = new CmdDisk(mCmdManager);
        cmdDisk.getDisk(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intentSend) {
                // A result closes the loader even when the list is empty, and the callback then
                // returns false.
                dismissCommonDialog();
                List<DISK> listDisk = XmlUtils.parseDiskList(xml);
                if (listDisk != null && listDisk.size() > 0) {
                    // Only the first disk is used.
                    disk = listDisk.get(0);
                    // showUI runs before checkIsFormat, so a finished format refreshes the
                    // capacities from this same reply.
                    showUI();
                    checkIsFormat();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onTimeOut() {
                // Polling during formatting can time out repeatedly, so the toast is suppressed
                // while isFormat is set.
                super.onTimeOut();
                dismissCommonDialog();
                //获取磁盘信息超时时，如果发现不在格式化状态，那么直接显示超时
                if (!isFormat) {
                    ToastUtil.showToast(SDCardActivity.this, getString(R.string.request_timeout));
                }
            }
        });
    }

    private void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // Both this reply and the disk reply call showUI, so the total label is correct
                // whichever arrives last.
                dismissCommonDialog();
                mCap = cap;
                showUI();
            }
        });
    }

    /**
     * Renders a held disk and does nothing more until one arrives, apart from disabling the
     * button.
     */
    private void showUI() {
        if (disk != null) {
            btnFormat.setEnabled(true);
            //total
            sdTotalStr = Double.parseDouble(disk.TotalCapacity) / 1024;
            sdTotalStr = new BigDecimal(sdTotalStr).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            //available
            double useFormat = Double.parseDouble(disk.AvailableCapacity) / 1024;
            double useFormatBig = new BigDecimal(useFormat).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Example: AvailableCapacity "20480" gives 20.0, and 20.0 / 29.7 * 100 = 67.3, which
            // rounds up to 68, so 32% is shown as used.
            sdUsedStr = (int) Math.ceil((useFormatBig / sdTotalStr) * 100);
            //progress
            if (!isFormat) {
                if (sdTotalStr != 0) {
                    // The total is shown only when the capabilities say StorageCapacity is not
                    // "false".
                    if (mCap == null || mCap.StorageCapacity.equals("false")) {
                        tvTotal.setVisibility(View.GONE);
                    } else {
                        tvTotal.setText(getString(R.string.sdcard_values) + "" + sdTotalStr + "G");
                        tvTotal.setVisibility(View.VISIBLE);
                    }
                    // The view's progress is the used share, the complement of sdUsedStr.
                    sdcard_view.setProgress(100 - sdUsedStr);
                    tvUsed.setText((100 - sdUsedStr) + "%");
                    tvUnused.setText(sdUsedStr + "%");
                } else {
                    // A zero total gives no meaningful percentage, so the bar and labels are
                    // cleared instead.
                    sdcard_view.setProgress(0);
                    tvTotal.setVisibility(View.GONE);
                    tvUnused.setText("");
                    tvUsed.setText("");
                }
            }
            //status
            String status = disk.DiskStorageAttribute;
            if (!isFormat) {
                // A status that matches none of these branches leaves the previous status text in
                // place.
                if (DISK_STATUS_IDLE.equals(status)) {
                    tvStatus.setText(getString(R.string.channel_status_disabled));
                } else if (DISK_STATUS_WRITTING.equals(status)) {
                    tvStatus.setText(getString(R.string.dev_sdcard_writting));
                } else if (DISK_STATUS_READING.equals(status)) {
                    tvStatus.setText(getString(R.string.dev_sdcard_reading));
                } else if (DISK_STATUS_EXCE.equals(status)) {
                    tvStatus.setText(getString(R.string.dev_sdcard_error_format));
                } else if (DISK_STATUS_ERROR.equals(status)) {
                    tvStatus.setText(getString(R.string.push_Device_Disk_Error));
                } else if (DISK_STATUS_READONLY.equals(status)) {
                    tvStatus.setText(getString(R.string.sdcard_set_status_ro));
                } else if (DISK_STATUS_READWRITE.equals(status)) {
                    tvStatus.setText(getString(R.string.sdcard_set_status_rw));
                } else if (DISK_STATUS_NO_SD.equals(status)) {
                    tvStatus.setText(getString(R.string.no_sdcard));
                    // With no card present the button stops taking clicks and is greyed, though it
                    // stays enabled.
                    btnFormat.setClickable(false);
                    btnFormat.setTextColor(mContext.getResources().getColor(R.color.gray));
                } else if (DISK_STATUS_ATTR_EXCEP_FORMAT.equals(status)) {
                    tvStatus.setText(getString(R.string.dev_sdcard_error_format));
                } else if (DISK_STATUS_ATTR_EXCEP_DISK.equals(status)) {
                    tvStatus.setText(getString(R.string.dev_sdcard_format_failure));
                } else if (DISK_STATUS_ATTR_REBOOT.equals(status)) {
                    tvStatus.setText(getString(R.string.dev_sdcard_umount_failure));
                }
            }
        } else {
            btnFormat.setEnabled(false);
        }
    }

    @Override
    public void setUpListeners() {
        btnFormat.setOnClickListener(v -> {
            // While formatting is under way, a click only repeats the in-progress message.
            if (!isFormat) {
                showFormatDialog();
            } else {
                ToastUtil.showToast(mContext, getString(R.string.sdcard_set_status_format));
            }
        });
    }

    /**
     * 显示格式化弹窗
     */
    private void showFormatDialog() {
        ImageCustomDialog dialog = new ImageCustomDialog(this);
        dialog.setTitle(getString(R.string.format_sdcard_title));
        dialog.setImgDrawable(mContext.getResources().getDrawable(R.drawable.jinggao));
        dialog.setContent(getString(R.string.format_sdcard_info_01) + "\n" + getString(R.string.format_sdcard_info_02));
        dialog.setConfirm(getString(R.string.format_sdcard_start));
        dialog.setListener(new ImageCustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(ImageCustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(ImageCustomDialog dialog) {
                dialog.dismiss();
                // The flag is set before the command is sent, so the button is blocked and
                // timeouts are muted straight away.
                isFormat = true;
                formatSdcard();
            }
        });
        dialog.show();
    }

    /**
     * 格式化SD卡
     */
    private void formatSdcard() {
        CmdFormat cmdFormat = new CmdFormat(mCmdManager);
        cmdFormat.putFormat(did, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                // A status code of "0" means the device accepted the format request; anything else
                // only shows a failure toast.
                if ("0".equals(responsestatus.statusCode)) {
                    //开始格式化
                    showFormatSdcardDialog(getString(R.string.sdcard_set_status_format));
                    tvStatus.setText(getString(R.string.sdcard_set_status_format));
                    formatTimer = new Timer();
                    // The first poll runs after 500 ms and then every 10 000 ms until
                    // checkIsFormat sees a final status and cancels the timer.
                    formatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getDisk();
                        }
                    }, 500, 10000);

                    // After 120 000 ms without a final status, a timeout message shows and is
                    // dismissed after a second. A final status removes this post through
                    // removeCallbacksAndMessages.
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFormatSdcardDialog(getString(R.string.dev_sdcard_timeout));
                            dismissFormatSdcardDialog(1000);
                        }
                    }, 1000 * 60 * 2);
                } else {
                    ToastUtil.showToast(SDCardActivity.this.mContext,
                            getString(R.string.tips_format_sdcard_failed));
                }
                return true;
            }
        });
    }

    @Override
    protected String[] getActions() {
        // Supplies the base class with a single action string.
        String[] actions = new String[1];
        actions[0] = "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP";
        return actions;
    }

    /**
     * 显示格式化弹窗
     */
    private void showFormatSdcardDialog(String msg) {
        if (toastDialog == null) {
            toastDialog = new ToastDialog(mContext, R.style.FormatDialog);
            toastDialog.setCanceledOnTouchOutside(false);
            toastDialog.setMsg(msg);
        } else {
            toastDialog.setMsg(msg);
        }
        toastDialog.show();
    }

    private void dismissFormatSdcardDialog(long delay) {
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the field makes the next showFormatSdcardDialog build a fresh dialog.
                toastDialog.dismiss();
                toastDialog = null;
            }
        }, delay);
    }

    /**
     * Acts only on a held disk. While formatting it stops on one of four final statuses; otherwise
     * it detects a format that is already running.
     */
    private void checkIsFormat() {
        if (disk != null) {
            String formatStatus = disk.DiskFormatStatus;
            LogUtils.e("checkIsFormat", "" + formatStatus);
            if (isFormat) {
                //格式化SD卡中
                if (DISK_STATUS_ED.equals(formatStatus)) {
                    //格式化完成
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    // This clears every pending post, including the two-minute timeout. The
                    // dismiss is posted afterwards, so it survives.
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(getString(R.string.tips_format_sdcard_success));
                    dismissFormatSdcardDialog(1000);
                    showUI();
                } else if (DISK_STATUS_EXCEPTION.equals(formatStatus)) {
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(getString(R.string.dev_sdcard_format_failure));
                    dismissFormatSdcardDialog(1000);
                } else if (DISK_STATUS_REBOOT.equals(formatStatus)) {
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(getString(R.string.dev_sdcard_umount_failure));
                    dismissFormatSdcardDialog(1000);
                } else if (DISK_STATUS_BUSY.equals(formatStatus)) {
                    isFormat = false;
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    mCmdHandler.removeCallbacksAndMessages(null);
                    showFormatSdcardDialog(getString(R.string.dev_sdcard_busy));
                    dismissFormatSdcardDialog(1000);
                }
            } else {
                //设备仍在格式化中
                if (DISK_STATUS_ING.equals(formatStatus)) {
                    isFormat = true;
                    showFormatSdcardDialog(getString(R.string.sdcard_set_status_format));
                    tvStatus.setText(getString(R.string.sdcard_set_status_format));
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
                            showFormatSdcardDialog(getString(R.string.dev_sdcard_timeout));
                            dismissFormatSdcardDialog(1000);
                        }
                    }, 1000 * 60 * 2);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and drops the pending timeout and dismiss posts so that nothing touches
        // the views after the screen is gone.
        if (formatTimer != null) {
            formatTimer.cancel();
            formatTimer = null;
        }
        mCmdHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sdcard;
    }
}
