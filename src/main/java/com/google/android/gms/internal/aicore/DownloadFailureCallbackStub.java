/*
 * Turns incoming binder transactions about a feature download into calls on four abstract methods
 * that a subclass implements. dispatchTransaction chooses the method by transaction code and reads
 * that call's arguments from the data parcel in order.
 */
package com.google.android.gms.internal.aicore;

import android.os.Parcel;

/**
 * Receives a feature download: code 1 started, 2 progress, 3 failed with a failure text, 4 completed.
 */
abstract class DownloadFailureCallbackStub extends RemoteStub {
    DownloadFailureCallbackStub() {
        // The interface name handed to RemoteStub for this callback.
        super("com.google.android.gms.internal.aicore.IDownloadFailureCallback");
    }

    public abstract void onDownloadStarted(String featureName, long bytesToDownload);

    public abstract void onDownloadProgress(String featureName, long bytesDownloaded);

    public abstract void onDownloadFailed(String featureName, String failure);

    public abstract void onDownloadCompleted(String featureName);

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                // The arguments are read in the order the sender wrote them: the feature name
                // first, then the long. Swapping the reads would misparse the parcel.
                onDownloadStarted(data.readString(), data.readLong());
                return true;
            case 2:
                onDownloadProgress(data.readString(), data.readLong());
                return true;
            case 3:
                onDownloadFailed(data.readString(), data.readString());
                return true;
            case 4:
                onDownloadCompleted(data.readString());
                return true;
            // An unknown code reads nothing from the parcel and reports false.
            default:
                return false;
        }
    }
}
