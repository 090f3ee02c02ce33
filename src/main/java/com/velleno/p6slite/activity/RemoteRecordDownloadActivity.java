/*
 * Downloads one recorded video from a device, shows its progress, and hands the result to the
 * system gallery and a video player. setUpView registers a broadcast receiver and a download
 * listener, then starts the download to one local path, or to one path per channel on
 * multi-channel devices, and shows a progress dialog with a ten-minute timeout. A START_DOWNLOAD
 * broadcast with result "ok" supplies the task id that starts the transfer. Progress arrives
 * through updateFileDownProgress. When REMOTE_IMAGE_DOWNLOAD_FINISH arrives, the file is published
 * as is if it is already an mp4, or converted first, and showImgAndPlay reveals the play and
 * file-management buttons. The play button finds the video in MediaStore on a worker thread and
 * posts JUMP_PLAY to the UI handler, which opens a viewer; onDestroy stops the task and
 * unregisters the listener.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.URLSpanNoUnderline;

import java.io.File;

/**
 * Receives download progress as an IFileDownloadListener and privacy-link clicks as an
 * OnLinkClickListener, so both callbacks land on this activity.
 */
public class RemoteRecordDownloadActivity extends CanBackByBaseActivity implements OnClickListener, IFileDownloadListener, URLSpanNoUnderline.OnLinkClickListener {


    private ImageView remoteImage;
    private Button btnJumpToFileManagement;
    private ProgressDialog dialog;

    private RemoteRecordBean remoteRecordBean;
    /**
     * Expected total size parsed from the record bean; used as the progress dialog maximum, in the
     * same units as the increments summed into curProgress.
     */
    private int file_size;

    /**
     * Stays null until a START_DOWNLOAD broadcast with result "ok" arrives; onDestroy passes it to
     * stopDownload.
     */
    private String task_id;
    private String did;
    private DeviceInfo curDeviceInfo;

    /**
     * Thumbnail shown once the download ends; set only on the all-conversions-failed path,
     * otherwise showImgAndPlay falls back to the default drawable.
     */
    private Bitmap bitmap;

    /**
     * Local path of the channel-0 download; showImgAndPlay replaces it with the converted mp4
     * path. Its extension decides what the play button does, and its last path segment is the
     * MediaStore display name searched for.
     */
    private String remoteRecordName;

    private Dialog exitDialog;
    private ImageView image_Play;

    /**
     * Running sum of the increments reported by updateFileDownProgress.
     */
    private int curProgress = 0;

    /**
     * Counts conversion failures; the thumbnail fallback runs only when this equals
     * multiPaths.length.
     */
    private int parseFailTimes = 0;

    /**
     * One local target per channel on multi-channel devices; otherwise null until the finish
     * broadcast wraps remoteRecordName in a one-element array.
     */
    private String[] multiPaths;
    /**
     * Makes showImgAndPlay act only on its first call; later calls return at once.
     */
    private boolean showImgOnce = false;
    /**
     * Default shared preferences, holding the "FirstAlbum" consent flag and the
     * "jump_to_file_management" flag.
     */
    private SharedPreferences session;


    @Override
    protected void initWindowParams() {
        // requestWindowFeature only takes effect if it is called before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitleColor();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_record_download;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);
        // Must be set before any click arrives, because onClick and showPrivacyDialog read and
        // write it.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        initViews();
        // Runs after initViews because it attaches listeners to the views found there.
        initDatas();
    }

    @Override
    public void setUpListeners() {
    }

    private void initViews() {
        remoteImage = findViewById(R.id.iv_remoteImage);
        btnJumpToFileManagement = findViewById(R.id.jump_to_file_management);
        image_Play = findViewById(R.id.id_image_Play);
    }

