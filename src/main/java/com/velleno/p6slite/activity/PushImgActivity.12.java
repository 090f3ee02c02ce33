package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.IOUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.widget.XListView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen listing the push messages of one device, with snapshot previews, playback from a message
 * and swipe deletion. It also receives audio/video and device-offline callbacks.
 */
public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {

    public boolean isObsPlayback = false;
    private boolean obsPlaybackIsPause; //obs流下载真正的暂停、播放
    private int mediaCurState;
    private BaseAdapter adapter;
    private String adapterLang;
    private DeviceInfo curDeviceInfo;
    private DatabaseManager dm;
    private Dialog exitDialog;
    private boolean isFinishing;
    private ImageView iv_background;
    private List<PushBean> showList = new ArrayList<>();
    private String curDid = "";
    private List<PushBean> historyList = new ArrayList<>();
    private boolean hasCloud = false;
    private String time = "";
    private boolean isToPlaying = false;
    private boolean isPlayingTS = false;
    private int position = -1;
    private boolean isOffline = false;
    private boolean isTag = false;
    private int playPosition = -1;
    private boolean isSet = false;
    private boolean hasSdcard = false;
    private ArrayList<String> list = new ArrayList<>();

    /**
     * Rows are drawn straight from showList. Any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class PushAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        PushAdapter() {
            context = PushImgActivity.this;
            inflater = LayoutInflater.from(PushImgActivity.this);
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int i) {
            // Always null. Code that needs a row's data must index showList directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PushBean bean = showList.get(position);
            final ViewHolder viewHolder;
            // Rows are recycled. A holder is built only when a view is first inflated, and a
            // reused view keeps the visibility, images and click listeners of the row it showed
            // last. Every branch below must set each view it depends on, both to shown and to
            // hidden.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_push_img, null, false);
                viewHolder.llLeftSlidButton = convertView.findViewById(R.id.llLeftSlidButton);
                viewHolder.swipe = convertView.findViewById(R.id.swipe);
                viewHolder.iv_push = convertView.findViewById(R.id.iv_push);
                viewHolder.push_tv_type = convertView.findViewById(R.id.push_tv_type);
                viewHolder.tvTime = convertView.findViewById(R.id.push_tv_time);
                viewHolder.iv_isRead = convertView.findViewById(R.id.iv_isRead);
                viewHolder.ivSnap = convertView.findViewById(R.id.push_iv);
                viewHolder.zhanwei_iv = convertView.findViewById(R.id.zhanwei_iv);
                viewHolder.zoomLayout = convertView.findViewById(R.id.iv);

                viewHolder.pushLayout = convertView.findViewById(R.id.push_layout);
                viewHolder.tvLayout = convertView.findViewById(R.id.push_img_tv_layout);
                viewHolder.tvTime2 = convertView.findViewById(R.id.push_tv_time2);

                viewHolder.tv_statistics_time = convertView.findViewById(R.id.tv_statistics_time);
                viewHolder.tv_total_duration = convertView.findViewById(R.id.tv_total_duration);
                viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
                viewHolder.push_tv_type2 = convertView.findViewById(R.id.push_tv_type2);
                viewHolder.tv_isRead2 = convertView.findViewById(R.id.tv_isRead2);
                viewHolder.tv_name2 = convertView.findViewById(R.id.tv_name2);
                viewHolder.tvLayout2 = convertView.findViewById(R.id.push_img_tv_layout2);
                viewHolder.push_layout2 = convertView.findViewById(R.id.push_layout2);

                viewHolder.rl_img = convertView.findViewById(R.id.rl_img);

                viewHolder.iv_gif = convertView.findViewById(R.id.iv_gif);
                viewHolder.ll_gif = convertView.findViewById(R.id.ll_gif);

                viewHolder.iv_push_play = convertView.findViewById(R.id.push_item_play);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 当前语言与适配器记录的不一致时，重新设置语言
            if (!adapterLang.equalsIgnoreCase(getString(R.string.privacy_agreement_dialog_content))){
                LocalManageUtil.setLocal(PushImgActivity.this);
            }

            // This tag is read back by the play button's listener to learn which event the row
            // currently shows.
            viewHolder.tvLayout.setTag(bean.event);
            String show = bean.show;
            if ("708".equals(bean.event) || "709".equals(bean.event)) {//708/709:人流量统计消息
                // The V2 message protocol needs both the device flag (case-insensitive "true") and
                // a non-empty message URL. The same test hides the read marker and disables swipe
                // deletion further down.
                if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)){
                    viewHolder.tv_isRead2.setVisibility(View.GONE);
                    viewHolder.push_layout2.setVisibility(View.GONE);
                    viewHolder.pushLayout.setVisibility(View.VISIBLE);
                    viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event));
                    if (!TextUtils.isEmpty(bean.time)) {
                        viewHolder.tvTime.setText(bean.time);
                    } else {
                        // When time is empty, eventTime must hold a numeric millisecond value,
                        // because Long.parseLong throws NumberFormatException on empty or
                        // non-numeric text.
                        viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                    }

                    viewHolder.rl_img.setVisibility(View.GONE);
                }else {
                    viewHolder.push_layout2.setVisibility(View.VISIBLE);
                    viewHolder.pushLayout.setVisibility(View.GONE);
                    // Only the part after the first '&' is shown. For example, "x&Cam1" displays
                    // "Cam1".
                    if (!TextUtils.isEmpty(bean.show) && bean.show.contains("&")) {
                        String[] split = bean.show.split("&");
                        show = split[1];
                    }
                    viewHolder.tv_name2.setText(show + getH82Text(bean));
                    viewHolder.tvTime2.setText(getString(R.string.message_time) + "\uff1a" + bean.time);

                    //消息分类
                    viewHolder.push_tv_type2.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event));
                    viewHolder.tv_isRead2.setVisibility(View.VISIBLE);
                    // In readed, "1" means unread and "0" means read. Any value other than "1" is
                    // drawn as read.
                    if ("1".equalsIgnoreCase(bean.readed)) {
                        viewHolder.tv_isRead2.setTextColor(Color.parseColor("#FE7372"));
                        viewHolder.tv_isRead2.setBackground(getDrawable(R.drawable.ffe9e9_4dp_bg));
                        viewHolder.tv_isRead2.setText(getString(R.string.unread_message));
                    } else {
                        viewHolder.tv_isRead2.setTextColor(Color.parseColor("#A8A8A8"));
                        viewHolder.tv_isRead2.setBackground(getDrawable(R.drawable.f1f1f1_4dp_bg));
                        viewHolder.tv_isRead2.setText(getString(R.string.read_message));
                    }

                    viewHolder.tvLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Marking as read updates the in-memory bean and the database row
                            // together, and then restyles the label. A message already at "0" is
                            // left untouched.
                            if (!"0".equalsIgnoreCase(bean.readed)) {
                                bean.readed = "0";
                                dm.updatePushDataReaded("0", bean.DBID);
                                viewHolder.tv_isRead2.setTextColor(Color.parseColor("#A8A8A8"));
                                viewHolder.tv_isRead2.setBackground(getDrawable(R.drawable.f1f1f1_4dp_bg));
                                viewHolder.tv_isRead2.setText(getString(R.string.read_message));
                            }
                        }
                    });
                }

                //709 额外显示总时长
                boolean isStatistic = "709".equals(bean.event);
                // 709 rows use one people-count label and 708 rows another. An empty Count is
                // shown as 0.
                viewHolder.tv_num.setText((isStatistic ? getString(R.string.lg_human_number) : getString(R.string.kl_human_number))
                        + "\uff1a" + (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                if (isStatistic) {
                    viewHolder.tv_total_duration.setVisibility(View.VISIBLE);
                    viewHolder.tv_total_duration.setText(getString(R.string.message_all_time) + "\uff1a"
                            + (TextUtils.isEmpty(bean.Time) ? "0" : bean.Time) + "min");
                } else {
                    viewHolder.tv_total_duration.setVisibility(View.GONE);
                }
                String statisTime = "";
                // StartTm and EndTm are split as four characters, two characters, then the rest.
                // For example, "AAAABBCC" becomes "AAAA-BB-CC". The window always reads "<start>
                // 00:00 - <end> 24:00", and a missing part leaves only the times.
                if (!TextUtils.isEmpty(bean.StartTm) && bean.StartTm.length() >= 6) {
                    statisTime += (bean.StartTm.substring(0, 4) + "-" + bean.StartTm.substring(4, 6) + "-" + bean.StartTm.substring(6));
                }
                statisTime += " 00:00 - ";
                if (!TextUtils.isEmpty(bean.EndTm) && bean.EndTm.length() >= 6) {
                    statisTime += (bean.EndTm.substring(0, 4) + "-" + bean.EndTm.substring(4, 6) + "-" + bean.EndTm.substring(6));
                }
                statisTime += " 24:00";
                viewHolder.tv_statistics_time.setText(getString(R.string.statistic__time) + "\uff1a" + statisTime);
            } else {
                viewHolder.rl_img.setVisibility(View.VISIBLE);

                viewHolder.push_layout2.setVisibility(View.GONE);
                viewHolder.pushLayout.setVisibility(View.VISIBLE);
                viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event));
                // Only these event codes get a type icon. Any other event hides it, so a recycled
                // row does not keep a stale icon.
                if ("10101".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_fall_detection));
                } else if ("10102".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_pet_identification));
                } else if ("10111".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_face_follow));
                } else if ("10110".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_face_stanger));
                } else if ("10117".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_fire_detection));
                } else {
                    viewHolder.iv_push.setVisibility(View.GONE);
                }
                // These events hide the snapshot view.
                if ("211".equals(bean.event) || "212".equals(bean.event) || "10123".equals(bean.event) || "10106".equals(bean.event)) {
                    viewHolder.ivSnap.setVisibility(View.GONE);
                } else {
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                }

                if (bean.show.contains("&")) {
                    String[] split = bean.show.split("&");
                    String cameraName = split[1];
                }
                if (!TextUtils.isEmpty(bean.time)) {
                    viewHolder.tvTime.setText(bean.time);
                } else if (!TextUtils.isEmpty(bean.eventTime)) {
                    viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                }

                // Under the V2 protocol the unread dot is hidden. Otherwise its shape follows
                // readed.
                if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)){
                    viewHolder.iv_isRead.setVisibility(View.GONE);
                }else {
                    viewHolder.iv_isRead.setVisibility(View.VISIBLE);
                    if ("1".equalsIgnoreCase(bean.readed)) {
                        viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_shape));
                    } else {
                        viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                    }
                }

                viewHolder.iv_push_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rapid repeated taps are ignored before any permission or playback work
                        // starts.
                        if (DoubleClickAble.isFastDoubleClick()) {
                            return;
                        }
                        // Guest users need playback access granted on this device. Without it a
                        // toast is shown and nothing plays.
                        if (DeviceUtils.isGuest(curDeviceInfo.getAttr3())) {
                            boolean hasPlaybackAccess = AccessUtils.hasPlaybackAccess(PushImgActivity.this, curDeviceInfo);
                            if (!hasPlaybackAccess) {
                                ToastUtil.showToast(getString(R.string.permission_no_access));
                                return;
                            }
                        }

                        String event = (String) viewHolder.tvLayout.getTag();
                        // The event tag is refreshed on every bind, but the play listener is only
                        // attached outside the statistics branch. Reading the tag rather than the
                        // captured bean keeps a listener left from an earlier binding from
                        // starting playback for a row that now shows a 708/709 statistics message.
                        if ("708".equals(event) || "709".equals(event)){//人流量统计消息不支持回放
                            return;
                        }
                        // For an offline device without cloud storage, the waiting dialog is shown
                        // and the device is probed through checkDev instead of starting playback.
                        if (isOffline && !hasCloud) {
                            exitDialog.show();
                            exitDialog.setCanceledOnTouchOutside(true);
                            //设备离线且无云存储
                            checkDev(curDid, bean, position);
                            return;
                        }
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        // The tapped row is recorded before playback starts.
                        playPosition = position;
                        playBack(bean, position);
                    }
                });

                // The placeholder is set first so a recycled row does not briefly show the
                // previous message's snapshot.
                viewHolder.ivSnap.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.zhanwei));

                // No url means no snapshot. The placeholder is loaded and the zoom area is hidden,
                // so a tap cannot open the viewer.
                if (TextUtils.isEmpty(bean.url)) {
                    Glide.with(PushImgActivity.this.mContext).load(R.drawable.zhanwei).into(viewHolder.ivSnap);
                    viewHolder.zoomLayout.setVisibility(View.GONE);
                } else {
                    // Snapshots are cached under <external files>/p6slite/alarm/<did>/ with two
                    // names. The key is DBID, or time when DBID is empty. With did "D1", url "u"
                    // and DBID "42", filePath is ".../D1/u42.jpg" and filePathV2 is
                    // ".../D1/42.jpg". The older name is checked first. A download is stored under
                    // the second name.
                    String rootPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    String filePath = rootPath + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                    String filePathV2 = rootPath + bean.did + "/" + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                    viewHolder.zhanwei_iv.setVisibility(View.GONE);
                    //加载本地缓存图片
                    if (new File(filePath).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(filePath);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(PushImgActivity.this.mContext).load(filePath).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                .fallback(R.drawable.zhanwei).into(viewHolder.ivSnap);

                        // The screen background is set once, from the first row whose url contains
                        // the url of showList's first item. isSet is never cleared in this
                        // adapter, so later binds do not replace it.
                        if (!isSet && showList.size() > 0) {
                            if (bean.url.contains(showList.get(0).url)) {
                                isSet = true;
                                Glide.with(PushImgActivity.this.mContext).load(filePath).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                        .fallback(R.drawable.zhanwei).into(iv_background);
                            }
                        }
                    } else if (new File(filePathV2).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(filePathV2);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(PushImgActivity.this.mContext).load(filePathV2).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                .fallback(R.drawable.zhanwei).into(viewHolder.ivSnap);

                        if (!isSet && showList.size() > 0) {
                            if (bean.url.contains(showList.get(0).url)) {
                                isSet = true;
                                Glide.with(PushImgActivity.this.mContext).load(filePathV2).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                        .fallback(R.drawable.zhanwei).into(iv_background);
                            }
                        }
                    } else if (bean.url.contains("http") || bean.url.contains("https")) {
                        LogUtils.e("push_", "img url:" + bean.url);
                        viewHolder.ivSnap.setTag(bean.url);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        // Because the request ends in preload(), Glide draws nothing into a view.
                        // The listener puts the bitmap into ivSnap and the background itself. It
                        // returns true in both callbacks, so the preload target is not notified
                        // and the error placeholder is not applied by Glide.
                        Glide.with(PushImgActivity.this.mContext).asBitmap().addListener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                viewHolder.zoomLayout.setVisibility(View.GONE);
                                viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                if (!isSet && showList.size() > 0) {
                                    if (bean.url.contains(showList.get(0).url)) {
                                        isSet = true;
                                        iv_background.setImageBitmap(bitmap);
                                    }
                                }
                                viewHolder.ivSnap.setImageBitmap(bitmap);
                                viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                                // 下载完成后缓存到本地
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The downloaded bitmap is re-encoded as JPEG at quality 100 and
                                // written under the filePathV2 name. The next bind then finds the
                                // local file and skips the network.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] datas = baos.toByteArray();
                                String path = rootPath + bean.did;
                                String name = (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                                File file = FileOperation.createFileByDir(path, name);
                                IOUtils.byte2File(file, datas);
                                LogUtils.e("push_", "img down:" + bean.DBID + ".jpg");
                                return true;
                            }
                        }).load(bean.url).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei).fallback(R.drawable.zhanwei).preload();
                    }
                }

                viewHolder.zoomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        // The viewer gets the older cached name if that file exists. Otherwise it
                        // gets the filePathV2 name, whether or not that file exists.
                        if (!TextUtils.isEmpty(bean.url)) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            ArrayList<String> list = new ArrayList<>();
                            String rootPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                            String filePath = rootPath + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                            String filePathV2 = rootPath + bean.did + "/" + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                            if (new File(filePath).exists()) {
                                list.add(filePath);
                            } else {
                                list.add(filePathV2);
                            }
                            intent.putExtra("image_urls", list);
                            intent.putExtra("alarm", "true");
                            isFinishing = true;
                            startActivity(intent);
                        }
                    }
                });
                // Tapping the row body or the text area marks the message read and then shows its
                // image.
                viewHolder.pushLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        showImgWhenClick(bean, position);
                    }
                });
                viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        showImgWhenClick(bean, position);
                    }
                });

                // The row at the activity's current position shows the playback animation in place
                // of the play button. When isTag is set, one bind of that row skips the animation
                // and clears the flag.
                if (PushImgActivity.this.position == position) {
                    if (isTag) {
                        isTag = false;
                    } else {
                        viewHolder.iv_push_play.setVisibility(View.GONE);
                        viewHolder.ll_gif.setVisibility(View.VISIBLE);
                        Glide.with(PushImgActivity.this).load(R.drawable.push_playback_gif)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder.iv_gif);
                    }
                } else {
                    viewHolder.ll_gif.setVisibility(View.GONE);
                    // The play button is only made visible when cloud or SD card playback exists.
                    // This branch never hides it.
                    if (hasCloud || hasSdcard) {
                        viewHolder.iv_push_play.setVisibility(View.VISIBLE);
                    }
                }

                //非obs协议情况下允许删除
                if (!"true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageUrl)){
                    viewHolder.llLeftSlidButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While any playback state is active, only the row being played is
                            // protected from deletion. Other rows can still be deleted.
                            if ((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1 || isPlayingTS || isToPlaying) {
                                if (PushImgActivity.this.position == position) {
                                    ToastUtil.showToast(PushImgActivity.this, getString(R.string.playing));
                                    return;
                                }
                            }

                            CustomDialog customDialog = new CustomDialog(PushImgActivity.this);
                            customDialog.setTitle(getString(R.string.confirm_delete));
                            customDialog.setShowTitle(true);
                            customDialog.setShowContent(false);
                            customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                                @Override
                                public void onCancel(CustomDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(CustomDialog dialog) {
                                    viewHolder.swipe.quickClose();
                                    // The database id serves as both identifiers passed to
                                    // removePushData.
                                    String did = bean.DBID;

                                    dm.removePushData(curDid, did, did);
                                    // Only the first bean with a matching DBID is removed. The
                                    // loop breaks right after the removal, so the iterator is not
                                    // advanced over a modified list. Only the cached file named
                                    // with url + DBID is deleted here.
                                    for (PushBean b : showList) {
                                        if (b.DBID.equals(did)) {
                                            String filePath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/"
                                                    + b.did + "/" + b.url + b.DBID + ".jpg";
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                if (file.isFile()) {
                                                    file.delete();
                                                }
                                            }
                                            showList.remove(b);
                                            break;
                                        }
                                    }

                                    // Other screens are told the new message count as a string.
                                    Intent intent = new Intent();
                                    intent.setAction("UPDATE_ALARM_MSG_BY_ALARM");
                                    intent.putExtra("msg", "" + showList.size());
                                    MyApplication.app.sendBroadcast(intent);

                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();

                                    // 列表删空后从数据库补充历史消息
                                    if (showList.size() == 0) {
                                        historyList.clear();
                                        historyList = dm.getPushDataByDid(curDid, 0L);
                                        Collections.reverse(historyList);
                                        if (historyList.size() > 20) {
                                            for (int j = 0; j < 20; j++) {
                                                if (!showList.contains(historyList.get(j))) {
                                                    showList.add(historyList.get(j));
                                                } else {
                                                    dm.removePushData(curDid, historyList.get(j).DBID, historyList.get(j).DBID);
                                                }
                                            }
                                            for (int j = 0; j < 20; j++) {
                                                historyList.remove(0);
                                            }
                                        } else {
                                            if (historyList.size() > 0) {
                                                for (PushBean b : historyList) {
                                                    if (!showList.contains(b)) {
                                                        showList.add(b);
                                                    } else {
                                                        dm.removePushData(curDid, b.DBID, b.DBID);
                                                    }
                                                }
                                            }
                                            historyList.clear();
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            customDialog.show();
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Views of one row, held so findViewById runs only when a row is inflated.
         */
        class ViewHolder {

            public ImageView iv_push;//特定事件类型的小图标
            public TextView push_tv_type;
            public TextView tvTime;
            public ImageView iv_isRead;
            public RoundedImageView ivSnap;

            public ImageView zhanwei_iv;
            public RelativeLayout zoomLayout;
            public LinearLayout tvLayout;

            //加载gif图片
            public LinearLayout ll_gif;
            public ImageView iv_gif;
            //点击播放
            public ImageView iv_push_play;

            public LinearLayout pushLayout;
            public TextView tvTime2;
            public TextView tv_statistics_time;
            public TextView tv_total_duration;
            public TextView tv_num;
            public TextView push_tv_type2;
            public TextView tv_isRead2;
            public TextView tv_name2;
            public LinearLayout tvLayout2;
            public LinearLayout push_layout2;

            public SwipeMenuLayout swipe;
            public LinearLayout llLeftSlidButton;
            public RelativeLayout rl_img;
        }
    }
}
