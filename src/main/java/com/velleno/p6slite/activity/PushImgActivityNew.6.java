package com.velleno.p6slite.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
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
 * Push-message list for one or several devices, with plain search, AI search and playback. Many
 * steps call setCanJumpMain(false) before leaving for another screen, because onPause calls
 * ActivityCollector.finishAll2() whenever that flag is still set.
 */
public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {
    private File processedFile;
    private LinearLayout ll_top, ll_et_search2;
    private TextView tv_search_ok2,tv_default_screen;
    public EditText et_search2;
    private RelativeLayout rl_image;
    private ImageView iv_image,iv_date, iv_ai_select_search;
    private LinearLayout ll_search2;
    public LinearLayout ll_guess_search2, ll_ai_select;
    public DeviceInfo curDeviceInfo;
    public ArrayList<String> channelList;
    private HashMap<Integer, String> channelMap;
    private String currentPlayingBeanId;
    private  int mediaCurState;//回放状态
    public int gifPosition;
    /*推送设备id集合*/
    private ArrayList<String> mDidList;
    public boolean isToSearch, isObsPlayback, isSet;
    private boolean isShowAiSearchResult;
    public boolean isFinishing, isOpenAi, isMultiDid;
    public int historyOpenAi;
    public TextView tvEventCount;
    public EditText et_search;
    public TextView tv_filter_interval,tv_guess_search;
    private LinearLayout ll_search;
    public LinearLayout ll_sort,ll_guess_search;
    SmartRefreshLayout swipeRefreshLayout;
    private LinearLayout noPlaybackControl;
    private RelativeLayout rlMonitorContent;
    private PushRecordController recordController;
    private PushDataController pushDataController;
    private LinearLayout rl_push_no_notification;
    private PushBean pushBean;

    private InputMethodManager imm;
    private ImageView iv_play_back;
    public ImageView iv_background;
    private String[] mPermissions;
    private AiSelectPopupWindow aiSelectPopupWindow;
    public String queryValue2;

    private void showPhotoDialog() {
        MsgAiPopupWindow dialog = new MsgAiPopupWindow(mContext, et_search);
        dialog.setCallback(new MsgAiPopupWindow.OnClickCallback() {
            @Override
            public void onTakePhoto() {
                dialog.dismissPopupWindow();
                if (Util.checkPermissionAllGranted(mContext, mPermissions)) {
                    // Clear the flag before the camera or permission screen opens, so the
                    // resulting onPause does not close every activity.
                    setCanJumpMain(false);
                    takePhoto();
                } else {
                    setCanJumpMain(false);
                    ActivityCompat.requestPermissions(PushImgActivityNew.this, mPermissions, 10);
                }
            }

            @Override
            public void onTakePic() {
                dialog.dismissPopupWindow();
                setCanJumpMain(false);
                PermissionUtils.checkStoragePermission(PushImgActivityNew.this, new PermissionUtils.PermissionCallback() {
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

    private void goSearchAiHelp() {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        List<Map<String, Object>> devicesInfo = new ArrayList<>();
        for (DeviceInfo device : FList.getInstance().list()) {
            // Only non-null, non-NVR devices that pass isObsMessageDev and fail isZTEDevice go
            // into the list handed to the web page.
            if (device != null && !isNVR(device) && DeviceUtils.isObsMessageDev(device) && !DeviceUtils.isZTEDevice(device)) {
                Map<String, Object> deviceInfo = new HashMap<>();
                int status = device.getStatus();
                int serverStatus = device.getServerStatus();
                deviceInfo.put("deviceName", device.nickName);
                // A device counts as online when either its local status or its server status is
                // 1.
                deviceInfo.put("isOnline", status == 1 || 1 == serverStatus ? "true" : "false");
                deviceInfo.put("did", device.did);
                devicesInfo.add(deviceInfo);
            }
        }
        String json = new Gson().toJson(devicesInfo);
        intent.putExtra("deviceList", json);
        intent.putExtra("OBS_TYPE", 4);
        intent.putExtra("isObsPush", true);
        QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
        setCanJumpMain(false);
        // Request code 100 is shared with goBuyObsPush.
        startActivityForResult(intent, 100);
    }

    private void getEventRefreshBySearch(String queryValue) {
        // Hide the keyboard before the query so the results are not covered.
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        pushDataController.getEventRefreshBySearch(queryValue);
    }

    private void showSearch() {
        // Pause playback in state 1 before its view is hidden.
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
        // Reset the interval label to the plain search window, not the AI one.
        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    private void dismissSearch() {
        isToSearch = false;
        /*顶部 title*/
        ll_top.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);
        ll_guess_search.setVisibility(View.GONE);
        et_search.setText("");
        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    private void showAiSearch() {
        // The AI selector is shown only when the device reports "true" for LPRorFaceReco, AI is
        // open and the device is not an NVR.
        if ("true".equals(curDeviceInfo.LPRorFaceReco) && isOpenAi && !isNVR()) {
            ll_ai_select.setVisibility(View.VISIBLE);
            iv_ai_select_search.setVisibility(View.GONE);
            if (aiSelectPopupWindow != null) {
                aiSelectPopupWindow.isCloudAiSelected = true;
            }
        }
        // Reset so a back press from this view leaves the page instead of reopening the input.
        isShowAiSearchResult = false;
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        /*顶部 title*/
        ll_top.setVisibility(View.GONE);
        ll_search2.setVisibility(View.VISIBLE);
        if (isMultiDid) {
            setCommonTitle(getResources().getString(R.string.ai_search), getResources().getColor(R.color.color_passenger_flow_tv), 18);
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

    /**
     * Shows the filter window above the list. A startTime of -1 means no window and hides the
     * label.
     */
    private void setTime(boolean isSearch,long startTime,long endTime){
        if (startTime == -1) {
            tv_filter_interval.setVisibility(View.GONE);
        } else {
            try {
                String start = TimeUtils.long2String(startTime);
                String end = TimeUtils.long2String(endTime);
                // The fixed offsets expect long2String to give "yyyy-MM-dd HH:mm:ss". A shorter
                // string throws inside the try, and the label is hidden.
                String start2 = start.substring(11, 13) + ":" + start.substring(14, 16) + ":" + start.substring(17, 19);
                String end2 = end.substring(11, 13) + ":" + end.substring(14, 16) + ":" + end.substring(17, 19);
                tv_filter_interval.setVisibility(View.VISIBLE);
                String t1 = getString( R.string.filter_interval) + start.substring(0, 4) + "-" + start.substring(5, 7) + "-" + start.substring(8, 10) + " " + start2;
                String t2;
                // A search window may span several days, so the end date is shown too. Otherwise
                // only the end time of day follows, as label + start date + start time + "-" + end
                // time.
                if (isSearch){
                    t2 = " - " + end.substring(0, 4) + "-" + end.substring(5, 7) + "-" + end.substring(8, 10) + " " + end2;
                }else {
                    t2 = "-" + end2;
                }
                tv_filter_interval.setText(t1 + t2);
            } catch (Exception e) {
                tv_filter_interval.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void clickLeft() {
        // On the multi-device result view, back returns to the AI search input instead of closing
        // the page.
        if (isMultiDid && isShowAiSearchResult) {
            showAiSearch();
            if (!isMultiDid){
                rlMonitorContent.setVisibility(View.VISIBLE);
            }
        } else {
            super.clickLeft();
        }
    }

    private void showAiSearchResult() {
        isShowAiSearchResult = true;
        if (isMultiDid) {
            ll_search2.setVisibility(View.GONE);
            setCommonTitle(getResources().getString(R.string.ai_search_result), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            iv_date.setVisibility(View.GONE);
            ll_search2.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(queryValue2)){
                tv_default_screen.setVisibility(View.VISIBLE);
                tv_search_ok2.setVisibility(View.GONE);
            }else{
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

        // An empty query with several devices means the search was made from a picture, so the
        // picture takes the title's place.
        if (TextUtils.isEmpty(queryValue2) && isMultiDid) {
            hideCommonTitle();
            rl_image.setVisibility(View.VISIBLE);
            int borderColor = Color.parseColor("#5F8ADE");
            float density = getResources().getDisplayMetrics().density;
            // The radius is 8dp in pixels, for example 24 at density 3.0.
            int radius = (int) (8 * density);
            if (processedFile.exists() && processedFile.canRead()) {
                Glide.with(mContext)
                        .load(processedFile)
                        .transform(new RoundedCornerBorderTransformation(radius, 0, borderColor))
                        .into(iv_image);
            }
        } else {
            rl_image.setVisibility(View.GONE);
            visibleCommonTitle();
        }
    }

    /**
     * Connection loss: playback state is reset on the UI thread, then the device is marked for
     * reconnect.
     */
    @Override
    public void onOffline(int off) {
        if (shouldHandlePageCallbacksIndependently()) {
            super.onOffline(off);
            return;
        }
        if (!isFinishing()) {
            // Cleared at once, before the UI task runs, so no later callback treats the old item
            // as still playing.
            currentPlayingBeanId = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the task may run after the page has started finishing.
                    if (PushImgActivityNew.this.isFinishing()) {
                        return;
                    }
                    ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                    iv_play_back.setImageResource(R.drawable.play_back);
                    mediaCurState = 0;
                    gifPosition = -1;
                    refreshAdapterView();
                }
            });
            /*非多通道获取准确的状态*/
            if (mDidList != null && mDidList.size() == 1 && curDeviceInfo != null && curDeviceInfo.isLowPower) {
                // With a single low-power device, the base class handles the state, and playback
                // is neither stopped nor reconnected here.
                super.onOffline(off);
                return;
            }
            if (pushBean != null && recordController != null && recordController.obsManager != null && recordController.obsManager.mDeviceInfoMap != null && recordController.obsManager.mDeviceInfoMap.get(pushBean.did) != null) {
                recordController.playbackStop(isObsPlayback, pushBean);
                DeviceInfo deviceInfo = recordController.obsManager.mDeviceInfoMap.get(pushBean.did);
                // Only devices that are not low-power and not link devices are set to status 2 and
                // queued for reconnect.
                if (!deviceInfo.isLowPower && !LinkDeviceType.isLinkDevices(pushBean.did)) {
                    deviceInfo.setStatus(2);
                    ReConnectManager.getInstance().checkFirstForDid(pushBean.did);
                }
            }
        }
    }

    @Override
    public void onSleep() {
        // Unlike onOffline, the base class always runs first.
        super.onSleep();
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        currentPlayingBeanId = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PushImgActivityNew.this.isFinishing()) {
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

    public void stopRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadMore();
        }
    }

    public void setPlayBackground(String url, PushBean pushBean) {
        // isSet lets the background be set once, from the first item in showList. All three
        // overloads share it, so whichever image arrives first wins.
        if (!isSet && pushDataController.showList.size() > 0) {
            String first = pushDataController.showList.get(0).url;
            // Matches when this bean's url contains the first item's url. The image comes from the
            // given url, not from the first item.
            if (pushBean.url.contains(first)) {
                isSet = true;
                Glide.with(mContext).load(url).into(iv_background);
            }
        }
    }

    public void setPlayBackgroundBySpareUrl(PushBean pushBean, Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0) {
            String first = pushDataController.showList.get(0).spareUrl;
            // Same rule as setPlayBackground, applied to spareUrl.
            if (pushBean.spareUrl.contains(first)) {
                isSet = true;
                iv_background.setImageBitmap(bitmap);
            }
        }
    }

    public void setPlayBackground(PushBean pushBean,Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0) {
            String first = pushDataController.showList.get(0).url;
            if (pushBean.url.contains(first)) {
                isSet = true;
                iv_background.setImageBitmap(bitmap);
            }
        }
    }

    public boolean checkPlay(int position){
        // True only while mediaCurState is 1 and the given row is the one recorded in gifPosition.
        // Both are reset to 0 and -1 when the device goes offline or sleeps.
        return mediaCurState == 1 && gifPosition == position;
    }

    private boolean isRemoteShutdown(DeviceInfo deviceInfo){
        if (deviceInfo == null) {
            return false;
        }
        if (!ErpCustom.isServerChina()) {
            return false;
        }
        return deviceInfo.getPowerStatus() == 0;
    }

    public void goBuyObsPush(boolean isObsPush) {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("OBS_TYPE", 0);
        intent.putExtra("isObsPush", isObsPush);
        // OBS_TYPE 0 is replaced by 4 only for a single non-NVR device in the push case, when
        // messageAi is 1 and historyOpenAi is 0. All other cases record the click event.
        if (isObsPush && !isMultiDid && !isNVR() && ObsServerApi.messageAi == 1 && historyOpenAi == 0) {
            intent.putExtra("OBS_TYPE", 4);
        } else {
            AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
        }
        QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
        setCanJumpMain(false);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageEnd("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageEnd("messages_device_pg");
        }
        // Playback in state 1 is paused whenever the page leaves the foreground.
        if (mediaCurState == 1) controlPlayPause();
        // This is the public field, not Activity.isFinishing(). When set, it skips finishAll2 and
        // the handler clearing for one pause only, then resets.
        if (isFinishing) {
            isFinishing = false;
            return;
        }
        if (isCanJumpMain()) ActivityCollector.finishAll2();
        if (mCmdHandler != null) {
            // Drop pending command callbacks so none runs against a paused page.
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only NVRs query OSD, one command per channel. Names arrive asynchronously and in any order.
     */
    public void getOSD() {
        if (isNVR()) {
            int channelSize = curDeviceInfo.getChannelSize();
            for (int i = 0; i < channelSize; i++) {
                // Captured per iteration so each callback knows its own 1-based channel.
                int curChannel = i + 1;
                CmdOSD cmdOSD = new CmdOSD(mCmdManager);
                cmdOSD.getOSD(curDeviceInfo.getDid(), i + 1, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String xml, Intent intent) {
                        OSD osd = XmlUtils.parseOSD(xml);
                        // A reply without displayTime is ignored, even if it has a name.
                        if (osd != null && osd.displayName != null && osd.displayTime != null) {
                            String channelName = null;
                            OSD.DisplayName displayName = osd.displayName;
                            if (!TextUtils.isEmpty(displayName.name)) {
                                // Only the text before the first '^' is used as the channel name.
                                String[] split = displayName.name.split("\\^");
                                channelName = split[0];
                                channelMap.put(curChannel, channelName);
                            }
                            // Runs even when the name is empty, to refresh the list with the old
                            // label.
                            setChannel(curChannel);
                        }
                        return true;
                    }
                });
            }
        }
    }

    private void setChannel(int channelNum) {
        if (channelMap.containsKey(channelNum)) {
            // The 1-based channel number is used directly as the list index, so channelList must
            // hold an entry at index 0 and one for each channel up to channelSize. Otherwise set
            // throws.
            channelList.set(channelNum, "[D" + channelNum + "] " + channelMap.get(channelNum));
        }
        // The channel adapter may not exist yet. The list still changes and shows on its next
        // bind.
        if (pushDataController.channelAdapter != null) {
            pushDataController.channelAdapter.notifyDataSetChanged();
        }
        refreshAdapterView();
    }

    /**
     * A device needs at least two channels to count as an NVR, whatever its type string says.
     */
    public boolean isNVR() {
        DeviceInfo deviceInfo = this.curDeviceInfo;
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {
            // A dtype containing "IPC" never counts, even if it also contains "NVR" or "NBD". The
            // check ignores case.
            if (deviceInfo.dtype != null && !deviceInfo.dtype.toUpperCase().contains("IPC")
                    && (deviceInfo.dtype.toUpperCase().contains("NVR")
                    || deviceInfo.dtype.toUpperCase().contains("NBD"))) {
                return true;
            }
            // Fallback when dtype is null or does not match, using the same rules on the attr5
            // type.
            String attr5DevType = deviceInfo.getAttr5DevType();
            if (attr5DevType != null && !attr5DevType.toUpperCase().contains("IPC")
                    && (attr5DevType.toUpperCase().contains("NVR") || attr5DevType.toUpperCase().contains("NBD"))) {
                return true;
            }
        }
        return false;
    }
}
