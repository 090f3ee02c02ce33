/*
 * Caches PTZ configuration and speed for video channels 0 and 1 of one device, fetching each
 * through PtzSpeedManager with a 1-based config channel. A successful fetch stores the config,
 * parses its Speed into the speed map, and notifies the change listener before running the
 * caller's callback. Speeds set from the UI update both maps, which are keyed by the 0-based video
 * channel.
 */
package com.velleno.p6slite.live.aiot.dual.controller;

import android.os.Handler;

import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;

import java.util.HashMap;
import java.util.Map;

public class DualAovPtzSpeedRepository {
    private final String mDid;
    private final CmdManager mCmdManager;
    private final Handler mCmdHandler;
    private final OnPtzConfigChangedListener mConfigChangedListener;
    private final Map<Integer, PTZCFG> mPtzConfigByVideoChannel = new HashMap<>();
    private final Map<Integer, Integer> mPtzSpeedByVideoChannel = new HashMap<>();
    private int mActiveVideoChannel = 0;

    public DualAovPtzSpeedRepository(String did,
                                     CmdManager cmdManager,
                                     Handler cmdHandler,
                                     OnPtzConfigChangedListener configChangedListener) {
        this.mDid = did;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.mConfigChangedListener = configChangedListener;
    }

    public void loadInitialPtzSpeed() {
        // Channel 1 is fetched only after channel 0 answers, whether it succeeded or failed, so
        // the two requests run in sequence. Only the change listener hears about channel 1's
        // result.
        this.reloadPtzConfig(0, new PtzConfigCallback() {
            @Override
            public void onSuccess(PTZCFG ptzcfg) {
                DualAovPtzSpeedRepository.this.reloadSecondChannel();
            }

            @Override
            public void onFailed() {
                DualAovPtzSpeedRepository.this.reloadSecondChannel();
            }
        });
    }

    public void setActiveVideoChannel(int videoChannel) {
        // Only the two video channels are accepted; any other value leaves the active channel
        // unchanged.
        if (videoChannel != 0 && videoChannel != 1) {
            return;
        }
        this.mActiveVideoChannel = videoChannel;
    }

    public int getActiveVideoChannel() {
        return this.mActiveVideoChannel;
    }

    public int getPtzSpeed(int videoChannel, int defaultPtzSpeed) {
        Integer cachedSpeed = this.mPtzSpeedByVideoChannel.get(videoChannel);
        if (cachedSpeed == null) {
            return defaultPtzSpeed;
        }
        return cachedSpeed;
    }

    public PTZCFG getPtzConfigFromCache(int videoChannel) {
        return this.mPtzConfigByVideoChannel.get(videoChannel);
    }

    public void updatePtzSpeed(int videoChannel, int speed) {
        // Also rewrites Speed on the cached config, so a dialog opened later from the cache shows
        // the new value. With no cached config, only the speed map changes.
        this.mPtzSpeedByVideoChannel.put(videoChannel, speed);

        PTZCFG ptzcfg = this.mPtzConfigByVideoChannel.get(videoChannel);
        if (ptzcfg != null) {
            ptzcfg.Speed = String.valueOf(speed);
        }
    }

    public void reloadPtzConfig(int videoChannel, PtzConfigCallback callback) {
        PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(
                this.mDid,
                this.toConfigChannel(videoChannel),
                this.mCmdManager,
                this.mCmdHandler,
                new PtzSpeedCallback() {
                    @Override
                    public void onSuccess(PTZCFG ptzcfg) {
                        // A null config from the network counts as a failure: nothing is cached
                        // and the listener is not told.
                        if (ptzcfg == null) {
                            if (callback != null) {
                                callback.onFailed();
                            }
                            return;
                        }

                        DualAovPtzSpeedRepository.this.mPtzConfigByVideoChannel.put(videoChannel, ptzcfg);
                        DualAovPtzSpeedRepository.this.cachePtzSpeed(videoChannel, ptzcfg);
                        if (DualAovPtzSpeedRepository.this.mConfigChangedListener != null) {
                            DualAovPtzSpeedRepository.this.mConfigChangedListener.onPtzConfigChanged(videoChannel, ptzcfg);
                        }
                        if (callback != null) {
                            callback.onSuccess(ptzcfg);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }
        );
    }

    private void reloadSecondChannel() {
        this.reloadPtzConfig(1, null);
    }

    private void cachePtzSpeed(int videoChannel, PTZCFG ptzcfg) {
        try {
            // A Speed that is null or not a whole number makes parseInt throw; the exception is
            // swallowed, leaving any earlier cached speed in place. For example, "5" stores 5.
            this.mPtzSpeedByVideoChannel.put(videoChannel, Integer.parseInt(ptzcfg.Speed));
        } catch (Exception ignored) {
        }
    }

    // Device config channels are 1-based, video channels 0-based.
    public int toConfigChannel(int videoChannel) {
        return videoChannel + 1;
    }

    /**
     * From reloadPtzConfig, onSuccess only ever receives a non-null config, because a null result
     * is routed to onFailed.
     */
    public interface PtzConfigCallback {
        void onSuccess(PTZCFG ptzcfg);

        void onFailed();
    }

    public interface OnPtzConfigChangedListener {
        void onPtzConfigChanged(int videoChannel, PTZCFG ptzcfg);
    }
}
