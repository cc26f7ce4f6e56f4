/*
 * Keeps one connection future per binding to the AICore service and settles it through a two-step
 * handshake. getConnection binds on first use, then onServiceConnected sends a callback binder
 * whose answer arrives as onConnected or onConnectionFailed. Feature-status and download calls
 * chain onto that future on the listening executor. A failure, a disconnect or close clears the
 * future so the next call binds again, and a disconnect also fails the lost connection's pending
 * calls. State is swapped under the object's monitor, and futures are settled outside it.
 */
package com.google.android.gms.internal.aicore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Executor;

/**
 * The session with the device's AICore service. It binds the service on first use and keeps one
 * connection future while the connection lives. When the service dies, the connection's pending
 * calls fail, and the next call binds again.
 */
public final class AiCoreServiceConnection implements InferenceSession, AiCoreConnectionListener, ServiceConnection {
    static final String DESCRIPTOR = "com.google.android.gms.internal.aicore.IAiCoreServiceConnector";
    static final String ACTION = "com.google.android.aicore.BIND_SERVICE";
    static final String PACKAGE = "com.google.android.aicore";
    private final Context context;
    /**
     * The options' executor, wrapped so Guava future chains can run on it.
     */
    private final ListeningExecutorService executorService;
    private final Executor callbackExecutor;
    /**
     * Non-null from the first getConnection until a failure, a disconnect or close clears it;
     * while it is set, every caller shares this one future.
     */
    @Nullable
    private SettableFuture<LiveConnection> connectionFuture;
    /**
     * Set once the service answers; onServiceDisconnected takes it to signal its pending calls.
     */
    @Nullable
    private LiveConnection liveConnection;

    public AiCoreServiceConnection(ClientOptions options) {
        this.context = options.getContext();
        this.executorService = MoreExecutors.listeningDecorator(options.getExecutor());
        this.callbackExecutor = options.getCallbackExecutor();
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final Executor getCallbackExecutor() {
        return this.callbackExecutor;
    }

    final Executor zzo() {
        return this.callbackExecutor;
    }

    @Override
    public final ListeningExecutorService getExecutorService() {
        return this.executorService;
    }

    /**
     * The connection: the same future object until the connection ends.
     */
    @Override
    public final synchronized ListenableFuture getConnection() {
        SettableFuture<LiveConnection> connection = this.connectionFuture;
        if (connection == null) {
            connection = SettableFuture.create();
            this.connectionFuture = connection;
            // A false return fails and clears the new future at once, re-entering the monitor, so
            // this call returns an already failed future with code 601 and the next call tries to
            // bind again.
            if (!this.context.bindService(new Intent(ACTION).setPackage(PACKAGE), this, Context.BIND_AUTO_CREATE)) {
                onConnectionFailed(AiCoreError.createError(601, "AiCore service cannot be bound.", null));
            }
        }
        return connection;
    }

    /**
     * No caller in this client: the connection, as getConnection().
     */
    @Override
    public final ListenableFuture zzd() {
        return getConnection();
    }

    @Override
    public final ListenableFuture<Integer> getFeatureStatus(FeatureConfig feature) {
        // The remote call runs on executorService after the connection resolves; a RemoteException
        // it throws fails the returned future.
        return FluentFuture.from(getConnection()).transformAsync(connection -> Futures.immediateFuture(((LiveConnection) connection).getService().getFeatureStatus(feature.toConfigData())), this.executorService);
    }

    @Override
    public final ListenableFuture downloadFeature(FeatureConfig feature, DownloadListener listener) {
        return Futures.transformAsync(getConnection(), new DownloadAsyncFunction(this, feature, listener), this.executorService);
    }

    /**
     * Starts the download of the feature; DownloadCallback settles the completer.
     */
    final Object startDownload(LiveConnection connection, FeatureConfig feature, DownloadListener listener, CallbackToFutureAdapter.Completer completer) throws RemoteException {
        connection.getService().downloadFeature(feature.toConfigData(), new DownloadCallback(this, listener, feature, completer));
        return "AiCoreServiceConnection.download";
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            RemoteProxy connector = new RemoteProxy(binder, DESCRIPTOR);
            Parcel data = connector.obtainData();
            data.writeStrongBinder(new AiCoreServiceCallback(this));
            // Transaction 1 hands over the callback, and the reply parcel is only recycled,
            // because the outcome arrives later through AiCoreServiceCallback.
            connector.transact(1, data).recycle();
        } catch (RemoteException e) {
            onConnectionFailed(AiCoreError.createError(601, "AiCore service is not connected.", e));
        }
    }

    @Override
    public final void onConnected(IAiCoreService service) {
        SettableFuture<LiveConnection> connection;
        LiveConnection connected = new LiveConnection(service);
        synchronized (this) {
            connection = this.connectionFuture;
            this.liveConnection = connected;
        }
        // With no pending future, for example after close, the connection is still recorded but no
        // caller is notified.
        if (connection != null) {
            connection.set(connected);
        }
    }

    @Override
    public final void onConnectionFailed(AiCoreError error) {
        SettableFuture<LiveConnection> connection;
        synchronized (this) {
            connection = this.connectionFuture;
            // The future is cleared before it is failed, so a listener of the failed future that
            // calls getConnection starts a fresh bind. If the future already holds a connection,
            // setException does nothing and only the clearing takes effect.
            this.connectionFuture = null;
        }
        if (connection != null) {
            connection.setException(error);
        }
    }

    /**
     * Fails the calls pending on the lost connection with code 6.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LiveConnection lost;
        synchronized (this) {
            lost = this.liveConnection;
            this.liveConnection = null;
        }
        // Order matters: the shared future is dropped first so new calls rebind, then the calls
        // already running on the lost connection are failed through its failure signal.
        onConnectionFailed(AiCoreError.createError(6, "AICore service disconnected", null));
        if (lost != null) {
            lost.getFailureSignal().signalFailure();
        }
    }

    @Override
    public final void close() {
        boolean bound;
        synchronized (this) {
            // Only a bound session is torn down; unbinding a connection that was never bound would
            // throw.
            bound = this.connectionFuture != null;
        }
        if (bound) {
            onServiceDisconnected(null);
            this.context.unbindService(this);
        }
    }
}
