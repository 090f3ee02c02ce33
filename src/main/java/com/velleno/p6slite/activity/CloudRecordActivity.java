/*
 * Lists one device's cloud recordings for a chosen time range, lets the user switch channel on
 * multi-channel devices, and downloads or previews a chosen recording. Setup reads the device key
 * "did" from the launching intent. It gets the cloud device id from the DeviceInfo or through
 * ObsApi.getDeviceId, then queries that day's records. The search screen, the channel popup and
 * startup all call obsGetRecordInfoByDay with the shared fields mStartTime, mEndTime, mObsDevId,
 * mObsDevChannel, mObsType and mUserId. Each successful query replaces cloudRecordList, which the
 * inner adapter reads directly. A download is watched by a 20-second inactivity timer on the
 * main-thread handler, then converted, handed to MediaManager and its local file deleted.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsNetCallback;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.linkwill.widget.LinkCircleProgressView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.OBS_FILE;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.widget.XListView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * Single screen that owns the query state, the record list, the channel names and the download
 * dialogs; the inner adapter and every callback read and write these fields directly instead of
 * passing values around.
 */
public class CloudRecordActivity extends CanBackByBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private static final int LV_UPDATE = 1001;
    private static final int LV_LOAD = 1002;
    /**
     * Request code for the search screen, matched in onActivityResult to pick up the new time
     * range.
     */
    private static final int REQUEST_CODE_SEARCH = 10;
    private XListView listView;
    private TextView tvSection;
    private TextView tvChannel;
    private ImageView ivChoose;
    private CloudRecordAdapter adapter;
    /**
     * Backing data for the adapter. A successful query replaces it whole rather than appending,
     * and it is cleared before a newly searched range is queried.
     */
    private List<OBS_FILE> cloudRecordList;
    private Calendar calendar;
    /**
     * Search date parts; the month is 1-based, so it matches the curMonth extra and Calendar.MONTH
     * + 1.
     */
    private int searchYear = 0;
    private int searchMonth = 0;
    private int searchDay = 0;
    /**
     * Query bounds in the compact form "%04d%02d%02d %02d%02d%02d": year, month and day, a space,
     * then hour, minute and second. Both are set by initCurrentTime and replaced by
     * onActivityResult.
     */
    private String mStartTime;
    private String mEndTime;
    private SharedPreferences session;
    private String curDid;
    /**
     * Cloud device id; empty until resolved. The channel popup and the search result send no query
     * while it is empty.
     */
    private String mObsDevId = "";
    /**
     * 1-based channel number kept as a string. Popup position pos maps to pos + 1, so position 2
     * becomes "3". The download path parses it back to an int.
     */
    private String mObsDevChannel = "1";
    /**
     * Record type filter sent unchanged with every query.
     */
    private String mObsType = "0";
    /**
     * -1 means no user id was stored for the current username; in that case no query is sent from
     * this screen.
     */
    private long mUserId = -1;
    private CustomDialog progressDialog;
    private LinkCircleProgressView progressView;
    /**
     * Used as a message code for the download watchdog, not as a duration; the delay is the 20000
     * ms given each time it is posted.
     */
    private static final int TIMEOUT = 140;
    /**
     * True from the start of a download until progress reaches 100, so conversion is started only
     * once per download.
     */
    private boolean isDownloading = false;
    /**
     * Channel display names indexed by zero-based channel position; index i matches channel i + 1.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private boolean isAiot = false;
    /**
     * Set when a generic camera name was filled in locally, which makes setUpListeners ask the
     * device for better names.
     */
    private boolean noNameList = false;
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_download;
    }

    @SuppressLint("HandlerLeak")

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LV_UPDATE:
                    break;
                case LV_LOAD:
                    break;
                case TIMEOUT:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToast(CloudRecordActivity.this, getString(R.string.dev_cloud_download_fail));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.mock_bg_gray1,true);
        hideCommonTitle();
        setTitleColor();
        listView = (XListView) findViewById(R.id.lv_cloud_record);
        tvSection = (TextView) findViewById(R.id.cloud_tv_section);
        tvChannel = (TextView) findViewById(R.id.cloud_title_content);
        ivChoose = (ImageView) findViewById(R.id.cloud_title_iv);
        findViewById(R.id.cloud_title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen range comes back in onActivityResult as the long extras cloud_start
                // and cloud_end.
                Intent intent = new Intent(CloudRecordActivity.this, CloudRecordSearchActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });
        findViewById(R.id.cloud_title_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.cloud_title_content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFlashModeDialog();
            }
        });

    }

    @Override
    public void setUpListeners() {
        // Must run before the query below, which reads mStartTime and mEndTime.
        this.initCurrentTime();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        cloudRecordList = new ArrayList<>();
        adapter = new CloudRecordAdapter(this);
        listView.setAdapter(adapter);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        curDid = getIntent().getStringExtra("did");
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(curDid);
        String deviceId = deviceInfo.deviceId;
        // The user id is stored under the username plus "_userId"; for username "user1" the key is
        // "user1_userId".
        String username = session.getString("username", "");
        mUserId = session.getLong(username + "_userId", -1);

        // With a stored user id the spinner is shown. The query then runs at once if DeviceInfo
        // already has a cloud device id; otherwise getDevId resolves it first and queries from its
        // callback.
        if (mUserId > -1) {
            showCommonDialog();
            if (!TextUtils.isEmpty(deviceId)) {
                mObsDevId = deviceId;
                LogUtils.e("cloud_", "startTime:" + mStartTime + " endTime:" + mEndTime + " devID:" + mObsDevId + " channel:" + mObsDevChannel + " userId:" + mUserId);
                obsGetRecordInfoByDay(mStartTime, mEndTime, mObsDevId, mObsDevChannel, mObsType, mUserId);
            } else {
                getDevId();
            }
        }
        DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(curDid);
        // Defaults to one channel. If the value is missing or not a number, the parse fails
        // silently and the single-channel layout below is used.
        int cloudStorageChannel = 1;
        try {
            cloudStorageChannel = Integer.parseInt(deviceInfoById.getCloudStorageChannel());
        }catch (Exception e){}
        if (cloudStorageChannel>1) {
            // Names passed by the caller win. A null or empty list, or a blank first name, makes
            // the code build names locally from the channel count.
            nameList = getIntent().getStringArrayListExtra("nameList");
           if (nameList ==null||nameList.isEmpty()||TextUtils.isEmpty(nameList.get(0))){
               nameList = new ArrayList<>();
               // Index 0 is the tracking camera; the others get the panoramic name. With 4
               // channels: i=1 and i=2 see a list size below 3, add the plain name and set
               // noNameList; i=3 sees size 3 and adds the name with suffix 3.
               for (int i = 0; i< deviceInfoById.getChannelSize(); i++){
                   if (i==0){
                       nameList.add(getString(R.string.tracking_ball_machine));
                   }else{
                       if (nameList.size()>=3){
                           nameList.add(getString(R.string.panoramic_gun_machine)+i);
                       }else{
                           noNameList=true;
                           nameList.add(getString(R.string.panoramic_gun_machine));
                       }
                   }
               }
           }
           // Asks the device for its per-channel abilities, which may overwrite nameList later
           // without changing the title text.
           if (noNameList){
               getNameWhenNoNameList();
           }
            // For this device kind the chooser is shown only when there is more than one name, and
            // the title starts on the first name because mObsDevChannel starts at "1".
            if (DeviceUtils.isAIOTDeviceNewUiPlayback(deviceInfoById)){
                isAiot=true;
                if (nameList.size()==1){
                    ivChoose.setVisibility(View.GONE);
                    tvChannel.setText(R.string.video_list);
                }else{
                    tvChannel.setText(nameList.get(0));
                }
            }else{
                // isAiot stays false on this path, so showFlashModeDialog returns at once even if
                // the title is tapped.
                ivChoose.setVisibility(View.GONE);
                tvChannel.setText(R.string.video_list);
            }
        }else{
            ivChoose.setVisibility(View.GONE);
            tvChannel.setText(R.string.video_list);
        }
    }

    /**
     * Fetches PTZ abilities through PtzCapManager using the base activity's command manager and
     * handler. Only the multi-channel callback changes anything; single-channel success and
     * failure leave nameList unchanged.
     */
    private void getNameWhenNoNameList() {
        PtzCapManager.INSTANCE.getPtzCap(curDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(@Nullable PTZDevCap ptzDevCap) {
            }

            @Override
            public void onMultiChannelSuccess(@Nullable PTZDevCapList ptzDevCapList) {
                super.onMultiChannelSuccess(ptzDevCapList);
                if (ptzDevCapList == null || ptzDevCapList.PTZDevCapList == null || ptzDevCapList.PTZDevCapList.isEmpty()) {
                    return;
                } else {
                    // Maps ChannelID to a name: channel 0 is the tracking camera, supported
                    // channels get the fixed-camera name plus a running number, and the rest get
                    // the panoramic name. Channels 0, 1 (supported), 2 and 3 (supported) give
                    // tracking, fixed 1, panoramic and fixed 2.
                    Map<Integer, String> map = new HashMap<>();
                    int num = 1;
                    for (PTZDevCap cap : ptzDevCapList.PTZDevCapList) {
                        if (cap.ChannelID == 0) {
                            map.put(cap.ChannelID, mContext.getString(R.string.tracking_ball_machine));
                            continue;
                        }
                        if (cap.Support) {
                            map.put(cap.ChannelID, mContext.getString(R.string.fixed_ball_machine) + num);
                            num++;
                        } else {
                            map.put(cap.ChannelID, mContext.getString(R.string.panoramic_gun_machine));
                        }
                    }
                    // Replaces the names only when the device reported at least as many channels
                    // as there are names. Each list position is then looked up by a channel id
                    // equal to that position, keeping the old list length.
                    if (map.size() >= nameList.size()) {
                        int oldSize = nameList.size();
                        nameList.clear();
                        for (int i = 0; i < oldSize; i++) {
                            nameList.add(map.get(i));
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();

            }
        });
    }

    /**
     * Opens the channel popup only for the AIoT layout with two or more names. The entry at
     * mObsDevChannel minus 1 is shown as selected.
     */
    private void showFlashModeDialog() {

        if (!isAiot || nameList.isEmpty() || nameList.size() == 1) {
            return;
        }
        List<SelectBean> lists = new ArrayList<>();
        for (int i = 0; i < nameList.size(); i++) {
            if((Integer.parseInt(mObsDevChannel) - 1) == i){
                lists.add(new SelectBean(nameList.get(i), true));
            }else {
                lists.add(new SelectBean(nameList.get(i), false));
            }
        }
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, tvChannel);
        dialog.setList(true, lists);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                // Picking the current channel, or picking while the cloud device id is still
                // unknown, only closes the popup. A different channel updates the title and
                // queries again with the same time range.
                if (!TextUtils.isEmpty(mObsDevId)) {
                    boolean needQuery = false;
                    if (pos != Integer.parseInt(mObsDevChannel) - 1) {
                        needQuery = true;
                    }
                    if (needQuery) {
                        showCommonDialog();
                        mObsDevChannel = "" + (pos + 1);
                        tvChannel.setText(nameList.get(pos));
                        obsGetRecordInfoByDay(mStartTime, mEndTime, mObsDevId, mObsDevChannel, mObsType, mUserId);
                    }

                }
                dialog.dismissPopupWindow();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    @Override
    public void onClick(View v) {
        DoubleClickAble.isFastDoubleClick();
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
    }

    @Override
    public void onLoadMore() {
        handler.sendEmptyMessageDelayed(LV_LOAD, 1200);
    }

    /**
     * Takes the date from the curYear, curMonth and curDay extras and falls back to today for any
     * missing one. It builds a whole-day range, 00:00:00 to 23:59:59, in two forms: compact
     * strings for the query fields and a dashed form for the label. Locale.ENGLISH keeps the
     * digits ASCII; month 3 and day 5 become "03" and "05".
     */
    private void initCurrentTime() {
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        searchYear = getIntent().getIntExtra("curYear", calendar.get(Calendar.YEAR));
        searchMonth = getIntent().getIntExtra("curMonth", calendar.get(Calendar.MONTH) + 1);
        searchDay = getIntent().getIntExtra("curDay", calendar.get(Calendar.DATE));
        mStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        mEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        String startTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        String endTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        tvSection.setText(getString(R.string.cloud_section) + " " + startTime + " -- " + endTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_SEARCH == requestCode) {
            if (data != null) {
                long startTime = data.getLongExtra("cloud_start", -1);
                long endTime = data.getLongExtra("cloud_end", -1);
                if (startTime > 0 && endTime > 0) {
                    String start = TimeUtils.long2String(startTime);
                    String end = TimeUtils.long2String(endTime);
                    tvSection.setText(getString(R.string.cloud_section) + " " + start + " -- " + end);
                    LogUtils.e("cloud_", "onActivityResult start:" + startTime + " end:" + endTime);
                    mStartTime = TimeUtils.long2ObsString(startTime);
                    mEndTime = TimeUtils.long2ObsString(endTime);
                    // Re-queries only when both ids are known. The list is emptied and the adapter
                    // notified first, so old rows disappear while the new query runs.
                    if (!TextUtils.isEmpty(mObsDevId) && mUserId > -1) {
                        if (cloudRecordList != null) {
                            cloudRecordList.clear();
                        } else {
                            cloudRecordList = new ArrayList<>();
                        }
                        adapter.notifyDataSetChanged();
                        showCommonDialog();
                        obsGetRecordInfoByDay(mStartTime, mEndTime, mObsDevId, mObsDevChannel, mObsType, mUserId);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reads the outer cloudRecordList on every call, so replacing that field and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    public class CloudRecordAdapter extends BaseAdapter {
        private LayoutInflater mInfalter;

        public CloudRecordAdapter(Context context) {
            mInfalter = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Guards the case where a query result left the list null, which then shows as zero
            // rows.
            if (cloudRecordList == null)
                return 0;
            return cloudRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return cloudRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through a ViewHolder kept in the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInfalter.inflate(R.layout.item_cloud_record, null);
                holder = new ViewHolder();
                holder.tvTime = (TextView) convertView.findViewById(R.id.cloud_time);
                holder.tvType = (TextView) convertView.findViewById(R.id.cloud_type);
                holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_total_time);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
                holder.ivDownload = (ImageView) convertView.findViewById(R.id.cloud_download);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OBS_FILE record = cloudRecordList.get(position);
            if (record != null) {
                try {
                    // long2String gives date and time separated by a space. The row shows the
                    // begin date once, then the start and end times joined by "--". Any parse
                    // failure leaves the row's previous time text in place.
                    String beginTime = TimeUtils.long2String(record.beginTime);
                    String endTime = TimeUtils.long2String(record.endtime);
                    String[] start = beginTime.split(" ");
                    String[] end = endTime.split(" ");
                    String date = start[0];
                    String startTime = start[1];
                    String endTimes = end[1];
                    holder.tvTime.setText(date + " " + startTime + "--" + endTimes);
                } catch (Exception e) {
                }
                String type = record.type;
                holder.tvType.setText(getString(R.string.cloud_type) + getEventByType(type));
                holder.tvDuration.setText(getString(R.string.cloud_duration) + TimeUtils.formatTotalTimeToString2(record.duration));
                try {
                    // Treats size as bytes and divides twice by 1024, rounding half-up to two
                    // decimals. A size of 1000000 gives 0.95367… and shows as "0.95M"; 3670016
                    // shows as "3.5M", because the double is printed without trailing zeros.
                    double size = Double.parseDouble("" + record.size) / 1024 / 1024;
                    BigDecimal b = new BigDecimal(size);
                    double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.tvSize.setText(getString(R.string.cloud_size) + f1 + "M");
                } catch (Exception e) {

                }
                // The listener is set on every bind, so a recycled row always opens the dialog for
                // the record at its current position.
                holder.ivDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectDialog(record);
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvTime, tvType, tvDuration, tvSize;
            ImageView ivDownload;
        }
    }

    /**
     * Maps record type codes to label strings. Codes "0" and "3", any unlisted code and null all
     * get the "all" label, and "9" and "10136" share the electric-fence label.
     */
    private String getEventByType(String type) {
        if ("0".equals(type)) {
            return getString(R.string.cloud_type_all);
        } else if ("1".equals(type)) {
            return getString(R.string.cloud_type_manual);
        } else if ("2".equals(type)) {
            return getString(R.string.cloud_type_plan);
        } else if ("3".equals(type)) {
            return getString(R.string.cloud_type_all);
        } else if ("4".equals(type)) {
            return getString(R.string.cloud_type_motion);
        } else if ("5".equals(type)) {
            return getString(R.string.cloud_type_pir);
        } else if ("6".equals(type)) {
            return getString(R.string.cloud_type_people);
        } else if ("7".equals(type)) {
            return getString(R.string.cloud_type_face_check);
        } else if ("8".equals(type)) {
            return getString(R.string.cloud_type_face_know);
        } else if ("9".equals(type)) {
            return getString(R.string.electric_fence);
        } else if ("10".equals(type)) {
            return getString(R.string.leave_post_detect);
        } else if ("11".equals(type)) {
            return getString(R.string.smart_tracking);
        } else if ("12".equals(type)) {
            return getString(R.string.cross_the_border_detect);
        } else if ("13".equals(type)) {
            return getString(R.string.link_playback_type_doorbell);
        } else if ("14".equals(type)) {
            return getString(R.string.poison_air_detect);
        } else if ("26".equals(type)) {
            return getString(R.string.push_car_detect);
        }
        // 10000 以上的类型
        else if ("10101".equals(type)) {
            return getString(R.string.fall_detection_record);
        } else if ("10102".equals(type)) {//宠物识别
            return getString(R.string.pet_identification_record);
        } else if ("10110".equals(type)) {//陌生人
            return getString(R.string.al_stranger_video);
        } else if ("10111".equals(type)) {//跟随识别
            return getString(R.string.follow_people);
        } else if ("10116".equals(type)) {
            return getString(R.string.gesture_emergency_assistance);
        } else if ("10117".equals(type)) {
            return getString(R.string.al_fire_detect_video);
        } else if ("10136".equals(type)) {
            return getString(R.string.electric_fence);
        }else {
            return getString(R.string.cloud_type_all);
        }
    }

    /**
     * Confirmation dialog for one record with three actions. Cancel closes it. Download saves the
     * file. Preview returns the record's beginTime as the string extra cloud_time with RESULT_OK
     * and closes this screen.
     */
    private void showSelectDialog(final OBS_FILE record) {
        final CustomDialog dialog = new CustomDialog(this, R.style.DimDialogStyle, R.layout.dialog_cloud_download);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.cloud_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cloud_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only after storage permission is granted; when it is denied
                // nothing else happens and the dialog stays open.
                PermissionUtils.checkStoragePermission(CloudRecordActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            dialog.dismiss();
                            isDownloading = true;
                            // Arms the inactivity watchdog before the download starts. onProgress
                            // re-arms it, and onSuccess and onFail remove it.
                            handler.sendEmptyMessageDelayed(TIMEOUT, 20000);
                            showProgressDialog();
                            // Target path built by MediaManager from the device key, the numeric
                            // channel and the device nickname.
                            final String path = MediaManager.recordPrepareProtocol(CloudRecordActivity.this, curDid, Integer.parseInt(mObsDevChannel), FList.getInstance().getDeviceInfoById(curDid).getNickName());
                            DevicesManage.getInstance().obsDownloadFile(record.fileUrl, path, DIDUtils.getDidMiddleNumber(curDid), new OnMp4ConvertOver() {
                                @Override
                                public void onFail() {
                                    handler.removeMessages(TIMEOUT);
                                    if (null != progressDialog) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtil.showToast(CloudRecordActivity.this, getString(R.string.dev_cloud_download_fail));
                                }

                                @Override
                                public void onSuccess(String out) {
                                    handler.removeMessages(TIMEOUT);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSuccessDialog();
                                            MediaManager.shareMp4ToSystem(mContext, out, "Movies/P6SLite/videos");
                                            File file = new File(out);
                                            file.delete();
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progress) {
                                    // Progress is ignored once the progress dialog has cleared
                                    // progressView or once isDownloading is false.
                                    if (progressView != null && isDownloading) {
                                        handler.removeMessages(TIMEOUT);
                                        handler.sendEmptyMessageDelayed(TIMEOUT, 20000);
                                        progressView.setProgress(progress);
                                        // At 100 the flag is cleared before conversion is posted,
                                        // so repeated 100 reports start obsConvertDownload on the
                                        // path only once.
                                        if (100 == progress) {
                                            isDownloading = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DevicesManage.getInstance().obsConvertDownload(path);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            LogUtils.e("cloud_", "path:" + record.fileUrl);
                        }
                    }
                });

            }
        });
        try {
            String beginTime = TimeUtils.long2String(record.beginTime);
            String endTime = TimeUtils.long2String(record.endtime);
            String date = beginTime.split(" ")[0];
            String startTime = beginTime.split(" ")[1];
            String endTimes = endTime.split(" ")[1];
            ((TextView) dialog.findViewById(R.id.cloud_select_msg)).setText(date + " " + startTime + "--" + endTimes + "?");
        } catch (Exception e) {

        }

        dialog.findViewById(R.id.cloud_download_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("cloud_time", "" + record.beginTime);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Non-cancelable progress dialog. When the view reports that progress has reached its top, the
     * listener is detached and progressView is set to null, which also stops onProgress from
     * updating it. Then the dialog closes.
     */
    private void showProgressDialog() {
        progressDialog = new CustomDialog(this, R.style.DimDialogStyle, R.layout.dialog_cloud_download_progress);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressView = (LinkCircleProgressView) progressDialog.findViewById(R.id.cloud_download_progress);
        progressView.setOnChangeListener(new LinkCircleProgressView.OnChangeListener() {
            @Override
            public void onProgressChanged(float progress, float top) {
                if (progress >= top) {
                    if (progressView != null) {
                        progressView.setOnChangeListener(null);
                        progressView = null;
                    }
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Dismissible notice shown after a successful download; its button only closes it.
     */
    private void showSuccessDialog() {
        final CustomDialog dialog = new CustomDialog(this, R.style.DimDialogStyle, R.layout.dialog_cloud_download_success);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.cloud_download_know)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resolves the cloud device id when DeviceInfo lacks one. On success it queries at once, and
     * the spinner opened in setUpListeners is closed by that query's callbacks. On failure it
     * closes the spinner, and only code -1 shows the timeout toast.
     */
    private void getDevId() {
        ObsApi.getDeviceId(mUserId, curDid, "", new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                mObsDevId = deviceId;
                obsGetRecordInfoByDay(mStartTime, mEndTime, mObsDevId, mObsDevChannel, mObsType, mUserId);
            }

            @Override
            public void onFail(int code, String msg) {
                dismissCommonDialog();
                if (code == -1) {
                    showToast(R.string.request_timeout);
                }
            }
        });
    }

    /**
     * Both outcomes close the spinner. On failure the current list and rows stay as they were. On
     * success the body is parsed into a new list, sorted by OBS_FILE's natural order and shown on
     * the UI thread. An empty or null result shows the no-data toast instead.
     */
    private void obsGetRecordInfoByDay(String startTime, String endTime, String devId, String channel, String type, long userID) {
        ObsApi.obsGetRecordInfoByDay(startTime, endTime, devId, channel, type, userID, new ObsNetCallback() {
            @Override
            public void onFail(int code) {
                dismissCommonDialog();
            }

            @Override
            public void onSuccess(Response result) {
                dismissCommonDialog();
                try {
                    // Reads the whole response body as text. An IOException here is only printed,
                    // with the spinner already closed.
                    String json = result.body().string();
                    cloudRecordList = ObsJsonParser.parseObsFileList(json);
                    if (cloudRecordList != null && cloudRecordList.size() > 0) {
                        Collections.sort(cloudRecordList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(CloudRecordActivity.this, getString(R.string.no_data));
                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Below API level 35 (VANILLA_ICE_CREAM) it makes the status bar translucent and adds a
     * colored view, as tall as the status bar, at the top of the decor view. On newer versions
     * nothing is added here.
     */
    public final void setTitleColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorViews = (ViewGroup) getWindow().getDecorView();
            View mStatusBarView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(CloudRecordActivity.this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            layoutParams.gravity = Gravity.TOP;
            mStatusBarView.setLayoutParams(layoutParams);
            mStatusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            decorViews.addView(mStatusBarView);
        }
    }

}
