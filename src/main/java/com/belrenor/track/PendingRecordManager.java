/*
 * Caches network requests in the request database and replays them. saveRequest hands the fields
 * to a RequestRecordWriter through ThreadManager.execute, and that writer inserts a row.
 * retryCachedRequests later reads all rows, drops week-old ones and resends the rest; each
 * callback deletes the row on success. pendingCount is shared with InsertSuccessCallback and
 * RetryCallback: it is set to the batch size, counted down once per finished or dropped request,
 * and a new round starts only when it reaches zero.
 */
package com.belrenor.track;

import com.belrenor.concurrent.ThreadManager;
import com.belrenor.db.DatabaseProvider;
import com.belrenor.db.RequestDatabase;
import com.belrenor.model.CachedRequest;
import com.belrenor.net.NetworkRequest;
import com.belrenor.request.RetryRequest;
import com.belrenor.sdk.core.SDKContext;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class PendingRecordManager {
    /**
     * Requests still outstanding in the current retry round; while it is above zero,
     * retryCachedRequests returns without doing anything.
     */
    public final AtomicInteger pendingCount;
    public final String tag;
    public static volatile PendingRecordManager instance;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static PendingRecordManager getInstance() {
        if (instance == null) {
            synchronized (PendingRecordManager.class) {
                if (instance == null) {
                    instance = new PendingRecordManager();
                }
            }
        }
        return instance;
    }

    public final synchronized void retryCachedRequests() {
        if (this.pendingCount.get() > 0) {
        } else {
            SDKContext sdkContext = SDKContext.getInstance();
            DatabaseProvider databaseProvider = DatabaseProvider.getInstance(sdkContext.getContext());
            ArrayList<CachedRequest> cachedRequests = RequestDatabase.getInstance(databaseProvider).queryRequests();
            if (cachedRequests == null) {
            } else if (cachedRequests.size() <= 0) {
            } else {
                // Set to the whole list before any send, so the count cannot reach zero until
                // every item has been dropped or its callback has run.
                this.pendingCount.set(cachedRequests.size());
                this.pendingCount.get();

                for (CachedRequest cachedRequest : (ArrayList<CachedRequest>) cachedRequests) {
                    // Requests cached for a week or more are dropped
                    boolean isExpired = System.currentTimeMillis() - cachedRequest.time >= 604800000;
                    // A row cached 8 days ago gives 691200000 ms, over the 604800000 limit, so it
                    // is deleted and counted as done without sending anything.
                    if (isExpired) {
                        this.pendingCount.decrementAndGet();
                        SDKContext sdkContext2 = SDKContext.getInstance();
                        DatabaseProvider databaseProvider2 = DatabaseProvider.getInstance(sdkContext2.getContext());
                        RequestDatabase.getInstance(databaseProvider2).deleteRequest(cachedRequest);
                    } else {
                        int businessType;
                        // extra is parsed as JSON; a missing business_type yields optInt's 0,
                        // while a null or unparseable extra falls back to 1000.
                        try {
                            JSONObject contentJson = new JSONObject(cachedRequest.extra);
                            businessType = contentJson.optInt("business_type");
                        } catch (Throwable parseError) {
                            businessType = 1000;
                        }

                        // Type 3 rows resend their content through NetworkRequest; every other
                        // type goes through RetryRequest, whose boolean argument is false only
                        // when business_type is 1001. Both callbacks decrement pendingCount.
                        if (cachedRequest.requestType == 3) {
                            NetworkRequest request = new NetworkRequest(cachedRequest.content, businessType);
                            InsertSuccessCallback callback = new InsertSuccessCallback(this, cachedRequest);
                            request.send(callback);
                        } else {
                            RetryRequest request = new RetryRequest(cachedRequest, businessType != 1001);
                            RetryCallback callback = new RetryCallback(this, cachedRequest);
                            request.start(0, callback);
                        }
                    }
                }
            }
        }
    }

    public PendingRecordManager() {
        this.tag = "v";
        this.pendingCount = new AtomicInteger(0);
    }

    /**
     * Returns at once and the row is written later, so a retryCachedRequests call made right after
     * may not see it.
     */
    public final void saveRequest(int requestType, String url, String requestId, String payload, String metadata) {
        RequestRecordWriter writer = new RequestRecordWriter(this, requestType, url, requestId, payload, metadata);
        ThreadManager threadManager = ThreadManager.getInstance();
        threadManager.execute(writer, 0L, 16);
    }

}
