/*
 * Base for screen sections that work on one device: copies the context, command handler, command
 * manager and device id out of a BaseControllerModel and binds to a root view. init runs initView
 * and then initData. The dialog and toast helpers act only when the context is a BaseActivity and
 * otherwise do nothing.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.mall.model.BaseControllerModel;

public abstract class BaseController {
    protected Context mContext;
    protected Handler mCmdHandler;
    protected CmdManager mCmdManager;
    protected String mDid;
    protected BaseControllerModel model;
    protected View mRootView;

    public BaseController(BaseControllerModel model, View rootView) {
        this.model = model;
        mRootView = rootView;
        mCmdHandler = model.mCmdHandler;
        mCmdManager = model.mCmdManager;
        mContext = model.mContext;
        mDid = model.mDid;

    }

    /**
     * Views are found before data loads, so initData can fill views that initView has already
     * looked up.
     */
    public void init() {
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Searches only within mRootView, not the whole activity.
     */
    protected <T extends View> T findViewById(int resId) {
        return mRootView.findViewById(resId);
    }

    public void showCommonDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showCommonDialog();
        }
    }

    public void dismissCommonDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissCommonDialog();
        }
    }

    public void showToast(String msg) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showToast(msg);
        }
    }

    public void showToast(int resId) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showToast(resId);
        }
    }

    /**
     * Both save results close the progress dialog before showing their toast.
     */
    protected void saveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void saveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }
}
