package com.velleno.p6slite.mall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.utils.ToastUtil;

public abstract class BaseFragmentNew extends Fragment {
    // 通用对话框
    protected Dialog mCommonDialog;
    // 通用Handler
    protected Handler mLoadingHandler;
    protected Handler mCmdHandler;
    protected int curChannel = 1;
    protected FragmentActivity mActivity;
    protected CmdManager mCmdManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCmdManager = new CmdManager();
        mCmdHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        mLoadingHandler = new Handler();
        initCommonDialog();
        return initView(inflater, container, savedInstanceState);
    }

    private void initCommonDialog() {
        if (mCommonDialog == null) {
            mCommonDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(true);
            mCommonDialog.setOwnerActivity(mActivity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCmdManager.regReceiver(getActivity(), getActions());
    }

    protected String[] getActions() {
        return new String[]{};
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    protected abstract View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initData();

    /**
     * 显示对话框
     */
    protected void showDialog() {
        showDialog(false);
    }

    /**
     * 显示对话框
     *
     * @param canBack 是否可点击返回取消对话框
     */
    protected void showDialog(boolean canBack) {
        showDialog(canBack, true);
    }

    /**
     * 显示对话框
     *
     * @param canBack  是否可点击返回取消对话框
     * @param isFinish 超时后是否退出当前页面
     */
    protected void showDialog(boolean canBack, final boolean isFinish) {
        showDialog(canBack, isFinish, 10);
    }

    /**
     * 显示对话框
     *
     * @param seconds 超时等待时间 单位:s
     */
    protected void showDialog(int seconds) {
        showDialog(true, true, seconds);
    }

    /**
     * 显示对话框
     *
     * @param canBack  是否可点击返回取消对话框
     * @param isFinish 超时后是否退出当前页面
     * @param seconds  超时等待时间 单位:s
     */
    protected void showDialog(boolean canBack, final boolean isFinish, int seconds) {
        if (mCommonDialog == null) {
            mCommonDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(canBack);
            mCommonDialog.setOwnerActivity(mActivity);
        } else {
            mCommonDialog.setCancelable(canBack);
        }

        Activity ownerActivity = mCommonDialog.getOwnerActivity();
        if (ownerActivity == null || ownerActivity.isDestroyed() || ownerActivity.isFinishing()) {
            return;
        }
        if (mCommonDialog.isShowing()) {
            return;
        }
        mCommonDialog.show();

        // 超时无响应处理
        mLoadingHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                requestTimeOut();
                if (isFinish) {
                    getActivity().finish();
                }

            }
        }, seconds * 1000);
    }

    /**
     * 请求超时处理
     */
    protected void requestTimeOut() {
        showToast(R.string.request_timeout);
    }

    /**
     * 关闭对话框
     */
    protected void dismissDialog() {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
        if (mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 显示消息提示
     *
     * @param resId 消息ID
     */
    protected void showToast(int resId) {
        String message = getString(resId);
        showToast(message);
    }

    /**
     * 显示消息提示
     *
     * @param message 消息
     */
    protected void showToast(String message) {
        if (mActivity != null) {
            ToastUtil.showToast(mActivity, message);
        }
    }

    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }
}
