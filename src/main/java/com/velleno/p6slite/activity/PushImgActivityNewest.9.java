package com.velleno.p6slite.activity;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.push.controller.AiEventTypeController;
import com.velleno.p6slite.activity.push.controller.PushDateNavigatorController;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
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

/**
 * Push message screen for a device: plays back the selected record, offers cloud storage when it
 * is not open, runs image searches, and switches between portrait and full screen.
 */
public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    private AiEventTypeController aiEventTypeController;
    private View parent;

    private long mPlaybackStartTime;

    private int height;
    private TextView tvCloudOpen;
    private TextView tvCloudTitle;
    private TextView tvCloudTip;
    private LinearLayout cloudIvLayout;
    private LinearLayout cloudOpenLayout;
    private int mediaCurState;
    private CloudStoreManager cloudStoreManager;
    private PushRecordController recordController;
    private View btnOpenObs;
    private TextView tv_data_content;
    private RelativeLayout iv_show_fullScreen;
    private LinearLayout noPlaybackControl;
    private RelativeLayout rl_play_back;
    private ImageView iv_play_back;
    private boolean fullScreen;
    private String currentPlayingBeanId;
    private LinearLayout rl_push_no_notification;
    private ImageView land_iv_back_screen;
    private int mLayoutVideoWidth;
    private int mLayoutVideoHight;
    private int dispMode;
    private RelativeLayout rlMonitorContent;
    private ImageView iv_search_ai_by_image;
    SmartRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_speech_layout;
    private boolean isShowAiSearchResult;
    private PushDateNavigatorController pushDateNavigatorController;
    private boolean isCloudReportSource;
    private final Handler newestHandler;

    private LinearLayout mBottomControlayout;
    private CustomDialogFullScreen fullScreenImageDialog;
    private PushBean pushBean;
    private File tempFile;
    private File processedFile;
    private AliyunSpeechRecognizer mSpeechRecognizer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 finishes only on RESULT_OK. Request 100 is handled whatever the result
        // code, because it returns from the cloud storage page opened in showOpenObs, which turned
        // setCanJumpMain off before launching.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            finish();
        } else if (requestCode == 100) {
            setCanJumpMain(true);
            if (!isMultiDid && DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                showCommonDialog();
                // Only single-device views of OBS message devices make this call. Its answer
                // arrives on newestHandler, which onDestroy clears.
                ObsServerApi.automaticByDid(mContext, mDid, newestHandler);
            }
        } else if (resultCode == RESULT_OK) {
            // Request 999 returns the image location in the "url" extra. 1001 reads tempFile, and
            // 1002 reads the returned Uri.
            if (requestCode != 999) {
                String imagePath = null;
                if (requestCode == 1001) {
                    // Relies on tempFile having been set before request 1001 was started.
                    imagePath = tempFile.getAbsolutePath();
                } else if (requestCode == 1002 && data != null) {
                    Uri uri = data.getData();
                    imagePath = getRealPathFromUri(uri);
                }
                if (imagePath != null) {
                    queryValue2 = "";
                    processedFile = processImage(imagePath);
                    queryMsg();
                } else {
                    ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                }
            } else {
                String imagePath = data.getStringExtra("url");
                if (!TextUtils.isEmpty(imagePath)) {
                    // Any path starting with "http", https included, is downloaded. Everything
                    // else is treated as a local file path.
                    if (imagePath.startsWith("http")) {
                        // 处理网络图片
                        showCommonDialog();
                        downloadAndProcessImage(imagePath);
                    } else {
                        // 处理本地图片
                        File file = new File(imagePath);
                        if (file.exists() && file.canRead()) {
                            showCommonDialog();
                            // Local images are processed off the main thread. The result, the
                            // dialog and toasts go back through runOnUiThread, and the dialog is
                            // dismissed on both the success and the exception path.
                            new Thread(() -> {
                                try {
                                    queryValue2 = "";
                                    processedFile = processImage(imagePath);
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        if (processedFile != null && processedFile.exists()) {
                                            // type and eventId are taken from pushBean only when
                                            // one is selected; otherwise their current values are
                                            // used by queryMsg.
                                            if (pushBean != null) {
                                                type = pushBean.event;
                                                eventId = pushBean.eventId;
                                            }
                                            queryMsg();
                                        } else {
                                            ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                                    });
                                }
                            }).start();
                        } else {
                            ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示无数据视图
     *
     * @param type 错误类型
     */
    private void showNoDataView(final int type) {
        // Type 1 leaves the playback button, full-screen button and progress as they are; every
        // other type hides them.
        ViewControlUtil.showNoDataView(false, noPlaybackControl, iv_background, type);
        if (type != 1) {
            rl_play_back.setVisibility(View.GONE);
            iv_show_fullScreen.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 显示带提示文字的无数据视图
     */
    private void showNoDataView(String text) {
        rl_play_back.setVisibility(View.GONE);
        iv_show_fullScreen.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        iv_background.setVisibility(View.GONE);
        noPlaybackControl.setVisibility(View.VISIBLE);
        tv_data_content.setText(text);
    }

    /**
     * Both buttons open the cloud storage page with request code 100 and disable jumping to main
     * first; onActivityResult turns it back on.
     */
    private void showOpenObs(final String did, boolean obsNotOpenForJump) {
        btnOpenObs.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("OBS_TYPE", 0);
            String refUrl = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
            QtPageUtil.collectRefPageName(intent, refUrl);
            setCanJumpMain(false);
            startActivityForResult(intent, 100);
        });
        // Created once per activity, so the did and isMultiDid of the first call stay in use for
        // later calls.
        if (cloudStoreManager == null) {
            cloudStoreManager = new CloudStoreManager(mContext, parent, did, isMultiDid);
            cloudStoreManager.initView();
        }
        cloudStoreManager.showCommonCloudStore();
        CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 1);
        cloudIvLayout.setVisibility(View.GONE);
        tvCloudTip.setVisibility(View.VISIBLE);
        tvCloudTitle.setText(com.velleno.p6slite.R.string.msg_obs_not_open);
        tvCloudOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", did);
                // obsNotOpenForJump selects OBS_TYPE 3 with OBS_NEXT 0; otherwise OBS_TYPE 0, the
                // same as btnOpenObs.
                if (obsNotOpenForJump) {
                    intent.putExtra("OBS_TYPE", 3);
                    intent.putExtra("OBS_NEXT", 0);
                } else {
                    intent.putExtra("OBS_TYPE", 0);
                }
                String refUrl = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
                QtPageUtil.collectRefPageName(intent, refUrl);
                setCanJumpMain(false);
                startActivityForResult(intent, 100);
            }
        });
    }

    private void dismissOpenObs() {
        CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 0);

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
        // gifPosition is reset before the adapter refresh so the refresh sees -1.
        gifPosition = -1;
        if (pushAdapter != null) {
            refreshAdapterView();
        }
        ll_sort.setVisibility(View.GONE);
        iv_search_ai_by_image.setVisibility(View.GONE);
    }

    /**
     * 播放或者暂停
     */
    private void controlPlayPause() {
        // Only states 1 and 2 toggle. Any other state leaves the icon and timer alone but still
        // passes isPause = false to the controller.
        boolean isPause = false;
        if (mediaCurState == 1) {
            mediaCurState = 2;
            iv_play_back.setImageResource(com.velleno.p6slite.R.drawable.play_back);
            stopProgressUpdateTimer();
            isPause = true;
        } else if (mediaCurState == 2) {
            mediaCurState = 1;
            iv_play_back.setImageResource(com.velleno.p6slite.R.drawable.play_back_pause);
            // -1 means no playback start time is known, so the progress timer stays stopped on
            // resume.
            if (mPlaybackStartTime != -1) {
                startProgressUpdateTimer();
            }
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
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//设置为横屏
            fullScreen = true;
            setRootBackground(com.velleno.p6slite.R.color.live_title_color);
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showLandUi();
            } else {
                newestHandler.sendEmptyMessage(14000);
                MyApplication.showOrHideFullScreen(PushImgActivityNewest.this, true);
                hideCommonTitle();
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
        } else {
            fullScreen = false;
            setRootBackground(com.velleno.p6slite.R.color.white);
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showPortraitUi();
                MyApplication.showOrHideFullScreen(PushImgActivityNewest.this, false);
            } else {
                MyApplication.showOrHideFullScreen(PushImgActivityNewest.this, false);
                newestHandler.sendEmptyMessage(14000);
                commonTitle.setVisibility(View.VISIBLE);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
                ImmersionBar.with(this)
                        .statusBarColor(com.velleno.p6slite.R.color.white).autoDarkModeEnable(true)
                        .flymeOSStatusBarFontColor(com.velleno.p6slite.R.color.black)
                        .init();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // recordController.onDestroy runs before playbackStop. Low-power devices are logged out or
        // released per did before super.onDestroy.
        MyApplication.isNotDisconnectAll = false;
        newestHandler.removeCallbacksAndMessages(null);

        if (recordController != null) {
            recordController.onDestroy(isObsPlayback);
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (recordController != null) {
            recordController.playbackStop(isObsPlayback, pushBean);
        }
        if (curDeviceInfo != null && curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }

        if (recordController != null) {
            // Every low-power device held by the OBS manager is released by its did; null entries
            // are skipped.
            for (String s : recordController.obsManager.mDeviceInfoMap.keySet()) {
                if (recordController.obsManager.mDeviceInfoMap.get(s) != null && recordController.obsManager.mDeviceInfoMap.get(s).isLowPower) {

                    ReConnectManager.getInstance().releaseForDid(s);
                }
            }
        }

        if (fullScreenImageDialog != null && fullScreenImageDialog.isShowing()) {
            fullScreenImageDialog.dismiss();
        }

        // 清理定时器
        stopProgressUpdateTimer();
        currentPlayingBeanId = null;
        
        // 释放语音识别器相关内存
        releaseSpeechRecognizer();
        
        // 释放AI事件类型控制器
        if (aiEventTypeController != null) {
            aiEventTypeController.release();
        }

        // 释放日期导航器
        if (pushDateNavigatorController != null) {
            pushDateNavigatorController.release();
        }

        super.onDestroy();
    }

    private void showLandUi() {
        dispMode = 0;
        mBottomControlayout.setVisibility(View.GONE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int DisplayHeight = dm.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        // Width keeps the video aspect ratio at full screen height. Multiplying before dividing
        // keeps integer precision: a height of 1080 with a 16:9 layout gives 1080 * 16 / 9 = 1920.
        // mLayoutVideoHight must not be 0.
        layoutParams.width = DisplayHeight * mLayoutVideoWidth / mLayoutVideoHight;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        hideCommonTitle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }
    }

    private void showPortraitUi() {
        dispMode = 1;
        mBottomControlayout.setVisibility(View.VISIBLE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int DisplayWidth = dm.widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        layoutParams.width = DisplayWidth;
        // Height follows the video aspect ratio at full screen width and is truncated by integer
        // division: a width of 1080 with a 16:9 layout gives 1080 * 9 / 16 = 607.
        // mLayoutVideoWidth must not be 0.
        layoutParams.height = DisplayWidth * mLayoutVideoHight / mLayoutVideoWidth;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        commonTitle.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this)
                .statusBarColor(com.velleno.p6slite.R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(com.velleno.p6slite.R.color.black)
                .init();
    }

    /**
     * 按横竖屏状态更新监视区域尺寸
     */
    private void updateMonitorContainerLayout() {
        if (rlMonitorContent == null) {
            return;
        }

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The height field is used only in portrait; full screen fills the parent. The cast
        // requires rlMonitorContent to sit in a RelativeLayout.
        relativeLayoutParams.height = fullScreen ? RelativeLayout.LayoutParams.MATCH_PARENT : height;
        rlMonitorContent.setLayoutParams(relativeLayoutParams);
    }

    /**
     * 根据横竖屏状态切换底部预览图的拉伸方式
     */
    private void updatePreviewBackgroundScaleMode() {
        if (iv_background == null) {
            return;
        }
        // FIT_XY stretches the preview over the full-screen area without keeping its aspect ratio.
        // Portrait keeps the ratio with FIT_CENTER.
        iv_background.setScaleType(fullScreen ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, in raw screen coordinates matched against
        // getLocationOnScreen. Edges count as inside. The event is always dispatched further, so
        // the tap that closes the speech panel also reaches the view beneath it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 检查触摸是否在语音识别区域之外
            if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                int touchX = (int) ev.getRawX();
                int touchY = (int) ev.getRawY();
                
                int[] location = new int[2];
                ll_speech_layout.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int width = ll_speech_layout.getWidth();
                // This local height shadows the field of the same name.
                int height = ll_speech_layout.getHeight();
                
                // 检查触摸点是否在ll_speech_layout之外
                if (touchX < x || touchX > x + width || touchY < y || touchY > y + height) {
                    // 关闭语音识别视图
                    ll_speech_layout.setVisibility(View.GONE);
                    
                    // 停止语音识别并重置UI
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        // A running recognition is stopped through stopSpeechRecognition;
                        // otherwise only the UI is reset.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. The order is: leave full screen, close the speech panel, return
        // to the cloud report, go from multi-device AI results back to the search, otherwise
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                land_iv_back_screen.setVisibility(View.GONE);
                if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                    // Link devices return to sensor portrait; other devices get fixed portrait and
                    // a white status bar.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    ImmersionBar.with(this)
                            .statusBarColor(com.velleno.p6slite.R.color.white).autoDarkModeEnable(true)
                            .flymeOSStatusBarFontColor(com.velleno.p6slite.R.color.black)
                            .init();
                }
            } else {
                // 检查语音识别视图是否显示
                if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                    // 关闭语音识别视图
                    ll_speech_layout.setVisibility(View.GONE);
                    
                    // 停止语音识别并重置UI
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        stopSpeechRecognition();
                    } else {
                        resetSpeechUI();
                    }
                    return true;
                }
                if (isCloudReportSource && (isAiSearch || isShowAiSearchResult)) {
                    exitAiSearchToCloudReport();
                    return true;
                }
                if (isMultiDid && isShowAiSearchResult) {
                    showAiSearch();
                    if (!isMultiDid) {
                        rlMonitorContent.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocalManageUtil.setLocal so resources load in that locale
        // from the start.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
