/*
 * Base for the CCTV PTZ panels: init runs initView and then initData, and initData asynchronously
 * asks the shared capability managers for this device's PTZ and general capabilities. mPtzDevCap
 * and mDevCap stay null until those callbacks arrive, so subclass code that reads them may see
 * null. Subclasses draw their panel in showUi and hideUi, and they reach the host through the
 * optional OnAfPtzCallback.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.view.View;

import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ToastUtil;

public abstract class BaseCCTVLivePtz extends BaseLiveController {
    protected PTZDevCap mPtzDevCap;
    protected DEV_CAP mDevCap;
    /**
     * May be null, so callers check it before each use.
     */
    protected OnAfPtzCallback callback;

    public void setCallback(OnAfPtzCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets the host switch panels by type and wrap a command in a progress dialog; the preset
     * methods report added or removed preset numbers.
     */
    public interface OnAfPtzCallback {
        void onAfPtzChange(int type);

        void showDialog();

        void dismissDialog();

        void onAddPreset(int preset);

        void onDeletePreset(int preset);
    }

    public BaseCCTVLivePtz(View view) {
        super(view);
    }

    @Override
    protected void initView() {

    }

    public abstract void showUi(int type);

    public abstract void hideUi();

    @Override
    public void init() {
        initView();
        initData();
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
            public void onSuccess(DEV_CAP dev_cap) {
                mDevCap = dev_cap;
            }
        });
    }

    @Override
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public void showToast(int strId) {
        ToastUtil.showToast(mContext, mContext.getString(strId));
    }
}
