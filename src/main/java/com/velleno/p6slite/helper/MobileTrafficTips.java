/*
 * Shows a mobile-data warning banner for one device, in a portrait or a landscape container, but
 * only while the phone is on mobile data and the "default_paly" preference is on. The banner is
 * hidden once DELAY_TIME has passed since construction. The constructor records the start time,
 * shows the portrait banner and wires both close controls. Callers then call showPortrait or
 * showLand on orientation changes; each one hides the other container and queues a hide for
 * whatever time is left. After a portrait banner has been shown, hiding it records the device id
 * in the shared MobileTrafficManager, and later instances skip the tip for that device.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.utils.NetConnUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;

public class MobileTrafficTips {
    /**
     * Milliseconds for the whole tip window, counted once from init and not restarted by each show
     * call.
     */
    public final static long DELAY_TIME = 3000;

    private Handler mHandler;
    private ViewGroup llMobileTrafficTips;
    private ViewGroup llLandMobileTrafficTips;
    private boolean isClose;
    /**
     * Only showPortrait sets this, so hide records the device id only if the portrait banner was
     * made visible.
     */
    private boolean isTipsShown;
    private Context mContext;
    private MobileTrafficManager mShownManager;
    private String mDid;
    private long mInitTime;

    public MobileTrafficTips(Context context, String did, ViewGroup llMobileTrafficTips, ViewGroup llLandMobileTrafficTips) {
        mContext = context;
        mDid = did;
        this.llMobileTrafficTips = llMobileTrafficTips;
        this.llLandMobileTrafficTips = llLandMobileTrafficTips;
        mShownManager = MobileTrafficManager.getInstance();
        init();
    }

    private void init() {
        // When not on mobile data at construction, mInitTime stays 0 and mHandler stays null. A
        // later show call then computes a large negative remaining time and returns before it
        // would touch the handler.
        if (!isMobileTraffic()) {
            return;
        }
        mInitTime = System.currentTimeMillis();
        mHandler = new Handler();
        showPortrait();

        // Expects each container's first child to be a ViewGroup whose second child is the close
        // control.
        ViewGroup vgPortrait = (ViewGroup) llMobileTrafficTips.getChildAt(0);
        vgPortrait.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClose makes every later show call in this instance return at once.
                isClose = true;
                hide();
                destroy();
            }
        });

        ViewGroup vgLand = (ViewGroup) llLandMobileTrafficTips.getChildAt(0);
        vgLand.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClose = true;
                hide();
                destroy();
            }
        });
    }

    public void showPortrait() {
        UIUtils.setVisibility(llLandMobileTrafficTips, false);
        if (isClose || mShownManager.hasShown(mDid)) {
            return;
        }
        if (!isMobileTraffic()) {
            hide();
            destroy();
            return;
        }

        // Time left in the window, e.g. a call 1200 ms after init leaves 3000 - 1200 = 1800 ms; at
        // 3000 ms or later the banner is not shown at all.
        long tipsTime = DELAY_TIME - (System.currentTimeMillis() - mInitTime);
        if (tipsTime <= 0) {
            return;
        }
        UIUtils.setVisibility(llMobileTrafficTips, true);
        isTipsShown = true;

        // Drops any hide queued by an earlier show call, so only the hide for the current
        // remaining time is pending.
        destroy();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, tipsTime);
    }

    public void showLand() {
        UIUtils.setVisibility(llMobileTrafficTips, false);
        if (isClose || mShownManager.hasShown(mDid)) {
            return;
        }
        if (!isMobileTraffic()) {
            hide();
            destroy();
            return;
        }

        long tipsTime = DELAY_TIME - (System.currentTimeMillis() - mInitTime);
        if (tipsTime <= 0) {
            return;
        }
        UIUtils.setVisibility(llLandMobileTrafficTips, true);
        // Raises the landscape banner above its sibling views so it is drawn on top.
        llLandMobileTrafficTips.bringToFront();

        destroy();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, tipsTime);
    }

    private void hide() {
        UIUtils.setVisibility(llMobileTrafficTips, false);
        UIUtils.setVisibility(llLandMobileTrafficTips, false);

        if (isTipsShown) {
            mShownManager.add(mDid);
        }
    }

    private boolean isMobileTraffic() {
        return NetConnUtil.isMobile(mContext) && SharedPreferenceUtil.getBoolean(mContext, "default_paly");
    }

    /**
     * Removes every pending hide runnable; the null check covers instances created off mobile
     * data, which never got a handler.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Hides and records first, then cancels any pending hide.
     */
    public void destroyByActivity() {
        hide();
        destroy();
    }
}
