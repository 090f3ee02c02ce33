/*
 * Builds and runs the feature bar of a live-view screen, with one entry per device feature (PTZ,
 * playback, one-key alarm, mirror, lights, tracking and more), driven by capability answers from
 * the device. After a short delay, initRecyclerView picks a 4-column grid or a horizontal strip
 * based on the panel height, then calls showController to fill mFuncList. Capability callbacks add
 * entries through addFunc, which keeps the list keyed by tag and sorted by order, and create the
 * helper object that handles each entry. Taps come back through clickItem, which routes each tag
 * to its helper, an activity, or an outside listener.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AovLightControlActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerNursingPositionActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.view.adpter.AiotLiveFuncAdapter;
import com.velleno.p6slite.live.aiot.view.adpter.RealThreeLiveFuncAdapter;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AiotLiveController extends BaseAiotLiveController {

    /**
     * Device capability from the latest successful query, stored by initFuncList; null until then,
     * which initPeopleTrack allows for.
     */
    protected DEV_CAP mCap;
    protected RecyclerView mRecyclerView;
    protected AiotLiveFuncAdapter adapter;
    /**
     * Backing list for the adapter: one entry per tag, sorted by LiveFuncInfo order; addFunc and
     * hidePtz change it and pass the same list back to the adapter.
     */
    protected List<LiveFuncInfo> mFuncList = new ArrayList<>();

    protected AiotLiveOnKeyAlarm mOneKeyAlarm;
    protected AiotLiveTrack mLiveTrack;

    /**
     * Fallback listener that receives taps whose tag clickItem has no case for.
     */
    protected OnClickListener mListener;

    protected RelativeLayout mRvPointsLayout;
    /**
     * Scroll indicator thumb inside mRvPointsLayout; it is resized and moved only in the
     * horizontal-strip layout.
     */
    protected View mRvView;
    protected ImageView landPtz;
    protected AiotLiveMirror mLiveMirror;
    protected AiotLiveDualLight mLiveDualLight;
    protected AiotLiveNightLed mLiveNightLed;
    protected AiotLiveAmbientLight mLiveAmbientLight;

    public AiotLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_aiot_grid);
        mRvPointsLayout = (RelativeLayout) findViewById(R.id.ll_aiot_rv_layout);
        mRvView = findViewById(R.id.aiot_rv_view);
        landPtz = (ImageView) findViewById(R.id.land_iv_ptz);
    }

    @Override
    protected void initData() {
        initRecyclerView();
    }

    protected void initRecyclerView() {
        // Runs 200 ms later so aiot_rl_func has been laid out before its height is read; before
        // layout getHeight is 0, which would always pick the strip. The adapter is created only
        // here, so addFunc, hidePtz and setItemSel need this runnable to have run first.
        mMonitorView.postDelayed(() -> {
            int height = findViewById(R.id.aiot_rl_func).getHeight();

            // A panel taller than 200dp gets a 4-column grid; anything shorter gets a single
            // horizontal row with a scroll indicator.
            if(height > ScreenUtils.dip2px(mContext, 200)) {
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
                // Spans are read from the current mFuncList size at layout time so that a short
                // list still fills all 4 columns: 1 item takes 4, 2 items take 2+2, 3 items take
                // 1+2+1, and 4 or more take 1 each and wrap.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        //若item数量每个占1行，就返回4
                        int size = mFuncList.size();
                        if (size == 1) {
                            return 4;
                        } else if (size == 2) {
                            //若item数量是每个占2行，则返回2
                            return 2;
                        } else if (size == 3 && position == 1) {
                            //若item数量是3个，则第二个item占2
                            return 2;
                        }
                        //否则就是占1
                        return 1;
                    }
                });
                adapter = new AiotLiveFuncAdapter(mContext);
                mRecyclerView.setLayoutManager(layoutManager);
            }
            else {
                adapter = new RealThreeLiveFuncAdapter(mContext);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRecyclerView.setLayoutManager(layoutManager);

                // The indicator track is shown only in this branch; the grid layout leaves it as
                // the layout file sets it.
                UIUtils.setVisibility(mRvPointsLayout, true);

                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layout == null) {
                            return;
                        }
                        // Scroll range, visible extent and offset are all in pixels of the full
                        // content, so they are scaled onto the indicator track below.
                        int totalWidth = recyclerView.computeHorizontalScrollRange();  // 获取recyclerView总个item的总宽度
                        int visibleWidth = recyclerView.computeHorizontalScrollExtent();  // 获取可见的item的宽度，当所有item同时显示在屏幕上时即为总宽度
                        int scrollOffset = recyclerView.computeHorizontalScrollOffset(); // 获取水平方向当前滚动的偏移量

                        // Factor maps content pixels onto a 46dp track. Example at 3x density:
                        // track 138px, totalWidth 1000, visible 500, offset 250 gives factor
                        // 0.138, thumb width 69 and left margin 34.
                        float widthRangeOfView = ScreenUtils.dip2px(mContext, 46);  // 标尺的总宽度为46dp
                        float factor = widthRangeOfView / totalWidth;
                        // Logs the three measurements and the same left margin that is applied
                        // below.
                        LogUtils.e("TAG", "totalWidth = "+ totalWidth + " visibleWidth = " + visibleWidth + " scrollOffset = " + scrollOffset + " " +
                                (int)(ScreenUtils.dip2px(mContext, 46) / (float) totalWidth * scrollOffset));

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRvView.getLayoutParams();
                        layoutParams.width = (int) ((float) (visibleWidth) * factor);
                        layoutParams.leftMargin = (int) ((float) scrollOffset * factor);
                        mRvView.setLayoutParams(layoutParams);
                    }
                });
            }

            // The adapter gets the list while it is still empty; showController then fills it, and
            // each addFunc hands the list to the adapter again.
            adapter.setList(mFuncList);
            mRecyclerView.setAdapter(adapter);
            showController();
            // Every tap on a cell goes through clickItem, so subclasses can change routing by
            // overriding it or clickOtherItem.
            adapter.setListener((tag, iv, tvText) -> {
                clickItem(tag, iv, tvText);
            });
        }, 200);
    }

    /**
     * 展现能力显示
     */
    protected void showController() {
        // The PTZ entry is added at once and the device capability query is started, then playback
        // is added at once; the other entries appear only as their capability callbacks arrive.
        getPtzCap();
        initCap();

        showPlayback();
    }


    public void getPtzCap() {
        // Adds the PTZ entry before the device answers; onSuccess removes it again if the device
        // reports no PTZ or asks to hide it.
        showPtz();

        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap cap) {
                // A null capability leaves the PTZ entry shown.
                if (cap != null) {

                    // Support false or HidePTZ true removes the grid entry and also hides the
                    // separate landscape PTZ icon when that view exists.
                    if (!cap.Support || cap.HidePTZ) {
                        hidePtz();
                        if (landPtz != null)
                            landPtz.setVisibility(View.GONE);
                    }
                    // Guard position is offered only on low-power devices with PTZ support; X26N
                    // devices also need cap.Guard.Support, while other low-power devices get it
                    // from PTZ support alone.
                    if (isSupportPtz(cap)) {
                        if (DeviceUtils.isLowPower(mDeviceInfo)) {
                            if (DeviceUtils.isX26NDevice(mDeviceInfo)) {
                                if (cap.Guard.Support) {
                                    showGuardPosition();
                                }
                            } else {
                                showGuardPosition();
                            }
                        }
                    }
                }


            }
        });
    }

    /**
     * Null gives false. This check is protected so subclasses can apply a stricter PTZ test.
     */
    protected boolean isSupportPtz(PTZDevCap cap) {
        if (cap == null) return false;
        return cap.Support;
    }

    protected void initCap() {
        // Only the success callback is overridden here, so the feature list is built only from a
        // successful capability answer.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                initFuncList(cap);
            }
        });
    }

    /**
     * AI capability from getAiCap; it stays null if that query fails, and initPeopleTrack then
     * falls back to mCap.
     */
    protected AiCap mAiCap;

    protected void getAiCap() {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                mAiCap = cap;
                // Both the success and failure paths call initPeopleTrack, so the tracking entry
                // is decided whether or not the AI capability arrived.
                initPeopleTrack();
            }
            @Override
            public void onFailed() {
                super.onFailed();
                initPeopleTrack();
            }
        });
    }

    /**
     * 初始化功能入口
     */
    protected void initFuncList(DEV_CAP cap) {
        // A null capability returns before mCap is stored, so only the PTZ and playback entries
        // remain.
        if (cap == null) return;
        mCap = cap;

        // The V2 trigger flag chooses which one-key alarm helper is created; both are stored in
        // mOneKeyAlarm and used by clickItem, onDestory and refreshOneClickAlarm.
        if (isOneKeyAlarmSupported(cap)) {
            showOneKeyAlarm();
            mOneKeyAlarm = cap.oneClickAlarmTriggerV2
                    ? new AiotLiveOnKeyAlarmV2(mRootView, this)
                    : new AiotLiveOnKeyAlarm(mRootView, this);
            mOneKeyAlarm.init();
        }

        // Started after mCap is stored because initPeopleTrack, which runs from its callback,
        // reads mCap.
        getAiCap();

        // Mirror is offered when the device reports flip support or is a shaking-head model; the
        // entry and its helper are created together.
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            initMirror();
        }

        // Either dual-light or second-light support shows the entry, and isSecondLight is passed
        // on so the helper can tell the two modes apart.
        new DualLightHelper(mDid, mCmdManager, mCmdHandler).isDualLight((isDualLight, isSecondLight) -> {
            if (isDualLight || isSecondLight) {
                showDualLight();
                mLiveDualLight = new AiotLiveDualLight(mRootView, isSecondLight);
                mLiveDualLight.init();
            }
        });

        if (cap.NightLed) {
            showNightLed();
            mLiveNightLed = new AiotLiveNightLed(mRootView, this);
            mLiveNightLed.init();
        }
        // Road lamp support adds only an entry with no helper; its tap opens
        // AovLightControlActivity.
        if (cap.RoadLamp) {
            showLightControl();
        }

        getAmbientLightCap(cap);
    }

    protected void getAmbientLightCap(DEV_CAP cap) {
        // When LightCapability is true, the separate light capability query decides, and the
        // AmbientLight flag on DEV_CAP is not consulted; otherwise that flag alone decides.
        if (cap.LightCapability) {
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCap) {
                    // Each level is null-checked because the light capability may not include an
                    // ambient-light section.
                    if (lightCap != null && lightCap.AmbientLight != null && lightCap.AmbientLight.Support) {
                        initAmbientLight();
                    }
                }
            });
        } else if (cap.AmbientLight) {
            initAmbientLight();
        }
    }

    protected void initMirror() {
        mLiveMirror = new AiotLiveMirror(mRootView, this);
        mLiveMirror.init();
    }

    protected void initPeopleTrack() {
        // Read from cache only, so this is null if no PTZ capability has been cached for this
        // device; null does not block tracking.
        PTZDevCap mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        if ((mPtzCap != null && mPtzCap.APPUIVersion == 2) || DeviceUtils.isLowPower(mDeviceInfo)) {
            return;
        }
        // HidePreviewPeopleTrack suppresses tracking. AI-capability support is checked first and
        // gives the intelligent-track helper; DEV_CAP support gives the basic helper; with
        // neither, no entry is added.
        if (mCap == null || !mCap.HidePreviewPeopleTrack) {
            if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
                showPeopleTrack();
                mLiveTrack = new AiotLiveIntelligentTrack(mRootView, this);
                mLiveTrack.init();
            } else if (DeviceUtils.isDevCapSupportTrack(mCap)) {
                showPeopleTrack();
                mLiveTrack = new AiotLiveTrack(mRootView, this);
                mLiveTrack.init();
            }
        }
    }

    protected void initAmbientLight() {
        // Ambient light is not offered when the user is logged in through AP mode.
        if (!UserUtil.isApLogin(mContext)) {
            showAmbientLight();
            mLiveAmbientLight = new AiotLiveAmbientLight(mRootView, this);
            mLiveAmbientLight.init();
        }
    }

    /**
     * Inserts or updates by tag. A matching entry gets the new selection, icon, name, order,
     * quality index and touch listener copied onto it, and the list is re-sorted only when a new
     * entry is added. So calling showPtz twice leaves one PTZ entry and keeps its place in the
     * order.
     */
    public void addFunc(LiveFuncInfo info) {
        boolean isHave = false;

        for (LiveFuncInfo liveFuncInfo : mFuncList) {
            if (liveFuncInfo.tag.equals(info.tag)) {
                isHave = true;
                liveFuncInfo.isSel = info.isSel;
                liveFuncInfo.imgId = info.imgId;
                liveFuncInfo.nameId = info.nameId;
                liveFuncInfo.order = info.order;
                liveFuncInfo.videoQualityIndex = info.videoQualityIndex;
                liveFuncInfo.onTouchListener = info.onTouchListener;
            }
        }
        if (!isHave) {
            mFuncList.add(info);
            Collections.sort(mFuncList);
        }
        // The adapter is refreshed on every call, including pure updates.
        adapter.setList(mFuncList);
    }

    /**
     * Selection state is kept by the adapter and found there by tag.
     */
    public void setItemSel(String tag, boolean isSel) {
        adapter.setItemSel(tag, isSel);
    }

    /**
     * Each show method builds an entry with icon, label, tag and an order taken from its
     * AIOT_GIRD_ORDER ordinal; the tag is the key that addFunc and clickItem match on.
     */
    public void showPlayback() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.preview_playback;
        info.nameId = R.string.playback;
        info.tag = "tag_playback";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(info);
    }

    protected void showPtz() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.preview_ptz;
        info.nameId = R.string.PTZ;
        info.tag = "tag_ptz";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_PTZ.ordinal();
        addFunc(info);
    }

    protected void hidePtz() {
        // If no PTZ entry exists, iif stays null and ArrayList.remove(null) changes nothing; the
        // list is still re-sorted and pushed to the adapter.
        LiveFuncInfo iif = null;
        for (LiveFuncInfo info : mFuncList) {
            if (info.tag.equals("tag_ptz")) {
                iif = info;
                break;
            }
        }
        mFuncList.remove(iif);
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
    }

    public void showOneKeyAlarm() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.cctv_live_one_key_alarm_selector_48;
        info.nameId = R.string.one_key_alarm;
        info.selectedNameId = R.string.cctv_one_key_alarming_v2;
        info.tag = "tag_one_key_alarm";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_ONE_KEY_ALARM.ordinal();
        addFunc(info);
    }

    /**
     * Devices flagged AIOTConfigV1 never get one-key alarm, even when a trigger flag is set.
     */
    protected boolean isOneKeyAlarmSupported(DEV_CAP cap) {
        return cap != null
                && !cap.AIOTConfigV1
                && (cap.oneClickAlarmTrigger || cap.oneClickAlarmTriggerV2);
    }

    public void showVideoMirror() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.cctv_live_video_mirror_selector_48;
        info.nameId = R.string.link_activity_mirror_flip_title;
        info.tag = "tag_video_mirror";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_VIDEO_MIRROR.ordinal();
        addFunc(info);
    }

    public void showPeopleTrack() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.cctv_live_people_track_selector_48;
        info.nameId = R.string.dev_people_track;
        info.tag = "tag_people_track";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(info);
    }

    public void showDualLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.preview_ircut_unsel;
        info.nameId = R.string.dual_light;
        info.tag = "tag_dual_light";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_DUAL_LIGHT.ordinal();
        addFunc(info);
    }

    public void showNightLed() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.cctv_selector_live_night_led_aiot_48;
        info.nameId = R.string.night_led;
        info.tag = "tag_night_led";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_NIGHT_LED.ordinal();
        addFunc(info);
    }

    public void showLightControl() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.preview_light_control;
        info.nameId = R.string.light_fixture_control;
        info.tag = "tag_light_control";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_LIGHT_CONTROL.ordinal();
        addFunc(info);
    }

    public void showGuardPosition() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.preview_guard_position;
        info.nameId = R.string.guard_position;
        info.tag = "tag_guard_position";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(info);
    }

    /**
     * clickItem has no case for the night-mode tag, nor for detect area, white light, alarm
     * whistle or motion detection, so their taps reach mListener through clickOtherItem.
     */
    protected void showIrCut() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ysms_icon;
        info.nameId = R.string.config_ircut_night_model;
        info.tag = "tag_ircut";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_NIGHT_MODE.ordinal();
        addFunc(info);
    }

    protected void showDetectArea() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.zcqu_icon;
        info.nameId = R.string.dev_detection_area;
        info.tag = "tag_detect_area";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(info);
    }

    protected void showWhiteLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.baigd;
        info.nameId = R.string.link_dev_setting_white_light_setting;
        info.tag = "tag_white_light";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(info);
    }

    public void showAlarmWhistle() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.jingdi;
        info.nameId = R.string.alarm_siren;
        info.tag = "tag_alarm_whistle";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(info);
    }

    public void showMotionDetection() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ydjc;
        info.nameId = R.string.motion_detection;
        info.tag = "tag_motion_detection";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(info);
    }

    public void showAmbientLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ambient_light_selector;
        info.nameId = R.string.ambient_light;
        info.tag = "tag_ambient_light";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_AMBIENT_LIGHT.ordinal();
        addFunc(info);
    }

    /**
     * Routes by tag: feature helpers get the icon view so they can update it; light control and
     * guard position open activities; unknown tags go to clickOtherItem.
     */
    public void clickItem(String tag, ImageView iv, TextView tvText) {
        switch (tag) {
            case "tag_one_key_alarm":
                if (mOneKeyAlarm != null) {
                    mOneKeyAlarm.click(iv);
                }

                break;
            case "tag_dual_light":
                if (mLiveDualLight != null) {
                    mLiveDualLight.click(iv);
                }
                break;
            case "tag_light_control":
                // The target activity receives only the device id under the "did" key.
                Intent intent = new Intent(mContext, AovLightControlActivity.class);
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            case "tag_people_track":
                if (mLiveTrack != null)
                    mLiveTrack.click(iv);
                break;
            case "tag_night_led":
                if (mLiveNightLed != null) {
                    mLiveNightLed.click(iv);
                }
                break;
            case "tag_video_mirror":
                // The mirror entry is added by initFuncList right before initMirror creates
                // mLiveMirror, so this call relies on that pairing.
                mLiveMirror.click(iv);
                break;
            case "tag_ambient_light":
                // Taps are ignored until the ambient light helper has loaded its data.
                if (mLiveAmbientLight != null && mLiveAmbientLight.isHasInitData()) {
                    mLiveAmbientLight.click();
                }
                break;
            case "tag_guard_position":
                // A registered nursing listener replaces the default move to
                // LowPowerNursingPositionActivity.
                if (mNursingListener != null) {
                    mNursingListener.onClick(iv);
                } else {
                    Intent guardIntent = new Intent(mContext, LowPowerNursingPositionActivity.class);
                    guardIntent.putExtra("did", mDid);
                    mContext.startActivity(guardIntent);
                }
                break;
            case "tag_playback":
                clickPlayback();
                break;
            default:
                clickOtherItem(tag, iv, tvText);
        }
    }

    protected void clickOtherItem(String tag, ImageView iv, TextView tvText) {
        if (mListener != null) {
            mListener.onClickItem(tag, iv, tvText);
        }
    }

    protected void clickPlayback() {
        // Without playback access the user gets a toast and no screen is opened.
        if (!AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        CommonUtils.getInstance();
        Intent playbackIntent;
        // The static isSdcardSelected flag picks the TF-card playback screen over the other
        // playback class; each class is resolved from the device id.
        if (CommonUtils.isSdcardSelected) {
            playbackIntent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
        } else {
            playbackIntent = new Intent(mContext, CommonUtils.getPlaybackClass(mDid));
        }
        playbackIntent.putExtra("did", mDid);
        // isPlayBack=true is passed alongside the device id to the chosen playback screen.
        playbackIntent.putExtra("isPlayBack", true);
        mContext.startActivity(playbackIntent);
    }

    /**
     * Only the one-key alarm helper is released here; the other helpers get no release call from
     * this method.
     */
    public void onDestory() {
        if (mOneKeyAlarm != null) {
            mOneKeyAlarm.onRelease();
        }
    }

    /**
     * Reloads the one-key alarm configuration if that feature was set up.
     */
    public void refreshOneClickAlarm() {
        if (mOneKeyAlarm != null) {
            mOneKeyAlarm.refreshConfig();
        }
    }

    public void updatePeopleTrack() {
        if (mLiveTrack != null) {
            mLiveTrack.getPeopleDetect();
        }
    }

    /**
     * Re-reads the tracking state and mirror state from their helpers; each is skipped if that
     * feature was never created.
     */
    public void refresh() {
        if (mLiveTrack != null) {
            mLiveTrack.getPeopleDetect();
        }
        if (mLiveMirror != null) {
            mLiveMirror.updateMirror();
        }
    }

    /**
     * Does nothing in this class.
     */
    public void onPause() {

    }

    /**
     * Does nothing in this class.
     */
    public void updateFunc(String tag) {

    }

    /**
     * Does nothing in this class.
     */
    protected void updateMirror() {

    }

    /**
     * Callback for taps that clickItem does not handle, given the tag and the cell's icon and
     * label views.
     */
    public interface OnClickListener {
        void onClickItem(String tag, ImageView iv, TextView tvText);
    }

    /**
     * Stores the fallback listener used by clickOtherItem for every tag without its own case in
     * clickItem.
     */
    public void setOnClickPtzListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickNursingListener {
        void onClick(View view);
    }

    /**
     * Optional handler for the guard position tap; when it is null, clickItem opens the nursing
     * position activity.
     */
    private OnClickNursingListener mNursingListener;

    public void setOnClickNursingListener(OnClickNursingListener listener) {
        mNursingListener = listener;
    }
}
