package com.google.android.gms.internal.aicore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds failure tasks for wrapped futures. Once signalFailure() has run, failed stays true and
 * every later wrapper fails at once.
 */
public final class FailureSignal {
    private boolean failed;
    private final Object lock = new Object();
    private final List pendingTasks = new ArrayList();

    final ListenableFuture propagate(ListenableFuture future, Supplier supplier) {
        return CallbackToFutureAdapter.getFuture(completer -> {
            // Cancelling the wrapper also cancels the source future, without interrupting it.
            completer.addCancellationListener(new CancelSourceTask(future), MoreExecutors.directExecutor());
            SignalFailureTask exceptionSetterRunnable = new SignalFailureTask(completer, supplier);
            synchronized (this.lock) {
                if (this.failed) {
                    exceptionSetterRunnable.run();
                } else {
                    this.pendingTasks.add(exceptionSetterRunnable);
                }
            }
            // Whichever comes first, the source result or signalFailure(), settles the completer.
            // Any later set call is ignored.
            Futures.addCallback(future, new FailureSignalCallback(this, completer, exceptionSetterRunnable), MoreExecutors.directExecutor());
            return "FailureSignal.propagate";
        });
    }

    final void signalFailure() {
        List copyOf;
        synchronized (this.lock) {
            this.failed = true;
            // The list is copied and cleared under the lock, and the tasks then run outside it.
            // Callbacks fired by setException therefore never hold the lock.
            copyOf = ImmutableList.copyOf(this.pendingTasks);
            this.pendingTasks.clear();
        }
        int size = copyOf.size();
        for (int i = 0; i < size; i++) {
            ((Runnable) copyOf.get(i)).run();
        }
    }

    final void remove(Runnable runnable) {
        synchronized (this.lock) {
            this.pendingTasks.remove(runnable);
        }
    }
}
