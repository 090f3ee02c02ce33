/*
 * Base for fragments that provides a shared loading dialog and command receiver and sets when
 * subclasses initialise. onCreate creates the CmdManager and command handler. onCreateView caches
 * the activity, creates the loading handler and dialog, then delegates to initView, and
 * onActivityCreated then calls initData, so the views already exist. The receiver is registered in
 * onResume with getActions and unregistered in onPause, which also drops pending command-handler
 * messages. Every showDialog overload ends in one that shows the dialog and posts a timeout, which
 * dismissDialog cancels.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.utils.ToastUtil;

public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    protected CmdManager mCmdManager;
    protected Dialog mCommonDialog;
    protected Handler mCmdHandler;
    /**
     * Channel number, which stays 1 until setCurChannel changes it.
     */
    protected int curChannel = 1;

    /**
     * Carries only the dialog's timeout runnable. It is created in onCreateView, so showDialog
     * must not be called before then.
     */
    protected Handler mLoadingHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCmdManager = new CmdManager();
        mCmdHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mLoadingHandler = new Handler();
        initCommonDialog();
        return initView(inflater, container, savedInstanceState);
    }

    /**
     * Starts cancelable; each showDialog call then resets cancelability from its own argument.
     */
    private void initCommonDialog() {
        if (mCommonDialog == null) {
            mCommonDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(true);
            mCommonDialog.setOwnerActivity(mActivity);
        }
    }

    protected abstract void initData();

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCmdManager.regReceiver(getActivity(), getActions());
    }

    /**
     * Subclasses override this to name the actions their receiver listens for; by default none are
     * registered.
     */
    protected String[] getActions() {
        return new String[0];
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCmdManager != null)
            mCmdManager.unRegReceiver();
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * Defaults are: not cancelable, finish the activity on timeout, and wait ten seconds.
     */
    protected void showDialog() {
        showDialog(false);
    }

    protected void showDialog(boolean cancel) {
        showDialog(cancel, true);
    }

    protected void showDialog(boolean cancel, final boolean finish) {
        showDialog(cancel, finish, 10);
    }

    /**
     * Cancelable, finishing the activity on timeout after the given number of seconds.
     */
    protected void showDialog(int second) {
        showDialog(true, true, second);
    }

    protected void showDialog(boolean cancel, final boolean finish, int second) {
        if (mCommonDialog == null) {
            mCommonDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(cancel);
            mCommonDialog.setOwnerActivity(mActivity);
        } else {
            mCommonDialog.setCancelable(cancel);
        }
        // Skips when the owner activity is gone or finishing, or when the dialog is already up, so
        // a second timeout is never stacked on a showing dialog.
        Activity activity = mCommonDialog.getOwnerActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || mCommonDialog.isShowing())
            return;
        mCommonDialog.show();
        // After the given seconds (10 gives 10000 ms) this dismisses the dialog, shows a timeout
        // toast and, if finish is set, closes the activity. When the work ends normally,
        // dismissDialog removes this runnable first.
        mLoadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                requestTimeOut();
                if (finish) {
                    getActivity().finish();
                }
            }
        }, second * 1000);
    }

    protected void requestTimeOut() {
        showToast(R.string.request_timeout);
    }

    /**
     * Also clears any pending timeout, so a normal dismissal stops the timeout toast and finish.
     * onDestroy calls this as well.
     */
    protected void dismissDialog() {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
        if (mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void showToast(int id) {
        showToast(getString(id));
    }

    /**
     * Does nothing until onCreateView has set mActivity.
     */
    protected void showToast(String prompt) {
        if (mActivity != null) {
            ToastUtil.showToast(mActivity, prompt);
        }
    }

    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }
}
