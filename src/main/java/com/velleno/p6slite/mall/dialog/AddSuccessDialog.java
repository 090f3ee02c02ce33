/*
 * Chooses and shows one of two result dialogs after a device is added. showDialog checks the
 * public mAlgoMallInfo, which the caller must assign beforehand. If any algorithm type has
 * isRenewal other than 1, it shows the algorithm dialog; otherwise it shows a plain success
 * message. Button presses in either dialog go to the OnAddSuccessDialogClick listener, which must
 * be set before the user taps. The confirm text and cancel settings apply only to the plain
 * dialog.
 */
package com.velleno.p6slite.mall.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.DeviceAddNormalActivity;
import com.velleno.p6slite.dialog.AddAiAlgorithmDeviceResultDialog;
import com.velleno.p6slite.dialog.AddDeviceResultDialog;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.mall.model.AlgoMallDeviceInfo;
import com.velleno.p6slite.mall.model.AlgoMallInfo;
import com.velleno.p6slite.mall.utils.AlgoRoute;

import java.util.ArrayList;
import java.util.List;

public class AddSuccessDialog {

    private Context context;
    private BaseActivity mActivity;
    private String dev_nickname;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    private AddDeviceResultDialog dialog;
    private OnAddSuccessDialogClick listener;
    private String did = "";
    private AlgoMallDeviceInfo mAlgoMallDeviceInfo;
    /**
     * When this is null or its algoType list is empty, showDialog falls back to the plain success
     * dialog.
     */
    public AlgoMallInfo mAlgoMallInfo;
    private String confirmText = "";
    /**
     * Defaults to true, and only false changes anything: showAddDeviceResultDialog then makes the
     * dialog non-cancelable.
     */
    private boolean canceled = true;

    public AddSuccessDialog(Context context, String did, String nickName) {
        super();
        this.context = context;
        // The context must be a DeviceAddNormalActivity, or this cast throws ClassCastException;
        // the activity's command manager and handler are read from it once, here.
        this.mActivity = (DeviceAddNormalActivity) context;
        mCmdManager = mActivity.mCmdManager;
        mCmdHandler = mActivity.mCmdHandler;
        dev_nickname = nickName;
        this.did = did;
    }

    public void showDialog() {
        if (mAlgoMallInfo != null && mAlgoMallInfo.data != null && mAlgoMallInfo.data.algoType != null && mAlgoMallInfo.data.algoType.size() > 0) {
            List<AlgoMallInfo.AlgoTypeBean> noFreeType = new ArrayList<>();
            for (AlgoMallInfo.AlgoTypeBean bean : mAlgoMallInfo.data.algoType) {
                // Types with isRenewal == 1 are left out. For example, types with isRenewal 1 and
                // 0 leave one entry, so the algorithm dialog is shown.
                if (bean.isRenewal != 1) {
                    noFreeType.add(bean);
                }
            }
            if (noFreeType.size() > 0) {
                showAddAiAlgorithmDeviceResultDialog();
            } else {
                showAddDeviceResultDialog();
            }
        } else {
            showAddDeviceResultDialog();
        }
    }

    private void showAddDeviceResultDialog() {
        dialog = new AddDeviceResultDialog(context, 161);
        // The device nickname is placed between the two string resources.
        String content = context.getResources().getString(R.string.your_device) + dev_nickname + context.getResources().getString(R.string.add_success);
        dialog.setContent(content);
        dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onConfirm(AddDeviceResultDialog dialog, int role) {
                listener.onConfirm();
            }

            @Override
            public void onCancel(AddDeviceResultDialog dialog, int role) {
            }
        });
        if (!TextUtils.isEmpty(confirmText)) {
            dialog.setConfirmText(confirmText);
        }
        // Disables both cancel and outside-touch dismissal together; true keeps the dialog's own
        // defaults.
        if (!canceled) {
            dialog.setCanceled(canceled);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        this.canceled = canceled;
    }

    private void showAddAiAlgorithmDeviceResultDialog() {
        // A local variable, not the field, so isShow never reports this dialog.
        AddAiAlgorithmDeviceResultDialog dialog = new AddAiAlgorithmDeviceResultDialog(context, mAlgoMallInfo, did);
        dialog.setListener(new AddAiAlgorithmDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onIntroduce(AlgoMallInfo.AlgoTypeBean bean) {
                // Renewal types pass 3 in place of their own operateType; all others pass
                // operateType unchanged.
                AlgoRoute.toAlgoDetail(mActivity, did, bean.algoType, bean.isRenewal == 1 ? 3 : bean.operateType, -1L);
            }

            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onBuy(AlgoMallInfo.AlgoTypeBean bean, int channel) {
                listener.onBuy(bean, channel);
            }
        });
        dialog.show();
    }

    /**
     * Tracks only the plain result dialog, and is false before showAddDeviceResultDialog has run.
     */
    public boolean isShow() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void setOnAddSuccessDialogClickListener(OnAddSuccessDialogClick listener) {
        this.listener = listener;
    }

    public interface OnAddSuccessDialogClick {
        void onConfirm();
        void onBuy(AlgoMallInfo.AlgoTypeBean algoData, int channel);
    }

}
