// Stand-in for the belrenor ad SDK internals (not served): sends stored content; there is no network, so it fails.
package com.belrenor.net;

import java.io.IOException;

public class NetworkRequest {
    private final String content;
    private final int businessType;

    public NetworkRequest(String content, int businessType) {
        this.content = content;
        this.businessType = businessType;
    }

    public void send(NetworkCallback callback) {
        if (callback != null) {
            callback.onFailure(new IOException("network not available"));
        }
    }
}
