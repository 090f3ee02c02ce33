// Stand-in for the belrenor ad SDK internals (not served): progress of a log upload.
package com.belrenor.g3;

import com.belrenor.sdk.api.AdError;

public interface RequestCallback {
    void onEvent(int taskId);

    void onSuccess(int taskId, Object data);

    void onFailure(int taskId, String message, AdError error);
}
