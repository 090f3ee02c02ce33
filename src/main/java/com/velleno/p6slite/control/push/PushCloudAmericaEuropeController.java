/*
 * Plays back a device's cloud-stored recording. It requests an index file covering a 40-second
 * window from the chosen time and parses it into TS segments, each with a URL, start and end times
 * and optional signed-request headers. It downloads those segments one at a time into
 * playbackParam.cacheVideoPath and hands the files to DevicesManage's TS parser. Network callbacks
 * post results to myHandler, and handleMsg moves segments from mTsList (still to fetch) to
 * mPlayTsList (fetched, waiting to be parsed). The parser's enableParse callback drives the rest
 * of the pipeline. setPlaybackParam must be called before playbackStart, and onDestroy undoes the
 * registrations that playbackStart makes.
 */
package com.velleno.p6slite.control.push;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpToken;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.linkwill.model.LinkTsBean;
import com.velleno.p6slite.linkwill.model.LinkTsPlayingBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.OkhttpManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PushCloudAmericaEuropeController extends PushBasePlayback implements IAVListener {
    /**
     * Codes for messages posted to myHandler. Negative codes report failures and positive codes
     * carry results or loading state; handleMsg switches on them.
     */
    private static final int MSG_GET_LIST_ERROR = -1;
    private static final int MSG_DOWN_TS_ERROR = -2;
    private static final int MSG_GET_M3U8_ERROR = -3;
    private static final int MSG_ADD_LIST = 1;
    private static final int MSG_DOWN_TS_SUCCESS = 2;
    private static final int MSG_PLAYER_FREE = 13;
    /**
     * enableParse starts another download only while fewer than this many fetched files are
     * waiting in mPlayTsList.
     */
    private static final int CACHE_TS_NUMBER = 15;
    /**
     * Last value reported by the parser's enableParse, where true means it can take a file now. It
     * starts true so that the first segment can be parsed directly instead of being queued.
     */
    private boolean mIsDownTs = true;
    /**
     * Fetched or cached segment files waiting to be parsed, in the order they were added.
     * Additions and removals happen under mTsPlayListLock, and the head is always the next file
     * fed to the parser.
     */
    private ArrayList<LinkTsPlayingBean> mPlayTsList = new ArrayList<>();
    /**
     * Segments from the last index still to be fetched. The head is the next one handled, and each
     * segment is removed once it has been queued or its download has started.
     */
    private ArrayList<LinkTsBean> mTsList = new ArrayList<>();
    private Object mTsPlayListLock = new Object();
    /**
     * Set when a download starts and cleared when its success or error message is handled. This
     * keeps enableParse to one download at a time.
     */
    private boolean isDowningTs = false;
    /**
     * True from playbackStart until the first index list or download error is handled. While it is
     * set, enableParse does nothing and finished downloads are dropped instead of played.
     */
    private boolean isSeekIng;
    /**
     * Created during field initialisation with the no-argument Handler constructor, so messages
     * run on the constructing thread, which must have a Looper.
     */
    private MyHandler myHandler = new MyHandler(this);
    int channel = 0;
    private String did;
    private DeviceInfo deviceInfo;
    private PushRecordCallback callback;

    public PushCloudAmericaEuropeController(PushRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPlaybackParam(PushPlaybackParam playbackParam) {
        this.playbackParam = playbackParam;
    }

    /**
     * Pending messages are removed first so that no queued result runs during teardown.
     * unRegMonitor and closeStream read the monitor's DID, so they must run before clearMonitor
     * resets it.
     */
    public void onDestroy() {
        myHandler.removeCallbacksAndMessages(null);
        this.unRegMonitor();
        this.closeStream();
        clearMonitor();
        DevicesManage.getInstance().tsPlaybackRelease();
    }

    @Override
    public void build() {

    }

    /**
     * Stores did and deviceInfo before checking anything. It returns false when playbackParam, the
     * device or cmdManager is missing, and true once the index request has been sent. Any earlier
     * stream is stopped and both queues are cleared, so segments from an earlier session are not
     * reused.
     */
    public boolean playbackStart(PushBean bean) {
        did = bean.did;
        deviceInfo = FList.getInstance().getDevice(did);
        if (playbackParam == null) {
            return false;
        }
        if (deviceInfo == null) {
            return false;
        }
        if (playbackParam.cmdManager == null) {
            return false;
        }
        if (callback != null) {
            callback.onPlaybackStart(3266, true);
        }
        StopPlayerTs(bean);
        isSeekIng = true;
        mTsList.clear();
        mPlayTsList.clear();
        mIsDownTs = true;
        callback.showPlayLoadingLayout(true);
        // bean.time is read as "date time" with dash-separated date parts and colon-separated time
        // parts. Hour, minute and second are zero-padded but the date parts are not. For example,
        // a time part of 9:3:5 becomes 090305, and the dashes are dropped from the date before
        // ObsTimeParser converts the result to milliseconds.
        long clickTime;
        try {
            String date = bean.time.split(" ")[0];
            String year = date.split("-")[0];
            String mohth = date.split("-")[1];
            String day = date.split("-")[2];
            String time = bean.time.split(" ")[1];
            int hourValue = Integer.parseInt(time.split(":")[0]);
            int minuteValue = Integer.parseInt(time.split(":")[1]);
            int secondValue = Integer.parseInt(time.split(":")[2]);
            String hour = String.format(Locale.ENGLISH, "%02d", hourValue);
            String minute = String.format(Locale.ENGLISH, "%02d", minuteValue);
            String second = String.format(Locale.ENGLISH, "%02d", secondValue);
            String date_time = year + mohth + day + " " + hour + minute + second;
            clickTime = ObsTimeParser.time2Mills(date_time);
        } catch (Exception e) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int yearValue = calendar.get(Calendar.YEAR);
            int monthValue = calendar.get(Calendar.MONTH) + 1;
            int dayValue = calendar.get(Calendar.DATE);
            String year = String.format(Locale.ENGLISH, "%04d", yearValue);
            String mohth = String.format(Locale.ENGLISH, "%02d", monthValue);
            String day = String.format(Locale.ENGLISH, "%02d", dayValue);
            String hour = "00", second = "00", minute = "00";
            String date_time = year + mohth + day + " " + hour + minute + second;
            clickTime = ObsTimeParser.time2Mills(date_time);
        }
        // The monitor is bound to this device and channel and registered as its listener. This
        // controller is also registered under channel 10000. openStream must start the parser
        // before the asynchronous index request can deliver segments.
        playbackParam.monitor.setDID(bean.did);
        playbackParam.monitor.setMchannel(channel);
        DevicesManage.getInstance().tsRegAVListener(playbackParam.monitor.getDID(), channel, playbackParam.monitor);
        DevicesManage.getInstance().tsRegAVListener(playbackParam.monitor.getDID(), 10000, this);
        openStream();
        getS3Ts(myHandler, clickTime);
        return true;
    }

    /**
     * Returns without posting any message when the index root is empty. Otherwise it POSTs a JSON
     * body for the window from playtime to playtime + 40000 ms. The result reaches mHandler as
     * MSG_ADD_LIST with the parsed segment list, or as MSG_GET_M3U8_ERROR.
     */
    public void getS3Ts(Handler mHandler, long playtime) {
        if (ObsHttp.isObsRootEmpty()) {
            return;
        }
        Log.e("tanyi", "playtime " + playtime);
        JSONObject ParamsObject = new JSONObject();
        // Every key is new to this object, so accumulate stores a single value for each key rather
        // than an array.
        try {
            ParamsObject.accumulate("deviceId", deviceInfo.deviceId);
            ParamsObject.accumulate("channel", 1);
            ParamsObject.accumulate("astrictMinTime", playtime);
            ParamsObject.accumulate("astrictMaxTime", playtime + 40000);
            ParamsObject.accumulate("playTime", playtime);
            ParamsObject.accumulate("did", did);
        } catch (Exception e) {

        }
        String postString = ParamsObject.toString();
        Log.e("tanyi", "getS3 TS list json " + postString);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody postparm = RequestBody.create(JSON, postString);
        Request request = new Request.Builder().url(ObsHttp.getObsIndexUrl(ObsServerApi.DEVICE_LINK_GET_M3U8_FILE))
                .post(postparm).addHeader("token", EasyHttp.getInstance().getToken()).build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "onResponse 下载 3u8 文件失败 ");
                mHandler.sendEmptyMessage(MSG_GET_M3U8_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("tanyi", "onResponse 下载 3u8 文件失败" + response.code());
                    if (401 == response.code()) {
                        String accessToken = HttpToken.reLoginSync();
                        if (!TextUtils.isEmpty(accessToken)) {
                            String replaceToken = DESUtils.replaceTokenByTimestamp(EasyHttp.getInstance().getToken(), accessToken);
                            EasyHttp.getInstance().setToken(replaceToken);
                            getS3Ts(myHandler, playtime);
                        } else {
                            mHandler.sendEmptyMessage(MSG_GET_M3U8_ERROR);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_GET_M3U8_ERROR);
                    }
                    return;
                }
                // The body is read line by line. Each segment line records a segment, a following
                // URL line supplies its address, and a header-sign line supplies signed-request
                // headers for the most recently added segment.
                InputStream is = null;
                BufferedReader reader = null;
                is = response.body().byteStream();
                reader = new BufferedReader(new InputStreamReader(is));
                try {
                    String line;
                    ArrayList<LinkTsBean> mTsLists = new ArrayList<>();
                    while ((line = reader.readLine()) != null) {
                        // signed header lines carry credentials and are not logged in full
                        Log.e("tanyi", "读取M3U8 文件" + (line.startsWith("#EXTINFHEADERSIGN") ? "#EXTINFHEADERSIGN" : line));
                        // A segment line is "#EXTINF:<seconds>,<name>,<startMillis>". For example,
                        // "#EXTINF:10.0,a.ts,1000" gives start 1000 and end 1000 + 10.0 × 1000 =
                        // 11000. A line with other than three comma fields still adds a bean with
                        // nothing set, but a name that fails isPlainFileName skips the line
                        // entirely.
                        if (line.startsWith("#EXTINF:")) {
                            LinkTsBean linkTsBean = new LinkTsBean();
                            if (line.contains(",")) {
                                String[] tsInfoArray = line.split(",");
                                if (tsInfoArray.length == 3) {
                                    if (!isPlainFileName(tsInfoArray[1])) {
                                        continue;
                                    }
                                    linkTsBean.setmTsFileName(tsInfoArray[1]);
                                    linkTsBean.setmTsStartTime(Long.parseLong(tsInfoArray[2]));
                                    String[] timeArray = tsInfoArray[0].split(":");
                                    if (timeArray.length == 2) {
                                        linkTsBean.setmTsEndTime(Long.parseLong(tsInfoArray[2]) + (long) (Float.parseFloat(timeArray[1]) * 1000));
                                    }
                                    Log.e("tanyi", "ts name  " + tsInfoArray[1]);
                                }
                            }
                            mTsLists.add(linkTsBean);
                        } else if (line.startsWith("https:") && mTsLists.size() > 0) {
                            Log.e("tanyi", "line " + line);
                            for (LinkTsBean tsBean : mTsLists) {
                                if (line.contains(tsBean.getmTsFileName())) {
                                    tsBean.setmTsUrl(line);
                                    if (line.contains("_")) {
                                        String[] tsInforArray = line.split("_");
                                        if (tsInforArray.length == 6) {
                                            String[] tsType = tsInforArray[5].split("\\.");
                                            tsBean.setmTsType(tsType[0]);
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if (line.startsWith("#EXTINFHEADERSIGN") && mTsLists.size() > 0) {
                            LinkTsBean linkTsBean = mTsLists.get(mTsLists.size() - 1);
                            String[] headerInfos = line.split("EXTINFHEADERSIGN:");
                            if (headerInfos.length == 2) {
                                String headerInfo = headerInfos[1];
                                JSONObject header = new JSONObject(headerInfo);
                                linkTsBean.setAuthorization(header.optString("Authorization"));
                                linkTsBean.setxAmzContentSha256(header.optString("x-amz-content-sha256"));
                                linkTsBean.setxAmzDate(header.optString("x-amz-date"));
                                linkTsBean.setxAmzExpires(header.optString("x-amz-expires"));
                                linkTsBean.setHost(header.optString("Host"));
                            }
                        }
                    }
                    Log.e("tanyi", "3u8 文件读取结束 " + mTsLists.size());
                    // The whole list is posted once, after the body has been read to the end. An
                    // exception while reading is only printed, and no message is posted for it.
                    Message msg = Message.obtain();
                    msg.what = MSG_ADD_LIST;
                    msg.obj = mTsLists;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the BufferedReader also closes the underlying stream, so the earlier
                    // close of is is redundant but harmless.
                    try {
                        if (is != null)
                            is.close();
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("myTag", "下载成功");
            }
        });
    }

    /**
     * Accepts only a bare file name, so that new File(cacheVideoPath, name) names an entry
     * directly inside that directory. For example, "a/b.ts" has getName "b.ts", which differs from
     * the input, so it is rejected. Empty names, ".", ".." and any name containing a backslash are
     * rejected as well.
     */
    private static boolean isPlainFileName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        return name.equals(new File(name).getName()) && name.indexOf('\\') < 0;
    }

    /**
     * Stops TS playback for the bean's device on the field channel, passed as a string.
     */
    public void StopPlayerTs(PushBean mDevice) {
        DevicesManage.getInstance().tsPlaybackStop(mDevice.did, channel + "");
    }


    public void controlPlayPause(boolean isPause) {
        DevicesManage.getInstance().tsPlaybackPauseCtl(isPause);
    }

    /**
     * These IAVListener methods are empty, so the frame and info callbacks delivered to this
     * controller are discarded.
     */
    @Override
    public void updateAVInfo(String did, int channel, int width, int height, String format) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int paramLen, int length, int frameRate, int rate, int type, int timestamp) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int chan, int alarm, byte recording) {

    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap data) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] data, int size, int width, int height, String format) {

    }

    /**
     * Starts TS playback and installs the listener that drives the rest of the pipeline. Each
     * enableParse call first feeds the head of mPlayTsList to the parser when it is ready. It then
     * takes the head of mTsList if no download is running and fewer than CACHE_TS_NUMBER files are
     * waiting. A cached file is queued directly; otherwise its download starts. In both cases the
     * segment leaves mTsList.
     */
    private void openStream() {
        DevicesManage.getInstance().tsPlaybackStart();
        DevicesManage.getInstance().setTsParseListener(new OnTsParseListener() {
            @Override
            public void enableParse(boolean isTs) {
                mIsDownTs = isTs;
                if (!isSeekIng) {
                    if (mIsDownTs && mPlayTsList.size() > 0) {
                        long startTime = mPlayTsList.get(0).getStartTime();
                        String tsPath = mPlayTsList.get(0).getTsPath();
                        // The head is removed before parseTsByFile, so the same file is not fed
                        // twice if enableParse fires again.
                        deleteTsPlayTsItem(tsPath);
                        DevicesManage.getInstance().parseTsByFile(did, 0, tsPath, startTime);
                    }
                    if (!isDowningTs && mPlayTsList.size() < CACHE_TS_NUMBER) {
                        if (mTsList.size() > 0) {
                            String mTsUrl = mTsList.get(0).getmTsUrl();
                            String mTsFlieName = mTsList.get(0).getmTsFileName();
                            long mTsStartTime = mTsList.get(0).getmTsStartTime();
                            File newFile = new File(playbackParam.cacheVideoPath, mTsFlieName);
                            if (newFile.exists()) {
                                synchronized(mTsPlayListLock) {
                                    LinkTsPlayingBean tsPlayingBean = new LinkTsPlayingBean();
                                    tsPlayingBean.setTsPath(newFile.getAbsolutePath());
                                    tsPlayingBean.setStartTime(mTsStartTime);
                                    mPlayTsList.add(tsPlayingBean);
                                }
                            } else {
                                toDownTsFile(mTsUrl, mTsFlieName, mTsStartTime);
                            }
                            deleteTsListItem(mTsFlieName);
                        }
                    }
                }
            }

            @Override
            public void updateMoreDataAVInfoDate(long time) {
                callback.updateMoreDataAVInfoDate(time);
            }

            // Loading state is posted as MSG_PLAYER_FREE, so the callback runs on the handler
            // thread rather than on the parser's calling thread.
            @Override
            public void onLoding(boolean isLoding) {
                Message msg = myHandler.obtainMessage();
                msg.obj = isLoding;
                msg.what = MSG_PLAYER_FREE;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Removes only the first entry with an equal path, under the same lock used for additions. It
     * does nothing if no entry matches.
     */
    private void deleteTsPlayTsItem(String tsPath) {
        synchronized (mTsPlayListLock) {
            Iterator it = mPlayTsList.iterator();
            while (it.hasNext()) {
                LinkTsPlayingBean bean = (LinkTsPlayingBean) it.next();
                if (bean.getTsPath().equals(tsPath)) {
                    it.remove();
                    break;
                }
            }
        }

    }

    /**
     * Removes the first pending segment with this name. It is synchronized on the controller, not
     * on mTsPlayListLock. Emptying the list only logs; no new index request is made here.
     */
    private synchronized void deleteTsListItem(String tsFlieName) {
        Iterator it = mTsList.iterator();
        while (it.hasNext()) {
            LinkTsBean linkTsBean = (LinkTsBean) it.next();
            if (linkTsBean.getmTsFileName().equals(tsFlieName)) {
                it.remove();
                break;
            }
        }
        if (mTsList.size() == 0) {
            Log.e("tanyi", "开始下载新的M3u8 文件");
        }
    }

    /**
     * Precondition: mTsList is non-empty and its head is the segment being fetched, because the
     * headers come from the head rather than from the arguments. Signed headers are sent only when
     * both the content hash and Authorization are present; otherwise a plain GET is made.
     */
    protected void toDownTsFile(String mTsUrl, String mTsFlieName, long mTsStartTime) {
        if (TextUtils.isEmpty(mTsList.get(0).getxAmzContentSha256())
                || TextUtils.isEmpty(mTsList.get(0).getAuthorization())) {
            downS3TsFile(mTsUrl, mTsFlieName, mTsStartTime, null);
        } else {
            HashMap<String, String> headersParams = new HashMap<String, String>();
            headersParams.put("x-amz-content-sha256", mTsList.get(0).getxAmzContentSha256());
            headersParams.put("Authorization", mTsList.get(0).getAuthorization());
            headersParams.put("x-amz-date", mTsList.get(0).getxAmzDate());
            headersParams.put("x-amz-expires", mTsList.get(0).getxAmzExpires());
            headersParams.put("Host", mTsList.get(0).getHost());
            downS3TsFile(mTsUrl, mTsFlieName, mTsStartTime, SetHeaders(headersParams));
        }
    }

    /**
     * Marks a download as running before the request is queued. The body is written to
     * cacheVideoPath/fileName, replacing any existing file. On success, a Bundle is posted with
     * the file path, the segment URL under the key "fileName" and the start time. On any failure,
     * MSG_DOWN_TS_ERROR is posted.
     */
    public void downS3TsFile(final String url, final String fileName, final long startTime, final Headers headers) {
        Log.e("tanyi", "正在下载文件 " + fileName);
        isDowningTs = true;
        Request request;
        if (null != headers)
            request = new Request.Builder().url(url).get().headers(headers).build();
        else
            request = new Request.Builder().url(url).get().build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "TS文件下载失败 " + fileName);
                myHandler.sendEmptyMessage(MSG_DOWN_TS_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("tanyi", "onResponse TS文件下载失败");
                    myHandler.sendEmptyMessage(MSG_DOWN_TS_ERROR);
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                is = response.body().byteStream();
                File newFile = new File(playbackParam.cacheVideoPath, fileName);
                try {
                    fos = new FileOutputStream(newFile);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    //下载完成
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", newFile.getPath());
                    bundle.putString("fileName", url);
                    bundle.putLong("startTime", startTime);
                    msg.what = MSG_DOWN_TS_SUCCESS;
                    msg.obj = bundle;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(MSG_DOWN_TS_ERROR);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("myTag", "下载成功");
            }
        });


    }

    /**
     * Copies every map entry into a Headers object, in the map's iteration order. A null map
     * yields an empty Headers object.
     */
    private Headers SetHeaders(Map<String, String> headersParams) {
        Headers headers = null;
        Headers.Builder headersbuilder = new Headers.Builder();
        if (headersParams != null) {
            Iterator<String> iterator = headersParams.keySet().iterator();
            String key = "";
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                headersbuilder.add(key, headersParams.get(key));
            }
        }
        headers = headersbuilder.build();
        return headers;
    }

    /**
     * Runs on myHandler's thread, so changes to the queues here happen one message at a time.
     * Every case except MSG_PLAYER_FREE does nothing further once the activity is finishing.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PLAYER_FREE: {
                boolean isShow = (boolean) msg.obj;
                callback.showPlayLoadingLayout(isShow);
                break;
            }
            // Replaces the pending list with the newly parsed segments. The progress maximum is
            // their total duration in seconds, capped at 40 to match the requested window. For
            // example, durations of 10000, 10000 and 25000 ms sum to 45000, giving 45, which is
            // capped to 40. Segments whose end is not after their start add nothing.
            case MSG_ADD_LIST: {
                if (playbackParam.activity.isFinishing()) {
                    break;
                }
                callback.showPlayLoadingLayout(false);
                callback.onPlaybackStart(3266, true);
                ArrayList<LinkTsBean> mTsLists = (ArrayList<LinkTsBean>) msg.obj;
                mTsList.clear();
                mTsList.addAll(mTsLists);

                if (mTsList.size() > 0) {
                    long allTime = 0;
                    for (LinkTsBean bean : mTsList) {
                        if (bean != null) {
                            long filetime = bean.getmTsEndTime() - bean.getmTsStartTime();
                            if (filetime > 0) {
                                allTime += filetime;
                            }
                        }
                    }
                    if (allTime > 0) {
                        long progressMax = allTime / 1000;
                        progressMax = progressMax > 40 ? 40 : progressMax;
                        if (callback != null) {
                            callback.setProgressMax((int) progressMax);
                        }
                    }

                    String mTsUrl = mTsList.get(0).getmTsUrl();
                    String mTsFlieName = mTsList.get(0).getmTsFileName();
                    long mTsStartTime = mTsList.get(0).getmTsStartTime();
                    // The first list after playbackStart restarts playback and audio. Clearing
                    // isSeekIng then lets enableParse and download results proceed.
                    if (isSeekIng) {
                        DevicesManage.getInstance().tsPlaybackStart();
                        DevicesManage.getInstance().tsAudioPlayEnable(true);
                    }
                    isSeekIng = false;
                    //from cache
                    File newFile = new File(playbackParam.cacheVideoPath, mTsFlieName);
                    // A head segment already in the cache is parsed at once if the parser is ready
                    // and nothing is queued; otherwise it is queued. Either way it leaves mTsList,
                    // and break skips the download.
                    if (newFile.exists()) {
                        if (mIsDownTs && mPlayTsList.size() == 0) {
                            //直接往播放器塞数据
                            LogUtils.e("tanyi", "MSG_ADD_LIST 开始往播放器塞数据  " + mTsStartTime);
                            deleteTsPlayTsItem(newFile.getAbsolutePath());
                            deleteTsListItem(mTsFlieName);
                            DevicesManage.getInstance().parseTsByFile(did, 0, newFile.getAbsolutePath(), mTsStartTime);
                        } else {
                            synchronized (mTsPlayListLock) {
                                Log.e("tanyi", "队列存数据  " + mTsStartTime);
                                LinkTsPlayingBean tsPlayingBean = new LinkTsPlayingBean();
                                tsPlayingBean.setStartTime(mTsStartTime);
                                tsPlayingBean.setTsPath(newFile.getAbsolutePath());
                                mPlayTsList.add(tsPlayingBean);
                            }
                            deleteTsListItem(mTsFlieName);
                            LogUtils.e("tanyi", "MSG_ADD_LIST  当前播放器不可塞数据 ");
                        }
                        break;
                    }
                    //not exists
                    toDownTsFile(mTsUrl, mTsFlieName, mTsStartTime);
                    deleteTsListItem(mTsFlieName);
                } else {
                    // An empty index means there is nothing to play from the cloud, so playback
                    // falls back to the SD card.
                    LogUtils.e("tanyi", "3u8 文件列表为空");
                    callback.sdcardPlayback();
                }
                break;
            }
            case MSG_DOWN_TS_SUCCESS: {
                if (playbackParam.activity.isFinishing()) {
                    break;
                }
                // Clears the download flag before the seek check, so that a download finishing
                // during a seek does not block later downloads.
                isDowningTs = false;
                Bundle bundle = (Bundle) msg.obj;
                String path = bundle.getString("path");
                String filename = bundle.getString("fileName");
                long startTime = bundle.getLong("startTime");
                LogUtils.e("tanyi", "开始时间：" + filename.split("_")[2] + "----地址 " + path);
                // While seeking, the file stays in the cache but is not queued or parsed.
                if (isSeekIng) {
                    Log.e("tanyi", "正在 seek 进度条");
                    break;
                }
                // The file is parsed directly only when nothing is waiting ahead of it and the
                // parser is ready; otherwise it joins the queue, which keeps playback in order.
                if (mPlayTsList.size() == 0 && mIsDownTs) {
                    LogUtils.e("tanyi", "MSG_DOWN_TS_SUCCESS 开始往播放器塞数据  " + startTime);
                    DevicesManage.getInstance().parseTsByFile(did, 0, path, startTime);
                } else {
                    synchronized (mTsPlayListLock) {
                        LogUtils.e("tanyi", "队列存数据  " + startTime);
                        LinkTsPlayingBean tsPlayingBean = new LinkTsPlayingBean();
                        tsPlayingBean.setStartTime(startTime);
                        tsPlayingBean.setTsPath(path);
                        mPlayTsList.add(tsPlayingBean);
                    }
                }
                break;
            }
            case MSG_DOWN_TS_ERROR: {
                // The failed segment has already left mTsList, so this case moves on to the new
                // head. It uses the same cached-or-download choice as MSG_ADD_LIST and also ends
                // the seek state. The flag is cleared before the finishing check, so it is reset
                // even then.
                isDowningTs = false;
                if (playbackParam.activity.isFinishing()) {
                    break;
                }
                if (mTsList.size() > 0) {
                    String mTsUrl = mTsList.get(0).getmTsUrl();
                    String mTsFlieName = mTsList.get(0).getmTsFileName();
                    long mTsStartTime = mTsList.get(0).getmTsStartTime();
                    //onseekto
                    if (isSeekIng) {
                        DevicesManage.getInstance().tsPlaybackStart();
                        DevicesManage.getInstance().tsAudioPlayEnable(true);
                    }
                    isSeekIng = false;
                    File newFile = new File(playbackParam.cacheVideoPath, mTsFlieName);
                    if (newFile.exists()) {
                        if (mIsDownTs && mPlayTsList.size() <= 0) {
                            deleteTsListItem(mTsFlieName);
                            LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR 开始往播放器塞数据  " + mTsStartTime);
                            DevicesManage.getInstance().parseTsByFile(did, 0, newFile.getAbsolutePath(), mTsStartTime);
                        } else {
                            synchronized (mTsPlayListLock) {
                                Log.e("tanyi", "队列存数据  " + mTsStartTime);
                                LinkTsPlayingBean tsPlayingBean = new LinkTsPlayingBean();
                                tsPlayingBean.setStartTime(mTsStartTime);
                                tsPlayingBean.setTsPath(newFile.getAbsolutePath());
                                mPlayTsList.add(tsPlayingBean);
                            }
                            deleteTsListItem(mTsFlieName);
                            LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR  当前播放器不可塞数据 ");
                        }
                    } else {
                        toDownTsFile(mTsUrl, mTsFlieName, mTsStartTime);
                        deleteTsListItem(mTsFlieName);
                    }
                }
                break;
            }
            // A failed index request hides the loading view and falls back to SD card playback.
            case MSG_GET_M3U8_ERROR: {
                if (playbackParam.activity.isFinishing()) {
                    break;
                }
                callback.showPlayLoadingLayout(false);
                callback.sdcardPlayback();
                break;
            }
        }
    }

    /**
     * Holds the controller weakly, so that messages still queued do not keep a destroyed
     * controller reachable. Every message is forwarded to handleMsg.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PushCloudAmericaEuropeController> fragmentWeakReference;

        public MyHandler(PushCloudAmericaEuropeController activity) {
            this.fragmentWeakReference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            fragmentWeakReference.get().handleMsg(msg);
        }
    }

    /**
     * Unregisters the monitor from its channel, and playbackParam.iavListener from channel 10000,
     * using the monitor's DID. This must therefore run before clearMonitor.
     */
    private void unRegMonitor() {
        DevicesManage.getInstance().tsUnRegAVListener(playbackParam.monitor.getDID(), channel, playbackParam.monitor);
        DevicesManage.getInstance().tsUnRegAVListener(playbackParam.monitor.getDID(), 10000, playbackParam.iavListener);
    }

    private void closeStream() {
        DevicesManage.getInstance().tsPlaybackStop(playbackParam.monitor.getDID(), channel + "");
    }

    /**
     * Resets the monitor to an empty DID and channel -1, so it no longer refers to this device.
     */
    private void clearMonitor() {
        playbackParam.monitor.setDID("");
        playbackParam.monitor.setMchannel(-1);
    }
}
