/*
 * Supplies a new AiCoreError with code 6 and message "AICore service disconnected" on each get;
 * InferenceAsyncFunction passes the shared instance to FailureSignal.
 */
package com.google.android.gms.internal.aicore;

import com.google.common.base.Supplier;

final class ServiceDisconnectedFallbackSupplier implements Supplier {
    static final ServiceDisconnectedFallbackSupplier INSTANCE = new ServiceDisconnectedFallbackSupplier();

    private ServiceDisconnectedFallbackSupplier() {
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        return AiCoreError.createError(6, "AICore service disconnected", null);
    }
}
