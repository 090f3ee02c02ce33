package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.aliyun.AliyunSpeechRecognizer;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;
import java.io.File;

public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {
    SmartRefreshLayout swipeRefreshLayout;
    public TextView tvEventCount;
    public Dialog exitDialog;
    private LinearLayout rl_push_no_notification;
    private TextView tv_data_content;
    private RelativeLayout iv_show_fullScreen;
    private LinearLayout noPlaybackControl;
    public LinearLayout ll_sort;

    private RelativeLayout rl_play_back;
    private ImageView iv_play_back;
    public ProgressBar mProgress;
    public ImageView iv_background;

    private LinearLayout ll_speech_layout; // 语音输入布局
    private AliyunSpeechRecognizer mSpeechRecognizer; // 语音识别器

    private View parent;
    private RelativeLayout rlMonitorContent;
    private int height;
    private int mLayoutVideoWidth, mLayoutVideoHight;
    private int dispMode;

    private LinearLayout mBottomControlayout;

    private LinearLayout cloudOpenLayout;
    private LinearLayout cloudIvLayout;
    private TextView tvCloudTip;
    private TextView tvCloudTitle;
    private TextView tvCloudOpen;
    private View btnOpenObs;
    private CloudStoreManager cloudStoreManager;
    public String eventId;
    public String type;
    private int mediaCurState;
    private long mPlaybackStartTime;

    private PushRecordController recordController;
    private PushBean pushBean;
    public DeviceInfo curDeviceInfo;
    public boolean isMultiDid;
    public int gifPosition;
    private CustomDialogFullScreen fullScreenImageDialog;

    private ImageView land_iv_back_screen;

    private boolean fullScreen;
    public boolean isObsPlayback;

    private ImageView iv_search_ai_by_image;
    private boolean isShowAiSearchResult;

    private File tempFile;//拍照的tempFile文件
    private File processedFile;//处理后的图片文件
    public String queryValue2;

    public final Handler mHandler;

    public RecyclerView.Adapter<?> pushAdapter;

    /**
     * Counts as NVR only with at least two channels and a type naming NVR or NBD but not IPC,
     * case-insensitive. If dtype misses, the attr5 type is tried, so dtype "IPC" with attr5 "NVR"
     * and 4 channels gives true.
     */
    public boolean isNVR(final DeviceInfo deviceInfo) {
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {
            if (deviceInfo.dtype != null && !deviceInfo.dtype.toUpperCase().contains("IPC") &&
                    (deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD"))) {
                return true;
            } else {
                String type = deviceInfo.getAttr5DevType();
                return type != null && !type.toUpperCase().contains("IPC") && (type.toUpperCase().contains("NVR") || type.toUpperCase().contains("NBD"));
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When page callbacks are handled independently, only the base class sees the result.
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        // 在这里处理 Activity 返回的数据和响应
        if (resultCode == RESULT_OK && requestCode == 1000) {
            this.finish();
            return;
        }
        // Request 100 is the cloud-storage page opened from showOpenObs. It is handled whatever
        // the result code, because the jump-to-main flag cleared before launching must always be
        // restored.
        if (requestCode == 100) {
            setCanJumpMain(true);
            // Only a single-device page with cloud-message support re-queries the service state.
            // The reply arrives through mHandler.
            if (!isMultiDid && DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                showCommonDialog();
                ObsServerApi.automaticByDid(this.mContext, this.mDid, mHandler);
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 999) {
                String imageUrl = data.getStringExtra("url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Any "http" prefix, https included, is treated as remote and downloaded.
                    // Anything else is read as a local file path.
                    if (imageUrl.startsWith("http")) {
                        showCommonDialog();
                        downloadAndProcessImage(imageUrl);
                    } else {
                        File imgFile = new File(imageUrl);
                        if (imgFile.exists() && imgFile.canRead()) {
                            showCommonDialog();
                            // Local image processing runs on a worker thread. Every view change is
                            // posted back with runOnUiThread, on success and on failure.
                            new Thread(() -> {
                                try {
                                    // Cleared before processing so a query from an earlier image
                                    // cannot leak into this search.
                                    queryValue2 = "";
                                    processedFile = processImage(imageUrl);
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        if (processedFile != null && processedFile.exists()) {
                                            // The current record's event type and id scope the
                                            // image search when a record is selected.
                                            if (pushBean != null) {
                                                type = pushBean.event;
                                                eventId = pushBean.eventId;
                                            }
                                            queryMsg();
                                        } else {
                                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                                    });
                                }
                            }).start();
                        } else {
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                        }
                    }
                }
            } else {
                String path = null;
                if (requestCode == 1001) {
                    // 1001 is the camera capture written to tempFile, and 1002 is a gallery pick
                    // returned as a Uri. Both are processed on the calling thread.
                    path = tempFile.getAbsolutePath();
                } else if (requestCode == 1002 && data != null) {
                    Uri selectedImageUri = data.getData();
                    path = getRealPathFromUri(selectedImageUri);
                }

                if (path != null) {
                    queryValue2 = "";
                    processedFile = processImage(path);
                    queryMsg();
                } else {
                    ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                }
            }
        }
    }

    private void showNoDataView(int result) {
        ViewControlUtil.showNoDataView(false, noPlaybackControl, iv_background, result);
        // Result 1 leaves the playback controls as they are. Any other result also hides the play
        // button, full-screen button and progress bar.
        if (result != 1) {
            rl_play_back.setVisibility(View.GONE);
            iv_show_fullScreen.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    private void showNoDataView(final String hint) {
        rl_play_back.setVisibility(View.GONE);
        iv_show_fullScreen.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        iv_background.setVisibility(View.GONE);
        noPlaybackControl.setVisibility(View.VISIBLE);
        tv_data_content.setText(hint);
    }

    private void showOpenObs(final String did, final boolean obsNotOpenForJump) {
        // Both entry points start the cloud page with request code 100 after clearing the
        // jump-to-main flag. onActivityResult depends on that code to set the flag again.
        btnOpenObs.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("OBS_TYPE", 0);
            QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
            setCanJumpMain(false);
            startActivityForResult(intent, 100);
        });

        // Created once and then reused, so later calls keep the did and multi-device flag passed
        // the first time.
        if (cloudStoreManager == null) {
            cloudStoreManager = new CloudStoreManager(this.mContext, parent, did, isMultiDid);
            cloudStoreManager.initView();
        }

        cloudStoreManager.showCommonCloudStore();
        CloudOpenViewControl.showNoDataView(this.mContext, cloudOpenLayout, 1);
        cloudIvLayout.setVisibility(View.GONE);
        tvCloudTip.setVisibility(View.VISIBLE);
        tvCloudTitle.setText(R.string.msg_obs_not_open);
        tvCloudOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", did);
                // A jump made while cloud storage is not open uses OBS_TYPE 3 with OBS_NEXT 0.
                // Otherwise OBS_TYPE is 0.
                if (obsNotOpenForJump) {
                    intent.putExtra("OBS_TYPE", 3);
                    intent.putExtra("OBS_NEXT", 0);
                } else {
                    intent.putExtra("OBS_TYPE", 0);
                }
                QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
                setCanJumpMain(false);
                startActivityForResult(intent, 100);
            }
        });
    }

    private void dismissOpenObs() {
        CloudOpenViewControl.showNoDataView(this.mContext, cloudOpenLayout, 0);
    }

    private void showNoPushView() {
        rl_push_no_notification.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        iv_background.setVisibility(View.GONE);
        showNoDataView(1);
        rl_play_back.setVisibility(View.GONE);
        iv_show_fullScreen.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        // -1 means no list item is marked as playing. The adapter is redrawn only if it already
        // exists.
        gifPosition = -1;
        if (pushAdapter != null) {
            refreshAdapterView();
        }
        ll_sort.setVisibility(View.GONE);
        iv_search_ai_by_image.setVisibility(View.GONE);
    }

    private String currentPlayingBeanId;         // 当前正在播放的记录ID

    /**
     * mediaCurState 1 is playing and 2 is paused, and this toggles between them. In any other
     * state isPause stays false and the controller is still called.
     */
    private void controlPlayPause() {
        boolean isPause = false;
        if (mediaCurState == 1) {
            mediaCurState = 2;
            iv_play_back.setImageResource(R.drawable.play_back);
            stopProgressUpdateTimer();
            isPause = true;
        } else if (mediaCurState == 2) {
            mediaCurState = 1;
            iv_play_back.setImageResource(R.drawable.play_back_pause);
            // The progress timer resumes only if a playback start time was recorded; -1 means
            // none.
            if (mPlaybackStartTime != -1) {
                startProgressUpdateTimer();
            }
            isPause = false;
        }
        recordController.controlPlayPause(isObsPlayback, isPause, pushBean);
    }

    @Override
    protected String[] getActions() {
        return PushRecordController.ACTIONS;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        // The app locale is applied again because a configuration change can replace the
        // resources' locale.
        LocalManageUtil.setLocal(this);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen = true;
            setRootBackground(R.color.live_title_color);
            // Link devices resize the video container in place. Other devices hand the layout
            // change to the handler as message 14000.
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showLandUi();
                return;
            }

            mHandler.sendEmptyMessage(14000);
            MyApplication.showOrHideFullScreen(PushImgActivityNew.this, true);
            hideCommonTitle();
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        } else {
            fullScreen = false;
            setRootBackground(R.color.white);
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showPortraitUi();
                MyApplication.showOrHideFullScreen(PushImgActivityNew.this, false);
                return;
            }

            MyApplication.showOrHideFullScreen(PushImgActivityNew.this, false);
            mHandler.sendEmptyMessage(14000);
            commonTitle.setVisibility(View.VISIBLE);
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
            ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        }
    }

    @Override
    protected void onDestroy() {
        // In independent mode only pending handler work is dropped before the base class cleans
        // up.
        if (shouldHandlePageCallbacksIndependently()) {
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
            return;
        }
        MyApplication.isNotDisconnectAll = false;
        // Queued messages are removed first, so none run against views being torn down.
        mHandler.removeCallbacksAndMessages(null);
        if (recordController != null) {
            recordController.onDestroy(isObsPlayback);
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (null != recordController) {
            recordController.playbackStop(isObsPlayback, pushBean);
        }
        // Low-power devices hold a reconnect session that must be released. The page device is
        // logged out, and each low-power device in the cloud manager's map is released by did.
        if (null != curDeviceInfo && curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }

        if (null != recordController) {
            for (String did : recordController.obsManager.mDeviceInfoMap.keySet()) {
                if (recordController.obsManager.mDeviceInfoMap.get(did) != null && recordController.obsManager.mDeviceInfoMap.get(did).isLowPower) {
                    ReConnectManager.getInstance().releaseForDid(did);
                }
            }
        }
        if (fullScreenImageDialog != null && fullScreenImageDialog.isShowing()) {
            fullScreenImageDialog.dismiss();
        }
        // 清理播放进度定时器
        stopProgressUpdateTimer();
        currentPlayingBeanId = null;

        // 清理语音识别器
        releaseSpeechRecognizer();

        // Called last so subclass cleanup can still use base-class state.
        super.onDestroy();
    }

    /**
     * 切换到横屏模式
     */
    private void showLandUi() {
        dispMode = 0;
        //Activity全屏显示，且状态栏被隐藏覆盖掉
        mBottomControlayout.setVisibility(View.GONE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // In landscape the screen's short side is heightPixels, and it becomes the video height.
        // Width is then scaled to the video ratio: 1080 * 16 / 9 = 1920. mLayoutVideoHight must
        // not be zero.
        int screenWidth = dm.heightPixels;
        //改变播放窗口大小
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        // Multiplying before dividing keeps integer precision.
        int w = screenWidth * mLayoutVideoWidth / mLayoutVideoHight;
        layoutParams.width = w;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        //设置全屏
        hideCommonTitle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }
    }

    /**
     * 切换到竖屏模式
     */
    private void showPortraitUi() {
        dispMode = 1;
        mBottomControlayout.setVisibility(View.VISIBLE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        //设置播放窗口的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        //竖屏
        layoutParams.width = screenWidth;
        // Height follows the video ratio with integer truncation: 1080 * 9 / 16 = 607.
        // mLayoutVideoWidth must not be zero.
        layoutParams.height = screenWidth * mLayoutVideoHight / mLayoutVideoWidth;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        //设置非全屏
        commonTitle.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
    }

    private void updateMonitorContainerLayout() {
        if (rlMonitorContent == null) {
            return;
        }
        // The cast assumes rlMonitorContent sits in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full screen fills the parent. Otherwise the stored portrait height is used.
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        rlMonitorContent.setLayoutParams(params);
    }

    private void updatePreviewBackgroundScaleMode() {
        if (iv_background == null) {
            return;
        }
        iv_background.setScaleType(fullScreen ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
    }


    // 触摸事件处理 - 点击布局外部关闭
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (shouldHandlePageCallbacksIndependently()) {
            return super.dispatchTouchEvent(ev);
        }
        // Only the initial press is checked, so a drag that starts inside the panel does not close
        // it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 检查是否点击了语音输入布局外部
            if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                // 获取布局的位置和大小
                int[] location = new int[2];
                ll_speech_layout.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + ll_speech_layout.getWidth();
                int bottom = top + ll_speech_layout.getHeight();

                // 如果点击位置在布局外部
                if (x < left || x > right || y < top || y > bottom) {
                    ll_speech_layout.setVisibility(View.GONE);
                    // 停止语音识别
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        stopSpeechRecognition();
                    } else {
                        resetSpeechUI();
                    }
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (shouldHandlePageCallbacksIndependently()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, back rotates to portrait instead of leaving the page. Link devices
            // use sensor portrait so either portrait direction is allowed.
            if (fullScreen) {
                land_iv_back_screen.setVisibility(View.GONE);
                if (null != pushBean && LinkDeviceType.isLinkUid(pushBean.did)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
                }
            } else {
                // 检查语音输入布局是否可见，如果是则关闭
                if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                    // An open voice panel takes the back press and is closed without leaving the
                    // page.
                    ll_speech_layout.setVisibility(View.GONE);
                    // 停止语音识别
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        stopSpeechRecognition();
                    } else {
                        resetSpeechUI();
                    }
                    return true;
                }
                // On the multi-device page, back from AI search results returns to the search view
                // instead of finishing.
                if (isMultiDid && isShowAiSearchResult) {
                    showAiSearch();
                    if (!isMultiDid) {
                        rlMonitorContent.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
            // Back is always consumed here, so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (shouldHandlePageCallbacksIndependently()) {
            super.attachBaseContext(newBase);
            return;
        }
        // The base context is wrapped with the app locale so resources resolve in the chosen
        // language from the start.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
