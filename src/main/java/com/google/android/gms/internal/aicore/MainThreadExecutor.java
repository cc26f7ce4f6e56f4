package com.google.android.gms.internal.aicore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The default callback executor: runs listener calls on the main thread.
 */
final class MainThreadExecutor implements Executor {
    static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
