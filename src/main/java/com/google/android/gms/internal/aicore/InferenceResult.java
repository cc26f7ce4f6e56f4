/*
 * Pairs a prepared result with the FailureSignal that inference futures pass through.
 */
package com.google.android.gms.internal.aicore;

abstract class InferenceResult {
    abstract FailureSignal getHandler();

    abstract Object getResult();
}
