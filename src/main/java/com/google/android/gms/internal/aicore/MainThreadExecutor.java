package com.google.android.gms.internal.aicore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The default callback executor: runs listener calls on the main thread.
 */
final class DefaultConnectionFactory implements Executor {
    static final DefaultConnectionFactory INSTANCE = new DefaultConnectionFactory();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DefaultConnectionFactory() {
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
