/*
 * Downloads one picture from a remote device as a temporary preview and lets the user keep it.
 * initDatas looks up the device and local target path, starts the transfer through DevicesManage,
 * shows a cancelable loading dialog and sets a 10-second timeout. After an "ok" START_DOWNLOAD
 * reply, the receiver confirms the task with download "start". On REMOTE_IMAGE_DOWNLOAD_FINISH it
 * closes the dialog, shows the file and reveals the save button. Saving checks storage permission,
 * registers the file with the system and sets isSaveImage; onDestroy deletes the file unless that
 * flag is set, and stops any confirmed task.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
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
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteImageBean;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;

public class RemoteImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView remoteImage;
    /**
     * Local path the download is written to; it is displayed, saved and finally deleted through
     * this same value.
     */
    private String remoteImageName;
    private Dialog exitDialog;
    /**
     * Set once the picture has been registered with the system; it blocks repeat saves and tells
     * onDestroy to keep the file.
     */
    private boolean isSaveImage = false;
    private static final int SEARCH_IMAGWE_FINISHED = 140;
    /**
     * task_id stays null until an "ok" START_DOWNLOAD broadcast arrives, and onDestroy only calls
     * stopDownload when it is non-empty.
     */
    private String did, file_size, task_id;
    private DeviceInfo curDeviceInfo;
    private Button btnSaveImage;

    @Override
    protected void initWindowParams() {
        // requestWindowFeature only takes effect before the content view is set; setTitleColor
        // then adds its status-bar view to the decor view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitleColor();
    }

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
        return R.layout.activity_remote_image_preview;
    }

    private void initViews() {
        remoteImage = findViewById(R.id.iv_remoteImage);
        btnSaveImage = (Button) findViewById(R.id.save_image);
    }

    private void initDatas() {
        btnSaveImage.setOnClickListener(this);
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
            // The dialog is built once and reused. Because it is cancelable, back can close it
            // early, and then the timeout below shows no toast.
            if (exitDialog == null) {
                exitDialog = new Dialog(this, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(true);
            }
            exitDialog.show();
            // After 10000 ms the handler reports a timeout if the dialog is still up; the finish
            // branch removes this message when it arrives first.
            handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
        }
    }

    /**
     * Below Android 15 (VANILLA_ICE_CREAM) it makes the status bar translucent and lays a
     * status-bar-high view tinted toolbar_view_landscape_bg across the top of the decor view; on
     * newer versions it does nothing.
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

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.save_image:
                // Besides the fast-click filter above, isPlayDoubleClick must also pass and the
                // picture must not be saved already.
                if (!DoubleClickAble.isPlayDoubleClick() && !isSaveImage) {
                    PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                // Keeps the text after the last "/", e.g. "/x/y/p.jpg" gives
                                // "p.jpg"; with no slash, lastIndexOf returns -1 and the whole
                                // string is kept.
                                String fileName = remoteImageName.substring(remoteImageName.lastIndexOf("/") + 1, remoteImageName.length());
                                MediaManager.shareRemoteImg2Sys(RemoteImagePreviewActivity.this, fileName, remoteImageName);
                                // The flag is set only when permission is granted; after a denial
                                // the file stays unsaved and onDestroy deletes it.
                                isSaveImage = true;
                                ToastUtil.showToast(RemoteImagePreviewActivity.this, getString(R.string.havesaveToloacl));
                            }
                        }
                    });
                }
                break;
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
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        // The timeout is removed only if the dialog was still showing; otherwise
                        // it has already fired or will find the dialog closed.
                        handler.removeMessages(SEARCH_IMAGWE_FINISHED);
                    }
                    ImageLoader.getInstance().displayImage("file://" + remoteImageName, remoteImage);
                    // The save button becomes visible only here, so a save can only act on a file
                    // that finished downloading.
                    btnSaveImage.setVisibility(View.VISIBLE);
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
        // The downloaded preview is only kept when the user saved it
        if (remoteImageName != null) {
            if (!isSaveImage) {
                deleteImageByPath(remoteImageName);
            }
        }

    }

    /**
     * The boolean returned by File.delete is ignored, so a missing or undeletable file is left
     * without any error.
     */
    public static final void deleteImageByPath(String path) {
        File file = new File(path);
        file.delete();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_IMAGWE_FINISHED:
                    // A timeout only hides the dialog and shows a toast; the receiver stays
                    // registered, so a late finish broadcast still displays the image.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(RemoteImagePreviewActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
            }
        }

        ;
    };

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
