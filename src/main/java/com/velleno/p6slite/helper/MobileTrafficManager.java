/*
 * Keeps one shared set of device ids for which the mobile-data tip has already counted as shown.
 * MobileTrafficTips checks it before showing a banner and adds to it after hiding one, so a
 * device's tip is not repeated until clear() empties the set.
 */
package com.velleno.p6slite.helper;

import java.util.HashSet;
import java.util.Set;

public class MobileTrafficManager {
    private static MobileTrafficManager instance;
    /**
     * Set membership only, so adding the same id twice changes nothing.
     */
    private Set<String> mTipsShownList;

    private MobileTrafficManager() {
        mTipsShownList = new HashSet<>();
    }

    public static MobileTrafficManager getInstance() {
        if (instance == null) {
            synchronized (MobileTrafficManager.class) {
                if (instance == null) {
                    instance = new MobileTrafficManager();
                }
            }
        }

        return instance;
    }

    public void add(String did) {
        mTipsShownList.add(did);
    }

    public boolean hasShown(String did) {
        return mTipsShownList.contains(did);
    }

    public void clear() {
        mTipsShownList.clear();
    }
}
