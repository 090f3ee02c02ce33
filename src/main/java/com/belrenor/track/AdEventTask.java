/*
 * Builds and uploads one ad event report when run. It combines the request data captured at
 * construction with device state read at run time: screen and keyguard state, app foreground
 * state, and free storage on the data partition. Settings from ConfigManager can filter the event
 * out before any of that work is done. Free storage is measured once and then reused from the
 * cache kept in EventUploader.
 */
package com.belrenor.track;

import android.app.KeyguardManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;

import com.belrenor.request.AdRequest;
import com.belrenor.report.ReportEvent;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.config.ConfigManager;
import com.belrenor.settings.ConfigSettings;
import com.belrenor.util.AppStateUtils;

import java.io.File;

public final class AdEventTask implements Runnable {
    public final String adFormat;
    public final AdRequest adSource;
    public final int attemptCount;
    public final long durationMillis;
    public final String errorCode;
    public final String extraInfo;
    public final boolean isRewarded;
    public final String networkName;
    public final String requestId;
    public final int retryCount;
    public final String sceneName;

    public AdEventTask(String requestId, String adFormat, AdRequest adRequest, String sceneName, int attemptCount, String networkName, String errorCode, boolean isRewarded, String extraInfo, long durationMillis) {
        this.requestId = requestId;
        this.adFormat = adFormat;
        this.adSource = adRequest;
        this.sceneName = sceneName;
        this.attemptCount = attemptCount;
        // retryCount is not a constructor argument and is fixed at 0, so param3 is always "0".
        this.retryCount = 0;
        this.networkName = networkName;
        this.errorCode = errorCode;
        this.isRewarded = isRewarded;
        this.extraInfo = extraInfo;
        this.durationMillis = durationMillis;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ReportEvent reportEvent = new ReportEvent(this.requestId, this.adFormat);
        reportEvent.eventId = "1004687";
        ConfigSettings settings = ConfigManager.getInstance().getSettings();
        // A null settings object means no filtering. Filtering sees only the request id, format
        // and event id, because the other params are filled in afterwards.
        if (settings != null && EventUploader.isFiltered(reportEvent, settings)) {
            return;
        }
        reportEvent.setRequest(this.adSource);
        reportEvent.param1 = this.sceneName;
        reportEvent.param2 = String.valueOf(this.attemptCount);
        reportEvent.param3 = String.valueOf(this.retryCount);
        // These are the defaults used when a system lookup throws: foreground and screen on,
        // keyguard not locked.
        boolean foreground = true;
        boolean screenOn = true;
        try {
            screenOn = ((PowerManager) SDKContext.getInstance().getContext().getSystemService("power")).isScreenOn();
        } catch (Throwable ignored) {
        }
        boolean locked = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) SDKContext.getInstance().getContext().getSystemService("keyguard");
            if (keyguardManager != null) {
                locked = keyguardManager.inKeyguardRestrictedInputMode();
            }
        } catch (Throwable ignored) {
        }
        // Encodes the pair as one digit: unlocked with screen on gives "0", unlocked with screen
        // off "1", locked with screen on "2", locked with screen off "3".
        reportEvent.param4 = !locked && screenOn ? "0" : (locked || screenOn) ? (locked && screenOn) ? "2" : "3" : "1";
        try {
            foreground = AppStateUtils.isAppForeground(SDKContext.getInstance().getContext());
        } catch (Throwable ignored) {
        }
        reportEvent.param5 = foreground ? "1" : "0";
        reportEvent.param6 = this.networkName;
        reportEvent.param7 = this.errorCode;
        reportEvent.param8 = this.isRewarded ? "1" : "2";
        // The first successful measurement is stored in EventUploader.freeStorage and reused by
        // later tasks. If StatFs throws, param9 stays unset and the cache stays empty, so the next
        // run tries again.
        if (!TextUtils.isEmpty(EventUploader.freeStorage)) {
            reportEvent.param9 = EventUploader.freeStorage;
        } else {
            try {
                File dataDirectory = Environment.getDataDirectory();
                StatFs statFs = new StatFs(dataDirectory.getPath());
                long blockSize = statFs.getBlockSize();
                // The result is whole megabytes, rounded down: 4096-byte blocks times 262144
                // available blocks is 1073741824 bytes, giving "1024MB".
                reportEvent.param9 = EventUploader.freeStorage = (blockSize * statFs.getAvailableBlocks()) / 1048576 + "MB";
            } catch (Throwable ignored) {
            }
        }
        reportEvent.param10 = this.extraInfo;
        reportEvent.param11 = String.valueOf(this.durationMillis);
        EventUploader.upload(reportEvent);
    }
}
