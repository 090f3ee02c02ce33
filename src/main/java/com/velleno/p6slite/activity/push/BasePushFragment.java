/*
 * Shows one push toggle row per device channel and saves the user's choice through a controller
 * that each subclass supplies. After the view is built, initData adds a placeholder row for each
 * channel, asks the controller for channel names and selections, and shows a loading dialog. One
 * shared listener updates the adapter as answers arrive and closes the dialog when the work
 * finishes or fails. The command receiver is registered on resume and unregistered on pause, when
 * queued command callbacks are also dropped. Each selection change checks whether all rows are on
 * and passes that to the hosting NVRPushActivity's select-all button.
 */
package com.velleno.p6slite.activity.push;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.push.controller.BasePushController;
import com.velleno.p6slite.adapter.NVRPushAdapter;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.NVRPushInfo;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePushFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreate so subclasses can hand it to their controller; its queued messages are
     * removed in onPause.
     */
    protected Handler mCmdHandler;
    protected CmdManager mCmdManager;

    /**
     * Must be set before initData runs, since the channel lookup and the controller both use it.
     */
    protected String mDid;
    private RecyclerView recyclerView;
    private NVRPushAdapter adapter;
    protected DeviceInfo info;
    /**
     * Rows given to the adapter, one per channel, filled once in initData.
     */
    private List<NVRPushInfo> mList = new ArrayList<>();
    private TextView btnSave;
    protected Activity mActivity;
    protected Dialog mCommonDialog;
    /**
     * Runs the 60-second loading timeout; dismissDialog clears it.
     */
    protected Handler mLoadingHandler;
    /**
     * Set in initData from getPushController; onClick relies on it.
     */
    private BasePushController controller;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCmdManager = new CmdManager();
        mCmdHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mActivity must be captured before initCommonDialog, which builds the dialog with it.
        mActivity = getActivity();
        mLoadingHandler = new Handler();
        initCommonDialog();
        return initView(inflater,container,savedInstanceState);
    }

    /**
     * Builds the loading dialog only once, so it stays cancelable until showDialog sets its own
     * flag.
     */
    private void initCommonDialog() {
        if (mCommonDialog == null) {
            mCommonDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(true);
            mCommonDialog.setOwnerActivity((Activity)mActivity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData needs the views from onCreateView and the activity, so it runs here and not in
        // onCreate.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the getActions broadcasts only while resumed, paired with the unregister in
        // onPause.
        mCmdManager.regReceiver(getActivity(), getActions());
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
        // Also cancels any pending timeout, so it cannot fire after the fragment is gone.
        dismissDialog();
    }

    protected void showDialog() {
        showDialog(false);
    }

    /**
     * By default the page closes if the request times out.
     */
    protected void showDialog(boolean setCancel) {
        showDialog(setCancel, true);
    }

    /**
     * @param setCancel    是否可以取消弹窗显示
     * @param isFinishPage 显示超时后，是否关闭当前页面
     */
    protected void showDialog(boolean setCancel, final boolean isFinishPage) {
        // Same setup as initCommonDialog but with the caller's cancelable flag; normally the
        // dialog already exists here.
        if (mCommonDialog == null) {
            mCommonDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(setCancel);
            mCommonDialog.setOwnerActivity((Activity)mActivity);
        } else {
            mCommonDialog.setCancelable(setCancel);
        }
        Activity ownerActivity = (Activity)mCommonDialog.getOwnerActivity();
        // Shows only while the owner activity is alive and the dialog is hidden, so repeated calls
        // while it is up post no extra timeout.
        if(ownerActivity != null && !ownerActivity.isDestroyed() && !ownerActivity.isFinishing() && !mCommonDialog.isShowing()) {
            mCommonDialog.show();
            // If nothing dismisses the dialog within 60 * 1000 = 60000 ms, it closes itself, shows
            // a timeout toast and, with isFinishPage, finishes the activity.
            mLoadingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    requestTimeOut();
                    if (isFinishPage) {
                        getActivity().finish();
                    }
                }
            }, 60 * 1000);
        }
    }

    protected void requestTimeOut() {
        showToast(R.string.request_timeout);
    }

    protected void dismissDialog() {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
        // Removing every callback cancels the pending timeout, so a finished request never shows
        // the timeout toast or closes the page.
        if (mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void showToast(int msg) {
        showToast(getString(msg));
    }

    protected void showToast(String content) {
        // mActivity is cleared after a successful save, so toasts are skipped from then on.
        if (mActivity != null) {
            ToastUtil.showToast(mActivity, content);
        }
    }
    protected View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Inflated without a parent; the fragment framework attaches the returned view.
        View  view = inflater.inflate(R.layout.fragment_n_v_r_push, null);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        btnSave = view.findViewById(R.id.btnSave);
        return view;
    }

    public void setDid(String mDid){
        this.mDid = mDid;
    }

    protected  void initData() {
        initCommonDialog();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter = new NVRPushAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        // Any row toggle rechecks the select-all state.
        adapter.setOnPushItemChanged(new NVRPushAdapter.OnPushItemChangedListener() {
            @Override
            public void onItemChanged(int position, boolean select) {
                checkIsAllSel();
            }
        });
        // With no device info for the id the list stays empty, and only the controller replies can
        // fill rows.
        info = FList.getInstance().getDeviceInfoById(mDid);
        if (info != null) {
            // Each channel gets an unselected row labelled with its 1-based number; for example, 4
            // channels give [D1] to [D4].
            for(int i = 0; i < info.getChannelSize(); i++){
                mList.add(new NVRPushInfo(mActivity.getResources().getDrawable(R.drawable.video), "[D" + (i + 1) + "]", false));
            }
        }
        adapter.updateList(mList);
        // Both requests report to the same listener; the dialog stays up until onFinished,
        // onFailed or the timeout.
        controller = getPushController();
        controller.getNameList(listListener);
        controller.getSelectList(listListener);
        showDialog();
        initListener();
    }

    public abstract BasePushController getPushController();

    /**
     * Broadcast actions the command manager listens for while resumed; subclasses may override.
     */
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    private void initListener(){
        btnSave.setOnClickListener(this);
    }

    /**
     * Shared callback for every controller request; the channel value picks the adapter row to
     * change.
     */
    private BasePushController.OnNVRAlarmInfoListener listListener = new BasePushController.OnNVRAlarmInfoListener() {
        @Override
        public void onNameList(String name, int channel) {
            if (adapter != null){
                adapter.updateName(name, channel);
            }
        }

        @Override
        public void onSelectList(boolean select, int channel) {
            if (adapter != null){
                adapter.updateSelect(select, channel);
                checkIsAllSel();
            }
        }

        @Override
        public void onDataSaveSuccess(int channel) {
            if (mActivity != null) {
                // Checked again under a class-wide lock so the activity is finished only once even
                // if several channels report success.
                synchronized (BasePushFragment.class) {
                    if (mActivity != null) {
                        mActivity.finish();
                        mActivity = null;
                    }
                }
            }
        }

        @Override
        public void onFailed(int errorCode) {
            dismissDialog();
        }

        @Override
        public void onFinished() {
            dismissDialog();
        }
    };

    /**
     * Keeps the activity's select-all label and toggle state in line with the rows.
     */
    private void checkIsAllSel(){
        boolean allSel = isAllSel();
        ((NVRPushActivity)mActivity).selAll(allSel);
        ((NVRPushActivity)mActivity).setIsSelAll(allSel);
    }

    /**
     * An empty list counts as all selected.
     */
    private boolean isAllSel(){
        for (NVRPushInfo info : mList) {
            if (!info.isSelect()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSave:
                // Sends the adapter's current rows to the controller; on success,
                // onDataSaveSuccess finishes the activity.
                controller.updateSelectList(adapter.getList(),listListener);
                break;
        }
    }

    /**
     * Called by the activity's title button to set every row on or off.
     */
    protected void clickRight(boolean isSelectAll){
        adapter.selectAll(isSelectAll);
    }
}
