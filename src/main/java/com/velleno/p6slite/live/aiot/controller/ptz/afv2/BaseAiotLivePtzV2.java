/*
 * Shared base for the PTZ tab panels. It makes init bind views before loading data, and it fetches
 * the PTZ and device capabilities that subclasses read in showUi. It resolves views against the
 * panel's own root and declares the owner callback through which tabs request switching, dialogs
 * and preset changes.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.view.View;

import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ToastUtil;

public abstract class BaseAiotLivePtzV2 extends BaseAiotLiveController {

    /**
     * Owner hooks; this may be null, so every caller shown checks it before use.
     */
    protected OnAfPtzCallback callback;
    /**
     * Both capability fields stay null until their lookup reports success. The answers arrive
     * through callbacks, so showUi can run before they are set.
     */
    protected PTZDevCap mPtzDevCap;
    protected DEV_CAP mDevCap;

    public BaseAiotLivePtzV2(View rootView) {
        super(rootView);
    }

    public void setCallback(OnAfPtzCallback callback) {
        this.callback = callback;
    }


    /**
     * initView must run first, because subclass initData attaches listeners to the views that
     * initView finds.
     */
    @Override
    public void init() {
        initView();
        initData();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzDevCap = ptzDevCap;
            }
        });

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDevCap = devCap;
            }
        });
    }

    /**
     * Searches only inside mRootView, so the ids must belong to this panel's layout.
     */
    @Override
    protected <T extends View> T findViewById(int providedId) {
        return mRootView.findViewById(providedId);
    }

    @Override
    public void showToast(int strId) {
        ToastUtil.showToast(mContext, mContext.getString(strId));
    }

    public abstract void showUi(int type);

    public abstract void hideUi();

    public interface OnAfPtzCallback {
        void onAfPtzChange(int t);
        void onAddPreset(int index);
        void onDeletePreset(int index);
        void showDialog();
        void dismissDialog();
    }
}
