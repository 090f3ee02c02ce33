package com.velleno.p6slite.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ShareMessagesActivity;
import com.velleno.p6slite.adapter.NoticeAdapter;
import com.velleno.p6slite.http.manager.SystemNoticeApi;
import com.velleno.p6slite.model.ShareInfo;
import com.velleno.p6slite.model.notice.NoticeCustomInfo;
import com.velleno.p6slite.model.notice.NoticeInfo;
import com.velleno.p6slite.model.notice.NoticePageData;
import com.velleno.p6slite.utils.CloudReportPushHelper;
import com.velleno.p6slite.utils.ComboPushHelper;
import com.velleno.p6slite.view.widget.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoticeFragment extends BaseFragment implements XListView.IXListViewListener, MessageSelectablePage {

    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 20;
    private static final int LOADING_TIMEOUT_SECONDS = 10;
    private static final String DEFAULT_SHARE_TIME = "0";
    private static final int REQUEST_SHARE_MESSAGES = 0x1101;

    private final List<NoticeInfo> noticeList = new ArrayList<>();
    private NoticeAdapter adapter;
    private XListView noticeListView;
    private LinearLayout emptyLayout;
    private int currentPage = FIRST_PAGE;
    private int serverUnreadTotal;
    private boolean hasNextPage;
    private boolean loading;
    private boolean editMode;
    private boolean selectAll;
    private boolean operating;

    private final NoticeAdapter.Callback adapterCallback = new NoticeAdapter.Callback() {
        @Override
        public void onNoticeDelete(NoticeInfo item) {
            deleteNotice(item);
        }

        @Override
        public void onNoticeClick(NoticeInfo item) {
            openNotice(item);
        }

        @Override
        public boolean isEditMode() {
            return editMode;
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice, container, false);
    }

    @Override
    protected void initData() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        noticeListView = rootView.findViewById(R.id.notice_list);
        emptyLayout = rootView.findViewById(R.id.notice_empty_layout);

        adapter = new NoticeAdapter(mActivity, noticeList, adapterCallback);
        noticeListView.setAdapter(adapter);
        noticeListView.setPullRefreshEnable(true);
        noticeListView.setPullLoadEnable(false);
        noticeListView.setAutoLoadEnable(false);
        noticeListView.setXListViewListener(this);

        loadPage(FIRST_PAGE, true);
    }

    @Override
    public void onRefresh() {
        if (editMode) {
            stopListLoading();
            return;
        }
        loadPage(FIRST_PAGE, true);
    }

    @Override
    public void onLoadMore() {
        if (editMode || !hasNextPage) {
            stopListLoading();
            return;
        }
        loadPage(currentPage + 1, false);
    }

    private void loadPage(int page, boolean refresh) {
        if (loading || mActivity == null) {
            return;
        }
        loading = true;
        SystemNoticeApi.INSTANCE.getNoticeList(mActivity, page, PAGE_SIZE, null,
                new SystemNoticeApi.NoticeListCallback() {
                    @Override
                    public void onSuccess(NoticePageData pageData) {
                        loading = false;
                        if (!isAdded() || mActivity == null) {
                            return;
                        }
                        stopListLoading();

                        List<NoticeInfo> receivedList = pageData.getList();
                        if (refresh) {
                            noticeList.clear();
                            clearCheckedState();
                            closeOpenedSwipeMenu();
                        }
                        if (receivedList != null && !receivedList.isEmpty()) {
                            noticeList.addAll(receivedList);
                        }

                        currentPage = pageData.getPageNum() > 0 ? pageData.getPageNum() : page;
                        hasNextPage = pageData.getHasNextPage();
                        updateLoadMoreEnable();
                        refreshList();
                        updateUnreadBadge();
                        if (hasNextPage) {
                            loadUnreadCount();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loading = false;
                        if (!isAdded() || mActivity == null) {
                            return;
                        }
                        stopListLoading();
                        refreshList();
                    }
                });
    }

    private void loadUnreadCount() {
        if (mActivity == null) {
            return;
        }
        SystemNoticeApi.INSTANCE.getNoticeList(mActivity, FIRST_PAGE, 1, 1,
                new SystemNoticeApi.NoticeListCallback() {
                    @Override
                    public void onSuccess(NoticePageData pageData) {
                        if (!isAdded()) {
                            return;
                        }
                        serverUnreadTotal = Math.max(0, pageData.getTotal());
                        updateUnreadBadge();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    private void updateUnreadBadge() {
        int localUnreadCount = countUnreadInList();
        int displayCount = hasNextPage ? Math.max(localUnreadCount, serverUnreadTotal) : localUnreadCount;
        notifyUnreadCount(displayCount);
    }

    private int countUnreadInList() {
        int unreadCount = 0;
        for (NoticeInfo item : noticeList) {
            if (item != null && item.isUnread()) {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    private void reduceServerUnreadTotal(int count) {
        serverUnreadTotal = Math.max(0, serverUnreadTotal - count);
    }

    private void stopListLoading() {
        if (noticeListView != null) {
            noticeListView.stopRefresh();
            noticeListView.stopLoadMore();
        }
    }

    private void updateLoadMoreEnable() {
        if (noticeListView != null) {
            noticeListView.setPullLoadEnable(hasNextPage && !editMode);
        }
    }

    public void refreshOnReenter() {
        if (!isAdded() || editMode) {
            return;
        }
        loadPage(FIRST_PAGE, true);
    }

    @Override
    public void enterEditMode() {
        if (editMode || noticeList.isEmpty()) {
            return;
        }
        editMode = true;
        closeOpenedSwipeMenu();
        clearCheckedState();
        updateLoadMoreEnable();
        notifyHostEditMode(true);
        refreshList();
    }

    @Override
    public void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        clearCheckedState();
        updateLoadMoreEnable();
        notifyHostEditMode(false);
        refreshList();
    }

    @Override
    public void toggleSelectAll() {
        if (!editMode) {
            return;
        }
        selectAll = !selectAll;
        for (NoticeInfo item : noticeList) {
            item.setChecked(selectAll);
        }
        refreshList();
    }

    @Override
    public void deleteSelectedItems() {
        if (!editMode || operating || mActivity == null) {
            return;
        }
        List<NoticeInfo> selectedList = new ArrayList<>();
        for (NoticeInfo item : noticeList) {
            if (item.getChecked()) {
                selectedList.add(item);
            }
        }
        String idStr = buildIds(selectedList);
        if (TextUtils.isEmpty(idStr)) {
            return;
        }

        operating = true;
        showDialog(true, false, LOADING_TIMEOUT_SECONDS);
        SystemNoticeApi.INSTANCE.deleteNotice(mActivity, idStr, new SystemNoticeApi.NoticeOperateCallback() {
            @Override
            public void onSuccess() {
                operating = false;
                dismissDialog();
                if (!isAdded() || mActivity == null) {
                    return;
                }
                int unreadDeleteCount = 0;
                for (Iterator<NoticeInfo> iterator = noticeList.iterator(); iterator.hasNext(); ) {
                    NoticeInfo item = iterator.next();
                    if (item.getChecked()) {
                        if (item.isUnread()) {
                            unreadDeleteCount++;
                        }
                        iterator.remove();
                    }
                }
                reduceServerUnreadTotal(unreadDeleteCount);
                exitEditMode();
                updateUnreadBadge();
                loadPage(FIRST_PAGE, true);
            }

            @Override
            public void onFail(int code, String msg) {
                operating = false;
                dismissDialog();
            }
        });
    }

    public void markAllRead() {
        if (operating || mActivity == null || noticeList.isEmpty()) {
            return;
        }
        operating = true;
        showDialog(true, false, LOADING_TIMEOUT_SECONDS);
        SystemNoticeApi.INSTANCE.readAllNotice(mActivity, new SystemNoticeApi.NoticeOperateCallback() {
            @Override
            public void onSuccess() {
                operating = false;
                dismissDialog();
                if (!isAdded() || mActivity == null) {
                    return;
                }
                for (NoticeInfo item : noticeList) {
                    item.setType(2);
                }
                serverUnreadTotal = 0;
                refreshList();
                updateUnreadBadge();
            }

            @Override
            public void onFail(int code, String msg) {
                operating = false;
                dismissDialog();
            }
        });
    }

    private void deleteNotice(NoticeInfo item) {
        if (item == null || operating || mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(item.getId())) {
            closeOpenedSwipeMenu();
            return;
        }

        operating = true;
        showDialog(true, false, LOADING_TIMEOUT_SECONDS);
        SystemNoticeApi.INSTANCE.deleteNotice(mActivity, item.getId(), new SystemNoticeApi.NoticeOperateCallback() {
            @Override
            public void onSuccess() {
                operating = false;
                dismissDialog();
                if (!isAdded() || mActivity == null) {
                    return;
                }
                closeOpenedSwipeMenu();
                if (item.isUnread()) {
                    reduceServerUnreadTotal(1);
                }
                noticeList.remove(item);
                refreshList();
                updateUnreadBadge();
                if (noticeList.isEmpty() && hasNextPage) {
                    loadPage(FIRST_PAGE, true);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                operating = false;
                dismissDialog();
            }
        });
    }

    private String buildIds(List<NoticeInfo> selectedList) {
        StringBuilder builder = new StringBuilder();
        for (NoticeInfo item : selectedList) {
            if (item == null || TextUtils.isEmpty(item.getId())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(item.getId());
        }
        return builder.toString();
    }

    private void closeOpenedSwipeMenu() {
        if (adapter != null) {
            adapter.closeOpenedSwipeMenu();
        }
    }

    private void openNotice(NoticeInfo item) {
        if (item == null || editMode) {
            return;
        }
        if (item.isUnread() && !TextUtils.isEmpty(item.getId())) {
            markNoticeRead(item);
        }

        if (openShareNotice(item)) {
            return;
        }
        if (openCloudReportNotice(item)) {
            return;
        }
        openComboNotice(item);
    }

    private boolean openShareNotice(NoticeInfo item) {
        NoticeCustomInfo customInfo = item.getCustomInfo();
        if (customInfo == null || mActivity == null || !customInfo.isShareOrTransfer()) {
            return false;
        }
        if (customInfo.isHandledShareOrTransfer()) {
            return true;
        }

        ShareInfo sourceShare = customInfo.getShareInfo();
        ArrayList<ShareInfo> shareList = new ArrayList<>();
        shareList.add(copyShareInfo(sourceShare));

        int defaultTab = "2".equals(sourceShare.getDtype()) ? 1 : 0;
        Intent intent = new Intent(mActivity, ShareMessagesActivity.class);
        intent.putParcelableArrayListExtra("shareList", shareList);
        intent.putExtra("defaultTab", defaultTab);
        startActivityForResult(intent, REQUEST_SHARE_MESSAGES);
        return true;
    }

    private ShareInfo copyShareInfo(ShareInfo source) {
        ShareInfo shareInfo = new ShareInfo(safeText(source.getId()), safeText(source.getSn()),
                safeText(source.getHost()), safeText(source.getDid()), safeText(source.getVisitor()),
                safeText(source.getAlias()), safeText(source.getDtype()),
                safeTime(source.getCreateTime()), safeTime(source.getExpireTime()));
        shareInfo.setChecked(true);
        return shareInfo;
    }

    private String safeText(String value) {
        return value == null ? "" : value;
    }

    private String safeTime(String value) {
        return TextUtils.isEmpty(value) ? DEFAULT_SHARE_TIME : value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE_MESSAGES && isAdded() && mActivity != null && !editMode) {
            loadPage(FIRST_PAGE, true);
        }
    }

    private boolean openCloudReportNotice(NoticeInfo item) {
        NoticeCustomInfo customInfo = item.getCustomInfo();
        if (customInfo == null || mActivity == null) {
            return false;
        }
        return CloudReportPushHelper.openCloudReport(mActivity, customInfo.getMsgType(), customInfo.getReportId());
    }

    private boolean openComboNotice(NoticeInfo item) {
        NoticeCustomInfo customInfo = item.getCustomInfo();
        if (customInfo == null || mActivity == null) {
            return false;
        }
        if (FList.getInstance().getDevice(item.getDid()) == null) {
            showToast(mActivity.getString(R.string.message_delete_tip));
            return false;
        }
        return ComboPushHelper.openCombo(mActivity, customInfo.getVideoType(), customInfo.getComboType(), item.getDid(), true);
    }

    private void markNoticeRead(NoticeInfo item) {
        SystemNoticeApi.INSTANCE.readNotice(mActivity, item.getId(), new SystemNoticeApi.NoticeOperateCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded() || mActivity == null) {
                    return;
                }
                item.setType(2);
                reduceServerUnreadTotal(1);
                refreshList();
                updateUnreadBadge();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void clearCheckedState() {
        selectAll = false;
        for (NoticeInfo item : noticeList) {
            item.setChecked(false);
        }
    }

    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void notifyUnreadCount(int count) {
        MessagePageHost pageHost = getMessagePageHost();
        if (pageHost != null) {
            pageHost.onNoticeUnreadCountChanged(count);
        }
    }

    private void notifyHostEditMode(boolean editing) {
        MessagePageHost pageHost = getMessagePageHost();
        if (pageHost != null) {
            pageHost.onMessageEditModeChanged(editing);
        }
    }

    private MessagePageHost getMessagePageHost() {
        if (getParentFragment() instanceof MessagePageHost) {
            return (MessagePageHost) getParentFragment();
        }
        return null;
    }
}
