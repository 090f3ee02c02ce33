/*
 * Builds the About screen: it shows the app version, wires the legal-document links, the feedback
 * email, store rating and update check, and offers a button that zips local logs and posts them to
 * a log server chosen by region. Log upload runs off the UI thread: uploadLog stops logcat
 * capture, packs the files and hands the bytes to uploadLogWithRetry, which re-posts on failure
 * until MAX_UPLOAD_RETRY and then ends in onUploadSuccess or onUploadTerminalFailed. Hidden tap
 * counters on the header and the version label toggle two flags kept in the default
 * SharedPreferences. initData uses the views found in initView and sets the session that uploadLog
 * reads, so both must have run before the upload button is tapped.
 */
package com.velleno.p6slite.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.SplashActivity;
import com.velleno.p6slite.activity.WebActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.dialog.UploadSuccessDialog;
import com.velleno.p6slite.helper.ApkUpdate;
import com.velleno.p6slite.helper.UserLogout;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogcatHelper;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenShotUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.ZipUtils;
import com.velleno.p6slite.view.URLSpanNoUnderline;

import java.io.File;
import java.io.IOException;

/**
 * The fragment is the click listener for the rate, version-update and feedback rows, and the link
 * listener for the two spans built in initData.
 */
public class FragmentAbout extends BaseFragment implements View.OnClickListener, URLSpanNoUnderline.OnLinkClickListener {
    private static final int UPDATE_APP_INFO = 1;
    private SharedPreferences session;
    private TextView tv_terms_service, tv_privacy_agreement;
    /**
     * Loaded from preferences in initData. It decides whether the update row starts an ApkUpdate
     * or only shows a toast, and whether the iv_version badge is visible.
     */
    private boolean isNewVersion = false;
    private TextView tv_version;
    private View iv_version;
    private RelativeLayout rl_email_feedback;
    private View llRate;
    private View layout_header;
    private LinearLayout llVersionUpdate,layoutLink;
    private TextView mVersion;
    /**
     * Countdown for header taps that toggle engineered mode. It starts at 4 when the mode is off
     * and at 0 when it is on, and it is not reset after a flip. With the mode off, taps lower it
     * 4→3→2→1→0, and the fifth tap sees 0 and turns the mode on. With the mode on, taps raise it
     * 0→1→2→3→4, and the fifth tap turns the mode off.
     */
    private int count = 4;
    /**
     * Works the same way for version-label taps and isNewAiotUi. It starts at 0 when the flag is
     * true, and taps raise it to 4. The fifth tap sees 4 and clears the flag; with the flag false,
     * taps count back down to 0 before setting it again.
     */
    private int index = 4;
    private boolean isEngineeredMode = false;
    private boolean isNewAiotUi = true;
    /**
     * With a value of 2, a failing upload is posted at most three times, with retryCount 0, 1 and
     * 2. A failure at 2 is final.
     */
    private static final int MAX_UPLOAD_RETRY = 2; // P6L端侧日志上传重试次数（不含首次请求）
    private View btUploadLog;

