// Stand-in for the Pangle (CSJ) ad SDK (not served): the host's privacy controller; nothing reads it here.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
}
