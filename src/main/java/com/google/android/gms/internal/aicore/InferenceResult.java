package com.google.android.gms.internal.aicore;

/**
 * Holds the queue that infer uses to propagate its future, plus a result.
 */
abstract class InferenceResult {
    abstract zzcp getHandler();

    abstract Object getResult();
}
