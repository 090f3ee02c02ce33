/*
 * Single callback that reports both whether a service is open and whether it is due.
 */
package com.velleno.p6slite.http.interfaces.obs;

public interface ObsInitCallbackWithStatus {

    public void getStatus(boolean isOpen, boolean isDue);

}
