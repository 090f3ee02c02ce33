// Stand-in for the belrenor ad SDK internals (not served): result of a log upload response.
package com.belrenor.p3;

public interface NetworkCallback {
    void onSuccess(Object data);

    void onError(Throwable error);
}
