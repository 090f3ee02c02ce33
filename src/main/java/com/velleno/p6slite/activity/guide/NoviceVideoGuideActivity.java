/*
 * Plays a guide video in a VideoView, using the URL passed in the launching Intent or, when none
 * is given, a Chinese or English beginner video chosen from the app's configured language. Static
 * factories build the launch Intent, and setUpView wires the player and starts a once-a-second
 * timer that copies the playback position, in seconds, into playTime. onPause suspends the player
 * and records its position, onResume seeks back and restarts it, and isPlayerReleased keeps each
 * of these from running twice in a row. onStop reports completion and playTime, and onDestroy
 * stops the timer.
 */
package com.velleno.p6slite.activity.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.LocalManageUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 新手视频引导页面
 */
public class NoviceVideoGuideActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO_TYPE = "extra_video_type";
    /**
     * When this extra is absent or empty, setUpView falls back to the beginner video for the
     * current language.
     */
    public static final String EXTRA_VIDEO_URL = "extra_video_url";

    private static final String URL_CN = "http://download.video-host.example/static/activity-picture/add_device_guide.mp4";
    private static final String URL_EN = "http://download.video-host.example/static/activity-picture/add_device_guide_en.mp4";

    private static final String URL_INSTALL_CN = "http://download.video-host.example/static/activity-picture/Solar_Panel_Installation_TutorialCN.mp4";
    private static final String URL_INSTALL_EN = "http://download.video-host.example/static/activity-picture/Solar_Panel_Installation_TutorialEN.mp4";
    private static final String TYPE_BEGINNER = "type_beginner";
    private static final String TYPE_INSTALL = "type_install";

    private final CompositeDisposable disposable = new CompositeDisposable();

    ProgressBar pb;
    VideoView vv;

    private long playTime = 0;//播放时长
    private boolean isCompleted = false;//播放是否完成

    /**
     * 恢复，暂停播放时记录播放进度
     */
    private int seekPosition = 0;
    /**
     * 是否回收了播放器
     */
    private boolean isPlayerReleased = false;

    /**
     * 新手视频引导页面
     */
    public static Intent newBeginnerGuideIntent(Context context) {
        // A null URL makes newIntent add no URL extra, so the activity picks the language-specific
        // beginner video itself.
        return newIntent(context, TYPE_BEGINNER, null);
    }

    public static String getInstallGuideVideoUrl(Context context){
        String url;
        // Chinese-language settings get the CN installation video and every other language gets
        // the EN one.
        if (isChineseLanguage(context)) {
            url = URL_INSTALL_CN;
        } else {
            url = URL_INSTALL_EN;
        }
        return url;
    }


    /**
     * 产线（安装）视频引导页面
     */
    public static Intent newInstallGuideIntent(Context context) {

        return newIntent(context, TYPE_INSTALL, getInstallGuideVideoUrl(context));
    }

    private static Intent newIntent(Context context, String type, String videoUrl) {
        Intent intent = new Intent(context, NoviceVideoGuideActivity.class);
        intent.putExtra(EXTRA_VIDEO_TYPE, type);
        // Null or empty URLs are left out so that the receiving activity's isEmpty check falls
        // back to its default.
        if (!TextUtils.isEmpty(videoUrl)) {
            intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        }
        return intent;
    }

    private static boolean isChineseLanguage(Context context) {
        Locale locale = LocalManageUtil.getSetLanguageLocale(context);
        // Only language codes are compared, and CHINA and TAIWAN share the same one, so any
        // Chinese locale matches whatever its region.
        return locale.getLanguage().equalsIgnoreCase(Locale.CHINA.getLanguage())
                || locale.getLanguage().equalsIgnoreCase(Locale.TAIWAN.getLanguage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_video_guide);
        setUpView();
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }

    public void setUpView() {
        vv = findViewById(R.id.vv);
        pb = findViewById(R.id.pb);

        //将媒体控制器关联到视频控件
        MediaController controller = new MediaController(this);

        vv.setMediaController(controller);

        //播放前回调
        vv.setOnPreparedListener(mp -> {
            vv.setBackgroundColor(Color.TRANSPARENT);
            pb.setVisibility(View.GONE);
            mp.start();
        });

        //播放完成回调
        vv.setOnCompletionListener(mp -> {
            // The flag is set once and never cleared, so after one full playthrough every later
            // onStop reports the video as completed.
            isCompleted = true;
        });

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        if (TextUtils.isEmpty(videoUrl)) {
            if (isChineseLanguage(this)) {
                videoUrl = URL_CN;
            } else {
                videoUrl = URL_EN;
            }
        }

        vv.setVideoURI(Uri.parse(videoUrl));
        vv.requestFocus();
        vv.start();

        //获取播放时长
        getPlayTime();
    }

    private void getPlayTime() {
        // Ticks at once and then every second on the main thread; the millisecond position becomes
        // whole seconds by integer division, so 65400 ms gives 65. Ticks are skipped while the
        // player is suspended so that the value saved by releasePlayer stays put.
        disposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {

                    if (vv != null && !isPlayerReleased) {
                        playTime = vv.getCurrentPosition() / 1000;
                    }
                })
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        QtInitConfig.getInstance().onPageStart("home_ads_beginner_tutorial_pg");
        resumePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("home_ads_beginner_tutorial_pg");
        releasePlayer();
    }

    /**
     * 回收播放器
     */
    private void releasePlayer() {
        if (vv != null && !isPlayerReleased) {
            isPlayerReleased = true;
            // The position is saved before suspend so that resumePlayer can seek back, and
            // playTime is set at the same moment because onStop follows onPause and reports this
            // value.
            seekPosition = vv.getCurrentPosition();
            playTime = seekPosition / 1000;
            vv.suspend();
        }
    }

    /**
     * 恢复播放
     */
    private void resumePlayer() {
        // isPlayerReleased is false after onCreate, so the first onResume does nothing and
        // playback relies on the start call in setUpView.
        if (vv != null && isPlayerReleased) {
            isPlayerReleased = false;
            pb.setVisibility(View.VISIBLE);
            // Position 0 means playback has not advanced, so no seek is needed.
            if (seekPosition > 0) {
                vv.seekTo(seekPosition);
            }
            vv.resume();
            vv.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after onPause, so playTime holds the position captured by releasePlayer.
        AddDeviceEventUtil.adsBeginnerTutorialEvent(isCompleted, playTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends the interval timer, which would otherwise keep ticking after the activity
        // is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
