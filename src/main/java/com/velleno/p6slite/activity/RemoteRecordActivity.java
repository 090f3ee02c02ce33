/*
 * Shows the recordings stored on one remote device for a chosen time range, as a pull-to-refresh
 * list. Each search first sends the range to the device as an attribute XML and then asks for one
 * page of the file list, turning every new entry into display strings (time span, duration, size)
 * before adding it to the shared list that the adapter reads. The same conversion also runs when a
 * config broadcast for this device arrives carrying a record file list. The popup, the
 * custom-search screen and the result handler all change the range, clear the list and reset the
 * page counter before searching again. Tapping a row offers live playback or download.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.record.CmdRecordFileList;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteRecordBean;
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
import com.velleno.p6slite.view.widget.XListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gets its layout and common title bar from the base activity; setUpView runs before
 * setUpListeners, so the views it finds already exist when the list and the search are set up.
 */
public class RemoteRecordActivity extends CanBackByBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Request code used to match the result coming back from the custom-search screen in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH_CUSTOM = 0x96;
    /**
     * Handler message that shows a timeout toast if the loading dialog is still up; the receiver
     * removes it once a list arrives.
     */
    private static final int SEARCH_RECORD_FINISHED = 0x8C;
    private static final String PUT_RECORD_FILELIST = "PUT /RecordFileList/Attribute";
    /**
     * Search date parts; year, month (1-based) and day come from the intent extras or today, and
     * hour and minute are only set by the half-day search.
     */
    private int searchYear = 0;
    private int searchMonth = 0;
    private int searchDay = 0;
    private int searchHour = 0;
    private int searchMinute = 0;
    /**
     * Range bounds sent to the device, in the layout yyyyMMdd HHmmss, with a single space between
     * date and time.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Page asked for by the next search; it goes up by one after every request and is reset to 1
     * whenever the range changes.
     */
    private int curPage = 1;
    private static final String GET_RECORD_FILELIST = "GET /RecordFileList/Pages/%s?Pathtype=1 HTTP/1.1";
    /**
     * 1048576 is 1024 × 1024, the divisor applied to each file size before rounding to two
     * decimals.
     */
    private static final int CONVERSION = 1048576;
    private TextView tvSearchStartTime, tvSearchEndTime;
    private Calendar calendar;

    private XListView listView;
    private RemoteRecordAdapter remoteRecordAdapter;
    /**
     * Shared backing list for the adapter; entries are only appended, or cleared when a new range
     * is searched.
     */
    private List<RemoteRecordBean> remoteRecordLists;
    private PopupWindow window;
    private DeviceInfo curDeviceInfo;
    private Dialog exitDialog;
    /**
     * Milliseconds, the negated sum of the zone and daylight offsets; for a zone one hour ahead
     * with no daylight saving it is -3600000.
     */
    private int m_timezoneOffset;
    /**
     * Handles the device config reply and a request to close this screen; only the config case
     * does any work on the list.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // A reply is only used when its deviceId matches the device opened on this
                    // screen; replies for other devices are ignored.
                    String did = intent.getStringExtra("deviceId");
                    if (did.equals(curDeviceInfo.getDid())) {
                        String http = intent.getStringExtra("http");
                        // The raw HTTP text is split into its XML body, and the info string taken
                        // from that body decides whether it is a record file list at all.
                        String responseXML = HttpUtils.getResponseXML(http);
                        String xmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                        if (xmlInfo != null) {
                            Log.e("RemoteRecordActivity", "  xmlInfo=" + xmlInfo);
                            if (xmlInfo.contains("RecordFileList")) {
                                List<RemoteRecordBean> mList = XmlUtils.parseRemoteRecord(responseXML);
                                // A non-empty parse closes the loading dialog and cancels the
                                // pending timeout message so it cannot later show a timeout toast.
                                if (!mList.isEmpty()) {
                                    if (exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                        handler.removeMessages(SEARCH_RECORD_FINISHED);
                                    }
                                    // A result holding exactly one entry is shown as "no files"
                                    // and nothing is added to the list.
                                    if (mList.size() == 1) {
                                        ToastUtil.showToast(RemoteRecordActivity.this, getString(R.string.fileDesc_NoFiles));
                                        return;
                                    }
                                    for (RemoteRecordBean mRemoteRecordBean : mList) {
                                        // contains uses the bean's equals, so entries already in
                                        // the list, for example from an earlier page, are not
                                        // added twice.
                                        if (!remoteRecordLists.contains(mRemoteRecordBean)) {
                                            String startTime = TimeUtils.long2String(TimeUtils.formatP6SToMills(mRemoteRecordBean.startTime));
                                            // Keeps the stop time from index 9 on; for a value in
                                            // the yyyyMMdd HHmmss layout that is the HHmmss part
                                            // after the space.
                                            String stopTime = mRemoteRecordBean.stopTime.substring(9);
                                            mRemoteRecordBean.recordTime = startTime + "-" + stopTime;

                                            long startMills = TimeUtils.formatP6SToMills(mRemoteRecordBean.startTime);
                                            long stopMills = TimeUtils.formatP6SToMills(mRemoteRecordBean.stopTime);

                                            // Duration is stop minus start plus the zone offset; a
                                            // 90-second recording in a zone one hour ahead gives
                                            // 90000 - 3600000 = -3510000 ms before formatting.
                                            long totalTime = stopMills - startMills + m_timezoneOffset;
                                            mRemoteRecordBean.totalTime = TimeUtils.formatTotalTimeToString(totalTime);
                                            // Size rounded half-up to two decimals after dividing
                                            // by 1048576; a fileSize of "5242880" becomes 5.0 and
                                            // "1572864" becomes 1.5.
                                            double d = Double.parseDouble(mRemoteRecordBean.fileSize) / CONVERSION;
                                            BigDecimal b = new BigDecimal(d);
                                            double d1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                            mRemoteRecordBean.showfileSize = Double.toString(d1);
                                            remoteRecordLists.add(mRemoteRecordBean);
                                        }
                                    }
                                    // One notify after the loop refreshes the list once for the
                                    // whole batch.
                                    remoteRecordAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(RemoteRecordActivity.this, getString(R.string.fileDesc_NoFiles));
                                }
                            } else {
                                // A reply without a record file list still closes the dialog,
                                // cancels the timeout and reports that no files were found.
                                if (exitDialog.isShowing()) {
                                    exitDialog.dismiss();
                                    handler.removeMessages(SEARCH_RECORD_FINISHED);
                                }
                                showToast(R.string.fileDesc_NoFiles);
                            }
                        }
                    }
                    break;
                // Closes this screen when the "GET_IMAGE_FRAGMENT" broadcast arrives.
                case "GET_IMAGE_FRAGMENT":
                    finish();
                    break;
            }
        }
    };

    /**
     * Message sent 1200 ms after a pull, to end the refresh and load-more indicators and stamp the
     * refresh time.
     */
    private static final int LV_UPDATE = 1001;
    /**
     * Bound to the main looper, so the dialog and list changes made in handleMessage run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Toasts a timeout only if the loading dialog is still showing, then dismisses it.
                case SEARCH_RECORD_FINISHED:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(RemoteRecordActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case LV_UPDATE:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // The refresh label shows the current wall-clock time as yyyy-MM-dd HH:mm:ss.
                    listView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_download;
    }

    @Override
    public void setUpView() {
        // Edge-to-edge setup runs before setTitleColor, which only adds its own status bar view
        // below Android 15.
        applyAndroid16EdgeToEdge(R.color.white, true);
        setTitleColor();
        tvSearchStartTime = findViewById(R.id.tv_start_time);
        tvSearchEndTime = findViewById(R.id.tv_end_time);
        listView = findViewById(R.id.lv_remote_image);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.video_list);
        setRightImage(R.drawable.search);
        // initCurrentTime must run before the zone offset is read below, because it is where the
        // calendar is created; otherwise calendar would be null there.
        initCurrentTime();
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        // The list is created before the adapter so getCount and getView have data to read from
        // the first layout pass.
        remoteRecordLists = new ArrayList<>();
        remoteRecordAdapter = new RemoteRecordAdapter(this);
        listView.setAdapter(remoteRecordAdapter);
        regFilter();
        Intent intent = getIntent();
        if (intent != null) {
            String did = intent.getStringExtra("did");
            // The device is looked up by the "did" extra; curDeviceInfo is used by every search
            // and by the receiver's device check.
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        }
        // Offset is taken from the calendar set moments earlier, so it reflects the zone and
        // daylight rules in force at start-up.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        // The first search uses the whole-day range from initCurrentTime and page 1.
        searchRemoteRecordLists();
        // The dialog is built only once; it can be cancelled by the user.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
    }

    @Override
    protected void clickRight() {
        showSearchRecordTime();
    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat taps and otherwise does nothing.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
    }

    public final void setTitleColor() {
        // Below Android 15 the status bar is made translucent and a view of exactly the status bar
        // height, in the toolbar colour, is pinned to the top of the decor view to colour it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, statusBarHeight);
            layoutParams.gravity = Gravity.TOP;
            statusView.setLayoutParams(layoutParams);
            statusView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            decorView.addView(statusView);
        }
    }

    /**
     * Resets the range to a whole day, 00:00:00 to 23:59:59, on the day given by the intent extras
     * or today, and shows it in both time labels.
     */
    private void initCurrentTime() {
        if (calendar == null)
            calendar = Calendar.getInstance();
        // The calendar is moved to now on every call, and the half-day search reads its hour and
        // minute as left here.
        calendar.setTimeInMillis(System.currentTimeMillis());
        searchYear = getIntent().getIntExtra("curYear", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, so 1 is added to match the 1-based month in the extras and in
        // the formatted strings.
        searchMonth = getIntent().getIntExtra("curMonth", calendar.get(Calendar.MONTH) + 1);
        searchDay = getIntent().getIntExtra("curDay", calendar.get(Calendar.DAY_OF_MONTH));
        // The device strings use yyyyMMdd HHmmss while the labels use yyyy-MM-dd HH:mm:ss; both
        // come from the same numbers.
        mStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        mEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        String time1 = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        tvSearchStartTime.setText(time1);
        String time2 = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        tvSearchEndTime.setText(time2);
    }

    @Override
    public void onRefresh() {
        searchRemoteRecordLists();
        // The indicators are stopped after a fixed delay rather than when the reply arrives.
        handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
    }

    @Override
    public void onLoadMore() {
        searchRemoteRecordLists();
        handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
    }

    private void regFilter() {
        // Only the close-screen action is registered here; the config action is supplied through
        // getActions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_IMAGE_FRAGMENT");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Inner class so it reads the activity's list directly; it holds no copy of its own.
     */
    public class RemoteRecordAdapter extends BaseAdapter {

        private LayoutInflater mInfalter;

        public RemoteRecordAdapter(Context context) {
            mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Returns 0 while the list does not exist yet.
            if (remoteRecordLists == null) {
                return 0;
            } else {
                return remoteRecordLists.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return remoteRecordLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when given one, finding its child views only when a row is first
         * inflated and caching them in the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInfalter.inflate(R.layout.item_remote_record, null);
                viewHolder = new ViewHolder();
                viewHolder.recordTime = convertView.findViewById(R.id.tv_record_Time);
                viewHolder.totalTime = convertView.findViewById(R.id.tv_total_time);
                viewHolder.download = convertView.findViewById(R.id.iv_download);
                viewHolder.showfileSize = convertView.findViewById(R.id.tv_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RemoteRecordBean mRemoteRecordBean = remoteRecordLists.get(position);
            viewHolder.recordTime.setText(mRemoteRecordBean.recordTime);
            viewHolder.totalTime.setText(mRemoteRecordBean.totalTime);
            viewHolder.showfileSize.setText(mRemoteRecordBean.showfileSize);
            // A new listener is set on every bind so a recycled row opens the dialog for its
            // current position, not the one it was first built for.
            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSetDialog(remoteRecordLists.get(position));
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView recordTime, totalTime;
            TextView showfileSize;
            ImageView download;
        }
    }

    /**
     * Sends the range to the device and then asks for page curPage of the matching files; the
     * attribute request is sent first so the page request uses the new range.
     */
    private void searchRemoteRecordLists() {
        String attributeXml = getPutRemoteRecordXML(mStartTime, mEndTime);
        new CmdRecordFileList(mCmdManager).putAttribute(curDeviceInfo.getDid(), attributeXml, new CmdSerialCallback() {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                // Replies to the attribute request are consumed and ignored.
                return true;
            }

            @Override
            protected boolean onResult(String response, Intent intent) {
                return true;
            }
        });

        // The loading dialog is shown only for the page request and is closed by each of its three
        // callbacks.
        showCommonDialog();

        new CmdRecordFileList(mCmdManager).getFileList(curDeviceInfo.getDid(), curPage, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                List<RemoteRecordBean> mList = XmlUtils.parseRemoteRecord(response);
                // Parses the page with the same rules as the broadcast path: one entry means no
                // files, and new entries get their time span, duration and size strings.
                if (!mList.isEmpty()) {
                    if (mList.size() == 1) {
                        showToast(R.string.fileDesc_NoFiles);
                        return true;
                    }
                    for (RemoteRecordBean mRemoteRecordBean : mList) {
                        if (!remoteRecordLists.contains(mRemoteRecordBean)) {
                            String startTime = TimeUtils.long2String(TimeUtils.formatP6SToMills(mRemoteRecordBean.startTime));
                            String stopTime = mRemoteRecordBean.stopTime.substring(9);
                            mRemoteRecordBean.recordTime = startTime + "-" + stopTime;

                            long startMills = TimeUtils.formatP6SToMills(mRemoteRecordBean.startTime);
                            long stopMills = TimeUtils.formatP6SToMills(mRemoteRecordBean.stopTime);

                            long totalTime = stopMills - startMills + m_timezoneOffset;
                            mRemoteRecordBean.totalTime = TimeUtils.formatTotalTimeToString(totalTime);
                            double d = Double.parseDouble(mRemoteRecordBean.fileSize) / CONVERSION;
                            BigDecimal b = new BigDecimal(d);
                            double d1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            mRemoteRecordBean.showfileSize = Double.toString(d1);
                            remoteRecordLists.add(mRemoteRecordBean);
                        }
                    }
                    remoteRecordAdapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.fileDesc_NoFiles);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.fileDesc_NoFiles);
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                showToast(R.string.fileDesc_NoFiles);
                super.onTimeOut();
            }
        });
        // The counter goes up as soon as the requests are sent, not when a reply arrives, so a
        // failed page is not asked for again by the next pull.
        curPage++;
    }

    /**
     * Builds the attribute body with the given begin and end strings inserted as they are; the
     * timezone, sum count and per-page fields are fixed, with 15 files per page.
     */
    private static final String getPutRemoteRecordXML(String startTime, String endTime) {
        StringBuilder builder = new StringBuilder(350)
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n")
                .append("<RecordFileListAttribute Version=\"1.0\">\n")
                .append("<begin_time>").append(startTime).append("</begin_time>\n")
                .append("<end_time>").append(endTime).append("</end_time>\n")
                .append("<timezone_min_between_utc>480</timezone_min_between_utc>\n")
                .append("<RecordFileSumCount>0</RecordFileSumCount>\n")
                .append("<RecordFileCountPerPage>15</RecordFileCountPerPage>\n")
                .append("</RecordFileListAttribute>\n");
        return builder.toString();
    }

    private void showSearchRecordTime() {
        // The popup is built once and reused; the dismiss listener set here stays on it and
        // restores full opacity every time it closes.
        if (window == null) {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_search_remote_image, null);
            initPopView(view);
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAnimationStyle(R.style.choose_area_anim_style);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xffffffff);
            window.setBackgroundDrawable(dw);
            // The helper's returned shift is negated and used as the y offset of a bottom-gravity
            // show anchored on the start-time label.
            int popupShift = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, tvSearchStartTime);

            window.showAtLocation(tvSearchStartTime, Gravity.BOTTOM, 0, -popupShift);

            // Dims the activity to half opacity while the popup is open.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp2 = getWindow().getAttributes();
                    lp2.alpha = 1f;
                    getWindow().setAttributes(lp2);
                }
            });
        } else {
            // Later opens only recompute the shift and dim the window; the content view and
            // listeners from the first build are kept.
            int popupShift = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, window.getContentView(), tvSearchStartTime);
            window.showAtLocation(tvSearchStartTime, Gravity.BOTTOM, 0, -popupShift);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Wires the four popup choices; the two search choices each clear the list, set a new range,
     * reset the page to 1 and search.
     */
    private void initPopView(View view) {
        TextView tvSearchOneDay = view.findViewById(R.id.tv_search_one_day);
        tvSearchOneDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // The list is cleared and shown empty before the new search so rows from the old
                // range never mix with the new one.
                remoteRecordLists.clear();
                remoteRecordAdapter.notifyDataSetChanged();
                initCurrentTime();
                curPage = 1;
                searchRemoteRecordLists();
            }
        });
        TextView tvSearchHalfDay = view.findViewById(R.id.tv_search_half_day);
        tvSearchHalfDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                remoteRecordLists.clear();
                remoteRecordAdapter.notifyDataSetChanged();
                searchYear = getIntent().getIntExtra("curYear", calendar.get(Calendar.YEAR));
                searchMonth = getIntent().getIntExtra("curMonth", calendar.get(Calendar.MONTH) + 1);
                searchDay = getIntent().getIntExtra("curDay", calendar.get(Calendar.DAY_OF_MONTH));
                // Hour and minute come from the calendar as last set by initCurrentTime, not from
                // the time of this tap.
                searchHour = calendar.get(Calendar.HOUR_OF_DAY);
                searchMinute = calendar.get(Calendar.MINUTE);
                // Start is 12 hours before the end on the same day, clamped to midnight; at 14:25
                // the range is 02:25:00 to 14:25:59, and at 09:10 it is 00:00:00 to 09:10:59.
                int startHour = searchHour - 12;
                int startMinute = searchMinute;
                if (startHour < 0) {
                    startHour = 0;
                    startMinute = 0;
                }
                mStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, startHour, startMinute, 0);
                mEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, searchHour, searchMinute, 59);
                String time1 = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, startHour, startMinute, 0);
                tvSearchStartTime.setText(time1);
                String time2 = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, searchHour, searchMinute, 59);
                tvSearchEndTime.setText(time2);
                curPage = 1;
                searchRemoteRecordLists();
            }
        });
        TextView tvSearchCustom = view.findViewById(R.id.tv_search_custom);
        tvSearchCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // The custom range is chosen in another screen; the "isRecord" flag is passed to
                // it and the result arrives in onActivityResult.
                Intent intent = new Intent(RemoteRecordActivity.this, RemoteImageCustomSearchActivity.class);
                intent.putExtra("isRecord", true);
                startActivityForResult(intent, REQUEST_CODE_SEARCH_CUSTOM);
            }
        });
        TextView tvSearchCancel = view.findViewById(R.id.tv_search_cancel);
        tvSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the custom-search request changes the range.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_CUSTOM:
                    // Any part missing from the extras is read as -1 and formatted as is into the
                    // range strings.
                    Bundle b = data.getExtras();
                    int startYear = b.getInt("searchStartYear", -1);
                    int startMonth = b.getInt("searchStartMonth", -1);
                    int startDay = b.getInt("searchStartDay", -1);
                    int startHour = b.getInt("searchStartHour", -1);
                    int startMinute = b.getInt("searchStartMinute", -1);
                    int stopYear = b.getInt("searchEndYear", -1);
                    int stopMonth = b.getInt("searchEndMonth", -1);
                    int stopDay = b.getInt("searchEndDay", -1);
                    int stopHour = b.getInt("searchEndHour", -1);
                    int stopMinute = b.getInt("searchEndMinute", -1);
                    // Same order as the popup searches: clear, set the range and labels, reset the
                    // page, then search.
                    remoteRecordLists.clear();
                    remoteRecordAdapter.notifyDataSetChanged();
                    mStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", startYear, startMonth, startDay, startHour, startMinute, 0);
                    mEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", stopYear, stopMonth, stopDay, stopHour, stopMinute, 59);
                    String time1 = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", startYear, startMonth, startDay, startHour, startMinute, 0);
                    tvSearchStartTime.setText(time1);
                    String time2 = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", stopYear, stopMonth, stopDay, stopHour, stopMinute, 59);
                    tvSearchEndTime.setText(time2);
                    curPage = 1;
                    searchRemoteRecordLists();
                    break;
            }
        }
    }

    /**
     * Offers three actions for one recording, with its time span as the dialog title.
     */
    private void showSetDialog(final RemoteRecordBean remoteRecordBean) {
        final CustomDialog dialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_choose_remote_record);
        // Outside taps do not close the dialog but the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        final TextView tvDeviceName = dialog.findViewById(R.id.dialog_title);
        tvDeviceName.setText(remoteRecordBean.recordTime);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Live view hands the chosen bean back to the calling screen with "isRemoteRecord" set to
        // true, then finishes this one.
        TextView tvLiveView = dialog.findViewById(R.id.tv_liveview);
        tvLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("remoteRecordBean", remoteRecordBean);
                intent.putExtra("isRemoteRecord", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView tvDownload = dialog.findViewById(R.id.tv_download);
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Download opens the download screen with the bean and the device id, but only
                // after storage permission is granted; on refusal nothing happens.
                PermissionUtils.checkStoragePermission(RemoteRecordActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(RemoteRecordActivity.this, RemoteRecordDownloadActivity.class);
                            intent.putExtra("remoteRecordBean", remoteRecordBean);
                            intent.putExtra("did", curDeviceInfo.getDid());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }
}
