/*
 * Keeps cache entries under string keys and records which identity keys name each string key, in
 * two key maps and two maps to shared ValueHolders. When an IdentityKey shows up on collectedRefs,
 * drainQueue removes its mappings and drops any cache entry whose key no remaining identity key
 * names. release first drains the queue, then replaces the mappings that name the entry with the
 * marker "terminal", so a later drain will not remove that key.
 */
package com.belrenor.track;

import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Tracks cache entries by weakly referenced keys; an entry is removed once no live key refers to it. */
public final class ReferenceTracker {
    public final ConcurrentHashMap<String, AdCacheEntry> cacheByKey = new ConcurrentHashMap<>();
    public final HashMap<IdentityKey, String> primaryKeys = new HashMap<>();
    public final HashMap<IdentityKey, String> secondaryKeys = new HashMap<>();
    public final HashMap<IdentityKey, ValueHolder> refsByPrimary = new HashMap<>();
    public final HashMap<IdentityKey, ValueHolder> refsBySecondary = new HashMap<>();
    /**
     * Objects polled from this queue are cast to IdentityKey, so only IdentityKey references may
     * be registered with it.
     */
    public final ReferenceQueue<Object> collectedRefs = new ReferenceQueue<>();
    public final AtomicLong counter = new AtomicLong();

    public synchronized void release(AdCacheEntry holder) {
        drainQueue();
        // The mapping is replaced with "terminal" instead of being removed, so the identity key
        // stays tracked while drainQueue's removal check skips it.
        for (Map.Entry<IdentityKey, String> entry : primaryKeys.entrySet()) {
            if (holder.key.equals(entry.getValue())) {
                entry.setValue("terminal");
                break;
            }
        }
        for (Map.Entry<IdentityKey, String> entry : secondaryKeys.entrySet()) {
            if (holder.key.equals(entry.getValue())) {
                entry.setValue("terminal");
                break;
            }
        }
        // The two-argument remove deletes the entry only while it is still mapped to this holder,
        // so a newer entry under the same key survives.
        cacheByKey.remove(holder.key, holder);
    }

    /** Removes mappings of collected keys and drops cache entries no other key still refers to. */
    public void drainQueue() {
        while (true) {
            // poll does not block, so the loop handles whatever is queued and then returns.
            IdentityKey ref = (IdentityKey) collectedRefs.poll();
            if (ref == null) {
                return;
            }
            String primaryKey = primaryKeys.remove(ref);
            String secondaryKey = secondaryKeys.remove(ref);
            ValueHolder primaryHolder = refsByPrimary.remove(ref);
            ValueHolder secondaryHolder = refsBySecondary.remove(ref);
            if (primaryHolder != null) {
                // A holder shared by several identity keys is removed from every mapping in both
                // maps once any one of those keys is collected.
                refsByPrimary.values().removeAll(Collections.singleton(primaryHolder));
                refsBySecondary.values().removeAll(Collections.singleton(primaryHolder));
            }
            if (secondaryHolder != null) {
                refsByPrimary.values().removeAll(Collections.singleton(secondaryHolder));
                refsBySecondary.values().removeAll(Collections.singleton(secondaryHolder));
            }
            // For example, if two identity keys map to "k1" and one is collected, the other still
            // names "k1" and the entry stays. When the second one is collected, the entry is
            // removed.
            if (primaryKey != null
                    && !"terminal".equals(primaryKey)
                    && !primaryKeys.containsValue(primaryKey)
                    && !secondaryKeys.containsValue(primaryKey)) {
                cacheByKey.remove(primaryKey);
            }
            if (secondaryKey != null
                    && !"terminal".equals(secondaryKey)
                    && !primaryKeys.containsValue(secondaryKey)
                    && !secondaryKeys.containsValue(secondaryKey)) {
                cacheByKey.remove(secondaryKey);
            }
        }
    }
}
