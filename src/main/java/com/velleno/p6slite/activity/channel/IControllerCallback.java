/*
 * A controller uses this callback to report that loading its settings has ended, and whether it
 * succeeded.
 */
package com.velleno.p6slite.activity.channel;

public interface IControllerCallback {
    void onFinished(boolean isSuccess);
}
