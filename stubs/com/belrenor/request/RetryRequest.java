// Stand-in for the belrenor ad SDK internals (not served): resends a waiting request; there is no network, so it fails.
package com.belrenor.request;

import com.belrenor.http.RequestCallback;
import com.belrenor.model.CachedRequest;
import com.belrenor.sdk.api.AdError;

public class RetryRequest {
    private final CachedRequest request;
    private final boolean compress;

    public RetryRequest(CachedRequest request, boolean compress) {
        this.request = request;
        this.compress = compress;
    }

    public void start(int taskId, RequestCallback callback) {
        if (callback != null) {
            callback.onStart(taskId);
            callback.onFailure(taskId, request == null ? null : request.url,
                    new AdError("-1", "network not available"));
        }
    }
}
