// Stand-in for the belrenor ad SDK internals (not served): progress of an HTTP request.
package com.belrenor.http;

import com.belrenor.sdk.api.AdError;

public interface RequestCallback {
    void onStart(int taskId);

    void onSuccess(int taskId, Object data);

    void onFailure(int taskId, String url, AdError error);
}