    /**
     * initView.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout_* attributes from the XML
        // are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_about, null);
        mVersion = view.findViewById(R.id.about_version);
        llVersionUpdate = view.findViewById(R.id.ll_version_update);
        llRate = view.findViewById(R.id.btn_rate);
        tv_version = view.findViewById(R.id.tv_version);
        iv_version = view.findViewById(R.id.iv_version);
        tv_terms_service = view.findViewById(R.id.tv_terms_service);
        tv_privacy_agreement = view.findViewById(R.id.tv_privacy_agreement);
        rl_email_feedback = view.findViewById(R.id.rl_email_feedback);
        layout_header = view.findViewById(R.id.layout_header);
        layoutLink = view.findViewById(R.id.linear_link);
        btUploadLog = view.findViewById(R.id.btn_upload_log);
        // These five rows use lambdas instead of the fragment's onClick, so they skip the
        // DoubleClickAble fast-tap guard.
        view.findViewById(R.id.privacy_agreement).setOnClickListener(v -> toPrivacyAgreementPage());
        view.findViewById(R.id.terms_service).setOnClickListener(v -> toTermsServicePage());
        view.findViewById(R.id.btn_collected_personal_info).setOnClickListener(v -> toCollectedPersonalInfoPage());
        view.findViewById(R.id.btn_shared_personal_info).setOnClickListener(v -> toSharedPersonalInfoPage());
        view.findViewById(R.id.btn_privacy_withdraw).setOnClickListener(v -> showPrivacyWithdrawDialog());
        btUploadLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zipping and reading the file happen synchronously inside uploadLog, so all of it
                // runs on this new thread. Only the progress dialog is posted to the UI thread, so
                // it may appear after the packing has started.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 调整为后台线程 -> 显示窗口 -> 执行日志上传逻辑
                        runOnUiThreadSafe(() -> { showDialog(true, false, 90);});
                        uploadLog();
                    }
                }).start();
            }
        });
        return view;
    }

    /**
     * 打包并上传日志
     */
    private void uploadLog() {
        try {
            // 上传日志前，先停止日志中心，上传结束后再将其开启
            stopLogcatService();
            String name = session.getString("username", "");
            boolean isThirdLogin = session.getBoolean("thirdLogin", false);
            // Third-party logins upload under the stored account value instead of the username.
            // Both fall back to an empty string when the key is absent.
            String uploadName = isThirdLogin ? session.getString("account", "") : name;
            // The internal debug-log folder and the external log.txt go into one archive. A null,
            // missing or zero-length result counts as "no logs" rather than as an upload failure.
            File file = ZipUtils.compressCombined(mActivity,
                    uploadName,
                    mActivity.getFilesDir().getAbsolutePath() + "/p6sliteDebugLog/",
                    mActivity.getExternalFilesDir(null) + "/p6slite/log.txt");
            if (file == null || !file.exists() || file.length() <= 0) {
                onUploadTerminalFailed(getString(R.string.not_logs_tips));
                return;
            }
            byte[] bytes = null;
            try {
                // If the read fails, bytes stays null, and the next check reports it with the same
                // no-logs message.
                bytes = ZipUtils.getBytesFromFile(file);
            } catch (Exception e) {
            }
            if (bytes == null || bytes.length < 1) {
                onUploadTerminalFailed(getString(R.string.not_logs_tips));
                return;
            }
            // The host follows the server region reported by ErpCustom. The first attempt starts
            // with retryCount 0.
            String url = ErpCustom.isServerChina() ?
                    "http://log-cn.example:18886/upload"
                    : "http://log-hk.example:18886/upload";
            uploadLogWithRetry(bytes, file.getName(), url, 0);
        } catch (IOException e) {
            onUploadTerminalFailed(getString(R.string.uploaded_fail));
        }
    }

    /**
     * 上传日志-带重试上传功能
     *
     * @param bytes          ZIP字节数组
     * @param uploadFileName 上传的文件名
     * @param url            上传地址
     * @param retryCount     重试次数
     */
    private void uploadLogWithRetry(byte[] bytes, String uploadFileName, String url, int retryCount) {
        // If the activity is finishing or gone before a post or re-post, the upload is dropped
        // without a toast, but logcat capture is still restarted.
        if (!isActivityAlive()) {
            startLogcatService();
            return;
        }
        // Results come back through EasyCallBack. The success and final-failure handlers post
        // their UI work through runOnUiThreadSafe, so they do not depend on which thread calls
        // back.
        EasyHttp.getInstance().postZip(url, bytes, uploadFileName, new EasyCallBack() {
            /**
             * 上传日志-上传成功
             * @param str 请求结果
             */
            @Override
            public void onSuccess(String str) {
                // 上传成功：回调主页面上传成功弹窗逻辑
                onUploadSuccess(uploadFileName);
            }

            /**
             * 上传日志-上传失败 根据上传实际情况处理(重试/吐司/关闭等待弹窗等)
             * @param errorCode 错误码
             * @param errorMsg  错误信息
             * @return boolean
             */
            @Override
            public boolean onFail(int errorCode, String errorMsg) {
                // A finished activity ends the retry chain here instead of posting again.
                if (!isActivityAlive()) {
                    startLogcatService();
                    return true;
                }
                // 上传失败：判断重试次数：未达最大 → 重试  达到最大 → 上传失败提示
                if (retryCount < MAX_UPLOAD_RETRY) {
                    uploadLogWithRetry(bytes, uploadFileName, url, retryCount + 1);
                } else {
                    onUploadTerminalFailed(getString(R.string.uploaded_fail));
                }
                return true;
            }
        });
    }

