/*
 * Sends the device login command and turns its outcomes into three callbacks: success, timeout and
 * too many connections. The too-many notice arrives on a second CmdCallback and sets isTooMany.
 * That flag lives on the instance, so once set it suppresses timeout callbacks from every later
 * auth call on the same DeviceAuth.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.cmd.callback.CmdAuthCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class DeviceAuth {
    CmdManager mCmdManager;
    Handler mCmdHandler;
    /**
     * Set when the device refuses for too many connections, so that the timeout which follows is
     * not reported as well. Nothing in this class resets it.
     */
    boolean isTooMany = false;

    public DeviceAuth(CmdManager cmdManager, Handler cmdHandler) {
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
    }

    public void auth(String did, String username, String password, DeviceAuthCallback callback) {
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.auth(did, username, password, new CmdAuthCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, String mode, String power, String autobind, Intent intent) {
                if (callback != null) {
                    callback.onSuccess(did, mode, power, autobind, intent);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // Timeout is reported only if the too-many notice has not already been delivered.
                if (callback != null && !isTooMany) {
                    callback.onTimeOut();
                }
            }
        }, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXML, Intent intent) {
                String retDid = intent.getStringExtra("DID");
                // Messages carrying a different device's DID extra are ignored and return false.
                // The flag and the callback react only to this call's did.
                if (!TextUtils.equals(did, retDid)) {
                    return false;
                }
                isTooMany = true;
                if (callback != null) {
                    callback.onTooMany();
                }
                return true;
            }
        });
    }


    public interface DeviceAuthCallback {

        void onSuccess(String did, String mode, String power, String autobind, Intent intent);

        void onTimeOut();

        void onTooMany();
    }
}
