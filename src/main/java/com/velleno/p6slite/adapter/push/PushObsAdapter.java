/*
 * Feeds a RecyclerView with push and alarm event rows for one or more devices, and can insert one
 * promotional purchase row at adapter position 3. The rows come from a copy of the controller's
 * showList. Past that slot, data indices and adapter positions differ by one, so getItemViewType,
 * getActualPosition, getItemCount and the notify calls in updateList all apply the same shift and
 * must change together. bindItem fills each event row from PushBean fields and activity flags. For
 * one event type it fetches a time range over HTTP into timeRangeCache, it hands thumbnail loading
 * to an external onCallBack, and it routes clicks to the activity and controller for playback,
 * read marking and deletion.
 */
package com.velleno.p6slite.adapter.push;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.swipe.SwipeLayout;
import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ImagePagerActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.utils.BidiFormatterUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.StringHighlighter;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.widget.RoundedGifImageView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushObsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    // ViewType常量
    private static final int VIEW_TYPE_BUY_ITEM = 1;
    private static final int VIEW_TYPE_NORMAL_ITEM = 2;
    
    // DiffUtil回调
    private static final DiffUtil.ItemCallback<PushBean> DIFF_CALLBACK = new DiffUtil.ItemCallback<PushBean>() {
        @Override
        public boolean areItemsTheSame(@NonNull PushBean oldItem, @NonNull PushBean newItem) {
            // Identity is the pair eventId plus did, so the same eventId from two devices counts
            // as two items; TextUtils.equals also treats two null values as equal.
            return TextUtils.equals(oldItem.eventId, newItem.eventId) &&
                    TextUtils.equals(oldItem.did, newItem.did);
        }

        // Beyond identity only readState, time and event are compared, so a change in other fields
        // such as des or url alone gives DiffUtil no reason to report the row as changed.
        @Override
        public boolean areContentsTheSame(@NonNull PushBean oldItem, @NonNull PushBean newItem) {
            // 检查关键字段是否发生变化
            return TextUtils.equals(oldItem.eventId, newItem.eventId) &&
                    TextUtils.equals(oldItem.did, newItem.did) &&
                    oldItem.readState == newItem.readState &&
                    TextUtils.equals(oldItem.time, newItem.time) &&
                    TextUtils.equals(oldItem.event, newItem.event);
        }
    };

    private PushImgActivityNew activity;
    private LayoutInflater inflater;
    private DeviceInfo curDeviceInfo;
    private PushDataController controller;
    /**
     * Holds the row whose swipe menu last started opening, set in onStartOpen, so opening another
     * row can close it and closeMenus can close it from outside.
     */
    private SwipeLayout lastOpenedSwipeLayout;
    /**
     * Cached result of updateBuyItemState; every position mapping reads this value, so it may only
     * change together with a full refresh or the shifted dispatch in updateList.
     */
    private boolean shouldShowBuyItem = false;
    private boolean useCloudAiTimelineStyle = false;
    /**
     * isCloudReportSourceMode only drives read-indicator visibility in bindItem, while
     * isCloudReportSource gates the buy row, requestSetRead and the pager extra; they are set by
     * separate setters and nothing here keeps them in step.
     */
    private boolean isCloudReportSourceMode = false; // 云报source：隐藏已读相关UI
    private boolean isCloudReportAiSearchMode = false; // 云报AI检索：即使isCloudReportSource=true也要显示已读相关UI
    private boolean useNewPageStyle = false;
    private boolean isCloudReportSource = false; // true=云报source（不显示购买项，不修改已读状态）
    
    // RecyclerView核心组件
    private List<PushBean> currentList = new ArrayList<>();
    
    // 性能优化：设备信息缓存，避免重复查找
    private Map<String, DeviceInfo> deviceCache = new HashMap<>();
    
    // 时间范围缓存（key为eventId，value为时间范围字符串）
    private Map<String, String> timeRangeCache = new HashMap<>();
    
    // 日期格式化
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
    /**
     * Both formats serve parseTime2HS: inputFormat reads compact stamps of the form
     * yyyyMMdd'T'HHmmss, outputFormat renders the hour without a leading zero, so 06:05 becomes
     * 6:05.
     */
    SimpleDateFormat outputFormat = new SimpleDateFormat("H:mm", Locale.ENGLISH);

    /**
     * Closes whichever row last started opening; the field is not cleared afterwards, so a later
     * call targets the same layout again.
     */
    public void closeMenus() {
        if (lastOpenedSwipeLayout != null) {
            lastOpenedSwipeLayout.close();
        }
    }

    /**
     * This setter and the three that follow only store a flag and call no notify method, so bound
     * rows show the new mode only after the list is rebound.
     */
    public void setCloudAiTimelineStyleEnabled(boolean enabled) {
        this.useCloudAiTimelineStyle = enabled;
    }

    public void setCloudReportSourceMode(boolean enabled) {
        this.isCloudReportSourceMode = enabled;
    }

    public void setCloudReportAiSearchMode(boolean enabled) {
        this.isCloudReportAiSearchMode = enabled;
    }

    public void setUseNewPageStyle(boolean enabled) {
        this.useNewPageStyle = enabled;
    }

    /**
     * 设置是否为云报source观看模式
     * 当true时：不显示购买项，且不修改已读状态（AI检索模式除外）
     */
    public void setCloudReportSource(boolean cloudReportSource) {
        // Recomputed right after storing because updateBuyItemState reads this flag; the adapter
        // is not notified here, so the row count changes only once the list is refreshed.
        this.isCloudReportSource = cloudReportSource;
        // 更新购买按钮显示状态
        updateBuyItemState();
    }

    /**
     * 更新购买按钮显示状态
     */
    public void updateBuyItemState() {
        // 如果是云报source，不显示购买按钮
        this.shouldShowBuyItem = !isCloudReportSource && 
                !activity.isMultiDid && (isShowBuyObsPush() || isShowBuyObsPushAI());
    }

    /**
     * Non-AI promotion: needs at least three entries in controller.showList (not currentList),
     * isOpen false, isDue other than "0", an eligible device that passes the DeviceUtils exclusion
     * check, and messageAi off or an NVR. That last clause is the exact negation of the one in
     * isShowBuyObsPushAI, so at most one of the two can be true.
     */
    private boolean isShowBuyObsPush() {
             return controller.showList.size() >= 3 &&
                !activity.isOpen &&
                !"0".equals(activity.isDue) &&
                DeviceUtils.isObsMessageDev(curDeviceInfo) &&
                (ObsServerApi.messageAi != 1 || activity.isNVR())
                && !DeviceUtils.isZTEDevice(curDeviceInfo);
    }

    /**
     * AI promotion: same list size and device checks, but isDue must be "1", "2" or "3", or
     * isRemain must report a reminder; it also requires messageAi == 1 on a non-NVR device.
     */
    private boolean isShowBuyObsPushAI() {
             return controller.showList.size() >= 3 &&
                DeviceUtils.isObsMessageDev(curDeviceInfo) &&
                !DeviceUtils.isZTEDevice(curDeviceInfo) &&
                ("3".equals(activity.isDue) || "1".equals(activity.isDue)
                        || "2".equals(activity.isDue) || isRemain()) &&
                ObsServerApi.messageAi == 1 &&
                !activity.isNVR();
    }

    //判断续费功能是否还有7天，有7天则需要提醒
    private boolean isRemain() {
        //未到期才算，到期了不需要处理
        if (!"0".equals(activity.isDue))
            return false;
        //没有开通，看有没有升级到有消息功能
        if (!activity.isOpenAi) {
            // With AI not opened, the reminder depends only on isUpgradeAi; remain is not
            // consulted.
            if (activity.isUpgradeAi) {//升级到
                return true;
            } else {//没有升级到，不需要处理
                return false;
            }
        } else {//开通了，判断额时间
            // remain holds a day count as text; empty or the literal "null" means no usable count
            // and suppresses the reminder.
            if (TextUtils.isEmpty(activity.remain) || "null".equals(activity.remain))
                return false;
            // Example: remain "5" gives true, "7" gives true, "12" gives false; a non-numeric
            // value lands in the empty catch and the method returns false.
            try {
                int day = Integer.parseInt(activity.remain);
                return day <= 7;
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * Adapter position 3 is the fourth row; it becomes the buy row only while shouldShowBuyItem is
     * set, and the data that would sit there moves down one (see getActualPosition).
     */
    @Override
    public int getItemViewType(int position) {
        // 在第3个位置显示购买项目
        if (position == 3 && shouldShowBuyItem) {
            return VIEW_TYPE_BUY_ITEM;
        }
        return VIEW_TYPE_NORMAL_ITEM;
    }

    /**
     * Each view type inflates its own layout; the buy row holder caches no child views, so
     * bindBuyItem looks them up on every bind.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BUY_ITEM) {
            // 创建新的购买项目视图
            View view = inflater.inflate(R.layout.item_obs_push, parent, false);
            return new BuyItemViewHolder(view);
        } else {
            // 创建普通消息项目视图
            View view = inflater.inflate(R.layout.item_lv_push_img_p6smessage, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The buy row ignores position; event rows map the adapter position to a data index and
        // skip binding when it falls outside currentList, leaving the recycled views untouched.
        if (holder instanceof BuyItemViewHolder) {
            bindBuyItem((BuyItemViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            int actualPosition = getActualPosition(position);
            if (actualPosition >= 0 && actualPosition < currentList.size()) {
                PushBean bean = currentList.get(actualPosition);
                // bindItem receives the data index, not the adapter position, and its click
                // handlers pass that index on to the activity and controller.
                bindItem((ItemViewHolder) holder, bean, actualPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Data rows plus one when the buy row is shown; example: 10 events give 11 rows, with
        // events 0..2 at adapter 0..2 and events 3..9 at adapter 4..10.
        int count = currentList.size();
        if (shouldShowBuyItem) {
            count += 1; // 增加一个购买项目
        }
        return count;
    }

    /**
     * curDeviceInfo is read once, so a later reassignment of activity.curDeviceInfo does not reach
     * this adapter. updateBuyItemState runs last because it needs activity, controller and
     * curDeviceInfo already assigned.
     */
    public PushObsAdapter(PushImgActivityNew activity, PushDataController controller) {
        this.activity = activity;
        this.curDeviceInfo = activity.curDeviceInfo;
        this.controller = controller;
        this.inflater = LayoutInflater.from(activity);
        
        // 复制一份数据列表，避免直接操作控制器的列表
        this.currentList = new ArrayList<>(controller.showList);
        
        // 初始化购买项目状态
        updateBuyItemState();
    }
    
    /**
     * 获取实际的数据位置（考虑购买项目占用了第3个位置）
     */
    private int getActualPosition(int adapterPosition) {
        // Example with the buy row shown: adapter 2 stays 2, adapter 3 is the buy row and never
        // reaches here from onBindViewHolder, adapter 4 maps to data 3.
        if (shouldShowBuyItem && adapterPosition > 3) {
            return adapterPosition - 1;
        }
        return adapterPosition;
    }
    
    /**
     * 使用DiffUtil更新列表（用于后续操作）
     */
    public void updateList(ArrayList<PushBean> newList) {
        // Defaults to a full update, which also recomputes the buy row flag and prunes
        // timeRangeCache.
        updateList(newList, false);
    }
    
    /**
     * 使用DiffUtil更新列表
     * @param newList 新列表
     * @param isLoadMore 是否为加载更多操作
     */
    public void updateList(ArrayList<PushBean> newList, boolean isLoadMore) {
        // The previous buy-row flag is captured before updateBuyItemState can change it; comparing
        // old and new decides whether positions can be mapped incrementally.
        boolean ifShowBuyItem = shouldShowBuyItem;

        // 在加载更多时不更新购买项目状态，避免影响列表位置计算
        if (!isLoadMore) {
            // 更新属性
            updateBuyItemState();
            
            // 清理时间范围缓存：只保留新列表中存在的eventId对应的缓存
            if (newList != null) {
                // Collects the incoming eventIds, skipping null ones, then drops every cache key
                // not among them. Example: cache holds A and B, the new list has B and C, so A is
                // removed, B is kept and C is fetched on its first bind.
                Set<String> newEventIds = new HashSet<>();
                for (PushBean bean : newList) {
                    if (bean.eventId != null) {
                        newEventIds.add(bean.eventId);
                    }
                }
                // 移除不在新列表中的缓存项
                timeRangeCache.keySet().removeIf(eventId -> !newEventIds.contains(eventId));
            }
        }

        // Both lists are copied so that later changes to the caller's list cannot alter what the
        // diff compares; a null newList becomes an empty list.
        List<PushBean> oldList = new ArrayList<>(currentList);
        List<PushBean> newListCopy = newList != null ? new ArrayList<>(newList) : new ArrayList<>();
        // currentList is switched before any notify call so that binds triggered by those
        // notifications already read the new data.
        currentList = newListCopy;

        // hasDataChanged is true only when both old and new lists are non-empty, meaning an
        // incremental diff is possible; it does not compare contents.
        boolean buyItemStateChanged = ifShowBuyItem != shouldShowBuyItem;
        boolean hasDataChanged = !oldList.isEmpty() && !newListCopy.isEmpty();
        
        // 如果是加载更多操作，直接通知插入的新项
        if (isLoadMore) {
            int oldSize = oldList.size();
            int newSize = newListCopy.size();
            if (newSize > oldSize) {
                // 购买项下标3需要加1；未到3位前列表只增不减，直接追加更安全。
                if (buyItemStateChanged) {
                    notifyDataSetChanged();
                } else {
                    // Example: 10 old rows with the buy row shown fill adapter 0..10, so 5 new
                    // rows are announced at adapter 11 with count 5; without the buy row they
                    // start at 10.
                    int insertPosition = shouldShowBuyItem && oldSize > 3 ? oldSize + 1 : oldSize;
                    notifyItemRangeInserted(insertPosition, newSize - oldSize);
                }
                return;
            }
            // 不可能，只是为了拦截，按正常情况是加载更多，不可能新数据小于旧的。
            if (newSize < oldSize) {
                // A shrink during load more has no position mapping here, so every row is rebound.
                notifyDataSetChanged();
                return;
            }
            // 数量不变时不刷新
            return;
        }
        
        // 购买项状态变化或新旧列表为空时直接刷新，避免错误的位置计算
        if (buyItemStateChanged || !hasDataChanged) {
            // A full refresh covers a change of the buy-row flag and the cases where either list
            // is empty, where shifted incremental positions would not line up.
            notifyDataSetChanged();
            return;
        }
        
        // 使用DiffUtil计算差异，但包装callback以处理购买项目位置偏移
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            // The wrapped callback diffs data indices only; the buy row is in neither list and is
            // added back by the position shift in the dispatch callback below. calculateDiff runs
            // synchronously on the calling thread.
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
                // Bounds checks return false for indices outside either list; identity and content
                // checks are delegated to DIFF_CALLBACK.
                if (oldItemPosition < oldList.size() && newItemPosition < currentList.size()) {
                    return DIFF_CALLBACK.areItemsTheSame(oldList.get(oldItemPosition), currentList.get(newItemPosition));
                }
                return false;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                if (oldItemPosition < oldList.size() && newItemPosition < currentList.size()) {
                    return DIFF_CALLBACK.areContentsTheSame(oldList.get(oldItemPosition), currentList.get(newItemPosition));
                }
                return false;
            }
        });
        
        // 自定义ListUpdateCallback，处理购买项目带来的位置偏移
        final boolean[] hasUpdates = {false};
        // A one-element array lets the anonymous callback record whether any update was
        // dispatched.
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                hasUpdates[0] = true;
                // 转换为Adapter位置：如果实际位置>=3，需要+1
                int adapterPosition = shouldShowBuyItem && position >= 3 ? position + 1 : position;
                notifyItemRangeInserted(adapterPosition, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                hasUpdates[0] = true;
                // 转换为Adapter位置：如果实际位置>=3，需要+1
                int adapterPosition = shouldShowBuyItem && position >= 3 ? position + 1 : position;
                notifyItemRangeRemoved(adapterPosition, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                hasUpdates[0] = true;
                // 转换为Adapter位置：如果实际位置>=3，需要+1
                int adapterFrom = shouldShowBuyItem && fromPosition >= 3 ? fromPosition + 1 : fromPosition;
                int adapterTo = shouldShowBuyItem && toPosition >= 3 ? toPosition + 1 : toPosition;
                notifyItemMoved(adapterFrom, adapterTo);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                hasUpdates[0] = true;
                // 转换为Adapter位置：如果实际位置>=3，需要+1
                int adapterPosition = shouldShowBuyItem && position >= 3 ? position + 1 : position;
                // payload is null here because the wrapped callback does not override
                // getChangePayload, so changed rows are fully rebound.
                notifyItemRangeChanged(adapterPosition, count, payload);
            }
        });
        
        // 如果DiffResult没有产生更新，强制刷新
        if (!hasUpdates[0]) {
            // When the diff reports nothing, for example identical lists, every row is still
            // rebound, so fields outside areContentsTheSame such as des are refreshed anyway.
            notifyDataSetChanged();
        }
    }


    // 设置已读
    private void requestSetRead(ItemViewHolder viewHolder, PushBean bean, int position) {
        // The gate uses isCloudReportSource rather than isCloudReportSourceMode, so in that source
        // view read state stays as it is unless AI search mode is on.
        if (bean == null) {
            return;
        }
        // 云报source模式下禁止修改已读状态
        if (isCloudReportSource && !isCloudReportAiSearchMode) {
            return;
        }
        // getBindingAdapterPosition yields NO_POSITION when the holder is not currently bound to
        // an adapter position; in that case the whole list is rebound instead of one row.
        int adapterPosition = viewHolder != null ?
                viewHolder.getBindingAdapterPosition() : -1;
        // Only unread (0) events change: the bean is marked read locally first so the row redraws
        // before the network call, and controller.readEvent gets the data index passed in. Events
        // already read send no request.
        if (bean.readState == 0) {
            bean.readState = 1;
            // 刷新列表
            if (adapterPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(adapterPosition);
            } else {
                notifyDataSetChanged();
            }
            // 调用默认已读联网接口
            controller.readEvent(bean.did, bean.eventId, position);
        }
    }

    // 点击缩略图跳转大图
    private void openImagePager(PushBean bean) {
        // Builds the same pager intent as the zoom click handler in bindItem, so changes to the
        // extras belong in both places.
        if (TextUtils.isEmpty(bean.url)) {
            return;
        }
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(bean.addFacePictureUrl);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("is_cloud_report_source", isCloudReportSource);
        intent.putExtra("alarm", "true");
        intent.putExtra("isAddFace", "10110".equals(bean.event));
        intent.putExtra("isShowAi", activity.isMultiDid || activity.isOpenAi);
        intent.putExtra("bean", bean);
        // Channel naming mirrors bindItem: empty and "1000" channels get no name; on NVRs without
        // multi-sub support the number is raised by one before indexing channelList, and an index
        // past the list falls back to a "[D n] " label.
        if (!TextUtils.isEmpty(bean.channel) && !"1000".equals(bean.channel)) {
            if (activity.isNVR()) {
                int tempChannel = Integer.parseInt(bean.channel);
                if (!activity.isMultiSubSupport()) {
                    tempChannel++;
                }
                if (tempChannel > 0) {
                    intent.putExtra("channelName", tempChannel < activity.channelList.size() ?
                            activity.channelList.get(tempChannel) : "[D" + tempChannel + "] ");
                }
            }
        }
        // The activity's isFinishing field is set before leaving, and 999 is the request code
        // under which the pager's result comes back to the activity.
        activity.isFinishing = true;
        activity.startActivityForResult(intent, 999);
    }

    // 绑定购买推广项
    private void bindBuyItem(BuyItemViewHolder holder) {
        // The "new_item" tag marks this view as the buy row.
        View itemView = holder.itemView;
        if (itemView.getTag() != "new_item") {
            itemView.setTag("new_item");
        }
        TextView tvTips = (TextView) itemView.findViewById(R.id.tv_tips);
        TextView tvGo = (TextView) itemView.findViewById(R.id.tv_go);
        String cloudServiceName;
        // Branch order matters: the AI wording wins whenever messageAi is 1 on a non-NVR device,
        // then the cloud storage offer if DeviceUtils allows it, else a generic upgrade prompt.
        // Each branch fixes its own service name string for the analytics events.
        if (ObsServerApi.messageAi == 1 && !activity.isNVR()) {
            if ("3".equals(activity.isDue)) {
                tvTips.setText(activity.getString(R.string.msg_order_tip9));
                tvGo.setText(activity.getString(R.string.go_buy));
            } else if ("0".equals(activity.isDue)) {
                if (!activity.isOpenAi) {
                    tvTips.setText(activity.getString(R.string.msg_order_tip6));
                    tvGo.setText(activity.getString(R.string.dialog_cloud_go_upgrade));
                } else {
                    // 高亮剩余天数
                    String tips = String.format(activity.getString(R.string.msg_order_tip8), activity.remain);
                    // The first occurrence of remain in the formatted text is coloured; example:
                    // remain "5" found at index 10 colours characters 10 to 11 exclusive.
                    int start = tips.indexOf(activity.remain);
                    int end = tips.indexOf(activity.remain) + activity.remain.length();
                    SpannableString spannable = new SpannableString(tips);
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FE535A")), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTips.setText(spannable);
                    tvGo.setText(activity.getString(R.string.go_buy));
                }
            } else {
                tvTips.setText(activity.getString(R.string.msg_order_tip6));
                tvGo.setText(activity.getString(R.string.dialog_cloud_go_upgrade));
            }
            cloudServiceName = "\u4e91\u8bc6";
        } else if (DeviceUtils.isShowCloudBuyPort(curDeviceInfo)) {
            tvTips.setText(activity.getString(R.string.push_msg_order_tip9));
            tvGo.setText(activity.getString(R.string.dialog_cloud_go));
            // 有tag表示跳转云存储购买
            tvGo.setTag(Boolean.TRUE);
            cloudServiceName = "\u4e91\u5b58\u50a8";
        } else {
            tvTips.setText(activity.getString(R.string.push_msg_order_tip10));
            tvGo.setText(activity.getString(R.string.dialog_cloud_go_upgrade));
            cloudServiceName = "\u4e91\u6d88\u606f";
        }
        // goBuyObsPush receives true unless the cloud storage branch tagged tvGo; the click event
        // is logged after that call with the button's current text.
        itemView.findViewById(R.id.ll_go_buy_obs_push).setOnClickListener(v -> {
            activity.goBuyObsPush(tvGo.getTag() == null);
            AlarmEventUtil.msgDeviceListPromotionClkEvent(tvGo.getText().toString(), cloudServiceName, curDeviceInfo);
        });
        // Exposure tracking is registered again on every bind of the buy row.
        initQtEvent(tvGo.getText().toString(), cloudServiceName, tvGo);
    }

    // 购买推广项曝光埋点
    private void initQtEvent(String exposureName, String cloudServiceName, View view) {
        if (view == null) {
            return;
        }
        // Registers tvGo for exposure tracking; when the view is reported as exposed, the callback
        // fires a second custom event with the same name, service and device.
        AlarmEventUtil.msgDeviceListPromotionExpEvent(exposureName, cloudServiceName, curDeviceInfo, view,
                new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View exposedView) {
                        AlarmEventUtil.customMsgDeviceListPromotionExpEvent(exposureName, cloudServiceName,
                                curDeviceInfo);
                    }
                }).build());
    }

    private DeviceInfo getCachedDevice(String did) {
        DeviceInfo device = deviceCache.get(did);
        // Lookups are stored per did; a null result is not stored, so a did that FList does not
        // know is looked up again on every bind.
        if (device == null) {
            device = FList.getInstance().getDevice(did);
            if (device != null) {
                deviceCache.put(did, device);
            }
        }
        return device;
    }

    // 清理设备缓存（当设备列表更新时调用）
    public void clearDeviceCache() {
        // Clears the stored lookups; until this is called, rows keep using the DeviceInfo objects
        // fetched earlier, including their nickName and PreviewVersion.
        deviceCache.clear();
    }

    private String getH82Text(PushBean bean) {
        // 对于H82的设备，需要加上（球机、大广角标识）
        DeviceInfo devInfo = getCachedDevice(bean.did);
        if (devInfo != null) {
            // Only devices with PreviewVersion 1 get a label, and only for channel "1" or "2"; the
            // label is wrapped in full-width parentheses for appending to the event name in the
            // counting layout.
            if (devInfo.PreviewVersion == 1) {
                if ("1".equals(bean.channel)) {
                    return "（" + activity.getString(R.string.tracking_ball_machine) + "）";
                }
                if ("2".equals(bean.channel)) {
                    return "（" + activity.getString(R.string.panoramic_gun_machine) + "）";
                }
            }
        }
        return "";
    }

    // ===== ViewHolder定义 =====
    
    /**
     * 购买项目视图持有者
     */
    public static class BuyItemViewHolder extends RecyclerView.ViewHolder {
        public BuyItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds nothing to ItemViewHolder; onCreateViewHolder creates ItemViewHolder directly.
     */
    public static class ViewHolder extends ItemViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    
    /**
     * 普通消息项目视图持有者
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        //侧滑相关
        public SwipeLayout swipeLayout;
        public View menuLayout;
        //消息类型，时间、已读标签、抓拍、播放按钮、gif图标
        public TextView push_tv_type, tvTime,tvChannelName, tvChannelTime;
        public ImageView iv_isRead, iv_ai_timeline, iv_unread_dot, zhanwei_iv, iv_gif, iv_push_play;
        public ImageView ivRecord;
        public TextView tv_playback;
        public RoundedGifImageView ivSnap;
        public LinearLayout tvLayout, push_layout2, tvLayout2, pushLayout, ll_gif;
        public RelativeLayout zoomLayout, rl_img;
        public TextView tvTime2, tv_statistics_time, tv_total_duration, tv_num, tv_isRead2, tv_name2, push_tv_type2;
        public ItemViewHolder(@NonNull View view) {
            // Looks up each child view once per inflated row; bindItem uses these fields without
            // null checks, so every id must exist in item_lv_push_img_p6smessage.
            super(view);
            menuLayout = (View) view.findViewById(R.id.menu_layout);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);

            push_tv_type = (TextView) view.findViewById(R.id.push_tv_type);
            tvTime = (TextView) view.findViewById(R.id.push_tv_time);
            iv_isRead = (ImageView) view.findViewById(R.id.iv_isRead);
            iv_ai_timeline = (ImageView) view.findViewById(R.id.iv_ai_timeline);
            iv_unread_dot = (ImageView) view.findViewById(R.id.iv_unread_dot);
            ivSnap = (RoundedGifImageView) view.findViewById(R.id.push_iv);
            zhanwei_iv = (ImageView) view.findViewById(R.id.zhanwei_iv);
            zoomLayout = (RelativeLayout) view.findViewById(R.id.iv);
            pushLayout = (LinearLayout) view.findViewById(R.id.push_layout);
            tvLayout = (LinearLayout) view.findViewById(R.id.push_img_tv_layout);

            tvTime2 = (TextView) view.findViewById(R.id.push_tv_time2);
            tv_statistics_time = (TextView) view.findViewById(R.id.tv_statistics_time);
            tv_total_duration=(TextView)view.findViewById(R.id.tv_total_duration);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            push_tv_type2 = (TextView) view.findViewById(R.id.push_tv_type2);
            tv_isRead2 = (TextView) view.findViewById(R.id.tv_isRead2);
            tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
            tvLayout2 = (LinearLayout) view.findViewById(R.id.push_img_tv_layout2);
            push_layout2 = (LinearLayout) view.findViewById(R.id.push_layout2);

            rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
            iv_gif = (ImageView) view.findViewById(R.id.iv_gif);
            ll_gif = (LinearLayout) view.findViewById(R.id.ll_gif);
            iv_push_play = (ImageView) view.findViewById(R.id.push_item_play);
            tvChannelName = (TextView) view.findViewById(R.id.push_tv_channel_name);
            tvChannelTime = (TextView) view.findViewById(R.id.push_tv_channel_time);
        }
    }

    // 刷新设备item的界面
    private void bindItem(ItemViewHolder viewHolder, PushBean bean, int mPosition) {
        // In the new page style the zoom area is hidden for every row, so image viewing goes
        // through tvLayout's click, which calls openImagePager.
        if(useNewPageStyle){
            viewHolder.zoomLayout.setVisibility(View.GONE);
        }
        // Per-row state is reset first because holders are recycled: channel labels start hidden
        // and only the branches below reveal them, and push_tv_type's tag is cleared so a pending
        // time-range response for a previous bean cannot write into this row.
        viewHolder.tvChannelName.setVisibility(View.GONE);
        viewHolder.tvChannelTime.setVisibility(View.GONE);
        viewHolder.tvLayout.setTag(bean.event);
        viewHolder.push_tv_type.setTag(null);
        // 设置时间
        if (!TextUtils.isEmpty(bean.time)) {
            try {
                // The text from index 11 on is shown here, while query mode below shows the first
                // 11 characters, so time is split at that index; a shorter string throws and the
                // empty catch leaves the previous text.
                viewHolder.tvTime.setText(bean.time.substring(11, bean.time.length()));
            } catch (Exception e) {
            }
        } else {
            // Without a time string, the numeric eventTime is formatted by TimeUtils instead.
            String timeStr = TimeUtils.format(bean.eventTime);
            viewHolder.tvTime.setText(timeStr);
        }

        // Read indicators are hidden only in cloud-report source mode without AI search.
        boolean hideReadUiForMode = isCloudReportSourceMode && !isCloudReportAiSearchMode;
        // Timeline style swaps iv_isRead for a timeline icon and a dot; the dot is INVISIBLE
        // rather than GONE for read events, so it still takes up its space in the row.
        if (useCloudAiTimelineStyle) {
            viewHolder.iv_isRead.setVisibility(View.GONE);
            viewHolder.iv_ai_timeline.setVisibility(View.VISIBLE);
            viewHolder.iv_unread_dot.setVisibility(hideReadUiForMode
                    ? View.GONE
                    : (bean.readState == 0 ? View.VISIBLE : View.INVISIBLE));
        } else {
            viewHolder.iv_ai_timeline.setVisibility(View.GONE);
            viewHolder.iv_unread_dot.setVisibility(View.GONE);
            if (hideReadUiForMode) {
                // 云报source模式：隐藏整个已读/未读状态标签
                viewHolder.iv_isRead.setVisibility(View.GONE);
            } else {
                viewHolder.iv_isRead.setVisibility(View.VISIBLE);
                // readState 0 (unread) uses alarm_shape; every other value uses
                // alarm_not_read_shape.
                if (bean.readState == 0) {
                    viewHolder.iv_isRead.setBackground(activity.getResources().getDrawable(R.drawable.alarm_shape));
                } else {
                    viewHolder.iv_isRead.setBackground(activity.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                }
            }
        }

        // Every event other than "708" and "709" uses the image row layout; those two take the
        // counting layout in the else branch.
        if (!"708".equals(bean.event) && !"709".equals(bean.event)) {//非统计
            viewHolder.rl_img.setVisibility(View.VISIBLE);
            viewHolder.push_layout2.setVisibility(View.GONE);
            viewHolder.pushLayout.setVisibility(View.VISIBLE);

            //多云服监控-显示云服的nickName
            if (activity.isQueryMsg) {
                // Query mode shows the device nickname in multi-device lists and a date label in
                // tvChannelTime; in engineering mode the score is appended, e.g. the 11-character
                // prefix followed by "(0.93)".
                DeviceInfo info = getCachedDevice(bean.did);
                if (info != null) {
                    if (activity.isMultiDid) {
                        viewHolder.tvChannelName.setVisibility(View.VISIBLE);
                        viewHolder.tvChannelName.setText(info.nickName);
                    }
                }
                viewHolder.tvChannelTime.setVisibility(View.VISIBLE);
                String timeStr = "";
                try {
                    if (!TextUtils.isEmpty(bean.time)) {
                        timeStr = bean.time.substring(0, 11);
                    } else {
                        timeStr = TimeUtils.getMsgTime(bean.eventTime);
                    }
                    // 工程模式：在消息日期后面添加score值
                    if (activity.isEngineeredMode && !TextUtils.isEmpty(bean.score)) {
                        timeStr = timeStr + "(" + bean.score + ")";
                    }
                    viewHolder.tvChannelTime.setText(timeStr);
                } catch (Exception e) {
                }
            }
            // 有描述时优先显示des
            DeviceInfo devInfoTemp = getCachedDevice(bean.did);
            // des wins when it is set and either the device is known and its LPRorFaceReco is not
            // "true", or the event is none of the listed codes; otherwise those codes fall through
            // to their own branches. An unknown device (null) qualifies only through the
            // event-code test.
            if (!TextUtils.isEmpty(bean.des) && ((devInfoTemp != null && !("true".equals(devInfoTemp.LPRorFaceReco)))
                    || (!"200".equals(bean.event) && !"206".equals(bean.event) && !"714".equals(bean.event)
                    && !"10103".equals(bean.event)
                    && !"10110".equals(bean.event) &&
                    !"10111".equals(bean.event) &&
                    !"10115".equals(bean.event) &&
                    !"10127".equals(bean.event) &&
                    !"10132".equals(bean.event)))) {
                 // In query mode with a keyword, StringHighlighter colours the queryValue2 matches
                 // in des with R.color.get_code; otherwise des is shown plain.
                 String des = bean.des;
                // 检查是否为查询消息模式，并且有查询关键字
                if (activity.isQueryMsg && !TextUtils.isEmpty(activity.queryValue2) ) {
                    // 获取合适的硬码颜色值
                    int color = activity.getResources().getColor(R.color.get_code); 
                    // 使用StringHighlighter处理关键词高亮
                    SpannableString highlighted = StringHighlighter.highlightString(activity.queryValue2, des, color);
                    viewHolder.push_tv_type.setText(highlighted);
                } else {
                    viewHolder.push_tv_type.setText(des);
                }
            } else if ("10110".equals(bean.event)) {//陌生人员检测
                viewHolder.push_tv_type.setText(activity.getString(R.string.al_face_stanger));
            } else if ("10111".equals(bean.event)) {//关注人员检测
                // userName is shown when present; the literal "null" counts as missing, as
                // elsewhere in this method.
                if(!TextUtils.isEmpty(bean.userName) && !"null".equals(bean.userName)){
                    viewHolder.push_tv_type.setText(bean.userName);
                } else {
                    viewHolder.push_tv_type.setText(activity.getString(R.string.al_face_follow));
                }
            } else if ("10103".equals(bean.event)) {//车牌识别
                // "NA" shows a generic recognition label, an empty or "null" plate shows the
                // no-plate label, and any other value shows the plate itself, formatted left to
                // right.
                if ("NA".equals(bean.licencePlate)) {
                    viewHolder.push_tv_type.setText(activity.getString(R.string.car_identification));
                } else if (TextUtils.isEmpty(bean.licencePlate) || "null".equals(bean.licencePlate)) {
                    viewHolder.push_tv_type.setText(activity.getString(R.string.no_card_car));
                } else {
                    // 左到右显示车牌号
                    viewHolder.push_tv_type.setText(BidiFormatterUtil.formatLicencePlate(bean.licencePlate));
                }
            } else if ("10132".equals(bean.event)) {//车辆检测
                // plateType picks the label: 0 and 2 to 4 map to fixed strings, and 1 shows the
                // plate itself when one is present; null or any other value falls back to the
                // generic event name.
                if (bean.plateType != null) {
                    if (bean.plateType == 0) {
                        viewHolder.push_tv_type.setText(activity.getString(R.string.unfamiliar_license_plate));
                    } else if (bean.plateType == 1) {
                        if ("NA".equals(bean.licencePlate) || TextUtils.isEmpty(bean.licencePlate) || "null".equals(bean.licencePlate))
                            viewHolder.push_tv_type.setText(activity.getString(R.string.pay_attention_to_license_plates));
                        else
                            viewHolder.push_tv_type.setText(BidiFormatterUtil.formatLicencePlate(bean.licencePlate)); // 左到右显示车牌号
                    } else if (bean.plateType == 2) {
                        viewHolder.push_tv_type.setText(activity.getString(R.string.non_green_license_plate));
                    } else if (bean.plateType == 3) {
                        viewHolder.push_tv_type.setText(activity.getString(R.string.yellow_license_plate));
                    } else if (bean.plateType == 4) {
                        viewHolder.push_tv_type.setText(activity.getString(R.string.no_license_plate));
                    } else {
                        viewHolder.push_tv_type.setText(NotifyBean.getEventName(activity, bean.event));
                    }
                } else {
                    viewHolder.push_tv_type.setText(NotifyBean.getEventName(activity, bean.event));
                }
                // The plate also goes to tvChannelName whenever there is one, except for plateType
                // 1, where it is already the main label. Example: plateType 3 with a plate shows
                // the yellow-plate label and the plate underneath.
                if (!"NA".equals(bean.licencePlate) &&
                        !TextUtils.isEmpty(bean.licencePlate) &&
                        !"null".equals(bean.licencePlate) &&
                        (bean.plateType == null || !(bean.plateType == 1))) {
                    viewHolder.tvChannelName.setVisibility(View.VISIBLE);
                    viewHolder.tvChannelName.setText(BidiFormatterUtil.formatLicencePlate(bean.licencePlate));
                }
            } else if ("710".equals(bean.event)) {//区域入侵
                viewHolder.push_tv_type.setText(activity.getString(R.string.push_field_invade));
            } else if ("10136".equals(bean.event)) {//方向性入侵
                String type = activity.getString(R.string.push_field_invade);
                if (!TextUtils.isEmpty(bean.target)) {
                    try {
                        // target is split as "subject-action"; example: "MotorVehicle-leave"
                        // yields the invasion label, a "-" and the vehicle-leave label. Unknown
                        // subjects or actions, or a target without "-", keep the plain invasion
                        // label.
                        String[] typeList = bean.target.split("-");
                        if (typeList.length > 1) {
                            String targetType = typeList[0];
                            String action = typeList[1];
                            if ("person".equals(targetType)) {
                                if ("enter".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.person_enter);
                                } else if ("leave".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.person_leave);
                                } else if ("retention".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.person_retention);
                                }
                            } else if ("MotorVehicle".equals(targetType)) {
                                if ("enter".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.motorVehicle_enter);
                                } else if ("leave".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.motorVehicle_leave);
                                } else if ("retention".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.motorVehicle_retention);
                                }
                            } else if ("NonMotorVehicle".equals(targetType)) {
                                if ("enter".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.non_motorVehicle_enter);
                                } else if ("leave".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.non_motorVehicle_leave);
                                } else if ("retention".equals(action)) {
                                    type = activity.getString(R.string.push_field_invade) + "-" + activity.getString(R.string.non_motorVehicle_retention);
                                }
                            }
                        }
                    } catch (Exception e) {
                        viewHolder.push_tv_type.setText(type);
                    }
                }
                viewHolder.push_tv_type.setText(type);
            }
            else if ("10139".equals(bean.event)) {//有无人
                String eventId = bean.eventId;
                String baseEventName = NotifyBean.getEventName(activity, bean.event);
                // 先显示基础名称
                viewHolder.push_tv_type.setText(baseEventName);
                // timeRangeCache has three states: no entry means not fetched yet, "" means
                // fetched with no usable range or a failed fetch, and any other value is a range
                // such as "6:00~9:00", shown as name, full-width colon, range and the nobody text.
                String cachedTimeRange = timeRangeCache.get(eventId);
                if (cachedTimeRange != null) {
                    // 用户进入界面时已经拉取过数据了
                    if (TextUtils.isEmpty(cachedTimeRange)) {
                        viewHolder.push_tv_type.setText(baseEventName);
                    } else {
                        viewHolder.push_tv_type.setText(MessageFormat.format("{0}：{1}{2}", baseEventName, cachedTimeRange, activity.getString(R.string.home_nobody)));
                    }
                } else {
                    // 如果用户进入时没有加载过数据，没有缓存数据时发起网络请求
                    String dataUrl = bean.dataUrl;
                    // The eventId tag ties the request to this binding; if the holder is rebound,
                    // bindItem clears or replaces the tag and the callback's tag checks discard
                    // the result.
                    if (!TextUtils.isEmpty(dataUrl)) {
                        // 设置eventId作为tag
                        viewHolder.push_tv_type.setTag(eventId);
                        // Each bind without a cache entry starts a new request; a response that
                        // arrives after the row was rebound is dropped before caching, so the next
                        // bind of that event requests again.
                        EasyHttp.getInstance().getWithRawCallback(dataUrl, null, new EasyCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                // 首先检查activity是否已销毁
                                if (activity.isFinishing()) {
                                    return;
                                }
                                Object tag = viewHolder.push_tv_type.getTag();
                                if (tag == null || !TextUtils.equals(String.valueOf(tag), eventId)) {
                                    return;
                                }
                                try {
                                    // The result is cached even when empty, so an event without a
                                    // range is not fetched again; the tag is checked a second time
                                    // before the view is touched.
                                    String timeRange = parseTimeRangeFromJson(response);
                                    // 不管数据是否为空都使用eventId作为键存入缓存
                                    timeRangeCache.put(eventId, timeRange);
                                    tag = viewHolder.push_tv_type.getTag();
                                    if (tag == null || !TextUtils.equals(String.valueOf(tag), eventId)) {
                                        return;
                                    }
                                    if (TextUtils.isEmpty(timeRange)) {
                                        viewHolder.push_tv_type.setText(baseEventName);
                                    } else {
                                        viewHolder.push_tv_type.setText(MessageFormat.format("{0}：{1}{2}", baseEventName, timeRange, activity.getString(R.string.home_nobody)));
                                    }
                                } catch (Exception e) {
                                    // On a parse failure the empty marker is cached so this event
                                    // is not retried, and the base name stays if the row still
                                    // belongs to this event.
                                    e.printStackTrace();
                                    // 及时处理异常，但仍然更新缓存避免反复请求失败的接口
                                    timeRangeCache.put(eventId, "");
                                    tag = viewHolder.push_tv_type.getTag();
                                    if (tag != null && TextUtils.equals(String.valueOf(tag), eventId)) {
                                        viewHolder.push_tv_type.setText(baseEventName);
                                    }
                                }
                            }
                            @Override
                            public boolean onFail(int code, String msg) {
                                // isFinishing() here is the Activity method, distinct from the
                                // isFinishing field that is set before opening the pager.
                                if (activity.isFinishing()) {
                                    return true;
                                }
                                Object tag = viewHolder.push_tv_type.getTag();
                                // On failure the empty marker is cached only while the row still
                                // shows this event; otherwise nothing is stored and a later bind
                                // retries. The method returns true in every case.
                                if (tag != null && TextUtils.equals(String.valueOf(tag), eventId)) {
                                    timeRangeCache.put(eventId, "");
                                    viewHolder.push_tv_type.setText(baseEventName);
                                }
                                return true;
                            }
                        });
                    }
                }

            }else {//其他
                // Every other code takes its display name from NotifyBean.getEventName.
                viewHolder.push_tv_type.setText(NotifyBean.getEventName(activity, bean.event));
            }
            // H82设备显示球机/大广角标识
            String h82String = "";
            DeviceInfo devInfo = getCachedDevice(bean.did);
            if (devInfo != null) {
                // For PreviewVersion 1 devices tvChannelName is made visible even for channels
                // other than "1" or "2", with empty text; the NVR block below can overwrite it.
                if (devInfo.PreviewVersion == 1) {
                    if ("1".equals(bean.channel)) {
                        h82String = activity.getString(R.string.tracking_ball_machine);
                    } else if ("2".equals(bean.channel)) {
                        h82String = activity.getString(R.string.panoramic_gun_machine);
                    }
                    viewHolder.tvChannelName.setVisibility(View.VISIBLE);
                    viewHolder.tvChannelName.setText(h82String);
                }
            }

            // 这些事件不显示抓拍图
            if (!"211".equals(bean.event) && !"212".equals(bean.event) &&
                    !"10123".equals(bean.event) && !"10106".equals(bean.event) && !"10112".equals(bean.event)) {
                // Events "211", "212", "10123", "10106" and "10112" hide the snapshot here, but
                // the image block further down sets it visible again when any URL is present.
                viewHolder.ivSnap.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivSnap.setVisibility(View.GONE);
            }

            // NVR显示通道名称
            if (!TextUtils.isEmpty(bean.channel) && !"1000".equals(bean.channel) && !activity.isMultiDid && activity.isNVR()) {
                // Shown only on single-device NVR lists. Example: channel "0" without multi-sub
                // support becomes 1 and shows channelList.get(1); channel "7" with a three-entry
                // list shows "[D8] ". With multi-sub support, channel "0" stays 0 and leaves the
                // visible label's text unchanged.
                viewHolder.tvChannelName.setVisibility(View.VISIBLE);
                int tempChannel = Integer.parseInt(bean.channel);
                if (!activity.isMultiSubSupport()) {
                    tempChannel++;
                }
                if (tempChannel > 0) {
                    viewHolder.tvChannelName.setText(tempChannel < activity.channelList.size() ?
                            activity.channelList.get(tempChannel) : "[D" + tempChannel + "] ");
                }
            }

            // The play button passes the bean and data index to activity.playBack.
            viewHolder.iv_push_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.playBack(bean, mPosition);
                }
            });

            // When none of the four image URLs is set, ivSnap gets the placeholder drawable and
            // the zoom area is hidden.
            if (TextUtils.isEmpty(bean.facePictureUrl) &&
                    TextUtils.isEmpty(bean.spareFacePictureUrl) &&
                    TextUtils.isEmpty(bean.url) &&
                    TextUtils.isEmpty(bean.spareUrl)) {
                Glide.with(activity)
                        .load(R.drawable.zhanwei)
                        .into(viewHolder.ivSnap);
                viewHolder.zoomLayout.setVisibility(View.GONE);
            } else {
                String rootPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                //优先加载高清
                String filePath = rootPath + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                //要加载的文件路径
                String sparePath = rootPath + bean.did + "/" + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                viewHolder.ivSnap.setVisibility(View.VISIBLE);
                viewHolder.zhanwei_iv.setVisibility(View.GONE);
                // Any earlier Glide request on this recycled view is cleared before the callback
                // starts a new one, so an older image cannot land on this row; without a
                // registered callBack the view stays empty.
                Glide.with(activity).clear(viewHolder.ivSnap);
                // 通过回调加载缩略图
                if (callBack != null) {
                    callBack.loadImageView(viewHolder, bean, mPosition);
                }
            }

            // 侧滑删除菜单
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // The show mode, the right-edge drag view and a swipe listener are applied on every
            // bind; of the listener's methods, only onStartOpen acts.
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.menuLayout);
            // 监听已经打开的swipelayout
            viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Closing the previously opened row keeps at most one swipe menu open across
                    // the list.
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

             //查看大图
            viewHolder.zoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zoom click builds the same intent as openImagePager, but it is wired on
                    // every image row, whatever useNewPageStyle is set to.
                    if (TextUtils.isEmpty(bean.url)) {
                        return;
                    }
                    Intent intent = new Intent(activity, ImagePagerActivity.class);
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(bean.addFacePictureUrl);
                    intent.putExtra("is_cloud_report_source", isCloudReportSource);
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("alarm", "true");
                    intent.putExtra("isAddFace", "10110".equals(bean.event));
                    intent.putExtra("isShowAi", activity.isMultiDid || activity.isOpenAi);
                    intent.putExtra("bean", bean);
                    //传递已选择设备
                    if (!TextUtils.isEmpty(bean.channel) && !"1000".equals(bean.channel)) {
                        if (activity.isNVR()) {
                            int tempChannel = Integer.parseInt(bean.channel);
                            if (!activity.isMultiSubSupport()) {
                                tempChannel++;
                            }
                            if (tempChannel > 0) {
                                intent.putExtra("channelName", tempChannel < activity.channelList.size() ?
                                        activity.channelList.get(tempChannel) : "[D" + tempChannel + "] ");
                            }
                        }
                    }
                    activity.isFinishing = true;
                    activity.startActivityForResult(intent, 999);
                }
            });
            // 点击整个布局列表，跳回放和大图
            viewHolder.pushLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row click marks the event read first, then lets the activity show the
                    // image or playback for the data index, then calls showUpgradeAiTips.
                    requestSetRead(viewHolder, bean, mPosition);
                    activity.showImgWhenClick(bean, mPosition);
                    activity.showUpgradeAiTips(true);
                }
            });
            // 点击tvlayout跳回放和大图
            viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSetRead(viewHolder, bean, mPosition);
                    activity.showImgWhenClick(bean, mPosition);
                    activity.showUpgradeAiTips(true);
                    
                    // 如果使用新式页面样式，则打开图片预览页面
                    if (useNewPageStyle) {
                        // With the new page style zoomLayout is hidden, so the pager opens from
                        // here instead.
                        openImagePager(bean);
                    }
                }
            });
            // 检查是否需要播放GIF，但对于MQTT扩展消息10112（成员侦测），不显示播放GIF
            if (activity.gifPosition == mPosition && !"10112".equals(bean.event)) {
                if (controller.isTag) {
                    controller.isTag = false;
                } else {
                    viewHolder.iv_push_play.setVisibility(View.GONE);
                    viewHolder.ll_gif.setVisibility(View.VISIBLE);
                    // DiskCacheStrategy.RESOURCE stores the decoded resource on disk, so repeated
                    // binds of the indicator reuse it.
                    Glide.with(activity)
                            .load(R.drawable.push_playback_gif)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(viewHolder.iv_gif);
                }
            } else {
                viewHolder.ll_gif.setVisibility(View.GONE);
                viewHolder.iv_push_play.setVisibility(View.VISIBLE);
            }

            viewHolder.menuLayout.setOnClickListener(v -> {
                // Deletion is refused while the activity reports this row as playing; otherwise a
                // confirm dialog calls controller.delEvent with the eventId and data index. Only
                // updateList replaces currentList, so the row stays until a new list arrives.
                if (activity.checkPlay(mPosition)) {
                    ToastUtil.showToast(activity, activity.getString(R.string.playing));
                    return;
                }
                CustomDialog deleteDialog = new CustomDialog(activity);
                deleteDialog.setTitle(activity.getString(R.string.confirm_delete));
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
                        controller.delEvent(bean.eventId, mPosition);
                    }
                });
                deleteDialog.show();
            });
        } else {//统计
            // The counting layout hides rl_img and the read label and shows the event name plus
            // the suffix from getH82Text.
            viewHolder.tv_isRead2.setVisibility(View.GONE);
            viewHolder.push_layout2.setVisibility(View.GONE);
            viewHolder.pushLayout.setVisibility(View.VISIBLE);

            viewHolder.push_tv_type.setText(NotifyBean.getEventName(activity, bean.event) + getH82Text(bean));
            viewHolder.rl_img.setVisibility(View.GONE);

            // "709" shows a count and a total duration in minutes, "708" only a count; an empty
            // Count or Time is shown as "0".
            if ("709".equals(bean.event)) {//劳工-人数
                viewHolder.tv_num.setText(activity.getString(R.string.lg_human_number) + "：" + (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                viewHolder.tv_total_duration.setVisibility(View.VISIBLE);
                viewHolder.tv_total_duration.setText(activity.getString(R.string.message_all_time) + "：" + (TextUtils.isEmpty(bean.Time) ? "0" : bean.Time)+"min");

            } else {//扩客-人次
                viewHolder.tv_total_duration.setVisibility(View.GONE);

                viewHolder.tv_num.setText(activity.getString(R.string.kl_human_number) + "：" + (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
            }

            try {
                String startTmStr = "";
                //根据StartTm截取年月日
                if (!TextUtils.isEmpty(bean.StartTm) && bean.StartTm.length() >= 6) {
                    // StartTm and EndTm are cut into four, two and the remaining characters;
                    // example: an eight-digit value yields its first four, next two and last two
                    // digits joined by "-". A six-character value gives an empty day part.
                    String year = bean.StartTm.substring(0, 4);
                    String month = bean.StartTm.substring(4, 6);
                    String day = bean.StartTm.substring(6);
                    startTmStr = year + "-" + month + "-" + day;
                }
                String endTmStr = "";
                //根据EndTm截取年月日
                if (!TextUtils.isEmpty(bean.EndTm) && bean.EndTm.length() >= 6) {
                    String year = bean.EndTm.substring(0, 4);
                    String month = bean.EndTm.substring(4, 6);
                    String day = bean.EndTm.substring(6);
                    endTmStr = year + "-" + month + "-" + day;
                }
                // The range is always shown as whole days, from 00:00 on the start date to 24:00
                // on the end date.
                viewHolder.tv_statistics_time.setText(activity.getString(R.string.statistic__time) + "：" + startTmStr + " 00:00 - " + endTmStr + " 24:00");
            } catch (Exception e) {
            }
            // NVR显示通道名称
            if (!TextUtils.isEmpty(bean.channel) && !"1000".equals(bean.channel) && !activity.isMultiDid && activity.isNVR()) {
                // Same NVR channel label rule as in the image branch.
                viewHolder.tvChannelName.setVisibility(View.VISIBLE);
                int tempChannel = Integer.parseInt(bean.channel);
                if (!activity.isMultiSubSupport()) {
                    tempChannel++;
                }
                if (tempChannel > 0) {
                    viewHolder.tvChannelName.setText(tempChannel < activity.channelList.size() ?
                            activity.channelList.get(tempChannel) : "[D" + tempChannel + "] ");
                }
            }

            // 点击设为已读
            viewHolder.zoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the counting layout each clickable area only marks the event read; no
                    // playback or image view opens.
                    requestSetRead(viewHolder, bean, mPosition);
                }
            });
            viewHolder.pushLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSetRead(viewHolder, bean, mPosition);
                }
            });
            viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSetRead(viewHolder, bean, mPosition);
                }
            });
        }
    }
    
    // ===== 图片加载回调接口定义 =====
    
    public interface onCallBack {
        /**
         * Implemented by the host to load the thumbnail into holder.ivSnap; bindItem calls it
         * after clearing the view, with the data index.
         */
        void loadImageView(ItemViewHolder holder, PushBean bean, int mPosition);
    }
    
    private onCallBack callBack;
    /**
     * Without a listener, image rows that have URLs stay empty after their Glide request is
     * cleared.
     */
    public void setOnCallBack(onCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 解析JSON数据，获取时间范围
     *
     * @param jsonStr JSON字符串
     * @return 格式化的时间范围字符串，如 "6:00~9:00"，如果出错返回空字符串
     */
    public String parseTimeRangeFromJson(String jsonStr) {
        try {
            // Expects an object holding an info object with StartTime and EndTime; a missing info,
            // an empty field or a value parseTime2HS cannot read all yield "".
            JSONObject json = new JSONObject(jsonStr);
            JSONObject info = json.optJSONObject("info");
            if (info == null) {
                return "";
            }
            String startTimeStr = info.optString("StartTime");
            String endTimeStr = info.optString("EndTime");

            if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr)) {
                return "";
            }

            String startTime = parseTime2HS(startTimeStr);
            String endTime = parseTime2HS(endTimeStr);

            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                return "";
            }
            // Example: start and end times of 06:00 and 09:30 give "6:00~9:30".
            return startTime + "~" + endTime;

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将时间字符串处理为 H:mm 格式
     *
     * @param timeStr 原始时间字符串
     * @return H:mm格式的时间字符串，如 "6:00"，如果出错返回空字符串
     */
    public String parseTime2HS(String timeStr) {
        try {
            // A trailing sign-and-digits offset is stripped first because inputFormat has no zone
            // field; example: a time part of 060000+0800 becomes 060000 and formats as 6:00. Any
            // parse failure is logged and "" is returned.
            String cleanedStr = timeStr.replaceAll("[+-]\\d+$", "");
            Date date = inputFormat.parse(cleanedStr);
            if (date != null) {
                return outputFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
