/*
 * Reads and clears clipboard text through the system clipboard service via one shared instance.
 * That instance is built with the context of the first getInstance call, and contexts passed later
 * are ignored.
 */
package com.velleno.p6slite.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
    private static ClipboardUtils instance;
    private ClipboardManager clipboard;

    public ClipboardUtils(Context context) {
        if (clipboard == null) {
            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    public static ClipboardUtils getInstance(Context mContext) {
        if (instance == null) {
            synchronized (ClipboardUtils.class) {
                if (instance == null) {
                    instance = new ClipboardUtils(mContext);
                    return instance;
                }
            }
            return instance;
        }
        return instance;
    }

    public String getClipboard() {
        // Returns the text of the first clip item, or an empty string when there is no clip, no
        // first item or no text.
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null) return "";
        if (clipData.getItemAt(0) == null || clipData.getItemAt(0).getText() == null)
            return "";
        String secretKey = clipData.getItemAt(0).getText().toString();
        if (TextUtils.isEmpty(secretKey)) return "";
        return secretKey;
    }

    public void clearClipboard() {
        // Any exception raised while clearing is swallowed, so callers get no sign that clearing
        // failed.
        try {
            ClipData clipData = clipboard.getPrimaryClip();
            clipboard.setPrimaryClip(clipData);
            clipboard.setText(null);
        } catch (Exception e) {

        }
    }
}
