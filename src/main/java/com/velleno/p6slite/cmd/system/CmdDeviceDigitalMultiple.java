/*
 * Reads and writes a device's digital multiple setting on one path. get() answers to a
 * CmdSerialCallback; put() sends params the caller supplies and answers to a
 * ResponseStatusCallback. Both go through cmd902Serial, keyed by the serial id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

public class CmdDeviceDigitalMultiple extends BaseCmd {

    public static final String DIGITAL_MULTIPLE = "/System/DeviceDigitalMultiple";

    public CmdDeviceDigitalMultiple(CmdManager manage) {
        super(manage);
    }

    public void setDigitalMultiple(String did, String params, ResponseStatusCallback callback) {
        // params is sent unchanged as the body.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(DIGITAL_MULTIPLE).params(params).put().build()), callback);
    }

    public void getDigitalMultiple(String did, CmdSerialCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(DIGITAL_MULTIPLE).get().build()), callback);
    }
}
