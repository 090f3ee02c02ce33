/*
 * Builds the row of live-view function entries for an AOV device and dispatches taps on them by
 * tag. Each entry is a LiveFuncInfo with icon, label, tag and order, handed to addFunc.
 * initFuncList adds the playback, video-quality, PTZ and IR-cut entries and prepares the quality
 * selector and polygon data. clickItem opens the detection-area or lighting screens, or starts
 * cloud or card playback, and passes every other tag to the superclass.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
import com.velleno.p6slite.activity.aov.setting.AovDetectionAreaActivity;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

public class FakerAOVLiveFunc extends FakerLowPowerLiveFunc {

    public FakerAOVLiveFunc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initVideoQuality() {
        // The quality control is bound to the adapter's view adapter at position 0 and must be
        // initialised before use.
        mLiveVideoQuality = new FakerAOVLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability set adds no entries and keeps the previous mCap.
        if (cap == null) {
            return;
        }
        mCap = cap;

        showPlayback();
        showVideoQuality();
        initVideoQuality();
        initPolygonConfig();
        showPtz();
        showIrCut();
    }

    @Override
    public void clickItem(String tag, ImageView imageView) {
        Intent intent;
        switch (tag) {
            case "tag_detect_area":
                // The detection-area screen needs the polygon loaded by initPolygonConfig, so a
                // tap before it arrives does nothing.
                if (mPolygon == null) {
                    return;
                }
                intent = new Intent(mContext, AovDetectionAreaActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("polygon",mPolygon);
                intent.putExtra("xt5liveJump",true);
                // Inside the live activity the screen is started for a result with request code 1,
                // so the edited area can be returned. Otherwise it is a plain start from the
                // context and no result comes back.
                if (mLiveActivity != null) {
                    mLiveActivity.startActivityForResult(intent,1);
                } else {
                    mContext.startActivity(intent);
                }
                break;

            case "tag_ircut":
                intent = new Intent(mContext, AOVLightingActivity.class);
                intent.putExtra("did",mDid);
                mContext.startActivity(intent);
                break;
            // Cloud playback passes false and card playback passes true; showPlayback decides
            // which of these two tags exists.
            case "tag_cloud_playback":
                clickPlayback(false);
                break;
            case "tag_sdcard_playback":
                clickPlayback(true);
                break;
            // Unhandled tags such as tag_video_quality, tag_ptz and tag_video_mirror fall through
            // to the parent handler.
            default:
                super.clickItem(tag, imageView);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_live_quarlity_high;
        liveFuncInfo.nameId = R.string.dev_stream_quality;
        liveFuncInfo.tag = "tag_video_quality";
        // Orders run from 1 to 6 across the entries: quality 1, PTZ 2, mirror 3, IR cut 4,
        // detection area 5, playback 6. Only the quality entry sets viewType 1.
        liveFuncInfo.order = 1;
        liveFuncInfo.viewType = 1;
        addFunc(liveFuncInfo);
    }

    @Override
    protected void showPtz() {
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

    @Override
    protected void showIrCut() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_ircut;
        liveFuncInfo.nameId = R.string.config_ircut_night_model;
        liveFuncInfo.tag = "tag_ircut";
        liveFuncInfo.order = 4;
        addFunc(liveFuncInfo);
    }

    @Override
    protected void showDetectArea() {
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
        // The tag picks the playback source: a device allowed cloud playback gets
        // tag_cloud_playback, and any other gets tag_sdcard_playback.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            //云回看
            liveFuncInfo.tag = "tag_cloud_playback";
        } else {
            //卡回看
            liveFuncInfo.tag = "tag_sdcard_playback";
        }
        liveFuncInfo.order = 6;
        addFunc(liveFuncInfo);
    }
}
