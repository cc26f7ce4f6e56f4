package com.google.android.gms.internal.aicore;

/**
 * Tells the listener the client's feature is unavailable; it is queued when the status is 0.
 */
final class DownloadFailureTask implements Runnable {
    private final FeatureClient client;
    private final DownloadListener listener;
    private final AiCoreError error;

    DownloadFailureTask(FeatureClient featureClient, DownloadListener downloadListener, AiCoreError error) {
        this.client = featureClient;
        this.listener = downloadListener;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.listener.onDownloadFailed(this.client.feature, 0, this.error);
    }
}
