package com.google.android.gms.internal.aicore;

/**
 * Receives each piece of a streamed reply, with the index the service gives it.
 */
public interface StreamingTextCallback {
    void onNewText(int index, String text);
}
