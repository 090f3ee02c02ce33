/*
 * Handles the upload request callback. On success the owner gets the result, the sending flag is
 * cleared and the send time is recorded. On failure the flag is cleared.
 */
package com.belrenor.track;

import com.belrenor.g3.RequestCallback;
import com.belrenor.sdk.api.AdError;
import com.belrenor.z3.PrefsStore;

/** Callback for the log upload request: passes on the result and records the last send time. */
public final class SendCallback implements RequestCallback {
    public final AdLoadController owner;

    public SendCallback(AdLoadController holder) {
        this.owner = holder;
    }

    @Override
    public void onSuccess(int taskId, Object data) {
        try {
            // data must be an Integer. Otherwise the cast throws, and the catch clears sending
            // without recording a send time.
            owner.onResult((Integer) data);
            owner.sending = false;
            PrefsStore.putLong(owner.appContext, "sdm_adx_rp_sdk", "LOG_SEND_TIME", System.currentTimeMillis());
        } catch (Throwable ignored) {
            owner.sending = false;
        }
    }

    /**
     * Clearing the flag lets RetryCheckTask start another flush.
     */
    @Override public void onFailure(int taskId, String message, AdError error) { owner.sending = false; }
    @Override public void onEvent(int taskId) {}
}
