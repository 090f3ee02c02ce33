/*
 * Binds a list of push event records to recycler rows, each showing a time, a read marker, an
 * event caption and, optionally, a captured image with a play icon or an animated playback
 * indicator. onBindViewHolder chooses the caption by event code. For code 10139 it extends the
 * caption asynchronously with a start~end clock range fetched from the record's dataUrl, parsed by
 * parseTimeRangeFromJson and parseTime2HS, and memoised per eventId in timeRangeCache. Image
 * loading goes through loadImageView1, which picks the first usable URL and hands it to loadUrl
 * for Glide. A row click stores its position in lastPosition and notifies the listener;
 * setLastPosition later rebinds every row so only that row shows the animation.
 */
package com.velleno.p6slite.playback.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.TimeUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setList swaps the backing list without notifying RecyclerView, so a rebind such as the one in
 * setLastPosition must follow before new rows appear.
 */
public class CCTVMsgAdapter extends RecyclerView.Adapter<CCTVMsgAdapter.ViewHolder> {
    /**
     * Replaced by reference in setList; getItemCount and binding read it directly, and it starts
     * empty.
     */
    private List<PushBean> mList = new ArrayList<>();
    protected Context mContext;
    private onItemClickListener listener;
    /**
     * Adapter position of the last clicked row, or -1 for none; the row bound at that position
     * shows the animated indicator instead of the play icon.
     */
    private int lastPosition = -1;
    
    // 缓存时间范围，避免重复请求
    private final Map<String, String> timeRangeCache = new HashMap<>();
    
    /**
     * Reads the clock-bearing strings from the 10139 detail response; the pattern has no zone
     * field, so parseTime2HS strips a trailing offset first.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
    
    /**
     * H is unpadded: a time of 09:05 prints as "9:05", 17:21 as "17:21".
     */
    SimpleDateFormat outputFormat = new SimpleDateFormat("H:mm", Locale.ENGLISH);
    
