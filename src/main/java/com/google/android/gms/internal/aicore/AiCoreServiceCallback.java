/*
 * Adapts the service's connection callback to an AiCoreConnectionListener. A connected service is
 * passed straight through, and a connection error is turned into an AiCoreError.
 */
package com.google.android.gms.internal.aicore;

final class AiCoreServiceCallback extends AiCoreServiceCallbackStub {
    final AiCoreConnectionListener zza;

    AiCoreServiceCallback(AiCoreConnectionListener delegate) {
        this.zza = delegate;
    }

    @Override // com.google.android.gms.internal.aicore.AiCoreServiceCallbackStub
    public final void onConnected(IAiCoreService responseData) {
        this.zza.onConnected(responseData);
    }

    @Override // com.google.android.gms.internal.aicore.AiCoreServiceCallbackStub
    public final void onConnectionError(int status, String serviceError) {
        // Status 1 maps to code 601, status 2 to 604, and any other status to 0; a null
        // serviceError shows in the message as the text null.
        this.zza.onConnectionFailed(AiCoreError.createError(status == 1 ? 601 : status == 2 ? 604 : 0, "AiCore service is not connected. Service error: ".concat(String.valueOf(serviceError)), null));
    }
}
