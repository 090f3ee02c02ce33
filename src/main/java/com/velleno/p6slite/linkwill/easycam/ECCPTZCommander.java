/*
 * Keeps one lazily created commander whose cached thread pool can run several commands at once.
 * dropAllCommand shuts the pool down and clears the instance, so the next getInstance call builds
 * a new pool.
 */
package com.velleno.p6slite.linkwill.easycam;

import java.util.concurrent.Executors;

public class ECCPTZCommander extends ECCommander {
    private static ECCPTZCommander mECCommander = null;

    public static ECCPTZCommander getInstance() {
        if (mECCommander == null) {
            // The lock and second null check stop two threads that both saw null from each
            // creating a commander.
            synchronized (ECCPTZCommander.class) {
                if (mECCommander == null) {
                    mECCommander = new ECCPTZCommander();
                }
            }
        }
        return mECCommander;
    }

    protected ECCPTZCommander() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    @Override
    public void dropAllCommand() {
        mExecutorService.shutdownNow();
        mECCommander = null;
    }
}
