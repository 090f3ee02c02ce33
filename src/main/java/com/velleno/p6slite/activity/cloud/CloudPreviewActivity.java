/*
 * Plays a preview video in an ExoPlayer view and then moves on to ObsOfflineWebviewActivity,
 * passing along this activity's intent extras. setUpListeners either posts message 632 with a
 * fixed URI or hands the handler to ObsServerApi.getObsPreview; the 632 case builds the player,
 * and its listener turns READY into a duration plus a 100 ms Timer that posts UPDATE_PROGRESS, and
 * ENDED into PLAY_END. All view changes run through the handler, so Timer-thread ticks reach the
 * views on the thread that created the handler. Rotation requests are answered in
 * onConfigurationChanged, where landscape() saves the portrait layout values that portrait() later
 * restores.
 */
package com.velleno.p6slite.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CloudPreviewActivity extends CanBackByFragmentActivity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this activity and is overwritten each
     * time message 632 is handled.
     */
    private static String CLOUD_URI = "";
    private MyVideoView videoView;
    private ImageView ivLand;
    private ProgressBar mProgress;
    private LinearLayout layoutVideoContent, layoutFullScreenBack, layoutProgress;
    private TextView tvTime;
    private ImageView ivReplay;
    private LinearLayout layoutBack, layoutJump;
    private Button btnJump;
    private ViewGroup decorViewGroup;

    private View statusBarView;
    private boolean isFullScreen = false;
    /**
     * Filled by landscape() from the portrait layout before it is changed, and read back by
     * portrait(); they stay 0 until landscape() has run once.
     */
    private int portraitWidth, portraitHeight, portraitMarginLeft, portraitPaddingLeft;
    private static final int UPDATE_PROGRESS = 1, INIT_PROGRESS = 2,
            PLAY_END = 3, VIDEO_CTL_DISMISS = 4, VIDEO_CTL_SHOW = 5, REQUEST_OBS = 0x71;
    /**
     * Delay in milliseconds before the progress bar and the toggle or back control are hidden
     * again.
     */
    private static final int DISMISS_TIME = 2000;
    /**
     * Video length in whole seconds; it is also the progress bar's maximum, so bar units are
     * seconds.
     */
    private int mDuration = 0;
    /**
     * Set when the user presses the jump button, so that PLAY_END does not call jump() a second
     * time.
     */
    private boolean isClickJump = false;
    /**
     * Null when no progress ticks are scheduled; getExoProgressTimer creates it on demand.
     */
    private Timer mTimer;
    private ExoPlayer mPlayer;
    private StyledPlayerView mExoplayerView;
    private RelativeLayout playerParent, layoutTitle;
    private LinearLayout layoutTop1, layoutTop2, layoutTop3;


    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the activity, which lets the Timer task update views by posting here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    long nowPosition = mPlayer.getCurrentPosition();
                    long nowBufferedPosition = mPlayer.getBufferedPosition();

                    // Milliseconds are truncated to whole seconds to match the bar's units, e.g.
                    // 12,345 ms becomes 12.
                    int position = (int) (nowPosition / 1000);
                    long bufferedPosition = nowBufferedPosition / 1000;
                    // Clamps the shown position to mDuration, so the bar and label never show a
                    // time past the end.
                    if (position <= mDuration) {
                        mProgress.setProgress(position);
                        tvTime.setText(time2Str(position));
                    } else {
                        mProgress.setProgress(mDuration);
                        tvTime.setText(time2Str(mDuration));
                    }
                    break;
                case INIT_PROGRESS:
                    // Sent once the player is ready; it sizes the bar and also queues the first
                    // auto-hide of the controls.
                    mProgress.setMax(mDuration);
                    tvTime.setText(time2Str(0));
                    layoutProgress.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(VIDEO_CTL_DISMISS, DISMISS_TIME);
                    break;
                case VIDEO_CTL_DISMISS:
                    // In full screen the back control is hidden; in portrait it is the landscape
                    // toggle instead.
                    if (isFullScreen) {
                        layoutProgress.setVisibility(View.GONE);
                        layoutFullScreenBack.setVisibility(View.GONE);
                    } else {
                        layoutProgress.setVisibility(View.GONE);
                        ivLand.setVisibility(View.GONE);
                    }
                    break;

                case VIDEO_CTL_SHOW:
                    // Re-arms the auto-hide; callers remove any pending VIDEO_CTL_DISMISS first,
                    // so the 2 s count restarts from each tap.
                    handler.sendEmptyMessageDelayed(VIDEO_CTL_DISMISS, DISMISS_TIME);
                    if (isFullScreen) {
                        layoutProgress.setVisibility(View.VISIBLE);
                        layoutFullScreenBack.setVisibility(View.VISIBLE);
                    } else {

                        layoutProgress.setVisibility(View.VISIBLE);
                        ivLand.setVisibility(View.VISIBLE);
                    }
                    break;

                case PLAY_END:
                    ivReplay.setVisibility(View.VISIBLE);
                    // A cancelled java.util.Timer cannot schedule again, so the field is cleared
                    // and getExoProgressTimer will create a fresh one on replay.
                    mTimer.cancel();
                    mTimer = null;
                    // Auto-advance happens only in portrait and only if the user has not already
                    // jumped by button.
                    if (!isFullScreen && !isClickJump) {
                        jump();
                    }
                    break;

                case 632:
                    // msg.obj must be a String holding the media URI; the player is created only
                    // here, so mPlayer stays null until this message arrives.
                    CLOUD_URI = (String) msg.obj;
                    LogUtils.e("cloud_", "CLOUD_URI:" + CLOUD_URI);
                    mPlayer = new ExoPlayer.Builder(CloudPreviewActivity.this).build();
                    MediaItem mediaItem = MediaItem.fromUri(CLOUD_URI);
                    mPlayer.setMediaItem(mediaItem);
                    mPlayer.prepare();
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.addListener(new Player.Listener() {
                        @Override
                        public void onPlaybackStateChanged(int playbackState) {
                            switch (playbackState) {
                                case ExoPlayer.STATE_READY:
                                    //这个是视频一播放一缓冲的状态回调方法，在这可以做个loading转化
                                    mDuration = (int) (mPlayer.getDuration() / 1000);
                                    handler.sendEmptyMessage(INIT_PROGRESS);
                                    getExoProgressTimer();
                                    break;
                                case ExoPlayer.STATE_ENDED:
                                    //这个是视频结束
                                    handler.sendEmptyMessage(PLAY_END);
                                    break;
                                default:
                                    break;
                            }

                        }
                    });

                    // Attaching the player to the view is what renders it on screen and hooks up
                    // the view's own controls.
                    mExoplayerView.setPlayer(mPlayer);
                    break;
            }
        }
    };

    @Override
    public void setUpView() {
        hideCommonTitle();
        videoView = (MyVideoView) findViewById(R.id.cloud_video_preview);
        ivLand = (ImageView) findViewById(R.id.cloud_video_land);
        mProgress = (ProgressBar) findViewById(R.id.cloud_video_progress);
        layoutVideoContent = (LinearLayout) findViewById(R.id.cloud_preview_video_content);
        layoutFullScreenBack = (LinearLayout) findViewById(R.id.cloud_preview_left_layout);
        layoutProgress = findViewById(R.id.cloud_progress_layout);
        tvTime = findViewById(R.id.cloud_progress_tv);
        ivReplay = findViewById(R.id.cloud_video_replay);
        layoutBack = findViewById(R.id.cloud_title_left_layout);
        btnJump = findViewById(R.id.cloud_preview_jump_btn);
        layoutJump = findViewById(R.id.cloud_preview_jump);

        playerParent = findViewById(R.id.cloud_preview_exoplayer_parent);
        layoutTitle = findViewById(R.id.cloud_preview_title);
        layoutTop1 = findViewById(R.id.cloud_preview_top1);
        layoutTop2 = findViewById(R.id.cloud_preview_top2);
        layoutTop3 = findViewById(R.id.cloud_preview_top3);


        mExoplayerView = (StyledPlayerView) findViewById(R.id.cloud_preview_exoplayer);
    }

    @Override
    public void setUpListeners() {
        // When either ErpCustom check is true the URI is posted directly as message 632, in the
        // same String-in-obj shape that case reads; otherwise the handler is passed to
        // ObsServerApi.getObsPreview.
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            Message msg = handler.obtainMessage();
            msg.obj = "https://media.example/static/activity-picture/storemv3.mp4";
            msg.what = 632;
            handler.sendMessage(msg);
        } else {
            ObsServerApi.getObsPreview(handler);
        }

        ivLand.setOnClickListener(this);
        layoutFullScreenBack.setOnClickListener(this);
        ivReplay.setOnClickListener(this);
        btnJump.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        btnJump.setOnClickListener(this);
        // Tapping the video area brings the controls back for another DISMISS_TIME.
        layoutVideoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(VIDEO_CTL_DISMISS);
                handler.sendEmptyMessage(VIDEO_CTL_SHOW);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_preview;
    }

    /**
     * Schedules a task that starts at once and repeats every 100 ms (1000 / 10); each run only
     * posts UPDATE_PROGRESS, so no views are touched on the Timer thread.
     */
    private void getExoProgressTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = UPDATE_PROGRESS;
                handler.sendMessage(message);
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000 / 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_title_left_layout:
                finish();
                break;
            case R.id.cloud_video_replay:
                ivReplay.setVisibility(View.GONE);
                // Replay seeks to the start, resumes playback, resets the bar and label to 00:00
                // and restarts the progress ticks, since PLAY_END cancelled the old timer.
                mPlayer.seekTo(0);
                mPlayer.setPlayWhenReady(true);
                mProgress.setProgress(0);
                tvTime.setText(time2Str(0));
                getExoProgressTimer();
                break;

            case R.id.cloud_preview_left_layout:
                handler.removeMessages(VIDEO_CTL_DISMISS);
                handler.sendEmptyMessageDelayed(VIDEO_CTL_SHOW, 500);
                // Only the orientation is requested here; the layout change itself happens in
                // onConfigurationChanged, and the delayed VIDEO_CTL_SHOW shows the controls half a
                // second later.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case R.id.cloud_video_land:
                handler.removeMessages(VIDEO_CTL_DISMISS);
                handler.sendEmptyMessageDelayed(VIDEO_CTL_SHOW, 500);
                // Same sequence as the back control, but toward landscape, which leads to
                // landscape().
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case R.id.cloud_preview_jump_btn:
                isClickJump = true;
                jump();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("cloud_", "onPause");
        // Pauses only a playing player, and the null check covers a pause that comes before
        // message 632 has built the player.
        if (mPlayer != null && mPlayer.isPlaying()) {
            LogUtils.e("cloud_", "onPause setPlayWhenReady");
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("cloud_", "onResume");
        // Resumes unless playback has ended, so a finished video stays on its replay button
        // instead of starting over.
        if (mPlayer != null && Player.STATE_ENDED != mPlayer.getPlaybackState() && !mPlayer.isPlaying()) {
            LogUtils.e("cloud_", "onResume setPlayWhenReady");
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Pauses playback, starts ObsOfflineWebviewActivity with this activity's extras and then
     * finishes this activity.
     */
    private void jump() {
        setCanJumpMainByPause(false);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.setPlayWhenReady(false);
        }
        Intent intent = new Intent(this, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", getIntent().getStringExtra("did"));
        // OBS_TYPE is always forwarded, defaulting to 0 when it is absent.
        intent.putExtra("OBS_TYPE", getIntent().getIntExtra("OBS_TYPE", 0));
        // -1 marks a missing extra; COMBO_ID and ACTIVITY_ID are forwarded only when 0 or greater.
        int comboID = getIntent().getIntExtra("COMBO_ID", -1);
        int activityID = getIntent().getIntExtra("ACTIVITY_ID", -1);
        if (comboID > -1) {
            intent.putExtra("COMBO_ID", comboID);
        }
        if (activityID > -1) {
            intent.putExtra("ACTIVITY_ID", activityID);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Picks the layout from the new orientation; any orientation other than landscape uses
        // portrait().
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape();
        } else {
            portrait();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // Back is always consumed: in full screen it rotates to portrait instead of leaving,
        // otherwise it finishes. Other keys return false.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            isConsumed = true;
            if (isFullScreen) {
                handler.removeMessages(VIDEO_CTL_DISMISS);
                handler.sendEmptyMessageDelayed(VIDEO_CTL_SHOW, 500);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        }
        return isConsumed;
    }

    private void landscape() {
        isFullScreen = true;
        MyApplication.showOrHideFullScreen(this, true);

        if (decorViewGroup != null && statusBarView != null) {
            decorViewGroup.removeView(statusBarView);
        }
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) playerParent.getLayoutParams();
        rl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int sysW = dm.widthPixels;// 宽.像素
        int sysH = dm.heightPixels;// 高.像素
        // The width is set to a 16:9 width for the shorter screen side and capped at the longer
        // side. For example, 2400 x 1080 gives 1080 * 16 / 9 = 1920, which is kept; either branch
        // yields the same result for the swapped pair.
        if (sysW > sysH) {
            int currentH = (sysH * 16) / 9;
            if (currentH > sysW) {
                currentH = sysW;
            }
            rl.width = currentH;
        } else {
            int currentH = (sysW * 16) / 9;
            if (currentH > sysH) {
                currentH = sysH;
            }
            rl.width = currentH;
        }

        LogUtils.e("cloud_", "sysW:" + sysW + "sysH:" + sysH);
        playerParent.setLayoutParams(rl);


        // The portrait size, margin and padding are saved before being overwritten so that
        // portrait() can put them back.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) layoutVideoContent.getLayoutParams();
        portraitWidth = ll.width;
        portraitHeight = ll.height;
        portraitMarginLeft = ll.leftMargin;
        portraitPaddingLeft = layoutVideoContent.getPaddingLeft();

        ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ll.height = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutTitle.setVisibility(View.GONE);
        layoutTop1.setVisibility(View.GONE);
        layoutTop2.setVisibility(View.GONE);
        layoutTop3.setVisibility(View.GONE);
        layoutJump.setVisibility(View.GONE);
        ivLand.setVisibility(View.GONE);


        layoutFullScreenBack.setVisibility(View.VISIBLE);


        // Margins and padding are cleared so the video content fills the screen edge to edge.
        ll.setMargins(0, 0, 0, 0);
        layoutVideoContent.setPadding(0, 0, 0, 0);
        layoutVideoContent.setLayoutParams(ll);
    }

    private void portrait() {
        isFullScreen = false;
        MyApplication.showOrHideFullScreen(this, false);
        // Undoes landscape(): the player parent returns to MATCH_PARENT and the saved portrait
        // values are applied again.
        if (decorViewGroup != null && statusBarView != null) {
            decorViewGroup.addView(statusBarView);
        }
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) playerParent.getLayoutParams();
        rl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerParent.setLayoutParams(rl);

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) layoutVideoContent.getLayoutParams();
        ll.width = portraitWidth;
        ll.height = portraitHeight;


        layoutTitle.setVisibility(View.VISIBLE);
        layoutTop1.setVisibility(View.VISIBLE);
        layoutTop2.setVisibility(View.VISIBLE);
        layoutTop3.setVisibility(View.VISIBLE);
        layoutJump.setVisibility(View.VISIBLE);
        ivLand.setVisibility(View.VISIBLE);
        layoutFullScreenBack.setVisibility(View.GONE);

        // The saved left margin and left padding are applied to both sides, so the portrait layout
        // comes back symmetric.
        ll.setMargins(portraitMarginLeft, 0, portraitMarginLeft, 0);
        layoutVideoContent.setPadding(portraitPaddingLeft, 0, portraitPaddingLeft, 0);
        layoutVideoContent.setLayoutParams(ll);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress ticks and releases the player when the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Takes whole seconds and formats them as mm:ss, e.g. 125 gives "02:05"; minutes are not
     * capped at 59, so 3725 gives "62:05". Locale.ENGLISH keeps the digits ASCII whatever the
     * device locale is.
     */
    private String time2Str(int mill) {
        int min = mill / 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", min, mill - min * 60);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by whatever LocalManageUtil.setLocal returns, before the
        // activity attaches it, so resources are resolved against that context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
