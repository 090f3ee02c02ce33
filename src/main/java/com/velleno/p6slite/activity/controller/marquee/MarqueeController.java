/*
 * Decides whether to show a scrolling banner with today's push-message count for one device, and
 * shows it at most once per 30 minutes for each account and device. start() filters out unsuitable
 * devices and asks the cloud-storage service for the device's due status. It then either checks
 * the SD card for today's recordings or goes straight to counting messages. The count comes from
 * the message server when the device's P6SMessageV2 flag is "true" and a message URL is
 * configured, and from the local push database otherwise. showMarquee() stores a throttle time in
 * shared preferences, then inflates the banner into mParent and removes it when scrolling ends,
 * when the close icon is tapped, or when the banner itself is tapped.
 */
package com.velleno.p6slite.activity.controller.marquee;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.record.PlaybackQueryDayCallback;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.MsgHttpSelector;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.MarqueeTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class MarqueeController {

    private Context mContext;
    private String mDid;
    public ViewGroup mParent;
    /**
     * Looked up once in the constructor; if no device matches mDid it stays null and start() does
     * nothing.
     */
    private DeviceInfo mInfo;
    private SharedPreferences session;
    private String username;
    private Handler mCmdHandler;
    private OnMarqueeListener listener;
    /**
     * Icon override for the banner; 0 leaves the layout's own image in place.
     */
    private int resourceId = 0;

    public void setListener(OnMarqueeListener listener) {
        this.listener = listener;
    }

    public MarqueeController(Context mContext, ViewGroup mParent, String mDid, Handler mCmdHandler) {
        this.mContext = mContext;
        this.mParent = mParent;
        this.mDid = mDid;
        this.mInfo = FList.getInstance().getDeviceInfoById(mDid);
        this.session = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.username = UserUtil.getAccount(mContext);
        this.mCmdHandler = mCmdHandler;

    }

    /**
     * Returns without any request for a missing device, a non-cloud or non-host device, or one
     * with an empty deviceId; outside the China server, a device with an ICCID that DeviceUtils
     * counts as a cloud card is also skipped.
     */
    public void start() {
        if (mInfo == null) {
            return;
        }
        if (!mInfo.isCloudDevice() || TextUtils.isEmpty(mInfo.deviceId) || !DeviceUtils.isHost(mInfo.attr3)) {
            return;
        }
        if (!ErpCustom.isServerChina()) {
            if (!TextUtils.isEmpty(mInfo.iccid)) {
                if (DeviceUtils.isCloudCard(mInfo)) {
                    return;
                }
            }
        }
        // When the callback reports flow as true no banner is attempted; otherwise a device with
        // TF-card status first checks today's SD-card recordings.
        ObsApi.getDueInfo(mInfo.deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean flow, boolean isDue) {
                if(flow){
                    return;
                }
                if(mInfo.isCloudDeviceTFStatus()){
                    getSdcardRecord();
                }else {
                    getPushMsgCount();
                }
            }
        });
    }

    /**
     * Queries today's recordings of type "all" for the current date; only an empty or null result,
     * a failure or a timeout falls through to the message count, so a day with SD-card recordings
     * shows no banner.
     */
    private void getSdcardRecord(){
        final String year = "" + TimeUtils.getCurSdcardRecordYear(System.currentTimeMillis());
        final String month = "" + TimeUtils.getCurSdcardRecordMonth(System.currentTimeMillis());
        final String day = "" + TimeUtils.getCurSdcardRecordDay(System.currentTimeMillis());
        DevicesManage.getInstance().getRecordInfoByDay(mDid, 0, 1, "all",
                year, month, day, new PlaybackQueryDayCallback(mCmdHandler) {
                    @Override
                    public void onSuccess(List<RecordListVO> list) {
                        super.onSuccess(list);
                        if (list == null || list.isEmpty()) {
                            getPushMsgCount();
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                        super.onFail(errMsg);
                        getPushMsgCount();
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        getPushMsgCount();
                    }
                });
    }

    /**
     * Both branches reach showMarquee only when the count is above zero.
     */
    private void getPushMsgCount() {
        String isP6sMessageV2 = mInfo.P6SMessageV2;
        if ("true".equalsIgnoreCase(isP6sMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
            getObsPushMsgCount();
        } else {
            getLocalPushMsgCount();
        }
    }

    private void getObsPushMsgCount(){
        // Defaults to -1 when no user id was stored under the account-prefixed key.
        long userId = session.getLong(username + "_userId", -1L);
        Map<String, Object> map = new HashMap<>();
        map.put("did", mDid);
        map.put("userId", userId);
        // Counts from the start of the current day, and the phone's default time zone ID is sent
        // with it.
        map.put("startTime", TimeUtils.getDailyStartTime(System.currentTimeMillis()));
        map.put("timeZone", TimeZone.getDefault().getID());
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                // The response is unwrapped by LoginDataUtils before its "total" field is read; a
                // missing field or bad JSON is caught and printed, so no banner appears.
                data = LoginDataUtils.getData(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int total = jsonObject.getInt("total");
                    if (total > 0) {
                        String pushMegCount = total + "";
                        // Example: a total of 57 shows "57", 100 shows "100", and 101 shows
                        // "100+".
                        if (total > 100) {  //大于100就只显示100+
                            pushMegCount = "100+";
                        }
                        showMarquee(String.format(mContext.getResources().getString(R.string.marquee), pushMegCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String message) {
                return false;
            }
        };
        // MsgHttpSelector picks between the v1 and v2 endpoint paths; both receive the same query
        // map.
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl(
                "/dispose-server/api/v1/msg/select-count-time",
                "/dispose-server/api/v2/msg/select-count-time"
        ), map, callBack);
    }

    private void getLocalPushMsgCount(){
        DatabaseManager databaseManager = new DatabaseManager(mContext);
        // Reads today's locally stored push records for this device; only the number of records is
        // used, capped for display the same way as the server count.
        List<PushBean> list = databaseManager.getPushData(mDid, "", TimeUtils.getCurDay(), 0L);
        int pushMsgCount;
        if (!list.isEmpty()) {
            pushMsgCount = list.size();
            String strPushMsgCount = pushMsgCount + "";
            if (pushMsgCount > 100) {
                strPushMsgCount = "100+";
            }
            showMarquee(String.format(mContext.getResources().getString(R.string.marquee), strPushMsgCount));
        }
    }

    public void showMarquee(String pushMsg) { // 播放动画展示提示

        // The throttle key combines account and device, so each user and device pair has its own
        // window of 1,800,000 ms.
        long time = session.getLong(username + mDid + "refreshTime", 0);
        long now = System.currentTimeMillis();
        if (now - time < 1000 * 60 * 30) {//前后两次间隔小于30分钟，则不显示。
            return;
        }
        // The timestamp is saved before the banner is built, so the window starts as soon as
        // showing is decided.
        session.edit().putLong(username + mDid + "refreshTime", now).apply();

        // onMarqueeShow fires before the view is inflated and added.
        if (listener != null) {
            listener.onMarqueeShow();
        }
        mParent.setVisibility(View.VISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.layout_marquee, mParent, false);
        MarqueeTextView messageLayout = (MarqueeTextView) view.findViewById(R.id.tv_marquee);
        messageLayout.startScroll(pushMsg);
        ImageView icon = view.findViewById(R.id.img1);
        if(resourceId != 0){
            icon.setImageResource(resourceId);
        }
        // Scrolling end and the close icon only dismiss the banner; a tap on the banner dismisses
        // it and also calls onMarqueeClick.
        messageLayout.setOnMarqueeListener(() -> {
            mParent.removeView(view);
            mParent.setVisibility(View.GONE);
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            mParent.removeView(view);
            mParent.setVisibility(View.GONE);
        });
        view.setOnClickListener(v -> {
                    mParent.removeView(view);
                    mParent.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onMarqueeClick();
                    }
                }
        );
        // The banner fills mParent in both directions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mParent.addView(view, layoutParams);
    }

    public void setImageResource(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Only hides mParent; an inflated banner stays attached until one of its own dismiss handlers
     * runs.
     */
    public void hideMarquee() {
        if(mParent != null){
            mParent.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host react when the banner appears and when the user taps it.
     */
    public interface OnMarqueeListener {
        void onMarqueeShow();

        void onMarqueeClick();
    }
}
