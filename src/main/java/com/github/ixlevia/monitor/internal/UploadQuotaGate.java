/*
 * Keeps one persisted deadline, in Unix seconds, until which uploads are held back, shared through
 * a process-wide singleton backed by SharedPreferences. extendBlockUntilUnixSeconds can only move
 * the deadline later. isBlockedNow and delayMsUntilUnblocked compare it with the wall clock, and
 * both first remove a deadline that has passed.
 */
package com.github.ixlevia.monitor.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录上传被阻止到的 Unix 秒时刻，并判断当前是否仍处于阻止期。
 */
public final class UploadQuotaGate {

    private static final String PREF = "material_monitor_upload_quota";
    private static final String KEY_BLOCK_UNTIL_SEC = "block_until_unix_sec";

    /**
     * volatile plus the double-checked lock gives all threads one instance; only the first
     * caller's Context is used.
     */
    private static volatile UploadQuotaGate instance;

    public static UploadQuotaGate getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadQuotaGate.class) {
                if (instance == null) {
                    instance = new UploadQuotaGate(context);
                }
            }
        }
        return instance;
    }

    private final SharedPreferences prefs;

    private UploadQuotaGate(Context context) {
        Context c = context.getApplicationContext();
        prefs = c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** @return 阻塞到该 Unix 秒时刻；0 表示未记录 */
    public long getBlockUntilUnixSeconds() {
        return prefs.getLong(KEY_BLOCK_UNTIL_SEC, 0L);
    }

    /** 若已过期则清除阻止标记。 */
    public void clearIfExpired() {
        long blockSec = getBlockUntilUnixSeconds();
        // Expired means now is at or past the deadline: with a deadline of 1000 and a now of 1000,
        // the key is removed.
        if (blockSec > 0 && System.currentTimeMillis() / 1000 >= blockSec) {
            prefs.edit().remove(KEY_BLOCK_UNTIL_SEC).apply();
        }
    }

    public boolean isBlockedNow() {
        clearIfExpired();
        long blockSec = getBlockUntilUnixSeconds();
        if (blockSec <= 0) {
            return false;
        }
        return System.currentTimeMillis() / 1000 < blockSec;
    }

    /** 将阻止时间延长到至少 untilUnixSec。 */
    public void extendBlockUntilUnixSeconds(long untilUnixSec) {
        // A zero, negative or already passed deadline is ignored. Math.max stops a nearer deadline
        // from shortening an existing one: current 500 with a request for 400 keeps 500.
        if (untilUnixSec <= 0) {
            return;
        }
        long nowSec = System.currentTimeMillis() / 1000;
        if (untilUnixSec <= nowSec) {
            return;
        }
        long cur = getBlockUntilUnixSeconds();
        long next = Math.max(cur, untilUnixSec);
        prefs.edit().putLong(KEY_BLOCK_UNTIL_SEC, next).apply();
    }

    /** 距解除阻止需等待的毫秒；已过期或未阻塞则为 0。 */
    public long delayMsUntilUnblocked() {
        clearIfExpired();
        long blockSec = getBlockUntilUnixSeconds();
        if (blockSec <= 0) {
            return 0L;
        }
        long now = System.currentTimeMillis();
        // For example, a deadline of 1000 s with now at 999,400 ms leaves 600 ms.
        long ms = blockSec * 1000L - now;
        return ms > 0 ? ms : 0L;
    }
}
