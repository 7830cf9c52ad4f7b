/*
 * Unchecked exception carrying an optional message and no other state.
 */
package com.google.android.gms.internal.stats;

import androidx.annotation.Nullable;

public final class zzi
        extends RuntimeException {
    public zzi() {
    }

    public zzi(@Nullable String message) {
        super(message);
    }
}
