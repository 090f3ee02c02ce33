/*
 * Shows the disk list of one device in a table. initData looks up the device by the index given
 * through setPosition, sends a GET /Disk request through DevicesManage, shows a non-cancelable
 * waiting dialog and arms a 10 second timeout. The reply arrives as a broadcast: the receiver
 * matches it to the device id, parses a DiskList response into mList and builds the table rows in
 * initTableLayout. The receiver and the timeout runnable share exitDialog, because the runnable
 * reports a timeout only while the dialog is still showing. The save callback from
 * DeviceConfigActivity opens HVRChannelsActivity, and onActivityResult stores the channel it
 * returns in curChannel.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.HVRChannelsActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Acts as the DeviceConfigActivity save listener, so the host's save action reaches callback()
 * below.
 */
public class DeviceDiskHVRFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * GET_DISK is passed to cmd902 twice, as both of its string arguments after the device id.
     */
    private static final String GET_DISK = "GET /Disk";
    private static final String PUT_DISK = "PUT /Disk";

    /**
     * Layout parameter shorthands for the table rows: FP (FILL_PARENT, the older name of
     * MATCH_PARENT) is used for width and WC for height.
     */
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;

    private Button btnApply;
    private TableLayout layoutContent;

    private Dialog exitDialog;
    private DeviceInfo dev;
    private Activity mActivity;
    /**
     * Index into FList that picks the device. It must be set through setPosition before initData
     * runs, because initData reads it at once.
     */
    private int position;

    /**
     * Disks parsed from the latest DiskList reply. It stays null until such a reply arrives, or
     * when parsing yields null.
     */
    private List<DISK> mList;

    /**
     * Channel count copied from the device in initData and later passed to HVRChannelsActivity as
     * a string extra.
     */
    private int channelSize = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_disk_hvr, container, false);
        layoutContent = (TableLayout) view.findViewById(R.id.dev_disk_layout);
        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);

        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
        channelSize = dev.getChannelSize();
        // The dialog is built once and reused. setCancelable(false) keeps the user waiting until
        // either the reply or the timeout dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Report a timeout if no response arrives within 10 seconds
        handler.postDelayed(exitRunable, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Builds a centred header row, then adds either one placeholder row or one row per disk in
     * mList order.
     */
    private void initTableLayout() {
        // 设置表格布局，所有的列都是自动延伸
        layoutContent.setStretchAllColumns(true);
        // 2.创建TableRow对象
        TableRow headRow = new TableRow(mActivity);
        headRow.setGravity(Gravity.CENTER);
        // 3.创建TextView对象
        TextView head_no = new TextView(mActivity);
        TextView head_type = new TextView(mActivity);
        TextView head_status = new TextView(mActivity);
        TextView head_total = new TextView(mActivity);
        TextView head_avaliable = new TextView(mActivity);
        TextView head_action = new TextView(mActivity);
        headRow.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        head_no.setBackgroundResource(R.drawable.disk_bg);
        head_type.setBackgroundResource(R.drawable.disk_bg);
        head_status.setBackgroundResource(R.drawable.disk_bg);
        head_total.setBackgroundResource(R.drawable.disk_bg);
        head_avaliable.setBackgroundResource(R.drawable.disk_bg);
        head_action.setBackgroundResource(R.drawable.disk_bg);
        head_no.setGravity(Gravity.CENTER);
        head_type.setGravity(Gravity.CENTER);
        head_status.setGravity(Gravity.CENTER);
        head_total.setGravity(Gravity.CENTER);
        head_avaliable.setGravity(Gravity.CENTER);
        head_action.setGravity(Gravity.CENTER);
        head_no.setPadding(0, 10, 0, 10);
        head_type.setPadding(0, 10, 0, 10);
        head_status.setPadding(0, 10, 0, 10);
        head_total.setPadding(0, 10, 0, 10);
        head_avaliable.setPadding(0, 10, 0, 10);
        head_action.setPadding(0, 10, 0, 10);
        head_no.setText("NO.");
        head_type.setText(getResources().getString(R.string.dev_config_disk_type));
        head_status.setText(getResources().getString(R.string.sdcard_set_status));
        head_total.setText(getResources().getString(R.string.dev_config_disk_Total));
        head_avaliable.setText(getResources().getString(R.string.dev_config_disk_Available));
        head_action.setText(getResources().getString(R.string.dev_config_disk_action));
        // 4.将TextView组合到TableRow中
        headRow.addView(head_no);
        headRow.addView(head_type);
        headRow.addView(head_status);
        // 5.调用调用addView()方法来向TableLayout中添加TableRow
        layoutContent.addView(headRow, new TableLayout.LayoutParams(FP, WC));
        // When mList is null or empty, a single row is added whose status cell reads no_disk and
        // whose other cells stay blank.
        if (mList == null || mList.size() < 1) {
            TableRow contentRow = new TableRow(mActivity);
            contentRow.setGravity(Gravity.CENTER);
            TextView content_no = new TextView(mActivity);
            TextView content_type = new TextView(mActivity);
            TextView content_status = new TextView(mActivity);
            TextView content_total = new TextView(mActivity);
            TextView content_avaliable = new TextView(mActivity);
            TextView content_action = new TextView(mActivity);
            content_no.setBackgroundResource(R.drawable.disk_bg);
            content_type.setBackgroundResource(R.drawable.disk_bg);
            content_status.setBackgroundResource(R.drawable.disk_bg);
            content_total.setBackgroundResource(R.drawable.disk_bg);
            content_avaliable.setBackgroundResource(R.drawable.disk_bg);
            content_action.setBackgroundResource(R.drawable.disk_bg);
            content_no.setGravity(Gravity.CENTER);
            content_type.setGravity(Gravity.CENTER);
            content_status.setGravity(Gravity.CENTER);
            content_total.setGravity(Gravity.CENTER);
            content_avaliable.setGravity(Gravity.CENTER);
            content_action.setGravity(Gravity.CENTER);
            content_no.setPadding(0, 10, 0, 10);
            content_type.setPadding(0, 10, 0, 10);
            content_status.setPadding(0, 10, 0, 10);
            content_total.setPadding(0, 10, 0, 10);
            content_avaliable.setPadding(0, 10, 0, 10);
            content_action.setPadding(0, 10, 0, 10);
            content_status.setText(getResources().getString(R.string.no_disk));
            contentRow.addView(content_no);
            contentRow.addView(content_type);
            contentRow.addView(content_status);
            layoutContent.addView(contentRow, new TableLayout.LayoutParams(FP, WC));
        } else {
            for (int row = 0; row < mList.size(); row++) {
                // 2.创建TableRow对象
                TableRow contentRow = new TableRow(mActivity);
                contentRow.setGravity(Gravity.CENTER);
                // 3.创建TextView对象
                TextView content_no = new TextView(mActivity);
                TextView content_type = new TextView(mActivity);
                TextView content_status = new TextView(mActivity);
                TextView content_total = new TextView(mActivity);
                TextView content_available = new TextView(mActivity);
                TextView content_action = new TextView(mActivity);
                content_no.setBackgroundResource(R.drawable.disk_bg);
                content_type.setBackgroundResource(R.drawable.disk_bg);
                content_status.setBackgroundResource(R.drawable.disk_bg);
                content_total.setBackgroundResource(R.drawable.disk_bg);
                content_available.setBackgroundResource(R.drawable.disk_bg);
                content_action.setBackgroundResource(R.drawable.disk_bg);
                content_no.setGravity(Gravity.CENTER);
                content_type.setGravity(Gravity.CENTER);
                content_status.setGravity(Gravity.CENTER);
                content_total.setGravity(Gravity.CENTER);
                content_available.setGravity(Gravity.CENTER);
                content_action.setGravity(Gravity.CENTER);
                content_no.setPadding(0, 10, 0, 10);
                content_type.setPadding(0, 10, 0, 10);
                content_status.setPadding(0, 10, 0, 10);
                content_total.setPadding(0, 10, 0, 10);
                content_available.setPadding(0, 10, 0, 10);
                content_action.setPadding(0, 10, 0, 10);

                // 4.将TextView组合到TableRow中
                content_no.setText((row + 1) + "");
                content_type.setText(mList.get(row).DiskTypeName);
                // Maps the device's storage attribute to a localised label by exact,
                // case-sensitive comparison. A null value, or any value outside these seven
                // literals, leaves the status cell empty.
                String status = mList.get(row).DiskStorageAttribute;
                if ("idle".equals(status)) {
                    content_status.setText(getString(R.string.channel_status_disabled));
                } else if ("writting".equals(status)) {
                    content_status.setText(getString(R.string.dev_sdcard_writting));
                } else if ("reading".equals(status)) {
                    content_status.setText(getString(R.string.dev_sdcard_reading));
                } else if ("diskexception".equals(status)) {
                    content_status.setText(getString(R.string.dev_sdcard_exception));
                } else if ("diskerror".equals(status)) {
                    content_status.setText(getString(R.string.push_Device_Disk_Error));
                } else if ("readonly".equals(status)) {
                    content_status.setText(getString(R.string.sdcard_set_status_ro));
                } else if ("readwrite".equals(status)) {
                    content_status.setText(getString(R.string.sdcard_set_status_rw));
                }

                // Each capacity is parsed as a double, divided by 1024 and rounded half-up to one
                // decimal place. For example, "1536" gives 1.5 and "1000" gives 0.9765625, shown
                // as 1.0. A null or non-numeric value throws from Double.parseDouble and stops the
                // table build at that row.
                double a = (double) Double.parseDouble(mList.get(row).TotalCapacity) / 1024;
                content_total.setText(new BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
                double b = (double) Double.parseDouble(mList.get(row).AvailableCapacity) / 1024;
                content_available.setText(new BigDecimal(b).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");

                content_action.setText("");

                contentRow.addView(content_no);
                contentRow.addView(content_type);
                contentRow.addView(content_status);
                // 5.调用调用addView()方法来向TableLayout中添加TableRow
                layoutContent.addView(contentRow, new TableLayout.LayoutParams(FP, WC));
            }
        }
    }

    /**
     * Bound to the main looper, so the timeout toast and the dialog dismissal run on the UI
     * thread. Only TIME_OUT is acted on; any other what code falls through the switch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Message code that exitRunable sends and the handler matches.
     */
    private static final int TIME_OUT = 0;

    /**
     * Listens only for the GET_SET_CONFIG_BY_HTTP action, whose extras carry the device id and the
     * raw HTTP reply.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Call this before initData runs, because the value is read only there.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * exitDialog is dismissed as soon as any broadcast of this action arrives, before the device
     * id is compared. As a result, a reply of this action for any device stops the pending timeout
     * toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    exitDialog.dismiss();
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for other devices, or replies with no deviceId extra, go no further
                    // than the dialog dismissal above.
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        LogUtils.e("dev_", "disk hvr:" + http);
                        // When checkInvalid returns false, the page shows the unsupported toast
                        // and closes the host activity. The break then leaves the switch without
                        // parsing anything.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            break;
                        }
                        // The reply's XML body is classified by getHttpXmlInfo. A null result ends
                        // handling, and only the value DiskList leads to parsing and a table
                        // rebuild.
                        String check = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                        if (check == null) break;
                        if ("DiskList".equals(check)) {
                            mList = XmlUtils.parseDiskList(HttpUtils.getResponseXML(http));
                            if (mList != null) {
                                initTableLayout();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posted 10 seconds after the request. It sends TIME_OUT only if the dialog is still showing,
     * meaning no reply broadcast has dismissed it yet.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void callback() {
        // Opens HVRChannelsActivity with request code 1, passing the channel count as a string and
        // the zero-based index curChannel - 1. For example, a curChannel of 3 is sent as index 2.
        Intent i = new Intent(mActivity, HVRChannelsActivity.class);
        i.putExtra("channelSize", "" + channelSize);
        i.putExtra("index", curChannel - 1);
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that carry data are used. The returned channel is
        // 1-based, and a value of 0 or less, or one equal to the current channel, leaves
        // curChannel unchanged. A missing "channel" extra throws a NullPointerException when the
        // null is unboxed to int.
        if (requestCode == 1 && data != null) {
            int channel = (int) data.getExtras().get("channel");
            if (channel > 0 && curChannel != channel) {
                curChannel = channel;
            }
        }
    }

    // Disk storage states reported by the device
    private static final String DISK_STATUS_IDLE = "idle";
    /**
     * These values are compared case-sensitively against DiskStorageAttribute, and the literals in
     * initTableLayout use the same spellings, including writting.
     */
    private static final String DISK_STATUS_WRITTING = "writting";
    private static final String DISK_STATUS_READING = "reading";
    private static final String DISK_STATUS_READWRITE = "readwrite";
    private static final String DISK_STATUS_READONLY = "readonly";
    private static final String DISK_STATUS_EXCE = "diskexception";
    private static final String DISK_STATUS_ERROR = "diskerror";
}
