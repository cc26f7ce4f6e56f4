package com.google.android.gms.internal.aicore;

/**
 * Receives the result of connecting to the AICore service.
 */
interface AiCoreConnectionListener {
    void onConnected(IAiCoreService service);

    void onConnectionFailed(AiCoreError error);
}
