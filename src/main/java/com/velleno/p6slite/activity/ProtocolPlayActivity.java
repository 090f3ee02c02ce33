/*
 * Plays a recorded video file on a Monitor view through DevicesManage, showing a cover image until
 * playback starts. initData parses the date, time, nickName and did from the VIDEO_URL path and
 * reads the total length into both seek bars, and onClick then starts, pauses or resumes playback.
 * Timestamps from updateMoreDataAVInfoDate become progress relative to the first timestamp seen
 * and are posted through msgHandler. Dragging a seek bar stops those updates and seeks when the
 * drag ends. A finish broadcast resets the screen to its cover state, and orientation changes swap
 * between the portrait and landscape headers and seek bars.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;
import java.util.Locale;

public class ProtocolPlayActivity extends FragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IAVListener {

    private View mLeftBtn;
    private RelativeLayout mHeaderBar;
    private RelativeLayout land_header_bar;
    private Monitor single_monitor;
    private ImageView video_image;
    private ImageView image_Play; //播放图标
    private LinearLayout ll_seekbar;
    private LinearLayout land_ll_seekbar;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout land_ll_share_photo;
    private LinearLayout land_ll_del_photo;

    private ImageButton playBtn;
    private ImageButton audioBtn;
    private ImageButton screenShotBtn;

    private GestureDetector gestureDetector;
    /**
     * width is the screen's short side in pixels, and monitorHeight is the 4:3 portrait height
     * derived from it; showSmallSurface restores that height.
     */
    private int width, monitorHeight;
    private TextView mtvDate, mtvTime, land_mtvDate;
    private ImageView land_iv_left_back;
    private LinearLayout fl_bottom;
    /**
     * True while the landscape layout is active; it picks which seek bar msgHandler updates and
     * whether touches reach gestureDetector.
     */
    private boolean isFullScreen = false;
    private String did;
    private String nickName;
    /**
     * Kept across playback restarts so the audio choice is applied again when playback starts.
     */
    private boolean isPlayAuido = false;

    private SeekBar seekBar;
    private TextView currTime;
    private TextView countTime;
    private SeekBar land_seekBar;
    private TextView land_currTime;
    private TextView land_countTime;
    /**
     * Device timestamp that counts as progress zero, taken from the first non-zero timestamp
     * received; seeks add it back.
     */
    private int firstSec = 0;

    private static final int LOCAL_PLAY_TIME_CHANGE = 100;

    /**
     * Set while the user drags a seek bar, so timestamp callbacks do not move the bar under the
     * finger.
     */
    private boolean isSetProgress = false;

    private String VIDEO_URL;

    private String IMAGE_URL;
    /**
     * Non-cancelable wait dialog shown after a seek and closed when a new timestamp arrives or
     * playback finishes.
     */
    private Dialog exitDialog;

    /**
     * Static so it can be sent without an activity instance; it uses the application context and
     * is sent after a recording is deleted.
     */
    public static final void delVideoSuccess() {
        Intent intent = new Intent();
        intent.setAction(DEL_VIDEO_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    public static final String DEL_VIDEO_SUCCESS = "MP4PlayActivity_DEL_VIDEO_SUCCESS";
    /**
     * Last timestamp handled, used to skip repeated callbacks that carry the same second.
     */
    private int curSec = 0;

    /**
     * Handles only the playback-finish action registered in regFilter; any other action falls
     * through the switch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str_action = intent.getAction();
            switch (str_action) {
                case "com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH":
                    // Returns to the cover state: cover and play icon shown, monitor hidden, play
                    // button showing its play drawable.
                    video_image.setVisibility(View.VISIBLE);
                    image_Play.setVisibility(View.VISIBLE);

                    single_monitor.setVisibility(View.INVISIBLE);
                    playBtn.setBackground(ContextCompat.getDrawable(ProtocolPlayActivity.this, R.drawable.video_play_selector));

                    // Clearing the frame data makes the audio and screenshot buttons ignore clicks
                    // until playback produces frames again.
                    single_monitor.m_yuvDatas = null;
                    currTime.setText(formatTime(0));
                    seekBar.setProgress(0);
                    land_currTime.setText(formatTime(0));
                    land_seekBar.setProgress(0);
                    // Zeroing curSec makes the next timestamp count as a change; firstSec is kept,
                    // so progress stays relative to the same start.
                    m_curTimes = 0;
                    curSec = 0;
                    // Closes the wait dialog in case playback ended while a seek was pending.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by LocalManageUtil before the activity
        // loads any resources.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.setDefaultDisplay(this);
        setContentView(R.layout.activity_protocol_play);
        initViews();
        initData();
    }

    @Override
    public Resources getResources() {
        // Each call rebuilds a default configuration that keeps only the current locales, so other
        // fields, such as font scale, go back to their defaults.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocales(resources.getConfiguration().getLocales());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Binds the portrait and landscape views; the seek bars and time labels are bound later in
     * initData.
     */
    private void initViews() {
        mLeftBtn = findViewById(R.id.iv_left_back);
        mtvDate = (TextView) findViewById(R.id.tv_top_date);
        mtvTime = (TextView) findViewById(R.id.tv_top_time);

        single_monitor = (Monitor) findViewById(R.id.single_monitor);
        video_image = (ImageView) findViewById(R.id.id_video_image);
        image_Play = (ImageView) findViewById(R.id.id_image_Play);
        ll_share_photo = (LinearLayout) findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) findViewById(R.id.ll_del_photo);

        mHeaderBar = (RelativeLayout) findViewById(R.id.video_header);
        fl_bottom = (LinearLayout) findViewById(R.id.fl_bottom);

        land_header_bar = (RelativeLayout) findViewById(R.id.land_fl_mode_change);

        playBtn = (ImageButton) findViewById(R.id.playBtn);
        screenShotBtn = (ImageButton) findViewById(R.id.screenShotBtn);
        audioBtn = (ImageButton) findViewById(R.id.audioBtn);

        ll_seekbar = (LinearLayout) findViewById(R.id.ll_seekbar);
        land_ll_seekbar = (LinearLayout) findViewById(R.id.land_ll_seekbar);
        land_ll_share_photo = (LinearLayout) findViewById(R.id.land_ll_share_photo);
        land_ll_del_photo = (LinearLayout) findViewById(R.id.land_ll_del_photo);
        land_iv_left_back = (ImageView) findViewById(R.id.land_iv_left_back);
        land_mtvDate = (TextView) findViewById(R.id.land_tv_top_date);
    }

    private void initData() {
        mLeftBtn.setOnClickListener(this);
        image_Play.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        screenShotBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        currTime = (TextView) findViewById(R.id.curr_time);
        countTime = (TextView) findViewById(R.id.count_time);

        land_ll_share_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);
        land_iv_left_back.setBackgroundResource(R.drawable.btn_return);
        land_iv_left_back.setOnClickListener(this);
        land_seekBar = (SeekBar) findViewById(R.id.land_seekBar);
        land_currTime = (TextView) findViewById(R.id.land_curr_time);
        land_countTime = (TextView) findViewById(R.id.land_count_time);

        // VIDEO_URL must be present, and the substrings below need it to hold an underscore, the
        // "_deviceName" marker, a slash and a dot.
        VIDEO_URL = getIntent().getStringExtra("VIDEO_URL");
        IMAGE_URL = getIntent().getStringExtra("IMAGE_URL");
        // Date is the 10 characters after the first underscore and time is the 5 characters after
        // one more; with the underscore at index 20, date spans 21 to 30 and time 32 to 36, with
        // underscores replaced by "/" and ":".
        int begin = VIDEO_URL.indexOf("_");
        String date = VIDEO_URL.substring(begin + 1, begin + 11);
        date = date.replace("_", "/");
        String time = VIDEO_URL.substring(begin + 12, begin + 17);
        time = time.replace("_", ":");

        mtvDate.setText(date);
        mtvTime.setText(time);

        land_mtvDate.setText(date + " " + time);

        // The text between the end of "_deviceName" (11 characters long) and the last dot; it is
        // passed as the name when saving screenshots.
        nickName = VIDEO_URL.substring(VIDEO_URL.indexOf("_deviceName") + 11, VIDEO_URL.lastIndexOf("."));

        // did is the file name part before its first underscore, the key used for every
        // DevicesManage call here.
        did = VIDEO_URL.substring(VIDEO_URL.lastIndexOf("/") + 1, VIDEO_URL.indexOf("_"));

        Glide.with(this).load(Uri.parse(IMAGE_URL)).into(video_image);
        // Registered before any playback can start, so a finish broadcast is never missed.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        land_seekBar.setOnSeekBarChangeListener(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Total length in seconds; both seek bars share this maximum, so progress values are
        // seconds from firstSec.
        int allSec = DevicesManage.getInstance().getLocalPlayTotolTime(did, VIDEO_URL);
        seekBar.setMax(allSec);
        countTime.setText(formatTime(allSec));

        currTime.setText(formatTime(0));

        land_seekBar.setMax(allSec);
        land_countTime.setText(formatTime(allSec));
        land_currTime.setText(formatTime(0));


        // Gestures only matter in full screen, where a single tap toggles the landscape bars.
        gestureDetector = new GestureDetector(ProtocolPlayActivity.this, onGestureListener);
        single_monitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFullScreen) {
                    gestureDetector.onTouchEvent(event);
                }
                // Zoom is switched off on every touch before the event is forwarded to the
                // monitor.
                single_monitor.support_zoom = false;
                return single_monitor.onTouchEvent(event);
            }
        });

        // 根据设备的宽来设置播放器的高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) single_monitor.getLayoutParams();
        // In portrait the player is 4:3 for the screen width, for example 1080 wide gives 810
        // high.
        if (LiveOrBackActivity.isScreenOriatationPortrait(this)) {
            width = dm.widthPixels;
            layoutParams.height = width * 3 / 4;
        } else {
            // In landscape heightPixels is the short side, so monitorHeight below still matches
            // the portrait height for a later rotation back.
            width = dm.heightPixels;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            landscapeScreen();
        }
        single_monitor.setLayoutParams(layoutParams);
        // Cover and monitor share one LayoutParams object, so they always have the same size.
        video_image.setLayoutParams(layoutParams);
        monitorHeight = width * 3 / 4;

        // Built once here so receiver, seek and timestamp code can call isShowing without a null
        // check.
        if (exitDialog == null) {
            exitDialog = new Dialog(ProtocolPlayActivity.this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            Window window = exitDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            // Back cannot close the dialog; only the code paths above close it.
            exitDialog.setCancelable(false);
        }
    }


    /**
     * 屏幕旋转监听
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape is treated as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeScreen();
        } else {
            portraitScreen();
        }
    }

    /**
     * Enters full screen and shows the landscape header and seek bar in place of the portrait
     * controls; isFullScreen is then set so later updates go to the landscape bar.
     */
    private void landscapeScreen() {
        MyApplication.showOrHideFullScreen(ProtocolPlayActivity.this, true);
        showFullSurface();
        mHeaderBar.setVisibility(View.GONE);
        fl_bottom.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.GONE);
        land_header_bar.setVisibility(View.VISIBLE);
        land_ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = true;
    }

    /**
     * Stretches monitor and cover to fill the parent in full screen.
     */
    private void showFullSurface() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) single_monitor.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        single_monitor.setLayoutParams(layoutParams);
        video_image.setLayoutParams(layoutParams);
    }

    /**
     * Undoes landscapeScreen, returning to the portrait controls at monitorHeight.
     */
    private void portraitScreen() {
        MyApplication.showOrHideFullScreen(ProtocolPlayActivity.this, false);
        showSmallSurface();
        mHeaderBar.setVisibility(View.VISIBLE);
        fl_bottom.setVisibility(View.VISIBLE);
        land_header_bar.setVisibility(View.GONE);
        land_ll_seekbar.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = false;
    }

    private void showSmallSurface() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) single_monitor.getLayoutParams();
        layoutParams.height = monitorHeight;
        single_monitor.setLayoutParams(layoutParams);
        video_image.setLayoutParams(layoutParams);
    }

    /**
     * Current progress in seconds from firstSec, written by the timestamp callback and read by
     * msgHandler.
     */
    private int m_curTimes;
    /**
     * Created with the activity, so it runs on the main thread and the seek bar is only changed
     * there.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCAL_PLAY_TIME_CHANGE:
                    // Only the visible bar is updated; setProgress triggers onProgressChanged,
                    // which writes both time labels.
                    if (isFullScreen) {
                        land_seekBar.setProgress(m_curTimes);
                    } else {
                        seekBar.setProgress(m_curTimes);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, detaches the monitor and stops playback for did so nothing
        // keeps running after the activity is gone.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        DevicesManage.getInstance().unregAVListenerProtocol(did, 0, single_monitor);
        DevicesManage.getInstance().stopLocalPalyBack(did);
    }

    /**
     * Stream info, bitmap, raw data and YUV callbacks are ignored; frames reach the screen through
     * the Monitor view.
     */
    @Override
    public void updateAVInfo(String iDeviceID, int iChannelNumber, int nEncodeType,
                             int nStreamType, String strDesc) {

    }

    @Override
    public void updateMoreVFrame(String iDeviceID, int iChannelNumber, Bitmap pFrame) {

    }

    @Override
    public void updateMoreDataAVInfo(String iDeviceID, int iChannelNumber,
                                     byte[] dataArray, int iLen, int nEncodeType, int width,
                                     int height, int FrameType, int frameRate) {

    }

    @Override
    public void updateMoreYUVFrame(String iDeviceID, int iChannelNumber,
                                   byte[] yuv, int byInputLen, int width, int heigth, String strInfo) {

    }

    /**
     * Turns device timestamps into seek bar progress and closes the wait dialog once playback
     * reports a new second.
     */
    @Override
    public void updateMoreDataAVInfoDate(String iDeviceID, int iChannelNumber, int time, byte flag) {
        // A drag in progress owns the bar, so timestamps are dropped until onStopTrackingTouch
        // clears the flag.
        if (isSetProgress) {
            return;
        }
        if (curSec != time) { // 只在时间变化时更新进度
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            // The first non-zero timestamp becomes the zero point; a timestamp of 0 leaves
            // firstSec unset.
            if (firstSec == 0) {
                firstSec = time;
                Log.e("test_seekbar", "firstSec = " + firstSec);
            }
            curSec = time;
            // For example, firstSec 1000 and time 1015 give progress 15.
            m_curTimes = time - firstSec;
            msgHandler.sendEmptyMessage(LOCAL_PLAY_TIME_CHANGE);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped for every button.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
            case R.id.land_iv_left_back:
                finish();
                break;

            case R.id.id_image_Play:
            case R.id.playBtn:
                // A status of 0 starts playback from the beginning, 1 pauses, and any other value
                // resumes.
                int playStatus = DevicesManage.getInstance().isLocalPlaying(did);
                if (playStatus == 0) {
                    image_Play.setVisibility(View.GONE);
                    video_image.setVisibility(View.GONE);

                    single_monitor.setVisibility(View.VISIBLE);
                    // Channel 0 matches the channel used when the monitor is detached in
                    // onDestroy.
                    single_monitor.setDID(did);
                    single_monitor.setMchannel(0);
                    DevicesManage.getInstance().unregAVListenerProtocol(did, 0, single_monitor);
                    DevicesManage.getInstance().unregAVListenerProtocol(did, 10000, this);
                    DevicesManage.getInstance().startLocalPalyBack(did, VIDEO_URL);
                    playBtn.setBackground(ContextCompat.getDrawable(ProtocolPlayActivity.this, R.drawable.video_pause_selector));
                    // Audio is only turned on if the user enabled it earlier; off is the default
                    // after starting.
                    if (isPlayAuido) {
                        DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                    }
                } else if (playStatus == 1) {
                    DevicesManage.getInstance().setLocalPause(did, true);
                    image_Play.setVisibility(View.VISIBLE);
                    playBtn.setBackground(ContextCompat.getDrawable(ProtocolPlayActivity.this, R.drawable.video_play_selector));
                } else {
                    DevicesManage.getInstance().setLocalPause(did, false);
                    image_Play.setVisibility(View.GONE);
                    playBtn.setBackground(ContextCompat.getDrawable(ProtocolPlayActivity.this, R.drawable.video_pause_selector));
                }
                break;
            case R.id.audioBtn:
                // Ignored until a frame exists; the finish receiver clears m_yuvDatas.
                if (single_monitor.m_yuvDatas == null) {
                    break;
                }
                if (isPlayAuido) {
                    isPlayAuido = false;
                    DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                    audioBtn.setSelected(false);
                } else {
                    isPlayAuido = true;
                    DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                    audioBtn.setSelected(true);
                }
                break;
            case R.id.screenShotBtn:
                if (single_monitor.m_yuvDatas == null) {
                    break;
                }
                // The snapshot is taken only after storage permission is granted, from the frame
                // current at that moment.
                PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            // Converts the last YUV frame at its own width and height into a
                            // bitmap for saving.
                            screenShots(ProtocolPlayActivity.this.getApplicationContext(),
                                    did, 0, Monitor.convertBitmap(single_monitor.m_yuvDatas, single_monitor.m_width, single_monitor.m_height));
                        }
                    }
                });
                break;
            case R.id.ll_share_photo:
            case R.id.land_ll_share_photo:
                // Shares the video file through the app's FileProvider authority, the package name
                // plus ".fileProvider", via a chooser.
                File shareFile = new File(VIDEO_URL);
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", shareFile);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("audio/*");
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                break;
            case R.id.ll_del_photo:
            case R.id.land_ll_del_photo:
                // Deletion needs confirmation; on OK both the cover and the video are removed, a
                // deletion broadcast is sent and the activity closes.
                new AlertDialog.Builder(ProtocolPlayActivity.this)
                        .setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (VIDEO_URL != null && IMAGE_URL != null) {
                                    // The cover is deleted by its file name, the part after the
                                    // last slash.
                                    AlbumActivity.deleteImgByUri(ProtocolPlayActivity.this, IMAGE_URL.substring(IMAGE_URL.lastIndexOf("/") + 1, IMAGE_URL.length()));
                                    deleteImageByPath(VIDEO_URL);
                                    delVideoSuccess();
                                    finish();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Listens only for the playback-finish action handled by receiver.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH");

        BroadcastUtils.regBroadcastReceiver(this, receiver, filter);
    }



    /**
     * Removes the single file at path; File.delete removes a directory only when it is empty.
     */
    private static void deleteImageByPath(String path) {
        File dirFile = new File(path);
        dirFile.delete();
    }

    /**
     * Saves under deviceId and nickName if external storage is mounted; a toast reports a missing
     * card, success or failure.
     */
    private void screenShots(Context context, String deviceId, int position, Bitmap bitmap) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(this, getText(R.string.tips_no_sdcard).toString());
        } else {
            if (MediaManager.saveScreenShot(context, deviceId, position, bitmap, nickName)) {
                ToastUtil.showToast(this, getText(R.string.tips_snapshot_ok).toString());
            } else {
                ToastUtil.showToast(this, getText(R.string.tips_snapshot_failed).toString());
            }
        }
    }

    /**
     * Both time labels follow whichever bar changes, from the user or from msgHandler, so they
     * stay in step across orientations.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String time = formatTime(progress);
        currTime.setText(time);
        land_currTime.setText(time);
    }

    /**
     * Blocks timestamp updates and tells the device a seek is under way before the user moves the
     * bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSetProgress = true;
        DevicesManage.getInstance().setlocalPlaySeek(did, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek flag is cleared on every release, but a seek is only sent while status is 1.
        DevicesManage.getInstance().setlocalPlaySeek(did, false);
        int localPlaying = DevicesManage.getInstance().isLocalPlaying(did);
        if (localPlaying == 1) {
            // Progress is converted back to device time, for example progress 40 with firstSec
            // 1000 seeks to 1040.
            DevicesManage.getInstance().localPlaySeekToTime(did, seekBar.getProgress() + firstSec);
            // Drops a pending update that would jump the bar back to the old position.
            msgHandler.removeMessages(LOCAL_PLAY_TIME_CHANGE);
            // The dialog waits for the first new timestamp after the seek, which dismisses it.
            exitDialog.show();
        }
        Log.e("test_seekPosition", "onStopTrackingTouch " + (seekBar.getProgress() + firstSec) + " " + seekBar.getProgress());
        // Cleared last so timestamps resume only after the seek request is sent.
        isSetProgress = false;
    }


    /**
     * Splits seconds into hours, minutes and seconds, for example 3725 gives 01:02:05; the English
     * locale keeps the digits ASCII.
     */
    private static final String formatTime(int time) {
        int second = (time % 60);
        int minute = (time / 60) % 60;
        int hour = (time / 3600);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Only single tap up acts, toggling the landscape bars; the other gestures keep their default
     * behaviour.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            hideOrShowLandscape();

            return super.onSingleTapUp(e);
        }
    };


    //设置是否显示工具栏
    public void hideOrShowLandscape() {
        // Toggles the landscape header and seek bar together; in portrait it does nothing.
        if (isFullScreen) {
            if (land_header_bar.getVisibility() == View.VISIBLE) {
                land_header_bar.setVisibility(View.GONE);
                land_ll_seekbar.setVisibility(View.GONE);
            } else {
                land_header_bar.setVisibility(View.VISIBLE);
                land_ll_seekbar.setVisibility(View.VISIBLE);
            }
        }
    }
}
