/*
 * Builds the live view's grid of function buttons and sends each tap to a per-feature controller.
 * Playback and video quality entries are added as soon as initData runs; the rest depend on the
 * device capability fetched asynchronously, on cached AI and PTZ capabilities, and on a separate
 * dual-light check. Every entry goes through addFunc, which keeps mFuncList unique by tag and
 * sorted, and pushes it to the adapter. clickItem then dispatches by tag to the matching
 * controller, and controllers report their on/off state back through setItemSel.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.cctv.activity.CCTVSettingActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveFunc extends BaseLiveController {

    protected RecyclerView rvFuncList;

    /**
     * Each feature controller below is created in the same step that adds its button, so a tag
     * reaching clickItem implies its controller exists; controllers for unsupported features stay
     * null.
     */
    protected LiveOnKeyAlarm mOneKeyAlarm; // 一键告警
    protected LiveTease mOneKeyTease; // 一键逗便
    protected LiveMirror mLiveMirror; // 镜像
    protected LiveDualLight mLiveDualLight; // 双光
    protected LiveNightLed mLiveNightLed;// 夜视模式
    protected LiveTrack mLiveTrack;  //人体追踪
    protected LiveVideoQuality mLiveVideoQuality;

    protected LiveFuncAdapter mAdapter;
    /**
     * Backing list for the adapter, kept in LiveFuncInfo's own sort order (Collections.sort
     * requires it to be Comparable) and never holding two entries with the same tag.
     */
    protected List<LiveFuncInfo> mFuncList = new ArrayList<>();
    protected GridLayoutManager mGridLayoutManager;
    /**
     * Read from cache in getAiCap and may be null; DeviceUtils.isAiCapSupportTrack is given it as
     * is.
     */
    protected AiCap mAiCap;
    /**
     * Set only when a non-null capability arrives, so it is null until then.
     */
    protected DEV_CAP mCap;

    /**
     * Request codes passed to startActivityForResult for the settings page and the playback page.
     */
    private final int REQUEST_EDIT_PAGE = 100;
    private final int REQUEST_PLAYBACK = 102;

    public LiveFunc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        rvFuncList = (RecyclerView) findViewById(R.id.live_func_btn_list);

    }

    @Override
    protected void initData() {
        // The adapter must exist before initFunc, because every show method ends in addFunc, which
        // calls mAdapter.setList.
        initRecyclerView();
        initFunc();
    }

    protected void initFunc() {
        showPlayback(); //一直显示回放
        showVideoQuality(); //一直显示清晰度
        // Runs after showVideoQuality, so the quality button is already in the list when its
        // controller initialises against the adapter.
        initVideoQuality(); // 设置视频清晰度
        initCap();
    }

    protected void initRecyclerView() {
        // Four columns, scrolling vertically, not reversed.
        mGridLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        rvFuncList.setLayoutManager(mGridLayoutManager);

        mAdapter = new LiveFuncAdapter(mContext);
        mAdapter.setList(mFuncList);
        rvFuncList.setAdapter(mAdapter);
        // The adapter hands back the tapped entry's tag and image view.
        mAdapter.setListener(this::clickItem);
    }

    protected void initVideoQuality() {
        mLiveVideoQuality = new LiveVideoQuality(mRootView, mAdapter);
        mLiveVideoQuality.init();
    }

    public void setVideoQualitySetCallback(LiveVideoQuality.VideoQualitySetCallback callback){
        // A callback set before initData has created the quality controller is dropped.
        if(mLiveVideoQuality != null){
            mLiveVideoQuality.setVideoQualitySetCallback(callback);
        }
    }

    protected void initCap() {
        // Only the success path is handled here, so the capability-dependent buttons appear only
        // if onSuccess fires; until then the grid holds just playback and video quality.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                initFuncList(cap);
            }
        });
    }

    protected void initFuncList(DEV_CAP cap) {
        // A null capability adds nothing and leaves mCap untouched.
        if (cap == null)
            return;

        // Stored before getAiCap so that initPeopleTrack can test the device capability too.
        mCap = cap;

        // 一键告警
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            // Shown only when one-click alarm is supported and AIOTConfigV1 is not set.
            showOneKeyAlarm();
            mOneKeyAlarm = new LiveOnKeyAlarm(mRootView, this);
            mOneKeyAlarm.init();
        }
        // Runs whatever the alarm check decided; it also decides the tracking button.
        getAiCap();

        // 镜像
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            // Either the flip flag in the capability or a shaking-head device is enough to show
            // mirror.
            showVideoMirror();
            mLiveMirror = new LiveMirror(mRootView, this);
            mLiveMirror.init();
        }

        // 双光
        DualLightHelper dualLightHelper = new DualLightHelper(mDid, mCmdManager, mCmdHandler);
        // The dual-light answer comes back through a callback, so this button may be added after
        // night LED; addFunc re-sorts either way. isDeviceInfo is also passed on to LiveDualLight.
        dualLightHelper.isDualLight((hasLight, isDeviceInfo) -> {
            if (hasLight || isDeviceInfo) {
                showDualLight();
                mLiveDualLight = new LiveDualLight(mRootView, mAdapter, isDeviceInfo);
                mLiveDualLight.init();
            }
        });

        // 夜视模式
        if (cap.NightLed) {
            showNightLed();
            mLiveNightLed = new LiveNightLed(mRootView, this);
            mLiveNightLed.init();
        }

    }

    protected void getAiCap() {
        // A cache read only; no request is sent, so mAiCap is null if nothing is cached yet.
        mAiCap = DeviceCapManager.INSTANCE.getAiCapFromCache(mDid);
        initPeopleTrack();
    }

    protected void initPeopleTrack() {
        PTZDevCap mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        // PTZ UI version 2 skips tracking entirely: no button, and mLiveTrack stays null.
        if (mPtzCap != null && mPtzCap.APPUIVersion == 2) {
            return;
        }

        // The button appears if either the AI capability or the device capability supports
        // tracking.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap) || DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
        }

        // When both support it, the AI path wins, so LiveIntelligentTrack is used instead of plain
        // LiveTrack.
        if(DeviceUtils.isAiCapSupportTrack(mAiCap)){
            // 智能追踪优先于人体追踪
            mLiveTrack = new LiveIntelligentTrack(mRootView, this);
            mLiveTrack.init();
        }else if(DeviceUtils.isDevCapSupportTrack(mCap)) {
            // 人体追踪
            mLiveTrack = new LiveTrack(mRootView, this);
            mLiveTrack.init();
        }
    }

    public void refreshVideoQuality() {
        if (mLiveVideoQuality != null) {
            mLiveVideoQuality.refresh();
        }
    }

    public void refreshVideoQuality(int sel){
        if (mLiveVideoQuality != null) {
            mLiveVideoQuality.refresh(sel);
        }
    }

    public void refreshPeopleTrack(){
        if(mLiveTrack != null){
            // Re-runs the controller's data load to re-read the tracking state from the device.
            mLiveTrack.initData();
        }
    }

    public void refreshOneClickAlarm() {
    }

    public void showOneKeyTease() {
    }

    public void removeOneKeyTease() {
    }

    protected void clickItem(String tag, ImageView funcImage) {
        // Unknown tags fall through to default and do nothing.
        switch (tag) {
            case "tag_playback":
                clickPlayback();
                break;

            case "tag_set":
                clickSet();
                break;

            case "tag_one_key_alarm":
                mOneKeyAlarm.click(funcImage);
                break;

            case "tag_video_quality":
                mLiveVideoQuality.click(funcImage);
                break;

            case "tag_video_mirror":
                mLiveMirror.click(funcImage);
                break;

            case "tag_dual_light":
                mLiveDualLight.click(funcImage);
                break;

            case "tag_night_led":
                mLiveNightLed.click(funcImage);
                break;

            case "tag_people_track":
                clickLiveTrack(funcImage);
                break;

            default:
                break;
        }
    }

    protected void clickLiveTrack(ImageView funImage) {
        mLiveTrack.click(funImage);
    }

    public void clickSet() {
        // Cleared on mLiveActivity before either settings page is started.
        mLiveActivity.setCanJumpMainByPause(false);
        int statusResultError = mDeviceInfo.getStatus();
        // The restricted branch needs a shared device, a guest role from attr3, attr2 without "7",
        // and status 1 or server status 1. The exclusions of 8, 5 and 7 matter only when server
        // status is 1: status 1 already fails all three, while status 8 with server status 1 takes
        // the else branch.
        if (mDeviceInfo.isDeviceShared && DeviceUtils.isGuest(mDeviceInfo.attr3)
                && !mDeviceInfo.attr2.contains("7") && ((1 == statusResultError) || (1 == mDeviceInfo.getServerStatus()))
                && 8 != statusResultError && 5 != statusResultError && 7 != statusResultError) {
            // 过滤条件：是否分享设备&&是否访客&&是否消息接收&&网络断开情况
            Intent intent = new Intent(mContext, DeviceConfigActivity.class);
            // Opens the config page on its info tab with startActivity, so no result comes back
            // for this case.
            intent.putExtra("tag", "tag_cctv_info");
            intent.putExtra("ipc", true);
            intent.putExtra("position", FList.getInstance().getPosition(mDid));
            mLiveActivity.startActivity(intent);
        } else {
            Intent intent;
            // PreviewVersion 1 picks CCTVSettingActivity and any other value DeviceEditActivity;
            // both report back under REQUEST_EDIT_PAGE.
            if (mDeviceInfo.PreviewVersion == 1) {
                intent = new Intent(mContext, CCTVSettingActivity.class);
            } else {
                intent = new Intent(mContext, DeviceEditActivity.class);
            }
            intent.putExtra("position", FList.getInstance().getPosition(mDid));
            intent.putExtra("did", mDid);
            mLiveActivity.startActivityForResult(intent, REQUEST_EDIT_PAGE);
        }
    }

    protected void clickPlayback() {
        // Without playback access only a toast is shown and nothing is launched.
        if (!AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }

        Intent intent;
        // A global flag picks the TF-card playback screen over the regular one, and each class is
        // resolved per device id.
        if (CommonUtils.getInstance().isSdcardSelected) {
            intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
        } else {
            intent = new Intent(mContext, CommonUtils.getPlaybackClass(mDid));
        }
        intent.putExtra("did", mDid);
        intent.putExtra("isPlayBack", true);

        mLiveActivity.startActivityForResult(intent, REQUEST_PLAYBACK);
    }

    public void showPlayback() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_live_playback;
        info.nameId = R.string.to_playpack;
        info.tag = "tag_playback";
        // Order values across the show methods: quality 1, mirror 5, track 6, night LED 8,
        // playback 9, dual light 10, alarm 11.
        info.order = 9;
        addFunc(info);
    }

    public void showOneKeyAlarm() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.dual_live_one_key_alarm_selector;
        info.nameId = R.string.one_key_alarm;
        info.tag = "tag_one_key_alarm";
        info.order = 11;
        addFunc(info);
    }

    public void showVideoQuality() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_live_quarlity_high;
        info.nameId = R.string.dev_stream_quality;
        info.tag = "tag_video_quality";
        info.order = 1;
        // Only the quality entry sets viewType, to 1; the others keep the default.
        info.viewType = 1;
        addFunc(info);
    }

    public void showVideoMirror() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.live_video_mirror_selector;
        info.nameId = R.string.link_activity_mirror_flip_title;
        info.tag = "tag_video_mirror";
        info.order = 5;
        addFunc(info);
    }

    public void showPeopleTrack() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.live_people_track_selector;
        info.nameId = R.string.dev_people_track;
        info.tag = "tag_people_track";
        info.order = 6;
        addFunc(info);
    }

    public void showDualLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_live_ircut_unsel;
        info.nameId = R.string.dual_light;
        info.tag = "tag_dual_light";
        info.order = 10;
        addFunc(info);
    }

    public void showNightLed() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.selector_live_night_led_aiot;
        info.nameId = R.string.night_led;
        info.tag = "tag_night_led";
        info.order = 8;
        addFunc(info);
    }

    public void addFunc(LiveFuncInfo info) {

        // Linear scan by tag. A repeated tag replaces the old entry in place without re-sorting,
        // so the entry keeps its old position even if its order changed.
        for (int i = 0; i < mFuncList.size(); i++) {
            if (mFuncList.get(i).tag.equals(info.tag)) {
                mFuncList.set(i, info);
                mAdapter.setList(mFuncList);
                return;
            }
        }

        // Only a new tag is appended and then the whole list is re-sorted.
        mFuncList.add(info);
        Collections.sort(mFuncList);
        mAdapter.setList(mFuncList);
    }

    public void setItemSel(String tag, boolean sel) {
        // Lets controllers mark their button selected or not by tag.
        mAdapter.setItemSel(tag, sel);
    }

    public void release() {
        // Night LED is the only controller released here.
        if (mLiveNightLed != null) {
            mLiveNightLed.release();
        }
    }

    public void setFallTrack(boolean fallDetect) {
        // Passes the fall-detection flag to the tracking controller, then asks it to fetch people
        // detection.
        mLiveTrack.setFallTrack(fallDetect);
        mLiveTrack.getPeopleDetect();
    }
}