    private void initDatas() {
        btnJumpToFileManagement.setOnClickListener(this);
        image_Play.setOnClickListener(this);

        // Registers the receiver before startDownload so the START_DOWNLOAD reply cannot arrive
        // unheard.
        regFilter();

        Intent intent = getIntent();
        if (intent != null) {
            remoteRecordBean = (RemoteRecordBean) intent.getSerializableExtra("remoteRecordBean");
            did = intent.getStringExtra("did");

            // The device entry supplies the nickname used in local file names and the channel
            // count that picks single or multi-path download.
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);

            setCommonTitle(remoteRecordBean.recordTime);

            // Routes this device's progress increments to updateFileDownProgress until onDestroy
            // unregisters it.
            DevicesManage.getInstance().regFileDownloadListener(did, this);

            remoteRecordName = MediaManager.getRemoteRecordName(
                    this,
                    did, 0, curDeviceInfo.getNickName(),
                    remoteRecordBean.fileName, remoteRecordBean.startTime);

            // The remote source is the record's directory joined to its file name, e.g. "rec" and
            // "a.mp4" give "rec" + separator + "a.mp4".
            String remote_download_path = remoteRecordBean.pathName + File.separator + remoteRecordBean.fileName;

            File f = new File(remoteRecordName);
            // Removes any file already at the local target before the download writes there.
            if (!TextUtils.isEmpty(remoteRecordName) && f.exists()) {
                f.delete();
            }

            // One path per channel index, built with the same arguments as remoteRecordName for i
            // = 0; e.g. channelSize 2 yields paths for channels 0 and 1.
            if (DeviceUtils.isAIOTDeviceNewUiPlayback(curDeviceInfo) && curDeviceInfo.channelSize > 1) {
                multiPaths = new String[curDeviceInfo.channelSize];
                for (int i = 0; i < multiPaths.length; i++) {
                    multiPaths[i] = MediaManager.getRemoteRecordName(
                            this,
                            did, i, curDeviceInfo.getNickName(),
                            remoteRecordBean.fileName, remoteRecordBean.startTime);
                }
                DevicesManage.getInstance().startDownload(did, remote_download_path, "video", "0", multiPaths);
            } else {
                DevicesManage.getInstance().startDownload(did, remote_download_path, "video", "0", remoteRecordName);
            }

            // fileSize must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise.
            file_size = Integer.parseInt(remoteRecordBean.fileSize);
            dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.now_downloading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(file_size);
            dialog.setCanceledOnTouchOutside(false);
            // Back can dismiss the dialog, but that alone does not stop the transfer; only
            // onDestroy calls stopDownload.
            dialog.setCancelable(true);
            dialog.show();
            //10分钟后若仍在下载，提示请求超时
            handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 10 * 60 * 1000);
        }
    }

    //  系统版本低于35时 给状态栏占位
    public final void setTitleColor() {
        // Below API 35 the status bar is made translucent, and a view as tall as the status bar,
        // in the toolbar color, is pinned to the top of the decor view.
        if (Build.VERSION.SDK_INT < 35) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) getWindow().getDecorView();
            View mStatusBarView = new View(getWindow().getContext());
            int statusbarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusbarHeight);
            params.gravity = Gravity.TOP;
            mStatusBarView.setLayoutParams(params);
            mStatusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            mContentView.addView(mStatusBarView);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that the debounce helper reports as too fast a repeat.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()){

                case R.id.id_image_Play:
                    // Matches ".avi" or ".mp4" anywhere in the path; any other name sends the user
                    // to file management instead of playing.
                    if ((remoteRecordName.contains(".avi") || remoteRecordName.contains(".mp4"))) {
                        if (!DoubleClickAble.isPlayDoubleClick()) {
                            // Created once and reused; it stays up as a waiting indicator until
                            // the JUMP_PLAY handler dismisses it.
                            if (exitDialog == null) {
                                exitDialog = new Dialog(RemoteRecordDownloadActivity.this, R.style.CommonDialogStyle);
                                exitDialog.setContentView(R.layout.dialog_query_layout);
                                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                                exitDialog.setCancelable(true);
                            }
                            exitDialog.show();
                            // Until the user has accepted the album tip, the MediaStore lookup
                            // runs only from that dialog's confirm button.
                            if(!session.getBoolean("FirstAlbum",false)){
                                showPrivacyDialog();
                            }else {
                                findVideoId();
                            }
                        }
                    } else {
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        // commit() writes synchronously, so the flag is stored before the activity
                        // finishes and the broadcast goes out.
                        edit.putBoolean("jump_to_file_management", true).commit();

                        finish();
                        Intent filterIntent = new Intent();
                        filterIntent.setAction("GET_IMAGE_FRAGMENT");
                        MyApplication.app.sendBroadcast(filterIntent);
                    }
                    break;

                case R.id.jump_to_file_management:
                    session.edit().putBoolean("jump_to_file_management", true).commit();

                    finish();
                    Intent filterIntent = new Intent();
                    filterIntent.setAction("GET_IMAGE_FRAGMENT");
                    MyApplication.app.sendBroadcast(filterIntent);
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_RECORD_FINISHED:
                    // Shows the timeout toast only if the progress dialog is still up, meaning the
                    // download has not finished.
                    if (dialog.isShowing()) {
                        ToastUtil.showToast(RemoteRecordDownloadActivity.this, getString(R.string.request_timeout));
                    }
                    break;

                case JUMP_PLAY:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }

                    // obj is null when no MediaStore row matched; the wait dialog is still
                    // dismissed, but no player is launched.
                    String highUri = (String) msg.obj;
                    if (highUri != null && highUri.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(Uri.parse(highUri), "video/mp4");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Message codes for the handler: the download timeout and the result of the MediaStore lookup.
     */
    private static final int SEARCH_RECORD_FINISHED = 140;
    private static final int JUMP_PLAY = 0x8D;

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.START_DOWNLOAD":
                    // A successful start reply carries the task id, which is then used to start
                    // the transfer on the device.
                    if ("ok".equals(result)) {
                        task_id = intent.getStringExtra("task_id");
                        Log.e("RemoteRecord", "test_fileDownload  task_id=" + task_id + "  file_size=" + file_size + "  ");
                        DevicesManage.getInstance().download(did, task_id, "start");
                    } else {
                        // Any other result closes the screen after the error toast.
                        ToastUtil.showToast(RemoteRecordDownloadActivity.this, getString(R.string.face_set_error_1));
                        finish();
                    }
                    break;

                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    // An mp4 download is shown and published directly; any other format goes
                    // through convertPrv2Mp4 first.
                    if (remoteRecordName.endsWith(".mp4")) {
                        showImgAndPlay(remoteRecordName);
                        shareMp4ToSystem(remoteRecordName);
                    } else {
                        // Single-channel case: the converter always takes an array, so the one
                        // local path is wrapped.
                        if (multiPaths == null || multiPaths.length == 0) {
                            multiPaths = new String[1];
                            multiPaths[0] = remoteRecordName;
                        }
                        showCommonDialog();
                        // Converter callbacks switch to the UI thread with runOnUiThread before
                        // touching dialogs or views.
                        DevicesManage.getInstance().convertPrv2Mp4(multiPaths, new OnMp4ConvertOver() {
                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onSuccess(String curMp4Path) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissCommonDialog();

                                        // showImgAndPlay also sets remoteRecordName to the
                                        // converted path, so a later play tap looks up the mp4
                                        // name.
                                        showImgAndPlay(curMp4Path);
                                        shareMp4ToSystem(curMp4Path);
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                parseFailTimes++;
                                // Falls back only after every path has failed; with two channels,
                                // the first failure does nothing and the second one triggers the
                                // fallback.
                                if (parseFailTimes == multiPaths.length) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissCommonDialog();
                                            // Takes the thumbnail from the unconverted file, and
                                            // passing null keeps remoteRecordName pointing at it,
                                            // so the play button checks its original extension.
                                            bitmap = getVideoThumb(remoteRecordName);
                                            showImgAndPlay(null);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    private void shareMp4ToSystem(String filePath) {
        // Publishes the file under a Movies subfolder; the play button later finds it there
        // through MediaStore by display name, because the local copy is deleted next.
        MediaManager.shareMp4ToSystem(this, filePath, "Movies/P6SLite/videos");

        //MP4文件移动至系统相册，删除原文件
        File targetFile = new File(filePath);
        targetFile.delete();
    }

    private void showImgAndPlay(String playPath) {
        // The first caller wins, whether it is the direct mp4 path, a conversion success or the
        // all-failed fallback.
        if (showImgOnce) {
            return;
        }
        showImgOnce = true;
        // Closing the progress dialog also cancels the pending timeout, so no late timeout toast
        // appears.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            handler.removeMessages(SEARCH_RECORD_FINISHED);
        }
        if (playPath != null) {
            remoteRecordName = playPath;
        }
        // Both branches reveal the same two buttons; only the image differs, a video frame or the
        // default background.
        if (bitmap != null) {
            remoteImage.setImageBitmap(bitmap);
            btnJumpToFileManagement.setVisibility(View.VISIBLE);
            image_Play.setVisibility(View.VISIBLE);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_bg_default);
            remoteImage.setImageBitmap(bitmap);
            btnJumpToFileManagement.setVisibility(View.VISIBLE);
            image_Play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the device-side task and unregisters the progress listener so no callbacks reach a
        // destroyed activity.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        DevicesManage.getInstance().stopDownload(did, task_id);
        Log.e("RemoteRecord", "test_fileDownload 停止下载");
        DevicesManage.getInstance().unregFileDownloadListener(did, this);
    }

    /**
     * Returns a frame from the video at path, or null if the source cannot be read; release runs
     * in finally whatever happens.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(path);
            // The no-argument getFrameAtTime lets the retriever pick a representative frame.
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException e) {
            // ignore
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                //ignore
            }
        }
        return bitmap;
    }

    private void playMp4(String playPath, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(playPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
    }

    @Override
    public void updateFileDownProgress(String did, int increase) {
        // Increments accumulate into a total, e.g. 1000 then 2500 set the bar to 3500 out of
        // file_size.
        curProgress += increase;
        if (dialog != null) {
            dialog.setProgress(curProgress);
        }
    }

    @Override
    public Resources getResources() {
        // Returns the resources reset to default configuration values, such as font scale 1.0,
        // while keeping the current locales, so layouts ignore other user display settings.
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocales(res.getConfiguration().getLocales());
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }

    /**
     * 查找MediaStore内视频资源, 找到后跳转播放
     */
    private void findVideoId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //文件名
                String nameRemove = remoteRecordName.substring(remoteRecordName.lastIndexOf("/") + 1, remoteRecordName.length());
                Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                //查询视频资源信息，按标题排序
                Cursor cursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body is skipped and Thisuri stays null.
                cursor.moveToFirst();
                Uri Thisuri = null;
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    // The first row whose DISPLAY_NAME equals the file name wins; its _ID is
                    // appended to the video content URI.
                    if (name != null && nameRemove.equals(name)) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(Video.Media._ID));
                        Thisuri = Uri.withAppendedPath(uri, "" + id);
                        break;
                    }
                    cursor.moveToNext();
                }
                // A message is always sent so the handler dismisses the wait dialog; obj is set
                // only when a match was found.
                Message msg = Message.obtain();
                msg.what = JUMP_PLAY;
                if (Thisuri != null) {
                    msg.obj = Thisuri.toString();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void showPrivacyDialog() {
        CustomDialog customDialog = new CustomDialog(RemoteRecordDownloadActivity.this, R.style.CommonDialogStyleWithDim, R.layout.dialog_custom_album_tip);
        customDialog.show();
        // Cancel only closes this dialog; consent stays unset, so the tip shows again on the next
        // play tap.
        customDialog.findViewById(R.id.album_cancel).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.album_sure).setOnClickListener(v -> {
            // The consent flag is stored only on confirm, and apply() writes it asynchronously
            // before the lookup starts.
            session.edit().putBoolean("FirstAlbum", true).apply();
            findVideoId();
            customDialog.dismiss();
        });
        TextView textView = customDialog.findViewById(R.id.album_privacy);
        String getString = getResources().getString(R.string.privacy_agreement_one);
        LanguageTypeUtils.getLanguage(RemoteRecordDownloadActivity.this);
        String privacyUrl = ErpCustom.getPrivacyUrl(RemoteRecordDownloadActivity.this);
        if (!TextUtils.isEmpty(getString)) {
            SpannableString spannableString = new SpannableString(getString);
            // The whole tip text becomes one link of type 2, and tapping it calls onLinkClick on
            // this activity with privacyUrl.
            URLSpanNoUnderline urlSpanNoUnderline = new URLSpanNoUnderline(privacyUrl, getString, 2, this);
            spannableString.setSpan(urlSpanNoUnderline, 0, getString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    //实现 URLSpanNoUnderline.OnLinkClickListener 接口, 点击隐私协议链接时打开网页
    @Override
    public void onLinkClick(int type, String url, String title) {
        // Opens the in-app WebActivity with the link's url, title and type as extras.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);

    }
}
