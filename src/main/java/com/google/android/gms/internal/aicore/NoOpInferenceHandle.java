package com.google.android.gms.internal.aicore;

/**
 * Handle of a call that never reached the service: nothing to cancel.
 */
final class NoOpInferenceHandle implements IInferenceHandle {
    @Override
    public final void cancel() {
    }
}
