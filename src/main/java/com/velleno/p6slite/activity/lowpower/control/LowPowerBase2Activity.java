/*
 * Low-power root activity subclass that adds no members of its own.
 */
package com.velleno.p6slite.activity.lowpower.control;

public abstract class LowPowerBase2Activity extends LowPowerRootActivity {
}