    /**
     * 上传成功处理（主线程）
     *
     * @param uploadFileName 上传的文件名
     */
    private void onUploadSuccess(String uploadFileName) {
        // Only the dialog work is posted. The folder deletion and the capture restart below run at
        // once on the calling thread, so they can finish before the dialog shows.
        runOnUiThreadSafe(() -> {
            if (!isActivityAlive()) {
                return;
            }
            dismissDialog();
            // The dialog receives the bracketed id from getLogId and a callback that saves a
            // screenshot of that same dialog.
            UploadSuccessDialog uploadSuccessDialog = new UploadSuccessDialog(mActivity, getLogId(uploadFileName), dialog -> {
                saveScreenShotToAlbum(dialog, uploadFileName);
                return null;
            });
            uploadSuccessDialog.show();
        });
        // 删除日志相关的缓存文件夹
        ZipUtils.deleteDirectory(mActivity.getFilesDir().getAbsolutePath() + "/p6sliteDebugLog/");
        ZipUtils.deleteDirectory(mActivity.getFilesDir().getAbsolutePath() + "/p6sliteZip/");
        // 恢复日志中心启动
        startLogcatService();
    }

    /**
     * 最终上传失败处理（主线程）
     *
     * @param errMsg 错误信息
     */
    private void onUploadTerminalFailed(String errMsg) {
        runOnUiThreadSafe(() -> {
            dismissDialog();
            showToast(errMsg);
        });
        // 恢复日志中心启动
        startLogcatService();
    }

    /**
     * 页面是否存活：页面未退出、未销毁
     *
     * @return true -存活， false -销毁
     */
    private boolean isActivityAlive() {
        // It is checked before each post and again in the callbacks, so work stops once the host
        // activity is finishing or destroyed.
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    /**
     * 切换主线程执行
     *
     * @param runnable 待执行任务
     */
    private void runOnUiThreadSafe(Runnable runnable) {
        // When mActivity is null, the task is dropped without running, including any dismissDialog
        // or toast it holds.
        if (mActivity != null && runnable != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * 把上传的名称，解析成弹窗需要的名称
     *
     * @param uploadFileName 上传的文件名
     * @return 弹窗需要的uid
     */
    private String getLogId(String uploadFileName) {
        // It cuts at the first "_Android". For example, "AB12_Android_x.zip" gives "[AB12]". A
        // name that lacks ".zip" or "_Android" gives an empty id.
        if (!TextUtils.isEmpty(uploadFileName)
                && uploadFileName.endsWith(".zip")
                && uploadFileName.contains("_Android")) {
            return "[" + uploadFileName.substring(0, uploadFileName.indexOf("_Android")) + "]";
        }
        return "";
    }

    /**
     * 保存上传成功的弹窗的图片，到系统相册
     *
     * @param uploadSuccessDialog 上传成功的弹窗控件
     * @param uploadFileName      上传的文件名
     */
    private void saveScreenShotToAlbum(UploadSuccessDialog uploadSuccessDialog, String uploadFileName) {
        // The permission is checked each time the callback fires. If it is denied, nothing is
        // saved and no message is shown.
        PermissionUtils.checkStoragePermission(mActivity, isGranted -> {
            if (isGranted) {
                // The dialog may have been dismissed while the permission prompt was open. In that
                // case there is no visible window to capture.
                if (uploadSuccessDialog == null
                        || uploadSuccessDialog.getWindow() == null
                        || !uploadSuccessDialog.isShowing()) {
                    return;
                }
                // 保存截图到系统相册
                File screenShot = ScreenShotUtil.captureViewToFile(mActivity, uploadSuccessDialog.getWindow().getDecorView(), uploadFileName);
                if (screenShot != null && screenShot.exists()) {
                    MediaManager.shareRemoteImg2Sys(mActivity, screenShot.getName(), screenShot.getAbsolutePath());
                }
            }
        });

    }

    @Override
    protected void initData() {
        PackageManager pm = getActivity().getPackageManager();
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both tap counters are seeded from the stored flags, so the number of taps needed to
        // toggle stays the same after a restart.
        isEngineeredMode = session.getBoolean("engineered_mode", false);
        if (isEngineeredMode) {
            count = 0;
        } else {
            count = 4;
        }
        isNewVersion = session.getBoolean("isNewVersion", false);
        isNewAiotUi = session.getBoolean("isNewAiotUi",true);
        // For example, if the flag is true, index starts at 0, and four taps raise it to 4 before
        // the fifth tap clears the flag.
        index = isNewAiotUi ? 0 : 4;
        try {
            PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), 0);
            // The long label adds TimeUtils.getVersionDay of a fixed constant to the version name.
            // tv_version shows only the version name with a lowercase v.
            mVersion.setText("V" + info.versionName + "_" + TimeUtils.getVersionDay(1794388884382L));
            tv_version.setText("v" + info.versionName);
            if (isNewVersion) {
                session.getString("versionName", null);
                iv_version.setVisibility(View.VISIBLE);
            } else {
                iv_version.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The link row stays visible only when the UI language is Simplified Chinese.
        if (!LanguageTypeUtils.isSimplifiedChinese(mActivity)) {
            layoutLink.setVisibility(View.GONE);
        }
        // The rate row is hidden when SystemUtils builds no market intent. The same check runs
        // again when the row is tapped.
        llRate.setVisibility(canResolveRateStoreIntent() ? View.VISIBLE : View.GONE);
        rl_email_feedback.setOnClickListener(FragmentAbout.this);
        llVersionUpdate.setOnClickListener(FragmentAbout.this);
        llRate.setOnClickListener(FragmentAbout.this);
        layout_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEngineeredMode) {
                    if (count == 4) {
                        isEngineeredMode = false;
                        session.edit().putBoolean("engineered_mode", false).apply();
                        // Leaving the mode resets the device log level through DevicesManage, and
                        // entering it sets a different level. Both changes are stored before the
                        // toast.
                        DevicesManage.getInstance().setLogLevel(6);
                        ToastUtil.showToast(getString(R.string.engineered_mode_logout));
                        return;
                    }
                    count++;
                } else {
                    if (count == 0) {
                        isEngineeredMode = true;
                        session.edit().putBoolean("engineered_mode", true).apply();
                        DevicesManage.getInstance().setLogLevel(1);
                        ToastUtil.showToast(getString(R.string.engineered_mode));
                        return;
                    }
                    count--;
                }
            }
        });
        // Only the stored flag changes here. The toast texts are fixed literals, not string
        // resources.
        mVersion.setOnClickListener(v-> {
            if (isNewAiotUi) {
                if (index == 4) {
                    isNewAiotUi = false;
                    session.edit().putBoolean("isNewAiotUi",isNewAiotUi).apply();
                    ToastUtil.showToast("Success！");
                    return;
                }
                index++;
            } else {
                if (index == 0) {
                    isNewAiotUi = true;
                    session.edit().putBoolean("isNewAiotUi",isNewAiotUi).apply();
                    ToastUtil.showToast("Successfully removed！");
                    return;
                }
                index--;
            }
        });
        String terms = getResources().getString(R.string.terms_service_two);
        String privacy = getResources().getString(R.string.privacy_agreement_one);

