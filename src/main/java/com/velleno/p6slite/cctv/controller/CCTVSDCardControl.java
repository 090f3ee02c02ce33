/*
 * Shows the CCTV variant of the SD card screen. onCreate stores the context, device id, command
 * manager and handler in inherited fields, inflates the CCTV layout and passes it to the inherited
 * setup. The format prompt is replaced with a CCTV-styled dialog. Confirming closes the dialog,
 * sets isFormat and calls the inherited formatSdcard. Cancelling only closes the dialog. The
 * caller receives the returned view and must attach it itself.
 */
package com.velleno.p6slite.cctv.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.sdcard.SDCardControl;
import com.velleno.p6slite.cctv.activity.CCTVImageActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;

public class CCTVSDCardControl extends SDCardControl {

    @Override
    public View onCreate(Context c, String did, CmdManager mCmdManager, Handler mHandler) {
        mContext = c;
        this.did = did;
        this.mCmdManager = mCmdManager;
        this.mCmdHandler = mHandler;
        // The view is inflated with no parent and is not attached, so its root layout params are
        // not resolved against a container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cctv_sdcard, null, false);
        setUpView(view);
        return view;
    }

    /**
     * 格式化提示
     */
    @Override
    protected void showFormatDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_cctv_sd_format);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.cache);
        // A cancellable dialog can be closed with the back key, and then no format happens.
        dialog.setCancelable(true);
        dialog.show();
        // The style change runs after show(), once the dialog window exists.
        CCTVImageActivity.changeDialogStyle(dialog);
        dialog.findViewById(R.id.format_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // isFormat is set before formatSdcard is called, so it is already true when
                // formatting begins.
                isFormat = true;
                formatSdcard();
            }
        });
        dialog.findViewById(R.id.format_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
