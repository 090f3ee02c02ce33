/*
 * Backs a RecyclerView of alarm push messages for PushImgActivityNew. Each row is bound from a
 * PushBean in the adapter's own copy of the controller's list, and updateList replaces that copy
 * and diffs it against the previous one. Binding splits into a statistics layout for events 708
 * and 709 and a snapshot layout for every other event. The snapshot comes from one of two files
 * under the app's external alarm folder or, failing both, from bean.url when it contains "http".
 * Taps write the read flag through DatabaseManager and call back into the activity for playback
 * and image display. The swipe menu's delete removes the row from the database, the disk and
 * controller.showList.
 */
package com.velleno.p6slite.adapter.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DiffUtil.ItemCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daimajia.swipe.SwipeLayout;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ImagePagerActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.widget.RoundedGifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-row listeners capture the bound PushBean and position, so a tap acts on the item as it was
 * at bind time until the row is rebound.
 */
public class PushAdapter extends RecyclerView.Adapter<PushAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private PushImgActivityNew activity;
    private PushDataController controller;
    /**
     * The adapter's own snapshot of the rows. Adds and removes on controller.showList reach it
     * only through updateList, while the PushBean objects themselves are shared by both lists.
     */
    private List<PushBean> currentList = new ArrayList<>();
    /**
     * Identity is the pair DBID plus did. Content equality also compares readed, time and event,
     * so a change only in readed makes DiffUtil report a change for that row rather than a remove
     * and insert.
     */
    private static final ItemCallback<PushBean> DIFF_CALLBACK = new ItemCallback<PushBean>() {
        @Override
        public boolean areItemsTheSame(@NonNull PushBean oldItem, @NonNull PushBean newItem) {
            return TextUtils.equals(oldItem.DBID, newItem.DBID) && TextUtils.equals(oldItem.did, newItem.did);
        }

        @Override
        public boolean areContentsTheSame(@NonNull PushBean oldItem, @NonNull PushBean newItem) {
            return TextUtils.equals(oldItem.DBID, newItem.DBID) &&
                    TextUtils.equals(oldItem.did, newItem.did) &&
                    TextUtils.equals(oldItem.readed, newItem.readed) &&
                    TextUtils.equals(oldItem.time, newItem.time) &&
                    TextUtils.equals(oldItem.event, newItem.event);
        }
    };
    /**
     * Resolved once at construction; onBindViewHolder compares it with the value resolved now to
     * decide whether to call LocalManageUtil.setLocal.
     */
    private String adapterLang;
    private DatabaseManager dm;
    /**
     * The last row whose swipe menu began opening. It is closed when another row starts opening
     * and by closeMenus, so swipes leave only one menu open.
     */
    private SwipeLayout lastOpenedSwipeLayout;
    /**
     * When true, the snapshot layout hides iv_isRead whatever readed holds.
     */
    private boolean isCloudReportSourceMode = false;
    /**
     * Read once from the activity in the constructor. Its P6SMessageV2 flag, together with
     * ObsServerApi.messageSaleUrl, picks between the two layouts and decides whether the delete
     * menu gets a listener.
     */
    private DeviceInfo curDeviceInfo;
    public PushAdapter(PushImgActivityNew activity, PushDataController controller) {
        this.activity = activity;
        this.curDeviceInfo = activity.curDeviceInfo;
        this.controller = controller;
        inflater = LayoutInflater.from(activity);
        adapterLang = activity.getString(R.string.privacy_agreement_dialog_content);
        dm = new DatabaseManager(activity);
        // Starts from a copy of controller.showList so getItemCount is correct before the first
        // updateList call.
        currentList = new ArrayList<>(controller.showList);
    }

    /**
     * Closes the swipe menu recorded by onStartOpen and does nothing when no menu has been opened
     * yet.
     */
    public void closeMenus() {
        if (lastOpenedSwipeLayout != null) {
            lastOpenedSwipeLayout.close();
        }
    }

    /**
     * Only read during binding, so rows already on screen keep their read indicator until they are
     * rebound.
     */
    public void setCloudReportSourceMode(boolean cloudReportSourceMode) {
        isCloudReportSourceMode = cloudReportSourceMode;
    }

    @NonNull
    @Override
    public PushAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout. Binding switches between its two sub-layouts, pushLayout
        // and push_layout2, by visibility rather than by view type.
        View view = inflater.inflate(R.layout.item_lv_push_img, parent, false);
        return new PushAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return currentList.size();
    }

    /**
     * Replaces the rows with a copy of newList (null becomes an empty list) and diffs the copy
     * against the old rows. Instead of a full refresh, it dispatches insert, remove, move and
     * change notifications. calculateDiff runs synchronously on the caller's thread.
     */
    public void updateList(ArrayList<PushBean> newList) {
        // Snapshot of the rows before the swap; the anonymous callback compares it by index
        // against the new currentList.
        List<PushBean> oldList = new ArrayList<>(currentList);
        currentList = newList != null ? new ArrayList<>(newList) : new ArrayList<>();
        
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return currentList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Delegates to DIFF_CALLBACK, so the list-level diff uses the same DBID plus did
                // identity rule.
                return DIFF_CALLBACK.areItemsTheSame(oldList.get(oldItemPosition), currentList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return DIFF_CALLBACK.areContentsTheSame(oldList.get(oldItemPosition), currentList.get(newItemPosition));
            }
        }).dispatchUpdatesTo(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PushAdapter.ViewHolder viewHolder, int position) {
        // Rows are bound from currentList, not controller.showList, so position indexes the
        // adapter's own copy.
        final PushBean bean = currentList.get(position);
        // If the string resolved from resources no longer equals the one captured at construction,
        // the locale helper is applied again before any text is set.
        if (!adapterLang.equalsIgnoreCase(
                activity.getString(R.string.privacy_agreement_dialog_content))) {
            LocalManageUtil.setLocal(activity);
        }
        // Reset for recycled views; the channel name is shown again only when a branch below finds
        // a channel label to display.
        viewHolder.tvChannelName.setVisibility(View.GONE);
        viewHolder.tvLayout.setTag(bean.event);
        String show = bean.show;
        // Events 708 and 709 fill statistics fields (Count, Time, StartTm, EndTm) instead of a
        // snapshot. Every other event takes the snapshot branch further down.
        if ("708".equals(bean.event) || "709".equals(bean.event)) {
            // Without the P6SMessageV2 flag or without messageSaleUrl, the compact push_layout2
            // card is shown with its own read badge. With both, pushLayout is shown with the image
            // area hidden.
            if (!"true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2)
                    || TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                viewHolder.push_layout2.setVisibility(View.VISIBLE);
                viewHolder.pushLayout.setVisibility(View.GONE);
                // Keeps the text after the first '&'. Example: "cam&Front" shows "Front". "cam&"
                // splits into one element, so index 1 throws and the catch keeps the full show
                // text.
                if (!TextUtils.isEmpty(bean.show) && bean.show.contains("&")) {
                    try {
                        show = bean.show.split("&")[1];
                    } catch (Exception e) {
                    }
                }
                // getH82Text adds a suffix only for PreviewVersion 1 devices on channel "1" or
                // "2"; otherwise the name is unchanged.
                viewHolder.tv_name2.setText(show + getH82Text(bean));
                viewHolder.tvTime2.setText(activity.getString(R.string.message_time) + "："
                        + bean.time);
                viewHolder.push_tv_type2.setText(NotifyBean.getEventName(activity, bean.event));
                viewHolder.tv_isRead2.setVisibility(View.VISIBLE);
                // A readed value of "1" gets the unread_message label and colours. Any other
                // value, including null, gets read_message.
                if ("1".equalsIgnoreCase(bean.readed)) {
                    viewHolder.tv_isRead2.setTextColor(Color.parseColor("#FE7372"));
                    viewHolder.tv_isRead2.setBackground(activity.getDrawable(R.drawable.ffe9e9_4dp_bg));
                    viewHolder.tv_isRead2.setText(activity.getString(R.string.unread_message));
                } else {
                    viewHolder.tv_isRead2.setTextColor(Color.parseColor("#A8A8A8"));
                    viewHolder.tv_isRead2.setBackground(activity.getDrawable(R.drawable.f1f1f1_4dp_bg));
                    viewHolder.tv_isRead2.setText(activity.getString(R.string.read_message));
                }
                // Tapping the card marks the message read once. readed is set to "0" in the bean,
                // saved to the database by DBID, and the badge is restyled in place without a
                // rebind. Later taps do nothing.
                viewHolder.tvLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.tv_isRead2.setTextColor(Color.parseColor("#A8A8A8"));
                            viewHolder.tv_isRead2.setBackground(activity.getDrawable(R.drawable.f1f1f1_4dp_bg));
                            viewHolder.tv_isRead2.setText(activity.getString(R.string.read_message));
                        }
                    }
                });
            } else {
                viewHolder.tv_isRead2.setVisibility(View.GONE);
                viewHolder.push_layout2.setVisibility(View.GONE);
                viewHolder.pushLayout.setVisibility(View.VISIBLE);
                viewHolder.push_tv_type.setText(NotifyBean.getEventName(activity, bean.event));
                // Prefers the preformatted time string. Otherwise eventTime must hold a number
                // parsable as a long, which is then formatted.
                if (!TextUtils.isEmpty(bean.time)) {
                    viewHolder.tvTime.setText(bean.time);
                } else {
                    viewHolder.tvTime.setText(TimeUtils.long2String(
                            Long.parseLong(bean.eventTime)));
                }
                viewHolder.rl_img.setVisibility(View.GONE);
            }
            // Event 709 labels Count with lg_human_number and also shows the total duration from
            // Time in minutes. Event 708 uses kl_human_number and hides the duration. Missing
            // values show as "0".
            if ("709".equals(bean.event)) {
                viewHolder.tv_num.setText(activity.getString(R.string.lg_human_number) + "："
                        + (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                viewHolder.tv_total_duration.setVisibility(View.VISIBLE);
                viewHolder.tv_total_duration.setText(activity.getString(R.string.message_all_time) + "："
                        + (!TextUtils.isEmpty(bean.Time) ? bean.Time : "0") + "min");
            } else {
                viewHolder.tv_total_duration.setVisibility(View.GONE);
                viewHolder.tv_num.setText(activity.getString(R.string.kl_human_number) + "："
                        + (!TextUtils.isEmpty(bean.Count) ? bean.Count : "0"));
            }

            // Compact dates are split after four and six characters. Example: StartTm "12345678"
            // becomes "1234-56-78". A value of exactly six characters gives "1234-56-", and a
            // shorter one leaves the date blank.
            String startDate = "";
            String endDate = "";
            if (!TextUtils.isEmpty(bean.StartTm) && bean.StartTm.length() >= 6) {
                startDate = bean.StartTm.substring(0, 4) + "-"
                        + bean.StartTm.substring(4, 6) + "-"
                        + bean.StartTm.substring(6);
            }
            if (!TextUtils.isEmpty(bean.EndTm) && bean.EndTm.length() >= 6) {
                endDate = bean.EndTm.substring(0, 4) + "-"
                        + bean.EndTm.substring(4, 6) + "-"
                        + bean.EndTm.substring(6);
            }
            viewHolder.tv_statistics_time.setText(activity.getString(R.string.statistic__time) + "："
                    + startDate + " 00:00 - " + endDate + " 24:00");
            // An empty channel or channel "1000" gets no label; any other channel is labelled only
            // on NVR devices.
            if (!TextUtils.isEmpty(bean.channel) && !"1000".equals(bean.channel)) {
                FList.getInstance().getDeviceInfoById(bean.did);
                if (activity.isNVR()) {
                    viewHolder.tvChannelName.setVisibility(View.VISIBLE);
                    // Without multi-sub support, the stored channel is shifted up by one. Example:
                    // channel "0" becomes 1 and, with four names in channelList, shows
                    // channelList.get(1); channel "7" becomes 8 and shows "[D8] ". With multi-sub
                    // support, "0" stays 0 and no text is set. The channel must be an integer
                    // string for parseInt.
                    int curChannel = Integer.parseInt(bean.channel);
                    if (!activity.isMultiSubSupport()) {
                        curChannel++;
                    }
                    if (curChannel > 0) {
                        viewHolder.tvChannelName.setText(curChannel < activity.channelList.size() ?
                                activity.channelList.get(curChannel) :
                                "[D" + curChannel + "] ");
                    }
                }
            }
        } else {
            // Snapshot branch: the image area and pushLayout are shown and push_layout2 is hidden,
            // undoing whatever a recycled statistics row left behind.
            viewHolder.rl_img.setVisibility(View.VISIBLE);
            viewHolder.push_layout2.setVisibility(View.GONE);
            viewHolder.pushLayout.setVisibility(View.VISIBLE);

            String eventName;
            // Event 710 takes its label from push_field_invade instead of NotifyBean.getEventName.
            if ("710".equals(bean.event)) {
                eventName = activity.getResources().getString(R.string.push_field_invade);
            } else {
                eventName = NotifyBean.getEventName(activity, bean.event);
            }
            viewHolder.push_tv_type.setText(eventName);
            // For these five events ivSnap is hidden here, but the url branch below makes it
            // visible again whenever bean.url is non-empty.
            if ("211".equals(bean.event) || "212".equals(bean.event) || "10123".equals(bean.event)
                    || "10106".equals(bean.event) || "10112".equals(bean.event)) {
                viewHolder.ivSnap.setVisibility(View.GONE);
            } else {
                viewHolder.ivSnap.setVisibility(View.VISIBLE);
            }
            //显示通道名称
            if (TextUtils.isEmpty(bean.channel) || "1000".equals(bean.channel) || !activity.isNVR()) {

            } else {
                // Same channel-to-label mapping as in the statistics branch; here the NVR check is
                // part of the condition above.
                viewHolder.tvChannelName.setVisibility(View.VISIBLE);
                int curChannel = Integer.parseInt(bean.channel);
                if (!activity.isMultiSubSupport()) {
                    curChannel++;
                }
                if (curChannel > 0) {
                    viewHolder.tvChannelName.setText(curChannel < activity.channelList.size() ?
                            activity.channelList.get(curChannel) :
                            "[D" + curChannel + "] ");
                }
            }

            // Same split on '&' as in the statistics branch, but bean.show is used without an
            // emptiness check, so it must be non-null here.
            if (bean.show.contains("&")) {
                try {
                    show = bean.show.split("&")[1];
                } catch (Exception e) {
                }
            }
            // Drops the first 11 characters, so a time shaped like "YYYY-MM-DD hh:mm:ss" shows
            // only "hh:mm:ss". time must be at least 11 characters long.
            if (!TextUtils.isEmpty(bean.time)) {
                viewHolder.tvTime.setText(bean.time.substring(11, bean.time.length()));
            } else {
                viewHolder.tvTime.setText(TimeUtils.format(bean.eventTime));
            }

            // The read dot is hidden in cloud report source mode, or when both the P6SMessageV2
            // flag and messageSaleUrl are set. Otherwise its drawable follows readed.
            if (isCloudReportSourceMode
                    || ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2)
                    && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl))) {
                viewHolder.iv_isRead.setVisibility(View.GONE);
            } else {
                viewHolder.iv_isRead.setVisibility(View.VISIBLE);
                if ("1".equalsIgnoreCase(bean.readed)) {
                    viewHolder.iv_isRead.setBackground(activity.getResources().getDrawable(R.drawable.alarm_shape));
                } else {
                    viewHolder.iv_isRead.setBackground(activity.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                }
            }

            // Playback is handed to the activity with the bean and the position captured at bind
            // time.
            viewHolder.iv_push_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.playBack(bean, position);
                }
            });
            // The placeholder is set as the background first, so it sits behind the image while
            // the load runs.
            viewHolder.ivSnap.setBackground(activity.getResources().getDrawable(R.drawable.zhanwei));
            // Snapshot lookup order: first local (the did folder, a file named url plus DBID, or
            // url plus time when DBID is empty), then local2 (the same name without url), then a
            // download of bean.url. Example: did "d1", url "u", DBID "42" checks
            // .../alarm/d1/u42.jpg, then .../alarm/d1/42.jpg.
            if (!TextUtils.isEmpty(bean.url)) {
                String alarmPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                String local = alarmPath + bean.did + "/" + bean.url
                        + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                String local2 = alarmPath + bean.did + "/" + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                viewHolder.ivSnap.setVisibility(View.VISIBLE);
                viewHolder.zhanwei_iv.setVisibility(View.GONE);
                // Cancels any load still pending for this recycled view, so an earlier row's image
                // cannot land on this one.
                Glide.with(activity).clear(viewHolder.ivSnap);
                if (new File(local).exists()) {
                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                    viewHolder.ivSnap.setTag(local);
                    viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.zhanwei)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(activity).load(local).apply(requestOptions).into(viewHolder.ivSnap);
                    // The resolved path and the bean are also passed to
                    // activity.setPlayBackground.
                    activity.setPlayBackground(local, bean);
                } else if (new File(local2).exists()) {
                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                    viewHolder.ivSnap.setTag(local2);
                    viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                    RequestOptions requestOptions2 = new RequestOptions()
                            .error(R.drawable.zhanwei)
                            .placeholder(R.drawable.zhanwei)
                            .fallback(R.drawable.zhanwei);
                    Glide.with(activity).load(local2).apply(requestOptions2).into(viewHolder.ivSnap);

                    activity.setPlayBackground(local2, bean);
                } else {
                    // Only URLs containing "http" are fetched. Anything else leaves the
                    // placeholder and zoomLayout's current visibility as they are.
                    if (bean.url.contains("http") || bean.url.contains("https")) {
                        LogUtils.e("push_", "img url:" + bean.url);
                        viewHolder.ivSnap.setTag(bean.url);
                        RequestOptions requestOptions3 = new RequestOptions()
                                .placeholder(R.drawable.zhanwei)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        // Loaded as a Bitmap so the listener can hand the decoded image to the
                        // activity and have it saved. A failed load hides zoomLayout, which
                        // removes the enlarge tap target.
                        Glide.with(activity).asBitmap().load(bean.url).apply(requestOptions3).addListener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                viewHolder.zoomLayout.setVisibility(View.GONE);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                activity.setPlayBackground(bean, resource);
                                viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                                // The saved file name is DBID (or time when DBID is empty) plus
                                // ".jpg", the same file name that local2 looks for.
                                activity.saveBitmap(resource, bean,
                                        (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg");
                                LogUtils.e("push_", "img down:" + bean.DBID + ".jpg");
                                return true;
                            }
                        }).into(viewHolder.ivSnap);
                    }
                }
            } else {
                // With no url, the placeholder is loaded and zoomLayout is hidden.
                Glide.with(activity).load(R.drawable.zhanwei).into(viewHolder.ivSnap);
                viewHolder.zoomLayout.setVisibility(View.GONE);
            }

            // Swipe setup runs on every bind. The menu is revealed from the right edge and lies
            // beneath the row while the row slides.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.menuLayout);
            viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Closes the previously opened row before recording this one, so opening a
                    // second menu shuts the first.
                    if (lastOpenedSwipeLayout != null && lastOpenedSwipeLayout != layout) {
                        lastOpenedSwipeLayout.close();
                    }
                    lastOpenedSwipeLayout = layout;
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }
            });

            // Opens ImagePagerActivity with a single path: local if that file exists, otherwise
            // local2. The bean is passed with an "alarm" flag, and activity.isFinishing is set to
            // true before the activity starts.
            viewHolder.zoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(bean.url)) {
                        Intent intent = new Intent(activity, ImagePagerActivity.class);
                        ArrayList<String> list = new ArrayList<>();
                        String alarmPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                        String local = alarmPath + bean.did + "/" + bean.url
                                + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                        String local2 = alarmPath + bean.did + "/"
                                + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                        if (new File(local).exists()) {
                            list.add(local);
                        } else {
                            list.add(local2);
                        }

                        intent.putExtra("image_urls", list);
                        intent.putExtra("alarm", "true");
                        intent.putExtra("bean", bean);
                        activity.isFinishing = true;
                        activity.startActivity(intent);
                    }

                }
            });

            // Marks the message read once (readed becomes "0", is saved by DBID and the dot is
            // redrawn). On every tap it then asks the activity to show the image for this
            // position.
            viewHolder.pushLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"0".equalsIgnoreCase(bean.readed)) {
                        bean.readed = "0";
                        dm.updatePushDataReaded("0", bean.DBID);
                        viewHolder.iv_isRead.setBackground(activity.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                    }
                    activity.showImgWhenClick(bean, position);
                }
            });
            // Same handler as pushLayout, so a tap on the text area behaves like a tap on the
            // card.
            viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"0".equalsIgnoreCase(bean.readed)) {
                        bean.readed = "0";
                        dm.updatePushDataReaded("0", bean.DBID);
                        viewHolder.iv_isRead.setBackground(activity.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                    }
                    activity.showImgWhenClick(bean, position);
                }
            });
            // The row at activity.gifPosition shows an animated GIF instead of the play button,
            // except for event 10112. When controller.isTag is set, this bind clears the flag and
            // leaves both views unchanged, so the GIF appears on the next bind of that row.
            if (activity.gifPosition == position && !("10112".equals(bean.event))) {
                if (controller.isTag) {
                    controller.isTag = false;
                } else {
                    viewHolder.iv_push_play.setVisibility(View.GONE);
                    viewHolder.ll_gif.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(R.drawable.push_playback_gif).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(viewHolder.iv_gif);
                }
            } else {
                viewHolder.ll_gif.setVisibility(View.GONE);
                viewHolder.iv_push_play.setVisibility(View.VISIBLE);
            }

            // The delete menu gets a listener only when the P6SMessageV2 flag or messageSaleUrl is
            // missing.
            if (!"true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2)
                    || TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                viewHolder.menuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is refused with a toast while activity.checkPlay reports this
                        // position as playing.
                        if (activity.checkPlay(position)){
                            ToastUtil.showToast(activity, activity.getString(R.string.playing));
                            return;
                        }
                        CustomDialog dialog = new CustomDialog(activity);
                        dialog.setTitle(activity.getString(R.string.confirm_delete));
                        dialog.setShowTitle(true);
                        dialog.setShowContent(false);
                        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
                            @Override
                            public void onCancel(CustomDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(CustomDialog dialog) {
                                // DBID is read once and used for the database row, the list match
                                // and the snapshot file name.
                                String dbid = bean.DBID;
                                dialog.dismiss();

                                // Removes the database row, then the first showList entry with the
                                // same DBID along with its snapshot at the url-plus-DBID path. The
                                // loop breaks right after remove, which avoids the
                                // ConcurrentModificationException that continuing the for-each
                                // would raise.
                                dm.removePushData(bean.did, dbid, dbid);
                                for (PushBean tempBean : controller.showList) {
                                    if (tempBean.DBID.equals(dbid)) {
                                        String path = activity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                                        String filePath = path + tempBean.did + "/" + tempBean.url + tempBean.DBID + ".jpg";
                                        File file = new File(filePath);
                                        if (file.exists() && file.isFile()) {
                                            file.delete();
                                        }

                                        controller.showList.remove(tempBean);
                                        break;
                                    }
                                }

                                // Broadcasts the remaining count as a string under
                                // UPDATE_ALARM_MSG_BY_ALARM, then rebinds all rows. When the list
                                // is empty, controller.getPushData is called.
                                Intent msgIntent = new Intent();
                                msgIntent.setAction("UPDATE_ALARM_MSG_BY_ALARM");
                                msgIntent.putExtra("msg", controller.showList.size() + "");
                                MyApplication.app.sendBroadcast(msgIntent);
                                notifyDataSetChanged();
                                if (controller.showList.size() == 0) {
                                    controller.getPushData();
                                }
                            }

                        });
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Returns a label in full-width parentheses for channel "1" or "2" on PreviewVersion 1
     * devices, and an empty string for any other channel or version. Example: PreviewVersion 1
     * with channel "2" yields the panoramic_gun_machine text in parentheses.
     */
    private String getH82Text(PushBean bean) {
        String appendText = "";
        if (curDeviceInfo.PreviewVersion == 1) {
            if ("1".equals(bean.channel)) {
                appendText = "（" + activity.getString(R.string.tracking_ball_machine) + "）";
            }else if ("2".equals(bean.channel)) {
                appendText = "（" + activity.getString(R.string.panoramic_gun_machine) + "）";
            }
        }
        return appendText;
    }

    /**
     * Looks up the child views once per inflated row so every bind reuses the references.
     * findViewById returns null for an id missing from item_lv_push_img, which leaves that field
     * null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View menuLayout;
        public SwipeLayout swipeLayout;
        public TextView push_tv_type;
        public ImageView ivRecord;
        public TextView tvTime;
        public TextView tvTime2;
        public TextView tv_num;
        public TextView tv_total_duration;
        public TextView tv_statistics_time;
        public ImageView iv_isRead;
        public RoundedGifImageView ivSnap;
        public LinearLayout pushLayout;
        public TextView push_tv_type2;
        public RelativeLayout zoomLayout;
        public TextView tv_playback;
        public LinearLayout push_layout2;
        public TextView tv_name2;
        public LinearLayout tvLayout2;
        public LinearLayout tvLayout;
        public ImageView zhanwei_iv;
        public RelativeLayout rl_img;
        public ImageView iv_gif;
        public LinearLayout ll_gif;
        public ImageView iv_push_play;
        public TextView tv_isRead2;
        public TextView tvChannelName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            menuLayout = itemView.findViewById(R.id.menu_layout);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            push_tv_type = itemView.findViewById(R.id.push_tv_type);
            tvTime = itemView.findViewById(R.id.push_tv_time);
            iv_isRead = itemView.findViewById(R.id.iv_isRead);
            ivSnap = itemView.findViewById(R.id.push_iv);
            zhanwei_iv = itemView.findViewById(R.id.zhanwei_iv);
            zoomLayout = itemView.findViewById(R.id.iv);
            pushLayout = itemView.findViewById(R.id.push_layout);
            tvLayout = itemView.findViewById(R.id.push_img_tv_layout);
            tvTime2 = itemView.findViewById(R.id.push_tv_time2);
            tv_statistics_time = itemView.findViewById(R.id.tv_statistics_time);
            tv_total_duration = itemView.findViewById(R.id.tv_total_duration);
            tv_num = itemView.findViewById(R.id.tv_num);
            push_tv_type2 = itemView.findViewById(R.id.push_tv_type2);
            tv_isRead2 = itemView.findViewById(R.id.tv_isRead2);
            tv_name2 = itemView.findViewById(R.id.tv_name2);
            tvLayout2 = itemView.findViewById(R.id.push_img_tv_layout2);
            push_layout2 = itemView.findViewById(R.id.push_layout2);
            rl_img = itemView.findViewById(R.id.rl_img);
            iv_gif = itemView.findViewById(R.id.iv_gif);
            ll_gif = itemView.findViewById(R.id.ll_gif);
            iv_push_play = itemView.findViewById(R.id.push_item_play);
            tvChannelName = itemView.findViewById(R.id.push_tv_channel_name);
        }
    }
}
