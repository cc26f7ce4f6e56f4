package com.google.android.gms.internal.aicore;

/**
 * Hears the download of a feature. Calls arrive on the session's callback executor.
 */
public interface DownloadListener {
    void onDownloadStarted(FeatureConfig feature, long bytesToDownload);

    void onDownloadProgress(FeatureConfig feature, long bytesDownloaded);

    void onDownloadCompleted(FeatureConfig feature);

    /**
     * failureStatus is 1 or 0, see DownloadStatusFailureTask.
     */
    void onDownloadFailed(FeatureConfig feature, int failureStatus, AiCoreError error);
}
