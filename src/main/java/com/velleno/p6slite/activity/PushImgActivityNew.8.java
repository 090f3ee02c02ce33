package com.velleno.p6slite.activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.control.push.PushPlaybackParam;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import java.io.File;
import java.util.ArrayList;

public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {
    private static String cacheVideoPath;
    public SharedPreferences session;

    // 检索数据相关集合
    private PushDataController pushDataController;

    //回放控制
    private PushRecordController recordController;

    private PushPlaybackParam playbackParam;

    public int gifPosition = -1;

    // 播放等相关变量
    private int mediaCurState = 0;
    private Monitor mSingleMonitor;
    // 点击推送消息的位置（选中变色）
    public int playPosition;
    // 点击推送消息时的设备didList
    private ArrayList<String> mDidList;
    // 推送页面的视频显示区域
    public ImageView iv_background;
    // 播放、暂停按钮
    private ImageView iv_play_back;
    // 播放、暂停背景
    private RelativeLayout rl_play_back;
    // 全屏按钮
    private RelativeLayout iv_show_fullScreen;
    // 当天是否有推送的背景图
    private LinearLayout rl_push_no_notification;
    // 播放控制器的父布局
    private LinearLayout noPlaybackControl;
    // 滑动刷新布局
    SmartRefreshLayout swipeRefreshLayout;
    // 播放进度条
    public ProgressBar mProgress;
    public TextView tvEventCount;
    private ImageView iv_search_ai_by_image;
    public RecyclerView.Adapter<?> pushAdapter;
    private PushBean pushBean;
    public DeviceInfo curDeviceInfo;

    public Dialog exitDialog;
    public boolean isFinishing;
    public boolean isObsPlayback;
    // 当前播放消息的唯一ID
    private String currentPlayingBeanId;
    public boolean isMultiDid;
    public int max;// 进度条最大值
    private int progress;// 当前进度
    public boolean isOpenAi = false;

    public final Handler mHandler;
    private IAVListener iavListener;
    private int in_iMsec;
    private int start_in_iMsec;

    public void showImgWhenClick(PushBean pushBean, int position) {
        // The ID is cleared first so setStartPlayView cannot match the previous item until
        // playRecord records the new one.
        currentPlayingBeanId = null; //清除当前播放项ID
        // 正在播放时先停止播放
        if (mediaCurState == 1 || mediaCurState == 2) {
            if (this.pushBean != null) {
                recordController.playbackStop(isObsPlayback, this.pushBean);
            }
            stopProgressUpdateTimer();
            mPlaybackStartTime = -1;
            progress = 0;
            mediaCurState = 0;
            iv_play_back.setImageResource(R.drawable.play_back);
            iv_background.setVisibility(View.VISIBLE);
        }
        gifPosition = -1;
        playPosition = position;

        if (pushAdapter != null) {
            refreshAdapterView();
        }
        this.pushBean = pushBean;
        
        // 初始化界面元素
        rl_play_back.setVisibility(View.VISIBLE);
        iv_show_fullScreen.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);
        rl_push_no_notification.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        tvEventCount.setVisibility(View.VISIBLE);
        noPlaybackControl.setVisibility(View.GONE);
        
        // 更新播放按钮状态为播放模式
        iv_play_back.setImageResource(R.drawable.play_back);
        // 显示背景图片
        iv_background.setVisibility(View.VISIBLE);
        // 更新全屏背景的缩放模式
        updatePreviewBackgroundScaleMode();
        dismissOpenObs(); //关闭打开远程过程窗
        mediaCurState = 0;
        // 处理不同类型的事件
        String event = pushBean.event;
        // These event codes show the no-data view and skip image loading. checkPlay rejects only
        // 708, 709 and 10112.
        if ("708".equals(event) || "709".equals(event) || "10112".equals(event) || "211".equals(event) || "212".equals(event) || "10123".equals(event) || "10106".equals(event)) {
            // 对于特定类型的事件，显示无数据视图
            showNoDataView("");
            return;
        }
        // 显示图片
        if (!TextUtils.isEmpty(pushBean.url)) {
            // Multi-device or P6S messages load from network addresses; other messages look in the
            // local alarm folder.
            if (isMultiDid || DeviceUtils.isP6SMessage(curDeviceInfo)) {
                loadImageView2(pushBean, null, pushBean.url,pushBean.spareUrl,pushBean.facePictureUrl,pushBean.spareFacePictureUrl);
            } else {
                // Four local files are tried in order: url plus eventId, eventId alone, url plus
                // DBID, DBID alone. An empty id falls back to time. If none exists, the background
                // keeps its current image.
                String rootPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                String filePath = rootPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";
                String filePath2 = rootPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";
                String filePath3 = rootPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
                String filePath4 = rootPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
                File file = new File(filePath);
                File file2 = new File(filePath2);
                File file3 = new File(filePath3);
                File file4 = new File(filePath4);
                if (file.exists()) {
                    Glide.with(mContext).load(filePath).into(iv_background);
                } else if (file2.exists()) {
                    Glide.with(mContext).load(filePath2).into(iv_background);
                } else if (file3.exists()) {
                    Glide.with(mContext).load(filePath3).into(iv_background);
                } else if (file4.exists()) {
                    Glide.with(mContext).load(filePath4).into(iv_background);
                }
            }
        }
    }

    /**
     * Unlike showImgWhenClick, this stops playback only in state 1 and leaves mediaCurState as it
     * is.
     */
    public void stopPlay(){
        if (mediaCurState == 1) {
            // 停止播放
            recordController.playbackStop(isObsPlayback,pushBean);
        }
        // 停止进度条更新
        stopProgressUpdateTimer();
        // 重置播放开始时间
        mPlaybackStartTime = -1;
        // 重置进度
        progress = 0;
        // 清空当前播放的消息ID
        currentPlayingBeanId = null;
    }


    public boolean isMultiSubSupport() {
        return isNVR() && curDeviceInfo.SubscribeByChannel;
    }
    // 初始化播放参数
    private void initParam() {
        // 从SharedPreferences获取用户名
        String userName = session.getString("username", "");
        // 获取用户ID，如果不存在则默认为-1
        long userId = session.getLong(userName + "_userId", -1);
        // 创建回放参数对象
        playbackParam = new PushPlaybackParam();
        // 设置用户ID
        playbackParam.userId = userId;
        // 设置上下文
        playbackParam.mContext = this;
        // 设置命令处理器
        playbackParam.cmdHandler = mCmdHandler;
        // 设置命令管理器
        playbackParam.cmdManager = mCmdManager;
        // 设置设备ID
        playbackParam.did = mDid;
        // 如果设备ID列表不为空，则使用该列表
        if (mDidList != null && !mDidList.isEmpty()) {
            playbackParam.didList.clear();
            playbackParam.didList.addAll(mDidList);
        } else if (mDid != null) {
            // 如果设备ID列表为空但设备ID不为空，则将设备ID添加到列表中
            playbackParam.didList.clear();
            playbackParam.didList.add(mDid);
        }
        // 设置通道
        playbackParam.channel = 0;
        // 设置监控器
        playbackParam.monitor = mSingleMonitor;
        // 获取设备信息
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // 设置视频流监听器
        playbackParam.iavListener = iavListener;
        // 设置活动
        playbackParam.activity = this;
        // 如果视频缓存路径不为空，则设置缓存路径
        if (!TextUtils.isEmpty(cacheVideoPath)) {
            playbackParam.cacheVideoPath = cacheVideoPath;
        }
    }
    //开启播放显示界面
    private void setStartPlayView() {
        //消除扫描视频对话框
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        // 如果pushBean为null，则不进行任何操作
        if (pushBean == null) {
            Log.d("PushImgActivity", "setStartPlayView: pushBean is null, return");
            return;
        }
        
        // 生成当前播放项的唯一ID
        String beanId = getBeanUniqueId(pushBean);
        // The view only switches to playing when the bean matches the ID recorded by playRecord
        // and nothing has played yet. showImgWhenClick clears that ID, so a start for an item the
        // user has left is ignored.
        if (currentPlayingBeanId != null && currentPlayingBeanId.equals(beanId)
                && mediaCurState == 0&& progress == 0) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                //强制关闭可以隐藏“准备中” 的view
                mHandler.removeMessages(230);
            }
            // 更新状态和UI
            mediaCurState = 1;
            iv_play_back.setImageResource(R.drawable.play_back_pause);
            //触发adpater 进行显示"正在播放" 的view
            gifPosition = playPosition;
            // Posted through runOnUiThread so the adapter and view changes happen on the main
            // thread whichever thread calls this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAdapterView();
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    // 生成消息唯一id
    private String getBeanUniqueId(PushBean msg) {
        // ID priority is eventId alone, then did_time, did_url, did_DBID, then did alone. For
        // example, did "D" with no eventId and time "t1" gives "D_t1".
        if (msg == null) return null;
        
        // 优先使用eventId作为唯一标识
        if (!TextUtils.isEmpty(msg.eventId)) {
            return msg.eventId;
        }
        // 否则使用time+did组合作为唯一标识
        if (!TextUtils.isEmpty(msg.time)) {
            return msg.did + "_" + msg.time;
        }
        // 如果没有time，使用url或DBID作为备选
        if (!TextUtils.isEmpty(msg.url)) {
            return msg.did + "_" + msg.url;
        }
        if (!TextUtils.isEmpty(msg.DBID)) {
            return msg.did + "_" + msg.DBID;
        }
        // 最后使用did作为标识
        return msg.did;
    }

    /**
     * 在主线程中更新ProgressBar的最大值
     */
    protected void updateProgressMaxOnMain(final int maxValue) {
        Runnable updateMaxRunnable = () -> {
            if (!isFinishing() && !isDestroyed() && mProgress != null) {
                this.max = maxValue; // 更新 max 字段
                mProgress.setMax(maxValue);
            }
        };
        
        // 如果已经在主线程中，直接执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateMaxRunnable.run();
        } else {
            // 如果不在主线程中，使用runOnUiThread
            runOnUiThread(updateMaxRunnable);
        }
    }
    
    /**
     * 更新播放进度条的最大值
     */
    public void setMax(int index) {
        updateProgressMaxOnMain(index);
    }

    public void scheduleRefreshEnd(long delayMillis) {
        mHandler.sendEmptyMessageDelayed(1001, delayMillis);
    }

    // 开始进度更新
    private Runnable mProgressUpdateRunnable;
    private long mPlaybackStartTime = -1; // 播放开始时间（毫秒）
    private void startProgressUpdateTimer() {
        // 停止之前的定时器
        stopProgressUpdateTimer();
        
        // The timer only runs when mPlaybackStartTime has been set before this call. With the
        // value -1 no runnable is created.
        if (mPlaybackStartTime == -1) {
            return;
        }
        
        mProgressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself every 100 ms only while mediaCurState is 1 and a
                // start time is set. Otherwise it ends without rescheduling, so the timer stops by
                // itself.
                if (mediaCurState == 1 && mPlaybackStartTime != -1) {
                    // 计算实际播放的时间（秒）
                    long elapsedSeconds = (System.currentTimeMillis() - mPlaybackStartTime) / 1000;
                    
                    // 更新进度
                    if (elapsedSeconds >= 0 && elapsedSeconds <= max) {
                        progress = (int) elapsedSeconds;
                        mProgress.setProgress(progress);
                    } else if (elapsedSeconds > max) {
                        // 播放结束
                        progress = max;
                        mProgress.setProgress(progress);
                        stopProgressUpdateTimer();
                        // 恢复为播放按钮
                        if (pushBean != null) {
                            showImgWhenClick(pushBean, playPosition);
                        }
                        return;
                    }
                    
                    // 继续更新进度
                    if (mHandler != null && mProgressUpdateRunnable != null) {
                        mHandler.postDelayed(mProgressUpdateRunnable, 100); // 每100ms更新一次
                    }
                }
            }
        };
        
        // 立即开始第一次更新
        if (mHandler != null) {
            mHandler.post(mProgressUpdateRunnable);
        }
    }
    
    // 停止进度更新
    private void stopProgressUpdateTimer() {
        if (mProgressUpdateRunnable != null) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mProgressUpdateRunnable);
                mProgressUpdateRunnable = null;
            }
        }
    }
    
    // 播放记录
    public void playBack(PushBean pushBean, int position) {
        // 检查
        if (!checkPlay()) {
            return;
        }
        // 开启播放需要的界面
        showImgWhenClick(pushBean, position);
        // 隐藏升级AI提示
        showUpgradeAiTips(false);
        // 开始播放
        playRecord();
    }
    
    // 播放录像
    private void playRecord() {
        // 检查设备是否关机
        if (isRemoteShutdown(pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null)) {
            // 如果设备关机，检查是否是卡回放
            if (recordController.obsManager.isSDCardPlayback(pushBean)) {
                ToastUtil.showToast(getString(R.string.device_shutdown_current));
                return;
            }
        }
        // 记录当前播放项的ID
        if (pushBean != null) {
            currentPlayingBeanId = getBeanUniqueId(pushBean);
        }
        // 停止之前的进度更新定时器
        stopProgressUpdateTimer();
        
        // 重置播放时间
        mPlaybackStartTime = -1;
        // 重置首次与最近一次的播放时间点
        start_in_iMsec = -1; // -1表示未初始化
        in_iMsec = 0;
        pushDataController.readEvent(this.pushBean, playPosition);
        // The old 230 message is removed before a new one is posted, so only one is pending. It
        // fires after 20 × 1000 = 20,000 ms unless setStartPlayView removes it first.
        mHandler.removeMessages(230);
        mHandler.sendEmptyMessageDelayed(230, 20 * 1000);
        // exitDialog is used without a null check, so it must exist before playback starts.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
        progress = 0;
        // The bar starts with a max of 40 until setMax supplies a real value.
        max = 40;
        mProgress.setMax(40);

        // 开启obs播放记录
        recordController.obsManager.playRecord(pushBean);
    }

    private boolean checkPlay(){
        // 如果没有显示列表或者pushBean为空，则不执行任何操作
        if (pushDataController.showList.size() < 1 || pushBean == null) {
            return false;
        }
        // 防止用户快速点击导致重复操作
        if (DoubleClickAble.isFastDoubleClick()) {
            return false;
        }
        // 检查设备访问权限
        if (DeviceUtils.isGuest(recordController.obsManager.mDeviceInfoMap.get(pushBean.did).getAttr3()) && !AccessUtils.hasPlaybackAccess(this, recordController.obsManager.mDeviceInfoMap.get(pushBean.did))) {
            ToastUtil.showToast(getString(R.string.permission_no_access));
            return false;
        }
        
        // 检查事件类型
        String event = pushBean.event;
        // 检查是否是无效事件类型
        if ("708".equals(event) || "709".equals(event) || "10112".equals(event)) {
            return false;
        }
        return true;
    }

    public void loadImageView1(PushBean msg, PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl, String pictureUrl, String sparePictureUrl) {

        // A GIF takes priority over every still image. A URL counts only if it contains "http".
        if (!TextUtils.isEmpty(msg.gifUrl) && (msg.gifUrl.contains("http") || msg.gifUrl.contains("https"))) {
            this.loadGifUrl(msg, viewHolder, msg.gifUrl);
            return;
        }
        // 依次尝试人脸图、备用人脸图、图片、备用图片中的有效网络地址
        if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            loadUrl(msg, viewHolder, facePictureUrl, spareFacePictureUrl);
        } else if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            // A promoted spare becomes the primary URL and its own spare is set to null, so
            // loadUrl has no further fallback.
            pictureUrl = spareFacePictureUrl;
            spareFacePictureUrl = null;
            loadUrl(msg, viewHolder, pictureUrl, spareFacePictureUrl);
        } else if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            loadUrl(msg, viewHolder, pictureUrl, sparePictureUrl);
        } else if (!TextUtils.isEmpty(sparePictureUrl) && (sparePictureUrl.contains("http") || sparePictureUrl.contains("https"))) {
            pictureUrl = sparePictureUrl;
            sparePictureUrl = null;
            loadUrl(msg, viewHolder, pictureUrl, sparePictureUrl);
        }
    }

    private void loadGifUrl(PushBean msg, PushObsAdapter.ItemViewHolder viewHolder, String gifUrl) {
        if (viewHolder != null) {
            viewHolder.zoomLayout.setVisibility(View.VISIBLE);
        }
        // 创建请求选项
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL) //设置缓存
                .skipMemoryCache(false) //不跳过内存缓存
                .override(800, 600); //请求图片后的裁剪尺寸

        // 设置占位图
        Drawable placeholder;
        // The row's current snapshot or the default image is reused as placeholder and error image
        // to avoid a blank frame. For the background, its current drawable is used, and none is
        // set if that is null.
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                placeholder = viewHolder.ivSnap.getDrawable();
            } else {
                placeholder = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            placeholder = iv_background.getDrawable();
        }

        if (placeholder != null) {
            options.placeholder(placeholder);
            options.error(placeholder);
        }

        // 使用Glide加载GIF图片
        Glide.with(mContext)
                .asGif()
                .load(gifUrl)
                .apply(options)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.GONE);
                        }
                        // For background loads with AI or multi-device mode and messageAi equal to
                        // 1, the search-by-image button is hidden whether the load succeeds or
                        // fails.
                        if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide still apply the error image to the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        }
                        if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
    }
}
