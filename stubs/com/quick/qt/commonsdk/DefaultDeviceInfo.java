// Stand-in for the QuickTracking analytics SDK (not served): the device info provider; nothing is read here.
package com.quick.qt.commonsdk;

public class DefaultDeviceInfo {
}
