/*
 * Fetches recorded-file listings. putAttribute sends caller-supplied XML parameters with a put,
 * and getFileList requests one page by number with a get. Each method registers its callback under
 * the id returned by the send.
 */
package com.velleno.p6slite.cmd.record;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

import java.util.Locale;

public class CmdRecordFileList extends BaseCmd {
    private static final String CMD_ATTRIBUTE = "/RecordFileList/Attribute";
    private static final String CMD_PAGES = "/RecordFileList/Pages/%s?Pathtype=1";
    public CmdRecordFileList(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**取录像文件*/
    public void putAttribute(String devUid, String xmlParams, CmdCallback callback) {
        // The caller's xmlParams become the request parameters unchanged.
        String build = new Cmd(CMD_ATTRIBUTE).
                            put().
                            params(xmlParams).
                            build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    public void getFileList(String devUid, int part, CmdCallback callback) {
        // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale; for example,
        // part 2 gives /RecordFileList/Pages/2?Pathtype=1.
        String s = String.format(Locale.ENGLISH, CMD_PAGES, part);

        String build = new Cmd(s).
                get().
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }
}
