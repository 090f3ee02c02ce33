package com.velleno.p6slite.activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpToken;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECStopPlayRecordCommand;
import com.velleno.p6slite.linkwill.model.ECStopPlayRecordParam;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.model.LinkTsBean;
import com.velleno.p6slite.linkwill.model.LinkTsPlayingBean;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.widget.XListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 推送图片详细界面
 */
public class PushImgActivity extends LowPowerRootActivity  implements View.OnClickListener,
        XListView.IXListViewListener , IAVListener, P2POfflineListener {

    //videoLayout width and height
    private int mLayoutVideoWidth, mLayoutVideoHight;
    /**
     * Playlist entries not yet queued or downloaded. The head is always the next one to handle.
     */
    private ArrayList<LinkTsBean> mTsList;
    private String curDid="";
    private Monitor mSingleMonitor;
    private String time ="";
    /**
     * Session handle for commands. -1 means no session has been set.
     */
    private int mhandle = -1;

    private boolean isToPlaying = false;
    private boolean mIsDownTs=true;
    private boolean isSeekIng;

    private Object mTsPlayListLock = new Object();

    PushBean pushBean;

    private RelativeLayout rlMonitorContent;

    private LinearLayout mBottomControlayout;

    private int dispMode;

    private LinkLoadingDialog mLoadingDialog;

    private boolean isPlayingEnd=false;
    private boolean isDowningTs = false;
    private long mPlayDayTimeEnd =0;
    private long mPlayDayTimeStart = 0;
    private boolean isTsCloud = true;
    private DeviceInfo curDeviceInfo;
    private LinearLayout noPlaybackControl;
    private ImageView iv_background;
    private boolean hasSdcard = false;
    private static String cacheVideoPath;
    private ArrayList<String> list = new ArrayList<>();
    //TS 云过期标志位
    private boolean isTsCloudExpired = false;
    private long mPlayIngTime = 0;
    /**
     * Files already on disk and waiting to be parsed, oldest first. Access is guarded by
     * mTsPlayListLock.
     */
    private ArrayList<LinkTsPlayingBean> mPlayTsList;// 正在播放的Ts文件队列
    private void showPortraitUi() {
        dispMode = 1;
        mBottomControlayout.setVisibility(View.VISIBLE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                rlMonitorContent.getLayoutParams());
        layParams.width = (width);
        // Keeps the layout's aspect ratio at full screen width. For example, 1080 wide with a 16:9
        // layout gives 1080 * 9 / 16 = 607. Multiplying before dividing keeps integer precision,
        // and mLayoutVideoWidth must not be zero.
        layParams.height = (width * mLayoutVideoHight / mLayoutVideoWidth);
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layParams);
        commonTitle.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
    }

    private class EasyCamStopPlayRecordCommand extends ECStopPlayRecordCommand {
        private EasyCamStopPlayRecordCommand(int iSessionID, ECStopPlayRecordParam param) {
            super(iSessionID, param);
        }

        @Override
        protected void onCommandSuccess(ECStopPlayRecordCommand command, ECStopPlayRecordParam param) {
            if(PushImgActivity.this!=null)
            {
                isPlayingBack=false;
            // When the stop was sent as part of a switch, playback restarts with the pending
            // record, and the id is then cleared.
            if (param.isPlaying()) {
                toPlayBack(mRecordID+".avi");
                mRecordID="";
            }
            }
        }
        @Override
        protected void onCommandFail(int errorCode) {
            if(PushImgActivity.this!=null) {
                // On failure the dialog is dismissed and both flags are reset so another playback
                // can be requested.
                mLoadingDialog.toDismiss();
                isPlayingBack = false;
                isToPlaying = false;
            }
        }

    }

    void stopPlayBack(boolean isPlaying,String recordID,boolean isShare){
            ECStopPlayRecordParam param = new ECStopPlayRecordParam();
            param.setPlaying(isPlaying);
            param.setVideoName(recordID);
            param.setShareVideo(isShare);
            EasyCamStopPlayRecordCommand Command = new EasyCamStopPlayRecordCommand(mhandle, param);
            // A negative result means the command was not sent. Only isToPlaying is reset here.
            if (ECCommander.getInstance().send(Command) < 0) {
                LogUtils.e("tanyi", "stopPlayRecordCommand is error");
                isToPlaying = false;
            }
    }
    private void openStream(String did,String channel,String quality, String stamp){
        DevicesManage.getInstance().tsPlaybackStart();
        DevicesManage.getInstance().setTsParseListener(new OnTsParseListener() {
            @Override
            public void enableParse(boolean b) {
                mIsDownTs = b;
                // While seeking, the player is neither fed nor refilled.
                if(isSeekIng)
                    return;
                if (mIsDownTs) {
                    //发送至播放器
                    if (mPlayTsList.size() > 0) {
                        long startTime = mPlayTsList.get(0).getStartTime();
                        String tsPath = mPlayTsList.get(0).getTsPath();
                        // The entry leaves the queue before parsing so the same file is never
                        // handed to the player twice.
                        deleteTsPlayTsItem(tsPath);
                        Log.e("tanyi", "openStream 开始往播放器塞数据  " + startTime);
                        DevicesManage.getInstance().parseTsByFile(curDid, 0, tsPath, startTime);
                    }
                }
                // Refills only while no download is running and fewer than 15 files are waiting,
                // which bounds the cached files held ahead of the player.
                if(!isDowningTs && mPlayTsList.size()<15){
                    if(mTsList.size()>0) {
                        String tsUrl = mTsList.get(0).getmTsUrl();
                        String tsName = mTsList.get(0).getmTsFileName();
                        long startTime = mTsList.get(0).getmTsStartTime();
                        File tsFile = new File(cacheVideoPath, tsName);
                        // The file name comes from the downloaded playlist, so it is checked to
                        // stay inside the cache folder before it is read or downloaded.
                        if (!isInCacheFolder(tsFile)) {
                            Log.e("tanyi", "文件名无效：" + tsName);
                        } else if (tsFile.exists()) {
                            Log.e("tanyi", "文件存在：" + tsName);
                            synchronized (PushImgActivity.this.mTsPlayListLock) {
                                Log.e("tanyi", "队列存数据  " + startTime);
                                LinkTsPlayingBean tsPlayingBean = new LinkTsPlayingBean();
                                tsPlayingBean.setTsPath(tsFile.getAbsolutePath());
                                tsPlayingBean.setStartTime(startTime);
                                mPlayTsList.add(tsPlayingBean);
                            }
                        } else {
                            toDownTsFile(tsUrl, tsName, startTime);
                        }
                        // The head entry is dropped whether it was queued, sent to download or
                        // rejected, so an invalid name cannot stall the list.
                        deleteTsListItem(tsName);
                    }
                }
            }

            @Override
            public void onLoding(boolean b) {
                // Loading state is passed to mHandler as what 13 with a Boolean obj.
                Message message =  mHandler.obtainMessage();
                message.obj = b;
                message.what = 13;
                mHandler.sendMessage(message);
            }

            @Override
            public void updateMoreDataAVInfoDate(long time) {
                Message msg = Message.obtain();
                msg.what = 4;
                // Seconds since mPlayDayTimeStart. For example, time = start + 90500 gives 90.
                msg.arg1 = (int) ((time - mPlayDayTimeStart) / 1000);
                mHandler.sendMessage(msg);
                long leftPlayTime = mPlayDayTimeEnd - time;
                // isPlayingEnd makes message 8 fire only once when less than 1 s of the window
                // remains.
                if (leftPlayTime < 1000 && !isPlayingEnd) {
                    isPlayingEnd = true;
                    mHandler.sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * Canonicalizes both paths so "..", symlinks or relative names in a playlist file name cannot
     * resolve outside the cache folder. A separator is appended to the base so that a sibling
     * folder whose name merely starts with the cache folder's name is not accepted. An IOException
     * counts as outside.
     */
    private static boolean isInCacheFolder(File file) {
        try {
            String base = new File(cacheVideoPath == null ? "" : cacheVideoPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void showCloudStateLayout(String state){
        ViewControlUtil.showNoDataView(false,noPlaybackControl,iv_background,1);
        // States "2422" and "2423" both fetch the cloud playlist from mPlayIngTime. The time is
        // then cleared so it is not reused.
        if ("2422".equals(state)) {
            getS3Ts(mHandler,mPlayIngTime);
            mPlayIngTime = 0;
        } else if ("2423".equals(state)) {
            getS3Ts(mHandler,mPlayIngTime);
            mPlayIngTime = 0;
        }else{
            // The Link path is used outside the Europe and America servers, or always for a Link
            // UID.
            if (!ErpCustom.isServerEurope() && !ErpCustom.isServerAmerica() || LinkDeviceType.isLinkUid(curDid)) {
                // A monitor with no channel yet is bound to this device on channel 0.
                if (mSingleMonitor.getMchannel() == -1) {
                    mSingleMonitor.setDID(curDid);
                    mSingleMonitor.setMchannel(0);
                }
                parseLinkPlaybackTimeByPush(pushBean.time);
                startLinkPlayBack(pushBean.channel);
            }else {
                mLoadingDialog.dismiss();
                playRecordData();
            }
        }
    }

    private void playRecordData(){
        // Record data is shown only with an SD card or an unexpired TS cloud. Otherwise the cloud
        // prompt is shown.
        if (hasSdcard || (isTsCloud && !isTsCloudExpired)) {
            if (mPlayIngTime > 0 ) {
                String dateString = stampToDate(mPlayIngTime);
                // stampToDate is read as yyyyMMdd followed by more digits, so the first eight
                // characters give year, month and day.
                if (dateString.length() > 8) {
                    getRecordData(dateString.substring(0,4),dateString.substring(4,6),dateString.substring(6,8));
                }
            }else {
                showNoDataView(2);
            }
        } else {
            showOpenObs();
        }
    }


    public void getS3Ts(final Handler handler, final long playTime) {

        if ((ObsHttp.isObsRootEmpty())) {
            return;
        }
        Log.e("tanyi","playtime "+playTime);
        JSONObject jsonObject = new JSONObject();
        String json = null;

        try {
            jsonObject.accumulate("deviceId", curDeviceInfo.deviceId);
            jsonObject.accumulate("channel", 1);
            jsonObject.accumulate("astrictMinTime", playTime);
            // Asks for a 30 s window. For example, playTime 1000000 gives max 1030000, which also
            // becomes the end used to detect the end of playback.
            long maxTime = playTime + 30 * 1000;
            jsonObject.accumulate("astrictMaxTime", maxTime);
            mPlayDayTimeEnd = maxTime;
            jsonObject.accumulate("playTime", playTime);
            jsonObject.accumulate("did", curDid);
        } catch (Exception e) {

        }
        json = jsonObject.toString();
        Log.e("tanyi", "getS3 TS list json " + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(ObsHttp.getObsIndexUrl(ObsServerApi.DEVICE_LINK_GET_M3U8_FILE))
                .post(body)
                .addHeader("token", EasyHttp.getInstance().getToken())
                .build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "onResponse 下载 3u8 文件失败 ");
                handler.sendEmptyMessage(-3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    InputStream inputStream = null;
                    BufferedReader readers = null;
                    ArrayList<LinkTsBean> tsList = new ArrayList<>();
                    try {
                        inputStream = response.body().byteStream();
                        // 逐行读取响应体
                        readers = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = readers.readLine()) != null) {
                            Log.e("tanyi", "读取M3U8 文件" + line);
                            // "#EXTINFHEADERSIGN" does not match here because the character after
                            // "EXTINF" is "H", not ":".
                            if (line.startsWith("#EXTINF:")) {//头部设置 也认为是tsBean一个对象
                                LinkTsBean tsBean = new LinkTsBean();
                                if (line.contains(",")) {
                                    String[] strArray = line.split(",");
                                    if (strArray.length == 3) {
                                        tsBean.setmTsFileName(strArray[1]);
                                        // Expected form is "#EXTINF:<seconds>,<name>,<startMs>".
                                        // For example, "#EXTINF:10.5,a.ts,1000" gives start 1000
                                        // and end 1000 + 10500 = 11500.
                                        tsBean.setmTsStartTime(Long.parseLong(strArray[2]));
                                        String[] subArr = strArray[0].split(":");
                                        if (subArr.length == 2) {
                                            float mEndValue = Float.parseFloat(subArr[1]) * 1000;
                                            tsBean.setmTsEndTime((long) mEndValue + Long.parseLong(strArray[2]));
                                        }
                                        Log.e("tanyi", "ts name  " + strArray[1]);
                                    }
                                }
                                // The bean is added even when the line does not split into three
                                // parts, leaving its name and times unset.
                                tsList.add(tsBean);
                            } else if (line.startsWith("https:") && tsList.size() > 0) {//获取ts 地址
                                Log.e("tanyi", "line " + line);
                                for (LinkTsBean linkTsBean : tsList) {
                                    // A URL line is attached to the first bean whose file name it
                                    // contains.
                                    if (line.contains(linkTsBean.getmTsFileName())) {
                                        linkTsBean.setmTsUrl(line);
                                        if (line.contains("_")) {
                                            String[] strArray = line.split("_");
                                            // For a URL with six "_"-separated parts, the stream
                                            // type is the last part up to its first dot.
                                            if (strArray.length == 6) {//TS 流类型
                                                String[] tt = strArray[5].split("\\.");
                                                linkTsBean.setmTsType(tt[0]);
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else if (line.startsWith("#EXTINFHEADERSIGN") && tsList.size() > 0) {//签名
                                // A signature line belongs to the most recent "#EXTINF:" entry, so
                                // it must follow that entry in the playlist.
                                LinkTsBean linkTsBean = tsList.get(tsList.size() - 1);
                                String[] strArray = line.split("EXTINFHEADERSIGN:");
                                if (strArray.length == 2) {
                                    String headTokenJson = strArray[1];
                                    JSONObject headerTokenJsonObj = new JSONObject(headTokenJson);
                                    linkTsBean.setAuthorization(headerTokenJsonObj.optString("Authorization"));
                                    linkTsBean.setxAmzContentSha256(headerTokenJsonObj.optString("x-amz-content-sha256"));
                                    linkTsBean.setxAmzDate(headerTokenJsonObj.optString("x-amz-date"));
                                    linkTsBean.setxAmzExpires(headerTokenJsonObj.optString("x-amz-expires"));
                                    linkTsBean.setHost(headerTokenJsonObj.optString("Host"));
                                }
                            }
                        }
                        Log.e("tanyi", "3u8 文件读取结束 " + tsList.size());
                        // Posts the parsed list as what 10, including an empty list when the
                        // playlist had no entries.
                        Message message = Message.obtain();
                        message.what = 10;
                        message.obj = tsList;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                                readers.close();
                            } catch (IOException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.i("myTag", "下载成功");
                } else {
                    Log.e("tanyi", "onResponse 下载 3u8 文件失败" + response.code());
                    // On 401 the login is redone synchronously on this callback thread. The
                    // timestamped token is replaced, and the same request is sent again with the
                    // same playTime. An empty new token ends with -3.
                    if (401 == response.code()) {
                        String reToken = HttpToken.reLoginSync();
                        if (!TextUtils.isEmpty(reToken)) {
                            final String token = EasyHttp.getInstance().getToken();
                            EasyHttp.getInstance().setToken(DESUtils.replaceTokenByTimestamp(token, reToken));
                            getS3Ts(mHandler, playTime);
                        } else {
                            handler.sendEmptyMessage(-3);
                        }
                    } else {
                        handler.sendEmptyMessage(-3);
                    }
                }
            }
        });
    }

    /**
     * 从正在播放的列表中删除指定的文件
     */
    private void deleteTsPlayTsItem(String fileName) {
        // Only the first matching path is removed. The play queue is guarded by mTsPlayListLock,
        // not by the activity monitor.
        synchronized (mTsPlayListLock) {
            Iterator<LinkTsPlayingBean> iterator = mPlayTsList.iterator();
            while (iterator.hasNext()) {
                LinkTsPlayingBean linkTsPlayingBean = iterator.next();
                if (linkTsPlayingBean.getTsPath().equals(fileName)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }


    /**
     * 从M3U8 列表中删除指定的ts 文件
     */
    synchronized private void deleteTsListItem(String fileName) {
        // Guarded by the activity's own monitor, which is a different lock from mTsPlayListLock.
        Iterator<LinkTsBean> iterator2 = mTsList.iterator();
        while (iterator2.hasNext()) {
            LinkTsBean linkTsBean = iterator2.next();
            if (linkTsBean.getmTsFileName().equals(fileName)) {
                iterator2.remove();
                break;
            }
        }
        if (mTsList.size() == 0) {
            Log.e("tanyi", "开始下载新的M3u8 文件");
        }
    }

    //to download TS file
    protected void toDownTsFile(String url, String tsName, long tsStartTime) {
        // The signature headers are read from the head of mTsList, which is the entry the caller
        // just took its url and name from. The list must not be empty. Without both sha256 and
        // Authorization, the file is fetched with no extra headers.
        if (!TextUtils.isEmpty(mTsList.get(0).getxAmzContentSha256()) && !TextUtils.isEmpty(mTsList.get(0).getAuthorization())) {
            HashMap<String,String> headers = new HashMap<>();
            headers.put("x-amz-content-sha256",mTsList.get(0).getxAmzContentSha256());
            headers.put("Authorization",mTsList.get(0).getAuthorization());
            headers.put("x-amz-date",mTsList.get(0).getxAmzDate());
            headers.put("x-amz-expires",mTsList.get(0).getxAmzExpires());
            headers.put("Host",mTsList.get(0).getHost());
            Headers myHeaders = SetHeaders(headers);
            downS3TsFile(url, tsName,tsStartTime,myHeaders);
        }else{
            downS3TsFile(url, tsName,tsStartTime,null);
        }
    }
}
