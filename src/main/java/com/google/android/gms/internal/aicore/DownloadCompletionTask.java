/*
 * Runnable posted to the callback executor that tells a download listener the client's feature is
 * ready, used when the status check finds it already downloaded.
 */
package com.google.android.gms.internal.aicore;

final class DownloadCompletionTask implements Runnable {
    private final FeatureClient client;
    private final DownloadListener listener;

    DownloadCompletionTask(FeatureClient featureClient, DownloadListener downloadListener) {
        this.client = featureClient;
        this.listener = downloadListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.listener.onDownloadCompleted(this.client.feature);
    }
}
