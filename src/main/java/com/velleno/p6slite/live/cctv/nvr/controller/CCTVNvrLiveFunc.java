/*
 * Builds the NVR live function bar: PTZ, playback, four-screen, settings and, when the device
 * reports it, dual light. Entries are de-duplicated by tag and kept sorted. On each channel
 * change, updateOtherFunc rebuilds the list and requests the device capability and the PTZ
 * capability for channel+1. Replies for any other channel are dropped by comparing against
 * mPtzCapChannel. The listener hears onCapabilityLoading when a request starts and
 * onCapabilityChanged only once both capabilities for the current channel are present. A status of
 * 16002 leads to onDeviceCapNotSupported.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.adapter.CCTVLiveFuncAdapter;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveController;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;

import java.util.Collections;

public class CCTVNvrLiveFunc extends CCTVLiveController {
    private EasyCCTVNvrMonitorView mNvrMonitorView;
    /**
     * PTZ capability of the channel now selected. It is cleared on every channel change and set
     * only by a matching reply.
     */
    private PTZDevCap mPtzCap;
    private DEV_CAP mPtzDevCap;
    private CCTVNvrLiveFunc.OnPtzCapabilityChangedListener mPtzCapabilityChangedListener;
    /**
     * Channel number used for capability requests (view channel + 1). It stays -1 until
     * updateOtherFunc first runs and is the key that stale replies are checked against.
     */
    private int mPtzCapChannel = -1;
    /**
     * Status value that notifyDeviceCapNotSupported checks for before telling the listener.
     */
    private static final int DEVICE_CAP_NOT_SUPPORTED = 16002;

    public CCTVNvrLiveFunc(View root) {
        super(root);
    }

    @Override
    protected void initView() {
        super.initView();
        mNvrMonitorView = findViewById(R.id.live_monitor_view);
    }

    @Override
    protected void clickItem(String tag, ImageView image) {
        super.clickItem(tag, image);
        // The base class handles the click first; the four-screen tag is then passed on to the
        // listener, if one is set.
        if (tag.equals("tag_nvr_screen") && mListener != null) {
            mListener.onClickChangeScreen();
        }
    }

    @Override
    protected void clickPlayback() {
        if (!AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        // Playback opens on the monitor view's current channel, not on the channel+1 value used
        // for capability requests.
        Intent intent = new Intent(mContext, CommonUtils.getPlaybackClass(mDid));

        intent.putExtra("did", mDid);
        intent.putExtra("isPlayBack", true);
        intent.putExtra("channel", mNvrMonitorView.getCurChannel());
        mContext.startActivity(intent);
    }

    public CCTVLiveFuncAdapter getAdapter() {
        // Returns null when the first view adapter is not a CCTVLiveFuncAdapter, so callers must
        // check.
        LiveFuncAdapter viewAdapter = adapter.getViewAdapter(0);
        if (viewAdapter instanceof CCTVLiveFuncAdapter) {
            return (CCTVLiveFuncAdapter) viewAdapter;
        }
        return null;
    }

    public void setOnPtzCapabilityChangedListener(CCTVNvrLiveFunc.OnPtzCapabilityChangedListener listener) {
        this.mPtzCapabilityChangedListener = listener;
        // Notifies at once, so a listener set after both capabilities arrived still receives them.
        this.notifyPtzCapabilityChanged();
    }

    @Override
    protected void showController() {
        showPtz();
        showPlayback();
        showNVR();
        showSetting();
        // The four items added above are cleared and added again by updateOtherFunc(0), which also
        // requests capabilities for channel 1.
        updateOtherFunc(0);
    }

    public void updateOtherFunc(int channel) {
        // Locks on the class object, so rebuilds in every instance of this class run one at a
        // time.
        synchronized (CCTVNvrLiveFunc.class) {
            // Clearing drops any dual-light entry left from the previous channel; it comes back
            // only if the new channel reports it.
            mFuncList.clear();
            showPtz();
            showPlayback();
            showNVR();
            showSetting();
            if (mDeviceInfo != null) {
                // View channels start at 0 and capability requests use channel + 1; view channel 0
                // sends requests for channel 1.
                int deviceCapChannel = channel + 1;
                this.mPtzCapChannel = deviceCapChannel;
                // Both capabilities are nulled so that notifyPtzCapabilityChanged cannot combine
                // data from two channels.
                this.mPtzCap = null;
                this.mPtzDevCap = null;
                if (this.mPtzCapabilityChangedListener != null) {
                    this.mPtzCapabilityChangedListener.onCapabilityLoading();
                }

                this.initCap(deviceCapChannel);
                this.initPtzCap(deviceCapChannel);
            }

        }
    }

    protected void initCap(final int channel) {
        // When isGetDeviceCapCache returns true the request is sent at once. Otherwise it is
        // posted on mCmdHandler with a 1000 ms delay.
        if (DeviceCapManager.INSTANCE.isGetDeviceCapCache(mDid, channel)) {
            DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, channel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                public void onSuccess(DEV_CAP cap) {
                    CCTVNvrLiveFunc.this.initFuncList(cap, channel);
                }

                public void onFailed(int statusCode) {
                    CCTVNvrLiveFunc.this.notifyDeviceCapNotSupported(statusCode, channel);
                }
            });
        } else {
            mCmdHandler.postDelayed(() -> {
                DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, channel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    public void onSuccess(DEV_CAP cap) {
                        CCTVNvrLiveFunc.this.initFuncList(cap, channel);
                    }

                    public void onFailed(int statusCode) {
                        CCTVNvrLiveFunc.this.notifyDeviceCapNotSupported(statusCode, channel);
                    }
                });
            }, (long) 1000);
        }
    }

    private void notifyDeviceCapNotSupported(int statusCode, int channel) {
        // Reaches the listener only for status 16002 on the channel currently requested; failures
        // for older channels are ignored.
        if (statusCode == 16002 && channel == this.mPtzCapChannel && this.mPtzCapabilityChangedListener != null) {
            this.mPtzCapabilityChangedListener.onDeviceCapNotSupported();
        }

    }

    protected void initPtzCap(final int channel) {
        PtzCapManager.INSTANCE.getPTZCapByTransfer(mDid, channel, mCmdManager, mCmdHandler, new PtzCapCallback() {
            public void onSuccess(PTZDevCap cap) {
                // Keeps the reply only if the user has not moved to another channel since the
                // request.
                if (channel == CCTVNvrLiveFunc.this.mPtzCapChannel) {
                    CCTVNvrLiveFunc.this.mPtzCap = cap;
                    CCTVNvrLiveFunc.this.notifyPtzCapabilityChanged();
                }
            }

            public void onFailed(int statusCode) {
                CCTVNvrLiveFunc.this.notifyDeviceCapNotSupported(statusCode, channel);
            }
        });
    }


    protected void initFuncList(DEV_CAP cap, int channel) {
        // A null capability or one for an older channel is ignored. A current one is stored both
        // as mCap and as this class's device capability.
        if (cap != null && channel == this.mPtzCapChannel) {
            mCap = cap;
            this.mPtzDevCap = cap;
            this.notifyPtzCapabilityChanged();
            DualLightHelper helper = new DualLightHelper(mDid, mCmdManager, mCmdHandler);
            // The dual-light entry is added when either flag is true, and a new dual-light
            // controller replaces mLiveDualLight each time.
            helper.isNvrDualLight(channel, (haveDualLight, isSubSteam) -> {
                if (haveDualLight || isSubSteam) {
                    showDualLight();
                    mLiveDualLight = new CCTVNVRLiveDualLight(this.mRootView, mAdapter, isSubSteam, channel);
                    mLiveDualLight.init();
                }
            });
        }

    }

    protected void showSetting() {
        LiveFuncInfo settingFunc = new LiveFuncInfo();
        settingFunc.imgId = R.mipmap.preview_setting;
        settingFunc.nameId = R.string.set;
        settingFunc.tag = "tag_set";
        // Its position in the sorted bar comes from the ordinal of ORDER_SETTING.
        settingFunc.order = LiveConst.CCTV_ORDER.ORDER_SETTING.ordinal();
        addFunc(settingFunc);
    }

    protected void showNVR() {
        LiveFuncInfo nvrFunc = new LiveFuncInfo();
        nvrFunc.imgId = R.mipmap.preview_nvr_4;
        nvrFunc.nameId = R.string.nvr_4_screen;
        nvrFunc.tag = "tag_nvr_screen";
        nvrFunc.order = LiveConst.CCTV_ORDER.ORDER_NVR.ordinal();
        addFunc(nvrFunc);
    }

    /**
     * A tag already in the list is ignored, so the repeated show* calls in showController and
     * updateOtherFunc add each item once. Each new item re-sorts the whole list by LiveFuncInfo's
     * natural order, pushes it to the adapter and redraws the page points.
     */
    @Override
    public void addFunc(LiveFuncInfo info) {
        for (LiveFuncInfo preInfo : mFuncList) {
            if (preInfo.tag.equals(info.tag)) {
                return;
            }
        }
        mFuncList.add(info);
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    private void notifyPtzCapabilityChanged() {
        // Fires only when a listener is set and both the device and PTZ capabilities are present.
        // The AF flag is derived from the PTZ capability.
        if (this.mPtzCapabilityChangedListener != null && this.mPtzDevCap != null && this.mPtzCap != null) {
            this.mPtzCapabilityChangedListener.onCapabilityChanged(this.mPtzDevCap, this.mPtzCap, PtzHelper.isAfPtz(this.mPtzCap));
        }

    }

    /**
     * onCapabilityLoading marks the start of a request. onCapabilityChanged receives both
     * capabilities and the AF flag. onDeviceCapNotSupported is optional and does nothing by
     * default.
     */
    public interface OnPtzCapabilityChangedListener {
        void onCapabilityChanged(DEV_CAP cap, PTZDevCap ptzCap, boolean haveAfPtz);

        void onCapabilityLoading();

        default void onDeviceCapNotSupported() {
        }
    }
}
