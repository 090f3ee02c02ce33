package com.velleno.p6slite.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

/**
 * A one-shot flag shared across the whole process. Several marks before a consume collapse into a
 * single true.
 */
object DeviceShareResultHolder {
    private val deviceAccepted = AtomicBoolean(false)

    @JvmStatic
    fun markDeviceAccepted() {
        deviceAccepted.set(true)
    }

    /**
     * Returns true once after the device has been marked accepted, then resets the flag.
     */
    @JvmStatic
    fun consumeDeviceAccepted(): Boolean = deviceAccepted.getAndSet(false)

    /**
     * Drops a pending mark without reporting it.
     */
    @JvmStatic
    fun clear() {
        deviceAccepted.set(false)
    }
}
