// Stand-in for the belrenor ad SDK internals (not served): result of a network send.
package com.belrenor.net;

public interface NetworkCallback {
    void onSuccess(Object data);

    void onFailure(Throwable error);
}
