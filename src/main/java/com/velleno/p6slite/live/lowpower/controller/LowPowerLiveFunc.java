/*
 * Builds the three-column grid of function buttons under a low-power camera's live view and routes
 * taps on them to settings screens or helper controllers. Buttons are added as the device's
 * capabilities become known. Some come at once from DEV_CAP in initFuncList, and others come from
 * the callback-delivered light, PTZ and AI capability results, so entries can arrive in any order.
 * Every addition goes through addFunc, which re-sorts the list and pads the grid before handing a
 * copy to the adapter. Fetched polygon and people-detect settings are kept in fields so that
 * clickItem can pass them to the detection-area screen.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
import com.velleno.p6slite.activity.aov.setting.AovDetectionAreaActivity;
import com.velleno.p6slite.activity.lowpower.LightingAndNightVisionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LightingAndNightNewVisionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerDetectAreaActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerMotionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerNursingPositionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerXTDetectManageActivity;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveIntelligentTrack;
import com.velleno.p6slite.live.dual.controller.DualLiveController;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.ItemDivider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LowPowerLiveFunc extends LiveFunc {
    private LowPowerLiveAlarmWhistle mAlarmWhistle;
    private LowPowerLiveWhiteLight mWhiteLight;
    /**
     * Set by the light-capability callback when black-light full-colour NightModeConfig is 1. It
     * makes the IR-cut button open AOVLightingActivity instead of the other lighting screens. It
     * stays false if the device lacks LightCapability or the reply never reports it.
     */
    private boolean isBlackLightFullColor;

    public LowPowerLiveFunc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        TextView tvRecord = (TextView) findViewById(R.id.btn_live_record_text);
        tvRecord.setText(R.string.live_record);
        TextView tvCapture = (TextView) findViewById(R.id.btn_live_capture_text);
        tvCapture.setText(R.string.live_capture);
    }

    @Override
    protected void initRecyclerView() {
        // Three columns, which is why addFunc pads the adapter list to a multiple of three.
        mGridLayoutManager = new GridLayoutManager(mContext, 3);
        rvFuncList.setLayoutManager(mGridLayoutManager);
        rvFuncList.setBackgroundColor(Color.parseColor("#EDEEEF"));
        rvFuncList.addItemDecoration(new ItemDivider().setDividerColor(Color.parseColor("#D2D4D5")));
        mAdapter = new LiveFuncAdapter(mContext) {
            @Override
            public LiveFuncAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view;
                // View type 1 is set only by showVideoQuality, so the quality button gets its own
                // layout and every entry whose viewType is not 1 uses the plain one.
                if (viewType == 1) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_dual_live_func_quality, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_dual_live_func, parent, false);
                }
                LiveFuncAdapter.ViewHolder holder = new LiveFuncAdapter.ViewHolder(view);
                return holder;
            }
        };
        mAdapter.setList(mFuncList);
        rvFuncList.setAdapter(mAdapter);
        // The same listener is set again at the end of initFuncList; both route taps to clickItem.
        mAdapter.setListener((tag, funcImage) -> clickItem(tag, funcImage));
    }

    @Override
    protected void initVideoQuality() {
        mLiveVideoQuality = new LowPowerLiveVideoQuality(mRootView, mAdapter);
        mLiveVideoQuality.init();
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // Without capabilities nothing is added and mCap keeps its previous value.
        if (cap == null) return;
        mCap = cap;
        // The whistle button and its controller are created together here, so a tag_alarm_whistle
        // tap coming from this path finds mAlarmWhistle set.
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showAlarmWhistle();
            mAlarmWhistle = new LowPowerLiveAlarmWhistle(mRootView);
            mAlarmWhistle.init();
        }
        if (cap.LightCapability) {
            // The result comes back through a callback, so the white-light button and the
            // black-light flag may appear after the rest of initFuncList has run. addFunc's sort
            // still places the button in its ordered slot.
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCapBean) {
                    // Manual white light adds the button and creates mWhiteLight at the same time,
                    // which the tag_white_light case in clickItem relies on.
                    if (lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual) {
                        showWhiteLight();
                        mWhiteLight = new LowPowerLiveWhiteLight(mRootView);
                        mWhiteLight.init();
                    }
                    if (lightCapBean != null && lightCapBean.LightMode.BlackLightFullColor != null && lightCapBean.LightMode.BlackLightFullColor.NightModeConfig == 1) {
                        isBlackLightFullColor = true;
                    }
                }
            });
        }

        // Guard position is added here for every device except X26N. For X26N it is added only
        // from the PTZ reply when Guard.Support is true, so each call path adds it at most once.
        if (!DeviceUtils.isX26NDevice(mDeviceInfo)) {
            showGuardPosition();
        }
        getAiCap();
        getPtzCap();
        initPeopleDetect();
        initPolygonConfig();
        showIrCut();
        showMotionDetection();

        // The detection-area button is hidden when the device reports NoDetectArea.
        if (!cap.NoDetectArea) {
            showDetectArea();
        }
        mAdapter.setListener((tag, funcImage) -> clickItem(tag, funcImage));
    }

    /**
     * Asks PtzCapManager for the PTZ capability and adds the PTZ button when Support is true. A
     * null result adds nothing.
     */
    protected void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (ptzCap != null) {
                    if (ptzCap.Support) {
                        showPtz();
                    }
                    if (ptzCap.Guard.Support) {
                        if (DeviceUtils.isX26NDevice(mDeviceInfo)) {
                            showGuardPosition();
                        }
                    }
                }
            }
        });
    }

    /**
     * Detection-area polygon stored by initPolygonConfig or supplied through setPolygon. It is
     * passed to AovDetectionAreaActivity for ConfigVersion 2 devices and stays null until one of
     * those sets it.
     */
    protected PolygonConfig mPolygon;

    protected void initPolygonConfig() {
        // Stores the polygon config converted from the reply XML once the reply arrives. Until
        // then, clickItem sends whatever value the field already holds.
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mPolygon = ModelConverter.convertXml(xml, PolygonConfig.class);
                return true;
            }
        });
    }

    public interface OnClickPtzListener {
        void onClick(View view);
    }

    /**
     * People-detect settings parsed in initPeopleDetect and sent to LowPowerDetectAreaActivity on
     * devices that are not ConfigVersion 2.
     */
    public PeopleDetectV1 mPeople;

    public void setPolygon(PolygonConfig mPolygon) {
        this.mPolygon = mPolygon;
    }

    //低功耗带分辨率
    @Override
    public void showVideoQuality() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_live_quarlity_high;
        liveFuncInfo.nameId = R.string.dev_stream_quality;
        liveFuncInfo.tag = "tag_video_quality";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_QUALITY.ordinal();
        // viewType 1 makes the adapter from initRecyclerView inflate item_dual_live_func_quality
        // for this entry.
        liveFuncInfo.viewType = 1;
        addFunc(liveFuncInfo);
    }

    //显示ptz
    protected void showPtz() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.mipmap.dual_live_ptz;
        liveFuncInfo.nameId = R.string.PTZ;
        liveFuncInfo.tag = "tag_ptz";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_PTZ.ordinal();
        addFunc(liveFuncInfo);
    }

    // 显示ircut
    protected void showIrCut() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_ircut;
        liveFuncInfo.nameId = R.string.config_ircut_night_model;
        liveFuncInfo.tag = "tag_ircut";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_IRCUT.ordinal();
        addFunc(liveFuncInfo);
    }

    //显示白光灯
    protected void showWhiteLight() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_white_light;
        liveFuncInfo.nameId = R.string.link_dev_setting_white_light_setting;
        liveFuncInfo.tag = "tag_white_light";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(liveFuncInfo);
    }

    //显示告警鸣笛
    public void showAlarmWhistle() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_alarm_whistle;
        liveFuncInfo.nameId = R.string.alarm_siren;
        liveFuncInfo.tag = "tag_alarm_whistle";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(liveFuncInfo);
    }

    //回放
    @Override
    public void showPlayback() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.mipmap.dual_live_playback;
        liveFuncInfo.nameId = R.string.playback;
        // The tag decides the playback route. tag_cloud_playback calls clickPlayback(false), which
        // can still open SD-card playback when CommonUtils.isSdcardSelected is set.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            liveFuncInfo.tag = "tag_cloud_playback";
        } else {
            liveFuncInfo.tag = "tag_sdcard_playback";
        }
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(liveFuncInfo);
    }

    //显示移动侦测
    public void showMotionDetection() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_motion_detection;
        liveFuncInfo.nameId = R.string.motion_detection;
        liveFuncInfo.tag = "tag_motion_detection";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(liveFuncInfo);
    }

    //显示人员追踪
    @Override
    public void showPeopleTrack() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.live_people_track_selector_48;
        liveFuncInfo.nameId = R.string.dev_people_track;
        liveFuncInfo.tag = "tag_people_track";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(liveFuncInfo);
    }

    //显示守护位置
    public void showGuardPosition() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_guard_position_enable;
        liveFuncInfo.nameId = R.string.guard_position;
        liveFuncInfo.tag = "tag_guard_position";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(liveFuncInfo);
    }

    //显示侦测区域
    private void showDetectArea() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_detect_area;
        liveFuncInfo.nameId = R.string.dev_detection_area;
        liveFuncInfo.tag = "tag_detect_area";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(liveFuncInfo);
    }

    @Override
    protected void clickItem(String tag, ImageView funcImage) {
        // The base class sees every tap first. The switch then handles the low-power tags, and
        // unlisted tags get no extra action here.
        super.clickItem(tag, funcImage);
        Intent intent;
        switch (tag) {
            case "tag_ptz":
                // PTZ needs access permission; without it only a toast is shown. With access, the
                // tapped image goes to the listener from setOnClickPtzListener, and nothing
                // happens if none was set.
                if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                    showToast(R.string.permission_no_access);
                    return;
                }

                if (mListener != null) {
                    mListener.onClick(funcImage);
                }
                break;
            case "tag_cloud_playback":
                clickPlayback(false);
                break;
            case "tag_sdcard_playback":
                clickPlayback(true);
                break;
            case "tag_detect_area":
                // ConfigVersion 2 devices open the polygon editor with mPolygon, and others open
                // the people-detect area screen with mPeople. Either value is whatever its fetch
                // has stored so far, and null before its reply.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                    intent = new Intent(mContext, AovDetectionAreaActivity.class);
                    intent.putExtra("polygon", mPolygon);
                } else {
                    intent = new Intent(mContext, LowPowerDetectAreaActivity.class);
                    intent.putExtra("people", mPeople);
                }
                intent.putExtra("did", mDid);
                intent.putExtra("INTENT_RECONN_LOW_POWER", true);
                intent.putExtra("xt5liveJump", true);
                // With a LiveActivity attached, the screen is launched for result with request
                // code 101 so that activity can react on return. Otherwise it is started plainly
                // and no result comes back.
                if (mLiveActivity != null) {
                    mLiveActivity.startActivityForResult(intent, 101);
                } else {
                    mContext.startActivity(intent);
                }
                break;
            case "tag_alarm_whistle":
                mAlarmWhistle.click();
                break;
            case "tag_motion_detection":
                // ConfigVersion 2 devices that are not AOV open LowPowerXTDetectManageActivity.
                // AOV devices and all others open LowPowerMotionActivity.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                } else {
                    intent = new Intent(mContext, LowPowerMotionActivity.class);
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            case "tag_white_light":
                mWhiteLight.click();
                break;
            case "tag_ircut":
                // Order matters here because the black-light flag wins over ConfigVersion. Such a
                // device opens AOVLightingActivity even when it is ConfigVersion 2 and not AOV.
                if (isBlackLightFullColor) {
                    intent = new Intent(mContext, AOVLightingActivity.class);
                } else if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LightingAndNightNewVisionActivity.class);
                } else {
                    intent = new Intent(mContext, LightingAndNightVisionActivity.class);
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            case "tag_guard_position":
                intent = new Intent(mContext, LowPowerNursingPositionActivity.class);
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
        }
    }

    //显示人员追踪
    @Override
    protected void initPeopleTrack() {
        // AI capability is checked first, so a device that supports tracking both ways gets
        // LiveIntelligentTrack. Only the device-capability path uses LowerPowerLiveTrack. If
        // neither supports tracking, no button is added and mLiveTrack is left unchanged.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
            showPeopleTrack();
            mLiveTrack = new LiveIntelligentTrack(mRootView, this);
            mLiveTrack.init();
        } else if (DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
            mLiveTrack = new LowerPowerLiveTrack(mRootView, this);
            mLiveTrack.init();
        }
    }

    //刷新人员追踪开关
    @Override
    public void refreshPeopleTrack() {
        // Does nothing until initPeopleTrack has created a tracker.
        if (mLiveTrack != null) {
            mLiveTrack.getPeopleDetect();
        }
    }

    private void initPeopleDetect() {
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // When the reply arrives, dismisses the common dialog, then stores the parsed
                // settings for the detection-area screen.
                dismissCommonDialog();
                mPeople = EasyGson.fromXml(xml, PeopleDetectV1.class);
                return true;
            }
        });
    }

    private boolean isPeopleDetectOpen() {
        // Returns false while no tracker exists, so clickLiveTrack refuses until initPeopleTrack
        // has created one.
        return mLiveTrack != null && mLiveTrack.isPeopleDetectOpen();
    }

    @Override
    protected void clickLiveTrack(ImageView funcImage) {
        // Tracking needs human detection switched on. Guests and other users get different hint
        // texts, and the base tracking action runs only when detection is open.
        if (!isPeopleDetectOpen()) {
            if (DeviceUtils.isGuest(mDeviceInfo.attr3)) {
                showToast(R.string.tip_open_human_detect1);
            } else {
                showToast(R.string.tip_open_human_detect);
            }
            return;
        }
        super.clickLiveTrack(funcImage);
    }

    @Override
    public void release() {
        super.release();
        // The whistle controller exists only when the device reported one-click alarm without AIOT
        // config, hence the null check.
        if (mAlarmWhistle != null) {
            mAlarmWhistle.release();
        }
    }

    /**
     * 点击查看回放
     * 点击SD卡回放或已选中SD卡时跳转SD卡回放页面，否则跳转云回放页面
     */
    private void clickPlayback(boolean tfPlayback) {
        if (!AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        // SD-card playback opens when the SD tag was tapped or the SD card is selected globally;
        // otherwise cloud playback opens. For example, tapping tag_cloud_playback with
        // isSdcardSelected true still opens the TF playback class.
        if (tfPlayback || CommonUtils.isSdcardSelected) {
            Intent intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
            // Low-power devices get the reconnect flag, and only on the SD-card path.
            if (DeviceUtils.isLowPower(mDeviceInfo)) {
                intent.putExtra("INTENT_RECONN_LOW_POWER", true);
            }
            intent.putExtra("did", mDid);
            intent.putExtra("isPlayBack", true);
            // With a LiveActivity context, the screen is launched through mLiveActivity for result
            // with request code 102; otherwise it is started plainly.
            if (mContext instanceof LiveActivity) {
                mLiveActivity.startActivityForResult(intent, 102);
            } else {
                mContext.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(mContext, CommonUtils.getCloudPlaybackClass(mDeviceInfo));
            intent.putExtra("did", mDid);
            intent.putExtra("isPlayBack", true);
            if (mContext instanceof LiveActivity) {
                mLiveActivity.startActivityForResult(intent, 102);
            } else {
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void addFunc(LiveFuncInfo liveFuncInfo) {
        // mFuncList keeps only real entries and is re-sorted by LiveFuncInfo's own comparison on
        // every call, so callers may add entries in any order.
        mFuncList.add(liveFuncInfo);
        Collections.sort(mFuncList);
        // Placeholders go only into this copy, so they never pile up in mFuncList across calls.
        List<LiveFuncInfo> infoList = new ArrayList<>(mFuncList);
        // Pads the last grid row. For example, 4 entries give 4 % 3 = 1, so count is 2 and the
        // adapter gets 6 items. 6 entries give count 3, so a full blank row is appended and the
        // adapter gets 9 items.
        int count = 3 - mFuncList.size() % 3;    //末尾需要添加的空白占位数量
        for (int i = 0; i < count; i++) {        //添加count个占位信息
            LiveFuncInfo info = new LiveFuncInfo();
            info.tag = "empty";
            infoList.add(info);
        }
        mAdapter.setList(infoList);
    }

    /**
     * Receives PTZ button taps from clickItem; it is set through setOnClickPtzListener and may be
     * null.
     */
    private DualLiveController.OnClickPtzListener mListener;

    public void setOnClickPtzListener(DualLiveController.OnClickPtzListener listener) {
        this.mListener = listener;
    }
}
