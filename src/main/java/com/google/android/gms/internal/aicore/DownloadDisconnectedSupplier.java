/*
 * Stateless singleton. Each get() builds a fresh AiCoreError with code 6, which becomes the
 * failure when the service disconnects during a download.
 */
package com.google.android.gms.internal.aicore;

import com.google.common.base.Supplier;

final class DownloadDisconnectedSupplier implements Supplier {
    static final DownloadDisconnectedSupplier INSTANCE = new DownloadDisconnectedSupplier();

    private DownloadDisconnectedSupplier() {
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        return AiCoreError.createError(6, "AICore service disconnected", null);
    }
}
