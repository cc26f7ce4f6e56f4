/*
 * Single shared supplier whose get builds a new AiCoreError with code 6 and the message "AICore
 * service disconnected" on every call.
 */
package com.google.android.gms.internal.aicore;

import com.google.common.base.Supplier;

final class ServiceDisconnectedSupplier implements Supplier {
    static final ServiceDisconnectedSupplier INSTANCE = new ServiceDisconnectedSupplier();

    private ServiceDisconnectedSupplier() {
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        return AiCoreError.createError(6, "AICore service disconnected", null);
    }
}
