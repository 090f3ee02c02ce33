/*
 * Hands out increasing sequence numbers from a shared static counter, starting at 1.
 */
package com.velleno.p6slite.linkwill.easycam;

public class SeqManager {
    private static int mSeq = 0;

    public static int getSeq() {
        return ++mSeq;
    }
}
