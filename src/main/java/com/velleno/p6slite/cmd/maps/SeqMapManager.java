/*
 * Builds key strings of the form simpleClassName_cmd, optionally followed by _channel or with
 * Transfer- before cmd. It keeps a concurrent map from short sequence ids to such strings, and
 * getChannelBySeq reads the channel back from a stored string.
 */
package com.velleno.p6slite.cmd.maps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SeqMapManager {

    public static final String CMD_SPLIT = "_";

    public static final String TRANSFER = "Transfer-";

    private String className;

    private Map<Short, String> map = new ConcurrentHashMap<>();

    public SeqMapManager(Class obj) {
        // getSimpleName drops the package, so two classes with the same simple name produce the
        // same key prefix.
        this.className = obj.getSimpleName();
    }

    public String getValueStringByChannel(String cMD, int channel) {
        return className + CMD_SPLIT + cMD + CMD_SPLIT
                + channel;
    }

    public String getTransferValueStringByChannel(String cMD, int channel) {
        return className + CMD_SPLIT + TRANSFER + cMD + CMD_SPLIT
                + channel;
    }


    public String getValueString(String cMD) {
        return className + CMD_SPLIT + cMD;
    }

    public void put(short seq, String str) {
        map.put(seq, str);
    }

    /**
     * 根据seq获取channel
     */
    public int getChannelBySeq(short seq) {
        // Returns 1 in three cases: when seq is unknown (the null string makes split throw, which
        // the catch swallows), when there are two or fewer parts, or when the last part is not a
        // number. Example: for CmdFtp, "CmdFtp_/Network/FTP_2" splits into 3 parts and gives 2,
        // while "CmdFtp_/Network/FTP" has 2 parts and gives 1.
        try {
            if (map != null) {
                String str = map.get(seq);
                String[] strArr = str.split(CMD_SPLIT);
                int length = strArr.length;
                if (length > 2) {
                    return Integer.parseInt(strArr[length - 1]);
                }
            }
        } catch (Exception e) {
        }
        return 1;
    }

    public boolean containKey(short seq) {
        return map.containsKey(seq);
    }
}
