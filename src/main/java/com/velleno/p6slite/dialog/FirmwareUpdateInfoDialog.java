/*
 * Presents an available firmware update full screen: the version, language-specific release notes,
 * and "update now" and "later" buttons. The dialog can't be cancelled, so only the buttons or a
 * caller's dismiss close it. Each button notifies the listener and then dismisses. The notes come
 * from the "system_lang" preference and are Base64-decoded before display. setShowTips, setTitle
 * and setTv write to views found in initView, so they only take effect after onCreate, which runs
 * on the first show().
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

public class FirmwareUpdateInfoDialog extends Dialog {
    private Context mContext;
    private UPDATE_FIRMWARE mFirmware;
    private OnUpdateClickListener mListener;
    private TextView title;
    private TextView tv;
    private LinearLayout llUpdateTips;

    /**
     * firmware must be non-null, because initView reads its Version and language fields without a
     * check; listener may be null.
     */
    public FirmwareUpdateInfoDialog(@NonNull Context context, UPDATE_FIRMWARE firmware,OnUpdateClickListener listener) {
        super(context, R.style.FullScreenOverlayDialogStyle);
        mContext = context;
        mFirmware = firmware;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dev_version_update);
        // On API 35 and above the window no longer fits system windows, so the layout is drawn
        // edge to edge; lower levels keep the default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The layout is set after setContentView to stretch the window to full screen on both
        // axes.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        llUpdateTips = findViewById(R.id.ll_update_tips);
        title = findViewById(R.id.title);
        tv = findViewById(R.id.tv);
        // Each button calls its listener method before dismissing, so the listener runs while the
        // dialog is still showing.
        findViewById(R.id.app_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onClick();
                }
                FirmwareUpdateInfoDialog.this.dismiss();
            }
        });
        findViewById(R.id.app_update_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onCancel();
                }
                FirmwareUpdateInfoDialog.this.dismiss();
            }
        });
        TextView views = (TextView) findViewById(R.id.tv_version);
        // A Version of 1.2.3 is shown as "V1.2.3".
        views.setText("V" + mFirmware.Version);
        // 更新日志按语言显示
        TextView viewUploadLog = (TextView) findViewById(R.id.tv_version_feature);
        // A value of 0 follows the first device locale (language "zh" selects langCn, any other
        // selects langEn), 1 forces langCn, and any other value uses langEn.
        switch (SharedPreferenceUtil.getInt(mContext,"system_lang")){
            case 0:{
                if (LocaleList.getDefault().get(0).getLanguage().equals("zh")){
                    viewUploadLog.setText(Base64Util.decode(mFirmware.langCn));
                }else{
                    viewUploadLog.setText(Base64Util.decode(mFirmware.langEn));
                }
            }
                break;
            case 1:{
                viewUploadLog.setText(Base64Util.decode(mFirmware.langCn));
            }
                break;
            default:{
                viewUploadLog.setText(Base64Util.decode(mFirmware.langEn));
            }
                break;
        }
    }
    /**
     * llUpdateTips is null until onCreate has run, so call this only after show().
     */
    public void setShowTips(){
        llUpdateTips.setVisibility(View.VISIBLE);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence); a String argument picks this version, which
     * writes to the layout's title view rather than the window title.
     */
    public void setTitle(String title){
        this.title.setText(title);
    }

    /**
     * The text becomes the device-content-update string inside 【】 brackets, and it needs onCreate
     * to have run first.
     */
    public void setTv() {
        tv.setText("【"+mContext.getString(R.string.device_content_update)+"】");
    }

    /**
     * onClick comes from the update-now button and onCancel from the later button.
     */
    public interface OnUpdateClickListener{
        void onClick();
        void onCancel();
    }
}
