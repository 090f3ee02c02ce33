/*
 * A weak key that compares its referent by identity, letting the session registry map caller
 * objects to sessions without keeping them alive.
 */
package com.belrenor.track;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class IdentityKey extends WeakReference<Object> {
    /**
     * Captured at construction so the hash stays fixed after the referent is collected.
     */
    public final int identityHash;

    public IdentityKey(Object obj, ReferenceQueue<Object> referenceQueue) {
        super(obj, referenceQueue);
        this.identityHash = System.identityHashCode(obj);
    }

    public IdentityKey(Object obj) {
        super(obj);
        this.identityHash = System.identityHashCode(obj);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IdentityKey)) {
            return false;
        }
        // Once cleared, a key equals only itself.
        Object referent = get();
        return referent != null && referent == ((IdentityKey) obj).get();
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.identityHash;
    }
}
