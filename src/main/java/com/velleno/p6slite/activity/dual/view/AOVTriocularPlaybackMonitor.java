/*
 * Feeds a device's audio/video streams into three monitor views by registering each view with
 * DevicesManage as the AV listener for one channel of mDid, and moves those registrations when the
 * layout flips. initFakerMonitor builds the starting layout: the small monitor takes channel 10002
 * clipped right, its faker takes 10003 clipped left, and the large faker is hidden on channel -1.
 * switchMonitorData then reads isReverse and either gives the 10002/10003 pair to the large view
 * and channel 0 to the small one, or restores the starting layout, toggling the containers and
 * split lines to match.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;

public class AOVTriocularPlaybackMonitor extends TriocularPlaybackMonitor {
    public AOVTriocularPlaybackMonitor(Context context) {
        super(context);
    }

    public AOVTriocularPlaybackMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AOVTriocularPlaybackMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initFakerMonitor() {
        // The large faker gets no listener here; channel -1 and GONE keep it idle until the
        // reversed layout needs it.
        mMonitorLargeFaker.setDID(mDid);
        mMonitorLargeFaker.setMchannel(-1);
        mMonitorLargeFaker.setFakerChannel(1);
        mMonitorLargeFaker.setClip("left");
        mMonitorLargeFaker.setVisibility(View.GONE);

        rlFirstMonitorContainer.setVisibility(GONE);

        mMonitorSmall.setDID(mDid);
        mMonitorSmall.setMchannel(10002);
        mMonitorSmall.setFakerChannel(0);
        mMonitorSmall.setClip("right");
        DevicesManage.getInstance().regAVListener(mDid, 10002, mMonitorSmall);

        initSmallFaker();
    }

    @Override
    public void initSmallFaker() {
        mMonitorSmallFaker.setDID(mDid);
        mMonitorSmallFaker.setMchannel(10003);
        mMonitorSmallFaker.setFakerChannel(0);
        mMonitorSmallFaker.setClip("left");
        DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);
    }


    @Override
    protected void switchMonitorData() {
        // Each branch first unregisters the views under the channels they held in the other
        // layout, before changing any mchannel, so the unregister calls still use the old channel
        // numbers.
        if (isReverse) {
            DevicesManage.getInstance().unregAVListener(mDid, 0, mMonitorLarge);
            DevicesManage.getInstance().unregAVListener(mDid, 10002, mMonitorSmall);
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorSmallFaker);

            // In the reversed layout the large view and the large faker show the 10002/10003 pair
            // as right and left clips, while the small view gets channel 0 with no clip.
            mMonitorLarge.setMchannel(10002);
            mMonitorLarge.setClip("right");
            mMonitorLarge.setFakerChannel(0);
            DevicesManage.getInstance().regAVListener(mDid, 10002, mMonitorLarge);

            mMonitorLargeFaker.setMchannel(10003);
            mMonitorLargeFaker.setClip("left");
            mMonitorLargeFaker.setFakerChannel(0);
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorLargeFaker);

            mMonitorSmall.setMchannel(0);
            mMonitorSmall.setFakerChannel(-1);
            mMonitorSmall.setClip("");
            DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorSmall);

            rlFirstMonitorContainer.setVisibility(VISIBLE);
            mMonitorLargeFaker.setVisibility(VISIBLE);
            rlSecondMonitorContainer.setVisibility(GONE);
            mMonitorSmallFaker.setVisibility(GONE);

            upSplit.setVisibility(View.VISIBLE);
            downSplit.setVisibility(View.GONE);
        } else {
            // Going back undoes the reversed registrations; the large faker is reset to channel -1
            // with an empty clip and is not registered again.
            DevicesManage.getInstance().unregAVListener(mDid, 10002, mMonitorLarge);
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorLargeFaker);
            DevicesManage.getInstance().unregAVListener(mDid, 0, mMonitorSmall);

            mMonitorLarge.setMchannel(0);
            mMonitorLarge.setClip("");
            mMonitorLarge.setFakerChannel(-1);
            DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorLarge);

            mMonitorLargeFaker.setMchannel(-1);
            mMonitorLargeFaker.setClip("");
            mMonitorLargeFaker.setFakerChannel(-1);

            mMonitorSmall.setMchannel(10002);
            mMonitorSmall.setFakerChannel(0);
            mMonitorSmall.setClip("right");
            DevicesManage.getInstance().regAVListener(mDid, 10002, mMonitorSmall);

            // The small faker has to be registered again on 10003 here because the reversed branch
            // unregistered it.
            mMonitorSmallFaker.setMchannel(10003);
            mMonitorSmallFaker.setFakerChannel(0);
            mMonitorSmallFaker.setClip("left");
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);

            rlFirstMonitorContainer.setVisibility(GONE);
            mMonitorLargeFaker.setVisibility(GONE);

            rlSecondMonitorContainer.setVisibility(VISIBLE);
            mMonitorSmallFaker.setVisibility(VISIBLE);

            upSplit.setVisibility(View.GONE);
            downSplit.setVisibility(View.VISIBLE);
        }
    }
}
