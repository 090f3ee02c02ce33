/*
 * Wraps a CmdManager and forwards callback registrations to it, choosing the lookup key for each
 * callback: either a plain action string, or a format string filled with a channel number for
 * ResponseStatusCallback instances.
 */
package com.velleno.p6slite.lib.cmd;

import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

import java.util.Locale;

public class BaseCmd {
    protected CmdManager mCmdManager;

    public BaseCmd(CmdManager cmdManager) {
        this.mCmdManager = cmdManager;
    }

    /**
     * 增加回调
     */
    @Deprecated
    public void addCmdCallbacks(String action, String format, int ch, CmdCallback... callbacks) {
        // ResponseStatusCallback instances are keyed by format filled with ch, e.g. "Key%d" with
        // ch 3 gives "Key3"; every other non-null callback is keyed by action unchanged.
        for (CmdCallback callback : callbacks) {
            if (callback instanceof ResponseStatusCallback) {
                String formatted = String.format(Locale.ENGLISH, format, ch);
                mCmdManager.addCmdCallback(formatted, callback);
            } else if (callback instanceof CmdCallback) {
                mCmdManager.addCmdCallback(action, callback);
            }
        }
    }

    /**
     * Registers only ResponseStatusCallback instances, under action used as a format with ch;
     * other callbacks passed in are dropped without notice.
     */
    @Deprecated
    public void addResponseStatusCallback(String action, int ch, CmdCallback... callbacks) {
        for (CmdCallback callback : callbacks) {
            if (callback instanceof ResponseStatusCallback) {
                String formatted = String.format(Locale.ENGLISH, action, ch);
                mCmdManager.addCmdCallback(formatted, callback);
            }
        }
    }

    /**
     * Same filter as above, but the key is action as given, with no formatting.
     */
    @Deprecated
    public void addResponseStatusCallback(String action, CmdCallback... callbacks) {
        for (CmdCallback callback : callbacks) {
            if (callback instanceof ResponseStatusCallback) {
                mCmdManager.addCmdCallback(action, callback);
            }
        }
    }

    public void addCmdCallback(String action, CmdCallback... callbacks) {
        for (CmdCallback callback : callbacks) {
            // instanceof is false for null, so null entries in the varargs are skipped rather than
            // stored.
            if (callback instanceof CmdCallback) {
                mCmdManager.addCmdCallback(action, callback);
            }
        }
    }

    public void addCmdCallbackByCmdId(short serialNo, CmdCallback callback) {
        mCmdManager.addCmdCallbackByCmdId(serialNo, callback);
    }

}
