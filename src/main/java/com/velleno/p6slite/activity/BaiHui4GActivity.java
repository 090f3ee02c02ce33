/*
 * Shows a device's ICCID taken from the launching intent and lets the user copy it to the
 * clipboard. setUpView reads the "iccid" and "showDialog" extras, and when the latter is true it
 * opens an informational dialog at once.
 */
package com.velleno.p6slite.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.CustomDialog;

public class BaiHui4GActivity extends BaseActivity {

    private ImageView imgCopy;
    private TextView tvIccid;
    private String iccid;
    private boolean isShowDialog = false;


    @Override
    public void setUpView() {
        setCommonTitle(R.string.recharge_4g);
        iccid = getIntent().getStringExtra("iccid");
        isShowDialog = getIntent().getBooleanExtra("showDialog", false);
        tvIccid = findViewById(R.id.tv_iccid);
        tvIccid.setText(iccid);
        if (isShowDialog)
            showDialog();
    }

    /**
     * Reuses the cloud-download-success dialog layout: the title is hidden, the text is
     * recoloured, centred and given 40 px top padding, and the confirm button only closes it.
     */
    private void showDialog() {
        CustomDialog dialog = new CustomDialog(this, R.style.DimDialogStyle, R.layout.dialog_cloud_download_success);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        TextView tvTip = dialog.findViewById(R.id.tv_content);
        tvTip.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        tvTip.setGravity(Gravity.CENTER);
        tvTip.setPadding(0, 40, 0, 0);
        tvTip.setText(R.string.syy_charge_info);

        TextView confirm = dialog.findViewById(R.id.cloud_download_know);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void setUpListeners() {
        imgCopy = findViewById(R.id.img_copy);
        // Copies the ICCID as a plain-text clip labelled "lable", then confirms with a toast.
        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("lable", iccid);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                showToast(R.string.replicating_success);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bai_hui_4g;
    }
}
