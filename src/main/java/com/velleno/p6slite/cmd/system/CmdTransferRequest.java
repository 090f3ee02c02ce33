/*
 * Sends pass-through data to a device as a PUT on the transfer path. It is either registered by
 * command id with a CmdCallback or handed to CmdUtils.cmd902ByCallback with a CmdOriginCallback.
 * getParamsBody turns a text body into single-line Base64 for such a payload.
 */
package com.velleno.p6slite.cmd.system;

import android.util.Base64;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdTransferRequest extends BaseCmd{

    public static final String CMD_TRANSFER_REQUEST = "/System/TransferRequest";
    public static final String CMD_TRANSFER_REQUEST_XML = "TransferReponseInfo";

    public CmdTransferRequest(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    /**
     * 透传信息
     */
    public void putTransferRequestInfoByCmdId(String did, String params, CmdCallback callback){
        String buildparams = new Cmd(CMD_TRANSFER_REQUEST).put().params(params).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,buildparams),callback);
    }

    public void putTransferRequestInfoByCallback(String did, String params, CmdOriginCallback callback){
        String buildparams = new Cmd(CMD_TRANSFER_REQUEST).put().params(params).build();
        CmdUtils.cmd902ByCallback(did,buildparams,callback);
    }

    /**
     * Encodes the string's bytes in the platform default charset with Android's Base64.DEFAULT,
     * which wraps its output into lines, and then removes every newline so the result is one line;
     * for example, "abc" becomes "YWJj". A null body is logged and then throws
     * NullPointerException at getBytes.
     */
    public static String getParamsBody(String body) {

        LogUtils.e("rzk", "content: " + body);

        return Base64.encodeToString(body.getBytes(),Base64.DEFAULT)
                .replaceAll("\n", "");
    }


}
