/*
 * Extracts the video quality from an image quality response and reports it as an int to a subclass
 * hook. A response whose result is not "ok", or that has no image quality extra, goes to an
 * overridable failure hook instead.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public abstract class CmdQualityCallback extends CmdCallback {

    public CmdQualityCallback() {
        super();
    }

    public CmdQualityCallback(Handler handler) {
        super(handler);
    }

    public CmdQualityCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onSuccess(String responseXml, Intent intent) {
        if ("ok".equals(intent.getStringExtra("result"))) {
            ImageQualityVO imageQuality = (ImageQualityVO) intent.getExtras().get("imageQuality");
            if (imageQuality != null) {
                // The quality string is parsed in base 10, and a non-numeric value throws
                // NumberFormatException instead of reaching onFail.
                int quality = Integer.parseInt(imageQuality.getVideo().getQuality(), 10);
                return onQuality(quality, intent);
            }
        }
        return onFail(intent);
    }

    protected abstract boolean onQuality(int quality, Intent intent);

    /**
     * By default, failure handling simply accepts the response.
     */
    protected boolean onFail(Intent intent) {
        return true;
    }
}
