/*
 * Completion handler for NetworkRequest sends of type 3 rows in
 * PendingRecordManager.retryCachedRequests: success deletes the cached row, failure leaves it
 * stored, and both decrement the manager's pendingCount.
 */
package com.belrenor.track;

import com.belrenor.db.DatabaseProvider;
import com.belrenor.db.RequestDatabase;
import com.belrenor.model.CachedRequest;
import com.belrenor.net.NetworkCallback;
import com.belrenor.sdk.core.SDKContext;

public final class InsertSuccessCallback implements NetworkCallback {
    public final PendingRecordManager manager;
    public final CachedRequest request;

    public InsertSuccessCallback(PendingRecordManager manager, CachedRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        request.getClass();
        SDKContext sdkContext = SDKContext.getInstance();
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(sdkContext.getContext());
        CachedRequest cachedRequest = request;
        RequestDatabase.getInstance(databaseProvider).deleteRequest(cachedRequest);
        PendingRecordManager pendingRequests = manager;
        // The decrement comes after the delete, so a new retry round, which waits for zero, cannot
        // pick up and resend this row.
        pendingRequests.pendingCount.decrementAndGet();
    }

    @Override
    public final void onFailure(Throwable error) {
        request.getClass();
        error.getMessage();
        // The row stays in the database, so the next round sends it again unless it has reached
        // the one-week age limit.
        manager.pendingCount.decrementAndGet();
    }
}
