/*
 * Watches the shared preparation chain: on failure it clears the client's cache under the client's
 * lock so the next call retries, and on success it leaves the cache in place.
 */
package com.google.android.gms.internal.aicore;

import com.google.common.util.concurrent.FutureCallback;

final class PendingFutureCallback implements FutureCallback {
    final FeatureClient feature;

    PendingFutureCallback(FeatureClient featureClient) {
        this.feature = featureClient;
    }

    @Override // com.google.common.util.concurrent.FutureCallback
    public final void onFailure(Throwable t) {
        synchronized (this.feature.getLock()) {
            this.feature.clearCachedFuture(null);
        }
    }

    @Override // com.google.common.util.concurrent.FutureCallback
    public final void onSuccess(Object result) {
    }
}
