/*
 * Base for the panels of the day/night (IR-cut) settings screen. The constructor copies the device
 * id, command objects and capability and config models from the host activity, but only when the
 * view's context is that activity; otherwise they stay null. init runs initView and then initData,
 * so subclasses bind their views before filling them. The remaining helpers forward saving, wait
 * dialogs and toasts to the activity, and do nothing when the context is of another type.
 */
package com.velleno.p6slite.cctv.ircut;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.activity.CCTVIrCutSettingActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.MOVE;

/**
 * @Description: 日夜模式设置的基础类
 */
public class BaseCCTVIrCutSettingController {

    // 界面所在视图
    protected View mRootView;
    // mRootView所在上下文
    protected Context mContext;

    /**
     * All of these are null unless the view's context is a CCTVIrCutSettingActivity; they
     * reference the activity's own objects, so changes a subclass makes to mIrCut fields act on
     * the object the activity held at construction.
     */
    protected String mDid;
    protected DeviceInfo mDeviceInfo;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;
    protected IRCUT mIrCut;
    protected DEV_CAP mDevCap;
    protected LightCapBean mLightCap;
    protected MOVE mMove;

    public BaseCCTVIrCutSettingController(View view) {
        this.mRootView = view;
        this.mContext = view.getContext();

        // The context must be the activity itself; a wrapping context fails this check and leaves
        // every shared field null.
        if(mContext instanceof CCTVIrCutSettingActivity){
            CCTVIrCutSettingActivity activity = (CCTVIrCutSettingActivity) mContext;
            this.mDid = activity.mDid;
            // Device info is looked up by mDid instead of being copied from the activity.
            this.mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            this.mCmdManager = activity.mCmdManager;
            this.mCmdHandler = activity.mCmdHandler;
            this.mIrCut = activity.mIrCut;
            this.mDevCap = activity.mDevCap;
            this.mLightCap = activity.mLightCap;
            this.mMove = activity.mMove;
        }
    }

    /**
     * Views are bound before data is loaded, so initData in subclasses can use the fields set in
     * initView.
     */
    public void init(){
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * Searches only within mRootView and returns null when the id is not in its tree; the generic
     * return lets callers assign without a cast.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * The actual save is done by the host activity; with any other context this does nothing.
     */
    public void saveIrCut(){
        if(mContext instanceof CCTVIrCutSettingActivity){
            CCTVIrCutSettingActivity activity = (CCTVIrCutSettingActivity) mContext;
            activity.saveIrCut();
        }
    }

    /**
     * 显示等待对话框
     */
    public void showCommonDialog() {
        // No dialog is shown unless the context is a BaseActivity.
        if(mContext instanceof BaseActivity){
            ((BaseActivity) mContext).showCommonDialog();
        }
    }

    /**
     * 收起等待对话框
     */
    public void dismissCommonDialog() {
        if(mContext instanceof BaseActivity){
            ((BaseActivity) mContext).dismissCommonDialog();
        }
    }

    /**
     * 显示信息提示Toast信息框
     *
     * @param resId 字符串资源ID
     */
    public void showToast(int resId) {
        if(mContext instanceof BaseActivity){
            ((BaseActivity) mContext).showToast(resId);
        }
    }

    public void showToast(String msg) {
        if(mContext instanceof BaseActivity){
            ((BaseActivity) mContext).showToast(msg);
        }
    }
}
