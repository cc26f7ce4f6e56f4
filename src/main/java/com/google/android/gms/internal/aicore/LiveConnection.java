package com.google.android.gms.internal.aicore;

/**
 * A live connection: the AICore service, and the signal that fails its pending calls when it dies.
 */
final class LiveConnection {
    private final IAiCoreService service;
    private final FailureSignal failureSignal = new FailureSignal();

    LiveConnection(IAiCoreService service) {
        this.service = service;
    }

    final IAiCoreService getService() {
        return this.service;
    }

    final FailureSignal getFailureSignal() {
        return this.failureSignal;
    }
}
