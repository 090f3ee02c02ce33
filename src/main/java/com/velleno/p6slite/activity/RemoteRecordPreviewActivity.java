/*
 * Downloads one recorded video from a device into a local file while a progress dialog runs, then
 * shows a thumbnail of it with play and save buttons. initDatas starts the transfer and a
 * three-minute timeout. The START_DOWNLOAD broadcast supplies the task id that DevicesManage then
 * starts, updateFileDownProgress feeds the dialog, and the REMOTE_IMAGE_DOWNLOAD_FINISH broadcast
 * ends the wait and builds the thumbnail. remoteRecordName is the local path shared by the
 * download, thumbnail, playback, saving and cleanup. onDestroy stops the task and deletes the
 * local file unless the user saved it.
 */
package com.velleno.p6slite.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;

/**
 * 远程录像预览界面
 */
@Deprecated
public class RemoteRecordPreviewActivity extends BaseActivity implements View.OnClickListener, IFileDownloadListener {

    /**
     * Message id of the download timeout, posted in initDatas and removed when the finish
     * broadcast arrives while the dialog is up.
     */
    private static final int SEARCH_RECORD_FINISHED = 140;

    private ImageView remoteImage;
    private Button btnSaveRecord;
    private ImageView image_Play;

    /**
     * Thumbnail taken from the downloaded file and passed to the save call, so it stays null until
     * the finish broadcast.
     */
    private Bitmap bitmap;
    /**
     * Local path the device writes the video to, built by MediaManager in initDatas.
     */
    private String remoteRecordName;