        String lang = LanguageTypeUtils.getLanguage(getActivity());
        // This URL is built the same way as in toTermsServicePage, so the span and the row open
        // the same page for the current language code.
        String termsUrl = JinRuiUtils.getStr() + "docs.example/" + lang + "/p6slite_" + lang + "_userAgreement.html";
        String privacyUrl = ErpCustom.getPrivacyUrl(getActivity());
        if (!TextUtils.isEmpty(terms)) {
            SpannableString ss1 = new SpannableString(terms);
            // Each span covers its whole string. Its type (1 for terms, 2 for privacy) comes back
            // through onLinkClick, matching the types sent by the row handlers.
            ss1.setSpan(new URLSpanNoUnderline(termsUrl, terms, 1, this), 0, terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_terms_service.setText(ss1);
            // LinkMovementMethod is needed for the URLSpan to receive taps on the TextView.
            tv_terms_service.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!TextUtils.isEmpty(privacy)) {
            SpannableString ss2 = new SpannableString(privacy);
            ss2.setSpan(new URLSpanNoUnderline(privacyUrl, privacy, 2, this), 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_privacy_agreement.setText(ss2);
            tv_privacy_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 复位启动日志中心
     */
    private void startLogcatService() {
        // MyApplication.isStartLogcatService is shared across the app, so repeated start or stop
        // calls from different upload paths do nothing extra.
        if (!MyApplication.isStartLogcatService) {
            LogcatHelper.getInstance().start(MyApplication.app);
            MyApplication.isStartLogcatService = true;
        }
    }

    /**
     * 停掉日志中心
     */
    private void stopLogcatService() {
        if (MyApplication.isStartLogcatService) {
            LogcatHelper.getInstance().stop();
            MyApplication.isStartLogcatService = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped for the rate, update and feedback rows only.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_rate:
                // canResolveRateStoreIntent checks the market-only builder, while openRateStore
                // builds through buildRateStoreIntent. The boolean result is not used.
                if (canResolveRateStoreIntent()) {
                    openRateStore(true);
                }
                break;
            case R.id.ll_version_update://版本更新
                if (isNewVersion) {
                    // A newer version starts the update fetch. Otherwise English users get a fixed
                    // literal and other languages get the new_version string.
                    new ApkUpdate(mActivity, mCommonDialog, false).getApkInfoNew();
                } else {
                    if (LanguageTypeUtils.isEnglish(mActivity)) {
                        ToastUtil.showToast(getActivity(), "Latest version installed, no updates available");
                    } else {
                        ToastUtil.showToast(getActivity(), getText(R.string.new_version).toString());
                    }
                }
                break;
            case R.id.rl_email_feedback:
                // ACTION_SENDTO with a mailto URI offers only email apps. When none can handle it,
                // startActivity throws and a toast asks the user to check the email account.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:feedback@mail.example"));
                data.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.P6SLite_and_feedback));
                try {
                    mActivity.startActivity(data);
                } catch (Exception e) {
                    showToast(R.string.check_email_acount);
                }
                break;
        }
    }

    @Override
    public void onLinkClick(int type, String url, String title) {
        // Both spans share this handler and forward the span's type to WebActivity under the same
        // "type" extra the row handlers use.
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    // 隐私政策页面
    private void toPrivacyAgreementPage() {
        LanguageTypeUtils.getLanguage(mActivity);
        String url = ErpCustom.getPrivacyUrl(mActivity);
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.privacy_agreement_one));
        intent.putExtra("type", 2);
        mActivity.startActivity(intent);
    }

