/*
 * Handles the upload response. A ResponseResult passes its data to the owner, clears the sending
 * flag and records the send time. An error only clears the flag.
 */
package com.belrenor.track;

import com.belrenor.p3.NetworkCallback;
import com.belrenor.p3.ResponseResult;
import com.belrenor.z3.PrefsStore;

/** Listener for the log upload response (success/failure). */
public final class ResponseListener implements NetworkCallback {
    public final AdLoadController owner;

    public ResponseListener(AdLoadController holder) {
        this.owner = holder;
    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof ResponseResult) {
            owner.onResult(((ResponseResult) data).data);
            owner.sending = false;
            // RetryCheckTask reads this stored time to decide whether the send interval has
            // passed.
            PrefsStore.putLong(owner.appContext, "sdm_adx_rp_sdk", "LOG_SEND_TIME", System.currentTimeMillis());
        }
    }

    @Override
    public void onError(Throwable error) {
        owner.sending = false;
    }
}
