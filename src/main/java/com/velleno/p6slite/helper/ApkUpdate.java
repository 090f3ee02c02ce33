/*
 * Asks the update server whether a newer app version exists and, if one is returned, stores it in
 * shared preferences and shows a full-screen version dialog. getApkInfoNew starts the flow, and
 * its success callback passes the raw response to showUpdateDialog. showUpdateDialog parses the
 * data object, sets the isNewVersion and versionName preferences, and builds the dialog unless the
 * no-prompt preference suppresses it. It saves the dialog's views in fields, and the state helpers
 * and the progress listener in startUpdate use those fields to switch labels and the progress
 * area. showUpdateDialog therefore has to inflate the dialog before any state helper runs, because
 * those fields are null until then.
 */
package com.velleno.p6slite.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.AppUpdateInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DownloadManagerUtil;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UpdateUtil;
import com.velleno.p6slite.view.CommonSeekBar;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdate {

    private Context mContext;
    private Dialog mDialog;
    /**
     * The listener registered in startUpdate sets this to 0 while progress arrives, 1 on success
     * and 2 on failure; it stays -1 until the first download callback.
     */
    private int state = -1;                           //下载状态
    private DownloadManagerUtil downloadManagerUtil;
    private View layoutProgress;
    private View layoutBtnUpdate;
    private TextView tvProgress;
    private TextView tvUpdateLater;
    private TextView tvUpdateNow;
    /**
     * When false, the stored isNoPrompt preference is ignored and the dialog appears whenever a
     * version is returned.
     */
    private boolean mEnableNoPrompt;
    private CommonSeekBar seekBar;

    /**
     * The passed dialog is given to EasyLoadingCallback during the version request, and the
     * DownloadManagerUtil is created here so the cancel button and startUpdate have an instance to
     * use.
     */
    public ApkUpdate(Context mContext, Dialog dialog, boolean enableNoPrompt) {
        this.mContext = mContext;
        this.mDialog = dialog;
        this.mEnableNoPrompt = enableNoPrompt;
        this.downloadManagerUtil = new DownloadManagerUtil(mContext);
    }

    /**
     * Sends platform, app name and the current version name as GET parameters to the
     * get-new-version endpoint, and passes a successful reply on to showUpdateDialog.
     */
    public void getApkInfoNew() {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("appName", "p6slite");
        params.put("appVersion", SystemUtils.getVersionName(mContext));
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl("/get-new-version"), params, new EasyLoadingCallback(mDialog) {
            @Override
            public void onSuccess(String msg) {
                showUpdateDialog(msg);
            }

            @Override
            public boolean onFail(int code, String msg) {
                // For code 2012 the stored version info is cleared and MyApplication.downloadId is
                // reset to -1, so startUpdate will not look up an old download; returning true
                // marks the failure as handled, and any other code goes to super.onFail.
                if (code == 2012) {
                    //已经是最新版本了
                    SharedPreferenceUtil.putBoolean(mContext, "isNewVersion", false);
                    SharedPreferenceUtil.putString(mContext, "versionName", "");
                    MyApplication.downloadId = -1;
                    return true;
                }

                return super.onFail(code, msg);
            }
        });
    }

    private void showUpdateDialog(String response) {
        try {
            // Throws JSONException if the response or its data object is missing; the catch at the
            // end only logs it, so no dialog appears.
            JSONObject dataObject = new JSONObject(response).getJSONObject("data");

            AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
            // optString yields an empty string for absent keys, so a reply without appVersion
            // reaches the empty check below instead of throwing.
            appUpdateInfo.appVersion = dataObject.optString("appVersion");
            appUpdateInfo.cn = dataObject.optString("cn");
            appUpdateInfo.tw = dataObject.optString("tw");
            appUpdateInfo.en = dataObject.optString("en");
            appUpdateInfo.download1 = dataObject.optString("download1");

            // An empty version means no update: only isNewVersion is cleared here, and versionName
            // keeps whatever it held before.
            if (TextUtils.isEmpty(appUpdateInfo.appVersion)) {
                SharedPreferenceUtil.putBoolean(mContext, "isNewVersion", false);
                return;
            }

            SharedPreferenceUtil.putBoolean(mContext, "isNewVersion", true);
            SharedPreferenceUtil.putString(mContext, "versionName", appUpdateInfo.appVersion);

            boolean noPrompt = SharedPreferenceUtil.getBoolean(mContext, "isNoPrompt");
            // The dialog is skipped only when the caller enabled no-prompt and the user has also
            // ticked the box; with enableNoPrompt false it shows even if isNoPrompt is true.
            if (!mEnableNoPrompt || !noPrompt) {
                CustomDialogFullScreen customDialogFullScreen = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_version_update);
                // Touching outside does not close the dialog, but the back key still can because
                // it stays cancelable.
                customDialogFullScreen.setCanceledOnTouchOutside(false);
                customDialogFullScreen.setCancelable(true);
                customDialogFullScreen.show();

                // These lookups run after show(), and their results go into the fields that the
                // state helpers and the progress listener read.
                layoutProgress = customDialogFullScreen.findViewById(R.id.cl_download_progress);
                layoutBtnUpdate = customDialogFullScreen.findViewById(R.id.ll_btn_update);
                View tvCancelDownload = customDialogFullScreen.findViewById(R.id.tv_cancel_download);
                tvProgress = customDialogFullScreen.findViewById(R.id.tv_download_progress);
                seekBar = customDialogFullScreen.findViewById(R.id.sk_download_progress);
                tvUpdateLater = customDialogFullScreen.findViewById(R.id.app_update_later);
                tvUpdateNow = customDialogFullScreen.findViewById(R.id.app_update_now);
                //初始下载准备状态
                beforeDownloadState();

                //去更新
                tvUpdateNow.setOnClickListener(v -> {
                    // If the service area is not 1 and the store package is installed, this app's
                    // store page opens; area 1 just closes the dialog; any other area without that
                    // package leaves the dialog open.
                    int serviceArea = DeviceUtils.getServiceArea(mContext);
                    if (serviceArea != 1 && UpdateUtil.isAvailable(mContext, "com.android.vending")) {
                        UpdateUtil.launchAppDetail(mContext, "com.velleno.p6slite", "com.android.vending");
                        customDialogFullScreen.dismiss();
                    } else if (serviceArea == 1) {
                        customDialogFullScreen.dismiss();
                    }
                });

                //稍后更新
                tvUpdateLater.setOnClickListener(v -> {
                    customDialogFullScreen.dismiss();
                });

                // Closes the dialog first, then asks DownloadManagerUtil to cancel the download it
                // is tracking.
                tvCancelDownload.setOnClickListener(v -> {
                    customDialogFullScreen.dismiss();
                    if (downloadManagerUtil != null) {
                        downloadManagerUtil.cancelDownload(); // 取消下载
                    }
                });

                CheckBox checkBox = customDialogFullScreen.findViewById(R.id.cb_no_prompt);
                // The box starts from the saved preference, and a tap on the ll_no_prompt row
                // flips it and writes the new value at once.
                checkBox.setChecked(SharedPreferenceUtil.getBoolean(mContext, "isNoPrompt"));
                View rlNoPrompt = customDialogFullScreen.findViewById(R.id.ll_no_prompt);
                rlNoPrompt.setOnClickListener(v -> {
                    boolean isChecked = !checkBox.isChecked();
                    checkBox.setChecked(isChecked);
                    //记录选中状态
                    SharedPreferenceUtil.putBoolean(mContext, "isNoPrompt", isChecked);
                });
                TextView tvVersionFeature = customDialogFullScreen.findViewById(R.id.tv_version_feature);
                TextView tvVersion = customDialogFullScreen.findViewById(R.id.tv_version);
                tvVersion.setText("v" + appUpdateInfo.appVersion);
                // Release notes use the cn text for simplified Chinese and the en text for every
                // other language.
                if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
                    tvVersionFeature.setText(appUpdateInfo.cn);
                } else {
                    tvVersionFeature.setText(appUpdateInfo.en);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast and stops if MyApplication.downloadId holds an id above 0 that
     * DownloadManagerUtil still reports as downloading; otherwise it registers a listener that
     * drives the dialog's progress views and passes the URL to downloadAPK.
     */
    private void startUpdate(String downloadUrl) {
        if (MyApplication.downloadId > 0) {//下载ID有记录
            int downloadStatus = DownloadManagerUtil.getDownloadStatus(mContext, MyApplication.downloadId);
            boolean isDownloading = DownloadManagerUtil.isDownloading(downloadStatus);
            if (isDownloading) {//后台还在下载
                ToastUtil.showToast(mContext, mContext.getString(R.string.apk_downloading));
                return;
            }
        }

        if (downloadManagerUtil == null) {
            downloadManagerUtil = new DownloadManagerUtil(mContext);
        }

        downloadManagerUtil.setDownloadProgressListener(new DownloadManagerUtil.DownloadProgressListener() {
            @Override
            public void onProgress(int progress) {
                state = 0;
                //下载中
                if (tvProgress != null) {
                    // Progress is shown as a percent label, so 42 becomes "42%", and is mirrored
                    // on the seek bar; both views are null-checked because they exist only after
                    // the dialog is built.
                    tvProgress.setText(MessageFormat.format("{0}%", progress));
                }
                if (seekBar != null) {
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onSuccess() {
                // On completion the button row comes back with install labels in place of the
                // update labels.
                state = 1;
                //下载成功
                downloadSuccessState();
            }

            @Override
            public void onFail() {
                state = 2;
                //下载失败
            }
        });
        downloadManagerUtil.downloadAPK(downloadUrl);
    }

    /**
     * Hides the progress area and shows the button row with the not-now and experience-now labels;
     * it needs the view fields that showUpdateDialog sets.
     */
    private void beforeDownloadState() {
        layoutProgress.setVisibility(View.GONE);
        layoutBtnUpdate.setVisibility(View.VISIBLE);
        tvUpdateLater.setText(mContext.getString(R.string.not_update_now));
        tvUpdateNow.setText(mContext.getString(R.string.experience_now));
    }

    /**
     * Replaces the button row with the progress area.
     */
    private void downloadingState() {
        layoutProgress.setVisibility(View.VISIBLE);
        layoutBtnUpdate.setVisibility(View.GONE);
    }

    /**
     * Same layout as before the download, but the labels switch to install-later and install-now.
     */
    private void downloadSuccessState() {
        layoutProgress.setVisibility(View.GONE);
        layoutBtnUpdate.setVisibility(View.VISIBLE);
        tvUpdateLater.setText(mContext.getString(R.string.install_later));
        tvUpdateNow.setText(mContext.getString(R.string.install_now));
    }
}