    // 用户协议页面
    private void toTermsServicePage() {
        String lang = LanguageTypeUtils.getLanguage(mActivity);
        String url = JinRuiUtils.getStr() + "docs.example/" + lang + "/p6slite_" + lang + "_userAgreement.html";
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.terms_service_two));
        intent.putExtra("type", 1);
        mActivity.startActivity(intent);
    }

    // 收集的个人信息页面
    private void toCollectedPersonalInfoPage() {
        // The path is fixed to cn, and unlike the terms and privacy pages, no type extra is sent.
        String url = JinRuiUtils.getStr() + "docs.example/cn/p6slite_collected_personal_info.html";
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.collected_personal_info));
        mActivity.startActivity(intent);
    }

    // 共享的个人信息页面
    private void toSharedPersonalInfoPage() {
        String url = JinRuiUtils.getStr() + "docs.example/cn/p6slite_third_sdk_list.html";
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.shared_personal_info));
        mActivity.startActivity(intent);
    }

    // 隐私权限撤回窗口
    private void showPrivacyWithdrawDialog() {
        final CustomDialog customDialog = new CustomDialog(mActivity);
        customDialog.setTitle(getString(R.string.cloud_tip_title));
        customDialog.setContent(getString(R.string.privacy_withdraw_tips));
        customDialog.setConfirm(getString(R.string.privacy_withdraw_confirm));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                // The dialog is dismissed first because privacyWithdraw restarts the app in a
                // cleared task.
                privacyWithdraw();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    // 隐私权限撤回
    private void privacyWithdraw(){
        // It logs out, clears autoLogin, sets isFirst back to true, and then starts SplashActivity
        // in a new task that replaces the current one, so no old screens remain on the back stack.
        UserLogout userLogout = new UserLogout(mActivity);
        userLogout.logout();
        SharedPreferenceUtil.putBoolean(mActivity, "autoLogin", false);
        SharedPreferenceUtil.putBoolean(mActivity, "isFirst", true);
        Intent intent = new Intent(mActivity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private boolean canResolveRateStoreIntent() {
        // A non-null intent from the market-only builder is the only condition for showing and
        // acting on the rate row.
        Intent intent = SystemUtils.buildRateStoreMarketIntent(mActivity, true);
        return intent != null;
    }

    private boolean openRateStore(boolean prefer2in1) {
        Intent intent = SystemUtils.buildRateStoreIntent(mActivity, prefer2in1);
        if (intent == null) {
            return false;
        }
        // Throwable covers ActivityNotFoundException and any other launch error, and returns false
        // instead of crashing.
        try {
            startActivity(intent);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }
}
