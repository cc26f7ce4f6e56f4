package com.google.android.gms.internal.aicore;

/**
 * Handle of a call that never reached the service: nothing to cancel.
 */
final class zzct implements InferenceSession2 {
    @Override
    public final void cancel() {
    }
}
