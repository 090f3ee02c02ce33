package com.velleno.p6slite.activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.model.GetNewDeviceIDBean;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.widget.XListView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {

    /**
     * Static, so all instances write downloaded TS files to the same directory.
     */
    private static String cacheVideoPath;
    private List<PushBean> showList = new ArrayList<>();
    private BaseAdapter adapter;
    private ImageView iv_play_back, iv_background;
    /**
     * -1 means no list item is selected.
     */
    private int playPosition = -1;
    PushBean pushBean;


    private String curDid = "";
    private boolean hasCloud = false; // 是否存在云录像
    private int typeClick = 0;
    private CustomDialogFullScreen dialog_type;
    private boolean fullScreen = false;
    private ImageView land_iv_back_screen;
    private int mhandle = -1;
    private boolean isPlayingTS = false;
    private RelativeLayout mPlayLoadingLayout;
    private Timer progressTimer;
    private boolean isDowningTs = false;

    private int position = -1;

    private int positionTag = -1;

    private boolean isSet = false;
    private TextView tv_event;
    private ArrayList<String> userList = new ArrayList<>();
    private int userClick = -1;
    private int followClick = -1;
    private boolean hasSdcard = false;
    private ArrayList<String> list = new ArrayList<>();
    private int recordTime = 0;
    private LinearLayout noPlaybackControl;
    private DeviceInfo curDeviceInfo;

    private boolean isPlayFinish = true;
    private ProgressBar mProgress;
    public boolean isObsPlayback = false; // 标识是否是obs的回放

    private boolean timeTag; //优化进度条突变现象


    /**
     * Logs out one EasyCam session on a background thread. The handle is captured at construction,
     * so later changes to mhandle do not affect it.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mType = 0;
        private int mLocalHandle;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + EasyCamApi.getInstance()
                    .logOut(mLocalHandle) + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Runs asynchronously and reports through mHandler, since the callback is on an OkHttp thread:
     * what=2 with a Bundle holding "path", "fileName" (the URL) and "startTime" on success, -2 on
     * any failure.
     */
    public void downS3TsFile(final String url, final String name, final long time, final Headers headers) {
        Log.e("tanyi", "正在下载文件 " + name);
        isDowningTs = true;
        Request request;
        if (headers != null) {
            request = new Request.Builder().url(url).get().headers(headers).build();
        } else {
            request = new Request.Builder().url(url).get().build();
        }
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "TS文件下载失败 " + name);
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx response is reported as the same -2 failure as a network error.
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    // The file name comes from the caller, so an existing file of that name in
                    // cacheVideoPath is overwritten.
                    File file = new File(cacheVideoPath, name);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        // The success message is sent only after the whole body has been written
                        // to the file.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("path", file.getPath());
                        bundle.putString("fileName", url);
                        bundle.putLong("startTime", time);
                        message.what = 2;
                        message.obj = bundle;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(-2);
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("myTag", "下载成功");
                } else {
                    Log.e("tanyi", "onResponse TS文件下载失败");
                    mHandler.sendEmptyMessage(-2);
                }
            }
        });
    }

    /**
     * A null map yields an empty Headers. OkHttp's builder rejects a null key or value, so every
     * map entry must have both.
     */
    private Headers SetHeaders(Map<String, String> headersParams) {
        Headers.Builder builder = new Headers.Builder();
        if (headersParams != null) {
            for (String key : headersParams.keySet()) {
                builder.add(key, headersParams.get(key));
            }
        }
        return builder.build();
    }

    private void finishPlayBack() {
        iv_play_back.setVisibility(View.VISIBLE);
        StopPlayerTs(curDid, "0");
        // This keeps the flag in step with toPlayPause, where true goes with the visible play
        // button, so the next tap sets it to false and hides the button.
        isPlayingTS = true;
        mPlayLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Both the monitor and this activity are removed as TS listeners for the channel.
     */
    private void unRegCloudMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().tsUnRegAVListener(did, channel, monitor);
        DevicesManage.getInstance().tsUnRegAVListener(did, channel, PushImgActivity.this);
    }

    private void unRegMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().unregAVListener(did, channel, monitor);

    }

    private void closeStream(String did, String filePath) {
        DevicesManage.getInstance().tsPlaybackStop(did, filePath);
    }

    private void clearMonitor(Monitor monitor) {
        monitor.setDID("");
        monitor.setMchannel(-1);

    }


    /**
     * The current handle is handed to the task before mhandle is reset to -1, so the logout still
     * targets the old session while new code sees no open handle.
     */
    private synchronized void terminateConnection(boolean only_release_video, int nDeviceType) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), nDeviceType);
        mhandle = -1;
    }

    private void StopPlayerTs(String did, String channel) {
        DevicesManage.getInstance().tsPlaybackStop(did, channel);
    }


    /**
     * Back in fullscreen leaves fullscreen instead of closing the screen. Link devices return to
     * sensor portrait; others get fixed portrait with the status bar restored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
            land_iv_back_screen.setVisibility(View.GONE);
            if (LinkDeviceType.isLinkUid(curDid)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Oversea 注册获取Did
     *
     * @param did
     * @param mac
     */
    public void getDevIdByEuropeMac(Context context, String did, String mac, final Handler handler) {
        if (ObsServerApi.OBS_SERVER_IP.length() == 0) {
            Message message = handler.obtainMessage();
            message.what = 2200;
            message.sendToTarget();
            return;
        }
        HashMap params = new HashMap<>();
        params.put("did", did);
        params.put("mac", mac);

        final DeviceInfo device = FList.getInstance().getDevice(did);
        if (device != null) {
            // A channel count of zero or less is sent as 1. An unknown device sends no channelNum
            // at all.
            params.put("channelNum", device.getChannelSize() <= 0 ? 1 : device.getChannelSize());
        }

        EasyHttp.getInstance().get(context, ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register", params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "注册DEVICE id 成功 " + result);
                GetNewDeviceIDBean getNewDeviceID = GsonUtils.fromJson(result, GetNewDeviceIDBean.class);
                Message message = handler.obtainMessage();
                // Success needs code 200 and a non-empty device id. Anything else, including
                // unparsable JSON, gives 2200.
                if (getNewDeviceID != null && 200 == getNewDeviceID.getCode() && getNewDeviceID.getData() != null && getNewDeviceID.getData().getDeviceId().length() > 0) {
                    message.what = 2201;
                    message.obj = getNewDeviceID.getData().getDeviceId();
                } else {
                    message.what = 2200;
                }
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int errorNo, String errorMsg) {
                Log.e("tanyi", "注册设备失败 " + errorMsg);
                mHandler.sendEmptyMessage(2200);

                return true;
            }
        });
    }


    /**
     * Flips the flag, then passes the new value to tsPlaybackPauseCtl.
     */
    protected void toPlayPause() {
        if (isPlayingTS) {
            isPlayingTS = false;
            iv_play_back.setVisibility(View.GONE);
        } else {
            isPlayingTS = true;
            iv_play_back.setVisibility(View.VISIBLE);
        }
        PausePlayerTs(isPlayingTS);
    }

    private void PausePlayerTs(boolean tag) {
        DevicesManage.getInstance().tsPlaybackPauseCtl(tag);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }


    //将时间转换为时间戳
    public long dateToStamp(String s) throws ParseException {
        // A new format per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return ts;
    }

    /**
     * Inverse of dateToStamp: milliseconds to "yyyyMMdd HH:mm:ss" in the default time zone.
     */
    public String stampToDate(long stamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date(stamp);
        return simpleDateFormat.format(date);
    }


    /**
     * Resets the playback state and redraws the list first, then stops whichever playback applies:
     * cloud (Europe or America server, cloud-capable and not a Link device), Link, or P2P/OBS.
     * Finally it shows the stored alarm snapshot.
     */
    private void showImgWhenClick(PushBean pushBean, int position) {
        this.position = -1;
        isPlayFinish = true;
        playPosition = position;
        adapter.notifyDataSetChanged();
        this.pushBean = pushBean;

        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(pushBean.did);
        // The cloud branch checks curDeviceInfo but returns early if the clicked item's own device
        // is unknown.
        if ((ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) && curDeviceInfo != null && curDeviceInfo.cloudStorageSupport && !LinkDeviceType.isLinkUid(pushBean.did)) {// 云存储
            if (deviceInfo == null) {
                ToastUtil.showToast(PushImgActivity.this, getString(R.string.user_device_does_not_exist));
                return;
            }
            stopLinkPlayBackCloud();
        } else if (LinkDeviceType.isLinkUid(pushBean.did)) {// link回放
            if (FList.getInstance().getDevice(pushBean.did) == null) {
                ToastUtil.showToast(PushImgActivity.this, getString(R.string.user_device_does_not_exist));
                return;
            }
            this.stopLinkPlayBack();
            this.positionTag = position;
        } else if (deviceInfo != null && deviceInfo.getStatus() == 1 || hasCloud) {// p2p回放 or obs回放
            if (isObsPlayback) {
                obsStopPlayback(true);
                // The OBS mode flag is set again after the stop, so the next click on an item also
                // takes the OBS stop path.
                isObsPlayback = true;
            } else {
                stopPlayBack(true);
            }
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            timeTag = true;
            recordTime = 0;
            mProgress.setProgress(0);
        }
        noPlaybackControl.setVisibility(View.GONE);

        iv_play_back.setVisibility(View.VISIBLE);
        iv_background.setVisibility(View.VISIBLE);
        // Snapshot files are tried in this order: url+eventId, eventId, url+DBID, DBID. An empty
        // eventId or DBID falls back to the push time. If none exists, iv_background keeps its
        // previous image.
        if (!TextUtils.isEmpty(pushBean.url)) {
            String linkPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
            String urlIdDir = linkPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";
            String idDir = linkPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";

            String urlDbidDir = linkPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
            String dbidDir = linkPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
            if (new File(urlIdDir).exists()) {
                Glide.with(this.mContext).load(urlIdDir).into(iv_background);
            } else if (new File(idDir).exists()) {
                Glide.with(this.mContext).load(idDir).into(iv_background);
            } else if (new File(urlDbidDir).exists()) {
                Glide.with(this.mContext).load(urlDbidDir).into(iv_background);
            } else if (new File(dbidDir).exists()) {
                Glide.with(this.mContext).load(dbidDir).into(iv_background);
            }
        }


    }


    /**
     * Only the first disk is checked. A "nodisk" attribute means no card. An empty or null list
     * leaves hasSdcard unchanged.
     */
    protected void getSdcardInfo(String did) {
        CmdDisk cmdDisk = new CmdDisk(mCmdManager);
        cmdDisk.getDisk(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlString, Intent data) {
                List<DISK> list = XmlUtils.parseDiskList(xmlString);
                DISK disk;
                if (list != null && list.size() > 0) {
                    disk = list.get(0);
                    hasSdcard = !TextUtils.equals(disk.DiskStorageAttribute, "nodisk");//不是空卡
                    adapter.notifyDataSetChanged();
                }

                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();

            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent data) {

                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_img;
    }

    @Override
    public void updateAVInfo(String did, int channel, int bps, int type, String codec) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int bits, int hz, int frameRate, int frameLength, int chn, int orientation) {

    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] buf, int width, int height, int stride, String codec) {

    }


    /**
     * The constructor assigns the outer activity's list field, so this adapter and the rest of the
     * activity share one type list.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {


        public Adapter(ArrayList<String> list2) {
            list = list2;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_dev_time_mode, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final String type = list.get(position);
            holder.tv.setText(type);
            // The face-follow entry never shows the check mark. Its selected user name is shown
            // instead while userClick is set.
            if (typeClick == position && !getResources().getString(R.string.al_face_follow).equals(type)) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv.setTextColor(getResources().getColor(R.color.get_code));
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tv.setTextColor(getResources().getColor(R.color.date_text_color));
            }
            if (getResources().getString(R.string.al_face_follow).equals(type)) { //可以选人事件
                holder.iv_go_to.setVisibility(View.VISIBLE);
                if (userClick != -1) {
                    holder.tv_name.setVisibility(View.VISIBLE);
                    holder.tv_name.setText(userList.get(userClick));
                } else {
                    holder.tv_name.setVisibility(View.GONE);
                }
            } else {
                holder.iv_go_to.setVisibility(View.GONE);
                holder.tv_name.setVisibility(View.GONE);
            }
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_type.dismiss();
                    // Choosing face-follow only opens the user dialog and leaves typeClick
                    // unchanged. Any other type resets the user choice and reloads the events.
                    if (getResources().getString(R.string.al_face_follow).equals(type)) {
                        followClick = position;
                        showUserDialog();
                    } else {
                        isSet = false;
                        typeClick = position;
                        notifyAdapterType();
                        userClick = -1;//切换类型，重置users
                        tv_event.setText(list.get(typeClick));
                        // The V2 path needs P6SMessageV2 equal to "true" in any case and a
                        // non-empty messageUrl. It clears the shown list before refetching from
                        // "-1".
                        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
                            showCommonDialog();
                            showList.clear();
                            adapter.notifyDataSetChanged();
                            getEventType();
                            getEventUser();
                            getEventRefresh("-1");
                        } else {
                            getPushData();
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv, tv_name;
            ImageView iv, iv_go_to;
            LinearLayout ll;

            public ViewHolder(View v) {
                super(v);
                tv = v.findViewById(R.id.tv);
                iv = v.findViewById(R.id.iv);
                ll = v.findViewById(R.id.ll);
                iv_go_to = v.findViewById(R.id.iv_go_to);
                tv_name = v.findViewById(R.id.tv_name);
            }
        }
    }


    /**
     * Reads showList directly, so changes to it appear only after notifyDataSetChanged.
     */
    class PushAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public PushAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }
    }


}
