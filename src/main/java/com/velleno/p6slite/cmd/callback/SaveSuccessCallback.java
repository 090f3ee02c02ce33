/*
 * Listener for a successful save; it takes no arguments.
 */
package com.velleno.p6slite.cmd.callback;

public interface SaveSuccessCallback {
    void onSuccess();
}
