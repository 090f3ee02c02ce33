package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.widget.XListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Alarm push message list. Its adapters build each row of the alarm and
 * statistics message list, bind its click handlers and load its snapshot.
 */
public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener
        , IAVListener, P2POfflineListener {

    private DeviceInfo curDeviceInfo;
    private Dialog exitDialog;
    private boolean isFinishing = false;
    private ImageView iv_background;
    private List<PushBean> showList = new ArrayList<>();
    private String curDid = "";
    private boolean hasCloud = false;
    private String time = "";
    private boolean isToPlaying = false;
    private boolean isPlayingTS = false;
    /**
     * -1 matches no row, so no row shows the playback animation.
     */
    private int position = -1;
    private boolean isOffline = false;
    private boolean isTag = false;
    private int playPosition = -1;
    private boolean isSet = false;
    private boolean hasSdcard = false;
    private ArrayList<String> list = new ArrayList<>();
    public boolean isObsPlayback = false;
    private int mediaCurState;
    private boolean obsPlaybackIsPause;

    class PushAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            public RoundedImageView ivSnap;
            public ImageView ivRecord;
            public RelativeLayout zoomLayout;
            public TextView tvTime, tvTime2;
            public TextView push_tv_type;
            public LinearLayout tvLayout, tvLayout2, ll_gif, llLeftSlidButton;
            public LinearLayout pushLayout;
            public ImageView iv_push, iv_isRead, iv_gif, zhanwei_iv;
            public TextView tv_playback;
            public TextView tv_statistics_time, tv_total_duration, tv_num;
            public ImageView iv_push_play;
            public SwipeMenuLayout swipe;
            public RelativeLayout rl_img;
            public LinearLayout push_layout2;
            public TextView push_tv_type2;
            public TextView tv_isRead2;
            public TextView tv_name2;
        }

    }



    /**
     * Adapter for showList. A single row layout serves both alarm rows and statistics rows, and
     * each bind switches which parts are visible.
     */
    class PushObsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public PushObsAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes straight from the activity's showList, so any change to that list
            // must be followed by notifyDataSetChanged.
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // 得到当前位置数据
            final PushBean bean = showList.get(position);
            View view = null;
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no view to recycle. Its holder is stored in
            // the view's tag and reused on later binds.
            if (v == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_lv_push_img_p6smessage, null, false);
                viewHolder.llLeftSlidButton = view.findViewById(R.id.llLeftSlidButton);
                viewHolder.swipe = view.findViewById(R.id.swipe);
                viewHolder.iv_push = view.findViewById(R.id.iv_push);
                viewHolder.push_tv_type = view.findViewById(R.id.push_tv_type);
                viewHolder.tvTime = view.findViewById(R.id.push_tv_time);
                viewHolder.iv_isRead = view.findViewById(R.id.iv_isRead);
                viewHolder.ivSnap =  view.findViewById(R.id.push_iv);
                viewHolder.zhanwei_iv = view.findViewById(R.id.zhanwei_iv);
                viewHolder.zoomLayout =  view.findViewById(R.id.iv);
                viewHolder.pushLayout = view.findViewById(R.id.push_layout);
                viewHolder.tvLayout = view.findViewById(R.id.push_img_tv_layout);
                viewHolder.tvTime2 = view.findViewById(R.id.push_tv_time2);
                viewHolder.tv_statistics_time = view.findViewById(R.id.tv_statistics_time);
                viewHolder.tv_total_duration = view.findViewById(R.id.tv_total_duration);
                viewHolder.tv_num = view.findViewById(R.id.tv_num);
                viewHolder.push_tv_type2 =  view.findViewById(R.id.push_tv_type2);
                viewHolder.tv_isRead2 = view.findViewById(R.id.tv_isRead2);
                viewHolder.tv_name2 = view.findViewById(R.id.tv_name2);
                viewHolder.tvLayout2 = view.findViewById(R.id.push_img_tv_layout2);
                viewHolder.push_layout2 = view.findViewById(R.id.push_layout2);
                viewHolder.rl_img = view.findViewById(R.id.rl_img);
                viewHolder.iv_gif =  view.findViewById(R.id.iv_gif);
                viewHolder.ll_gif = view.findViewById(R.id.ll_gif);
                viewHolder.iv_push_play =  view.findViewById(R.id.push_item_play);

                view.setTag(viewHolder);
            } else {
                view = v;
                viewHolder = (ViewHolder) view.getTag();
            }

            // The event code is stored on the row's view so the play button handler can read it
            // when clicked (see the play click handler). Because views are recycled, this tag
            // always holds the event of the row currently bound, not the one bound when the view
            // was created.
            viewHolder.tvLayout.setTag(bean.event);
            // Events "708" and "709" are statistics rows with no snapshot or playback. Every other
            // event gets the alarm layout with an image, a play button and swipe-to-delete.
            if (!"708".equals(bean.event) && !"709".equals(bean.event)) {
                viewHolder.rl_img.setVisibility(View.VISIBLE);
                viewHolder.push_layout2.setVisibility(View.GONE);
                viewHolder.pushLayout.setVisibility(View.VISIBLE);

                if ("10110".equals(bean.event)) {
                    viewHolder.push_tv_type.setText(getResources().getString(R.string.al_face_stanger) + getH82Text(bean));

                } else if ("10111".equals(bean.event)) {
                    viewHolder.push_tv_type.setText(bean.userName + getResources().getString(R.string.al_discover) + getH82Text(bean));
                } else {
                    viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event) + getH82Text(bean));
                }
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
                    // Clear the icon for other events so a recycled view does not keep the
                    // previous row's icon.
                    viewHolder.iv_push.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bean.time)) {
                    viewHolder.tvTime.setText(bean.time);
                } else {
                    // Used only when time is empty. eventTime must then parse as a long, or this
                    // throws NumberFormatException.
                    viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                }
                viewHolder.iv_isRead.setVisibility(View.VISIBLE);
                // readState 0 means unread: the click handlers call readEvent only in that case.
                if (bean.readState == 0) {
                    viewHolder.iv_isRead.setBackground(getResources().getDrawable(R.drawable.alarm_shape));
                } else {
                    viewHolder.iv_isRead.setBackground(getResources().getDrawable(R.drawable.alarm_not_read_shape));
                }

                if ("211".equals(bean.event) || "212".equals(bean.event) || "10123".equals(bean.event) || "10106".equals(bean.event)) {
                    viewHolder.ivSnap.setVisibility(View.GONE);
                } else {
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                }
                // A final copy is needed because the lambda and anonymous listeners must capture
                // the holder, and viewHolder is assigned in two branches.
                final ViewHolder viewHolder2 = viewHolder;
                viewHolder.iv_push_play.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (DoubleClickAble.isFastDoubleClick()) {
                            return;
                        }
                        // Guests need playback access before anything else is checked.
                        if (DeviceUtils.isGuest(curDeviceInfo.getAttr3()) && !AccessUtils.hasPlaybackAccess(PushImgActivity.this, curDeviceInfo)) {
                            ToastUtil.showToast(getString(R.string.permission_no_access));
                            return;
                        }
                        // Read from the view tag rather than from the captured bean, so a recycled
                        // view checks the event it currently shows.
                        String event = (String) viewHolder2.tvLayout.getTag();
                        if ("708".equals(event) || "709".equals(event)) {
                            return;
                        }
                        // When the device is offline, the progress dialog is shown and the device
                        // is checked instead of starting playback.
                        if (isOffline) {
                            exitDialog.show();
                            exitDialog.setCanceledOnTouchOutside(true);
                            checkDev(curDid, bean, position);
                            return;
                        }
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        // playPosition is recorded before playBack is called.
                        playPosition = position;
                        playBack(bean, position);
                    }
                });

                // With neither url present, the placeholder is shown and the zoom area is hidden,
                // so the image cannot be opened.
                if (TextUtils.isEmpty(bean.url) && TextUtils.isEmpty(bean.spareUrl)) {
                    Glide.with(mContext).load(R.drawable.zhanwei).into(viewHolder.ivSnap);
                    viewHolder.zoomLayout.setVisibility(View.GONE);
                } else {
                    // Cached snapshots are stored under <external files>/p6slite/alarm/<did>/. The
                    // primary name is url + id + ".jpg", and the spare name is id + ".jpg". The id
                    // is eventId, or time when eventId is empty. For example, did "A1", url "x"
                    // and eventId "42" give ".../A1/x42.jpg" and ".../A1/42.jpg".
                    String imgPathStr = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    final String imgName = imgPathStr + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                    String imgSpareName = imgPathStr + bean.did + "/" + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                    viewHolder.ivSnap.setBackground(getResources().getDrawable(R.drawable.zhanwei));
                    viewHolder.zhanwei_iv.setVisibility(View.GONE);
                    // The primary file is preferred and the spare is checked second. Only when
                    // neither is on disk is a download started.
                    if ((new File(imgName)).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(imgName);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(mContext).load(imgName).into(viewHolder.ivSnap);
                        // isSet lets the header background be set once, from the first bound row
                        // whose url contains the url of the list's first item.
                        if (!isSet && showList.size() > 0 && bean.url.contains(showList.get(0).url)) {
                            isSet = true;
                            Glide.with(mContext).load(imgName).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei).fallback(R.drawable.zhanwei).into(iv_background);
                        }
                    } else if ((new File(imgSpareName)).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(imgSpareName);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(mContext).load(imgSpareName).into(viewHolder.ivSnap);
                        if (!isSet && showList.size() > 0 && bean.url.contains(showList.get(0).url)) {
                            isSet = true;
                            Glide.with(mContext).load(imgSpareName).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei).fallback(R.drawable.zhanwei).into(iv_background);
                        }
                    } else {
                        // A download starts only when a url contains "http". Otherwise the
                        // placeholder background stays.
                        if (bean.url.contains("http") || bean.url.contains("https")) {
                            downloadImg(viewHolder, bean);
                        } else if (bean.spareUrl.contains("http") || bean.spareUrl.contains("https")) {
                            downloadSpareImg(viewHolder, bean);
                        }
                    }
                }

                viewHolder.zoomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        // Only rows with a non-empty url open the pager. The spare path is passed
                        // whenever the primary file is absent, whether or not the spare exists.
                        if (!TextUtils.isEmpty(bean.url)) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            ArrayList<String> images = new ArrayList<>();
                            String imgPathStr = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                            String imgName = imgPathStr + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                            String imgSpareName = imgPathStr + bean.did + "/" + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                            if ((new File(imgName)).exists()) {
                                images.add(imgName);
                            } else {
                                images.add(imgSpareName);
                            }
                            intent.putExtra("image_urls", images);
                            intent.putExtra("alarm", "true");
                            isFinishing = true;
                            startActivity(intent);
                        }
                    }
                });

                viewHolder.pushLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        showImgWhenClick(bean, position);
                    }
                });

                viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        showImgWhenClick(bean, position);
                    }
                });

                // The row whose index equals the activity's position field shows the playback
                // animation instead of the play button. isTag acts once: the first bind of that
                // row after it is set leaves both views unchanged and clears the flag, and later
                // binds show the animation.
                if (PushImgActivity.this.position == position) {
                    if (isTag) {
                        isTag = false;
                    } else {
                        viewHolder.iv_push_play.setVisibility(View.GONE);
                        viewHolder.ll_gif.setVisibility(View.VISIBLE);
                        Glide.with(PushImgActivity.this).load(R.drawable.push_playback_gif).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder.iv_gif);
                    }
                } else {
                    viewHolder.ll_gif.setVisibility(View.GONE);
                    // The play button is shown only when the device has cloud storage or an SD
                    // card.
                    if (hasCloud || hasSdcard) {
                        viewHolder.iv_push_play.setVisibility(View.VISIBLE);
                    }
                }
                viewHolder.llLeftSlidButton.setOnClickListener((clickedView)->{
                    // media state 1: playing
                    if (((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1 || isPlayingTS || isToPlaying) && PushImgActivity.this.position == position) {
                        ToastUtil.showToast(PushImgActivity.this, getString(R.string.playing));
                    } else {
                        CustomDialog deleteDialog = new CustomDialog(PushImgActivity.this);
                        deleteDialog.setTitle(getString(R.string.confirm_delete));
                        deleteDialog.setShowTitle(true);
                        deleteDialog.setShowContent(false);
                        deleteDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                            @Override
                            public void onCancel(CustomDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(CustomDialog dialog) {
                                dialog.dismiss();
                                // Close the swipe menu before deleting so the recycled view is not
                                // left open on the row that takes this position.
                                viewHolder2.swipe.quickClose();
                                delEvent(bean.eventId, position);
                            }
                        });
                        deleteDialog.show();
                    }
                });

            } else {
                // statistics events "708" and "709"
                viewHolder.tv_isRead2.setVisibility(View.GONE);
                // Statistics rows reuse pushLayout for the title and time. The second layout stays
                // hidden in both branches.
                viewHolder.push_layout2.setVisibility(View.GONE);
                viewHolder.pushLayout.setVisibility(View.VISIBLE);
                viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event) + getH82Text(bean));
                if (!TextUtils.isEmpty(bean.time)) {
                    viewHolder.tvTime.setText(bean.time);
                } else {
                    viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                }

                // Hiding the image area also hides the snapshot and play button for statistics
                // rows.
                viewHolder.rl_img.setVisibility(View.GONE);

                if ("709".equals(bean.event)) {

                    // Event "709" shows the count and the total duration in minutes, and "708"
                    // shows only the count. An empty value is shown as "0".
                    viewHolder.tv_num.setText(getString(R.string.lg_human_number) + "："+ (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                    viewHolder.tv_total_duration.setVisibility(View.VISIBLE);
                    viewHolder.tv_total_duration.setText(getString(R.string.message_all_time) + "：" + (TextUtils.isEmpty(bean.Time) ? "0":bean.Time) + "min");
                } else {
                    viewHolder.tv_total_duration.setVisibility(View.GONE);

                    viewHolder.tv_num.setText(getString(R.string.kl_human_number) + "："+ (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                }

                String start = "";
                String end = "";
                // StartTm and EndTm are expected as digit strings split 4-2-rest, for example
                // "12345678" becomes "1234-56-78". A value of exactly six characters leaves the
                // last part empty, and one shorter than six is shown as an empty string.
                if (!TextUtils.isEmpty(bean.StartTm) && bean.StartTm.length() >= 6) {
                    start = bean.StartTm.substring(0, 4) + "-" + bean.StartTm.substring(4, 6) + "-" +
                            bean.StartTm.substring(6);
                }
                if (!TextUtils.isEmpty(bean.EndTm) && bean.EndTm.length() >= 6) {
                    end = bean.EndTm.substring(0, 4) + "-" + bean.EndTm.substring(4, 6) + "-" +
                            bean.EndTm.substring(6);
                }
                // The range always spans whole days, from 00:00 on the start day to 24:00 on the
                // end day.
                viewHolder.tv_statistics_time.setText(getString(R.string.statistic__time) + "："+start+" 00:00 - "+end+" 24:00");
            }
            return view;
        }

        class ViewHolder {
            public RoundedImageView ivSnap;
            public ImageView ivRecord;
            public RelativeLayout zoomLayout;
            public TextView tvTime, tvTime2;
            public TextView push_tv_type;
            public LinearLayout tvLayout, tvLayout2, ll_gif, llLeftSlidButton;
            public LinearLayout pushLayout;
            public ImageView iv_push, iv_isRead, iv_gif, zhanwei_iv;
            public TextView tv_playback;
            public TextView tv_statistics_time, tv_total_duration, tv_num;
            public ImageView iv_push_play;
            public SwipeMenuLayout swipe;
            public RelativeLayout rl_img;
            public LinearLayout push_layout2;
            public TextView push_tv_type2;
            public TextView tv_isRead2;
            public TextView tv_name2;
        }
    }
}
