package com.velleno.p6slite.activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IEasyCamStreamListener;
import com.rallaria.easycamsdk.IVPRect;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECStartPlayEventRecordCommand;
import com.velleno.p6slite.linkwill.easycam.ECStopPlayRecordCommand;
import com.velleno.p6slite.linkwill.model.ECStartPlayEventRecordParam;
import com.velleno.p6slite.linkwill.model.ECStopPlayRecordParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.PlayLoadUtils;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.IOUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.widget.XListView;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {
    private TextView tv_event;
    private BaseAdapter adapter;
    private List<PushBean> showList = new ArrayList<>();
    private CustomDialogFullScreen dialog_user;
    private Adapter adapterType;
    /**
     * typeClick starts at the first type; -1 in followClick, userClick and position means nothing
     * selected.
     */
    private int typeClick = 0, followClick = -1;
    private String time = "";
    private ImageView iv_background;

    private LinkLoadingDialog mLoadingDialog;
    private boolean isDefaultBackVoice = false;
    private DeviceInfo curDeviceInfo;
    private Monitor mSingleMonitor;
    /**
     * -1 means no peer connection handle is held.
     */
    private int mhandle = -1;
    private String mRecordID = "";
    private boolean isToPlaying = false;
    private boolean isPlayingBack;
    /**
     * -1 means no playback session number is in use.
     */
    private int mPlaybackSessionNo = -1;
    private ProgressBar mProgress;
    private boolean isPauseSeekBar;

    private int position = -1;
    private boolean isSet = false;
    private ArrayList<String> userList = new ArrayList<>();
    private int userClick = -1;

    private ArrayList<String> list = new ArrayList<>();

    /**
     * List adapter for push messages that downloads each snapshot and caches it on disk.
     */
    class PushObsAdapter extends BaseAdapter {

        // Fallback download from the spare URL; on success the image is shown and cached as a jpg file
        private void downloadSpareImg(final ViewHolder viewHolder, final PushBean bean) {
            LogUtils.e("push_", "img spareUrl:" + bean.spareUrl);
            // The holder is tagged with the primary URL even on the spare path.
            viewHolder.ivSnap.setTag(bean.url);
            viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
            Glide.with(mContext).asBitmap().addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                            boolean isFirstResource) {
                    // Failure of the spare URL is final: the placeholder stays and the zoom
                    // control is hidden.
                    viewHolder.zoomLayout.setVisibility(View.GONE);
                    viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                    // Returning true consumes the failure, so preload's target does not handle it.
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // Only the first successful image whose spare URL matches the first list entry
                    // becomes the background. isSet keeps it from being replaced until the list is
                    // reloaded.
                    if (!isSet && showList.size() > 0 && bean.spareUrl.contains(showList.get(0).spareUrl)) {
                        isSet = true;
                        iv_background.setImageBitmap(bitmap);
                    }
                    viewHolder.ivSnap.setImageBitmap(bitmap);
                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is re-encoded at full JPEG quality, so the cached file is JPEG
                    // whatever the source format was.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bs = stream.toByteArray();
                    String dir = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    // Cached under a folder per device, named by eventId or by time when eventId
                    // is empty.
                    IOUtils.byte2File(FileOperation.createFileByDir(dir + bean.did,
                            (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg"), bs);
                    // Returning true consumes the bitmap; display and caching are done here,
                    // because preload has no view to fill.
                    return true;
                }
            }).load(bean.spareUrl).preload();
        }

        // Downloads the snapshot; falls back to the spare URL when loading fails
        private void downloadImg(final ViewHolder viewHolder, final PushBean bean) {
            LogUtils.e("push_", "img url:" + bean.url);
            viewHolder.ivSnap.setTag(bean.url);
            viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
            Glide.with(mContext).asBitmap().addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                            boolean isFirstResource) {
                    // A failed primary download hands over to the spare URL once; that path has no
                    // further fallback.
                    downloadSpareImg(viewHolder, bean);
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // The same one-time background rule as the spare path, matched on the primary
                    // URL.
                    if (!isSet && showList.size() > 0 && bean.url.contains(showList.get(0).url)) {
                        isSet = true;
                        iv_background.setImageBitmap(bitmap);
                    }
                    viewHolder.ivSnap.setImageBitmap(bitmap);
                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bs = stream.toByteArray();
                    String dir = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    IOUtils.byte2File(FileOperation.createFileByDir(dir + bean.did,
                            (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg"), bs);
                    LogUtils.e("push_", "img down:" + bean.DBID + ".jpg");
                    return true;
                }
            }).load(bean.url).preload();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            public ImageView ivRecord;
            public RoundedImageView ivSnap;
            public ImageView iv_gif;
            public ImageView iv_isRead;
            public ImageView iv_push;
            public ImageView iv_push_play;
            public LinearLayout llLeftSlidButton;
            public LinearLayout ll_gif;
            public LinearLayout pushLayout;
            public LinearLayout push_layout2;
            public TextView push_tv_type;
            public TextView push_tv_type2;
            public RelativeLayout rl_img;
            public SwipeMenuLayout swipe;
            public LinearLayout tvLayout;
            public LinearLayout tvLayout2;
            public TextView tvTime;
            public TextView tvTime2;
            public TextView tv_isRead2;
            public TextView tv_name2;
            public TextView tv_num;
            public TextView tv_playback;
            public TextView tv_statistics_time;
            public TextView tv_total_duration;
            public ImageView zhanwei_iv;
            public RelativeLayout zoomLayout;
        }
    }

    /**
     * Single-choice list of event users; choosing one reloads the messages filtered by that user.
     */
    class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
        public UserAdapter() {
        }

        @Override
        public UserAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new UserAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_dev_time_mode, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(UserAdapter.ViewHolder viewHolder, final int position) {
            String s = userList.get(position);
            viewHolder.tv.setText(s);
            if (userClick == position) {
                viewHolder.iv.setVisibility(View.VISIBLE);
                viewHolder.tv.setTextColor(getResources().getColor(R.color.get_code));
            } else {
                viewHolder.iv.setVisibility(View.GONE);
                viewHolder.tv.setTextColor(getResources().getColor(R.color.date_text_color));
            }
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> list = new ArrayList<>();
                    list.addAll(userList);
                    userList.clear();
                    userList.addAll(list);
                    // userClick is set before the adapters are notified so the new row shows as
                    // selected.
                    userClick = position;
                    adapterType.notifyDataSetChanged();
                    typeClick = followClick;
                    notifyAdapterType();
                    dialog_user.dismiss();
                    // "All" is shown as the follow-people label and the face-stranger entry as the
                    // stranger label. Any other entry shows its own text.
                    String text = getResources().getString(R.string.record_all).equals(userList.get(userClick))
                            ? getResources().getString(R.string.follow_people)
                            : (getResources().getString(R.string.al_face_stanger).equals(userList.get(userClick))
                            ? getResources().getString(R.string.stranger) : userList.get(userClick));
                    tv_event.setText(text);
                    // Clearing isSet lets the first image of the reloaded list become the
                    // background again.
                    isSet = false;
                    // V2 messaging with a known server URL reloads types, users and events from
                    // "-1" after emptying the list. Otherwise the older push data path is used.
                    if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
                        showCommonDialog();
                        // The list is emptied and redrawn before reloading so old rows do not
                        // remain while the new data loads.
                        showList.clear();
                        adapter.notifyDataSetChanged();

                        getEventType();
                        getEventUser();
                        getEventRefresh("-1");

                    } else {
                        getPushData();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView iv;
            LinearLayout ll;

            public ViewHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.tv);
                iv = (ImageView) view.findViewById(R.id.iv);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }
    }

    /**
     * Peer connection that keeps its credentials for retry and starts record playback once
     * connected.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {

        final static int CONNECT_TIMEOUT = 30000;
        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            int uDefaultNPCMediaPreference = 7;
            // CONNECT_TIMEOUT is passed as the connect timeout, together with the local broadcast
            // address for this activity.
            return super.start(uDefaultNPCMediaPreference, uid, password, BroastAddr.getAddr(PushImgActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        /**
         * Reuses the uid and password from the last start call, so start must run first.
         */
        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String peerId) {
            if (PushImgActivity.this != null) {
                // Once the connection is being prepared, cancelling the loading dialog closes the
                // whole activity.
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        @Override
        protected void onConnectResult(int handle, String peerId, int notificationToken, int isCharging,
                                       int batPercent, int errorCode) {
            if (PushImgActivity.this != null) {
                // A result whose handle differs from mhandle is treated as stale: its dialog is
                // dismissed and nothing else changes, so mhandle has to hold the handle of the
                // current attempt before the result arrives.
                if (mhandle != handle) {
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (errorCode == 0) {
                    mhandle = handle;
                    // The pending record id is played as an .avi file and then cleared, so a later
                    // connect result does not start the same record again.
                    toPlayBack(mRecordID + ".avi");
                    mRecordID = "";
                } else {
                    mLoadingDialog.toDismiss();
                    showNoDataView(2);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String peerId, boolean timeout) {
            if (PushImgActivity.this != null) {
                mLoadingDialog.toDismiss();
            }
            // A user cancel closes the screen; a timeout keeps it open and shows no-data view 2.
            if (!timeout) {
                finish();
            } else {
                showNoDataView(2);
            }
        }
    }

    /**
     * Turns stream callbacks into progress and end-of-playback messages for mHandler.
     */
    private class MyIEasyCamStreamListener implements IEasyCamStreamListener {

        private int lastVideoFrameSec = 0;
        private long firstVideoFrameTimeStampMS = -1;

        private void initFrameTime() {
            lastVideoFrameSec = 0;
            firstVideoFrameTimeStampMS = -1;
        }

        @Override
        public void callback(int handle, byte[] data, int len, int type, long timestamp, int seq, int width, int height, int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] ivpRects, String uid, int pbSessionNo, boolean playbackEnd) {
            if (PlayLoadUtils.isVideoPlayLoad(type)) {
                // The first video frame's timestamp becomes the zero point; initFrameTime restores
                // the -1 sentinel so the next playback measures from its own first frame.
                if (firstVideoFrameTimeStampMS == -1) {
                    firstVideoFrameTimeStampMS = timestamp;
                }
                long ts = timestamp - firstVideoFrameTimeStampMS;
                // arg1 carries milliseconds since the first frame, e.g. first 5000 and current
                // 12500 give 7500. Negative offsets and a paused seek bar post nothing.
                if (ts >= 0 && !isPauseSeekBar) {
                    long seconds = ts / 1000;
                    Message m = Message.obtain();
                    m.what = 3;
                    m.arg1 = (int) ts;
                    mHandler.sendMessage(m);
                } else {
                    Log.e("tanyi", "timestamp is error");
                }
            }

            // End of playback is signalled by message 1003 whatever the payload type of this
            // callback.
            if (playbackEnd) {
                mHandler.sendEmptyMessage(1003);
                Log.e("tanyi", "play end");
            }
        }
    }

    private class EasyCamStartPlayEventRecordCommand extends ECStartPlayEventRecordCommand {

        public EasyCamStartPlayEventRecordCommand(int connectHandle, ECStartPlayEventRecordParam param) {
            super(connectHandle, param);
        }

        @Override
        protected void onCommandSuccess(ECStartPlayEventRecordCommand command, ECStartPlayEventRecordParam param) {
            if (PushImgActivity.this != null) {
                isPlayingBack = true;
                DevicesManage.getInstance().easyCamAudioPlay(isDefaultBackVoice);
                toPlayPauseVideo(true);
                isToPlaying = false;
                // For a shared device the loading dialog is closed as soon as the command
                // succeeds.
                if (param.isShareDevice()) {
                    mLoadingDialog.dismiss();
                }
                mProgress.setMax(param.getTotalTime());
                isPauseSeekBar = false;
                int result = param.getResult();
                // The screen is resized only when both reported dimensions are positive.
                if (param.getVideoWidth() > 0 && param.getVideoHeight() > 0) {
                    modifyScreenSize(param.getVideoWidth(), param.getVideoHeight());
                }
                // A non-zero result clears the selection and the screen, even though playing state
                // and audio were already set above.
                if (result != 0) {
                    position = -1;
                    mLoadingDialog.toDismiss();
                    mSingleMonitor.clearDraw();
                    mProgress.setProgress(0);
                    showNoDataView(2);
                    adapter.notifyDataSetChanged();
                } else if (!param.getSupportSessionNo()) {
                    mPlaybackSessionNo = -1;
                }
            }
        }

        @Override
        protected void onCommandFail(int result) {
            if (PushImgActivity.this != null) {
                position = -1;
                mLoadingDialog.toDismiss();
                mSingleMonitor.clearDraw();
                mProgress.setProgress(0);
                showNoDataView(2);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class EasyCamStopPlayRecordCommand extends ECStopPlayRecordCommand {
        private EasyCamStopPlayRecordCommand(int connectHandle, ECStopPlayRecordParam param) {
            super(connectHandle, param);
        }

        @Override
        protected void onCommandSuccess(ECStopPlayRecordCommand command, ECStopPlayRecordParam param) {
            if (PushImgActivity.this != null) {
                isPlayingBack = false;
                // A stop that reports playing continues into a new playback of the pending record,
                // so stop then start happen in that order.
                if (param.isPlaying()) {
                    toPlayBack(mRecordID + ".avi");
                    mRecordID = "";
                }
            }
        }

        @Override
        protected void onCommandFail(int result) {
            if (PushImgActivity.this != null) {
                // Both flags are cleared on failure so a later request can start playback again.
                mLoadingDialog.toDismiss();
                isPlayingBack = false;
                isToPlaying = false;
            }
        }
    }

    /**
     * Logs out of one connection on a background thread. The handle is fixed when the task is
     * built, so later changes to mhandle do not affect it.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The task must be executed with at least one Integer argument, or this read fails.
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
