/*
 * Works out whether cloud playback is available for one device channel and reports the answer to a
 * MultiObsInitCallback. It also forwards sound and pause toggles to DevicesManage. showPlayback
 * starts a chain of ObsApi calls: resolve the cloud device id when none is given, check purchase
 * info, then check due status, with each success starting the next step. The outcome reaches the
 * callback either as cloudPlaybackNormal(isDue) or as cloudPlaybackError with code 1, 2 or 3,
 * depending on which step ended the chain and how.
 */
package com.velleno.p6slite.helper;

import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.http.interfaces.obs.MultiObsInitCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.AccessUtils;

public class MultiObsManager {
    private long mUserId;

    protected String mDid;
    private String mMac;
    private int mChannel;

    private DeviceInfo mDeviceInfo;
    private boolean isPause = false;

    protected MultiObsInitCallback mCallback;

    public MultiObsManager(long userId, String did, String mac, int channel) {
        mUserId = userId;
        mDid = did;
        mMac = mac;
        mChannel = channel;
        // Device info is looked up once here; if it is null, showPlayback does nothing and no
        // callback fires.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
    }

    public void showPlayback(String deviceId, MultiObsInitCallback callback) {
        if (callback == null || mDeviceInfo == null) {
            return;
        }
        // Every async step reads this field when its result arrives, so a later showPlayback call
        // also redirects results of requests still in flight.
        mCallback = callback;

        if(TextUtils.isEmpty(deviceId)) {
            getDeviceId(mUserId, mDid, mMac);
        } else {
            getBuyInfo(mUserId, deviceId, mChannel);
        }
    }

    private void getDeviceId(final long userId, String did, String mac) {
        ObsApi.getDeviceId(userId, did, mac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                getBuyInfo(userId, deviceId, mChannel);
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure code of -1 while resolving the id reports error 3, the same code that
                // transport failures of the later steps use; any other code reports 1.
                if(code != -1) {
                    mCallback.cloudPlaybackError(1);
                } else {
                    mCallback.cloudPlaybackError(3);
                }
            }
        });
    }

    private void getBuyInfo(final long userId, final String deviceId, final int channel) {
        ObsApi.getBuyInfo(userId, deviceId, channel, new ObsBuyCallback() {
            @Override
            public void onResult(int errorCode) {
                // Only result 1008 moves on to the due check; every other code ends the chain with
                // error 1.
                if (errorCode == 1008) {
                    getDueInfo(userId, deviceId, channel);
                } else {
                    mCallback.cloudPlaybackError(1);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                mCallback.cloudPlaybackError(3);
            }
        });
    }

    protected void getDueInfo(final long userId, final String deviceId, int channel) {
        ObsApi.getDueInfo(deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean status, boolean isDue) {
                // status false reports error 2; true passes isDue straight through as a normal
                // result.
                if (status) {
                    mCallback.cloudPlaybackNormal(isDue);
                } else {
                    mCallback.cloudPlaybackError(2);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                mCallback.cloudPlaybackError(3);
            }
        });
    }

    /**
     * Returns the sound state the UI should show. With audio access the requested state is applied
     * and returned; without it the audio is left alone and the opposite is returned, e.g. a
     * request for true yields false, so the toggle snaps back.
     */
    public boolean changeSound(boolean newSoundState) {
        boolean soundState = newSoundState;
        if (AccessUtils.hasAudioAccess(null, mDeviceInfo)) {
            DevicesManage.getInstance().multiAudioPlayEnable(newSoundState);
        } else {
            soundState = !newSoundState;
        }
        return soundState;
    }

    public boolean playPause() {
        // Local flag flipped before sending, so the first call pauses (true) and the second
        // resumes (false).
        isPause = !isPause;
        DevicesManage.getInstance().multiPlaybackPause(isPause);
        return isPause;
    }
}
