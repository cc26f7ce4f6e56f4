package com.google.android.gms.internal.aicore;

/**
 * Hears the outcome of one inference: its result or the service's error code.
 */
interface InferenceListener {
    void onResult(Object result);

    void onError(int error);
}