    /**
     * Set only by a START_DOWNLOAD broadcast with result "ok"; onDestroy stops the download only
     * when it is non-empty.
     */
    private String task_id;
    private String did;
    /**
     * Once true, onDestroy keeps the local file instead of deleting it.
     */
    private boolean isSaveRecord = false;
    private ProgressDialog dialog;
    /**
     * Running total shown on the dialog, whose maximum is file_size.
     */
    private int curProgress = 0;
    private int file_size;
    private DeviceInfo curDeviceInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_record_preview;
    }

    /**
     * Built with the default constructor on the thread that creates the activity, so the timeout
     * runs on the main thread and may touch the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_RECORD_FINISHED:
                    // Acts only while the dialog is still showing; if the finish broadcast already
                    // dismissed it, the timeout does nothing.
                    if (dialog.isShowing()) {
                        ToastUtil.showToast(RemoteRecordPreviewActivity.this, getString(R.string.request_timeout));
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.START_DOWNLOAD":
                    // Any other result leaves task_id unset, so no transfer is started here and
                    // onDestroy has nothing to stop.
                    if ("ok".equals(result)) {
                        task_id = intent.getStringExtra("task_id");

                        Log.e("RemoteRecord", "test_fileDownload  task_id="+task_id+"  file_size="+file_size+"  ");
                        // Starting the transfer needs the task id returned by this broadcast,
                        // which is why it happens here and not in initDatas.
                        DevicesManage.getInstance().download(did, task_id, "start");
                    }
                    break;
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH"://相当于下载完成
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(SEARCH_RECORD_FINISHED);
                    }
                    Log.e("RemoteRecord", "test_fileDownload 文件开始完成  remoteRecordName="+remoteRecordName+"  "+did);
                    // The thumbnail is read from the local file, so this relies on the download
                    // having written remoteRecordName.
                    bitmap = getVideoThumb(remoteRecordName);
                    remoteImage.setImageBitmap(bitmap);
                    btnSaveRecord.setVisibility(View.VISIBLE);
                    image_Play.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);
        initViews();
        initDatas();
    }

    @Override
    protected void initWindowParams() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitleColor();
    }

    @Override
    public void setUpListeners() {

    }

    private void initViews() {
        remoteImage = (ImageView) findViewById(R.id.iv_remoteImage);
        btnSaveRecord = (Button) findViewById(R.id.save_record);
        image_Play = findViewById(R.id.id_image_Play);
    }

    /**
     * The receiver and download listener are set up before startDownload, so broadcasts and
     * progress calls for this transfer can reach this screen.
     */
    private void initDatas() {
        btnSaveRecord.setOnClickListener(this);
        image_Play.setOnClickListener(this);
        //注册广播
        regFilter();
        //初始化传递过来的数据
        Intent intent = getIntent();
        if (intent != null) {
            RemoteRecordBean remoteRecordBean = (RemoteRecordBean) intent.getSerializableExtra("remoteRecordBean");
            did = intent.getStringExtra("did");
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            // 设置标题栏
            setCommonTitle(remoteRecordBean.recordTime);

            DevicesManage.getInstance().regFileDownloadListener(did, this);
            
            // 设置文件图片名称
            remoteRecordName = MediaManager.getRemoteRecordName(this, did, 1,curDeviceInfo.getNickName(),
                    remoteRecordBean.fileName,remoteRecordBean.startTime);

            // 下载流程
            String remotePath = remoteRecordBean.pathName + File.separator +
                    remoteRecordBean.fileName;
            DevicesManage.getInstance().startDownload(did, remotePath, "video", "0", remoteRecordName);
            Log.e("RemoteRecord", "test_fileDownload "+" " + did+"  "+remotePath+"  "+remoteRecordName);

            // The bean carries the size as a string; Integer.parseInt throws NumberFormatException
            // if it is not a whole number.
            file_size = Integer.parseInt(remoteRecordBean.fileSize);

            dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.now_downloading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(file_size);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // 1000 * 60 * 3 = 180000 ms, so the dialog gets three minutes before the timeout
            // toast.
            handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 1000 * 60 * 3);
        }

    }
    /**
     * Below API level 35 the status bar is made translucent and a view of status-bar height,
     * colored with the toolbar background, is laid over the top of the decor view; on level 35 and
     * above nothing is added here.
     */
    public final void setTitleColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();

            View statusBarBackgroundView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            layoutParams.gravity = Gravity.TOP;
            statusBarBackgroundView.setLayoutParams(layoutParams);
            statusBarBackgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));

            decorViewGroup.addView(statusBarBackgroundView);
        }
    }
    @Override
    public void onClick(View v) {
        // Ignores a tap that DoubleClickAble reports as too soon after the previous one.
        if (DoubleClickAble.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.id_image_Play) {
            playMp4(remoteRecordName);
        } else if (id == R.id.save_record) {
            // The flag is set before the permission answer, so saving is tried at most once per
            // screen and the local file is kept on exit even when permission is refused.
            if (!isSaveRecord) {
                isSaveRecord = true;
                PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            // Only the file name is passed, e.g. "/x/y/rec.mp4" becomes "rec.mp4";
                            // with no slash lastIndexOf gives -1, so the whole path is used.
                            LiveOrBackActivity.screenShotsByVideo(RemoteRecordPreviewActivity.this, did, 1, bitmap,
                                    remoteRecordName.substring(remoteRecordName.lastIndexOf("/") + 1));
                            ToastUtil.showToast(RemoteRecordPreviewActivity.this, getString(R.string.havesaveToloacl));

                        }
                    }
                });
            }
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // stopDownload and listener removal run only when a task id was received.
        if (!TextUtils.isEmpty(task_id)) {
            DevicesManage.getInstance().stopDownload(did, task_id);
            Log.e("RemoteRecord", "test_fileDownload 停止下载： task_id="+task_id+"  "+did);
            DevicesManage.getInstance().unregFileDownloadListener(did, this);
        }
        //退出界面时删除未保存的本地录像文件
        if (remoteRecordName != null && !isSaveRecord) {
            // Runs whether or not the finish broadcast arrived, removing whatever file exists at
            // that path.
            LiveOrBackActivity.deleteImageByPath(remoteRecordName);
        }
    }

    /**
     * Returns a frame chosen by MediaMetadataRetriever from the local video; setDataSource throws
     * IllegalArgumentException if the path cannot be opened.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        return media.getFrameAtTime();
    }

    private void playMp4(String video) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(video);
        // The authority is the package name plus ".fileProvider", which must match a provider
        // declared for the app or getUriForFile throws IllegalArgumentException.
        Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        // 授予目标应用一个临时性权限进行操作 FLAG_GRANT_READ_URI_PERMISSION：读取权限
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A URI containing ".prv" is not launched, so the tap does nothing for such files.
        if (uriForFile.toString().contains(".prv")) {
            return;
        }
        intent.setDataAndType(uriForFile, "video/*");
        startActivity(intent);
    }

    @Override
    public void updateFileDownProgress(String did, int progress) {
        // Each call adds to the total, so progress is taken as the size of the latest chunk; calls
        // of 400 then 600 set the bar to 1000.
        curProgress += progress;
        dialog.setProgress(curProgress);
    }

    /**
     * Every call builds a default Configuration that keeps only the current locales and applies it
     * to the returned Resources, so other fields such as font scale go back to defaults.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        // 从新获取系统语言配置，而不是我们修改后的语言配置。
        configuration.setLocales(resources.getConfiguration().getLocales());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
