/*
 * Downloads one picture from a remote device and shows it once the file is on disk. initDatas
 * looks up the device and a local target path, then asks DevicesManage to start the transfer. It
 * also shows a blocking progress dialog and sets a 10-second timeout on the handler. From there
 * the broadcast receiver takes over: an "ok" START_DOWNLOAD reply supplies the task id used to
 * call download with "start", and REMOTE_IMAGE_DOWNLOAD_FINISH registers the file with the system,
 * cancels the timeout, loads the image and reveals the file-management button.
 */
package com.velleno.p6slite.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteImageBean;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;

public class RemoteImageDownloadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView remoteImage;
    private String remoteImageName;
    private ProgressDialog dialog;
    /**
     * Handler message code for the download timeout; it only has to match across
     * sendEmptyMessageDelayed, removeMessages and handleMessage.
     */
    private static final int SEARCH_IMAGWE_FINISHED = 140;
    /**
     * task_id stays null until an "ok" START_DOWNLOAD broadcast arrives, and onDestroy uses that
     * to decide whether stopDownload is needed.
     */
    private String did, file_size, task_id;
    private DeviceInfo curDeviceInfo;
    private Button btnJumpToFileManagement;

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);
        initViews();
        initDatas();
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_image_download;
    }

    private void initViews() {
        remoteImage = findViewById(R.id.iv_remoteImage);
        btnJumpToFileManagement = (Button) findViewById(R.id.jump_to_file_management);
    }

    private void initDatas() {
        btnJumpToFileManagement.setOnClickListener(this);
        // The receiver is registered before startDownload is called, so replies that arrive right
        // after the request are heard.
        regFilter();
        Intent intent = getIntent();
        if (intent != null) {
            RemoteImageBean remoteImageBean = (RemoteImageBean) intent.getSerializableExtra("remoteImageBean");
            did = intent.getStringExtra("did");
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            remoteImageName = MediaManager.getRemoteImageName(this, curDeviceInfo.getDid(), 1, curDeviceInfo.getNickName());
            setCommonTitle(remoteImageBean.snapshotTime);
            // The remote path is pathName and fileName joined by the platform separator, e.g.
            // "/sd/pic" and "a.jpg" give "/sd/pic/a.jpg".
            String path = remoteImageBean.pathName + File.separator + remoteImageBean.fileName;
            DevicesManage.getInstance().startDownload(did, path, "picture", "0", remoteImageName);
            // The dialog is indeterminate and not cancelable, so only the finish broadcast or the
            // timeout below closes it.
            dialog = ProgressDialog.show(this, null, getString(R.string.now_downloading), true, false);
            // After 10000 ms the handler reports a timeout if the dialog is still up; the finish
            // branch removes this message when it arrives first.
            handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.jump_to_file_management:
                // finish only schedules teardown, so the broadcast below is still sent; it goes
                // through the application context rather than this activity.
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_IMAGE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Below Android 15 (VANILLA_ICE_CREAM) it makes the status bar translucent and lays a view as
     * tall as the status bar across the top of the decor view, painted toolbar_view_landscape_bg;
     * on newer versions it does nothing.
     */
    public final void setTitleColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = getWindow();

            // 允许内容延伸到系统栏渐变区域
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // 获取 DecorView（整个窗口的根视图）
            ViewGroup decorView = (ViewGroup) window.getDecorView();

            // 在顶部创建一个空 View，手动控制背景
            View statusBarBackground = new View(window.getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight
            );
            params.gravity = Gravity.TOP;
            statusBarBackground.setLayoutParams(params);

            statusBarBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));

            // 添加到 DecorView 顶部
            decorView.addView(statusBarBackground);
        }
    }

    private void regFilter() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        intent.addAction("com.welteren.gcd10000.DOWNLOAD");
        // onReceive handles only START_DOWNLOAD and REMOTE_IMAGE_DOWNLOAD_FINISH; DOWNLOAD
        // broadcasts match no case and are ignored.
        intent.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intent);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.START_DOWNLOAD":
                    // Any result other than "ok" leaves task_id unset, and download is not called.
                    if ("ok".equals(result)) {
                        task_id = intent.getStringExtra("task_id");
                        file_size = intent.getStringExtra("file_size");
                        DevicesManage.getInstance().download(did, task_id, "start");
                    }
                    break;
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    // Keeps the text after the last "/", e.g. "/x/y/p.jpg" gives "p.jpg"; with no
                    // slash, lastIndexOf returns -1 and the whole string is kept.
                    String fileName = remoteImageName.substring(remoteImageName.lastIndexOf("/") + 1, remoteImageName.length());
                    MediaManager.shareRemoteImg2Sys(RemoteImageDownloadActivity.this, fileName, remoteImageName);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(SEARCH_IMAGWE_FINISHED);
                    }
                    ImageLoader.getInstance().displayImage("file://" + remoteImageName, remoteImage);
                    btnJumpToFileManagement.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // stopDownload is sent only for a task the device confirmed; a request that never got an
        // "ok" has no id to stop.
        if (!TextUtils.isEmpty(task_id)) {
            DevicesManage.getInstance().stopDownload(did, task_id);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_IMAGWE_FINISHED:
                    // A timeout only hides the dialog and shows a toast; the receiver stays
                    // registered, so a late finish broadcast still shows the image.
                    if (dialog.isShowing()) {
                        ToastUtil.showToast(RemoteImageDownloadActivity.this, getString(R.string.request_timeout));
                        dialog.dismiss();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Rebuilds the configuration from defaults and keeps only the current locales, so fields such
     * as fontScale return to their defaults and system font-size changes do not resize this
     * screen; this runs on every getResources call.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocales(resources.getConfiguration().getLocales());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
