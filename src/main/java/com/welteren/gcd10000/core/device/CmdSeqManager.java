/*
 * Process-wide singleton that hands out command sequence numbers, counting up from 1 and wrapping
 * after SEQ_MAX. The class lock serialises nextSeq, so concurrent callers each advance the counter
 * exactly once.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.utils.LogUtils2;

public class CmdSeqManager {
    public static final String SERIAL = "serialNo";
    public static final short SEQ_MIN = 1;
    public static final short SEQ_MAX = 23767;

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile CmdSeqManager instance;
    private static short sequence;

    private CmdSeqManager(){
    }


    public static CmdSeqManager getInstance() {
        if (null == instance) {
            synchronized (CmdSeqManager.class) {
                if (null == instance) {
                    instance = new CmdSeqManager();
                }
            }
        }
        return instance;
    }

    public short nextSeq() {
        synchronized (CmdSeqManager.class) {
            short current = sequence;
            // sequence starts at 0, so the first call returns 1. After 23767 is returned, the next
            // call returns 1 again, which keeps values within 1 to 23767 and inside the short
            // range.
            if (SEQ_MAX == current ) {
                sequence = SEQ_MIN;
            }else{
                sequence = (short) (current + 1);
            }
            LogUtils2.logDebug("core_", "seq getAndIncrement:" + sequence);
            return sequence;
        }
    }
}
