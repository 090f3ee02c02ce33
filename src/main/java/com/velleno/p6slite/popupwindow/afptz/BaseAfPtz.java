/*
 * Base for the popup's controllers. It holds the device id, command manager, handler and root view
 * that the popup passes in, and looks views up in that shared root. init runs initView and then
 * initData. The default initData asks singleton managers for the PTZ and device capabilities. It
 * stores them only when their success callbacks run, so mPtzDevCap and mDevCap stay null until
 * then. Subclasses implement hideUi and showUi and report events through the OnAfPtzCallback given
 * to setCallback.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ToastUtil;

public abstract class BaseAfPtz {
    protected String mDid;
    protected CmdManager mCmdManager;
    protected Context mContext;
    protected View mRootView;
    protected Handler mHandler;
    protected DEV_CAP mDevCap;
    protected PTZDevCap mPtzDevCap;
    protected OnAfPtzCallback callback;

    public BaseAfPtz(Context mContext, String did, CmdManager mCmdManager, Handler mHandler, View mRootView) {
        this.mCmdManager = mCmdManager;
        this.mHandler = mHandler;
        this.mContext = mContext;
        this.mRootView = mRootView;
        this.mDid = did;
    }

    public abstract void hideUi();

    public abstract void showUi(int type);

    /**
     * Searches the whole shared root view, so an id resolves even when it belongs to another
     * controller's area.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void showToast(int res) {
        ToastUtil.showToast(mContext, mContext.getString(res));
    }

    /**
     * The popup calls this before init, so the callback is already in place during initView and
     * initData.
     */
    public void setCallback(OnAfPtzCallback callback) {
        this.callback = callback;
    }

    protected void initView() {
    }

    /**
     * initView runs before initData, so views exist before any capability result arrives.
     */
    public void init() {
        initView();
        initData();
    }

    protected void initData() {
        // Both requests start at once and finish independently; neither field depends on the
        // other.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzDevCap = ptzDevCap;
            }
        });

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDevCap = devCap;
            }
        });
    }

    public interface OnAfPtzCallback {
        void showDialog();

        void dismissDialog();

        void onAfPtzChange(int type);

        void onAddPreset(int index);

        void onDeletePreset(int index);
    }
}
