/*
 * Base fragment that stores the host activity as the view is created, builds the subclass view
 * through initView and then calls initData once the activity is created, so subclass setup can use
 * its own views. A single loading dialog is built on first show and reused. onDetach dismisses the
 * dialog and drops both it and the activity reference, so later calls to showLoadingDialog return
 * early.
 */
package com.velleno.p6slite.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velleno.p6slite.R;

/**
 * 文件管理、直播操作栏、分享消息等轻量 Fragment 的基类：只负责取宿主 Activity，
 * 并按 initView -> initData 的顺序初始化子类。与 BaseFragment 不同，这里不注册命令广播；
 * 只带一个懒加载的加载对话框（文件删除、读取时使用）。
 */
public abstract class MyBaseFragment extends Fragment {

    /**
     * 宿主 Activity，在 onCreateView 中赋值，Fragment 脱离 Activity 后置空。
     */
    protected FragmentActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initView runs, so subclasses can already use mActivity while building
        // their views.
        mActivity = getActivity();
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 视图已创建，子类可以在 initData 中使用自己的控件
        initData();
    }

    /**
     * 加载对话框，首次显示时创建并复用。
     */
    private Dialog mLoadingDialog;

    /**
     * 显示加载对话框；Fragment 未附着到 Activity 时不显示。
     */
    protected void showLoadingDialog() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Built once per attachment. onDetach clears the reference, so a fragment that attaches
        // again builds a new dialog bound to the new activity.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mLoadingDialog.setContentView(R.layout.dialog_layout);
            mLoadingDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mLoadingDialog.setCancelable(true);
        }
        // This guard keeps repeated calls from showing the same dialog twice.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog is dismissed before its reference is dropped, so it is not left showing on
        // the departing activity's window.
        dismissLoadingDialog();
        mLoadingDialog = null;
        mActivity = null;
    }

    /**
     * 创建并返回 Fragment 的根视图。
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 视图创建后初始化数据和监听。
     */
    protected abstract void initData();
}
