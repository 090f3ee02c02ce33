/*
 * Shows replay ads on playback screens: it gathers the replay entries from the message and OBS
 * activity data, shows the first one, and opens the OBS purchase web page for a result when an ad
 * is followed.
 */
package com.velleno.p6slite.helper;

import android.app.Activity;
import android.content.Intent;

import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.aiot.AIOTPlaybackActivity;
import com.velleno.p6slite.playback.aiot.BaseAiotPlaybackActivity;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;

public class AdsPlaybackManager extends AdsLiveManager {
    /**
     * Request code for the purchase page, matched in the host activity's onActivityResult.
     */
    public static final int RESULT_OBS_BUY = 999;

    public AdsPlaybackManager(Activity context, String did) {
        super(context, did);
    }

    @Override
    protected void handleAdsInfo() {
        // The message activity's replay ad is added before the OBS one, so it is the one shown
        // when both exist.
        if (msgActivity != null && msgActivity.getData() != null && msgActivity.getData().getReplay() != null) {
            activityList.add(msgActivity.getData().getReplay());
        }
        if (obsActivity != null && obsActivity.getData() != null && obsActivity.getData().getReplay() != null) {
            activityList.add(obsActivity.getData().getReplay());
        }
        // Only the first entry is flagged as shown before showAds runs; with no entries, nothing
        // is shown.
        if (activityList.size() > 0) {
            activityList.get(0).setShow(true);
            showAds();
        }
    }

    /**
     * Does nothing on playback.
     */
    @Override
    protected void serverMaintain(String msg, String startDate, String endDate) {

    }

    @Override
    protected void startNextActivity(String did, int activityId, boolean isObsPush) {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("OBS_TYPE", 0);
        intent.putExtra("isObsPush", isObsPush);
        // ACTIVITY_ID is left out of the intent when activityId is 0.
        if (activityId != 0) {
            intent.putExtra("ACTIVITY_ID", activityId);
        }
        // The referring page is recorded as the replay page only when the page is opened from an
        // AIOT playback screen.
        if (mContext instanceof BaseAiotPlaybackActivity || mContext instanceof AIOTPlaybackActivity) {
            QtPageUtil.collectRefPageName(intent, "replay_pg");
        }
        mContext.startActivityForResult(intent, RESULT_OBS_BUY);
    }
}
