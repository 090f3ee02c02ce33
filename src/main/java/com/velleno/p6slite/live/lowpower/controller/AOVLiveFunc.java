/*
 * Builds and drives the function panel of the AOV low-power live view: a three-column grid of
 * tiles whose clicks are routed by their tag. initFuncList reads the device capabilities, creates
 * the whistle and light controls when allowed, and adds tiles. The white-light control and the
 * guard tile appear later, when the asynchronous light and PTZ capability replies arrive. Clicks
 * open PTZ, playback, lighting, detection-area or guard-position actions, either through listeners
 * the hosting screen sets or by starting other activities. The detection polygon comes from
 * outside through setPolygon and must be set before the detection-area tile does anything.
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
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.dual.controller.DualLiveController;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.ItemDivider;

public class AOVLiveFunc extends LiveFunc {

    /**
     * Created only when the capabilities allow it: the whistle when one-click alarm is supported
     * without AIOTConfigV1, and the light when manual normal white is reported.
     */
    private LowPowerLiveWhiteLight mWhiteLight;
    private LowPowerLiveAlarmWhistle mAlarmWhistle;
    /**
     * Assigned directly by the hosting screen from an activity result.
     */
    public PeopleDetectV1 mPeople;

    /**
     * Null until setPolygon is called; while null, clicking the detection-area tile does nothing.
     */
    private PolygonConfig mPolygon;

    public AOVLiveFunc(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        // Relabels the record and capture buttons that the base view created.
        TextView btnRecordText = (TextView) findViewById(R.id.btn_live_record_text);
        btnRecordText.setText(R.string.live_record);
        TextView btnCaptureText = (TextView) findViewById(R.id.btn_live_capture_text);
        btnCaptureText.setText(R.string.live_capture);
    }

    @Override
    protected void initRecyclerView() {
        // Three columns, with each cell set to half the list's height, so two rows fill the list
        // vertically.
        mGridLayoutManager = new GridLayoutManager(mContext, 3);
        rvFuncList.setLayoutManager(mGridLayoutManager);
        rvFuncList.setBackgroundColor(Color.parseColor("#EDEEEF"));
        ItemDivider itemDivider = new ItemDivider();
        itemDivider.setDividerColor(Color.parseColor("#D2D4D5"));
        rvFuncList.addItemDecoration(itemDivider);

        mAdapter = new LiveFuncAdapter(mContext) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view;
                // viewType 1 is set only by showVideoQuality and selects the quality layout.
                if (viewType == 1) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_dual_live_func_center_quality, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_dual_live_func_center, parent, false);
                }
                ViewHolder viewHolder = new ViewHolder(view);
                // Height is read when the holder is created; for example, a 400px list gives 200px
                // tiles, and a list not yet laid out reports 0.
                int height = parent.getHeight();
                int width = parent.getWidth();
                view.getLayoutParams().height = height / 2;
                return viewHolder;
            }
        };
        mAdapter.setList(mFuncList);
        rvFuncList.setAdapter(mAdapter);

        // initFuncList later replaces this with a method reference; both route to clickItem.
        mAdapter.setListener((tag, view) -> {
            //处理点击事件
            clickItem(tag, view);
        });
    }

    @Override
    protected void initVideoQuality() {
        // Uses the AOV quality picker, which sets adapter type 0 and lists three names.
        mLiveVideoQuality = new AOVLiveVideoQuality(mRootView, mAdapter);
        mLiveVideoQuality.init();
    }

    @Override
    protected void initFuncList(DEV_CAP devCap) {
        // With null capabilities, no capability tiles are added and the listener from
        // initRecyclerView stays.
        if (devCap == null) {
            return;
        }
        mCap = devCap;
        if (mCap.oneClickAlarmTrigger && !mCap.AIOTConfigV1) {
            mAlarmWhistle = new LowPowerLiveAlarmWhistle(mRootView);
            mAlarmWhistle.init();
        }
        if (mCap.LightCapability) {
            // The white-light control is created in the asynchronous reply, and only when manual
            // normal white is supported.
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCapBean) {
                    if (lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual) {
                        mWhiteLight = new LowPowerLiveWhiteLight(mRootView);
                        mWhiteLight.init();
                    }
                }
            });
        }
        // The PTZ and IR-cut tiles are added for every device with capabilities, while the guard
        // tile depends on the later PTZ reply.
        getAiCap();
        getPtzCap();
        showPtz();
        showIrCut();

        mAdapter.setListener(this::clickItem);
    }

    public void showGuardPosition(){
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_guard_position_enable;
        liveFuncInfo.nameId = R.string.guard_position;
        liveFuncInfo.tag = "tag_guard_position";
        // Guard and detection-area tiles both use order 5; the others use 1 quality, 2 PTZ, 3
        // mirror, 4 IR-cut and 6 playback.
        liveFuncInfo.order = 5;
        addFunc(liveFuncInfo);
    }

    @Override
    public void showVideoQuality(){
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_live_quarlity_high;
        liveFuncInfo.nameId = R.string.dev_stream_quality;
        liveFuncInfo.tag = "tag_video_quality";
        // viewType 1 makes the adapter inflate the quality layout.
        liveFuncInfo.viewType = 1;
        liveFuncInfo.order = 1;
        addFunc(liveFuncInfo);
    }

    protected void showPtz(){
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.mipmap.dual_live_ptz;
        liveFuncInfo.nameId = R.string.PTZ;
        liveFuncInfo.tag = "tag_ptz";
        liveFuncInfo.order = 2;
        addFunc(liveFuncInfo);
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.live_video_mirror_selector;
        liveFuncInfo.nameId = R.string.link_activity_mirror_flip_title;
        liveFuncInfo.tag = "tag_video_mirror";
        liveFuncInfo.order = 3;
        addFunc(liveFuncInfo);
    }

    protected void showIrCut() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_ircut;
        liveFuncInfo.nameId = R.string.config_ircut_night_model;
        liveFuncInfo.tag = "tag_ircut";
        liveFuncInfo.order = 4;
        addFunc(liveFuncInfo);
    }

    private void showDetectArea(){
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_detect_area;
        liveFuncInfo.nameId = R.string.dev_detection_area;
        liveFuncInfo.tag = "tag_detect_area";
        liveFuncInfo.order = 5;
        addFunc(liveFuncInfo);
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.mipmap.dual_live_playback;
        liveFuncInfo.nameId = R.string.playback;
        // The tag chooses the click path: cloud playback when FList allows it for this device,
        // SD-card playback otherwise.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            liveFuncInfo.tag = "tag_cloud_playback";
        } else {
            liveFuncInfo.tag = "tag_sdcard_playback";
        }
        liveFuncInfo.order = 6;
        addFunc(liveFuncInfo);
    }

    @Override
    protected void clickItem(String tag, ImageView imageView) {
        // Base handling runs first for every tag; the switch adds behaviour only for the tags
        // below.
        super.clickItem(tag, imageView);
        switch (tag) {
            case "tag_ptz": {
                // PTZ clicks reach the listener from setOnClickPtzListener only with PTZ access;
                // without access a toast is shown.
                if (AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                    if (mListener != null) {
                        mListener.onClick(imageView);
                    }
                } else {
                    showToast(R.string.permission_no_access);
                }
                break;
            }
            case "tag_cloud_playback": {
                clickPlayback(false);
                break;
            }
            case "tag_sdcard_playback": {
                clickPlayback(true);
                break;
            }
            case "tag_alarm_whistle": {
                mAlarmWhistle.click();
                break;
            }
            case "tag_detect_area":{
                // When a live screen is attached, the area screen is started for result code 1;
                // otherwise it is started without a result.
                if (mPolygon != null) {
                    Intent intent = new Intent(mContext, AovDetectionAreaActivity.class);
                    intent.putExtra("did", mDid);
                    intent.putExtra("polygon", mPolygon);
                    intent.putExtra("xt5liveJump", true);
                    if (mLiveActivity != null) {
                        mLiveActivity.startActivityForResult(intent, 1);
                    } else {
                        mContext.startActivity(intent);
                    }
                }
                break;
            }
            case "tag_ircut":{
                // Lighting settings open with only the device id and return no result.
                Intent intent = new Intent(mContext, AOVLightingActivity.class);
                intent.putExtra("did",mDid);
                mContext.startActivity(intent);
                break;
            }
            case "tag_guard_position":{
                // Guard clicks go to the listener from setOnClickNursingListener and are dropped
                // if none is set.
                if(mNursingListener != null){
                    mNursingListener.onClick(imageView);
                }
                break;
            }
        }
    }

    protected void getPtzCap(){
        // The guard tile is added from the capability callback, only when Guard.Support is true,
        // so it can appear after the other tiles.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                if(ptzDevCap != null){
                    if(ptzDevCap.Guard.Support){
                        showGuardPosition();
                    }
                }
            }
        });
    }

    @Override
    public void refreshPeopleTrack() {
        // Asks the track controller to fetch the people-detect state again, and does nothing if
        // there is none.
        if (mLiveTrack != null) {
            mLiveTrack.getPeopleDetect();
        }
    }

    /**
     * Empty override, so the base people-track setup is not run.
     */
    @Override
    protected void initPeopleTrack() {
    }

    public void setPolygon(PolygonConfig polygon) {
        this.mPolygon = polygon;
    }

    private boolean isPeopleDetectOpen() {
        // False when there is no track controller.
        return mLiveTrack != null && mLiveTrack.isPeopleDetectOpen();
    }

    @Override
    protected void clickLiveTrack(ImageView imageView) {
        // Tracking starts only when people detection is on; otherwise guests and other users get
        // different hint toasts.
        if (!isPeopleDetectOpen()) {
            if (DeviceUtils.isGuest(mDeviceInfo.attr3)) {
                showToast(R.string.tip_open_human_detect1);
            } else {
                showToast(R.string.tip_open_human_detect);
            }
        } else {
            super.clickLiveTrack(imageView);
        }
    }

    @Override
    public void release() {
        super.release();
        if (mAlarmWhistle != null) {
            mAlarmWhistle.release();
        }
    }

    /**
     * isTF forces SD-card playback; when it is false, the global isSdcardSelected choice can still
     * switch to SD card. For example, the cloud tag with isSdcardSelected true opens the TF
     * screen.
     */
    private void clickPlayback(boolean isTF) {
        if (AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            Intent intent = null;
            boolean useTF = isTF;
            if (!useTF) {
                CommonUtils.getInstance();
                useTF = CommonUtils.isSdcardSelected;
            }
            if (useTF) {
                intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
                // The low-power reconnect extra is added only on the SD-card path.
                if (DeviceUtils.isLowPower(mDeviceInfo)) {
                    intent.putExtra("INTENT_RECONN_LOW_POWER", true);
                }
            } else {
                intent = new Intent(mContext, CommonUtils.getCloudPlaybackClass(mDeviceInfo));

            }
            intent.putExtra("did", mDid);
            intent.putExtra("isPlayBack", true);
            // Result code 102 is used only when the context is a LiveActivity, and the call goes
            // through mLiveActivity.
            if (mContext instanceof LiveActivity) {
                mLiveActivity.startActivityForResult(intent, 102);
            } else {
                mContext.startActivity(intent);
            }
        } else {
            showToast(R.string.permission_no_access);
        }
    }


    public interface OnClickPtzListener {
        void onClick(View view);
    }


    /**
     * Typed with DualLiveController's listener interface, so callers must pass that type.
     */
    private DualLiveController.OnClickPtzListener mListener;

    public void setOnClickPtzListener(DualLiveController.OnClickPtzListener listener) {
        this.mListener = listener;
    }

    private OnClickNursingListener mNursingListener;
    public interface OnClickNursingListener{
        void onClick(View view);
    }

    public void setOnClickNursingListener(OnClickNursingListener listener){
        this.mNursingListener = listener;
    }

}
