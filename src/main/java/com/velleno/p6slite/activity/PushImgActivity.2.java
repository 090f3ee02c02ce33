package com.velleno.p6slite.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.model.LinkTsBean;
import com.velleno.p6slite.linkwill.model.LinkTsPlayingBean;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.view.widget.XListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {
    XListView listView;

    PushBean pushBean;
    private DeviceInfo curDeviceInfo;
    private String curDid = "";
    private boolean hasCloud = false;
    private String time = "";

    private int in_iMsec = 0;
    private int max = 30;

    private ImageView iv_background,iv_play_back;
    private boolean isPlayEndVideo = false;

    private static String cacheVideoPath;
    private boolean isPlayingBack;//正在播放当中
    private Monitor mSingleMonitor;

    private String mCloudState = "";
    private ProgressBar mProgress;//进度条
    private Timer progressTimer;
    private ArrayList<LinkTsBean> mTsList;//ts文件列表，用于获取ts地址
    private BaseAdapter adapter;
    private boolean isPlayingTS = false;//是否拿到文件在播放
    private boolean mIsDownTs = true;//是否下载 ts文件
    private Object mTsPlayListLock = new Object();
    private boolean isPlayingEnd = false;
    private ArrayList<LinkTsPlayingBean> mPlayTsList;//用于播放的 ts 列表
    private boolean isDowningTs = false;//表示是否正在下载
    private boolean isOpenAudio = false;//是否正在开启拖动声音
    private long mPlayDayTimeEnd = 0;//开始与结束时间
    private long mPlayDayTimeStart = 0;//开始与结束时间
    private long mSeekTime = -1;//当前播放点
    private boolean isTsCloud = true;//是否有云存
    private long mStart3u8Time;//二级首时间
    private int position = -1;//正在播放的点
    private int positionTag = -1;//第一次点击记录tag
    private int start_in_iMsec = -1;//开始时的时间,用于进度条的拖动距离
    private ArrayList<String> list = new ArrayList<>();
    private int recordTime = 0;
    private boolean isPlayFinish=true;
    private RelativeLayout mPlayLoadingLayout;
    private boolean isTsCloudExpired = false;
    private LinkLoadingDialog mLoadingDialog;
    public boolean isObsPlayback = false;

    /**
     * Runs on the main looper, so every case may touch views directly. Senders on other threads
     * have to post a message code here instead.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1001:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                case 1003:
                    // The device stream is closed before the UI is reset. Clearing position leaves
                    // no list row marked as playing.
                    DevicesManage.getInstance().easyCamCloseStream(curDid);
                    toPlayPauseVideo(false);
                    mProgress.setProgress(0);
                    isPlayEndVideo = true;
                    position = -1;
                    adapter.notifyDataSetChanged();
                    break;
                case 2200://p2p注册失败
                    if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Log.e("dq", "注册did失败");
                    break;
                case 2201: //获取did成功
                    // msg.obj carries the device id and must not be null. The cloud state is
                    // queried only while it is unknown; after that the layout is shown from the
                    // cached value.
                    curDeviceInfo.deviceId = msg.obj.toString();
                    if (TextUtils.isEmpty(mCloudState)) {
                        ObsServerApi.queryEquDevice(mContext, curDeviceInfo.deviceId, mHandler);
                    } else {
                        showCloudStateLayout(mCloudState);
                    }
                    break;

                case 1002:
                    EasyCamApi.getInstance().onlineStatusQuery(curDid);
                    // 1002 reposts itself every 3000 ms, so the status query repeats until 1002 is
                    // removed from the queue.
                    mHandler.sendEmptyMessageDelayed(1002, 3000);
                    break;
                case -3: // 回放时间列表获取成功，开始回放
                    mLoadingDialog.toDismiss();
                    mPlayLoadingLayout.setVisibility(View.GONE);
                    // The push time must be parsed before playback starts on the push's channel.
                    parseLinkPlaybackTimeByPush(pushBean.time);
                    startLinkPlayBack(pushBean.channel);
                    break;

                case 13: // 是否第一次显示加载图
                    boolean isShowNoData = (Boolean) msg.obj;
                    // 13 hides the loading layout when data arrives. It shows the layout again
                    // only while playback has not ended.
                    if (mPlayLoadingLayout.getVisibility() == View.VISIBLE) {
                        if (!isShowNoData) {
                            mPlayLoadingLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (isShowNoData && !isPlayingEnd) {
                            mPlayLoadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 1:  //录像进度计时
                    // One tick per timer period. With max 30 the bar fills over 30 ticks, and the
                    // 31st tick stops playback, cancels the timer and resets recordTime for the
                    // next run.
                    recordTime++;
                    if (recordTime <= max) {
                        isPlayFinish = false;
                        mProgress.setProgress(recordTime);
                    } else {
                        isPlayFinish = true;
                        iv_play_back.setVisibility(View.VISIBLE);
                        if (isObsPlayback){
                            obsStopPlayback(false);
                            // The flag is set back to true after stopping, so the next play still
                            // takes the OBS path.
                            isObsPlayback = true;
                        }else {
                            stopPlayBack(false);
                        }
                        progressTimer.cancel();
                        recordTime = 0;
                        position = -1;
                        adapter.notifyDataSetChanged();
                    }
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    break;

                case 6:
                    // Progress is the time elapsed since the start point. For example, in_iMsec 50
                    // with start_in_iMsec 20 gives 30, which equals a max of 30 and ends playback.
                    int temp = in_iMsec - start_in_iMsec;
                    if (temp <= max) {
                        isPlayFinish = false;
                        mProgress.setProgress(temp);
                    }
                    // Playback is stopped here only when the difference is exactly max.
                    if (temp == max) {
                        isPlayFinish = true;
                        iv_play_back.setVisibility(View.VISIBLE);
                        if (isObsPlayback){
                            obsStopPlayback(false);
                            isObsPlayback = true;
                        }else {
                            stopPlayBack(false);
                        }

                        progressTimer.cancel();
                        position = -1;
                        adapter.notifyDataSetChanged();
                    }
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    break;
                case 8: // 回放结束
                    isPlayFinish = true;
                    finishPlayBack();
                    position = -1;
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    // A row picked by tap is marked as playing only when the first progress
                    // arrives. positionTag is then cleared so this happens once.
                    if (positionTag != -1) {
                        position = positionTag;
                        positionTag = -1;
                    }
                    // A repeated value is ignored, so the replay button is hidden and the progress
                    // set only when the value changes.
                    if (msg.arg1 != mProgress.getProgress()) {
                        iv_play_back.setVisibility(View.GONE);
                        isPlayFinish = false;
                        mProgress.setProgress(msg.arg1);
                    }
                    break;
                case 3:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    // Progress from 3 is applied only while playing back; otherwise it is just
                    // logged.
                    if (isPlayingBack) {
                        if (positionTag != -1) {
                            position = positionTag;
                            positionTag = -1;
                            adapter.notifyDataSetChanged();
                        }
                        if (msg.arg1 != mProgress.getProgress()) {
                            mProgress.setProgress(msg.arg1);
                        }
                    } else {
                        Log.d("LinkBell", "Set seekbar progress to:" + msg.arg1);
                    }
                    break;
                case 622://获取云存套餐列表成功
                    Bundle data = msg.getData();
                    if (data != null) {
                        List<ObsPlanBean> obsPlanBeans = ObsParser.parseObsPlanBean(data.getString("data"));
                        if (obsPlanBeans != null && obsPlanBeans.size() > 0) {
                            for (ObsPlanBean planBean : obsPlanBeans) {
                                // Plans of type 162, or of any type from 164 upward, are skipped.
                                // Any other plan marks the device as having cloud storage.
                                if (planBean.getType() == 162 || planBean.getType() >= 164) {
                                    continue;
                                }
                                hasCloud = true;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 601://显示关闭
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                        // The cloud state layout is shown only if the dialog was still open.
                        showCloudStateLayout(mCloudState);
                    }
                    break;

                case 604: // 云存状态回调
                    mCloudState = (String) msg.obj;
                    // Only states "2422" and "2423" take the TS cloud path, with a Link monitor
                    // and an opened stream, and "2423" also marks the cloud as expired. Any other
                    // state falls back to regMonitor with isTsCloud false.
                    if (!mCloudState.equals("2422") && !mCloudState.equals("2423")) {
                        isTsCloud = false;
                        regMonitor(curDid, 0, mSingleMonitor);
                    } else {
                        isTsCloud = true;
                        if (mCloudState.equals("2423")) {
                            isTsCloudExpired = true;
                        }
                        regLinkMonitor(curDid, 0, mSingleMonitor);
                        openStream(curDid, "0", "5", "");
                    }
                    showCloudStateLayout(mCloudState);
                    break;

                case 10://列表获取到,准备开始下载文件
                    mPlayLoadingLayout.setVisibility(View.GONE);
                    mLoadingDialog.toDismiss();
                    // The received entries are copied into mTsList with addAll, so the sender's
                    // list is not kept.
                    ArrayList<LinkTsBean> tsList = (ArrayList<LinkTsBean>) msg.obj;
                    mTsList.clear();
                    mTsList.addAll(tsList);
                    if (mTsList.size() > 0) {
                        mPlayLoadingLayout.setVisibility(View.GONE);
                        if ((mTsList.get(mTsList.size() - 1)).getmTsEndTime() > 0) {
                            mPlayDayTimeEnd = mTsList.get(mTsList.size() - 1).getmTsEndTime();
                            mPlayDayTimeStart = mTsList.get(0).getmTsStartTime();
                            // The bar max is in seconds. For example, a first start of 1,000,000
                            // ms and a last end of 1,600,000 ms give 600. The max is left
                            // unchanged when the last end time is not positive.
                            mProgress.setMax((int) ((mPlayDayTimeEnd - mTsList.get(0).getmTsStartTime()) / 1000));
                        }


                        String strUri = mTsList.get(0).getmTsUrl();
                        String fileName = mTsList.get(0).getmTsFileName();
                        long mStartTime = mTsList.get(0).getmTsStartTime();
                        // After a seek, TS playback and audio are restarted with the saved audio
                        // choice once the new list arrives.
                        if (isSeekIng) {
                            DevicesManage.getInstance().tsPlaybackStart();
                            DevicesManage.getInstance().tsAudioPlayEnable(isOpenAudio);
                        }
                        isSeekIng = false;
                        if (!isPlayingTS) {
                            iv_play_back.setVisibility(View.GONE);
                        }

                        File file = new File(cacheVideoPath, fileName);
                        // A cached segment goes straight to the player only if downloading is on
                        // and nothing is queued. Otherwise it is appended to mPlayTsList, so
                        // segments keep their order.
                        if (file.exists()) {//查看本地有没有保存的ts文件吧
                            if (mIsDownTs && mPlayTsList.size() <= 0) {
                                mStart3u8Time = mStartTime;
                                isPlayingTS = true;
                                LogUtils.e("tanyi", "MSG_ADD_LIST 开始往播放器塞数据  " + mStartTime);
                                deleteTsPlayTsItem(file.getAbsolutePath());
                                deleteTsListItem(fileName);
                                DevicesManage.getInstance().parseTsByFile(curDid, 0, file.getAbsolutePath(), mStartTime);
                            } else {
                                // Additions to the play queue are made under mTsPlayListLock.
                                synchronized (mTsPlayListLock) {
                                    Log.e("tanyi", "队列存数据  " + mStartTime);
                                    LinkTsPlayingBean playingBean = new LinkTsPlayingBean();
                                    playingBean.setStartTime(mStartTime);
                                    playingBean.setTsPath(file.getAbsolutePath());
                                    mPlayTsList.add(playingBean);
                                }
                                deleteTsListItem(fileName);
                                LogUtils.e("tanyi", "MSG_ADD_LIST  当前播放器不可塞数据 ");
                            }
                        } else {
                            mStart3u8Time = mStartTime;
                            toDownTsFile(strUri, fileName, mStartTime);
                            deleteTsListItem(fileName);
                        }
                    } else {//0条数据时判断是否是亚马逊
                        // This reads as (not Europe and not America) or Link UID. Those cases show
                        // the no-data view, and the rest try playRecordData.
                        if (!ErpCustom.isServerEurope() && !ErpCustom.isServerAmerica()
                                || LinkDeviceType.isLinkUid(curDid)) {
                            isPlayingTS = false;
                            isPlayFinish = true;
                            iv_play_back.setVisibility(View.GONE);
                            mProgress.setProgress(0);
                            showNoDataView(2);
                        } else {
                            //如果是亚马逊，下载录像
                            playRecordData();
                        }
                        LogUtils.e("tanyi", "3u8 文件列表为空");
                    }
                    break;

                case -2: //ts文件下载失败
                    isDowningTs = false;
                    // A failed download is not retried. The next head of mTsList is handled the
                    // same way as in 10, and an empty list ends playback.
                    if (mTsList.size() > 0) { //开始下载下一个ts文件
                        String strUri = mTsList.get(0).getmTsUrl();
                        String fileName = mTsList.get(0).getmTsFileName();
                        long mStartTime = mTsList.get(0).getmTsStartTime();
                        // After a seek, mSeekTime follows the start of the segment now being
                        // loaded.
                        if (mSeekTime > 0) {//进行中拖动后就要重新赋值
                            mSeekTime = mStartTime;
                        }
                        if (isSeekIng) {
                            LogUtils.e("tanyi", "声音开启 " + isOpenAudio);
                            DevicesManage.getInstance().tsPlaybackStart();
                            DevicesManage.getInstance().tsAudioPlayEnable(isOpenAudio);
                        }
                        isSeekIng = false;
                        File file = new File(cacheVideoPath, fileName);
                        if (file.exists()) {//查看本地有没有保存的ts文件吧,如果本地有，就不需要下载从本地获取
                            if (mIsDownTs && mPlayTsList.size() <= 0) {
                                isPlayingTS = true;
                                mStart3u8Time = mStartTime;
                                deleteTsListItem(fileName);
                                LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR 开始往播放器塞数据  " + mStartTime);
                                DevicesManage.getInstance().parseTsByFile(curDid, 0, file.getAbsolutePath(), mStartTime);
                            } else {
                                synchronized (mTsPlayListLock) {
                                    Log.e("tanyi", "队列存数据  " + mStartTime);
                                    LinkTsPlayingBean playingBean = new LinkTsPlayingBean();
                                    playingBean.setStartTime(mStartTime);
                                    playingBean.setTsPath(file.getAbsolutePath());
                                    mPlayTsList.add(playingBean);
                                }
                                deleteTsListItem(fileName);
                                LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR  当前播放器不可塞数据 ");
                            }
                        } else {
                            mStart3u8Time = mStartTime;
                            toDownTsFile(strUri, fileName, mStartTime);
                            deleteTsListItem(fileName);
                        }
                    } else {//数据下载完成
                        LogUtils.e("tanyi", "3U8文件下载完成");
                        finishPlayBack();
                    }
                    break;

                case 2: //ts文件下载成功
                    isDowningTs = false;
                    Bundle bundle = (Bundle) msg.obj;
                    String path = bundle.getString("path");
                    String fileName = bundle.getString("fileName");
                    long startTime = bundle.getLong("startTime");
                    // fileName must have at least three "_"-separated parts, or this log line
                    // throws.
                    LogUtils.e("tanyi", "开始时间：" + fileName.split("_")[2] + "----地址 " + path);
                    // While seeking, the finished download is neither played nor queued.
                    if (isSeekIng) {
                        Log.e("tanyi", "正在 seek 进度条");
                        return;
                    }
                    if (mPlayTsList.size() == 0 && mIsDownTs) {
                        LogUtils.e("tanyi", "MSG_DOWN_TS_SUCCESS 开始往播放器塞数据  " + startTime);
                        DevicesManage.getInstance().parseTsByFile(curDid, 0, path, startTime);
                    } else {
                        synchronized (mTsPlayListLock) {
                            LogUtils.e("tanyi", "队列存数据  " + startTime);
                            LinkTsPlayingBean playingBean = new LinkTsPlayingBean();
                            playingBean.setStartTime(startTime);
                            playingBean.setTsPath(path);
                            mPlayTsList.add(playingBean);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
