package com.velleno.p6slite.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.pictures.CmdOSD;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.mall.face.Util;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.xmlconfig.OSD;
import com.velleno.p6slite.popupwindow.AiSelectPopupWindow;
import com.velleno.p6slite.popupwindow.MsgAiPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.RoundedCornerBorderTransformation;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message list screen for one or several devices, adding keyword search, AI search (text, photo or
 * gallery image) and inline playback of an event on top of PushImgActivityNew. It also reacts to
 * device offline and sleep events.
 */
public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener,
        P2POfflineListener {

    private PushDataController pushDataController;
    private LinearLayout ll_top;
    private RelativeLayout rlMonitorContent;
    private LinearLayout ll_search;
    private LinearLayout ll_search2;
    private LinearLayout ll_et_search2;
    private TextView tv_default_screen;
    private TextView tv_search_ok2;
    private RelativeLayout rl_image;
    private ImageView iv_image;
    private ImageView iv_ai_select_search;
    private ImageView iv_play_back;
    private InputMethodManager imm;
    private int mediaCurState;
    private String currentPlayingBeanId;
    private LinearLayout rl_push_no_notification;
    SmartRefreshLayout swipeRefreshLayout;
    private ArrayList<String> mDidList;
    private File processedFile;
    private PushBean pushBean;
    private PushRecordController recordController;
    private String[] mPermissions;
    private boolean isShowAiSearchResult;
    private ImageView iv_date;
    private AiSelectPopupWindow aiSelectPopupWindow;
    private LinearLayout noPlaybackControl;

    private HashMap<Integer, String> channelMap;

    /**
     * Each choice clears the can-jump-main flag before leaving this screen. Otherwise onPause
     * would see it set and call ActivityCollector.finishAll2(), closing the app's activities while
     * the camera, gallery or web page is open.
     */
    private void showPhotoDialog() {
        MsgAiPopupWindow dialog = new MsgAiPopupWindow(mContext, et_search);
        dialog.setCallback(new MsgAiPopupWindow.OnClickCallback() {
            @Override
            public void onTakePhoto() {
                dialog.dismissPopupWindow();
                if (Util.checkPermissionAllGranted(mContext, mPermissions)) {
                    setCanJumpMain(false);
                    takePhoto();
                } else {
                    setCanJumpMain(false);
                    // Request code 10 is used when camera permission is missing. takePhoto() only
                    // runs here once every entry in mPermissions is already granted.
                    ActivityCompat.requestPermissions(PushImgActivityNewest.this, mPermissions, 10);
                }
            }

            @Override
            public void onTakePic() {
                dialog.dismissPopupWindow();
                setCanJumpMain(false);
                PermissionUtils.checkStoragePermission(PushImgActivityNewest.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            setCanJumpMain(false);
                            pickFromGallery();
                        }
                    }
                });
            }

            @Override
            public void onSearchAiHelp() {
                dialog.dismissPopupWindow();
                setCanJumpMain(false);
                goSearchAiHelp();
            }
        });
        dialog.show();
        dialog.showBaseTitle(View.GONE);
    }

    /**
     * Sends the web page a JSON list of devices that can use cloud message search. NVRs, devices
     * that are not OBS message devices and isZTEDevice devices are left out. An empty device list
     * still opens the page with "[]".
     */
    private void goSearchAiHelp() {
        Intent toWebViewIntent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        List<Map<String, Object>> deviceList = new ArrayList<>();
        for (DeviceInfo deviceInfo : FList.getInstance().list()) {
            if (deviceInfo != null && !isNVR(deviceInfo)
                    && DeviceUtils.isObsMessageDev(deviceInfo)
                    && !DeviceUtils.isZTEDevice(deviceInfo)) {
                Map<String, Object> deviceMap = new HashMap<>();
                int status = deviceInfo.getStatus();
                int serverStatus = deviceInfo.getServerStatus();
                deviceMap.put("deviceName", deviceInfo.nickName);
                // A device counts as online if either its P2P status or its server status is 1.
                // The value is passed as the string "true" or "false", not as a boolean.
                boolean isOnline = status == 1
                        || 1 == serverStatus;
                deviceMap.put("isOnline", isOnline ? "true" : "false");
                deviceMap.put("did", deviceInfo.did);
                deviceList.add(deviceMap);
            }
        }
        toWebViewIntent.putExtra("deviceList", new Gson().toJson(deviceList));
        toWebViewIntent.putExtra("OBS_TYPE", 4);
        toWebViewIntent.putExtra("isObsPush", true);
        String refPageName = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
        QtPageUtil.collectRefPageName(toWebViewIntent, refPageName);
        setCanJumpMain(false);
        // Request code 100 is shared with goBuyObsPush.
        startActivityForResult(toWebViewIntent, 100);
    }

    /**
     * The keyboard is hidden first so the refreshed list is not covered by it.
     */
    private void getEventRefreshBySearch(String search) {
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        pushDataController.getEventRefreshBySearch(search);
    }

    /**
     * A playing event (mediaCurState 1) is paused before the list and player are hidden, so
     * playback does not continue behind the search panel.
     */
    private void showSearch() {
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        ll_top.setVisibility(View.GONE);
        ll_search.setVisibility(View.VISIBLE);
        ll_guess_search.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        rl_push_no_notification.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
            et_search.setText("");
        }

        tv_filter_interval.setVisibility(View.GONE);
    }

    private void disMissAiSearch() {
        isShowAiSearchResult = false;
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        ll_top.setVisibility(View.VISIBLE);
        ll_search2.setVisibility(View.GONE);
        ll_guess_search2.setVisibility(View.GONE);
        et_search2.setText("");
        rlMonitorContent.setVisibility(View.VISIBLE);
        tv_filter_interval.setVisibility(View.GONE);
        ll_sort.setVisibility(View.GONE);
        showRight(true);
        rl_image.setVisibility(View.GONE);
        visibleCommonTitle();

        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    /**
     * Assumes TimeUtils.long2String returns "yyyy-MM-dd HH:mm:ss". The substrings 0-4, 5-7, 8-10,
     * 11-13, 14-16 and 17-19 pick out year, month, day, hour, minute and second. With isAiShowYear
     * false the text is label + "YYYY-MM-DD HH:mm:ss-HH:mm:ss", and with true the end also gets
     * its date after " - ". A start of -1 means no filter. A string too short for the substrings
     * throws, and the label is hidden instead.
     */
    private void setTime(boolean isAiShowYear, long start, long end) {
        String rtn;
        if (start != -1) {
            try {
                String startStr = TimeUtils.long2String(start);
                String endStr = TimeUtils.long2String(end);
                String timeStart = startStr.substring(11, 13) + ":" + startStr.substring(14, 16) + ":" + startStr.substring(17, 19);
                String timeEnd = endStr.substring(11, 13) + ":" + endStr.substring(14, 16) + ":" + endStr.substring(17, 19);

                if (tv_filter_interval.getVisibility() == View.VISIBLE) {
                    tv_filter_interval.setVisibility(View.VISIBLE);
                }

                String s = getString(R.string.filter_interval)
                        + startStr.substring(0, 4) + "-"
                        + startStr.substring(5, 7) + "-"
                        + startStr.substring(8, 10) + " "
                        + timeStart;
                String s2;
                if (isAiShowYear) {
                    s2 = " - " + endStr.substring(0, 4) + "-"
                            + endStr.substring(5, 7) + "-"
                            + endStr.substring(8, 10) + " "
                            + timeEnd;
                } else {
                    s2 = "-" + timeEnd;
                }

                rtn = s + s2;

                tv_filter_interval.setText(rtn);
            } catch (Exception e) {
                tv_filter_interval.setVisibility(View.GONE);
            }
        } else {
            tv_filter_interval.setVisibility(View.GONE);
        }
    }

    /**
     * The local AI selector is only offered for a non-NVR device with LPRorFaceReco "true" while
     * AI is on. In that case cloud AI is marked as the selected mode.
     */
    private void showAiSearch() {
        if ("true".equals(curDeviceInfo.LPRorFaceReco) && isOpenAi && !isNVR()) {
            ll_ai_select.setVisibility(View.VISIBLE);
            iv_ai_select_search.setVisibility(View.GONE);
            if (aiSelectPopupWindow != null) {
                aiSelectPopupWindow.isCloudAiSelected = true;
            }
        }
        isShowAiSearchResult = false;
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        ll_top.setVisibility(View.GONE);
        ll_search2.setVisibility(View.VISIBLE);

        if (isMultiDid) {
            setCommonTitle(getResources().getString(R.string.ai_search),
                    getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            iv_date.setVisibility(View.VISIBLE);
        }

        ll_guess_search2.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        rl_push_no_notification.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(et_search2.getText().toString().trim())) {
            et_search2.setText("");
        }

        tv_filter_interval.setVisibility(View.GONE);
        rlMonitorContent.setVisibility(View.GONE);
        ll_sort.setVisibility(View.GONE);
        showRight(true);
        rl_image.setVisibility(View.GONE);
        visibleCommonTitle();

        if (!isMultiDid) {
            ll_et_search2.setBackground(getResources().getDrawable(R.drawable.push_search_ll_bg));
            tv_guess_search.setTextColor(getResources().getColor(R.color.mock_tv_grey3));
            tv_guess_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv_guess_search.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    protected void clickLeft() {
        // Back from an AI search result in multi-device mode returns to the AI search input
        // instead of leaving the screen.
        if (isMultiDid && isShowAiSearchResult) {
            showAiSearch();
            if (!isMultiDid) {
                rlMonitorContent.setVisibility(View.VISIBLE);
            }
        } else {
            super.clickLeft();
        }
    }

    private void dismissSearch() {
        isToSearch = false;

        ll_top.setVisibility(View.VISIBLE);

        ll_search.setVisibility(View.GONE);

        ll_guess_search.setVisibility(View.GONE);
        et_search.setText("");

        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    /**
     * Multi-device mode with an empty text query means the search was by image. The chosen picture
     * is then shown in place of the title.
     */
    private void showAiSearchResult() {
        isShowAiSearchResult = true;
        if (isMultiDid) {
            ll_search2.setVisibility(View.GONE);
            setCommonTitle(getResources().getString(R.string.ai_search_result),
                    getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            iv_date.setVisibility(View.GONE);

            ll_search2.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(queryValue2)) {
                tv_default_screen.setVisibility(View.VISIBLE);
                tv_search_ok2.setVisibility(View.GONE);
            } else {
                tv_search_ok2.setVisibility(View.VISIBLE);
                tv_default_screen.setVisibility(View.GONE);
            }
        }

        ll_guess_search2.setVisibility(View.GONE);

        setTime(true, pushDataController.aiSearchStartTime, pushDataController.aiSearchEndTime);

        swipeRefreshLayout.setVisibility(View.VISIBLE);
        tvEventCount.setVisibility(View.VISIBLE);
        rlMonitorContent.setVisibility(View.VISIBLE);
        if (isMultiDid) {
            showRight(false);
        }
        if (TextUtils.isEmpty(queryValue2) && isMultiDid) {
            hideCommonTitle();
            rl_image.setVisibility(View.VISIBLE);
            int strokeColor = Color.parseColor("#5F8ADE");
            // 8 dp border radius in pixels, e.g. 24 px at density 3.
            float cornerRadiusInPixels = getResources().getDisplayMetrics().density * 8;
            // Glide is only asked to load the picture when the file exists and can be read.
            // Otherwise the frame is shown empty.
            if (processedFile.exists() && processedFile.canRead()) {
                Glide.with(mContext)
                        .load(processedFile)
                        .transform(new RoundedCornerBorderTransformation((int)cornerRadiusInPixels,0, strokeColor))
                        .into(iv_image);
            }
        } else {
            rl_image.setVisibility(View.GONE);
            visibleCommonTitle();
        }
    }

    @Override
    public void onOffline(int isOffline) {
        // isFinishing() is checked both here and inside the runnable, because the activity may
        // start finishing before the posted UI update runs.
        if (isFinishing()) {
            return;
        }
        currentPlayingBeanId = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setImageResource(R.drawable.play_back);
                mediaCurState = 0;
                gifPosition = -1;
                refreshAdapterView();
            }
        });
        // With a single low-power device, offline handling is left entirely to the parent class.
        // The stop-playback and reconnect steps below are skipped.
        if (mDidList != null && mDidList.size() == 1 && curDeviceInfo != null) {
            if (curDeviceInfo.isLowPower) {
                super.onOffline(isOffline);
                return;
            }
        }
        if (pushBean != null && recordController != null) {
            // Playback is only stopped when obsManager knows the device of the current event.
            if (recordController.obsManager != null && recordController.obsManager.mDeviceInfoMap != null && recordController.obsManager.mDeviceInfoMap.get(pushBean.did) != null) {
                recordController.playbackStop(isObsPlayback, pushBean);
                DeviceInfo deviceInfo = recordController.obsManager.mDeviceInfoMap.get(pushBean.did);
                // Low-power and LinkDeviceType devices are not marked offline or queued for
                // reconnect. Playback is still stopped for them.
                if (deviceInfo.isLowPower || LinkDeviceType.isLinkDevices(pushBean.did)) {
                    return;
                }
                deviceInfo.setStatus(2);
                ReConnectManager.getInstance().checkFirstForDid(pushBean.did);
            }
        }
    }

    /**
     * Same reset of the player row as onOffline, but with no reconnect attempt.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        currentPlayingBeanId = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setImageResource(R.drawable.play_back);
                mediaCurState = 0;
                gifPosition = -1;
                refreshAdapterView();
            }
        });
    }

    @Override
    public void stopRefresh() {
        // Null-guarded because the refresh layout may not be bound yet when the controller reports
        // back.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadMore();
        }
    }

    @Override
    public void setPlayBackground(String filePath, PushBean bean) {
        // isSet makes only the first match win. The background comes from the first event in
        // showList, matched by URL containment rather than equality.
        if (!isSet && pushDataController.showList.size() > 0 && bean.url.contains(pushDataController.showList.get(0).url)) {
            isSet = true;
            Glide.with(mContext).load(filePath).into(iv_background);
        }
    }

    @Override
    public void setPlayBackgroundBySpareUrl(PushBean bean, Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0 && bean.spareUrl.contains(pushDataController.showList.get(0).spareUrl)) {
            isSet = true;
            iv_background.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setPlayBackground(PushBean bean, Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0 && bean.url.contains(pushDataController.showList.get(0).url)) {
            isSet = true;
            iv_background.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean checkPlay(int position) {
        return mediaCurState == 1 && gifPosition == position;
    }

    /**
     * Remote power-off is only reported on the China server. There, a power status of 0 means shut
     * down, and a null device counts as not shut down.
     */
    private boolean isRemoteShutdown(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        if (!ErpCustom.isServerChina()) {
            return false;
        }
        return deviceInfo.getPowerStatus() == 0;
    }

    @Override
    public void goBuyObsPush(boolean isObsPush) {
        Intent toWebViewIntent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        toWebViewIntent.putExtra("did", mDid);
        toWebViewIntent.putExtra("OBS_TYPE", 0);
        toWebViewIntent.putExtra("isObsPush", isObsPush);
        // OBS_TYPE starts as 0 and becomes 4 only for a single non-NVR device whose message AI is
        // on (messageAi 1) and that never had AI opened (historyOpenAi 0). All other cases record
        // the open-service click event.
        if (isObsPush && !isMultiDid && !isNVR() && ObsServerApi.messageAi == 1 && historyOpenAi == 0) {
            toWebViewIntent.putExtra("OBS_TYPE", 4);
        } else {
            AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
        }
        String refPageName = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
        QtPageUtil.collectRefPageName(toWebViewIntent, refPageName);
        setCanJumpMain(false);
        startActivityForResult(toWebViewIntent, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageEnd("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageEnd("messages_device_pg");
        }
        if (mediaCurState == 1) {
            controlPlayPause();
        }

        // The isFinishing flag is consumed by one pause. That pause skips the finish-all and
        // handler cleanup below.
        if (isFinishing) {
            isFinishing = false;
            return;
        }

        if (isCanJumpMain()) {
            ActivityCollector.finishAll2();
        }
        // Pending command callbacks are dropped so none of them touch the views while the screen
        // is paused.
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void getOSD() {
        if (isNVR()) {
            int count = curDeviceInfo.getChannelSize();
            // Channel numbers start at 1
            for (int i = 0; i < count; i++) {
                // Copied into an effectively final local so the callback can use it.
                int curChannel = (i + 1);
                CmdOSD cmdOSD = new CmdOSD(mCmdManager);
                cmdOSD.getOSD(curDeviceInfo.getDid(), (i + 1), new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String result, Intent intent) {
                        OSD osd = XmlUtils.parseOSD(result);
                        if (osd != null && null != osd.displayName && null != osd.displayTime) {
                            OSD.DisplayName displayName = osd.displayName;
                            if (!TextUtils.isEmpty(displayName.name)) {
                                // Only the part before the first "^" is kept, e.g. "Door^1"
                                // becomes "Door".
                                channelMap.put(curChannel, displayName.name.split("\\^")[0]);
                            }

                            setChannel(curChannel);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Channel 3 named "Door" becomes "[D3] Door". Channels with no name in channelMap keep their
     * old label, but the adapters are still refreshed.
     */
    private void setChannel(int curChannel) {
        if (channelMap.containsKey(curChannel)) {
            channelList.set(curChannel, "[D" + curChannel + "] " + channelMap.get(curChannel));
        }
        if (pushDataController.channelAdapter != null) {
            pushDataController.channelAdapter.notifyDataSetChanged();
        }
        refreshAdapterView();
    }

    @Override
    public boolean isNVR() {
        boolean flag = false;
        if (curDeviceInfo != null && curDeviceInfo.channelSize >= 2) {
            if (curDeviceInfo.dtype != null) {
                if (!curDeviceInfo.dtype.toUpperCase().contains("IPC")
                        && (curDeviceInfo.dtype.toUpperCase().contains("NVR") || curDeviceInfo.dtype.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }

            String devType = curDeviceInfo.getAttr5DevType();
            if (devType != null) {
                if (!devType.toUpperCase().contains("IPC")
                        && (devType.toUpperCase().contains("NVR") || devType.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }
        }
        return flag;
    }

    @Override
    public boolean isNVR(DeviceInfo deviceInfo) {
        boolean flag = false;
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {

            if (deviceInfo.dtype != null) {
                if (!deviceInfo.dtype.toUpperCase().contains("IPC")
                        && (deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }

            String devType = deviceInfo.getAttr5DevType();
            if (devType != null) {
                if (!devType.toUpperCase().contains("IPC")
                        && (devType.toUpperCase().contains("NVR") || devType.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }
        }
        return flag;
    }
}
