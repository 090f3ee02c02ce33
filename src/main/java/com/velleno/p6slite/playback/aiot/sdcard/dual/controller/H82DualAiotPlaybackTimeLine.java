/*
 * Fills the playback timelines with separate record lists per channel when the host activity is
 * the H82 dual playback screen. Any other host gets the base single-list behaviour. Both channel
 * lists are read from the activity at call time and applied later on the timeline view's message
 * queue, to the portrait and landscape timelines alike.
 */
package com.velleno.p6slite.playback.aiot.sdcard.dual.controller;

import android.view.View;

import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackTimeLine;
import com.velleno.p6slite.playback.aiot.sdcard.dual.H82DualAiotSdcardPlaybackActivity;
import com.velleno.p6slite.view.ZFTimeLineDualView;

import java.util.List;

public class H82DualAiotPlaybackTimeLine extends AiotPlaybackTimeLine {
    public H82DualAiotPlaybackTimeLine(View parent) {
        super(parent);
    }

    @Override
    public void setTimeLineView(List<RemoteFile> list, long currentTime, long startTime, long endTime) {
        // For any other activity, the list passed in is drawn as before and the per-channel lists
        // are not consulted.
        if (!(mPlaybackActivity instanceof H82DualAiotSdcardPlaybackActivity)) {
            super.setTimeLineView(list, currentTime, startTime, endTime);
            return;
        }
        H82DualAiotSdcardPlaybackActivity channelActivity = (H82DualAiotSdcardPlaybackActivity) mPlaybackActivity;
        List<RemoteFile> channel1List = channelActivity.getChannelRecordList(0);
        List<RemoteFile> channel2List = channelActivity.getChannelRecordList(1);
        // post defers the update to the view's message queue, so it runs on the UI thread after
        // this call returns.
        mTimeLineView.post(() -> updateDualTimeLine(currentTime, startTime, endTime, channel1List, channel2List));
    }

    private void updateDualTimeLine(long currentTime, long startTime, long endTime, List<RemoteFile> channel1List, List<RemoteFile> channel2List) {
        // A dual timeline view draws channel 0 and channel 1 separately; any other view type gets
        // only the channel 0 list.
        if (mTimeLineView instanceof ZFTimeLineDualView) {
            ((ZFTimeLineDualView) mTimeLineView).setCalstuff(currentTime, channel1List, channel2List, startTime, endTime);
        } else {
            mTimeLineView.setCalstuff(currentTime, channel1List, startTime, endTime);
        }
        // The landscape timeline is checked on its own, since its type can differ from the
        // portrait one.
        if (mTimeLineLandView instanceof ZFTimeLineDualView) {
            ((ZFTimeLineDualView) mTimeLineLandView).setCalstuff(currentTime, channel1List, channel2List, startTime, endTime);
        } else {
            mTimeLineLandView.setCalstuff(currentTime, channel1List, startTime, endTime);
        }
    }
}
