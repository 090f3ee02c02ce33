package com.velleno.p6slite.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.activity.push.adapter.PromotionAdapter;
import com.velleno.p6slite.activity.push.controller.CloudPromotionItem;
import com.velleno.p6slite.activity.push.controller.PushDateNavigatorController;
import com.velleno.p6slite.adapter.push.PushAdapter;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsServerApi;

public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    private LinearLayout noPlaybackControl;


    SmartRefreshLayout swipeRefreshLayout;//刷新控件
    private LinearLayout rl_push_no_notification;


    private PushDataController pushDataController;
    private PushDateNavigatorController pushDateNavigatorController;
    RecyclerView recyclerView;
    //推广 Item 相关状态
    private boolean isPromotionEligible;
    private boolean isPromotionRequested;
    // 是否已收到过首次事件列表（供空状态 View 的显隐逻辑使用）
    private boolean hasReceivedInitialEventList;
    private PromotionAdapter promotionAdapter;
    private ConcatAdapter eventListAdapter;


    private boolean isCloudReportSource;

    private void initAdapter() {
        if (isMultiDid || DeviceUtils.isP6SMessage(curDeviceInfo)) {//多通道、P6S 走新的样式
            pushAdapter = new PushObsAdapter(this, pushDataController);
            ((PushObsAdapter) pushAdapter).setUseNewPageStyle(true);
            ((PushObsAdapter) pushAdapter).setCloudReportSource(isCloudReportSource);

            ((PushObsAdapter) pushAdapter).setCloudAiTimelineStyleEnabled(isCloudReportSource || isOpenCloudMsg());
            ((PushObsAdapter) pushAdapter).setCloudReportSourceMode(isCloudReportSource);
            ((PushObsAdapter) pushAdapter).setOnCallBack(new PushObsAdapter.onCallBack() {
                @Override
                public void loadImageView(PushObsAdapter.ItemViewHolder itemViewHolder, PushBean bean, int position) {
                    loadImageView1(bean, itemViewHolder, bean.facePictureUrl, bean.spareFacePictureUrl, bean.url, bean.spareUrl);
                    // 点击缩略图区域等同于点击 tvLayout
                    if (itemViewHolder.rl_img != null && itemViewHolder.tvLayout != null) {
                        itemViewHolder.rl_img.setOnClickListener(v -> itemViewHolder.tvLayout.performClick());
                    }
                    // isSet limits this to one time: the first item bound at position 0 also fills
                    // the main preview.
                    if (!isSet && pushDataController.showList.size() > 0 && position == 0) {
                        isSet = true;
                        // For the listed event codes the main preview shows the no-data view
                        // instead of an image.
                        if (!"708".equals(bean.event) && !"709".equals(bean.event)
                                && !"10112".equals(bean.event) && !"211".equals(bean.event) && !"212".equals(bean.event)
                                && !"10123".equals(bean.event) && !"10106".equals(bean.event)) {
                            loadImageView2(bean, null, bean.url, bean.spareUrl, bean.facePictureUrl, bean.spareFacePictureUrl);
                        } else {
                            showNoDataView("");
                        }
                    }
                }
            });
        } else {
            pushAdapter = new PushAdapter(this, pushDataController);
            ((PushAdapter) pushAdapter).setCloudReportSourceMode(isCloudReportSource);
        }
        promotionAdapter = new PromotionAdapter(item -> onPromotionClicked());
        // The promotion adapter comes first, so a promotion always sits at position 0, above every
        // event.
        eventListAdapter = new ConcatAdapter(promotionAdapter, pushAdapter);
        recyclerView.setAdapter(eventListAdapter);
        recyclerView.setItemAnimator(null);
    }

    private void updateAdapterList() {
        updateAdapterList(false);
    }

    private void updateAdapterList(boolean isLoadMore) {
        updateAdapterList(isLoadMore, 0);
    }

    private void updateAdapterList(boolean isLoadMore, int retryCount) {
        // Changing adapter data while RecyclerView is computing a layout throws, so the update is
        // retried every 50 ms. After 10 retries (about 500 ms) it goes ahead anyway.
        if (recyclerView != null && recyclerView.isComputingLayout() && retryCount < 10) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAdapterList(isLoadMore, retryCount + 1);
                }
            }, 50L);
            return;
        }
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateList(pushDataController.showList, isLoadMore);
        } else if (pushAdapter instanceof PushAdapter) {
            ((PushAdapter) pushAdapter).updateList(pushDataController.showList);
        } else if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }


    private void loadPromotionIfNeeded() {
        // A request already in flight, an ineligible device, AI mode, multi-channel, NVR, or
        // messageAi other than 1 all skip the promotion.
        if (isPromotionRequested || !isPromotionEligible || isOpenAi || isMultiDid || isNVR() || ObsServerApi.messageAi != 1) {
            return;
        }
        if (pushDateNavigatorController == null) {
            return;
        }
        isPromotionRequested = true;
        pushDateNavigatorController.loadPromotion(new PushDateNavigatorController.PromotionCallback() {
            @Override
            public void onSuccess(CloudPromotionItem item) {
                // The in-flight flag is reset before the checks, so any later call can request
                // again. An item with an empty small picture URL counts as no promotion.
                isPromotionRequested = false;
                if (!isPromotionEligible || promotionAdapter == null
                        || item == null || TextUtils.isEmpty(item.getSmallPictureUrl())) {
                    updatePromotionListState();
                    return;
                }
                // Scroll to the top only when the promotion first appears, so resubmitting it does
                // not move a list the user has already scrolled.
                boolean isFirstSubmit = !promotionAdapter.hasPromotion();
                promotionAdapter.submitPromotion(item);
                if (isFirstSubmit) {
                    scrollToPromotionAtTop();
                }
                updatePromotionListState();
            }

            @Override
            public void onFailed() {
                isPromotionRequested = false;
                // 失败时跳过推广 Item
                updatePromotionListState();
            }
        });
    }

    private void removePromotion() {
        // Eligibility is cleared before the item is dropped, so a loadPromotion request still in
        // flight discards its result in onSuccess instead of showing it again.
        isPromotionEligible = false;
        if (promotionAdapter != null) {
            promotionAdapter.submitPromotion(null);
        }
        updatePromotionListState();
    }

    private void updatePromotionListState() {
        if (pushDataController == null) {
            return;
        }
        boolean isEmpty = pushDataController.showList.isEmpty();
        boolean showPromotion = promotionAdapter != null && promotionAdapter.hasPromotion();
        // A promotion shown over an empty event list keeps the list visible and hides the empty
        // view, event count and playback controls; otherwise the promotion would be covered.
        if (showPromotion && isEmpty) {
            rl_push_no_notification.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            tvEventCount.setVisibility(View.GONE);
            noPlaybackControl.setVisibility(View.GONE);
            return;
        }
        // 空列表状态下的显隐条件：
        // 1) 当前没有推广可展示；
        // 2) 推广请求不在进行中；
        // 3) 已经收到过首次事件列表。
        if (!showPromotion && isEmpty && !isPromotionRequested && hasReceivedInitialEventList) {
            showNoPushView();
        }
    }

    protected void onPromotionClicked() {
        gotoBuyObs();
    }

    private void scrollToPromotionAtTop() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the post delay, so the promotion may have been removed in the
                // meantime and must be checked again.
                if (!isPromotionEligible || promotionAdapter == null || !promotionAdapter.hasPromotion()) {
                    return;
                }
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                } else {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    private void refreshAdapterView() {
        refreshAdapterView(0);
    }

    private void refreshAdapterView(int retryCount) {
        // Same 50 ms retry as updateAdapterList, with the same cap of 10 retries before the
        // refresh runs regardless.
        if (recyclerView != null && recyclerView.isComputingLayout() && retryCount < 10) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAdapterView(retryCount + 1);
                }
            }, 50L);
            return;
        }
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateBuyItemState();
        }
        if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }

}