    public CCTVMsgAdapter(Context ctx) {
        mContext = ctx;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A failure clears the highlighted row, while success keeps the position stored by the click
     * handler; either way every row is rebound, so the animation moves or disappears.
     */
    public void setLastPosition(boolean isSuccess) {
        if(!isSuccess) {
            lastPosition = -1;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself while layout params still
        // come from parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cctv_obs_msg, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Resets the highlight and forces 10139 rows to refetch their range on their next bind; it
     * calls no notify method, so the caller must trigger a rebind.
     */
    public void setList(List<PushBean> list) {
        mList = list;
        lastPosition = -1;
        
        // 列表更新时清空缓存，确保数据最新
        timeRangeCache.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final PushBean bean = mList.get(position);
        // eventTime must be a decimal number string, otherwise Long.parseLong throws and binding
        // fails.
        holder.tvTime.setText(TimeUtils.formatDualTime(Long.parseLong(bean.eventTime)));
        /* 0表示未读*/
        holder.imgRead.setSelected(bean.readState == 0);
        // Default caption for the code, used by the 10132 and 10139 branches and the final
        // fallback.
        String eventName = NotifyBean.getEventName(mContext, bean.event);
        
        // CCTV: 隐藏tvType
        holder.tvType.setText("");
        // Reset on each bind because holders are reused; only the 10132 branch with a plate shows
        // it again.
        holder.tvType.setVisibility(View.GONE);
        
        // CCTV: 设置tvEvent的基础内容
        DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.did);
        if (!TextUtils.isEmpty(bean.des) && (
                (deviceInfo != null && !"true".equals(deviceInfo.LPRorFaceReco)) ||
                        !("200".equals(bean.event) || "206".equals(bean.event) ||
                                "714".equals(bean.event) || "10103".equals(bean.event) ||
                                "10110".equals(bean.event) || "10111".equals(bean.event) ||
                                "10115".equals(bean.event) || "10127".equals(bean.event) || "10132".equals(bean.event)))) {
            holder.tvEvent.setText(bean.des);
        } else if ("10110".equals(bean.event)) {
            holder.tvEvent.setText(mContext.getResources().getString(R.string.al_face_stanger));
        } else if ("10111".equals(bean.event)) {
            // The literal text "null" is treated like empty, so such a name falls back to the
            // al_face_follow string.
            if (!TextUtils.isEmpty(bean.userName) && !"null".equals(bean.userName)) {
                holder.tvEvent.setText(String.format("%s", bean.userName));
            } else {
                holder.tvEvent.setText(String.format("%s", mContext.getResources().getString(R.string.al_face_follow)));
            }
        } else if ("10103".equals(bean.event)) {
            // "NA" is tested before the emptiness check so it gets its own string instead of being
            // shown as a plate.
            if (("NA").equals(bean.licencePlate)) {
                holder.tvEvent.setText(String.format("%s", mContext.getResources().getString(R.string.car_identification)));
            } else if (!TextUtils.isEmpty(bean.licencePlate) && !"null".equals(bean.licencePlate)) {
                holder.tvEvent.setText(bean.licencePlate);
            } else {
                holder.tvEvent.setText(String.format("%s", mContext.getResources().getString(R.string.no_card_car)));
            }
        } else if ("10132".equals(bean.event)) {
            holder.tvEvent.setText(eventName);
            if (!TextUtils.isEmpty(bean.licencePlate) && !"null".equals(bean.licencePlate)) {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(bean.licencePlate);
            }
        } else if ("710".equals(bean.event)) {
            holder.tvEvent.setText(mContext.getString(R.string.push_field_invade));
        } else if ("10136".equals(bean.event)) {
            String push_field_invade = mContext.getString(R.string.push_field_invade);
            // target is read as key and value joined by "-", and only the first two parts are
            // used. For example "person-enter" gives the base string, "-", then the person_enter
            // string. An unknown key or value, or a target with no "-", keeps the base string.
            if(!TextUtils.isEmpty(bean.target)){
                try {
                    String[] split = bean.target.split("-");
                    if(split.length > 1) {
                        String key = split[0];
                        String value = split[1];
                        if("person".equals(key)) {
                            if ("enter".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.person_enter);
                            } else if ("leave".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.person_leave);
                            } else if ("retention".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.person_retention);
                            }
                        } else if ("MotorVehicle".equals(key)) {
                            if ("enter".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.motorVehicle_enter);
                            } else if ("leave".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.motorVehicle_leave);
                            } else if ("retention".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.motorVehicle_retention);
                            }
                        } else if ("NonMotorVehicle".equals(key)) {
                            if ("enter".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.non_motorVehicle_enter);
                            } else if ("leave".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.non_motorVehicle_leave);
                            } else if ("retention".equals(value)) {
                                push_field_invade = mContext.getString(R.string.push_field_invade)
                                        + "-" + mContext.getString(R.string.non_motorVehicle_retention);
                            }
                        }
                    }
                }catch (Exception exception){
                    holder.tvEvent.setText(push_field_invade);
                }
            }
            // Runs on every path, including after the catch, so the caption ends as the composed
            // or the base string.
            holder.tvEvent.setText(push_field_invade);
        } else if ("10139".equals(bean.event)) {
            // CCTV: 处理eventId为10139的消息
            final String currentEventId = bean.eventId;
            
            // 立即显示基础的eventName，保证基本显示
            final String finalEventName = eventName;
            // Set first so the row has a caption while the request is pending or if it never
            // completes.
            holder.tvEvent.setText(eventName);
            
            // 1. 从缓存获取时间范围
            String cachedTimeRange = timeRangeCache.get(currentEventId);
            // Each eventId has three states: absent (never fetched), "" (fetched with no usable
            // range, or failed), or a formatted range.
            if (cachedTimeRange != null) {
                // 2. 如果缓存中有数据，直接显示（这里不需要tag验证，因为是同步操作）
                if (TextUtils.isEmpty(cachedTimeRange)) {
                    // 缓存的结果表示此为空，直接显示eventName
                    holder.tvEvent.setText(eventName);
                } else {
                    // Example: a range of "17:21~18:25" produces eventName, a full-width colon,
                    // "17:21~18:25", then the home_nobody string.
                    String displayText = MessageFormat.format("{0}：{1}{2}", finalEventName, cachedTimeRange, mContext.getString(R.string.home_nobody));
                    holder.tvEvent.setText(displayText);
                }
            } else {
                // 3. 缓存未命中，且能取到 dataUrl，发起异步请求扩展显示
                if (!TextUtils.isEmpty(bean.dataUrl)) {
                    // The tag holds the eventId that started the request; a bind that hits the
                    // cache does not set it.
                    String dataUrl = bean.dataUrl;
                    
                    // 设置tag防止ViewHolder复用错乱
                    holder.tvEvent.setTag(currentEventId);
                    
                    // 开始异步获取时间范围
                    EasyHttp.getInstance().getWithRawCallback(dataUrl, null, new EasyCallBack() {
                        // The callbacks capture holder and currentEventId, so a result arriving
                        // after the holder was rebound to another 10139 record finds a different
                        // tag and is not displayed.
                        @Override
                        public void onSuccess(String json) {
                            // 检查Activity是否已经finishing
                            if (mContext instanceof Activity) {
                                // A finishing Activity ends the callback before caching, so a
                                // later bind would request again.
                                if (((Activity) mContext).isFinishing()) {
                                    return;
                                }
                            }
                            
                            // 验证tag，确保ViewHolder还是同一个数据
                            Object currentTag = holder.tvEvent.getTag();
                            // A mismatched tag here also skips caching.
                            if (currentTag == null || !TextUtils.equals(String.valueOf(currentTag), currentEventId)) {
                                return;
                            }
                            
                            try {
                                // parseTimeRangeFromJson handles JSONException itself and returns
                                // "" instead of throwing. The result is cached before the second
                                // tag check, so it is reused on a later bind even if this holder
                                // was rebound meanwhile.
                                String timeRange = parseTimeRangeFromJson(json);
                                
                                // 将结果存入缓存
                                timeRangeCache.put(currentEventId, timeRange);
                                
                                // 再次验证tag（防止异步过程中ViewHolder被复用）
                                currentTag = holder.tvEvent.getTag();
                                if (currentTag != null && TextUtils.equals(String.valueOf(currentTag), currentEventId)) {
                                    if (TextUtils.isEmpty(timeRange)) {
                                        holder.tvEvent.setText(eventName);
                                    } else {
                                        String displayText = MessageFormat.format("{0}：{1}{2}", finalEventName, timeRange, mContext.getString(R.string.home_nobody));
                                        holder.tvEvent.setText(displayText);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 将失败结果也存入缓存，避免重复请求
                                timeRangeCache.put(currentEventId, "");
                                
                                // 失败时也验证tag
                                if (holder.tvEvent.getTag() != null && 
                                    TextUtils.equals(String.valueOf(holder.tvEvent.getTag()), currentEventId)) {
                                    holder.tvEvent.setText(eventName);
                                }
                            }
                        }

                        // Returns true on every path; when the Activity is finishing or the tag no
                        // longer matches, the cache is left untouched.
                        @Override
                        public boolean onFail(int code, String message) {
                            // 检查Activity是否已经finishing
                            if (mContext instanceof Activity) {
                                if (((Activity) mContext).isFinishing()) {
                                    return true;
                                }
                            }
                            
                            // 验证tag，确保ViewHolder还是同一个数据
                            Object currentTag = holder.tvEvent.getTag();
                            if (currentTag == null || !TextUtils.equals(String.valueOf(currentTag), currentEventId)) {
                                return true;
                            }
                            
                            // 失败时也要存入缓存，避免重复请求
                            timeRangeCache.put(currentEventId, "");
                            holder.tvEvent.setText(eventName);
                            return true;
                        }
                    });
                }
                // 如果没有 dataUrl，保持已设置的基础显示
            }
        } else {
            holder.tvEvent.setText(eventName);
        }
        
        // 这些事件不显示抓图和播放
        if ("708".equals(bean.event) || "709".equals(bean.event) || "10112".equals(bean.event) ||
                "211".equals(bean.event) || "212".equals(bean.event) || "10123".equals(bean.event) ||
                "10106".equals(bean.event)) {
            
            holder.llGif.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.GONE);
            holder.imgCapture.setVisibility(View.GONE);
            holder.imgInfo.setVisibility(View.GONE);
            // The handler set after this if/else replaces this null for every row.
            holder.layout.setOnClickListener(null);
        } else {
            // The branches below set both the animation and the play icon, so a reused holder is
            // reset whichever state it held before.
            holder.imgCapture.setVisibility(View.VISIBLE);
            if (lastPosition == position) {
                holder.imgPlay.setVisibility(View.GONE);
                holder.llGif.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // RESOURCE keeps the decoded animation on disk for reuse across binds.
                Glide.with(mContext).load(R.drawable.push_playback_gif).apply(options).into(holder.imgGif);
            } else {
                holder.llGif.setVisibility(View.GONE);
                holder.imgPlay.setVisibility(View.VISIBLE);
            }
            // With all four URLs empty the info icon is hidden and no image request is made.
            if (TextUtils.isEmpty(bean.facePictureUrl) && TextUtils.isEmpty(bean.spareFacePictureUrl)
                    && TextUtils.isEmpty(bean.url) && TextUtils.isEmpty(bean.spareUrl)) {
                holder.imgInfo.setVisibility(View.GONE);
            } else {
                loadImageView1(bean, holder, bean.facePictureUrl, bean.spareFacePictureUrl, bean.url, bean.spareUrl);
            }
        }

        // Captures the position at bind time and stores it without rebinding, so the animation
        // appears only after a later refresh such as setLastPosition.
        holder.layout.setOnClickListener((v) -> {
            lastPosition = position;
            if (listener != null) {
                listener.onItemClickListener(position, bean);
            }
        });
    }

    /**
     * loadImageView
     *
     * @param pushBean                pushBean
     * @param holder                  holder
     * @param facePictureUrl          facePictureUrl
     * @param spareFacePictureUrl     spareFacePictureUrl
     * @param pictureUrl              pictureUrl
     * @param sparePictureUrl         sparePictureUrl
     */
    public void loadImageView1(PushBean pushBean, ViewHolder holder, String facePictureUrl,String spareFacePictureUrl, String pictureUrl,String sparePictureUrl) {
        // 先加载人脸大图
        if (!TextUtils.isEmpty(facePictureUrl)) {
            // URLs are tried in this order: face, spare face, picture, spare picture, and only a
            // value containing "http" counts. A qualifying primary is passed with its spare as
            // fallback, while a spare chosen alone goes with an empty primary. If none qualifies,
            // nothing loads and the info icon keeps its earlier visibility.
            if (facePictureUrl.contains("http") || facePictureUrl.contains("https")) {
                loadUrl(pushBean, holder, facePictureUrl, spareFacePictureUrl);
                return;
            }
        }
        if (!TextUtils.isEmpty(spareFacePictureUrl)) {
            if (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https")) {
                loadUrl(pushBean, holder, "", spareFacePictureUrl);
                return;
            }
        }
        if (!TextUtils.isEmpty(pictureUrl)) {
            if (pictureUrl.contains("http") || pictureUrl.contains("https")) {
                loadUrl(pushBean, holder, pictureUrl, sparePictureUrl);
                return;
            }
        }
        // Last candidate, so it needs no return.
        if (!TextUtils.isEmpty(sparePictureUrl)) {
            if (sparePictureUrl.contains("http") || sparePictureUrl.contains("https")) {
                loadUrl(pushBean, holder, "", sparePictureUrl);
            }
        }
    }

    /**
     * Makes the info icon visible before any request, then loads into imgCapture with zhanwei as
     * placeholder and error image and with full disk caching.
     */
    private void loadUrl(PushBean pushBean, final ViewHolder holder, String facePictureUrl, String spareFacePictureUrl) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        options.placeholder(R.drawable.zhanwei);
        options.error(R.drawable.zhanwei);
        // A one-element array lets the Glide failure listener replace the URL that the info click
        // later passes on. It starts as the primary when that is non-empty, otherwise the spare.
        final String[] addFacePictureUrl = {!TextUtils.isEmpty(facePictureUrl) ? facePictureUrl : spareFacePictureUrl};
        holder.imgInfo.setVisibility(View.VISIBLE);
        // With both URLs, the spare loads as a thumbnail alongside the primary; if the primary
        // fails, the info click switches to the spare while the icon stays visible.
        if (!TextUtils.isEmpty(facePictureUrl) && !TextUtils.isEmpty(spareFacePictureUrl)){
            Glide.with(mContext)
                    .asBitmap()
                    .load(facePictureUrl)
                    .thumbnail(Glide.with(mContext).asBitmap().load(spareFacePictureUrl))
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            addFacePictureUrl[0] = spareFacePictureUrl;
                            // Returning false lets Glide apply the error drawable as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(holder.imgCapture);
        } else {
            // Only one URL is set here; if both are empty, no request is made.
            facePictureUrl = TextUtils.isEmpty(facePictureUrl) ? spareFacePictureUrl : facePictureUrl;
            if (!TextUtils.isEmpty(facePictureUrl)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(facePictureUrl)
                        .apply(options)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (holder != null) {
                                    // A failed single-URL load hides the info icon, while
                                    // imgCapture shows the error drawable.
                                    holder.imgInfo.setVisibility(View.GONE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(holder.imgCapture);
            }
        }

        // The array is read at click time, so a fallback recorded by an earlier failure is used.
        holder.imgInfo.setOnClickListener((v) -> {
            if (listener != null){
                listener.onItemClickInfo(pushBean, addFacePictureUrl[0]);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setList supplies a non-empty list.
        return mList.size();
    }

    /**
     * Looks up the row views once per inflated item. Being an inner class, its private fields are
     * read directly by the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private View llGif;
        private ImageView imgGif;
        private ImageView imgRead;
        private ImageView imgCapture;
        private ImageView imgPlay;
        private TextView tvEvent;
        private TextView tvTime;
        private TextView tvType;
        private View imgInfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            llGif = itemView.findViewById(R.id.ll_gif);
            imgGif = itemView.findViewById(R.id.iv_gif);
            imgPlay = (ImageView) itemView.findViewById(R.id.push_item_play);
            layout = itemView.findViewById(R.id.layout_item_msg);
            imgCapture = (ImageView) itemView.findViewById(R.id.push_iv);
            imgRead = (ImageView) itemView.findViewById(R.id.img_read);
            tvEvent = (TextView) itemView.findViewById(R.id.tv_event);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            imgInfo = itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Callbacks for a row click (position and record) and for an info-icon click (record and the
     * image URL currently chosen for it).
     */
    public interface onItemClickListener{
        void onItemClickListener(int position, PushBean pushBean);
        void onItemClickInfo(PushBean pushBean,String pictureUrl);
    }
    
    /**
     * 从JSON字符串中解析时间范围信息
     * 格式 info.{StartTime,EndTime}
     * @param jsonStr JSON字符串
     * @return 格式化的时间范围字符串，如"17:21~18:25"，失败返回""
     */
    public String parseTimeRangeFromJson(String jsonStr) {
        try {
            JSONObject rootObj = new JSONObject(jsonStr);
            // optJSONObject gives null when "info" is missing or not an object, which leads to "".
            JSONObject timeRangesObj = rootObj.optJSONObject("info");
            if (timeRangesObj == null) {
                return "";
            }
            
            String startTime = timeRangesObj.optString("StartTime");
            String endTime = timeRangesObj.optString("EndTime");
            
            // optString gives "" for a missing key, so an absent bound also returns "".
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                return "";
            }
            
            String startTimeFormat = parseTime2HS(startTime);
            String endTimeFormat = parseTime2HS(endTime);
            
            if (TextUtils.isEmpty(startTimeFormat) || TextUtils.isEmpty(endTimeFormat)) {
                return "";
            }
            
            // Example: a StartTime ending in T172100 and an EndTime ending in T182500 give
            // "17:21~18:25".
            return startTimeFormat + "~" + endTimeFormat;
            
        } catch (JSONException e) {
            // Only JSONException is caught here; malformed JSON falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parse time to H:mm
     * @param timeStr time in yyyyMMdd'T'HHmmss form, optionally with a zone offset
     * @return formatted time, or "" on failure
     */
    public String parseTime2HS(String timeStr) {
        // The regex removes only a trailing sign followed by digits: a value ending in "-05" is
        // parsed without it, while one ending in "+05:30" keeps its suffix.
        try {
            // 去掉时区部分（+00或-05），防止解析报错
            String cleanTime = timeStr.replaceAll("[+-]\\d+$", "");
            // Both formats use the same default zone, so the printed clock matches the digits as
            // written.
            Date date = inputFormat.parse(cleanTime);
            if (date != null) {
                return outputFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a null input that throws inside the try, ends here with "".
        return "";
    }
}
