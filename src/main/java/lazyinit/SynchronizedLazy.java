/*
 * Computes a value lazily, at most once on success, using double-checked locking. getValue first
 * reads the volatile field with no lock. Only while the field still holds the UNINITIALIZED
 * sentinel does it take the lock, check again, run the initializer and store the result. The
 * initializer is then dropped, so whatever it returned, null included, is served from then on.
 * Callers can pass a shared outside lock, or let the instance lock on itself.
 */
package lazyinit;

import functions.Initializer;
import intrinsics.DefaultMarker;
import intrinsics.ParamChecks;

import java.io.Serializable;

/**
 * If initializer returns null, getValue() will not reinitialize but will return
 *  the "null" on the next call.
 */
final class SynchronizedLazy implements Lazy, Serializable {
    private Initializer initializer;
    private volatile Object cachedValue;
    private final Object lock;

    public SynchronizedLazy(Initializer initializer, Object lock) {
        ParamChecks.checkNotNullParam(initializer, "initializer");
        this.initializer = initializer;
        this.cachedValue = UninitializedValue.UNINITIALIZED;
        // With a null lock, the instance synchronizes on itself.
        this.lock = (lock == null? this : lock);
    }

    public SynchronizedLazy(Initializer initializer, Object lock, int mask, DefaultMarker marker) {
        // If bit 2 of mask is set, the given lock is replaced with null, so the instance locks on
        // itself. For example, mask 2 or 3 ignores lock, while mask 1 keeps it.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        return this.cachedValue != UninitializedValue.UNINITIALIZED;
    }

    @Override
    public Object getValue() {
        Object v1 = this.cachedValue;
        UninitializedValue uninitializedValue = UninitializedValue.UNINITIALIZED;
        if(v1 != uninitializedValue) {
            return v1;
        }
        synchronized(this.lock) {
            Object value = this.cachedValue;
            // Second check under the lock, because another thread may have stored the value while
            // this one waited. If the initializer throws, the sentinel stays in place and the next
            // call runs it again.
            if(value == uninitializedValue) {
                Initializer initializer = this.initializer;
                ParamChecks.checkNotNull(initializer);
                value = initializer.invoke();
                this.cachedValue = value;
                // The initializer is cleared only after the value is stored, so no later call can
                // reach it.
                this.initializer = null;
            }
            return value;
        }
    }

    @Override
    public String toString() {
        // getValue is called only when a value already exists, so toString never triggers the
        // initializer.
        return isInitialized()? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
