package com.google.android.gms.internal.aicore;

import androidx.annotation.Nullable;

/**
 * An error of the AICore service or of this client, with its code.
 */
public final class AiCoreError extends Exception {
    private final int errorCode;

    private AiCoreError(int errorCode, String message, @Nullable Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    static AiCoreError createError(int errorCode, String message, @Nullable Throwable cause) {
        return new AiCoreError(errorCode, message, cause);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
