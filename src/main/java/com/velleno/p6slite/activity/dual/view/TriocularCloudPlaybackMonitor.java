/*
 * Cloud playback monitor that swaps channels through DevicesManage multiReg and multiUnReg and
 * keeps channel 10003 registered to the faker it shows. A swap exchanges the two monitors'
 * channels, clears drawn bitmaps, sets each monitor's clip, moves the 10003 registration between
 * the fakers and then notifies an OnSwitchListener. initSmallFaker() attaches the second faker to
 * 10003 with clip "left" and faker channel 1, and releaseSmallFaker() detaches it. The two reInit
 * methods register a faker again without changing its settings.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welteren.gcd10000.core.global.DevicesManage;

public class TriocularCloudPlaybackMonitor extends TriocularPlaybackMonitor {

    public TriocularCloudPlaybackMonitor(Context context) {
        super(context);
    }
    private OnSwitchListener mListener;
    public TriocularCloudPlaybackMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriocularCloudPlaybackMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmListener(OnSwitchListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void switchMonitorData() {
        // Channels are captured before setMchannel overwrites them so each monitor is unregistered
        // from the channel it was on; every call here uses the first monitor's DID.
        int largeChannel = mMonitorLarge.mchannel;
        int smallChannel = mMonitorSmall.mchannel;
        DevicesManage.getInstance().multiUnReg(mMonitorLarge.DID, largeChannel, mMonitorLarge);
        DevicesManage.getInstance().multiUnReg(mMonitorLarge.DID, smallChannel, mMonitorSmall);
        mMonitorLarge.setMchannel(smallChannel);
        mMonitorSmall.setMchannel(largeChannel);
        DevicesManage.getInstance().multiReg(mMonitorLarge.DID, smallChannel, mMonitorLarge);
        DevicesManage.getInstance().multiReg(mMonitorLarge.DID, largeChannel, mMonitorSmall);
        mMonitorLarge.clearDrawByBitmap();
        mMonitorSmall.clearDrawByBitmap();
        // Only one faker holds 10003 at a time: it is unregistered from one before being
        // registered on the other, matching the faker made visible in the same branch.
        if (mMonitorLarge.getMchannel() == 1) {
            mMonitorSmall.setClip("");
            mMonitorLarge.setClip("right");
            DevicesManage.getInstance().multiUnReg(mMonitorLarge.DID, 10003, mMonitorSmallFaker);
            DevicesManage.getInstance().multiReg(mMonitorLarge.DID, 10003, mMonitorLargeFaker);
            mMonitorLargeFaker.clearDrawByBitmap();
            mMonitorSmallFaker.clearDrawByBitmap();
            rlFirstMonitorContainer.setVisibility(VISIBLE);
            mMonitorLargeFaker.setVisibility(VISIBLE);
            rlSecondMonitorContainer.setVisibility(GONE);
            mMonitorSmallFaker.setVisibility(GONE);
            upSplit.setVisibility(VISIBLE);
            downSplit.setVisibility(GONE);
        } else {
            mMonitorSmall.setClip("right");
            mMonitorLarge.setClip("");
            DevicesManage.getInstance().multiUnReg(mMonitorLarge.DID, 10003, mMonitorLargeFaker);
            DevicesManage.getInstance().multiReg(mMonitorLarge.DID, 10003, mMonitorSmallFaker);
            mMonitorLargeFaker.clearDrawByBitmap();
            mMonitorSmallFaker.clearDrawByBitmap();
            rlFirstMonitorContainer.setVisibility(GONE);
            mMonitorLargeFaker.setVisibility(GONE);
            rlSecondMonitorContainer.setVisibility(VISIBLE);
            mMonitorSmallFaker.setVisibility(VISIBLE);
            upSplit.setVisibility(GONE);
            downSplit.setVisibility(VISIBLE);
        }
        // The listener is called last, once registrations and visibility are settled.
        setFakerOSD("");
        if (mListener != null) {
            mListener.onSwitch();
        }
    }

    @Override
    public void releaseSmallFaker() {
        DevicesManage.getInstance().multiUnReg(mDid, 10003, mMonitorSmallFaker);
        mMonitorSmallFaker.clearDrawByBitmap();
        setFakerOSD("");
    }

    @Override
    public void initSmallFaker() {
        // DID and channel are set before multiReg so the registration matches the monitor's own
        // settings.
        mMonitorSmallFaker.setDID(mDid);
        mMonitorSmallFaker.setMchannel(10003);
        mMonitorSmallFaker.setFakerChannel(1);
        mMonitorSmallFaker.setClip("left");
        DevicesManage.getInstance().multiReg(mDid, 10003, mMonitorSmallFaker);
    }

    @Override
    public void reInitFakerMonitor() {
        DevicesManage.getInstance().multiReg(mDid, 10003, mMonitorSmallFaker);
    }

    @Override
    public void reInitReversFakerMonitor() {
        DevicesManage.getInstance().multiReg(mDid, 10003, mMonitorLargeFaker);
    }

    public interface OnSwitchListener{
        void onSwitch();
    }

}
