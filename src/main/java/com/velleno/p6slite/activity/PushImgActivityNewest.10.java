package com.velleno.p6slite.activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.control.push.PushPlaybackParam;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import java.io.File;
import java.util.ArrayList;

public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    private ImageView iv_play_back;
    private ImageView iv_search_ai_by_image;
    private PushRecordController recordController;


    private static String cacheVideoPath = null;

    private ArrayList<String> mDidList;

    SmartRefreshLayout swipeRefreshLayout;

    private int mediaCurState=0;
    private int progress=0;
    private LinearLayout noPlaybackControl;
    private RelativeLayout iv_show_fullScreen;

    private RelativeLayout rl_play_back;
    private LinearLayout rl_push_no_notification;
    private Monitor mSingleMonitor;
    private IAVListener iavListener;
    private PushPlaybackParam playbackParam;

    private int in_iMsec;
    private long mPlaybackStartTime = -1;
    private int start_in_iMsec;
    private Runnable mProgressUpdateRunnable;
    private PushBean pushBean;// 存储当前展开的报警条target

    private final Handler newestHandler;

    // 记录当前播放的录像bean的唯一标识，用于精确控制开始播放图标
    private String currentPlayingBeanId;
    private PushDataController pushDataController;



    @Override
    public void showImgWhenClick(PushBean targetBean, int position) {
        // Cleared first so that any pending start signal for the previous record fails the id
        // check in setStartPlayView.
        currentPlayingBeanId = null;

        // Stops the old playback while pushBean still refers to the previous record. pushBean is
        // only replaced further down, so moving this stop below that assignment would stop the
        // wrong bean.
        if (mediaCurState == 1 || mediaCurState == 2) {
            if (pushBean != null){
                recordController.playbackStop(isObsPlayback, pushBean);
            }
            // 停止进度timer
            stopProgressUpdateTimer();
            mPlaybackStartTime = -1;
            progress = 0;
            mediaCurState = 0;
            iv_play_back.setImageResource(R.drawable.play_back);
            iv_background.setVisibility(View.VISIBLE);
        }
        gifPosition = -1;
        playPosition = position;
        if(pushAdapter!=null){
            refreshAdapterView();
        }

        pushBean = targetBean;
        rl_play_back.setVisibility(View.VISIBLE);
        iv_show_fullScreen.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);

        rl_push_no_notification.setVisibility(View.GONE);

    swipeRefreshLayout.setVisibility(View.VISIBLE);
    tvEventCount.setVisibility(View.VISIBLE);

        noPlaybackControl.setVisibility(View.GONE);
        iv_play_back.setImageResource(R.drawable.play_back);
        iv_background.setVisibility(View.VISIBLE);
        // 根据当前背景色类型更新预览背景scaleType
        updatePreviewBackgroundScaleMode();
        dismissOpenObs();

        mediaCurState = 0;
        // These event codes show the no-data view instead of a picture.
        if ("708".equals(pushBean.event) || "709".equals(pushBean.event) || "10112".equals(pushBean.event)||
                ("211".equals(pushBean.event)||("212".equals(pushBean.event))||("10123".equals(pushBean.event))||("10106".equals(pushBean.event)))){
            showNoDataView("");
        }else if (!TextUtils.isEmpty(targetBean.url)) {
            // Multi-device lists and P6S messages load pictures from the network. Otherwise the
            // image comes from cached JPEGs under the app's external files directory, tried in
            // this order. If no file exists, iv_background keeps whatever it last showed.
            if (isMultiDid || DeviceUtils.isP6SMessage(curDeviceInfo)) {
                loadImageView2(targetBean, null, targetBean.url, targetBean.spareUrl,targetBean.facePictureUrl, targetBean.spareFacePictureUrl);
            }else {

                String imgPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";

                // Each file name is the did folder plus the url and eventId, or time when eventId
                // is empty. The DB variants below use DBID in place of eventId.
                String urlImgPath = imgPath + targetBean.did + "/" + targetBean.url + (TextUtils.isEmpty(targetBean.eventId) ? targetBean.time : targetBean.eventId) + ".jpg";
                String timeImgPath = imgPath + targetBean.did + "/" + (TextUtils.isEmpty(targetBean.eventId) ? targetBean.time : targetBean.eventId) + ".jpg";
                String urlImgPathDb = imgPath + targetBean.did + "/" + targetBean.url + (TextUtils.isEmpty(targetBean.DBID) ? targetBean.time : targetBean.DBID) + ".jpg";
                String timeImgPathDb = imgPath + targetBean.did + "/" + (TextUtils.isEmpty(targetBean.DBID) ? targetBean.time : targetBean.DBID) + ".jpg";

                if (new File(urlImgPath).exists()) {
                    Glide.with(mContext).load(urlImgPath).into(iv_background);
                } else if (new File(timeImgPath).exists()) {
                    Glide.with(mContext).load(timeImgPath).into(iv_background);
                } else if (new File(urlImgPathDb).exists()) {
                    Glide.with(mContext).load(urlImgPathDb).into(iv_background);
                } else if (new File(timeImgPathDb).exists()) {
                    Glide.with(mContext).load(timeImgPathDb).into(iv_background);
                }

            }
        }





    }


    @Override
    public void stopPlay() {
        // Asks the device to stop only in state 1. The id is cleared so a later start signal is
        // ignored.
        if (mediaCurState == 1){
            recordController.playbackStop(isObsPlayback, pushBean);
        }

        // 停止进度timer
        stopProgressUpdateTimer();
        mPlaybackStartTime = -1;
        progress = 0;

        // 清除当前播放记录bean的唯一标识
        currentPlayingBeanId = null;
    }

    @Override
    public boolean isMultiSubSupport(){
        // True only for an NVR whose device info subscribes per channel.
        if (isNVR() && curDeviceInfo.SubscribeByChannel) {
            return true;
        }
        return false;
    }

    private void initParam() {
        String userName = session.getString("username", "");
        // userId is -1 when no id is stored under username + "_userId".
        long userId = session.getLong(userName + "_userId", -1);
        playbackParam=new PushPlaybackParam();
        playbackParam.userId = userId;
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did=mDid;
        // The list of dids prefers mDidList and falls back to mDid alone. When both are null,
        // didList stays as PushPlaybackParam built it.
        if (mDidList!=null&&!mDidList.isEmpty()){
            playbackParam.didList.clear();
            playbackParam.didList.addAll(mDidList);
        }else if (mDid!=null){
            playbackParam.didList.clear();
            playbackParam.didList.add(mDid);
        }
        playbackParam.channel=0;
        playbackParam.monitor=mSingleMonitor;
        playbackParam.deviceInfo= FList.getInstance().getDeviceInfoById(mDid);
        playbackParam.iavListener=iavListener;
        playbackParam.activity=this;
        // Copied only when set, so an empty cache path leaves the param's own default.
        if (!TextUtils.isEmpty(cacheVideoPath)){
            playbackParam.cacheVideoPath=cacheVideoPath;
        }


    }


    /**
     * Flips the UI to playing only when currentPlayingBeanId still equals this bean's id and
     * nothing has played yet (state 0, progress 0). showImgWhenClick and stopPlay clear that id,
     * so a late start signal for a record that is no longer selected leaves the UI unchanged.
     */
    private void setStartPlayView() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        // 检查pushBean是否为null，如果为null则直接返回
        if (pushBean == null) {
            Log.d("PushImgActivity", "setStartPlayView: pushBean is null, return");
            return;
        }

        // 生成当前PushBean的唯一标识
        String currentBeanId = getBeanUniqueId(pushBean);

        //  检查所有必要条件
        if (currentPlayingBeanId != null && currentPlayingBeanId.equals(currentBeanId) &&
                mediaCurState == 0 && progress == 0) {

            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                // Message 230 is the 20-second loading timeout queued in playRecord; it is dropped
                // once playback has started.
                newestHandler.removeMessages(230);
            }
            mediaCurState = 1;
            iv_play_back.setImageResource(R.drawable.play_back_pause);

            // Marks this row as the playing one, so refreshAdapterView can hide the start icon on
            // every other row.
            gifPosition = playPosition;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 刷新适配器以隐藏其他条目的开始图标
                    refreshAdapterView();
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 生成PushBean的唯一标识
     * 使用eventId作为主要标识，如果为空则使用time作为标识
     */
    private String getBeanUniqueId(PushBean pushBean) {
        if (pushBean == null) {
            return null;
        }
        // 使用eventId作为主要标识
        if (!TextUtils.isEmpty(pushBean.eventId)) {
            // The lookup order is eventId, then time, url, DBID, then did alone. Only eventId is
            // returned bare; the others get the did as a prefix, so a did of A1 with a time of 120
            // gives A1_120.
            return pushBean.eventId;
        }
        // 如果eventId为空，使用time作为标识
        if (!TextUtils.isEmpty(pushBean.time)) {
            return pushBean.did + "_" + pushBean.time;
        }
        // 如果都为空，使用url作为标识
        if (!TextUtils.isEmpty(pushBean.url)) {
            return pushBean.did + "_" + pushBean.url;
        }
        // 如果都为空，使用DBID作为标识
        if (!TextUtils.isEmpty(pushBean.DBID)) {
            return pushBean.did + "_" + pushBean.DBID;
        }
        // 最后使用did作为标识
        return pushBean.did;
    }


    /**
     * 启动进度更新定时器
     */
    private void startProgressUpdateTimer() {
        stopProgressUpdateTimer(); // 先停止之前的定时器

        // The timer starts only once a real start time is set. playRecord resets the start time to
        // -1, so calling this right after playRecord does nothing.
        if (mPlaybackStartTime != -1) {
            mProgressUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Progress comes from wall-clock time, not from stream data. For example, a
                    // start 12,500 ms ago gives 12 s, so progress is 12 of max 40. The chain
                    // reposts itself every 100 ms only while mediaCurState is 1.
                    if (mediaCurState == 1 && mPlaybackStartTime != -1) {
                        // 计算实际播放时间
                        long currentTime = System.currentTimeMillis();
                        long elapsedTime = currentTime - mPlaybackStartTime;
                        long seconds = elapsedTime / 1000;

                        if (seconds >= 0 && seconds <= max) {
                            progress = (int) seconds;
                            mProgress.setProgress(progress);
                        } else if (seconds > max) {
                            progress = max;
                            mProgress.setProgress(progress);
                            // 播放完成
                            stopProgressUpdateTimer();
                            if (pushBean != null) {
                                showImgWhenClick(pushBean, playPosition);
                            }
                            return;
                        }
                        
                        // 继续下一次更新（100ms间隔）
                        if (newestHandler != null && mProgressUpdateRunnable != null) {
                            newestHandler.postDelayed(mProgressUpdateRunnable, 100);
                        }
                    }
                }
            };
            if (newestHandler != null) {
                newestHandler.post(mProgressUpdateRunnable);
            }
        }
    }

    /**
     * 停止进度更新定时器
     */
    private void stopProgressUpdateTimer() {
        // Removes any queued tick. A tick that is already running sees the null field and does not
        // repost.
        if (mProgressUpdateRunnable != null) {
            if (newestHandler != null) {
                newestHandler.removeCallbacks(mProgressUpdateRunnable);
                mProgressUpdateRunnable = null;
            }
        }
    }

    @Override
    public void playBack(PushBean targetBean, int position) {
        // These checks run against the bean that is already selected. showImgWhenClick only
        // replaces pushBean after this.
        if (!checkPlay()) {
            return;
        }
        // This stops any current playback and resets the view before playRecord starts the new
        // record.
        showImgWhenClick(targetBean, position);

        showUpgradeAiTips(false);

        playRecord();
    }

    private void playRecord() {
        // 播放前判断设备是否关机
        if (isRemoteShutdown(pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null)) {
            if (recordController.obsManager.isSDCardPlayback(pushBean)){
                ToastUtil.showToast(getString(R.string.device_shutdown_current));
                return;
            }
        }

        // 生成当前PushBean的唯一标识
        if (pushBean != null) {
            currentPlayingBeanId = getBeanUniqueId(pushBean);
        }
        // 停止之前的进度定时器
        stopProgressUpdateTimer();
        mPlaybackStartTime = -1;
        start_in_iMsec = -1;
        in_iMsec = 0;

        pushDataController.readEvent(pushBean, playPosition);


        //  20秒后检查播放状态，防止一直加载不出来
        newestHandler.removeMessages(230);
        newestHandler.sendEmptyMessageDelayed(230, 20000);
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
        progress = 0;
        // The progress bar is measured in seconds, 0 to 40, to match the timer's seconds count.
        max = 40;
        mProgress.setMax(max);
        recordController.obsManager.playRecord(pushBean);
    }


    private boolean checkPlay(){
        if ((pushDataController.showList.size() < 1) || pushBean == null) {
            return false;
        }
        //防止 快速点击播放
        if (DoubleClickAble.isFastDoubleClick()) {
            return false;
        }
        //主子账号权限
        if (DeviceUtils.isGuest(recordController.obsManager.mDeviceInfoMap.get(pushBean.did).getAttr3())) {
            //子账号需要有回放权限才能返回true
            if (!AccessUtils.hasPlaybackAccess(this, recordController.obsManager.mDeviceInfoMap.get(pushBean.did))) {
                ToastUtil.showToast(getString(R.string.permission_no_access));
                return false;
            }
        }
        // 708 709 10112 事件不播放录像
        final String event = pushBean.event;
        // These events never play a record. showImgWhenClick also shows the no-data view for them.
        if (("708".equals(event)) ||
                ("709".equals(event)) ||
                ("10112".equals(event))){
            return false;
        }
        return true;
    }


    @Override
    public void loadImageView1(PushBean pushBean, final PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl, String pictureUrl, String spareUrl) {
        // 检查GIF URL
        if (!TextUtils.isEmpty(pushBean.gifUrl) && (pushBean.gifUrl.contains("http") || pushBean.gifUrl.contains("https"))) {
            loadGifUrl(pushBean, viewHolder, pushBean.gifUrl);
            return;
        }

        String finalUrl = null;
        String spareUrlToUse = null;
        
        // 第一优先级：facePictureUrl 或 spareFacePictureUrl 存在
        if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            finalUrl = facePictureUrl;
            spareUrlToUse = spareFacePictureUrl;
        } else if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            finalUrl = spareFacePictureUrl;
            spareUrlToUse = null; // 主URL为spareFacePictureUrl时，不需要备份
        }
        // 第二优先级：facePictureUrl或spareFacePictureUrl都不存在，使用pictureUrl作为主要
        else if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            finalUrl = pictureUrl;
            spareUrlToUse = spareUrl;
        }
        // 如果pictureUrl也不存在，尝试使用spareUrl
        else if (!TextUtils.isEmpty(spareUrl) && (spareUrl.contains("http") || spareUrl.contains("https"))) {
            finalUrl = spareUrl;
            spareUrlToUse = null; // 主URL为spareUrl时，不需要备份
        }

        // When no URL qualifies, nothing is loaded and the view keeps its current image.
        if (null != finalUrl) {
            loadUrl(pushBean, viewHolder, finalUrl, spareUrlToUse);
        }

    }

    /**
     * 加载 GIF URL 到背景图
     */
    private void loadGifUrl(PushBean pushBean, final PushObsAdapter.ItemViewHolder viewHolder, String gifUrl) {
        // 先设置加载动画容器为不可见
        if (viewHolder != null) {
            viewHolder.zoomLayout.setVisibility(View.GONE);
        }
        // 创建 RequestOptions
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false) // 设置为false，允许使用内存缓存
                .override(800, 600);

        // 获取当前显示的图片作为占位符，避免闪烁
        Drawable currentDrawable = null;
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                currentDrawable = viewHolder.ivSnap.getDrawable();
            } else {
                currentDrawable = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            currentDrawable = iv_background.getDrawable();
        }

        // 设置占位符为当前显示的图片，避免加载时闪烁
        if (currentDrawable != null) {
            options.placeholder(currentDrawable);
            options.error(currentDrawable);
        }

        Glide.with(mContext)
                .asGif() // 指定加载为GIF
                .load(gifUrl)
                .apply(options)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.GONE);
                        }
                        // 大图加载时隐藏以图搜AI按钮
                        if (viewHolder == null && ((isOpenAi|| isMultiDid) && ObsServerApi.messageAi == 1)) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide still apply the error drawable or the GIF to
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.GONE);
                        }
                        // 大图加载时隐藏以图搜AI按钮
                        if (viewHolder == null && ((isOpenAi|| isMultiDid) && ObsServerApi.messageAi == 1)) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into((viewHolder == null) ? iv_background : viewHolder.ivSnap);
    }

}
