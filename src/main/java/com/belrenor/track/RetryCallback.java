/*
 * Completion handler for the RetryRequest replays started by
 * PendingRecordManager.retryCachedRequests: success deletes the cached row, failure keeps it for a
 * later round, and both count down the manager's pendingCount.
 */
package com.belrenor.track;

import com.belrenor.db.DatabaseProvider;
import com.belrenor.db.RequestDatabase;
import com.belrenor.http.RequestCallback;
import com.belrenor.model.CachedRequest;
import com.belrenor.sdk.api.AdError;
import com.belrenor.sdk.core.SDKContext;

public final class RetryCallback implements RequestCallback {
    public final PendingRecordManager manager;
    public final CachedRequest request;

    public RetryCallback(PendingRecordManager manager, CachedRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void onStart(int code) {
    }

    @Override
    public final void onSuccess(int code, Object data) {
        request.getClass();
        SDKContext sdkContext = SDKContext.getInstance();
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(sdkContext.getContext());
        CachedRequest cachedRequest = request;
        RequestDatabase.getInstance(databaseProvider).deleteRequest(cachedRequest);
        PendingRecordManager pendingRequests = manager;
        // The decrement comes after the delete, so the next retry round, which needs zero, cannot
        // pick up this already-sent row.
        pendingRequests.pendingCount.decrementAndGet();
    }

    @Override
    public final void onFailure(int code, String url, AdError error) {
        request.getClass();
        PendingRecordManager pendingRequests = manager;
        pendingRequests.pendingCount.decrementAndGet();
    }
}
